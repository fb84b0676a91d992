/*
 * Prints a message buffer's string form and then its XML data to standard output; the constructor
 * stores the database accessor it is given in a final field.
 */
package com.pritario.bpo.rcutil.edifact.importer.db.storeworkers;

import com.pritario.bpo.rcutil.edifact.common.db.dbaccess.DbAccessor;
import com.pritario.bpo.rcutil.edifact.common.db.dbaccess.DbException;
import com.pritario.bpo.rcutil.edifact.importer.bufferbuilding.MessageBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StoreBuffersWorker {

    private static final Logger log = LoggerFactory.getLogger(StoreBuffersWorker.class);

    private final DbAccessor dbAccessor;

    /**
     * Writes to standard output in two separate lines, buffer first and XML second, and makes no
     * database call.
     */
    public void storeBuffers(MessageBuffer messageBuffer) throws DbException {
        System.out.println(messageBuffer);
        System.out.println(messageBuffer.getXmlData());
    }

    public StoreBuffersWorker(DbAccessor dbAccessor) {
        this.dbAccessor = dbAccessor;
    }
}
