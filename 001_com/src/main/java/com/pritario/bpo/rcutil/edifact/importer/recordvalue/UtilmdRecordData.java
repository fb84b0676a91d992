/*
 * Extends the generic record with a record type that classifies each record of a Utilmd import,
 * and new records start as SONSTIGES. The type is either one of five fixed use-based constants or
 * a qualifier-based type for segment groups 8 and 12, built from a qualifier string. The parent
 * link is kept as a UtilmdRecordData, so the parent can be read back in that type through
 * getUtilmdRecordDataParent.
 */
package com.pritario.bpo.rcutil.edifact.importer.recordvalue;

import com.pritario.bpo.rcutil.edifact.common.db.Table;
import com.pritario.bpo.rcutil.edifact.importer.model.Message;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UtilmdRecordData extends RecordData {

    private static final Logger log = LoggerFactory.getLogger(UtilmdRecordData.class);

    /**
     * Typ eines {@link RecordData} Objekts in dem Utilmd-Import.
     */
    public interface RecordType {
    }

    /**
     * The constructor is private, so the five constants below are the only instances, and Lombok
     * derives equals and hashCode from the use field.
     */
    @Getter
    @EqualsAndHashCode
    public static class UseBasedRecordType implements RecordType {
        public static final RecordType SONSTIGES = new UseBasedRecordType(RecordTypeUse.SONSTIGES);
        public static final RecordType GESCHAEFTSVORFALL = new UseBasedRecordType(RecordTypeUse.GESCHAEFTSVORFALL);
        public static final RecordType TERMINE_MALO = new UseBasedRecordType(RecordTypeUse.TERMINE_MALO);
        public static final RecordType TERMINE_MELO = new UseBasedRecordType(RecordTypeUse.TERMINE_MELO);
        public static final RecordType MELDEPUNKT_ID = new UseBasedRecordType(RecordTypeUse.MELDEPUNKT_ID);

        private enum RecordTypeUse {
            SONSTIGES,
            GESCHAEFTSVORFALL,
            TERMINE_MALO,
            TERMINE_MELO,
            MELDEPUNKT_ID

        }

        private final RecordTypeUse use;

        private UseBasedRecordType(RecordTypeUse use) {
            this.use = use;
        }
    }

    /**
     * Lombok derives equals and hashCode from the qualifier alone, and the subclasses add no
     * fields of their own.
     */
    @Getter
    @EqualsAndHashCode
    public abstract static class QualifierBasedRecordType implements RecordType {

        /**
         * Qualifier, der den Typ bestimmt.
         */
        private final String qualifier;

        public QualifierBasedRecordType(String qualifier) {
            this.qualifier = qualifier;
        }

    }
    public static class Sg8RecordType extends QualifierBasedRecordType {
        public Sg8RecordType(String qualifier) {
            super(qualifier);
        }
    }

    public static class Sg12RecordType extends QualifierBasedRecordType {
        public Sg12RecordType(String qualifier) {
            super(qualifier);
        }
    }

    private RecordType recordType = UseBasedRecordType.SONSTIGES;

    /**
     * Erstellt einen Record mit Parent
     * @param table Tabelle, in der die Daten des Records gespeichert werden
     * @param parent direkter Parent des Records
     * @param message Nachricht, die mit diesem Records verknüpft ist
     */
    public UtilmdRecordData(Table table, UtilmdRecordData parent, Message message) {
        // The message is passed in rather than taken from the parent, so unlike RecordData(Table,
        // RecordData) this constructor does not dereference the parent.
        super(table, parent, message);
    }

    /**
     * Casts the stored parent, which depends on the parent being a UtilmdRecordData or null, as
     * the constructor's parameter type and setDirectParent require.
     */
    public UtilmdRecordData getUtilmdRecordDataParent() {
        return (UtilmdRecordData)getDirectParent();
    }

    @Override
    public void setDirectParent(RecordData parent) {
        // instanceof is false for null, so setDirectParent(null) throws rather than clearing the
        // parent.
        if (parent instanceof UtilmdRecordData) {
            super.setDirectParent(parent);
        }
        else {
            throw new IllegalArgumentException("Parent eines UtilmdRecordData muss ein UtilmdRecordData sein");
        }
    }

    public RecordType getRecordType() {
        return recordType;
    }

    public void setRecordType(RecordType recordType) {
        this.recordType = recordType;
    }

}
