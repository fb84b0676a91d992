/*
 * Binds Java values to the positional parameters of a PreparedStatement, converting DateValue and
 * Value objects first; NamedParameterTemplate extends this class and uses setStatementValue for
 * Value arguments.
 */
package com.pritario.bpo.rcutil.edifact.common.db.jdbc;

import com.pritario.bpo.rcutil.edifact.common.db.dbaccess.DbException;
import com.pritario.bpo.rcutil.edifact.common.value.DateValue;
import com.pritario.bpo.rcutil.edifact.common.value.Value;
import com.pritario.bpo.rcutil.edifact.common.value.ValueUtils;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

public class JdbcStatement {
    protected void setStatementValue(final PreparedStatement preparedStatement, final int i, Object value) throws SQLException, DbException {
        // A DateValue is bound according to the type it holds, LocalDate through setDate and
        // LocalDateTime through setTimestamp; any other content raises a DbException that names
        // its class.
        if (value instanceof DateValue) {
            final DateValue dateValue = (DateValue) value;
            Object v = dateValue.getValue();
            if (v instanceof LocalDate) {
                preparedStatement.setDate(i, Date.valueOf((LocalDate) v));
            } else if (v instanceof LocalDateTime) {
                preparedStatement.setTimestamp(i, Timestamp.valueOf((LocalDateTime) v));
            } else {
                throw new DbException("DateValue mit " + v.getClass().getName() + " kann nicht in ein Date umgewandelt werden: '" + dateValue.getStringValue()
                        + "'");
            }
        } else if (value instanceof Value) {
            // Other Value objects are bound as their string form from ValueUtils.toString.
            String stringValue = ValueUtils.toString((Value) value);
            preparedStatement.setString(i, stringValue);
        } else {
            // Plain objects are left to the driver's setObject type mapping.
            preparedStatement.setObject(i, value);
        }
    }

    protected PreparedStatement prepareStatement(final PreparedStatement preparedStatement, List<?> values) throws SQLException, DbException {
        int i = 0;
        // JDBC parameters are 1-based, so the post-increment reads element 0 and binds it to
        // parameter 1; for example, [a, b] binds a to 1 and b to 2.
        while (i < values.size()) {
            Object value = values.get(i++);
            setStatementValue(preparedStatement, i, value);
        }
        return preparedStatement;
    }

}
