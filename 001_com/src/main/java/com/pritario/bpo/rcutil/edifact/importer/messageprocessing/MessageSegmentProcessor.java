package com.pritario.bpo.rcutil.edifact.importer.messageprocessing;

/**
 * 
 * Interface für die Verarbeitung eines einzelnen Nachrichtensegments.
 * Wie die übergebenen Daten verarbeitet werden, hängt von der 
 * verwendeten Implementierung und der verarbeiteten Daten ab.
 * 
 */
public interface MessageSegmentProcessor {

    /**
     * The dispatch may be a segment or message-end dispatch; implementations must distinguish.
     */
    void process(MessageDispatch messageDispatch);
}
