/*
 * Contract for database access: a connection is opened with URL and credentials, can run inside an
 * explicit transaction, and serves inserts, updates, single-value and row queries, and stored
 * procedure calls. Row queries return a DbAccessorResult cursor that the caller moves with next
 * and must close. Both the accessor and the cursor are AutoCloseable, so they fit
 * try-with-resources.
 */
package com.pritario.bpo.rcutil.edifact.common.db.dbaccess;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface DbAccessor extends AutoCloseable {
    void open(String url, String user, String password) throws DbException;

    /**
     * Redeclared without a throws clause, so closing the accessor in try-with-resources needs no
     * catch for Exception.
     */
    @Override
    void close();

    void beginTransaction() throws DbException;

    void commitTransaction() throws DbException;

    void rollbackTransaction() throws DbException;

    int insert(String tableName, Map<String, Object> args) throws SQLException, DbException;

    /**
     * Returns the generated value of keyColumn as a primitive long, while insertAndReturnKey below
     * returns it as an Object.
     */
    long insertAndReturnNumberKey(String tableName, String keyColumn, Map<String, Object> args) throws SQLException, DbException;

    Object insertAndReturnKey(String tableName, String keyColumn, Map<String, Object> args) throws SQLException, DbException;

    /**
     * Takes one map of column name to value per row and returns one int per row.
     */
    int[] insertBatch(String tableName, List<Map<String, ?>> argsList) throws SQLException, DbException;

    /**
     * Returns a DbUpdateQuery handle whose update takes Args on each call; the handle has its own
     * close, which the caller must call.
     */
    DbUpdateQuery openUpdateQuery(String query) throws SQLException;

    int update(String query, Map<String, Object> args) throws SQLException, DbException;

    DbAccessorResult executeQuery(String query, Map<String, Object> args) throws DbException;

    int executeQueryForInt(String query, Map<String, Object> args) throws DbException;

    Long executeQueryForLong(String query, Map<String, Object> args) throws DbException;

    String executeQueryForString(String query, Map<String, Object> args) throws DbException;

    Timestamp executeQueryForTimestamp(String query, Map<String, Object> args) throws DbException;

    Object executeQueryForObject(String query, Map<String, Object> args) throws DbException;

    List<String> executeQueryForStringList(String query, Map<String, Object> args) throws DbException;

    /**
     * Declares no checked exception, so it can be called from error handling code without a
     * surrounding try block.
     */
    void writeLogEntry(String level, String source, String id, String message, String details, Throwable throwable);
    void call(String procedure, Object... args) throws SQLException, DbException;

    Object callAndReturnId(String procedure, Object... args) throws SQLException, DbException;

    boolean isReadOnly();

    /**
     * Cursor over result rows: next moves to the following row and reports whether one exists, and
     * the getters read columns of the current row by name.
     */
    interface DbAccessorResult extends AutoCloseable {
        boolean next() throws DbException;

        @Override
        void close() throws DbException;

        Object get(String column) throws DbException, DataException, SQLException;
        boolean getBool(String label) throws DbException;
        Integer getInt(String colName) throws DbException;
        String getString(String label) throws DbException;
        Date getDate(String label) throws DbException;
        BigDecimal getBigDecimal(String label) throws DbException;

        Object getObject(String label) throws DbException;

        /**
         * Declares DataException, whose Type distinguishes NO_DATA_FOUND from TOO_MANY_ROWS.
         */
        void checkTooManyRows() throws DataException, SQLException;
    }

    /**
     * Reads a typed value for one named column from the current row, so that column-reading logic
     * can be passed around as a parameter.
     */
    interface DbValueGetter<T> {
        T get(DbAccessorResult dbAccessorResult, String columnName) throws DbException, DataException;
    }

    interface DbUpdateQuery {
        int update(Args args) throws DbException, SQLException;
        void close() throws SQLException;
    }
}
