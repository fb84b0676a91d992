package com.pritario.bpo.jediview.view.ebd;

import com.pritario.bpo.json.jediview.model.ebd.EbdDiffIndex;
import com.pritario.bpo.json.jediview.model.ebd.MergedEbdTable;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdTable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class EbdTools {


    enum ComboBoxType {
        ROLE, BUSINESSCASE
    }

    /**
     * An empty process list means every process is allowed.
     */
    public static void setSelector(JComboBox<String> selector, EbdDiffIndex ebdDiffIndex, ComboBoxType type, boolean isApi, String allText) {
        setSelector(selector, ebdDiffIndex, type, isApi, allText, Collections.emptyList());
    }

    /**
     * Füllt den ComboBox-{@code selector} mit Inhalten aus {@link EbdDiffIndex#getMergedEbdTables(boolean)}.<br>
     * Es werden je nach {@code type} die Rollen oder Geschäftsvorfälle der Tabellen in die ComboBox gelegt,
     * ausgewählt über {@code isApi}.
     *
     * @param selector         die ComboBox, die befüllt werden soll.
     * @param ebdDiffIndex     der Index, die die Daten hält, die in die ComboBox gelegt werden sollen.
     * @param type             der Diskriminator, welche Daten benötigt werden.
     * @param isApi            bestimmt, welche Tabellen des Index analysiert werden.
     * @param allText          der Standardtext, der seletiert wird.
     * @param availableProcess Liste der zulässigen Prozesse für Geschäftsvorfälle; leer bedeutet alle
     */
    public static void setSelector(JComboBox<String> selector, EbdDiffIndex ebdDiffIndex, ComboBoxType type, boolean isApi, String allText, List<String> availableProcess) {
        if (ebdDiffIndex != null) {
            var mergedEbdTables = ebdDiffIndex.getMergedEbdTables(isApi);
            var inhalte = getItems(allText, mergedEbdTables, type, availableProcess);
            selector.setModel(new DefaultComboBoxModel<>(inhalte));
            selector.setSelectedItem(allText);
        } else {
            selector.setModel(new DefaultComboBoxModel<>(new String[]{allText}));
        }
        // The selector is enabled only if it offers at least one value besides allText.
        selector.setEnabled(selector.getModel().getSize() >= 2);
    }

    private static Vector<String> getItems(final String allText, final Collection<MergedEbdTable> mergedEbdTables, final ComboBoxType type, final List<String> process) {
        // allText always comes first. distinct and sorted apply only to the table values, so a
        // value equal to allText would appear a second time.
        return Stream.concat(
                        Stream.of(allText),
                        mergedEbdTables.stream()
                                .flatMap(u -> getItemStream(u, type, process))
                                .distinct()
                                .sorted())
                .collect(Collectors.toCollection(Vector::new));
    }

    private static Stream<String> getItemStream(MergedEbdTable mergedEbdTable, ComboBoxType type, List<String> process) {
        return Stream.concat(
                getItemStream(mergedEbdTable.getOldTable(), type, process),
                getItemStream(mergedEbdTable.getNewTable(), type, process)
        );
    }

    private static Stream<String> getItemStream(ViewEbdTable viewEbdTable, ComboBoxType type, List<String> process) {
        // A missing old or new side contributes nothing, and null or empty values are skipped.
        if (viewEbdTable == null) {
            return Stream.empty();
        }
        String objekt;
        if (type.equals(ComboBoxType.BUSINESSCASE)) {
            // The process filter applies only to business cases; roles are never filtered.
            if (isAllowedProcess(viewEbdTable, process)) {
                objekt = viewEbdTable.getBusinessCase();
            } else {
                objekt = null;
            }
        } else {
            objekt = viewEbdTable.getRole();
        }
        return objekt == null || objekt.isEmpty()
                ? Stream.empty()
                : Stream.of(objekt);
    }

    /**
     * Prüft, ob mindestens eine Tabelle im Index Unterschiede aufweist.
     *
     * @param ebdDiffIndex {@code EbdDiffIndex}
     * @return wahr, wenn eine Tabelle nicht gleich ist
     */
    public static Boolean checkModification(EbdDiffIndex ebdDiffIndex) {
        // A null index counts as unmodified.
        if (ebdDiffIndex != null) {
            return ebdDiffIndex.getMergedEbdTables().stream()
                    .anyMatch(table -> !table.isSame());
        }
        return false;
    }

    /**
     * Prüfen, ob der Prozess der Tabelle in der übergebenen Prozessliste enthalten ist.
     *
     * @param viewEbdTable     die zu überprüfende Tabelle
     * @param availableProzess die zu verwendende Prozess liste
     * @return wahr, wenn die Tabelle keinen Prozess hat, die Liste leer ist oder der Prozess in der Liste gefunden wurde
     */
    public static boolean isAllowedProcess(ViewEbdTable viewEbdTable, List<String> availableProzess) {
        var process = viewEbdTable.getProcess();
        if (process == null || process.isEmpty()) {
            return true;
        }
        // The check ignores spaces and case and is a substring test, with the list entry
        // containing the table's process. Example: "A B C" becomes "abc" and so matches the
        // process "b c".
        return availableProzess.isEmpty() ||
                availableProzess.stream().anyMatch(s -> s.replaceAll(" ", "").toLowerCase()
                        .contains(process.replaceAll(" ", "").toLowerCase())
                );
    }
}
