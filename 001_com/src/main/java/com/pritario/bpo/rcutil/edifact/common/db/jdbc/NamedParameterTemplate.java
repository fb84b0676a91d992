/*
 * Turns SQL with :name placeholders into JDBC '?' SQL and binds a map of named values to every
 * matching position. The bound statement then runs as a one-shot update, as a reusable update
 * statement, as a row-set query, or as a single-value or list query. parseQuery fills
 * parameterMap, which set and getIndexes read afterwards, so the map always reflects the most
 * recently parsed query. The statement field is shared by openUpdate, nextUpdate and closeUpdate,
 * and by queryForRowSet and close; the other methods use their own statements and close them
 * before returning. JdbcAccessor creates a new instance for each call.
 */
package com.pritario.bpo.rcutil.edifact.common.db.jdbc;

import com.pritario.bpo.rcutil.edifact.common.db.dbaccess.DbException;
import com.pritario.bpo.rcutil.edifact.common.value.Value;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NamedParameterTemplate extends JdbcStatement {
    private final Connection connection;
    /**
     * Maps each lower-cased parameter name to the 1-based '?' positions it occupies in the last
     * parsed query; every parseQuery call rebuilds it.
     */
    private final Map<String, Collection<Integer>> parameterMap = new HashMap<>();
    /**
     * Holds the statement that openUpdate and queryForRowSet keep open across calls; it is null
     * when nothing is open.
     */
    private PreparedStatement statement;

    public NamedParameterTemplate(Connection connection) {
        this.connection = connection;
    }

    /**
     * Copies the query character by character, replacing each :name outside single or double
     * quotes with '?' and recording its position; for example, "a = :Id or b = :id and c = ':x'"
     * becomes "a = ? or b = ? and c = ':x'" with id mapped to [1, 2].
     */
    private String parseQuery(String query) {
        parameterMap.clear();
        StringBuilder parsedQuery = new StringBuilder();
        int length = query.length();
        boolean inSingleQuote = false;
        boolean inDoubleQuote = false;
        int index = 1;
        for (int i = 0; i < length; i++) {
            char c = query.charAt(i);
            if (inSingleQuote) {
                if (c == '\'') {
                    inSingleQuote = false;
                }
            } else if (inDoubleQuote) {
                if (c == '"') {
                    inDoubleQuote = false;
                }
            } else {
                if (c == '\'') {
                    inSingleQuote = true;
                } else if (c == '"') {
                    inDoubleQuote = true;
                } else if (c == ':' && i + 1 < length && Character.isJavaIdentifierStart(query.charAt(i + 1))) {
                    // The name's first character was already checked, so the scan resumes at i +
                    // 2; setting i to j - 1 lets the loop's i++ land just after the name.
                    int j = i + 2;
                    while (j < length && Character.isJavaIdentifierPart(query.charAt(j))) {
                        j++;
                    }
                    // Names are lower-cased so argument keys match regardless of case.
                    String name = query.substring(i + 1, j).toLowerCase();
                    c = '?';
                    i = j - 1;
                    Collection<Integer> indexes = parameterMap.computeIfAbsent(name, key -> new ArrayList<>(1));
                    indexes.add(index++);
                }
            }
            parsedQuery.append(c);
        }
        return parsedQuery.toString();
    }

    private Collection<Integer> getIndexes(final String name) throws DbException {
        // Every key in the argument map must appear as a placeholder in the query; an unknown key
        // raises a DbException.
        Collection<Integer> indexes = parameterMap.get(name.toLowerCase());
        if (indexes == null) {
            throw new DbException("Parameter not found: " + name.toLowerCase());
        }
        return indexes;
    }

    private void set(final PreparedStatement statement, final Map<String, ?> args) throws DbException, SQLException {
        // A null map binds nothing.
        if (args != null) {
            for (Map.Entry<String, ?> entry : args.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Value) {
                    setValue(statement, entry.getKey(), value, this::setStatementValue);
                } else if (value instanceof String) {
                    setValue(statement, entry.getKey(), (String) value, PreparedStatement::setString);
                } else if (value instanceof Integer) {
                    setValue(statement, entry.getKey(), (Integer) value, PreparedStatement::setInt);
                } else if (value instanceof Date) {
                    // A java.util.Date is bound as a Timestamp with the same milliseconds, so the
                    // time of day is kept.
                    setValue(statement, entry.getKey(), (Date) value, (ps, index, date) -> ps.setTimestamp(index, new Timestamp(date.getTime())));
                } else if (value == null) {
                    // A null value is bound as an empty string through setString, not through
                    // setNull.
                    setValue(statement, entry.getKey(), "", PreparedStatement::setString);
                } else {
                    setValue(statement, entry.getKey(), value, PreparedStatement::setObject);
                }
            }
        }
    }

    private <T> void setValue(final PreparedStatement statement, final String name, final T value, final ValueSetter<T> valueSetter)
            throws DbException, SQLException {
        // A name used several times gets the same value at every position.
        for (Integer index : getIndexes(name)) {
            valueSetter.set(statement, index, value);
        }
    }

    public NamedParameterTemplate openUpdate(String query) throws SQLException {
        // The statement stays in the field for nextUpdate; because the positions come from this
        // query, parameterMap must not be replaced by another parse before the last nextUpdate.
        final String parsedQuery = parseQuery(query);
        statement = connection.prepareStatement(parsedQuery);
        return this;
    }

    public int nextUpdate(final Map<String, ?> args) throws DbException, SQLException {
        // Rejects use before openUpdate or after closeUpdate.
        if (statement == null || statement.isClosed()) {
            throw new SQLException("NamedParameterTemplate not open");
        }
        set(statement, args);
        return statement.executeUpdate();
    }

    public void closeUpdate() throws SQLException {
        close();
    }

    public int update(String query, final Map<String, ?> args) throws SQLException, DbException {
        final String parsedQuery = parseQuery(query);
        // One-shot: try-with-resources closes the statement once the update count has been read.
        try (PreparedStatement statement = connection.prepareStatement(parsedQuery)) {
            set(statement, args);
            return statement.executeUpdate();
        }
    }

    public ResultSet queryForRowSet(final String query, final Map<String, ?> args) throws SQLException, DbException {
        final String parsedQuery = parseQuery(query);
        // The statement is kept in the field rather than closed, because closing it would close
        // the returned ResultSet; the caller must call close when done.
        this.statement = connection.prepareStatement(parsedQuery);
        try {
            set(statement, args);
            return statement.executeQuery();
        } catch (DbException | SQLException e) {
            // On failure the statement is closed before the exception is rethrown; an error while
            // closing is only printed.
            try {
                statement.close();
            } catch (SQLException e1) {
                e1.printStackTrace(System.out);
            }
            throw e;
        }
    }

    public void close() throws SQLException {
        // Calling close again does nothing, because the field is cleared.
        if (statement != null) {
            statement.close();
            statement = null;
        }
    }

    public <T> T queryForType(String query, final Map<String, ?> args, final ColumnIndexResultValueExtractor<T> resultValueExtractor)
            throws DbException, SQLException {
        final String parsedQuery = parseQuery(query);
        try (PreparedStatement statement = connection.prepareStatement(parsedQuery)) {
            set(statement, args);
            final ResultSet resultSet = statement.executeQuery();
            // Exactly one row is required: no rows or more than one row raise a DbException.
            if (!resultSet.next()) {
                throw new DbException("Keine Daten gefunden");
            }
            T value = resultValueExtractor.getResultValue(resultSet, 1);
            if (resultSet.wasNull()) {
                value = null;
            }
            if (resultSet.next()) {
                throw new DbException("Mehr als ein Datensatz gefunden");
            }
            return value;
        }
    }

    public <T> List<T> queryForTypeList(String query, final Map<String, ?> args, final ColumnIndexResultValueExtractor<T> resultValueExtractor)
            throws DbException, SQLException {
        final List<T> resultList = new ArrayList<>();
        final String parsedQuery = parseQuery(query);
        try (PreparedStatement statement = connection.prepareStatement(parsedQuery)) {
            set(statement, args);
            final ResultSet resultSet = statement.executeQuery();
            // Every row contributes its first column, and no rows give an empty list.
            while (resultSet.next()) {
                T value = resultValueExtractor.getResultValue(resultSet, 1);
                if (resultSet.wasNull()) {
                    value = null;
                }
                resultList.add(value);
            }
            return resultList;
        }
    }

    /**
     * Lets method references such as PreparedStatement::setString and this::setStatementValue
     * share one binding loop while still allowing DbException.
     */
    private interface ValueSetter<T> {
        void set(PreparedStatement statement, int index, T value) throws SQLException, DbException;
    }
}
