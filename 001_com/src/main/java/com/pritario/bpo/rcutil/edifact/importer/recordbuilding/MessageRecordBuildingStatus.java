/*
 * Holds the building state of one message: the processing status it reports to, the message, a
 * Records container and an optional protocol record. Records keeps three collections: the current
 * record per table name, the working records of the current step and all records of the message.
 * closeWorkingRecords moves the working records into the full set, and clear empties all three and
 * resets the cleanup flag. Interchange lookup and failure marking are delegated to the shared
 * ProcessingStatus.
 */
package com.pritario.bpo.rcutil.edifact.importer.recordbuilding;

import com.pritario.bpo.rcutil.edifact.importer.model.Interchange;
import com.pritario.bpo.rcutil.edifact.importer.model.Message;
import com.pritario.bpo.rcutil.edifact.importer.recordvalue.RecordData;
import com.pritario.bpo.rcutil.edifact.importer.status.ProcessingStatus;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageRecordBuildingStatus {
    private static final Logger log = LoggerFactory.getLogger(MessageRecordBuildingStatus.class);
    /**
     * getInterchange and setFailed both go through this object, so setFailed changes the passed
     * ProcessingStatus rather than a flag of its own.
     */
    private final ProcessingStatus processingStatus;
    private final Message message;
    private final Records records = new Records();
    /**
     * Stays null until setProtokollRecord is called.
     */
    private RecordData protokollRecord = null;

    public MessageRecordBuildingStatus(ProcessingStatus processingStatus, Message message) {
        this.processingStatus = processingStatus;
        this.message = message;
    }

    public Interchange getInterchange() {
        return processingStatus.getInterchange();
    }

    @SuppressWarnings("WeakerAccess")
    public void setFailed() {
        processingStatus.setFailed();
    }

    public Message getMessage() {
        return message;
    }

    public Records getRecords() {
        return records;
    }

    public RecordData getProtokollRecord() {
        return protokollRecord;
    }

    public void setProtokollRecord(RecordData protokollRecord) {
        this.protokollRecord = protokollRecord;
    }

    public static class Records {
        /**
         * One record per table name; putting a second record under the same table replaces the
         * first.
         */
        private final Map<String, RecordData> currentTableData = new HashMap<>(); // Tabellenname -> Datensatz
        /**
         * A LinkedHashSet keeps insertion order and drops duplicates, so a record added twice is
         * held once.
         */
        private final Collection<RecordData> workingRecords = new LinkedHashSet<>();  // werden mit closeWorkingRecords() in allRecords übernommen
        private final Collection<RecordData> allRecords = new LinkedHashSet<>();  // alle Datensätze dieser Nachricht

        private boolean needsCleanup = false;

        public Collection<RecordData> getWorkingRecords() {
            return workingRecords;
        }

        public void closeWorkingRecords() {
            // Copying must come before clearing, or the working records would be lost; a record
            // already in allRecords is not duplicated.
            allRecords.addAll(workingRecords);
            workingRecords.clear();
        }

        public Collection<RecordData> getAllRecords() {
            return allRecords;
        }

        /**
         * Also resets needsCleanup, so a reused container starts without a pending cleanup.
         */
        public void clear() {
            currentTableData.clear();
            allRecords.clear();
            workingRecords.clear();
            needsCleanup = false;
        }

        public Map<String, RecordData> getCurrentTableData() {
            return currentTableData;
        }

        public boolean isNeedsCleanup() {
            return needsCleanup;
        }

        public void setNeedsCleanup(boolean needsCleanup) {
            this.needsCleanup = needsCleanup;
        }
    }
}
