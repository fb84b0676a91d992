/*
 * Models one EDIFACT message as a message type, version strings, a release date and a tree of
 * nodes under a root Group, and looks up, compares and merges those trees. Path and mig-path
 * lookups walk the tree and store results, misses included, in two caches that only resetGroupZero
 * clears. Equality and ordering use only the type, the edifact and bdew versions and the release
 * date, never the tree. merge copies both messages through a Gson round trip and re-parents them,
 * then ChildrenMerger inserts into the copy of this message every node that NodeMatcher finds no
 * equivalent for. NodeMatcher follows parent links, so restoreParent must run on a deserialized
 * message before nodes are matched or searched.
 */
package com.pritario.bpo.jedilib.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.pritario.bpo.jedilib.tools.Utils;
import com.pritario.bpo.jeditools.tools.LocalMethods;
import com.pritario.bpo.jeditools.tools.PhoenixValue;
import com.pritario.bpo.jeditools.tools.SimpleFilter;
import com.pritario.bpo.jeditools.tools.Tools;

import de.miroria.tools.Objects;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * EDIFACT message.
 */
public final class Message implements Serializable, Comparable<Message> {
    /**
     * Stored in simpleCache for a path that does not end at a Simple, so a later lookup can tell a
     * remembered miss from an absent entry, which the code sees as null.
     */
    private static final Simple NULL_SIMPLE = new Simple(null, null, -1, null, null, 0, null, null, false, 0, false);
    /**
     * Stored in nodeCache for a lookup that found nothing; each of its methods returns null, and
     * the lookups turn it back into null before returning.
     */
    private static final Node NULL_NODE = new Node() {
        /**
         * @see Node#getId()
         */
        public String getId() {
            return null;
        }

        /**
         * @see Node#getMigPath()
         */
        public String getMigPath() {
            return null;
        }

        /**
         * @see Node#getParent()
         */
        public Node getParent() {
            return null;
        }

        /**
         * @see Node#getPathId()
         */
        public String getPathId() {
            return null;
        }

        /**
         * @see Node#getObjectPath()
         */
        public List<Node> getObjectPath() {
            return null;
        }

        /**
         * @see Node#getPath()
         */
        public List<String> getPath() {
            return null;
        }
    };

    /**
     * Maps a key built from a path list to the Simple found there or to NULL_SIMPLE; transient, so
     * Gson's default settings leave it out of toGsonString output.
     */
    private final transient Tools.Cache<Object, Simple> simpleCache = Utils.createCache(500000, 60000);
    /**
     * Shared by getNodeByPath (both forms) and find, holding the found node or NULL_NODE.
     */
    private final transient Tools.Cache<Object, Node<?>> nodeCache = Utils.createCache(500000, 60000);
    /**
     * Built on the first getKey call and reused after that; transient like the caches.
     */
    private transient PhoenixValue<String> key = null;

    private Message.Type type = null;
    private String edifactVersion = "";
    private String bdewVersion = "";
    private Date release = null;
    private Date activationDate = null;
    private String ediFormatversion = "";
    private String sstFormatversion = "";
    /**
     * Root of the node tree; final, so resetGroupZero empties it instead of replacing it.
     */
    private final Group group = new Group();

    /**
     * Creates an instance.
     */
    public Message(Message.Type type, String edifactVersion, String bdewVersion, Date release, String ediFormatversion, String sstFormatversion) {
        this.type = type;
        this.edifactVersion = edifactVersion;
        this.bdewVersion = bdewVersion;
        this.release = release;
        this.ediFormatversion = ediFormatversion;
        this.sstFormatversion = sstFormatversion;
    }

    /**
     * Creates an empty instance.
     */
    public Message() {
    }

    /**
     * @see Comparable#compareTo(Object)
     */
    @Override
    public int compareTo(Message that) {
        // Versions decide first; release dates only break ties.
        int c = compareVersion(that);

        if (c != 0) {
            return c;
        }

        // A missing release counts as the current time, read once so that two missing releases
        // compare equal; a past release therefore sorts before a missing one.
        final Date now = new Date();
        return Utils.nvl(getRelease(), now).compareTo(Utils.nvl(that.getRelease(), now));
    }

    /**
     * The result of this method is consistent with the result of {@link #compareTo(Message)}.
     */
    @SuppressWarnings("WeakerAccess")
    public int compareVersion(Message that) {
        // Same instance gives 0; a null argument gives -1, so null sorts after any message.
        if (this == that) {
            return 0;
        }
        if (that == null) {
            return -1;
        }

        Message.Type type1 = getType();
        Message.Type type2 = that.getType();

        // Types compare by enum name, not ordinal, and a null type on either side counts as equal
        // here, so the versions decide.
        int c = type1 == null || type2 == null ? 0 : type1.name().compareTo(type2.name());
        if (c != 0) {
            return c;
        }

        // Versions compare as plain strings with null taken as "", so "10" sorts before "9".
        c = Utils.<String>nvl(getEdifactVersion(), "").compareTo(Utils.<String>nvl(that.getEdifactVersion(), ""));
        if (c != 0) {
            return c;
        }

        return Utils.<String>nvl(getBdewVersion(), "").compareTo(Utils.<String>nvl(that.getBdewVersion(), ""));
    }

    /**
     * Returns the text which describes this instance.
     *
     * @return description
     */
    public String getLabel() {
        // Missing versions show as "0" and a missing release as nothing; the date uses the default
        // locale's short format, so the label can differ between machines.
        return (getType() == null ? "" : getType().name()) + " - " + Utils.<String>nvl(getEdifactVersion(), "0")
                + " - " + Utils.<String>nvl(getBdewVersion(), "0") + " - "
                + (getRelease() == null ? "" : DateFormat.getDateInstance(DateFormat.SHORT).format(getRelease()));
    }

    /**
     * @see #getLabel()
     */
    public String getKey() {
        // Same parts as getLabel, but the date is written as yyyy-MM-dd, so the text does not
        // depend on the locale; the supplier reads the fields when the value is computed.
        if (key == null) {
            key = new PhoenixValue<>(() -> (getType() == null ? "" : getType().name()) + " - " + Utils.<String>nvl(getEdifactVersion(), "0")
                    + " - " + Utils.<String>nvl(getBdewVersion(), "0") + " - "
                    + (getRelease() == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(getRelease())));
        }
        return key.get();
    }

    /**
     * Message type.
     */
    public enum Type {
        /**
         * CONTRL
         */
        CONTRL,
        /**
         * UTILMD
         */
        UTILMD,
        /**
         * MSCONS
         */
        MSCONS,
        /**
         * INVOIC
         */
        INVOIC,
        /**
         * REMADV
         */
        REMADV,
        /**
         * APERAK
         */
        APERAK,
        /**
         * IFTSTA
         */
        IFTSTA,
        /**
         * REQOTE
         */
        REQOTE,
        /**
         * QUOTES
         */
        QUOTES,
        /**
         * ORDERS
         */
        ORDERS,
        /**
         * ORDRSP
         */
        ORDRSP,
        /**
         * INSRPT
         */
        INSRPT,
        /**
         * PRICAT
         */
        PRICAT,
        /**
         * ORDCHG
         */
        ORDCHG,
        /**
         * COMDIS
         */
        COMDIS,
        /**
         * UTILTS
         */
        UTILTS,
        /**
         * PARTIN
         */
        PARTIN,
        /**
         * ALOCAT
         */
        ALOCAT,
        /**
         * CHACAP
         */
        CHACAP,
        /**
         * DELRES
         */
        DELRES,
        /**
         * DELORD
         */
        DELORD,
        /**
         * IMBNOT
         */
        IMBNOT,
        /**
         * NOMRES
         */
        NOMRES,
        /**
         * NOMINT
         */
        NOMINT,
        /**
         * SCHEDL
         */
        SCHEDL,
        /**
         * SLPASP
         */
        SLPASP,
        /**
         * SSQNOT
         */
        SSQNOT,
        /**
         * TRANOT
         */
        TRANOT,
        /**
         * TSIMSG
         */
        TSIMSG
    }

    /**
     * Removes all children of the root {@link Group} of this message and forgets cached lookups.
     */
    public void resetGroupZero() {
        // The caches hold nodes of the old children, so they are cleared together with the tree.
        group.getChildren().clear();
        simpleCache.clear();
        nodeCache.clear();
    }

    /**
     * Returns a node.
     *
     * @param path identifiers of the nodes from the root node on; the first identifier is skipped
     * @return the node or {@code null}
     */
    public Simple getByPath(List<String> path) {
        // The cache key covers the whole list, including the skipped first identifier.
        final Object key = Objects.createKey(path);
        Simple simple = simpleCache.get(key);
        
        if (simple != null) {
            return simple != NULL_SIMPLE ? simple : null;
        }
        
        // Copied before removing the first entry so the caller's list is not changed; an empty
        // list that misses the cache makes removeFirst throw NoSuchElementException.
        LinkedList<String> childPath = new LinkedList<>(path);
        childPath.removeFirst();
        // The walk starts at the root group, and each remaining identifier selects one child of
        // the current item through Compound.Finder.
        Item result = getGroup();

        for (String pathId : childPath) {
            result = Compound.Finder.getChildByPathId(result, pathId);
        }

        // Only a Simple at the end of the path counts as found; a path that ends at a group or
        // segment is stored as a miss and returns null.
        if (result instanceof Simple) {
            simple = (Simple) result;
            simpleCache.put(key, simple);
            return simple;
        }
        simpleCache.put(key, NULL_SIMPLE);
        return null;
    }

    /**
     * @param migPath used as path identifier of a node
     * @return node or {@code null}
     */
    public Node<?> getNodeByPath(String migPath) {
        // Null or empty input returns null before the cache is touched, so such calls are never
        // cached.
        if (Utils.<String>nvl(migPath, "").isEmpty()) {
            return null;
        }

        final Object key = Objects.createKey(migPath);
        Node<?> node = nodeCache.get(key);
        if (node != null) {
            return node != NULL_NODE ? node : null;
        }

        // Scans every node of the tree in parallel; findFirst keeps the stream's encounter order,
        // so the result is the earliest match in the pre-order list from getAll, not whichever
        // thread finishes first.
        final Node<?> result = getAll()
                .parallelStream()
                .filter(n -> migPath.equals(n.getMigPath()))
                .findFirst()
                .orElse(null);
        nodeCache.put(key, result != null ? result : NULL_NODE);
        return result;
    }

    /**
     * @param path identifiers of the nodes from the root node on; the first identifier is skipped
     * @return node or {@code null}
     */
    public Node<?> getNodeByPath(List<String> path) {
        // Unlike getByPath, this walk can also step from a Simple into one of its values and
        // returns any node kind, not only a Simple.
        if (path == null || path.isEmpty()) {
            return null;
        }

        final Object key = Objects.createKey(path);
        Node<?> node = nodeCache.get(key);
        if (node != null) {
            return node != NULL_NODE ? node : null;
        }

        LinkedList<String> childPath = new LinkedList<>(path);
        childPath.removeFirst();
        Node<?> result = getGroup();

        for (String pathId : childPath) {
            if (result instanceof Compound) {
                // A Compound is descended through Compound.Finder by path identifier.
                result = Compound.Finder.getChildByPathId((Compound) result, pathId);
            } else if (result instanceof Simple) {
                Simple simple = (Simple) result;
                // A Simple is descended by taking its first value whose path identifier equals the
                // step, e.g. [root, A, B, v] with B a Simple ends at B's value with path
                // identifier v.
                result = simple.getValues().stream().filter(v -> Objects.equal(pathId, v.getPathId())).findFirst().orElse(null);
            } else {
                // Once a step finds nothing, the result stays null for every later step, and that
                // miss is cached.
                result = null;
            }
        }
        nodeCache.put(key, result != null ? result : NULL_NODE);
        return result;
    }

    /**
     * Merges an other message into a copy from this message.
     * The result is a copy of this message with all missing elements of the other message inserted.
     * If elements are deleted those are not deleted inside the result.
     * <p>
     * Changes in values of existing elements are ignored in favor of the values from this instance.
     *
     * @param message to merge with this one
     * @return merged message
     */
    @SuppressWarnings("WeakerAccess")
    public Message merge(Message message) {
        // Both messages go through a Gson round trip, so the merge works on fresh copies and
        // neither this message nor the argument gets copy nodes inserted.
        final Message merge = fromGsonString(this.toGsonString());
        final Message msgCopy = fromGsonString(message.toGsonString());
        final List<Node> orig = message.getAll();
        final List<Node> copy = msgCopy.getAll();
        // Keys are compared by identity, so every source node, repeated ones included, maps to its
        // own copy.
        final Map<Node, Node> copyMap = new IdentityHashMap<>();

        // Pairs each node of the argument with its copy by position, which holds because the
        // round-tripped copy yields the same pre-order node list as the source.
        for (int i = 0; i < orig.size(); i++) {
            copyMap.put(orig.get(i), copy.get(i));
        }
        // The result keeps this message's type and release; its bdew version joins both, e.g.
        // "1.0" and "2.0" give "1.0 + 2.0", and the other version strings are emptied.
        merge.setBdewVersion(merge.getBdewVersion() + " + " + msgCopy.getBdewVersion());
        merge.setEdifactVersion("");
        merge.setEdiFormatversion("");
        merge.setSstFormatversion("");

        // The argument's own nodes drive the comparison against the result tree; copyMap supplies
        // the copy that is actually inserted for each unmatched one.
        ChildrenMerger.mergeChildren(merge.getGroup(), message.getGroup().getChildren(), copyMap);

        return merge;
    }

    /**
     * Searches for a node within this message.
     *
     * @param node used as search object
     * @return {@code null} if not found, otherwise the first node equivalent to the passed node
     */
    public Node find(Node node) {
        // The cache is keyed by the searched node instance, so the same node asked again is
        // answered from the cache.
        final Object key = new Tools.InstanceKey<>(node);
        final Node<?> result = nodeCache.get(key);

        if (result != null) {
            return result != NULL_NODE ? result : null;
        }

        // Depth-first from the root group, returning the first node in pre-order that
        // NodeMatcher.same accepts.
        Node n = find(getGroup(), node);
        nodeCache.put(key, n != null ? n : NULL_NODE);
        return n;
    }

    public List<Node> getAll() {
        return getAll(getGroup());
    }

    /**
     * Pre-order: the node itself first, then each Node child with its subtree; a Simple is
     * followed directly by its values, and non-Node children of a Compound are skipped.
     */
    private static List<Node> getAll(Node node) {
        List<Node> nodes = new ArrayList<>();
        nodes.add(node);

        if (node instanceof Compound) {
            for (Object o : ((Compound) node).getChildren()) {
                if (o instanceof Node) {
                    nodes.addAll(getAll((Node) o));
                }
            }
        } else if (node instanceof Simple) {
            nodes.addAll(((Simple) node).getValues());
        }
        return nodes;
    }

    /**
     * A plain Gson is enough for writing, because the concrete runtime classes of the children are
     * serialized.
     */
    private String toGsonString() {
        GsonBuilder gb = new GsonBuilder();
        Gson gson = gb.create();

        return gson.toJson(this);
    }

    /**
     * Reading needs the registered deserializers, because the children are declared as GroupChild
     * and SegmentChild and an adapter has to pick the concrete class.
     */
    private static Message fromGsonString(String conf) {
        Gson gson = registerDeserializers(new GsonBuilder())
                .create();
        final Message message = gson.fromJson(conf, Message.class);
        // Parent links are set again before the copy is used, since lookups, NodeMatcher and
        // ChildrenMerger.add all follow them.
        message.restoreParent();
        return message;
    }

    /**
     * Registers the deserializers needed for the children of groups and segments.
     *
     * @param gb builder instance
     * @return passed builder instance
     */
    @SuppressWarnings("WeakerAccess")
    public static GsonBuilder registerDeserializers(GsonBuilder gb) {
        // Only these two declared child types get adapters; all other fields use Gson's reflective
        // handling.
        gb.registerTypeAdapter(GroupChild.class, new GroupChildDeserializer());
        gb.registerTypeAdapter(SegmentChild.class, new SegmentChildDeserializer());
        return gb;
    }

    /**
     * Sets the parent links of all nodes of this {@link Message}, e.g. after deserialization.
     */
    @SuppressWarnings("WeakerAccess")
    public void restoreParent() {
        restoreParent(getGroup());
    }

    /**
     * Each Item child of a Compound gets that Compound as parent and is then handled recursively;
     * each value of a Simple gets that Simple as parent.
     */
    private static void restoreParent(Object parent) {
        if (parent instanceof Compound) {
            for (Object child : ((Compound) parent).getChildren()) {
                if (child instanceof Item) {
                    ((Item) child).setParent((Compound) parent);
                    restoreParent(child);
                }
            }
        } else if (parent instanceof Simple) {
            for (Simple.Value value : ((Simple) parent).getValues()) {
                value.setParent((Simple) parent);
            }
        }
    }

    /**
     * Children of a Compound or values of a Simple, keeping only Node entries; any other object
     * has no children here.
     */
    private static List<Node> getChildren(Object item) {
        if (item instanceof Compound) {
            return Objects.grep(((Compound) item).getChildren(), Node.class);
        }
        if (item instanceof Simple) {
            return Objects.grep(((Simple) item).getValues(), Node.class);
        }
        return Collections.emptyList();
    }

    /**
     * The parent is tested before its children and the children in list order, so the first match
     * in pre-order wins.
     */
    private static Node find(final Node parent, final Node node) {
        if (NodeMatcher.same(parent, node)) {
            return parent;
        }

        // find via children nodes.
        for (Node child : getChildren(parent)) {
            Node nde = find(child, node);

            if (nde != null) {
                return nde;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        // Only type, edifact version, bdew version and release take part, matching hashCode;
        // format versions, activation date and the tree are ignored.
        if (o == this) {
            return true;
        }
        if (!(o instanceof Message)) {
            return false;
        }
        Message other = (Message) o;
        Object thisType = getType();
        Object otherType = other.getType();
        if (thisType == null ? otherType != null : !thisType.equals(otherType)) {
            return false;
        }
        Object thisEdifactVersion = getEdifactVersion();
        Object otherEdifactVersion = other.getEdifactVersion();
        if (thisEdifactVersion == null ? otherEdifactVersion != null : !thisEdifactVersion.equals(otherEdifactVersion)) {
            return false;
        }
        Object thisBdewVersion = getBdewVersion();
        Object otherBdewVersion = other.getBdewVersion();
        if (thisBdewVersion == null ? otherBdewVersion != null : !thisBdewVersion.equals(otherBdewVersion)) {
            return false;
        }
        Object thisRelease = getRelease();
        Object otherRelease = other.getRelease();
        if (thisRelease == null ? otherRelease != null : !thisRelease.equals(otherRelease)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals, with a fixed constant standing in for a null
        // field.
        int result = 1;
        Object typeValue = getType();
        result = result * 59 + (typeValue == null ? 43 : typeValue.hashCode());
        Object edifactVersionValue = getEdifactVersion();
        result = result * 59 + (edifactVersionValue == null ? 43 : edifactVersionValue.hashCode());
        Object bdewVersionValue = getBdewVersion();
        result = result * 59 + (bdewVersionValue == null ? 43 : bdewVersionValue.hashCode());
        Object releaseValue = getRelease();
        result = result * 59 + (releaseValue == null ? 43 : releaseValue.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Calls getKey, so printing creates the cached key if it does not exist yet, and includes
        // the caches and the whole group tree.
        return "Message(simpleCache=" + simpleCache + ", nodeCache=" + nodeCache + ", key=" + getKey() + ", type="
                + getType() + ", edifactVersion=" + getEdifactVersion() + ", bdewVersion=" + getBdewVersion()
                + ", release=" + getRelease() + ", ediFormatversion=" + getEdiFormatversion() + ", sstFormatversion="
                + getSstFormatversion() + ", group=" + getGroup() + ")";
    }

    public Message.Type getType() {
        return type;
    }

    public void setType(Message.Type type) {
        this.type = type;
    }

    public String getEdifactVersion() {
        return edifactVersion;
    }

    public void setEdifactVersion(String edifactVersion) {
        this.edifactVersion = edifactVersion;
    }

    public String getBdewVersion() {
        return bdewVersion;
    }

    public void setBdewVersion(String bdewVersion) {
        this.bdewVersion = bdewVersion;
    }

    public Date getRelease() {
        return release;
    }

    public void setRelease(Date release) {
        this.release = release;
    }

    public Date getActivationDate() {
        return activationDate;
    }

    public String getEdiFormatversion() {
        return ediFormatversion;
    }

    public void setEdiFormatversion(String ediFormatversion) {
        this.ediFormatversion = ediFormatversion;
    }

    public String getSstFormatversion() {
        return sstFormatversion;
    }

    public void setSstFormatversion(String sstFormatversion) {
        this.sstFormatversion = sstFormatversion;
    }

    /**
     * Returns the live root, not a copy.
     */
    public Group getGroup() {
        return group;
    }

    /**
     * Deserializes a {@link GroupChild} as {@link Group} if it has an id, otherwise as {@link Segment}.
     */
    private static final class GroupChildDeserializer implements JsonDeserializer<GroupChild> {
        /**
         * @see JsonDeserializer#deserialize(JsonElement, java.lang.reflect.Type, JsonDeserializationContext)
         */
        public GroupChild deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A JSON object with a primitive "id" member becomes a Group; any other object becomes
            // a Segment.
            if (json.getAsJsonObject().getAsJsonPrimitive("id") != null) {
                return context.deserialize(json, Group.class);
            }
            return context.deserialize(json, Segment.class);
        }
    }

    /**
     * Deserializes a {@link SegmentChild} as {@link Composite} if it has children, otherwise as {@link Simple}.
     */
    private static final class SegmentChildDeserializer implements JsonDeserializer<SegmentChild> {
        /**
         * @see JsonDeserializer#deserialize(JsonElement, java.lang.reflect.Type, JsonDeserializationContext)
         */
        public SegmentChild deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A JSON object with a "children" array becomes a Composite; without one it becomes a
            // Simple.
            if (json.getAsJsonObject().getAsJsonArray("children") != null) {
                return context.deserialize(json, Composite.class);
            }
            return context.deserialize(json, Simple.class);
        }
    }

    /**
     * Checks nodes for equivalence.
     */
    public static final class NodeMatcher {
        /**
         * Checks whether to passed nodes are equivalent.
         *
         * @param one first node
         * @param two second node
         * @return yes or no
         */
        public static boolean same(Node one, Node two) {
            // Two nulls match and a single null does not; this is also what ends the parent
            // recursion at the two roots.
            if (one == null || two == null) {
                return one == null && two == null;
            }
            if (one == two) {
                return true;
            }
            // Ids must be equal, and then the parents must match recursively, so two nodes only
            // match if their whole ancestor chains match level by level.
            if (!one.getId().equals(two.getId())) {
                return false;
            }

            Node pOne = one.getParent();
            Node pTwo = two.getParent();

            if (!same(pOne, pTwo)) {
                return false;
            }

            // Groups and segments go to ItemMatcher; composites and simples need equal code and
            // index, values equal value; nodes of different kinds never match.
            if (one instanceof Group && two instanceof Group) {
                return ItemMatcher.same((Group) one, (Group) two);
            }
            if (one instanceof Segment && two instanceof Segment) {
                return ItemMatcher.same((Segment) one, (Segment) two);
            }
            if (one instanceof Composite && two instanceof Composite) {
                final Composite cOne = (Composite) one;
                final Composite cTwo = (Composite) two;
                return Objects.equal(cOne.getCode(), cTwo.getCode()) && cOne.getIndex() == cTwo.getIndex();
            }
            if (one instanceof Simple && two instanceof Simple) {
                final Simple sOne = (Simple) one;
                final Simple sTwo = (Simple) two;
                return Objects.equal(sOne.getCode(), sTwo.getCode()) && sOne.getIndex() == sTwo.getIndex();
            }
            if (one instanceof Simple.Value && two instanceof Simple.Value) {
                return Objects.equal(((Simple.Value) one).getValue(), ((Simple.Value) two).getValue());
            }
            return false;
        }

        private static final class ItemMatcher {
            /**
             * different rejects, same accepts, and similar means the first segments agree but the
             * names did not decide, so match(Group, Group) has to look further.
             */
            private static enum MatchState {
                different, same, similar
            }

            /**
             * One shared instance, so childrenCache is shared by every comparison in the program.
             */
            private static final ItemMatcher INSTANCE = new ItemMatcher();
            /**
             * Caches each group's getAllChildren result by group instance for similarQualifiers.
             */
            private final Tools.Cache<Tools.InstanceKey<Group>, List<Item>> childrenCache = Utils.createCache(100, 10000);

            /**
             * Checks whether to passed groups are equal.
             * Both do not need to have the same parent.
             *
             * @param gOne first group
             * @param gTwo second group
             * @return equal or not
             */
            public static boolean same(Group gOne, Group gTwo) {
                return INSTANCE.match(gOne, gTwo);
            }

            /**
             * Checks whether to passed segments are equal.
             * Both do not need to have the same parent.
             *
             * @param sOne first segment
             * @param sTwo second segment
             * @return equal or not
             */
            public static boolean same(Segment sOne, Segment sTwo) {
                return INSTANCE.match(sOne, sTwo);
            }

            @SuppressWarnings("WeakerAccess")
            private boolean match(Segment sOne, Segment sTwo) {
                // Segments match when their ids are equal and either their qualifier sets are
                // similar or compare finds each to be unique in its own tree.
                return sOne != null && sTwo != null
                        && Objects.equal(sOne.getId(), sTwo.getId())
                        && (similarQualifiers(sOne, sTwo)
                        || compare(sOne, sTwo));
            }

            @SuppressWarnings("WeakerAccess")
            private boolean match(Group gOne, Group gTwo) {
                // A clear answer from matchGroups is final; similar needs the checks below.
                final MatchState matchState = matchGroups(gOne, gTwo);
                if (MatchState.different.equals(matchState)) {
                    return false;
                }
                if (MatchState.same.equals(matchState)) {
                    return true;
                }

                // Collects the groups from each side's getAllGroups that are not different from
                // the other group; each such list holds the candidates the other group could also
                // match.
                final List<Group> listA = gOne.getAllGroups().parallelStream()
                        .filter(g -> !MatchState.different.equals(matchGroups(g, gTwo)))
                        .collect(Collectors.toList());
                final List<Group> listB = gTwo.getAllGroups().parallelStream()
                        .filter(g -> !MatchState.different.equals(matchGroups(g, gOne)))
                        .collect(Collectors.toList());
                final List<String> namesA = listA.stream().map(g -> g.getIndex() + "|" + g.getName()).sorted().collect(Collectors.toList());
                final List<String> namesB = listB.stream().map(g -> g.getIndex() + "|" + g.getName()).sorted().collect(Collectors.toList());

                // Since && binds before ||, the groups match when both candidate lists have fewer
                // than two entries, or when both hold the same sorted index|name strings, e.g.
                // ["1|A", "2|A"] on both sides.
                return listA.size() < 2 && listB.size() < 2 || namesA.equals(namesB);
            }

            private MatchState matchGroups(Group gOne, Group gTwo) {
                // Groups with different numbers never match, whatever their names.
                if (!Objects.equal(gOne.getNumber(), gTwo.getNumber())) {
                    return MatchState.different;
                }
                // Names decide only when neither group has a sibling group with its own name and id;
                // otherwise only the first segments are compared.
                if (noSimilarGroupFound(gOne) && noSimilarGroupFound(gTwo)) {
                    // Equal comparable names give same right away.
                    String gOneComparableName = gOne.createComparableName();
                    String gTwoComparableName = gTwo.createComparableName();

                    if (gOneComparableName.equals(gTwoComparableName)) {
                        return MatchState.same;
                    }

                    // Special case: the names of SG6 and SG10 contain write errors in some versions
                    if (gOneComparableName.contains(gTwoComparableName)
                            || gTwoComparableName.contains(gOneComparableName)
                            || compareWithWriteError(gOne, gOneComparableName, gTwo, gTwoComparableName,
                            "SG6", "prozessuall", "prozessual")
                            || compareWithWriteError(gOne, gOneComparableName, gTwo, gTwoComparableName,
                            "SG10", "bilanzierungsrelevants", "bilanzierungsrelevanz")) {
                        return match(gOne.getFirstSegment(), gTwo.getFirstSegment())
                                ? MatchState.same
                                : MatchState.different;
                    }
                }
                // Otherwise the first segments can at most make the groups similar.
                return match(gOne.getFirstSegment(), gTwo.getFirstSegment())
                        ? MatchState.similar
                        : MatchState.different;
            }

            /**
             * Applies only when both groups carry the given id; replaceAll takes a regex, and the
             * words used contain no regex metacharacters, so they are replaced literally in both
             * names.
             */
            private boolean compareWithWriteError(Group gOne, String gOneComparableName, Group gTwo, String gTwoComparableName, String groupId, String wrong, String right) {
                return gOne.getId().equals(groupId) && gTwo.getId().equals(groupId)
                        && gOneComparableName.replaceAll(wrong, right).equals(gTwoComparableName.replaceAll(wrong, right));
            }

            /**
             * Compares two segments for their identity.
             * <p>
             * Two segments are considered the same if each of them is the only similar segment
             * below its root and their details match.
             *
             * @param one  segment
             * @param two  segment
             * @return equivalent or not
             */
            private boolean compare(Segment one, Segment two) {
                // The search root is normally the top of the parent chain; for a CCI segment with
                // that description it is the grandparent, so the uniqueness check only looks
                // inside the enclosing group's parent.
                Node rootOne;
                if (one.getId().equals("CCI")
                        && one.getDescription().equals("Prognosegrundlage der Marktlokation")) {
                    rootOne = one.getParent().getParent();
                } else {
                    rootOne = getRoot(one);
                }
                Node rootTwo;
                if (two.getId().equals("CCI")
                        && two.getDescription().equals("Prognosegrundlage der Marktlokation")) {
                    rootTwo = two.getParent().getParent();
                } else {
                    rootTwo = getRoot(two);
                }

                // The candidate lists include the segment itself whenever compDetails accepts it
                // against itself, so a size of 1 means no other segment in that root looks like
                // it.
                if (rootOne instanceof Group && rootTwo instanceof Group) {
                    List<Segment> segsOne = getSimilarSegments((Group) rootOne, one);
                    List<Segment> segsTwo = getSimilarSegments((Group) rootTwo, two);

                    return segsOne.size() == 1 && segsTwo.size() == 1 && compDetails(one, two);
                }
                return false;
            }

            /**
             * @param one  segment
             * @param two  segment
             * @return not more than an idea of whether they are identical
             */
            private boolean compDetails(Segment one, Segment two) {
                // A segment without a group never counts as equal to anything.
                final Group g1 = one.getGroup();
                final Group g2 = two.getGroup();
                // Both segments must sit in groups with the same id. The group names must be
                // equal, or the group indices equal with neither group being repeated among its
                // siblings.
                final boolean consideredEqual = Objects.equal(one.getName(), two.getName())
                        && (Objects.equal(one.getDescription(), two.getDescription()) || similarQualifiers(one, two))
                        && g1 != null
                        && g2 != null
                        && Objects.equal(g1.getId(), g2.getId())
                        && (Objects.equal(g1.getName(), g2.getName()) || g1.getIndex() == g2.getIndex() && noSimilarGroupFound(g1) && noSimilarGroupFound(g2));
                return consideredEqual;
            }

            /**
             * Checks the group's siblings, the children of its parent, for one with the same name
             * and id.
             */
            private static boolean noSimilarGroupFound(Group group) {
                // A root group has no parent, so it has no siblings and the check returns true;
                // the group itself is skipped by instance comparison.
                for (Group grp : getChildren(group.getParent()).stream().filter(groupChild -> groupChild instanceof Group).map(groupChild -> (Group) groupChild)
                        .collect(Collectors.toList())) {
                    if (grp != group && Objects.equal(grp.getName(), group.getName()) && Objects.equal(grp.getId(), group.getId())) {
                        return false;
                    }
                }
                return true;
            }

            private List<Item> getAllChildren(Group group) {
                // The list is stored on first use and never refreshed, so later changes to the
                // group are not reflected here.
                final Tools.InstanceKey<Group> key = new Tools.InstanceKey<>(group);
                List<Item> items = childrenCache.get(key);

                if (items != null) {
                    return items;
                }

                items = group.getAllChildren();
                childrenCache.put(key, items);
                return items;
            }

            @SuppressWarnings("unchecked")
            private boolean similarQualifiers(final Segment one, final Segment two) {
                // A segment's qualifiers are the values of its qualifier Simple, gathered into a
                // sorted set; a segment without a qualifier has the empty set, so two such
                // segments count as equal here.
                final LocalMethods.One<Set<String>, Segment> getQualifiers = seg -> {
                    Simple qual = seg.getQualifier();
                    if (qual == null) {
                        return Collections.emptySet();
                    }
                    return qual.getValues()
                            .stream()
                            .map(Simple.Value::getValue)
                            .collect(TreeSet::new, TreeSet::add, TreeSet::addAll);
                };
                Set<String> qualOne = getQualifiers.exec(one);
                Set<String> qualTwo = getQualifiers.exec(two);

                // Equal sets count as similar unless a special case below says otherwise.
                if (qualOne.equals(qualTwo)) {
                    // Special case! Obisdatenserie about code 306
                    if ("DTM".equals(one.getId()) && qualOne.equals(Objects.asSet("306"))
                            && "DTM".equals(two.getId()) && qualTwo.equals(Objects.asSet("306"))
                            && !Utils.<String>nvl(one.getDescription(), "").equals(Utils.nvl(two.getDescription(), ""))) {
                        return false;
                    }
                    // Only the first segment's id is checked; for these profile segments the names
                    // of the groups above the segments' own groups must also agree.
                    if (checkNameAndDescription(one, two, "CCI", "Normiertes Profil (Strom)")) {
                        Node oneParent = one.getParent().getParent();
                        if (oneParent instanceof Group) {
                            Node twoParent = two.getParent().getParent();
                            if (twoParent instanceof Group) {
                                return ((Group) oneParent).getName().equals(((Group) twoParent).getName());
                            }
                        }
                    } else if (checkNameAndDescription(one, two, "CAV", "Verwendungszweck der Werte")) {
                        Node oneParent = one.getParent().getParent();
                        if (oneParent instanceof Group) {
                            Node twoParent = two.getParent().getParent();
                            if (twoParent instanceof Group) {
                                return ((Group) oneParent).getName().equals(((Group) twoParent).getName())
                                        || ((Group) oneParent).getName().startsWith("OBIS-Daten")
                                        && ((Group) twoParent).getName().startsWith("OBIS-Daten");
                            }
                        }
                    }
                    return true;
                }
                // Here one set is a proper subset of the other, e.g. {"Z01"} against {"Z01",
                // "Z02"}.
                if (qualOne.containsAll(qualTwo) && !qualTwo.containsAll(qualOne)
                        || qualTwo.containsAll(qualOne) && !qualOne.containsAll(qualTwo)) {
                    // Special case: Umspannung and Spannungsebene are different segments
                    if (one.getDescription().equals("Umspannung der Marktlokation")
                            && two.getDescription().equals("Spannungsebene der Marktlokation")
                            || two.getDescription().equals("Umspannung der Marktlokation")
                            && one.getDescription().equals("Spannungsebene der Marktlokation")) {
                        return false;
                    }
                    Node rootOne;
                    // Voltage, profile and value-purpose segments are searched only within their
                    // grandparent; all others within the tree root.
                    if (!one.getDescription().startsWith("Spannungsebene")
                            && !one.getDescription().startsWith("Normiertes Profil (Strom)")
                            && !one.getDescription().startsWith("Verwendungszweck der Werte")) {
                        rootOne = one.getRoot();
                    } else {
                        rootOne = one.getParent().getParent();
                    }
                    Node rootTwo;
                    if (!two.getDescription().startsWith("Spannungsebene")
                            && !two.getDescription().startsWith("Normiertes Profil (Strom)")
                            && !two.getDescription().startsWith("Verwendungszweck der Werte")) {
                        rootTwo = two.getRoot();
                    } else {
                        rootTwo = two.getParent().getParent();
                    }
                    // Looks for a segment other than seg, with seg's parent id and id, whose
                    // qualifier set equals the other segment's full set; for Spannungsebene
                    // segments the descriptions must match too.
                    LocalMethods.Three<Boolean, Segment, Set<String>, Item> filter = (Segment seg, Set<String> quals, Item item)  -> {
                        if (item instanceof Segment && item != seg) {
                            if (!Utils.<String>nvl(seg.getParentId(), "").equals(item.getParentId())) {
                                return false;
                            }
                            if (!Utils.<String>nvl(seg.getId(), "").equals(item.getId())) {
                                return false;
                            }

                            Set<String> qualsB = getQualifiers.exec((Segment) item);

                            if (quals.equals(qualsB)) {
                                if (seg.getDescription().startsWith("Spannungsebene")) {
                                    return seg.getDescription().equals(((Segment) item).getDescription());
                                }
                                return true;
                            }
                            return false;
                        }
                        return false;
                    };

                    // If one's root holds a segment that fits two's qualifiers exactly, that
                    // segment is two's counterpart, so one is rejected.
                    if (rootOne instanceof Group
                            && this.getAllChildren((Group) rootOne).stream().anyMatch(
                                    s -> filter.exec(one, qualTwo, s))) {
                        return false;
                    }
                    // The same check the other way round, using two's root and one's qualifiers.
                    if (rootTwo instanceof Group
                            && this.getAllChildren((Group) rootTwo).stream().anyMatch(
                            s -> filter.exec(two, qualOne, s))) {
                        return false;
                    }
                    return true;
                }
                // Sets that differ without one containing the other, e.g. {"A", "B"} and {"B",
                // "C"}, are not similar.
                return false;
            }

            /**
             * The id is checked on the first segment only; both descriptions are matched by
             * prefix.
             */
            private boolean checkNameAndDescription(Segment one, Segment two, String id, String description) {
                return id.equals(one.getId())
                        && one.getDescription().startsWith(description)
                        && two.getDescription().startsWith(description);
            }

            /**
             * Every segment at any depth under root that compDetails accepts against seg.
             */
            private List<Segment> getSimilarSegments(Group root, Segment seg) {
                return Objects.grep(getSegments(root), s -> compDetails(seg, s));
            }

            /**
             * Follows parent links to the topmost node; without restored parent links this is the
             * segment itself, which is not a Group, so compare returns false.
             */
            private static Node getRoot(Segment seg) {
                Node root = seg;
                Node current = seg;

                while (current != null) {
                    root = current;
                    current = current.getParent();
                }
                return root;
            }

            /**
             * Segments in child order, with each nested group's segments added at that group's
             * position.
             */
            private static List<Segment> getSegments(final Group group) {
                List<Segment> segments = new LinkedList<>();

                for (GroupChild child : group.getChildren()) {
                    if (child instanceof Segment) {
                        segments.add((Segment) child);
                    } else if (child instanceof Group) {
                        segments.addAll(getSegments((Group) child));
                    }
                }
                return segments;
            }
        }
    }

    private static final class ChildrenMerger {
        /**
         * For each Node child of the source, searches the whole target subtree, the target itself
         * included; an unmatched child has its copy inserted, and a matched one is merged
         * recursively into the node found.
         */
        private static void mergeChildren(Node target, List children, Map<Node, Node> map) {
            for (Object child : children) {
                if (child instanceof Node) {
                    Node node = find(target, (Node) child);

                    if (node == null) {
                        // The map is keyed by identity, so the source node finds its own copy.
                        Object copy = map.get(child);
                        add(target, copy);
                    } else {
                        mergeChildren(node, getChildren(child), map);
                    }
                }
            }
        }

        /**
         * Item into Compound is inserted at a computed position, a value into Simple is appended,
         * and any other pairing adds nothing and returns null.
         */
        private static Node add(Object parent, Object child) {
            if (parent instanceof Compound && child instanceof Item) {
                Item c = (Item) child;
                Compound p = (Compound) parent;

                // The copy's parent is the round-tripped source parent, so sourceIndex is the
                // copy's position among its source siblings; a copy that is first there goes to
                // position 0.
                List children = c.getParent().getChildren();
                int sourceIndex = children.indexOf(c);
                SimpleFilter filter = new SimpleFilter<>("getId", c.getId());
                int targetIndex = 0;

                if (sourceIndex > 0) {
                    Item prev = (Item) children.get(sourceIndex -1);

                    // Hinter dem vorherigen; vorher vergewissern, dass es noch existiert
                    if (prev.getId().equals(c.getId())) {
                        // A repeated item goes to the first same-id child's position plus its own
                        // index, e.g. 3 + 2 = 5, but after the previous sibling's match, e.g.
                        // behind one found at 6, giving 7.
                        targetIndex = Utils.indexOf(p.getChildren(), filter) + c.getIndex();
                        int prevIndex = Utils.indexOf(p.getChildren(), o -> NodeMatcher.same(prev, (Node) o));
                        if (prevIndex >= targetIndex) {
                            targetIndex = prevIndex + 1;
                        }
                    } else { // suche ein o.getId().equals(prev.getId())
                        // Otherwise it goes before the first child with the same id; when there is
                        // none, after the last child with the previous sibling's id, e.g. ids [A,
                        // B, B, C] with previous id B give 3.
                        targetIndex = Utils.indexOf(p.getChildren(), filter);
                        if (targetIndex < 0) {
                            int i = 0;
                            SimpleFilter<Item> prevFilter = new SimpleFilter<>("getId", prev.getId());

                            for (Object pChild : p.getChildren()) {
                                if (prevFilter.accept((Item) pChild)) {
                                    targetIndex = i;
                                }
                                i++;
                            }
                            targetIndex++;
                        }
                    }
                }

                // Same-id children whose index is at least the copy's move up by one, e.g. indices
                // 0, 1, 2 with copy index 1 become 0, 2, 3.
                for (Object o : Objects.grep(p.getChildren(), filter)) {
                    if (o instanceof Item) {
                        Item i = (Item) o;
                        if (i.getIndex() >= c.getIndex()) {
                            i.setIndex(i.getIndex() + 1);
                        }
                    }
                }

                // The parent is set after insertion so later NodeMatcher calls, which follow
                // parents, see the copy under its new parent.
                p.insert(targetIndex, c);
                c.setParent(p);
                return c;
            } else if (parent instanceof Simple && child instanceof Simple.Value) {
                Simple.Value v = (Simple.Value) child;
                Simple p = (Simple) parent;
                // Values are appended with no position logic.
                p.addValue(v);
                return v;
            } else {
                return null;
            }
        }
    }
}
