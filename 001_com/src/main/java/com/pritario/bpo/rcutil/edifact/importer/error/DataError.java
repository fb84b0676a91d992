/*
 * Describes one validation error found while importing EDIFACT data, and collects such errors.
 * Each public constructor takes the code enum of one level (interchange, message, segment or data
 * element). It turns that enum's number into the shared DataErrorCode through the errorCodes table
 * filled by the static block, then delegates to the private constructor, which normalizes the
 * positions and precomputes the hash. Instances are immutable, and equality ignores the file
 * position and the text. Errors gathers instances in insertion order behind a read-only view.
 */
package com.pritario.bpo.rcutil.edifact.importer.error;

import com.pritario.bpo.rcutil.edifact.importer.model.Message;
import com.pritario.bpo.rcutil.edifact.shared.InvalidValueException;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

public class DataError {
	/**
	 * Value -1. Passed as a position, the private constructor stores it as 0, the same as the -1
	 * the delegating constructors pass for positions they do not take.
	 */
	public static final int UNSPECIFIED = -1;

	/**
	 * Level at which the error was detected. The chosen public constructor sets it, and equals
	 * compares it first.
	 */
	public enum Type {
		INTERCHANGE, MESSAGE, SEGMENT, DATA
	}

	/**
	 * Union of the codes of the four level enums below, and the only code type an instance stores.
	 * Each constant's number is its index in errorCodes, so numbers must be unique and below
	 * HIGHEST_ERROR_CODE.
	 */
	public enum DataErrorCode {
		SYNTAX_VERSION_OR_LEVEL_NOT_SUPPORTED(02),
		INTERCHANGE_RECIPIENT_NOT_ACTUAL_RECIPIENT(07),
		INVALID_VALUE(12),
		MISSING(13),
		NOT_SUPPORTED_IN_THIS_POSITION(15),
		TOO_MANY_CONSTITUENTS(16),
		INVALID_DECIMAL_NOTATION(19),
		CHARACTER_INVALID_AS_SERVICE_CHARACTER(20),
		INVALID_CHARACTER(21),
		INVALID_SERVICE_CHARACTER(22),
		UNKNOWN_INTERCHANGE_SENDER(23),
		TEST_INDICATOR_NOT_SUPPORTED(25),
		DUPLICATE_DETECTED(26),
		REFERENCES_DO_NOT_MATCH(28),
		CONTROL_COUNT_DOES_NOT_MATCH_NUMBER_OF_INSTANCES_RECEIVED(29),
		LOWER_LEVEL_EMPTY(32),
		TOO_MANY_SEGMENT_REPETITIONS(35),
		TOO_MANY_SEGMENT_GROUP_REPETITIONS(36),
		INVALID_TYPE_OF_CHARACTER(37),
		MISSING_DIGIT_IN_FRONT_OF_DECIMAL_SIGN(38),
		DATA_ELEMENT_TOO_LONG(39),
		DATA_ELEMENT_TOO_SHORT(40);
		private final int errorCode;

		private DataErrorCode(final int errorCode) {
			this.errorCode = errorCode;
		}

		public int getErrorCode() {
			return errorCode;
		}

	}

	/**
	 * Codes allowed at interchange level. Only the number is used, looked up in errorCodes, so
	 * each number here must also exist in DataErrorCode; otherwise the stored code is null and
	 * hashing it in the private constructor throws a NullPointerException.
	 */
	public enum InterchangeErrorCode {
		SYNTAX_VERSION_OR_LEVEL_NOT_SUPPORTED(02),
		INTERCHANGE_RECIPIENT_NOT_ACTUAL_RECIPIENT(07),
		INVALID_VALUE(12),
		MISSING(13),
		TOO_MANY_CONSTITUENTS(16),
		CHARACTER_INVALID_AS_SERVICE_CHARACTER(20),
		INVALID_CHARACTER(21),
		UNKNOWN_INTERCHANGE_SENDER(23),
		TEST_INDICATOR_NOT_SUPPORTED(25),
		DUPLICATE_DETECTED(26),
		REFERENCES_DO_NOT_MATCH(28),
		CONTROL_COUNT_DOES_NOT_MATCH_NUMBER_OF_INSTANCES_RECEIVED(29),
		LOWER_LEVEL_EMPTY(32);
		private final int errorCode;

		private InterchangeErrorCode(final int errorCode) {
			this.errorCode = errorCode;
		}

		public int getErrorCode() {
			return errorCode;
		}
	}

	/**
	 * Codes allowed at message level; they follow the same numeric lookup rule as
	 * InterchangeErrorCode.
	 */
	public enum MessageErrorCode {
		INVALID_VALUE(12),
		MISSING(13),
		NOT_SUPPORTED_IN_THIS_POSITION(15),
		TOO_MANY_CONSTITUENTS(16),
		INVALID_CHARACTER(21),
		INVALID_SERVICE_CHARACTER(22),
		DUPLICATE_DETECTED(26),
		REFERENCES_DO_NOT_MATCH(28),
		CONTROL_COUNT_DOES_NOT_MATCH_NUMBER_OF_INSTANCES_RECEIVED(29),
		DATA_ELEMENT_TOO_LONG(39);
		private final int errorCode;

		private MessageErrorCode(final int errorCode) {
			this.errorCode = errorCode;
		}

		public int getErrorCode() {
			return errorCode;
		}

	}

	/**
	 * Codes allowed at segment level; they follow the same numeric lookup rule as
	 * InterchangeErrorCode.
	 */
	public enum SegmentErrorCode {
		MISSING(13),
		NOT_SUPPORTED_IN_THIS_POSITION(15),
		TOO_MANY_CONSTITUENTS(16),
		INVALID_SERVICE_CHARACTER(22),
		TOO_MANY_SEGMENT_REPETITIONS(35),
		TOO_MANY_SEGMENT_GROUP_REPETITIONS(36);
		private final int errorCode;

		private SegmentErrorCode(final int errorCode) {
			this.errorCode = errorCode;
		}

		public int getErrorCode() {
			return errorCode;
		}

	}

	/**
	 * Codes allowed at data-element level; they follow the same numeric lookup rule, and
	 * getDataElementErrorCode also returns them.
	 */
	public enum DataElementErrorCode {
		INVALID_VALUE(12),
		MISSING(13),
		TOO_MANY_CONSTITUENTS(16),
		INVALID_DECIMAL_NOTATION(19),
		INVALID_CHARACTER(21),
		INVALID_SERVICE_CHARACTER(22),
		INVALID_TYPE_OF_CHARACTER(37),
		MISSING_DIGIT_IN_FRONT_OF_DECIMAL_SIGN(38),
		DATA_ELEMENT_TOO_LONG(39),
		DATA_ELEMENT_TOO_SHORT(40);
		private final int errorCode;

		private DataElementErrorCode(final int errorCode) {
			this.errorCode = errorCode;
		}

		public int getErrorCode() {
			return errorCode;
		}
	}

	/**
	 * Length of the lookup arrays, so valid indices run from 0 to 40. A code of 41 or more would
	 * make the static block throw an ArrayIndexOutOfBoundsException and the class would fail to
	 * load.
	 */
	private static final int HIGHEST_ERROR_CODE = 41;

	/**
	 * Indexed by numeric code, and slots with no matching constant stay null; for example,
	 * errorCodes[39] is DATA_ELEMENT_TOO_LONG.
	 */
	private static final DataErrorCode[] errorCodes = new DataErrorCode[HIGHEST_ERROR_CODE];
	/**
	 * This array and messageErrorCodes are filled by the static block with the listed subsets,
	 * indexed the same way as errorCodes, and their other slots stay null.
	 */
	private static final DataErrorCode[] interchangeErrorCodes = new DataErrorCode[HIGHEST_ERROR_CODE];
	private static final DataErrorCode[] messageErrorCodes = new DataErrorCode[HIGHEST_ERROR_CODE];

	static {
		// Every DataErrorCode goes in at the index of its number, which lets the constructors
		// convert a level-specific code by its number alone.
		for (final DataErrorCode errorCode: DataErrorCode.values()) {
			errorCodes[errorCode.getErrorCode()] = errorCode;
		}
		for (final DataErrorCode errorCode: Arrays.asList(
			DataErrorCode.SYNTAX_VERSION_OR_LEVEL_NOT_SUPPORTED,
			DataErrorCode.INTERCHANGE_RECIPIENT_NOT_ACTUAL_RECIPIENT,
			DataErrorCode.INVALID_VALUE,
			DataErrorCode.MISSING,
			DataErrorCode.TOO_MANY_CONSTITUENTS,
			DataErrorCode.CHARACTER_INVALID_AS_SERVICE_CHARACTER,
			DataErrorCode.INVALID_CHARACTER,
			DataErrorCode.UNKNOWN_INTERCHANGE_SENDER,
			DataErrorCode.TEST_INDICATOR_NOT_SUPPORTED,
			DataErrorCode.DUPLICATE_DETECTED,
			DataErrorCode.REFERENCES_DO_NOT_MATCH,
			DataErrorCode.CONTROL_COUNT_DOES_NOT_MATCH_NUMBER_OF_INSTANCES_RECEIVED,
			DataErrorCode.LOWER_LEVEL_EMPTY)) {
			interchangeErrorCodes[errorCode.getErrorCode()] = errorCode;
		}
		for (final DataErrorCode errorCode: Arrays.asList(
			DataErrorCode.INVALID_VALUE,
			DataErrorCode.MISSING,
			DataErrorCode.NOT_SUPPORTED_IN_THIS_POSITION,
			DataErrorCode.TOO_MANY_CONSTITUENTS,
			DataErrorCode.INVALID_CHARACTER,
			DataErrorCode.INVALID_SERVICE_CHARACTER,
			DataErrorCode.DUPLICATE_DETECTED,
			DataErrorCode.REFERENCES_DO_NOT_MATCH,
			DataErrorCode.CONTROL_COUNT_DOES_NOT_MATCH_NUMBER_OF_INSTANCES_RECEIVED,
			DataErrorCode.DATA_ELEMENT_TOO_LONG)) {
			messageErrorCodes[errorCode.getErrorCode()] = errorCode;
		}

	}

	private final Type type;

	private final DataErrorCode errorCode;

	private final String segmentName;

	/**
	 * Position of the segment in the whole file, as the caller gives it. It is kept unchanged and
	 * takes no part in equals or hashCode.
	 */
	private final int fileSegmentPosition;

	/**
	 * Null for interchange-level errors. Equals compares only its reference number.
	 */
	private final Message.MessageDescription messageDescription;

	/**
	 * This position and the two below hold 0 when unset, and the normalized value otherwise.
	 */
	private final int segmentPosition;

	private final int dataPosition;

	private final int compositePosition;

	private final String text;

	/**
	 * Computed once in the constructor, since every field it depends on is final.
	 */
	private final int hashcode;

	/**
	 * Common constructor for all levels.
	 */
	private DataError(final Type type, final DataErrorCode errorCode, final int fileSegmentPosition, final Message.MessageDescription messageDescription,
		final String segmentName, final int segmentPosition, final int dataPosition, final int compositePosition, final String text) {
		this.type = type;
		this.errorCode = errorCode;

		this.messageDescription = messageDescription;

		this.segmentName = segmentName;
		this.fileSegmentPosition = fileSegmentPosition;
		// Zero and negative values both become 0, which toString prints as "-".
		this.segmentPosition = (segmentPosition <= 0 ? 0 : segmentPosition);

		this.text = text;

		// negative positions are stored as 0 (unset); others are shifted to the reported numbering
		this.dataPosition = (dataPosition < 0 ? 0 : dataPosition + 2);
		// For example, a caller's dataPosition 0 and compositePosition 0 are stored as 2 and 1,
		// while -1 for either is stored as 0.
		this.compositePosition = (compositePosition < 0 ? 0 : compositePosition + 1);

		// Hashes only the fields equals checks first, leaving out the segment name and message
		// description. Because equals compares a superset of these fields, equal objects still get
		// equal hashes.
		this.hashcode = Arrays.hashCode(new int[] {
			type.hashCode(),
			errorCode.hashCode(),
			this.segmentPosition,
			this.dataPosition,
			this.compositePosition
		});
	}

	/**
	 * Constructor for Interchange level.
	 */
	public
		DataError(
			final InterchangeErrorCode errorCode,
			final int fileSegmentPosition,
			final String segmentName,
			final int dataPosition,
			final int compositePosition,
			final String text) {
		// segmentPosition is passed as -1 and messageDescription as null, so interchange errors
		// always carry segment position 0 and no message.
		this(Type.INTERCHANGE, DataError.errorCodes[errorCode.getErrorCode()], fileSegmentPosition, null, segmentName, -1, dataPosition, compositePosition,
			text);
	}

	/**
	 * Constructor for Interchange level.
	 */
	public DataError(final InterchangeErrorCode errorCode, final int fileSegmentPosition, final String segmentName, final int dataPosition, final String text) {
		// Delegates with compositePosition -1, which is stored as 0.
		this(errorCode, fileSegmentPosition, segmentName, dataPosition, -1, text);
	}

	/**
	 * Constructor for Interchange level.
	 */
	public DataError(final InterchangeErrorCode errorCode, final int fileSegmentPosition, final String segmentName, final String text) {
		// Delegates with dataPosition -1, so both the data and composite positions end up 0.
		this(errorCode, fileSegmentPosition, segmentName, -1, text);
	}

	/**
	 * Constructor for Message level.
	 */
	public
		DataError(
			final MessageErrorCode errorCode,
			final int fileSegmentPosition,
			final Message.MessageDescription messageDescription,
			final String segmentName,
			final int dataPosition,
			final int compositePosition,
			final String text) {
		// Like the interchange form but keeps the message description; the segment position is
		// still forced to 0.
		this(Type.MESSAGE, DataError.errorCodes[errorCode.getErrorCode()], fileSegmentPosition, messageDescription, segmentName, -1, dataPosition,
			compositePosition, text);
	}

	/**
	 * Constructor for Message level.
	 */
	public
		DataError(
			final MessageErrorCode errorCode,
			final int fileSegmentPosition,
			final Message.MessageDescription messageDescription,
			final String segmentName,
			final int dataPosition,
			final String text) {
		// Delegates with compositePosition -1, which is stored as 0.
		this(errorCode, fileSegmentPosition, messageDescription, segmentName, dataPosition, -1, text);
	}

	/**
	 * Constructor for Message level.
	 */
	public DataError(
		final MessageErrorCode errorCode,
		final int fileSegmentPosition,
		final Message.MessageDescription messageDescription,
		final String segmentName,
		final String text) {
		// Delegates with dataPosition -1, so both the data and composite positions end up 0.
		this(errorCode, fileSegmentPosition, messageDescription, segmentName, -1, text);
	}

	/**
	 * Constructor for Segment level.
	 */
	public
		DataError(
			final SegmentErrorCode errorCode,
			final int fileSegmentPosition,
			final Message.MessageDescription messageDescription,
			final int segmentPosition,
			final String segmentName,
			final String text) {
		// Data and composite positions are passed as -1, so segment errors locate only down to the
		// segment.
		this(Type.SEGMENT, DataError.errorCodes[errorCode.getErrorCode()], fileSegmentPosition, messageDescription, segmentName, segmentPosition, -1, -1,
			text);
	}

	/**
	 * Constructor for data level.
	 */
	public
		DataError(
			final DataElementErrorCode errorCode,
			final int fileSegmentPosition,
			final Message.MessageDescription messageDescription,
			final int segmentPosition,
			final String segmentName,
			final int dataPosition,
			final int compositePosition,
			final String text) {
		// The only level that keeps all three positions, each normalized by the private
		// constructor.
		this(Type.DATA, DataError.errorCodes[errorCode.getErrorCode()], fileSegmentPosition, messageDescription, segmentName, segmentPosition, dataPosition,
			compositePosition, text);
	}

	/**
	 * Constructor for data level.
	 */
	public
		DataError(
			final DataElementErrorCode errorCode,
			final int fileSegmentPosition,
			final Message.MessageDescription messageDescription,
			final int segmentPosition,
			final String segmentName,
			final int dataPosition,
			final String text) {
		// Delegates with compositePosition -1, which is stored as 0.
		this(errorCode, fileSegmentPosition, messageDescription, segmentPosition, segmentName, dataPosition, -1, text);
	}

	/**
	 * Maps the reason of a failed value check to a data-element code. The five reasons listed get
	 * their own code, and any other reason falls back to INVALID_VALUE.
	 */
	public static DataElementErrorCode getDataElementErrorCode(final InvalidValueException e) {
		final DataElementErrorCode errorCode;
		switch (e.getReason()) {
		case INVALID_DECIMAL_NOTATION:
			errorCode = DataElementErrorCode.INVALID_DECIMAL_NOTATION;
			break;
		case INVALID_TYPE_OF_CHARACTER:
			errorCode = DataElementErrorCode.INVALID_TYPE_OF_CHARACTER;
			break;
		case MISSING_DIGIT_IN_FRONT_OF_DECIMAL_SIGN:
			errorCode = DataElementErrorCode.MISSING_DIGIT_IN_FRONT_OF_DECIMAL_SIGN;
			break;
		case TOO_LONG:
			errorCode = DataElementErrorCode.DATA_ELEMENT_TOO_LONG;
			break;
		case TOO_SHORT:
			errorCode = DataElementErrorCode.DATA_ELEMENT_TOO_SHORT;
			break;
		default:
			errorCode = DataElementErrorCode.INVALID_VALUE;
		}
		return errorCode;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// For example, segment position 3, a caller's data position 2 (stored as 4) and composite
		// position 1 (stored as 2) give [DATA, INVALID_VALUE, NAD(3:4,2)]. A null segment name
		// prints as null.
		sb.append("[").append(type.name()).append(", ").append(errorCode.name()).append(", ").append(segmentName).append("(");
		// Position 0 means unset and prints as "-". Unset data and composite parts are left out
		// entirely.
		if (segmentPosition > 0) {
			sb.append(segmentPosition);
		} else {
			sb.append("-");
		}
		if (dataPosition > 0) {
			sb.append(":").append(dataPosition);
		}
		if (compositePosition > 0) {
			sb.append(",").append(compositePosition);
		}
		sb.append(")]");

		return sb.toString();
	}

	@Override
	public boolean equals(final Object obj) {
		// A null argument fails instanceof and returns false.
		if (!(obj instanceof DataError)) {
			return false;
		} else {
			final DataError other = (DataError) obj;
			if (!this.type.equals(other.getType())) {
				return false;
			} else if (!this.errorCode.equals(other.getErrorCode())
				|| this.segmentPosition != other.getSegmentPosition()
				|| this.dataPosition != other.getDataPosition()
				|| this.compositePosition != other.getCompositePosition()) {
				return false;
			} else {
				// Segment names match when both are null or when they are equal.
				if (this.segmentName == null) {
					if (other.getSegmentName() != null) {
						return false;
					}
				} else if (!this.segmentName.equals(other.getSegmentName())) {
					return false;
				}
				// Message descriptions match when both are null, or when both are non-null with
				// equal reference numbers, where two null reference numbers count as equal. Other
				// fields of the description are ignored.
				if (this.messageDescription == null) {
					if (other.getMessageDescription() != null) {
						return false;
					}
				} else if (other.getMessageDescription() == null) {
					return false;
				} else {
					final String referenceNumber = this.messageDescription.getReferenceNumber();
					if (referenceNumber == null) {
						if (other.getMessageDescription().getReferenceNumber() != null) {
							return false;
						}
					} else if (!referenceNumber.equals(other.getMessageDescription().getReferenceNumber())) {
						return false;
					}
				}
				// File position and text are never compared, so two errors that differ only there
				// are equal.
				return true;
			}
		}
	}

	@Override
	public int hashCode() {
		return hashcode;
	}

	public Type getType() {
		return type;
	}

	public DataErrorCode getErrorCode() {
		return errorCode;
	}

	public String getSegmentName() {
		return segmentName;
	}

	public int getFileSegmentPosition() {
		return fileSegmentPosition;
	}

	public Message.MessageDescription getMessageDescription() {
		return messageDescription;
	}

	public int getSegmentPosition() {
		return segmentPosition;
	}

	public int getDataPosition() {
		return dataPosition;
	}

	public int getCompositePosition() {
		return compositePosition;
	}

	public String getText() {
		return text;
	}

	/**
	 * Returns the same value as hashCode().
	 */
	public int getHashcode() {
		return hashcode;
	}

	/**
	 * Accumulates errors in insertion order and keeps duplicates, since adding to a LinkedList
	 * does not check equals.
	 */
	public static class Errors {
		private final Collection<DataError> modifiableErrors = new LinkedList<DataError>();
		/**
		 * Read-only view over modifiableErrors, so callers of getErrors see later additions but
		 * cannot add or remove.
		 */
		private final Collection<DataError> errors = Collections.unmodifiableCollection(this.modifiableErrors);

		/**
		 * Default constructor.
		 */
		public Errors() {
		}

		public void add(final DataError error) {
			this.modifiableErrors.add(error);
		}

		public Collection<DataError> getErrors() {
			return errors;
		}
	}
}
