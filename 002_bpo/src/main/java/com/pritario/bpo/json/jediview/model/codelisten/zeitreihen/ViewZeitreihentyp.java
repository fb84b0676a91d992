/*
 * Carries one entry of the code list as a plain value: code, comment, MabiS types and Kategorie,
 * all set by the constructor and never changed afterwards.
 */
package com.pritario.bpo.json.jediview.model.codelisten.zeitreihen;

import java.util.Collection;
import java.util.Objects;

import lombok.Getter;

public class ViewZeitreihentyp {

    @Getter
    private String code;

    @Getter
    private String comment;

    @Getter
    private Collection<String> mabisTypes;

    @Getter
    private String kategorie;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ViewZeitreihentyp that = (ViewZeitreihentyp) o;
        if (!Objects.equals(code, that.code)) return false;
        if (!Objects.equals(comment, that.comment)) return false;
        // Relies on the collection's own equals, so for lists the order matters;
        // MergedZeitreihentyp compares the comma-joined strings instead and matches entries by
        // code alone.
        if (!Objects.equals(mabisTypes, that.mabisTypes)) return false;
        return Objects.equals(kategorie, that.kategorie);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal entries get equal hashes in
        // sets and maps.
        return Objects.hash(code, comment, mabisTypes, kategorie);
    }

    public ViewZeitreihentyp(String code, String comment, Collection<String> mabisTypes, String kategorie) {
        this.code = code;
        this.comment = comment;
        this.mabisTypes = mabisTypes;
        this.kategorie = kategorie;
    }
}
