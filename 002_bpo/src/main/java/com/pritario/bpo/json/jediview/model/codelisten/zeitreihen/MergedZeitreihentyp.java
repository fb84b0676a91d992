package com.pritario.bpo.json.jediview.model.codelisten.zeitreihen;

import com.pritario.bpo.json.jediview.model.ViewDiffStatus;

import java.util.Collection;
import java.util.Objects;

import lombok.Getter;

/**
 * One entry of the merged list. The old* fields are set only where the old value differs, so a
 * null old* field means that value is unchanged or was null before.
 */
public class MergedZeitreihentyp {

    @Getter
    private ViewDiffStatus status;

    @Getter
    private final String code;

    @Getter
    private final String comment;

    @Getter
    private final Collection<String> mabisTypes;

    @Getter
    private final String kategorie;

    @Getter
    private String oldComment;

    @Getter
    private Collection<String> oldMabisTypes;

    @Getter
    private String oldKategorie;

    /**
     * Constructor for items existing inside the current version.
     * Statuses are set by the appearance in the old version
     *
     * @param view            {@link ViewZeitreihentyp} from the current version
     * @param zeitreihentypen list from the oldZeitreihentypen
     */
    public MergedZeitreihentyp(ViewZeitreihentyp view, Collection<ViewZeitreihentyp> zeitreihentypen) {
        this.code = view.getCode();
        this.comment = view.getComment();
        this.mabisTypes = view.getMabisTypes();
        this.kategorie = view.getKategorie();

        // This must run after the fields above are assigned, because the comparison reads them.
        setStatus(zeitreihentypen);
    }

    /**
     * Constructor for items with a given status, e.g. items existing only inside the old version.
     *
     * @param view   {@link ViewZeitreihentyp} to take the data from
     * @param status {@link com.pritario.bpo.json.jediview.model.ViewDiffStatus}
     */
    public MergedZeitreihentyp(ViewZeitreihentyp view, ViewDiffStatus status) {
        this.code = view.getCode();
        this.comment = view.getComment();
        this.mabisTypes = view.getMabisTypes();
        this.kategorie = view.getKategorie();
        this.status = status;
    }

    /**
     * Sets {@link ViewDiffStatus#NEW} if the code is missing in the old version, otherwise stores the differing
     * old values and sets {@link ViewDiffStatus#SAME} or {@link ViewDiffStatus#DIFFERENT}.
     *
     * @param zeitreihentypen list from the oldZeitreihentypen
     */
    private void setStatus(Collection<ViewZeitreihentyp> zeitreihentypen) {
        // Matching is by code, not by equals, so a changed item is reported as DIFFERENT rather
        // than as deleted plus new. If the old list repeats a code, any one of those entries is
        // used.
        ViewZeitreihentyp oldZeitreihentyp = zeitreihentypen.stream()
                .filter(zeitreihentyp -> zeitreihentyp.getCode().equals(code))
                .findAny()
                .orElse(null);
        if (oldZeitreihentyp == null) {
            this.status = ViewDiffStatus.NEW;
            return;
        }
        setOldData(oldZeitreihentyp);

        // status
        if (Objects.equals(comment, oldZeitreihentyp.getComment())
                && oldMabisTypes == null
                && Objects.equals(kategorie, oldZeitreihentyp.getKategorie())
        ) {
            this.status = ViewDiffStatus.SAME;
        } else this.status = ViewDiffStatus.DIFFERENT;
    }

    private void setOldData(ViewZeitreihentyp old) {
        if (!Objects.equals(comment, old.getComment())) {
            this.oldComment = old.getComment();
        }
        // The lists are compared as joined text, so order matters and the collection type does
        // not. ["A","B"] differs from ["B","A"], but ["A,B"] equals ["A","B"] because both join to
        // "A,B".
        if (!Objects.equals(String.join(",", mabisTypes), String.join(",", old.getMabisTypes()))) {
            this.oldMabisTypes = old.getMabisTypes();
        }
        if (!Objects.equals(kategorie, old.getKategorie())) {
            this.oldKategorie = old.getKategorie();
        }
    }
}
