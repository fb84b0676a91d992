/*
 * Builds an in-memory tree of tables. Each table knows its direct parent and its children, and
 * registers itself with its parent when it is constructed. Identity rests only on the table name:
 * equals compares names of objects of the same class, and the hash is computed once from the name.
 * The configurable collection of children and a read-only view of it share the same backing list,
 * so children added later appear in both.
 */
package com.pritario.bpo.rcutil.edifact.common.db;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

class BaseTable implements ConfigurableTable
{
    private final String tablename;
    /**
     * Fixed at construction; a null parent makes this table a root.
     */
    private final Table directParent;

    private String prefix = null;
    private boolean headerTable = false;
    private String idColumn = null;
    private String parentIdColumn = null;
    private final Collection<ConfigurableTable> configurableChildren = new LinkedList<>();
    /**
     * Read-only view over the same list, not a copy, so it shows every child added through add.
     */
    private final Collection<Table> children = Collections.unmodifiableCollection(configurableChildren);
    /**
     * Cached at construction, which is safe because the name is final.
     */
    private final int hashCode;

    BaseTable(String tablename, String prefix, ConfigurableTable directParent)
    {
        this.tablename = tablename;
        this.prefix = prefix;
        this.directParent = directParent;
        // The table name must not be null, because its hash is taken here.
        hashCode = tablename.hashCode();

        // Registration makes construction enough to link the tree. Creating a child with a parent
        // adds it to that parent's children, with no separate add call needed.
        if (directParent != null)
        {
            directParent.add(this);
        }
    }

    @Override
    public void add(ConfigurableTable table)
    {
        // A table added twice is listed twice, because the list does not reject duplicates.
        configurableChildren.add(table);
    }

    @Override
    public ConfigurableTable setHeaderTable()
    {
        headerTable = true;
        return this;
    }

    @Override
    public int hashCode()
    {
        return hashCode;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Requires the exact same class, so a subclass instance never equals a BaseTable with the
        // same name.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        Table table = (Table) o;
        return tablename.equals(table.getTablename());
    }

    @Override
    public String getTablename()
    {
        return tablename;
    }

    @Override
    public Table getDirectParent()
    {
        return directParent;
    }

    @Override
    public String getPrefix()
    {
        return prefix;
    }

    @Override
    public boolean isHeaderTable()
    {
        return headerTable;
    }

    @Override
    public String getIdColumn()
    {
        return idColumn;
    }

    @Override
    public String getParentIdColumn()
    {
        return parentIdColumn;
    }

    @Override
    public Collection<ConfigurableTable> getConfigurableChildren()
    {
        return configurableChildren;
    }

    @Override
    public Collection<Table> getChildren()
    {
        return children;
    }

    public int getHashCode()
    {
        return hashCode;
    }

    public BaseTable setPrefix(String prefix)
    {
        this.prefix = prefix;
        return this;
    }

    @Override
    public BaseTable setIdColumn(String idColumn)
    {
        this.idColumn = idColumn;
        return this;
    }

    @Override
    public BaseTable setParentIdColumn(String parentIdColumn)
    {
        this.parentIdColumn = parentIdColumn;
        return this;
    }
}
