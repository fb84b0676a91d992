/*
 * Holds one AHB message definition identified by type, check identifier, AHB version and release
 * date, together with interactor pairs, AHB values and raw AhbData entries that are matched by AHB
 * and MIG path. Equality and hashing use only those four identifying fields, and compareTo orders
 * by the same fields in the same sequence. The lists start as null and are created on first add,
 * while the getters return an empty list or an unmodifiable view. After JSON loading,
 * validateJsonInstance must run to rebuild the transient key and to turn any senderReceiverRoles
 * strings into InteractorPair objects.
 */
package com.pritario.bpo.jedilib.model;

import com.pritario.bpo.jedilib.tools.Utils;

import de.miroria.tools.Indexer;
import de.miroria.tools.Objects;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

/**
 * Eine Simple Implementation eines Ahb Messages.
 */
@EqualsAndHashCode(of = {"type", "checkIdentifier", "bdewAhbVersion", "release"})
public abstract class AbstractAhbMessage<T extends AbstractAhbMessage<T>> implements Comparable<T> {
    @Getter
    private final Message.Type type;
    /**
     * Identifikator der Prüfidentifizierung.
     */
    @Getter
    private final String checkIdentifier;
    /**
     * Version des BDEW-AHB entsprechend der Veröffentlichung
     */
    @Getter
    private final String bdewAhbVersion;
    /**
     * Freigabe Datum
     */
    @Getter
    private final Date release;


    /**
     * die Sender und Empfänger Rolle des Nachrichtenelements
     */
    private List<String> senderReceiverRoles;

    /**
     * die Interactoren als Sender/Empfänger
     */
    private List<InteractorPair> interactors;

    /**
     * die Liste der Nachrichtenelemente
     */
    private List<AhbValue> ahbValueList;

    /**
     * die Liste der Raw-Nachrichtenelemente
     */
    private List<AhbData> ahbDataList;
    // Transient, so Gson leaves it out when writing and reading; it is set in the constructor and
    // set again by validateJsonInstance after loading.
    @Getter
    private transient String key = null;

    public AbstractAhbMessage(final Message.Type type, final String checkIdentifier, final String bdewAhbVersion) {
        this(type, checkIdentifier, bdewAhbVersion, null);
    }

    public AbstractAhbMessage(final Message.Type type, final String checkIdentifier, final String bdewAhbVersion, final Date release) {
        this(type, checkIdentifier, bdewAhbVersion, release, null);
    }

    public AbstractAhbMessage(final Message.Type type, final String checkIdentifier, final String bdewAhbVersion, final Date release, final List<InteractorPair> interactorPairs) {
        this.type = type;
        this.checkIdentifier = checkIdentifier;
        this.bdewAhbVersion = bdewAhbVersion;
        this.release = release;
        // Must come after the four assignments above, because calculateKey reads these fields
        // through the getters.
        this.key = calculateKey();

        // A null or empty argument leaves interactors null. Otherwise the pairs are copied into a
        // new list, so later changes to the caller's list do not reach this object.
        if (interactorPairs != null && !interactorPairs.isEmpty()) {
            this.interactors = new ArrayList<>(interactorPairs);
        }
    }

    /**
     * Liefert die hinterlegten Interactoren.
     *
     * @return Interactoren oder eine leere Liste
     */
    public List<InteractorPair> getInteractors() {
        if (interactors == null) {
            return Collections.emptyList();
        }
        // A read-only view over the live list, so pairs added later through add also show up in a
        // view returned earlier.
        return Collections.unmodifiableList(interactors);
    }

    /**
     * Löscht alle Interactoren.
     */
    public void clearInteractors() {
        if (interactors != null) {
            // Nulling instead of clearing gives the same state as never having added a pair, which
            // getInteractors reports as an empty list and add starts again from.
            interactors = null;
        }
    }

    /**
     * Ergänzt das Paar von Interactoren. Hierbei wird das Paar nur ergänzt, wenn es nicht bereits enthalten ist!
     *
     * @param interactorPair das Paar von Interactoren
     */
    public void add(final InteractorPair interactorPair) {
        // The duplicate check relies on InteractorPair.equals through contains. The first pair
        // creates the list with an initial capacity of 3.
        if (interactors == null) {
            interactors = new ArrayList<>(3);
            interactors.add(interactorPair);
        } else if (!interactors.contains(interactorPair)) {
            interactors.add(interactorPair);
        }
    }

    // Returns true in every case, including when an equal value was already present and nothing
    // was added.
    public boolean add(final AhbValue ahbValue) {
        if (ahbValueList == null) {
            ahbValueList = new ArrayList<>();
            ahbValueList.add(ahbValue);
        } else if (!ahbValueList.contains(ahbValue)) {
            ahbValueList.add(ahbValue);
        }
        return true;
    }

    public final List<AhbValue> getValues() {
        if (ahbValueList == null) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(ahbValueList);
    }

    public List<AhbValue> getValues(final List<String> migPath) {
        if (ahbValueList == null || ahbValueList.isEmpty()) {
            return Collections.emptyList();
        }

        // Null entries are skipped, and the MIG paths are compared with Objects.equal.
        final List<AhbValue> list = ahbValueList.parallelStream()
                                                .filter(o -> o != null && Objects.equal(o.getMigPath(), migPath))
                                                .collect(Collectors.toList());

        // With two or more matches, the result is sorted by the index that Indexer reports for
        // each match within ahbValueList.
        if (list.size() > 1) {
            final Indexer index = new Indexer<>(ahbValueList);

            return list.stream()
                       .sorted(Comparator.comparingInt(index::indexOf))
                       .collect(Collectors.toList());
        }

        return list;
    }

    // Finds the AhbData entry whose AHB path and MIG path both match the value's paths, or creates
    // and appends a new one. isNew is reset to false first, so a null value returns null with
    // isNew false, and isNew becomes true only when an entry was created.
    protected AhbData getOrCreateData(final AhbValue value, final AtomicBoolean isNew) {
        isNew.set(false);
        if (value == null) {
            return null;
        }

        if (ahbDataList == null) {
            ahbDataList = new ArrayList<>();
        }
        // findFirst on a parallel stream still respects list order, so the earliest matching entry
        // is returned.
        AhbData ahbData = ahbDataList.parallelStream()
                                     .filter(o -> Objects.equal(value.getAhbPath(), o.getAhbPath()))
                                     .filter(o -> Objects.equal(value.getMigPath(), o.getMigPath()))
                                     .findFirst()
                                     .orElse(null);

        if (ahbData == null) {
            ahbData = new AhbData(value.getAhbPath(), value.getMigPath());
            isNew.set(true);
            ahbDataList.add(ahbData);
        }
        return ahbData;
    }

    // Returns the first value whose AHB path equals ahbPath, or null when none matches or no
    // values exist.
    public AhbValue getByPath(final List<String> ahbPath) {
        if (ahbValueList == null) {
            return null;
        }
        return ahbValueList.stream()
                           .filter(o -> Objects.equal(o.getAhbPath(), ahbPath))
                           .findFirst()
                           .orElse(null);
    }

    @Override
    public int compareTo(final T that) {
        // Compares type, then check identifier, then AHB version, then release, and stops at the
        // first difference. Each field is passed through Utils.nvl with a default: APERAK, "0",
        // "0" and the current time.
        int c = Utils.nvl(getType(), Message.Type.APERAK)
                     .compareTo(Utils.nvl(that.getType(), Message.Type.APERAK));
        if (c != 0) {
            return c;
        }

        c = Utils.nvl(getCheckIdentifier(), "0")
                 .compareTo(Utils.nvl(that.getCheckIdentifier(), "0"));
        if (c != 0) {
            return c;
        }

        c = Utils.nvl(getBdewAhbVersion(), "0")
                 .compareTo(Utils.nvl(that.getBdewAhbVersion(), "0"));
        if (c != 0) {
            return c;
        }

        // Both sides use the same now instance, so two missing releases compare as equal.
        final Date now = new Date();
        return Utils.nvl(getRelease(), now)
                    .compareTo(Utils.nvl(that.getRelease(), now));
    }

    // Builds the type name, " - ", the check identifier and version joined with no separator, " -
    // ", and the release as yyyy-MM-dd. For example, type APERAK, identifier 29001, a null version
    // and no release give "APERAK - 290010 - ".
    private String calculateKey() {
        final StringBuilder sb = new StringBuilder();

        if (getType() != null) {
            sb.append(getType()
                            .name());
        }

        sb.append(" - ");
        if (getCheckIdentifier() != null) {
            sb.append(getCheckIdentifier());
        } else {
            sb.append("0");
        }
        if (getBdewAhbVersion() != null) {
            sb.append(getBdewAhbVersion());
        } else {
            sb.append("0");
        }

        sb.append(" - ");

        if (getRelease() != null) {
            sb.append(new SimpleDateFormat("yyyy-MM-dd")
                              .format(getRelease()));
        }

        return sb.toString();
    }

    // Uses the same parts as the key but puts " - " between the identifier and the version, and
    // formats the release as dd.MM.yyyy. A null type or a null release becomes an empty part.
    public String getLabel() {
        return (getType() == null ? "" : getType().name())
                       + " - "
                       + Utils.nvl(getCheckIdentifier(), "0")
                       + " - "
                       + Utils.nvl(getBdewAhbVersion(), "0")
                       + " - "
                       + (getRelease() == null ? "" : new SimpleDateFormat("dd.MM.yyyy").format(getRelease()));
    }

    /**
     * Führt eine Bereinigung der Daten durch, welche für die Serialisierung bzw. Persistierung optimal sind.
     */
    public void cleanup() {
        if (ahbDataList != null) {
            // Keeps only the entries whose isEmpty is false. An empty result sets the list to null
            // so that it looks the same as having no data.
            ahbDataList = ahbDataList.parallelStream()
                                     .filter(ahbData -> !ahbData.isEmpty())
                                     .collect(Collectors.toCollection(ArrayList::new));
            if (ahbDataList.isEmpty()) {
                ahbDataList = null;
            }
        }
    }

    protected void validateJsonInstance() {
        key = calculateKey();

        // Runs only when no interactors exist yet. In that case, each role string is split on "#",
        // parts 0 and 1 become an InteractorPair, and the role strings are then dropped.
        if ((interactors == null || interactors.isEmpty()) && senderReceiverRoles != null && !senderReceiverRoles.isEmpty()) {
            interactors = senderReceiverRoles.stream()
                                             .map(roles -> roles.split("#"))
                                             .map(rolesArray -> new InteractorPair(rolesArray[0], rolesArray[1]))
                                             .collect(Collectors.toCollection(ArrayList::new));
            senderReceiverRoles = null;
        }
    }
}
