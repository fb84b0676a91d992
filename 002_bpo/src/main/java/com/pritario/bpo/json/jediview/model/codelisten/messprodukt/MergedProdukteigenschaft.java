/*
 * Tracks the diff status of one product property, comparing its code and bezeichnung against an
 * older list of properties. The list-based constructor finds an old entry by code and marks the
 * property NEW, DIFFERENT or SAME, keeping the old bezeichnung when it changed. The status-based
 * constructor takes the status from the caller, as MergedProduktcode does for NEW and DELETED
 * entries.
 */
package com.pritario.bpo.json.jediview.model.codelisten.messprodukt;

import com.pritario.bpo.json.jediview.model.ViewDiffStatus;

import java.util.Collection;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class MergedProdukteigenschaft {

    private ViewDiffStatus status;

    private final String code;
    private final String bezeichnung;

    private String oldBezeichnung;

    public MergedProdukteigenschaft(ViewProdukteigenschaft view, Collection<ViewProdukteigenschaft> produkteigenschaftList) {
        this.code = view.getCode();
        this.bezeichnung = view.getBezeichnung();

        setStatus(view, produkteigenschaftList);
    }

    public MergedProdukteigenschaft(ViewProdukteigenschaft view, ViewDiffStatus status) {
        this.code = view.getCode();
        this.bezeichnung = view.getBezeichnung();

        this.status = status;
    }

    /**
     * The check against the whole list relies on the equals of ViewProdukteigenschaft, so its
     * fields decide whether a same-code entry counts as changed. Each listed entry needs a
     * non-null code.
     */
    private void setStatus(ViewProdukteigenschaft produkteigenschaft, Collection<ViewProdukteigenschaft> produkteigenschaftList) {
        ViewProdukteigenschaft item = produkteigenschaftList.stream()
                .filter(u -> u.getCode().equals(code))
                .findAny()
                .orElse(null);

        if (item == null)
            this.status = ViewDiffStatus.NEW;
        else if (produkteigenschaftList.stream().noneMatch(u -> u.equals(produkteigenschaft))) {
            setOldData(item);
            this.status = ViewDiffStatus.DIFFERENT;
        } else
            this.status = ViewDiffStatus.SAME;
    }

    private void setOldData(ViewProdukteigenschaft old) {
        if (!Objects.equals(bezeichnung, old.getBezeichnung())) {
            this.oldBezeichnung = old.getBezeichnung();
        }
    }

}
