/*
 * Builds Oracle MERGE statements and a matching check query. Their source is either rows given
 * cell by cell or a query set with setUsingStatement. Rows are filled with put or putAsChars and
 * separated by newLine, each cell holding SQL expression text. buildUsingStatement turns each row
 * into a select from dual over all column names seen, and caches the result. createStmt merges
 * that source into the destination table on a caller-given relation, and createCheckStmt reports
 * whether every source row is now present in the table.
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

public class MergeStmtBuilder{

	/**
	 * Rows are ordered column-to-text maps; the constructor opens the first row so put has a row
	 * to write to before any newLine call.
	 */
	private static class SourceDataBuilder{

		private final List<Map<String, String>> sourceData = new LinkedList<>();


		private void put(String column, Object... values){
			final Map<String, String> map = Objects.last(sourceData);
			final StringBuilder s = new StringBuilder();
			for(Object value : values){
				s.append(Tools.nvl(value, ""));
			}
			map.put(column, s.toString());
		}

		private void newLine(){
			sourceData.add(new LinkedHashMap<>());
		}

		private List<Map<String, String>> asList(){
			final Map<String, String> last = Objects.last(sourceData);
			// A trailing empty row, left by a final newLine, is dropped so it does not turn into a
			// select of nulls.
			if(last.isEmpty()){
				sourceData.remove(last);
			}
			return sourceData;
		}

		private SourceDataBuilder(){
			newLine();
		}
	}


	private final    String                 destTableName;
	private final SourceDataBuilder sourceDataBuilder = new SourceDataBuilder();
	private              String             usingStatement;
	private         Set<String>		columns = new LinkedHashSet<>();
	private boolean noUpdates = false;
	private boolean noInserts = false;
	private boolean distinct  = false;
	private Set<String> notNullcolumns =new LinkedHashSet<>();


	public final String createStmt(Set<String> equalColumns){

		SQLBuilder s = new SQLBuilder(" * ");

		for(String column : equalColumns){
			// decode yields 1 when dest and src hold the same value, counting two nulls as equal,
			// and 0 otherwise; the terms are joined with the builder's " * " text, and the
			// relation requires the result to exceed 0.
			s.append("decode(dest.", column.toUpperCase(), ", src.", column.toUpperCase(), ", 1, 0)");
		}

		return createStmt("(" + s.toString() + ") > 0");
	}

	public final String createNotNullStmt(){
		SQLBuilder s = new SQLBuilder(" is not null or ");
		for(String column : notNullcolumns){
			s.append(column.toUpperCase());
		}
		return "where " + s.toString() + " is not null";
	}

	public final String createStmt(String relation){

		SQLBuilder s = new SQLBuilder();
		String col = "";

		// Rows put after the first build are not included in later statements, because
		// buildUsingStatement returns early once a source and columns exist.
		buildUsingStatement();

		SQLBuilder set = new SQLBuilder(",\n");
		SQLBuilder destCols = new SQLBuilder(", ");
		SQLBuilder srcCols = new SQLBuilder(", ");
		SQLBuilder withCols = new SQLBuilder(", ");

		for(String column : columns){
			col = column;
			// Columns referenced as dest.X in the ON relation are left out of SET, because Oracle
			// does not allow updating columns used in the merge condition. The match is
			// case-insensitive and must cover the whole column name.
			if(!Pattern.compile(Pattern.quote("dest." + column) + "(?![A-Za-z0-9_$#])", Pattern.CASE_INSENSITIVE).matcher(relation).find()){
				set.append("    dest.", col, " = src.", col);
			}
			destCols.append("dest.", col);
			srcCols.append("src.", col);
			withCols.append(col);
		}

		s.appendLn("merge into ", destTableName, " dest");
		s.appendLn("  using (");
		// The distinct variant wraps the source in a with clause and selects distinct rows from
		// it, so duplicate source rows collapse into one before the merge, optionally filtered
		// through createNotNullStmt.
		if(isDistinct()){
			s.append("with a (");
			s.append(withCols);
			s.appendLn( ") as (");

		}

		s.appendLn(usingStatement);
		if(isDistinct()){
			s.appendLn( " )");
			s.append("Select distinct  ");
			s.append(withCols);

			s.appendLn( " from a" );
			if(!notNullcolumns.isEmpty()){
				s.append(createNotNullStmt());
			}
		}
		s.appendLn("  ) src");
		s.appendLn("  on (", relation, ")");

		// The update branch is left out when noUpdates is set or every column appears in the
		// relation, since the SET list then has no text.
		if(!isNoUpdates() && !set.toString().isEmpty()){
			s.appendLn("  when matched then update set");
			s.appendLn(set.toString());
		}
		if(!isNoInserts()){
			s.appendLn("  when not matched then insert (", destCols, ")");
			s.appendLn("    values (", srcCols, ")");
		}

		s.append("/");
		return s.toString();
	}


	/**
	 * Prüft ob die Tabelle korrekt aktualisiert wurde, liefert Prüfstring zurück.
	 * "Aktualisieren der Tabelle ... erfolgreich." oder "FEHLER beim Aktualisieren der Tabelle ..."
	 */
	public final String createCheckStmt(String ticket){

		SQLBuilder s = new SQLBuilder();
		String col = "";

		buildUsingStatement();

		SQLBuilder cols = new SQLBuilder(", ");

		for(String column : columns){
			col = column;
			// to_char makes the minus compare every column as text, and the alias keeps the column
			// name.
			cols.append("to_char(", col, ") ", column);
		}



		s.appendLn("with ", destTableName, "_target as (");
		s.appendLn(usingStatement);
		s.appendLn( ")");
		// count(*) counts source rows missing from the table; decode turns 0 into the success text
		// and any other count into the error text, both carrying the table name and the argument.
		s.appendLn( "select decode(count(*), 0,");
		s.appendLn( "        'Aktualisieren der Tabelle ", destTableName, " erfolgreich. (", ticket, ")',");
		s.appendLn( "        'FEHLER beim Aktualisieren der Tabelle ", destTableName, ". (", ticket, ")') chck");
		s.appendLn( "from (");
		s.appendLn( "  select ", cols, " from ", destTableName, "_target");
		if(!notNullcolumns.isEmpty()){
			s.appendLn(createNotNullStmt());
		}
		s.appendLn( "  minus");
		s.appendLn( "  select ", cols, " from ", destTableName );
		s.append( ");");

		return s.toString();
	}

	private void buildUsingStatement(){

		if((usingStatement != null) && (!columns.isEmpty())){
			return;
		}
		final SQLBuilder src = new SQLBuilder(true);
		final List<Map<String, String>> sourceData = sourceDataBuilder.asList();
		// Columns are gathered from all rows first, so a row lacking a column selects null for it;
		// rows {A: 1} and {B: 'x'} make the first row select 1 as A and null as B.
		for(Map<String, String> row : sourceData){
			columns.addAll(row.keySet());
		}
		for(Map<String, String> row : sourceData){
			SQLBuilder cols = new SQLBuilder(", ");
			for(String column : columns){
				final String value = row.get(column);
				cols.append(value != null ? value : "null", " ", column);
			}
			src.append("    select ", cols.toString(), " from dual");
		}

		usingStatement = src.toString();
	}

	/**
	 * Builds one quoted Oracle literal: quotes are doubled first, then each line break becomes
	 * '||chr(10)||' and each & becomes '||chr(38)||'. Doubling first keeps the inserted quotes
	 * intact, so a'b&c gives 'a''b'||chr(38)||'c'.
	 */
	public void putAsChars(String column, Object... values){

		final List<Object> vals = new LinkedList<>();
		String s;

		vals.add("'");

		for(Object value : values){
			s = String.valueOf(Tools.nvl(value, ""));
			s = s.replaceAll("'", "''");
			s = s.replaceAll("\r\n|[\r\n]", "'||chr(10)||'");
			s = s.replaceAll("&", "'||chr(38)||'");
			vals.add(s);
		}

		vals.add("'");

		put(column, vals.toArray());
	}

	public void put(String column, Object... values){
		sourceDataBuilder.put(column, values);
	}

	public void newLine(){
		sourceDataBuilder.newLine();
	}

	/**
	 * The given columns serve as src and dest column names and must match the query's output;
	 * while they are non-empty, rows added with put are ignored.
	 */
	public void setUsingStatement(String stmt, Set<String> columns){
		usingStatement = stmt;
		this.columns.clear();
		this.columns.addAll(columns);
	}

	public MergeStmtBuilder(String destTableName){
		super();
		this.destTableName = destTableName;
	}

	public boolean isNoUpdates(){
		return noUpdates;
	}

	public void setNoUpdates(boolean noUpdates){
		this.noUpdates = noUpdates;
	}

	public boolean isNoInserts(){
		return noInserts;
	}

	public void setNoInserts(boolean noInserts){
		this.noInserts = noInserts;
	}

	public boolean isDistinct(){
		return distinct;
	}

	public void setDistinct(boolean distinct){
		this.distinct = distinct;
	}

	public Set<String> getNotNullcolumns(){
		return notNullcolumns;
	}

	/**
	 * The set is kept by reference and returned by getNotNullcolumns, so changes to it affect
	 * later statements.
	 */
	public void setNotNullcolumns(Set<String> notNullcolumns){
		this.notNullcolumns = notNullcolumns;
	}
}
