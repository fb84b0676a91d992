/*
 * Models one interchange envelope for persistence: partners, syntax, preparation date and time,
 * references and group fields are stored, while the protocol entry, message count, first message
 * definition and dirty flag exist only in memory. Messages are registered through addMessage,
 * which counts them, marks the interchange dirty and records the first message's definition so
 * isContrl can classify the whole interchange. The nested PreparationDateTime keeps date and time
 * as raw strings, checks each strictly on request and joins them into one timestamp.
 */
package com.pritario.bpo.rcutil.edifact.importer.model;

import com.pritario.bpo.rcutil.edifact.bdewconfig.MessageDefinition;
import com.pritario.bpo.rcutil.edifact.importer.protocolentry.ProtocolEntry;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Transient;

@Entity
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
@lombok.ToString
public class Interchange extends DBObject {
	
	/**
	 * These placeholders have null fields and serve as initial values, so getters on a new
	 * interchange return an object rather than null.
	 */
	public static final PreparationDateTime DUMMY_PREPARATION_DATE_TIME = new PreparationDateTime(null, null);
	public static final Syntax DUMMY_SYNTAX = new Syntax(null, null);
	
    @lombok.Getter @lombok.Setter private transient ProtocolEntry protocolEntry = null;
    @lombok.Getter @lombok.Setter private char decimalChar = ',';
	@Embedded @lombok.Getter @lombok.Setter private Syntax syntax = DUMMY_SYNTAX;
	@AttributeOverrides({@AttributeOverride(name = "identification", column = @Column(name = "senderIdentification")),
		@AttributeOverride(name = "qualifier", column = @Column(name = "senderQualifier"))})
	@Embedded @lombok.Getter @lombok.Setter private Partner sender = Partner.DUMMY_PARTNER;
	@AttributeOverrides({@AttributeOverride(name = "identification", column = @Column(name = "recipientIdentification")),
		@AttributeOverride(name = "qualifier", column = @Column(name = "recipientQualifier"))})
	@Embedded @lombok.Getter @lombok.Setter private Partner recipient = Partner.DUMMY_PARTNER;
	@Embedded @lombok.Getter @lombok.Setter private PreparationDateTime preparationDateTime = DUMMY_PREPARATION_DATE_TIME;
	@lombok.Getter @lombok.Setter private String controlReference = null;
	@lombok.Getter @lombok.Setter private String applicationReference = null;
	@lombok.Getter @lombok.Setter private String signature = null;
    @lombok.Getter @lombok.Setter private String testIndicator = null;
	@lombok.Getter @lombok.Setter private String utilmdGroupId = null;
	@lombok.Getter @lombok.Setter private String utilmdGroupNumber = null;
	@lombok.Getter @lombok.Setter private String utilmdBeginEndFlag = null;
	/**
	 * Starts true and is set true again by each addMessage call; only setDirty clears it.
	 */
	@Transient @lombok.Getter @lombok.Setter private transient boolean dirty = true; 
	@Transient @lombok.Getter private transient int messageCount = 0;
	@Transient @lombok.Getter private transient MessageDefinition messageDefinition = null;
	
	public Interchange(ProtocolEntry protocolEntry) {
		this.protocolEntry = protocolEntry;
	}
	
	/**
	 * Only the first recorded definition is kept; later messages raise the count but do not change
	 * what isContrl reports. While no definition is recorded, a null message throws
	 * NullPointerException.
	 */
	public void addMessage(Message message) {
		messageCount++;
		dirty = true;
		if (messageDefinition == null) {
			messageDefinition = message.getMessageDefinition();
		}
	}
	
	/**
	 * False until a message that carries a definition has been added.
	 */
	public boolean isContrl() {
		return messageDefinition != null && "CONTRL".equals(messageDefinition.getMessageType());
	}
	
	protected Interchange() {}
	
	@Embeddable
	@lombok.Getter
	@lombok.AllArgsConstructor
	@lombok.NoArgsConstructor(access = lombok.AccessLevel.PROTECTED)
	@lombok.ToString
	public static class Syntax {
        private String identifier = null;
    	private String versionNumber = null;
	}
	
	@Embeddable
	@lombok.Getter
	@lombok.NoArgsConstructor(access = lombok.AccessLevel.PROTECTED)
	@lombok.ToString
	public static class PreparationDateTime {
		
		private static final SimpleDateFormat INTERCHANGE_PREPARATION_DATE_FORMAT = new SimpleDateFormat("yyMMdd");
		private static final SimpleDateFormat INTERCHANGE_PREPARATION_TIME_FORMAT = new SimpleDateFormat("HHmm");
		private static final DateTimeFormatter INTERCHANGE_PREPARATION_DATETIME_FORMAT = DateTimeFormatter.ofPattern("yyMMddHHmm");

		static {
			// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
			// into the next year.
			INTERCHANGE_PREPARATION_DATE_FORMAT.setLenient(false);
			INTERCHANGE_PREPARATION_TIME_FORMAT.setLenient(false);
		}

		/**
		 * Parsing with a ParsePosition stops silently at the first character it cannot use, so the
		 * index check rejects trailing text: for "240101x" parsing ends at index 6 of 7 and a
		 * ParseException with offset 6 is thrown.
		 */
		private static void parseWhole(SimpleDateFormat format, String text) throws ParseException {
			ParsePosition position = new ParsePosition(0);
			if (format.parse(text, position) == null || position.getIndex() != text.length()) {
				throw new ParseException("Unparseable date: \"" + text + "\"",
						position.getErrorIndex() >= 0 ? position.getErrorIndex() : position.getIndex());
			}
		}

		private String date = null;
		private String time = null;

		/**
		 * Joins date then time, e.g. "240131" and "1530" give "2401311530"; a null part is left
		 * out, and if both are null the result is null.
		 */
		public String getDateTimeString() {
			String dateTime;
			if (date == null) {
				dateTime = time;
			} else if (time == null) {
				dateTime = date;
			} else {
				dateTime = date + time;
			}
			return dateTime;
		}
		
		/**
		 * Reads the joined string with the yyMMddHHmm pattern, whose two-digit year falls in 2000
		 * to 2099, so "2401311530" becomes 2024-01-31T15:30; returns null when both parts are
		 * null.
		 */
		public LocalDateTime getDateTime() {
			String dateTimeString = getDateTimeString();
			return dateTimeString != null ? LocalDateTime.parse(dateTimeString, INTERCHANGE_PREPARATION_DATETIME_FORMAT) : null;
		}
		
		/**
		 * Does nothing when the date is null; otherwise the whole string must match yyMMdd.
		 */
		public void checkDate() throws ParseException {
			if (date != null) {
				parseWhole(INTERCHANGE_PREPARATION_DATE_FORMAT, date);
			}
		}

		public void checkTime() throws ParseException {
			if (time != null) {
				parseWhole(INTERCHANGE_PREPARATION_TIME_FORMAT, time);
			}
		}
		
		public PreparationDateTime(String date, String time) {
			this.date = date;
			this.time = time;
		}
		
	}

}
