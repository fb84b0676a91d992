/*
 * Checks how DiffFormat turns MIG nodes into one-line labels and how two labels are compared and
 * marked up. The first test reads nodes of the left test message by MIG path and checks their
 * labels, including how a long text is shortened. The other two tests build DiffFormat values from
 * six parts, compare pairs with isChanged and isReallyChanged, and check the HTML that diff and
 * diffNoText produce.
 */
package com.pritario.bpo.jedilib.view.diff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pritario.bpo.jedilib.model.Item;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.model.Segment;
import com.pritario.bpo.jedilib.model.Simple;
import com.pritario.bpo.jedilib.model.TestMessages;

import org.junit.jupiter.api.Test;

class DiffFormatTest {

    @Test
    void nodesShowCodeCounterTextAndStates() {
        Message m = TestMessages.left();
        Segment unh = (Segment) m.getNodeByPath("[SG0__0][UNH__0]");
        // The label carries the code, the counter as "(1)", the text, the status letter and "Wdh"
        // with the repeat count.
        assertEquals("UNH (1) Nachrichten-Kopfsegment R Wdh 1", DiffFormat.asString(unh, true));
        assertEquals("SG2 Marktpartner R Wdh 1", DiffFormat.asString(m.getNodeByPath("[SG0__0][SG2__0]"), true));
        // For a data element, the value format "an..14" comes after the status, and there is no
        // "Wdh" part.
        assertEquals("0062 Nachrichten-Referenznummer R an..14", DiffFormat.asString(m.getNodeByPath("[SG0__0][UNH__0][0062__0]"), true));
        assertEquals("MS - Absender", DiffFormat.asString(m.getNodeByPath("[SG0__0][SG2__0][NAD__0][3035__0][MS]"), true));
        // A Simple built with the type constant Item.an and text "Frei" shows only code, text and
        // status, with no format part.
        assertEquals("9999 Frei N", DiffFormat.asString(new Simple(unh, "9999", 2, Item.C, Item.N, 1, "Frei", Item.an, true, 3, false), true));
        Segment ftx = new Segment(m.getGroup(), "FTX", "x".repeat(100), "", 0, "", Item.C, Item.O, 9);
        // With true, the 100-character text is cut to 77 characters and "..." is added. With false
        // the full text stays: "FTX " (4) + 100 + " O Wdh 9" (8) gives the 112 characters checked
        // next.
        assertEquals("FTX " + "x".repeat(77) + "... O Wdh 9", DiffFormat.asString(ftx, true));
        assertEquals(112, DiffFormat.asString(ftx, false).length());
    }

    @Test
    void textChangesIgnoreCaseAndSpacesAndAreMarkedCharacterWise() {
        DiffFormat a = new DiffFormat("UNH", "", " ", "Nachrichten Kopf", " ", "R");
        // The two differ only in case, in spaces inside the text, in the separators and in the
        // counter (" (2)" against empty). None of these counts as a change.
        assertFalse(a.isChanged(new DiffFormat("unh", " (2)", "", "nachrichtenkopf", "", "r")));
        DiffFormat b = new DiffFormat("UNB", "", " ", "Kopf", " ", "R");
        assertTrue(a.isChanged(b));
        assertTrue(a.isReallyChanged(b));
        // When only the text differs, isReallyChanged is false, while the code difference UNH/UNB
        // above makes it true.
        assertFalse(a.isReallyChanged(new DiffFormat("UNH", "", " ", "Kopf", " ", "R")));
        String mark = "<span style=\"color: #ff0000; background-color: #ffff42\">";
        // Marking is per character. "UN" is shared and only "H" is marked. "Nachrichten " is
        // marked because b's text lacks it. diffNoText marks only the code part.
        assertEquals("<html><nobr>UN" + mark + "H</span> " + mark + "Nachrichten </span>Kopf R</nobr></html>", a.diff(b));
        assertEquals("<html><nobr>UN" + mark + "H</span> Nachrichten Kopf R</nobr></html>", a.diffNoText(b));
    }

    @Test
    void markupCharactersInTextsAreShownAsText() {
        DiffFormat a = new DiffFormat("A", "", " ", "x < y & z", " ", "R");
        DiffFormat b = new DiffFormat("A", "", " ", "x < y & w", " ", "R");
        String mark = "<span style=\"color: #ff0000; background-color: #ffff42\">";
        // "<" and "&" are written as entities so they show as text, and only the differing "z" is
        // wrapped in the mark span.
        assertEquals("<html><nobr>A x &lt; y &amp; " + mark + "z</span> R</nobr></html>", a.diff(b));
        assertEquals("<html><nobr>A x &lt; y &amp; z R</nobr></html>", a.diffNoText(b));
    }
}
