/*
 * Merges one current product code with an older list of product codes, producing a status for the
 * code itself and a merged list of its properties. The list-based constructor looks up an old
 * entry with the same code. If there is none, the code is NEW and each property is marked NEW.
 * Otherwise each property is compared against the old entry's properties, and old properties
 * missing by code are appended as DELETED; the code's own status and changed old values come from
 * setStatus. The status-based constructor applies one caller-given status to the code and to all
 * its properties.
 */
package com.pritario.bpo.json.jediview.model.codelisten.messprodukt;

import com.pritario.bpo.json.jediview.model.ViewDiffStatus;

import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class MergedProduktcode {

    private ViewDiffStatus status;

    private final String code;
    private final String bezeichnung;
    private final String kapitel;
    private final String ebene;
    private final Boolean nb;
    private final Boolean lf;
    private final String wertedetails;
    private final String bestellbarePi;
    private final String erlaeuterung;

    private String oldBezeichnung;
    private String oldKapitel;
    private String oldEbene;
    private Boolean oldNb;
    private Boolean oldLf;
    private String oldWertedetails;
    private String oldBestellbarePi;
    private String oldErlaeuterung;

    /**
     * SAME when both property lists have equal size and every current property is contained in the
     * old list under its equals, otherwise DIFFERENT. It is fixed to SAME when there is no old
     * entry or when the caller gives the status.
     */
    private ViewDiffStatus mergedProdukteigenschaftenStatus;
    private Collection<MergedProdukteigenschaft> mergedProdukteigenschaften;

    public MergedProduktcode(ViewProduktcode view, Collection<ViewProduktcode> produktcodeList) {
        this.code = view.getCode();
        this.bezeichnung = view.getBezeichnung();
        this.kapitel = view.getKapitel();
        this.ebene = view.getEbene();
        this.nb = view.getNb();
        this.lf = view.getLf();
        this.wertedetails = view.getWertedetails();
        this.bestellbarePi = view.getBestellbarePi();
        this.erlaeuterung = view.getErlaeuterung();

        // Each entry in produktcodeList must have a non-null code, since getCode().equals is
        // called on it.
        ViewProduktcode oldProduktcode = produktcodeList.stream()
                .filter(u -> u.getCode().equals(code))
                .findAny()
                .orElse(null);

        if (oldProduktcode == null) {
            this.status = ViewDiffStatus.NEW;
            this.mergedProdukteigenschaftenStatus = ViewDiffStatus.SAME;
            generateMergedProdukteigenschaft(view.getProdukteigenschaften(), ViewDiffStatus.NEW);
        } else {
            // A null status selects the comparison branch, which reads the old entry's property
            // list.
            generateMergedProdukteigenschaft(oldProduktcode.getProdukteigenschaften(), view.getProdukteigenschaften(), null);
            // Example: old properties P1 and P2 against current P1. The sizes 2 and 1 differ, so
            // the result is DIFFERENT. The merged list then holds P1, compared against the old
            // list, followed by P2 as DELETED.
            this.mergedProdukteigenschaftenStatus = oldProduktcode.getProdukteigenschaften().size() == view.getProdukteigenschaften().size()
                    && view.getProdukteigenschaften().stream().allMatch(oldProduktcode.getProdukteigenschaften()::contains)
                    ? ViewDiffStatus.SAME : ViewDiffStatus.DIFFERENT;
            // setStatus repeats the lookup by code; here it always finds the old entry, so it can
            // only yield DIFFERENT or SAME.
            setStatus(view, produktcodeList);
        }
    }

    public MergedProduktcode(ViewProduktcode view, ViewDiffStatus status) {
        this.code = view.getCode();
        this.bezeichnung = view.getBezeichnung();
        this.kapitel = view.getKapitel();
        this.ebene = view.getEbene();
        this.nb = view.getNb();
        this.lf = view.getLf();
        this.wertedetails = view.getWertedetails();
        this.bestellbarePi = view.getBestellbarePi();
        this.erlaeuterung = view.getErlaeuterung();

        this.mergedProdukteigenschaftenStatus = ViewDiffStatus.SAME;
        generateMergedProdukteigenschaft(view.getProdukteigenschaften(), status);

        this.status = status;
    }

    private void generateMergedProdukteigenschaft(Collection<ViewProdukteigenschaft> list, ViewDiffStatus status) {
        generateMergedProdukteigenschaft(null, list, status);
    }

    /**
     * A non-null status stamps every entry of newList with it and ignores oldList. A null status
     * needs a non-null oldList and builds the result in order: current properties first, then old
     * ones whose code appears nowhere in newList, marked DELETED.
     */
    private void generateMergedProdukteigenschaft(Collection<ViewProdukteigenschaft> oldList, Collection<ViewProdukteigenschaft> newList, ViewDiffStatus status) {
        if (status != null) {
            this.mergedProdukteigenschaften = newList.stream()
                    .map(u -> new MergedProdukteigenschaft(u, status))
                    .collect(Collectors.toList());
        } else {
            Collection<MergedProdukteigenschaft> mergedList = newList.stream()
                    .map(u -> new MergedProdukteigenschaft(u, oldList))
                    .collect(Collectors.toList());
            mergedList.addAll(oldList.stream()
                    .filter(u -> newList.stream().noneMatch(g -> g.getCode().equals(u.getCode())))
                    .map(u -> new MergedProdukteigenschaft(u, ViewDiffStatus.DELETED))
                    .collect(Collectors.toList()));
            this.mergedProdukteigenschaften = mergedList;
        }
    }

    /**
     * DIFFERENT when no entry in the whole list equals the current code under the equals of
     * ViewProduktcode. The old values are then taken from the entry found by code.
     */
    private void setStatus(ViewProduktcode produktcode, Collection<ViewProduktcode> produktcodeList) {
        ViewProduktcode item = produktcodeList.stream()
                .filter(u -> u.getCode().equals(code))
                .findAny()
                .orElse(null);

        if (item == null)
            this.status = ViewDiffStatus.NEW;
        else if (produktcodeList.stream().noneMatch(u -> u.equals(produktcode))) {
            setOldData(item);
            this.status = ViewDiffStatus.DIFFERENT;
        } else
            this.status = ViewDiffStatus.SAME;
    }

    /**
     * Each old field is set only when Objects.equals reports a difference, so null against
     * non-null counts as changed and unchanged fields stay null. For example, nb false before and
     * true now gives oldNb false.
     */
    private void setOldData(ViewProduktcode old) {
        if (!Objects.equals(bezeichnung, old.getBezeichnung())) {
            this.oldBezeichnung = old.getBezeichnung();
        }

        if (!Objects.equals(kapitel, old.getKapitel())) {
            this.oldKapitel = old.getKapitel();
        }

        if (!Objects.equals(ebene, old.getEbene())) {
            this.oldEbene = old.getEbene();
        }

        if (!Objects.equals(lf, old.getLf())) {
            this.oldLf = old.getLf();
        }

        if (!Objects.equals(nb, old.getNb())) {
            this.oldNb = old.getNb();
        }

        if (!Objects.equals(wertedetails, old.getWertedetails())) {
            this.oldWertedetails = old.getWertedetails();
        }

        if (!Objects.equals(bestellbarePi, old.getBestellbarePi())) {
            this.oldBestellbarePi = old.getBestellbarePi();
        }

        if (!Objects.equals(erlaeuterung, old.getErlaeuterung())) {
            this.oldErlaeuterung = old.getErlaeuterung();
        }
    }

}
