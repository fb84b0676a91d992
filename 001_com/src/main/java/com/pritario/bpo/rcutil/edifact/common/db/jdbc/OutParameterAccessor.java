package com.pritario.bpo.rcutil.edifact.common.db.jdbc;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * <p>Interface für den Zugriff auf <code>OUT</code>-Parameter von DB-Prozeduren.</p>
 */
public interface OutParameterAccessor<T> {
    /**
     * <p>Registriert einen <code>OUT</code>-Parameter.</p>
     *
     * @param statement <code>CallableStatement</code> des Aufrufs, an dem der Parameter registriert wird.
     * @param index     Index des Parameters in der Parameterliste.
     * @throws SQLException SQL-Fehler der DB
     */
    void registerOutParameter(CallableStatement statement, int index) throws SQLException;

    /**
     * <p>Liest den Wert eines <code>OUT</code>-Parameters aus.</p>
     *
     * @param statement <code>CallableStatement</code> des Aufrufs, aus dem die Parameter gelesen werden sollen.
     * @param index     Index des Parameters in der Parameterliste.
     * @return Wert des Parameters
     * @throws SQLException SQL-Fehler der DB
     */
    T getValue(CallableStatement statement, int index) throws SQLException;
}
