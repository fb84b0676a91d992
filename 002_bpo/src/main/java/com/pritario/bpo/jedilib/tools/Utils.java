/*
 * Static helpers over the EDIFACT item tree, which is walked upward through getParent and downward
 * through getChildren. The tree helpers find enclosing composites and groups, gather segments and
 * simples, compute element and component positions, and fold the mandatory or required state along
 * the ancestor chain. The Message helpers pull check identifiers from RFF segments qualified Z13
 * and eBDC keys from STS, FTX and AJT segments. The rest covers executor shutdown, null-guarded
 * accessors, version ordering, mapping an identifier prefix to a message type, and wrapping long
 * text as HTML.
 */
package com.pritario.bpo.jedilib.tools;

import com.pritario.bpo.jedilib.model.AbstractConfiguration;
import com.pritario.bpo.jedilib.model.CheckIdentifier;
import com.pritario.bpo.jedilib.model.Composite;
import com.pritario.bpo.jedilib.model.Compound;
import com.pritario.bpo.jedilib.model.Group;
import com.pritario.bpo.jedilib.model.GroupChild;
import com.pritario.bpo.jedilib.model.Item;
import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.model.Segment;
import com.pritario.bpo.jedilib.model.SegmentChild;
import com.pritario.bpo.jedilib.model.Simple;
import com.pritario.bpo.jeditools.tools.Tools;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class Utils extends Tools {
    private Utils() {
    }

    /**
     * Returned by calculateDefaultQualifierValue when no qualifier value can be obtained, so
     * callers can recognise that case.
     */
    public static final String QUALIFIER_PLACEHOLDER = "§#§#§";
    public static final String QUA_PLA = QUALIFIER_PLACEHOLDER;

    /**
     * Returns only once every submitted task has finished. An interrupt during a 100 ms wait is
     * caught and polling continues, so the method does not return early on interruption.
     */
    public static void shutdownAndWaitForTermination(ExecutorService executorService) {
        executorService.shutdown();
        while (!executorService.isTerminated()) {
            try {
                executorService.awaitTermination(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ignore) {
            }
        }
    }

    /**
     * The result is the child index plus 2, taken from the enclosing composite's index when the
     * simple sits in one. For example, a bare simple at index 2 of its segment gives "4", and so
     * does a simple inside a composite at index 2. getSegment must return non-null here.
     */
    public static String calculateElementNumber(Simple simple) {
        if (simple == null) {
            return "";
        }
        Segment seg = simple.getSegment();
        Composite comp = getComposite(simple);
        if (comp == null) {
            return String.valueOf(seg.getChildren().indexOf(simple) + 2);
        }
        return String.valueOf(seg.getChildren().indexOf(comp) + 2);
    }

    /**
     * Gives the 1-based position inside the enclosing composite, for example "2" for the second
     * child. A simple that is not inside a composite is treated as component "1".
     */
    public static String calculateElementComponentNumber(Simple simple) {
        if (simple == null) {
            return "";
        }
        Composite comp = getComposite(simple);
        return comp == null ? "1" : String.valueOf(comp.getChildren().indexOf(simple) + 1);
    }

    /**
     * With more than one qualifier value, the qualifier's combined getValueString is returned.
     * Otherwise the first value is used. A missing segment, qualifier or value list, or a null
     * from first, yields the placeholder.
     */
    public static String calculateDefaultQualifierValue(Simple simple) {
        if (simple == null) {
            return "";
        }
        Segment seg = simple.getSegment();
        Simple qual = seg == null ? null : seg.getQualifier();
        List<Simple.Value> values = qual == null ? null : qual.getValues();
        if (values != null && values.size() > 1) {
            return qual.getValueString();
        }
        Simple.Value val = values == null ? null : first(values);
        return val == null ? QUA_PLA : val.getValue();
    }

    /**
     * Checks ancestors only, never the item itself, because it moves to the parent before testing.
     * Reaching a Segment stops the search, so a composite above the segment is never returned.
     */
    public static Composite getComposite(Item value) {
        Item item = value;
        while (item != null && item.getParent() != null) {
            item = item.getParent();
            if (item instanceof Composite) {
                return (Composite) item;
            }
            if (item instanceof Segment) {
                return null;
            }
        }
        return null;
    }

    /**
     * Unlike getComposite, this does not stop at a Segment. It climbs until the nearest Group
     * ancestor or the root, again never returning the item itself.
     */
    public static Group getGroup(Item value) {
        Item item = value;
        while (item != null && item.getParent() != null) {
            item = item.getParent();
            if (item instanceof Group) {
                return (Group) item;
            }
        }
        return null;
    }

    /**
     * Collects leaves depth-first in child order. Null children are skipped, and an item that is
     * neither Simple nor Compound, including null, gives an empty list.
     */
    public static List<Simple> getSimples(Item item) {
        List<Simple> simples = new LinkedList<>();
        if (item instanceof Simple) {
            simples.add((Simple) item);
        } else if (item instanceof Compound) {
            Compound<?> comp = (Compound<?>) item;
            for (Item o : comp.getChildren()) {
                if (o != null) {
                    simples.addAll(getSimples(o));
                }
            }
        }
        return simples;
    }

    /**
     * Prepending each id puts the topmost ancestor first and the item last. For example, simple S
     * in composite C in segment G, with G as root, gives [G, C, S].
     */
    public static List<String> getHierarchy(Item item) {
        List<String> list = new LinkedList<>();
        Item current = item;
        while (current != null) {
            list.add(0, current.getId());
            current = current.getParent();
        }
        return list;
    }

    public static Set<Group> getGroupsUnique(Group group) {
        // The TreeSet is keyed only by group number, so two distinct groups with equal numbers
        // collapse into the one added first. The result is ordered by number and includes the
        // starting group.
        Set<Group> groups = new TreeSet<>((g1, g2) -> compare(g1.getNumber(), g2.getNumber()));
        groups.add(group);
        for (GroupChild<?> child : group.getChildren()) {
            if (child instanceof Group) {
                groups.addAll(getGroupsUnique((Group) child));
            }
        }
        return groups;
    }

    public static Set<Segment> getSegmentsUnique(Group group) {
        // @formatter:off
        Set<Segment> segments = new TreeSet<>((s1, s2) -> {
            // Two segments count as the same entry when they share a name and their groups share
            // an id, so repeats of a segment in one group are kept once. getGroup must be non-null
            // for every segment added.
            if (Objects.equals(s1.getName(), s2.getName()) && Objects.equals(s1.getGroup().getId(), s2.getGroup().getId())) {
                return 0;
            }
            List<String> path1 = s1.getPath();
            List<String> path2 = s2.getPath();
            // Paths are compared element by element, and when one path is a prefix of the other
            // the shorter sorts first. For example, [A, B] sorts before [A, B, C] because the size
            // difference is -1.
            for (int i = 0; i < path1.size() && i < path2.size(); i++) {
                int comp = path1.get(i).compareTo(path2.get(i));
                if (comp != 0) {
                    return comp;
                }
            }
            return path1.size() - path2.size();
        });
        // @formatter:on

        for (GroupChild<?> child : group.getChildren()) {
            if (child instanceof Group) {
                Group grp = (Group) child;
                segments.addAll(getSegmentsUnique(grp));
            } else if (child instanceof Segment) {
                segments.add((Segment) child);
            }
        }
        return segments;
    }

    /**
     * Unlike getSegmentsUnique, this keeps duplicates and the document order of segments across
     * nested groups.
     */
    public static List<Segment> getSegments(Group group) {
        List<Segment> segments = new LinkedList<>();
        for (GroupChild<?> child : group.getChildren()) {
            if (child instanceof Group) {
                Group grp = (Group) child;
                segments.addAll(getSegments(grp));
            } else if (child instanceof Segment) {
                segments.add((Segment) child);
            }
        }
        return segments;
    }

    /**
     * The LinkedHashSet keeps first-seen order and drops repeated simples. Composites are searched
     * one level deep, and only simples with a non-empty value list are kept.
     */
    public static Set<Simple> getSimplesWithValues(Group group) {
        Set<Simple> simples = new LinkedHashSet<>();
        for (GroupChild<?> child : group.getChildren()) {
            if (child instanceof Group) {
                Group grp = (Group) child;
                simples.addAll(getSimplesWithValues(grp));
            } else if (child instanceof Segment) {
                Segment seg = (Segment) child;
                for (SegmentChild segChild : seg.getChildren()) {
                    if (segChild instanceof Composite) {
                        for (Simple simple : ((Composite) segChild).getChildren()) {
                            if (simple.getValues() != null && !simple.getValues().isEmpty()) {
                                simples.add(simple);
                            }
                        }
                    } else if (segChild instanceof Simple) {
                        Simple simple = (Simple) segChild;
                        if (simple.getValues() != null && !simple.getValues().isEmpty()) {
                            simples.add(simple);
                        }
                    }
                }
            }
        }
        return simples;
    }

    /**
     * item must be non-null because its state is read before the loop. The item's own state seeds
     * the fold and is derived again in the first pass, then each ancestor up to the root is folded
     * in through derive.
     */
    public static boolean isMandatory(Item item) {
        Item current = item;
        Item.EdifactState state = current.getEdifactState();
        while (current != null) {
            state = state.derive(current.getEdifactState());
            current = current.getParent();
        }
        return Item.EdifactState.MANDATORY.equals(state);
    }

    /**
     * Same fold as isMandatory, applied to the BDEW state and compared against REQUIRED. item must
     * be non-null here too.
     */
    public static boolean isRequired(Item item) {
        Item current = item;
        Item.BdewState state = current.getBdewState();
        while (current != null) {
            state = state.derive(current.getBdewState());
            current = current.getParent();
        }
        return Item.BdewState.REQUIRED.equals(state);
    }

    /**
     * Because a parallel stream is used, encounter order is not relied on; the list-returning
     * callers sort afterwards. Each matching RFF segment contributes every value of simple 1154
     * inside composite C506.
     */
    public static Stream<Simple.Value> getCheckIdentifierNodesAsStream(Message m) {
        return m.getAll()
                .parallelStream()
                .filter(n -> n instanceof Segment && "RFF".equals(n.getId()))
                .map(n -> (Segment) n)
                .filter(s -> s.getQualifier() != null)
                .filter(s -> "Z13".equals(s.getQualifier().getValueString()))
                .flatMap(s -> s.getValues("C506", "1154").stream());
    }

    public static List<Simple.Value> getCheckIdentifierNodes(Message m) {
        // Sorting relies on the natural ordering of Simple.Value.
        return getCheckIdentifierNodesAsStream(m).sorted().collect(Collectors.toList());
    }

    public static Stream<CheckIdentifier> getCheckIdentifiersAsStream(Message m) {
        return getCheckIdentifierNodesAsStream(m).map(v -> new CheckIdentifier(v.getId(), v.getDescription()));
    }

    public static List<CheckIdentifier> getCheckIdentifiers(Message m) {
        return getCheckIdentifiersAsStream(m).sorted().collect(Collectors.toList());
    }

    /**
     * A null or empty bdewVersion disables the version filter, so every configuration's message is
     * searched.
     */
    public static CheckIdentifier getCheckIdentifier(Collection<? extends AbstractConfiguration<?, ?>> configurations, String checkIdentifier, String bdewVersion) {
        return findCheckIdentifier(checkIdentifier, configurations
                .stream()
                .map(AbstractConfiguration::getMessage)
                .filter(m -> bdewVersion == null || bdewVersion.isEmpty() || bdewVersion.equals(m.getBdewVersion()))
                .flatMap(Utils::getCheckIdentifiersAsStream));
    }

    public static CheckIdentifier getCheckIdentifier(AbstractConfiguration<?, ?> configuration, String checkidentifier) {
        return findCheckIdentifier(checkidentifier, getCheckIdentifiersAsStream(configuration.getMessage()));
    }

    /**
     * checkIdentifier must be non-null. orElse computes the fallback eagerly on every call, and a
     * switch on a null string throws. The negated comparator makes min pick the greatest
     * description: for "A" and "B" the result has description "B".
     */
    private static CheckIdentifier findCheckIdentifier(String checkIdentifier, Stream<CheckIdentifier> checkIdentifierStream) {
        // @formatter:off
        return checkIdentifierStream
                .filter(c -> c.getDescription() != null && checkIdentifier.equals(c.getIdentifier()))
                .min((a, b) -> a.getDescription().compareTo(b.getDescription()) * -1)
                .orElse(fixMissingCheckIdentifierDescription(checkIdentifier));
        // @formatter:on
    }

    /**
     * Supplies descriptions for a fixed set of identifiers. Any other identifier yields null,
     * which then becomes the result of findCheckIdentifier.
     */
    private static CheckIdentifier fixMissingCheckIdentifierDescription(String checkIdentifier) {
        switch (checkIdentifier) {
            case "11068":
                return new CheckIdentifier(checkIdentifier, "Neuzuordnung der ZP");
            case "APRK1":
                return new CheckIdentifier(checkIdentifier, "Fehlermeldung");
            case "APRK2":
                return new CheckIdentifier(checkIdentifier, "Anerkennungsmeldung");
            case "CTRL1":
                return new CheckIdentifier(checkIdentifier, "Empfangsbestätigung");
            case "CTRL2":
                return new CheckIdentifier(checkIdentifier, "Syntaxfehlermeldung in der Übertragungsdatei");
            case "CTRL3":
                return new CheckIdentifier(checkIdentifier, "Syntaxfehlermeldung in der Nachricht");
            default:
                return null;
        }
    }

    /**
     * Filter the given Message for Nodes containing eBDC infos
     *
     * @param m the Message that is to be examined
     * @return a list of recognized eBDC Keys, e.g. E_0003, S_0003, GS_0016, G_0013
     */
    public static List<String> getEbdcs(final Message m) {
        // The segments are collected once and then scanned four times, once per segment, composite
        // and simple combination. The AJT lookup passes a null composite id to read simple 1082
        // directly. distinct and sorted give plain String order: E_0003, G_0013, GS_0016 and
        // S_0003 come out as E_0003, GS_0016, G_0013, S_0003, because 'S' sorts before '_'.
        final List<Segment> segments = m.getAll().parallelStream().filter(n -> n instanceof Segment).map(n -> (Segment) n).collect(Collectors.toList());

        return Stream.concat(filteredEbdcSegment(segments, "STS", "C556", "1131"),
                Stream.concat(filteredEbdcSegment(segments, "STS", "C555", "1131"),
                        Stream.concat(filteredEbdcSegment(segments, "FTX", "C107", "1131"), filteredEbdcSegment(segments, "AJT", null, "1082"))))
                .distinct()
                .sorted()
                .collect(Collectors.toList());
    }

    /**
     * Keeps only values with one of four prefixes. Each value string must be non-null, since
     * startsWith is called on it.
     */
    private static Stream<String> filteredEbdcSegment(final List<Segment> ebdcSegments, final String segmentId, final String compositeId, final String simpleId) {
        return ebdcSegments.stream()
                .filter(n -> segmentId.equals(n.getId()))
                .flatMap(s -> s.getValues(compositeId, simpleId).stream())
                .map(Simple.Value::getValue)
                .filter(value -> value.startsWith("E_") || value.startsWith("S_") || value.startsWith("G_") || value.startsWith("GS_"));
    }

    public static <T, U> U nullSafe(T object, Function<T, U> accessor) {
        return nullSafe(object, accessor, null);
    }

    /**
     * Returns onNullValue only when object is null. Otherwise the accessor's result is returned,
     * and that result may itself be null.
     */
    public static <T, U> U nullSafe(T object, Function<T, U> accessor, U onNullValue) {
        if (object == null) {
            return onNullValue;
        }
        return accessor.apply(object);
    }

    /**
     * Types are compared by enum name, with a null type mapped to null through nullSafe. The first
     * non-zero result among type, EDIFACT version and BDEW version decides the order.
     */
    public static int compareVersions(Message.Type type1, String edifactVersion1, String bdewVersion1, Message.Type type2, String edifactVersion2, String bdewVersion2) {
        Function<Message.Type, String> nameAccessor = Message.Type::name;
        int c = compare(nullSafe(type1, nameAccessor), nullSafe(type2, nameAccessor));
        if (c != 0) {
            return c;
        }
        c = compare(edifactVersion1, edifactVersion2);
        if (c != 0) {
            return c;
        }
        return compare(bdewVersion1, bdewVersion2);
    }

    /**
     * The first two characters pick the type, so identifier must be non-null with at least two
     * characters, or substring throws. For example, "13002" gives MSCONS, and an unlisted prefix
     * gives null.
     */
    public static Message.Type getIdentifierType(String identifier) {
        switch (identifier.substring(0, 2)) {
            case "11":
            case "44":
            case "55":
                return Message.Type.UTILMD;
            case "13":
                return Message.Type.MSCONS;
            case "15":
                return Message.Type.QUOTES;
            case "17":
                return Message.Type.ORDERS;
            case "19":
                return Message.Type.ORDRSP;
            case "21":
                return Message.Type.IFTSTA;
            case "23":
                return Message.Type.INSRPT;
            case "25":
                return Message.Type.UTILTS;
            case "27":
                return Message.Type.PRICAT;
            case "29":
                return Message.Type.COMDIS;
            case "31":
                return Message.Type.INVOIC;
            case "33":
                return Message.Type.REMADV;
            case "35":
                return Message.Type.REQOTE;
            case "37":
                return Message.Type.PARTIN;
            case "39":
                return Message.Type.ORDCHG;
            default:
                return null;
        }
    }

    /**
     * Inspects the launch command held in sun.java.command, which must be set. "View" is tested
     * before "Map", so a command containing both gives Viewer, and Viewer is also the default.
     */
    public static Product getProduct() {
        String command = System.getProperty("sun.java.command");
        if (command.contains("View")) {
            return Product.Viewer;
        } else if (command.contains("Map")) {
            return Product.Mapper;
        }
        return Product.Viewer;
    }

    public enum Product {

        Viewer,

        Mapper
    }

    public static String convertToHtmlText(String text) {
        return convertToHtmlText(text, true);
    }

    /**
     * The highlight span is swapped for #B and #E markers before wrapping, so its markup does not
     * count toward line length or supply break spaces; the markers are turned back into spans
     * afterwards. Any literal #B or #E already in the text is also turned into a span.
     */
    public static String convertToHtmlText(String text, boolean setHtmlTag) {
        if (text != null && !text.isEmpty()) {
            int breakIndex = 150;
            text = text.replaceAll("<span style=\"color: #ff0000; background-color: #ffff42\">", "#B").replaceAll("</span>", "#E");
            if (text.length() > breakIndex) {
                String restPart = text;
                StringBuilder htmlText = new StringBuilder();
                while (restPart.length() > breakIndex) {
                    // An existing break within the first 200 characters is kept and restarts the
                    // count, even if it comes before position 150.
                    int nextBr = restPart.indexOf("<br>");
                    if (nextBr > -1 && nextBr < breakIndex + 50) {
                        htmlText.append(restPart, 0, nextBr + "<br>".length());
                        restPart = restPart.substring(nextBr + "<br>".length());
                    } else {
                        // When no break is near, the first space at or after position 150 is
                        // replaced by a break. For example, a 160-character text with a space at
                        // index 155 becomes 155 characters, a break, then the last 4 characters.
                        // With no such space, wrapping stops and the rest is appended unbroken.
                        int leer = restPart.substring(breakIndex).indexOf(" ");
                        if (leer < 0) {
                            break;
                        }
                        htmlText.append(restPart, 0, breakIndex + leer).append("<br>");
                        restPart = restPart.substring(leer + breakIndex + 1);
                    }
                }
                String finalText = htmlText + restPart;
                finalText = finalText.replaceAll("#B", "<span style=\"color: #ff0000; background-color: #ffff42\">").replaceAll("#E", "</span>");

                if (setHtmlTag) {
                    return "<html>" + finalText + "</html>";
                } else {
                    return finalText;
                }
            } else {
                String finalText = text.replaceAll("#B", "<span style=\"color: #ff0000; background-color: #ffff42\">").replaceAll("#E", "</span>");
                return setHtmlTag ? "<html>" + finalText + "</html>" : finalText;
            }
        }
        return "";
    }

    public static String answerCodeBeautifier(String text) {
        if (text != null && !text.isEmpty()) {
            // The pipe must be escaped because it means alternation in a regex. Each pipe becomes
            // a line break, eight non-breaking spaces and a dash.
            return text.replaceAll("\\|", "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;-");
        }
        return "";
    }

    /**
     * Checks whether the type is a gas message type
     *
     * @param type the type
     * @return true if the type is a gas message type, otherwise false
     */
    public static boolean isGasType(final Message.Type type) {
        // A null type is not a gas type. Otherwise the result is membership in a fixed set of
        // twelve types.
        if (type == null) {
            return false;
        }
        // @formatter:off
        return type.equals(Message.Type.ALOCAT) ||
           type.equals(Message.Type.CHACAP) ||
           type.equals(Message.Type.DELRES) ||
           type.equals(Message.Type.DELORD) ||
           type.equals(Message.Type.IMBNOT) ||
           type.equals(Message.Type.NOMRES) ||
           type.equals(Message.Type.NOMINT) ||
           type.equals(Message.Type.SCHEDL) ||
           type.equals(Message.Type.SLPASP) ||
           type.equals(Message.Type.SSQNOT) ||
           type.equals(Message.Type.TRANOT) ||
           type.equals(Message.Type.TSIMSG);
        // @formatter:on
    }
}
