/*
 * Checks and converts date/time strings that are identified by a three-character format code.
 * isValid looks the code up in a static table of ValueChecker objects built once at class load;
 * these combine regular expressions, DateTimeFormatter parses and a DecimalFormat parse, and any
 * unknown code passes. toInternalFormat instead runs an if-chain over the codes. It parses the
 * value, shifts zoned or zone-adjusted times to Europe/Berlin and renders the result through one
 * of the nested output formats. The result is either a StringValue or a DateValue that carries the
 * parsed temporal. All state is static and is reached through the single shared instance.
 */
package com.pritario.bpo.rcutil.edifact.importer.recordbuilding;

import com.pritario.bpo.rcutil.edifact.common.value.DateValue;
import com.pritario.bpo.rcutil.edifact.common.value.StringValue;
import com.pritario.bpo.rcutil.edifact.common.value.Value;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.MonthDay;
import java.time.Year;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalQuery;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateTimeFormat {

	private static final Logger log = LoggerFactory.getLogger(DateTimeFormat.class);
	/**
	 * Returned by getInstance; the object has no fields of its own, so every call works on the
	 * static tables below.
	 */
	private static final DateTimeFormat INSTANCE = new DateTimeFormat();
	private static final DateTimeFormatter FORMAT_102 = DateTimeFormatter.ofPattern("yyyyMMdd");
	private static final DateTimeFormatter FORMAT_106 = DateTimeFormatter.ofPattern("MMdd");
	private static final DateTimeFormatter FORMAT_203 = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
	private static final DateTimeFormatter FORMAT_204 = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	private static final DateTimeFormatter FORMAT_303 = DateTimeFormatter.ofPattern("yyyyMMddHHmmZ");
	private static final DateTimeFormatter FORMAT_304 = DateTimeFormatter.ofPattern("yyyyMMddHHmmssZ");
	private static final DateTimeFormatter FORMAT_602 = DateTimeFormatter.ofPattern("yyyy");
	private static final DateTimeFormatter FORMAT_610 = DateTimeFormatter.ofPattern("yyyyMM");
	/**
	 * Parse pattern for code 735: a four-digit number whose prefix is '+' for positive and '-' for
	 * negative values.
	 */
	private static final DecimalFormat FORMAT_735 = new DecimalFormat("+0000;-0000");
	/**
	 * Target zone for every zoned conversion in toInternalFormat, and the zone whose current year
	 * fills in codes 104 and 106.
	 */
	private static final ZoneId LOCAL_TIME_ZONE = ZoneId.of("Europe/Berlin");
	/**
	 * Eight characters in two halves, each a month, a literal 0 and a digit 1-4, e.g. 03020304;
	 * toInternalFormat reads only the first half.
	 */
	private static final Pattern REGEXP_104 = Pattern.compile("(0[1-9]|1[0-2])0([1-4])(0[1-9]|1[0-2])0([1-4])");
	/**
	 * Twelve digits followed by a sign and a two-digit hour offset, e.g. 201803011200+01; the
	 * offset minutes are supplied later as 00.
	 */
	private static final Pattern REGEXP_303 = Pattern.compile("(\\d{12})([+-]\\d\\d)");
	/**
	 * Same shape with fourteen digits, so the seconds are included.
	 */
	private static final Pattern REGEXP_304 = Pattern.compile("(\\d{14})([+-]\\d\\d)");
	private static final Pattern REGEXP_Z01 = Pattern.compile("\\d\\d[TWM][MQHJTR]");
	/**
	 * Signed offset of hour 00-23 and minute 00-59 with no separator, e.g. +0530.
	 */
	private static final Pattern REGEXP_406 = Pattern.compile("([+-](?:[01]\\d|2[0-3]))([0-5]\\d)");
	/**
	 * Two 12-digit date-times back to back; each field is only range-checked, so day 31 is
	 * accepted in any month.
	 */
	private static final Pattern REGEXP_719 = Pattern.compile("(\\d{4})(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])([01]\\d|2[0-3])([0-5]\\d)(\\d{4})(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])([01]\\d|2[0-3])([0-5]\\d)");
	private static final Pattern REGEXP_802 = Pattern.compile("(1|3|6|12)");
	/**
	 * Whole number from -12 to +14 with an optional plus sign: 5, +14 and -12 match, while -13 and
	 * 15 do not.
	 */
	private static final Pattern REGEXP_805 = Pattern.compile("(-(\\d|1[0-2]))|(\\+?(\\d|1[0-4]))");
	/**
	 * Code-to-checker table read only by isValid; it is filled once in the static block.
	 */
	private static final Map<String,ValueChecker> CHECKER_MAP = new HashMap<>();

	static {
		CHECKER_MAP.put("102", new FormatChecker(FORMAT_102, LocalDate::from));
		CHECKER_MAP.put("104", new RegexpChecker(REGEXP_104));
		CHECKER_MAP.put("106", new FormatChecker(FORMAT_106, MonthDay::from));
		CHECKER_MAP.put("203", new FormatChecker(FORMAT_203, LocalDateTime::from));
		CHECKER_MAP.put("204", new FormatChecker(FORMAT_204, LocalDateTime::from));
		// The regexp runs first, so the format parse only sees values already shaped as digits
		// plus a two-digit offset; the wrapper then appends 00 so pattern Z can read the offset as
		// +HHMM.
		CHECKER_MAP.put("303", new AndValueChecker(new RegexpChecker(REGEXP_303), new FixTimezoneValueChecker(new FormatChecker(FORMAT_303, ZonedDateTime::from))));
		CHECKER_MAP.put("304", new AndValueChecker(new RegexpChecker(REGEXP_304), new FixTimezoneValueChecker(new FormatChecker(FORMAT_304, ZonedDateTime::from))));
		CHECKER_MAP.put("406", new RegexpChecker(REGEXP_406));
		CHECKER_MAP.put("602", new FormatChecker(FORMAT_602, Year::from));
		CHECKER_MAP.put("610", new FormatChecker(FORMAT_610, YearMonth::from));
		CHECKER_MAP.put("Z01", new RegexpChecker(REGEXP_Z01));
		CHECKER_MAP.put("719", new RegexpChecker(REGEXP_719));
		// 735 is the only code checked with DecimalFormat; 104, 406, 719, Z01, 802 and 805 are
		// checked by shape only, with no calendar check.
		CHECKER_MAP.put("735", new DecimalFormatChecker(FORMAT_735));
		CHECKER_MAP.put("802", new RegexpChecker(REGEXP_802));
		CHECKER_MAP.put("805", new RegexpChecker(REGEXP_805));
	}

	/**
	 * Output patterns for the date-only results of codes 102, 104 and 106; the getter is private
	 * but reachable from the enclosing class.
	 */
	static enum InternalDateFormat {
		DEFAULT("dd.MM.yyyy"),
		YEAR_MONTH_DAY("yyyyMMdd"),
		JDBC_TIMESTAMP("yyyy-MM-dd HH:mm:ss");

		private final DateTimeFormatter formatter;

		private InternalDateFormat(String format) {
			this.formatter = DateTimeFormatter.ofPattern(format);
		}

		private DateTimeFormatter getFormatter() {
			return formatter;
		}
	}

	/**
	 * Output patterns for the date-time results of codes 203, 204, 303 and 304; a pattern with Z
	 * can only format a value that has an offset.
	 */
	static enum InternalDateTimeFormat {
		DEFAULT("dd.MM.yyyy HH:mm:ss"),
		NO_SECONDS("dd.MM.yyyy HH:mm"),
		YEAR_MONTH_DAY_TIME_NO_SECONDS("yyyyMMddHHmm"),
		YEAR_MONTH_DAY_TIME("yyyyMMddHHmmss"),
		YEAR_MONTH_DAY_TIME_NO_SECONDS_TZ("yyyyMMddHHmmZ"),
		/**
		 * Like the NO_SECONDS variant plus seconds, and line 218 trims only the NO_SECONDS variant.
		 */
		YEAR_MONTH_DAY_TIME_TZ("yyyyMMddHHmmssZ"),
		JDBC_TIMESTAMP("yyyy-MM-dd HH:mm:ss");

		private final DateTimeFormatter formatter;

		private InternalDateTimeFormat(String format) {
			this.formatter = DateTimeFormatter.ofPattern(format);
		}

		private DateTimeFormatter getFormatter() {
			return formatter;
		}
	}

	private DateTimeFormat() {
	}

	public static DateTimeFormat getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns true for any code missing from the table and only logs a warning, so an unknown code
	 * looks like a valid value; known codes delegate to their checker.
	 */
	public boolean isValid(String value, String formatCode) {
		ValueChecker checker = CHECKER_MAP.get(formatCode);
		if(checker == null) {
			log.warn("Unbekannte Formatangabe '" + formatCode + "' für DTM-Wert '" + value + "'");
			return true;
		} else
			return checker.isValid(value);
	}

	/**
	 * Uses its own if-chain rather than the checker table, and returns null for a null value.
	 * timeZone is applied only to 203 and 204; outputDateFormat serves 102, 104 and 106, and
	 * outputDateTimeFormat serves 203 to 304. Invalid input raises IllegalArgumentException.
	 */
	Value toInternalFormat(String value, String formatCode, ZoneId timeZone, InternalDateFormat outputDateFormat, InternalDateTimeFormat outputDateTimeFormat, boolean asDateValue) {
		if(value == null)
			return null;
		
		Object dateValue = null;
		String stringValue;

		if("102".equals(formatCode)) {
			try {
				LocalDate localDate = LocalDate.parse(value, FORMAT_102);
				dateValue = localDate;
				stringValue = outputDateFormat.getFormatter().format(localDate);
			} catch(DateTimeParseException e) {
				throw new IllegalArgumentException("Ungültiger Zeit-/Datumswert für Code " + formatCode + ": '" + value + "'", e);
			}
		} else if("104".equals(formatCode)) {
			if(!REGEXP_104.matcher(value).matches())
				throw new IllegalArgumentException("Ungültiger Zeit-/Datumswert für Code " + formatCode + ": '" + value + "'");
			int firstWeek;
			try {
				// Character 3 is the week digit of the first half; the second half of the value is
				// never read.
				firstWeek = Integer.parseInt(value.substring(3,4));
				if(firstWeek < 1 || firstWeek > 4)
					throw new IllegalArgumentException("Ungültiger Zeit-/Datumswert für Code " + formatCode + ": '" + value + "'");
			} catch(NumberFormatException e) {
				throw new IllegalArgumentException("Ungültiger Zeit-/Datumswert für Code " + formatCode + ": '" + value + "'");
			}
			int month;
			try {
				month = Integer.parseInt(value.substring(0,2));
				if(month < 1 || month > 12)
					throw new IllegalArgumentException("Ungültiger Zeit-/Datumswert für Code " + formatCode + ": '" + value + "'");
			} catch(NumberFormatException e) {
				throw new IllegalArgumentException("Ungültiger Zeit-/Datumswert für Code " + formatCode + ": '" + value + "'");
			}
			// Week n maps to day 1 + (n-1)*7 of the month in the current Berlin year: 03020304
			// gives 8 March, and week 4 gives day 22.
			LocalDate firstWeekDay = LocalDate.of(LocalDate.now(LOCAL_TIME_ZONE).getYear(), month, 1 + (firstWeek - 1) * 7);
			dateValue = firstWeekDay;
			stringValue = outputDateFormat.getFormatter().format(firstWeekDay);
		} else if("106".equals(formatCode)) {
			try {
				// The value has no year, so the current Berlin year is used; MonthDay.atYear turns
				// 0229 into 28 February outside leap years.
				LocalDate localDate = MonthDay.parse(value, FORMAT_106).atYear(LocalDate.now(LOCAL_TIME_ZONE).getYear());
				dateValue = localDate;
				stringValue = outputDateFormat.getFormatter().format(localDate);
			} catch(DateTimeParseException e) {
				throw new IllegalArgumentException("Ungültiger Zeit-/Datumswert für Code " + formatCode + ": '" + value + "'", e);
			}
		} else if("203".equals(formatCode)) {
			LocalDateTime localDateTime;
			try {
				localDateTime = LocalDateTime.parse(value, FORMAT_203);
			} catch(DateTimeParseException e) {
				throw new IllegalArgumentException("Ungültiger Zeit-/Datumswert für Code " + formatCode + ": '" + value + "'", e);
			}
			// Returns at once because the helper builds the Value itself, so the asDateValue check
			// at the end is never reached for 203 and 204.
			return adjustWithTimeZoneAndConvert(localDateTime, timeZone, outputDateTimeFormat, asDateValue);
		} else if("204".equals(formatCode)) {
			LocalDateTime localDateTime;
			try {
				localDateTime = LocalDateTime.parse(value, FORMAT_204);
			} catch(DateTimeParseException e) {
				throw new IllegalArgumentException("Ungültiger Zeit-/Datumswert für Code " + formatCode + ": '" + value + "'", e);
			}
			return adjustWithTimeZoneAndConvert(localDateTime, timeZone, outputDateTimeFormat, asDateValue);
		} else if("303".equals(formatCode)) {
			if(!REGEXP_303.matcher(value).matches())
				throw new IllegalArgumentException("Ungültiger Zeit-/Datumswert für Code " + formatCode + ": '" + value + "'");
			ZonedDateTime dateTime;
			try {
				// The offset in the value fixes the instant and timeZone is ignored;
				// 201807011200+01 becomes 12:00+01:00, which is 13:00 in Berlin summer time.
				dateTime = ZonedDateTime.parse(value+"00", FORMAT_303).withZoneSameInstant(LOCAL_TIME_ZONE);
			} catch(DateTimeParseException e) {
				throw new IllegalArgumentException("Ungültiger Zeit-/Datumswert für Code " + formatCode + ": '" + value + "'", e);
			}
			String output = outputDateTimeFormat.getFormatter().format(dateTime);
			// Z prints the offset as +HHMM; for this output format the last two characters are
			// dropped so the offset keeps the input's two-digit shape, e.g. ...1300+0200 becomes
			// ...1300+02.
			stringValue = InternalDateTimeFormat.YEAR_MONTH_DAY_TIME_NO_SECONDS_TZ.equals(outputDateTimeFormat) ? output.substring(0, output.length()-2) : output;
			dateValue = dateTime;
		} else if("304".equals(formatCode)) {
			if(!REGEXP_304.matcher(value).matches())
				throw new IllegalArgumentException("Ungültiger Zeit-/Datumswert für Code " + formatCode + ": '" + value + "'");
			ZonedDateTime dateTime;
			try {
				dateTime = ZonedDateTime.parse(value+"00", FORMAT_304).withZoneSameInstant(LOCAL_TIME_ZONE);
			} catch(DateTimeParseException e) {
				throw new IllegalArgumentException("Ungültiger Zeit-/Datumswert für Code " + formatCode + ": '" + value + "'", e);
			}
			String output = outputDateTimeFormat.getFormatter().format(dateTime);
			stringValue = InternalDateTimeFormat.YEAR_MONTH_DAY_TIME_NO_SECONDS_TZ.equals(outputDateTimeFormat) ? output.substring(0, output.length()-2) : output;
			dateValue = dateTime;
		} else if("602".equals(formatCode)) {
			try {
				// Year and year-month values are only validated and kept as given; no date object
				// is set, so asDateValue fails for 602 and 610 below.
				Year.parse(value, FORMAT_602);
				stringValue= value;
			} catch(DateTimeParseException e) {
				throw new IllegalArgumentException("Ungültiger Zeit-/Datumswert für Code " + formatCode + ": '" + value + "'", e);
			}
		} else if("610".equals(formatCode)) {
			try {
				YearMonth.parse(value, FORMAT_610);
				stringValue= value;
			} catch(DateTimeParseException e) {
				throw new IllegalArgumentException("Ungültiger Zeit-/Datumswert für Code " + formatCode + ": '" + value + "'");
			}
		} else if("Z01".equals(formatCode)) {
			// Z01 and 802 are shape checks only and, like 602 and 610, give no date object.
			if(!REGEXP_Z01.matcher(value).matches())
				throw new IllegalArgumentException("Ungültiger Zeit-/Datumswert für Code " + formatCode + ": '" + value + "'");
			stringValue= value;
		} else if("802".equals(formatCode)) {
			if(!REGEXP_802.matcher(value).matches())
				throw new IllegalArgumentException("Ungültiger Zeit-/Datumswert für Code " + formatCode + ": '" + value + "'");
			stringValue= value;
		} else {
			// Every other code, including 406, 719, 735 and 805, passes through here without any
			// check.
			stringValue = value;
		}
	
		if(asDateValue) {
			// Within this path only 102, 104, 106, 303 and 304 set dateValue, so any other code
			// requested as a date ends in this exception.
			if(dateValue == null)
				throw new IllegalArgumentException("Zeit-/Datumswert '" + value + "' für Code '" + formatCode + "' kann nicht in ein DATE-Wert umgewandelt werden");
			else
				return new DateValue(dateValue, stringValue);
		} else
			return new StringValue(stringValue);
	}

	/**
	 * With a zone, the local time is read as wall-clock time in that zone and shifted to the same
	 * instant in Berlin; without one it is formatted unchanged as a LocalDateTime.
	 */
	private Value adjustWithTimeZoneAndConvert(LocalDateTime localDateTime, ZoneId timeZone, InternalDateTimeFormat outputDateTimeFormat, boolean asDateValue) {
		if(timeZone != null) {
			// Example: 201801011200 read in UTC becomes 13:00 in Berlin, while the same time in
			// July becomes 14:00.
			ZonedDateTime dateTime = localDateTime.atZone(timeZone).withZoneSameInstant(LOCAL_TIME_ZONE);
			String stringValue = outputDateTimeFormat.getFormatter().format(dateTime);
			return asDateValue ? new DateValue(dateTime, stringValue) : new StringValue(stringValue);
		} else {
			String stringValue = outputDateTimeFormat.getFormatter().format(localDateTime);
			return asDateValue ? new DateValue(localDateTime, stringValue) : new StringValue(stringValue);
		}
	}

	private interface ValueChecker {
		boolean isValid(String value);
	}

	private static class RegexpChecker implements ValueChecker {

		private final Pattern format;

		public RegexpChecker(Pattern format) {
			this.format =format;
		}

		@Override
		public boolean isValid(String value) {
			return format.matcher(value).matches();
		}

	}

	private static class AndValueChecker implements ValueChecker {
		private final ValueChecker checker1;
		private final ValueChecker checker2;

		public AndValueChecker(ValueChecker checker1, ValueChecker checker2) {
			this.checker1 = checker1;
			this.checker2 = checker2;
		}

		@Override
		public boolean isValid(String value) {
			// Short-circuits: the second checker runs only when the first accepts.
			return checker1.isValid(value) && checker2.isValid(value);
		}

	}

	private static class FixTimezoneValueChecker implements ValueChecker {
		private final ValueChecker checker;

		public FixTimezoneValueChecker(ValueChecker checker) {
			this.checker = checker;
		}

		@Override
		public boolean isValid(String value) {
			// Appends minutes 00 to a two-digit hour offset so a +HHMM pattern can parse it, e.g.
			// +01 becomes +0100.
			return checker.isValid(value + "00");
		}

	}

	private static class FormatChecker implements ValueChecker {

		private final DateTimeFormatter formatter;
		private final TemporalQuery<?> temporalQuery;

		public FormatChecker(DateTimeFormatter formatter, TemporalQuery<?> temporalQuery) {
			this.formatter = formatter;
			this.temporalQuery = temporalQuery;
		}

		@Override
		public boolean isValid(String value) {
			try {
				// Any failure, including text that cannot form the queried type, surfaces as
				// DateTimeParseException and becomes false.
				formatter.parse(value, temporalQuery);
				return true;
			} catch(DateTimeParseException e) {
				return false;
			}
		}

	}

	private static class DecimalFormatChecker implements ValueChecker {

		private final DecimalFormat format;

		public DecimalFormatChecker(DecimalFormat format) {
			this.format = format;
		}

		@Override
		public boolean isValid(String value) {
			try {
				// This parse overload reports failure through the ParsePosition instead of
				// throwing.
				ParsePosition position = new ParsePosition(0);
				format.parse(value, position);
				// Rejects a parse error or unread trailing text: +0100 ends at index 5 of 5 and
				// passes, while +0100x stops at 5 of 6 and fails; the exception only carries
				// control to the false branch.
				if(position.getErrorIndex() >= 0 || position.getIndex() != value.length())
					throw new ParseException(value, position.getIndex());
				return true;
			} catch(ParseException e) {
				return false;
			}
		}

	}
}
