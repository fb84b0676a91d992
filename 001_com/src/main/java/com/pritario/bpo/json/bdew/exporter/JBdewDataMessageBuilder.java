/*
 * Turns exporter database records into a tree of DBAwareJBdewDataEntry nodes laid out after a
 * JBdewMessage structure. The constructor walks the message's entry tree once and turns each
 * visible segment into one or more JBdewSegment templates, one per qualifier code or per
 * multiplier code handed down as foreign qualifier. createRootEntry applies every template to each
 * root record and then, depth first, to its descendants. One ParentProvider, shared across the
 * whole run, finds or creates the group nodes. Afterwards the run can prune empty branches and add
 * static segments that draw on no columns. Templates keep mutable state between calls: the Sparte
 * set at the start of createSegment and the last DTM date column.
 */
package com.pritario.bpo.json.bdew.exporter;

import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewEntry;
import com.pritario.bpo.json.bdew.JBdewMessage;
import com.pritario.bpo.json.bdew.Sparte;

import de.miroria.tools.Indexer;
import de.miroria.tools.Objects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * T is the record type produced by exporterData; the template list is built once per builder and
 * reused by every createRootEntry call, each of which builds a fresh tree.
 */
public class JBdewDataMessageBuilder<T extends ExporterRecord<T>> {

    /**
     * Returns value unless it is null, then alternative; for example nvl(null, root) yields root,
     * which is how the parent search starts at the root before any node was remembered.
     */
    public static <T> T nvl(T value, T alternative) {
        return value == null ? alternative : value;
    }

    /**
     * An entry counts as visible only if its own state and that of every ancestor up to the root
     * differ from None; a null state is treated as None, so one stateless ancestor hides its whole
     * subtree. The recursion ends at the root, whose parent is null.
     */
    private static boolean isPathVisible(JBdewEntry entry) {
        JBdewEntry parent = entry.getParent();
        return !JBdewEntry.State.None.equals(nvl(entry.getState(), JBdewEntry.State.None)) && (parent == null || isPathVisible(parent));
    }

    /**
     * Matches an optional DVGW prefix, the major number (group 1), an optional dot-separated minor
     * number (group 2) and any trailing text (group 3). For example "2.3a" gives 2, 3 and "a",
     * while "DVGW5" gives 5 with no minor and no suffix.
     */
    private static final Pattern MIG_VERSION_PATTERN = Pattern.compile("(?:DVGW)?(\\d+)(?:(?:\\.(\\d+))?(.+)?)?");

    /**
     * Layout whose entry tree the templates mirror; its type and MIG version steer the default
     * codes in createDataEntry.
     */
    private final JBdewMessage message;
    /**
     * Supplies the root records and the Sparte passed to each template.
     */
    private final ExporterData<T> exporterData;
    /**
     * Templates in the order createSegments produced them; every record runs through them in this
     * order, so earlier templates fill a parent's repetition slots first.
     */
    private final List<JBdewSegment> segments = new ArrayList<>();

    /**
     * Keeps every template, including several for the same layout entry.
     */
    public JBdewDataMessageBuilder(JBdewMessage message, ExporterData<T> exporterData) {
        this(message, exporterData, true);
    }

    /**
     * With repeat false, templates for equal layout entries collapse. The comparator returns 0 for
     * them, so the TreeSet does not add a later one, and all others are ordered by their positions
     * as the Indexer over the full list reports them, keeping layout order. For example RFF/Z01,
     * RFF/Z02, DTM: Z02 compares 0 against Z01 and is dropped, DTM compares after Z01, leaving
     * RFF/Z01 and DTM.
     */
    public JBdewDataMessageBuilder(final JBdewMessage message, final ExporterData<T> exporterData, final boolean repeat) {
        this.message = message;
        this.exporterData = exporterData;
        // Expansion starts at the layout root with no foreign qualifier; only the multiplier group
        // in createSegments introduces one.
        List<JBdewSegment> segments = createSegments(this.message.getRoot(), null);
        if (repeat) {
            this.segments.addAll(segments);
        } else {
            final Indexer index = new Indexer(segments);
            TreeSet<JBdewSegment> uniqueSegments = new TreeSet<>((a, b) -> Objects.equal(a.getEntry(), b.getEntry()) ? 0 : index.indexOf(a) - index.indexOf(b));
            uniqueSegments.addAll(segments);
            this.segments.addAll(uniqueSegments);
        }
    }

    /**
     * Returns the templates for entry's subtree in layout order, or an empty list when the entry
     * or an ancestor is hidden. Groups recurse into their children and segments become templates;
     * composites and simples yield nothing here because their segment's template fills them later.
     */
    private List<JBdewSegment> createSegments(JBdewEntry entry, JBdewEntry qualifier) {
        List<JBdewSegment> result = new ArrayList<>();
        if (isPathVisible(entry)) {
            if (JBdewEntry.Type.Group.equals(entry.getType())) {
                // Sonderfall: folgt im ersten Segment kein Qualifier, werden die Segmente der Gruppe je Code des
                // Multiplikators mit diesem als Fremdqualifier angelegt
                if ("OBIS Daten für Marktrolle relevant".equals(entry.getDescription()) && !entry.getChildren().get(0).getChildren().get(0).isQualifier()) {
                    // The multiplier is reached along fixed child positions 0, 2 and 0 below the
                    // group, and each of its codes produces a full pass over the group's children.
                    // With codes A and B the group's segments appear twice, all A templates before
                    // all B templates. Only direct segment children receive the code, since a
                    // nested group recurses again with null.
                    JBdewEntry multiplierEntry = entry.getChildren().get(0).getChildren().get(2).getChildren().get(0);
                    for (JBdewEntry code : multiplierEntry.getChildren()) {
                        for (JBdewEntry child : entry.getChildren()) {
                            result.addAll(createSegments(child, code));
                        }
                    }
                } else {
                    for (JBdewEntry child : entry.getChildren()) {
                        result.addAll(createSegments(child, null));
                    }
                }
            } else if (JBdewEntry.Type.Segment.equals(entry.getType())) {
                // Under a foreign qualifier, a CCI segment that contains a qualifier simple takes
                // the foreign code as its own qualifier, while every other segment gets none. All
                // of them record the code as foreign qualifier, which later selects qualified
                // columns and fills qualifier simples.
                if (qualifier != null) {
                    final JBdewSegment newSegment;
                    if ("CCI".equals(entry.getName())) {
                        JBdewEntry qualifierEntry = findQualifier(entry);
                        newSegment = new JBdewSegment(message, entry, qualifierEntry != null ? qualifier.getName() : null);
                    } else {
                        newSegment = new JBdewSegment(message, entry, null);
                    }
                    newSegment.setForeignQualifier(qualifier.getName());
                    result.add(newSegment);
                } else {
                    List<JBdewSegment> newSegments = new ArrayList<>();
                    // Without a foreign qualifier one template is made per code of the first
                    // qualifier simple found in the segment, e.g. codes Z01 and Z02 give two
                    // templates with qualifiers Z01 and Z02; a segment without a qualifier simple
                    // gets one template with null.
                    JBdewEntry qualifierEntry = findQualifier(entry);
                    if (qualifierEntry != null) {
                        for (JBdewEntry code : qualifierEntry.getChildren()) {
                            newSegments.add(new JBdewSegment(message, entry, code.getName()));
                        }
                    } else {
                        newSegments.add(new JBdewSegment(message, entry, null));
                    }
                    result.addAll(newSegments);
                }
            }
        }
        return result;
    }

    /**
     * Default run: no segments without values, empty branches pruned, static segments added.
     */
    public JBdewDataEntry createRootEntry() {
        return createRootEntry(false, true, true);
    }

    /**
     * Builds a fresh tree under a root node with no value, record or qualifier. One ParentProvider
     * spans all root records, so its remembered last node carries over from one root record to the
     * next. Pruning runs before the static pass, so groups left empty by the data pass are removed
     * before static segments could fill them; the static pass can still create groups through the
     * same ParentProvider.
     */
    public JBdewDataEntry createRootEntry(boolean createEmptySegments, boolean removeEmptyBranches, boolean staticSegments) {
        DBAwareJBdewDataEntry dataEntry = new DBAwareJBdewDataEntry(message.getRoot(), null, null, null);

        JBdewSegment.ParentProvider parentProvider = new JBdewSegment.ParentProvider();
        for (T record : exporterData.getRoots()) {
            createDataEntries(parentProvider, dataEntry, record, createEmptySegments);
        }
        if (removeEmptyBranches) {
            removeEmptyBranches(dataEntry);
        }
        if (staticSegments) {
            createStaticSegments(parentProvider, dataEntry, dataEntry);
        }
        return dataEntry;
    }

    /**
     * Pre-order walk: every template sees a record before any of its child records, so parent
     * records create their group nodes first and child records can find them through
     * ParentProvider.
     */
    private void createDataEntries(JBdewSegment.ParentProvider parentProvider, DBAwareJBdewDataEntry root,
            ExporterRecord<?> record, boolean createEmptySegments) {
        for (JBdewSegment segment : segments) {
            segment.createSegment(parentProvider, root, record, createEmptySegments, exporterData.getSparte());
        }
        for (ExporterRecord<?> child : record.getChildren()) {
            createDataEntries(parentProvider, root, child, createEmptySegments);
        }
    }

    /**
     * Returns the first child of a non-empty group, or null for null, childless or non-group
     * entries.
     */
    private static JBdewEntry getTrigger(JBdewEntry group) {
        return group != null && !group.getChildren().isEmpty() && JBdewEntry.Type.Group.equals(group.getType()) ? group.getChildren().get(0) : null;
    }

    /**
     * Post-order: children are pruned first, so a parent is judged on what remains; the child list
     * is copied because removal changes it. The root is never removed since it has no parent.
     */
    private static void removeEmptyBranches(DBAwareJBdewDataEntry entry) {
        for (DBAwareJBdewDataEntry child : new ArrayList<>(entry.getChildren())) {
            removeEmptyBranches(child);
        }
        if (JBdewEntry.Type.Group.equals(entry.getEntry().getType())) {
            // A child counts as content unless it is an RFF segment that is either under SG6 and
            // qualified Z18 or Z19, or under any other group and neither that group's trigger nor
            // an SG8 RFF qualified Z18. A group none of whose children count is removed, which
            // includes a group left without children. For example a group holding only an SG6 RFF
            // with Z18 goes, one that also holds a DTM stays.
            boolean hasOnlyTerminSg6TriggerRff = entry.getChildren().stream().noneMatch(child -> {
                JBdewEntry childEntry = child.getEntry();
                return !JBdewEntry.Type.Segment.equals(childEntry.getType()) || !"RFF".equals(childEntry.getName())
                        || ("SG6".equals(childEntry.getParent().getName())
                                ? !isQualifier(childEntry, "Z18", "Z19")
                                : "SG8".equals(childEntry.getParent().getName()) && isQualifier(childEntry, "Z18")
                                        || Objects.equal(getTrigger(childEntry.getParent()), childEntry));
            });
            if (hasOnlyTerminSg6TriggerRff && entry.getParent() != null) {
                entry.getParent().remove(entry);
            }
        } else if (JBdewEntry.Type.Composite.equals(entry.getEntry().getType()) &&
                !JBdewEntry.State.Must.equals(entry.getEntry().getState())) {
            // Composites whose state is not Must are removed when no child has a non-empty value;
            // Must composites are kept even when empty.
            boolean hasOnlyEmptySimples = entry.getChildren().stream().noneMatch(simple -> simple.getValue() != null && !simple.getValue().isEmpty());
            if (hasOnlyEmptySimples && entry.getParent() != null) {
                entry.getParent().remove(entry);
            }
        }
    }

    /**
     * Pre-order over the existing tree: each template may add to entry first, then its children
     * are visited from a snapshot, so nodes added during the recursion, such as group copies
     * placed next to a child, are not visited in this pass.
     */
    private void createStaticSegments(JBdewSegment.ParentProvider parentProvider, DBAwareJBdewDataEntry root, DBAwareJBdewDataEntry entry) {
        for (JBdewSegment segment : segments) {
            segment.createStaticSegment(parentProvider, root, entry);
        }
        List<DBAwareJBdewDataEntry> children = new ArrayList<>(entry.getChildren());
        for (DBAwareJBdewDataEntry child : children) {
            createStaticSegments(parentProvider, root, child);
        }
    }

    /**
     * Depth-first, pre-order: returns entry itself if it is a qualifier, otherwise the first
     * qualifier among its descendants in child order, or null.
     */
    private static JBdewEntry findQualifier(JBdewEntry entry) {
        if (entry.isQualifier()) {
            return entry;
        }
        for (JBdewEntry bdewEntry : entry.getChildren()) {
            JBdewEntry qualifier = findQualifier(bdewEntry);
            if (qualifier != null) {
                return qualifier;
            }
        }
        return null;
    }

    /**
     * Compares MIG version strings; only the sign of the result matters. Major numbers decide
     * first, then minor numbers, where a missing minor equals 0; then a missing suffix sorts
     * before any suffix and two suffixes compare as strings. For example "2" vs "2.1" gives -1,
     * "2" vs "2.0" gives 0, "2.3a" vs "2.3" gives 1. A non-matching string raises
     * IllegalArgumentException, and digits beyond int range raise NumberFormatException.
     */
    private static int compareVersions(String version1, String version2) {
        Matcher matcher1 = MIG_VERSION_PATTERN.matcher(version1);
        Matcher matcher2 = MIG_VERSION_PATTERN.matcher(version2);
        if (matcher1.matches()) {
            if (matcher2.matches()) {
                int majorDiff = Integer.parseInt(matcher1.group(1)) - Integer.parseInt(matcher2.group(1));
                if (majorDiff != 0) {
                    return majorDiff;
                }

                String minor1 = matcher1.group(2);
                String minor2 = matcher2.group(2);
                if (minor1 == null) {
                    if (minor2 != null && Integer.parseInt(minor2) > 0) {
                        return -1;
                    }
                } else if (minor2 != null) {
                    int minorDiff = Integer.parseInt(minor1) - Integer.parseInt(minor2);
                    if (minorDiff != 0) {
                        return minorDiff;
                    }
                } else if (Integer.parseInt(minor1) > 0) {
                    return 1;
                }

                String suffix1 = matcher1.group(3);
                String suffix2 = matcher2.group(3);
                if (suffix1 == null) {
                    return suffix2 != null ? -1 : 0;
                } else {
                    return suffix2 != null ? suffix1.compareTo(suffix2) : 1;
                }
            } else {
                throw new IllegalArgumentException("Ungültige Versionsangabe: " + version2);
            }
        } else {
            throw new IllegalArgumentException("Ungültige Versionsangabe: " + version1);
        }
    }

    /**
     * True when entry's qualifier simple has a code child whose name is one of values; a null
     * entry, no values or no qualifier simple give false.
     */
    private static boolean isQualifier(JBdewEntry entry, String...values) {
        if (entry != null && values != null && values.length != 0) {
            JBdewEntry qualifier = entry.getQualifier();
            if (qualifier != null) {
                List<String> strings = Arrays.asList(values);
                for (JBdewEntry child : qualifier.getChildren()) {
                    if (strings.contains(child.getName())) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Output node that also remembers the record its value came from, the qualifier it was created
     * for and a parent link set by add. It supplies itself as the child comparator, so sibling
     * order comes from compare below.
     */
    public static final class DBAwareJBdewDataEntry extends JBdewDataEntry<DBAwareJBdewDataEntry> implements Comparator<DBAwareJBdewDataEntry> {
        /**
         * Source record; null for the root, for groups created without a record and for
         * record-less static segments.
         */
        private final transient ExporterRecord<? extends ExporterRecord> dbRecord;
        /**
         * Qualifier, own or foreign, of the template that created the node; the duplicate check in
         * createSegment and copy read it back.
         */
        private final transient String qualifier;
        private transient DBAwareJBdewDataEntry parent = null;
        /**
         * Cached base child list, filled on the first getChildren and dropped by add so the next
         * call fetches it again.
         */
        private transient List<DBAwareJBdewDataEntry> childrenCache = null;

        private DBAwareJBdewDataEntry(JBdewEntry entry, String value, ExporterRecord dbRecord, final String qualifier) {
            super(entry, value);
            this.dbRecord = dbRecord;
            this.qualifier = qualifier;
        }

        /**
         * Accepts record when this node has no record, record is null, or record equals this
         * node's record or descends from it; findFirst uses this to stay inside subtrees belonging
         * to the record's own ancestry.
         */
        private boolean isDbRecord(final ExporterRecord record) {
            return getDbRecord() == null || record == null || Objects.equal(getDbRecord(), record) || record.isChildOf(getDbRecord());
        }

        /**
         * The parent link is set before the base add because compare reads both nodes' parents;
         * the cache is dropped afterwards so getChildren reflects the new child.
         */
        public void add(DBAwareJBdewDataEntry child) {
            child.setParent(this);
            super.add(child);
            childrenCache = null;
        }

        /**
         * Orders siblings, which must share the same layout parent (checked by identity), else
         * IllegalArgumentException. When both records belong to the device table, layout position
         * decides first and record order breaks ties; otherwise record order decides first when
         * both have records and layout position breaks ties. For example records r1 < r2 at
         * positions 3 and 1: normally r1's node comes first, for device records r2's does.
         */
        @Override
        public int compare(final DBAwareJBdewDataEntry o1, final DBAwareJBdewDataEntry o2) {
            JBdewEntry p1 = o1.getParent().getEntry();
            JBdewEntry p2 = o2.getParent().getEntry();
            if (p1 != p2) {
                throw new IllegalArgumentException("Arguments must have same parent.");
            }

            ExporterRecord dbRec1 = o1.getDbRecord();
            ExporterRecord dbRec2 = o2.getDbRecord();
            if (dbRec1 != null && dbRec2 != null &&
                    JBdewEntry.TableColumn.compatible(dbRec1.getTableInfo().getTableName(), "SST_EXP_UTILMD_GERAETE") &&
                    JBdewEntry.TableColumn.compatible(dbRec2.getTableInfo().getTableName(), "SST_EXP_UTILMD_GERAETE")) {
                List<JBdewEntry> children = p1.getChildren();
                int c = children.indexOf(o1.getEntry()) - children.indexOf(o2.getEntry());
                if (c != 0) {
                    return c;
                }
                return dbRec1.compareTo(dbRec2);
            }

            int c = dbRec1 != null && dbRec2 != null ? dbRec1.compareTo(dbRec2) : 0;
            if (c != 0) {
                return c;
            }

            List<JBdewEntry> children = p1.getChildren();
            return children.indexOf(o1.getEntry()) - children.indexOf(o2.getEntry());
        }

        @Override
        protected Comparator<DBAwareJBdewDataEntry> getChildComparator() {
            return this;
        }

        /**
         * Hands out the same list instance until the next add; callers that change the tree while
         * iterating copy it first, as removeEmptyBranches and createStaticSegments do.
         */
        @Override
        public List<DBAwareJBdewDataEntry> getChildren() {
            if (childrenCache == null){
                childrenCache = super.getChildren();
            }
            return childrenCache;
        }

        /**
         * Pre-order search for the first node of layout entry whose record passes isDbRecord. A
         * node that fails the check is skipped with its whole subtree; null means no match.
         */
        public DBAwareJBdewDataEntry findFirst(JBdewEntry entry, final ExporterRecord dbRecord) {
            boolean isDbRec = isDbRecord(dbRecord);
            if (getEntry().equals(entry) && isDbRec) {
                return this;
            } else if (isDbRec) {
                for (DBAwareJBdewDataEntry child : getChildren()) {
                    DBAwareJBdewDataEntry first = child.findFirst(entry, dbRecord);
                    if (first != null) {
                        return first;
                    }
                }
            }
            return null;
        }

        /**
         * Searches only descendants, depth first and by identity of the layout entry, returning
         * the first match or null; toString uses it to find element values.
         */
        private DBAwareJBdewDataEntry getChild(final JBdewEntry child) {
            for (DBAwareJBdewDataEntry dbAwareChild : getChildren()) {
                if (dbAwareChild.getEntry() == child) {
                    return dbAwareChild;
                }
                DBAwareJBdewDataEntry c = dbAwareChild.getChild(child);
                if (c != null) {
                    return c;
                }
            }
            return null;
        }

        public Object getValue(final String qualifier) {
            Collection<JBdewEntry.TableColumn> tableColumns = getEntry().getTableColumns();
            // Entries mapped to fewer than two columns skip their own columns and look only at
            // their children.
            if (tableColumns.size() < 2) {
                return getChildren().stream().map(c -> c.getValue(qualifier)).filter(java.util.Objects::nonNull).findFirst().orElse(null);
            }

            // With two or more columns, the first column whose qualifier equals the requested one
            // (two nulls also match) is read from this node's record, which must then be present;
            // only if that yields nothing are the children asked, in order.
            Object o = tableColumns.stream()
                    .filter(c -> Objects.equal(qualifier, c.getQualifier()))
                    .map(c -> getDbRecord().get(c))
                    .filter(java.util.Objects::nonNull)
                    .findFirst().orElse(null);
            if (o != null) {
                return o;
            }

            return getChildren().stream().map(c -> c.getValue(qualifier)).filter(java.util.Objects::nonNull).findFirst().orElse(null);
        }

        /**
         * True when getValue(qualifier) finds nothing in this node or its descendants.
         */
        public boolean hasNoDbValueForQualifier(final String qualifier) {
            return getValue(qualifier) == null;
        }

        /**
         * Counts distinct record type, table and column triples, so two columns differing only by
         * qualifier count once. The node is multi-column when it has more than one triple itself
         * or any descendant is multi-column.
         */
        public boolean isMultiCol() {
            int size = getEntry().getTableColumns()
                    .stream()
                    .map(c -> c.getRecordType() + "." + c.getTable() + "." + c.getColumn())
                    .collect(Collectors.toSet())
                    .size();
            return size > 1 || getChildren().stream().anyMatch(DBAwareJBdewDataEntry::isMultiCol);
        }

        public boolean hasMultipleValues() {
            return !getChildrenWithMultipleValues().isEmpty();
        }

        /**
         * Collects Simple nodes that concatenate on repeat and hold a '#'-joined value. Code nodes
         * never contribute; other nodes descend into their children only when their segment
         * concatenates on repeat and it, or its parent, may repeat more than once.
         */
        public List<DBAwareJBdewDataEntry> getChildrenWithMultipleValues() {
            List<DBAwareJBdewDataEntry> kids = new ArrayList<>();
            switch (getEntry().getType()) {
                case Code:
                    break;
                case Simple:
                    final DBAwareJBdewDataEntry entry = getEntry().isConcatOnRepeat() && getValue() != null && getValue().contains("#") ? this : null;
                    if (entry != null) {
                        kids.add(entry);
                    }
                    break;
                default:
                    final JBdewEntry segment = getEntry().getSegment();
                    if (segment != null && segment.isConcatOnRepeat() && (segment.getRepetitionCount() > 1
                            || segment.getParent() != null && segment.getParent().getRepetitionCount() > 1)) {
                        for (DBAwareJBdewDataEntry child : getChildren()) {
                            kids.addAll(child.getChildrenWithMultipleValues());
                        }
                    }
                    break;
            }
            return kids;
        }

        /**
         * Splits '#'-joined values into one deep copy per position. The copy count is the largest
         * number of parts, and copy i takes part i of each value, or "" where a value has fewer
         * parts. For example "a#b#c" and "x#y" yield copies (a, x), (b, y) and (c, "").
         * String.split drops trailing empty parts, so "a#b#" has two. A node without such values
         * comes back alone.
         */
        public List<DBAwareJBdewDataEntry> splitMultipleValues() {
            List<DBAwareJBdewDataEntry> result = new ArrayList<>();
            List<DBAwareJBdewDataEntry> children = getChildrenWithMultipleValues();
            if (!children.isEmpty()) {
                int valCnt = 0;
                for (DBAwareJBdewDataEntry child : children) {
                    valCnt = Math.max(valCnt, child.getValue().split("#").length);
                }

                for (int i = 0; i < valCnt; i++) {
                    Map<JBdewEntry, String> values = new LinkedHashMap<>();
                    for (DBAwareJBdewDataEntry child : children) {
                        String[] split = child.getValue().split("#");
                        values.put(child.getEntry(), split.length > i ? split[i] : "");
                    }
                    result.add(deepCopy(values));
                }
            } else {
                result.add(this);
            }
            return result;
        }

        /**
         * Copies entry, value, record and qualifier but neither children nor parent;
         * addSegmentToParent uses it to open a new repetition of a group.
         */
        public DBAwareJBdewDataEntry copy() {
            return new DBAwareJBdewDataEntry(getEntry(), getValue(), getDbRecord(), getQualifier());
        }

        /**
         * Recursively copies this subtree, attaching each copied child through add so parent links
         * and cache stay consistent.
         */
        public DBAwareJBdewDataEntry deepCopy(final Map<JBdewEntry, String> values) {
            String vl = getValue();
            String value = values.get(getEntry());
            // A node takes the part from values only when it concatenates on repeat, still holds a
            // '#'-joined value and that value contains the part; all others keep their own value.
            // The empty part "" is contained in every string, so a shorter value yields an empty
            // value at that position.
            String v = getEntry().isConcatOnRepeat() && vl != null && vl.contains("#") && vl.contains(value) ? value : vl;
            DBAwareJBdewDataEntry copy = new DBAwareJBdewDataEntry(getEntry(), v, getDbRecord(), getQualifier());
            for (DBAwareJBdewDataEntry child : getChildren()) {
                copy.add(child.deepCopy(values));
            }
            return copy;
        }

        @Override
        public String toString() {
            // For segments, builds an EDIFACT-like line: the segment name, then '+' and the value
            // of each simple, or the ':'-joined values of each composite's simples, with an empty
            // string where no node exists.
            if (JBdewEntry.Type.Segment.equals(getEntry().getType())) {
                StringBuilder sb = new StringBuilder();
                sb.append(getEntry().getName());
                for (JBdewEntry child : getEntry().getChildren()) {
                    sb.append("+");
                    switch (child.getType()) {
                        case Simple:
                            DBAwareJBdewDataEntry c = getChild(child);
                            sb.append(c != null && c.getValue() != null ? c.getValue() : "");
                            break;
                        case Composite:
                            StringBuilder sbs = new StringBuilder();
                            for (JBdewEntry simple : child.getChildren()) {
                                DBAwareJBdewDataEntry smpl = getChild(simple);
                                sbs.append(":").append(smpl != null && smpl.getValue() != null ? smpl.getValue() : "");
                            }
                            sb.append(sbs.toString().replaceFirst(":", ""));
                    }
                }
                // Drops colons directly before a '+' or the end, then trailing '+' signs, treating
                // '?' plus any character as escaped. For example "DTM+137::" becomes "DTM+137" and
                // "NAD+Z09++" becomes "NAD+Z09".
                return sb.toString()
                        .replaceAll("(((\\?.)|[^:])*):+(\\+|$)", "$1$4")
                        .replaceAll("(((\\?.)|[^+])*)\\++$", "$1");
            } else if (JBdewEntry.Type.Group.equals(getEntry().getType())) {
                // Groups show name and description, other nodes name and value.
                return getEntry().getName() + " | " + getEntry().getDescription();
            } else {
                return getEntry().getName() + " | " + getValue();
            }
        }

        public ExporterRecord<? extends ExporterRecord> getDbRecord() {
            return dbRecord;
        }

        public String getQualifier() {
            return qualifier;
        }

        public DBAwareJBdewDataEntry getParent() {
            return parent;
        }

        public void setParent(DBAwareJBdewDataEntry parent) {
            this.parent = parent;
        }
    }

    /**
     * Template for one layout segment with an optional own qualifier code and an optional foreign
     * qualifier; it decides for each record whether the segment applies and fills its elements
     * from the record.
     */
    private static final class JBdewSegment {

        /**
         * Code sets that createDataEntry compares with values read from the record when choosing
         * DTM format codes.
         */
        private static final Collection<String> MSCONS_ABLESEGRUENDE_GERAETEBEZOGEN = new HashSet<>(Arrays.asList("COM", "ROM", "IOM", "CMP"));
        private static final HashSet<String> MSCONS_PRUEFIDENTIFIKATOREN_SG10_DTM_163_164_102 = new HashSet<>(Arrays.asList("13002", "13014", "13015", "13016"));
        private static final HashSet<String> UTILMD_PRUEFIDENTIFIKATOREN_DTM_158_CODE_203 = new HashSet<>(Arrays.asList("11062", "11063", "11064", "11071", "11072"));

        /**
         * Maps a SEQ qualifier code to a table, its BETEILIGTE_MR flag column and whether that
         * code expects the flag to be "1"; isInRecord uses it to exclude records. Codes whose
         * table has no column in ExporterRecord.BETEILIGTE_MR_COLUMNS are absent.
         */
        private static final Map<String, TableColumnDefinition> BETEILIGTE_MR_COLUMNS_SEQ_QUALIFIERS;

        static {
            Map<String, TableColumnDefinition> map = new HashMap<>();

            // Codes in this block are registered expecting the flag "1", those in the next block
            // expecting anything else.
            addColumnDefinitionForQualifier("Z29", "PRZ_UTILMD_MARKTLOKATION", true, map);
            addColumnDefinitionForQualifier("Z30", "PRZ_UTILMD_OBIS_MALO_V", true, map);
            addColumnDefinitionForQualifier("Z31", "PRZ_UTILMD_TRANCHE", true, map);
            addColumnDefinitionForQualifier("Z32", "PRZ_UTILMD_OBIS_TRANCHE_V", true, map);
            addColumnDefinitionForQualifier("Z33", "PRZ_UTILMD_PROFILDATEN", true, map);
            addColumnDefinitionForQualifier("Z34", "PRZ_UTILMD_PROFILDATEN", true, map);
            addColumnDefinitionForQualifier("Z39", "PRZ_UTILMD_PROFILDATEN", true, map);

            addColumnDefinitionForQualifier("Z01", "PRZ_UTILMD_MARKTLOKATION", false, map);
            addColumnDefinitionForQualifier("Z02", "PRZ_UTILMD_OBIS_MALO_V", false, map);
            addColumnDefinitionForQualifier("Z07", "PRZ_UTILMD_OBIS_MALO_V", false, map);
            addColumnDefinitionForQualifier("Z10", "PRZ_UTILMD_OBIS_MALO_V", false, map);
            addColumnDefinitionForQualifier("Z27", "PRZ_UTILMD_OBIS_MALO_V", false, map);
            addColumnDefinitionForQualifier("Z15", "PRZ_UTILMD_TRANCHE", false, map);
            addColumnDefinitionForQualifier("Z16", "PRZ_UTILMD_OBIS_TRANCHE_V", false, map);
            addColumnDefinitionForQualifier("Z17", "PRZ_UTILMD_OBIS_TRANCHE_V", false, map);
            addColumnDefinitionForQualifier("Z08", "PRZ_UTILMD_PROFILDATEN", false, map);
            addColumnDefinitionForQualifier("Z21", "PRZ_UTILMD_PROFILDATEN", false, map);
            addColumnDefinitionForQualifier("Z35", "PRZ_UTILMD_PROFILDATEN", false, map);
            addColumnDefinitionForQualifier("Z38", "PRZ_UTILMD_PROFILDATEN", false, map);

            BETEILIGTE_MR_COLUMNS_SEQ_QUALIFIERS = map;
        }

        /**
         * Looks the flag column up in ExporterRecord.BETEILIGTE_MR_COLUMNS and registers nothing
         * when the table has none.
         */
        private static void addColumnDefinitionForQualifier(String qualifier, String tablename, boolean forBeteiligteMarktrolle, Map<String, TableColumnDefinition> map) {
            final String columnname = ExporterRecord.BETEILIGTE_MR_COLUMNS.get(tablename);
            if (columnname != null) {
                map.put(qualifier, new TableColumnDefinition(tablename, columnname, forBeteiligteMarktrolle));
            }
        }

        /**
         * Sparte is stored first because isInRecord and createDataEntry read the field.
         */
        public void createSegment(ParentProvider parentProvider, DBAwareJBdewDataEntry root, ExporterRecord dbRecord, boolean createEmptySegments, final Sparte sparte) {
            this.sparte = sparte;
            if (isInRecord(getEntry(), dbRecord, createEmptySegments)) {
                // For a repeating segment that does not concatenate on repeat the parent is looked
                // up without a record, so any group node of the right entry may be reused and a
                // new one gets no record; otherwise the group is tied to this record.
                final DBAwareJBdewDataEntry parent = parentProvider.getOrCreateParent(root, getEntry(),
                        getEntry().getRepetitionCount() > 1 && !getEntry().isConcatOnRepeat() ? null : dbRecord); // ! spezialfall concatOnRepeat
                // A foreign qualifier takes precedence as the node's qualifier.
                final String qualifier = getForeignQualifier() != null ? getForeignQualifier() : getQualifier();
                DBAwareJBdewDataEntry s = new DBAwareJBdewDataEntry(getEntry(), null, dbRecord, qualifier);
                if (parent != null) {
                    // Entferne leeren Geräte-RFF, wenn bereits mit Geräte-Record und Qualifier vorhanden!
                    List<DBAwareJBdewDataEntry> children = parent.getChildren();
                    // Nodes for the same layout entry and the same record (by identity) under this
                    // parent are grouped; if there is exactly one and it has another qualifier, it
                    // is dropped when multi-column and without a value for its own qualifier,
                    // making room for this template's node.
                    Set<DBAwareJBdewDataEntry> nearly = children.stream().filter(c -> c.getEntry() == s.getEntry() && c.getDbRecord() == s.getDbRecord()).collect(Collectors.toSet());
                    Set<DBAwareJBdewDataEntry> equally = nearly.stream().filter(c -> Objects.equal(c.getQualifier(), s.getQualifier())).collect(Collectors.toSet());
                    if (nearly.size() == 1 && equally.isEmpty()) {
                        nearly.stream()
                                .filter(e -> e.isMultiCol() && e.hasNoDbValueForQualifier(e.getQualifier()))
                                .forEach(parent::remove);
                    }

                    // At most one node per layout entry and record stays under a parent: when one
                    // remains, this template adds nothing. For example with templates RFF/Z01 then
                    // RFF/Z02 on one record, the Z02 node appears only if the step above removed
                    // the Z01 node.
                    if (parent.getChildren().stream().noneMatch(c -> c.getEntry() == s.getEntry() && c.getDbRecord() == s.getDbRecord())) {
                        for (JBdewEntry child : getEntry().getChildren()) {
                            createDataEntry(s, child, dbRecord);
                        }
                        // Each split copy goes to the node returned for the previous copy, so
                        // copies that do not fit spill into sibling or newly copied groups one
                        // after another.
                        if (s.hasMultipleValues()) {
                            DBAwareJBdewDataEntry p = parent;
                            for (DBAwareJBdewDataEntry seg : s.splitMultipleValues()) {
                                p = addSegmentToParent(p, seg, isStatic(seg.getEntry()));
                            }
                        } else {
                            addSegmentToParent(parent, s, isStatic(s.getEntry()));
                        }
                    }
                }
            }
        }

        /**
         * Prüft ob der Entry oder eines seiner Kinder bzw. Unterkinder Spaltennamen besitzt und damit direkt oder
         * indirekt mit Daten aus der DB verknüpft ist.
         */
        private static boolean hasDBData(JBdewEntry entry) {
            if (entry == null) {
                return false;
            } else if (!entry.getTableColumns().isEmpty()) {
                return true;
            } else {
                return entry.getChildren().stream().anyMatch(JBdewSegment::hasDBData);
            }
        }

        /**
         * Works only on group nodes and templates whose whole subtree has no usable column. When
         * this group is the segment's layout parent, one record-less segment is added unless the
         * segment repeats or is the trigger of a repeating group; in those cases one segment is
         * added per child record. When the segment lies deeper and its layout parent draws on no
         * columns, that parent is found or created and this method runs again on it.
         */
        public void createStaticSegment(ParentProvider parentProvider, DBAwareJBdewDataEntry root, DBAwareJBdewDataEntry dataEntry) {
            if (JBdewEntry.Type.Group.equals(dataEntry.getEntry().getType()) && this.isStatic(getEntry())) {
                final JBdewEntry entryParent = getEntry().getParent();
                if (entryParent == dataEntry.getEntry()) {
                    if (getEntry().getRepetitionCount() <= 1 &&
                            (!Objects.equal(getTrigger(dataEntry.getEntry()), getEntry()) || dataEntry.getEntry().getRepetitionCount() <= 1)) {
                        DBAwareJBdewDataEntry segment = new DBAwareJBdewDataEntry(getEntry(), null, null, null);
                        for (JBdewEntry child : getEntry().getChildren()) {
                            createDataEntry(segment, child, null);
                        }
                        addSegmentToParent(dataEntry, segment, isStatic(segment.getEntry()));
                    } else {
                        // Collects, per table name, the records of the group's children whose path
                        // contains the group's record; each TreeSet orders them by the records'
                        // compareTo.
                        Map<String, Set<ExporterRecord>> dbRecordMap = new LinkedHashMap<>();

                        for (DBAwareJBdewDataEntry child : dataEntry.getChildren()) {
                            ExporterRecord<? extends ExporterRecord> dbRecord = child.getDbRecord();
                            if (dbRecord != null && dbRecord.getPath().contains(dataEntry.getDbRecord())) {
                                String tableName = dbRecord.getTableInfo().getTableName();
                                Set<ExporterRecord> records = dbRecordMap.computeIfAbsent(tableName, k -> new TreeSet<>());
                                records.add(dbRecord);
                            }
                        }

                        String qualifier = null;
                        // In the multiplier CCI case the qualifier comes from the group's first
                        // child, and only the template whose foreign qualifier equals it adds
                        // segments here.
                        if (!dbRecordMap.isEmpty() && "CCI".equals(getEntry().getName())
                                && "OBIS Daten für Marktrolle relevant".equals(getEntry().getDescription())
                                && !getEntry().getChildren().get(0).getChildren().get(0).isQualifier()) {
                            qualifier = dataEntry.getChildren().get(0).getQualifier();
                            if (!qualifier.equals(getForeignQualifier())) {
                                return;
                            }
                        }

                        // Picks the largest set; on equal size the first table in child order wins
                        // because the comparison is strict. For example children from table A with
                        // three records and B with two give three segments, one per A record.
                        Set<ExporterRecord> dbRecords = Collections.emptySet();
                        for (Set<ExporterRecord> records : dbRecordMap.values()) {
                            if (dbRecords.size() < records.size()) {
                                dbRecords = records;
                            }
                        }

                        // Each segment is chained to the node returned for the previous one, so
                        // overflow beyond the repetition count moves into sibling or copied
                        // groups.
                        DBAwareJBdewDataEntry parent = dataEntry;
                        for (ExporterRecord dbRecord : dbRecords) {
                            DBAwareJBdewDataEntry segment = new DBAwareJBdewDataEntry(getEntry(), null, dbRecord, qualifier);
                            for (JBdewEntry child : getEntry().getChildren()) {
                                createDataEntry(segment, child, null);
                            }
                            parent = addSegmentToParent(parent, segment, isStatic(segment.getEntry()));
                        }
                    }
                } else if (entryParent != null && getEntry().getObjectPath().contains(dataEntry.getEntry()) && !hasDBData(entryParent)) {
                    // The lookup is tied to this group's record, and the recursive call then
                    // handles the case where the found or created node is the segment's layout
                    // parent.
                    final DBAwareJBdewDataEntry parent = parentProvider.getOrCreateParent(root, getEntry(), dataEntry.getDbRecord());
                    if (parent != null) {
                        createStaticSegment(parentProvider, root, parent);
                    }
                }
            }
        }

        /**
         * Adds segment where its repetition count still has room and returns the node that took
         * it: first parent, then siblings of parent with the same layout entry, then, for a
         * repeating group and a non-static segment, a childless copy of parent added to the
         * grandparent. Otherwise segment is not added and parent is returned. For example with
         * count 1 and a DTM already under parent, a second DTM goes to a sibling or a fresh copy.
         */
        private static DBAwareJBdewDataEntry addSegmentToParent(DBAwareJBdewDataEntry parent, DBAwareJBdewDataEntry segment,
                                                                boolean segmentIsStatic) {
            if (Objects.grep(parent.getChildren(), child -> child.getEntry() == segment.getEntry()).size()
                    < segment.getEntry().getRepetitionCount()) {
                parent.add(segment);
            } else {
                List<DBAwareJBdewDataEntry> children = parent.getParent() != null ? parent.getParent().getChildren() :
                        Collections.emptyList();
                List<DBAwareJBdewDataEntry> siblings = Objects.grep(children, dataEntry -> dataEntry != parent
                        && dataEntry.getEntry() == parent.getEntry());
                for (DBAwareJBdewDataEntry sibling : siblings) {
                    if (Objects.grep(sibling.getChildren(), child -> child.getEntry() == segment.getEntry()).size()
                            < segment.getEntry().getRepetitionCount()) {
                        sibling.add(segment);
                        return sibling;
                    }
                }

                if (parent.getEntry().getRepetitionCount() > 1 && !segmentIsStatic) {
                    DBAwareJBdewDataEntry copy = parent.copy();
                    parent.getParent().add(copy);
                    copy.add(segment);
                    return copy;
                }
            }
            return parent;
        }

        /**
         * Layout message, read for its type, MIG version and root.
         */
        private final JBdewMessage message;
        private final JBdewEntry entry;
        private final String qualifier;
        /**
         * Column that supplied the last 2380 element of a DTM segment; filling 2379 reads it,
         * relying on 2380 being visited first in the composite's child order. It is kept across
         * calls.
         */
        private String dtmDataColumnname = null;
        /**
         * Code handed down from a multiplier group, set once by createSegments right after
         * construction.
         */
        private String foreignQualifier;
        /**
         * Set at the start of every createSegment call and read by isInRecord and createDataEntry;
         * createStaticSegment does not set it.
         */
        private Sparte sparte;

        /**
         * Appends the data node for a composite or simple layout entry to parent; composites
         * recurse with the same record, other entry types add nothing.
         */
        private void createDataEntry(DBAwareJBdewDataEntry parent, final JBdewEntry entry, final ExporterRecord dbRecord) {
            if (JBdewEntry.Type.Composite.equals(entry.getType())) {
                DBAwareJBdewDataEntry dataEntry = new DBAwareJBdewDataEntry(entry, null, dbRecord, null);
                for (JBdewEntry child : entry.getChildren()) {
                    createDataEntry(dataEntry, child, dbRecord);
                }
                if (parent != null) {
                    parent.add(dataEntry);
                }
            } else if (JBdewEntry.Type.Simple.equals(entry.getType())) {
                List<JBdewEntry.TableColumn> columns = getColumns(entry);
                // A qualifier simple without usable columns carries the template's own qualifier
                // as value, which is null for templates without one.
                if (entry.isQualifier() && columns.isEmpty()) {
                    DBAwareJBdewDataEntry dataEntry = new DBAwareJBdewDataEntry(entry, getQualifier(), dbRecord, null);
                    if (parent != null) {
                        parent.add(dataEntry);
                    }
                } else {
                    Object value = null;
                    boolean recordWithEmptyFieldFound = false;
                    JBdewEntry.TableColumn column = null;
                    ExporterRecord dbr = dbRecord;
                    // Tries each column compatible with the record's table and, while no value is
                    // found, climbs to the parent record; the chosen column is the last compatible
                    // one tried. recordWithEmptyFieldFound notes that a compatible column existed
                    // even if it held null, which blocks the default codes below. For example a
                    // column on the parent's table yields the parent's value when the record's own
                    // table matches none.
                    while (value == null && dbr != null && columns != null && !columns.isEmpty()) {
                        for (JBdewEntry.TableColumn tc : columns) {
                            if (value == null && tc.compatible(dbr.getTableInfo().getTableName())) {
                                value = dbr.get(tc);
                                recordWithEmptyFieldFound = true;
                                column = tc;
                            }
                        }
                        dbr = dbr.getParent();
                    }

                    // Remembers which column fed the DTM's 2380 element so the 2379 format code
                    // can depend on it.
                    if (column != null && "DTM".equals(getEntry().getName()) && ("2380".equals(entry.getName()))) {
                        dtmDataColumnname = column.getColumn();
                    }
                    // Empty table name when there is no record, so the _UTILMD and _MSC_MESSWERTE
                    // suffix checks fail.
                    String tableName = dbRecord != null && dbRecord.getTableInfo() != null ? dbRecord.getTableInfo().getTableName() : "";
                    // Defaults are chosen only when no compatible column existed and the entry
                    // lists codes.
                    if (value == null && !recordWithEmptyFieldFound && !entry.getChildren().isEmpty()) {
                        String messageType = getMessage().getType();
                        if ("UTILMD".equals(messageType) && "6411".equals(entry.getName()) && entry.getMigPath().matches(".+SG4.+SG8.+SG9.+QTY.+C186.+")) {
                            // Picks a fixed unit code by the template qualifier; other qualifiers
                            // leave value null for the general fallback below.
                            switch (getQualifier()) {
                                case "265":
                                    value = "Z16";
                                    break;
                                case "Z08":
                                    value = "KWH";
                                    break;
                                case "Z10":
                                    value = "KWT";
                                    break;
                            }
                        }
                        // A DTM format element with several allowed codes gets its code by message
                        // type, from the record's values and dtmDataColumnname.
                        if ("DTM".equals(getEntry().getName()) && "2379".equals(entry.getName()) && dbRecord != null && entry.getChildren().size() > 1) {
                            if ("UTILMD".equals(messageType)) {
                                // UTILMD decides only for tables ending in _UTILMD whose date came
                                // from one of the two named columns, choosing by the record's
                                // PRUEFIDENTIFIKATOR.
                                if (tableName.endsWith("_UTILMD") &&
                                        ("BILANZIERUNGSBEGINN".equals(dtmDataColumnname) || "BILANZIERUNGSENDE".equals(dtmDataColumnname))) {
                                    final String pi = (String) dbRecord.getValue("SST_IMP_UTILMD", "PRUEFIDENTIFIKATOR");
                                    if (UTILMD_PRUEFIDENTIFIKATOREN_DTM_158_CODE_203.contains(pi)) {
                                        value = "203";
                                    } else {
                                        value = "102";
                                    }
                                }
                            } else if ("MSCONS".equals(messageType)) {
                                // MSCONS defaults to 102; only SG10 DTM elements on _MSC_MESSWERTE
                                // records can switch to 303.
                                final String bdewMigVersion = getMessage().getBdewMigVersion();
                                value = "102";
                                if (entry.getMigPath().matches(".+SG10.+DTM.+C507.+") && tableName.endsWith("_MSC_MESSWERTE")) {
                                    String pi = String.valueOf(dbRecord.getValue("SST_IMP_MSCONS", "PRUEFIDENTIFIKATOR"));
                                    if ("PROZESSDATUM".equals(dtmDataColumnname)) {
                                        // The PRUEFIDENTIFIKATOR checked depends on the MIG
                                        // version: below 2.3 it is 13002, from 2.3 on 13017, so
                                        // "2.2" selects 13002. For STROM that identifier then gets
                                        // 303 when ABLESEGRUND is in
                                        // MSCONS_ABLESEGRUENDE_GERAETEBEZOGEN or EDIS has the form
                                        // 1-65:1.8.n or 1-65:2.8.0.
                                        if ((compareVersions(bdewMigVersion, "2.3") < 0 ? "13002" : "13017").equals(pi) &&
                                                sparte == Sparte.STROM) {
                                            String ablesegrund = String.valueOf(dbRecord.getValue("SST_IMP_MSC_ERFASSUNG", "ABLESEGRUND"));
                                            if (MSCONS_ABLESEGRUENDE_GERAETEBEZOGEN.contains(ablesegrund)) {
                                                value = "303";
                                            } else {
                                                String obis = String.valueOf(dbRecord.getValue("SST_IMP_MSC_ZAEHLWERK", "EDIS"));
                                                if (obis != null && obis.matches("1-65:((1\\.8\\.\\d{1,2})|(2\\.8\\.0))")) {
                                                    value = "303";
                                                }
                                            }
                                        }
                                    } else if ("PROZESSDATUM_ANFANG".equals(dtmDataColumnname) || "PROZESSDATUM_ENDE".equals(dtmDataColumnname)) {
                                        // For period start or end columns the version again
                                        // selects the identifier; under STROM that one gets 303
                                        // unless EDIS has the form 1-n:1.9.n or 1-n:2.9.0.
                                        boolean isBefore23 = compareVersions(bdewMigVersion, "2.3") < 0;
                                        if (isBefore23 ? "13009".equals(pi) : "13019".equals(pi)) {
                                            if (sparte == Sparte.STROM) {
                                                String obis = String.valueOf(dbRecord.getValue("SST_IMP_MSC_ZAEHLWERK", "EDIS"));
                                                if (obis == null || !obis.matches("1-\\d{1,2}:((1\\.9\\.\\d{1,2})|(2\\.9\\.0))")) {
                                                    value = "303";
                                                }
                                            }
                                        } else if (isBefore23 && !MSCONS_PRUEFIDENTIFIKATOREN_SG10_DTM_163_164_102.contains(pi)) {
                                            // Before 2.3, identifiers outside
                                            // MSCONS_PRUEFIDENTIFIKATOREN_SG10_DTM_163_164_102
                                            // also get 303 for period columns.
                                            value = "303";
                                        }
                                    }
                                }
                            } else if ("ORDERS".equals(messageType) && entry.getMigPath().matches(".+SG29.+DTM.+C507.+")) {
                                // ORDERS SG29 DTM: LEISTUNGSCODE compared ignoring case selects
                                // 303, otherwise 102.
                                if ("Z11".equalsIgnoreCase(String.valueOf(dbRecord.getValue("SST_IMP_ORDERS", "LEISTUNGSCODE")))) {
                                    value = "303";
                                } else {
                                    value = "102";
                                }
                            }
                        }
                        // General fallback outside DUMMY_TABLE: a single code is used as is; with
                        // several codes a qualifier entry takes the foreign qualifier if set,
                        // otherwise the first code. For example codes Z01 and Z02 with foreign
                        // qualifier Z05 on a qualifier entry give Z05, without it Z01.
                        if (value == null && !"DUMMY_TABLE".equals(tableName)) {
                            List<JBdewEntry> children = entry.getChildren();
                            if (children.size() == 1) {
                                value = children.get(0).getName();
                            } else if (getForeignQualifier() != null && entry.isQualifier()) {
                                value = getForeignQualifier();
                            } else {
                                value = children.get(0).getName();
                            }
                        }
                    }
                    // A Must element for which Objects.first finds no column and which still has
                    // no value gets the literal value DUMMY, again not for DUMMY_TABLE records.
                    if (value == null && Objects.first(columns) == null && JBdewEntry.State.Must.equals(entry.getState()) && !"DUMMY_TABLE".equals(tableName)) {
                        value = "DUMMY";
                    }

                    // Values of any type are stored as their String.valueOf text; null stays null.
                    DBAwareJBdewDataEntry dataEntry = new DBAwareJBdewDataEntry(entry, value == null ? null : String.valueOf(value), dbRecord,
                            null);
                    if (parent != null) {
                        parent.add(dataEntry);
                    }
                }
            }
        }

        /**
         * Immutable table and flag column pair for one SEQ qualifier, plus the flag state it
         * expects.
         */
        private static final class TableColumnDefinition {
            private final String tablename;
            private final String columnname;
            private final boolean forBeteiligteMarktrolle;

            public TableColumnDefinition(String tablename, String columnname, boolean forBeteiligteMarktrolle) {
                this.tablename = tablename;
                this.columnname = columnname;
                this.forBeteiligteMarktrolle = forBeteiligteMarktrolle;
            }

            public String getTablename() {
                return tablename;
            }

            public String getColumnname() {
                return columnname;
            }

            public boolean isForBeteiligteMarktrolle() {
                return forBeteiligteMarktrolle;
            }
        };

        /**
         * Columns usable by this template: none when the entry's state is None, otherwise those
         * without qualifier or qualified with the own or foreign qualifier. For example with
         * columns for Z01, Z02 and one unqualified, template Z01 gets the Z01 and the unqualified
         * column.
         */
        private List<JBdewEntry.TableColumn> getColumns(final JBdewEntry entry) {
            return JBdewEntry.State.None.equals(entry.getState()) ? Collections.emptyList() : Objects.grep(entry.getTableColumns(),
                    tableColumn -> tableColumn.getQualifier() == null
                            || Objects.equal(tableColumn.getQualifier(), getQualifier())
                            || Objects.equal(tableColumn.getQualifier(), getForeignQualifier()));
        }

        /**
         * Uppercases the value and splits it on '#'; true when a part equals the own qualifier, so
         * "z01#z02" matches Z01. A null value becomes the empty string.
         */
        private boolean containsQualifier(final Object value) {
            final String v = value == null ? "" : String.valueOf(value);
            return Objects.asSet(v.toUpperCase().split("#")).contains(getQualifier());
        }

        private JBdewEntry getSEQSegment(JBdewEntry entry) {
            JBdewEntry e = entry;
            // Climbs from entry to the nearest group whose trigger is named SEQ and returns that
            // trigger; null when no ancestor group starts with SEQ.
            while (e != null && !(JBdewEntry.Type.Group.equals(e.getType()) && "SEQ".equals(getTrigger(e).getName()))) {
                e = e.getParent();
            }
            return getTrigger(e);
        }

        /**
         * Returns the codes of the qualifier found from the SEQ trigger as "#code#code#", e.g.
         * "#Z03#Z04#", so callers test contains("#" + type + "#") without matching part of a
         * longer code; "" when nothing is found.
         */
        private String getQualifierOfTriggerSegment(JBdewEntry entry) {
            JBdewEntry segment = getSEQSegment(entry);
            // UTILMD entries outside any SEQ group get a substitute trigger for certain segments,
            // identified as segment name, '+' and the first code of their qualifier, such as
            // NAD+DDE.
            if (segment == null && "UTILMD".equalsIgnoreCase(getMessage().getType())) {
                final JBdewEntry grp = entry.getGroup();
                final JBdewEntry seg = entry.getSegment();
                final JBdewEntry qualSimple = seg == null ? null : seg.getQualifier();
                final JBdewEntry qual = qualSimple == null ? null : Objects.first(qualSimple.getChildren());
                String segQual = seg == null || qual == null ? "" : seg.getName() + "+" + qual.getName();
                if (grp != null && seg != null && qual != null && ("SG12".equalsIgnoreCase(grp.getName())) &&
                        Objects.asSet("NAD+DDE", "NAD+DEB", "NAD+Z05", "RFF+Z05", "RFF+AVE", "RFF+MG").contains(segQual)) {
                    // In SG12 wird für diese NAD/RFF-Segmente das SEQ+Z03 der SG8 als Trigger-Segment verwendet
                    final JBdewEntry root = entry.getRoot();
                    final JBdewEntry code = root.findByNames(Objects.asList("SG4", "SG8", "SEQ", "1229", "Z03"));
                    segment = code == null ? null : code.getSegment();

                    // If the layout has no SG4/SG8/SEQ/1229/Z03 code, five of these segments still
                    // get "#Z03#" when the SG4/SG6/RFF/C506/1154 element lists any of the codes
                    // below.
                    if (segment == null && Objects.asSet("NAD+DEB", "NAD+Z05", "RFF+Z05", "RFF+AVE", "RFF+MG").contains(segQual)) {
                        final JBdewEntry s1154 = root.findByNames(Objects.asList("SG4", "SG6", "RFF", "C506", "1154"));
                        if (s1154 != null) {
                            if ((s1154.findByNames(Objects.asList("11112")) != null)
                                    || (s1154.findByNames(Objects.asList("11139")) != null)
                                    || (s1154.findByNames(Objects.asList("11140")) != null)
                                    || (s1154.findByNames(Objects.asList("11142")) != null)
                                    || (s1154.findByNames(Objects.asList("11159")) != null)
                                    || (s1154.findByNames(Objects.asList("11160")) != null)
                                    || (s1154.findByNames(Objects.asList("11162")) != null)
                                    || (s1154.findByNames(Objects.asList("11163")) != null)
                                    || (s1154.findByNames(Objects.asList("11165")) != null)
                                    || (s1154.findByNames(Objects.asList("11166")) != null)
                                    || (s1154.findByNames(Objects.asList("11167")) != null)) {
                                return "#Z03#";
                            }
                        }
                    }
                }
            }

            // The trigger of the SEQ segment's group is searched with a stack; children are pushed
            // in order and popped from the end, so later children are searched before earlier ones
            // and the first qualifier reached supplies the codes.
            final JBdewEntry group = segment == null ? null : segment.getGroup();
            final JBdewEntry trigger = getTrigger(group);
            if (trigger != null) {
                List<JBdewEntry> stack = new ArrayList<>();
                stack.add(trigger);
                while (!stack.isEmpty()) {
                    final JBdewEntry current = stack.remove(stack.size() - 1);
                    if (current.isQualifier()) {
                        StringBuilder sb = new StringBuilder();
                        for (JBdewEntry code : current.getChildren()) {
                            sb.append("#").append(code.getName());
                        }
                        sb.append("#");
                        return sb.toString();
                    } else {
                        stack.addAll(current.getChildren());
                    }
                }
            }
            return "";
        }

        /**
         * Decides whether this template's entry takes data from dbRecord; the checks run in order
         * and the first decisive one wins. dbRecord must be non-null with table info.
         */
        private boolean isInRecord(JBdewEntry entry, ExporterRecord dbRecord, boolean createEmptySegments) {
            // Entries tied to another Sparte never apply.
            if (entry.getSparte() != null && entry.getSparte() != sparte) {
                return false;
            }

            JBdewEntry seqSegment = getSEQSegment(entry);
            if (sparte == Sparte.STROM && "PRZ_UTILMD_PROFILDATEN".equals(dbRecord.getTableInfo().getTableName()) &&
                    isQualifier(seqSegment, "Z08", "Z21", "Z33", "Z34")) {
                // Sonderbehandlung für Strom bei Profildaten: der Satztyp bestimmt die zulässigen SEQ-Qualifier
                Object recordTypeDowId = dbRecord.getValue("PUP_SATZTYP_DOWID");
                // With PUP_SATZTYP_DOWID 17126 every SEQ qualifier code must be Z08 or Z34, with
                // 17127 every code must be Z21 or Z33; other values and null set no limit here.
                if (recordTypeDowId != null) {
                    for (JBdewEntry child : seqSegment.getQualifier().getChildren()) {
                        if (recordTypeDowId.toString().equals("17126")) {
                            if ("Z08".equals(child.getName()) || "Z34".equals(child.getName())) {
                                continue;
                            }
                            return false;
                        } else if (recordTypeDowId.toString().equals("17127") && !"Z21".equals(child.getName()) && !"Z33".equals(child.getName())) {
                            return false;
                        }
                    }
                }
            }

            // For each SEQ qualifier code with a definition, the record or its nearest ancestor
            // from the definition's table is checked.
            if (seqSegment != null) {
                JBdewEntry seqQualifierSimple = seqSegment.getQualifier();
                if (seqQualifierSimple != null) {
                    for (JBdewEntry seqQualifier : seqQualifierSimple.getChildren()) {
                        TableColumnDefinition columnDefinition = BETEILIGTE_MR_COLUMNS_SEQ_QUALIFIERS.get(seqQualifier.getName());
                        if (columnDefinition != null) {
                            ExporterRecord record = dbRecord;
                            while (record != null && !record.getTableInfo().getTableName().equals(columnDefinition.getTablename())) {
                                record = record.getParent();
                            }
                            if (record != null) {
                                Object withMarktrolle = record.getValue(columnDefinition.columnname);
                                // Rejects the record when whether the flag equals "1" differs from
                                // what the definition expects: "1" excludes codes registered
                                // false, any other non-null value excludes codes registered true;
                                // a null flag or no record of that table excludes nothing.
                                if (withMarktrolle != null && "1".equals(String.valueOf(withMarktrolle).trim()) ^ columnDefinition.isForBeteiligteMarktrolle()) {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }

            // DUMMY_TABLE records pass every entry that survived the checks above.
            if (dbRecord.getTableInfo().getTableName().equals("DUMMY_TABLE")) {
                return true;
            }
            List<JBdewEntry.TableColumn> tcs = getColumns(entry);
            // When empty segments are wanted, a compatible column suffices even without a value.
            if (createEmptySegments) {
                if (tcs.stream().anyMatch(tc -> tc.compatible(dbRecord.getTableInfo().getTableName()))) {
                    return true;
                }
            }
            // Otherwise a compatible column with a non-null value decides; for a qualifier entry
            // the value must also contain the own qualifier, unless the column is qualified with
            // the foreign qualifier.
            if (!tcs.isEmpty()) {
                for (JBdewEntry.TableColumn tc : tcs) {
                    Object value = dbRecord.get(tc);
                    if (tc.compatible(dbRecord.getTableInfo().getTableName()) && value != null) {
                        if (!entry.isQualifier() || containsQualifier(value)) {
                            // Device records whose device type is not among the trigger's
                            // qualifier codes skip this column and try the next one.
                            if ("PRZ_UTILMD_GERAET".equals(dbRecord.getTableInfo().getTableName())
                                    && !getQualifierOfTriggerSegment(entry).contains("#" + dbRecord.getValue("PUG_GERAETETYP") + "#")
                                    || JBdewEntry.TableColumn.compatible(dbRecord.getTableInfo().getTableName(), "SST_EXP_UTILMD_GERAETE")
                                    && !getQualifierOfTriggerSegment(entry).contains("#" + dbRecord.getValue("GERAETETYP") + "#")) {
                                continue;
                            }
                            // For UTILMD RFF with qualifier MG or Z11 on a column outside its home
                            // table, the answer rests on the device type read through an ad hoc
                            // column, and no further column is tried.
                            if ("UTILMD".equalsIgnoreCase(getMessage().getType()) && "RFF".equals(getEntry().getName())
                                    && Objects.asSet("MG", "Z11").contains(getQualifier())
                                    && !JBdewEntry.TableColumn.compatible(tc.getTable(), tc.getHomeTable())) {
                                // for selection of record 'Geräteobjekt Zwischenmenge'
                                final Object gerTyp = dbRecord.get(new JBdewEntry.TableColumn("", "SST_EXP_UTILMD_GERAETE", "3347", "GERAETETYP", "SST_EXP_UTILMD_ZW"));
                                return "MG".equals(getQualifier()) && (Objects.equal(gerTyp, "Z03") || tc.getHomeTable() == null) // filter for Geraetezuordnung
                                        || "Z11".equals(getQualifier()) && Objects.equal(gerTyp, "Z09");
                            }
                            return true;
                        } else if (tc.getQualifier() != null && tc.getQualifier().equals(getForeignQualifier())) {
                            return true;
                        }
                    }
                }
            }

            // When no column decided, the entry applies if some child applies, provided it is not
            // itself the qualifier and its qualifier simple is absent, has no columns or applies
            // itself; a qualifier entry that failed above stays out.
            JBdewEntry qual = findQualifier(entry);
            if (qual != entry && (qual == null || qual.getTableColumns().isEmpty()
                    || isInRecord(qual, dbRecord, createEmptySegments))) {
                return entry.getChildren().stream().anyMatch(child -> isInRecord(child, dbRecord, createEmptySegments));
            }
            return false;
        }

        /**
         * True when neither entry nor any descendant has a column usable by this template, so a
         * leaf without one counts as static. Static segments never make addSegmentToParent copy a
         * group.
         */
        public boolean isStatic(JBdewEntry entry) {
            List<JBdewEntry.TableColumn> tcs = getColumns(entry);
            if (!tcs.isEmpty()) {
                return false;
            }
            for (JBdewEntry child : entry.getChildren()) {
                if (!isStatic(child)) {
                    return false;
                }
            }
            return true;
        }

        public JBdewSegment(final JBdewMessage message, final JBdewEntry entry, final String qualifier) {
            this.message = message;
            this.entry = entry;
            this.qualifier = qualifier;
        }

        public JBdewMessage getMessage() {
            return message;
        }

        public JBdewEntry getEntry() {
            return entry;
        }

        public String getQualifier() {
            return qualifier;
        }

        public String getForeignQualifier() {
            return foreignQualifier;
        }

        public void setForeignQualifier(final String foreignQualifier) {
            this.foreignQualifier = foreignQualifier;
        }

        /**
         * Finds or creates the group node a segment belongs under, remembering the last node
         * returned and every record a group was created for; one instance serves a whole
         * createRootEntry run.
         */
        private static final class ParentProvider {
            private DBAwareJBdewDataEntry last = null;
            private final Set<ExporterRecord> recordHist = new HashSet<>();

            private boolean contains(ExporterRecord record) {
                return record != null && recordHist.contains(record);
            }

            private void add(ExporterRecord record) {
                recordHist.add(record);
            }

            /**
             * Returns null for an entry without layout parent and root when the parent is the
             * root's entry. Otherwise it searches from the last returned node upward, each node's
             * subtree via findFirst and then its parent, so a matching group near the previous
             * position wins. If none matches, a new group node with dbRecord is created and
             * attached to its own parent, found or created the same way.
             */
            private DBAwareJBdewDataEntry getOrCreateParent(DBAwareJBdewDataEntry root, JBdewEntry child, final ExporterRecord dbRecord) {
                JBdewEntry childParent = child.getParent();
                if (childParent == null) {
                    return null;
                }
                if (Objects.equal(childParent, root.getEntry())) {
                    return root;
                }

                DBAwareJBdewDataEntry parent = null;
                String tableName = dbRecord == null ? "" : dbRecord.getTableInfo().getTableName();
                // Records compatible with SST_EXP_MSC_MESSWERTE are searched for only after a
                // group was created for them, so each such record first gets its own group.
                if (!JBdewEntry.TableColumn.compatible(tableName, "SST_EXP_MSC_MESSWERTE") || contains(dbRecord)) {
                    // Empty-bodied loop: the update searches e's subtree and then steps to e's
                    // parent, stopping on a match or after passing the root.
                    for (DBAwareJBdewDataEntry e = nvl(getLast(), root);
                         parent == null && e != null;
                         parent = e.findFirst(childParent, dbRecord), e = e.getParent()) ;
                }

                if (parent == null) {
                    parent = new DBAwareJBdewDataEntry(childParent, null, dbRecord, null);
                    // Recorded before recursing so later calls for the same record may reuse its
                    // groups; a null record is stored too but contains never matches it.
                    add(dbRecord);
                    DBAwareJBdewDataEntry grandParent = getOrCreateParent(root, childParent, dbRecord);
                    if (grandParent != null) {
                        grandParent.add(parent);
                    }
                }

                // The next search starts from here.
                setLast(parent);
                return parent;
            }

            private DBAwareJBdewDataEntry getLast() {
                return last;
            }

            private void setLast(DBAwareJBdewDataEntry last) {
                this.last = last;
            }
        }

    }
}
