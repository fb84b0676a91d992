/*
 * Checked exception for a failed database access, optionally carrying the underlying cause for its
 * stack trace.
 */
package com.pritario.bpo.rcutil.edifact.common.db.dbaccess;

/**
 * Fehler beim Datenbankzugriff.
 */
public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
