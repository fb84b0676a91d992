/*
 * Wraps the base JDBC helper so that selects built through createSelect are retried once when they
 * throw JdbcInterfaceException, and sends logging through a request-based logger. The retrying
 * wrapper keeps only the SQL text and asks the superclass for a statement again on each attempt.
 */
package com.pritario.bpo.bdewmessagevalidator.database;

import com.pritario.bpo.bdewmessagevalidator.RequestBasedLogger;

import java.sql.Connection;

import org.slf4j.Logger;

public class JdbcInterface extends com.pritario.bpo.jeditools.tools.JdbcInterface {

    /**
     * Shared by getLogger and the retry warning in the inner class.
     */
    private static final Logger log = new RequestBasedLogger(JdbcInterface.class);

    public JdbcInterface(final Connection con) {
        super(con);
    }

    @Override
    protected Logger getLogger() {
        return log;
    }

    @Override
    public SelectStatement createSelect(String statement) {
        return new SelectStatementWithSecondAttempt(statement);
    }

    /**
     * Bridge to the superclass method; calling the overridden createSelect here would return the
     * retrying wrapper again and recurse without end.
     */
    private SelectStatement superCreateSelect(String statement) {
        return super.createSelect(statement);
    }

    /**
     * Select statement that is executed a second time if the first attempt fails.
     */
    private final class SelectStatementWithSecondAttempt implements SelectStatement {
        private final String stmt;

        private SelectStatementWithSecondAttempt(String stmt) {
            this.stmt = stmt;
        }

        @Override
        public <T> T execute(ResultProcessor<T> resultProcessor, Object... args) {
            try {
                return superCreateSelect(stmt).execute(resultProcessor, args);
            } catch (JdbcInterfaceException e) {
                getLog().warn("Error executing statement. Maybe a second attempt will work.");
                // A second failure propagates to the caller; there is no third attempt.
                return superCreateSelect(stmt).execute(resultProcessor, args);
            }
        }

        @Override
        public Logger getLog() {
            return getLogger();
        }
    }
}
