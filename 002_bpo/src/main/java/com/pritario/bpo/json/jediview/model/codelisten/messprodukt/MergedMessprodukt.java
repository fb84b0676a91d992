/*
 * Wraps a ViewMessprodukt with a ViewDiffStatus relative to an older list, keeping the current
 * values of all eleven fields plus, for changed entries, the previous value of each differing
 * field. The list constructor copies the fields first and then calls setStatus, which looks up an
 * old entry by code and, when the view equals none of the old entries, fills the old fields
 * through setOldData. The status constructor skips the comparison and leaves every old field null.
 */
package com.pritario.bpo.json.jediview.model.codelisten.messprodukt;

import com.pritario.bpo.json.jediview.model.ViewDiffStatus;

import java.util.Collection;
import java.util.Objects;

import lombok.Getter;

@Getter
public class MergedMessprodukt {
	    /**
	     * Only status and the old fields are mutable; no setters are generated, so they change
	     * only inside the constructors.
	     */
	    private ViewDiffStatus status;
		private final String code;
		private final String bezeichnung;
		private final String fluss;
		private final String uebermittlungsweg;
		private final String uebermittlungsintervall;
		private final String ausloeser;
		private final String frist;
		private final String konfigurationsprioritaet;
		private final String nutzbarAb;
		private final String bestellbareMarktrollen;
		private final String kapitel;
		/**
		 * Null unless status is DIFFERENT and that field changed; an old value that is itself null
		 * also leaves it null, so null here does not prove the field was unchanged.
		 */
		private String oldBezeichnung;
		private String oldFluss;
		private String oldUebermittlungsweg;
		private String oldUebermittlungsintervall;
		private String oldAusloeser;
		private String oldFrist;
		private String oldKonfigurationsprioritaet;
		private String oldNutzbarAb;
		private String oldBestellbareMarktrollen;
		private String oldKapitel;

	public MergedMessprodukt(ViewMessprodukt view, Collection<ViewMessprodukt> messproduktList){

			this.code = view.getCode();
			this.bezeichnung = view.getBezeichnung();
			this.fluss = view.getFluss();
			this.uebermittlungsweg = view.getUebermittlungsweg();
			this.uebermittlungsintervall = view.getUebermittlungsintervall();
			this.ausloeser = view.getAusloeser();
			this.frist = view.getFrist();
			this.konfigurationsprioritaet = view.getKonfigurationsprioritaet();
			this.nutzbarAb = view.getNutzbarAb();
			this.bestellbareMarktrollen = view.getBestellbareMarktrollen();
			this.kapitel = view.getKapitel();

		// Must run after the field copies, since the lookup compares against this.code.
		setStatus(view, messproduktList);
    }


	public MergedMessprodukt(ViewMessprodukt view, ViewDiffStatus status){
		this.code = view.getCode();
		this.bezeichnung = view.getBezeichnung();
		this.fluss = view.getFluss();
		this.uebermittlungsweg = view.getUebermittlungsweg();
		this.uebermittlungsintervall = view.getUebermittlungsintervall();
		this.ausloeser = view.getAusloeser();
		this.frist = view.getFrist();
		this.konfigurationsprioritaet = view.getKonfigurationsprioritaet();
		this.nutzbarAb = view.getNutzbarAb();
		this.bestellbareMarktrollen= view.getBestellbareMarktrollen();
		this.kapitel = view.getKapitel();

		this.status=status;
	}


	private void setStatus(ViewMessprodukt view, Collection<ViewMessprodukt> messproduktList){
			// Throws if any old entry scanned has a null code; with several entries sharing this
			// code, findAny may return any of them.
			ViewMessprodukt oldMessprodukt = messproduktList.stream().filter(u -> u.getCode().equals(this.code)).findAny().orElse(null);
			if (oldMessprodukt == null){
				this.status = ViewDiffStatus.NEW;
			} else {
				// Same code but unequal content is the DIFFERENT case; e.g. new {code "M1", frist
				// "5"} against old [{code "M1", frist "3"}] gives DIFFERENT with oldFrist "3".
				if (messproduktList.stream().noneMatch(u -> u.equals(view))){
					setOldData(oldMessprodukt);
					this.status = ViewDiffStatus.DIFFERENT;
				} else {
					this.status = ViewDiffStatus.SAME;
				}
			}
	}

	private void setOldData(ViewMessprodukt old){
		if(!Objects.equals(this.bezeichnung, old.getBezeichnung()))
			this.oldBezeichnung = old.getBezeichnung();

		if(!Objects.equals(this.fluss, old.getFluss()))
			this.oldFluss = old.getFluss();

		if(!Objects.equals(this.uebermittlungsweg, old.getUebermittlungsweg()))
			this.oldUebermittlungsweg = old.getUebermittlungsweg();

		if(!Objects.equals(this.uebermittlungsintervall, old.getUebermittlungsintervall()))
			this.oldUebermittlungsintervall = old.getUebermittlungsintervall();

		if(!Objects.equals(this.ausloeser, old.getAusloeser()))
			this.oldAusloeser = old.getAusloeser();

		if(!Objects.equals(this.frist, old.getFrist()))
			this.oldFrist = old.getFrist();

		if(!Objects.equals(this.konfigurationsprioritaet, old.getKonfigurationsprioritaet()))
			this.oldKonfigurationsprioritaet = old.getKonfigurationsprioritaet();

		if(!Objects.equals(this.nutzbarAb, old.getNutzbarAb()))
			this.oldNutzbarAb = old.getNutzbarAb();

		if(!Objects.equals(this.kapitel, old.getKapitel()))
			this.oldKapitel = old.getKapitel();

		if(!Objects.equals(this.bestellbareMarktrollen, old.getBestellbareMarktrollen()))
			this.oldBestellbareMarktrollen = old.getBestellbareMarktrollen();
	}


}
