package com.pritario.bpo.rcutil.edifact.importer.db;

import com.pritario.bpo.rcutil.edifact.common.db.dbaccess.DbException;
import com.pritario.bpo.rcutil.edifact.importer.bufferbuilding.MessageBuffer;
import com.pritario.bpo.rcutil.edifact.importer.error.DataError;
import com.pritario.bpo.rcutil.edifact.importer.model.Interchange;
import com.pritario.bpo.rcutil.edifact.importer.protocolentry.ProtocolEntry;
import com.pritario.bpo.rcutil.edifact.importer.recordvalue.StorableRecordData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link DbStoringInterface} welches die Daten nicht speichert.
 * Die Daten werden nur in interne Objekte kopiert, welche dann als Ergebnis für die Unittests verwendet werden.
 */
public class NoStoreDbInterface implements DbStoringInterface {

    private static final Logger log = LoggerFactory.getLogger(NoStoreDbInterface.class);

    /**
     * Records accumulate across storeRecords calls until clear is called. getRecordDatas returns
     * this list itself, not a copy.
     */
    private List<StorableRecordData> recordDatas = new ArrayList<>();
    private Interchange interchange = null;
    private List<DataError> errors = Collections.emptyList();
    private boolean interchangeAborted = false;

    /**
     * Behält die Daten im Speicher, statt sie zu speichern.
     *
     * {@inheritDoc}
     */
    @Override
    public void storeRecords(Collection<? extends StorableRecordData> recordDatas) throws DbException {
        // The same objects are kept, so later changes to them show up in the test results.
        this.recordDatas.addAll(recordDatas);
    }

    /**
     * Behält die Daten im Speicher, statt sie zu speichern.
     *
     * {@inheritDoc}
     */
    @Override
    public void storeInterchange(Interchange interchange) throws DbException {
        // This replaces the interchange set by prepare or by an earlier call.
        this.interchange = interchange;
    }

    /**
     * Behält die Daten im Speicher, statt sie zu speichern.
     *
     * {@inheritDoc}
     */
    @Override
    public void storeErrors(Interchange interchange, Collection<DataError> errors, boolean interchangeAborted) throws DbException {
        // The errors are copied, so later changes to the caller's collection do not affect the
        // results. Each call replaces the previous errors.
        this.errors = new ArrayList<>(errors);
        this.interchangeAborted = interchangeAborted;
    }

    @Override
    public void writeLogEntry(String dbLevel, String logName, String text, String transactionId, String prtId, Throwable throwable) {
    }

    /**
     * Die Puffer werden nicht gespeichert.
     *
     * {@inheritDoc}
     */
    @Override
    public void storeBuffers(MessageBuffer messageBuffer) throws DbException {
        // nur Logging
        if(log.isTraceEnabled()) {
            log.trace(messageBuffer.toString());
            log.trace(messageBuffer.getXmlData());
        }
    }

    @Override
    public void beginTransaction() throws DbException {
    }

    @Override
    public void commitTransaction() throws DbException {
    }

    @Override
    public void rollbackTransaction() throws DbException {
    }

    @Override
    public void storeStatus(Interchange interchange) throws DbException {
    }

    /**
     * Anlegen der für die Tests benötigten Daten.
     */
    public void prepare() {

        // Objekt für Beschreibung der Transaktion anlegen (und mitführen)
        interchange = new Interchange(new ProtocolEntry("null", "null", false, true, false, false, ProtocolEntry.Status.SYNTAX_OR_COMMON_FAILURE));
    }

    /**
     * The interchange is left as is. Only records, errors and the abort flag are reset.
     */
    public void clear() {
        recordDatas.clear();
        errors.clear();
        interchangeAborted = false;
    }

    public List<StorableRecordData> getRecordDatas() {
        return recordDatas;
    }

    public Interchange getInterchange() {
        return this.interchange;
    }

    public List<DataError> getErrors() {
        return this.errors;
    }

    public boolean isInterchangeAborted() {
        return interchangeAborted;
    }
}
