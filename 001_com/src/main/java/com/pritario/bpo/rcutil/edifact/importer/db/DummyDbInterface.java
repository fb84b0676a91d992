/*
 * Implements DbInterface without any database: nothing is persisted, and the store methods only
 * update in-memory counters and flags or write log output. storeRecords walks each record and its
 * unstored parent chain, giving every new record the next id for its table and clearing its dirty
 * flag. getPartnerInfo assigns EWSIDs to 13-digit codes from a counter, in order of first request.
 * Configuration flags come from system properties, constants or the two setters. The id and EWSID
 * maps are kept for the lifetime of the instance, so numbering continues across calls.
 */
package com.pritario.bpo.rcutil.edifact.importer.db;

import com.pritario.bpo.rcutil.edifact.importer.bufferbuilding.MessageBuffer;
import com.pritario.bpo.rcutil.edifact.importer.error.DataError;
import com.pritario.bpo.rcutil.edifact.importer.model.Interchange;
import com.pritario.bpo.rcutil.edifact.importer.protocolentry.ProtocolEntry;
import com.pritario.bpo.rcutil.edifact.importer.recordvalue.StorableRecordData;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keine echte Datenbankanbindung.
 * Die Daten werden nicht gespeichert.
 */
public class DummyDbInterface implements DbInterface {

    private static final Logger log = LoggerFactory.getLogger(DummyDbInterface.class);

    /**
     * Exactly thirteen digits; codes that do not match get no EWSID, so null is returned for them.
     */
    private static final Pattern PARTNER_IDENTIFICATION_PATTERN = Pattern.compile("\\d{13}");

    /**
     * Holds the single filename from the constructor; getProtocolEntries reads element 0.
     */
    private final List<String> filenames;

    /**
     * Last id handed out for each table name; every table counts from 1 on its own.
     */
    private final Map<String, Integer> ids = new HashMap<>();

    private final Map<String, Integer> ewsids = new HashMap<>();
    /**
     * Starts at 1 and is incremented before use, so the first EWSID issued is 2.
     */
    private final AtomicInteger ewsidCounter = new AtomicInteger(1);

    private boolean msconsWeiterleitung;

    /**
     * While null, every code counts as own organisation.
     */
    private String ownCode;

    /**
     * Konstruktor
     * @param inFilename
     * Name der Datei
     */
    public DummyDbInterface(String inFilename) {
        this.filenames = Collections.singletonList(inFilename);
    }

    /**
     * childRecordsStack holds the records currently being stored along one parent chain, with the
     * most recent at the head, and is used to detect cycles.
     */
    private void storeRecord(StorableRecordData inRecordData, Deque<StorableRecordData> childRecordsStack) {
        // wenn das Objekt aktuell ist, muss es nicht gespeichert werden
        if(!inRecordData.isDirty()) {
            return;
        }
        // wenn das Objekt schon gespeichert wurde, wird es geupdated
        if(inRecordData.isStored()) {
            if(log.isTraceEnabled()) {
                log.trace("Update existing record: " + inRecordData);
            }
        } else {
            // das Objekt wird neu gespeichert
            String tablename = inRecordData.getTable().getTablename();

            // rekursive Parents blockieren
            if(childRecordsStack.contains(inRecordData)) {
                // Example: record X of table T1 has parent P of table T2, whose parent is X again.
                // X is pushed, then P is pushed, and the inner call for X finds X on the stack and
                // logs "T1 <- T2 <- T1".
                StringBuilder msg = new StringBuilder();
                msg.append(tablename);
                for (StorableRecordData record : childRecordsStack) {
                    msg.append(" <- ").append(record.getTable().getTablename());
                }
                log.warn("Rekursiver Parent: " + msg.toString());
                // The inner call leaves the record dirty and without an id; the outer call for the
                // same record assigns both once its parents are done.
                return;
            }

            childRecordsStack.push(inRecordData);

            // erst speichern wenn der Parent schon gespeichert wurde (falls recursive, dann wird der Parent jetzt darüber gespeichert)
            StorableRecordData parent = inRecordData.getDirectParent();
            if(parent != null && !parent.isStored()) {
                // Storing the parent chain first means a parent already has its id when the child
                // gets its own.
                this.storeRecord(parent, childRecordsStack);
            }

            // Example: the first two new records of one table get 1 and 2, while a record of
            // another table starts again at 1.
            Integer id = getId(tablename);
            inRecordData.setId(id);

            if(log.isTraceEnabled()) {
                log.trace("Store new record: " + inRecordData);
            }
        }
        // Reached for both updates and new records, so the record is skipped on later calls until
        // it is marked dirty again.
        inRecordData.setDirty(false);
    }

    /**
     * Speichert alle Records.
     *
     * {@inheritDoc}
     */
    @Override
    public void storeRecords(Collection<? extends StorableRecordData> recordDatas) {
        // A single stack serves all top-level records; clearing it before each one limits cycle
        // detection to that record's own parent chain.
        Deque<StorableRecordData> childRecordsStack = new ArrayDeque<>(10);
        for (StorableRecordData inData : recordDatas) {
            childRecordsStack.clear();
            storeRecord(inData, childRecordsStack);
        }
    }

    /**
     * Returns 1 for a table not seen yet, otherwise the previous id plus one, and stores the new
     * value; getProtocolEntries draws from the same map under SST_PROTOKOLL.
     */
    private Integer getId(String inTablename) {
        Integer id = this.ids.get(inTablename);
        if(id == null) {
            id = 1;
        } else {
            id++;
        }
        this.ids.put(inTablename, id);
        return id;
    }

    /**
     * Liefert einen einzelnen Protokolleintrag zur Datei.
     *
     * {@inheritDoc}
     */
    @Override
    public Collection<ProtocolEntry> getProtocolEntries(String interchangeReference) {
        // Each call takes a new id from the SST_PROTOKOLL counter and uses the constructor
        // filename, whatever reference is passed in.
        return Collections.singletonList(new ProtocolEntry(getId("SST_PROTOKOLL"), this.filenames.get(0), false, true, false, false, ProtocolEntry.Status.SYNTAX_OR_COMMON_FAILURE));
    }

    @Override
    public void storeInterchange(Interchange interchange) {
        // Only a dirty interchange is logged, and the flag is then reset, so repeated calls stay
        // silent until it changes again.
        if(interchange.isDirty()) {
            if(log.isTraceEnabled()) {
                log.trace("Store interchange: " + interchange);
            } else {
                log.debug("Store interchange");
            }
            interchange.setDirty(false);
        }
    }

    /**
     * Aus der Systemeigenschaft "AbortOnSummenlastgang", standardmäßig {@code false}.
     *
     * {@inheritDoc}
     */
    @Override
    public boolean isAbortOnSummenlastgang() {
        // Any value other than "true", ignoring case, counts as false.
        return "true".equalsIgnoreCase(System.getProperty("AbortOnSummenlastgang", "false"));
    }

    /**
     * @return Wert der Systemeigenschaft "ImportMabisLastgang", standardmäßig {@code true}
     */
    @Override
    public boolean isImportMabisLastgang() {
        // An unset property means true, but any set value other than "true" (ignoring case), such
        // as "yes", turns this off.
        return "true".equalsIgnoreCase(System.getProperty("ImportMabisLastgang", "true"));
    }

    @Override
    public boolean isMsconsWeiterleitung() {
        return msconsWeiterleitung;
    }

    @Override
    public boolean isCurrentFormatVersion(String messageType, String edifactVersion, String edifactRelease, String bdewVersion) {
        return true;
    }

    @Override
    public boolean isMaintenance() {
        return false;
    }

    /**
     * Keine Speicherung der Puffer.
     * Die Puffer werden geloggt aber nicht in der Datenbank gespeichert.
     *
     * {@inheritDoc}
     */
    @Override
    public void storeBuffers(MessageBuffer messageBuffer) {
        // Nothing is written when trace logging is off.
        if(log.isTraceEnabled()) {
            log.trace(messageBuffer.toString());
            log.trace(messageBuffer.getXmlData());
        }
    }

    @Override
    public void storeErrors(Interchange inInterchange, Collection<DataError> inErrors, boolean inInterchangeAborted) {
        log.debug("store errors");
        if(log.isTraceEnabled()) {
            for(DataError error : inErrors) {
                log.trace(error.toString());
            }
        }
        if(inInterchangeAborted) {
            log.debug("Import abgebrochen");
        }
    }

    /**
     * Liefert die Partnerinformationen.
     * Nur 13-stellige Nummern erhalten eine EWSID, fortlaufend ab 2 in der Reihenfolge ihres ersten Auftretens.
     * Ist ownCode gesetzt, ist nur dieser Code {@code isOwnOrganisation()}, sonst jede Nummer.
     *
     * {@inheritDoc}
     */
    @Override
    public PartnerInfo getPartnerInfo(String bdewCode) {
        // Both values are computed once here, so the returned object stays the same even if
        // ownCode is changed later.
        Object ewsid = getEwsid(bdewCode);
        boolean ownOrganisation = isOwnOrganisation(bdewCode);
        return new PartnerInfo() {
            @Override
            public Object getEwsid() {
                return ewsid;
            }
            @Override
            public boolean isOwnOrganisation() {
                return ownOrganisation;
            }
        };
    }

    private Object getEwsid(String inBdewCode) {
        Integer ewsid = this.ewsids.get(inBdewCode);
        // The lookup comes first, so a known code keeps its number. Example: a first 13-digit code
        // gets 2, a different one 3, and the first one again 2. A code that does not match is
        // never stored.
        if(ewsid == null && PARTNER_IDENTIFICATION_PATTERN.matcher(inBdewCode).matches()) {
            ewsid = ewsidCounter.incrementAndGet();
            this.ewsids.put(inBdewCode, ewsid);
        }
        return ewsid;
    }

    private boolean isOwnOrganisation(String inBdewCode) {
        // With ownCode null, every code, including codes without an EWSID, is own organisation.
        return ownCode == null || ownCode.equals(inBdewCode);
    }

    @Override
    public Date getLastImportedTime(String interchangeReference, Object senderEwsid, Object recipientEwsid) {
        // Reports every interchange as never imported before.
        return null;
    }

    @Override
    public void writeLogEntry(String dbLevel, String logName, String text, String fieldName, String fieldValue, Throwable throwable) {
    }

    /**
     * Kein Migrationsmodus.
     *
     * {@inheritDoc}
     */
    @Override
    public boolean isMigration() {
        return false;
    }

    /**
     * Immer Editormodus.
     *
     * {@inheritDoc}
     */
    @Override
    public boolean isEditorModus() {
        return true;
    }

    /**
     * The transaction methods only log; there is nothing to commit or roll back.
     */
    @Override
    public void beginTransaction() {
        log.debug("Begin transaction");
    }

    @Override
    public void commitTransaction() {
        log.debug("Commit transaction");
    }

    @Override
    public void rollbackTransaction() {
        log.debug("Rollback transaction");
    }

    @Override
    public void storeStatus(Interchange interchange) {
    }

    /**
     * MSCONS-Weiterleitungen importieren.
     * {@code true} MSCONS-Weiterleitungen werden importiert
     * {@code false} MSCONS-Weiterleitungen werden nicht importiert
     * @param msconsWeiterleitung MSCONS-Weiterleitung
     */
    public void setMsconsWeiterleitung(boolean msconsWeiterleitung) {
        this.msconsWeiterleitung = msconsWeiterleitung;
    }

    /**
     * Setzt die Organisation welche die Datei erhält.
     * @param inOwnCode
     * Organisation
     */
    public void setOwnCode(String inOwnCode) {
        this.ownCode = inOwnCode;
    }
}
