/*
 * Diff node for a single use case that copies the new view's data. When matched against old use
 * cases, it also holds the status and the old values of fields that changed. setData runs first in
 * both constructors because the status lookup and the old-value comparison read the copied fields.
 */
package com.pritario.bpo.json.jediview.model.pid;

import com.pritario.bpo.jedilib.model.InteractorPair;
import com.pritario.bpo.json.jediview.model.ViewDiffStatus;

import java.util.Collection;
import java.util.Objects;

import lombok.Getter;

@Getter
public class MergedUseCase {

    private final ViewDiffStatus status;

    private String checkIdentifier;

    private String description;

    private Collection<String> actions;

    private String order;

    private Boolean strom;

    private Boolean gas;

    private Boolean erzeugung;

    private Boolean verbrauch;

    private Collection<InteractorPair> interactorPairs;

    private Collection<String> ebds;

    private String oldDescription;

    private Collection<String> oldAction;

    private Collection<InteractorPair> oldInteractorPairs;

    private Collection<String> oldEbds;

    /**
     * Empty actions and interactor pairs are stored as null, so Gson leaves them out; ebds is
     * copied as is.
     */
    private void setData(final ViewUseCase o) {
        this.description = o.getDescription();
        this.checkIdentifier = o.getCheckIdentifier();
        this.actions = o.getActions().isEmpty() ? null : o.getActions();
        this.interactorPairs = o.getInteractorPairs().isEmpty() ? null : o.getInteractorPairs();
        this.order = o.getOrder();
        this.strom = o.getStrom();
        this.gas = o.getGas();
        this.verbrauch = o.getVerbrauch();
        this.erzeugung = o.getErzeugung();
        this.ebds = o.getEbds();
    }

    public MergedUseCase(final ViewUseCase useCase, final ViewDiffStatus status) {
        setData(useCase);
        this.status = status;
    }

    public MergedUseCase(final ViewUseCase o, final Collection<ViewUseCase> useCases) {
        setData(o);
        this.status = setStatus(o, useCases);
    }

    /**
     * Matches by check identifier when this use case has one, and by description otherwise. A
     * match that is not equal per ViewUseCase.equals makes this use case DIFFERENT and records the
     * old values.
     */
    private ViewDiffStatus setStatus(final ViewUseCase useCase, final Collection<ViewUseCase> useCases) {
        final ViewUseCase oldUseCase = useCases.stream().filter(
                u -> this.checkIdentifier != null ? this.checkIdentifier.equals(u.getCheckIdentifier())
                        : u.getDescription().equals(this.description)).findAny().orElse(null);
        if (oldUseCase == null) {
            return ViewDiffStatus.NEW;
        } else if (!oldUseCase.equals(useCase)) {
            setOldData(oldUseCase);
            return ViewDiffStatus.DIFFERENT;
        }
        return ViewDiffStatus.SAME;
    }

    /**
     * Only fields that differ are recorded. Old actions and interactor pairs are turned to null
     * when empty, matching setData, so empty versus empty counts as no change. Differences in
     * other fields, such as order or strom, still make the status DIFFERENT but leave no old value
     * here.
     */
    private void setOldData(final ViewUseCase old) {
        if (!Objects.equals(this.actions, old.getActions().isEmpty() ? null : old.getActions())) {
            this.oldAction = old.getActions();
        }
        if (!Objects.equals(this.description, old.getDescription())) {
            this.oldDescription = old.getDescription();
        }
        if (!Objects.equals(this.interactorPairs,
                old.getInteractorPairs().isEmpty() ? null : old.getInteractorPairs())) {
            this.oldInteractorPairs = old.getInteractorPairs();
        }
        if (!Objects.equals(this.ebds, old.getEbds())) {
            this.oldEbds = old.getEbds();
        }
    }
}
