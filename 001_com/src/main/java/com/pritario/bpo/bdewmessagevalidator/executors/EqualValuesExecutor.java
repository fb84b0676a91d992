/*
 * A rule executor that compares values at two child paths given in a JSON parameter, together with
 * a parent path. It first fixes a reference group from the parent path. It then walks from the
 * starting entry up through each ancestor, collecting data entries under both child paths. It
 * passes if any non-null value from A equals one from B.
 */
package com.pritario.bpo.bdewmessagevalidator.executors;

import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewEntry;
import com.pritario.bpo.json.bdew.configuration.JBdewParamTypes;

import de.miroria.tools.Objects;

import java.util.LinkedHashSet;
import java.util.Set;

public class EqualValuesExecutor extends Executor {

    /**
     * Checks whether any value found under child path A equals any value found under child path B.
     */
    @Override
    protected boolean execute(JBdewDataEntry<?> entry, JBdewEntry de, JBdewDataEntry<?> parent, JBdewDataEntry<?> root, String param) {

        // Prefers entry, then parent, then root; if all are null, the rule fails.
        JBdewDataEntry start = entry != null ? entry : parent != null ? parent : root;
        if (start == null) {
            return false;
        }

        JBdewParamTypes.Paths paths = JBdewParamTypes.fromJson(param, JBdewParamTypes.Paths.class);

        // Looks among the ancestors of entry first, then of parent, and only then takes the first
        // match searched from root.
        JBdewDataEntry altRoot = findParentDataEntry(entry, paths.getParentPath());
        if (altRoot == null) {
            altRoot = findParentDataEntry(parent, paths.getParentPath());
        }
        if (altRoot == null) {
            altRoot = findFirstDataEntry(root, paths.getParentPath());
        }
        if (altRoot == null) {
            return false;
        }

        // Entries found again at several ancestor levels are kept once, in discovery order.
        Set<JBdewDataEntry<?>> dataEntriesA = new LinkedHashSet<>();
        Set<JBdewDataEntry<?>> dataEntriesB = new LinkedHashSet<>();

        // A child path that does not start with the parent path lies outside the reference group
        // and is searched at every level. Otherwise it is searched only at levels whose object
        // path contains the group's entry. For example, with parent "SG0*SG4", "SG0*SG2*…" is
        // outside.
        boolean isOutsideA = !paths.getChildPathA().startsWith(paths.getParentPath());
        boolean isOutsideB = !paths.getChildPathB().startsWith(paths.getParentPath());

        for (JBdewDataEntry current = start; current != null; current = current.getParent()) {
            if (isOutsideA || current.getObjectPath().contains(altRoot.getEntry())) {
                dataEntriesA.addAll(findDataEntries(current, paths.getChildPathA(), true));
            }
            if (isOutsideB || current.getObjectPath().contains(altRoot.getEntry())) {
                dataEntriesB.addAll(findDataEntries(current, paths.getChildPathB(), true));
            }
        }

        // Compares every pair and stops at the first equal one; null values never match, not even
        // each other.
        for (JBdewDataEntry<?> dataEntryA : dataEntriesA) {
            for (JBdewDataEntry<?> dataEntryB : dataEntriesB) {
                if (dataEntryA.getValue() != null 
                        && dataEntryB.getValue() != null
                        && Objects.equal(dataEntryA.getValue(), dataEntryB.getValue())) {
                    return true;
                }
            }
        }

        return false;
    }
}
