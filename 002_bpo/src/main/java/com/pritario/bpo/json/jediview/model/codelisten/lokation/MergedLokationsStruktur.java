/*
 * Represents one location structure in a diff: its status, the previous description if it changed,
 * and its merged location objects with an aggregate status. Comparison against the old structures
 * works by code. A missing code makes the structure NEW. Otherwise its objects are diffed one
 * level down, the same way the document diffs structures.
 */
package com.pritario.bpo.json.jediview.model.codelisten.lokation;

import com.pritario.bpo.json.jediview.model.Common;
import com.pritario.bpo.json.jediview.model.ViewDiffStatus;

import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.Getter;

@Getter
public class MergedLokationsStruktur {

    private ViewDiffStatus status;
    private final String code;
    private final String bezeichnung;
    private String oldBezeichnung;
    /**
     * Set to SAME whenever the objects were not compared, that is for NEW structures and those
     * built with a given status.
     */
    private ViewDiffStatus mergedLokationsObjekteStatus;
    private Collection<MergedLokationsObjekt> mergedLokationsObjekte;

    public MergedLokationsStruktur(ViewLokationsStruktur view, Collection<ViewLokationsStruktur> lokationsStrukturen) {
        this.code = view.getCode();
        this.bezeichnung = view.getBezeichnung();

        ViewLokationsStruktur oldLokationsStruktur = lokationsStrukturen.stream().filter(u -> u.getCode().equals(code)).findAny().orElse(null);
        if (oldLokationsStruktur == null) {
            status = ViewDiffStatus.NEW;
            mergedLokationsObjekteStatus = ViewDiffStatus.SAME;
            generateMergedLokationsObjekt(view.getLokationsObjekte(), ViewDiffStatus.NEW);
        } else {
            // The null status selects the comparing branch; setStatus must follow because it reads
            // the merged list.
            generateMergedLokationsObjekt(oldLokationsStruktur.getLokationsObjekte(), view.getLokationsObjekte(), null);
            setStatus(oldLokationsStruktur.getBezeichnung());
        }
    }

    public MergedLokationsStruktur(ViewLokationsStruktur view, ViewDiffStatus status) {
        this.code = view.getCode();
        this.bezeichnung = view.getBezeichnung();
        mergedLokationsObjekteStatus = ViewDiffStatus.SAME;

        this.status = status;
        // The given status is copied to every contained object, so a DELETED structure lists all
        // its objects as DELETED.
        generateMergedLokationsObjekt(view.getLokationsObjekte(), status);
    }

    private void generateMergedLokationsObjekt(Collection<ViewLokationsObjekt> list, ViewDiffStatus status) {
        generateMergedLokationsObjekt(null, list, status);
    }

    private void generateMergedLokationsObjekt(Collection<ViewLokationsObjekt> oldList, Collection<ViewLokationsObjekt> newList, ViewDiffStatus status) {
        if (status != null) {
            this.mergedLokationsObjekte = newList.stream().map(u -> new MergedLokationsObjekt(u, status)).collect(Collectors.toList());
        } else {
            Collection<MergedLokationsObjekt> mergedList = newList.stream().map(u -> new MergedLokationsObjekt(u, oldList)).collect(Collectors.toList());
            // Old objects whose code is absent from the new list are appended after the new-side
            // entries as DELETED.
            mergedList.addAll(oldList.stream().filter(u -> newList.stream().noneMatch(g -> g.getCode().equals(u.getCode())))
                    .map(u -> new MergedLokationsObjekt(u, ViewDiffStatus.DELETED)).collect(Collectors.toList())
            );
            this.mergedLokationsObjekte = mergedList;
        }
    }

    private void setStatus(String oldLokationsStrukturBezeichnung) {
        mergedLokationsObjekteStatus = Common.getStatusFromStatusList(mergedLokationsObjekte.stream().map(MergedLokationsObjekt::getStatus).collect(Collectors.toList()));
        setOldData(oldLokationsStrukturBezeichnung);
        // DIFFERENT if the description changed or the objects' aggregate is anything but SAME, so
        // one changed object marks the structure changed even with an unchanged description.
        if (!Objects.equals(bezeichnung, oldLokationsStrukturBezeichnung) || !mergedLokationsObjekteStatus.equals(ViewDiffStatus.SAME)) {
            status = ViewDiffStatus.DIFFERENT;
        } else {
            status = ViewDiffStatus.SAME;
        }
    }

    private void setOldData(String oldLokationsStrukturBezeichung) {
        if (!Objects.equals(bezeichnung, oldLokationsStrukturBezeichung)) {
            oldBezeichnung = oldLokationsStrukturBezeichung;
        }
    }
}
