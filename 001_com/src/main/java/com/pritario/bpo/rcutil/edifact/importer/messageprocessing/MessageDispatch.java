package com.pritario.bpo.rcutil.edifact.importer.messageprocessing;

/**
 * 
 * Dispatcher für Nachrichten.
 * 
 * Hier können beliebige Daten (je nach verwendeter Implementierung) 
 * abgelegt werden, was aber Auswirkung auf die Struktur der Daten hat, 
 * die verarbeitet werden, damit dort der entprechend zugreifen kann.
 * Bei den Spezialisierungen dieses Interfaces ist das bereits 
 * berücksichigt.
 * 
 */
public interface MessageDispatch {

    /**
     * Gives processors access to the per-message status behind this dispatch.
     */
    public MessageProcessingStatus getMessageProcessingStatus();   
}
