package com.pritario.bpo.rcutil.edifact.importer.db;

import com.pritario.bpo.rcutil.edifact.common.db.dbaccess.DbException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to run code inside a DB transaction and handle exceptions.
 *
 * The TransactionRunner begins and commits the transaction via Transactional,
 * runs the TransactionRunnable in between, calls
 * Transactional#rollbackTransaction on any exception and reports the
 * exception to the TransactionRunnable.
 *
 */
public class TransactionRunner {
	private static final Logger log = LoggerFactory.getLogger(TransactionRunner.class);

	/**
	 * Runnable to be used with a DB transaction, handling Exceptions by calling
	 * onException.
	 */
	public interface TransactionRunnable {
		/**
		 * Called by TransactionRunner to execute work inside a DB transaction.
		 *
		 * @throws DbException on DB errors.
		 */
		void run() throws DbException;

		/**
		 * Called by TransactionRunner when an exception occurred while beginning
		 * the transaction or running the work inside it.
		 *
		 * @param action the action description to print to log entries.
		 * @param exception the Exception that occurred.
		 */
		void onException(String action, Exception exception);
	}

	private final String action;
	private final Transactional transactional;
	private final TransactionRunnable runnable;

	/**
	 * Creates a new TransactionRunner ready to be run.
	 *
	 * @param action the action description to print to log entries.
	 * @param transactional the Transactional implementor for starting/
	 *                      committing/rolling back transactions.
	 * @param runnable The TransactionRunnable to pass work to.
	 */
	public TransactionRunner(String action, Transactional transactional, TransactionRunnable runnable) {
		this.action = action;
		this.transactional = transactional;
		this.runnable = runnable;
	}

	/**
	 * Executes the TransactionRunnable in a DB transaction as described in the TransactionRunner
	 * description.
	 */
	public void execute() {
		// execute never throws a checked exception; callers learn of failures only through
		// onException.
		try {
			// If beginning fails, the outer catch calls onException and no rollback is attempted.
			transactional.beginTransaction();
			try {
				runnable.run();
				// Commit sits inside the inner try, so a failing commit is reported and rolled
				// back like a failing run.
				transactional.commitTransaction();
			} catch (Exception e) {
				if (e instanceof RuntimeException) {
					log.error("RuntimeException in TransactionRunner (" + action + "): ", e);
				} else {
					log.error(action + ": DB-Fehler", e);
				}
				// onException runs before the rollback, while the transaction is still open; a
				// failing rollback is only logged.
				runnable.onException(action, e);

				try {
					transactional.rollbackTransaction();
				} catch (DbException ex) {
					log.error(action + ": DB-Fehler", ex);
				}
			}
		} catch (DbException e) {
			// Beginning the transaction failed.
			runnable.onException(action, e);
		}
	}
}
