/*
 * Code list of one release that holds Artikelnummern and Artikelids, with its type fixed to
 * ARTIKELNUMMER. MergedArtikelDocument reads both collections through getters that turn null into
 * an empty list, so the merge can stream them without null checks.
 */
package com.pritario.bpo.json.jediview.model.codelisten.artikel;

import com.pritario.bpo.json.jediview.model.codelisten.ViewCodelisten;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import lombok.Getter;

/**
 * Codeliste der Artikelnummern und Artikelids eines Releases.
 */
public class ViewArtikelDocument implements ViewCodelisten {

    @Getter
    final Type type = Type.ARTIKELNUMMER;
    @Getter
    final Date release;
    @Getter
    final String bdewVersion;
    final Collection<ViewArtikelnummer> artikelnummern;
    final Collection<ViewArtikelid> artikelids;

    public ViewArtikelDocument(Date release, String bdewVersion, Collection<ViewArtikelnummer> artikelnummern,
                               Collection<ViewArtikelid> artikelids) {
        this.release = release;
        this.bdewVersion = bdewVersion;
        this.artikelnummern = artikelnummern;
        this.artikelids = artikelids;
    }

    /**
     * Returns an immutable empty list for null. Otherwise it returns the stored collection itself,
     * not a copy.
     */
    public Collection<ViewArtikelnummer> getArtikelnummern() {
        return artikelnummern == null ? Collections.emptyList() : artikelnummern;
    }

    public Collection<ViewArtikelid> getArtikelids() {
        return artikelids == null ? Collections.emptyList() : artikelids;
    }

}
