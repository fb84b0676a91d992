package com.pritario.bpo.rcutil.edifact.common.db.jdbc;

import com.pritario.bpo.rcutil.edifact.common.db.dbaccess.DbException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Abstraktion eines Datenbankprozedurenaufrufes, bei dem auch mehrere Rückgabeparamter möglich sind.
 */
public class ProcedureTemplate extends JdbcStatement {

	/**
	 * Datenbankverbindung für die Query.
	 */
	private final Connection connection;

	/**
	 * Konstruktor mit der zu verwendenden Datenbankverbindung.
	 * 
	 * Die Verbindung muss dabei schon geöffnet sein und bleibt auch nach Verwendung des Objekts geöffnet. Ein unmittelbarer
	 * Commit erfolgt nicht, so dass kein neuer JdbcHelper erzeugt werden muss, wenn mehrere Aktionen innerhalb einer
	 * Transaktion ausgeführt werden sollen.
	 *
	 * @param connection
	 *            Datenbankverbindung für die Query.
	 */
	public ProcedureTemplate(final Connection connection) {
		this.connection = connection;
	}

	/**
	 * Aufruf der Prozedur mit Parametern, aber ohne weitere Rückgabe als Erfolg / Misserfolg.
	 *
	 * @param procedureName
	 *            Name der Prozedur
	 * @param args
	 *            Aufruf-Parameter
	 * @throws SQLException
	 *             Bei Fehler während des Prozeduraufrus
	 * @throws DbException
	 *             Wenn eines der Parameterobjekte in keinen SQL-Wert abgebildet werden kann
	 */
	public void call(final String procedureName, final Object... args) throws SQLException, DbException {
		// The same hasReturnValue flag must reach both buildCall and set. Otherwise the
		// placeholder positions and the bound indices no longer line up.
		final String callString = buildCall(procedureName, false, args);
		// Try-with-resources closes only the statement. The connection stays open and nothing is
		// committed, so several calls can share one transaction.
		try (final CallableStatement callableStatement = this.connection.prepareCall(callString)) {
			set(callableStatement, false, args);
			callableStatement.execute();
		}
	}

	/**
	 * Prozeduraufruf mit Parametern und zusätzlicher Rückgabe.
	 *
	 * @param procedureName
	 *            Name der Prozedur
	 * @param accessor
	 *            Setzt den Prozedurrückgabetyp => JDBC Typ + ruft den Accessor auf um den entsprechenden Wert auszulesen
	 * @param args
	 *            Aufrufparameter
	 * @param <T>
	 *            Klasse der Rückgabe
	 * @return Rückgabewert der Prozedur
	 * @throws SQLException
	 *             Bei Fehler während des Prozeduraufrus
	 * @throws DbException
	 *             Meldung über einen Fehler anderer Art
	 */
	public <T> T callWithReturn(final String procedureName, final OutParameterAccessor<T> accessor, final Object... args)
			throws SQLException, DbException {

		final String callString = buildCall(procedureName, true, args);
		try (final CallableStatement callableStatement = this.connection.prepareCall(callString)) {
			set(callableStatement, true, args);
			// The "?=" placeholder is index 1. It is registered as an out parameter before execute
			// and read from the same index afterwards.
			accessor.registerOutParameter(callableStatement, 1);
			callableStatement.execute();
			return accessor.getValue(callableStatement, 1);
		}
	}

	private void set(final CallableStatement callableStatement, final boolean hasReturnValue, final Object... args)
			throws SQLException, DbException {

		if (args != null && args.length > 0) {
			// With a return value, JDBC index 1 is taken by "?=", so the arguments bind from index
			// 2. Without one they bind from index 1.
			int i = hasReturnValue ? 2 : 1;
			for (final Object arg : args) {
				setStatementValue(callableStatement, i, arg);
				++i;
			}
		}
	}

	private String buildCall(final String procedureName, final boolean hasReturnValue, final Object... args) {

		final StringBuilder call = new StringBuilder();
		call.append("{");
		if (hasReturnValue) {
			call.append("?=");
		}
		call.append("call ").append(procedureName);
		if (args != null && args.length > 0) {
			call.append("(");
			// Writes one "?" per argument, separated by ", ". Three arguments give "{call p(?, ?,
			// ?)}", or "{?=call p(?, ?, ?)}" with a return value. With no arguments the
			// parentheses are left out: "{call p}".
			for (int i = args.length; i > 0; --i) {
				call.append("?");
				if (i > 1) {
					call.append(", ");
				}
			}
			call.append(")");
		}
		call.append("}");
		return call.toString();
	}
}
