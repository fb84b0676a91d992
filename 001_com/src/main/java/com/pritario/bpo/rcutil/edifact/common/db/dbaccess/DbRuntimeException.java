package com.pritario.bpo.rcutil.edifact.common.db.dbaccess;

/**
 * Unchecked wrapper of a DbException where no checked exception may be thrown.
 */
public class DbRuntimeException extends RuntimeException {

    public DbRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
