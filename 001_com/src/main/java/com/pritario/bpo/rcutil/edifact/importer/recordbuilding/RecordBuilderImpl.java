/*
 * Turns one parsed EDIFACT message, given as a tree of value records and segments, into table rows
 * (RecordData) and hands them to Storage. The public process seeds a protocol row, walks the tree
 * recursively, and maps each storable simple element to a table and column. It then formats the
 * value and writes it into the current row for that table, creating that row and any missing
 * ancestor rows on demand. Which row is current per table is state shared through
 * MessageRecordBuildingStatus: creating a row makes it current and drops the current rows of all
 * its descendant tables. The protected methods that do nothing are hooks that subclasses override
 * to change segments, values, dates and message completion.
 */
package com.pritario.bpo.rcutil.edifact.importer.recordbuilding;

import com.pritario.bpo.rcutil.edifact.bdewconfig.CompositeDefinition;
import com.pritario.bpo.rcutil.edifact.bdewconfig.SegmentDefinition;
import com.pritario.bpo.rcutil.edifact.bdewconfig.SimpleDefinition;
import com.pritario.bpo.rcutil.edifact.common.db.Table;
import com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants;
import com.pritario.bpo.rcutil.edifact.common.util.SetWithDefaults;
import com.pritario.bpo.rcutil.edifact.common.value.MultiValue;
import com.pritario.bpo.rcutil.edifact.common.value.StringValue;
import com.pritario.bpo.rcutil.edifact.common.value.Value;
import com.pritario.bpo.rcutil.edifact.importer.model.Message;
import com.pritario.bpo.rcutil.edifact.importer.model.Segment;
import com.pritario.bpo.rcutil.edifact.importer.model.Simple;
import com.pritario.bpo.rcutil.edifact.importer.recordvalue.RecordData;
import com.pritario.bpo.rcutil.edifact.importer.status.ProcessingStatus;
import com.pritario.bpo.rcutil.edifact.importer.storage.Storage;
import com.pritario.bpo.rcutil.edifact.importer.valuerecord.ValueContainer;
import com.pritario.bpo.rcutil.edifact.importer.valuerecord.ValueRecord;
import com.pritario.bpo.rcutil.edifact.importer.valuerecord.ValueSegment;

import java.time.ZoneId;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordBuilderImpl implements RecordBuilder {
	private static final Logger log = LoggerFactory
			.getLogger(RecordBuilderImpl.class);

	/**
	 * Receives the finished rows of each processed message.
	 */
	private final Storage storage;

	public RecordBuilderImpl(Storage storage) {
		this.storage = storage;
	}

	/**
	 * Order matters here. The protocol row must exist before the walk because header tables hang
	 * under it. completeMessage sees the working records before they are closed. clearer runs
	 * after record building but before storage.
	 */
	@Override
	public void process(ProcessingStatus processingStatus, Message message,
			boolean ignoreMessage, ValueRecord messageValueRecordTree,
			Runnable clearer) {

		MessageRecordBuildingStatus messageRecordBuildingStatus = new MessageRecordBuildingStatus(
				processingStatus, message);

		// The protocol row comes from the overridable factory with no parent and no message and is
		// not registered as current, so getOrCreateRecordData reaches it only through
		// getProtokollRecord; the cast selects the factory overload rather than the registering
		// one.
		RecordData protokollRecord = createRecordData(message
				.getTablesStructure().getTable("SST_PROTOKOLL"), null,
				(Message) null);
		protokollRecord
				.setId(processingStatus.getInterchange().getProtocolEntry()
						.getProtocolIdentifier());

		// It starts not dirty; setValue is what marks rows dirty.
		protokollRecord.setDirty(false);

		messageRecordBuildingStatus.setProtokollRecord(protokollRecord);

		log.debug("Build storing structure for message, reference number: '"
				+ message.getMessageDescription().getReferenceNumber() + "'");

		// The root call passes null as the enclosing table set, so the concat-on-repeat check
		// below is skipped for the root.
		process(messageValueRecordTree, messageRecordBuildingStatus, null);

		log.debug("Complete message, reference number: '"
				+ message.getMessageDescription().getReferenceNumber() + "'");
		completeMessage(messageRecordBuildingStatus);

		messageRecordBuildingStatus.getRecords().closeWorkingRecords();

		clearer.run();

		this.storage.storeMessage(processingStatus, ignoreMessage,
				messageRecordBuildingStatus.getRecords().getAllRecords());
	}

	/**
	 * Walks one value record. currentTables holds the tables that already got a row within this
	 * group: the first value for a table not yet in it forces a new row, and later values reuse
	 * that row. Nested records recurse with this group's set.
	 */
	private void process(ValueRecord valueRecord,
			MessageRecordBuildingStatus messageRecordBuildingStatus,
			Set<String> tablesWithValues) {
		if (valueRecord == null) {
			return;
		}

		// True only below the root, when a direct child segment that concatenates on repeat maps
		// some simple (composites flattened to their simples) to a table the enclosing set does
		// not yet contain.
		boolean hasDirectChildSegmentWithNewConcatOnRepeat = tablesWithValues != null
				&& valueRecord
						.getContainers()
						.stream()
						.filter(c -> c instanceof ValueSegment)
						.map(c -> ((ValueSegment) c).getSegment()
								.getSegmentDefinition())
						.filter(SegmentDefinition::isConcatValuesOnRepeat)
						.flatMap(
								sd -> sd.getDataDefinitions().stream()
										.flatMap(dd -> dd instanceof CompositeDefinition
												? ((CompositeDefinition) dd)
														.getSimpleDefinitions()
														.stream()
												: Stream.of(
														(SimpleDefinition) dd)))
						.anyMatch(
								sd -> sd.getDatabaseTable() != null
										&& !tablesWithValues.contains(sd
												.getDatabaseTable()));

		Set<String> currentTables;
		if (hasDirectChildSegmentWithNewConcatOnRepeat) {
			// The enclosing set itself is used, so tables added here stay visible to later sibling
			// records, which then reuse the row instead of forcing a new one.
			currentTables = tablesWithValues;
		} else {
			// Otherwise tables added in this group go into a fresh HashSet wrapped with the
			// enclosing set in SetWithDefaults.
			currentTables = new SetWithDefaults<String>(
					new HashSet<String>(), tablesWithValues);
		}

		for (ValueContainer valueContainer : valueRecord.getContainers()) {
			if (valueContainer instanceof ValueRecord) {
				process((ValueRecord) valueContainer,
						messageRecordBuildingStatus, currentTables);
			} else if (valueContainer instanceof ValueSegment) {
				Segment segment = ((ValueSegment) valueContainer).getSegment();

				processSegment(messageRecordBuildingStatus, segment);

				// A subclass can name a table that gets a new row for this segment regardless of
				// currentTables; marking the table as seen lets the segment's own values land in
				// that new row.
				String forceNewRecordForTable = forceNewRecordOnSegment(segment);
				if (forceNewRecordForTable != null) {
					RecordData recordData = getOrCreateRecordData(messageRecordBuildingStatus, forceNewRecordForTable, true);
					currentTables.add(forceNewRecordForTable);

					processSegmentOnForceNewRecordForTable(segment, recordData);
				}

				for (Simple simple : segment.getStorables()) {
					SimpleDefinition simpleDefinition = simple
							.getSimpleDefinition();
					String databaseTable = simpleDefinition.getDatabaseTable();
					if (databaseTable != null) {
						// forceCreate is true only for the first value of a table in this group.
						// For example, a repeated group whose first repetition used table T gets a
						// new T row in its second repetition, while further segments of the same
						// repetition reuse it.
						RecordData recordData = getOrCreateRecordData(messageRecordBuildingStatus, databaseTable,
								!currentTables.contains(databaseTable));
						currentTables.add(databaseTable);

						// The column can depend on the segment qualifier; null means this simple
						// is not stored for that qualifier.
						String databaseColumn = getDatabaseColumn(segment, simpleDefinition);
						if (databaseColumn != null) {
							Value value = formatValue(
								simple,
								segment,
								messageRecordBuildingStatus.getMessage().getTimeZone(),
								messageRecordBuildingStatus.getInterchange()
										.getDecimalChar());
							// For a table missing from the configuration recordData is null here;
							// the default processValue returns that null, so nothing is set.
							recordData = processValue(messageRecordBuildingStatus, value, recordData, segment, simpleDefinition);
							if (recordData != null) {
								value = processSpecial(messageRecordBuildingStatus,
										value, recordData, segment, databaseTable, databaseColumn);
								if (value != null) {
									setValue(value, recordData, segment.getSegmentDefinition().isConcatValuesOnRepeat(),
											databaseColumn);
								}
							}
						}
					}
				}
			}
		}
	}

	protected String getDatabaseColumn(Segment segment, SimpleDefinition simpleDefinition) {
		return simpleDefinition.getDatabaseColumn(segment.getQualifier());
	}

	protected void processSegmentOnForceNewRecordForTable(Segment segment, RecordData recordData) {
		// override this
	}

	protected String forceNewRecordOnSegment(Segment segment) {
		// override this
		return null;
	}

	/**
	 * With concatenation, repeated values in one column accumulate: an existing "A" plus "B"
	 * becomes MultiValue(A, B), and a further "C" is added to that same MultiValue. Without it the
	 * last value wins. Each write marks the row dirty.
	 */
	private void setValue(Value value, RecordData recordData,
			boolean isConcatValuesOnRepeat, String databaseColumn) {
		if (isConcatValuesOnRepeat) {
			Value currentValue = recordData.get(databaseColumn);
			if (currentValue instanceof MultiValue) {
				((MultiValue) currentValue).add(value);

			} else if (currentValue != null) {
				recordData.set(databaseColumn, new MultiValue(currentValue,
						value));
			} else {
				recordData.set(databaseColumn, value);
			}
		} else {
			recordData.set(databaseColumn, value);
		}
		recordData.setDirty(true);
	}

	/**
	 * Returns the current row for the table or creates one, first creating ancestor rows that are
	 * not current yet. Returns null with a warning when the table is not configured.
	 */
	private RecordData getOrCreateRecordData(
			MessageRecordBuildingStatus messageRecordBuildingStatus,
			String databaseTable, boolean forceCreate) {
		RecordData recordData = null;

		Table table = messageRecordBuildingStatus.getMessage()
				.getTablesStructure().getTable(databaseTable);
		if (table != null) {

			Map<String, RecordData> currentTableData = messageRecordBuildingStatus
					.getRecords().getCurrentTableData();

			RecordData parentRecordData = null;

			// Header tables always hang under the protocol row.
			if (table.isHeaderTable()) {
				parentRecordData = messageRecordBuildingStatus
						.getProtokollRecord();
			} else {
				Table directParent = table.getDirectParent();
				if (directParent != null) {

					String directParentTableName = directParent.getTablename();

					parentRecordData = currentTableData
							.get(directParentTableName);
					if (parentRecordData == null) {
						// parent wasn't created till now. Maybe parent of
						// parent was created?
						// search the first parent back in hierarchy which
						// already has RecordData
						Deque<Table> tableStack = new ArrayDeque<Table>();
						// Climbs until an ancestor with a current row is found or the top is
						// passed, pushing each ancestor that lacks one. Example: C under B under
						// A, with A having no parent and nothing current. A ends on top of B in
						// the stack, so A is created with a null parent and then B under A.
						while (parentRecordData == null && directParent != null) {
							tableStack.push(directParent);
							directParent = directParent.getDirectParent();

							if (directParent != null) {
								parentRecordData = currentTableData
										.get(directParent.getTablename());
							}
						}

						// now create starting from first parent found without
						// RecordData
						while (!tableStack.isEmpty()) {
							directParent = tableStack.pop();

							// the protocol record already exists and is reused
							if ("SST_PROTOKOLL"
									.equals(directParent.getTablename())) {
								parentRecordData = messageRecordBuildingStatus
										.getProtokollRecord();
							} else {
								parentRecordData = createRecordData(
										directParent, parentRecordData,
										messageRecordBuildingStatus);
							}
						}
					}
				}
			}

			recordData = currentTableData.get(databaseTable);
			// forceCreate is ignored for header tables, so an existing current header row is
			// reused.
			if (recordData == null
					|| (forceCreate && !table.isHeaderTable())) {
				recordData = createRecordData(table, parentRecordData,
						messageRecordBuildingStatus);
			}
		} else {
			log.warn("Table " + databaseTable
					+ " does not exist in TableConfiguration");
		}

		return recordData;
	}

	/**
	 * Registers the new row as current for its table and as a working record, then recursively
	 * clears the current rows of all descendant tables. Later child values therefore open fresh
	 * children under this row instead of attaching to rows of the previous parent.
	 * recordDataCreated runs last, once the row is already current.
	 */
	private RecordData createRecordData(Table table, RecordData parentRecordData,
			MessageRecordBuildingStatus messageRecordBuildingStatus) {
		RecordData recordData = createRecordData(table, parentRecordData, messageRecordBuildingStatus.getMessage());
		String tableName = table.getTablename();
		messageRecordBuildingStatus.getRecords().getCurrentTableData()
				.put(tableName, recordData);
		messageRecordBuildingStatus.getRecords().getWorkingRecords()
				.add(recordData);

		uncurrentChildrenData(messageRecordBuildingStatus, table);

		recordDataCreated(recordData, messageRecordBuildingStatus);
		return recordData;
	}

	private void uncurrentChildrenData(
			MessageRecordBuildingStatus messageRecordBuildingStatus,
			Table directParent) {
		for (Table child : directParent.getChildren()) {

			messageRecordBuildingStatus.getRecords().getCurrentTableData()
					.remove(child.getTablename());

			// children of children must also be uncurrent
			uncurrentChildrenData(messageRecordBuildingStatus, child);
		}
	}

	/**
	 * Returns null for a missing simple or value; otherwise a StringValue, or for a converted date
	 * whatever the date formatter returns.
	 */
	private Value formatValue(Simple simple, Segment segment, ZoneId timeZone,
			char decimalChar) {
		if (simple == null) {
			return null;
		}

		String value = simple.getValue();
		if (value == null) {
			return null;
		}

		SimpleDefinition simpleDefinition = simple.getSimpleDefinition();
		// concat all additional values
		int additionalValueCount = simpleDefinition.getAdditionalValueCount();
		// With additionalValueCount 2 and subIndex 0, the values "AB" and "CD" plus a missing
		// third give "ABCD"; missing values are skipped.
		if (additionalValueCount > 0) {
			StringBuilder builder = new StringBuilder();
			builder.append(value);

			for (int i = 1; i <= additionalValueCount; i++) {
				String additionalValue = segment.getValue(simple.getIndex(),
						simple.getSubIndex() + i);
				if (additionalValue != null) {
					builder.append(additionalValue);
				}
			}

			if (builder.length() > 0) {
				value = builder.toString();
			}
		}

		// Only DTM segments get date conversion, and they never get the numeric handling below.
		// The target column is looked up through the DTM qualifier value, not the segment
		// qualifier.
		if ("DTM".equals(segment.getName())) {
			if (simpleDefinition.getProcess() == SimpleDefinition.Process.CONVERT_DATE) {
				String format = segment.getValue(EdifactConstants.DTM_FORMAT);
				if (format != null) {
					DateTimeFormatter targetDateTimeFormatter = calculateTargetDateTimeFormats(
							new DateTimeFormatter(), simpleDefinition.getDatabaseTable(),
							simpleDefinition.getDatabaseColumn(segment.getValue(EdifactConstants.DTM_QUALIFIER)));
					// A null formatter from the hook skips conversion, and a conversion that
					// throws IllegalArgumentException falls through; in both cases the raw string
					// is returned.
					if (targetDateTimeFormatter != null) {
						try {
							return targetDateTimeFormatter.toInternalFormat(value, format, timeZone);
						} catch (IllegalArgumentException ex) {
							// fall back to the unconverted value below
						}
					}
				}
			}
		} else if (simpleDefinition.getValueDefinition().isNumeric()
				|| simpleDefinition.getProcess() == SimpleDefinition.Process.NUMERIC) {
			// Normalises to ',' as the decimal separator. With '.' as the decimal char, "12.5"
			// becomes "12,5". With ',' the dots are stripped, so "1.234,5" becomes "1234,5".
			if (decimalChar != ',') {
				value = value.replace(decimalChar, ',');
			} else {
				// decimal char is already ',', drop thousand separators
				value = value.replace(".", "");
			}
		}

		return value != null ? new StringValue(value) : null;
	}

	/**
	 * Factory for every row, including the protocol row; subclasses can return a RecordData
	 * subtype.
	 */
	protected RecordData createRecordData(Table table, RecordData parent,
			Message message) {
		return new RecordData(table, parent, message);
	}

	/**
	 * Called for each segment before its values are mapped, and before forceNewRecordOnSegment.
	 */
	protected void processSegment(
			MessageRecordBuildingStatus messageRecordBuildingStatus,
			Segment segment) {
		// override this
	}

	/**
	 * Called once after the whole tree is walked and before working records are closed.
	 */
	protected void completeMessage(
			MessageRecordBuildingStatus messageRecordBuildingStatus) {
		// override this
	}

	protected RecordData processValue(
			MessageRecordBuildingStatus messageRecordBuildingStatus,
			Value value, RecordData recordData, Segment segment,
			SimpleDefinition simpleDefinition) {
		return recordData;

		// override this
		// return null and value is not set to record
		// return record or modified record and value is set to record
	}

	protected Value processSpecial(
			MessageRecordBuildingStatus messageRecordBuildingStatus,
			Value value, RecordData recordData, Segment segment,
			String databaseTable, String databaseColumn) {
		return value;

		// override this
		// return null and value is not set to record
		// return value and value is set to record
	}

	/**
	 * Called for each row created through the registering createRecordData, including forced and
	 * ancestor rows, but not for the protocol row.
	 */
	protected void recordDataCreated(RecordData recordData,
			MessageRecordBuildingStatus messageRecordBuildingStatus) {
		// override this
	}

	/**
	 * Same as the base formatter with the configured formats, except that it passes true instead
	 * of false as the last argument to DateTimeFormat.
	 */
	protected static class DateValueDateTimeFormatter extends
			DateTimeFormatter {
		@Override
		public Value toInternalFormat(String value, String format,
				ZoneId timeZone) {
			return DateTimeFormat.getInstance().toInternalFormat(value, format,
					timeZone, getDateFormat(), getDateTimeFormat(), true);
		}
	}

	/**
	 * Carries the target date and date-time formats, both DEFAULT unless set, and converts a value
	 * with its EDIFACT format code in the given time zone.
	 */
	protected static class DateTimeFormatter {
		private DateTimeFormat.InternalDateFormat dateFormat = DateTimeFormat.InternalDateFormat.DEFAULT;
		private DateTimeFormat.InternalDateTimeFormat dateTimeFormat = DateTimeFormat.InternalDateTimeFormat.DEFAULT;

		public Value toInternalFormat(String value, String format,
				ZoneId timeZone) {
			return DateTimeFormat.getInstance().toInternalFormat(value, format,
					timeZone, dateFormat, dateTimeFormat, false);
		}

		public DateTimeFormatter() {
			// empty
		}

		public DateTimeFormatter(DateTimeFormat.InternalDateFormat dateFormat,
				DateTimeFormat.InternalDateTimeFormat dateTimeFormat) {
			this.dateFormat = dateFormat;
			this.dateTimeFormat = dateTimeFormat;
		}

		public DateTimeFormat.InternalDateFormat getDateFormat() {
			return dateFormat;
		}

		public DateTimeFormat.InternalDateTimeFormat getDateTimeFormat() {
			return dateTimeFormat;
		}

		public void setDateFormat(DateTimeFormat.InternalDateFormat dateFormat) {
			this.dateFormat = dateFormat;
		}

		public void setDateTimeFormat(DateTimeFormat.InternalDateTimeFormat dateTimeFormat) {
			this.dateTimeFormat = dateTimeFormat;
		}
	}

	/**
	 * Hook called for each DTM value to convert, with a fresh default formatter and the target
	 * table and column. Return a configured or different formatter, or null to leave the date
	 * unconverted.
	 */
	protected DateTimeFormatter calculateTargetDateTimeFormats(
			DateTimeFormatter targetDateTimeFormatter, String databaseTable,
			String databaseColumn) {
		return targetDateTimeFormatter;
	}
}
