/*
 * Writes one log entry to the database by calling the stored procedure
 * CTRL_IMPORT_EXPORT_LOG_HANDLE.p_log with six string parameters, using the connection inherited
 * from JdbcAccessor. Read-only instances write nothing. SQL failures are printed to standard error
 * instead of being thrown.
 */
package com.pritario.bpo.rcutil.edifact.common.db.jdbc;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * Zugriffsklasse fuer rcUtil Control und edecc tables.
 */
public class RcutilJdbcAccessor extends JdbcAccessor {

	/**
	 * Konstruktor.
	 *
	 * @param readOnly
	 *            true:  Es sind keine Schreibzugriffe möglich.
	 *            false: Es können Schreibzugriffe erfolgen.
	 */
	public RcutilJdbcAccessor(final boolean readOnly) {
		super(readOnly);
	}

	@Override
	public void writeLogEntry(final String dbLevel, final String logName, final String text, final String transactionId, final String prtId, final Throwable throwable) {
		// A read-only accessor returns before any statement is prepared.
		if (isReadOnly()) {
			return;
		}

		try (final CallableStatement callableStatement = getConnection().prepareCall("{call CTRL_IMPORT_EXPORT_LOG_HANDLE.p_log(?, ?, ?, ?, ?, ?)}")) {

			callableStatement.setString(1, dbLevel);
			// The name is cut to 100 characters, and the text and stack trace to 4000 each; for
			// example, a 4100-character text keeps its first 4000. logName and text must not be
			// null, because length() is called on them.
			callableStatement.setString(2, logName.length() > 100
					? logName.substring(0, 100)
					: logName);
			callableStatement.setString(3, text.length() > 4000
					? text.substring(0, 4000)
					: text);
			if (throwable != null) {
				// The full stack trace is rendered into a string through a PrintWriter over a
				// StringWriter.
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				throwable.printStackTrace(pw);
				pw.close();
				final String stackTrace = sw.toString();
				callableStatement.setString(4, stackTrace.length() > 4000
						? stackTrace.substring(0, 4000)
						: stackTrace);
			} else {
				// A missing throwable, transaction id or prtId is passed as an empty string, not
				// as SQL NULL.
				callableStatement.setString(4, "");
			}
			if (transactionId != null) {
				callableStatement.setString(5, transactionId);
			} else {
				callableStatement.setString(5, "");
			}
			if (prtId != null) {
				callableStatement.setString(6, prtId);
			} else {
				callableStatement.setString(6, "");
			}
			callableStatement.execute();
		} catch (final SQLException e) {
			// TODO diese ausgaben durch logger ersetzen
			System.err.println("Datenbankfehler beim Schreiben eines Log-Eintrages");
			e.printStackTrace(System.err);
		}
	}

}
