/*
 * Describes one simple data element of a configuration: its value format, optional list of
 * permitted values, and the database table and column or columns it maps to. Values are checked in
 * two separate steps: checkFormat delegates the format check to a shared validator, and
 * isAllowedValue checks against the permitted list. The column lookup gives a single fixed column
 * precedence over a map of columns keyed by qualifier. Every constructor leaves allowedValues and
 * databaseColumns as fresh mutable collections, so the add and set methods can change them in
 * place.
 */
package com.pritario.bpo.rcutil.edifact.bdewconfig;

import com.pritario.bpo.rcutil.edifact.shared.InvalidValueException;
import com.pritario.bpo.rcutil.edifact.shared.ValueDefinition;
import com.pritario.bpo.rcutil.edifact.shared.ValueValidator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

public class SimpleDefinition extends DataDefinition
{
    /**
     * One validator instance is shared by every definition, since it is static.
     */
    private static final ValueValidator VALUE_VALIDATOR = new ValueValidator();

    private ValueDefinition valueDefinition;
    private boolean unused;
    /**
     * The empty initializers never survive construction: each constructor replaces them with a new
     * ArrayList and HashMap.
     */
    private Collection<String> allowedValues = Collections.emptyList();
    private String databaseTable;
    private String databaseColumn;
    private Map<String, String> databaseColumns = Collections.emptyMap();
    /**
     * No constructor sets this, so it stays null until setSparte is called.
     */
    private Sparte sparte = null;
    private String homeDatabaseTable;
    private Process process;
    private boolean key;
    /**
     * Stored and returned as given; no check is made here on its range.
     */
    private int additionalValueCount;

    public SimpleDefinition()
    {
        createEmptyDefinitions();
    }

    public SimpleDefinition(boolean mandatory, int cardinality, ValueDefinition valueDefinition, boolean unused, String databaseTable,
                            String databaseColumn, String homeDatabaseTable, Process process, boolean key, int additionalValueCount,
                            String code)
    {
        super(mandatory, cardinality, code);
        assignFields(valueDefinition, unused, databaseTable, databaseColumn, homeDatabaseTable, process, key, additionalValueCount);
        createEmptyDefinitions();
    }

    public SimpleDefinition(boolean mandatory, int cardinality, ValueDefinition valueDefinition, boolean unused, String databaseTable,
                            String homeDatabaseTable, Process process, boolean key, int additionalValueCount, String code)
    {
        super(mandatory, cardinality, code);
        assignFields(valueDefinition, unused, databaseTable, null, homeDatabaseTable, process, key, additionalValueCount);
        createEmptyDefinitions();
    }

    /**
     * Both collections are copied into new containers, so later changes to the caller's list or
     * map do not reach this definition, and the reverse also holds. A null collection fails on the
     * size call.
     */
    public SimpleDefinition(boolean mandatory, int cardinality, ValueDefinition valueDefinition, boolean unused, String databaseTable,
                            String databaseColumn, String homeDatabaseTable, Process process, boolean key, int additionalValueCount, String code,
                            Collection<String> allowedValues, Map<String, String> databaseColumns)
    {
        super(mandatory, cardinality, code);
        assignFields(valueDefinition, unused, databaseTable, databaseColumn, homeDatabaseTable, process, key, additionalValueCount);
        this.allowedValues = new ArrayList<>(allowedValues.size());
        this.allowedValues.addAll(allowedValues);
        this.databaseColumns = new HashMap<>(databaseColumns.size());
        this.databaseColumns.putAll(databaseColumns);
    }

    public SimpleDefinition(boolean mandatory, int cardinality, ValueDefinition valueDefinition, boolean unused, String databaseTable,
                            String homeDatabaseTable, Process process, boolean key, int additionalValueCount, String code, Collection<String> allowedValues,
                            Map<String, String> databaseColumns)
    {
        super(mandatory, cardinality, code);
        // Passing null for the column makes getDatabaseColumn fall back to the qualifier map.
        assignFields(valueDefinition, unused, databaseTable, null, homeDatabaseTable, process, key, additionalValueCount);
        this.allowedValues = new ArrayList<>(allowedValues.size());
        this.allowedValues.addAll(allowedValues);
        this.databaseColumns = new HashMap<>(databaseColumns.size());
        this.databaseColumns.putAll(databaseColumns);
    }

    /**
     * Creates mutable containers so that addAllowedValue and setDatabaseColumn(qualifier, column)
     * can modify them in place.
     */
    private void createEmptyDefinitions()
    {
        allowedValues = new ArrayList<>();
        databaseColumns = new HashMap<>();
    }

    private void assignFields(ValueDefinition valueDefinition, boolean unused, String databaseTable, String databaseColumn,
                              String homeDatabaseTable, Process process, boolean key, int additionalValueCount)
    {
        this.valueDefinition = valueDefinition;
        this.unused = unused;
        this.databaseTable = databaseTable;
        this.databaseColumn = databaseColumn;
        this.homeDatabaseTable = homeDatabaseTable;
        this.process = process;
        this.key = key;
        this.additionalValueCount = additionalValueCount;
    }

    /**
     * Returns this for chaining. A duplicate value is added again, because the list does not
     * reject repeats.
     */
    public SimpleDefinition addAllowedValue(String allowedValue)
    {
        allowedValues.add(allowedValue);
        return this;
    }

    public SimpleDefinition removeAllowedValue(String allowedValue)
    {
        // Removes only the first equal entry if the value was added twice.
        allowedValues.remove(allowedValue);
        return this;
    }

    /**
     * Replaces the contents of the existing list instead of the list itself, so a collection
     * obtained earlier from getAllowedValues sees the new values.
     */
    public SimpleDefinition setAllowedValues(Collection<String> allowedValues)
    {
        this.allowedValues.clear();
        this.allowedValues.addAll(allowedValues);
        return this;
    }

    /**
     * A single fixed column wins over the map. For example, with databaseColumn "A" and the map
     * {Z01=B}, the qualifier Z01 yields "A". With no fixed column, a qualifier missing from the
     * map yields null.
     */
    public String getDatabaseColumn(String qualifier)
    {
        if (databaseColumn != null)
        {
            return databaseColumn;
        }
        return databaseColumns.get(qualifier);
    }

    /**
     * The column added here is only reached through getDatabaseColumn while no single column is
     * set.
     */
    public SimpleDefinition setDatabaseColumn(String qualifier, String column)
    {
        databaseColumns.put(qualifier, column);
        return this;
    }

    public void setDatabaseColumn(String databaseColumn)
    {
        this.databaseColumn = databaseColumn;
    }

    /**
     * Returns the failure instead of throwing it. A null result means the value passed the format
     * check for this definition's ValueDefinition.
     */
    public InvalidValueException checkFormat(String value, char decimalChar, boolean strict)
    {
        try
        {
            VALUE_VALIDATOR.check(value, valueDefinition, decimalChar, strict);
            return null;
        }
        catch (InvalidValueException e)
        {
            return e;
        }
    }

    public boolean isAllowedValue(String value)
    {
        return isAllowedValue(value, null);
    }

    /**
     * Rules are checked in order. An empty list permits anything, even null. Otherwise null passes
     * only for a non-mandatory element. Without a predicate the value must equal an entry: with
     * the list [Z01, Z02], "Z03" gives false. With a predicate, the predicate is tested against
     * each allowed entry, and the value itself is only checked for null.
     */
    public boolean isAllowedValue(String value, Predicate<String> check)
    {
        if (allowedValues.isEmpty())
        {
            return true;
        }
        if (value == null)
        {
            return !isMandatory();
        }
        if (check == null)
        {
            return allowedValues.contains(value);
        }
        return allowedValues.stream().anyMatch(check);
    }

    public boolean hasMultipleColumns()
    {
        // True only when no fixed column is set and at least one qualifier mapping exists, which
        // matches the fallback order in getDatabaseColumn.
        return databaseColumn == null && !databaseColumns.isEmpty();
    }

    public ValueDefinition getValueDefinition()
    {
        return valueDefinition;
    }

    public boolean isUnused()
    {
        return unused;
    }

    public Collection<String> getAllowedValues()
    {
        // Returns the live list, so changes made by the caller alter this definition.
        return allowedValues;
    }

    public String getDatabaseTable()
    {
        return databaseTable;
    }

    public Map<String, String> getDatabaseColumns()
    {
        return databaseColumns;
    }

    public Sparte getSparte()
    {
        return sparte;
    }

    public String getHomeDatabaseTable()
    {
        return homeDatabaseTable;
    }

    public Process getProcess()
    {
        return process;
    }

    public boolean isKey()
    {
        return key;
    }

    public int getAdditionalValueCount()
    {
        return additionalValueCount;
    }

    @Override
    public String toString()
    {
        return "SimpleDefinition(valueDefinition=" + this.getValueDefinition() + ", unused=" + this.isUnused() + ", allowedValues=" + this
                .getAllowedValues() + ", databaseTable=" + this.getDatabaseTable() + ", databaseColumn=" + this.databaseColumn + ", databaseColumns=" + this
                .getDatabaseColumns() + ", sparte=" + this.getSparte() + ", homeDatabaseTable=" + this.getHomeDatabaseTable() + ", process=" + this
                .getProcess() + ", key=" + this.isKey() + ", additionalValueCount=" + this.getAdditionalValueCount() + ")";
    }

    public void setValueDefinition(ValueDefinition valueDefinition)
    {
        this.valueDefinition = valueDefinition;
    }

    public void setUnused(boolean unused)
    {
        this.unused = unused;
    }

    public void setDatabaseTable(String databaseTable)
    {
        this.databaseTable = databaseTable;
    }

    public void setSparte(Sparte sparte)
    {
        this.sparte = sparte;
    }

    public void setHomeDatabaseTable(String homeDatabaseTable)
    {
        this.homeDatabaseTable = homeDatabaseTable;
    }

    public void setProcess(Process process)
    {
        this.process = process;
    }

    public void setKey(boolean key)
    {
        this.key = key;
    }

    public void setAdditionalValueCount(int additionalValueCount)
    {
        this.additionalValueCount = additionalValueCount;
    }

    public enum Sparte
    {
        STROM, GAS
    }

    public enum Process
    {
        CONVERT_DATE, NUMERIC
    }
}
