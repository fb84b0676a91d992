/*
 * Builds one parameterised INSERT for a whole list of row maps and runs it as a single JDBC batch.
 * withTableName must be called before executeBatch, because the table name is put into the SQL
 * text.
 */
package com.pritario.bpo.rcutil.edifact.common.db.jdbc;

import com.pritario.bpo.rcutil.edifact.common.db.dbaccess.DbException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class BatchInsert extends JdbcStatement {
    private final Connection connection;
    private String tableName = null;

    public BatchInsert(Connection connection) {
        this.connection = connection;
    }

    public BatchInsert withTableName(String tableName) {
        this.tableName = tableName;
        return this;
    }

    /**
     * For example, rows {A=1,B=2} and {B=3,C=4} give INSERT INTO T (A,B,C) VALUES (?,?,?), with
     * values [1,2,null] and [null,3,4].
     */
    public int[] executeBatch(List<Map<String, ? >> argsList) throws SQLException, DbException {
        final StringBuilder query = new StringBuilder();
        final List<List<?>> valuesList = buildQuery(argsList, query);
        // try-with-resources closes the statement even when execution throws.
        try (final PreparedStatement preparedStatement = connection.prepareStatement(query.toString())) {
            for (List<?> values : valuesList) {
                // Each row is bound through the inherited prepareStatement, with its values in the
                // shared column order.
                prepareStatement(preparedStatement, values);
            }
            return preparedStatement.executeBatch();
        }
    }

    /**
     * Writes the SQL into query and returns the values for each row. The columns are the distinct
     * keys of all the maps, in order of first appearance. A key missing from a map becomes null
     * through Map.get, so that row gets SQL NULL in that column.
     */
    private List<List<?>> buildQuery(List<Map<String, ? >> args, StringBuilder query) {
        List<String> columnList = args.stream()
            .map(Map::keySet)
            .flatMap(Collection::stream)
            .distinct()
            .collect(Collectors.toList());
        query.append("INSERT INTO ")
            .append(tableName)
            .append(" (").append(String.join(",", columnList)).append(") VALUES (")
            .append(String.join(",", Collections.nCopies(columnList.size(), "?")))
            .append(')');
        return args.stream()
            .map(stringMap -> columnList.stream()
                .map(stringMap::get)
                .collect(Collectors.toList()))
            .collect(Collectors.toList());
    }
}
