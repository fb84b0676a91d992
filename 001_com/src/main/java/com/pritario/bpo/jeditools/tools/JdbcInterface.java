/*
 * Wraps one JDBC Connection, builds prepared SELECT, INSERT, UPDATE and DELETE statements, and
 * reads results as lists of maps. Write statements get their SQL from createStatement, which
 * registers each column through newCol so that a named value from a ParamBuilder finds its
 * placeholder index. A write statement is prepared again whenever it was closed. SELECT statements
 * bind their arguments by position and return each row as a map keyed by upper-cased column
 * labels. Both kinds close their PreparedStatement after each run unless keepStatementOpen is set,
 * and only close() closes the Connection.
 */
package com.pritario.bpo.jeditools.tools;

import de.miroria.tools.Objects;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Einfache JDBC-Schnittstelle aehnlich Springs JdbcTemplate.<br/>
 * Die Statements werden direkt gehalten und koennen nachher wieder einzeln geschlossen werden.<br/>
 */
public class JdbcInterface {
	private static final Logger log = LoggerFactory.getLogger(JdbcInterface.class);

	/**
	 * Allow Overriding support for subclasses
	 */
	protected Logger getLogger() {
		return log;
	}


	// =========================================================================
	// Like Springs JDBC Template
	// -------------------------------------------------------------------------
	private final Connection con;

	/**
	 * Returns the current schema. If getSchema throws anything, including an Error, it falls back
	 * to the metadata user name, and a null connection or a second failure gives "".
	 */
	public final String getSchema() {
		if (con == null) return "";
		try {
			return Tools.nvl(con.getSchema(), "");
		}
		catch (Throwable e) {
			try {
				DatabaseMetaData metaData = con.getMetaData();
				return metaData != null ? Tools.nvl(metaData.getUserName(), "") : "";
			}
			catch (Throwable ex) {
				return "";
			}
		}
	}

	public SelectStatement createSelect(String statement) {
		// Each call prepares a new PreparedStatement. Since keepStatementOpen starts false and
		// SelectStatement offers no setter, the returned statement closes itself after its first
		// execute.
		return new SelectStatementImpl(getLogger(), con).select(statement);
	}

	public InsertStatement createInsert(String tableName, List<String> columns) {
		InsertStatement insertStatement = new InsertStatement(getLogger(), con, tableName, columns);
		// Preparing here builds the SQL at once, so getStatement is filled in and SQL errors
		// surface as JdbcInterfaceException at creation instead of at the first execute.
		insertStatement.prepare();
		return insertStatement;
	}

	public UpdateStatement createUpdate(String tableName, List<String> columns, Set<String> filterColumns) {
		UpdateStatement updateStatement = new UpdateStatement(getLogger(), con, tableName, columns, filterColumns);
		updateStatement.prepare();
		return updateStatement;
	}

	public DeleteStatement createDelete(String tableName, Set<String> filterColumns) {
		DeleteStatement deleteStatement = new DeleteStatement(getLogger(), con, tableName, filterColumns);
		deleteStatement.prepare();
		return deleteStatement;
	}

	// =========================================================================
	// =========================================================================
	// =========================================================================
	// Convenience Methods

	@SuppressWarnings("BroadCatchBlock")
	public int queryForInt(String statement, Object... args) {
		SelectStatement select = createSelect(statement);
		// Reads column 0 of the first row, and gives -1 when there is no row, the value is NULL or
		// Tools.asInt yields null.
		Integer integer = Tools.asInt(select.read(0, args));
		return integer == null ? -1 : integer;
	}

	@SuppressWarnings("BroadCatchBlock")
	public <T> T queryForObject(String statement, Class<T> type, Object... args) {
		SelectStatement select = createSelect(statement);
		// A missing row and a NULL value both give null; only a non-null value that Tools.convert
		// cannot turn into type throws.
		Object o = select.read(0, args);
		if (o == null) return null;
		T converted = Tools.convert(o, type);
		if (converted == null) throw new JdbcInterfaceException(getLogger(), "Error casting data.", statement);
		return converted;
	}

	@SuppressWarnings("BroadCatchBlock")
	public List<Map<String, Object>> queryForList(String statement, Object... args) {
		SelectStatement select = createSelect(statement);
		// Loads every row into memory at once.
		return select.readAll(args);
	}

	public void close() {
		try {
			// Skips closing an already closed connection and rethrows a close failure unchecked.
			if (con != null && !con.isClosed()) con.close();
		}
		catch (SQLException e) {
			throw new RuntimeException("Error while closing Connection.", e);
		}
	}

	public JdbcInterface(Connection con) {
		this.con = con;
	}

	// =========================================================================
	// =========================================================================
	// =========================================================================
	// SQL Classes

	public static final class JdbcInterfaceException extends RuntimeException {
		/**
		 * Logs the message and the SQL at error level while the exception is built, so each throw
		 * is logged once without the caller doing so.
		 */
		public JdbcInterfaceException(Logger log, String message, String statement, SQLException cause) {
			super(message + "\n" + statement, cause);
			log.error(message + "\n" + statement, cause);
		}

		public JdbcInterfaceException(Logger log, String message, String statement) {
			super(message + "\n" + statement);
			log.error(message + "\n" + statement);
		}
	}

	public static final class ParamBuilder {
		private final WriteStatement statement;
		private final Map<String, Object> params = new HashMap<>();

		/**
		 * Upper-cases the name and accepts it only if it is one of the statement's columns,
		 * otherwise it throws. A repeated name keeps the last value.
		 */
		public ParamBuilder add(String param, Object value) {
			String p = String.valueOf(param).toUpperCase();
			if (!statement.columns.contains(p)) throw new JdbcInterfaceException(statement.log, "Unknown parameter '" + p + "' used.", statement.statement);
			params.put(p, value);
			return this;
		}

		public Map<String, Object> getParams() {
			// Hands out a read-only view, so execute sees the values but cannot change the
			// builder.
			return Collections.unmodifiableMap(params);
		}

		private ParamBuilder(WriteStatement statement) {
			this.statement = statement;
		}
	}

	public static final class DeleteStatement extends WriteStatement {

		public DeleteStatement(Logger log, Connection connection, String tableName, Set<String> filterColumns) {
			// The filter columns are the only columns, so each one is both a where condition and a
			// parameter. Their order follows the set's iteration, which is harmless because values
			// are bound by name.
			super(log, connection, tableName, new ArrayList<>(filterColumns));
		}

		@Override
		protected String createStatement() {
			StringBuilder whereStr = new StringBuilder();
			// For example, filter {"id"} on table T gives "delete from T where ID = ? ".
			for (String fCol : getColumns()) {
				whereStr.append("and ").append(newCol(fCol)).append(" = ? ");
			}
			return "delete from " + getTableName() + " where " + whereStr.toString().replaceFirst("and ", "");
		}

	}

	public static final class UpdateStatement extends WriteStatement {
		/**
		 * Stored upper-cased so they compare directly with the upper-cased columns.
		 */
		private final Set<String> filterColumns = new HashSet<>();

		public UpdateStatement(Logger log, Connection connection, String tableName, List<String> columns, Set<String> filterColumns) {
			super(log, connection, tableName, columns);
			for (String fCol : filterColumns) {
				this.filterColumns.add(String.valueOf(fCol).toUpperCase());
			}
		}

		@Override
		protected String createStatement() {
			StringBuilder setStr = new StringBuilder();
			StringBuilder whereStr = new StringBuilder();
			// Splits columns into set columns and where columns. A filter column that is not also
			// in columns never appears in the SQL and cannot be passed as a parameter.
			List<String> cols = Objects.grep(getColumns(), column -> !filterColumns.contains(String.valueOf(column).toUpperCase()));
			List<String> fCols = Objects.grep(getColumns(), column -> filterColumns.contains(String.valueOf(column).toUpperCase()));
			// Set columns go through newCol before the where columns, so indexes follow
			// placeholder order: columns [id, name] with filter {id} give "update T set NAME = ?
			// where ID = ? ", with NAME at 1 and ID at 2.
			for (String col : cols) {
				setStr.append(", ").append(newCol(col)).append(" = ?");
			}
			for (String fCol : fCols) {
				whereStr.append("and ").append(newCol(fCol)).append(" = ? ");
			}
			return "update " + getTableName() + " set " + setStr.toString().replaceFirst(", ", "")
					+ " where " + whereStr.toString().replaceFirst("and ", "");
		}

	}

	public static final class InsertStatement extends WriteStatement {

		public InsertStatement(Logger log, Connection connection, String tableName, List<String> columns) {
			super(log, connection, tableName, columns);
		}

		@Override
		protected String createStatement() {
			// For example, columns [a, b] on table T give "insert into T (A, B) values (?, ?)",
			// with A at index 1 and B at index 2.
			StringBuilder cols = new StringBuilder();
			StringBuilder placeholders = new StringBuilder();
			for (String column : getColumns()) {
				String col = newCol(column);
				cols.append(", ").append(col);
				placeholders.append(", ?");
			}
			String colStr = cols.toString().replaceFirst(", ", "");
			String placeholderStr = placeholders.toString().replaceFirst(", ", "");
			return "insert into " + getTableName() + " (" + colStr + ") values (" + placeholderStr + ")";
		}

	}

	/**
	 * Base for the write statements, holding the upper-cased columns, the column-to-placeholder
	 * map that newCol fills, and the current PreparedStatement, which is reused while
	 * keepStatementOpen is true and prepared again otherwise.
	 */
	protected static abstract class WriteStatement {
		private final Logger log;
		private final Connection connection;
		private final String tableName;
		private final List<String> columns = new ArrayList<>();
		/**
		 * Filled only through newCol during createStatement; execute looks each parameter up here
		 * to find its 1-based placeholder.
		 */
		private final Map<String, Integer> colIndexes = new HashMap<>();
		private PreparedStatement ps;
		private String statement;
		private boolean keepStatementOpen = false;

		protected WriteStatement(Logger log, Connection connection, String tableName, List<String> columns) {
			this.log = log;
			this.connection = connection;
			this.tableName = tableName;
			for (String column : columns) {
				this.columns.add(String.valueOf(column).toUpperCase());
			}
		}

		protected List<String> getColumns() {
			return Collections.unmodifiableList(columns);
		}

		protected abstract String createStatement();

		protected final String newCol(String column) {
			String col = String.valueOf(column).toUpperCase();
			// The index is the number of columns registered so far plus one, so it matches the
			// order in which createStatement writes its placeholders.
			colIndexes.put(col, colIndexes.size() + 1);
			return col;
		}

		public final void prepare() {
			// Must be cleared first, because createStatement registers the columns again and old
			// entries would shift every new index.
			colIndexes.clear();
			statement = createStatement();
			try {
				Connection c = getConnection();
				// With a null connection ps stays null, and execute then binds and runs nothing.
				if (c != null) ps = c.prepareStatement(getStatement());
			}
			catch (SQLException e) {
				throw new JdbcInterfaceException(log, "Error while preparing statement.", getStatement(), e);
			}
		}

		public ParamBuilder createParamBuilder() {
			return new ParamBuilder(this);
		}

		public final void execute(String param, Object value) {
			ParamBuilder pb = createParamBuilder();
			pb.add(param, value);
			execute(pb);
		}

		public final void execute(ParamBuilder paramBuilder) {
			execute(paramBuilder.getParams());
		}

		private void execute(Map<String, Object> args) {
			try {
				// This is how a statement closed after its last run is reused: the SQL and indexes
				// are rebuilt and a fresh PreparedStatement is made.
				if (ps == null || ps.isClosed()) prepare();
				if (ps != null) {
					// Clearing removes the previous run's values, so only the parameters given now
					// are bound.
					ps.clearParameters();
					for (Map.Entry<String, Object> entry : args.entrySet()) {
						ps.setObject(colIndexes.get(String.valueOf(entry.getKey()).toUpperCase()), entry.getValue());
					}
					try {
						ps.execute();
					}
					finally {
						// Closes the statement even when execute fails, unless keepStatementOpen
						// is set.
						if (!isKeepStatementOpen()) close();
					}
				}
			}
			catch (SQLException e) {
				throw new JdbcInterfaceException(log, "Error while executing statement.", getStatement(), e);
			}
		}

		public final void commit() {
			try {
				// Commits only when auto-commit is off, since with auto-commit every execute is
				// already committed.
				if (connection != null && ! connection.getAutoCommit()) connection.commit();
			}
			catch (SQLException e) {
				throw new JdbcInterfaceException(log, "Error while commiting Data.", getStatement(), e);
			}
		}

		public final void close() {
			try {
				// A close error is only logged, so it never hides the outcome of execute.
				if (ps != null && !ps.isClosed()) ps.close();
			} catch (SQLException e) {
				log.error("Error while closing statement.", e);
			}
		}

		protected Connection getConnection() {
			return connection;
		}

		protected String getTableName() {
			return tableName;
		}

		protected PreparedStatement getPs() {
			return ps;
		}

		public String getStatement() {
			return statement;
		}

		public boolean isKeepStatementOpen() {
			return keepStatementOpen;
		}

		public void setKeepStatementOpen(boolean keepStatementOpen) {
			this.keepStatementOpen = keepStatementOpen;
		}
	}

	private static class SelectStatementImpl implements SelectStatement {
		private final Logger log;
		private final Connection connection;
		private String statement = null;
		private PreparedStatement ps = null;
		private boolean keepStatementOpen = false;

		/**
		 * Resets keepStatementOpen to false, so each newly selected statement closes after its
		 * first run.
		 */
		private SelectStatement select(String statement) {
			try {
				this.statement = statement;
				if (connection != null) ps = connection.prepareStatement(this.statement);
				keepStatementOpen = false;
				return this;
			}
			catch (SQLException e) {
				throw new JdbcInterfaceException(log, "Error while defining statement.", this.statement, e);
			}
		}

		@Override
		@SuppressWarnings("BroadCatchBlock")
		public final <T> T execute(ResultProcessor<T> resultProcessor, Object... args) {
			T result = null;
			try {
				if (ps != null) {
					ps.clearParameters();
					int idx = 1;
					// Binds the arguments by position from index 1, and treats a null varargs
					// array as no arguments.
					for (Object arg : args == null ? Collections.emptyList() : Arrays.asList(args)) {
						ps.setObject(idx++, arg);
					}
					ResultSet resultSet = ps.executeQuery();
					if (resultSet != null) {
						result = resultProcessor.processResult(resultSet);
						// Closes the ResultSet right after processing, so a processor must copy
						// what it needs rather than keep the set.
						try { resultSet.close(); } catch (SQLException e) { log.warn("Exception while closing ResultSet.", e); }
					}
					if (!isKeepStatementOpen()) close();
				}
				return result;
			}
			catch (SQLException e) {
				throw new JdbcInterfaceException(log, "Error executing statement.", statement, e);
			}
			finally {
				// Also closes on the exception path; after a normal close, the isClosed check
				// skips the second close.
				if (ps != null && !isKeepStatementOpen()) close();
			}
		}

		public final void close() {
			try {
				if (! ps.isClosed()) ps.close();
			} catch (SQLException e) {
				log.error("Error while closing statement.", e);
			}
		}

		private SelectStatementImpl(Logger log, Connection connection) {
			this.log = log;
			this.connection = connection;
		}

		@Override
		public Logger getLog() {
			return log;
		}

		public boolean isKeepStatementOpen() {
			return keepStatementOpen;
		}

		public void setKeepStatementOpen(boolean keepStatementOpen) {
			this.keepStatementOpen = keepStatementOpen;
		}

	}

	public interface SelectStatement {

		<T> T execute(ResultProcessor<T> resultProcessor, Object... args);

		Logger getLog();

		/**
		 * Copies each row into a map keyed by upper-cased column label, in column order. Because
		 * the ResultSet is closed afterwards, these maps are the only lasting copy.
		 */
		default List<Map<String, Object>> readAll(Object... args) {
			return execute(resultSet -> {
				if (resultSet != null) {
					try {
						List<Map<String, Object>> result = new ArrayList<>();
						ResultSetMetaData mData = resultSet.getMetaData();
						while (resultSet.next()) {
							// Spaltennamen werden case-insensitiv nachgeschlagen
							Map<String, Object> line = new LinkedHashMap<String, Object>() {
								@Override public Object get(Object key) { return super.get(key instanceof String ? String.valueOf(key).toUpperCase() : key); }
								@Override public boolean containsKey(Object key) { return super.containsKey(key instanceof String ? String.valueOf(key).toUpperCase() : key); }
							};
							for (int c = 1; c <= mData.getColumnCount(); c++) {
								// Uses labels (aliases) rather than column names, upper-cased so
								// the overridden get and containsKey match any spelling. If two
								// columns share a label, only the later value is kept.
								line.put(mData.getColumnLabel(c).toUpperCase(), resultSet.getObject(c));
							}
							result.add(line);
						}
						return result;
					}
					catch (SQLException e) {
						// A read error is logged and thrown, so it is not taken for an empty result.
						throw new JdbcInterfaceException(getLog(), "Error reading from DB.", null, e);
					}
				}
				return Collections.emptyList();
			}, args);
		}

		/**
		 * Reads the whole result and returns its first row, or an empty map when there are no
		 * rows.
		 */
		default Map<String, Object> readFirstRow(Object... args) {
			List<Map<String, Object>> all = readAll(args);
			return !all.isEmpty() ? all.get(0) : Collections.emptyMap();
		}

		default Object read(/*ColumnName*/String column, Object... args) {
			// For example, read("name") looks up key "NAME", and a missing column or no row gives
			// null.
			return readFirstRow(args).get(String.valueOf(column).toUpperCase());
		}

		default Object read(/*ColumnIndex*/int column, Object... args) {
			// Relies on the row map keeping column order, so column 0 is the first selected
			// column; an index outside 0..size-1 gives null.
			List<Map.Entry<String, Object>> entries = new ArrayList<>(readFirstRow(args).entrySet());
			return column > -1 && column < entries.size() ? entries.get(column).getValue() : null;
		}

		interface ResultProcessor<T> {
			/**
			 * Gets the open ResultSet inside execute, and whatever it returns becomes the result
			 * of execute.
			 */
			T processResult(ResultSet resultSet);
		}

	}

}
