/*
 * Implements SystemInfo on top of a DbInterface connection. setDbInterface stores the connection
 * and copies five configuration flags from it once; the flag getters afterwards return only that
 * snapshot. The fields keep their initial defaults until setDbInterface is called. Partner and
 * import-time lookups run through DbGetRunner, which returns fallback values when no connection is
 * set or when a DbException occurs. The format-version check goes straight to the connection.
 */
package com.pritario.bpo.rcutil.edifact.importer.db;

import com.pritario.bpo.rcutil.edifact.importer.system.SystemInfo;

import java.util.Date;

/**
 * Implementierung des {@link SystemInfo}, welches die Informationen direkt aus der Datenbank holt.
 */
public class DbSystemInfo implements SystemInfo {

    private DbInterface dbInterface;
    /**
     * These initial values apply until setDbInterface runs; after that they hold the values read
     * from the connection at that moment.
     */
    private boolean abortOnSummenlastgang = true;
    private boolean importMabisLastgang;
    private boolean migration = false;
    private boolean editorModus = true;

    private boolean msconsWeiterleitung = false;

    /**
     * Setzt die DB-Verbindung und aktualisiert sich mit den Werten daraus.
     * @param inDbInterface
     * DB-Verbindung
     */
    public void setDbInterface(DbInterface inDbInterface) {
        // The argument must not be null, because each flag is read from it right away; later
        // changes in the database are seen only if this method is called again.
        dbInterface = inDbInterface;
        abortOnSummenlastgang = inDbInterface.isAbortOnSummenlastgang();
        importMabisLastgang = inDbInterface.isImportMabisLastgang();
        migration = inDbInterface.isMigration();
        editorModus = inDbInterface.isEditorModus();
        msconsWeiterleitung = inDbInterface.isMsconsWeiterleitung();
    }

    /**
     * Liefert die Partnerinformation für die gegebene Nummer, wenn sie in der Marktpartnerview enthalten ist
     *
     * {@inheritDoc}
     */
    @Override
    public PartnerInfo getPartnerInfo(String inBdewCode) {
        // Both a null connection and a DbException give null here, the latter after the error has
        // been logged.
        DbInterface.PartnerInfo result = new DbGetRunner<DbInterface.PartnerInfo>()
                .get(dbInterface, () -> dbInterface.getPartnerInfo(inBdewCode), null,
                        "DB-Fehler beim Ermitteln der Marktpartnerdaten", null);
        if(result == null) {
            return null;
        }
        // Wraps the database result in a SystemInfo.PartnerInfo whose two getters forward to it.
        return new PartnerInfo() {
            @Override
            public Object getEwsid() {
                return result.getEwsid();
            }
            @Override
            public boolean isOwnOrganisation() {
                return result.isOwnOrganisation();
            }
        };
    }

    /**
     * Liefert den Importzeitpunkt, falls die durch die Parameter eindeutig bestimmte Interchange schon einmal importiert wurde.
     *
     * {@inheritDoc}
     */
    @Override
    public Date getLastImportedTime(String interchangeReference, Object senderEwsid, Object recipientEwsid) {
        // Without a connection this returns the current time, so callers get a non-null import
        // time; on DbException it logs and returns null, which the interface documents as "not
        // imported yet".
        return new DbGetRunner<Date>()
                .get(dbInterface,
                        () -> dbInterface.getLastImportedTime(interchangeReference, senderEwsid, recipientEwsid),
                        new Date(),
                        "DB-Fehler beim Ermitteln, ob eine Datei schon einmal importiert wurde", null);
    }

    @Override
    public boolean isObisSummenlastgang(String inObis) {
        // Compares against one fixed code only; a null argument gives false because equals is
        // called on the constant.
        return "1-1:1.29.0".equals(inObis);
    }

    /**
     * Werden weitergeleitete MSCONS importiert.
     *
     * {@inheritDoc}
     */
    @Override
    public boolean isMsconsWeiterleitung() {
        return msconsWeiterleitung;
    }

    @Override
    public boolean isCurrentFormatVersion(String messageType, String edifactVersion, String edifactRelease, String bdewVersion) {
        // Calls the connection directly rather than through DbGetRunner, so setDbInterface must
        // have been called first.
        return dbInterface.isCurrentFormatVersion(messageType, edifactVersion, edifactRelease, bdewVersion);
    }

    public DbInterface getDbInterface() {
        return dbInterface;
    }

    @Override
    public boolean isAbortOnSummenlastgang() {
        return abortOnSummenlastgang;
    }

    @Override
    public boolean isImportMabisLastgang() {
        return importMabisLastgang;
    }

    @Override
    public boolean isMigration() {
        return migration;
    }

    @Override
    public boolean isEditorModus() {
        return editorModus;
    }
}
