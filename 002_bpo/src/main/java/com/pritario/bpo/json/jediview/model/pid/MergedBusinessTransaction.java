/*
 * Builds the diff node for one business transaction, with a status and its merged use cases. It
 * mirrors the process level: a given status is stamped on every use case. The collection
 * constructor finds the old transaction by description, then either marks all use cases NEW or
 * merges them and takes its own status from theirs. Unlike the process level, use cases are not
 * sorted: new ones keep their input order and deleted ones follow.
 */
package com.pritario.bpo.json.jediview.model.pid;

import com.pritario.bpo.json.jediview.model.Common;
import com.pritario.bpo.json.jediview.model.ViewDiffStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Collectors;

import lombok.Getter;

@Getter
public class MergedBusinessTransaction {

    private final ViewDiffStatus status;

    private final String description;

    private final Boolean strom;

    private final Boolean gas;

    private Collection<MergedUseCase> mergedUseCases;

    /**
     * Used where no pairing is needed, such as for NEW, DELETED or unchanged transactions.
     */
    public MergedBusinessTransaction(final ViewBusinessTransaction transaction, final ViewDiffStatus status) {
        this.description = transaction.getDescription();
        this.strom = transaction.getStrom();
        this.gas = transaction.getGas();
        this.status = status;
        generateMergedUseCases(transaction.getUseCases());
    }

    /**
     * Despite its name, the second parameter holds the old transactions to match against.
     */
    public MergedBusinessTransaction(final ViewBusinessTransaction transaction,
            final Collection<ViewBusinessTransaction> businessProcesses) {
        this.description = transaction.getDescription();
        this.strom = transaction.getStrom();
        this.gas = transaction.getGas();
        final ViewBusinessTransaction oldBusinessTransaction =
                businessProcesses.stream().filter(u -> u.getDescription().equals(this.description)).findAny().orElse(
                        null);
        if (oldBusinessTransaction == null) {
            this.status = ViewDiffStatus.NEW;
            generateMergedUseCases(transaction.getUseCases());
        } else {
            generateMergedUseCases(oldBusinessTransaction.getUseCases(), transaction.getUseCases());
            this.status = Common.getStatusFromStatusList(
                    mergedUseCases.stream().map(MergedUseCase::getStatus).collect(Collectors.toList()));
        }
    }

    private void generateMergedUseCases(final Collection<ViewUseCase> list) {
        generateMergedUseCases(null, list);
    }

    private void generateMergedUseCases(final Collection<ViewUseCase> oldList, final Collection<ViewUseCase> newList) {
        if (oldList == null) {
            // A null status falls back to SAME; otherwise each use case inherits this
            // transaction's status.
            mergedUseCases = newList.stream().map(u -> status == null ? new MergedUseCase(u, ViewDiffStatus.SAME)
                    : new MergedUseCase(u, status)).collect(Collectors.toList());
        } else {
            final Collection<MergedUseCase> mergedList = newList.stream().map(u -> new MergedUseCase(u, oldList))
                    .collect(Collectors.toList());
            // An old use case counts as deleted by check identifier when it has one, and by
            // description otherwise. For example, an old use case with "X1" survives if any new
            // use case carries "X1", even under another description.
            mergedList.addAll(oldList.stream().filter(u -> u.getCheckIdentifier() != null ? newList.stream()
                    .filter(h -> h.getCheckIdentifier() != null).noneMatch(
                            g -> g.getCheckIdentifier().equals(u.getCheckIdentifier())) : newList.stream().noneMatch(
                    g -> g.getDescription().equals(u.getDescription()))).map(
                    u -> new MergedUseCase(u, ViewDiffStatus.DELETED)).collect(Collectors.toList()));
            mergedUseCases = new ArrayList<>(mergedList);
        }
    }
}
