/*
 * Package-internal extension of Table that adds the mutators used while the table tree is built.
 */
package com.pritario.bpo.rcutil.edifact.common.db;

import java.util.Collection;

interface ConfigurableTable extends Table
{
    /**
     * Attaches a child; BaseTable calls this on its parent from its constructor.
     */
    void add(ConfigurableTable table);

    ConfigurableTable setHeaderTable();

    ConfigurableTable setIdColumn(String idColumn);

    ConfigurableTable setParentIdColumn(String parentIdColumn);

    Collection<ConfigurableTable> getConfigurableChildren();
}
