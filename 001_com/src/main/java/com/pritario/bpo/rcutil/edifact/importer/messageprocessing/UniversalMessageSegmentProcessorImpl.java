/*
 * Checks each segment of an incoming EDIFACT message against its configured definitions and
 * arranges the segments into a tree of value records for a record builder. The public dispatch
 * method routes begin, segment and end or cancel events to private handlers. For each segment,
 * findSegmentDefinition picks the best-scoring definition. The segment then updates the group
 * status, resolves NAD sender or recipient partners and may flag MSCONS messages to be ignored. It
 * is placed on the value-record stack, and its data elements are checked one by one, with each
 * finding added to the message's error list. At the end of a message, the root of that stack goes
 * to the RecordBuilder together with a callback that clears the stack.
 */
package com.pritario.bpo.rcutil.edifact.importer.messageprocessing;

import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.DTM_FORMAT;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.DTM_QUALIFIER;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.DTM_VALUE;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.LOC_QUALIFIER;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.NAD_CODE;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.NAD_ID;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.NAD_QUALIFIER;
import static com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants.PIA_OBIS;

import com.pritario.bpo.rcutil.edifact.bdewconfig.CompositeDefinition;
import com.pritario.bpo.rcutil.edifact.bdewconfig.DataDefinition;
import com.pritario.bpo.rcutil.edifact.bdewconfig.GroupDefinition;
import com.pritario.bpo.rcutil.edifact.bdewconfig.SegmentDefinition;
import com.pritario.bpo.rcutil.edifact.bdewconfig.SimpleDefinition;
import com.pritario.bpo.rcutil.edifact.importer.error.DataError;
import com.pritario.bpo.rcutil.edifact.importer.error.DataError.DataElementErrorCode;
import com.pritario.bpo.rcutil.edifact.importer.error.DataError.Errors;
import com.pritario.bpo.rcutil.edifact.importer.error.DataError.MessageErrorCode;
import com.pritario.bpo.rcutil.edifact.importer.error.DataError.SegmentErrorCode;
import com.pritario.bpo.rcutil.edifact.importer.model.Composite;
import com.pritario.bpo.rcutil.edifact.importer.model.Data;
import com.pritario.bpo.rcutil.edifact.importer.model.Message;
import com.pritario.bpo.rcutil.edifact.importer.model.Message.SegmentKey;
import com.pritario.bpo.rcutil.edifact.importer.model.Partner;
import com.pritario.bpo.rcutil.edifact.importer.model.Segment;
import com.pritario.bpo.rcutil.edifact.importer.model.Simple;
import com.pritario.bpo.rcutil.edifact.importer.recordbuilding.DateTimeFormat;
import com.pritario.bpo.rcutil.edifact.importer.recordbuilding.RecordBuilder;
import com.pritario.bpo.rcutil.edifact.importer.system.SystemInfo;
import com.pritario.bpo.rcutil.edifact.importer.valuerecord.ValueRecord;
import com.pritario.bpo.rcutil.edifact.shared.InvalidValueException;
import com.pritario.bpo.rcutil.edifact.shared.ValueDefinition;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UniversalMessageSegmentProcessorImpl implements MessageSegmentProcessor {

  private static final Logger log = LoggerFactory.getLogger(UniversalMessageSegmentProcessorImpl.class);

  /**
   * Passed as the third argument of every SimpleDefinition.checkFormat call made here.
   */
  private static final boolean STRICT_VALUE_CHECK = false;

  private final SystemInfo systemInfo;
  private RecordBuilder recordBuilder;

  public UniversalMessageSegmentProcessorImpl(SystemInfo systemInfo, RecordBuilder recordBuilder) {
    this.systemInfo = systemInfo;
    this.recordBuilder = recordBuilder;
  }

  /**
   * Copies the EWS id and own-organisation flag from the system's partner lookup onto the partner.
   * Returns true only when the lookup found an entry and that entry gave a non-null EWS id.
   */
  private boolean retreivePartnerInfo(Partner partner) {
    SystemInfo.PartnerInfo partnerInfo = systemInfo.getPartnerInfo(partner.getIdentification());
    if (partnerInfo == null) {
      return false;
    }
    partner.setEwsid(partnerInfo.getEwsid());
    partner.setOwnOrganisation(partnerInfo.isOwnOrganisation());
    return partner.getEwsid() != null;
  }

  private void beginMessage(MessageProcessingStatus processingStatus) {
    Message message = processingStatus.getMessage();
    log.debug("Begin message, reference number: '" + nullToEmpty(message.getMessageDescription().getReferenceNumber()) + "'");
  }

  /**
   * Handles one segment in this order: pick its definition, update group status, resolve partners,
   * apply MSCONS ignore rules, place it in the value-record tree, then check each data element.
   * The tree placement must happen before the element checks, because processElement marks
   * storable values on the segment at the top of the value-record stack.
   */
  private void process(MessageProcessingStatus messageProcessingStatus, Segment segment, int segmentIndex) {

    Message message = messageProcessingStatus.getMessage();
    Errors errors = messageProcessingStatus.getErrors();

    // The UNH and UNT envelope segments report errors with MessageErrorCode and without a position
    // relative to the message start.
    boolean isMessageSegment = "UNH".equals(segment.getName()) || "UNT".equals(segment.getName());
    SegmentDefinition segmentDefinition = findSegmentDefinition(message.getSegmentDefinitions(), segment,
        messageProcessingStatus.getCurrentGroupStatus());

    if (segmentDefinition == null) {

      // The relative position is segmentIndex minus the message's start segment number plus 1. For
      // example, a start of 5 and an index of 7 give 3. The same formula is used for every
      // non-envelope error below.
      errors.add(new DataError(SegmentErrorCode.NOT_SUPPORTED_IN_THIS_POSITION, segmentIndex, message.getMessageDescription(), segmentIndex
          - message.getStartSegmentNumber() + 1, segment.getName(), "Segment kann an dieser Stelle nicht verarbeitet werden: '"
          + segment.getName() + "'"));

      // An unmatched segment is reported and then dropped. It never reaches the group status or
      // the value records.
      return;
    }

    segment.setSegmentDefinition(segmentDefinition);
    // Group status is updated before any value record is built, so a later segment's
    // findSegmentDefinition sees this segment's group as current.
    messageProcessingStatus.getCurrentGroupStatus().setCurrentSegmentDefinition(segment, segmentDefinition, segmentIndex, errors);

    if ("NAD".equals(segment.getName())) {

      String nadIdentifier = segment.getValue(NAD_ID);
      String nadResponsibilityCode = segment.getValue(NAD_CODE);

      // The switch works on a String, so a NAD segment with no qualifier value throws
      // NullPointerException. The dispatch method then turns that into an interchange abort.
      switch (segment.getValue(NAD_QUALIFIER)) {
      case "MS":
        // The partner is set on the message even when its identification or code is missing or
        // unknown. Only the lookup and the error depend on both values being present.
        Partner sender = new Partner(nadIdentifier, nadResponsibilityCode);
        message.setSender(sender);
        if (nadIdentifier != null && nadResponsibilityCode != null) {
          if (!retreivePartnerInfo(sender)) {
            // The error points at data element 1, component 0 of the NAD segment.
            errors.add(new DataError(DataElementErrorCode.INVALID_VALUE, segmentIndex, message.getMessageDescription(), segmentIndex
                - message.getStartSegmentNumber() + 1, segment.getName(), 1, 0, "Unbekannter Absender im NAD+MS-Segment: "
                + sender.getIdentification() + "::" + sender.getQualifier()));
          } else {
            message.setSender(sender);
            // The interchange sender is replaced only while it has no EWS id. A resolved partner
            // always has one, so the first message that resolves a sender fixes it for the whole
            // interchange.
            if (messageProcessingStatus.getInterchange().getSender().getEwsid() == null) {
              messageProcessingStatus.getInterchange().setSender(sender);
            }
          }
        }
        break;
      case "MR":
        Partner recipient = new Partner(nadIdentifier, nadResponsibilityCode);
        message.setRecipient(recipient);
        if (nadIdentifier != null && nadResponsibilityCode != null) {
          if (!retreivePartnerInfo(recipient)) {
            errors.add(new DataError(DataElementErrorCode.INVALID_VALUE, segmentIndex, message.getMessageDescription(), segmentIndex
                - message.getStartSegmentNumber() + 1, segment.getName(), 1, 0, "Unbekannter Empfänger im NAD+MR-Segment: "
                + recipient.getIdentification()));
          } else {
            message.setRecipient(recipient);
            // Follows the same rule as the sender: the first resolved recipient is kept for the
            // interchange.
            if (messageProcessingStatus.getInterchange().getRecipient().getEwsid() == null) {
              messageProcessingStatus.getInterchange().setRecipient(recipient);
            }
          }
        }
        break;

      default:
        // skip
      }

    }

    // Ignoring a message only sets a flag. The current segment is still processed, and the flag
    // reaches the RecordBuilder when the message is closed.
    if ("MSCONS".equals(message.getMessageDescription().getMessageFormat().getType())) {
      // A LOC segment with qualifier Z04 marks the message as a MaBiS load profile. This is
      // skipped only when the system is configured not to import those.
      if (!systemInfo.isImportMabisLastgang() && "LOC".equals(segment.getName()) && "Z04".equals(segment.getValue(LOC_QUALIFIER))) {
        messageProcessingStatus.ignoreMessage("MaBiS-Lastgang");
      } else if (systemInfo.isAbortOnSummenlastgang() && "PIA".equals(segment.getName())
          && systemInfo.isObisSummenlastgang(segment.getValue(PIA_OBIS))) {
        messageProcessingStatus.ignoreMessage("Summen-Lastgang");
      }
    }

    // The top of the stack is the record that receives segments. The bottom is the root record
    // created by the message's first segment.
    Deque<ValueRecord> valueRecordStack = messageProcessingStatus.getCurrentValueRecords();
    ValueRecord currentValueRecord = valueRecordStack.peek();

    // An empty stack means this is the first matched segment of the message, so it becomes the
    // root record.
    if (currentValueRecord == null) {
      valueRecordStack.push(new ValueRecord(segmentDefinition));

    } else if (segmentDefinition.equals(currentValueRecord.getCreatingSegmentDefinition())) {
      addValueRecordAtSameLevel(valueRecordStack, new ValueRecord(segmentDefinition));

    } else {

      // ValueRecord-Stack bis zur gemeinsamen Elterngruppe des neuen Segments abbauen
      boolean found = null != adjustValueRecordStackToParent(segmentDefinition, valueRecordStack);

      // When no enclosing group was found, the helper has popped every record. The segment is then
      // logged and skipped without any element checks.
      if (!found) {
        log.warn("Neues Segment '" + segmentDefinition.getName() + "(" + segmentIndex + ")' kann nicht in die ValueRecord-Struktur eingeordnet werden.");
        return;
      }

      // When no new record is needed, the segment is added to the record left on top by the stack
      // adjustment.
      if (needToCreateNewValueRecord(segment, segmentDefinition)) {

        // After the adjustment, the top may already have been created by this definition, so a new
        // record replaces it as a sibling.
        if (segmentDefinition.equals(valueRecordStack.peek().getCreatingSegmentDefinition())) {
          addValueRecordAtSameLevel(valueRecordStack, new ValueRecord(segmentDefinition));
        } else {
          addSubValueRecord(valueRecordStack, new ValueRecord(segmentDefinition));
        }
      }
    }

    valueRecordStack.peek().addSegment(segment);

    List<Data> datas = segment.getDatas();
    List<DataDefinition> dataDefinitions = segmentDefinition.getDataDefinitions();

    // Surplus elements are only reported. The loop below runs over the defined elements, so the
    // extra ones are never checked or stored.
    if (datas.size() > dataDefinitions.size()) {

      if (isMessageSegment) {
        errors.add(new DataError(MessageErrorCode.TOO_MANY_CONSTITUENTS, segmentIndex, message.getMessageDescription(), segment.getName(),
            "Zu viele Elemente im Segment gefunden: " + segment.getName()));
      } else {
        errors.add(new DataError(SegmentErrorCode.TOO_MANY_CONSTITUENTS, segmentIndex, message.getMessageDescription(), segmentIndex
            - message.getStartSegmentNumber() + 1, segment.getName(), "Zu viele Elemente im Segment gefunden: " + segment.getName()));
      }
    }

    for (int i = 0; i < dataDefinitions.size(); i++) {

      // Trailing elements missing from the segment are treated as null, so mandatory checks still
      // fire for them.
      Data data = i < datas.size() ? datas.get(i) : null;

      DataDefinition dataDefinition = dataDefinitions.get(i);

      if (dataDefinition instanceof SimpleDefinition) {

        SimpleDefinition simpleDefinition = (SimpleDefinition) dataDefinition;

        Simple simple;

        // A composite in a simple position is reported, and then only its first component is
        // checked.
        if (data instanceof Composite) {

          if (isMessageSegment) {
            errors.add(new DataError(MessageErrorCode.TOO_MANY_CONSTITUENTS, segmentIndex, message.getMessageDescription(), segment.getName(),
                i, "Datenelementgruppe statt eines einfachen Datenelements gefunden: " + segment.getName() + ", " + i));
          } else {
            errors.add(new DataError(DataElementErrorCode.TOO_MANY_CONSTITUENTS, segmentIndex, message.getMessageDescription(), segmentIndex
                - message.getStartSegmentNumber() + 1, segment.getName(), i, "Datenelementgruppe statt eines einfachen Datenelements gefunden: "
                + segment.getName() + ", " + i));
          }

          simple = ((Composite) data).getSimple(0);

        } else {

          // When data is null, simple stays null and processElement treats the element as absent.
          simple = (Simple) data;
        }

        processElement(messageProcessingStatus, simple, message, segment, segmentIndex, i, 0, simpleDefinition, errors, false, isMessageSegment);

      } else {
        Composite composite = data instanceof Composite ? (Composite) data : null;
        // A plain simple value in a composite position is treated as a composite with a single
        // component.
        List<Simple> simples = composite != null ? composite.getSimples() : data != null ? Collections.singletonList((Simple) data) : null;

        CompositeDefinition compositeDefinition = (CompositeDefinition) dataDefinition;

        // An optional composite that is absent or has only null components is skipped entirely, so
        // its mandatory components are not reported as missing.
        if (compositeDefinition.isMandatory() || !isEmpty(simples)) {

          List<SimpleDefinition> simpleDefinitions = compositeDefinition.getSimpleDefinitions();
          if (simples != null && simples.size() > simpleDefinitions.size()) {

            if (isMessageSegment) {
              errors.add(new DataError(MessageErrorCode.TOO_MANY_CONSTITUENTS, segmentIndex, message.getMessageDescription(), segment.getName(), i,
                  "Zu viele Gruppendatenelemente in einer Datenelementgruppe gefunden: " + segment.getName() + ", " + i));
            } else {
              errors
                  .add(new DataError(DataElementErrorCode.TOO_MANY_CONSTITUENTS, segmentIndex, message.getMessageDescription(), segmentIndex
                      - message.getStartSegmentNumber() + 1, segment.getName(), i,
                      "Zu viele Gruppendatenelemente in einer Datenelementgruppe gefunden: " + segment.getName() + ", " + i));
            }
          }

          for (int j = 0; j < simpleDefinitions.size(); j++) {

            SimpleDefinition simpleDefinition = simpleDefinitions.get(j);
            // Components missing at the end of the composite are passed as null, so they can still
            // be reported as missing.
            Simple simple = simples != null && j < simples.size() ? simples.get(j) : null;

            processElement(messageProcessingStatus, simple, message, segment, segmentIndex, i, j, simpleDefinition, errors, true, isMessageSegment);
          }

        }

      }
    }

  }

  /**
   * Returns true when the list is null, empty or holds only null entries.
   */
  private boolean isEmpty(List<Simple> simples) {
    if (simples == null || simples.isEmpty()) {
      return true;
    }

    for (Simple simple : simples) {
      if (simple != null) {
        return false;
      }
    }
    return true;
  }

  /**
   * Pops records until the top record's group encloses the new segment's definition, and returns
   * that group. First, a top record created by a repeatable segment (maxRepeat > 1) is always
   * closed. Then, at each level, the new definition's ancestor chain is searched for the parent
   * group of the top record's creating definition. For example, if the top record came from a
   * segment in group G1 and the new segment lies in G2, with both groups under G0, the G1 record
   * is popped and G0 is returned. The method returns null once the stack is empty.
   */
  private GroupDefinition adjustValueRecordStackToParent(SegmentDefinition segmentDefinition, Deque<ValueRecord> valueRecordStack) {
    if (valueRecordStack.peek().getCreatingSegmentDefinition().getMaxRepeat() > 1) {
      valueRecordStack.pop();
    }
    do {
      GroupDefinition oldGroupDefinition = valueRecordStack.peek().getCreatingSegmentDefinition().getParent();

      GroupDefinition groupDefinition = segmentDefinition.getParent();
      while (groupDefinition != null && !groupDefinition.equals(oldGroupDefinition)) {
        groupDefinition = groupDefinition.getParent();
      }

      if (groupDefinition != null) {
        return groupDefinition;
      }

      valueRecordStack.pop();
    } while (!valueRecordStack.isEmpty());

    return null;
  }

  /**
   * Links the new record as a child of the current top, if there is one, and makes it the new top.
   */
  private ValueRecord addSubValueRecord(Deque<ValueRecord> valueRecordStack, ValueRecord valueRecord) {
    ValueRecord parent = valueRecordStack.peek();
    if (parent != null) {
      parent.addValueRecord(valueRecord);
    }
    valueRecordStack.push(valueRecord);
    return valueRecord;
  }

  /**
   * Pops the current top so that the new record becomes a child of the record beneath it, which
   * makes it a sibling of the popped one. If the popped record was the only one, the new record is
   * pushed without a parent.
   */
  private ValueRecord addValueRecordAtSameLevel(Deque<ValueRecord> valueRecordStack, ValueRecord valueRecord) {
    valueRecordStack.pop();
    addSubValueRecord(valueRecordStack, valueRecord);
    return valueRecord;
  }

  /**
   * Because && binds tighter than ||, this is true for a repeatable segment, or for a
   * group-trigger segment whose group can repeat.
   */
  private boolean needToCreateNewValueRecord(Segment segment, SegmentDefinition segmentDefinition) {
    return segmentDefinition.getMaxRepeat() > 1 || segment.getConfigurationSegment().isGroupTrigger()
        && segmentDefinition.getParent().getMaxRepeat() > 1;
  }

  /**
   * Binds the element definition to the value, then reports a missing mandatory value, a format
   * error, a disallowed value or an invalid date. Finally, it marks the element position as
   * storable on the current segment. Only one of the three kinds of error — missing, format,
   * disallowed — is reported, in that order of precedence.
   */
  private void processElement(MessageProcessingStatus processingStatus, Simple simple, Message message, Segment segment, int segmentIndex, int index,
      int compositeIndex, SimpleDefinition simpleDefinition, Errors errors, boolean inComposite, boolean isMessageSegment) {

    String value;

    if (simple != null) {

      simple.setSimpleDefinition(simpleDefinition);
      value = simple.getValue();

    } else {
      value = null;
    }

    // A missing mandatory element is reported and nothing is stored. An absent optional element
    // still goes through checkFormat and isAllowedValue with a null value.
    if (value == null && simpleDefinition.isMandatory()) {

      if (isMessageSegment) {
        errors.add(new DataError(MessageErrorCode.MISSING, segmentIndex, message.getMessageDescription(), segment.getName(), index,
            inComposite ? compositeIndex : -1, "Erforderliches Element fehlt"));
      } else {
        errors.add(new DataError(DataElementErrorCode.MISSING, segmentIndex, message.getMessageDescription(), segmentIndex
            - message.getStartSegmentNumber() + 1, segment.getName(), index, inComposite ? compositeIndex : -1, "Erforderliches Element fehlt"));
      }
    } else {

      InvalidValueException invalidValueException;

      // The decimal character comes from the interchange, so numeric formats are checked against
      // the separator that the sender declared.
      if ((invalidValueException = simpleDefinition.checkFormat(value, message.getInterchange().getDecimalChar(), STRICT_VALUE_CHECK)) != null) {

        ValueDefinition valueDefinition = simpleDefinition.getValueDefinition();

        StringBuilder builder = new StringBuilder();
        builder.append("Wert entspricht nicht der Definition: '").append(value).append("', Datentyp: ").append(valueDefinition.getType())
            .append(", Länge: ");
        if (valueDefinition.isVariableLength()) {
          builder.append("max. ");
        }
        builder.append(valueDefinition.getSize());

        // The detailed error code derived from the exception is used only for non-envelope
        // segments. UNH and UNT always get INVALID_VALUE.
        DataElementErrorCode errorCode = DataError.getDataElementErrorCode(invalidValueException);

        if (isMessageSegment) {
          errors.add(new DataError(MessageErrorCode.INVALID_VALUE, segmentIndex, message.getMessageDescription(), segment.getName(), index,
              inComposite ? compositeIndex : -1, builder.toString()));
        } else {
          errors.add(new DataError(errorCode, segmentIndex, message.getMessageDescription(), segmentIndex - message.getStartSegmentNumber() + 1,
              segment.getName(), index, inComposite ? compositeIndex : -1, builder.toString()));
        }

        // A value that is too long is replaced locally by the cut value, and the DTM checks below
        // use that replacement.
        if (InvalidValueException.Reason.TOO_LONG == invalidValueException.getReason()) {
          value = invalidValueException.getCuttedValue();
        }

      } else if (!simpleDefinition.isAllowedValue(value)) {

        if (isMessageSegment) {
          errors.add(new DataError(MessageErrorCode.INVALID_VALUE, segmentIndex, message.getMessageDescription(), segment.getName(), index,
              inComposite ? compositeIndex : -1, "Ungültiger Qualifier: '" + value + "'"));
        } else {
          errors.add(new DataError(DataElementErrorCode.INVALID_VALUE, segmentIndex, message.getMessageDescription(), segmentIndex
              - message.getStartSegmentNumber() + 1, segment.getName(), index, inComposite ? compositeIndex : -1, "Ungültiger Qualifier: '" + value
              + "'"));
        }
      }

      if (value != null) {

        // Only the date/time value position of a DTM segment is validated, and that check uses the
        // format code taken from the same segment.
        if ("DTM".equals(segment.getName()) && DTM_VALUE.matches(index, compositeIndex)) {

          String messageType = message.getMessageDescription().getMessageFormat().getType();
          String formatCode = segment.getValue(DTM_FORMAT);

          // An invalid date value is only reported. The time-zone derivation below runs only when
          // the value is valid.
          if (!DateTimeFormat.getInstance().isValid(value, formatCode)) {

            if (isMessageSegment) {
              errors.add(new DataError(MessageErrorCode.INVALID_VALUE, segmentIndex, message.getMessageDescription(), segment.getName(), index,
                  inComposite ? compositeIndex : -1, "Ungültiger Zeit-/Datumswert für Code " + formatCode + ": '" + value + "'"));
            } else {
              errors.add(new DataError(DataElementErrorCode.INVALID_VALUE, segmentIndex, message.getMessageDescription(), segmentIndex
                  - message.getStartSegmentNumber() + 1, segment.getName(), index, inComposite ? compositeIndex : -1, "Ungültiger Zeit-/Datumswert für Code "
                  + formatCode + ": '" + value + "'"));
            }
          }

          else if ("UTILMD".equals(messageType)) {
            // Zeitzone setzen
            if ("735".equals(segment.getValue(DTM_QUALIFIER))) {
              // Abweichung zur UTC in Stunden und Minuten, HHMM
              DecimalFormat format = new DecimalFormat("+0000;-0000");
              // The pattern parses a signed HHMM number. For example, "+0130" gives 130, which
              // splits into 1 hour and 30 minutes (+01:30). "-0230" gives -230, which splits into
              // -2 and -30, because Java's / and % keep the sign, as ZoneOffset.ofHoursMinutes
              // requires.
              ZoneId timeZone;
              try {
                Integer diff = format.parse(value).intValue();
                int diffHours = diff / 100;
                int diffMinutes = diff % 100;
                // Out-of-range hours or minutes take the same path as a parse failure, falling
                // back to Europe/Berlin.
                if (Math.abs(diffMinutes) > 59 || Math.abs(diffHours) > 23) {
                  throw new ParseException("UTC offset hours or minutes out of range: " + value, 0);
                }
                // With an empty prefix, ZoneId.ofOffset returns the ZoneOffset itself.
                timeZone = ZoneId.ofOffset("", ZoneOffset.ofHoursMinutes(diffHours, diffMinutes));
              } catch (ParseException e) {
                log.warn("Ungültiger Wert für die Abweichung zur UTC (DTM+735): '" + value + "'");
                // Fallback
                timeZone = ZoneId.of("Europe/Berlin");
              }
              // The derived zone, or the fallback, is stored on the message for later record
              // building.
              message.setTimeZone(timeZone);
            }
          }

          else if ("ORDCHG".equals(messageType)) {
            // Zeitzone setzen
            if ("Z05".equals(segment.getValue(DTM_QUALIFIER))) {
              // Abweichung zur UTC in Stunden
              DecimalFormat format = new DecimalFormat("0");
              ZoneId timeZone;
              try {
                // The value is a whole number of hours. For example, "2" gives +02:00. Values
                // below -12 or above 14 fall back to Europe/Berlin.
                Integer diff = format.parse(value).intValue();
                if (diff < -12 || diff > 14) {
                  throw new ParseException("UTC offset hours out of range: " + value, 0);
                }
                timeZone = ZoneId.ofOffset("", ZoneOffset.ofHours(diff));
              } catch (ParseException e) {
                log.warn("Ungültiger Wert für die Abweichung zur UTC (DTM+Z05): '" + value + "'");
                // Fallback
                timeZone = ZoneId.of("Europe/Berlin");
              }
              message.setTimeZone(timeZone);
            }
          }
        }

        // Only non-null values are marked. The top of the value-record stack is the record that
        // received this segment in process.
        processingStatus.getCurrentValueRecords().peek().getCurrentSegment().addStorable(index, compositeIndex);
      }
    }
  }

  /**
   * Looks up candidate definitions by the segment's configuration group and segment name, and
   * keeps only those reachable from the current group status. Each remaining candidate is scored
   * by how well the segment's values hit the definition's allowed values. The best score wins, and
   * null is returned when no candidate survives the filter.
   */
  private SegmentDefinition findSegmentDefinition(Map<SegmentKey, List<SegmentDefinition>> segmentDefinitions, Segment segment,
      CurrentGroupStatus currentGroupStatus) {

    Collection<SegmentDefinition> definitions = segmentDefinitions.get(new Message.SegmentKey(segment.getSegmentGroup().getConfigurationGroup()
        .getGroup(), segment.getName()));

    if (definitions == null) {
      return null;
    }

    Collection<SegmentMatchingPriority> segmentMatchingPriorities = new ArrayList<>(definitions.size());
    List<Data> values = segment.getDatas();

    for (SegmentDefinition definition : definitions) {

      // A segment that does not start a group must have its definition among the parts of the
      // current group or one of that group's ancestors.
      if (!segment.getConfigurationSegment().isGroupTrigger()) {
        GroupDefinition group = currentGroupStatus.getCurrentGroupDefinition();
        while (group != null && !group.getPartDefinitions().contains(definition)) {
          group = group.getParent();
        }
        if (group == null) {
          continue;
        }
      } else {
        // A group-trigger definition's parent is the group it starts. That group's own parent must
        // already hold data in the current group status.
        if (!currentGroupStatus.containsGroupDataFor(definition.getParent().getParent())) {
          continue;
        }
      }

      int valueCount = values.size();

      // Every candidate that passes the filter is scored, even if none of its values match.
      SegmentMatchingPriority segmentMatchingPriority = new SegmentMatchingPriority(definition);
      segmentMatchingPriorities.add(segmentMatchingPriority);

      List<DataDefinition> dataDefinitions = definition.getDataDefinitions();

      int index = 0;

      for (DataDefinition dataDefinition : dataDefinitions) {

        int compositeIndex;
        Data data;

        // Scoring stops at the last data element actually present. Definitions with more elements
        // are not penalised for the ones that are missing.
        if (index >= valueCount) {
          break;
        }
        data = values.get(index);

        if (dataDefinition instanceof CompositeDefinition) {

          compositeIndex = 0;
          List<SimpleDefinition> simpleDefinitions = ((CompositeDefinition) dataDefinition).getSimpleDefinitions();
          for (SimpleDefinition simpleDefinition : simpleDefinitions) {

            String value;

            if (data instanceof Composite) {
              List<Simple> simples = ((Composite) data).getSimples();
              if (compositeIndex >= simples.size()) {
                break;
              }
              value = simples.get(compositeIndex).getValue();
            } else {
              // A plain value in a composite position counts only as the composite's first
              // component.
              if (compositeIndex != 0) {
                break;
              }
              value = ((Simple) data).getValue();
            }

            // Components of an optional composite count as optional matches, even when the
            // component itself is mandatory.
            updateSegmentMatchingPriority(value, simpleDefinition, !dataDefinition.isMandatory(), segmentMatchingPriority);
            compositeIndex++;
          }
        } else {

          String value;

          if (data instanceof Composite) {
            List<Simple> simples = ((Composite) data).getSimples();
            // A composite in a simple position is scored by its first component, or as null when
            // it has no components.
            value = !simples.isEmpty() ? simples.get(0).getValue() : null;
          } else {
            value = ((Simple) data).getValue();
          }

          updateSegmentMatchingPriority(value, (SimpleDefinition) dataDefinition, false, segmentMatchingPriority);
        }
        index++;
      }
    }

    SegmentMatchingPriority highestPriority = null;
    for (SegmentMatchingPriority priority : segmentMatchingPriorities) {

      if (highestPriority == null) {
        highestPriority = priority;
        continue;
      }

      // Candidates are ranked by: total mandatory matches, then mandatory matches against
      // single-value lists, then total optional matches, then optional single-value matches, then
      // fewer superfluous values. On a full tie, the earlier candidate is kept. For example, if A
      // allows only "Z01" and B allows "Z01" or "Z02", a mandatory "Z01" makes both totals 1, and
      // A wins on single-value matches.
      int highestPriorityMustValues = highestPriority.mustSingleValues + highestPriority.mustMultiValues;
      int priorityMustValues = priority.mustSingleValues + priority.mustMultiValues;
      if (highestPriorityMustValues > priorityMustValues) {
        continue;
      } else if (highestPriorityMustValues == priorityMustValues) {

        if (highestPriority.mustSingleValues > priority.mustSingleValues) {
          continue;
        } else if (highestPriority.mustSingleValues == priority.mustSingleValues) {

          int highestPriorityOptionalValues = highestPriority.optionalSingleValues + highestPriority.optionalMultiValues;
          int priorityOptionalValues = priority.optionalSingleValues + priority.optionalMultiValues;
          if (highestPriorityOptionalValues > priorityOptionalValues) {
            continue;
          } else if (highestPriorityOptionalValues == priorityOptionalValues) {

            if (highestPriority.optionalSingleValues > priority.optionalSingleValues) {
              continue;
            } else if (highestPriority.optionalSingleValues == priority.optionalSingleValues) {

              if (highestPriority.superflousValues <= priority.superflousValues) {
                continue;
              }
            }
          }
        }
      }

      highestPriority = priority;
    }

    return highestPriority == null ? null : highestPriority.segmentDefinition;
  }

  /**
   * Adds one value's contribution to a candidate's score. A non-blank value in an unused element
   * counts as superfluous. A value found in a non-empty allowed-values list counts as a mandatory
   * or optional match, split by whether the list has exactly one entry. Any other value adds
   * nothing.
   */
  private static void updateSegmentMatchingPriority(String value, SimpleDefinition simpleDefinition, boolean optionalComposite,
      SegmentMatchingPriority segmentMatchingPriority) {

    if (value != null) {

      if (simpleDefinition.isUnused()) {

        if (value.trim().length() > 0) {
          segmentMatchingPriority.superflousValues++;
        }
      } else {

        Collection<String> allowedValues = simpleDefinition.getAllowedValues();

        if (!allowedValues.isEmpty() && allowedValues.contains(value)) {

          if (!optionalComposite && simpleDefinition.isMandatory()) {
            if (allowedValues.size() == 1) {
              segmentMatchingPriority.mustSingleValues++;
            } else {
              segmentMatchingPriority.mustMultiValues++;
            }
          } else {
            if (allowedValues.size() == 1) {
              segmentMatchingPriority.optionalSingleValues++;
            } else {
              segmentMatchingPriority.optionalMultiValues++;
            }
          }
        }
      }
    }

    // This flag is set for each mandatory position reached, whether or not its value matched.
    if (!optionalComposite && simpleDefinition.isMandatory()) {
      segmentMatchingPriority.hasMustValue = true;
    }

  }

  /**
   * peekLast returns the bottom of the stack, which is the root record created by the message's
   * first segment. Clearing the stack is left to the RecordBuilder through the callback.
   */
  private void closeMessage(MessageProcessingStatus messageProcessingStatus) {

    recordBuilder.process(messageProcessingStatus.getProcessingStatus(), messageProcessingStatus.getMessage(),
        messageProcessingStatus.isIgnoreMessage(), messageProcessingStatus.getCurrentValueRecords().peekLast(),
        () -> messageProcessingStatus.getCurrentValueRecords().clear());
  }

  private void endMessage(MessageProcessingStatus messageProcessingStatus) {

    // Missing required parts are checked before closing, so those errors are already in the list
    // when the RecordBuilder runs.
    messageProcessingStatus.getCurrentGroupStatus().checkRemainingForMissingRequiredParts(messageProcessingStatus.getErrors());
    log.debug("End message, reference number: '" + nullToEmpty(messageProcessingStatus.getMessage().getMessageDescription().getReferenceNumber()) + "'");

    closeMessage(messageProcessingStatus);
  }

  /**
   * A cancelled message skips the missing-parts check, but its value records still go to the
   * RecordBuilder.
   */
  private void cancelMessage(MessageProcessingStatus messageProcessingStatus) {

    log.debug("Cancel message, reference number: '" + nullToEmpty(messageProcessingStatus.getMessage().getMessageDescription().getReferenceNumber()) + "'");
    closeMessage(messageProcessingStatus);
  }

  private String nullToEmpty(String s) {
    return s != null ? s : "";
  }

  /**
   * Dispatch types other than the three handled here are ignored. Any RuntimeException from
   * segment or message handling aborts the whole interchange instead of propagating.
   */
  @Override
  public void process(MessageDispatch messageDispatch) {
    MessageProcessingStatus messageProcessingStatus = messageDispatch.getMessageProcessingStatus();

    try {
      if (messageDispatch instanceof MessageSegmentDispatch) {
        MessageSegmentDispatch dispatch = (MessageSegmentDispatch) messageDispatch;
        process(messageProcessingStatus, dispatch.getSegment(), dispatch.getSegmentIndex());
      } else if (messageDispatch instanceof BeginMessageDispatch) {
        beginMessage(messageProcessingStatus);
      } else if (messageDispatch instanceof EndMessageDispatch) {
        EndMessageDispatch dispatch = (EndMessageDispatch) messageDispatch;
        if (dispatch.isCancel()) {
          cancelMessage(messageProcessingStatus);
        } else {
          endMessage(messageProcessingStatus);
        }
      }
    } catch (RuntimeException e) {
      messageProcessingStatus.abortInterchange("Fatal error in MessageProcessor", e);
    }
  }

  /**
   * Holds one candidate definition's match counts, filled by updateSegmentMatchingPriority and
   * compared in findSegmentDefinition.
   */
  private static class SegmentMatchingPriority {

    public SegmentMatchingPriority(SegmentDefinition segmentDefinition) {
      this.segmentDefinition = segmentDefinition;
    }

    private final SegmentDefinition segmentDefinition;
    public int mustSingleValues = 0;
    public int mustMultiValues = 0;
    public int optionalSingleValues = 0;
    public int optionalMultiValues = 0;
    /**
     * Counts non-blank values found in elements that the definition marks as unused. A lower count
     * wins only when all match counts tie.
     */
    public int superflousValues = 0;
    public boolean hasMustValue = false;

  }

}
