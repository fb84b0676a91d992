package com.pritario.bpo.rcutil.edifact.importer.storage;

import com.pritario.bpo.rcutil.edifact.importer.bufferbuilding.MessageBuffer;
import com.pritario.bpo.rcutil.edifact.importer.recordvalue.RecordData;
import com.pritario.bpo.rcutil.edifact.importer.status.ProcessingStatus;

import java.util.Collection;

/**
 * Storage of one interchange's processing results: status entries, the interchange itself, message
 * records and message buffers. Every call takes the ProcessingStatus of the interchange being
 * processed.
 */
public interface Storage {
	/**
	 * Speichert einen oder mehrere Statuseinträge für ein übergebenes Interchange
	 */
	void storeStatus(ProcessingStatus processingStatus);

	/**
	 * Speichert ein übergebenes Interchange
	 */
	void storeInterchange(ProcessingStatus processingStatus);
	
	/**
	 * Speichert eine Edifact-Nachricht. Ist dabei ignoreMessage true, werden die Daten außerhalb der Kopftabellen
	 * behandelt, als wären sie niemals verarbeitet worden.
	 */
	void storeMessage(ProcessingStatus processingStatus, boolean ignoreMessage, Collection<RecordData> records);


	/**
	 * Speichert die Puffer
	 */
	void storeBuffers(ProcessingStatus processingStatus, MessageBuffer messageBuffer);
}
