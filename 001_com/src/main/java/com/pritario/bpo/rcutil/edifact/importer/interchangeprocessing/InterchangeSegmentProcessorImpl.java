/*
 * Reads an EDIFACT interchange one segment at a time. It checks the UNB/UNZ envelope and each
 * UNH/UNT message frame, parses element data against the configured service segments, builds the
 * Interchange and Message model, and records problems as DataError entries. A BeginInterchange
 * dispatch resets state, each ProcessSegmentDispatch goes through the process state machine, and
 * an EndInterchange dispatch finishes or cancels the file. Segments inside a processed message are
 * placed into the message's SegmentGroup tree by matching them against the configuration. They are
 * then forwarded, with begin and end notices, to the optional MessageSegmentProcessor. All
 * changing state (interchange and message flags, current group and message, ignore and abort
 * flags) lives in the ProcessingStatus carried by every dispatch.
 */
package com.pritario.bpo.rcutil.edifact.importer.interchangeprocessing;

import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.APPLICATION_REFERENCE_DATA_INDEX;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.CONTROL_REFERENCE_DATA_INDEX;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.PREPARATION_DATETIME_DATA_INDEX;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.PREPARATION_DATE_COMPOSITE_INDEX;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.PREPARATION_TIME_COMPOSITE_INDEX;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.RECIPIENT_DATA_INDEX;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.RECIPIENT_ID_COMPOSITE_INDEX;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.RECIPIENT_QUALIFIER_COMPOSITE_INDEX;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.SENDER_DATA_INDEX;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.SENDER_ID_COMPOSITE_INDEX;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.SENDER_QUALIFIER_COMPOSITE_INDEX;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.SIGNATURE_DATA_INDEX;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.SYNTAX_COMPOSITE_INDEX;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.SYNTAX_DATA_INDEX;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.TEST_INDICATOR_DATA_INDEX;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.UNH_ASSOCIATION_REFERENCE_INDEX;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.UNH_MESSAGEDEF_BDEW_VERSION_COMPOSITE_INDEX;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.UNH_MESSAGEDEF_EDIFACT_RELEASE_COMPOSITE_INDEX;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.UNH_MESSAGEDEF_EDIFACT_VERSION_COMPOSITE_INDEX;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.UNH_MESSAGEDEF_INDEX;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.UNH_MESSAGEDEF_TYPE_COMPOSITE_INDEX;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.UNH_MESSAGE_NUMBER_INDEX;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.UNH_TRANSMISSION_STATE_FLAG_COMPOSITE_INDEX;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.UNH_TRANSMISSION_STATE_INDEX;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.UNH_TRANSMISSION_STATE_NUMBER_COMPOSITE_INDEX;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.UNT_REFERENCE_NUMBER_DATA_INDEX;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.UNT_SEGMENT_COUNT_DATA_INDEX;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.UNZ_CONTROL_REFERENCE_DATA_INDEX;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.UNZ_MESSAGE_COUNT_DATA_INDEX;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.VERSION_COMPOSITE_INDEX;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.VERSION_DATA_INDEX;

import com.pritario.bpo.rcutil.edifact.bdewconfig.GroupDefinition;
import com.pritario.bpo.rcutil.edifact.bdewconfig.MessageDefinition;
import com.pritario.bpo.rcutil.edifact.bdewconfig.PartDefinition;
import com.pritario.bpo.rcutil.edifact.bdewconfig.SegmentDefinition;
import com.pritario.bpo.rcutil.edifact.common.db.Direction;
import com.pritario.bpo.rcutil.edifact.common.db.TablesStructure;
import com.pritario.bpo.rcutil.edifact.common.edifactdata.SimpleInspection;
import com.pritario.bpo.rcutil.edifact.configuration.Configuration;
import com.pritario.bpo.rcutil.edifact.configuration.ConfigurationComposite;
import com.pritario.bpo.rcutil.edifact.configuration.ConfigurationData;
import com.pritario.bpo.rcutil.edifact.configuration.ConfigurationGroup;
import com.pritario.bpo.rcutil.edifact.configuration.ConfigurationMessage;
import com.pritario.bpo.rcutil.edifact.configuration.ConfigurationPart;
import com.pritario.bpo.rcutil.edifact.configuration.ConfigurationSegment;
import com.pritario.bpo.rcutil.edifact.configuration.ConfigurationSimple;
import com.pritario.bpo.rcutil.edifact.importer.edifactdata.EdifactSegment;
import com.pritario.bpo.rcutil.edifact.importer.error.DataError;
import com.pritario.bpo.rcutil.edifact.importer.messageprocessing.BeginMessageDispatch;
import com.pritario.bpo.rcutil.edifact.importer.messageprocessing.EndMessageDispatch;
import com.pritario.bpo.rcutil.edifact.importer.messageprocessing.MessageProcessingStatus;
import com.pritario.bpo.rcutil.edifact.importer.messageprocessing.MessageSegmentDispatch;
import com.pritario.bpo.rcutil.edifact.importer.messageprocessing.MessageSegmentProcessor;
import com.pritario.bpo.rcutil.edifact.importer.model.Composite;
import com.pritario.bpo.rcutil.edifact.importer.model.Data;
import com.pritario.bpo.rcutil.edifact.importer.model.Interchange;
import com.pritario.bpo.rcutil.edifact.importer.model.Message;
import com.pritario.bpo.rcutil.edifact.importer.model.MessageFormatImpl;
import com.pritario.bpo.rcutil.edifact.importer.model.Partner;
import com.pritario.bpo.rcutil.edifact.importer.model.Segment;
import com.pritario.bpo.rcutil.edifact.importer.model.SegmentGroup;
import com.pritario.bpo.rcutil.edifact.importer.model.Simple;
import com.pritario.bpo.rcutil.edifact.importer.protocolentry.ProtocolEntry;
import com.pritario.bpo.rcutil.edifact.importer.status.ProcessingStatus;
import com.pritario.bpo.rcutil.edifact.importer.system.SystemInfo;
import com.pritario.bpo.rcutil.edifact.importer.util.IndexedObject;
import com.pritario.bpo.rcutil.edifact.shared.InvalidValueException;
import com.pritario.bpo.rcutil.edifact.shared.ValueDefinition;
import com.pritario.bpo.rcutil.edifact.shared.ValueValidator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The fields hold only what is fixed at construction: the configuration, the system info, the
 * message processor and the segment definition lookup. Everything that changes while a file is
 * read is kept in the ProcessingStatus passed with each dispatch.
 */
public class InterchangeSegmentProcessorImpl implements InterchangeSegmentProcessor {
	private static final Logger log = LoggerFactory.getLogger(InterchangeSegmentProcessorImpl.class);

	/**
	 * Passed as the last argument of every ValueValidator.check call in checkSimpleValue, which
	 * runs only for UNB and UNZ values, so all of these checks run with this flag off.
	 */
	private static final boolean STRICT_VALUE_CHECK = false;
	/**
	 * Formats the earlier import time in the duplicate-file text of checkProtocolData; the quoted
	 * literal is written into the text as it stands.
	 */
	private static final SimpleDateFormat DATE_FORMAT_FOR_LOG = new SimpleDateFormat("dd.MM.yyyy, HH:mm 'Uhr',");

	private final Configuration configuration;

	private final SystemInfo systemInfo;

	/**
	 * May be null: every dispatch to it is guarded by a null check, so without it only the
	 * envelope checks, structure checks and model building run.
	 */
	private MessageSegmentProcessor messageSegmentProcessor;

	/**
	 * Level-neutral error kinds raised while parsing element data; createError maps each kind onto
	 * the interchange, message or data element error code of the same name, depending on the
	 * segment.
	 */
	private enum SegmentDataParseError {
		MISSING,
		TOO_MANY_CONSTITUENTS;
	}

	/**
	 * Per message definition, the segment definitions of its whole tree keyed by group and segment
	 * name. Built once in the constructor and handed to each Message in startMessage; one key
	 * holds several definitions when a segment name occurs more than once in the same group.
	 */
	private final Map<MessageDefinition, Map<Message.SegmentKey, List<SegmentDefinition>>> segmentDefinitionsMap = new LinkedHashMap<>();

	/**
	 * Precomputes the segment definition lookup for every configured message definition, so
	 * startMessage only has to fetch it.
	 */
	public InterchangeSegmentProcessorImpl(final Configuration configuration, SystemInfo systemInfo, MessageSegmentProcessor messageSegmentProcessor) {
		this.configuration = configuration;
		this.systemInfo = systemInfo;
		this.messageSegmentProcessor = messageSegmentProcessor;

		// A definition equal to one already mapped is skipped, so the first occurrence decides the
		// entry.
		for (MessageDefinition messageDefinition : configuration.getMessageDefinitions()) {
			Map<Message.SegmentKey, List<SegmentDefinition>> segmentDefinitions = segmentDefinitionsMap.get(messageDefinition);
			if (segmentDefinitions == null) {
				segmentDefinitions = new LinkedHashMap<Message.SegmentKey, List<SegmentDefinition>>();
				// Group0 is the root; the recursion collects segments from every nested group
				// below it.
				addSegmentDefinitionsToSegmentDefinitionMap(segmentDefinitions, messageDefinition.getGroup0());
				segmentDefinitionsMap.put(messageDefinition, segmentDefinitions);
			}
		}
	}

	private MessageSegmentProcessor getMessageSegmentProcessor() {
		return messageSegmentProcessor;
	}

	/**
	 * Depth-first walk: a nested group is fully processed before the next sibling part, so each
	 * list keeps definitions in configuration order. Parts that are neither groups nor segments
	 * are ignored. Example: a group 5 holding NAD, CTA, NAD yields key (5, NAD) with two
	 * definitions and key (5, CTA) with one.
	 */
	private void addSegmentDefinitionsToSegmentDefinitionMap(Map<Message.SegmentKey, List<SegmentDefinition>> segmentDefinitions,
			GroupDefinition groupDefinition) {
		for (PartDefinition partDefinition : groupDefinition.getPartDefinitions()) {
			if (partDefinition instanceof GroupDefinition) {
				addSegmentDefinitionsToSegmentDefinitionMap(segmentDefinitions, (GroupDefinition) partDefinition);
			} else if (partDefinition instanceof SegmentDefinition) {
				SegmentDefinition segmentDefinition = (SegmentDefinition) partDefinition;
				// The key uses the group that directly contains the segment, not the outermost
				// group.
				Message.SegmentKey segmentKey = new Message.SegmentKey(groupDefinition.getGroup(), segmentDefinition.getName());
				List<SegmentDefinition> definitionList = segmentDefinitions.computeIfAbsent(segmentKey, k -> new ArrayList<>());
				definitionList.add(segmentDefinition);
			}
		}
	}

	/**
	 * Runs on the begin dispatch before any segment. It validates the decimal mark and resets the
	 * state so that process() expects a UNB first.
	 */
	private void beginInterchange(ProcessingStatus processingStatus) {
		log.info("Start Import: PRT_ID: " + processingStatus.getInterchange().getProtocolEntry().getProtocolIdentifier() + ", Datei: '"
				+ processingStatus.getInterchange().getProtocolEntry().getImportDatei() + "'");

		char decimalChar = processingStatus.getInterchange().getDecimalChar();
		// Only '.' and ',' are accepted; anything else is recorded against UNA with segment number
		// 0, and processing continues.
		if (decimalChar != '.' && decimalChar != ',') {
			processingStatus.getErrors().add(new DataError(DataError.InterchangeErrorCode.CHARACTER_INVALID_AS_SERVICE_CHARACTER, 0, "UNA", "Ungültiges Dezimalzeichen '" + decimalChar +
					"'"));
		}

		// With both flags cleared, process() takes its first branch, so the next segment must be
		// UNB.
		processingStatus.setCurrentMessageProcessingStatus(null);
		processingStatus.setCurrentSegmentGroup(null);
		processingStatus.setInInterchange(false);
		processingStatus.setInMessage(false);
	}

	/**
	 * Only logs; endInterchange and cancelInterchange both finish with it.
	 */
	private void closeInterchange(ProcessingStatus processingStatus) {
		log.info("Ende Import: PRT_ID: " + processingStatus.getInterchange().getProtocolEntry().getProtocolIdentifier());
	}

	/**
	 * Normal end of file. The isProcessed guard makes the status decision at most once per
	 * protocol entry.
	 */
	private void endInterchange(ProcessingStatus processingStatus) {
		ProtocolEntry protocolEntry = processingStatus.getInterchange().getProtocolEntry();

		if (!protocolEntry.isProcessed()) {
			// No segment ever reached process(), so foundInterchangeData was never called.
			if (!processingStatus.hasFoundInterchangeData()) {
				processingStatus.getErrors()
					.add(new DataError(DataError.InterchangeErrorCode.MISSING, 0, "UNB", "Die Nachrichtendatei enthält keine Daten"));
				log.warn("Die Nachrichtendatei enthält keine Daten");
				protocolEntry.setStatus(ProtocolEntry.Status.SYNTAX_OR_COMMON_FAILURE);
			} else if (processingStatus.getInterchange().getMessageCount() == 0) {
				processingStatus.getErrors().add(new DataError(DataError.InterchangeErrorCode.LOWER_LEVEL_EMPTY, 0, null, "Die Nachrichtendatei enthält keine Nachrichten"));
				log.warn("Die Nachrichtendatei enthält keine Nachrichten");
				protocolEntry.setStatus(ProtocolEntry.Status.SYNTAX_OR_COMMON_FAILURE);
			} else if (!processingStatus.getStatusManager().isAbortInterchange()) {
				protocolEntry.setStatus(processingStatus.getErrors().getErrors().isEmpty() && !protocolEntry.isFailed() ?
					(protocolEntry.isHasIgnoredMessages()
						? ProtocolEntry.Status.SUCCESS_BUT_NO_STORED_RECORDS
						: ProtocolEntry.Status.SUCCESS)
					: ProtocolEntry.Status.SYNTAX_OR_COMMON_FAILURE);
			}

			// Copies the entry's dirty flag to the interchange; this method never clears it.
			if (protocolEntry.isDirty()) {
				processingStatus.getInterchange().setDirty(true);
			}

			protocolEntry.setProcessed();
		}

		closeInterchange(processingStatus);
	}

	/**
	 * Abnormal end. An open message that is not being ignored first gets an EndMessageDispatch
	 * with the cancel flag set. The entry is then failed and closed without the empty-file and
	 * message-count checks of endInterchange.
	 */
	private void cancelInterchange(ProcessingStatus processingStatus) {
		if (getMessageSegmentProcessor() != null && processingStatus.getCurrentMessageProcessingStatus() != null && !processingStatus.isIgnoreMessage()) {
			getMessageSegmentProcessor().process(new EndMessageDispatch(processingStatus.getCurrentMessageProcessingStatus(), true));
		}

		ProtocolEntry protocolEntry = processingStatus.getInterchange().getProtocolEntry();
		protocolEntry.setStatus(ProtocolEntry.Status.SYNTAX_OR_COMMON_FAILURE);
		protocolEntry.setProcessed();
		closeInterchange(processingStatus);
	}

	/**
	 * State machine over three states kept in ProcessingStatus: outside the interchange, inside it
	 * between messages, and inside a message. Out-of-place segments are recorded as errors and
	 * dropped. Only segments that reach the end of the method are matched against the message
	 * configuration.
	 */
	private void process(ProcessingStatus processingStatus, EdifactSegment segment) {
		// A wrong character type is only logged; it adds no error.
		if (segment.isWrongCharType()) {
			log.debug("Ungültiges Zeichen im Segment: " + segment);
		}

		// Stored first so that errors raised without a segment at hand, such as the missing UNT in
		// stopMessage, point at the segment being handled.
		processingStatus.setCurrentSegmentNumber(segment.getNumber());

		if (!processingStatus.isInInterchange()) {
			// Any segment here counts as data, even a wrong one, so endInterchange will not report
			// an empty file.
			processingStatus.foundInterchangeData();

			// UNB was seen but the interchange flag is clear, which only happens after
			// stopInterchange ran at UNZ; the whole interchange is aborted.
			if (processingStatus.hasFoundUNB()) {
				processingStatus.getErrors().add(new DataError(DataError.InterchangeErrorCode.INVALID_CHARACTER, segment.getNumber(), null, "Zusätzliche Daten nach dem UNZ-Segment"));
				processingStatus.getStatusManager().abortInterchange(processingStatus.getInterchange(), "Zusätzliche Daten nach dem UNZ-Segment");
				return;
			}

			// Leading segments other than UNB are reported one by one and skipped; the state stays
			// the same until a UNB arrives.
			if (!"UNB".equals(segment.getName())) {
				processingStatus.getErrors()
					.add(new DataError(DataError.InterchangeErrorCode.MISSING, segment.getNumber(), "UNB",
							"Erforderliches Segment fehlt. 'UNB' erwartet, aber '" + segment.getName() + "' gefunden."));
				return;
			}

			processingStatus.foundUNB();
			startInterchange(processingStatus, segment);
			return;
		}
		else if (!processingStatus.isInMessage()) {
			if ("UNZ".equals(segment.getName())) {
				stopInterchange(processingStatus, segment);
				return;
			}

			if (!"UNH".equals(segment.getName())) {
				processingStatus.getErrors()
					.add(new DataError(DataError.InterchangeErrorCode.MISSING, segment.getNumber(), "UNH",
							"Erforderliches Segment fehlt. Es wurde 'UNH' erwartet, aber '" + segment.getName() + "' gefunden."));
				return;
			}

			// Falls through after startMessage so the UNH segment itself is matched against the
			// message configuration as the message's first segment.
			startMessage(processingStatus, segment);
		}
		else {
			// A UNH inside a message means the previous UNT is missing. The old message is closed
			// with no segment and empty data, which records the missing UNT. The new message is
			// then opened and also falls through.
			if ("UNH".equals(segment.getName()))  {
				stopMessage(processingStatus, null, Collections.emptyList());
				startMessage(processingStatus, segment);
			} else if (processingStatus.isIgnoreMessage() && "UNT".equals(segment.getName())) {
				stopMessage(processingStatus, segment, parseSegmentData(segment, configuration.getServiceSegmentConfigurationData("UNT"), processingStatus));
			}
		}

		// Skipped for ignored and aborted messages. A UNT that just closed an ignored message also
		// stops here, because stopMessage leaves the ignore flag set.
		if (!processingStatus.isIgnoreMessage() && !processingStatus.getStatusManager().isAbortMessage()) {
			processMessageSegment(processingStatus, segment);
		}
	}

	/**
	 * Matches one segment against the configuration tree of the current message. From the current
	 * group it moves the configuration index past parts that don't fit, enters a new group when a
	 * group starts with this segment, and leaves complete groups. Each group it touches saves its
	 * index first: a match commits all saved indices. If no group above has room, they are
	 * restored and the segment is dropped without an error of its own.
	 */
	private void processMessageSegment(ProcessingStatus processingStatus, EdifactSegment segment) {
		SegmentGroup groupSavePoint = processingStatus.getCurrentSegmentGroup();
		Collection<SegmentGroup> savedSegmentGroups = new ArrayList<>();
		processingStatus.getCurrentSegmentGroup().saveConfigurationIndex();
		savedSegmentGroups.add(processingStatus.getCurrentSegmentGroup());

		// Advances through the configuration until the segment fits; if it fits nowhere, the indices are restored
		while (true) {
			// A complete group takes no more parts, so the search continues in the group returned
			// by getSegmentGroup, whose index is saved as well.
			if (processingStatus.getCurrentSegmentGroup().isComplete()) {
				if (processingStatus.getCurrentSegmentGroup().getSegmentGroup() != null) {
					processingStatus.setCurrentSegmentGroup(processingStatus.getCurrentSegmentGroup().getSegmentGroup());
					processingStatus.getCurrentSegmentGroup().saveConfigurationIndex();
					savedSegmentGroups.add(processingStatus.getCurrentSegmentGroup());
				} else {
					// Nothing up the chain fits: every index move made during this search is
					// undone, so the next segment starts from the same position.
					savedSegmentGroups.forEach(SegmentGroup::restoreConfigurationIndex);
					processingStatus.setCurrentSegmentGroup(groupSavePoint);
					return;
				}
			} else {
				ConfigurationPart currentConfigurationPart = processingStatus.getCurrentSegmentGroup().getCurrentConfigurationPart();

				Message message = processingStatus.getCurrentMessageProcessingStatus().getMessage();
				if (currentConfigurationPart instanceof ConfigurationGroup) {
					ConfigurationGroup subGroup = ((ConfigurationGroup) currentConfigurationPart);
					// The group is entered when its configured start matches this segment's name;
					// each repetition gets its own SegmentGroup instance.
					if (subGroup.startsWith(segment.getName())) {
						// Exceeding the allowed repetitions is reported, but the extra repetition
						// is still built so parsing can go on.
						if (processingStatus.getCurrentSegmentGroup().isCurrentPartRepeatComplete(subGroup)) {
							processingStatus.getErrors().add(new DataError(DataError.SegmentErrorCode.TOO_MANY_SEGMENT_GROUP_REPETITIONS, segment.getNumber(),
									message.getMessageDescription(), getMessageSegmentNumber(message, segment), segment.getName(),
									"Zu viele Wiederholungen der Gruppe " + subGroup.getGroup()));
						}
						SegmentGroup newSegmentGroup = new SegmentGroup(subGroup, processingStatus.getCurrentSegmentGroup());
						processingStatus.getCurrentSegmentGroup().addPart(newSegmentGroup);
						processingStatus.setCurrentSegmentGroup(newSegmentGroup);
						// The loop runs again inside the new group, where the segment is matched
						// against that group's own parts.
						continue;
					} else {
						// A skipped mandatory group is reported unless isSameAsLastAdded holds for
						// it. The message segment number in the error is one below this segment's.
						// Example: UNH as segment 10 and this segment as 14 give 5, reported as 4.
						if (subGroup.isMandatory() && !processingStatus.getCurrentSegmentGroup().isSameAsLastAdded(subGroup)) {
							processingStatus.getErrors().add(new DataError(DataError.SegmentErrorCode.MISSING, segment.getNumber(),
									message.getMessageDescription(), getMessageSegmentNumber(message, segment) - 1, segment.getName(),
									"Erforderliche Gruppe fehlt. Es wurde die Gruppe " + subGroup.getGroup()
											+ " erwartet, aber das Segment '" + segment.getName() + "' gefunden."));
						}
						// Move past this part and try the same segment on the next configured
						// part.
						processingStatus.getCurrentSegmentGroup().incConfigurationIndex();
						continue;
					}
				} else {
					ConfigurationSegment subSegment = (ConfigurationSegment) currentConfigurationPart;
					if (subSegment.getSegment().equals(segment.getName())) {
						if (processingStatus.getCurrentSegmentGroup().isCurrentPartRepeatComplete(subSegment)) {
							processingStatus.getErrors().add(new DataError(DataError.SegmentErrorCode.TOO_MANY_SEGMENT_REPETITIONS, segment.getNumber(),
									message.getMessageDescription(), getMessageSegmentNumber(message, segment), segment.getName(),
									"Zu viele Wiederholungen für das Segment '" + segment.getName() + "' in der Gruppe "
											+ processingStatus.getCurrentSegmentGroup().getGroupNumber()));
						}
						// For any segment other than UNB and UNZ, parseSegmentData adds no errors,
						// so here it only builds the data model.
						List<Data> datas = parseSegmentData(segment, subSegment.getData(), processingStatus);
						Segment newSegment = new Segment(subSegment, processingStatus.getCurrentSegmentGroup(), datas, message);
						processingStatus.getCurrentSegmentGroup().addPart(newSegment);

						// The message processor sees each segment as soon as it is added. If it
						// flags an abort, the message is ended with the cancel flag and ignored
						// from then on, so process() stops matching and dispatching its later
						// segments.
						if (!processingStatus.isIgnoreMessage() && getMessageSegmentProcessor() != null) {
							getMessageSegmentProcessor().process(new MessageSegmentDispatch(processingStatus.getCurrentMessageProcessingStatus(), newSegment, segment.getNumber()));

							if (processingStatus.getStatusManager().isAbortMessage()) {
								getMessageSegmentProcessor().process(new EndMessageDispatch(processingStatus.getCurrentMessageProcessingStatus(), true));
								processingStatus.setIgnoreMessage(true);
							}
						}

						// Only a group trigger moves the index on at once; other matched segments
						// keep the index, so the same configured segment can match a repetition.
						if (subSegment.isGroupTrigger()) {
							processingStatus.getCurrentSegmentGroup().incConfigurationIndex();
						}

						// UNT is matched through the configuration like any other segment and then
						// closes the message.
						if ("UNT".equals(segment.getName())) {
							stopMessage(processingStatus, segment, datas);
						}

						// The match is final: the current index of every group touched becomes the
						// new restore point.
						savedSegmentGroups.forEach(SegmentGroup::commitConfigurationIndex);
					} else {
						// The same missing-part rule as for groups, again with the message segment
						// number one below this segment's.
						if (subSegment.isMandatory() && !processingStatus.getCurrentSegmentGroup().isSameAsLastAdded(subSegment)) {
							processingStatus.getErrors().add(new DataError(DataError.SegmentErrorCode.MISSING, segment.getNumber(),
									message.getMessageDescription(), getMessageSegmentNumber(message, segment) - 1, segment.getName(),
									"Erforderliches Segment fehlt, '" + subSegment.getSegment()
											+ "' erwartet, aber '" + segment.getName() + "' gefunden."));
						}
						processingStatus.getCurrentSegmentGroup().incConfigurationIndex();
						continue;
					}
				}

				// Reached only after a segment match; every other branch of the loop either
				// continues or returns.
				return;
			}
		}
	}

	/**
	 * Order matters: fillInterchange must fill the model before checkProtocolData reads syntax,
	 * partners and dates from it.
	 */
	private void startInterchange(ProcessingStatus processingStatus, EdifactSegment segment) {
		fillInterchange(processingStatus.getInterchange(), segment, processingStatus);
		processingStatus.setInInterchange(true);
		processingStatus.getStatusManager().startInterchange();
		checkProtocolData(processingStatus, segment.getNumber());
	}

	/**
	 * Closes the interchange at UNZ. Clearing the flag first sends any further segment into the
	 * after-UNZ branch of process(). UNZ values are checked against their definitions; then the
	 * control reference must equal the UNB one and the message count must equal the count read.
	 */
	private void stopInterchange(ProcessingStatus processingStatus, EdifactSegment segment) {
		processingStatus.setInInterchange(false);

		List<Data> datas = parseSegmentData(segment, configuration.getServiceSegmentConfigurationData("UNZ"), processingStatus);
		DataError.Errors errors = processingStatus.getErrors();

		checkDatas(datas, processingStatus.getInterchange().getDecimalChar(), segment.getNumber(), "UNZ", errors);

		String controlReference = getValue(datas, UNZ_CONTROL_REFERENCE_DATA_INDEX);
		String unbControlReference = processingStatus.getInterchange().getControlReference();
		// Null-safe equality: two nulls match, while one null against a value does not.
		if ((unbControlReference == null && controlReference != null) || (unbControlReference != null && !unbControlReference.equals(controlReference))) {
			errors.add(new DataError(DataError.InterchangeErrorCode.REFERENCES_DO_NOT_MATCH, segment.getNumber(), "UNZ", 1,
					"Datenaustauschreferenz im UNZ-Segment stimmt nicht mit der im UNB-Segment überein: '" + nullToEmpty(unbControlReference) + "' erwartet, aber '" + nullToEmpty(controlReference) +
							"' gefunden"));
		}

		String value = getValue(datas, UNZ_MESSAGE_COUNT_DATA_INDEX);
		// A missing count gives null, which Integer.parseInt rejects with NumberFormatException,
		// so it is reported as an invalid value just like non-numeric text. Example: a UNZ count
		// of 3 with 2 messages read gives a count mismatch.
		try {
			int messageCount = Integer.parseInt(value);
			int readMessageCount = processingStatus.getInterchange().getMessageCount();
			if (messageCount != readMessageCount) {
				errors.add(new DataError(DataError.InterchangeErrorCode.CONTROL_COUNT_DOES_NOT_MATCH_NUMBER_OF_INSTANCES_RECEIVED, segment.getNumber(), "UNZ", 0,
						"Falsche Nachrichtenanzahl im UNZ-Segment: " + messageCount + " erwartet, aber " + readMessageCount + " gefunden"));
			}
		} catch (NumberFormatException e) {
			errors.add(new DataError(DataError.InterchangeErrorCode.INVALID_VALUE, segment.getNumber(), "UNZ", 0,
					"Ungültiger Wert für die Nachrichtenanzahl im UNZ-Segment: '" + nullToEmpty(value) + "'"));
		}
	}

	/**
	 * Used only for error and log texts, so null values print as empty quotes.
	 */
	private String nullToEmpty(String s) {
		return s != null ? s : "";
	}

	/**
	 * Opens a message at UNH. It builds the message description from UNH and decides whether to
	 * ignore the message (unsupported type, no structure configuration or no message definition).
	 * The Message is created and registered in every case. A message that is not ignored is
	 * announced to the message processor, and the current segment group is set to its root group.
	 */
	private void startMessage(ProcessingStatus processingStatus, EdifactSegment segment) {
		Interchange interchange = processingStatus.getInterchange();
		// Resetting the ignore flag drops the decision made for the previous message.
		processingStatus.setInMessage(true);
		processingStatus.getStatusManager().startMessage();
		processingStatus.setIgnoreMessage(false);

		// At this point the current message status is null or still the previous message's, so a
		// proxy stands in for a description that can only be built from the values parsed below.
		Message.MessageDescriptionProxy messageDescriptionProxy = new Message.MessageDescriptionProxy();
		List<Data> datas = parseSegmentData(segment, configuration.getServiceSegmentConfigurationData("UNH"), processingStatus, messageDescriptionProxy);

		String referenceNumber = getValue(datas, UNH_MESSAGE_NUMBER_INDEX);
		String messageType = getValue(datas, UNH_MESSAGEDEF_INDEX, UNH_MESSAGEDEF_TYPE_COMPOSITE_INDEX);
		String messageTypeText = nullToEmpty(messageType);
		String edifactVersion = getValue(datas, UNH_MESSAGEDEF_INDEX, UNH_MESSAGEDEF_EDIFACT_VERSION_COMPOSITE_INDEX);
		String edifactRelease = getValue(datas, UNH_MESSAGEDEF_INDEX, UNH_MESSAGEDEF_EDIFACT_RELEASE_COMPOSITE_INDEX);

		String bdewVersion = getValue(datas, UNH_MESSAGEDEF_INDEX, UNH_MESSAGEDEF_BDEW_VERSION_COMPOSITE_INDEX);
		// Without that component of the message identifier, the overridable getDefaultBdewVersion
		// is asked; this class returns null.
		if (bdewVersion == null) {
			bdewVersion = getDefaultBdewVersion(messageType, edifactVersion, edifactRelease);
		}

		Message.MessageDescription messageDescription = new Message.MessageDescriptionImpl(referenceNumber,
		new MessageFormatImpl(messageType, edifactVersion, edifactRelease, bdewVersion));
		messageDescriptionProxy.setMessageDescription(messageDescription);

		Set<String> supportedMessageTypes = configuration.getSupportedMessageTypes();
		// An unsupported type marks the message as ignored; of the later checks, only the
		// duplicate reference number check still applies to it.
		if (!supportedMessageTypes.contains(messageType)) {
			processingStatus.getErrors().add(new DataError(DataError.MessageErrorCode.INVALID_VALUE, segment.getNumber(), messageDescription,
					"UNH", 1, 0, "Ungültiger Nachrichtentyp: '" + messageTypeText + "'"));
			processingStatus.setIgnoreMessage(true);
		} else {
			String syntaxIdentifier = interchange.getSyntax().getIdentifier();
			// Syntax UNOA is accepted for ORDCHG only; this error uses segment number -1 and does
			// not ignore the message.
			if ("UNOA".equals(syntaxIdentifier) && !"ORDCHG".equals(messageType)) {
				processingStatus.getErrors().add(new DataError(DataError.InterchangeErrorCode.SYNTAX_VERSION_OR_LEVEL_NOT_SUPPORTED, -1, "UNB", 0, 0,
						"Ungültige Syntax-Kennung: '" + syntaxIdentifier + "'"));
			}
		}

		ConfigurationMessage configurationMessage = null;

		if (!processingStatus.isIgnoreMessage()) {
			// The structure configuration is looked up by type, version and release; a miss
			// ignores the message.
			configurationMessage = configuration.getConfigurationMessage(messageType, edifactVersion, edifactRelease);
			if (configurationMessage == null) {
				log.warn("Ungültige EDIFACT-Version: '" + messageTypeText + ", " +
						nullToEmpty(edifactVersion) + "." + nullToEmpty(edifactRelease) + "'");
				processingStatus.getErrors().add(new DataError(DataError.MessageErrorCode.INVALID_VALUE, segment.getNumber(), messageDescription,
						"UNH", 1, "Ungültige EDIFACT-Version: '" + nullToEmpty(edifactVersion) + "." + nullToEmpty(edifactRelease) + "'"));
				processingStatus.setIgnoreMessage(true);
			}

			// These values are stored whenever the type is supported, even when the lookup above
			// just set the ignore flag, and each UNH overwrites the values of the previous
			// message.
			interchange.setUtilmdGroupId(getValue(datas, UNH_ASSOCIATION_REFERENCE_INDEX));
			interchange.setUtilmdGroupNumber(getValue(datas, UNH_TRANSMISSION_STATE_INDEX, UNH_TRANSMISSION_STATE_NUMBER_COMPOSITE_INDEX));
			interchange.setUtilmdBeginEndFlag(getValue(datas, UNH_TRANSMISSION_STATE_INDEX, UNH_TRANSMISSION_STATE_FLAG_COMPOSITE_INDEX));
		}

		// Reference numbers are collected across the whole file; a repeated one is reported, but
		// the message is still processed.
		if (processingStatus.containsReferenceNumber(referenceNumber)) {
			processingStatus.getErrors().add(new DataError(DataError.MessageErrorCode.DUPLICATE_DETECTED, segment.getNumber(), messageDescription, "UNH",
					"Gleiche Nachrichtenreferenznummer mehrfach in einer Datei gefunden: '" + referenceNumber + '"'));
		} else {
			processingStatus.addReferenceNumber(referenceNumber);
		}

		// The definition lookup uses type, release and the version from above, but not the EDIFACT
		// version. A missing definition ignores the message. An existing definition that is not
		// the current format version only adds an error.
		MessageDefinition messageDefinition = configuration.getMessageDefinition(messageType, edifactRelease, bdewVersion);
		if (!processingStatus.isIgnoreMessage() && (messageDefinition == null || !systemInfo.isCurrentFormatVersion(messageType, edifactVersion, edifactRelease, bdewVersion))) {
			log.warn("Die Nachricht benutzt eine ungültige BDEW-Version: '" + nullToEmpty(bdewVersion) + "'");
			processingStatus.getErrors().add(new DataError(DataError.MessageErrorCode.INVALID_VALUE, segment.getNumber(), messageDescription, "UNH", 1, 4,
					"Die Nachricht benutzt eine ungültige BDEW-Version: '" + nullToEmpty(bdewVersion) + "'"));
			if (messageDefinition == null) {
				processingStatus.setIgnoreMessage(true);
			}
		}

		// Logged for every message, ignored or not.
		StringBuilder versionString = new StringBuilder();
		versionString.append("Import-Nachrichtenversion: ").append(messageTypeText).append(" ").append(nullToEmpty(edifactVersion)).append(".").append(nullToEmpty(edifactRelease)).append(", ")
				.append(nullToEmpty(bdewVersion));
		if (messageDefinition != null) {
			String definitionVersion = messageDefinition.getDefinitionVersion();
			if (definitionVersion != null) {
				versionString.append(", ").append(definitionVersion);
			}
		}
		log.info(versionString.toString());

		// An ignored message gets no root group. configurationMessage is non-null whenever the
		// flag is clear, because a failed lookup sets the flag.
		SegmentGroup group0 = processingStatus.isIgnoreMessage() ? null : new SegmentGroup(configurationMessage.getParts());

		// Without a definition the message gets only the protocol table and no database columns.
		TablesStructure tablesStructure = TablesStructure.EMPTY_TABLES_STRUCTURE;
		// The inspector only runs when a definition exists; otherwise the message receives the
		// column list of an inspector that never ran.
		CollectDbColumnsInspector columnsInspector = new CollectDbColumnsInspector();
		if (messageDefinition != null) {
			tablesStructure = new TablesStructure(Direction.IMPORT, messageDefinition.getTables(), messageDefinition.getCheckIdentifiers());
			new SimpleInspection(messageDefinition.getGroup0()).inspectSimples(columnsInspector);
		}
		Message message = new Message(interchange, messageDescription, messageDefinition, tablesStructure, columnsInspector.getColumns(), group0, segment.getNumber());
		MessageProcessingStatus messageProcessingStatus = new MessageProcessingStatus(processingStatus, message);
		processingStatus.setCurrentMessageProcessingStatus(messageProcessingStatus);
		// Every message is registered with the interchange, ignored ones included.
		interchange.addMessage(message);

		if (!processingStatus.isIgnoreMessage()) {
			// The lookup table built in the constructor for exactly this definition.
			message.setSegmentDefinitions(segmentDefinitionsMap.get(messageDefinition));

			// The begin dispatch may flag an abort; the message is then closed with the cancel
			// flag and ignored at once.
			if (getMessageSegmentProcessor() != null) {
				getMessageSegmentProcessor().process(new BeginMessageDispatch(messageProcessingStatus));

				if (processingStatus.getStatusManager().isAbortMessage()) {
					getMessageSegmentProcessor().process(new EndMessageDispatch(messageProcessingStatus, true));
					processingStatus.setIgnoreMessage(true);
				}
			}

			// Set even if the begin dispatch just aborted the message; process() does not match
			// segments of an ignored message.
			processingStatus.setCurrentSegmentGroup(processingStatus.getCurrentMessageProcessingStatus().getMessage().getGroup0());
		}
	}

	/**
	 * Protected so a subclass can derive a default from type, version and release; this
	 * implementation supplies none.
	 */
	protected String getDefaultBdewVersion(String messageType, String edifactVersion, String edifactRelease) {
		return null;
	}

	/**
	 * Closes the current message. With a UNT segment it checks the segment count and the reference
	 * number. Without one (a new UNH arrived) it records the missing UNT unless the message is
	 * ignored. A message that is not ignored then gets its normal end dispatch.
	 */
	private void stopMessage(ProcessingStatus processingStatus, EdifactSegment segment, List<Data> datas) {
		processingStatus.setInMessage(false);

		if (segment != null) {
			String value = getValue(datas, UNT_SEGMENT_COUNT_DATA_INDEX);
			Message message = processingStatus.getCurrentMessageProcessingStatus().getMessage();
			try {
				int expectedSegmentCount = Integer.parseInt(value);
				// The count includes UNH and UNT. Example: UNH as segment 10 and UNT as segment 25
				// give 25 - 10 + 1 = 16.
				int segmentCount = segment.getNumber() - message.getStartSegmentNumber() + 1;
				if (expectedSegmentCount != segmentCount) {
					processingStatus.getErrors().add(new DataError(DataError.MessageErrorCode.CONTROL_COUNT_DOES_NOT_MATCH_NUMBER_OF_INSTANCES_RECEIVED, segment.getNumber(),
							message.getMessageDescription(), "UNT", 0,
							"Falsche Segmentanzahl im UNT-Segment: " + expectedSegmentCount + " erwartet, aber " + segmentCount + " gefunden."));
				}
			} catch (NumberFormatException e) {
				processingStatus.getErrors().add(new DataError(DataError.MessageErrorCode.INVALID_VALUE, segment.getNumber(), message.getMessageDescription(), "UNT", 0,
						"Ungültiger Wert für die Segmentanzahl im UNT-Segment: '" + nullToEmpty(value) + "'."));
			}

			String referenceNumber = getValue(datas, UNT_REFERENCE_NUMBER_DATA_INDEX);
			String unhReferenceNumber = message.getMessageDescription().getReferenceNumber();
			if ((unhReferenceNumber == null && referenceNumber != null) || (unhReferenceNumber != null && !unhReferenceNumber.equals(referenceNumber))) {
				processingStatus.getErrors().add(new DataError(DataError.MessageErrorCode.REFERENCES_DO_NOT_MATCH, segment.getNumber(), message.getMessageDescription(), "UNT", 1,
						"Nachrichtennummer im UNT-Segment stimmt nicht mit der im UNH-Segment überein: '" + nullToEmpty(unhReferenceNumber) + "' erwartet, aber '" + nullToEmpty(referenceNumber) +
								"' gefunden."));
			}
		} else if (!processingStatus.isIgnoreMessage()) {
			// Uses the number stored in process() for the segment being handled, which is the UNH
			// opening the next message.
			processingStatus.getErrors().add(new DataError(DataError.InterchangeErrorCode.MISSING, processingStatus.getCurrentSegmentNumber(), "UNT", "Erforderliches Segment fehlt: 'UNT'"));
		}

		// If the normal end flags an abort, a second end dispatch with the cancel flag follows.
		if (!processingStatus.isIgnoreMessage() && getMessageSegmentProcessor() != null) {
			getMessageSegmentProcessor().process(new EndMessageDispatch(processingStatus.getCurrentMessageProcessingStatus(), false));

			if (processingStatus.getStatusManager().isAbortMessage()) {
				getMessageSegmentProcessor().process(new EndMessageDispatch(processingStatus.getCurrentMessageProcessingStatus(), true));
			}
		}

		// Once cleared, later calls see no open message, such as the end-of-file check in
		// process(SegmentDispatch).
		processingStatus.setCurrentMessageProcessingStatus(null);
	}

	/**
	 * Parses UNB against the service configuration, checks each value's format and copies the
	 * envelope fields into the interchange. Partner details beyond the identifiers are filled in
	 * later by checkProtocolData.
	 */
	private void fillInterchange(Interchange interchange, EdifactSegment segment, ProcessingStatus processingStatus) {
		List<Data> datas = parseSegmentData(segment, configuration.getServiceSegmentConfigurationData("UNB"), processingStatus);
		DataError.Errors errors = processingStatus.getErrors();

		checkDatas(datas, interchange.getDecimalChar(), segment.getNumber(), "UNB", errors);

		interchange.setSyntax(new Interchange.Syntax(getValue(datas, SYNTAX_DATA_INDEX, SYNTAX_COMPOSITE_INDEX), getValue(datas, VERSION_DATA_INDEX, VERSION_COMPOSITE_INDEX)));
		interchange.setSender(new Partner(getValue(datas, SENDER_DATA_INDEX, SENDER_ID_COMPOSITE_INDEX), getValue(datas, SENDER_DATA_INDEX, SENDER_QUALIFIER_COMPOSITE_INDEX)));
		interchange.setRecipient(new Partner(getValue(datas, RECIPIENT_DATA_INDEX, RECIPIENT_ID_COMPOSITE_INDEX), getValue(datas, RECIPIENT_DATA_INDEX, RECIPIENT_QUALIFIER_COMPOSITE_INDEX)));
		interchange.setPreparationDateTime(new Interchange.PreparationDateTime(getValue(datas, PREPARATION_DATETIME_DATA_INDEX, PREPARATION_DATE_COMPOSITE_INDEX), getValue(datas, PREPARATION_DATETIME_DATA_INDEX, PREPARATION_TIME_COMPOSITE_INDEX)));
		interchange.setControlReference(getValue(datas, CONTROL_REFERENCE_DATA_INDEX));
		interchange.setApplicationReference(getValue(datas, APPLICATION_REFERENCE_DATA_INDEX));
		interchange.setSignature(getValue(datas, SIGNATURE_DATA_INDEX));
		interchange.setTestIndicator(getValue(datas, TEST_INDICATOR_DATA_INDEX));

		// The protocol entry gets the sender identification as read, before any partner lookup.
		interchange.getProtocolEntry().setSender(interchange.getSender().getIdentification());

		// A value of '1' is reported here, and checkProtocolData reports any other non-null value,
		// so every test indicator that is present yields exactly one error.
		if ("1".equals(interchange.getTestIndicator())) {
			errors.add(new DataError(DataError.InterchangeErrorCode.TEST_INDICATOR_NOT_SUPPORTED, segment.getNumber(), "UNB", 10, "Übertragungsdatei wurde als Test identifiziert."));
		}
	}

	/**
	 * Validates every simple value of an envelope segment. index counts entries of datas, a
	 * composite's simples are numbered from 0 in list order, and a composite without a simple list
	 * is skipped.
	 */
	private void checkDatas(List<Data> datas, char decimalChar, int segmentNumber, String segmentName, DataError.Errors errors) {
		ValueValidator validator = new ValueValidator();

		int index = 0;
		for (Data data : datas) {
			if (data instanceof Simple) {
				checkSimpleValue((Simple) data, segmentNumber, segmentName, index, 0, validator, decimalChar, errors);
			} else if (data instanceof Composite) {
				List<Simple> simples = ((Composite) data).getSimples();
				if (simples != null) {
					int compositeIndex=0;
					for (Simple simple : simples) {
						checkSimpleValue(simple, segmentNumber, segmentName, index, compositeIndex, validator, decimalChar, errors);
						compositeIndex++;
					}
				}
			}

			index++;
		}
	}

	/**
	 * An InvalidValueException becomes one INVALID_VALUE interchange error whose text names the
	 * value, type and size. Example: a variable-length definition of size 35 ends the text with
	 * 'max. 35'.
	 */
	private void checkSimpleValue(Simple simple,int segmentNumber, String segmentName, int index, int compositeIndex, ValueValidator validator, char decimalChar, DataError.Errors errors) {
		ValueDefinition valueDefinition = simple.getConfigurationElement().getDefinition();
		String value = simple.getValue();

		try {
			validator.check(value, valueDefinition, decimalChar, STRICT_VALUE_CHECK);
		} catch (InvalidValueException e) {
			StringBuilder builder = new StringBuilder();
			builder.append("Wert entspricht nicht der Definition: '").append(value).append("', Datentyp: ")
					.append(valueDefinition.getType()).append(", Länge: ");
			if (valueDefinition.isVariableLength()) {
				builder.append("max. ");
			}
			builder.append(valueDefinition.getSize());
			DataError dataError = new DataError(DataError.InterchangeErrorCode.INVALID_VALUE, segmentNumber, segmentName, index, compositeIndex, builder.toString());
			errors.add(dataError);
		}
	}

	/**
	 * Checks the interchange header after fillInterchange: syntax, partners, preparation date and
	 * time, earlier imports and test indicator. Each failed check adds an error, and the remaining
	 * checks still run.
	 */
	private void checkProtocolData(ProcessingStatus processingStatus, int segmentNumber) {
		Interchange interchange = processingStatus.getInterchange();

		// Syntax-Kennung und Syntax-Versionsnummer
		Interchange.Syntax syntax = interchange.getSyntax();
		// Only the syntax identifiers UNOA and UNOC pass; startMessage further limits UNOA to
		// ORDCHG messages.
		if (!"UNOA".equals(syntax.getIdentifier()) && !"UNOC".equals(syntax.getIdentifier())) {
			processingStatus.getErrors().add(new DataError(DataError.InterchangeErrorCode.SYNTAX_VERSION_OR_LEVEL_NOT_SUPPORTED, segmentNumber, "UNB", 0, 0,
					"Ungültige Syntax-Kennung: '" + syntax.getIdentifier() + "'"));
		}
		// The syntax version must be exactly the string '3'.
		if (!"3".equals(syntax.getVersionNumber())) {
			processingStatus.getErrors().add(new DataError(DataError.InterchangeErrorCode.SYNTAX_VERSION_OR_LEVEL_NOT_SUPPORTED, segmentNumber, "UNB", 0, 1,
					"Ungültige Syntax-Versionsnummer: '" + syntax.getVersionNumber() + "'"));
		}

		// Sender
		Partner sender = interchange.getSender();
		// Known means partner info exists and carries an ewsid; the lookup also stores the ewsid
		// and the own-organisation flag on the partner.
		boolean senderKnown = retreivePartnerInfo(sender);
		if (!senderKnown) {
			processingStatus.getErrors().add(new DataError(DataError.InterchangeErrorCode.UNKNOWN_INTERCHANGE_SENDER, segmentNumber, "UNB", 1, 0,
					"Absender unbekannt: '" + sender.getIdentification() + "'"));
		}

		// Empfänger
		Partner recipient = interchange.getRecipient();
		boolean receiverKnown = retreivePartnerInfo(recipient);
		// When isEditorModus holds and neither isMigration nor isMsconsWeiterleitung does, the
		// recipient must be known and be the own organisation. Otherwise it is enough that the
		// recipient is known and either partner is the own organisation.
		if (systemInfo.isEditorModus() && !systemInfo.isMigration() && !systemInfo.isMsconsWeiterleitung()) {
			if (!receiverKnown || !recipient.isOwnOrganisation()) {
				processingStatus.getErrors().add(new DataError(DataError.InterchangeErrorCode.INTERCHANGE_RECIPIENT_NOT_ACTUAL_RECIPIENT, segmentNumber, "UNB", 2, 0,
					"Empfänger ist nicht das eigene Unternehmen: '" + recipient.getIdentification() + "'"));
			}
		} else if (!receiverKnown || (!recipient.isOwnOrganisation() && !sender.isOwnOrganisation())) {
			processingStatus.getErrors().add(new DataError(DataError.InterchangeErrorCode.INTERCHANGE_RECIPIENT_NOT_ACTUAL_RECIPIENT, segmentNumber, "UNB", 2, 0,
				"Empfänger ist nicht das eigene Unternehmen: '" + recipient.getIdentification() + "'"));
		}

		// Dateierstellungsdatum und -zeit
		Interchange.PreparationDateTime preparationDateTime = interchange.getPreparationDateTime();
		// Date and time are checked in separate try blocks, so both can be reported.
		try {
            preparationDateTime.checkDate();
        } catch (ParseException e) {
            processingStatus.getErrors().add(new DataError(DataError.InterchangeErrorCode.INVALID_VALUE, segmentNumber, "UNB", 3, 0,
                    "Ungültiges Dateierstellungsdatum: '" + preparationDateTime.getDate() + "'"));
        }
        try {
            preparationDateTime.checkTime();
        } catch (ParseException e1) {
            processingStatus.getErrors().add(new DataError(DataError.InterchangeErrorCode.INVALID_VALUE, segmentNumber, "UNB", 3, 1,
                    "Ungültige Dateierstellungszeit: '" + preparationDateTime.getTime() + "'"));
        }

		// Skipped for a forced repeat import. The lookup uses the ewsid values that
		// retreivePartnerInfo stored on both partners above, so it has to run after the partner
		// checks.
		if (!interchange.getProtocolEntry().isForceRepeatedImport()) {
			// Dateireferenz
			Date lastImportedTime = getLastImportedTime(interchange.getControlReference(), interchange.getSender(), interchange.getRecipient());
			if (lastImportedTime != null) {
				String errortext = "Die Datei mit der Datenaustauschreferenz '" + interchange.getControlReference() + "' wurde bereits am " +
						DATE_FORMAT_FOR_LOG.format(lastImportedTime) + " importiert!";
				log.warn(errortext);
				processingStatus.getErrors().add(new DataError(DataError.InterchangeErrorCode.DUPLICATE_DETECTED, segmentNumber, "UNB", 4, errortext));
			}
		}

		// Test-Kennzeichen
		String testIndicator = interchange.getTestIndicator();
		// An absent test indicator passes; the value '1' was already reported in fillInterchange.
		if (testIndicator != null && !"1".equals(testIndicator)) {
			processingStatus.getErrors().add(new DataError(DataError.InterchangeErrorCode.INVALID_VALUE, segmentNumber, "UNB", 10, "Ungültiges Test-Kennzeichen: '" + testIndicator + "'"));
		}
	}

	/**
	 * Returns false without partner info. Otherwise it copies the ewsid and the own-organisation
	 * flag onto the partner and returns whether the ewsid is non-null, so info without an ewsid
	 * still sets the flag but counts as unknown.
	 */
	private boolean retreivePartnerInfo(Partner partner){
		SystemInfo.PartnerInfo partnerInfo = systemInfo.getPartnerInfo(partner.getIdentification());

		if(partnerInfo == null)
			return false;
		else {
			partner.setEwsid(partnerInfo.getEwsid());
			partner.setOwnOrganisation(partnerInfo.isOwnOrganisation());

			return partner.getEwsid() != null;
		}
	}

	/**
	 * checkProtocolData treats any non-null result as an earlier import of this file.
	 */
	private Date getLastImportedTime(String controlReference, Partner sender, Partner recipient) {
		return systemInfo.getLastImportedTime(controlReference, sender.getEwsid(), recipient.getEwsid());
	}

	/**
	 * Returns the value of the element at position index, or null when datas is null or too short,
	 * since absent trailing elements have no entry. The element there must be a Simple; a
	 * Composite would fail the cast.
	 */
	public static String getValue(List<Data> datas, int index) {
		if (datas == null || index >= datas.size()) {
			return null;
		}
		return ((Simple) datas.get(index)).getValue();
	}

	/**
	 * Reads component subIndex of a composite, or null when it is out of range. For a simple
	 * element only subIndex 0 or below returns its value, so component 0 can be read whether the
	 * element was parsed as a simple or a composite. Example: simple 'X' gives 'X' for 0 and null
	 * for 1.
	 */
	public static String getValue(List<Data> datas, int index, int subIndex) {
		if (datas == null || index >= datas.size()) {
			return null;
		}

		Data data = datas.get(index);
		if (data instanceof Composite) {
			List<Simple> simples = ((Composite) data).getSimples();
			if (subIndex >= 0 && subIndex < simples.size()) {
				return simples.get(subIndex).getValue();
			}
		} else if (subIndex > 0) {
			return null;
		} else {
			return ((Simple) data).getValue();
		}

		return null;
	}

	/**
	 * Uses the open message's description, or null while no message is open.
	 */
	private List<Data> parseSegmentData(EdifactSegment segment, List<? extends ConfigurationData> configurationDatas, ProcessingStatus processingStatus) {
		return parseSegmentData(segment, configurationDatas, processingStatus, getMessageDescription(processingStatus));
	}

	/**
	 * Turns the raw elements of a segment, each a list of component strings, into Data objects by
	 * walking the configuration by position. Errors are added only for UNB and UNZ. Elements
	 * absent from the input produce no entry, so datas can be shorter than the configuration.
	 * Present but empty elements produce an empty Simple or Composite, which keeps positions
	 * aligned.
	 */
	private List<Data> parseSegmentData(EdifactSegment segment, List<? extends ConfigurationData> configurationDatas, ProcessingStatus processingStatus, Message.MessageDescription messageDescription) {
		List<List<String>> stringDatas = segment.getData();
		// A segment without elements yields an empty list, and no mandatory-element check is made
		// for it.
		if (stringDatas == null || stringDatas.isEmpty()) {
			return Collections.emptyList();
		}

		boolean isInterchangeSegment = "UNB".equals(segment.getName()) || "UNZ".equals(segment.getName());

		List<Data> datas = new ArrayList<>(stringDatas.size());

		int index = 0;
		for (ConfigurationData configurationData : configurationDatas) {
			// Configured elements beyond the input get null and are treated as empty.
			List<String> stringData = index < stringDatas.size() ? stringDatas.get(index) : null;

			if (configurationData instanceof ConfigurationSimple) {
				// Components where a simple element is configured count only if a second or later
				// component is non-empty; for example, ['A', ''] still parses as the simple value
				// 'A'.
				boolean isCompositeAndNotEmptyAfterFirst = false;
				if (stringData != null && stringData.size() > 1) {
					int compositeIndex = 0;
					for (String s : stringData) {
						if (s != null && s.length() > 0 && compositeIndex > 0) {
							isCompositeAndNotEmptyAfterFirst = true;
							break;
						}
						compositeIndex++;
					}
				}

				String value;
				ConfigurationSimple configurationSimple = (ConfigurationSimple) configurationData;
				if (isCompositeAndNotEmptyAfterFirst) {
					if (isInterchangeSegment) {
						processingStatus.getErrors().add(createError(SegmentDataParseError.TOO_MANY_CONSTITUENTS, segment, index, processingStatus, messageDescription,
								"Datenelementgruppe statt eines einfachen Datenelements gefunden: " + segment.getName() + ", " + configurationData.getCode()));
					}

					// The first component stays the value for the mandatory check below. The
					// element is kept as an unconfigured composite whose first simple still
					// carries the configured simple, and trailing empty components are not added.
					value = stringData.get(0);
					int compositeIndex = 0;
					int lastNotNullCompositeIndex = 0;
					Composite composite = new Composite(Composite.NoConfigurationComposite);
					for (String s : stringData) {
						if (s != null && s.length() > 0) {
							while (lastNotNullCompositeIndex < compositeIndex) {
								composite.add(createSimple(null, lastNotNullCompositeIndex == 0 ? configurationSimple : Simple.NoConfigurationSimple,
										index, lastNotNullCompositeIndex));
								lastNotNullCompositeIndex++;
							}
							composite.add(createSimple(s, compositeIndex == 0 ? configurationSimple : Simple.NoConfigurationSimple,
									index, compositeIndex));

						}
						compositeIndex++;
					}

					datas.add(composite);
				} else {
					value = stringData != null && !stringData.isEmpty() ? stringData.get(0) : null;
					if (value == null || value.length() == 0) {
						// An empty element is kept only when its position exists in the input;
						// missing trailing elements add nothing.
						if (index < stringDatas.size()) {
							datas.add(createSimple(null, configurationSimple, index, -1));
						}
					} else {
						datas.add(createSimple(value, configurationSimple, index, -1));
					}
				}

				// Mandatory simple elements are checked only in UNB and UNZ.
				if ((value == null || value.length() == 0) && configurationSimple.isMandatory() && isInterchangeSegment) {
					processingStatus.getErrors().add(createError(SegmentDataParseError.MISSING, segment, index, processingStatus, messageDescription,
							"Erforderliches einfaches Datenelement fehlt: " + segment.getName() + ", " + configurationData.getCode()));
				}
			} else if (configurationData instanceof ConfigurationComposite) {
				ConfigurationComposite configurationComposite = (ConfigurationComposite) configurationData;
				// An absent or empty composite is an error only if it is mandatory and in UNB or
				// UNZ; a placeholder keeps its position when the element was present.
				if (stringData == null || stringData.isEmpty()) {
					if (configurationComposite.isMandatory() && isInterchangeSegment) {
						processingStatus.getErrors().add(createError(SegmentDataParseError.MISSING, segment, index, processingStatus, messageDescription,
								"Erforderliche Datenelementgruppe fehlt: " + segment.getName() + ", " + configurationData.getCode()));
					}

					if (index < stringDatas.size()) {
						datas.add(new Composite(configurationComposite));
					}
				} else {
					List<ConfigurationSimple> configurationCompositeSimples = configurationComposite.getSimples();
					Composite composite = new Composite(configurationComposite);

					int compositeIndex = 0;
					// In UNB or UNZ, a mandatory component missing from an optional composite is
					// reported only once a non-empty component shows the composite is used.
					// Example, with a mandatory first and an optional second component: ['', 'X']
					// reports component 0, while ['', ''] reports nothing.
					IndexedObject<ConfigurationSimple> firstMissingMandatorySimple = null;
					boolean notEmptySimpleFound = false;

					for (ConfigurationSimple configurationSimple : configurationCompositeSimples) {
						String value = compositeIndex < stringData.size() ? stringData.get(compositeIndex) : null;
						if (value == null || value.length() == 0) {
							if (configurationSimple.isMandatory()) {
								// Once the composite is known to be used, or when it is mandatory
								// itself, a missing mandatory component is reported at once.
								if (notEmptySimpleFound || configurationComposite.isMandatory()) {
									if (isInterchangeSegment) {
										processingStatus.getErrors().add(createError(SegmentDataParseError.MISSING, segment, index, compositeIndex, processingStatus,
												messageDescription, "Erforderliches Gruppendatenelement fehlt: " + segment.getName() + ", " + configurationData.getCode() +
														", " + configurationSimple.getCode()));
									}
								}

								if (!notEmptySimpleFound && !configurationComposite.isMandatory()) {
									firstMissingMandatorySimple = new IndexedObject<>(compositeIndex, configurationSimple);
								}
							}

							// Empty components inside the input are kept as empty simples;
							// configured components past the input's end are not added.
							if (compositeIndex < stringData.size()) {
								composite.add(createSimple(null, configurationSimple, index, compositeIndex));
							}
						} else {
							if (firstMissingMandatorySimple != null) {
								if (isInterchangeSegment) {
									processingStatus.getErrors().add(createError(SegmentDataParseError.MISSING, segment, index, firstMissingMandatorySimple.getIndex(), processingStatus,
											messageDescription, "Erforderliches Gruppendatenelement fehlt: " + segment.getName() + ", " + configurationData.getCode() +
													", " + firstMissingMandatorySimple.getSimple().getCode()));
								}
								firstMissingMandatorySimple = null;
							}

							composite.add(createSimple(value, configurationSimple, index, compositeIndex));
							notEmptySimpleFound = true;
						}

						compositeIndex++;
					}

					// More components than configured: UNB and UNZ report this, and the extras are
					// appended without configuration, empty ones only where a later one fills the
					// gap. Example: with two configured components, ['1', '2', '', 'Z'] appends an
					// empty simple at 2 and 'Z' at 3.
					if (stringData.size() > compositeIndex) {
						if (isInterchangeSegment) {
							processingStatus.getErrors()
									.add(createError(SegmentDataParseError.TOO_MANY_CONSTITUENTS, segment, index, processingStatus, messageDescription,
											"Zu viele Gruppendatenelemente in einer Datenelementgruppe gefunden: " + segment.getName() + ", " + configurationData.getCode()));
						}

						int lastNotNullIndex = compositeIndex;
						while (compositeIndex < stringData.size()) {
							String s = stringData.get(compositeIndex);
							if (s != null && s.length() > 0) {
								while (lastNotNullIndex < compositeIndex) {
									composite.add(createSimple(null, Simple.NoConfigurationSimple, index, lastNotNullIndex));
									lastNotNullIndex++;
								}
								composite.add(createSimple(s, Simple.NoConfigurationSimple, index, compositeIndex));
							}

							compositeIndex++;
						}
					}

					datas.add(composite);
				}
			}

			index++;
		}

		// Elements beyond the configuration give at most one TOO_MANY_CONSTITUENTS error per
		// segment (UNB and UNZ only); their values are still appended as unconfigured data.
		if (stringDatas.size() > index) {
			boolean errorReported = false;
			while (index < stringDatas.size()) {
				List<String> strings = stringDatas.get(index);
				if (strings != null && !strings.isEmpty()) {
					Composite composite = null;
					int compositeIndex = 0;
					int lastNotNullIndex = 0;

					Data additionalData;
					for (String s : strings) {
						if (s != null && s.length() > 0) {
							if (!errorReported) {
								if (isInterchangeSegment) {
									processingStatus.getErrors().add(new DataError(DataError.SegmentErrorCode.TOO_MANY_CONSTITUENTS, segment.getNumber(),
											messageDescription, getMessageSegmentNumber(processingStatus, segment), segment.getName(),
											"Zu viele Elemente im Segment gefunden: " + segment.getName()));
								}
								errorReported = true;
							}
							additionalData = null;

							// A one-component element becomes a Simple. A multi-component one
							// becomes an unconfigured Composite that is added to datas once, when
							// created, and then filled in place.
							if (strings.size() == 1) {
								additionalData = createSimple(s, Simple.NoConfigurationSimple, index, compositeIndex);
							} else {
								if (composite == null) {
									composite = new Composite(Composite.NoConfigurationComposite);
									additionalData = composite;
								}
								while (lastNotNullIndex < compositeIndex) {
									composite.add(createSimple(null, Simple.NoConfigurationSimple, index, lastNotNullIndex));
									lastNotNullIndex++;
								}
								composite.add(createSimple(s, Simple.NoConfigurationSimple, index, compositeIndex));
							}

							if (additionalData != null) {
								// Pads datas with empty simples up to this element's position, so
								// that getValue positions still match the input.
								while (datas.size() < index) {
									datas.add(createSimple(null, Simple.NoConfigurationSimple, index, compositeIndex));
								}

								datas.add(additionalData);
							}
						}
						compositeIndex++;
					}
				}

				index++;
			}
		}

		return datas;
	}

	/**
	 * Overload for errors about a whole element; the component index is -1.
	 */
	private DataError createError(SegmentDataParseError errorCode, EdifactSegment segment, int index, ProcessingStatus processingStatus,
			Message.MessageDescription messageDescription, String text) {
		return createError(errorCode, segment, index, -1, processingStatus, messageDescription, text);
	}

	/**
	 * Picks the error family from the segment name: UNB and UNZ get interchange codes, UNH and UNT
	 * message codes, and any other segment gets data element codes plus its number within the
	 * message.
	 */
	private DataError createError(SegmentDataParseError errorCode, EdifactSegment segment, int index, int compositeIndex, ProcessingStatus processingStatus,
	                              Message.MessageDescription messageDescription, String text) {
		if (!"UNB".equals(segment.getName()) && !"UNZ".equals(segment.getName())) {
			if (!"UNH".equals(segment.getName()) && !"UNT".equals(segment.getName())) {
				DataError.DataElementErrorCode dataErrorCode;
				switch (errorCode) {
					case MISSING:
						dataErrorCode = DataError.DataElementErrorCode.MISSING;
						break;
					case TOO_MANY_CONSTITUENTS:
						dataErrorCode = DataError.DataElementErrorCode.TOO_MANY_CONSTITUENTS;
						break;
					default:
						dataErrorCode = null;
				}
				return new DataError(dataErrorCode, segment.getNumber(), messageDescription, getMessageSegmentNumber(processingStatus, segment), segment.getName(),
						index, compositeIndex, text);
			} else {
				DataError.MessageErrorCode messageErrorCode;
				switch (errorCode) {
					case MISSING:
						messageErrorCode = DataError.MessageErrorCode.MISSING;
						break;
					case TOO_MANY_CONSTITUENTS:
						messageErrorCode = DataError.MessageErrorCode.TOO_MANY_CONSTITUENTS;
						break;
					default:
						messageErrorCode = null;
				}
				return new DataError(messageErrorCode, segment.getNumber(), messageDescription, segment.getName(), index,
						compositeIndex, text);
			}
		} else {
			DataError.InterchangeErrorCode interchangeErrorCode;
			switch (errorCode) {
				case MISSING:
					interchangeErrorCode = DataError.InterchangeErrorCode.MISSING;
					break;
				case TOO_MANY_CONSTITUENTS:
					interchangeErrorCode = DataError.InterchangeErrorCode.TOO_MANY_CONSTITUENTS;
					break;
				default:
					interchangeErrorCode = null;
			}
			return new DataError(interchangeErrorCode, segment.getNumber(), segment.getName(), index,
					compositeIndex, text);
		}
	}

	/**
	 * Position of the segment within its message, counting UNH as 1, or 1 when no message is
	 * given. Example: a message starting at segment 10 puts segment 14 at position 5.
	 */
	private int getMessageSegmentNumber(Message message, EdifactSegment segment) {
		if (message == null) {
			return 1;
		}
		return segment.getNumber() - message.getStartSegmentNumber() + 1;
	}

	private int getMessageSegmentNumber(ProcessingStatus processingStatus, EdifactSegment segment) {
		return getMessageSegmentNumber(getMessage(processingStatus), segment);
	}

	/**
	 * Null while no message is open, for example while UNB or UNZ is parsed.
	 */
	private Message.MessageDescription getMessageDescription(ProcessingStatus processingStatus) {
		Message message = getMessage(processingStatus);
		if (message == null) {
			return null;
		}
		return message.getMessageDescription();
	}

	private Message getMessage(ProcessingStatus processingStatus) {
		MessageProcessingStatus messageProcessingStatus = processingStatus.getCurrentMessageProcessingStatus();
		if (messageProcessingStatus == null) {
			return null;
		}
		return messageProcessingStatus.getMessage();
	}

	/**
	 * Element-level values are created with subIndex -1, components with their position inside the
	 * composite.
	 */
	private Simple createSimple(String value, ConfigurationSimple configurationSimple, int index, int subIndex) {
		return new Simple(value, configurationSimple, index, subIndex);
	}

	/**
	 * Single entry point. Begin, process and end dispatches are expected in that order for one
	 * interchange. Anything that is neither a process nor a begin dispatch is cast to an end
	 * dispatch.
	 */
	@Override
	public void process(SegmentDispatch segmentDispatch) {
		ProcessingStatus processingStatus = segmentDispatch.getProcessingStatus();
		try {
			if (segmentDispatch instanceof ProcessSegmentDispatch) {
				ProcessSegmentDispatch dispatch = (ProcessSegmentDispatch) segmentDispatch;
				process(processingStatus, dispatch.getSegment());
			} else if (segmentDispatch instanceof BeginInterchangeSegmentDispatch) {
				beginInterchange(processingStatus);
			} else {
				EndInterchangeSegmentDispatch dispatch = (EndInterchangeSegmentDispatch) segmentDispatch;
				if (dispatch.isCancel()) {
					cancelInterchange(processingStatus);
				} else if (processingStatus.getCurrentMessageProcessingStatus() != null) {
					MessageProcessingStatus messageProcessingStatus = processingStatus.getCurrentMessageProcessingStatus();
					processingStatus.getErrors().add(new DataError(DataError.MessageErrorCode.MISSING, processingStatus.getCurrentSegmentNumber(), messageProcessingStatus.getMessage()
							.getMessageDescription(), "UNT", "Das abschließende UNT-Segment der letzten Nachricht der Nachrichtendatei fehlt."));
					cancelInterchange(processingStatus);
				} else {
					endInterchange(processingStatus);
				}
			}

			// After any dispatch, an abort flagged during handling ends the open message with the
			// cancel flag and marks it ignored. The ignore flag keeps it from being cancelled
			// twice.
			if (!processingStatus.isIgnoreMessage() && processingStatus.getStatusManager().isAbortMessage()) {
				if (getMessageSegmentProcessor() != null && processingStatus.getCurrentMessageProcessingStatus() != null) {
					getMessageSegmentProcessor().process(new EndMessageDispatch(processingStatus.getCurrentMessageProcessingStatus(), true));
				}
				processingStatus.setIgnoreMessage(true);
			}
		} catch (RuntimeException e) {
			// A runtime failure in any step is logged and aborts the interchange instead of
			// reaching the caller.
			log.error("Fatal error in InterchangeSegmentProcessor", e);
			// Abbruch der Datei
			processingStatus.getStatusManager().abortInterchange(processingStatus.getInterchange(), "RuntimeException in InterchangeSegmentProcessor", e);
		}
	}

}
