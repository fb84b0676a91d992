/*
 * One location-bundle code list with its release date, BDEW version and structures; its type is
 * fixed to LOKATIONSBUENDEL.
 */
package com.pritario.bpo.json.jediview.model.codelisten.lokation;

import com.pritario.bpo.json.jediview.model.codelisten.ViewCodelisten;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import lombok.Getter;

/**
 * Lokationsbündel Document
 */
@Getter
public class ViewLokationDocument implements ViewCodelisten {

    final ViewCodelisten.Type type = ViewCodelisten.Type.LOKATIONSBUENDEL;
    final Date release;
    final String bdewVersion;
    final Collection<ViewLokationsStruktur> lokationsStrukturen;

    public ViewLokationDocument(final Date release, final String bdewVersion, final Collection<ViewLokationsStruktur> lokationsStrukturen) {
        this.release = release;
        this.bdewVersion = bdewVersion;
        this.lokationsStrukturen = lokationsStrukturen;
    }

    public Collection<ViewLokationsStruktur> getLokationsStrukturen() {
        // A null list is returned as an empty list, which lets the merge code stream over old and
        // new structures without null checks.
        return lokationsStrukturen == null ? Collections.emptyList() : lokationsStrukturen;
    }

}
