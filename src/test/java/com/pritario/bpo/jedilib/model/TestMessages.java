/*
 * Builds two small UTILMD message trees through one factory method. Its parameters carry the
 * differences between them: the BDEW version, the state of UNH/0062, the name of BGM/1004 and a
 * flag for the right version. Each call builds a new tree, so a test may change the one it gets.
 */
package com.pritario.bpo.jedilib.model;

import static com.pritario.bpo.jedilib.model.Item.M;
import static com.pritario.bpo.jedilib.model.Item.O;
import static com.pritario.bpo.jedilib.model.Item.R;
import static com.pritario.bpo.jedilib.model.Item.an;

import java.util.GregorianCalendar;

/**
 * Two small UTILMD versions. The right one changes the state of UNH/0062 and the name of BGM/1004,
 * adds DTM and the code MR, and drops FTX.
 */
public final class TestMessages {

    public static Message left() {
        return create("S1.1", R, "Dokumentennummer", false);
    }

    public static Message right() {
        return create("S1.2", O, "Nummer des Dokuments", true);
    }

    private static Message create(String version, Item.BdewState state0062, String name1004, boolean right) {
        // Both versions share the type, the EDIFACT version and the date argument, so they differ
        // only in BDEW version and content.
        Message m = new Message(Message.Type.UTILMD, "D11A", version, new GregorianCalendar(2023, 3, 1).getTime(), "", "");
        Group root = m.getGroup();
        Segment unh = segment(root, "UNH", 0, "Nachrichten-Kopfsegment");
        unh.add(new Simple(unh, "0062", 0, M, state0062, 1, "Nachrichten-Referenznummer", an, true, 14, false));
        // Children keep their order of adding, so UNH's second child is S009, whose element 0065
        // holds the code UTILMD; JsonConverterTest relies on this order.
        Composite s009 = (Composite) unh.add(new Composite(unh, "S009", 1, "Nachrichten-Kennung", M, R, 1));
        s009.add(new Simple(s009, "0065", 0, M, R, 1, "Nachrichtentyp", an, true, 6, false)).addValue("UTILMD", "Netznutzung");
        Segment bgm = segment(root, "BGM", 0, "Beginn der Nachricht");
        bgm.add(new Simple(bgm, "1004", 0, M, R, 1, name1004, an, true, 35, false));
        // Right puts DTM with 2005 where left puts an FTX without elements. Either way SG2 becomes
        // the root's child at index 3.
        if (right) {
            Segment dtm = segment(root, "DTM", 0, "Nachrichtendatum");
            dtm.add(new Simple(dtm, "2005", 0, M, R, 1, "Datum", an, true, 3, false));
        } else {
            segment(root, "FTX", 0, "Freier Text");
        }
        Group sg2 = (Group) root.add(new Group(root, "SG2", 0, "Marktpartner", M, R, 1));
        Segment nad = segment(sg2, "NAD", 0, "Marktpartner");
        Simple q = (Simple) nad.add(new Simple(nad, "3035", 0, M, R, 1, "Qualifier", an, true, 3, true));
        q.addValue("MS", "Absender");
        // Only right gets the second code MR.
        if (right) {
            q.addValue("MR", "Empfänger");
        }
        return m;
    }

    /**
     * Adds a segment under parent, using description for both description arguments, condition
     * "1", states M and R and one repetition.
     */
    private static Segment segment(Group parent, String name, int index, String description) {
        return (Segment) parent.add(new Segment(parent, name, description, description, index, "1", M, R, 1));
    }
}
