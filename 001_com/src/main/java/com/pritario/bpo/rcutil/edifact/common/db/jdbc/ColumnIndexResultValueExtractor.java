/*
 * Reads a typed value from a result set column by its index.
 */
package com.pritario.bpo.rcutil.edifact.common.db.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

interface ColumnIndexResultValueExtractor<T> {
    T getResultValue(ResultSet result, int columnIndex) throws SQLException;
}
