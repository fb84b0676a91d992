/*
 * Stores the import errors of an EDIFACT interchange and, when the conditions allow, builds a
 * CONTRL reply in the database. storeErrors is the only public operation: it decides whether a
 * CONTRL is wanted, writes one SST_IMPORT_FEHLER row per error, and then writes either a positive
 * CONTRL or a negative one shaped by the most general error level present. A negative CONTRL is a
 * tree of rows: a header in sst_exp_contrl, then message, segment and data rows, each child
 * holding its parent's generated key. The CONTRL format version is looked up once in the
 * constructor and is written on every header this instance creates.
 */
package com.pritario.bpo.rcutil.edifact.importer.db.storeworkers;

import com.pritario.bpo.rcutil.edifact.common.db.dbaccess.Args;
import com.pritario.bpo.rcutil.edifact.common.db.dbaccess.DbAccessor;
import com.pritario.bpo.rcutil.edifact.common.db.dbaccess.DbException;
import com.pritario.bpo.rcutil.edifact.importer.error.DataError;
import com.pritario.bpo.rcutil.edifact.importer.model.Interchange;
import com.pritario.bpo.rcutil.edifact.importer.model.Message;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StoreErrorsWorker {

    private static final Logger log = LoggerFactory.getLogger(StoreErrorsWorker.class);

    private final DbAccessor dbAccessor;

    /**
     * Set by the lookup in the constructor. If the lookup fails, the constructor throws.
     */
    private Object contrlDefaultFormatversion = null;
    /**
     * Main switch: when false no CONTRL rows are written, but error rows still are.
     */
    private final boolean sendContrl;
    /**
     * Lets a CONTRL go to a sender that has an EWSID and is the own organisation, a case that is
     * otherwise skipped.
     */
    private final boolean createContrlForOwnOrganisation;

    public StoreErrorsWorker(DbAccessor dbAccessor, boolean sendContrl, boolean createContrlForOwnOrganisation) throws DbException {
        this.dbAccessor = dbAccessor;
        this.sendContrl = sendContrl;
        this.createContrlForOwnOrganisation = createContrlForOwnOrganisation;

        // A failed format lookup fails the construction of the worker.
        try {
            // The returned id becomes ENT_FOVID in getArgsForContrl, so a header row never needs
            // its own format lookup.
            contrlDefaultFormatversion = dbAccessor.callAndReturnId("nachrichten_formate.f_get_standard_format", "CONTRL");
        } catch (SQLException e) {
            throw new DbException("Standardformatversion für CONTRL konnte nicht ermittelt werden", e);
        }
    }

    /**
     * An empty error collection yields a positive CONTRL and no error rows. interchangeAborted
     * suppresses only the CONTRL; error rows are still written. Every failure leaves as a
     * DbException.
     */
    public void storeErrors(Interchange interchange, Collection<DataError> errors, boolean interchangeAborted) throws DbException {

        // A CONTRL is wanted only if it is enabled, the interchange was not aborted, it is not
        // itself a CONTRL (so a CONTRL is never answered), its protocol entry allows export, and
        // the sender has no EWSID, is not the own organisation, or own-organisation CONTRLs are
        // allowed.
        boolean createContrl = sendContrl
                               && !interchangeAborted
                               && !interchange.isContrl()
                               && !interchange.getProtocolEntry().isNoContrlExport()
                               && (interchange.getSender().getEwsid() == null || createContrlForOwnOrganisation || !interchange.getSender().isOwnOrganisation());

        boolean positiveContrl = errors.isEmpty();
        if (createContrl) {
            // Reads the action and syntax error of the CONTRL last assigned to this protocol
            // entry, chosen by the highest running number in the assignment table.
            DbAccessor.DbAccessorResult queryResult = dbAccessor.executeQuery("SELECT c.aktion, c.syntax_fehler " +
                                                                   " FROM sst_protokoll p" +
                                                                   "  JOIN sst_protokoll_contrl_zuordnung z" +
                                                                   "    ON z.prc_export_prtid = p.prt_id" +
                                                                   "  JOIN sst_protokoll cp" +
                                                                   "    ON cp.prt_id = z.prc_contrl_prtid" +
                                                                   "  JOIN sst_exp_contrl_header ch" +
                                                                   "    ON ch.enh_prtid = cp.prt_id" +
                                                                   "  JOIN sst_exp_contrl c" +
                                                                   "    ON c.ent_enhid = ch.enh_id" +
                                                                   "  WHERE 1=1" +
                                                                   "    AND z.prc_contrl_lfd_nummer = (" +
                                                                   "      SELECT max(z1.prc_contrl_lfd_nummer)" +
                                                                   "        FROM sst_protokoll_contrl_zuordnung z1" +
                                                                   "        WHERE 1=1" +
                                                                   "          AND z1.prc_export_prtid = z.prc_export_prtid" +
                                                                   "    )" +
                                                                   "    AND p.prt_id = :PRT_ID",
                                                                   new Args().add("PRT_ID", interchange.getProtocolEntry().getProtocolIdentifier()));
            try {
                // Only the first row is read; with no earlier CONTRL, createContrl stays as
                // computed.
                if (queryResult.next()) {
                    String syntax_fehler = queryResult.getString("SYNTAX_FEHLER");
                    // An earlier CONTRL with no syntax error code leaves the decision unchanged.
                    if (syntax_fehler != null) {
                        boolean isDuplicateDetected = false;
                        for (DataError error : errors) {
                            if (DataError.Type.INTERCHANGE == error.getType() && DataError.DataErrorCode.DUPLICATE_DETECTED == error.getErrorCode()) {
                                isDuplicateDetected = true;
                            }
                        }
                        // If the current errors contain an interchange-level duplicate, the CONTRL
                        // is created again. Otherwise an earlier action 7 or a forced repeated
                        // import suppresses it. Example: earlier action "4", no duplicate, not
                        // forced, so the CONTRL is still created.
                        if (!isDuplicateDetected) {
                            String aktion = queryResult.getString("AKTION");
                            if ("7".equals(aktion)) {
                                createContrl = false;
                            } else if (interchange.getProtocolEntry().isForceRepeatedImport()) {
                                createContrl = false;
                            }
                        }
                    }
                }
            } finally {
                // Closed in finally so the result is released even when reading a column throws.
                queryResult.close();
            }
        }

        Object contrlKey = null;
        try {
            if (positiveContrl) {
                if (createContrl) {
                    contrlKey = storePositiveContrl(interchange);
                }
            } else {
                // Error rows are stored whether or not a CONTRL follows.
                storeErrorRecords(interchange, errors);

                if (createContrl) {
                    // Linked sets keep the order in which errors are first seen and drop errors
                    // that DataError's equals treats as the same.
                    Collection<DataError> interchangeErrors = new LinkedHashSet<>();
                    Collection<DataError> messageErrors = new LinkedHashSet<>();
                    // Groups errors by message, then by key. A null key collects segment errors; a
                    // segment position collects the data errors of that segment. Example: SEGMENT
                    // error s and DATA errors d1 and d2 at position 5 of message M give {M: {null:
                    // [s], 5: [d1, d2]}}.
                    Map<Message.MessageDescription, Map<Integer, Collection<DataError>>> otherErrors = new HashMap<>();

                    for (DataError error : errors) {
                        switch (error.getType()) {
                            case INTERCHANGE:
                                interchangeErrors.add(error);
                                break;
                            case MESSAGE:
                                messageErrors.add(error);
                                break;
                            default:      // segment and data
                                Map<Integer, Collection<DataError>> errorsForMessage = otherErrors.computeIfAbsent(error.getMessageDescription(), k -> new HashMap<Integer, Collection<DataError>>());

                                Integer key;
                                if (DataError.Type.SEGMENT == error.getType()) {
                                    key = null;
                                } else if (DataError.Type.DATA == error.getType()) {
                                    key = error.getSegmentPosition();
                                } else {
                                    // This DbException is wrapped again by the catch at the end of
                                    // storeErrors.
                                    throw new DbException("Nicht behandelter Fehlertyp: '" + error.getType().name() + "'");
                                }

                                Collection<DataError> errorCollection = errorsForMessage.computeIfAbsent(key, k -> new LinkedList<>());
                                errorCollection.add(error);
                        }
                    }

                    // Only the most general level is reported. Interchange errors hide message
                    // errors, and message errors hide segment and data errors, so those lower
                    // errors appear only in the SST_IMPORT_FEHLER rows.
                    if (!interchangeErrors.isEmpty()) {
                        contrlKey = storeInterchangeContrl(interchange, interchangeErrors);
                    } else if (!messageErrors.isEmpty()) {
                        contrlKey = storeMessageContrls(interchange, messageErrors);
                    } else if (!otherErrors.isEmpty()) {
                        contrlKey = storeSegmentAndDataErrors(interchange, otherErrors);
                    }
                }
            }

            // Export needs a stored header, a sender EWSID, and a recipient EWSID or alternate
            // EWSID. storeInterchangeContrl may have set the alternate EWSID moments earlier.
            if (createContrl && contrlKey != null
                && interchange.getSender().getEwsid() != null
                && (interchange.getRecipient().getEwsid() != null || interchange.getRecipient().getAlternateEwsid() != null)) {
                dbAccessor.call("export.p_export_contrl", contrlKey, 0, 0);
            }
        } catch (SQLException | DbException e) {
            throw new DbException("Speichern der CONTRL fehlgeschlagen", e);
        }
    }

    /**
     * Inserts one row per error. An optional column is added only when its value is set: file
     * segment position from 0 up, the other positions from 1 up, and the name and text when
     * non-null. A failing insert stops the loop; rows already inserted by it are not undone here.
     */
    private void storeErrorRecords(Interchange interchange, Collection<DataError> errors) throws DbException {
        for (DataError error : errors) {
            Args args = new Args()
                    .add("SIF_PRTID", interchange.getProtocolEntry().getProtocolIdentifier())
                    .add("SIF_TYPE", error.getType().name())
                    .add("SIF_ERROR_CODE", error.getErrorCode().getErrorCode());
            if (error.getFileSegmentPosition() >= 0) {
                args.add("SIF_FILE_SEGMENT_POSITION", error.getFileSegmentPosition());
            }
            String segmentName = error.getSegmentName();
            if (segmentName != null) {
                // Names longer than 10 characters become the first 7 plus "...", which is 10 in
                // total. Example: "ABCDEFGHIJKL" becomes "ABCDEFG...".
                if (segmentName.length() > 10) {
                    segmentName = segmentName.substring(0, 7) + "...";
                }
                args.add("SIF_SEGMENT_NAME", segmentName);
            }
            if (error.getSegmentPosition() > 0) {
                args.add("SIF_SEGMENT_POSITION", error.getSegmentPosition());
            }
            if (error.getDataPosition() > 0) {
                args.add("SIF_DATA_POSITION", error.getDataPosition());
            }
            if (error.getCompositePosition() > 0) {
                args.add("SIF_COMPOSITE_POSITION", error.getCompositePosition());
            }
            if (error.getText() != null) {
                args.add("SIF_TEXT", error.getText());
            }

            try {
                dbAccessor.insert("SST_IMPORT_FEHLER", args);
            } catch (SQLException | DbException e) {
                throw new DbException("Speichern eines Fehlersatzes fehlgeschlagen", e);
            }
        }
    }

    /**
     * The header has action 7 and no syntax error. The interchange recipient's EWSID is the CONTRL
     * sender and the interchange sender's EWSID is its receiver. Returns the generated ent_id.
     */
    private Object storePositiveContrl(Interchange interchange) throws DbException {
        try {
            Args args = getArgsForContrl(interchange, interchange.getRecipient().getEwsid())
                                    .add("AKTION", "7");

            return dbAccessor.insertAndReturnKey("sst_exp_contrl", "ent_id", args);
        } catch (SQLException | DbException e) {
            throw new DbException("Speichern des positiven CONTRL-Satzes fehlgeschlagen", e);
        }
    }

    /**
     * Reports one error. It starts with the first error; a duplicate error replaces it, with the
     * last duplicate winning. A recipient-not-actual-recipient error wins outright and ends the
     * search. In that case the own organisation's EWSID, if found, becomes the CONTRL sender and
     * is stored as the recipient's alternate EWSID, which the export check in storeErrors accepts.
     */
    private Object storeInterchangeContrl(Interchange interchange, Collection<DataError> interchangeErrors) throws DbException {
        DataError error = interchangeErrors.iterator().next();
        Object myEwsid = interchange.getRecipient().getEwsid();
        for (DataError interchangeError : interchangeErrors) {
            if (DataError.DataErrorCode.INTERCHANGE_RECIPIENT_NOT_ACTUAL_RECIPIENT == interchangeError.getErrorCode()) {
                Object ownEwsid = getOwnEwsid();
                if (ownEwsid != null) {
                    myEwsid = ownEwsid;
                    interchange.getRecipient().setAlternateEwsid(ownEwsid);
                }
                error = interchangeError;
                break;
            }
            if (DataError.DataErrorCode.DUPLICATE_DETECTED == interchangeError.getErrorCode()) {
                error = interchangeError;
            }
        }
        Args args = getArgsForNegativeContrl(interchange, myEwsid)
                            .add("SYNTAX_FEHLER", error.getErrorCode().getErrorCode());
        String segmentName = error.getSegmentName();
        if (segmentName != null) {
            // Cut to its first 10 characters with no dots, unlike the 7-plus-dots form used in the
            // error rows.
            args.add("SEGMENT_BEZ", cutLongString(segmentName, 10));
        }
        // A composite position is written only together with a data position.
        if (error.getDataPosition() > 0) {
            args.add("SEGMENT_POS", error.getDataPosition());
            if (error.getCompositePosition() > 0) {
                args.add("FEHLER_POS", error.getCompositePosition());
            }
        }
        try {
            return dbAccessor.insertAndReturnKey("sst_exp_contrl", "ent_id", args);
        } catch (SQLException | DbException e) {
            throw new DbException("Speichern des CONTRL-Dateifehlersatzes fehlgeschlagen", e);
        }
    }

    /**
     * Returns NBE_ID from the first row that has partnership level 21 or 22, a sender e-mail and
     * no set inactive flag. With no row or a read failure it returns null, and a read failure is
     * only logged. The query has no ORDER BY, so with several rows the pick is not fixed.
     */
    private Object getOwnEwsid() throws DbException {
        DbAccessor.DbAccessorResult queryResult = dbAccessor.executeQuery("SELECT nbe_id FROM pfs_netzbetreiber_v WHERE 1=1 AND nbe_level_partnerschaft_dowid in (21,22) AND nbe_absender_email is not null AND nvl(inaktiv_flag, 0) = 0", null);
        try {
            if (queryResult.next()) {
                try {
                    return queryResult.getObject("NBE_ID");
                } catch (DbException e) {
                    log.error("Fehler beim Auslesen einer eigenen EWSID");
                }
            }
        } finally {
            queryResult.close();
        }
        return null;
    }

    /**
     * Writes a negative header (action 4) with no syntax error code. It serves as parent for the
     * message-level and segment/data-level CONTRLs and uses the recipient's own EWSID, not an
     * alternate.
     */
    private Object storeContrlRecord(Interchange interchange) throws DbException {
        Args args = getArgsForNegativeContrl(interchange, interchange.getRecipient().getEwsid());
        try {
            return dbAccessor.insertAndReturnKey("sst_exp_contrl", "ENT_ID", args);
        } catch (SQLException | DbException e) {
            throw new DbException("Speichern der CONTRL-Fehlersätze fehlgeschlagen", e);
        }
    }

    /**
     * Writes one header, then one sst_exp_contrl_message row per message error under that header's
     * key.
     */
    private Object storeMessageContrls(Interchange interchange, Collection<DataError> messageErrors) throws DbException {
        Object contrlKey = storeContrlRecord(interchange);

        for (DataError messageError : messageErrors) {
            storeContrlMessage(contrlKey, messageError);
        }

        return contrlKey;
    }

    /**
     * The segment name goes in uncut and may be null. The composite position again depends on a
     * data position being present.
     */
    private void storeContrlMessage(Object contrlKey, DataError messageError) throws DbException {
        Args args = getArgsForContrlMessage(contrlKey, messageError.getMessageDescription())
                        .add("MESSAGE_SYNTAX_FEHLER", messageError.getErrorCode().getErrorCode())
                        .add("MESSAGE_SEGMENT_BEZ", messageError.getSegmentName());
        if (messageError.getDataPosition() > 0) {
            args.add("MESSAGE_SEGMENT_POS", messageError.getDataPosition());
            if (messageError.getCompositePosition() > 0) {
                args.add("MESSAGE_FEHLER_POS", messageError.getCompositePosition());
            }
        }

        try {
            dbAccessor.insert("sst_exp_contrl_message", args);
        } catch (SQLException | DbException e) {
            throw new DbException("Speichern eines CONTRL-Nachrichtenfehlersatzes fehlgeschlagen", e);
        }
    }

    /**
     * Writes a message row with no error fields, used only as parent for segment rows, and returns
     * ENM_ID.
     */
    private Object storeContrlMessageRecord(Object contrlKey, Message.MessageDescription messageDescription) throws DbException {
        Args args = getArgsForContrlMessage(contrlKey, messageDescription);
        try {
            return dbAccessor.insertAndReturnKey("sst_exp_contrl_message", "ENM_ID", args);
        } catch (SQLException | DbException e) {
            throw new DbException("Speichern des CONTRL-Nachrichtenfehlersatzes fehlgeschlagen", e);
        }
    }

    /**
     * Builds header, then one message row per message, then rows per key. A null key gives one
     * segment row per segment error. A segment number gives one shared parent segment row with a
     * data row per error. Example: {M: {null: [s], 5: [d1, d2]}} gives 1 header, 1 message, 2
     * segment rows and 2 data rows. HashMap iteration leaves the insert order open.
     */
    private Object storeSegmentAndDataErrors(Interchange interchange, Map<Message.MessageDescription, Map<Integer, Collection<DataError>>> errors) throws DbException {
        Object contrlKey = storeContrlRecord(interchange);
        for (Map.Entry<Message.MessageDescription, Map<Integer, Collection<DataError>>> messageDescriptionMapEntry : errors.entrySet()) {
            Message.MessageDescription messageDescription = messageDescriptionMapEntry.getKey();
            Object contrlMessageKey = storeContrlMessageRecord(contrlKey, messageDescription);

            Map<Integer, Collection<DataError>> errorsForMessage = messageDescriptionMapEntry.getValue();
            for (Map.Entry<Integer, Collection<DataError>> errorsForMessageEntry : errorsForMessage.entrySet()) {
                Integer segmentNumber = errorsForMessageEntry.getKey();

                Collection<DataError> errorCollection = errorsForMessageEntry.getValue();
                if (segmentNumber == null) { // Segmentfehler
                    for (DataError segmentError : errorCollection) {
                        storeSegmentError(contrlMessageKey, segmentError);
                    }
                } else { // Datenfehler
                    // The key is non-null in this branch, so unboxing to int cannot fail.
                    Object contrlSegmentKey = storeContrlSegmentRecord(contrlMessageKey, segmentNumber);
                    for (DataError dataError : errorCollection) {
                        storeDataError(contrlSegmentKey, dataError);
                    }
                }
            }
        }

        return contrlKey;
    }

    /**
     * One row holding a segment position and an error code, with no child rows.
     */
    private void storeSegmentError(Object contrlMessageKey, DataError error) throws DbException {
        Args args = new Args()
                .add("ENS_ENMID", contrlMessageKey)
                .add("SEGMENT_SEGMENT_POS", error.getSegmentPosition())
                .add("SEGMENT_SYNTAX_FEHLER", error.getErrorCode().getErrorCode());

        try {
            dbAccessor.insert("sst_exp_contrl_segment", args);
        } catch (SQLException | DbException e) {
            throw new DbException("Speichern eines CONTRL-Segmentfehlersatzes fehlgeschlagen", e);
        }

    }

    /**
     * The data position is always written, even when 0. The composite position is written only
     * when positive.
     */
    private void storeDataError(Object contrlSegmentKey, DataError dataError) throws DbException {
        Args args = new Args()
                .add("END_ENSID", contrlSegmentKey)
                .add("DATA_SYNTAX_FEHLER", dataError.getErrorCode().getErrorCode())
                .add("DATA_SEGMENT_POS", dataError.getDataPosition());
        if (dataError.getCompositePosition() > 0) {
            args.add("DATA_FEHLER_POS", dataError.getCompositePosition());
        }

        try {
            dbAccessor.insert("sst_exp_contrl_data", args);
        } catch (SQLException | DbException e) {
            throw new DbException("Speichern eines CONTRL-Datenfehlersatzes fehlgeschlagen", e);
        }
    }

    /**
     * A segment row without a syntax error, acting only as parent for data rows. Returns ENS_ID.
     */
    private Object storeContrlSegmentRecord(Object contrlMessageKey, int segmentNumber) throws DbException {
        Args args = new Args()
                .add("ENS_ENMID", contrlMessageKey)
                .add("SEGMENT_SEGMENT_POS", segmentNumber);
        try {
            return dbAccessor.insertAndReturnKey("sst_exp_contrl_segment", "ENS_ID", args);
        } catch (SQLException | DbException e) {
            throw new DbException("Speichern des CONTRL-Segmentfehlersatzes fehlgeschlagen", e);
        }
    }

    /**
     * Identifies the answered message by reference number, message type and both release versions.
     */
    private Args getArgsForContrlMessage(Object contrlKey, Message.MessageDescription messageDescription) {
        return new Args()
                .add("ENM_ENTID", contrlKey)
                .add("MSG_NACHRICHTENREFERENZ", messageDescription.getReferenceNumber())
                .add("NACHRICHTENTYP", messageDescription.getMessageFormat().getType())
                .add("EDIFACT_VERSION", messageDescription.getMessageFormat().getEdifactRelease())
                .add("BDEW_VERSION", messageDescription.getMessageFormat().getBdewRelease());
    }

    /**
     * Columns shared by every header. myEwsid is the CONTRL sender and the interchange sender's
     * EWSID is its receiver. The identification and qualifier columns are copied as in the
     * interchange, without swapping.
     */
    private Args getArgsForContrl(Interchange interchange, Object myEwsid) {
        return new Args()
                .add("ENT_PRTID", interchange.getProtocolEntry().getProtocolIdentifier())
                .add("ENT_FOVID", contrlDefaultFormatversion)
                .add("DATENAUSTAUSCHREFERENZ", interchange.getControlReference())
                .add("VDEWIDA", interchange.getSender().getIdentification())
                .add("VDEWIDA_CODE", interchange.getSender().getQualifier())
                .add("VDEWIDE", interchange.getRecipient().getIdentification())
                .add("VDEWIDE_CODE", interchange.getRecipient().getQualifier())
                .add("ENT_ABSENDER_NBEID", myEwsid)
                .add("ENT_EMPFAENGER_NBEID", interchange.getSender().getEwsid());
    }

    /**
     * Action "4" marks every negative header, against "7" on the positive path.
     */
    private Args getArgsForNegativeContrl(Interchange interchange, Object myEwsid) {
        return getArgsForContrl(interchange, myEwsid).add("AKTION", "4");
    }

    /**
     * Null and short strings come back unchanged. Example: 12 characters with a maximum of 10
     * leaves the first 10.
     */
    private static String cutLongString(String s, int maxLength) {
        return (s != null && s.length() > maxLength) ? s.substring(0, maxLength) : s;
    }
}
