/*
 * Persists record data: rows that already have an id are updated, and new ones are inserted after
 * any unstored parents, so the parents' generated ids can fill the parent-id column. storeRecords
 * passes each record to the recursive storeRecord with a cleared deque that holds the chain of
 * records waiting on a parent insert. If a record is met that is already in that chain, the chain
 * stops with a warning. Several variant table names are mapped onto shared tables before the SQL
 * is built, while the id column still comes from the record's own table.
 */
package com.pritario.bpo.rcutil.edifact.importer.db.storeworkers;

import com.pritario.bpo.rcutil.edifact.common.db.Table;
import com.pritario.bpo.rcutil.edifact.common.db.dbaccess.Args;
import com.pritario.bpo.rcutil.edifact.common.db.dbaccess.DbAccessor;
import com.pritario.bpo.rcutil.edifact.common.db.dbaccess.DbException;
import com.pritario.bpo.rcutil.edifact.common.value.Value;
import com.pritario.bpo.rcutil.edifact.importer.recordvalue.StorableRecordData;

import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StoreRecordsWorker
{
    private static final Logger log = LoggerFactory.getLogger(StoreRecordsWorker.class);

    private final DbAccessor dbAccessor;

    private void storeRecord(StorableRecordData recordData, Deque<StorableRecordData> childRecordsStack)
        throws DbException
    {
        if (!recordData.isDirty())
        {
            return;
        }

        final Table table = recordData.getTable();

        String tableName = table.getTablename();
        String idColumn = table.getIdColumn();

        final Map<String, Value> recordDataValues = recordData.getValues();
        final Args values = new Args(recordDataValues.size());
        values.putAll(recordDataValues);

        // E.g. PRZ_UTILMD_BG_ plus any suffix is written to PRZ_UTILMD_BILANZIERUNGSG; the id and
        // parent-id columns are still taken from the unmapped table.
        if (tableName.startsWith("PRZ_UTILMD_OBIS"))
        {
            // Alle PRZ_UTILMD_OBIS-Varianten werden in eine gemeinsame Tabelle geschrieben
            tableName = "PRZ_UTILMD_OBIS";
        }
        else if (tableName.startsWith("PRZ_UTILMD_BG_"))
        {
            // Alle PRZ_UTILMD_BG-Varianten werden in dieselbe Tabelle geschrieben
            tableName = "PRZ_UTILMD_BILANZIERUNGSG";
        }
        else if ("PRZ_UTILMD_MELDEPUNKT_V".equals(tableName))
        {
            // PRZ_UTILMD_MELDEPUNKT_V wird in PRZ_UTILMD_MELDEPUNKT geschrieben
            tableName = "PRZ_UTILMD_MELDEPUNKT";
        }

        if (recordData.isStored())
        {
            if (log.isTraceEnabled())
            {
                log.trace("Update record: " + recordData);
            }

            // Adding the id binds the WHERE placeholder; it also puts the id column into the SET
            // list, assigned its current value.
            values.put(idColumn, recordData.getId());

            String query = "update " + tableName + " set " + buildSetList(values.keySet()) +
                " where " + idColumn + " = :" + idColumn;

            try
            {
                int update = dbAccessor.update(query, values);
                if (update <= 0)
                {
                    throw new DbException("Keine Datensätze geändert");
                }
            }
            catch (SQLException | DbException e)
            {
                throw new DbException("Update eines Datensatzes fehlgeschlagen", e);
            }
        }
        else
        {
            if (log.isTraceEnabled())
            {
                log.trace("Store new record: " + recordData);
            }

            // contains compares with equals, so a hit means the parent chain leads back to this
            // record. The warning lists this table and then the chain, most recent push first, and
            // the record is left unstored and dirty.
            if (childRecordsStack.contains(recordData))
            {
                StringBuilder sb = new StringBuilder();
                sb.append(recordData.getTable().getTablename());

                for (StorableRecordData storableRecordData : childRecordsStack)
                {
                    sb.append(" <- ").append(storableRecordData.getTable().getTablename());
                }

                log.warn("Rekursiver Parent: " + sb.toString());

                return;
            }

            // Pushed before the parent is stored and popped in finally, so the deque matches the
            // chain currently being inserted even when a parent store throws.
            childRecordsStack.push(recordData);
            try
            {
                final StorableRecordData parent = recordData.getDirectParent();
                if (parent != null)
                {
                    if (!parent.isStored())
                    {
                        storeRecord(parent, childRecordsStack);
                    }

                    // Set whether the parent was just inserted or was already stored, using the id
                    // the parent holds now.
                    values.put(table.getParentIdColumn(), parent.getId());
                }
            }
            finally
            {
                childRecordsStack.pop();
            }

            final Object id;
            try
            {
                id = dbAccessor.insertAndReturnKey(tableName, idColumn, values);
            }
            catch (SQLException | DbException e)
            {
                throw new DbException("Insert eines Datensatzes fehlgeschlagen", e);
            }

            // The generated key is kept on the record, and children read their parent-id value
            // from there.
            recordData.setId(id);
        }

        recordData.setDirty(false); // Important!
    }

    private String buildSetList(Set<String> strings)
    {
        StringBuilder builder = new StringBuilder();

        for (String string : strings)
        {
            builder.append(string).append(" = :").append(string).append(", ");
        }

        // Strips the trailing ", ": keys A and B give "A = :A, B = :B", and an empty set gives an
        // empty string.
        int length = builder.length();
        if (length > 0)
        {
            builder.delete(length - 2, length);
        }

        return builder.toString();
    }

    public void storeRecords(Collection<? extends StorableRecordData> recordDatas)
        throws DbException
    {
        // Capacity 10 is only an initial size; the deque grows with deeper parent chains and is
        // cleared before each top-level record.
        final Deque<StorableRecordData> childRecordsStack = new ArrayDeque<>(10);

        for (StorableRecordData recordData : recordDatas)
        {
            childRecordsStack.clear();
            storeRecord(recordData, childRecordsStack);
        }
    }

    public StoreRecordsWorker(DbAccessor dbAccessor)
    {
        this.dbAccessor = dbAccessor;
    }
}
