/*
 * Parses an EDIFACT interchange string with a checking processor, turns each message it finds into
 * display lines and, when the message carries a check identifier, into a BDEW data tree that is
 * validated against the AHB rules. parse drives a MessageTransformer that steps through the
 * processor's message records one at a time. For each record it loads the BDEW and executor
 * definitions through the shared static DataLoader, maps value segments to segment definitions by
 * MIG path, builds the data tree and the Line list, then runs a BdewMessageValidator. That
 * validator's executor factory answers medium and role checks from this parser's context.
 * Processor errors and filtered validation errors are gathered into Messages, and Line renders
 * each segment as HTML-marked text.
 */
package com.pritario.bpo.jediview.model;

import com.pritario.bpo.bdewmessagevalidator.BdewMessageValidator;
import com.pritario.bpo.bdewmessagevalidator.ExpressionExecutor;
import com.pritario.bpo.bdewmessagevalidator.database.JdbcInterface;
import com.pritario.bpo.bdewmessagevalidator.executors.BdewRuleUB3;
import com.pritario.bpo.bdewmessagevalidator.executors.Executor;
import com.pritario.bpo.bdewmessagevalidator.executors.IExecutor;
import com.pritario.bpo.bdewmessagevalidator.executors.IsGasExecutor;
import com.pritario.bpo.bdewmessagevalidator.executors.IsPowerExecutor;
import com.pritario.bpo.bdewmessagevalidator.executors.IsRoleExecutor;
import com.pritario.bpo.jeditools.tools.LocalMethods;
import com.pritario.bpo.jeditools.tools.Tools;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewDataMessage;
import com.pritario.bpo.json.bdew.JBdewEntry;
import com.pritario.bpo.json.bdew.JBdewMessage;
import com.pritario.bpo.json.bdew.configuration.JBdewExecutorMessage;
import com.pritario.bpo.json.bdew.configuration.JBdewParamTypes;
import com.pritario.bpo.json.jediview.model.configuration.ViewConfiguration;
import com.pritario.bpo.rcutil.edifact.bdewconfig.GroupDefinition;
import com.pritario.bpo.rcutil.edifact.bdewconfig.PartDefinition;
import com.pritario.bpo.rcutil.edifact.bdewconfig.SegmentDefinition;
import com.pritario.bpo.rcutil.edifact.configuration.Configuration;
import com.pritario.bpo.rcutil.edifact.importer.CheckingInterchangeProcessor;
import com.pritario.bpo.rcutil.edifact.importer.error.DataError;
import com.pritario.bpo.rcutil.edifact.importer.model.Composite;
import com.pritario.bpo.rcutil.edifact.importer.model.Data;
import com.pritario.bpo.rcutil.edifact.importer.model.Segment;
import com.pritario.bpo.rcutil.edifact.importer.model.SegmentGroup;
import com.pritario.bpo.rcutil.edifact.importer.model.Simple;
import com.pritario.bpo.rcutil.edifact.importer.system.SystemInfo;
import com.pritario.bpo.rcutil.edifact.importer.valuerecord.ValueContainer;
import com.pritario.bpo.rcutil.edifact.importer.valuerecord.ValueRecord;
import com.pritario.bpo.rcutil.edifact.importer.valuerecord.ValueSegment;

import de.miroria.tools.Indexer;
import de.miroria.tools.Objects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the parsing context given at construction; every parse call creates its own processor and
 * transformer, so the same instance can be parsed more than once with the same input.
 */
public class EdifactParser {

    private static final Logger log = LoggerFactory.getLogger(EdifactParser.class);

    /**
     * Interchange-level segment names whose validation errors are dropped for non-MSCONS messages;
     * for MSCONS only UNA is dropped, because the MSCONS data tree gets synthesized UNB and UNZ
     * entries in addElement.
     */
    public static final Set<String> NON_MSG_SEGMENTS = Objects.asSet("UNA", "UNB", "UNZ");

    /**
     * One loader is shared by all parser instances; it supplies the processor configuration and
     * the BDEW message and executor definitions keyed by view configuration and check identifier.
     */
    private static final DataLoader dataLoader = new DataLoader();

    private final Model model;
    private final ViewConfiguration configuration;
    /**
     * Medium and roles are read through method references by the executor factory at validation
     * time, not copied into it.
     */
    private final Medium medium;
    private final Set<Role> roles;
    private final String messageString;

    /**
     * Parst die in {@link #getMessageString()} vorliegende Nachricht
     *
     * @return die geparste Nachricht
     */
    public Messages parse() {
        // Convenience overload that always validates against the AHB.
        return parse(true);
    }

    /**
     * Parst die in {@link #getMessageString()} vorliegende Nachricht
     *
     * @param validate Flag, ob die Nachricht gegen die AHB validiert werden soll
     * @return die geparste Nachricht
     */
    public Messages parse(boolean validate) {
        final ViewConfiguration cfg = getConfiguration();

        // The processor configuration is derived from the view configuration, and DummySystemInfo
        // answers the processor's partner and import queries with fixed values instead of stored
        // import state.
        final Configuration config = dataLoader.getJimpediConfig(cfg);
        final CheckingInterchangeProcessor processor =
            new CheckingInterchangeProcessor(config, new DummySystemInfo());

        final CheckingInterchangeProcessor.CheckingResult result = processor.process(getMessageString());

        // Every processor error becomes a ContrlErrorData; the Messages constructor sorts them by
        // file segment position.
        final Messages messages = new Messages(
            result.getErrors().stream()
                .map(ContrlErrorData::new)
                .collect(Collectors.toList())
        );

        // Positions of errors carrying the MISSING code; the transformer inserts a dummy Line at
        // each such position so line positions keep matching error positions. Example: with {3}
        // and segments A, B, C, A gets 1, B gets 2, a dummy takes 3 and C gets 4.
        final Set<Integer> missingSegments = messages.getContrlErrors().stream()
            .filter(e -> Objects.equal(DataError.DataErrorCode.MISSING.getErrorCode(), e.getErrorCode()))
            .map(ContrlErrorData::getFileSegmentPosition)
            .collect(Collectors.toSet());

        // The transformer's constructor already calls next(), so the first record is loaded before
        // the loop; each pass must end with exactly one mt.next() or the loop would repeat or skip
        // records.
        final MessageTransformer mt = new MessageTransformer(result, missingSegments);

        while(mt.hasNext()) {
            // Without a check identifier there is no AHB to validate against; only the lines are
            // shown.
            if(!mt.hasCheckId()) {
                // No validator, no data tree and no AHB errors; mt.next() has to run before
                // continue so the loop advances.
                messages.add(new Message(null, mt.getLines(), null, Collections.emptyList()));
                mt.next();
                continue;
            }

            // These getters return the state from the transformer's most recent set(), so they
            // must be read before mt.next() replaces it.
            final JBdewMessage msg = mt.getMessage();
            final JBdewExecutorMessage exMsg = mt.getExMessage();
            final JBdewDataMessage dataMsg = mt.getDataMessage();

            // The fifth argument, Integer.MAX_VALUE >> 25, evaluates to 63 and is passed as is;
            // the factory routes medium, role and UB3 executors to this parser's context.
            final BdewMessageValidator validator = new BdewMessageValidator(
                dataMsg,
                msg,
                exMsg,
                null,
                Integer.MAX_VALUE >> 25,
                null,
                new ExecutorFactoryMock(this::getMedium, this::getRoles)
            );

            // With validate false the validator is still created and stored in the Message, and
            // the error filter below reads validator.getErrors() without a validation run.
            if(validate) {
                validator.validate();
            }

            // Chooses the error filter: for MSCONS only errors on UNA are removed, otherwise
            // errors on UNA, UNB and UNZ are all removed, matching NON_MSG_SEGMENTS.
            final boolean isMscons = "MSCONS".equals(msg.getType());

            messages.add(new Message(
                validator,
                mt.getLines(),
                dataMsg,
                validator.getErrors().stream()
                    .filter(vErr -> isMscons ?
                        !"UNA".equals(vErr.getBdewEntry().getName()) :
                        !NON_MSG_SEGMENTS.contains(vErr.getBdewEntry().getName())
                    )
                    .map(AhbErrorData::new)
                    .collect(Collectors.toList())
            ));

            // Advances to the next record and rebuilds the transformer's state for it, or leaves
            // hasNext() false after the last one.
            mt.next();
        }

        return messages;
    }

    /**
     * Builds the data entry for one segment definition: a segment entry whose composite and simple
     * children mirror the definition and whose simple leaves take their Simple from the value
     * segment's storables; children of other types are skipped, and a null value segment yields
     * entries without values.
     */
    private static CachedJBdewDataEntry createSegment(final JBdewEntry entry, final ValueSegment valueSegment) {
        final LocalMethods.Two<CachedJBdewDataEntry, CachedJBdewDataEntry, JBdewEntry> add =
            (parent, child) -> {
                final JBdewEntry.Type type = child.getType();
                // Index of the child among the same-typed children of its definition parent, not
                // among data entries; for a component inside a composite the parent is the
                // composite definition. Example: the second simple child of a composite gets index
                // 1.
                final int index = child.getParent().getChildren().stream()
                    .filter(c -> c.getType().equals(type))
                    .collect(Collectors.toList())
                    .indexOf(child);

                // Storables are keyed by (code, sub-index); the map is rebuilt for every child,
                // and a later storable with the same key overwrites an earlier one.
                final Map<Object, Simple> storables = new LinkedHashMap<>();

                if(valueSegment != null) {
                    valueSegment.getSegment()
                        .getStorables()
                        .forEach(s -> {
                            storables.put(Objects.createKey(s.getCode(), s.getSubIndex()), s);
                        });
                }

                // Looks up (name, index) first and falls back to (name, -1); when both are absent
                // the entry is created with a null Simple and therefore a null value.
                final Simple simple = storables.getOrDefault(
                    Objects.createKey(
                        child.getName(),
                        index
                    ),
                    storables.get(
                        Objects.createKey(
                            child.getName(),
                            -1
                        )
                    )
                );

                // parent.add links the child and checks that its segment group matches the
                // parent's group.
                final CachedJBdewDataEntry c = new CachedJBdewDataEntry(valueSegment, child, simple);
                parent.add(c);
                return c;
            };

        final CachedJBdewDataEntry seg = new CachedJBdewDataEntry(valueSegment, entry);
        // Only one level of composites is expanded: a composite's children are added under the
        // composite, a simple directly under the segment.
        for(final JBdewEntry child : entry.getChildren()) {
            if(JBdewEntry.Type.Composite.equals(child.getType())) {
                final CachedJBdewDataEntry comp = add.exec(seg, child);

                for(final JBdewEntry grandChild : child.getChildren()) {
                    add.exec(comp, grandChild);
                }
            } else if(JBdewEntry.Type.Simple.equals(child.getType())) {
                add.exec(seg, child);
            }
        }

        return seg;
    }

    /**
     * Returns the first child of a group definition, or null when the argument is null, has no
     * children or is not a group.
     */
    private static JBdewEntry getTrigger(final JBdewEntry group) {
        return group == null || (group.getChildren().isEmpty()) || !JBdewEntry.Type.Group.equals(group.getType()) ?
            null :
            group.getChildren().get(0);
    }

    /**
     * Prunes the data tree bottom-up after it has been built. Children are first copied in reverse
     * order because the recursion removes entries from the parent's list while it is walked, and
     * going last to first lets trailing empty composites fall away one after another. Example:
     * segment children [A, B, C] with B and C empty optional composites: C is last and removed,
     * then B becomes last and is removed, A stays.
     */
    private static void removeEmptyBranches(final JBdewDataEntry<?> entry) {
        final ArrayList<JBdewDataEntry<?>> kids = new ArrayList<>();
        entry.getChildren().forEach(c -> kids.add(0, c));

        for(final JBdewDataEntry<?> child : kids) {
            removeEmptyBranches(child);
        }

        // A group is removed when it has no children left apart from RFF segments that are not the
        // group's trigger, so a group holding only a non-trigger RFF is removed too; the root,
        // having no parent, is never removed.
        if(JBdewEntry.Type.Group.equals(entry.getEntry().getType())) {
            final List<JBdewDataEntry> children = Objects.grep(entry.getChildren(), JBdewDataEntry.class);
            final List<JBdewDataEntry> filtered = Objects.grep(
                children,
                child -> !JBdewEntry.Type.Segment.equals(child.getEntry().getType())
                    || !"RFF".equals(child.getEntry().getName())
                    || Objects.equal(getTrigger(child.getEntry().getParent()), child.getEntry())
            );

            if(filtered.isEmpty()) {
                if(entry.getParent() != null) {
                    entry.getParent().remove(entry);
                }
            }
        } else if(JBdewEntry.Type.Composite.equals(entry.getEntry().getType()) && !JBdewEntry.State.Must.equals(entry.getEntry().getState())) {
            final List<JBdewDataEntry> simples = Objects.grep(entry.getChildren(), JBdewDataEntry.class);
            final List<JBdewDataEntry> filtered = Objects.grep(simples, simple -> simple.getValue() != null && !simple.getValue().isEmpty());
            final JBdewDataEntry<?> parent = entry.getParent();

            if(filtered.isEmpty() && parent != null && Objects.equal(Objects.last(parent.getChildren()), entry)) {
                entry.getParent().remove(entry);
            }
        }
    }

    /**
     * Attaches a segment or group entry to parent, a fitting sibling of parent, or a new copy of
     * parent, and returns the entry that received it so the caller can continue with it for
     * following occurrences. An entry fits when the receiver's segment group is the segment's
     * parent group and the receiver holds fewer children of that definition than its repetition
     * count.
     */
    private static CachedJBdewDataEntry addSegmentToParent(final CachedJBdewDataEntry parent, final CachedJBdewDataEntry segment) {
        // The root (no parent) skips the group comparison but still needs a segment group and free
        // repetition room.
        if(
            (parent.getParent() == null || parent.getSegmentGroup() == segment.getParentGroup())
                && parent.getSegmentGroup() != null
                && Objects.grep(parent.getChildren(), child -> child.getEntry() == segment.getEntry()).size() < segment.getEntry().getRepetitionCount()
            ) {
            parent.add(segment);

            return parent;
        } else {
            // Siblings are entries under the same parent with the same definition whose segment
            // group is the one the segment belongs to.
            final List<CachedJBdewDataEntry> maybeParents = parent.getParent() != null ?
                parent.getParent().getChildren() :
                Collections.emptyList();

            final List<CachedJBdewDataEntry> siblings = Objects.grep(
                maybeParents,
                mP -> mP != parent
                    && mP.getEntry() == parent.getEntry()
                    && mP.getSegmentGroup() == segment.getParentGroup()
            );

            for(final CachedJBdewDataEntry sibling : siblings) {
                if(Objects.grep(sibling.getChildren(), child -> child.getEntry() == segment.getEntry()).size() < segment.getEntry().getRepetitionCount()) {
                    sibling.add(segment);

                    return sibling;
                }
            }

            // When the parent's definition may repeat, a copy bound to the segment's group is
            // attached to the grandparent (which may itself be copied recursively) and receives
            // the segment; otherwise the unchanged parent is returned and the segment is not
            // attached anywhere.
            if(parent.getEntry().getRepetitionCount() > 1) {
                final CachedJBdewDataEntry copy = parent.copy(segment.getParentGroup());

                final CachedJBdewDataEntry holder = addSegmentToParent(parent.getParent(), copy);
                copy.add(segment);
                // The copy keeps the holder as parent only if the recursive call actually placed
                // it there; otherwise its parent stays null.
                copy.setParent(holder.getChildren().stream().anyMatch(c -> c == copy) ? holder : null);

                return copy;
            } else {
                return parent;
            }
        }
    }

    /**
     * Erstellt einen neuen Edifact-Parser.
     *
     * @param model vorab erstelltes {@link Model}
     * @param configuration {@link ViewConfiguration}
     * @param medium das {@link Medium} als Teil des Prüfkontextes
     * @param roles alle {@link Role}s als Teil des Prüfkontextes
     * @param messageString Original-Nachricht als {@link String}
     */
    public EdifactParser(
        final Model model,
        final ViewConfiguration configuration,
        final Medium medium,
        final Set<Role> roles,
        final String messageString
    ) {
        // Values are stored as given; parse reads medium and roles only during validation through
        // the executor factory.
        this.model = model;
        this.configuration = configuration;
        this.medium = medium;
        this.roles = roles;
        this.messageString = messageString;
    }

    private Model getModel() {
        return model;
    }

    private ViewConfiguration getConfiguration() {
        return configuration;
    }

    private Medium getMedium() {
        return medium;
    }

    private Set<Role> getRoles() {
        return roles;
    }

    private String getMessageString() {
        return messageString;
    }

    /* ********************************************************************************* *
     * Line
     * ********************************************************************************* */
    public static final class Line {

        /**
         * HTML span templates: AHB marks a single field value in red, SEL gives a whole line a
         * yellow background; %s takes the text.
         */
        private static final String
            AHB = "<span style=\"color: #ff0000;\">%s</span>",
            SEL = "<span style=\"background-color: #ffff42\">%s</span>";

        /**
         * Link to the preceding Line of the same message, dummy or not, used by isSelected to find
         * the last line with a known segment definition.
         */
        private final Line previous;
        private final ValueSegment valueSegment;
        /**
         * File segment position, counted from 1 by the transformer across all messages of one
         * parse, the same numbering ContrlErrorData uses.
         */
        private final int position;
        /**
         * The segment's Simple values in order, composites flattened into their components; empty
         * for dummy lines.
         */
        private final List<Simple> simples;
        private final JBdewEntry segment;
        /**
         * Pre-order index of all BDEW entries of the message; null only for dummy lines, while
         * lines of messages without a check identifier get an empty index.
         */
        private final Indexer entryIndex;

        /**
         * segment is the mapped definition and may be null when the value segment was not matched
         * to one.
         */
        public Line(final Line previous, final ValueSegment valueSegment, final int position, final JBdewEntry segment, final Indexer entryIndex) {
            this.previous = previous;
            this.valueSegment = valueSegment;
            this.position = position;
            this.segment = segment;
            this.entryIndex = entryIndex;

            this.simples = new ArrayList<>();

            if(!isDummy()) {
                for(final Data data : valueSegment.getSegment().getDatas()) {
                    if(data instanceof Composite) {
                        this.simples.addAll(((Composite) data).getSimples());
                    } else if(data instanceof Simple) {
                        this.simples.add(((Simple) data));
                    }
                }
            }
        }

        /**
         * Dummy line for a position reported as MISSING; it has no segment data and renders as
         * "???".
         */
        public Line(final Line previous, final int position) {
            this(previous, null, position, null, null);
        }

        public boolean isDummy() {
            return entryIndex == null;
        }

        public String getText(
            final List<ContrlErrorData> ctrlErrorDatas,
            final List<ContrlErrorData> selectedCtrlErrorDatas,
            final List<AhbErrorData> ahbErrorDatas,
            final List<AhbErrorData> selectedAhbErrorDatas
        ) {
            return buildString(
                ctrlErrorDatas,
                selectedCtrlErrorDatas,
                ahbErrorDatas,
                selectedAhbErrorDatas
            );
        }

        /**
         * A line is selected when a selected CONTRL error has its position, when a selected AHB
         * error with a code other than 1 points at one of its simples, or when a selected code-1
         * error's definition lies strictly between this line's definition and the previous known
         * one in pre-order. Dummy lines can only match the first test.
         */
        public boolean isSelected(
            final List<ContrlErrorData> selectedCtrlErrorDatas,
            final List<AhbErrorData> selectedAhbErrorDatas
        ) {
            if(selectedCtrlErrorDatas.parallelStream().anyMatch(d -> Objects.equal(d.getFileSegmentPosition(), this.position))) {
                return true;
            }

            if(isDummy()) {
                return false;
            }

            if(simples.parallelStream().anyMatch(
                s -> selectedAhbErrorDatas.parallelStream()
                    .filter(d -> !Objects.equal(1, d.getCode()))
                    .filter(d -> d.getBdewDataEntry() instanceof CachedJBdewDataEntry)
                    .map(d -> (CachedJBdewDataEntry) d.getBdewDataEntry())
                    .anyMatch(c -> Objects.equal(s, c.getSimple()))
            )) {
                return true;
            } else
            return selectedAhbErrorDatas.parallelStream()
                .filter(d -> Objects.equal(1, d.getCode()))
                .map(AhbErrorData::getBdewEntry)
                .anyMatch(entry -> {
                    // Looks back at most two lines for a previous line with a definition; a line
                    // without one counts as MAX_VALUE and is skipped, and no previous line gives
                    // -1. Example: previous definition at 5, this one at 9 and the error entry at
                    // 7 gives true, since 7 lies between them.
                    final int missingIndex = entryIndex.indexOf(entry);
                    final int thisIndex = entryIndex.indexOf(getSegment());
                    int prevIndex = -1;

                    Line prev = getPrevious();
                    for(int i = 0; i < 2; i++) {
                        prevIndex = prev == null ?
                            -1 :
                            prev.getSegment() == null ?
                                Integer.MAX_VALUE :
                                entryIndex.indexOf(prev.getSegment());
                        if(prevIndex != Integer.MAX_VALUE) {
                            break;
                        }
                        prev = prev.getPrevious();
                    }

                    // If both looked-at lines lack a definition, prevIndex stays MAX_VALUE and
                    // this test is always false.
                    return missingIndex < thisIndex
                        && missingIndex > prevIndex;
                });
        }

        /**
         * Message starts are lines whose segment is UNH; dummy lines never are.
         */
        public boolean isMessageStart() {
            return !isDummy() && valueSegment.getSegment().getName().equals("UNH");
        }

        /**
         * Renders the segment as its name followed by '+'-separated data elements, with composite
         * components joined by ':' and null values as empty text. Example: name ABC with composite
         * [A, B] and simple C gives "ABC+A:B+C".
         */
        private String buildString(
            final List<ContrlErrorData> ctrlErrorDatas,
            final List<ContrlErrorData> selectedCtrlErrorDatas,
            final List<AhbErrorData> ahbErrorDatas,
            final List<AhbErrorData> selectedAhbErrorDatas
        ) {
            if(isDummy()) {
                return isSelected(selectedCtrlErrorDatas, selectedAhbErrorDatas) ?
                    String.format(SEL, "???"):
                    "???";
            }

            // Unlike isSelected, the red field marking checks all AHB errors whatever their code,
            // not only the selected ones, and matches by the data entry's Simple.
            final LocalMethods.One<Boolean, Simple> checkAhb = s ->
                ahbErrorDatas.parallelStream()
                    .anyMatch(d -> {
                        final CachedJBdewDataEntry bdewDataEntry =
                            (CachedJBdewDataEntry) d.getBdewDataEntry();

                        return bdewDataEntry != null && Objects.equal(s, bdewDataEntry.getSimple());
                    });

            final Segment seg = this.valueSegment.getSegment();
            final StringBuilder s = new StringBuilder();
            s.append(seg.getName())
                .append('+');

            for(final Data data : seg.getDatas()) {
                if(data instanceof Composite) {
                    final StringBuilder c = new StringBuilder();
                    for(final Simple simple : ((Composite) data).getSimples()) {
                        final boolean f =
                            checkAhb.exec(simple);
                        final String txt = Tools.nvl(simple.getValue(), "");
                        c.append(f ? String.format(AHB, txt) : txt).append(':');
                    }
                    final String c1 = c.toString();

                    // A composite without components contributes nothing between its separators;
                    // otherwise the trailing ':' is dropped.
                    s.append(c1.isEmpty() ?
                        "" :
                        c1.substring(0, c1.length()-1) ) // controlled out of boundaries exception
                        .append('+');
                } else if(data instanceof Simple) {
                    final Simple simple = (Simple) data;
                    final boolean f = checkAhb.exec(simple);
                    final String txt = Tools.nvl(simple.getValue(), "");

                    s.append(f ? String.format(AHB, txt) : txt).append('+');
                }
            }

            final String s1 = s.toString();
            // s1 always holds at least the '+' after the name, so this drops the final separator.
            final String txt = s1.isEmpty() ?
                "" :
                s1.substring(0, s1.length()-1); // controlled out of boundaries exception

            // Selection wraps the whole rendered line, including any red field spans inside it.
            return isSelected(selectedCtrlErrorDatas, selectedAhbErrorDatas) ?
                String.format(SEL, txt) :
                txt;
        }

        public Line getPrevious() {
            return previous;
        }

        public int getPosition() {
            return position;
        }

        public JBdewEntry getSegment() {
            return segment;
        }

    }

    /* ********************************************************************************* *
     * Message
     * ********************************************************************************* */
    public static final class Message {

        /**
         * Validator and data message are null for messages without a check identifier.
         */
        private final BdewMessageValidator validator;
        private final List<Line> lines;
        private final JBdewDataMessage dataMessage;
        private final List<AhbErrorData> ahbErrors;

        public Message(
            final BdewMessageValidator validator,
            final List<Line> lines,
            final JBdewDataMessage message,
            final List<AhbErrorData> ahbErrors
        ) {
            // Lines and AHB errors are copied into new lists; the element objects themselves are
            // shared with the caller.
            this.lines = new ArrayList<>();
            this.ahbErrors = new ArrayList<>();

            this.validator = validator;
            this.lines.addAll(lines);
            this.dataMessage = message;
            this.ahbErrors.addAll(ahbErrors);
        }

        public BdewMessageValidator getValidator() {
            return validator;
        }

        public List<Line> getLines() {
            return lines;
        }

        public JBdewDataMessage getDataMessage() {
            return dataMessage;
        }

        public List<AhbErrorData> getAhbErrors() {
            return ahbErrors;
        }

    }

    /* ********************************************************************************* *
     * Messages
     * ********************************************************************************* */
    public static final class Messages {

        /**
         * CONTRL errors of the whole interchange, kept ordered by file segment position; messages
         * are appended in parse order.
         */
        private final List<ContrlErrorData> contrlErrors;
        private final List<Message> messages;

        public Messages(final List<ContrlErrorData> contrlErrors) {
            this.contrlErrors = new ArrayList<>();
            this.messages = new ArrayList<>();

            this.contrlErrors.addAll(contrlErrors);
            // Sorting happens once here; later additions through the getter are not re-sorted.
            this.contrlErrors.sort(Comparator.comparingInt(ContrlErrorData::getFileSegmentPosition));
        }

        public void add(final Message message) {
            this.messages.add(message);
        }

        public List<ContrlErrorData> getContrlErrors() {
            return contrlErrors;
        }

        public List<Message> getMessages() {
            return messages;
        }

    }

    /**
     * Data entry that remembers its source value segment, its Simple and the concrete SegmentGroup
     * it stands for. For a segment entry segmentGroup is the group containing the value segment;
     * for a group entry it is the group instance itself, so a child fits under a parent when the
     * child's getParentGroup() equals the parent's segmentGroup.
     */
    public static class CachedJBdewDataEntry extends JBdewDataEntry<CachedJBdewDataEntry> {

        private transient CachedJBdewDataEntry parent;
        private transient SegmentGroup segmentGroup;

        private final transient ValueSegment valueSegment;
        private final transient Simple simple;

        public CachedJBdewDataEntry(final ValueSegment valueSegment, final JBdewEntry entry) {
            this(valueSegment, entry, null);
        }

        public CachedJBdewDataEntry(final ValueSegment valueSegment, final JBdewEntry entry, final Simple simple) {
            // The entry's value is the Simple's value, or null without a Simple.
            super(entry, simple == null ? null : simple.getValue());

            parent = null;
            segmentGroup = valueSegment != null ? valueSegment.getSegment().getSegmentGroup() : null;
            this.valueSegment = valueSegment;
            this.simple = simple;
        }

        /**
         * Group entry: segmentGroup is the group instance itself and no value segment or Simple is
         * held.
         */
        public CachedJBdewDataEntry(final SegmentGroup segmentGroup, final JBdewEntry entry) {
            super(entry, null);

            parent = null;
            this.segmentGroup = segmentGroup;
            this.valueSegment = null;
            this.simple = null;
        }


        /**
         * The parent link is set before the entry is added; the first child fixes the group of an
         * entry created without one, and a later child with a different parent group makes add
         * throw IllegalArgumentException.
         */
        @Override
        public void add(final CachedJBdewDataEntry child) {
            child.setParent(this);

            super.add(child);

            if(segmentGroup == null) {
                segmentGroup = child.getParentGroup();
            } else if(!segmentGroup.equals(child.getParentGroup())) {
                throw new IllegalArgumentException("The child doesn't fit into this Group.");
            }
        }

        /**
         * With a value segment this is the segment's containing group; otherwise it is the group
         * enclosing segmentGroup, or null when segmentGroup is null.
         */
        public SegmentGroup getParentGroup() {
            final ValueSegment valSeg = getValueSegment();
            if(valSeg != null) {
                return valSeg.getSegment().getSegmentGroup();
            } else {
                return segmentGroup != null ?
                    segmentGroup.getSegmentGroup() :
                    null;
            }
        }

        /**
         * Same definition, value segment and Simple bound to a different group; no children and no
         * parent are taken over.
         */
        public CachedJBdewDataEntry copy(final SegmentGroup segmentGroup) {
            final CachedJBdewDataEntry entry = new CachedJBdewDataEntry(this.getValueSegment(), this.getEntry(), this.getSimple());
            entry.segmentGroup = segmentGroup;

            return entry;
        }

        /**
         * Returns the parent link kept here, set by add or setParent.
         */
        @Override
        public CachedJBdewDataEntry getParent() {
            return parent;
        }

        public void setParent(final CachedJBdewDataEntry parent) {
            this.parent = parent;
        }

        public SegmentGroup getSegmentGroup() {
            return segmentGroup;
        }

        public ValueSegment getValueSegment() {
            return valueSegment;
        }

        public Simple getSimple() {
            return simple;
        }

    }

    /**
     * Interchange header values for the synthesized MSCONS UNB entry; the default constructor
     * gives all empty strings.
     */
    private static class UnbData {

        private final String
            senderId,
            senderQualifier,
            recipientId,
            recipientQualifier,
            date,
            time,
            controlReference,
            applicationReference;

        public UnbData() {
            senderId = "";
            senderQualifier = "";
            recipientId = "";
            recipientQualifier = "";
            date = "";
            time = "";
            controlReference = "";
            applicationReference = "";
        }

        public UnbData(
            final String senderId,
            final String senderQualifier,
            final String recipientId,
            final String recipientQualifier,
            final String date,
            final String time,
            final String controlReference,
            final String applicationReference
        ) {
            this.senderId = senderId;
            this.senderQualifier = senderQualifier;
            this.recipientId = recipientId;
            this.recipientQualifier = recipientQualifier;
            this.date = date;
            this.time = time;
            this.controlReference = controlReference;
            this.applicationReference = applicationReference;
        }

        public String getSenderId() {
            return senderId;
        }

        public String getSenderQualifier() {
            return senderQualifier;
        }

        public String getRecipientId() {
            return recipientId;
        }

        public String getRecipientQualifier() {
            return recipientQualifier;
        }

        public String getDate() {
            return date;
        }

        public String getTime() {
            return time;
        }

        public String getControlReference() {
            return controlReference;
        }

        public String getApplicationReference() {
            return applicationReference;
        }

    }

    /**
     * Reports the group given at construction as its parent group instead of deriving it, so the
     * synthesized UNB and UNZ entries, which have no value segment, pass the group check when
     * added under the root group entry.
     */
    public static class XCachedJBdewDataEntry extends CachedJBdewDataEntry {

        private final transient SegmentGroup segmentGroup;

        public XCachedJBdewDataEntry(final SegmentGroup segmentGroup, final JBdewEntry entry) {
            super((ValueSegment) null, entry);

            this.segmentGroup = segmentGroup;
        }

        @Override
        public SegmentGroup getParentGroup() {
            return segmentGroup;
        }

    }

    /**
     * Cursor over the processor's message records; as an inner class it uses the parser's
     * configuration and the shared DataLoader. Each next() advances pos and, while in range, set()
     * recomputes checkId, lines and, for records with a check identifier, message, exMessage and
     * dataMessage; without one those three keep their earlier values, which parse then does not
     * read.
     */
    public final class MessageTransformer {

        /**
         * One counter per transformer, so positions continue across all messages of a parse
         * instead of restarting per message.
         */
        private final AtomicInteger segmentPosition = new AtomicInteger(1);
        private final Set<Integer> missingSegments;
        private final List<ValueRecord> messages;

        private int pos;
        private String checkId;
        private JBdewMessage message;
        private JBdewExecutorMessage exMessage;
        private JBdewDataMessage dataMessage;
        private List<Line> lines;

        public MessageTransformer(
            final CheckingInterchangeProcessor.CheckingResult checkingResult,
            final Set<Integer> missingSegments
        ) {
            this.missingSegments = missingSegments;

            messages = checkingResult.getMessages();
            // Starts before the first record; the constructor's next() moves to index 0.
            pos = -1;

            next();
        }

        /**
         * A null identifier reads as "", so hasCheckId is false both when no identifier was found
         * and when its value is empty.
         */
        public String getCheckId() {
            return Tools.nvl(checkId, "");
        }

        public boolean hasCheckId() {
            return !getCheckId().isEmpty();
        }

        private void set() {
            final ValueRecord root = messages.get(pos);

            checkId = getCheckIdentifier(root);

            final Map<ValueSegment, JBdewEntry> valueToEntryMap = new LinkedHashMap<>();

            if(hasCheckId()) {
                final String cId = getCheckId();

                message = dataLoader.getJBdewMessage(getConfiguration(), cId);
                exMessage = dataLoader.getJBdewExecutorMessage(getConfiguration(), cId);
                // Only segment definitions are candidates for matching; groups are walked through
                // but not listed.
                final Map<JBdewEntry, List<ValueSegment>> valueSegmentMap = buildValueSegmentMap(getAll(message.getRoot(), false), root);
                final Map<JBdewEntry, List<SegmentGroup>> segmentGroupMap = buildSegmentGroupMap(valueSegmentMap);

                // Inverts the map so each value segment can find its definition when lines are
                // built; each value segment is listed under at most one definition.
                valueSegmentMap.forEach((key, value) -> value.forEach(v -> {
                    valueToEntryMap.put(v, key);
                }));

                dataMessage = transform(message, valueSegmentMap, segmentGroupMap);
                // The line index covers every entry of the definition tree, groups, segments,
                // composites and simples, in pre-order, which is the order isSelected compares.
                lines = transform(new ArrayList<>(), root, valueToEntryMap, new Indexer(getAll(message.getRoot())));
            } else {
                // Without a check identifier the map stays empty, so every line gets a null
                // definition and an empty index.
                lines = transform(new ArrayList<>(), root, valueToEntryMap, new Indexer(Collections.emptyList()));
            }
        }

        /**
         * True while pos is a valid index; after the last next() pos equals the size and the loop
         * ends.
         */
        public boolean hasNext() {
            return messages.size() > pos;
        }

        public void next() {
            pos++;
            if(hasNext()) {
                set();
            }
        }

        /**
         * Depth-first search returning the value of the first storable with the tested code inside
         * the first RFF segment with the tested qualifier; null when none is found.
         */
        private String getCheckIdentifier(final ValueContainer con) {
            if(con instanceof ValueRecord) {
                for(final ValueContainer container : ((ValueRecord) con).getContainers()) {
                    final String s = getCheckIdentifier(container);

                    if(s != null) {
                        return s;
                    }
                }
            } else if(con instanceof ValueSegment) {
                final ValueSegment segment = (ValueSegment) con;

                Segment seg = segment.getSegment();
                if(
                    "RFF".equals(seg.getName())
                        && "Z13".equals(seg.getQualifier())
                    ) {
                    for(final Simple simple : seg.getStorables()) {
                        if(simple.getCode().equals("1154")) {
                            return simple.getValue();
                        }
                    }
                }
            }

            return null;
        }

        /**
         * Builds a path such as "[SG0__0]...[NAME__n]" from the root down, where n counts how many
         * same-named consecutive siblings of the same kind precede the definition in its parent.
         * Example: parts [DTM, DTM, RFF, DTM] give DTM__0, DTM__1 and, after the reset by RFF,
         * DTM__0 for the last one; a group between two DTM does not reset the count, so [DTM, SG5,
         * DTM] gives DTM__1 for the second.
         */
        private String getMigPath(PartDefinition partDefinition) {
            final GroupDefinition parentDefinition = partDefinition.getParent();

            if(parentDefinition == null) {
                return "[SG0__0]";
            }

            final String name = partDefinition instanceof SegmentDefinition ?
                ((SegmentDefinition) partDefinition).getName() :
                "SG" + ((GroupDefinition) partDefinition).getGroup();

            final List<PartDefinition> siblingDefinitions = parentDefinition.getPartDefinitions();

            int repetition = 0;
            for(final PartDefinition siblingDefinition : siblingDefinitions) {
                if(partDefinition == siblingDefinition) {
                    return getMigPath(parentDefinition) + "[" + name + "__" + repetition + "]";
                } else if(partDefinition instanceof GroupDefinition
                    && siblingDefinition instanceof GroupDefinition) {

                    if(((GroupDefinition) partDefinition).getGroup() == (((GroupDefinition) siblingDefinition).getGroup())) {
                        repetition++;
                    } else {
                        repetition = 0;
                    }
                } else if(partDefinition instanceof SegmentDefinition
                    && siblingDefinition instanceof SegmentDefinition) {

                    if(((SegmentDefinition) partDefinition).getName().equals(((SegmentDefinition) siblingDefinition).getName())) {
                        repetition++;
                    } else {
                        repetition = 0;
                    }
                }
            }

            // Reached only when a definition is not found among its own parent's parts.
            throw new IllegalStateException("PartDefinition gefunden, die nicht Kind ihres Parents ist: " + parentDefinition);
        }

        /**
         * Walks the record tree and assigns each value segment to the single segment definition
         * whose MIG path equals the path of the value segment's definition; with no match or
         * several matches the segment is only logged and left out, and lists from sub-records are
         * concatenated in record order.
         */
        private Map<JBdewEntry, List<ValueSegment>> buildValueSegmentMap(final List<JBdewEntry> segments, final ValueContainer valueContainer) {
            final Map<JBdewEntry, List<ValueSegment>> valueSegmentMap = new LinkedHashMap<>();

            if(valueContainer instanceof ValueRecord) {
                for(final ValueContainer container : ((ValueRecord) valueContainer).getContainers()) {
                    buildValueSegmentMap(segments, container).forEach((entry, valSegs) -> {
                        final List list = valueSegmentMap.merge(
                            entry,
                            valSegs,
                            (oVS, nVS) ->
                                Stream.concat(oVS.stream(), nVS.stream()).collect(Collectors.toList())
                        );
                    });
                }
            } else if(valueContainer instanceof ValueSegment) {
                final ValueSegment valueSegment = ((ValueSegment) valueContainer);
                final Segment seg = valueSegment.getSegment();

                final String valueSegmentMigPath = getMigPath(seg.getSegmentDefinition());
                final List<JBdewEntry> segs = segments.stream()
                    .filter(bdewEntry -> bdewEntry.getMigPath().equals(valueSegmentMigPath))
                    .collect(Collectors.toList());

                if(segs.size() == 1) {
                    valueSegmentMap.computeIfAbsent(segs.get(0), x -> new ArrayList<>()).add(valueSegment);
                } else if(segs.isEmpty()) {
                    log.warn("Keine Zuordnung gefunden. (" + seg.getName() + ")");
                } else {
                    log.warn("Mehrdeutige Zuordnung gefunden. (" + seg.getName() + " : " + segs.size() + ")");
                }
            }

            return valueSegmentMap;
        }

        /**
         * For each segment definition's group definition, collects the distinct SegmentGroup
         * instances its value segments belong to, in first-seen order; distinctness uses
         * List.contains, so equals decides.
         */
        private Map<JBdewEntry, List<SegmentGroup>> buildSegmentGroupMap(final Map<JBdewEntry, List<ValueSegment>> valueSegmentMap) {
            final Map<JBdewEntry, List<SegmentGroup>> segmentGroupMap = new LinkedHashMap<>();

            for(final Map.Entry<JBdewEntry, List<ValueSegment>> pair : valueSegmentMap.entrySet()) {
                final JBdewEntry seg = pair.getKey();
                final JBdewEntry group = seg.getGroup();

                for(final ValueSegment valueSegment : pair.getValue()) {
                    final List<SegmentGroup> list = segmentGroupMap.computeIfAbsent(group, x -> new ArrayList<>());
                    final SegmentGroup g = valueSegment.getSegment().getSegmentGroup();

                    if(!list.contains(g)) {
                        list.add(g);
                    }
                }
            }

            return segmentGroupMap;
        }

        /**
         * With groups false returns only segment definitions; with groups true only group
         * definitions; in both cases in pre-order, descending only through groups, so composites
         * and simples never appear.
         */
        private List<JBdewEntry> getAll(final JBdewEntry entry, final boolean groups) {
            final List<JBdewEntry> all = new ArrayList<>();
            if(!groups && JBdewEntry.Type.Segment.equals(entry.getType())) {
                all.add(entry);
            } else if(JBdewEntry.Type.Group.equals(entry.getType())) {
                if(groups) {
                    all.add(entry);
                }

                for(final JBdewEntry e : entry.getChildren()) {
                    all.addAll(getAll(e, groups));
                }
            }

            return all;
        }

        /**
         * Every entry of the subtree in pre-order, starting with entry itself.
         */
        private List<JBdewEntry> getAll(final JBdewEntry entry) {
            final List<JBdewEntry> entries = new ArrayList<>();

            entries.add(entry);
            entry.getChildren().forEach(c -> entries.addAll(getAll(c)));

            return entries;
        }

        private JBdewDataMessage transform(
            final JBdewMessage message,
            final Map<JBdewEntry, List<ValueSegment>> valueSegmentMap,
            final Map<JBdewEntry, List<SegmentGroup>> segmentGroupMap
        ) {
            // Builds the tree from the root definition and then prunes it; when the root yields no
            // data entry the message gets a null root.
            final JBdewDataEntry<?> sg0Data = addElement(null, message.getRoot(), valueSegmentMap, segmentGroupMap, message);

            if(sg0Data != null) {
                removeEmptyBranches(sg0Data);
            }

            return new JBdewDataMessage(
                sg0Data
            );
        }

        /**
         * Walks the record tree depth-first; each value segment takes the next position, and any
         * positions in missingSegments met on the way first become dummy lines, so a missing
         * position after the last value segment of the parse gets no line.
         */
        private List<Line> transform(final List<Line> lines, final ValueContainer valueContainer, final Map<ValueSegment, JBdewEntry> valueToEntryMap, final Indexer entryIndex) {
            if(valueContainer instanceof ValueSegment) {
                int idx = segmentPosition.getAndIncrement();

                while(missingSegments.contains(idx)) {
                    final Line last = lines.isEmpty() ? null : Objects.last(lines);

                    lines.add(new Line(last, idx));

                    idx = segmentPosition.getAndIncrement();
                }

                final ValueSegment valSeg = (ValueSegment) valueContainer;
                final Line last = lines.isEmpty() ? null : Objects.last(lines);

                lines.add(new Line(last, valSeg, idx, valueToEntryMap.get(valSeg), entryIndex));
            } else if(valueContainer instanceof ValueRecord) {
                for(final ValueContainer container : ((ValueRecord) valueContainer).getContainers()) {
                    transform(lines, container, valueToEntryMap, entryIndex);
                }
            }

            return lines;
        }

        /**
         * Recursive walk over the definition tree that builds the data tree. Segment definitions
         * turn each matching value segment into a segment entry placed by addSegmentToParent;
         * group definitions turn each matching SegmentGroup into a group entry and recurse into
         * their children. Only the call for the root definition returns an entry; all others
         * return null.
         */
        private JBdewDataEntry<?> addElement(
            CachedJBdewDataEntry parentData,
            final JBdewEntry child,
            final Map<JBdewEntry, List<ValueSegment>> valueSegmentMap,
            final Map<JBdewEntry, List<SegmentGroup>> segmentGroupMap,
            final JBdewMessage message
        ) {

            final List<ValueSegment> valSegs = valueSegmentMap.get(child);
            if(
                valSegs != null
                    && !valSegs.isEmpty()
                    && JBdewEntry.Type.Segment.equals(child.getType())
            ) {

                final SegmentGroup parSegGrp = parentData == null ? null : parentData.getSegmentGroup();
                // Only value segments whose group is the parent's group instance, compared by
                // reference, belong under this parent.
                for(final ValueSegment valSeg : valSegs.stream().filter(g -> g.getSegment().getSegmentGroup() == parSegGrp).collect(Collectors.toList())) {
                    final CachedJBdewDataEntry childData = createSegment(child, valSeg);

                    if(parentData != null) {
                        // Continuing with the returned holder sends later repetitions to the copy
                        // or sibling that took the previous one.
                        parentData = addSegmentToParent(parentData, childData);
                    }
                }
            } else if(JBdewEntry.Type.Group.equals(child.getType())) {
                final List<SegmentGroup> segGrps = segmentGroupMap.get(child);
                if(segGrps != null) {
                    final SegmentGroup parSegGrp = parentData == null ? null : parentData.getSegmentGroup();
                    // Only group instances enclosed directly by the parent's group are built here;
                    // at the root this means groups with no enclosing group.
                    for(final SegmentGroup segGrp : segGrps.stream().filter(g -> g.getSegmentGroup() == parSegGrp).collect(Collectors.toList())) {
                        final CachedJBdewDataEntry childData = new CachedJBdewDataEntry(segGrp, child);
                        String controlReference = "";

                        if(parentData != null) {
                            // The returned holder is not needed; childData's parent link is set by
                            // whichever entry adds it.
                            addSegmentToParent(parentData, childData);
                        } else {
                            // MSCONS only: the first child definition of the root is filled as a
                            // UNB entry built from fixed syntax values and the interchange header,
                            // element by element in the order of its definition children.
                            if("MSCONS".equals(message.getType())) {
                                final JBdewEntry unbBdewEntry = child.getChildren().get(0);
                                final CachedJBdewDataEntry unbDataEntry = new XCachedJBdewDataEntry(segGrp, unbBdewEntry);

                                final List<JBdewEntry> unbDatas = unbBdewEntry.getChildren();

                                final JBdewEntry unbSyntax = unbDatas.get(0);
                                final CachedJBdewDataEntry syntaxComposite = new CachedJBdewDataEntry(null, unbSyntax, null);
                                final List<JBdewEntry> syntaxSimples = unbSyntax.getChildren();
                                // The two trailing Simple arguments follow the element index in
                                // unbDatas and the component index within it, here (0,0) and
                                // (0,1).
                                syntaxComposite.add(
                                    new CachedJBdewDataEntry(
                                        null,
                                        syntaxSimples.get(0),
                                        new Simple("UNOC", Simple.NoConfigurationSimple, 0, 0)
                                    )
                                );
                                syntaxComposite.add(
                                    new CachedJBdewDataEntry(
                                        null,
                                        syntaxSimples.get(1),
                                        new Simple("3", Simple.NoConfigurationSimple, 0, 1)
                                    )
                                );
                                unbDataEntry.add(syntaxComposite);

                                // Header values come from the interchange of the first value
                                // segment in map order; with an empty map every field is "".
                                final UnbData unbData = valueSegmentMap.values()
                                    .stream()
                                    .flatMap(Collection::stream)
                                    .limit(1)
                                    .map(ValueSegment::getSegment)
                                    .map(Segment::getMessage)
                                    .map(com.pritario.bpo.rcutil.edifact.importer.model.Message::getInterchange)
                                    .limit(1)
                                    .map(interchange -> new UnbData(
                                        interchange.getSender().getIdentification(),
                                        interchange.getSender().getQualifier(),
                                        interchange.getRecipient().getIdentification(),
                                        interchange.getRecipient().getQualifier(),
                                        interchange.getPreparationDateTime().getDate(),
                                        interchange.getPreparationDateTime().getTime(),
                                        interchange.getControlReference(),
                                        interchange.getApplicationReference()
                                    ))
                                    .findAny()
                                    .orElse(new UnbData());

                                final JBdewEntry unbSender = unbDatas.get(1);
                                final CachedJBdewDataEntry senderComposite = new CachedJBdewDataEntry(null, unbSender, null);
                                final List<JBdewEntry> senderSimples = unbSender.getChildren();
                                senderComposite.add(
                                    new CachedJBdewDataEntry(
                                        null,
                                        senderSimples.get(0),
                                        new Simple(unbData.getSenderId(), Simple.NoConfigurationSimple, 1, 0)
                                    )
                                );
                                senderComposite.add(
                                    new CachedJBdewDataEntry(
                                        null,
                                        senderSimples.get(1),
                                        new Simple(unbData.getSenderQualifier(), Simple.NoConfigurationSimple, 1, 1)
                                    )
                                );
                                unbDataEntry.add(senderComposite);

                                final JBdewEntry unbRecipient = unbDatas.get(2);
                                final CachedJBdewDataEntry recipientComposite = new CachedJBdewDataEntry(null, unbRecipient, null);
                                final List<JBdewEntry> recipientSimples = unbRecipient.getChildren();
                                recipientComposite.add(
                                    new CachedJBdewDataEntry(
                                        null,
                                        recipientSimples.get(0),
                                        new Simple(unbData.getRecipientId(), Simple.NoConfigurationSimple, 2, 0)
                                    )
                                );
                                recipientComposite.add(
                                    new CachedJBdewDataEntry(
                                        null,
                                        recipientSimples.get(1),
                                        new Simple(unbData.getRecipientQualifier(), Simple.NoConfigurationSimple, 2, 1)
                                    )
                                );
                                unbDataEntry.add(recipientComposite);

                                final JBdewEntry unbTime = unbDatas.get(3);
                                final CachedJBdewDataEntry timeComposite = new CachedJBdewDataEntry(null, unbTime, null);
                                final List<JBdewEntry> timeSimples = unbTime.getChildren();
                                timeComposite.add(
                                    new CachedJBdewDataEntry(
                                        null,
                                        timeSimples.get(0),
                                        new Simple(unbData.getDate(), Simple.NoConfigurationSimple, 3, 0)
                                    )
                                );
                                timeComposite.add(
                                    new CachedJBdewDataEntry(
                                        null,
                                        timeSimples.get(1),
                                        new Simple(unbData.getTime(), Simple.NoConfigurationSimple, 3, 1)
                                    )
                                );
                                unbDataEntry.add(timeComposite);

                                // Kept so the synthesized UNZ entry repeats the same control
                                // reference as UNB.
                                controlReference = unbData.getControlReference();
                                unbDataEntry.add(
                                    new CachedJBdewDataEntry(null, unbDatas.get(4), new Simple(controlReference, Simple.NoConfigurationSimple, 4, 0))
                                );

                                // The element at index 5 is added without a value.
                                unbDataEntry.add(new CachedJBdewDataEntry(null, unbDatas.get(5), null));

                                unbDataEntry.add(
                                    new CachedJBdewDataEntry(null, unbDatas.get(6), new Simple(unbData.getApplicationReference(), Simple.NoConfigurationSimple, 6, 0))
                                );

                                childData.add(unbDataEntry);
                            }
                        }

                        for(final JBdewEntry c : child.getChildren()) {
                            addElement(childData, c, valueSegmentMap, segmentGroupMap, message);
                        }

                        // Only the root definition has no parent, so the method returns after the
                        // first top-level group instance.
                        if(child.getParent() == null) {
                            if("MSCONS".equals(message.getType())) {
                                // The last child definition of the root is filled as UNZ: its
                                // first element is a fixed value and its second the control
                                // reference used in UNB.
                                final JBdewEntry unzBdewEntry = child.getChildren().get(child.getChildren().size() - 1);
                                final CachedJBdewDataEntry unzDataEntry = new XCachedJBdewDataEntry(segGrp, unzBdewEntry);
                                final List<JBdewEntry> unzSimples = unzBdewEntry.getChildren();

                                unzDataEntry.add(
                                    new CachedJBdewDataEntry(
                                        null,
                                        unzSimples.get(0),
                                        new Simple("1", Simple.NoConfigurationSimple, 0, 0)
                                    )
                                );

                                unzDataEntry.add(
                                    new CachedJBdewDataEntry(
                                        null,
                                        unzSimples.get(1),
                                        new Simple(controlReference, Simple.NoConfigurationSimple, 1, 0)
                                    )
                                );

                                childData.add(unzDataEntry);
                            }

                            return childData;
                        }
                    }
                }
            }

            return null;
        }

        public JBdewMessage getMessage() {
            return message;
        }

        public JBdewExecutorMessage getExMessage() {
            return exMessage;
        }

        public JBdewDataMessage getDataMessage() {
            return dataMessage;
        }

        public List<Line> getLines() {
            return lines;
        }

    }

    /* ********************************************************************************* *
     * ExecutorFactoryMock
     * ********************************************************************************* */
    /**
     * {@link ExpressionExecutor.ExecutorFactory} dient der Auflösung von abstrakten Executors
     * der {@link BdewMessageValidator} in konkrete Implementierungen.
     */
    public static final class ExecutorFactoryMock implements ExpressionExecutor.ExecutorFactory {

        /**
         * Fallback factory for every executor class not handled below.
         */
        private final ExpressionExecutor.ExecutorFactory defaultFactory = new ExpressionExecutor.SimpleExecutorFactory();
        private final MediumProvider mediumProvider;
        private final RoleProvider roleProvider;

        /**
         * Four executor class names are answered from this parser's context: gas, power, role
         * membership and the UB3 rule. Every other name comes from the default factory, and
         * Executor instances from it get this factory injected so the executors they look up are
         * also resolved here.
         */
        @Override
        public IExecutor getExecutorImpl(final JdbcInterface jdbc, final String className) {
            if (IsGasExecutor.class.getName().equals(className)) {
                return new IsGasExecutor() {
                    @Override
                    protected boolean execute(JBdewDataEntry<?> entry, JBdewEntry bdewEntry, JBdewDataEntry<?> parent, JBdewDataEntry<?> root, String param) {
                        // Reads the medium at call time; a null medium yields false.
                        return Medium.Gas.equals(mediumProvider.getMedium());
                    }
                };
            }
            else if (IsPowerExecutor.class.getName().equals(className)) {
                return new IsPowerExecutor() {
                    @Override
                    protected boolean execute(JBdewDataEntry<?> entry, JBdewEntry bdewEntry, JBdewDataEntry<?> parent, JBdewDataEntry<?> root, String param) {
                        return Medium.Power.equals(mediumProvider.getMedium());
                    }
                };
            }
            else if (IsRoleExecutor.class.getName().equals(className)) {
                return new Executor() {
                    @Override
                    protected boolean execute(JBdewDataEntry<?> entry, JBdewEntry bdewEntry, JBdewDataEntry<?> parent, JBdewDataEntry<?> root, String param) {

                        // The parameter is JSON holding a role id; an id without a Role gives
                        // null, which matches only if the role set contains null.
                        JBdewParamTypes.Value value = JBdewParamTypes.fromJson(param, JBdewParamTypes.Value.class);
                        return roleProvider.getRoles().contains(Role.valueById(value.getValue()));
                    }
                };
            }
            else if (BdewRuleUB3.class.getName().equals(className)) {
                return new Executor() {
                    @Override
                    protected boolean execute(JBdewDataEntry<?> entry, JBdewEntry bdewEntry, JBdewDataEntry<?> parent, JBdewDataEntry<?> root, String param) {
                        // The medium is passed as its toString(), which is the localized resource
                        // text returned by Medium.
                        return BdewRuleUB3.checkUB3(entry.getValue(), mediumProvider.getMedium().toString());
                    }
                };
            }

            final IExecutor executorImpl = defaultFactory.getExecutorImpl(jdbc, className);
            // Only Executor instances can take a factory; other IExecutor implementations are
            // returned unchanged.
            if (executorImpl instanceof Executor) {
                ((Executor) executorImpl).setExecutorFactory(this);
            }
            return executorImpl;
        }

        /**
         * parse passes method references to the parser's getters, so the providers read medium and
         * roles at each call.
         */
        public ExecutorFactoryMock(final MediumProvider mediumProvider, final RoleProvider roleProvider) {
            this.mediumProvider = mediumProvider;
            this.roleProvider = roleProvider;
        }

        /* ************************************************************************* *
         * RoleProvider
         * ************************************************************************* */
        public interface RoleProvider {

            Set<Role> getRoles();

        }

        /* ************************************************************************* *
         * MediumProvider
         * ************************************************************************* */
        public interface MediumProvider {

            Medium getMedium();

        }

    }

    /* ********************************************************************************* *
     * DummySystemInfo
     * ********************************************************************************* */
    private static class DummySystemInfo implements SystemInfo {

        @Override
        public PartnerInfo getPartnerInfo(final String identification) {
            // Every identification maps to a partner counted as the own organisation, with an
            // identifier made from a fixed prefix plus the identification.
            return new PartnerInfo() {

                @Override
                public Object getEwsid() {
                    return "EWSID: " + identification;
                }

                @Override
                public boolean isOwnOrganisation() {
                    return true;
                }

            };
        }

        @Override
        public Date getLastImportedTime(
            final String controlReference,
            final Object senderEwsid,
            final Object recipientEwsid
        ) {
            // No import history is kept, so no last imported time is ever reported.
            return null;
        }

        @Override
        public boolean isObisSummenlastgang(final String obis) {
            return false;
        }

        @Override
        public boolean isAbortOnSummenlastgang() {
            return false;
        }

        @Override
        public boolean isImportMabisLastgang() {
            // Of these fixed flags only this one and isCurrentFormatVersion answer true.
            return true;
        }

        @Override
        public boolean isMigration() {
            return false;
        }

        @Override
        public boolean isEditorModus() {
            return false;
        }

        @Override
        public boolean isMsconsWeiterleitung() {
            return false;
        }

        @Override
        public boolean isCurrentFormatVersion(
            final String messageType,
            final String edifactVersion,
            final String edifactRelease,
            final String bdewVersion
        ) {
            // Every combination of message type, version and release is reported as current.
            return true;
        }

    }

    /* ********************************************************************************* *
     * Role
     * ********************************************************************************* */
    public enum Role implements JEdiViewResource {

        /**
         * Each role has a resource key for its display text and an id that valueById matches
         * against executor parameters.
         */
        NB("edifactparser.role.nb", "1")
        ,LF("edifactparser.role.lf", "15")
        ,MSB("edifactparser.role.msb", "26")
        ;

        private final String res;
        private final String id;

        @Override
        public String toString() {
            // Shows the localized text for the resource key, not the constant name.
            return getString(res);
        }

        public static Role valueById(final String id) {
            // Linear search by id; returns null when no role has that id.
            return Objects.asSet(values()).stream().filter(r -> r.getId().equals(id)).findFirst().orElse(null);
        }

        Role(final String res, final String id) {
            this.res = res;
            this.id = id;
        }

        public String getId() {
            return id;
        }

    }

    /* ********************************************************************************* *
     * Medium
     * ********************************************************************************* */
    public enum Medium implements JEdiViewResource {

        /**
         * Each medium carries only a resource key for its display text.
         */
        Gas("edifactparser.medium.gas")
        ,Power("edifactparser.medium.power")
        ;

        private final String res;

        @Override
        public String toString() {
            // The localized text is also what the UB3 executor receives as the medium.
            return getString(res);
        }

        Medium(final String res) {
            this.res = res;
        }

    }

}
