package com.pritario.bpo.rcutil.edifact.bdewconfig;

/**
 * Plain holder for a column that may hold a check identifier (Prüfidentifikator): the table and
 * the column name.
 */
public class CheckIdentifierColumnDefinition
{
    private String table;
    private String column;

    public String getTable()
    {
        return table;
    }

    public String getColumn()
    {
        return column;
    }
}
