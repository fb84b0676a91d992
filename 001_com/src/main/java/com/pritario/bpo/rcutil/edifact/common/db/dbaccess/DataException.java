/*
 * Checked exception that records whether a query returned no row or more than one row.
 */
package com.pritario.bpo.rcutil.edifact.common.db.dbaccess;

public class DataException extends Exception {
    /**
     * Shared instances, so their stack traces are filled in once at class initialisation.
     */
    public static final DataException NO_DATA_FOUND = new DataException(Type.NO_DATA_FOUND);
    public static final DataException TOO_MANY_ROWS = new DataException(Type.TOO_MANY_ROWS);

    private final Type type; // NOSONAR

    public Type getType() { // NOSONAR
        return type;
    }

    public DataException(Type type) {
        this.type = type;
    }

    public enum Type {
        NO_DATA_FOUND, TOO_MANY_ROWS
    }
}
