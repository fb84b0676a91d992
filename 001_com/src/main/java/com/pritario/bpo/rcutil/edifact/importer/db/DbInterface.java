package com.pritario.bpo.rcutil.edifact.importer.db;

import com.pritario.bpo.rcutil.edifact.common.db.dbaccess.DbException;
import com.pritario.bpo.rcutil.edifact.importer.protocolentry.ProtocolEntry;

import java.util.Collection;
import java.util.Date;

/**
 * Schnittstelle, die von der mit einer Datenbank kommunizierenden Komponente bereitgestellt werden muss.
 */
public interface DbInterface extends DbStoringInterface {

    /**
     * Abfrage der zugehörigen Protokolleinträge.
     * @return
     * Protokolleinträge zur übergebenen Referenz.
     * @throws DbException
     * Im Fehlerfall.
     */
    Collection<ProtocolEntry> getProtocolEntries(String interchangeReference) throws DbException;

    /**
     * Soll der Import bei einem fehlerhaften Summenlastgang abgebrochen werden?
     * @return
     * Soll der Import bei einem fehlerhaften Summenlastgang abgebrochen werden?
     */
    boolean isAbortOnSummenlastgang();

    /**
     * Liefert die Informationen zum Marktpartner mit entsprechender BDEW-Nummer.
     * @param bdewCode
     * Nummer des Marktpartners
     * @return
     * Null wenn der Marktpartner nicht in der MarktpartnerView enthalten ist.
     * @throws DbException
     */
    PartnerInfo getPartnerInfo(String bdewCode) throws DbException;

    /**
     * Gibt an, ob eine Transaktion mit dieser Interchangereferenz in der Datenbank vorhanden ist.
     * @param controlReference
     * Interchangereferenz
     * @param senderEwsid
     * Absender
     * @param recipientEwsid
     * Empfänger
     * @return
     * Null wenn die Transaktion nicht existiert. Wenn doch, der Importzeitpunkt.
     * @throws DbException
     */
    Date getLastImportedTime(String controlReference, Object senderEwsid, Object recipientEwsid) throws DbException;

    /**
     * Liegt die Datenbank im Migrationsmodus.
     * @return
     * Liegt die Datenbank im Migrationsmodus.
     */
    boolean isMigration();

    /**
     * Liegt die Datenbank im Editormodus.
     * @return
     * Liegt die Datenbank im Editormodus.
     */
    boolean isEditorModus();

    /**
     * Werden Lastgänge vom Typ "MA-BIS" importiert.
     * @return
     * Werden Lastgänge vom Typ "MA-BIS" importiert.
     */
    boolean isImportMabisLastgang();

    /**
     * Werden weitergeleitete MSCONS importiert.
     * @return
     * Werden weitergeleitete MSCONS importiert.
     */
    boolean isMsconsWeiterleitung();

    /**
     * Abfrage, ob es sich bei einem Format um die aktuelle Version eines Formates handelt.
     * @param messageType
     * Nachrichtenname
     * @param edifactVersion
     * Edifact-Version
     * @param edifactRelease
     * Edifact-Release
     * @param bdewVersion
     * BDEW-Version
     * @return
     * Handelt es sich um die aktuelle Version eines Formates
     */
    boolean isCurrentFormatVersion(String messageType, String edifactVersion, String edifactRelease, String bdewVersion);

    /**
     * Prüft, ob sich die Datenbank im Wartungsmodus befindet.
     * @return
     * <ul>
     * <li> {@code true} Im Wartungsmodus
     * <li> {@code false} nicht im Wartungsmodus
     * </ul>
     */
    boolean isMaintenance() throws DbException;

    /**
     * Informationen die für einen Marktpartner benötigt werden.
     */
    interface PartnerInfo {

        /**
         * Gibt die EWSID zurück.
         * @return
         * EWSID
         */
        Object getEwsid();

        /**
         * Wird die Partnerkennung für die eigene Organisation verwendet.
         * @return
         * Wird die Partnerkennung für die eigene Organisation verwendet.
         */
        boolean isOwnOrganisation();
    }
}
