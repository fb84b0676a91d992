/*
 * Builds Oracle SQL text that merges rows collected in memory into one destination table, and a
 * query that checks the rows arrived. Callers fill rows with put or putAsChars, start new rows
 * with newLine, or supply a finished source query with setUsingStatement. Both create methods then
 * turn the rows into select-from-dual statements, which serve as the merge source or as the
 * check's reference set. Columns are gathered from all rows, so a row that lacks a column gives
 * null there.
 */
package com.pritario.bpo.jeditools.tools;

import de.miroria.tools.Objects;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class MergeStmtBuilder {

    private final String destTableName;

    private final SourceDataBuilder sourceDataBuilder = new SourceDataBuilder();

    private String usingStatement;
    private Set<String> columns = new LinkedHashSet<>();
    private boolean noUpdates = false;
    private boolean noInserts = false;

    /**
     * Each column adds decode(dest.C, src.C, 1, 0), which Oracle makes 1 when both sides are
     * equal, nulls included. Multiplied together, "> 0" holds only when every given column
     * matches; for example, ID and KEY give (decode(dest.ID, src.ID, 1, 0) * decode(dest.KEY,
     * src.KEY, 1, 0)) > 0.
     */
    public final String createStmt(Set<String> equalColumns) {
        SQLBuilder s = new SQLBuilder(" * ");
        for (String column : equalColumns) {
            s.append("decode(dest.", column.toUpperCase(), ", src.", column.toUpperCase(), ", 1, 0)");
        }
        return createStmt("(" + s.toString() + ") > 0");
    }

    public final String createStmt(String relation) {
        SQLBuilder s = new SQLBuilder();
        buildUsingStatement();
        SQLBuilder set = new SQLBuilder(",\n");
        SQLBuilder destCols = new SQLBuilder(", ");
        SQLBuilder srcCols = new SQLBuilder(", ");
        for (String column : columns) {
            // A column written as dest.<column> in the relation is kept out of the update set,
            // since Oracle rejects updating columns used in the ON clause. The lookahead stops
            // dest.ID from matching inside dest.ID2. Example: relation dest.ID = src.ID with
            // columns ID and NAME updates only NAME but still inserts both.
            if (!Pattern.compile(Pattern.quote(String.valueOf("dest." + column).toLowerCase()) + "(?![a-z0-9_$#])")
                    .matcher(relation.toLowerCase()).find()) {
                set.append("    dest.", column, " = src.", column);
            }
            destCols.append("dest.", column);
            srcCols.append("src.", column);
        }
        s.appendLn("merge into ", destTableName, " dest");
        s.appendLn("  using (");
        s.appendLn(usingStatement);
        s.appendLn("  ) src");
        s.appendLn("  on (", relation, ")");
        // When no column is left to set, the update branch is dropped entirely.
        if (!isNoUpdates() && !set.toString().isEmpty()) {
            s.appendLn("  when matched then update set");
            s.appendLn(set.toString());
        }
        if (!isNoInserts()) {
            s.appendLn("  when not matched then insert (", destCols, ")");
            s.appendLn("    values (", srcCols, ")");
        }
        s.append("/");
        return s.toString();
    }

    /**
     * Source rows not found in the table survive the MINUS, so a count of 0 selects the success
     * text and anything else selects the error text. to_char on both sides compares the values as
     * text.
     */
    public final String createCheckStmt(String ticket) {
        SQLBuilder s = new SQLBuilder();

        buildUsingStatement();
        SQLBuilder cols = new SQLBuilder(", ");
        for (String column : columns) {
            cols.append("to_char(", column, ") ", column);
        }

        s.appendLn("with ", destTableName, "_target as (");
        s.appendLn(usingStatement);
        s.appendLn(")");
        s.appendLn("select decode(count(*), 0,");
        s.appendLn("        'Aktualisieren der Tabelle ", destTableName, " erfolgreich. (", ticket, ")',");
        s.appendLn("        'FEHLER beim Aktualisieren der Tabelle ", destTableName, ". (", ticket, ")') chck");
        s.appendLn("from (");

        s.appendLn("  select ", cols, " from ", destTableName, "_target");
        s.appendLn("  minus");
        s.appendLn("  select ", cols, " from ", destTableName);

        s.append(");");

        return s.toString();
    }

    private void buildUsingStatement() {
        // Rebuilds unless a statement and columns are both present, so a statement set with an
        // empty column set gets replaced.
        if (usingStatement != null &&
                !columns.isEmpty()) {
            return;
        }

        SQLBuilder src = new SQLBuilder(true);
        List<Map<String, String>> sourceData = sourceDataBuilder.asList();
        // Columns are unioned from all rows in first-seen order. For example, rows {A=1} and {B=2}
        // become "select 1 A, null B from dual" and "select null A, 2 B from dual".
        for (Map<String, String> row : sourceData) {
            columns.addAll(row.keySet());
        }
        for (Map<String, String> row : sourceData) {
            SQLBuilder cols = new SQLBuilder(", ");

            for (String column : columns) {
                String value = row.get(column);
                cols.append(value != null ? value : "null", " ", column);
            }
            src.append("    select ", cols.toString(), " from dual");
        }

        usingStatement = src.toString();
    }

    /**
     * Produces one quoted Oracle string literal. Quotes are doubled, each line break becomes a
     * chr(10) concatenation, and & becomes chr(38) so SQL*Plus does not read it as a substitution
     * variable. For example, O'Neil & Co gives 'O''Neil '||chr(38)||' Co'.
     */
    public void putAsChars(String column, Object... values) {
        List<Object> vals = new LinkedList<>();
        vals.add("'");

        for (Object value : values) {
            String s = String.valueOf(Tools.nvl(value, ""));

            s = s.replaceAll("'", "''");
            s = s.replaceAll("\r\n|[\n\r]", "'||chr(10)||'");
            s = s.replaceAll("&", "'||chr(38)||'");

            vals.add(s);
        }

        vals.add("'");
        put(column, vals.toArray());
    }

    /**
     * The values are concatenated as text into the current row, and putting the same column again
     * in that row overwrites it.
     */
    public void put(String column, Object... values) {
        sourceDataBuilder.put(column, values);
    }

    public void newLine() {
        sourceDataBuilder.newLine();
    }

    public void setUsingStatement(String stmt, Set<String> columns) {
        this.usingStatement = stmt;
        this.columns.clear();
        this.columns.addAll(columns);
    }

    public MergeStmtBuilder(String destTableName) {
        this.destTableName = destTableName;
    }

    public boolean isNoUpdates() {
        return noUpdates;
    }

    public void setNoUpdates(boolean noUpdates) {
        this.noUpdates = noUpdates;
    }

    public boolean isNoInserts() {
        return noInserts;
    }

    public void setNoInserts(boolean noInserts) {
        this.noInserts = noInserts;
    }

    private static class SourceDataBuilder {

        private final List<Map<String, String>> sourceData = new LinkedList<>();

        private SourceDataBuilder() {
            newLine();
        }

        private void put(String column, Object... values) {
            Map<String, String> last = Objects.last(sourceData);
            StringBuilder s = new StringBuilder();
            for (Object value : values) {
                s.append(Tools.nvl(value, ""));
            }
            last.put(column, s.toString());
        }

        private void newLine() {
            sourceData.add(new LinkedHashMap<>());
        }

        /**
         * A trailing empty row, such as one left by a final newLine, is dropped before the rows
         * are used.
         */
        private List<Map<String, String>> asList() {
            Map<String, String> last = Objects.last(sourceData);
            if (last.isEmpty()) {
                sourceData.remove(last);
            }
            return sourceData;
        }
    }
}
