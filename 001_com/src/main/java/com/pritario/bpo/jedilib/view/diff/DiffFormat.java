/*
 * Turns a model node (Group, Segment, Composite, Simple, Simple.Value or any other object) into
 * six string parts (code, qualifiers, first separator, text, second separator, states) through
 * format, and then either compares two such views or renders them as a one-line HTML label. In
 * that label, the characters of this side that differ from the other side are highlighted.
 * isChanged and isReallyChanged grade how far two views differ. diff and diffNoText build the
 * label; diffNoText leaves the text part unhighlighted.
 */
package com.pritario.bpo.jedilib.view.diff;

import com.pritario.bpo.jedilib.model.Composite;
import com.pritario.bpo.jedilib.model.Group;
import com.pritario.bpo.jedilib.model.Item;
import com.pritario.bpo.jedilib.model.Segment;
import com.pritario.bpo.jedilib.model.Simple;
import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jeditools.tools.LocalMethods;

import difflib.Delta;
import difflib.DiffUtils;
import difflib.Patch;

import java.util.ArrayList;
import java.util.List;

public class DiffFormat
{

    private final String code;
    private final String qualifiers;
    private final String separatorOne;
    private final String text;
    private final String separatorTwo;
    private final String states;

    /**
     * Null parts become empty strings, so the comparisons and concatenations below never meet
     * null.
     */
    public DiffFormat(String code, String qualifiers, String separatorOne, String text, String separatorTwo, String states)
    {
        this.code = Utils.nvl(code, "");
        this.qualifiers = Utils.nvl(qualifiers, "");
        this.separatorOne = Utils.nvl(separatorOne, "");
        this.text = Utils.nvl(text, "");
        this.separatorTwo = Utils.nvl(separatorTwo, "");
        this.states = Utils.nvl(states, "");
    }

    private String asString()
    {
        return code + qualifiers + separatorOne + text + separatorTwo + states;
    }
    
    /**
     * format Object to String
     * 
     * @param val  object
     * @param cut  whether long texts are shortened
     * @return String
     */
    public static String asString(Object val, boolean cut)
    {
        // Joins the six parts directly; for example, a Simple.Value "A" with description "Alpha"
        // gives "A - Alpha".
        return format(val, cut).asString();
    }

    public boolean isChanged(DiffFormat diffFormat)
    {
        // Qualifiers and separators are not compared. Text is compared without spaces and case, so
        // "Foo Bar" and "foobar" count as equal; code or states that differ in more than case
        // count as a change.
        return !code.equalsIgnoreCase(diffFormat.code)
                || !((String) Utils.nvl(text, "")).replace(" ", "").equalsIgnoreCase(((String) Utils.nvl(diffFormat.text, "")).replace(" ", ""))
                || !states.equalsIgnoreCase(diffFormat.states);
    }

    public boolean isReallyChanged(DiffFormat diffFormat)
    {
        // A stricter grade that ignores text entirely, so only differences in code or states
        // qualify.
        return !code.equalsIgnoreCase(diffFormat.code) || !states.equalsIgnoreCase(diffFormat.states);
    }

    public String diff(DiffFormat diffFormat)
    {

        // Code, text and states are highlighted against the other side, qualifiers are only
        // escaped, and the separators are inserted as they are; nobr keeps the label on one line.
        return "<html><nobr>" + diff(this.code, diffFormat.code) + escape(this.qualifiers) + this.separatorOne + diff(this.text, diffFormat.text)
                + this.separatorTwo + diff(this.states, diffFormat.states) + "</nobr></html>";
    }

    public String diffNoText(DiffFormat diffFormat)
    {

        return "<html><nobr>" + diff(this.code, diffFormat.code) + escape(this.qualifiers) + this.separatorOne + escape(this.text) + this.separatorTwo
                + diff(this.states, diffFormat.states) + "</nobr></html>";
    }

    private static String diff(String original, String other)
    {
        // Each character becomes its own escaped token, so "a<b" diffs as "a", "&lt;", "b" and a
        // highlight never splits an entity.
        LocalMethods.One<List<String>, String> toList = txt -> {
            List<String> list = new ArrayList<>(txt.length());
            for (int index = 0; index < txt.length(); index++)
                list.add(escape(txt.substring(index, index + 1)));
            return list;
        };
        List<String> orig = toList.exec(original);

        Patch<String> diff = DiffUtils.diff(orig, toList.exec(other));

        // Only characters of this side are wrapped; a delta whose original chunk is empty (a pure
        // insertion on the other side) marks nothing.
        for (Delta<String> d : diff.getDeltas())
            for (int i = d.getOriginal().getPosition(); i <= d.getOriginal().last(); i++)
                orig.set(i, "<span style=\"color: #ff0000; background-color: #ffff42\">" + orig.get(i) + "</span>");

        StringBuilder b = new StringBuilder();
        orig.forEach(b::append);
        return b.toString();
    }

    private static String escape(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String cut(String txt, int size)
    {
        String t = Utils.nvl(txt, "");
        // With size 120, a 130-character text keeps its first 117 characters plus "...", 120 in
        // all; 117 or fewer characters stay as they are, and Integer.MAX_VALUE never cuts.
        int s = size - 3;
        int l = t.length();
        return l <= s ? t : t.substring(0, Math.min(s, l)) + "...";
    }

    public static DiffFormat format(Object val, boolean cut)
    {
        // The states part is the item's BDEW state code, a space and its repetition count.
        LocalMethods.One<String, Item> states = item -> item.getBdewState().getCode() + " " + item.getRepetitionCount();

        // The first matching instanceof check decides the layout; anything unmatched falls through
        // to String.valueOf, with null shown as an empty string.
        if (val instanceof Group)
        {
            Group grp = ((Group) val);
            return new DiffFormat(grp.getId(), "", " ", cut(grp.getName(), cut ? 120 : Integer.MAX_VALUE), " ", states.exec(grp));
        }

        if (val instanceof Segment)
        {

            Segment seg = (Segment) val;
            Simple qual = seg.getQualifier();
            String quals = cut(qual == null ? "" : qual.getValueString().replace('#', ','), cut ? 40 : Integer.MAX_VALUE);
            // Qualifier values separated by '#' show as commas in parentheses, for example "
            // (A,B)", and nothing is added without a qualifier.
            if (!quals.isEmpty()) quals = " (" + quals + ")";
            return new DiffFormat(seg.getName(), quals, " ", cut(seg.getDescription(), cut ? 80 : Integer.MAX_VALUE), " ", states.exec(seg));
        }

        if (val instanceof Composite)
        {
            Composite comp = ((Composite) val);
            return new DiffFormat(comp.getCode(), "", " ", cut(comp.getName(), cut ? 120 : Integer.MAX_VALUE), " ", states.exec(comp));
        }

        if (val instanceof Simple)
        {

            Simple smpl = (Simple) val;
            return new DiffFormat(smpl.getCode(), "", " ", cut(smpl.getName(), cut ? 120 : Integer.MAX_VALUE), " ", states.exec(smpl));
        }
        if (val instanceof Simple.Value)
        {

            Simple.Value v = (Simple.Value) val;
            // Value and description are separated by " - " and there is no states part, so two
            // values can only be CHANGED, never REALLY_CHANGED, on text alone.
            return new DiffFormat(v.getValue(), "", " - ", cut(v.getDescription(), cut ? 120 : Integer.MAX_VALUE), "", "");
        }
        return new DiffFormat(String.valueOf((Object) Utils.nvl(val, "")), "", "", "", "", "");
    }

}
