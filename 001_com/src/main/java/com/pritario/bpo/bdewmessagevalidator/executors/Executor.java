/*
 * Base for rule checks over a parsed message tree: the public execute normalises the parameter and
 * applies optional negation around the subclass's own check. Before a check runs, callers supply
 * the rule id, the message objects, the database interface and an executor factory; subclasses
 * read them back through protected getters and use the factory to load and run other checks. The
 * static helpers search the tree upward through parent links or downward depth-first from a start
 * entry. They match either by exact path or by a filter built from a path pattern, an entry name
 * and a value.
 */
package com.pritario.bpo.bdewmessagevalidator.executors;

import com.pritario.bpo.bdewmessagevalidator.ExpressionExecutor;
import com.pritario.bpo.bdewmessagevalidator.database.JdbcInterface;
import com.pritario.bpo.jeditools.tools.Tools;
import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewDataMessage;
import com.pritario.bpo.json.bdew.JBdewEntry;
import com.pritario.bpo.json.bdew.JBdewMessage;
import com.pritario.bpo.json.ebdc.JEbdcMessage;

import de.miroria.tools.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Executor implements IExecutor {

    /**
     * Passed to the factory on every executor lookup; it stays null unless setJdbc is called.
     */
    private JdbcInterface jdbc = null;
    private ExpressionExecutor.ExecutorFactory executorFactory;
    private String ruleId;
    private JBdewMessage message;
    private JBdewDataMessage dataMessage;
    private JEbdcMessage ebdcMessage;

    protected Executor() {
        // nothing to do here
    }
    
    @Override
    public void setRuleId(final String id) {
        // A null id is stored as the text null, and all square brackets are removed, so "[496]"
        // becomes "496".
        this.ruleId = Tools.nvl(id, "null").replaceAll("[\\[\\]]","");
    }

    @Override
    public void setMessage(final JBdewMessage message) {
        this.message = message;
    }

    @Override
    public void setDataMessage(final JBdewDataMessage dataMessage) {
        this.dataMessage = dataMessage;
    }

    @Override
    public void setEbdcMessage(final JEbdcMessage ebdcMessage) {
        this.ebdcMessage = ebdcMessage;
    }

    @Override
    public final boolean execute(
            final JBdewDataEntry<?> entry,
            final JBdewEntry bdewEntry,
            final JBdewDataEntry<?> parent,
            final JBdewDataEntry<?> root,
            boolean not,
            final String param) {
        // Subclasses never receive a null parameter, because null is turned into an empty string
        // here.
        boolean result = execute(entry, bdewEntry, parent, root, param == null ? "" : param);
        // not only inverts the subclass's result: a check that returns true comes back as false
        // when not is set.
        return not ? !result : result;
    }

    protected abstract boolean execute(
            JBdewDataEntry<?> entry,
            JBdewEntry bdewEntry,
            JBdewDataEntry<?> parent,
            JBdewDataEntry<?> root,
            String param
    );

    <T> T getExecutorImpl(final Class<T> clazz) {
        // Throws ClassCastException if the factory returns an executor that is not of the
        // requested class.
        return clazz.cast(getExecutorImpl(clazz.getName()));
    }

    IExecutor getExecutorImpl(
            final String name
    ) {
        // Requires setExecutorFactory to have been called first; the current JDBC interface is
        // handed along on each lookup.
        return getExecutorFactory().getExecutorImpl(getJdbc(), name);
    }

    /**
     * Sucht den Pfad {@code parentPath} zuerst unter den Eltern der aktuellen Struktur {@code entry},
     * danach unter den Eltern der vorher übergebenen Struktur {@code parent}.
     * Ist der fullTreeScanAllowed Parameter gesetzt (oder fehlen {@code parent} bzw. {@code parentPath}),
     * so wird die gesamte root-Struktur nach dem ersten Treffer durchsucht.
     *
     * @param entry - aktuelle Struktur
     * @param parent - vorherige Struktur
     * @param root - root-Struktur
     * @param parentPath - zu suchender Pfad
     * @param fullTreeScanAllowed - erlaubt einen kompletten Durchlauf aller Elemente in {@code root}
     * @return den gefundenen Eintrag, oder null
     */
    protected JBdewDataEntry findAlternativeRoot(
            final JBdewDataEntry<?> entry,
            final JBdewDataEntry<?> parent,
            final JBdewDataEntry<?> root,
            final String parentPath,
            boolean fullTreeScanAllowed
    ) {
        // Both ancestor walks also test their start entry itself before moving up.
        JBdewDataEntry alternativeRoot = findParentDataEntry(entry, parentPath);
        if (alternativeRoot == null) {
            alternativeRoot = findParentDataEntry(parent, parentPath);
        }
        // Without a parent or without a path, the root is searched even when full scans are
        // disallowed. With a null or empty path, findDataEntries yields just the root itself.
        if (alternativeRoot == null && (
                fullTreeScanAllowed || parent == null || parentPath == null || parentPath.isEmpty()
        )) {
            alternativeRoot = findFirstDataEntry(root, parentPath);
        }
        return alternativeRoot;
    }

    static JBdewDataEntry findParentDataEntry(final JBdewDataEntry<?> dataEntry, final String migPath) {
        if (dataEntry == null) return null;
        // The path test is exact equality, so a null migPath never matches and the walk returns
        // null.
        return searchParentDataEntry(dataEntry, de -> de.getEntry().getMigPath().equals(migPath));
    }

    static JBdewDataEntry searchParentDataEntry(final JBdewDataEntry<?> dataEntry, final Objects.CollectionFilter<JBdewDataEntry<?>> filter) {
        if (dataEntry == null) return null;
        // Each call climbs one parent. The walk stops at the first accepted entry, or returns null
        // when the parent chain ends.
        if (filter.accept(dataEntry)) {
            return dataEntry;
        } else {
            return searchParentDataEntry(dataEntry.getParent(), filter);
        }
    }

    static JBdewDataEntry findFirstDataEntry(final JBdewDataEntry<?> dataEntry, final String migPath) {
        // Returns the first exact path match in depth-first pre-order.
        return Objects.first(findDataEntries(dataEntry, migPath, false));
    }

    protected static JBdewDataEntry searchFirstDataEntry(final JBdewDataEntry<?> dataEntry, final Objects.CollectionFilter<JBdewDataEntry<?>> filter) {
        return Objects.first(searchDataEntries(dataEntry, filter, false));
    }

    /**
     * A null or empty path short-circuits to the start entry alone, without any matching.
     */
    static List<JBdewDataEntry<?>> findDataEntries(final JBdewDataEntry<?> dataEntry, final String migPath, boolean all) {
        if (dataEntry == null) return Collections.emptyList();
        if (migPath == null || migPath.isEmpty()) return Collections.singletonList(dataEntry);
        return searchDataEntries(dataEntry, e -> e.getEntry().getMigPath().equals(migPath), all);
    }

    static List<JBdewDataEntry<?>> searchDataEntries(
            final JBdewDataEntry<?> dataEntry,
            final Objects.CollectionFilter<JBdewDataEntry<?>> filter,
            boolean all
    ) {
        // A null start yields an empty list, and a null filter yields the start entry alone.
        if (dataEntry == null) return Collections.emptyList();
        if (filter == null) return Collections.singletonList(dataEntry);
        List<JBdewDataEntry<?>> list = new ArrayList<>();
        // Pre-order: an entry is tested before its children, and children are visited in list
        // order.
        if (filter.accept(dataEntry)) {
            list.add(dataEntry);
            // wenn unique besser raus, um performance zu gewinnen
            if (!list.isEmpty() && !all) return list;
        }
        // When all is set, a matching entry's children are still searched, so nested matches are
        // collected as well. Without all, the search ends at the first match and returns a
        // one-element list.
        for (JBdewDataEntry dataEntryChild : dataEntry.getChildren()) {
            list.addAll(searchDataEntries(dataEntryChild, filter, all));
            // wenn unique besser raus, um performance zu gewinnen
            if (!list.isEmpty() && !all) return list;
        }
        return list;
    }

    protected static Objects.CollectionFilter<JBdewDataEntry<?>> filter(
            final String migPathPattern
    ) {
        // Neither name nor value is checked.
        return filter(migPathPattern, null);
    }
    
    protected static Objects.CollectionFilter<JBdewDataEntry<?>> filter(
            final String migPathPattern,
            final String value
    ) {
        // The name is not checked; a non-null value must equal the entry value exactly.
        return filter(migPathPattern, null, value);
    }
    
    protected static Objects.CollectionFilter<JBdewDataEntry<?>> filter(
            final String migPathPattern,
            final String entryName,
            final String value
    ) {
        // A null or empty name disables the name check. A null value disables the value check, but
        // an empty value must equal the entry value exactly.
        final String name = Tools.nvl(entryName, "");
        // The path test is delegated to Tools.contains with the pattern as given.
        return e -> Tools.contains(e.getEntry().getMigPath(), migPathPattern)
                && (name.isEmpty() || name.equals(e.getEntry().getName()))
                && (value == null || value.equals(e.getValue()));
    }

    protected JdbcInterface getJdbc() {
        return jdbc;
    }

    public void setJdbc(JdbcInterface jdbc) {
        this.jdbc = jdbc;
    }

    private ExpressionExecutor.ExecutorFactory getExecutorFactory() {
        return executorFactory;
    }

    public void setExecutorFactory(ExpressionExecutor.ExecutorFactory executorFactory) {
        this.executorFactory = executorFactory;
    }

    protected String getRuleId() {
        return ruleId;
    }

    protected JBdewMessage getMessage() {
        return message;
    }

    protected JBdewDataMessage getDataMessage() {
        return dataMessage;
    }

    protected JEbdcMessage getEbdcMessage() {
        return ebdcMessage;
    }
}
