package com.pritario.bpo.rcutil.edifact.importer.db;

import com.pritario.bpo.rcutil.edifact.common.db.dbaccess.DbException;
import com.pritario.bpo.rcutil.edifact.importer.bufferbuilding.MessageBuffer;
import com.pritario.bpo.rcutil.edifact.importer.error.DataError;
import com.pritario.bpo.rcutil.edifact.importer.model.Interchange;
import com.pritario.bpo.rcutil.edifact.importer.recordvalue.StorableRecordData;

import java.util.Collection;

/**
 * Schnittstelle, die von der mit einer Datenbank kommunizierenden Komponente bereitgestellt werden muss.
 */
public interface DbStoringInterface extends Transactional {

    /**
     * Speichert den Status der Interchange.
     * @param interchange
     * Interchange dessen Status geschrieben werden soll.
     * @throws DbException
     */
    void storeStatus(Interchange interchange) throws DbException;

    /**
     * Schreibt alle Daten die von den RecordDatas referenziert werden und noch nicht gespeichert wurden.
     * Jedes RecordData wird analysiert welche Werte veränderte wurden und nur die veränderten Werte werden gespeichert.
     * @param recordDatas
     * Satzdaten.
     * @throws DbException
     * Im Fehlerfall.
     */
    void storeRecords(Collection<? extends StorableRecordData> recordDatas) throws DbException;

    /**
     * Schreibt die Transaktionsdaten.
     * @param interchange
     * Zu speichernde Interchange.
     * @throws DbException
     * Im Fehlerfall.
     */
    void storeInterchange(Interchange interchange) throws DbException;

    /**
     * Schreibt die Liste aller Fehler und zu einem Interchange gehörige Informationen.
     * @param interchange
     * Interchange
     * @param errors
     * Liste aller Fehler.
     * @param interchangeAborted
     * Wurde die Interchange abgebrochen?
     * @throws DbException
     * Im Fehlerfall.
     */
    void storeErrors(Interchange interchange, Collection<DataError> errors, boolean interchangeAborted) throws DbException;

    /**
     * Schreibt den Logeintrag der Standard-Logschnittstelle doppelt in die Datenbank.
     * @param dbLevel
     * Loglevel des Logeintrags
     * @param logName
     * Name des Loggers
     * @param text
     * Text des Logeintrags
     * @param transactionId
     * Transaktion (Interchange) zu welcher der Logeintrag gehört. Null, wenn keine Transaktion zugeordnet wird.
     * @param prtId
     * Protokoll-Id zu welchem der Logeintrag gehört. Null, wenn keine PRT_ID zugeordnet wird.
     * @param throwable
     * Ausnahme.
     */
    void writeLogEntry(String dbLevel, String logName, String text, String transactionId, String prtId, Throwable throwable);

    /**
     * Speichert den Inhalt der Puffer der übergebenen Nachricht in der Datenbank.
     * @param messageBuffer
     * Zu speichernde Nachricht.
     * @throws DbException
     * Im Fehlerfall.
     */
    void storeBuffers(MessageBuffer messageBuffer) throws DbException;
}
