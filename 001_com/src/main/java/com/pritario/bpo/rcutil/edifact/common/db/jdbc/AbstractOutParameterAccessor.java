package com.pritario.bpo.rcutil.edifact.common.db.jdbc;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * @param <T> type of corresponding java class.
 */
public abstract class AbstractOutParameterAccessor<T> implements OutParameterAccessor<T> {
    /**
     * A java.sql.Types constant used to register the out parameter.
     */
    private final int sqlType;

    /**
     * Constructor.
     * @param sqlType one of {@link java.sql.Types}
     */
    protected AbstractOutParameterAccessor(int sqlType) {
        this.sqlType = sqlType;
    }

    @Override
    public void registerOutParameter(CallableStatement statement, int paramIndex) throws SQLException {
        // JDBC requires out parameters to be registered before the statement is executed.
        statement.registerOutParameter(paramIndex, sqlType);
    }

    /**
     * If the last column read had a value of SQL NULL, this method returns null; otherwise it returns value, which is expected to be a value read from statement.
     * @param statement a CallableStatement with a recently executed call
     * @param value the value just read from the statement
     * @return value, or null if it is SQL NULL in the database. 
     * @throws SQLException if calls to statement throws
     */
    protected T nullify(CallableStatement statement, T value) throws SQLException {
        // wasNull() refers to the last value read from the statement, so call this right after
        // that read. Primitive getters such as getInt return 0 for SQL NULL.
        return statement.wasNull() ? null : value;
    }
}
