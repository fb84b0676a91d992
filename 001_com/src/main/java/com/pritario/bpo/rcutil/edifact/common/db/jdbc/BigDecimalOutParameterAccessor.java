/*
 * Reads an out parameter of a callable statement as a BigDecimal. It registers the parameter as
 * Types.NUMERIC, and the inherited nullify maps SQL NULL to null.
 */
package com.pritario.bpo.rcutil.edifact.common.db.jdbc;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;

public class BigDecimalOutParameterAccessor extends AbstractOutParameterAccessor<BigDecimal> {

    BigDecimalOutParameterAccessor() {
        super(Types.NUMERIC);
    }

    @Override
    public BigDecimal getValue(CallableStatement statement, int paramIndex) throws SQLException {
        return this.nullify(statement, statement.getBigDecimal(paramIndex));
    }
}
