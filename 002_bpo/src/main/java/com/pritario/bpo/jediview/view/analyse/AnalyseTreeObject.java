/*
 * Immutable holder that pairs an entry of any type with its tree group and an optional background
 * colour. The renderer casts the entry according to the group and paints the cell in the colour.
 */
package com.pritario.bpo.jediview.view.analyse;

import java.awt.Color;

public class AnalyseTreeObject {

    final Object entry;
    final AnalyseComponent.AnalyseTreeGroup group;
    final Color color;

    public AnalyseTreeObject(Object entry, AnalyseComponent.AnalyseTreeGroup group, Color color) {
        this.entry = entry;
        this.group = group;
        this.color = color;
    }

    public Object getEntry() {
        return entry;
    }

    public AnalyseComponent.AnalyseTreeGroup getGroup() {
        return group;
    }

    public Color getColor() {
        return color;
    }
}
