/*
 * Turns a MIG message model or an AHB message into JSON model objects, using two nested
 * converters. The MIG path walks the existing Group, Segment, Composite, Simple and Value tree,
 * creates a matching JSON node for each element and recurses into its children. The AHB path
 * starts from a flat list of values whose paths encode their depth. It first rebuilds a tree of
 * AhbNode entries by classifying each path and consuming the list in order, then maps groups,
 * segments, simples and codes to their JSON types. Each call creates a fresh converter instance,
 * so no state is shared between conversions.
 */
package com.pritario.bpo.jedilib.tools;

import com.pritario.bpo.jedilib.model.AbstractAhbMessage;
import com.pritario.bpo.jedilib.model.AhbValue;
import com.pritario.bpo.jedilib.model.Composite;
import com.pritario.bpo.jedilib.model.Group;
import com.pritario.bpo.jedilib.model.Item;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.model.Segment;
import com.pritario.bpo.jedilib.model.Simple;
import com.pritario.bpo.jeditools.tools.LocalMethods;
import com.pritario.bpo.json.ahb.JAhbMessage;
import com.pritario.bpo.json.ahb.JAhbQualifier;
import com.pritario.bpo.json.ahb.JAhbSegment;
import com.pritario.bpo.json.ahb.JAhbSegmentGroup;
import com.pritario.bpo.json.ahb.JAhbSimple;
import com.pritario.bpo.json.ahb.base.IJAhbGroupOrSegment;
import com.pritario.bpo.json.ahb.status.JAhbStatus;
import com.pritario.bpo.json.mig.JMigCode;
import com.pritario.bpo.json.mig.JMigComposite;
import com.pritario.bpo.json.mig.JMigGroup;
import com.pritario.bpo.json.mig.JMigMessage;
import com.pritario.bpo.json.mig.JMigSegment;
import com.pritario.bpo.json.mig.JMigSimple;

import de.miroria.tools.Methods;
import de.miroria.tools.Objects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;

public class JsonConverter {
    public static JMigMessage convert(Message message) {
        return MigJsonConverter.convert(message);
    }

    public static JAhbMessage convert(AbstractAhbMessage<?> message) {
        return AhbJsonConverter.convert(message);
    }

    private static final class AhbJsonConverter {
        /**
         * Wraps one AhbValue and its child nodes. The is checks classify a node only from the
         * length and last elements of its AHB path; a null path is treated as empty, so none of
         * them match.
         */
        @Getter
        private static final class AhbNode {
            private final AhbValue value;
            private final List<AhbNode> children = new ArrayList<>();

            private void add(AhbNode child) {
                children.add(child);
            }

            /**
             * True for any path longer than one element, e.g. SG4 IDE. A one-element path marks a
             * root entry.
             */
            private boolean hasParent() {
                LinkedList<String> ahbPath = new LinkedList<>(Utils.nvl(value.getAhbPath(), Collections.<String>emptyList()));
                return ahbPath.size() > 1;
            }

            private boolean isGroup() {
                LinkedList<String> ahbPath = new LinkedList<>(Utils.nvl(value.getAhbPath(), Collections.<String>emptyList()));
                // Exactly one element of the form SG followed by digits, e.g. SG4.
                return ahbPath.size() == 1 && ahbPath.getLast().matches("SG[0-9]+");
            }

            private boolean isSegment() {
                LinkedList<String> ahbPath = new LinkedList<>(Utils.nvl(value.getAhbPath(), Collections.<String>emptyList()));
                int size = ahbPath.size();
                // One or two elements ending in three capital letters, e.g. UNH or SG4 IDE.
                return size > 0 && size < 3 && ahbPath.getLast().matches("[A-Z]{3}");
            }

            private boolean isSimple() {
                LinkedList<String> ahbPath = new LinkedList<>(Utils.nvl(value.getAhbPath(), Collections.<String>emptyList()));
                int size = ahbPath.size();
                // Two or three elements ending in four digits, e.g. SG4 IDE 7495.
                return size > 1 && size < 4 && ahbPath.getLast().matches("[0-9]{4}");
            }

            private boolean isCode() {
                LinkedList<String> ahbPath = new LinkedList<>(Utils.nvl(value.getAhbPath(), Collections.<String>emptyList()));
                int size = ahbPath.size();
                // Three or more elements whose second-to-last element is four digits, so SG4 IDE
                // 7495 Z01 is a code under element 7495.
                return size > 2 && ahbPath.get(size - 2).matches("[0-9]{4}");
            }

            private JAhbStatus getStatus() {
                return new JAhbStatus(getValue().getImpState(), getValue().getExpression());
            }

            public AhbNode(AhbValue value) {
                this.value = value;
            }
        }

        private static JAhbMessage convert(AbstractAhbMessage<?> msg) {
            AhbJsonConverter converter = new AhbJsonConverter();
            JAhbMessage message = new JAhbMessage(msg.getType().name(), msg.getCheckIdentifier(), msg.getBdewAhbVersion(), msg.getRelease());
            converter.importRootNodes(message, converter.convertToAhbNodes(msg.getValues()));
            return message;
        }

        /**
         * Expects the values in depth-first order: each group followed by its segments, each
         * segment by its simples, each simple by its codes. The helpers below remove nodes from
         * the head of the shared list while they match the expected level, so list order alone
         * decides nesting.
         */
        private List<AhbNode> convertToAhbNodes(List<AhbValue> values) {
            LinkedList<AhbNode> allNodes = new LinkedList<>();
            values.forEach(v -> allNodes.add(new AhbNode(v)));

            LinkedList<AhbNode> roots = new LinkedList<>();
            // Declared before addSimple, and addSimple before addSegment, because each lambda can
            // only use locals that are already declared.
            LocalMethods.Two<AhbNode, AhbNode, LinkedList<AhbNode>> addCode = (AhbNode simple, LinkedList<AhbNode> nodes) -> {
                while (!nodes.isEmpty() && nodes.getFirst().isCode() && nodes.getFirst().hasParent()) {
                    AhbNode child = nodes.removeFirst();
                    simple.add(child);
                }
                return simple;
            };

            LocalMethods.Two<AhbNode, AhbNode, LinkedList<AhbNode>> addSimple = (AhbNode segment, LinkedList<AhbNode> nodes) -> {
                while (!nodes.isEmpty() && nodes.getFirst().isSimple() && nodes.getFirst().hasParent()) {
                    AhbNode child = nodes.removeFirst();
                    segment.add(child);
                    addCode.exec(child, nodes);
                }
                return segment;
            };

            // A group only collects segments. The hasParent check stops a top-level segment such
            // as UNT from being absorbed into the preceding group.
            LocalMethods.Two<AhbNode, AhbNode, LinkedList<AhbNode>> addSegment = (AhbNode group, LinkedList<AhbNode> nodes) -> {
                while (!nodes.isEmpty() && nodes.getFirst().isSegment() && nodes.getFirst().hasParent()) {
                    AhbNode child = nodes.removeFirst();
                    group.add(child);
                    addSimple.exec(child, nodes);
                }
                return group;
            };

            // Trace: SG4; SG4 IDE; SG4 IDE 7495; SG4 IDE 7495 Z01; UNT gives two roots. SG4 holds
            // IDE, which holds 7495, which holds Z01, and UNT has no children. A head node that is
            // neither a group nor a segment, such as a stray simple, is dropped here.
            while (!allNodes.isEmpty()) {
                AhbNode node = allNodes.removeFirst();
                if (node.isGroup()) {
                    roots.add(node);
                    addSegment.exec(node, allNodes);
                } else if (node.isSegment()) {
                    roots.add(node);
                    addSimple.exec(node, allNodes);
                }
            }

            return roots;
        }

        private void importRootNodes(JAhbMessage message, List<AhbNode> rootNodes) {
            // Builds the JSON tree from the bottom up: codes become qualifiers, simples carry
            // their qualifiers and segments carry their simples. Each entry is named after the
            // last element of its path. Declared in this order so that each lambda can use the one
            // before it.
            LocalMethods.One<JAhbQualifier[], List<AhbNode>> importQualifiers = (List<AhbNode> nodes) -> {
                List<JAhbQualifier> result = nodes.stream().map(node -> new JAhbQualifier(Objects.last(node.getValue().getAhbPath()), node.getValue().getImpDescription(), node.getStatus(), Utils.asArray(node.getValue().getConditions(), String.class), null)).collect(Collectors.toList());
                return Utils.asArray(result, JAhbQualifier.class);
            };
            LocalMethods.One<JAhbSimple[], List<AhbNode>> importSimples = (List<AhbNode> nodes) -> {
                List<JAhbSimple> result = nodes.stream().map(node -> new JAhbSimple(Objects.last(node.getValue().getAhbPath()), node.getValue().getImpDescription(), node.getStatus(), Utils.asArray(node.getValue().getConditions(), String.class), importQualifiers.exec(node.getChildren()))).collect(Collectors.toList());
                return Utils.asArray(result, JAhbSimple.class);
            };
            LocalMethods.One<JAhbSegment[], List<AhbNode>> importSegments = (List<AhbNode> nodes) -> {
                List<JAhbSegment> segments = nodes.stream().map(node -> new JAhbSegment(Objects.last(node.getValue().getAhbPath()), node.getValue().getImpDescription(), null, node.getStatus(), importSimples.exec(node.getChildren()), Utils.asArray(node.getValue().getConditions(), String.class))).collect(Collectors.toList());
                return Utils.asArray(segments, JAhbSegment.class);
            };

            // Roots only ever hold groups or segments, so one of the two branches always sets
            // newObject.
            for (AhbNode node : rootNodes) {
                IJAhbGroupOrSegment newObject = null;
                if (node.isGroup()) {
                    newObject = new JAhbSegmentGroup(Objects.last(node.getValue().getAhbPath()), node.getValue().getImpDescription(), node.getStatus(), importSegments.exec(node.getChildren()), Utils.asArray(node.getValue().getConditions(), String.class));
                } else if (node.isSegment()) {
                    newObject = new JAhbSegment(Objects.last(node.getValue().getAhbPath()), node.getValue().getImpDescription(), null, node.getStatus(), importSimples.exec(node.getChildren()), Utils.asArray(node.getValue().getConditions(), String.class));
                }
                message.appendSegmentOrSegmentGroups(newObject);
            }
        }
    }

    private static final class MigJsonConverter {
        /**
         * The message's top group becomes the JSON root group, and its children are imported
         * directly into it rather than under a nested group.
         */
        private static JMigMessage convert(Message msg) {
            MigJsonConverter converter = new MigJsonConverter();
            Group grp = msg.getGroup();
            JMigGroup group = new JMigGroup(grp.getId(), grp.getEdifactState().getCode(), getBdewCode(grp), String.valueOf(grp.getRepetitionCount()), grp.getName());
            JMigMessage message = new JMigMessage(msg.getType().name(), msg.getEdifactVersion(), msg.getBdewVersion(), msg.getRelease(), group);
            converter.importObject(group, grp.getChildren());
            return message;
        }

        /**
         * The public importObject overloads below have no direct callers here. This name-based
         * call with the parent and element pair is how each child reaches the overload whose
         * parameter types fit it, e.g. a Segment under a JMigGroup.
         */
        private Object importObject(Object parent, Collection elements) {
            for (Object element : elements) {
                Methods.execute("importObject", this, new Object[]{parent, element});
            }
            return parent;
        }

        /**
         * Each overload appends a new JSON node to parent, then recurses into the element's
         * children with the new node as parent, and returns the parent it was given.
         */
        public Object importObject(JMigGroup parent, Group group) {
            JMigGroup newGroup = new JMigGroup(group.getId(), group.getEdifactState().getCode(), getBdewCode(group), String.valueOf(group.getRepetitionCount()), group.getName());
            parent.add(newGroup);
            importObject(newGroup, group.getChildren());
            return parent;
        }

        public Object importObject(JMigGroup parent, Segment segment) {
            JMigSegment newSegment = new JMigSegment(segment.getName(), segment.getEdifactState().getCode(), getBdewCode(segment), String.valueOf(segment.getRepetitionCount()), segment.getDescription(), segment.getRawDescription(), segment.getNr());
            parent.add(newSegment);
            importObject(newSegment, segment.getChildren());
            return parent;
        }

        public Object importObject(JMigSegment parent, Composite composite) {
            JMigComposite newComposite = new JMigComposite(composite.getCode(), composite.getName(), composite.getEdifactState().getCode(), getBdewCode(composite));
            parent.add(newComposite);
            importObject(newComposite, composite.getChildren());
            return parent;
        }

        public Object importObject(JMigSegment parent, Simple simple) {
            JMigSimple newSimple = new JMigSimple(simple.getCode(), simple.getName(), simple.getEdifactState().getCode(), getBdewCode(simple), getFormat(simple), simple.isQualifier());
            parent.add(newSimple);
            // Values are put back into insertion order before they are imported.
            importObject(newSimple, sort(simple.getValues()));
            return parent;
        }

        public Object importObject(JMigComposite parent, Simple simple) {
            JMigSimple newSimple = new JMigSimple(simple.getCode(), simple.getName(), simple.getEdifactState().getCode(), getBdewCode(simple), getFormat(simple), simple.isQualifier());
            parent.add(newSimple);
            importObject(newSimple, sort(simple.getValues()));
            return parent;
        }

        /**
         * Undoes the numeric-then-text order of getValues. Values added as Z01 and then 9 come
         * back from getValues as 9, Z01 and leave here as Z01, 9.
         */
        private static List<Simple.Value> sort(List<Simple.Value> values) {
            List<Simple.Value> sorted = new ArrayList<>(values);
            Collections.sort(sorted, Comparator.comparingInt(Simple.Value::getNativeOrder));
            return sorted;
        }

        public Object importObject(JMigSimple parent, Simple.Value code) {
            JMigCode value = new JMigCode(code.getValue(), code.getDescription());
            parent.add(value);
            return parent;
        }

        private static String getBdewCode(Item item) {
            // Mandatory plus required collapses to the mandatory code; every other combination
            // reports the BDEW state's own code.
            return Item.EdifactState.MANDATORY.equals(item.getEdifactState()) && Item.BdewState.REQUIRED.equals(item.getBdewState()) ? Item.EdifactState.MANDATORY.getCode() : item.getBdewState().getCode();
        }

        private static String getFormat(Simple simple) {
            // The type code, then .. for variable length, then the length. A variable element of
            // length 35 gives the type code followed by ..35, and a fixed one of length 3 gives
            // the type code followed by 3.
            return simple.getType().getCode() + (simple.isVariable() ? ".." : "") + simple.getLength();
        }
    }
}
