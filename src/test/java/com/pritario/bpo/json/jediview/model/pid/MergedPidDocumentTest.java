/*
 * Tests how MergedPidDocument merges two PID documents level by level. Business processes and
 * transactions are paired by description, and use cases by check identifier, or by description
 * where the identifier is null. shown renders the whole tree as one string with each status,
 * adding a use case's old description when one is kept. A second test checks MergedUseCase alone
 * for fields that are equal on both sides.
 */
package com.pritario.bpo.json.jediview.model.pid;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class MergedPidDocumentTest {

    @Test
    void processesTransactionsAndUseCasesAreMatchedByDescriptionOrIdentifier() {
        // Old side: GPKE with Lieferbeginn and Lieferende, and MaBiS unchanged; one use case has
        // no identifier.
        final ViewPidDocument old = document("1.0", process("GPKE", transaction("Lieferbeginn", useCase("11001", "Anmeldung"),
                useCase(null, "API Abfrage"), useCase("11003", "Storno")), transaction("Lieferende", useCase("11005", "Abmeldung"))),
                process("MaBiS", transaction("Bilanzierung", useCase("13001", "Werte"))));
        final ViewPidDocument neu = document("1.1", process("GPKE", transaction("Lieferbeginn", useCase("11001", "Anmeldung neu"),
                useCase(null, "API Abfrage"), useCase("11004", "Bestand")), transaction("Kündigung", useCase("11006", "Kündigung"))),
                process("MaBiS", transaction("Bilanzierung", useCase("13001", "Werte"))));

        // An empty third argument gives an empty list of AHB changes, printed as [].
        final MergedPidDocument merged = new MergedPidDocument(old, neu, List.of());
        // Kündigung is NEW and Lieferende DELETED. In Lieferbeginn, 11001 differs by description
        // and keeps "Anmeldung", and the identifier-less "API Abfrage" is matched by its text and
        // SAME. 11004 is NEW, and the deleted 11003 follows the new side's entries.
        assertEquals("DIFFERENT GPKE=DIFFERENT(Kündigung=NEW(11006=NEW) Lieferbeginn=DIFFERENT(11001=DIFFERENT:Anmeldung null=SAME 11004=NEW 11003=DELETED)"
                + " Lieferende=DELETED(11005=DELETED)) MaBiS=SAME(Bilanzierung=SAME(13001=SAME)) 1.0 []", merged.getMergedBusinessProcessesStatus() + " "
                + shown(merged) + " " + merged.getOldBdewVersion() + " " + merged.getAhbChanges());

        // Without an old document everything is SAME, and both the old version and the AHB changes
        // are null.
        final MergedPidDocument single = new MergedPidDocument(neu);
        assertEquals("SAME GPKE=SAME(Kündigung=SAME(11006=SAME) Lieferbeginn=SAME(11001=SAME null=SAME 11004=SAME)) MaBiS=SAME(Bilanzierung=SAME(13001=SAME)) null null",
                single.getMergedBusinessProcessesStatus() + " " + shown(single) + " " + single.getOldBdewVersion() + " " + single.getAhbChanges());
    }

    @Test
    void listsEmptyOnBothSidesAreNoChange() {
        // The action and interactor-pair lists are empty on both sides and the last argument is
        // null, so only the description differs.
        final MergedUseCase useCase = new MergedUseCase(new ViewUseCase("11001", "Anmeldung neu", true, false, false, true, List.of(), "1", List.of(), null),
                List.of(new ViewUseCase("11001", "Anmeldung", true, false, false, true, List.of(), "1", List.of(), null)));
        // Only the changed description keeps its old value; the equal empty lists give null.
        assertEquals("DIFFERENT Anmeldung null null", useCase.getStatus() + " " + useCase.getOldDescription() + " " + useCase.getOldAction() + " "
                + useCase.getOldInteractorPairs());
    }

    private static String shown(MergedPidDocument document) {
        // Format per level: description=status(children), with use cases as identifier=status plus
        // ":" and the old description when there is one.
        return document.getMergedBusinessProcesses().stream().map(p -> p.getDescription() + "=" + p.getStatus() + "("
                + p.getMergedBusinessTransactions().stream().map(t -> t.getDescription() + "=" + t.getStatus() + "(" + t.getMergedUseCases().stream()
                        .map(u -> u.getCheckIdentifier() + "=" + u.getStatus() + (u.getOldDescription() != null ? ":" + u.getOldDescription() : ""))
                        .collect(Collectors.joining(" ")) + ")").collect(Collectors.joining(" ")) + ")").collect(Collectors.joining(" "));
    }

    private static ViewPidDocument document(String version, ViewBusinessProcess... processes) {
        return new ViewPidDocument(version, new Date(0), new Date(0), List.of(processes), false);
    }

    private static ViewBusinessProcess process(String description, ViewBusinessTransaction... transactions) {
        return new ViewBusinessProcess(description, true, false, List.of(transactions));
    }

    private static ViewBusinessTransaction transaction(String description, ViewUseCase... useCases) {
        return new ViewBusinessTransaction(description, true, false, List.of(useCases));
    }

    private static ViewUseCase useCase(String identifier, String description) {
        // Varies only identifier and description, so any difference in a test comes from those
        // two.
        return new ViewUseCase(identifier, description, true, false, false, true, List.of("Anmeldung"), "1", List.of(), List.of("E_0401"));
    }
}
