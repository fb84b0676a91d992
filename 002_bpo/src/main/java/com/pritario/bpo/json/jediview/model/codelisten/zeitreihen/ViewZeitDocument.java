/*
 * Holds one release of the Zeitreihentyp code list: its release date, BDEW version string and
 * entries, tagged with the ZEITREIHEN type. MergedZeitDocument reads two of these, old and new, to
 * build the merged diff.
 */
package com.pritario.bpo.json.jediview.model.codelisten.zeitreihen;

import com.pritario.bpo.json.jediview.model.codelisten.ViewCodelisten;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import lombok.Getter;

public class ViewZeitDocument implements ViewCodelisten {

    @Getter
    final ViewCodelisten.Type type = Type.ZEITREIHEN;

    @Getter
    final Date release;

    @Getter
    final String bdewVersion;

    final Collection<ViewZeitreihentyp> zeitreihentypen;

    public ViewZeitDocument(Date release, String bdewVersion, Collection<ViewZeitreihentyp> zeitreihentypen) {
        this.release = release;
        this.bdewVersion = bdewVersion;
        this.zeitreihentypen = zeitreihentypen;
    }

    /**
     * Returns an empty list in place of null, so the diff code can stream the entries without a
     * null check.
     */
    public Collection<ViewZeitreihentyp> getZeitreihentypen() {
        return this.zeitreihentypen == null ? Collections.emptyList() : this.zeitreihentypen;
    }
}
