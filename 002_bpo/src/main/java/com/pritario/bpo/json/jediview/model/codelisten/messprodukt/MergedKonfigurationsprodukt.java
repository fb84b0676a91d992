/*
 * Wraps a ViewKonfigurationsprodukt with a ViewDiffStatus: the list constructor looks the entry up
 * by code in an older list and marks it NEW, SAME or DIFFERENT, recording old values of changed
 * fields for DIFFERENT, while the status constructor takes a fixed status.
 */
package com.pritario.bpo.json.jediview.model.codelisten.messprodukt;

import com.pritario.bpo.json.jediview.model.ViewDiffStatus;

import java.util.Collection;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class MergedKonfigurationsprodukt {

    /**
     * Non-final so setStatus can assign it after the constructor has copied the final fields.
     */
    private ViewDiffStatus status;
    private final String code;
    private final String bezeichnung;
    private final String bestellbareMarktrollen;
    /**
     * Stay null unless the status is DIFFERENT and the matching old value differs, e.g.
     * bezeichnung "X" against old "Y" gives oldBezeichnung "Y".
     */
    private String oldBezeichnung;
    private String oldBestellbareMarktrollen;


    public MergedKonfigurationsprodukt(ViewKonfigurationsprodukt view, Collection<ViewKonfigurationsprodukt> konfigurationsproduktList){
        this.code = view.getCode();
        this.bezeichnung = view.getBezeichnung();
        this.bestellbareMarktrollen = view.getBestellbareMarktrollen();

        setStatus(view, konfigurationsproduktList);
    }


    public MergedKonfigurationsprodukt(ViewKonfigurationsprodukt view, ViewDiffStatus status){
        this.code = view.getCode();
        this.bezeichnung = view.getBezeichnung();
        this.bestellbareMarktrollen = view.getBestellbareMarktrollen();

        this.status=status;
    }


    private void setStatus(ViewKonfigurationsprodukt konfigurationsprodukt, Collection<ViewKonfigurationsprodukt> konfigurationsproduktList){
        // findAny picks one old entry with this code; each old entry scanned needs a non-null code
        // or this throws.
        ViewKonfigurationsprodukt item = konfigurationsproduktList.stream().filter(u -> u.getCode().equals(this.code)).findAny().orElse(null);
        if (item == null){
            this.status = ViewDiffStatus.NEW;
        } else {
            // Whole-object equality against every old entry decides between DIFFERENT and SAME, so
            // the outcome follows ViewKonfigurationsprodukt.equals.
            if (konfigurationsproduktList.stream().noneMatch(u -> u.equals(konfigurationsprodukt))){
                setOldData(item);
                this.status = ViewDiffStatus.DIFFERENT;
            } else {
                this.status = ViewDiffStatus.SAME;
            }
        }
    }

    private void setOldData(ViewKonfigurationsprodukt old){
        if(!Objects.equals(this.bezeichnung, old.getBezeichnung()))
            this.oldBezeichnung = old.getBezeichnung();


        if(!Objects.equals(this.bestellbareMarktrollen, old.getBestellbareMarktrollen()))
            this.oldBestellbareMarktrollen = old.getBestellbareMarktrollen();

    }
}
