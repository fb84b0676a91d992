package com.pritario.bpo.rcutil.edifact.importer.db;

import com.pritario.bpo.rcutil.edifact.common.db.dbaccess.DbException;

/**
 * Utility interface to mark a class as being able to control database (or
 * other) transactions.
 *
 */
public interface Transactional {
	/**
	 * Marks the beginning of a database transaction.
	 *
	 * @throws DbException on DB errors.
	 */
	void beginTransaction() throws DbException;

	/**
	 * Marks the end of a database transaction and commits it.
	 *
	 * @throws DbException on DB errors.
	 */
	void commitTransaction() throws DbException;

	/**
	 * Marks the end of a database transaction and rolls it back.
	 *
	 * @throws DbException on DB errors.
	 */
	void rollbackTransaction() throws DbException;
}
