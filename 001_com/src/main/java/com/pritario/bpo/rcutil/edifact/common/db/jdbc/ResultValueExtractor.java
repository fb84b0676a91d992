package com.pritario.bpo.rcutil.edifact.common.db.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Interface zum Zugriff auf Result Set Eintrag um direkt den gewünschten Wert in
 * den gewünschten Typ zu konvertieren.
 */
interface ResultValueExtractor<T> {

	/**
	 * Gibt den Wert der Spalte zurück in den erwarteten Typ konvertiert.
	 * 
	 * @param resultSet
	 *            Das Result Set
	 * @param columnName
	 *            Spaltenname im Result Set
	 * @return Wert des Eintrags im Result Set in den gewünschten Typ konvertiert
	 * @throws SQLException
	 *             Datenbankfehler, normalerweise wenn die Spalte nicht existiert
	 */
	T getResultValue(ResultSet resultSet, String columnName) throws SQLException;

}
