package com.pritario.bpo.rcutil.edifact.importer.db;

import com.pritario.bpo.rcutil.edifact.common.db.dbaccess.DbException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hilfsklasse für das Ausführen von Datenbankabfragen mit Fehlerbehandlung und Ersatzwerte für fehlende DB.
 * @param <T> Typ des Rückgabewertes der Datenbankabfrage
 */
public class DbGetRunner<T> {

    private static final Logger log = LoggerFactory.getLogger(DbGetRunner.class);

    /**
     * Führt eine Datenbankabfrage aus.
     * Wenn ein inDbInterface übergeben wird, wird das übergebene DbGetRunnable ausgeführt.
     * Bei einer DbException wird der inErrorValue (also der Fehlerwert) zurückgegeben.
     * Wenn kein inDbInterface übergeben wird, wird der naDefaultValue (also der Ersatzwert) zurückgegeben.
     *
     * Die folgende Anwendung
     * <pre>
     * {@code
     *  public Object fetchValue(String code) {
     *      return new DbGetRunner<Object>()
     *              .get(dbStoringInterface,
     *                  () -> ((DbInterface) dbStoringInterface).getObjectValue(code),
     *                  true,
     *                  "DB Fehler beim ermitteln von [" + code + "]", false);
     *  }
     * }
     * </pre>
     * entspricht dem folgenden Code
     * <pre>
     * {@code
     *  public Object fetchValue(String code) {
     *      Object result;
     *      if (dbStoringInterface instanceof DbInterface) {
     *          try {
     *              result = ((DbInterface) dbStoringInterface).getObjectValue(code);
     *          } catch (DbException e) {
     *              log.error("DB Fehler beim ermitteln von [" + code + "]", e);
     *              result = false;
     *          }
     *      } else {
     *          result = true;
     *      }
     *      return result;
     *  }
     * }
     * </pre>
     *
     * @param inDbInterface Datenbankverbindung oder null, wenn ohne diese gearbeitet werden soll
     * @param inRunnable Funktion, welche den Wert zurückgibt. Wird die Funktion ausgeführt, kann immer von einer
     *                   intakten DB-Verbindung ausgegangen werden.
     * @param naDefaultValue Rückgabewert, wenn keine Datenbankverbindung besteht
     * @param inErrorText Fehlertext, wenn bei Ausführung der Funktion eine DbException fliegt
     * @param inErrorValue Rückgabewert, wenn bei Ausführung der Funktion eine DbException fliegt
     * @return Wert von der Datenbankabfrage oder Ersatzwerte, wenn die Datenbankabfrage nicht ausgeführt werden kann
     */
    public T get(DbInterface inDbInterface, DbGetRunnable<T> inRunnable, T naDefaultValue, String inErrorText, T inErrorValue) {
        // Only the presence of a connection is checked. Without one, the runnable is never invoked
        // and naDefaultValue is returned.
        T result;
        if(inDbInterface != null) {
            try {
                // Only DbException is turned into inErrorValue. Runtime exceptions from the
                // runnable reach the caller unchanged.
                result = inRunnable.get();
            } catch (DbException e) {
                // The failure is logged before falling back. Without this log, callers could not
                // tell a failed query from a real result equal to inErrorValue.
                log.error(inErrorText, e);
                result = inErrorValue;
            }
        } else {
            result = naDefaultValue;
        }
        return result;
    }

    /**
     * Funktion, welche den Wert zurückgibt. Wird die Funktion ausgeführt, kann von einer intakten DB-Verbindung ausgegangen werden.
     * @param <S> Typ des Rückgabewertes
     */
    @FunctionalInterface
    public interface DbGetRunnable<S> {
        /**
         * Funktion, die ausgeführt wird. Wird die Funktion ausgeführt, kann immer von einer
         * intakten DB-Verbindung ausgegangen werden.
         *
         * @return Rückgabewert
         * @throws DbException
         *  Wenn ein Fehler auf der Datenbank auftritt
         */
        S get() throws DbException;
    }

}
