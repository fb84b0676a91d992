package com.pritario.bpo.rcutil.edifact.importer.edifactdata;

import java.util.List;

/**
 * One segment as read from the interchange: its number, its name and its elements, each a list of
 * component values (null for an empty element or component).
 */
public class EdifactSegment {

    private final int number;
    private final String name;
    private final List<List<String>> data;
    /**
     * True when the segment contains a character outside the character set of the syntax level.
     */
    private final boolean wrongCharType;

    public EdifactSegment(int number, String name, List<List<String>> data, boolean wrongCharType) {
        this.number = number;
        this.name = name;
        this.data = data;
        this.wrongCharType = wrongCharType;
    }

    public int getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public List<List<String>> getData() {
        return data;
    }

    public boolean isWrongCharType() {
        return wrongCharType;
    }

    @Override
    public String toString() {
        return number + ": " + name + data;
    }
}
