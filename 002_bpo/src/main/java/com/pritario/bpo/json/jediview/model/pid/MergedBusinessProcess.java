/*
 * Builds one node of a diff tree for a business process, holding a status and child transactions
 * sorted by description. The status constructor stamps one status on the node and its whole
 * subtree. The collection constructor looks up the old counterpart by description. If none is
 * found it marks everything NEW; otherwise it merges transactions pairwise and derives its own
 * status from the children through Common.getStatusFromStatusList.
 */
package com.pritario.bpo.json.jediview.model.pid;

import com.pritario.bpo.json.jediview.model.Common;
import com.pritario.bpo.json.jediview.model.ViewDiffStatus;

import java.util.Collection;
import java.util.Comparator;
import java.util.stream.Collectors;

import lombok.Getter;

@Getter
public class MergedBusinessProcess {

    private final ViewDiffStatus status;

    private final String description;

    private final Boolean strom;

    private final Boolean gas;

    private Collection<MergedBusinessTransaction> mergedBusinessTransactions;

    /**
     * status must be assigned before the children are generated, because the one-list merge reads
     * it to stamp each transaction.
     */
    public MergedBusinessProcess(final ViewBusinessProcess businessProcess, final ViewDiffStatus status) {
        this.description = businessProcess.getDescription();
        this.strom = businessProcess.getStrom();
        this.gas = businessProcess.getGas();
        this.status = status;
        generateMergedBusinessTransactions(businessProcess.getBusinessTransactions());
    }

    public MergedBusinessProcess(final ViewBusinessProcess businessProcess,
            final Collection<ViewBusinessProcess> businessProcesses) {
        this.description = businessProcess.getDescription();
        this.strom = businessProcess.getStrom();
        this.gas = businessProcess.getGas();
        // The old process is matched by description; if several share it, findAny may return any
        // of them.
        final ViewBusinessProcess oldBusinessProcess =
                businessProcesses.stream().filter(u -> u.getDescription().equals(getDescription())).findAny().orElse(
                        null);
        if (oldBusinessProcess == null) {
            this.status = ViewDiffStatus.NEW;
            generateMergedBusinessTransactions(businessProcess.getBusinessTransactions());
        } else {
            generateMergedBusinessTransactions(oldBusinessProcess.getBusinessTransactions(),
                    businessProcess.getBusinessTransactions());
            // Computed only after merging, since it is derived from the children's statuses.
            this.status = Common.getStatusFromStatusList(
                    mergedBusinessTransactions.stream().map(MergedBusinessTransaction::getStatus)
                            .collect(Collectors.toList()));
        }
    }

    private void generateMergedBusinessTransactions(final Collection<ViewBusinessTransaction> list) {
        generateMergedBusinessTransactions(null, list);
    }

    private void generateMergedBusinessTransactions(final Collection<ViewBusinessTransaction> oldList,
            final Collection<ViewBusinessTransaction> newList) {
        final Comparator<MergedBusinessTransaction> comparator = Comparator.comparing(
                MergedBusinessTransaction::getDescription);
        if (oldList == null) {
            // A null status falls back to SAME for the children; otherwise every child inherits
            // this node's status, such as NEW or DELETED.
            mergedBusinessTransactions = newList.stream().map(
                    u -> status == null ? new MergedBusinessTransaction(u, ViewDiffStatus.SAME)
                            : new MergedBusinessTransaction(u, status)).sorted(comparator).collect(Collectors.toList());
        } else {
            final Collection<MergedBusinessTransaction> mergedList = newList.stream()
                    .map(u -> new MergedBusinessTransaction(u, oldList)).collect(Collectors.toList());
            // Old transactions whose description is absent from the new list are appended as
            // DELETED subtrees. For example, old {A, B} and new {B, C} yield A DELETED, B compared
            // against its old self and C NEW, in that order after sorting.
            mergedList.addAll(oldList.stream().filter(
                    u -> newList.stream().noneMatch(g -> g.getDescription().equals(u.getDescription())))
                    .map(u -> new MergedBusinessTransaction(u, ViewDiffStatus.DELETED)).collect(Collectors.toList()));
            mergedBusinessTransactions = mergedList.stream().sorted(comparator).collect(Collectors.toList());
        }
    }
}
