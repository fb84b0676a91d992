package com.pritario.bpo.jedilib.model;

import com.pritario.bpo.jedilib.tools.Utils;

import de.miroria.tools.Indexer;
import de.miroria.tools.Objects;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Ahb-Nachricht.<br>
 * Zu einer Nachricht (z.b. Anmeldung) gibt es für verschiedene gültige Prüfidentifikatoren verschiedene mögliche Abläufe.
 * Die Nachricht wird für jede Variante abgebildet.
 *
 *
 * @param <T> Erzeugt Klasse
 *
 */
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public abstract class AbstractAhbMessage<T extends AbstractAhbMessage<T>> implements Comparable<T> {

    /**
     * Nachrichtenart.
     *
     */
    @Getter
    @EqualsAndHashCode.Include
    private final Message.Type type;

    /**
     * Prüfidentifikator.
     *
     */
    @Getter
    @EqualsAndHashCode.Include
    private final String checkIdentifier;

    /**
     * AHB-Version der BDEW.
     *
     */
    @Getter
    @EqualsAndHashCode.Include
    private final String bdewAhbVersion;

    /**
     * Veröffentlichungsdatum der Ressource.
     *
     */
    @Getter
    @EqualsAndHashCode.Include
    private final Date release;

    /**
     * Lombok keeps the "is" prefix for boolean fields, so the accessors are isGas() and
     * setGas(boolean). The same applies to isStrom.
     */
    @Getter
    @Setter
    private boolean isGas;

    @Getter
    @Setter
    private boolean isStrom;

    /**
     * Liste möglicher Interakteure
     *
     */
    private List<InteractorPair> interactors;

    /**
     * Liste der dazu benötigten Geschäftsprozesse mit optionalem Geschäftsprozessbezeichner und Anmerkung
     *
     */
    private Map<String, List<String>> businessObjects;

    /**
     * Liste der Attribute.
     *
     */
    private List<AhbValue> ahbValueList;

    /**
     * Filled only through getOrCreateData and pruned by cleanup.
     */
    private List<AhbData> ahbDataList;

    /**
     * Not part of equals and hashCode. It is derived from type, identifier, version and release.
     */
    @Getter
    private transient String key = null;


    /**
     * Konstruktor.
     *
     * @param type           Nachrichtenart
     * @param checkIdentifier {@link #getCheckIdentifier()  Prüfidentifikator}
     * @param bdewAhbVersion         {@link #getBdewAhbVersion()  AHB-Version der BDEW}
     */
    public  AbstractAhbMessage(Message.Type type, String checkIdentifier, String bdewAhbVersion) {
        this(type, checkIdentifier, bdewAhbVersion, null);
    }

    /**
     * Konstruktor.
     *
     * @param type           Nachrichtenart
     * @param checkIdentifier {@link #getCheckIdentifier()  Prüfidentifikator}
     * @param bdewAhbVersion         {@link #getBdewAhbVersion()  AHB-Version der BDEW}
     * @param release        {@link #getRelease()  Veröffentlichungsdatum der Ressource}
     */
    public  AbstractAhbMessage(Message.Type type, String checkIdentifier, String bdewAhbVersion, Date release) {
        this(type, checkIdentifier, bdewAhbVersion, release,null);
    }

    /**
     * Konstruktor.
     *
     * @param type           Nachrichtenart
     * @param checkIdentifier {@link #getCheckIdentifier()  Prüfidentifikator}
     * @param bdewAhbVersion         {@link #getBdewAhbVersion()  AHB-Version der BDEW}
     * @param release        {@link #getRelease()  Veröffentlichungsdatum der Ressource}
     * @param interactors    Liste möglicher Interakteure
     */
    public  AbstractAhbMessage(Message.Type type, String checkIdentifier, String bdewAhbVersion, Date release, List<InteractorPair> interactors) {
        this.type = type;
        this.checkIdentifier = checkIdentifier;
        this.bdewAhbVersion = bdewAhbVersion;
        this.release = release;
        // The key must be computed after all four fields are set. It is transient, so Gson leaves
        // it unset when reading, and validateJsonInstance recomputes it.
        key = calculateKey();

        // A null or empty list leaves the field null. A non-empty list is copied, so later changes
        // to the caller's list do not show here.
        if (interactors != null && !interactors.isEmpty()) {
            this.interactors = new ArrayList<>(interactors);
        }
    }

    /**
     * Liste möglicher Interakteure.
     *
     * @return Liste der Interakteure
     */
    public List<InteractorPair> getInteractors () {
        if (this.interactors == null) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(this.interactors);
    }

    /**
     * Fügt einen Interakteur hinzu.
     *
     * @param interactorPair Interakteurpaar dier hinzugefügt werden soll
     */
    public void add(InteractorPair interactorPair) {
        if (this.interactors == null) {
            this.interactors = new ArrayList<>(3);
            this.interactors.add(interactorPair);
        }
        else {
            // Pairs that are equal by InteractorPair.equals are ignored. The check is a linear
            // scan.
            if (!this.interactors.contains(interactorPair)) {
                this.interactors.add(interactorPair);
            }
        }
    }

    public List<String> getBusinessProcesses() {
        if (this.businessObjects == null) {
            return Collections.emptyList();
        }
        // Process order follows HashMap iteration and is unspecified.
        return Collections.unmodifiableList(new ArrayList<>(this.businessObjects.keySet()));
    }

    public void clearPidInfos() {
        if (this.interactors != null) {
            // Afterwards the getters return empty lists, as for a new instance.
            this.interactors = null;
        }
        if (this.businessObjects != null) {
            this.businessObjects = null;
        }
    }

    /**
     * Liste der Regel für den angegebenen Geschäftsprozess.
     *
     * @param process Geschäftsprozess
     *
     * @return Liste der Geschäftsregeln, nie {@code null}
     */
    public List<String> getBusinessCases(String process) {
        if (this.businessObjects == null || process == null) {
            return Collections.emptyList();
        }

        List<String> cases = this.businessObjects.get(process);
        if (cases == null) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(cases);
    }

    /**
     * Liste der Regeln aller Geschäftsprozesse.
     *
     * @return Liste der Geschäftsregeln, nie {@code null}
     */
    public List<String> getBusinessCases() {
        if (this.businessObjects == null ) {
            return Collections.emptyList();
        }

        List<String> cases = new ArrayList<>();
        // Returns a new modifiable list. Its order follows HashMap iteration and is unspecified.
        this.businessObjects.values().stream().flatMap(Collection::stream).forEach(cases::add);
        return cases;
    }

    public void addBusinessObject(String process, List<String> businessCase) {
        if (this.businessObjects == null ) {
            this.businessObjects = new HashMap<>();
        }

        // This replaces any list already stored for the same process. The list is kept as passed,
        // so later changes to it are visible through getBusinessCases.
        this.businessObjects.put(process, businessCase);
    }
    /**
     * Fügt ein Attribut hinzu.<br>
     * Existiert bereits ein gleiches Attribut, wird das alte nicht überschrieben
     * sondern das neue wird nicht hinzugefügt.
     *
     * @param ahbValue Attribut
     *
     * @return immer {@code true}
     */
    public boolean add(AhbValue ahbValue) {
        if (ahbValueList == null) {
            ahbValueList = new ArrayList<>();
            ahbValueList.add(ahbValue);
        }
        else if (!ahbValueList.contains(ahbValue)) {
            ahbValueList.add(ahbValue);
        }

        return true;
    }

    /**
     * Liste der Attribute.
     *
     * @return Liste der Attribute
     *
     */
    public final List<AhbValue> getValues() {
        if (ahbValueList == null) {
            return Collections.emptyList();
        }

        return Collections.unmodifiableList(ahbValueList);
    }

    public List<AhbValue> getValues(List<String> migPath) {
        if (ahbValueList == null || ahbValueList.isEmpty() ) {
            return Collections.emptyList();
        }

        // Null entries are skipped, and the MIG path must match as a whole list.
        List<AhbValue> list = ahbValueList.parallelStream().filter(o -> o != null && Objects.equal(o.getMigPath(), migPath)).collect(Collectors.toList());
        if (list.size() > 1) {
            // ursprüngliche Reihenfolge wiederherstellen
            Indexer index = new Indexer(ahbValueList);
            // Matches are ordered by their position in ahbValueList as reported by the Indexer. A
            // single match needs no sorting.
            return list.stream().sorted(Comparator.comparingInt(index::indexOf)).collect(Collectors.toList());
        }
        else {
            return list;
        }
    }

    protected AhbData getOrCreateData(AhbValue value, AtomicBoolean isNew) {
        // The flag is reset first, so it reads false whenever no entry is created, including for a
        // null value.
        isNew.set(false);

        if (value == null) return null;

        if (ahbDataList == null ) {
            ahbDataList = new ArrayList<>();
        }

        // An entry matches only if both the AHB path and the MIG path are equal, with null equal
        // to null. A new entry takes both paths from the value.
        AhbData ahbData = ahbDataList.parallelStream()
                .filter( o -> Objects.equal(value.getAhbPath(), o.getAhbPath()) )
                .filter( o -> Objects.equal(value.getMigPath(), o.getMigPath()) )
                .findFirst()
                .orElse(null);
        if (ahbData == null) {
            ahbData = new AhbData(value.getAhbPath(), value.getMigPath());
            isNew.set(true);
            ahbDataList.add(ahbData);
        }

        return ahbData;
    }

    /**
     * Attribut zum angegebenen Pfad.
     *
     * @param ahbPath Attribut Pfad
     *
     * @return Gefundenes Attribut oder {@code null}
     *
     */
    public AhbValue getByPath(List<String> ahbPath) {
        if (ahbValueList == null) {
            return null;
        }

        // The first match in insertion order is returned.
        return ahbValueList.stream().filter(o -> Objects.equal(o.getAhbPath(), ahbPath)).findFirst().orElse(null);
    }

    @Override
    public int compareTo(T that) {
        // A null type sorts as APERAK.
        int c = Utils.nvl(this.getType(), Message.Type.APERAK).compareTo(Utils.nvl(that.getType(), Message.Type.APERAK));
        if (c != 0) return c;
        // Null identifiers and versions count as "0". Both fields compare as strings, so "10"
        // sorts before "9".
        c = Utils.nvl(this.getCheckIdentifier(), "0").compareTo(Utils.nvl(that.getCheckIdentifier(), "0"));
        if (c != 0) return c;
        c = Utils.nvl(this.getBdewAhbVersion(), "0").compareTo(Utils.nvl(that.getBdewAhbVersion(), "0"));
        if (c != 0) return c;
        Date now = new Date();
        // Both null releases fall back to the same current instant, so they compare equal and sort
        // after any past release.
        return Utils.nvl(this.getRelease(), now).compareTo(Utils.nvl(that.getRelease(), now));
    }

    private String calculateKey() {
        StringBuilder sb = new StringBuilder();

        if (getType() != null) {
            sb.append(getType().name());
        }

        sb.append(" - ");
        if (this.getCheckIdentifier() != null) {
            sb.append(this.getCheckIdentifier());
        }
        else {
            sb.append("0");
        }

        if(this.getBdewAhbVersion() != null) {
            // Identifier and version are appended with no separator between them. With type
            // APERAK, a null identifier, version "1.0" and no release, the key is "APERAK - 01.0 -
            // ".
            sb.append(this.getBdewAhbVersion());
        }
        else {
            sb.append("0");
        }

        sb.append(" - ");
        if(this.getRelease() != null) {
            sb.append(new SimpleDateFormat("yyyy-MM-dd").format(this.getRelease()));
        }

        return sb.toString();
    }

    /**
     * Titel.<br>
     * Wird in der Oberfläche verwendet
     *
     * @return Titel des Konfigurationsobjets
     */
    public String getLabel() {
        return (this.getType() == null ? "" : this.getType().name()) + " - " +
                Utils.nvl(this.getCheckIdentifier(), "0") + " - " +
                Utils.nvl(this.getBdewAhbVersion(), "0") + " - " +
                (this.getRelease() == null ? "" : new SimpleDateFormat("dd.MM.yyyy").format(this.getRelease()));
    }

    public void cleanup() {
        if (ahbDataList != null) {
            // Entries that report themselves empty are dropped. An empty list is turned back into
            // null, the same state as before any data was added.
            ahbDataList = ahbDataList.parallelStream().filter(ahbData -> !ahbData.isEmpty()).collect(Collectors.toCollection(ArrayList::new));
            if (ahbDataList.isEmpty()) {
                ahbDataList = null;
            }
        }
    }

    protected void validateJsonInstance() {
        // Rebuilds the transient key after Gson has filled the other fields.
        this.key = this.calculateKey();

    }
}
