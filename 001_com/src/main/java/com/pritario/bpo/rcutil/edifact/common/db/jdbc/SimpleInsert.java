package com.pritario.bpo.rcutil.edifact.common.db.jdbc;

import com.pritario.bpo.rcutil.edifact.common.db.dbaccess.DbException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Abstraktion eines INSERT-Statements.
 */
@SuppressWarnings("PMD.CommentRequired")
public class SimpleInsert extends JdbcStatement {

	private final Connection connection;

	/**
	 * Stays null until withTableName is called. Building a statement before that puts the text
	 * "null" in the table position.
	 */
	private String tableName = null;

	/**
	 * Null until usingGeneratedKeyColumns is called. Only executeAndReturnKey passes it to
	 * prepareStatement.
	 */
	private String[] generatedKeyColumns;

	/**
	 * Konstruktor mit der zu verwendenden Datenbankverbindung.
	 *
	 * Die Verbindung muss dabei schon geöffnet sein und bleibt auch nach Verwendung
	 * des Objekts geöffnet. Ein unmittelbarer Commit erfolgt nicht, so dass kein
	 * neuer SimpleInsert erzeugt werden muss, wenn mehrere Aktionen innerhalb einer
	 * Transaktion ausgeführt werden sollen (auch mit unterschiedlichen
	 * Tabellennamen).
	 *
	 * @param connection
	 *            Datenbankverbindung für den Insert.
	 */
	public SimpleInsert(final Connection connection) {
		this.connection = connection;
	}

	public SimpleInsert withTableName(final String tableName) {
		this.tableName = tableName;
		return this;
	}

	/**
	 * Spalten, die in der Tabelle automatisch generiert werden und aus dem
	 * Generated-Key-ResultSet ausgelesen werden sollen
	 *
	 * @param generatedKeyColumns
	 *            Namen der Spalten
	 * @return this
	 */
	public SimpleInsert usingGeneratedKeyColumns(final String... generatedKeyColumns) {
		// A null or empty varargs array yields an empty array, never null. The names are copied,
		// so later changes to the caller's array have no effect.
		final int size = generatedKeyColumns != null
				? generatedKeyColumns.length
				: 0;
		this.generatedKeyColumns = new String[size];
		if (size > 0) {
			System.arraycopy(generatedKeyColumns, 0, this.generatedKeyColumns, 0, size);
		}
		return this;
	}

	public Object executeAndReturnKey(final Map<String, ?> args) throws SQLException, DbException {
		// All key variants read column index 1 of the generated-keys result, whatever name or
		// order generatedKeyColumns lists.
		return executeAndReturnKey(args, ResultSet::getObject);
	}

	public long executeAndReturnNumberKey(final Map<String, ?> args) throws SQLException, DbException {
		return executeAndReturnKey(args, ResultSet::getLong);
	}

	public <T> T executeAndReturnKey(final Map<String, ?> args, final ColumnIndexResultValueExtractor<T> valueExctractor)
			throws SQLException, DbException {
		// Erzeugen
		final StringBuilder builder = new StringBuilder();
		final List<?> params = buildQuery(args, builder);

		// Ausführen
		try (final PreparedStatement preparedStatement = this.connection.prepareStatement(builder.toString(), this.generatedKeyColumns)) {
			prepareStatement(preparedStatement, params);
			preparedStatement.execute();
			try (final ResultSet generatedKeys = preparedStatement.getGeneratedKeys()) {
				// Only the first row is read. No row, or a null value in it, falls through to the
				// DbException once statement and result set are closed.
				if (generatedKeys.next()) {
					final T result = valueExctractor.getResultValue(generatedKeys, 1);
					if (result != null) {
						return result;
					}
				}
			}
		}
		throw new DbException("Beim Insert erzeugter Schlüssel konnte nicht ermittelt werden");
	}

	public int execute(final Map<String, ?> args) throws SQLException, DbException {
		// Erzeugen
		final StringBuilder builder = new StringBuilder();
		final List<?> params = buildQuery(args, builder);

		// Ausführen
		try (final PreparedStatement preparedStatement = this.connection.prepareStatement(builder.toString())) {
			prepareStatement(preparedStatement, params);
			// Returns the affected row count. Generated keys are not requested here.
			return preparedStatement.executeUpdate();
		}
	}

	private List<?> buildQuery(final Map<String, ?> args, final StringBuilder builder) {
		// Map keys go into the SQL text unchanged as column names, and only the values are bound.
		// {A=1, B=2} on table T gives "INSERT INTO T (A,B) VALUES (?,?)" with params [1, 2]. An
		// empty map gives "() VALUES ()".
		builder.append("INSERT INTO ").append(this.tableName).append(" (");
		final StringBuilder paramBuilder = new StringBuilder();
		final List<Object> params = new ArrayList<>(args.size());
		boolean first = true;
		for (final Map.Entry<String, ?> entry : args.entrySet()) {
			if (!first) {
				builder.append(',');
				paramBuilder.append(',');
			} else {
				first = false;
			}
			builder.append(entry.getKey());
			paramBuilder.append('?');
			params.add(entry.getValue());
		}
		builder.append(") VALUES (").append(paramBuilder).append(')');
		return params;
	}

}
