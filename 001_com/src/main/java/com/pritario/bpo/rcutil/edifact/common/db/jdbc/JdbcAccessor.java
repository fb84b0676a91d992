/*
 * Implements the DbAccessor operations over one JDBC connection, which open creates with
 * auto-commit turned off. Each insert, update, query and procedure call builds a new helper
 * (SimpleInsert, BatchInsert, NamedParameterTemplate or ProcedureTemplate) on that shared
 * connection. executeQuery returns a JdbcResult that keeps the template's statement open until the
 * result is closed. In read-only mode, every write, transaction and procedure method returns
 * without reaching the database, reporting one affected row or a key from a local counter, while
 * queries still run. The transaction methods only track nesting; the JDBC transaction itself is
 * implicit because auto-commit is off.
 */
package com.pritario.bpo.rcutil.edifact.common.db.jdbc;

import com.pritario.bpo.rcutil.edifact.common.db.dbaccess.Args;
import com.pritario.bpo.rcutil.edifact.common.db.dbaccess.DataException;
import com.pritario.bpo.rcutil.edifact.common.db.dbaccess.DbAccessor;
import com.pritario.bpo.rcutil.edifact.common.db.dbaccess.DbException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Implementierung des <code>DbAccessor</code> für den DatenbankZugriff mit <code>JDBC</code>.</p>
 */
public class JdbcAccessor implements DbAccessor {
    private static final Logger log = LoggerFactory.getLogger(JdbcAccessor.class);
    /**
     * open forces auto-commit to this value, so everything run on the connection stays pending
     * until commitTransaction or rollbackTransaction.
     */
    private static final boolean AUTOCOMMIT = false;

    /**
     * callAndReturnId hands this to ProcedureTemplate.callWithReturn to read the value the
     * procedure returns.
     */
    private final BigDecimalOutParameterAccessor bigDecimalOutParameterAccessor = new BigDecimalOutParameterAccessor();
    /**
     * When true, write, transaction and procedure methods return early with placeholder results,
     * but queries still reach the database.
     */
    private final boolean readOnly;
    /**
     * Supplies placeholder keys in read-only mode and is shared by insertAndReturnNumberKey,
     * insertAndReturnKey and callAndReturnId, so the first such call of any kind gets 1 and the
     * next gets 2.
     */
    private final AtomicLong idCounter = new AtomicLong(1L);

    /**
     * Null until open succeeds, and null again after close or a failed auto-commit setup, so open
     * must come before any other database method.
     */
    private Connection connection = null;
    /**
     * Marker only: it is non-null between beginTransaction and a successful commit or rollback,
     * and it holds no JDBC state.
     */
    private Object transaction = null;
    private String url;
    private String username;
    private String password;

    public JdbcAccessor(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * <p>Öffnen einer Verbindung zur Datenbank</p>
     *
     * @param url      URL der Datenbank
     * @param username Login-Name
     * @param password Login-Passwort
     * @throws DbException Fehler
     */
    @Override
    public void open(final String url, final String username, final String password) throws DbException {
        // The credentials are stored before connecting, so they are kept even when the connection
        // attempt fails.
        this.url = url;
        this.username = username;
        this.password = password;
        try {
            Properties properties = new Properties();
            properties.put("user", username);
            properties.put("password", password);
            // DriverManager picks a registered driver that accepts this URL and throws
            // SQLException if none does; the Properties pass user and password under the standard
            // JDBC keys.
            Driver driver = DriverManager.getDriver(url);
            connection = driver.connect(url, properties);
        } catch (SQLException se) {
            log.error("Fehler beim Verbinden zur Datenbank", se);
            // The SQLException is both logged and wrapped, so the caller receives a DbException
            // with it as the cause.
            throw new DbException("Fehler beim Verbinden zur Datenbank", se);
        }
        try {
            // The mode is changed only when it differs, which avoids a driver call when the
            // connection already starts with auto-commit off.
            if (AUTOCOMMIT != connection.getAutoCommit()) {
                connection.setAutoCommit(AUTOCOMMIT);
            }
        } catch (SQLException se) {
            // If the mode cannot be set, the new connection is closed and the field cleared, so no
            // half-configured connection stays in use; a failure while closing is only logged, so
            // the auto-commit error is the one thrown.
            try {
                connection.close();
            } catch (SQLException e) {
                log.error("DB-Fehler", e);
            }
            connection = null;
            throw new DbException("Fehler beim Setzen von AutoCommit", se);
        }
    }

    @Override
    public void close() {
        // Calling close again, or before open, does nothing.
        if (connection == null) {
            return;
        }
        try {
            connection.close();
        } catch (SQLException e) {
            log.error("Fehler beim Schließen der Datenbankverbindung", e);
        }
        // The field is cleared even when close throws, so the accessor always ends up unopened.
        connection = null;
    }

    @Override
    public void beginTransaction() throws DbException {
        // In read-only mode the transaction calls are no-ops, so the nesting check below does not
        // apply.
        if (readOnly) {
            return;
        }
        // Transactions do not nest, so a second begin before commit or rollback fails.
        if (transaction != null) {
            throw new DbException("Transaktion schon aktiv");
        }
        // No JDBC call is needed because, with auto-commit off, the connection is always inside an
        // implicit transaction.
        transaction = new Object();
    }

    @Override
    public void commitTransaction() throws DbException {
        if (readOnly) {
            return;
        }
        if (transaction == null) {
            throw new DbException("Keine Transaktion aktiv");
        }
        try {
            // The marker is cleared only after the commit succeeds, so after a failed commit the
            // transaction still counts as active and can be rolled back.
            connection.commit();
            transaction = null;
        } catch (SQLException e) {
            throw new DbException("Commit fehlgeschlagen", e);
        }
    }

    @Override
    public void rollbackTransaction() throws DbException {
        if (readOnly) {
            return;
        }
        if (transaction == null) {
            throw new DbException("Keine Transaktion aktiv");
        }
        try {
            connection.rollback();
        } catch (SQLException e) {
            throw new DbException("Rollback fehlgeschlagen", e);
        }
        // This line is reached only when the rollback succeeded, because the catch rethrows; after
        // a failure the transaction stays marked active.
        transaction = null;
    }

    @Override
    public int insert(final String tableName, final Map<String, Object> args) throws SQLException, DbException {
        if (readOnly) {
            // Reports one affected row without writing anything.
            return 1;
        }
        return new SimpleInsert(connection).withTableName(tableName).execute(args);
    }

    @Override
    public long insertAndReturnNumberKey(String tablename, String keyName, final Map<String, Object> args)
            throws SQLException, DbException {
        if (readOnly) {
            // Returns the next counter value in place of a generated key, for example 1 on the
            // first placeholder call.
            return idCounter.getAndIncrement();
        }
        // The key column is named so that SimpleInsert can return its generated value.
        return new SimpleInsert(connection).withTableName(tablename).usingGeneratedKeyColumns(keyName)
                .executeAndReturnNumberKey(args);
    }

    @Override
    public Object insertAndReturnKey(String tablename, String keyName, final Map<String, Object> args)
            throws SQLException, DbException {
        if (readOnly) {
            // The counter value is boxed to Long to fit the Object return type.
            return idCounter.getAndIncrement();
        }
        return new SimpleInsert(connection).withTableName(tablename).usingGeneratedKeyColumns(keyName)
                .executeAndReturnKey(args);
    }

    @Override
    public int[] insertBatch(final String tableName, final List<Map<String, ?>> args) throws SQLException, DbException {
        if (readOnly) {
            // Reports one affected row per map, so three maps give [1, 1, 1].
            final int[] resultArray = new int[args.size()];
            Arrays.fill(resultArray, 1);
            return resultArray;
        }
        return new BatchInsert(connection).withTableName(tableName).executeBatch(args);
    }

    @Override
    public DbUpdateQuery openUpdateQuery(String query) throws SQLException {
        if (readOnly) {
            // The returned query ignores its arguments and reports one row for each update.
            return new ReadOnlyUpdateQuery();
        } else {
            // The template keeps its prepared statement open for repeated nextUpdate calls, so the
            // caller must close the returned query to release it.
            return new JdbcUpdateQuery(new NamedParameterTemplate(connection).openUpdate(query));
        }
    }

    @Override
    public int update(String query, final Map<String, Object> args) throws SQLException, DbException {
        if (readOnly) {
            return 1;
        }
        // One-shot: the template prepares, runs and closes its own statement.
        return new NamedParameterTemplate(connection).update(query, args);
    }

    @Override
    public DbAccessorResult executeQuery(String sql, final Map<String, Object> args) throws DbException {
        try {
            // The template is not closed here because its statement produced the returned
            // ResultSet; JdbcResult.close closes both, so callers must close the result.
            NamedParameterTemplate namedParameterTemplate = new NamedParameterTemplate(connection);
            return new JdbcResult(namedParameterTemplate.queryForRowSet(sql, args), namedParameterTemplate);
        } catch (SQLException e) {
            throw new DbException("DB-Fehler bei queryForRowSet()", e);
        }
    }

    /**
     * Runs a query that must return exactly one row and reads its first column through the
     * extractor; zero rows or several rows raise a DbException, and SQL NULL becomes null.
     */
    private <T> T executeQueryForType(final String sql, final Map<String, Object> args, final ColumnIndexResultValueExtractor<T> resultValueExtractor)
            throws DbException {
        NamedParameterTemplate template = new NamedParameterTemplate(connection);
        try {
            return template.queryForType(sql, args, resultValueExtractor);
        } catch (SQLException e) {
            throw new DbException("DB-Fehler bei queryForType()", e);
        }
    }

    /**
     * Collects the first column of every row, keeps SQL NULLs as null elements, and returns an
     * empty list when there are no rows.
     */
    private <T> List<T> executeQueryForTypeList(final String sql, final Map<String, Object> args,
                                                final ColumnIndexResultValueExtractor<T> resultValueExtractor) throws DbException {
        NamedParameterTemplate template = new NamedParameterTemplate(connection);
        try {
            return template.queryForTypeList(sql, args, resultValueExtractor);
        } catch (SQLException e) {
            throw new DbException("DB-Fehler bei queryForType()", e);
        }
    }

    @Override
    public int executeQueryForInt(final String sql, final Map<String, Object> args) throws DbException {
        // A NULL result comes back as null and cannot be unboxed to int, so this method only suits
        // columns that are never NULL.
        return executeQueryForType(sql, args, ResultSet::getInt);
    }

    @Override
    public Long executeQueryForLong(final String sql, final Map<String, Object> args) throws DbException {
        // Unlike executeQueryForInt, a NULL value reaches the caller as null.
        return executeQueryForType(sql, args, ResultSet::getLong);
    }

    @Override
    public String executeQueryForString(final String sql, final Map<String, Object> args) throws DbException {
        return executeQueryForType(sql, args, ResultSet::getString);
    }

    @Override
    public Timestamp executeQueryForTimestamp(final String sql, final Map<String, Object> args) throws DbException {
        return executeQueryForType(sql, args, ResultSet::getTimestamp);
    }

    @Override
    public Object executeQueryForObject(final String sql, final Map<String, Object> args) throws DbException {
        return executeQueryForType(sql, args, ResultSet::getObject);
    }

    @Override
    public List<String> executeQueryForStringList(final String sql, final Map<String, Object> args) throws DbException {
        return executeQueryForTypeList(sql, args, ResultSet::getString);
    }

    /**
     * Reads a column by name and turns the driver's default for SQL NULL, such as 0 for numbers,
     * into null.
     */
    private <T> T getValue(final ResultSet resultSet, final String column, final ResultValueExtractor<T> extractor) throws DbException {
        try {
            T value = extractor.getResultValue(resultSet, column);
            return checkNull(resultSet, value);
        } catch (SQLException e) {
            throw new DbException("DB-Fehler bei getValue()", e);
        }
    }

    /**
     * Works like the name-based overload but takes the 1-based column index that JdbcResult.get
     * has already looked up.
     */
    private <T> T getValue(final ResultSet resultSet, final int column, final ColumnIndexResultValueExtractor<T> extractor) throws DbException {
        try {
            T value = extractor.getResultValue(resultSet, column);
            return checkNull(resultSet, value);
        } catch (SQLException e) {
            throw new DbException("DB-Fehler bei getValue()", e);
        }
    }

    /**
     * wasNull refers to the last column read, so it must be called right after the extractor and
     * before any other getter on the same result set.
     */
    private <T> T checkNull(final ResultSet resultSet, final T value) throws SQLException {
        return resultSet.wasNull() ? null : value;
    }

    @Override
    public void writeLogEntry(final String dbLevel, final String logName, final String text, final String transactionId, final String prtId, final Throwable throwable) {
    }

    @Override
    public void call(final String procedureName, final Object... args) throws SQLException, DbException {
        // Procedure calls are skipped in read-only mode.
        if (readOnly) {
            return;
        }
        new ProcedureTemplate(connection).call(procedureName, args);
    }

    @Override
    public Object callAndReturnId(final String procedureName, final Object... args) throws SQLException, DbException {
        // A counter value stands in for the id the procedure would return.
        if (readOnly) {
            return idCounter.getAndIncrement();
        }
        return new ProcedureTemplate(connection).callWithReturn(procedureName, bigDecimalOutParameterAccessor, args);
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Gives subclasses the live connection, which is null before open and after close.
     */
    protected Connection getConnection() {
        return connection;
    }

    /**
     * openUpdateQuery returns this in read-only mode; nothing is prepared, so close has nothing to
     * release.
     */
    private final static class ReadOnlyUpdateQuery implements DbUpdateQuery {
        @Override
        public int update(Args args) {
            return 1;
        }

        @Override
        public void close() {
        }
    }

    /**
     * Reuses one prepared statement: each update rebinds the named arguments and executes the
     * statement again until close is called.
     */
    private final static class JdbcUpdateQuery implements DbUpdateQuery {
        private final NamedParameterTemplate namedParameterTemplate;

        @Override
        public int update(Args args) throws DbException, SQLException {
            // Parameters missing from args keep the values bound by the previous call, because
            // JDBC keeps parameter values across executions.
            return namedParameterTemplate.nextUpdate(args);
        }

        @Override
        public void close() throws SQLException {
            namedParameterTemplate.closeUpdate();
        }

        public JdbcUpdateQuery(NamedParameterTemplate namedParameterTemplate) {
            this.namedParameterTemplate = namedParameterTemplate;
        }

        protected NamedParameterTemplate getNamedParameterTemplate() {
            return namedParameterTemplate;
        }
    }

    /**
     * The class is inner (non-static) so its getters can use JdbcAccessor's private getValue
     * helpers; it owns the result set and the template whose statement produced it.
     */
    private final class JdbcResult implements DbAccessorResult {
        private final ResultSet resultSet;
        private final NamedParameterTemplate namedParameterTemplate;

        @Override
        public boolean next() throws DbException {
            try {
                // Must be called once before reading the first row, because the cursor starts
                // before it.
                return resultSet.next();
            } catch (SQLException e) {
                throw new DbException("DB-Fehler bei next()", e);
            }
        }

        @Override
        public void close() throws DbException {
            try {
                resultSet.close();
                namedParameterTemplate.close();
            } catch (SQLException e) {
                throw new DbException("DB-Fehler beim Schließen des JdbcResult", e);
            }
        }

        @Override
        public Object get(String column) throws DbException, SQLException {
            // Picks the Java type from the column's SQL type: NUMERIC gives BigDecimal, TIMESTAMP
            // gives Timestamp, and every other type gives a String, so an INTEGER column is logged
            // as unknown and returned as text.
            final int columnIndex = resultSet.findColumn(column);
            final int columnType = resultSet.getMetaData().getColumnType(columnIndex);
            if (columnType == Types.NUMERIC) {
                return getValue(resultSet, columnIndex, ResultSet::getBigDecimal);
            }
            if (columnType == Types.TIMESTAMP) {
                return getValue(resultSet, columnIndex, ResultSet::getTimestamp);
            }
            if (columnType != Types.VARCHAR) {
                log.warn("Unbekannter SQL-Type für Spalte " + column + ": " + columnType);
            }
            return getValue(resultSet, columnIndex, ResultSet::getString);
        }

        private void showSqlType(String column) {
            try {
                final int columnIndex = resultSet.findColumn(column);
                final int columnType = resultSet.getMetaData().getColumnType(columnIndex);
                final String columnTypeName = resultSet.getMetaData().getColumnTypeName(columnIndex);
                System.out.println("Spalte '" + column + "': " + columnTypeName + "(" + columnType + ")");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean getBool(String column) throws DbException {
            try {
                // No wasNull check is made here, and JDBC returns false for SQL NULL, so NULL and
                // false look the same.
                return resultSet.getBoolean(column);
            } catch (SQLException e) {
                throw new DbException("DB-Fehler bei getBool()", e);
            }
        }

        @Override
        public Integer getInt(final String column) throws DbException {
            // A NULL column gives null rather than the 0 that getInt returns.
            return getValue(resultSet, column, ResultSet::getInt);
        }

        @Override
        public String getString(final String column) throws DbException {
            return getValue(resultSet, column, ResultSet::getString);
        }

        @Override
        public Date getDate(final String column) throws DbException {
            // Reads a Timestamp, which is a java.util.Date, so the time of day is kept.
            return getValue(resultSet, column, ResultSet::getTimestamp);
        }

        @Override
        public BigDecimal getBigDecimal(String column) throws DbException {
            return getValue(resultSet, column, ResultSet::getBigDecimal);
        }

        @Override
        public Object getObject(String column) throws DbException {
            return getValue(resultSet, column, ResultSet::getObject);
        }

        @Override
        public void checkTooManyRows() throws DataException, SQLException {
            // Call this after reading the single expected row: it moves the cursor on and throws
            // TOO_MANY_ROWS if another row exists.
            if (resultSet.next()) {
                throw DataException.TOO_MANY_ROWS;
            }
        }

        public JdbcResult(ResultSet resultSet, NamedParameterTemplate namedParameterTemplate) {
            this.resultSet = resultSet;
            this.namedParameterTemplate = namedParameterTemplate;
        }

        protected ResultSet getResultSet() {
            return resultSet;
        }
    }
}
