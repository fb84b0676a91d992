/*
 * Groups the measurement product code lists of one release into a document of type MESSPRODUKT.
 * The constructor stores the four collections as passed. Each collection getter substitutes an
 * empty list for a null collection, so callers can stream or iterate without null checks.
 */
package com.pritario.bpo.json.jediview.model.codelisten.messprodukt;

import com.pritario.bpo.json.jediview.model.codelisten.ViewCodelisten;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import lombok.Getter;

public class ViewMessDocument implements ViewCodelisten {
    @Getter
    final ViewCodelisten.Type type = ViewCodelisten.Type.MESSPRODUKT;
    @Getter
    final Date release;
    @Getter
    final String bdewVersion;

    /**
     * These may be null when passed so; read them through the getters, which never return null.
     */
    final Collection<ViewMessprodukt> messprodukte;
    final Collection<ViewMessproduktPositionCode> messproduktPositionsCodes;
    final Collection<ViewKonfigurationsprodukt> konfigurationsprodukte;
    final Collection<ViewProduktcode> produktcodes;

    public ViewMessDocument(Date release, String bdewVersion, Collection<ViewMessprodukt> messprodukte, Collection<ViewMessproduktPositionCode> messproduktPositionsCodes, Collection<ViewKonfigurationsprodukt> konfigurationsprodukte, Collection<ViewProduktcode> produktcodes) {
        this.release = release;
        this.bdewVersion = bdewVersion;
        this.messprodukte = messprodukte;
        this.messproduktPositionsCodes = messproduktPositionsCodes;
        this.konfigurationsprodukte = konfigurationsprodukte;
        this.produktcodes = produktcodes;
    }

    /**
     * Returns the stored collection itself when it is present, so changes a caller makes reach
     * this document. The list from Collections.emptyList rejects modification.
     */
    public Collection<ViewMessprodukt> getMessprodukte() {
        return messprodukte == null
                ? Collections.emptyList()
                : messprodukte;
    }

    public Collection<ViewMessproduktPositionCode> getMessproduktPositionsCodes() {
        return messproduktPositionsCodes == null
                ? Collections.emptyList()
                : messproduktPositionsCodes;
    }

    public Collection<ViewKonfigurationsprodukt> getKonfigurationsprodukte() {
        return konfigurationsprodukte == null
                ? Collections.emptyList()
                : konfigurationsprodukte;
    }

    public Collection<ViewProduktcode> getProduktcodes() {
        return produktcodes == null
                ? Collections.emptyList()
                : produktcodes;
    }
}
