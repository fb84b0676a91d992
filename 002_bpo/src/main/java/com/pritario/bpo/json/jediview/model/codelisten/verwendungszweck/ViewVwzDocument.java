/*
 * Holds one release of the usage-purpose code list as a ViewCodelisten whose type is always
 * VERWENDUNGSZWECK, together with its version, release date and entries.
 */
package com.pritario.bpo.json.jediview.model.codelisten.verwendungszweck;

import com.pritario.bpo.json.jediview.model.codelisten.ViewCodelisten;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import lombok.Getter;

public class ViewVwzDocument implements ViewCodelisten {
    @Getter
    final ViewCodelisten.Type type = ViewCodelisten.Type.VERWENDUNGSZWECK;
    @Getter
    final String bdewVersion;
    @Getter
    final Date release;
    private final Collection<ViewVerwendungszweck> verwendungszwecke;

    public ViewVwzDocument(Date release, String bdewVersion, Collection<ViewVerwendungszweck> verwendungszwecke) {
        this.bdewVersion = bdewVersion;
        this.release = release;
        this.verwendungszwecke = verwendungszwecke;
    }

    public Collection<ViewVerwendungszweck> getVerwendungszwecke() {
        // A null entry collection reads back as an empty list, so MergedVwzDocument can stream it
        // without a null check; a non-null collection is returned unchanged.
        return this.verwendungszwecke == null ? Collections.emptyList() : this.verwendungszwecke;
    }
}
