package com.pritario.bpo.rcutil.edifact.importer.messageprocessing;

/**
 * Dispatch für Nachrichtenende.
 * Die Hierarchie der geöffneten Segmentgruppen muss nun geschlossen werden.
 * Da aber Segmentgruppen auch den Index des Segments mitbringen, an dem sie
 * eröffnet wurden, kann die Verarbeitung eventuell verspätet sattfinden
 * (etwa auf Grund unvollständiger Nachrichten). Daher wird dafür ein eigener
 * Dispatch eingesetzt, der das Nachrichtenende signalisiert. Somit kann man
 * Validierungslogiken, bei denen etwas fehlen können, mit diesem Dispatch
 * am Nachrichtenende aufrufen und hat anschließend aber immer noch die korrekten 
 * Dispatch zu den ausstehenden Segmentgruppenenden.
 * 
 */
public class EndMessageDispatch extends AbstractMessageDispatch {

    /**
     * Fixed at construction. Callers use it to tell a cancelled message end from a regular one.
     */
    final boolean cancel;

    public EndMessageDispatch(MessageProcessingStatus processingStatus, boolean cancel) {
        super(processingStatus);
        this.cancel = cancel;
    }

    /**
     * @return true, wenn die Nachricht mit einem Storno beendet wurde.
     */
    public boolean isCancel() {
        return cancel;
    }
}
