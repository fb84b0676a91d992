/*
 * Counts tree entries at a child path, optionally restricted to a value or a regular expression,
 * below a resolved starting entry, and reports whether that count exceeds a limit. The parameter
 * JSON supplies the parent path, child path, limit, value settings and regex flag. The parent path
 * selects the starting entry, getValues decides which values are counted, and the recursive
 * counter walks only branches whose path is a prefix of the child path.
 */
package com.pritario.bpo.bdewmessagevalidator.executors;

import com.pritario.bpo.jeditools.tools.Tools;
import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewEntry;
import com.pritario.bpo.json.bdew.configuration.JBdewParamTypes;

import de.miroria.tools.Objects;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Zählt alle Einträge mit dem in childPath angegebenen Pfad (ggf. mit Wert)
 * und prüft, ob die Anzahl den Wert count überschreitet.
 */
public class ExistsMoreThanExecutor extends Executor {

    @Override
    protected boolean execute(
        final JBdewDataEntry<?> entry,
        final JBdewEntry bdewEntry,
        final JBdewDataEntry<?> parent,
        final JBdewDataEntry<?> root,
        final String param
    ) {
        final JBdewParamTypes.Count count = JBdewParamTypes.fromJson(param, JBdewParamTypes.Count.class);
        // No full-tree scan here: the root is searched only when the parent or the parent path is
        // missing.
        final JBdewDataEntry altRoot = findAlternativeRoot(entry, parent, root, count.getParentPath(), false);
        return execute(altRoot, count.getChildPath(), getValues(altRoot, count), count.isRegex(), count.getCount());
    }

    private static Set<String> getValues(final JBdewDataEntry<?> root, final JBdewParamTypes.Count count) {
        if (count.isValueUsed()) {
            if (!count.isEqualValues()) {
                return Objects.asSet(count.getValue());
            } else {
                // With equalValues set, each distinct non-null value found at the child path is
                // counted on its own, in order of first appearance. For example, values A, A, B
                // with limit 1 give A a count of 2, so the check passes.
                final List<JBdewDataEntry<?>> dataEntries = findDataEntries(root, count.getChildPath(), true);
                final Set<String> values = new LinkedHashSet<>();
                for (JBdewDataEntry<?> dataEntry : dataEntries) {
                    if (dataEntry == null || dataEntry.getValue() == null) continue;
                    values.add(dataEntry.getValue());
                }
                return values;
            }
        }
        // When no value is configured, the counter gets an empty value. In non-regex mode that
        // matches only entries whose value is null or empty.
        return Collections.emptySet();
    }

    private static boolean execute(
            final JBdewDataEntry<?> dataEntry,
            final String childPath,
            final Set<String> values,
            boolean regex,
            final int count) {
        if (values != null && !values.isEmpty()) {
            for (String value : values) {
                // Returns true as soon as one value exceeds the limit; the remaining values are
                // not counted.
                if (execute(dataEntry, childPath, value, regex) > count) return true;
            }
            return false;
        } else {
            return execute(dataEntry, childPath, "", regex) > count;
        }
    }

    private static int execute(
        final JBdewDataEntry<?> dataEntry,
        final String childPath,
        final String value,
        final boolean regex
    ) {
        if (dataEntry == null) return 0;
        String valuedChildPath = childPath;
        String dataEntryPath = dataEntry.getEntry().getMigPath();
        // Skips whole branches whose path is not a prefix of the child path.
        if (valuedChildPath != null && !valuedChildPath.startsWith(dataEntryPath)) return 0;
        if (regex) {
            // Regex mode needs exact path equality and a whole-value match; a null entry value is
            // tested as empty.
            if (dataEntryPath.equals(valuedChildPath) && Tools.nvl(dataEntry.getValue(), "").matches(value)) {
                return 1;
            }
        } else {
            if (value != null && !value.isEmpty()) {
                // Non-regex mode compares path[value] strings: for child path P and value X, only
                // an entry at P with value X produces P[X].
                valuedChildPath = String.format("%s[%s]", valuedChildPath, value);
            }
            if (dataEntry.getValue() != null && !dataEntry.getValue().isEmpty()) {
                dataEntryPath = String.format("%s[%s]", dataEntryPath, dataEntry.getValue());
            }
            if (dataEntryPath.equals(valuedChildPath)) {
                // A matching entry counts once, and its children are not searched.
                return 1;
            }
        }
        int pathEqualsInChildren = 0;
        for (JBdewDataEntry dataEntryChild : dataEntry.getChildren()) {
            pathEqualsInChildren+= execute(dataEntryChild, childPath, value, regex);
        }
        return pathEqualsInChildren;
    }

}
