package com.pritario.bpo.rcutil.edifact.importer.protocolentry;

/**
 * Protokolleintrag (SST_PROTOKOLL) eines zu importierenden Interchanges mit seinen Import-Flags
 * und dem Verarbeitungsstatus.
 */
@lombok.Getter
public class ProtocolEntry {

    /**
     * PRT_ID des Protokolldatensatzes.
     */
    private final Object protocolIdentifier;
    private final String importDatei;
    private final boolean noContrlExport;
    private final boolean forceRepeatedImport;
    /**
     * The file does not match ISO 8859-1; it is then not read at all.
     */
    private final boolean encodingError;
    /**
     * The file was decoded from UTF-8 (PRT_DEKODIERT_UTF8_FLAG); marks the interchange dirty.
     */
    private final boolean dirty;
    @lombok.Setter private Status status;
    @lombok.Setter private String sender;
    private boolean failed = false;
    private boolean processed = false;
    private boolean hasIgnoredMessages = false;

    public ProtocolEntry(Object protocolIdentifier, String importDatei, boolean noContrlExport,
            boolean forceRepeatedImport, boolean encodingError, boolean dirty, Status status) {
        this.protocolIdentifier = protocolIdentifier;
        this.importDatei = importDatei;
        this.noContrlExport = noContrlExport;
        this.forceRepeatedImport = forceRepeatedImport;
        this.encodingError = encodingError;
        this.dirty = dirty;
        this.status = status;
    }

    public void setFailed() {
        failed = true;
    }

    public void setProcessed() {
        processed = true;
    }

    public void setHasIgnoredMessages() {
        hasIgnoredMessages = true;
    }

    /**
     * Importstatus; the id is the value written to PRT_STATUS_DOWID.
     */
    public enum Status {
        SUCCESS(1), SUCCESS_BUT_NO_STORED_RECORDS(2), SYNTAX_OR_COMMON_FAILURE(3);

        private final Integer id;

        Status(Integer id) {
            this.id = id;
        }

        public Integer getId() {
            return id;
        }
    }
}
