/*
 * Specializes the generic record builder for UTILMD messages. It picks CAV columns from a CCI Z26
 * trigger, decides when NAD or SEQ segments open a record for another table, and labels each
 * record by the first table that receives a value. It also moves end dates into other columns.
 * Creating any non-header record marks the record set for cleanup. At each IDE segment and at
 * message end, a marked set has its references cleaned up once, and the working records are always
 * closed.
 */
package com.pritario.bpo.rcutil.edifact.importer.recordbuilding;

import com.pritario.bpo.rcutil.edifact.bdewconfig.SimpleDefinition;
import com.pritario.bpo.rcutil.edifact.common.db.Table;
import com.pritario.bpo.rcutil.edifact.common.db.TablesStructure;
import com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants;
import com.pritario.bpo.rcutil.edifact.common.edifactdata.SimpleInspection;
import com.pritario.bpo.rcutil.edifact.common.value.StringValue;
import com.pritario.bpo.rcutil.edifact.common.value.Value;
import com.pritario.bpo.rcutil.edifact.importer.model.Message;
import com.pritario.bpo.rcutil.edifact.importer.model.Segment;
import com.pritario.bpo.rcutil.edifact.importer.model.SegmentGroup;
import com.pritario.bpo.rcutil.edifact.importer.recordvalue.RecordData;
import com.pritario.bpo.rcutil.edifact.importer.recordvalue.UtilmdRecordData;
import com.pritario.bpo.rcutil.edifact.importer.storage.Storage;

import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class UtilmdRecordBuilderImpl extends RecordBuilderImpl {
	private static final Logger log = LoggerFactory.getLogger(UtilmdRecordBuilderImpl.class);
	/**
	 * Shared value "1" that processSpecial writes into PUV_ENDETERMIN_FLAG for every end-date
	 * column it redirects.
	 */
	private static final StringValue STRING_VALUE_1 = new StringValue("1");

	UtilmdRecordBuilderImpl(final Storage storage) {
		super(storage);
	}

	/**
	 * Only a CAV segment in group 10 with a multi-column definition is special. If its group's
	 * trigger is CCI with qualifier Z26, that CCI picks the column; every other case uses the
	 * inherited lookup.
	 */
	@Override
	protected String getDatabaseColumn(final Segment segment, final SimpleDefinition simpleDefinition) {
		// Special rule for UTILMD: outside sg10, the columnNames in database are unique
		if (simpleDefinition.hasMultipleColumns()
				&& segment.getSegmentGroup().getGroupNumber() == 10
				&& "CAV".equals(segment.getName())) {
			final Segment triggerSegment = segment.getSegmentGroup().getTriggerSegment();
			if ("CCI".equals(triggerSegment.getName()) && "Z26".equals(triggerSegment.getValue(EdifactConstants.CCI_QUALIFIER))) {
				// Element 2, component 0 of the CCI is the key that selects one of the
				// definition's columns.
				final String columnKey = triggerSegment.getValue(2, 0);
				return simpleDefinition.getDatabaseColumn(columnKey);
			}
		}

		return super.getDatabaseColumn(segment, simpleDefinition);
	}

	/**
	 * Returns the table for which a new record must be started, or null when this segment forces
	 * none.
	 */
	@Override
	protected String forceNewRecordOnSegment(final Segment segment) {
		//Fall1: NAD in SG12 ohne Wiederholung, das eine andere Tabelle als GV befuellt -> neuer Datensatz
		if (segment.getSegmentGroup().getGroupNumber() == 12 && "NAD".equals(segment.getName())) {
			// Only a parent group that cannot repeat qualifies. The inspector then looks for a
			// simple that fills a table other than PRZ_UTILMD_GESCHVORFALL.
			if (segment.getSegmentDefinition().getParent().getMaxRepeat() == 1) {
				final NotAGeschaeftsvorfallTableInspector inspector = new NotAGeschaeftsvorfallTableInspector();
				final SimpleInspection segmentInspection = new SimpleInspection(segment.getSegmentDefinition().getParent());
				if (segmentInspection.inspectSimples(inspector)) {
					return inspector.getTablename();
				}
			}
		}

		//Fall2: Eine Tabelle die nicht an der GV haengt. Also beliebige Tabelle, beliebiges Merkmal, aber eben nicht GV
		else if (segment.getSegmentGroup().getGroupNumber() == 8 && "SEQ".equals(segment.getName())) {
			// The first part of the group enclosing group 8 is cast to Segment, so that part must
			// be a segment. When its qualifier is Z01, no new record is forced here.
			if (!"Z01".equals(((Segment) segment.getSegmentGroup().getSegmentGroup().getParts().get(0)).getQualifier())) {
				final NotAChildOfGeschaeftsvorfallTableInspector inspector = new NotAChildOfGeschaeftsvorfallTableInspector(segment.getMessage().getTablesStructure());
				final SimpleInspection segmentInspection = new SimpleInspection(segment.getSegmentDefinition().getParent());
				if (segmentInspection.inspectSimples(inspector)) {
					return inspector.getTablename();
				} else {
					// Without a match, a group that cannot repeat still returns the inspector's
					// table name, which may be null and then forces nothing.
					if (segment.getSegmentDefinition().getParent().getMaxRepeat() == 1) {
						return inspector.getTablename();
					}
				}
			}

		}

		return null;
	}

	@Override
	protected RecordData createRecordData(final Table table, final RecordData parent, final Message message) {
		// The cast requires the parent to be a UtilmdRecordData or null, which holds for parents
		// created by this method.
		return new UtilmdRecordData(table, (UtilmdRecordData) parent, message);
	}

	@Override
	protected void completeMessage(final MessageRecordBuildingStatus messageRecordBuildingStatus) {
		// Runs the same cleanup as an IDE segment, so the last transaction's working records are
		// closed as well.
		cleanupReferences(messageRecordBuildingStatus);
	}

	@Override
	protected void processSegment(final MessageRecordBuildingStatus messageRecordBuildingStatus, final Segment segment) {
		// An IDE segment begins a new transaction, so the previous one's working records are
		// cleaned up and closed.
		if ("IDE".equals(segment.getName())) {
			cleanupReferences(messageRecordBuildingStatus);
		}
	}

	@Override
	protected void recordDataCreated(final RecordData recordData, final MessageRecordBuildingStatus messageRecordBuildingStatus) {
		// Only PRZ_UTILMD_HEADER records leave the flag unset, so a message with header data alone
		// skips the reference cleanup.
		if (!"PRZ_UTILMD_HEADER".equals(recordData.getTable().getTablename())) {
			messageRecordBuildingStatus.getRecords().setNeedsCleanup(true);
		}
	}

	@Override
	protected DateTimeFormatter calculateTargetDateTimeFormats(final DateTimeFormatter targetDateTimeFormatter, final String databaseTable, final String databaseColumn) {
		// PUV_GERAETEWECHSEL_TERMIN	Geräteaustausch UTC	PRZ_UTILMD_GESCHVORFALL
		// PUV_LTAENDERUNG	Ab-Datum	PRZ_UTILMD_GESCHVORFALL
		if ("PRZ_UTILMD_GESCHVORFALL".equals(databaseTable)
				&& ("PUV_GERAETEWECHSEL_TERMIN".equals(databaseColumn)
				|| "PUV_LTAENDERUNG".equals(databaseColumn))
		) {
			// Changes the passed formatter in place and returns that same instance. Example:
			// PRZ_UTILMD_GESCHVORFALL/PUV_LTAENDERUNG switches to NO_SECONDS, while any other
			// column keeps the caller's format.
			targetDateTimeFormatter.setDateTimeFormat(DateTimeFormat.InternalDateTimeFormat.NO_SECONDS);
		}
		return targetDateTimeFormatter;
	}

	@Override
	protected RecordData processValue(final MessageRecordBuildingStatus messageRecordBuildingStatus, final Value value, final RecordData recordData, final Segment segment
			, final SimpleDefinition simpleDefinition) {
		final UtilmdRecordData utilmdRecordData = (UtilmdRecordData) recordData;
		final String simpleTable = simpleDefinition.getDatabaseTable();
		// A record is labelled only while it is still SONSTIGES, so the first non-null value that
		// matches a branch decides its type. The order of the branches matters: table names first,
		// then groups 6, 12 and 8. A segment below group 6 never reaches the group 12 or 8 checks,
		// so its other tables stay SONSTIGES.
		if (value != null && utilmdRecordData.getRecordType() == UtilmdRecordData.UseBasedRecordType.SONSTIGES) {
			if ("PRZ_UTILMD_GESCHVORFALL".equals(simpleTable)) {
				utilmdRecordData.setRecordType(UtilmdRecordData.UseBasedRecordType.GESCHAEFTSVORFALL);
			} else if ("PRZ_UTILMD_MELDEPUNKT_V".equals(simpleTable)) {
				utilmdRecordData.setRecordType(UtilmdRecordData.UseBasedRecordType.MELDEPUNKT_ID);
			} else if (isBelowSegmentGroup(segment, 6)) {
				if ("PRZ_UTILMD_MARKTLOKATION".equals(simpleTable)) {
					utilmdRecordData.setRecordType(UtilmdRecordData.UseBasedRecordType.TERMINE_MALO);
				} else if ("PRZ_UTILMD_MESSLOKATION".equals(simpleTable)) {
					utilmdRecordData.setRecordType(UtilmdRecordData.UseBasedRecordType.TERMINE_MELO);
				}
			} else if (isBelowSegmentGroup(segment, 12)
					&& ("PRZ_UTILMD_MARKTLOKATION".equals(simpleTable) || "PRZ_UTILMD_MESSLOKATION".equals(simpleTable))) {
				// Example: a PRZ_UTILMD_MESSLOKATION value anywhere below group 12 gets an
				// Sg12RecordType carrying the qualifier of group 12's trigger segment.
				final Segment triggerSegment = getTriggerSegmentForGroup(segment, 12);
				final String qualifier = triggerSegment.getQualifier();
				utilmdRecordData.setRecordType(new UtilmdRecordData.Sg12RecordType(qualifier));
			} else if (isBelowSegmentGroup(segment, 8)) {
				final Segment triggerSegment = getTriggerSegmentForGroup(segment, 8);
				final String qualifier = triggerSegment.getQualifier();
				utilmdRecordData.setRecordType(new UtilmdRecordData.Sg8RecordType(qualifier));

				// The profile-data record type is set on the record the first time it is labelled.
				if ("PRZ_UTILMD_PROFILDATEN".equals(simpleTable)) {
					// Satztyp der Profildaten abhaengig vom SEQ-Qualifier
					switch (qualifier) {
						case "Z08", "Z34" -> recordData.set("PUP_SATZTYP_DOWID", new StringValue("17126"));
						case "Z33", "Z21" -> recordData.set("PUP_SATZTYP_DOWID", new StringValue("17127"));
						case "Z35" -> recordData.set("PUP_SATZTYP_DOWID", new StringValue("17128"));
						case "Z38", "Z39" -> recordData.set("PUP_SATZTYP_DOWID", new StringValue("17130"));
						default -> {
						}
					}
				}
			}
		}
		return utilmdRecordData;
	}

	/**
	 * Walks up from the segment's own group and stops once a group number drops below the target,
	 * so it relies on ancestors having lower numbers than their descendants. Example: a segment in
	 * group 10 under group 8, searched for 8, skips 10 and returns group 8's trigger. Callers
	 * check isBelowSegmentGroup first, so the exception is not reached from processValue.
	 */
	private Segment getTriggerSegmentForGroup(final Segment segment, final int groupNumber) {
		for (SegmentGroup segmentGroup = segment.getSegmentGroup(); 
				segmentGroup != null && segmentGroup.getGroupNumber() >= groupNumber; 
				segmentGroup = segmentGroup.getSegmentGroup()) {
			if (segmentGroup.getGroupNumber() == groupNumber) {
				return segmentGroup.getTriggerSegment();
			}
		}
		throw new IllegalArgumentException("Segment " + segment.getName() + " liegt nicht unterhalb der Gruppe " + groupNumber);
	}

	/**
	 * Same upward walk as getTriggerSegmentForGroup, but it answers false instead of throwing when
	 * no group with that number is found.
	 */
	private boolean isBelowSegmentGroup(final Segment segment, final int groupNumber) {
		for (SegmentGroup segmentGroup = segment.getSegmentGroup(); 
				segmentGroup != null && segmentGroup.getGroupNumber() >= groupNumber; 
				segmentGroup = segmentGroup.getSegmentGroup()) {
			if (segmentGroup.getGroupNumber() == groupNumber) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected Value processSpecial(MessageRecordBuildingStatus messageRecordBuildingStatus, Value value, RecordData recordData, Segment segment, String databaseTable, String databaseColumn) {
		//For "PRZ_UTILMD_GESCHVORFALL"
		// <PUV_ENDETERMIN_FLAG>1 "PUV_ENDETERMIN"> "PUV_LTENDE"</PUV_ENDETERMIN>
		//  <PUV_ENDETERMIN_FLAG>1 "PUV_ENDETERMIN_UTC"> "PUV_LTENDE_UTC"</PUV_ENDETERMIN_UTC>
		if ("PRZ_UTILMD_GESCHVORFALL".equals(databaseTable)) {
			if ("PUV_ENDETERMIN_UTC".equals(databaseColumn)) {
				recordData.set("PUV_ENDETERMIN_FLAG", STRING_VALUE_1);
				recordData.set("PUV_LTENDE_UTC", value);
				value = null;
			} else if ("PUV_ENDETERMIN".equals(databaseColumn)) {
				recordData.set("PUV_ENDETERMIN_FLAG", STRING_VALUE_1);
				recordData.set("PUV_LTENDE", value);
				value = null;
			}
		}
		return value;
	}

	private void cleanupReferences(final MessageRecordBuildingStatus messageRecordBuildingStatus) {
		// The expensive reference cleanup runs only when the flag is set, and then resets it.
		// Closing the working records happens on every call.
		if (messageRecordBuildingStatus.getRecords().isNeedsCleanup()) {
			final UtilmdRecordDataReferenceCleanupShop utilmdRecordDataReferenceCleanupShop = new UtilmdRecordDataReferenceCleanupShop();
			utilmdRecordDataReferenceCleanupShop.cleanup(messageRecordBuildingStatus.getRecords());
			messageRecordBuildingStatus.getRecords().setNeedsCleanup(false);
		}
		messageRecordBuildingStatus.getRecords().closeWorkingRecords();
	}

	/**
	 * Matches a simple that fills a table other than PRZ_UTILMD_GESCHVORFALL. Each match
	 * overwrites tablename with that table.
	 */
	private static class NotAGeschaeftsvorfallTableInspector implements Predicate<SimpleDefinition> {
		private String tablename = null;

		@Override
		public boolean test(final SimpleDefinition simpleDefinition) {
			final String simpleTablename = simpleDefinition.getDatabaseTable();
			// Simples without a table, and those for the GESCHVORFALL table itself, never match.
			if (simpleTablename != null && !"PRZ_UTILMD_GESCHVORFALL".equals(simpleTablename)) {
				this.tablename = simpleTablename;
				return true;
			}
			return false;
		}

		public String getTablename() {
			return tablename;
		}
	}

	/**
	 * Gathers state across simples. It keeps the first table whose direct parent is
	 * PRZ_UTILMD_GESCHVORFALL, and separately notes whether any table has that table as its
	 * grandparent.
	 */
	private static class NotAChildOfGeschaeftsvorfallTableInspector implements Predicate<SimpleDefinition> {
		private final TablesStructure tablesStructure;
		private String tablename = null;
		private boolean foundSubSubGeschaeftsvorfallTable = false;

		@Override
		public boolean test(final SimpleDefinition simpleDefinition) {
			final String simpleTablename = simpleDefinition.getDatabaseTable();
			if (simpleTablename != null && !"PRZ_UTILMD_GESCHVORFALL".equals(simpleTablename)) {
				// Every table named by a simple must be known to the tables structure, because its
				// parent is read without a null check.
				final Table table = tablesStructure.getTable(simpleTablename);
				final Table parent = table.getDirectParent();
				if (parent != null) {
					if ("PRZ_UTILMD_GESCHVORFALL".equals(parent.getTablename())) {
						if (this.tablename == null) {
							this.tablename = simpleTablename;
						}
					} else {
						final Table parentParent = parent.getDirectParent();
						if (parentParent != null && "PRZ_UTILMD_GESCHVORFALL".equals(parentParent.getTablename())) {
							this.foundSubSubGeschaeftsvorfallTable = true;
						}
					}
				}
			}
			// Example: a simple for a grandchild of GESCHVORFALL, then one for a child A, gives
			// false and then true with tablename A. Because the result comes from accumulated
			// state, it stays true afterwards.
			return foundSubSubGeschaeftsvorfallTable && this.tablename != null;
		}

		public TablesStructure getTablesStructure() {
			return tablesStructure;
		}

		public String getTablename() {
			return tablename;
		}

		public boolean isFoundSubSubGeschaeftsvorfallTable() {
			return foundSubSubGeschaeftsvorfallTable;
		}

		public NotAChildOfGeschaeftsvorfallTableInspector(final TablesStructure tablesStructure) {
			this.tablesStructure = tablesStructure;
		}
	}
}
