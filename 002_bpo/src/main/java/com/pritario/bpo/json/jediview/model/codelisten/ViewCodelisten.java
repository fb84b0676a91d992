/*
 * Common contract for a release's code-list documents: each reports its release date, its BDEW
 * version and which Type of code list it is.
 */
package com.pritario.bpo.json.jediview.model.codelisten;

import java.util.Date;

/**
 * gemeinsames Interface für alle {@link com.pritario.bpo.json.jediview.model.codelisten.ViewCodelisten.Type}
 */
public interface ViewCodelisten {

    public enum Type {
        ARTIKELNUMMER,
        MESSPRODUKT,
        LOKATIONSBUENDEL,
        VERWENDUNGSZWECK,
        ZEITREIHEN,
        APIEBD
    }

    Date getRelease();

    String getBdewVersion();

    Type getType();
}
