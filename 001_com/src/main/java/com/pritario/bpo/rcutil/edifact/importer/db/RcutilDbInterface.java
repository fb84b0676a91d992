/*
 * Reads configuration values from uni_domainwerte and the set of current format versions once, in
 * the constructor, and caches them in fields that the boolean getters and isCurrentFormatVersion
 * return. Partner, previous-import, maintenance and protocol-entry lookups each run a direct query
 * through the shared DbAccessor and close its result before returning. Storing errors, records,
 * interchanges and buffers is handed to four worker objects built on the same DbAccessor.
 * Transaction begin, commit and rollback are forwarded to that accessor, so the store calls share
 * whatever transaction the caller opened. Later changes to the table are not seen by an existing
 * instance.
 */
package com.pritario.bpo.rcutil.edifact.importer.db;

import com.pritario.bpo.rcutil.edifact.common.db.dbaccess.Args;
import com.pritario.bpo.rcutil.edifact.common.db.dbaccess.DbAccessor;
import com.pritario.bpo.rcutil.edifact.common.db.dbaccess.DbException;
import com.pritario.bpo.rcutil.edifact.importer.bufferbuilding.MessageBuffer;
import com.pritario.bpo.rcutil.edifact.importer.db.storeworkers.StoreBuffersWorker;
import com.pritario.bpo.rcutil.edifact.importer.db.storeworkers.StoreErrorsWorker;
import com.pritario.bpo.rcutil.edifact.importer.db.storeworkers.StoreInterchangeWorker;
import com.pritario.bpo.rcutil.edifact.importer.db.storeworkers.StoreRecordsWorker;
import com.pritario.bpo.rcutil.edifact.importer.error.DataError;
import com.pritario.bpo.rcutil.edifact.importer.model.Interchange;
import com.pritario.bpo.rcutil.edifact.importer.model.MessageFormat;
import com.pritario.bpo.rcutil.edifact.importer.model.MessageFormatImpl;
import com.pritario.bpo.rcutil.edifact.importer.protocolentry.ProtocolEntry;
import com.pritario.bpo.rcutil.edifact.importer.recordvalue.StorableRecordData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interface to the database, containing access to the config table (mostly called DOW table) and
 * methods to store the results of importing an Interchange.
 *
 */
public class RcutilDbInterface implements DbInterface {
	private static final Logger log = LoggerFactory.getLogger(RcutilDbInterface.class);

	/**
	 * Keys into uni_domainwerte. Each is read exactly once, either by the constructor for the
	 * errors worker or by init.
	 */
	private static final int ABORT_ON_SUMMENLASTGANG_DOWID = 1220;
	private static final int IMPORT_MABIS_LASTGANG_DOWID = 7072;
	private static final int NO_MODELLERROR_ON_SYNTAXERROR_DOWID = 7411;
	private static final int MIGRATION_DOWID = 3661;
	private static final int BETRIEBSMODUS_DOWID = 3562;
	private static final int MSCONSWEITERLEITUNG_DOWID = 11114;
	private static final int SEND_CONTRL_DOWID = 6443;
	private static final int CREATE_CONTRL_FOR_OWN_ORGANISATION_DOWID = 6450;

	/**
	 * init overwrites every one of these values before the constructor returns. The defaults that
	 * actually apply are therefore the fallbacks passed to getDowNWert in init.
	 */
	private boolean abortOnSummenlastgang = true;
	private boolean importMabisLastgang = false;
	private boolean storeModelErrorsOnSyntaxError = true;
	private boolean migration = false;
	private boolean editorModus = true;
	private boolean msconsWeiterleitung = false;
	/**
	 * Stays the empty set until init replaces it, then holds either the shared empty set or an
	 * unmodifiable set.
	 */
	private Collection<MessageFormat> currentMessageFormats = Collections.emptySet();

	private final DbAccessor dbAccessor;
	private final StoreErrorsWorker storeErrorsWorker;
	private final StoreRecordsWorker storeRecordsWorker;
	private final StoreInterchangeWorker storeInterchangeWorker;
	private final StoreBuffersWorker storeBuffersWorker;

	/**
	 * Constructor.
	 *
	 * @param dbAccessor the DbAccessor used to access the DB.
	 * @throws DbException on DB errors.
	 */
	public RcutilDbInterface(DbAccessor dbAccessor) throws DbException {
		// Must be assigned before the getDowNWert calls below, because they query through this
		// accessor.
		this.dbAccessor = dbAccessor;

		// Create the workers handling storing of data to the database
		storeErrorsWorker = new StoreErrorsWorker(dbAccessor,
				getDowNWert(SEND_CONTRL_DOWID, 2) > 0,
				getDowNWert(CREATE_CONTRL_FOR_OWN_ORGANISATION_DOWID, 0).equals(1));
		storeRecordsWorker = new StoreRecordsWorker(dbAccessor);
		storeInterchangeWorker = new StoreInterchangeWorker(dbAccessor);
		storeBuffersWorker = new StoreBuffersWorker(dbAccessor);

		// Runs after the workers are built and fills the remaining settings and the format set.
		// Any DbException aborts construction.
		init();
	}

	/**
	 * Reads all DOWs needed during the importing of an interchange into the respective members.
	 * Also reads the current message formats from the database.
	 * 
	 * @throws DbException on DB errors
	 */
	private void init() throws DbException {
		abortOnSummenlastgang = getDowNWert(ABORT_ON_SUMMENLASTGANG_DOWID, 0).equals(1);
		final Integer importMabisValue = getDowNWert(IMPORT_MABIS_LASTGANG_DOWID);
		// Only an explicit 0 disables this. A missing value (null) or any other number, such as 5,
		// gives true.
		importMabisLastgang = importMabisValue == null || !importMabisValue.equals(0);
		// Inverted flag: a stored 1 turns storing off, while 0 or a missing value keeps it true.
		// editorModus below follows the same pattern.
		storeModelErrorsOnSyntaxError = !getDowNWert(NO_MODELLERROR_ON_SYNTAXERROR_DOWID, 0).equals(1);
		migration = getDowNWert(MIGRATION_DOWID, 0).equals(1);
		editorModus = !getDowNWert(BETRIEBSMODUS_DOWID, 0).equals(1);
		msconsWeiterleitung = getDowNWert(MSCONSWEITERLEITUNG_DOWID, 0).equals(1);
		currentMessageFormats = readCurrentMessageFormats();
	}

	@Override
	public void beginTransaction() throws DbException {
		dbAccessor.beginTransaction();
	}

	@Override
	public void commitTransaction() throws DbException {
		dbAccessor.commitTransaction();
	}

	@Override
	public void rollbackTransaction() throws DbException {
		dbAccessor.rollbackTransaction();
	}

	@Override
	public void writeLogEntry(String dbLevel, String logName, String text, String transactionId, String prtId,
	                          Throwable throwable) {
		dbAccessor.writeLogEntry(dbLevel, logName, text, transactionId, prtId, throwable);
	}

	/**
	 * Gets a DOW N value that is expected to be always filled, and therefore has a default value to
	 * fall back to.
	 *
	 * @param dowId        the DOW ID.
	 * @param defaultValue the default value (when no DOW is found or the field is null).
	 * @return the value of the field.
	 * @throws DbException on DB errors.
	 */
	private Integer getDowNWert(Integer dowId, Integer defaultValue) throws DbException {
		// Replaces a null from the one-argument overload with the caller's fallback, e.g. null
		// with fallback 0 gives 0.
		Integer value = getDowNWert(dowId);
		return value != null ? value : defaultValue;
	}

	/**
	 * Gets a DOW N value from the database.
	 *
	 * @param dowId the DOW ID.
	 * @return the Integer value, or null if not found.
	 * @throws DbException on DB errors.
	 */
	private Integer getDowNWert(Integer dowId) throws DbException {
		DbAccessor.DbAccessorResult result = dbAccessor.executeQuery("SELECT dow_n_wert FROM uni_domainwerte "
				+ "WHERE dow_id = :DOW_ID", new Args().add("DOW_ID", dowId));
		try {
			// No row yields null, which the two-argument overload turns into its default. A second
			// row is rejected, so each dow_id is expected to be unique. The finally block closes
			// the result on every path, including the throw.
			if (!result.next()) return null;
			Integer value = result.getInt("DOW_N_WERT");

			if (result.next()) throw new DbException("Too many rows");

			return value;
		} finally {
			result.close();
		}
	}

	/**
	 * Gets a DOW C value from the database.
	 *
	 * @param dowId the DOW ID.
	 * @return the String value, or null if not found.
	 * @throws DbException on DB errors.
	 */
	private String getDowCWert(Integer dowId) throws DbException {
		DbAccessor.DbAccessorResult result = dbAccessor.executeQuery("SELECT dow_c_wert FROM uni_domainwerte "
				+ "WHERE dow_id = :DOW_ID", new Args().add("DOW_ID", dowId));
		try {
			if (!result.next()) return null;
			String value = result.getString("DOW_C_WERT");

			if (result.next()) throw new DbException("Too many rows");

			return value;
		} finally {
			result.close();
		}
	}

	@Override
	public PartnerInfo getPartnerInfo(String identification) throws DbException {
		// Matches only active partners (INAKTIV_FLAG = 0). No match returns null, and more than
		// one match throws.
		DbAccessor.DbAccessorResult result = dbAccessor.executeQuery("select NBE_ID, NBE_LEVEL_PARTNERSCHAFT_DOWID from PFS_NETZBETREIBER_MV"
				+ " where NBE_NB_NR = :NBE_NB_NR"
				+ " AND INAKTIV_FLAG = 0", new Args().add("NBE_NB_NR", identification));
		try {
			if (!result.next()) return null;

			final Object ewsid = result.getObject("NBE_ID");
			final Integer level_partnerschaft = result.getInt("NBE_LEVEL_PARTNERSCHAFT_DOWID");

			if (result.next()) throw new DbException("Too many rows");

			// The partner counts as own organisation only for level 21 or 22. For example, 21
			// gives true and 23 gives false.
			final boolean ownOrganisation = level_partnerschaft == 21 || level_partnerschaft == 22;
			// The anonymous PartnerInfo captures values copied out of the row before the result is
			// closed, so it stays usable afterwards.
			return new PartnerInfo() {
				@Override
				public Object getEwsid() {
					return ewsid;
				}

				@Override
				public boolean isOwnOrganisation() {
					return ownOrganisation;
				}
			};
		} finally {
			result.close();
		}
	}

	@Override
	public Date getLastImportedTime(String controlReference, Object senderEwsid,
	                                Object recipientEwsid) throws DbException {
		// Finds the newest import date among protocol rows with the given control reference that
		// have an import format, no export format and a CONTRL mapping. Sender and recipient are
		// compared on the message-level ewsid when it is set, and otherwise on the
		// interchange-level one through nvl.
		DbAccessor.DbAccessorResult result = dbAccessor.executeQuery(""
						+ "SELECT max(prt.prt_imp_datum) datum FROM sst_protokoll prt "
						+ "JOIN sst_protokoll_contrl_zuordnung prc "
						+ "ON prt.prt_id = prc.prc_export_prtid "
						+ "WHERE 1=1 "
						+ "AND prt.prt_datenaustauschreferenz = :DATENAUSTAUSCHREFERENZ "
						+ "AND prt.prt_imp_fovid IS NOT null "
						+ "AND prt.prt_exp_fovid IS null "
						+ "AND nvl(prt.prt_absender_nachricht_ewsid, prt.prt_absender_ewsid) "
						+ "= :NBE_ID_ABSENDER "
						+ "AND nvl(prt.prt_empfaenger_nachricht_ewsid, "
						+ "prt.prt_empfaenger_ewsid) = :NBE_ID_EMPFAENGER",
				new Args().add("DATENAUSTAUSCHREFERENZ", controlReference)
						.add("NBE_ID_ABSENDER", senderEwsid)
						.add("NBE_ID_EMPFAENGER", recipientEwsid));
		try {
			if (!result.next()) return null;
			Date date = result.getDate("datum");

			if (result.next()) return null;

			return date;
		} finally {
			result.close();
		}
	}

	@Override
	public boolean isCurrentFormatVersion(String messageType,
			String edifactVersion, String edifactRelease, String bdewVersion) {
		// HashSet.contains relies on MessageFormatImpl equality. The stored formats always carry
		// "D" as the second argument, the fov_edifact_version column as the release and fov_name
		// as the BDEW version, so callers must pass values in that same shape to get a match.
		return currentMessageFormats.contains(new MessageFormatImpl(
				messageType, edifactVersion, edifactRelease, bdewVersion));
	}

	@Override
	public boolean isMaintenance() throws DbException {
		// Counts maintenance windows that have started and have no end or end in the future, and
		// that stop either the pipeline or the workflow. A single such row makes the result true.
		int maintenanceCount = dbAccessor.executeQueryForInt("select count(*) from adm_maintenance mai"
				+ " where 1=1"
				+ "   and mai.mai_start <= sysdate"
				+ "   and (mai.mai_ende is null or mai.mai_ende > sysdate)"
				+ "   and (mai.mai_ppl_stop = 1 or mai.mai_workflow_stop = 1)", null);
		return maintenanceCount > 0;
	}

	/**
	 * Reads the current message formats from the database.
	 * 
	 * @return a collection of the new MessageFormats.
	 * @throws DbException on DB errors.
	 */
	private Collection<MessageFormat> readCurrentMessageFormats()
			throws DbException {
		DbAccessor.DbAccessorResult result = dbAccessor.executeQuery("SELECT fov_nachrichtentyp, "
				+ "fov_edifact_version, fov_name FROM sst_formatversion "
				+ "WHERE 1=1 AND fov_format_flag = 1 AND fov_standard = 1", null);
		try {
			HashSet<MessageFormat> formats = new HashSet<MessageFormat>();
			while (result.next()) {
				// Only rows with both fov_format_flag and fov_standard set to 1 are read.
				// Duplicates collapse in the set.
				formats.add(new MessageFormatImpl(
						result.getString("FOV_NACHRICHTENTYP"),
						"D",
						result.getString("FOV_EDIFACT_VERSION"),
						result.getString("FOV_NAME")));
			}
			// Returns the shared empty set when nothing matched, otherwise an unmodifiable view of
			// the built set.
			return formats.isEmpty() ? Collections.<MessageFormat>emptySet()
					: Collections.unmodifiableSet(formats);
		} finally {
			result.close();
		}
	}

	@Override
	public Collection<ProtocolEntry> getProtocolEntries(String transactionId) throws DbException {
		DbAccessor.DbAccessorResult result = dbAccessor.executeQuery(""
				+ "SELECT prt_id, prt_imp_datei, prt_no_contrl_export, prt_force_repeated_import, "
				+ "prt_fehlermeldung_dowid, prt_dekodiert_utf8_flag FROM sst_protokoll "
				+ "WHERE 1=1 AND prt_import_transaktion_id = :PRT_IMPORT_TRANSAKTION_ID",
						new Args().add("PRT_IMPORT_TRANSAKTION_ID", transactionId));
		try {
			// Presized for 1000 entries. It grows beyond that if more rows match the transaction
			// id.
			Collection<ProtocolEntry> entries = new ArrayList<>(1000);
			while (result.next()) {
				// Each entry starts with status SYNTAX_OR_COMMON_FAILURE. The fifth argument is
				// true only when the dowid column reads "3693", and calling equals on the literal
				// keeps a null column false.
				entries.add(new ProtocolEntry(
						result.getObject("PRT_ID"),
						result.getString("PRT_IMP_DATEI"),
						result.getBool("PRT_NO_CONTRL_EXPORT"),
						result.getBool("PRT_FORCE_REPEATED_IMPORT"),
						"3693".equals(result.getString("PRT_FEHLERMELDUNG_DOWID")),
						result.getBool("PRT_DEKODIERT_UTF8_FLAG"),
						ProtocolEntry.Status.SYNTAX_OR_COMMON_FAILURE
				));
			}
			// No rows gives the immutable empty list, otherwise the mutable ArrayList.
			return entries.isEmpty() ? Collections.<ProtocolEntry>emptyList() : entries;
		} finally {
			result.close();
		}
	}

	@Override
	public void storeStatus(Interchange interchange) throws DbException {
		final String query = "UPDATE sst_protokoll SET prt_status_dowid = :STATUS WHERE prt_id = :PRT_ID";
		// Writes the status id currently held by the interchange's protocol entry onto the
		// protocol row with the same id.
		Args args = new Args()
				.add("PRT_ID", interchange.getProtocolEntry().getProtocolIdentifier())
				.add("STATUS", interchange.getProtocolEntry().getStatus().getId());
		try {
			int filled = dbAccessor.update(query, args);
			// Zero updated rows means no protocol row had that id, and this is treated as a
			// failure.
			if (filled <= 0) {
				throw new DbException("Keine Datensätze geändert");
			}
		} catch (SQLException | DbException e) {
			// Both SQL errors and the no-rows DbException thrown above are rethrown as one
			// DbException that keeps the original as its cause.
			throw new DbException("Setzen des Anfangsstatus 'Import(1) fehlerhaft' im "
					+ "Protokolldatensatz fehlgeschlagen", e);
		}
	}

	@Override
	public void storeErrors(Interchange interchange, Collection<DataError> errors,
			boolean interchangeAborted) throws DbException {
		// The worker was given the CONTRL flags read in the constructor, so they stay fixed for
		// this instance.
		storeErrorsWorker.storeErrors(interchange, errors, interchangeAborted);
	}

	@Override
	public void storeRecords(Collection<? extends StorableRecordData> recordDatas) throws DbException {
		storeRecordsWorker.storeRecords(recordDatas);
	}

	@Override
	public void storeInterchange(Interchange interchange) throws DbException {
		storeInterchangeWorker.storeInterchange(interchange);
	}

	@Override
	public void storeBuffers(final MessageBuffer messageBuffer) throws DbException {
		storeBuffersWorker.storeBuffers(messageBuffer);
	}

	@Override
	public boolean isAbortOnSummenlastgang() {
		// This and the following getters return values cached at construction, without querying
		// again.
		return abortOnSummenlastgang;
	}

	@Override
	public boolean isImportMabisLastgang() {
		return importMabisLastgang;
	}

	public boolean isStoreModelErrorsOnSyntaxError() {
		return storeModelErrorsOnSyntaxError;
	}

	@Override
	public boolean isMigration() {
		return migration;
	}

	@Override
	public boolean isEditorModus() {
		return editorModus;
	}

	@Override
	public boolean isMsconsWeiterleitung() {
		return msconsWeiterleitung;
	}
}
