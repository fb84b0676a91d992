/*
 * Plain mutable holder for the settings of one table: its name, the name of its parent table, a
 * prefix, and its id and parent id column names. Fields are filled either through the full
 * constructor or through the setters after the no-argument constructor, and toString prints all
 * five.
 */
package com.pritario.bpo.rcutil.edifact.bdewconfig;

public class TableDefinition
{
    private String name;
    /**
     * Stored only as a name, so no link to another TableDefinition object is made or checked here.
     */
    private String parentTable;
    private String prefix;
    private String idColumn;
    private String parentIdColumn;

    /**
     * Leaves every field null until the setters are called.
     */
    public TableDefinition()
    {
    }

    public TableDefinition(String name, String parentTable, String prefix, String idColumn, String parentIdColumn)
    {
        this.name = name;
        this.parentTable = parentTable;
        this.prefix = prefix;
        this.idColumn = idColumn;
        this.parentIdColumn = parentIdColumn;
    }

    public String getName()
    {
        return name;
    }

    public String getParentTable()
    {
        return parentTable;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public String getIdColumn()
    {
        return idColumn;
    }

    public String getParentIdColumn()
    {
        return parentIdColumn;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setParentTable(String parentTable)
    {
        this.parentTable = parentTable;
    }

    public void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }

    public void setIdColumn(String idColumn)
    {
        this.idColumn = idColumn;
    }

    public void setParentIdColumn(String parentIdColumn)
    {
        this.parentIdColumn = parentIdColumn;
    }

    @Override
    public String toString()
    {
        return "TableDefinition(name=" + this.getName() + ", parentTable=" + this.getParentTable() + ", prefix=" + this.getPrefix() + ", idColumn=" + this.getIdColumn() + ", parentIdColumn=" + this.getParentIdColumn() + ")";
    }
}
