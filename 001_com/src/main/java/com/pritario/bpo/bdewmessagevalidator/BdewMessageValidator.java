package com.pritario.bpo.bdewmessagevalidator;

import com.pritario.bpo.bdewmessagevalidator.validationresult.CodeError;
import com.pritario.bpo.bdewmessagevalidator.validationresult.EmptyError;
import com.pritario.bpo.bdewmessagevalidator.validationresult.FormatError;
import com.pritario.bpo.bdewmessagevalidator.validationresult.GlobalRuleError;
import com.pritario.bpo.bdewmessagevalidator.validationresult.MissingError;
import com.pritario.bpo.bdewmessagevalidator.validationresult.MultipleExclusiveCodesError;
import com.pritario.bpo.bdewmessagevalidator.validationresult.RepetitionError;
import com.pritario.bpo.bdewmessagevalidator.validationresult.ValidationError;
import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewDataMessage;
import com.pritario.bpo.json.bdew.JBdewEntry;
import com.pritario.bpo.json.bdew.JBdewMessage;
import com.pritario.bpo.json.bdew.configuration.JBdewBinding;
import com.pritario.bpo.json.bdew.configuration.JBdewExecutorMessage;
import com.pritario.bpo.json.ebdc.JEbdcItem;
import com.pritario.bpo.json.ebdc.JEbdcMessage;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validator class for a pair of {@link JBdewMessage} data type description and {@link JBdewDataMessage} data (jSon format).
 * <p>
 * The validate instance method checks this pair for {@link JBdewEntry.State#Must} entries that do not exist. Optionally
 * this validator is able to detect correct
 * usage of code entries. If a code used in this jSon data message is inactive or a code entry for diffrent group is detected
 * in a repetiion for a code {@link CodeError} will be added to the
 * error list.
 * </p>
 * <p>
 * This validator supports additional {@link JBdewExecutorMessage} configuration to determine must entries that are not set as
 * must by the MIG definition.
 * </p>
 * <p>
 * This Class has no static dependencies, it is save to have more than one instance at the same time.
 */
public class BdewMessageValidator
{
    private static final Logger log = LoggerFactory.getLogger(BdewMessageValidator.class);

    /** Pattern for Expressions with Format-Rules */
    private static final Pattern FORMAT_RULE_PATTERN = Pattern.compile("\\[9\\d\\d]");

    /** Pattern for Expressions with UB-Rules (Global Rules) */
    private static final Pattern UB_RULE_PATTERN = Pattern.compile("\\[UB\\d]");

    /**
     * Used to ignore None results when combining the states of children.
     */
    private static final List<JBdewEntry.State> CAN_AND_MUST = Arrays.asList(JBdewEntry.State.Can, JBdewEntry.State.Must);

    private final JBdewMessage           message;
    private final JBdewDataMessage       dataMessage;
    private final JBdewExecutorMessage   executorMessage;
    private final JEbdcMessage           ebdcMessage;
    private final int                    detectionLevel;
    private final Connection             connection;
    private final ExpressionExecutor.ExecutorFactory executorFactory;
    private final Map<String, JBdewEntry> messageIndex                   = new HashMap<>();
    private final Map<DMIKey, List<JBdewDataEntry>> dataMessageIndex     = new HashMap<>();
    private final Map<DMIKey, Map<JBdewDataEntry, RepetitionCounter>> groupByParentIndexWithWrongRepetition
                                         = new HashMap<>();
    private final Map<JBdewEntry, JBdewBinding> executorBindingIndex     = new HashMap<>();
    private final List<ValidationError>  errors                          = new ArrayList<>();

    /**
     * Constructor for this class.
     * 
     * @param dataMessage - the data of the daten-meldung
     * @param message - the description of the data-message
     * @param executorMessage - the binding configuration for must nodes to defined code nodes (not mandatory)
     * @param ebdcMessage - mapping between a code and its e-bd
     * @param detectionLevel - filter for Validation-Errors
     * @param connection - A database connection which will be passed to the executor (may be null)
     */
    public BdewMessageValidator(final JBdewDataMessage dataMessage,
                                final JBdewMessage message,
                                final JBdewExecutorMessage executorMessage,
                                final JEbdcMessage ebdcMessage,
                                final int detectionLevel,
                                final Connection connection)
    {
        this(dataMessage, message, executorMessage, ebdcMessage, detectionLevel, connection, new ExpressionExecutor.SimpleExecutorFactory());
    }

    /**
     * Extended constructor for this class. Like the other constructor but with one additional parameter.
     * 
     * @param executorFactory - a factory for the expression executor instances
     */
    public BdewMessageValidator(final JBdewDataMessage dataMessage,
                                final JBdewMessage message,
                                final JBdewExecutorMessage executorMessage,
                                final JEbdcMessage ebdcMessage,
                                final int detectionLevel,
                                final Connection connection,
                                final ExpressionExecutor.ExecutorFactory executorFactory)
    {
        this.message         = message;
        this.dataMessage     = dataMessage;
        this.executorMessage = executorMessage;
        this.ebdcMessage     = ebdcMessage;
        this.detectionLevel  = detectionLevel;
        this.connection      = connection;
        this.executorFactory = executorFactory;

        // The data index, and the repetition index built from it, must exist before the binding
        // index. The message index must also be built before the binding index, because bindings
        // are resolved through it by mig path; in the other order every binding lookup would find
        // nothing.
        buildDataMessageIndex();
        buildMessageIndex();
        buildExecutorBindingIndex();
    }

    /**
     * returns a list of all detected validation errors during validations.
     * 
     * @return unmodifiable list of all detected validation errors during validations.
     */
    public List<ValidationError> getErrors()
    {
        // The view is read-only but live, so it reflects errors added later.
        return Collections.unmodifiableList(errors);
    }
    
    /**
     * Start the validate process for this instance.
     * 
     * After the validate process all errors will be persended to the {@link #errors} filed. After the validate process
     * {@link #getErrors()} can read the check result.
     * 
     * @return true if no error has been found
     */
    public boolean validate()
    {
        // Traversal starts with every data entry of the root description. If there is none, the
        // root is validated as missing.
        validate(getMessage().getRoot(), getDataMessageIndex().get(new DMIKey(getMessage().getRoot(), null)), null);

        // Check constraints
        errors.addAll(new ConstraintChecks(this).validateContraints());

        // True only if neither the traversal nor the constraint checks added an error.
        return !hasErrors();
    }

    private void validate(JBdewEntry bdewEntry, Collection<JBdewDataEntry> bdewDataEntries, final JBdewDataEntry parentDataEntry)
    {
        if (CollectionUtils.isNotEmpty(bdewDataEntries)) {
            for (JBdewDataEntry bdewDataEntry : bdewDataEntries) {
                this.validate(bdewEntry, bdewDataEntry, parentDataEntry);
            }
        } else {
            // With no data entry, the entry is still visited with null so that a missing Must
            // entry is reported.
            this.validate(bdewEntry, (JBdewDataEntry) null, parentDataEntry);
        }
    }

    private void validate(JBdewEntry bdewEntry, JBdewDataEntry bdewDataEntry, final JBdewDataEntry parentDataEntry)
    {
        JBdewEntry.Type bdewEntryType    = bdewEntry.getType();

        // Code are not validated here
        if (JBdewEntry.Type.Code.equals(bdewEntryType)) {
            return;
        }

        boolean must = JBdewEntry.State.Must.equals(this.evalExpression(bdewEntry, bdewDataEntry, parentDataEntry));
        if (must && bdewDataEntry == null) {
            MissingError.addTo(this.errors, this.getDetectionLevel(), bdewEntry, parentDataEntry);
	    	return;
        }
        if (bdewDataEntry == null) {
        	return;
        }

		// If an ebd or codelist exists, check, if the responsecode is amongst them
		if (ebdcMessage != null && bdewDataEntry.getValue() != null && Arrays.asList("9013", "4405", "4465", "4441").contains(bdewDataEntry.getEntry().getName()) && bdewDataEntry.getEntry().getParent().getChildren().stream().anyMatch(u -> u.getDescription().contains("Codeliste, Code"))) 
        {
			try
			{
				String ebdOrCodelist = ((JBdewDataEntry) parentDataEntry.getChildren().get(1)).getValue();
				if (!isCodeInEbdOrCodelist(bdewDataEntry.getValue(), ebdOrCodelist)) 
				{
					CodeError.addTo(this.errors, this.getDetectionLevel(), bdewDataEntry, bdewDataEntry.getValue());
					// A rejected response code stops here, so its repetition check and children
					// are not validated.
					return;
				}
			}
			catch (Exception e)
			{
				log.warn("Fehler bei der Prüfung der Zugehörigkeit des Antwortcodes zum EBD/zur Codeliste", e);
			}
        }

        // bdewEntryDataEntries is the List of bdewDataEntries with the same indexed message description
        // below the same parent data entry
        Map<DMIKey, List<JBdewDataEntry>> dataMessageIdx   = this.getDataMessageIndex();
        DMIKey dmiKey      = new DMIKey(bdewEntry, parentDataEntry);
        List<JBdewDataEntry> bdewEntryDataEntries    = dataMessageIdx.get(dmiKey);
        int             bdewEntryDataEntriesSize = CollectionUtils.size(bdewEntryDataEntries);

        // Simple types are checked for empty values, codes and format / global rule expressions
        if (JBdewEntry.Type.Simple.equals(bdewEntryType)) {
            this.validateSimpleType(bdewEntry, bdewDataEntry, bdewEntryDataEntries, must);
        }

        // Checking if a repetition error exists for this entry
        if (RepetitionError.isActive(this.getDetectionLevel())) {
            // If any parent in this key's list has too many repetitions, each data entry validated
            // under the key reports the error with the size of the whole list.
            Map<JBdewDataEntry, RepetitionCounter> wrongRepetition = this.getGroupByParentIndexWithWrongRepetition().get(dmiKey);
            if (MapUtils.isNotEmpty(wrongRepetition)) {
                RepetitionError.addTo(this.errors, this.getDetectionLevel(), bdewDataEntry, bdewEntryDataEntriesSize);
            }
        }

        // Validation of the next lower hirachy level
        bdewEntry.getChildren().forEach(childBdewEntry -> this.validate(childBdewEntry, dataMessageIdx.get(new DMIKey(childBdewEntry, bdewDataEntry)), bdewDataEntry));
    }

    /**
     * Check, if the given code is amongst the given ebd / codeliste
     * 
     * @param code - the response code to look for
     * @param codelistId - the code of the ebd or codeliste
     * @return true if the code is part of the ebd / codeliste
     */
    private boolean isCodeInEbdOrCodelist(String code, String codelistId) {
    	if (code == null) {
    		return false;
    	}
    	
    	// Get codeliste
    	return this.ebdcMessage.getJEbdc().stream().filter(e -> e.getCode().equals(codelistId)).findFirst().map(e -> {
    		Predicate<JEbdcItem> codeMatchingPredicate;
    		// Ids starting with "E_" match either the yes code or the no code of an item. Other
    		// lists match the item code. Only the first list with the id is searched, and an
    		// unknown id counts as not found.
    		if (e.getCode().startsWith("E_")) {
                codeMatchingPredicate = s -> code.equals(s.getCodeYes()) || code.equals(s.getCodeNo());
            } else {
            	codeMatchingPredicate = s -> code.equals(s.getCode());
            }

            return e.getItems().stream().anyMatch(codeMatchingPredicate);
    	}).orElse(Boolean.FALSE); // return false, if codeliste not found
	}

	private void validateSimpleType(JBdewEntry bdewEntry, JBdewDataEntry bdewDataEntry, List<JBdewDataEntry> bdewEntryDataEntries, boolean must)
    {
		String value            = bdewDataEntry.getValue();
        // Null and whitespace-only values both count as empty.
        boolean valueIsEmpty     = StringUtils.isEmpty(StringUtils.trimToEmpty(value));
        String  expression       = bdewEntry.getExpression();

        // An empty optional value gets no code, format or global rule check.
        if (valueIsEmpty && !must) {
            return;
        }

        // Entry is Empty. If it is marked as one of its children this can not be an empty error. Codes do not have
        // a empty error but only a code error
        List<JBdewEntry> bdewEntryChildren = bdewEntry.getChildren();
        // A simple entry with children carries codes. It is checked only for codes, never for
        // emptiness or by format or global rule expressions.
        if (CollectionUtils.isNotEmpty(bdewEntryChildren)) {
            this.validateCodes(bdewEntryChildren, bdewDataEntry, bdewEntryDataEntries, value);
        } else {
            // Simple type data entries are marked as empty.
            if (must && valueIsEmpty) {
                EmptyError.addTo(this.errors, this.getDetectionLevel(), bdewDataEntry);
            }

            // If format expression evaluate it
            if (FormatError.isActive(this.getDetectionLevel()) && !valueIsEmpty && !StringUtils.isEmpty(expression)
                    && FORMAT_RULE_PATTERN.matcher(expression).find()) {
                if (!this.evalFormatExpression(bdewEntry, bdewDataEntry)) {
                    FormatError.addTo(this.errors, this.getDetectionLevel(), bdewDataEntry, value);
                }
            }

            // If global rule expression evaluate it
            if (GlobalRuleError.isActive(this.getDetectionLevel()) && !valueIsEmpty && !StringUtils.isEmpty(expression)
                    && UB_RULE_PATTERN.matcher(expression).find()) {
                if (!this.evalGlobalRuleExpression(bdewEntry, bdewDataEntry)) {
                    GlobalRuleError.addTo(this.errors, this.getDetectionLevel(), bdewDataEntry, value);
                }
            }
        }
    }

    private boolean evalFormatExpression(JBdewEntry bdewEntry, JBdewDataEntry bdewDataEntry)
    {
        if (StringUtils.isEmpty(bdewEntry.getExpression())) {
            return true;
        }
        
        JBdewBinding executorBinding = this.getExecutorBindingIndex().get(bdewEntry);
        // Without a binding the value passes. The debug log is written only when an executor
        // configuration was given, since otherwise no entry has a binding.
        if (executorBinding == null) {
            if (this.getExecutorMessage() != null) {
                log.debug("No executor binding found for: {}", bdewEntry.getMigPath());
            }
            return true;
        }

        ExpressionExecutor exEx = new ExpressionExecutor(bdewEntry,
                                                         bdewDataEntry,
                                                         bdewDataEntry.getParent(),
                                                         executorBinding,
                                                         this.getMessage(),
                                                         this.getDataMessage(),
                                                         this.getEbdcMessage(),
                                                         this.getConnection(),
                                                         this.getExecutorFactory());
        return exEx.evalFormatExpression();
    }

    private boolean evalGlobalRuleExpression(JBdewEntry bdewEntry, JBdewDataEntry bdewDataEntry)
    {
        if (StringUtils.isEmpty(bdewEntry.getExpression())) {
            return true;
        }
        
        JBdewBinding executorBinding = this.getExecutorBindingIndex().get(bdewEntry);
        if (executorBinding == null) {
            if (this.getExecutorMessage() != null) {
                log.debug("No executor binding found for: {}", bdewEntry.getMigPath());
            }
            return true;
        }

        ExpressionExecutor exEx = new ExpressionExecutor(bdewEntry,
                                                         bdewDataEntry,
                                                         bdewDataEntry.getParent(),
                                                         executorBinding,
                                                         this.getMessage(),
                                                         this.getDataMessage(),
                                                         this.getEbdcMessage(),
                                                         this.getConnection(),
                                                         this.getExecutorFactory());
        return exEx.evalGlobalRuleExpression();
    }

    private void validateCodes(List<JBdewEntry> bdewEntryChildren,
    		JBdewDataEntry bdewDataEntry,
    		List<JBdewDataEntry> bdewEntryDataEntries,
    		String value)
    {
        if (CodeError.isActive(this.getDetectionLevel())) {
            this.validateChildrensForCodeError(bdewEntryChildren, bdewDataEntry, value);
        }
        if (MultipleExclusiveCodesError.isActive(this.getDetectionLevel())) {
            this.validateForMultipleExclusiveCodesError(bdewDataEntry, bdewEntryDataEntries);
        }
    }
    
    private void validateChildrensForCodeError(List<JBdewEntry> bdewEntryChildren,
                                               JBdewDataEntry bdewDataEntry,
                                               String value)
    {
        // A code is acceptable if it has no expression, or if its expression evaluates to Must
        // with Must as the default. Any other result comes back as None and does not match. The
        // value is also compared by name under the parent's name.
        boolean correctCode = bdewEntryChildren.stream()
                .anyMatch(code -> (StringUtils.isEmpty(code.getExpression())
                                      || JBdewEntry.State.Must.equals(this.evalExpression(code, null, bdewDataEntry, JBdewEntry.State.Must)))
                                  && CodeComparator.getInstance().equals(bdewDataEntry.getEntry().getParent().getName(), code.getName(), value));
        if (!correctCode) {
            CodeError.addTo(this.errors, this.getDetectionLevel(), bdewDataEntry, value);
        }
    }

    /**
     * Code entries with state Must are exclusive. The check passes if no exclusive code is used.
     * It also passes if exactly one distinct exclusive code is used, once, with no other code. For
     * example, {A(Must)} is ok, while {A(Must), B} and {A(Must), A(Must)} are errors. The counts
     * cover every data entry of the key, so each of them reports the error.
     */
    private void validateForMultipleExclusiveCodesError(JBdewDataEntry bdewDataEntry,
    		List<JBdewDataEntry> bdewEntryDataEntries)
    {
    	// Zählt je verwendetem Code die Vorkommen; exklusive Codes (Zustand Muss) werden zusätzlich separat gezählt.
        Map<String, Integer> codeCounts          = new TreeMap<>();
        Map<String, Integer> exclusiveCodeCounts = new TreeMap<>();
        if (CollectionUtils.isNotEmpty(bdewEntryDataEntries)) {
            bdewEntryDataEntries.stream()
            .filter(dataEntry -> dataEntry.getValue() != null)
            .forEach(dataEntry -> {
	            dataEntry.getEntry().getChildren().stream()
	                     .filter(entry -> dataEntry.getValue().equals(entry.getName()))
	                     .forEach(entry -> {
	                         String  entryName = entry.getName();
	                         Integer cnt       = codeCounts.get(entryName);
	                         codeCounts.put(entryName, cnt == null ? 1 : cnt + 1);
	                         if (JBdewEntry.State.Must.equals(entry.getState())) {
	                             cnt = exclusiveCodeCounts.get(entryName);
	                             exclusiveCodeCounts.put(entryName, cnt == null ? 1 : cnt + 1);
	                         }
                     });
            });
        }

        // Mehr als ein exklusiver Code gilt als Fehler, ebenso ein exklusiver Code neben anderen Codes
        // Exklusive Codes, die mehrfach vorkommen, gelten als Fehler
        boolean ok = true;
        if (exclusiveCodeCounts.size() > 0) {
            ok = exclusiveCodeCounts.size() < 2
                    && exclusiveCodeCounts.size() == codeCounts.size()
                    && !exclusiveCodeCounts.values().stream().anyMatch(cnt -> cnt > 1);
        }

        if (!ok) {
            MultipleExclusiveCodesError.addTo(this.errors, this.getDetectionLevel(), bdewDataEntry);
        }
        
    }

    /**
     * Counts the data entries of one index list per direct parent, skipping entries without a
     * parent. Only parents with too many repetitions are kept, so an empty map means every group
     * is within its limit.
     */
    private static Map<JBdewDataEntry, RepetitionCounter> groupByParent(Collection<JBdewDataEntry> dataEntries)
    {
        Map<JBdewDataEntry, RepetitionCounter> map = new HashMap<>();
        dataEntries.stream()
                   .filter(de -> null != de.getParent())
                   .forEach(entry -> {
                       // The limit is taken from the repetition count of the first entry seen for
                       // that parent.
                       RepetitionCounter counter = map.computeIfAbsent(entry.getParent(), k -> new RepetitionCounter(entry.getEntry().getRepetitionCount()));
                       counter.inc();
                   });
        return map.entrySet().stream()
                  .filter(mapEntry -> mapEntry.getValue().toMuch())
                  .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Evaluates the code against every data entry of its parent entry in the whole message, in
     * index order. If there is none, a single result is stored under a null key.
     */
    public Map<JBdewDataEntry, JBdewEntry.State> evalExpression(JBdewEntry code)
    {
        Collection<JBdewDataEntry> bdewDataEntries = this.getDataMessageIndex().get(new DMIKey(code.getParent(), null));
        Map<JBdewDataEntry, JBdewEntry.State> results = new LinkedHashMap<>();
        if (CollectionUtils.isNotEmpty(bdewDataEntries)) {
            for (JBdewDataEntry bdewDataEntry : bdewDataEntries) {
               results.put(bdewDataEntry, this.evalExpression(code, null, bdewDataEntry));
            }
        } else {
            results.put(null, this.evalExpression(code, null, null));
        }
        return results;
    }

    public JBdewEntry.State evalExpression(JBdewEntry entry, JBdewDataEntry<?> dataEntry, JBdewDataEntry parent)
    {
        return this.evalExpression(entry, dataEntry, parent, entry.getState());
    }

    public JBdewEntry.State evalExpression(JBdewEntry entry, JBdewDataEntry<?> dataEntry, JBdewDataEntry parent, JBdewEntry.State defaultState)
    {
        // The description attached to the data entry takes precedence over the given entry when
        // looking up the expression and binding.
        final JBdewEntry bdewEntry = dataEntry != null && dataEntry.getEntry() != null ? dataEntry.getEntry() : entry; 

        // Without expression the state is derived from the default state and the children
        if (StringUtils.isEmpty(bdewEntry.getExpression())) {
            return this.evalEmptyExpression(entry, dataEntry, defaultState);
        }

        // Check if the current entry has an executor binding - if not return must for codes, else can
        JBdewBinding executorBinding = this.getExecutorBindingIndex().get(bdewEntry);
        if (executorBinding == null) {
            if (this.getExecutorMessage() != null) {
                log.debug("No executor binding found for: {}", bdewEntry.getMigPath());
            }
            // Without a binding, an expression is not evaluated. Codes count as Must and all other
            // types as Can.
            return JBdewEntry.Type.Code.equals(entry.getType()) ? JBdewEntry.State.Must: JBdewEntry.State.Can;
        }

        ExpressionExecutor exEx      = new ExpressionExecutor(bdewEntry,
                                                              dataEntry,
                                                              parent,
                                                              executorBinding,
                                                              this.getMessage(),
                                                              this.getDataMessage(),
                                                              this.getEbdcMessage(),
                                                              this.getConnection(),
                                                              this.getExecutorFactory());
        JBdewEntry.State     evalState = exEx.eval2(defaultState);

        // A code node whose evaluated state differs from the default state is not applicable (none)
        return JBdewEntry.Type.Code.equals(bdewEntry.getType()) && !defaultState.equals(evalState) ? JBdewEntry.State.None : evalState;
    }

    /**
     * The order matters: a Must default wins before any child is looked at. Codes of a simple
     * entry are consulted only when a data entry exists.
     */
    JBdewEntry.State evalEmptyExpression(JBdewEntry entry, JBdewDataEntry<?> dataEntry, JBdewEntry.State defaultState)
    {
        // If the DefState of the current Element is already 'must', it must be filled
        if (JBdewEntry.State.Must.equals(defaultState)) {
            return defaultState;
        }

        // A simple entry with codes is must if one of its codes evaluates to must
        if (dataEntry != null && JBdewEntry.Type.Simple.equals(entry.getType()) && !entry.getChildren().isEmpty()) {
            for (JBdewEntry code : entry.getChildren()) {
                if (JBdewEntry.State.Must.equals(this.evalExpression(code, null, dataEntry, code.getState()))) {
                    return JBdewEntry.State.Must;
                }
            }
        // A composite entry marked as must by the MIG is must
        } else if (JBdewEntry.Type.Composite.equals(entry.getType()) && JBdewEntry.State.Must.equals(entry.getMigState())) {
            return JBdewEntry.State.Must;

        // Otherwise a composite entry with children takes the strongest state of its simple children (must before can)
        } else if (JBdewEntry.Type.Composite.equals(entry.getType()) && !entry.getChildren().isEmpty()) {
            JBdewEntry.State st = this.determineStateFromSimpleChildrens(entry, dataEntry);
            if (!JBdewEntry.State.None.equals(st)) {
                return st;
            }
        }

        return defaultState;
    }

    /**
     * Only simple children count, and None results are ignored. The strongest state wins, with
     * Must over Can over None. For example, children evaluating to Can, None and Must give Must.
     * If every child gives None, the result is None.
     */
    private JBdewEntry.State determineStateFromSimpleChildrens(final JBdewEntry entry, final JBdewDataEntry<?> dataEntry) 
    {
        JBdewEntry.State st = JBdewEntry.State.None;
        for (JBdewEntry simple : entry.getChildren()) {
            if (JBdewEntry.Type.Simple.equals(simple.getType())) {
                JBdewEntry.State s  = this.evalExpression(simple, null, dataEntry, simple.getState());
                if (CAN_AND_MUST.contains(s)) {
                    List<JBdewEntry.State> cl = Arrays.asList(st, s);
                    st = cl.contains(JBdewEntry.State.Must) ? JBdewEntry.State.Must
                                                            : cl.contains(JBdewEntry.State.Can) ? JBdewEntry.State.Can : JBdewEntry.State.None;
                }
            }
        }
        return st;
    }

    ///////////////////////////////////////////////////////
    // Access
    ///////////////////////////////////////////////////////

    private boolean hasErrors()
    {
        return !this.errors.isEmpty();
    }

    private void buildMessageIndex()
    {
        this.buildMessageIndex(this.getMessage().getRoot());
    }

    // Recursive method to create an index for all description entries with their mig paths 
    private void buildMessageIndex(JBdewEntry entry)
    {
        // The SG0 entry itself is left out of the index, but its children are still indexed. For a
        // duplicate mig path, the last entry visited wins.
        if (!entry.getName().equals("SG0")) {
            this.getMessageIndex().put(entry.getMigPath(), entry);
        }
        entry.getChildren().forEach(this::buildMessageIndex);
    }

    private void buildDataMessageIndex()
    {
        this.buildDataMessageIndex(this.getDataMessage().getRoot());
        this.buildGroupByParentIndex();
    }

    // Recursive method to create an index for all data entries with a combination of their description entry and a data entry as key.
    // Each data entry is indexed under its description entry combined with itself and with each of its ancestors.
    // The key with null as data entry collects all data entries of a description entry.
    private void buildDataMessageIndex(JBdewDataEntry<?> dataEntry)
    {
        Map<DMIKey, List<JBdewDataEntry>> index = this.getDataMessageIndex();
        JBdewEntry entry   = dataEntry.getEntry();
        DMIKey     nullKey = new DMIKey(entry, null);
        index.computeIfAbsent(nullKey, k -> new ArrayList<>()).add(dataEntry);

        // Loop walk from bottom to top - as long the parent is not null
        for (JBdewDataEntry p = dataEntry;
             p != null;
             p = p.getParent()) {
            DMIKey key = new DMIKey(entry, p);
            index.computeIfAbsent(key, k -> new ArrayList<>()).add(dataEntry);
        }
        dataEntry.getChildren().forEach(this::buildDataMessageIndex);
    }

    private void buildGroupByParentIndex()
    {
        Map<DMIKey, List<JBdewDataEntry>> index      = this.getDataMessageIndex();
        Map<DMIKey, Map<JBdewDataEntry, RepetitionCounter>>  byParentIndex = this.getGroupByParentIndexWithWrongRepetition();
        // Every index key is grouped, including the (entry, null) keys that span the whole
        // message.
        index.forEach((key, value) -> byParentIndex.put(key, BdewMessageValidator.groupByParent(value)));
    }

    private void buildExecutorBindingIndex()
    {
        if (this.getExecutorMessage() == null) {
            return;
        }
        this.buildExecutorBindingIndex(this.getExecutorMessage().getBindings());
    }

    private void buildExecutorBindingIndex(List<JBdewBinding> executorBindings)
    {
        if (executorBindings == null) {
            return;
        }
        executorBindings.forEach(executorBinding -> {
            JBdewEntry bdewEntry = this.getMessageIndex().get(executorBinding.getMigPath());
            this.getExecutorBindingIndex().put(bdewEntry, executorBinding);
            // A binding on a code is also given to its sibling codes with putIfAbsent. An explicit
            // binding always uses put, so it replaces a shared one in either order. Between two
            // shared bindings, the first one processed stays.
            if (bdewEntry != null && JBdewEntry.Type.Code.equals(bdewEntry.getType())) {
                // Sibling codes share this binding unless they already have one of their own
                bdewEntry.getParent().getChildren().stream()
                        .filter(code -> code != bdewEntry)
                        .forEach(code -> this.getExecutorBindingIndex().putIfAbsent(code, executorBinding));
            }
        });
    }

    ///////////////////////////////////////////////////////
    // Get's
    ///////////////////////////////////////////////////////

    protected JBdewMessage getMessage()
    {
        return this.message;
    }

    private JBdewDataMessage getDataMessage()
    {
        return this.dataMessage;
    }

    private JBdewExecutorMessage getExecutorMessage()
    {
        return this.executorMessage;
    }

    private JEbdcMessage getEbdcMessage() 
    {
		return this.ebdcMessage;
	}

    protected int getDetectionLevel()
    {
        return this.detectionLevel;
    }

    private Connection getConnection()
    {
		return connection;
	}

    private ExpressionExecutor.ExecutorFactory getExecutorFactory()
    {
        return this.executorFactory;
    }

    /**
     * A map containing all entries from the entries with its mig path as key.
     * @return {@code Map<String, JBdewEntry>} of all entries
     */
    public Map<String, JBdewEntry> getMessageIndex()
    {
        return this.messageIndex;
    }

    /**
     * A map containing all entries from the data entries with combinations of parent and entry as key
     * @return {@code Map<DMIKey, List<JBdewDataEntry>>} of all data entries
     */
    public Map<DMIKey, List<JBdewDataEntry>> getDataMessageIndex()
    {
        return this.dataMessageIndex;
    }

    public Map<DMIKey, Map<JBdewDataEntry, RepetitionCounter>> getGroupByParentIndexWithWrongRepetition()
    {
        return this.groupByParentIndexWithWrongRepetition;
    }

    /**
     * A map containing all bindings with the entry as key referred by migPath
     * @return {@code Map<JBdewEntry, JBdewBinding>}
     */
    public Map<JBdewEntry, JBdewBinding> getExecutorBindingIndex()
    {
        return this.executorBindingIndex;
    }


    ///////////////////////////////////////////////////////
    //
    // helper
    //
    ///////////////////////////////////////////////////////

    protected static class DMIKey
    {
		private final JBdewEntry     entry;
        private final JBdewDataEntry dataEntry;
        private final int            hashCode;

		DMIKey(JBdewEntry entry, JBdewDataEntry dataEntry)
        {
            this.entry     = entry;
            this.dataEntry = dataEntry;
            // A null data entry adds 0 to the hash. The hash is computed once, so keys stay usable
            // in the map after construction.
            this.hashCode  = 31 * entry.hashCode() + (dataEntry != null ? dataEntry.hashCode() : 0);
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) {
                return true;
            }
            if (!(o instanceof DMIKey)) {
                return false;
            }
            DMIKey other = (DMIKey) o;
            // Equality is by object identity of both parts, not by content. Two equal-looking
            // entries that are different objects give different keys. The cached hash is compared
            // first as a cheap reject.
            return this.hashCode == other.hashCode
                   && this.entry == other.entry
                   && this.dataEntry == other.dataEntry;
        }

		@Override
		public int hashCode()
		{
			return this.hashCode;
		}
    }

    private final static class RepetitionCounter
    {
        private final int repetitionTarget;
        private       int repetitionActual = 0;

        void inc()
        {
            this.repetitionActual += 1;
        }

        boolean toMuch()
        {
            // The check is strictly greater than, so a count equal to the target is allowed. With
            // a target of 3, four occurrences are too many.
            return this.repetitionActual > this.repetitionTarget;
        }

        public RepetitionCounter(int repetitionTarget)
        {
            this.repetitionTarget = repetitionTarget;
        }
    }

}
