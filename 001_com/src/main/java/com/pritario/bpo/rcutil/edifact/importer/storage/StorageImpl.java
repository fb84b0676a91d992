/*
 * Persists the import state of an interchange through a DbStoringInterface, running each database
 * step as its own named TransactionRunner operation. Every method builds a runnable whose run
 * delegates to the matching DbStoringInterface call and whose onException passes the operation
 * name and exception on, so that the StatusManager of the given ProcessingStatus aborts the
 * interchange with the text "<operation name>: DB-Fehler". storeInterchange runs two operations in
 * order: the errors first, then the interchange entry itself. storeMessage may first mark records
 * as not dirty before handing them to storeRecords.
 */
package com.pritario.bpo.rcutil.edifact.importer.storage;

import com.pritario.bpo.rcutil.edifact.common.db.dbaccess.DbException;
import com.pritario.bpo.rcutil.edifact.importer.bufferbuilding.MessageBuffer;
import com.pritario.bpo.rcutil.edifact.importer.db.DbStoringInterface;
import com.pritario.bpo.rcutil.edifact.importer.db.TransactionRunner;
import com.pritario.bpo.rcutil.edifact.importer.error.DataError;
import com.pritario.bpo.rcutil.edifact.importer.model.Interchange;
import com.pritario.bpo.rcutil.edifact.importer.recordvalue.RecordData;
import com.pritario.bpo.rcutil.edifact.importer.status.ProcessingStatus;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorageImpl implements Storage {
	private static final Logger log = LoggerFactory.getLogger(StorageImpl.class);

	private final DbStoringInterface dbStoringInterface;

	public StorageImpl(DbStoringInterface dbStoringInterface) {
		this.dbStoringInterface = dbStoringInterface;
	}

	/**
	 * Stores the interchange's status through one runner; a failure aborts the interchange via the
	 * shared helper.
	 */
	@Override
	public void storeStatus(ProcessingStatus processingStatus) {
		Interchange interchange = processingStatus.getInterchange();
		new TransactionRunner("Status des Protokolleintrags speichern", dbStoringInterface,
				new TransactionRunner.TransactionRunnable() {
					@Override
					public void run() throws DbException {
						dbStoringInterface.storeStatus(interchange);
					}

					@Override
					public void onException(String operationName, Exception e) {
						abortInterchangeOnException(operationName, e, processingStatus, interchange);
					}
				}).execute();
	}

	@Override
	public void storeMessage(ProcessingStatus processingStatus, boolean ignoreMessage, Collection<RecordData> records) {
		// Only records outside header tables lose their dirty flag here; header-table records keep
		// theirs. The whole collection is still passed to storeRecords afterwards.
		if (ignoreMessage) {
			// In diesem Fall werden die Daten so behandelt, als seien sie nie verarbeitet worden.
			for (RecordData recordData : records) {
				if (!recordData.getTable().isHeaderTable()) {
					recordData.setDirty(false);
				}
			}
		}

		new TransactionRunner("Speichern der Nachrichtensätze", dbStoringInterface,
				new TransactionRunner.TransactionRunnable() {
					@Override
					public void run() throws DbException {
						if (dbStoringInterface != null) {
							dbStoringInterface.storeRecords(records);
						}
					}

					@Override
					public void onException(String operationName, Exception e) {
						// Unlike the other operations, this failure path aborts the interchange
						// directly and prints nothing to System.out.
						Interchange interchange = processingStatus.getInterchange();
						processingStatus.getStatusManager()
								.abortInterchange(interchange, operationName + ": DB-Fehler", e);
					}
				}).execute();
	}

	@Override
	public void storeInterchange(ProcessingStatus processingStatus) {
		if (dbStoringInterface != null) {
			Interchange interchange = processingStatus.getInterchange();
			// A clean interchange is skipped entirely, so neither its errors nor its log entry are
			// written.
			if (!interchange.isDirty()) {
				return;
			}

			// The error collection is read once, before either runner executes.
			Collection<DataError> errors = processingStatus.getErrors().getErrors();

			new TransactionRunner("Speichern der Fehler", dbStoringInterface,
					new TransactionRunner.TransactionRunnable() {
						@Override
						public void run() throws DbException {
							// The abort flag is read when run executes, so an abort raised earlier
							// in this import is passed on to storeErrors.
							dbStoringInterface.storeErrors(interchange, errors,
									processingStatus.getStatusManager().isAbortInterchange());
						}

						@Override
						public void onException(String operationName, Exception e) {
							abortInterchangeOnException(operationName, e, processingStatus, interchange);
						}
					}).execute();

			// The log entry is written in a separate runner after the errors, so each step is its
			// own named operation.
			new TransactionRunner("Speichern des Protokolleintrags", dbStoringInterface,
					new TransactionRunner.TransactionRunnable() {
						@Override
						public void run() throws DbException {
							dbStoringInterface.storeInterchange(interchange);
						}

						@Override
						public void onException(String operationName, Exception e) {
							abortInterchangeOnException(operationName, e, processingStatus, interchange);
						}
					}).execute();
		}
	}

	@Override
	public void storeBuffers(ProcessingStatus processingStatus, MessageBuffer messageBuffer) {
		new TransactionRunner("Speichern der Nachrichtenpuffer", dbStoringInterface,
				new TransactionRunner.TransactionRunnable() {
					@Override
					public void run() throws DbException {
						dbStoringInterface.storeBuffers(messageBuffer);
					}

					@Override
					public void onException(String operationName, Exception e) {
						abortInterchangeOnException(operationName, e, processingStatus, messageBuffer.getInterchange());
					}
				}).execute();
	}

	/**
	 * Shared failure path: prints the operation name and, if present, the stack trace to
	 * System.out, then aborts the interchange with the same "DB-Fehler" text that storeMessage
	 * uses.
	 */
	private static void abortInterchangeOnException(String operationName, Exception e,
													ProcessingStatus processingStatus,
													Interchange interchange) {
		System.out.println(operationName + ": DB-Fehler");
		if (e != null) {
			e.printStackTrace(System.out);
		}

		processingStatus.getStatusManager().abortInterchange(interchange, operationName + ": DB-Fehler", e);
	}
}
