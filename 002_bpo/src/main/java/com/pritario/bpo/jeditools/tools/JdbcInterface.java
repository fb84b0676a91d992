/*
 * Wraps one JDBC Connection and builds prepared select, insert, update and delete statements from
 * a table name and column names. Write statements upper-case their columns, generate SQL in
 * createStatement, and record each column's 1-based parameter position through newCol while
 * prepare runs. execute then binds named values from a ParamBuilder by those positions. Selects
 * bind positional arguments and pass the ResultSet to a ResultProcessor. Both kinds close their
 * PreparedStatement after a run unless keepStatementOpen is set, and SQL failures are logged and
 * rethrown as the unchecked JdbcInterfaceException.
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

public class JdbcInterface{

	private static final Logger	log	= LoggerFactory.getLogger(JdbcInterface.class);
	protected Logger getLogger(){
		return log;
	}

	/**
	 * The constructors log the message and SQL text at error level themselves, so each exception
	 * is logged when it is created, even if a caller catches it later.
	 */
	public static final class JdbcInterfaceException extends RuntimeException{
		public JdbcInterfaceException(Logger log, String message, String statement, SQLException cause){
			super(message + "\n" + statement, cause);
			log.error(message + "\n" + statement, cause);
		}
		public JdbcInterfaceException(Logger log, String message, String statement){
			super(message + "\n" + statement);
			log.error(message + "\n" + statement);
		}
	}

	private final Connection		con;

	/**
	 * Tries Connection.getSchema first and, if that throws anything, the metadata user name; a
	 * null connection, null values or a second failure all give an empty string.
	 */
	public final String getSchema(){

		if(con == null){ return ""; }
		try{
			return Tools.nvl(con.getSchema(), "");
		}catch(Throwable e1){
			try{
				final DatabaseMetaData metaData = con.getMetaData();
				return metaData != null ? Tools.nvl(metaData.getUserName(), "") : "";
			}catch(Throwable e2){
				return "";
			}
		}

	}

	/**
	 * The statement is prepared right away; with a null connection no PreparedStatement exists and
	 * execute returns null without touching the database.
	 */
	public SelectStatement createSelect(String statement){
		return new SelectStatementImpl(getLogger(), con).select(statement);
	}

	/**
	 * prepare runs before the statement is returned, so driver errors about the generated SQL can
	 * surface here rather than on first execute.
	 */
	public InsertStatement createInsert(String tableName, List<String> columns){
		final InsertStatement insertStatement = new InsertStatement(getLogger(),
																	con,
																	tableName,
																	columns);
		insertStatement.prepare();
		return insertStatement;
	}

	public UpdateStatement createUpdate(String tableName, List<String> columns,
										Set<String> filterColumns){
		final UpdateStatement updateStatement = new UpdateStatement(getLogger(),
																	con,
																	tableName,
																	columns,
																	filterColumns);
		updateStatement.prepare();
		return updateStatement;
	}

	/**
	 * Collects named values for one execution of a WriteStatement; adding the same name twice
	 * keeps the last value, and getParams exposes the map read-only.
	 */
	public static final class ParamBuilder{
		private final WriteStatement				statement;
		private final Map<String, Object>		params	= new HashMap<>();

		public ParamBuilder add(String param, Object value){
			// String.valueOf turns a null name into "NULL" after upper-casing, so it is rejected
			// unless a column has that name; any unknown name throws before SQL runs.
			param = String.valueOf(param).toUpperCase();
			if(!statement.columns.contains(param)){
				throw new JdbcInterfaceException(statement.log,
												 "Unknown parameter '" + param + "' used.",
												 statement.statement);
			}
			params.put(param, value);
			return this;
		}

		public Map<String, Object> getParams(){
			return Collections.unmodifiableMap(params);
		}

		private ParamBuilder(WriteStatement statement){
			this.statement = statement;
		}
	}

	/**
	 * Columns in filterColumns go to the WHERE clause joined by and, and all others go to SET; for
	 * example, columns [id, name] with filter {id} give update T set NAME = ? where ID = ?.
	 */
	public static final class UpdateStatement extends WriteStatement{

		private final Set<String>	filterColumns	= new HashSet<>();

		public UpdateStatement(Logger log, Connection connection, String tableName, List<String> columns,
								Set<String> filterColumns){

			super(log, connection, tableName, columns);

			for(String fCol : filterColumns){
				this.filterColumns.add(String.valueOf(fCol).toUpperCase());
			}
		}

		@Override
		protected String createStatement(){


			StringBuilder setStr = new StringBuilder();
			StringBuilder whereStr = new StringBuilder();

			// SET columns are registered through newCol before WHERE columns, so parameter indexes
			// run SET first: NAME is 1 and ID is 2 in the example above.
			List<String> cols = Objects.grep(getColumns(),
											 col -> (!filterColumns.contains(String.valueOf(col).toUpperCase())));
			List<String> fCols = Objects.grep(getColumns(),
											  col -> (filterColumns.contains(String.valueOf(col).toUpperCase())));

			for(String col : cols){
				col = newCol(col);
				setStr.append(", ").append(col).append(" = ?");
			}

			for(String fCol : fCols){
				fCol = newCol(fCol);
				whereStr.append("and ").append(fCol).append(" = ? ");
			}

			return "update "
				   + getTableName()
				   + " set "
				   + (setStr.toString().replaceFirst(", ", ""))
				   + " where "
				   + (whereStr.toString().replaceFirst("and ", ""));
		}
	}

	/**
	 * Each column becomes one placeholder in list order; columns [a, b] give insert into T (A, B)
	 * values (?, ?) with A bound at index 1.
	 */
	public static final class InsertStatement extends WriteStatement{
		public InsertStatement(Logger log, Connection connection, String tableName, List<String> columns){
			super(log, connection, tableName, columns);
		}

		@Override
		protected String createStatement(){

			String cols = "",
			placeholders = "",
			col = "";

			for(String column : getColumns()){
				col = newCol(column);
				cols += ", " + col;
				placeholders += ", ?";
			}
			cols = cols.replaceFirst(", ", "");
			placeholders = placeholders.replaceFirst(", ", "");

			return "insert into " + getTableName() + " (" + cols + ") values (" + placeholders + ")";
		}
	}

	/**
	 * Every given column becomes an equality filter joined by and; the set's iteration order,
	 * copied into a list, fixes both the SQL text and the parameter indexes.
	 */
	public static final class DeleteStatement extends WriteStatement{
		public DeleteStatement(Logger log, Connection connection, String tableName, Set<String> filterColumns){
			super(log, connection, tableName, new ArrayList<>(filterColumns));
		}

		@Override
		protected String createStatement(){

			String whereStr = "";

			for(String fCol : getColumns()){
				fCol = newCol(fCol);
				whereStr += "and " + fCol + " = ? ";
			}
			whereStr = whereStr.replaceFirst("and ", "");

			return "delete from " + getTableName() + " where " + whereStr;
		}
	}

	/**
	 * Columns are stored upper-case once here, so ParamBuilder checks and colIndexes lookups
	 * accept any case from the caller.
	 */
	protected static abstract class WriteStatement{

		private final Logger								log;
		private final Connection							connection;
		private final String								tableName;
		private final List<String>							columns			= new ArrayList<>();
		private final Map<String, Integer>					colIndexes		= new HashMap<>();
		private PreparedStatement							ps;
		private String										statement;
		/**
		 * When false, each execute closes the PreparedStatement afterwards and the next execute
		 * prepares it again.
		 */
		private boolean										keepStatementOpen	= false;


		protected WriteStatement(Logger log, Connection connection, String tableName, List<String> columns){
			this.log = log;
			this.connection = connection;
			this.tableName = tableName;

			for(String column : columns){
				this.columns.add(String.valueOf(column).toUpperCase());
			}
		}

		protected List<String> getColumns(){

			return Collections.unmodifiableList(columns);
		}


		protected abstract String createStatement();

		/** Registers the column as the next statement parameter and returns its upper-case name. */
		protected final String newCol(String column){


			column = String.valueOf(column).toUpperCase();
			// The index is the count of already registered columns plus one, so registering A and
			// then B maps A to 1 and B to 2.
			colIndexes.put(column, (colIndexes.size()) + 1);

			return column;
		}

		public final void prepare(){
			// Cleared first because createStatement registers every column again; left filled, a
			// second prepare would no longer number the columns from 1.
			colIndexes.clear();
			statement= createStatement();
			try{
				final Connection c = getConnection();
				// With a null connection nothing is prepared, and execute then skips binding and
				// running.
				if(c != null){
					ps = c.prepareStatement(getStatement());
				}
			}catch(SQLException e){
				throw new JdbcInterfaceException(log, "Error while preparing statement.", getStatement(),e);
			}
		}

		public ParamBuilder createParamBuilder(){
			return new ParamBuilder(this);
		}

		/**
		 * Binds just this one named value, so it suits statements with a single column, such as a
		 * delete filtered by one key.
		 */
		public final void execute(String param, Object value){
			ParamBuilder pb = createParamBuilder();
			pb.add(param, value);
			execute(pb);
		}

		public final void execute(ParamBuilder paramBuilder){
			execute(paramBuilder.getParams());
		}

		private void execute(Map<String, Object> args){

			try{
				// A statement closed by an earlier execute is prepared again here, so one
				// WriteStatement can be executed repeatedly.
				if(ps == null || ps.isClosed()){
					prepare();
				}

				if(ps != null){
					// Clears values from an earlier run of a kept-open statement; any column
					// missing from args is left unbound.
					ps.clearParameters();
					for(Map.Entry<String, Object> entry : args.entrySet()){
						ps.setObject(colIndexes.get(String.valueOf(entry.getKey()).toUpperCase()), entry.getValue());
					}
					try{
						ps.execute();
					}finally{
						if(!isKeepStatementOpen()){
							close();
						}
					}
				}

			}catch(SQLException e){
				throw new JdbcInterfaceException(log, "Error while executing statement." , getStatement(), e);
			}

		}

		/**
		 * Commits only when auto-commit is off; in auto-commit mode the driver has already
		 * committed each execute.
		 */
		public final void commit(){
			try{
				if((connection != null) && (!connection.getAutoCommit())){
					connection.commit();
				}
			}catch(SQLException e){
				throw new JdbcInterfaceException(log, "Error while commiting Data.", getStatement(), e);
			}
		}

		/**
		 * Errors are logged instead of thrown, so a close in execute's finally block cannot
		 * replace the exception from the execution itself.
		 */
		public final void close(){
			try{
				if((ps != null) && (!ps.isClosed())){
					ps.close();
				}
			}catch(SQLException e){
				log.error("Error while closing statement.", e);
			}
		}

		protected Connection getConnection(){
			return connection;
		}

		protected String getTableName(){
			return tableName;
		}

		protected PreparedStatement getPs(){
			return ps;
		}



		public String getStatement(){
			return statement;
		}

		public boolean isKeepStatementOpen(){
			return keepStatementOpen;
		}

		public void setKeepStatementOpen(boolean keepStatementOpen){
			this.keepStatementOpen = keepStatementOpen;
		}
	}

	/**
	 * Implementations supply only execute and getLog. Each read helper runs the query again
	 * through execute and loads all rows, so readFirstRow and both read methods keep just the
	 * first row of a full read.
	 */
	public static interface SelectStatement{

		public static interface ResultProcessor<T>{
			T processResult(ResultSet resultSet);
		}

		Logger getLog();

		/**
		 * Each row becomes a map keyed by the upper-cased column label. Rows keep their column
		 * order. A null result set yields an empty list; an SQLException while reading is logged
		 * and thrown as a JdbcInterfaceException.
		 */
		public default List<Map<String, Object>> readAll(Object... args){
			return execute(resultSet -> {
				if(resultSet != null){
					try{
						final List<Map<String, Object>> result = new ArrayList<>();
						Map<String, Object> line = null;
						final ResultSetMetaData mData = resultSet.getMetaData();

						while(resultSet.next()){
							// keys are stored upper-case, lookups by String ignore case
							line = new LinkedHashMap<String, Object>(){
								@Override
								public Object get(Object key){
									return super.get(key instanceof String ? ((String)key).toUpperCase() : key);
								}
								@Override
								public boolean containsKey(Object key){
									return super.containsKey(key instanceof String ? ((String)key).toUpperCase() : key);
								}
							};
							// Indexes are 1-based in JDBC; getColumnLabel returns a column's SQL
							// alias where one is given, and two columns with the same label leave
							// only the later value.
							for(int c = 1; c <= mData.getColumnCount(); c++){
								line.put(mData.getColumnLabel(c).toUpperCase(), resultSet.getObject(c));
							}
							result.add(line);
						}
						return result;

					}catch(SQLException e){
						// The SQL text is not known inside the processor, so the exception message
						// ends with the text null.
						throw new JdbcInterfaceException(getLog(), "Error reading from DB.", null, e);
					}
				}

				return Collections.emptyList();
			}, args);

		}

		public default Map<String, Object> readFirstRow(Object... args){
			final List<Map<String, Object>> all = readAll(args);
			// The empty map returns null for every key, so both read methods yield null when no
			// row comes back.
			return (!all.isEmpty()) ? all.get(0) : Collections.emptyMap();
		}

		public default Object read(String column, Object... args){
			return readFirstRow(args).get(String.valueOf(column).toUpperCase());
		}

		/**
		 * The column is a 0-based position in the row's column order, so read(0) on select a, b
		 * returns a; positions outside the row give null.
		 */
		public default Object read(int column, Object... args){
			final List<Map.Entry<String, Object>> entries = new ArrayList<>(readFirstRow(args).entrySet());
			return (column > -1) && (column < entries.size()) ? entries.get(column).getValue() : null;
		}

		public <T> T execute(ResultProcessor<T> resultProcessor, Object... args);

	}



	/**
	 * Holds one prepared query; the query helpers of JdbcInterface create a fresh instance per
	 * call through createSelect.
	 */
	private static class SelectStatementImpl implements SelectStatement{

		private final Logger			log;
		private final Connection		connection;
		private String					statement			= null;
		private PreparedStatement		ps					= null;
		private boolean					keepStatementOpen	= false;


		@Override
		public final <T> T execute(ResultProcessor<T> resultProcessor, Object... args){

			T result = null;
			final ResultSet resultSet;
			try{
				if(ps != null){
					try{
						ps.clearParameters();
						int idx = 1;
						// A null args array binds nothing; args (5, "x") bind 5 to index 1 and "x"
						// to index 2.
						for(Object arg : (args == null) ? Collections.emptyList() : Arrays.asList(args)){
							ps.setObject(idx++, arg);
						}
						resultSet = ps.executeQuery();
						if(resultSet != null){

							// The processor must read everything it needs before it returns,
							// because the ResultSet is closed right afterwards.
							result = resultProcessor.processResult(resultSet);

							try{
								resultSet.close();
							}catch(SQLException e){
								log.warn("Exception while closing ResultSet.", e);
							}
						}
					}finally{
						if(!isKeepStatementOpen()){
							close();
						}
					}
				}
			}catch(SQLException e){
				throw new JdbcInterfaceException(log, "Error executing statement." , statement, e);
			}

			return result;
		}

		public final void close(){
			try{
				if(!ps.isClosed()){
					ps.close();
				}
			}catch(SQLException e){
				log.error("Error while closing statement.", e);
			}
		}

		private SelectStatement select(String statement){

			try{
				this.statement = statement;
				if( connection != null  ){
					ps = connection.prepareStatement(this.statement);
				}
				keepStatementOpen = false;
				return this;
			}catch(SQLException e){
				throw new JdbcInterfaceException(log, "Error while defining statement.", this.statement, e);
			}
		}

		private SelectStatementImpl(Logger log, Connection connection){
			this.log = log;
			this.connection = connection;
		}

		@Override
		public Logger getLog(){
			return log;
		}

		public boolean isKeepStatementOpen(){
			return keepStatementOpen;
		}

		public void setKeepStatementOpen(boolean keepStatementOpen){
			this.keepStatementOpen = keepStatementOpen;
		}
	}

	/**
	 * Parameters are named after the filter columns; createDelete("T", {id}) followed by
	 * execute("id", 7) runs delete from T where ID = ? with 7.
	 */
	public DeleteStatement createDelete(String tableName, Set<String> filterColumns){
		final DeleteStatement deleteStatement = new DeleteStatement(getLogger(), con, tableName, filterColumns);
		deleteStatement.prepare();
		return deleteStatement;
	}

	public int queryForInt(String statement, Object... args){
		final SelectStatement select = createSelect(statement);
		// -1 stands for no row, a null value, or a value Tools.asInt returns null for, so it
		// cannot be told apart from a stored -1.
		final Integer integer = Tools.asInt(select.read(0, args));
		return integer == null ? -1 : integer;
	}

	public <T> T queryForObject(String statement, Class<T> type, Object... args){
		final SelectStatement select = createSelect(statement);
		final Object o = select.read(0, args);
		if(o == null){
			return null;
		}
		// A non-null value that Tools.convert turns into null counts as a failed cast and is
		// thrown, while a null value simply returns null.
		final T converted = Tools.convert(o, type);
		if(converted == null){
			throw new JdbcInterfaceException(getLogger(), "Error casting data.", statement);
		} else{
			return converted;
		}
	}

	public List<Map<String, Object>> queryForList(String statement, Object... args){
		final SelectStatement select = createSelect(statement);
		return select.readAll(args);
	}

	public void close(){
		try{
			if((con != null) && (!con.isClosed())){
				con.close();
			}
		}catch(SQLException e){
			// Unlike the statement close methods, a failure here is rethrown as a plain
			// RuntimeException without being logged.
			throw new RuntimeException("Error while closing Connection.", e);
		}
	}

	/**
	 * The connection may be null; statements are then built but none is prepared, and getSchema
	 * returns an empty string.
	 */
	public JdbcInterface(Connection con){
		this.con = con;
	}
}
