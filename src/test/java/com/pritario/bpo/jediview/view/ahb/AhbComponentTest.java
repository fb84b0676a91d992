/*
 * Drives the AHB comparison tab of the shared AhbEbdTestApp, which is started once for the class.
 * Helpers turn the two identifier lists and the two detail tables into strings through their own
 * renderers, each cell with its diff mark appended, so assertions see what is drawn. The test
 * covers the unchanged filter, the role, business-case and sector filters, and the detail rows of
 * a changed identifier. It also covers change navigation, search, the rule and constraint panes,
 * and package resolution. The second edt block reads the selection made at the end of the first,
 * so the blocks must keep their order.
 */
package com.pritario.bpo.jediview.view.ahb;

import static com.pritario.bpo.jediview.view.AhbEbdTestApp.all;
import static com.pritario.bpo.jediview.view.AhbEbdTestApp.button;
import static com.pritario.bpo.jediview.view.AhbEbdTestApp.combo;
import static com.pritario.bpo.jediview.view.AhbEbdTestApp.edt;
import static com.pritario.bpo.jediview.view.AhbEbdTestApp.mark;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pritario.bpo.jedilib.model.AhbValue;
import com.pritario.bpo.jedilib.view.ConstraintDiff;
import com.pritario.bpo.jedilib.view.SearchComponent;
import com.pritario.bpo.jedilib.view.ViewUtil;
import com.pritario.bpo.jediview.view.AhbEbdTestApp;
import com.pritario.bpo.json.jediview.model.configuration.JvwFixture;

import java.awt.Component;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AhbComponentTest {

    @BeforeAll
    static void start() throws Exception {
        AhbEbdTestApp.start();
    }

    /**
     * Left and right list, each identifier with its diff mark, e.g. "11002~".
     */
    static String lists(Component tab) {
        // One string per IdentifierList, items joined by commas and lists by " | ". An empty item
        // is a gap row: in "11003-," on the left and ",,11004+" on the right, each one-sided
        // identifier faces an empty entry.
        return all(tab, IdentifierList.class).stream().map(l -> IntStream.range(0, l.getModel().getSize()).mapToObj(i -> {
            // The renderer returns a JPanel; its component at index 0 is the one read for text and
            // mark.
            final Component west = ((JPanel) l.getCellRenderer().getListCellRendererComponent(l, l.getModel().getElementAt(i), i, false, false)).getComponent(0);
            return ViewUtil.getText(west).trim() + mark(west);
        }).collect(Collectors.joining(","))).collect(Collectors.joining(" | "));
    }

    static String row(JTable t, int row) {
        // Renders every column of the row unselected and unfocused with the table's own renderer,
        // joining text plus mark with semicolons.
        return IntStream.range(0, t.getColumnCount()).mapToObj(c -> {
            final Component x = t.getCellRenderer(row, c).getTableCellRendererComponent(t, t.getValueAt(row, c), false, false, row, c);
            return ViewUtil.getText(x) + mark(x);
        }).collect(Collectors.joining(";"));
    }

    /**
     * A row of both detail tables, cells with their diff marks.
     */
    static String row(Component tab, int row) {
        // Left table first, then right, in component order.
        return all(tab, ClipboardTable.class).stream().map(t -> row(t, row)).collect(Collectors.joining(" | "));
    }

    @Test
    void ahbTabComparesCheckIdentifiersAndTheirEntries() throws Exception {
        final Component tab = AhbEbdTestApp.ahb.getComponent();
        edt(() -> {
            AhbEbdTestApp.PANE.setSelectedComponent(tab);
            assertEquals("11001,11002~,11003-, | 11001,11002~,,11004+", lists(tab));
            // Hides unchanged identifiers, so 11001 drops from both lists; the second click shows
            // them again, as the next check proves.
            button(tab, "Unverändert").doClick();
            assertEquals("11002~,11003-, | 11002~,,11004+", lists(tab));
            button(tab, "Unverändert").doClick();
            // every fixture identifier has the roles LF and NB and the business case Lieferbeginn
            combo(tab, "LF").setSelectedItem("LF");
            combo(tab, "Lieferbeginn").setSelectedItem("Lieferbeginn");
            assertEquals("11001,11002~,11003-, | 11001,11002~,,11004+", lists(tab));
            // No fixture identifier is for Gas, so after reloading the tab both lists are empty;
            // Alle and another reload bring them back.
            combo(AhbEbdTestApp.chooser, "Strom").setSelectedItem("Gas");
            AhbEbdTestApp.ahb.loadData();
            assertEquals(" | ", lists(tab));
            combo(AhbEbdTestApp.chooser, "Strom").setSelectedItem("Alle");
            AhbEbdTestApp.ahb.loadData();
            // Selects the changed identifier in the right list; its detail rows are checked in the
            // next block.
            all(tab, IdentifierList.class).get(1).setSelectedValue(AhbEbdTestApp.MODEL.getAhbDiffIndex().getMergedIdentifiers().stream()
                    .filter(c -> JvwFixture.PI_CHANGED.equals(c.getIdentifier())).findFirst().get(), false);
        });
        edt(() -> {
            // Row 7 is the changed RFF rule: Muss [1] on the left, Muss [1] U [2] with a second
            // condition on the right, both marked ~.
            assertEquals("SG6 RFF 1154;;;Must;Muss [1]~;[1] Wenn Lieferbeginn~ | SG6 RFF 1154;;;Must;Muss [1] U [2]~;[1] Wenn Lieferbeginn, [2] Wenn Zählpunkt~", row(tab, 7));
            assertEquals(";Z13;Prüfidentifikator;Required;X; | ;Z13;Prüfidentifikator;Required;X;", row(tab, 6));
            final JTable details = all(tab, ClipboardTable.class).get(1);
            // The first changed row is 7, so the right table selects it.
            button(tab, "Erste Änderung").doClick();
            assertEquals(7, details.getSelectedRow());
            // Tags and whitespace are stripped so the left and right rule panes compare as plain
            // expressions.
            final List<String> rules = all(tab, JTextPane.class).stream().map(p -> p.getText().replaceAll("<[^>]*>|\\s", "")).collect(Collectors.toList());
            assertEquals("[Muss[1], Muss[1]U[2]]", rules.toString());
            final JTable constraints = all(all(tab, ConstraintDiff.class).get(0), JTable.class).get(0);
            // Condition 1 appears on both sides; condition 2 appears only on the right.
            assertEquals("1;Wenn Lieferbeginn;Wenn Lieferbeginn / 2;;Wenn Zählpunkt", row(constraints, 0) + " / " + row(constraints, 1));

            // the search goes on below the selection and then from the top
            final SearchComponent search = all(tab, SearchComponent.class).get(0);
            // Lower-case z13 matches Z13 in row 6, reached from the selected row 7 by wrapping to
            // the top.
            all(search, JTextField.class).get(0).setText("z13");
            all(search, AbstractButton.class).get(0).doClick();
            assertEquals(6, details.getSelectedRow());
            // From row 6 the next change is row 7 again.
            button(tab, "Nächste Änderung").doClick();
            assertEquals(7, details.getSelectedRow());

            // the fixture has no packages: the new rule is given one
            final AhbValue rule = AhbEbdTestApp.MODEL.getRightMessage().getAhbMessage(JvwFixture.PI_CHANGED).getValues().stream()
                    .filter(v -> "Muss [1] U [2]".equals(v.getExpression())).findFirst().get();
            rule.setAhbExpression("Muss [901]");
            try {
                // With the package reference the right expression reads Muss [901], and the
                // condition cell next to it is empty but still marked.
                assertEquals("Muss [901]~;~", row(tab, 7).replaceAll(".*Must;", ""));
                // Resolving packages shows the right rule as Muss [1] U [2] with both conditions;
                // the second click turns resolution off again.
                button(tab, "Pakete auflösen").doClick();
                assertEquals("Muss [1] U [2]~;[1] Wenn Lieferbeginn, [2] Wenn Zählpunkt~", row(tab, 7).replaceAll(".*Must;", ""));
                button(tab, "Pakete auflösen").doClick();
            } finally {
                // Cleared in finally, so this runs even when an assertion above fails.
                rule.setAhbExpression(null);
            }
        });
    }
}
