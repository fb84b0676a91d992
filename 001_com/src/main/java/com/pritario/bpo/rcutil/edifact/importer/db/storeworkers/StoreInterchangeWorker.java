/*
 * Writes the header data of a parsed interchange into its protocol row and history rows, both
 * keyed by the protocol identifier. storeInterchange skips clean interchanges and formats the
 * preparation time as the document date. It then builds a protocol UPDATE that adds the grouping
 * columns only when their values are present, and updates the history rows with the same reference
 * and date. Each update must change at least one row or a DbException is raised, and the
 * interchange is marked clean only after both succeed.
 */
package com.pritario.bpo.rcutil.edifact.importer.db.storeworkers;

import com.pritario.bpo.rcutil.edifact.common.db.dbaccess.Args;
import com.pritario.bpo.rcutil.edifact.common.db.dbaccess.DbAccessor;
import com.pritario.bpo.rcutil.edifact.common.db.dbaccess.DbException;
import com.pritario.bpo.rcutil.edifact.importer.model.Interchange;

import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StoreInterchangeWorker
{
    private static final Logger log = LoggerFactory.getLogger(StoreInterchangeWorker.class);

    /**
     * Minute precision followed by the zone offset; the value is always formatted in UTC, so the
     * offset part is the zero offset as printed by pattern letter x.
     */
    private static final DateTimeFormatter PROTOKOLL_DOKUMENTENDATUM_FORMAT =
        DateTimeFormatter.ofPattern("yyyyMMddHHmmx");

    private final DbAccessor dbAccessor;

    public StoreInterchangeWorker(DbAccessor dbAccessor)
    {
        this.dbAccessor = dbAccessor;
    }

    public void storeInterchange(Interchange interchange)
        throws DbException
    {
        // Clean interchanges need no write; the flag is cleared at the end of this method once
        // both updates succeed.
        if (!interchange.isDirty())
        {
            return;
        }

        if (log.isTraceEnabled())
        {
            log.trace("Store interchange: " + interchange);
        }

        String documentDateTime;

        // If reading the preparation time raises a DateTimeParseException, the document date is
        // left null and the store goes on; a null time gives the same result.
        try
        {
            final LocalDateTime preparationDateTime = interchange.getPreparationDateTime().getDateTime();
            documentDateTime = preparationDateTime != null ?
                PROTOKOLL_DOKUMENTENDATUM_FORMAT.format(preparationDateTime.atZone(ZoneOffset.UTC)) : null;
        }
        catch (DateTimeParseException e)
        {
            // Ungültiges Datum: Dokumentendatum bleibt leer
            documentDateTime = null;
        }

        // Update Protokolldatensatz

        StringBuilder prt_sql = new StringBuilder()
            .append("UPDATE sst_protokoll SET ")
            .append("prt_absender_nachricht_ewsid = :SENDER")
            .append(", prt_empfaenger_nachricht_ewsid = :RECIPIENT")
            .append(", prt_absender_ewsid = :SENDER")
            .append(", prt_empfaenger_ewsid = :RECIPIENT")
            .append(", prt_datenaustauschreferenz = :DATENAUSTAUSCHREFERENZ")
            .append(", prt_austauschvereinbarung = :AUSTAUSCHVEREINBARUNG")
            .append(", prt_imp_datum = sysdate")
            .append(", prt_dokumentendatum = :DOKUMENTENDATUM")
            .append(", prt_status_dowid = :STATUS")
            ;

        // SENDER and RECIPIENT are each bound once but fill two columns each. maxChars binds an
        // over-long reference or signature as null, so that column is cleared rather than
        // truncated.
        Args args = new Args()
            .add("PRT_ID", interchange.getProtocolEntry().getProtocolIdentifier())
            .add("SENDER", interchange.getSender().getEwsid())
            .add("RECIPIENT", interchange.getRecipient().getEwsid())
            .add("DATENAUSTAUSCHREFERENZ", maxChars(interchange.getControlReference(), 50))
            .add("AUSTAUSCHVEREINBARUNG", maxChars(interchange.getSignature(), 10))
            .add("DOKUMENTENDATUM", documentDateTime)
            .add("STATUS", interchange.getProtocolEntry().getStatus().getId())
            ;

        // Füge Gruppierungsfelder hinzu, falls vorhanden

        if (interchange.getUtilmdGroupId() != null)
        {
            prt_sql.append(", prt_gruppierung_id = :GRUPPIERUNG_ID");
            args.add("GRUPPIERUNG_ID", maxChars(interchange.getUtilmdGroupId(), 35));
        }

        final String utilmdGroupNumber = interchange.getUtilmdGroupNumber();
        // The group number is written only if it parses as a long, and it is still bound as the
        // original string: "0042" is stored as "0042", and "12a" is skipped, leaving the column
        // unchanged. An eleven-digit number parses but is longer than ten chars, so null is bound.
        if (utilmdGroupNumber != null)
        {
            try
            {
                //noinspection ResultOfMethodCallIgnored
                Long.parseLong(utilmdGroupNumber);
                prt_sql.append(", prt_gruppierung_lfnr = :GRUPPIERUNG_LFNR");
                args.add("GRUPPIERUNG_LFNR", maxChars(utilmdGroupNumber, 10));
            }
            catch (NumberFormatException e)
            {
                // Wert ist keine Zahl
            }
        }

        if (interchange.getUtilmdBeginEndFlag() != null)
        {
            prt_sql.append(", prt_start_ende_flag = :START_ENDE_FLAG");
            args.add("START_ENDE_FLAG", maxChars(interchange.getUtilmdBeginEndFlag(), 2));
        }

        prt_sql
            .append(" WHERE 1=1 ")
            .append("AND prt_id = :PRT_ID")
            ;

        // The no-rows DbException thrown inside is caught by this same handler and wrapped with
        // the failure message, so callers see one message for both cases.
        try
        {
            final String query = prt_sql.toString();
            final int updatePrt = dbAccessor.update(query, args);
            if (updatePrt <= 0)
            {
                throw new DbException("Keine Datensätze geändert");
            }
        }
        catch (SQLException | DbException e)
        {
            throw new DbException("Update des Protokolldatensatzes fehlgeschlagen", e);
        }

        // Update Protokollhistoriendatensatz

        final String prh_sql = "UPDATE sst_protokoll_historie SET "
            + "prh_datenaustauschreferenz = :DATENAUSTAUSCHREFERENZ,"
            + " prh_dokumentendatum = :DOKUMENTENDATUM,"
            + " prh_imp_datum = sysdate"
            + " WHERE 1=1 "
            + "AND prh_prtid = :PRT_ID";

        // Updates every history row with this protocol id, and raises a DbException if there is
        // none.
        try
        {
            Args prh_args = new Args()
                .add("DATENAUSTAUSCHREFERENZ", maxChars(interchange.getControlReference(), 50))
                .add("DOKUMENTENDATUM", documentDateTime)
                .add("PRT_ID", interchange.getProtocolEntry().getProtocolIdentifier());

            final int updatePrh = dbAccessor.update(prh_sql, prh_args);
            if (updatePrh <= 0)
            {
                throw new DbException("Keine Datensätze geändert");
            }
        }
        catch (SQLException | DbException e)
        {
            throw new DbException("Update des Protokollhistoriendatensatzes fehlgeschlagen", e);
        }

        // Reached only when both updates succeed; a failed store leaves the interchange dirty, so
        // the next call repeats both updates.
        interchange.setDirty(false); // Important!
    }

    private static String maxChars(String s, int maxLength)
    {
        // Returns null for strings longer than maxLength and the input otherwise, null included;
        // e.g. a 51-char control reference with limit 50 becomes null.
        return s != null && s.length() > maxLength ? null : s;
    }
}
