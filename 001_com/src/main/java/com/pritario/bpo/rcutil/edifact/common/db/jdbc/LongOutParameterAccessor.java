/*
 * Reads a procedure's OUT parameter as a Long through CallableStatement.getLong, passes
 * Types.BIGINT to the superclass, and runs each value read through its nullify step.
 */
package com.pritario.bpo.rcutil.edifact.common.db.jdbc;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * <p>Zugriff auf <code>Long</code>-<code>OUT</code>-Parameter.</p>
 */
public class LongOutParameterAccessor extends AbstractOutParameterAccessor<Long> {
    protected LongOutParameterAccessor() {
        super(Types.BIGINT);
    }

    @Override
    public Long getValue(CallableStatement statement, int index) throws SQLException {
        return nullify(statement, statement.getLong(index));
    }
}
