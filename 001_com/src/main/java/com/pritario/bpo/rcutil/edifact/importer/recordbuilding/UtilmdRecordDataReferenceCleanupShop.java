/*
 * Tidies the UTILMD working records of one message: records that were emitted once per reference,
 * or whose code column holds a MultiValue, are merged or split so that each code ends up in a
 * single record per table. cleanup groups the working records by table name and derives the list
 * of reporting-point codes from the PRZ_UTILMD_MELDEPUNKT_V records. It then runs
 * joinMeldepunktDatas for each reporting-point table and joinObisDatas for each OBIS table. Both
 * joins first fill empty code or reference columns when exactly one code of the right length
 * exists, then fold records sharing a key into one target through merge. The shared working-record
 * collection is changed in place: targets are added, merged or split sources are removed, and
 * child records are repointed to the new target.
 */
package com.pritario.bpo.rcutil.edifact.importer.recordbuilding;

import com.pritario.bpo.rcutil.edifact.common.util.ObjectUtils;
import com.pritario.bpo.rcutil.edifact.common.value.MultiValue;
import com.pritario.bpo.rcutil.edifact.common.value.Value;
import com.pritario.bpo.rcutil.edifact.importer.recordvalue.RecordData;
import com.pritario.bpo.rcutil.edifact.importer.recordvalue.UtilmdRecordData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * In utilmd werden Records, die mehrere Codes enthalten können (z.B. weil sie mehreren Messlokationen zugeordnet sein können), immer mehrfach (je ein Record pro Referenz) ausgeführt.
 * Oftmals ist das korrekt, manchmal aber auch nicht. Manchmal wird sogar eine MultiValue mit den Codes angelegt, statt für jeden Code einen eigenen Record.
 * Dann kann man anhand der Referenzen nicht immer erkennen, ob die Codes in vorangegangenen bzw. folgenden Records schon gesetzt wurden oder nicht
 * bzw. diese ggf. noch überschreiben. Deswegen hier das Aufräum-Skript des Grauens...
 */
class UtilmdRecordDataReferenceCleanupShop {
    private static final Logger log = LoggerFactory.getLogger(UtilmdRecordDataReferenceCleanupShop.class);
    /**
     * Typed list collectors used as the downstream of groupingBy, so that every group comes out as
     * an ArrayList of the right element type.
     */
    private static final Collector<UtilmdRecordData, List<UtilmdRecordData>, List<UtilmdRecordData>> RECORDDATA_ARRAY_LIST_COLLECTOR = createListCollector();
    private static final Collector<UtilmdRecordDataReference, List<UtilmdRecordDataReference>, List<UtilmdRecordDataReference>> REFERENCE_ARRAY_LIST_COLLECTOR = createListCollector();

    //Hashmap mit allen Tabellen mit Meldepunktcodes.
    private static final Map<String, UtilmdMeldepunktCodeDescription> meldepunktCodeDescriptionsForTablename;
    static {
        // Keys are table names. Each description holds the code column, the code length used to
        // pick matching reporting-point codes, and the table of direct children whose parent must
        // follow a record when it is merged away. The tranche entry has no child table, so its
        // children are never repointed.
        meldepunktCodeDescriptionsForTablename = new HashMap<>(4);
        meldepunktCodeDescriptionsForTablename
                .put("PRZ_UTILMD_MARKTLOKATION", new UtilmdMeldepunktCodeDescription("PUMA_MALO_CODE", 11, "PRZ_UTILMD_BG_MALO_V"));
        meldepunktCodeDescriptionsForTablename
                .put("PRZ_UTILMD_MESSLOKATION", new UtilmdMeldepunktCodeDescription("PUME_MELO_CODE", 33, "PRZ_UTILMD_MALO_MELO"));
        meldepunktCodeDescriptionsForTablename
                .put("PRZ_UTILMD_TRANCHE", new UtilmdMeldepunktCodeDescription("PUT_TRANCHENCODE", 11, null));
        meldepunktCodeDescriptionsForTablename
                .put("PRZ_UTILMD_ZEITREIHE", new UtilmdMeldepunktCodeDescription("PUZ_ZEITREIHENCODE", 33, "PRZ_UTILMD_BG_ZR_V"));
    }

    //Hashmap mit allen Tabellen mit OBIS-Daten, zusammen mit den Spalten, die die Referenz enthalten.
    private static final Map<String, String> obisRefColumnamesForTablenames;

    static {
        // Maps each OBIS table to the column holding its reporting-point reference; the two tables
        // mapped to null have no reference column listed here.
        obisRefColumnamesForTablenames = new HashMap<>();
        obisRefColumnamesForTablenames.put("PRZ_UTILMD_OBIS_MALO_V", "PUO_REF_MALO_CODE");
        obisRefColumnamesForTablenames.put("PRZ_UTILMD_OBIS_MELO_V", "PUO_REF_MELO_CODE");
        obisRefColumnamesForTablenames.put("PRZ_UTILMD_OBIS_TRANCHE_V", "PUO_REF_TRANCHENCODE");
        obisRefColumnamesForTablenames.put("PRZ_UTILMD_OBIS_ZR_V", null);
        obisRefColumnamesForTablenames.put("PRZ_UTILMD_OBIS_GERAET_V", null);
    }

    //Prüfidentifikatoren von zukünftigen Meldepunkten
    private static final Collection<String> PI_ZUKUENFTIGE_MP = Arrays.asList("11173", "11174", "11177", "11178");

    //Beteiligte Marktpartner
    private static final UtilmdRecordData.Sg12RecordType BETEILIGTER_MP = new UtilmdRecordData.Sg12RecordType("VY");

    /**
     * Builds a collector from ArrayList::new and Collection::add. IDENTITY_FINISH makes the
     * accumulated list itself the result, so no finisher runs.
     */
    private static <T> Collector<T, List<T>, List<T>> createListCollector() {
        return Collector.of(
                ArrayList::new,
                Collection::add,
                (objects, objects2) -> {
                    // The combiner appends the second partial list to the first; it is only called
                    // when a stream runs in parallel.
                    objects.addAll(objects2);
                    return objects;
                },
                Collector.Characteristics.IDENTITY_FINISH
        );
    }

    /**
     * Every working record must be a UtilmdRecordData, or the cast throws ClassCastException.
     * Tables without records are missing from the grouped map, so the join methods receive null
     * for them and do nothing. The reporting-point codes are taken from MELDEPUNKT records whose
     * PUMP_ART matches the test identifiers: with Prüfidentifikator 11173 only "Z08" counts, with
     * any identifier outside PI_ZUKUENFTIGE_MP only "172" counts. Duplicate codes are kept in the
     * list.
     */
    void cleanup(MessageRecordBuildingStatus.Records records) {
        Map<String, List<UtilmdRecordData>> recordDatasByTable = records.getWorkingRecords().stream()
                .map(recordData -> (UtilmdRecordData) recordData)
                .collect(Collectors.groupingBy(recordData -> recordData.getTable().getTablename(), RECORDDATA_ARRAY_LIST_COLLECTOR));

        // Prüfidentifikator mit einbeziehen, da verwendete Meldepunkt-Rollcodes abhängig vom Prüfidentifikator die Ein-/Ausgangsrichtung festlegen
        List<String> meldepunktCodes = ObjectUtils.emptyOnNull(recordDatasByTable.get("PRZ_UTILMD_MELDEPUNKT_V")).stream()
                .filter(recordData -> PI_ZUKUENFTIGE_MP.contains(recordData.getUtilmdRecordDataParent().getString("PUV_PRUEFIDENTIFIKATOR")) ?
                        "Z08".equals(recordData.getString("PUMP_ART")) :
                        "172".equals(recordData.getString("PUMP_ART")))
                .map(recordData -> recordData.getString("PUMP_MELDEPUNKT_CODE"))
                .collect(Collectors.toList());

        //Meldepunkte
        for (Entry<String, UtilmdMeldepunktCodeDescription> entry : meldepunktCodeDescriptionsForTablename.entrySet()) {
            // Only descriptions that name a child table get children; for PRZ_UTILMD_TRANCHE
            // directChildren stays null, and no repointing happens.
            String directChildTablename = entry.getValue().getDirectChildTablename();
            List<UtilmdRecordData> directChildren;
            if (directChildTablename != null) {
                directChildren = recordDatasByTable.get(directChildTablename);
            } else {
                directChildren = null;
            }
            // The grouped lists are snapshots taken before any join runs, while workingRecords is
            // changed live. Records added by one join therefore never appear in the lists handed
            // to a later join. HashMap iteration gives no fixed table order.
            joinMeldepunktDatas(recordDatasByTable.get(entry.getKey()), meldepunktCodes, entry.getValue(), directChildren, records.getWorkingRecords());
        }

        //OBIS
        for (Entry<String, String> entry : obisRefColumnamesForTablenames.entrySet()) {
            // Runs after all reporting-point joins with the same code list; OBIS lists also come
            // from the initial grouping.
            joinObisDatas(recordDatasByTable.get(entry.getKey()), entry.getValue(), meldepunktCodes, records.getWorkingRecords());
        }
    }

    /**
     * A null or empty list does nothing. All records in the list share one table, so the first
     * record decides whether the MaLo fill step applies.
     */
    private void joinObisDatas(List<UtilmdRecordData> recordDatas, String refColumnname, List<String> meldepunktCodes, Collection<RecordData> workingRecords) {
        if (recordDatas != null && !recordDatas.isEmpty()) {
            //Da es meistens nur ein Marktlokations-Code gibt, wird dieser für die Mehrzahl der OBIS-Infos verwendet
            if ("PRZ_UTILMD_OBIS_MALO_V".equals(recordDatas.get(0).getTable().getTablename())) {
                // Example: codes ["12345678901" (11 chars), a 33-char code] leave one 11-char
                // match, which becomes maloCode. With two 11-char codes, or none, the fill step is
                // skipped.
                List<String> lengthMatchingCodes = meldepunktCodes.stream()
                        .filter(id -> id.length() == meldepunktCodeDescriptionsForTablename.get("PRZ_UTILMD_MARKTLOKATION").getLength())
                        .collect(Collectors.toList());
                if (lengthMatchingCodes.size() == 1) {
                    //Viele OBIS-Datensätze haben einen leeren Marktlokation-Code. Sie müssen geflickt werden, indem man den einen MaLo-Code aus den Meldepunkten annimmt.
                    String maloCode = lengthMatchingCodes.get(0);
                    // The records are grouped by OBIS key figure alone, and reference-less records
                    // are filled within each group.
                    Map<ObisRecordDataIdentifier, List<UtilmdRecordData>> recordDatasByObis = recordDatas.stream().collect(Collectors.groupingBy(recordData -> new ObisRecordDataIdentifier(recordData.getString("PUO_OBIS_KENNZAHL"), null)));
                    recordDatasByObis.forEach((obis, obisRecordDatas) -> {
                        long maloRecordCount = obisRecordDatas.stream().filter(recordData -> maloCode.equals(recordData.getString(refColumnname))).count();
                        List<UtilmdRecordData> nullMaloRecords = obisRecordDatas.stream().filter(recordData -> recordData.getString(refColumnname) == null).collect(Collectors.toList());
                        int nullMaloRecordCount = nullMaloRecords.size();
                        // Example: a key figure with 3 records, 2 carrying maloCode and 1 with
                        // null, gives 2 + 1 == 3, so the null record gets maloCode. If any record
                        // references another code, or all references are null (maloRecordCount 0),
                        // nothing is filled.
                        if (maloRecordCount > 0 && nullMaloRecordCount > 0 && nullMaloRecordCount + maloRecordCount == obisRecordDatas.size()) {
                            nullMaloRecords.forEach(recordData -> recordData.setString(refColumnname, maloCode));
                        }
                    });
                }
            }

            // Regrouping runs after the fill, so patched records now share a key with records that
            // already had maloCode. The identifier compares key figure and reference with
            // null-tolerant equality.
            Map<ObisRecordDataIdentifier, List<UtilmdRecordData>> recordDatasByCode = recordDatas.stream()
                    .collect(Collectors.groupingBy(recordData -> new ObisRecordDataIdentifier(recordData.getString("PUO_OBIS_KENNZAHL"), recordData.getString(refColumnname)), RECORDDATA_ARRAY_LIST_COLLECTOR));
            for (List<UtilmdRecordData> recordDatasWithSameCodeAndRef : recordDatasByCode.values()) {
                //Diese Liste enthält nun alle OBIS-Datensätze, die denselben OBIS-Code und dieselbe Referenz haben.

                Set<UtilmdRecordData.RecordType> recordTypes = recordDatasWithSameCodeAndRef.stream()
                        .map(UtilmdRecordData::getRecordType)
                        .collect(Collectors.toSet());
                // Only groups of two or more records, each with a different record type, are
                // merged. Example: two records of the same type give a set of size 1 against a
                // list of size 2, so the group stays as it is.
                if (recordDatasWithSameCodeAndRef.size() == recordTypes.size() && recordDatasWithSameCodeAndRef.size() > 1) {
                    //Jeder Datensatz hat einen anderen Record-Typ, d.h. ein Fall für uns.

                    UtilmdRecordData target = null;
                    for (UtilmdRecordData recordData : recordDatasWithSameCodeAndRef) {
                        if (target == null) {
                            //Der erste passende Eintrag in der Liste wird als "Ziel" definiert, alle weiteren werden mit diesem gemerged.
                            target = recordData;
                        } else {
                            // This merge ignores no columns. When it refuses, the record stays as
                            // a separate working record, and the target keeps whatever was merged
                            // into it so far. A different parent or id makes merge throw.
                            if (merge(target, recordData)) {
                                workingRecords.remove(recordData);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * For one reporting-point table: fill empty codes, then build one record per distinct code
     * from all records and MultiValue entries carrying it.
     */
    private void joinMeldepunktDatas(List<UtilmdRecordData> recordDatas, List<String> meldepunktCodes, UtilmdMeldepunktCodeDescription codeDescription, List<UtilmdRecordData> directChildren, Collection<RecordData> workingRecords) {
        if (recordDatas != null && !recordDatas.isEmpty()) {
            List<String> lengthMatchingCodes = meldepunktCodes.stream()
                    .filter(id -> id.length() == codeDescription.getLength())
                    .collect(Collectors.toList());
            String codeForEmpty;
            // The fill code is used only when exactly one reporting-point code has the table's
            // code length; zero or several give null and skip the fill.
            if (lengthMatchingCodes.size() == 1) {
                codeForEmpty = lengthMatchingCodes.get(0);
            } else {
                codeForEmpty = null;
            }
            String codeColumnname = codeDescription.getColumnname();

            //Viele Meldepunktinfos haben einen leeren Code. Sie müssen geflickt werden, indem man den einen passenden Code aus den Meldepunkten annimmt.
            if (codeForEmpty != null) {
                recordDatas.stream()
                        .filter(recordData -> ObjectUtils.isEmpty(recordData.getString(codeColumnname)))
                        .forEach(recordData -> recordData.setString(codeColumnname, codeForEmpty));
            }

            //Messlokationen ohne Code erhalten den Code der einzigen Messlokation mit Verwendungsumfang 'Z82'
            if ("PUME_MELO_CODE".equals(codeColumnname)) {
                // This step runs after the length-based fill, so it only reaches codes that are
                // still empty. Example: three Messlokationen, one with Verwendungsumfang Z82 and
                // code X, one without a code, gives the empty one X. With two Z82 records, or an
                // empty Z82 code, nothing changes.
                List<UtilmdRecordData> melos = recordDatas.stream()
                        .filter(recordData -> "PRZ_UTILMD_MESSLOKATION".equals(recordData.getTable().getTablename()))
                        .collect(Collectors.toList());
                // nur, wenn mehr als 1 Messlokation vorkommt
                if (melos.size() > 1) {
                    List<UtilmdRecordData> prozessMelos = melos.stream()
                            .filter(recordData -> "Z82".equals(recordData.getString("PUME_VERWENDUNGSUMFANG")))
                            .collect(Collectors.toList());
                    if (prozessMelos.size() == 1) {
                        String meloCode = prozessMelos.get(0).getString(codeColumnname);
                        if (!ObjectUtils.isEmpty(meloCode)) {
                            melos.stream()
                                    .filter(recordData -> ObjectUtils.isEmpty(recordData.getString(codeColumnname)))
                                    .forEach(recordData -> recordData.setString(codeColumnname, meloCode));
                        }
                    }
                }
            }

            // Children are grouped by their current parent, so a lookup with the original source
            // record finds the children to move onto the target.
            Map<RecordData, List<UtilmdRecordData>> directChildrenByParent = directChildren != null ?
                    directChildren.stream().collect(Collectors.groupingBy(RecordData::getParent)) :
                    new HashMap<>();

            // Example: record A holds MultiValue [C1, C2] and record B holds C1. The references
            // are (C1,A), (C2,A) and (C1,B), grouped as "C1" → [A, B] and "C2" → [A]. Keys use the
            // code's toString, and records without a code share the key "" and are merged with
            // each other as well.
            Map<String, List<UtilmdRecordDataReference>> recordDatasByCode = recordDatas.stream()
                    .map(recordData -> new UtilmdRecordDataReference(recordData.get(codeColumnname), recordData))
                    .flatMap(reference -> {
                        //Reference-Objekt wird jeweils in mehrere Reference-Objekte aufgeteilt, wenn der Wert ein MultiValue ist
                        if (reference.getCode() instanceof MultiValue) {
                            return ((MultiValue) reference.getCode()).getValues().stream()
                                    .map(value -> new UtilmdRecordDataReference(value, reference.getRecordData()));
                        } else {
                            return Stream.of(reference);
                        }
                    })
                    .collect(Collectors.groupingBy(utilmdRecordDataReference -> {
                        //Records mit gleichem Code werden gruppiert. Die Records ohne Code bekommen "" als Schlüssel.
                        Value code = utilmdRecordDataReference.getCode();
                        return code != null ? code.toString() : "";
                    }, REFERENCE_ARRAY_LIST_COLLECTOR));

            for (Entry<String, List<UtilmdRecordDataReference>> entry : recordDatasByCode.entrySet()) {
                List<UtilmdRecordDataReference> references = entry.getValue();
                // A lone reference to a plain value already is its code's only record. A lone
                // reference from a MultiValue still goes on, so that the MultiValue record is
                // replaced.
                if (references.size() == 1 && !(references.get(0).getRecordData().get(codeColumnname) instanceof MultiValue)) {
                    //Die Records mit diesem Code können ignoriert werden.
                    continue;
                }
                UtilmdRecordData target = null;
                boolean merged = false;

                //Jedes Mal, wenn ein Code mehrfach vorkommt, könnte er auf mehrere Sätze mit derselben Code-Spalte verteilt sein (vor allem, wenn es eine MultiValue ist).
                //Deswegen wird jeder Record mit dem "Zielsatz" gemerged, wenn dabei keine vorhandenen Werte überschrieben werden.
                for (UtilmdRecordDataReference reference : references) {
                    UtilmdRecordData recordData = reference.getRecordData();
                    // One fresh target per code group is added at once and removed again below if
                    // nothing was merged into it.
                    if (target == null) {
                        //Neuer, leerer "Zielsatz" mit Tabelle, Parent und Message dieses Records.
                        target = new UtilmdRecordData(recordData.getTable(), recordData.getUtilmdRecordDataParent(), recordData.getMessage());
                        workingRecords.add(target);
                    }
                    // The code column is ignored because the sources differ there (MultiValue
                    // against single code). Afterwards it is overwritten with this reference's
                    // single code. In the example above, group C1 yields a target from A and B
                    // with code C1, and group C2 yields another from A with code C2.
                    if (merge(target, recordData, codeColumnname)) {
                        merged = true;
                        //Code-Spalte auf den einzelnen Code setzen
                        target.set(codeColumnname, reference.getCode());

                        // Children are repointed before the source is removed, so they hang under
                        // the merged record.
                        List<UtilmdRecordData> children = directChildrenByParent.get(recordData);
                        if (children != null) {
                            for (UtilmdRecordData child : children) {
                                child.setDirectParent(target);
                            }
                        }
                        // A MultiValue record can sit in several code groups; after being removed
                        // here it is still used as a source in its other groups.
                        workingRecords.remove(recordData);
                    } else {
                        // When merging is refused, a MultiValue record is split off into its own
                        // copy that carries only this reference's code. A plain-valued record
                        // simply stays as it is.
                        if (recordData.get(codeColumnname) instanceof MultiValue) {
                            //Der Record mit der MultiValue wird rausgezogen aus den Workingrecords und durch mehrere andere Records mit anderen Codes ersetzt
                            UtilmdRecordData newUtilmdRecordData = new UtilmdRecordData(recordData.getTable(), recordData.getUtilmdRecordDataParent(), recordData.getMessage());
                            // The fresh copy starts empty, so no value can conflict here and the
                            // return value is not checked.
                            merge(newUtilmdRecordData, recordData);
                            newUtilmdRecordData.set(codeColumnname, reference.getCode());
                            workingRecords.add(newUtilmdRecordData);
                            workingRecords.remove(recordData);
                        }
                    }
                }
                // No source fitted into the target, so the empty record must not stay among the
                // working records.
                if (!merged) {
                    // Der leere Zielsatz wurde nicht verwendet und wird wieder entfernt.
                    workingRecords.remove(target);
                }
            }
        }
    }

    /**
     * Table, parent and id must match, or IllegalArgumentException is thrown. The first pass only
     * checks for conflicts, so a refused merge leaves the target untouched. A conflict is a
     * non-null target value that differs from the source value, null included, unless the column
     * is ignored or is PUMA_VORLIEFERANT on a BETEILIGTER_MP record.
     */
    private boolean merge(UtilmdRecordData target, UtilmdRecordData recordData, String... columnsToIgnore) {
        if (!target.getTable().equals(recordData.getTable())) {
            throw new IllegalArgumentException("Trying to merge RecordData for different table");
        }
        if (!Objects.equals(target.getParent(), recordData.getParent())) {
            log.error("Es wurde versucht, Sätze mit unterschiedlichen Parents zu mergen. Möglicherweise liegt hier ein Fehler in der BDEW-Konfiguration vor (concatValuesOnRepeat).");
            throw new IllegalArgumentException("Trying to merge RecordData with different parent");
        }
        if (!Objects.equals(target.getId(), recordData.getId())) {
            throw new IllegalArgumentException("Trying to merge RecordData with different id");
        }
        // Called without ignored columns, the varargs array is empty, not null, so the list is
        // empty.
        List<String> ignore = columnsToIgnore != null ? Arrays.asList(columnsToIgnore) : Collections.emptyList();
        for (Entry<String, Value> entry : recordData.getValues().entrySet()) {
            String columnname = entry.getKey();
            Value targetValue = target.get(columnname);
            UtilmdRecordData.RecordType recordType = recordData.getRecordType();
            if (targetValue != null &&
                    !targetValue.equals(entry.getValue()) &&
                    !(BETEILIGTER_MP.equals(recordType) && "PUMA_VORLIEFERANT".equals(columnname)) &&
                    !ignore.contains(columnname)) {
                log.debug("Merge nicht möglich, da Daten überschrieben werden würden: {}.{}", recordData.getTable().getTablename(), columnname);
                return false;
            }
        }

        for (Entry<String, Value> entry : recordData.getValues().entrySet()) {
            Value additionValue = entry.getValue();
            String columnname = entry.getKey();
            UtilmdRecordData.RecordType recordType = recordData.getRecordType();

            // Example: target "A" plus source "B" becomes MultiValue(A, B); a further source "C"
            // is added to that same MultiValue.
            if (additionValue != null && BETEILIGTER_MP.equals(recordType) && "PUMA_VORLIEFERANT".equals(columnname)) {
                //PUMA_VORLIEFERANT wird als MultiValue ausgeprägt, falls es mehrere Beteiligte Marktpartner mit diesem Code gibt.
                Value targetValue = target.get(columnname);
                if (targetValue == null) {
                    target.set(columnname, additionValue);
                } else {
                    if (targetValue instanceof MultiValue) {
                        ((MultiValue) targetValue).add(additionValue);
                    } else {
                        target.set(columnname, new MultiValue(targetValue, additionValue));
                    }
                }
            } else {
                // Every other column, ignored ones included, is copied over the target. The
                // Meldepunkt join therefore overwrites the copied code column itself.
                target.set(columnname, additionValue);
            }
        }
        // Each successful merge marks the target dirty.
        target.setDirty(true);
        return true;
    }

    public UtilmdRecordDataReferenceCleanupShop() {}

    /**
     * Grouping key of OBIS key figure and reference; equals and hashCode cover both fields, so
     * null references group together.
     */
    private static class ObisRecordDataIdentifier {
        private final String code;
        private final String reference;

        @Override
        public int hashCode() {
            return Objects.hash(code, reference);
        }

        @Override
        public boolean equals(Object obj) {
            return this == obj ||
                    (obj != null &&
                            getClass() == obj.getClass() &&
                            Objects.equals(code, ((ObisRecordDataIdentifier) obj).code) &&
                            Objects.equals(reference, ((ObisRecordDataIdentifier) obj).reference)
                    )
                    ;
        }

        public ObisRecordDataIdentifier(String code, String reference) {
            this.code = code;
            this.reference = reference;
        }

        public String getCode() {
            return code;
        }

        public String getReference() {
            return reference;
        }
    }

    /**
     * Pairs one single code with its record, so a MultiValue record yields one instance per
     * contained value.
     */
    private static class UtilmdRecordDataReference {
        private final Value code;
        private final UtilmdRecordData recordData;

        UtilmdRecordDataReference(Value code, UtilmdRecordData recordData) {
            this.code = code;
            this.recordData = recordData;
        }

        public Value getCode() {
            return code;
        }

        public UtilmdRecordData getRecordData() {
            return recordData;
        }
    }

    /**
     * Describes one reporting-point table: its code column, the code length used to match
     * reporting-point codes, and its optional direct child table.
     */
    private static class UtilmdMeldepunktCodeDescription {
        private final String columnname;
        private final int length;
        private final String directChildTablename;

        public UtilmdMeldepunktCodeDescription(String columnname, int length, String directChildTablename) {
            this.columnname = columnname;
            this.length = length;
            this.directChildTablename = directChildTablename;
        }

        public String getColumnname() {
            return columnname;
        }

        public int getLength() {
            return length;
        }

        public String getDirectChildTablename() {
            return directChildTablename;
        }
    }
}
