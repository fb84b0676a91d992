/*
 * Answers whether any simple element below a definition satisfies a predicate. Each constructor
 * stores its root, either a part or a data definition, inside a function, so
 * inspectSimples(predicate) runs the same walk from either kind. Groups descend into their parts,
 * segments into their data definitions and composites into their simples, and only simples reach
 * the predicate. anyMatch at every level stops at the first simple that passes, and empty lists
 * give false.
 */
package com.pritario.bpo.rcutil.edifact.common.edifactdata;

import com.pritario.bpo.rcutil.edifact.bdewconfig.CompositeDefinition;
import com.pritario.bpo.rcutil.edifact.bdewconfig.DataDefinition;
import com.pritario.bpo.rcutil.edifact.bdewconfig.GroupDefinition;
import com.pritario.bpo.rcutil.edifact.bdewconfig.PartDefinition;
import com.pritario.bpo.rcutil.edifact.bdewconfig.SegmentDefinition;
import com.pritario.bpo.rcutil.edifact.bdewconfig.SimpleDefinition;

import java.util.function.Function;
import java.util.function.Predicate;

public class SimpleInspection {

    /**
     * Captures the root chosen by the constructor, and the lambda repeats the walk for each
     * predicate passed in.
     */
    private final Function<Predicate<SimpleDefinition>, Boolean> inspection;

    public SimpleInspection(final PartDefinition partDefinition) {
        this.inspection = inspector -> inspectSimples(partDefinition, inspector);
    }

    public SimpleInspection(final DataDefinition dataDefinition) {
        this.inspection = inspector -> inspectSimples(dataDefinition, inspector);
    }

    public boolean inspectSimples(final Predicate<SimpleDefinition> inspector) {
        return this.inspection.apply(inspector);
    }

    private boolean inspectSimples(
        final PartDefinition partDefinition,
        final Predicate<SimpleDefinition> inspector) {

        if (partDefinition instanceof GroupDefinition) {
            return ((GroupDefinition) partDefinition).getPartDefinitions()
                .stream()
                .anyMatch(groupPart -> inspectSimples(groupPart, inspector));
        } else {
            // Any part that is not a group must be a SegmentDefinition, or this cast throws
            // ClassCastException.
            return ((SegmentDefinition) partDefinition).getDataDefinitions()
                .stream()
                .anyMatch(dataDefinition -> inspectSimples(dataDefinition, inspector));
        }
    }

    private boolean inspectSimples(
        final DataDefinition dataDefinition, final Predicate<SimpleDefinition> inspector) {

        if(dataDefinition instanceof CompositeDefinition) {
            return ((CompositeDefinition) dataDefinition).getSimpleDefinitions().stream().anyMatch(
                simpleDefinition -> inspectSimples(simpleDefinition, inspector));
        } else {
            return inspector.test((SimpleDefinition) dataDefinition);
        }
    }

}
