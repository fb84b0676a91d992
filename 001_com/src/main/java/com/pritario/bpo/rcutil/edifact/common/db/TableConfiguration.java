/*
 * Builds, for one direction, the tree of database tables used to store each EDIFACT message type,
 * and answers lookups on it. The constructor runs buildTables once per known message type. Each
 * run creates a fresh log root table, a header table below it and the message-specific child
 * tables, then fills in missing id and parent-id columns by walking that tree. Tables are also
 * indexed by name, and a separate map holds extra parent-id columns for tables that have more than
 * one parent. All state is filled in the constructor and is only read afterwards.
 */
package com.pritario.bpo.rcutil.edifact.common.db;

import com.pritario.bpo.rcutil.edifact.common.edifactdata.EdifactConstants;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TableConfiguration {

	/**
	 * Keyed by the direction-adjusted table name; a later table with the same name replaces the
	 * earlier entry.
	 */
	private final Map<String, Table> tableMap = new HashMap<>();
	/**
	 * Extra parent links registered by addParent, keyed by child table name plus either a parent
	 * table name or a GeraetTarget.
	 */
	private final Map<MultiValueKey, String> parentIdColumnMap = new HashMap<>();
	private final Map<String, MessageTables> messageTablesMap;
	private final Direction direction;

	public TableConfiguration(Direction direction) {
		this.direction = direction;

		// Message types for which buildTables yields no header come back as null and are dropped
		// here, so getTables returns null for them. A duplicate message type would overwrite the
		// earlier entry.
		messageTablesMap = EdifactConstants.MESSAGE_TYPES.stream()
		  .map(this::buildTables)
		  .filter(messageTables -> messageTables != null)
		  .collect(HashMap::new, (map, messageTables) -> {
			  map.put(messageTables.getMessageType(), messageTables);
		  }, Map::putAll);
	}

	public MessageTables getTables(String messageType) {
		return this.messageTablesMap.get(messageType);
	}

	public Collection<MessageTables> getMessageTables() {
		// Read-only view over the map's values; callers cannot add or remove message types through
		// it.
		return Collections.unmodifiableCollection(messageTablesMap.values());
	}

	private MessageTables buildTables(String messageType) {
		// Every call creates its own log root under the same name, so tableMap ends up holding the
		// root from the last message type built.
		ConfigurableTable protokoll = create("SST_PROTOKOLL", "PRT", null);

		ConfigurableTable header = null;
		switch(messageType) {
			case "QUOTES": {
				header = create("SST_IMP_QUOTES_HEADER", "IQH", protokoll).setHeaderTable();

				ConfigurableTable quotes = create("SST_IMP_QUOTES", "IQS", header);

				create("SST_IMP_QUOTES_POS", "IQP", quotes);
				break;
			}
			case "ORDERS":
				header = create("SST_IMP_ORD_HEADER", "IOH", protokoll).setHeaderTable();

				ConfigurableTable orders = create("SST_IMP_ORDERS", "IOR", header);

				create("SST_IMP_ORDERS_POS", "IOP", orders);
				break;
			case "REQOTE":
				header = create("SST_IMP_REQOTE_HEADER", "ITH", protokoll).setHeaderTable();

				create("SST_IMP_REQOTE", "IRT", header);
				break;
			case "INVOIC":
				header = create("SST_IMP_INV_HEADER", "IIH", protokoll).setHeaderTable();

				ConfigurableTable invoic = create("SST_IMP_INVOIC", "IIV", header);

				create("SST_IMP_INV_POS", "IIP", invoic);
				create("SST_IMP_INV_SUM", "IIS", invoic);
				break;
			case "REMADV":
				header = create("SST_IMP_REM_HEADER", "IRH", protokoll).setHeaderTable();

				create("SST_IMP_REMADV", "IRM", header);
				break;
			case "CONTRL":
				header = create("SST_IMP_CONTRL_HEADER", "INH", protokoll).setHeaderTable();

				ConfigurableTable contrl = create("SST_IMP_CONTRL", "INT", header);

				ConfigurableTable contrl_message = create("SST_IMP_CONTRL_MESSAGE", "INM", contrl);

				ConfigurableTable contrl_segment = create("SST_IMP_CONTRL_SEGMENT", "INS", contrl_message);

				create("SST_IMP_CONTRL_DATA", "IND", contrl_segment);
				break;
			case "APERAK":
				header = create("SST_IMP_APK_HEADER", "IAH", protokoll).setHeaderTable();

				ConfigurableTable aperak = create("SST_IMP_APERAK", "IAK", header);

				create("SST_IMP_APK_FEHLER", "IAF", aperak);
				break;
			case "IFTSTA":
				header = create("SST_IMP_IFTSTA_HEADER", "IFH", protokoll).setHeaderTable();

				ConfigurableTable iftsta = create("SST_IMP_IFTSTA", "IFA", header);

				create("SST_IMP_IFTSTA_POS", "IFP", iftsta);
				break;
			case "INSRPT":
				header = create("SST_IMP_INSRPT_HEADER", "ISH", protokoll).setHeaderTable();

				ConfigurableTable insrpt = create("SST_IMP_INSRPT", "ISR", header);

				create("SST_IMP_INSRPT_POS", "ISP", insrpt);
				break;
			case "MSCONS":
				header = create("SST_IMP_MSC_HEADER", "IMH", protokoll).setHeaderTable();

				ConfigurableTable mscons = create("SST_IMP_MSCONS", "IMS", header);

				ConfigurableTable erfassung = create("SST_IMP_MSC_ERFASSUNG", "IME", mscons);

				// Parent-id columns set here are kept, because completeTable only fills columns
				// that are still null.
				ConfigurableTable zaehlwerk = create("SST_IMP_MSC_ZAEHLWERK", "IMZ", erfassung)
				  .setParentIdColumn(onDirection("IMZ_IME_ID", "EMZ_EME_ID"));

				create("SST_IMP_MSC_MESSWERTE", "IMM", zaehlwerk)
				  .setParentIdColumn(onDirection("IMM_IMZ_ID", "EMM_EMZ_ID"));
				break;
			case "PRICAT":
				header = create("SST_IMP_PRI_HEADER", "IHP", protokoll).setHeaderTable();

				ConfigurableTable pricat = create("SST_IMP_PRICAT", "IPR", header);

				create("SST_IMP_PRI_POS", "IPP", pricat);
				break;
			case "ORDRSP":
				header = create("SST_IMP_ORS_HEADER", "IRSH", protokoll).setHeaderTable();

				ConfigurableTable ordrsp = create("SST_IMP_ORDRSP", "IRS", header);

				create("SST_IMP_ORDRSP_POS", "IRP", ordrsp);
				break;
			case "UTILMD":
				header = create("SST_IMP_HEADER", "IHE", protokoll).setHeaderTable();

				ConfigurableTable utilmd = create("SST_IMP_UTILMD", "IUT", header);

				create("SST_IMP_UTILMD_BG", "IUB", utilmd);

				ConfigurableTable utilmdZpt = create("SST_IMP_UTILMD_ZPT", "IZP", utilmd);

				create("SST_IMP_UTILMD_MALO", "IUM", utilmdZpt);

				ConfigurableTable utilmdGeraete = create("SST_IMP_UTILMD_GERAETE", "IZE", utilmd);

				ConfigurableTable utilmdZw = create("SST_IMP_UTILMD_ZW", "IUZ", utilmd);

				// UTILMD device and register tables have parents besides their direct one; these
				// links go only into parentIdColumnMap and do not change the tree.
				addParent(utilmdGeraete, utilmdZpt);
				addParent(utilmdGeraete, GeraetTarget.ZAEHLER, onDirection("IZE_REF_ZAEHLER_IZEID", "EZE_REF_ZAEHLER_EZEID"));
				addParent(utilmdGeraete, GeraetTarget.SM_GATEWAY, onDirection("IZE_REF_SMGW_IZEID", "EZE_REF_SMGW_EZEID"));

				addParent(utilmdZw, utilmdZpt);
				addParent(utilmdZw, GeraetTarget.ZAEHLER, onDirection("IUZ_IZEID", "EUZ_EZEID"));
				// Both meter targets resolve to the same device-id column.
				addParent(utilmdZw, GeraetTarget.MENGENUMWERTER, onDirection("IUZ_IZEID", "EUZ_EZEID"));
				break;
			case "ORDCHG":
			// ORDCHG and any unlisted type leave header null, so no MessageTables is returned for
			// them.
			default:
				break;
		}

		if(header == null) {
			return null;
		}

		// Runs after all tables are created so that explicit parent-id columns set above are
		// already in place and not overwritten by the defaults.
		completeTable(protokoll);
		return new MessageTables(messageType, header, Collections.emptyList());
	}

	/**
	 * Registers each table in tableMap under its final name; in EXPORT direction both name and
	 * prefix are converted first, so lookups must use the converted name.
	 */
	private ConfigurableTable create(String tablename, String tablePrefix, ConfigurableTable directParent) {
		String name;
		String prefix;
		if(this.direction == Direction.EXPORT) {
			name = Direction.exportizeTablename(tablename);
			prefix = Direction.exportizePrefix(tablePrefix);
		}
		else {
			name = tablename;
			prefix = tablePrefix;
		}

		BaseTable baseTable = new BaseTable(name, prefix, directParent);
		tableMap.put(name, baseTable);
		return baseTable;
	}

	private String onDirection(String importValue, String exportValue) {
		return this.direction == Direction.EXPORT ? exportValue : importValue;
	}

	/**
	 * Fills defaults top-down and recurses through the children each table reports. Example:
	 * prefix IQS under IQH gets id column IQS_ID and parent column IQS_IQHID.
	 */
	private static void completeTable(ConfigurableTable table) {
		if(table.getIdColumn() == null) {
			table.setIdColumn(table.getPrefix() + "_ID");
		}
		Table directParent = table.getDirectParent();
		if(directParent != null && table.getParentIdColumn() == null) {
			table.setParentIdColumn(table.getPrefix() + "_" + directParent.getPrefix() + "ID");
		}
		table.getConfigurableChildren().forEach(TableConfiguration::completeTable);
	}
 
	private void addParent(Table table, Table parentTable) {
		// Derives the default column from the already direction-adjusted prefixes, e.g. IZE with
		// parent IZP gives IZE_IZPID.
		addParent(table, parentTable, table.getPrefix() + "_" + parentTable.getPrefix() + "ID");
	}

	private void addParent(Table table, Table parentTable, String parentIdColumn) {
		parentIdColumnMap.put(buildParentColumnIdKey(table.getTablename(), parentTable.getTablename()), parentIdColumn);
	}

	private void addParent(Table table, GeraetTarget geraetTarget, String parentIdColumn) {
		parentIdColumnMap.put(buildParentColumnIdKey(table.getTablename(), geraetTarget), parentIdColumn);
	}

	/**
	 * Returns null when no extra parent link was registered for the pair; only the UTILMD branch
	 * registers any.
	 */
	public String getParentIdColumn(String tableName, String parentTableName) {
		return this.parentIdColumnMap.get(buildParentColumnIdKey(tableName, parentTableName));
	}

	public String getParentIdColumn(String tableName, GeraetTarget geraetTarget) {
		return this.parentIdColumnMap.get(buildParentColumnIdKey(tableName, geraetTarget));
	}

	private TableConfiguration.MultiValueKey buildParentColumnIdKey(String tableName, String parentTableName) {
		return new TableConfiguration.MultiValueKey(tableName, parentTableName);
	}

	private TableConfiguration.MultiValueKey buildParentColumnIdKey(String tableName, GeraetTarget geraetTarget) {
		return new TableConfiguration.MultiValueKey(tableName, geraetTarget);
	}

	public Table getTable(String tableName) {
		return this.tableMap.get(tableName);
	}

	public Direction getDirection() {
		return direction;
	}

	/**
	 * Immutable composite key for parentIdColumnMap, comparing values in order and treating nulls
	 * as equal to each other.
	 */
	private static class MultiValueKey {

		private final Object[] values;
		private final int hashCode;

		MultiValueKey(Object... values) {
			if (values == null) {
				// A null varargs array is treated the same as an empty key.
				this.values = new Object[0];
				hashCode = 0;
			}
			else {
				this.values = new Object[values.length];
				// The values are copied into a private array so that later changes to the caller's
				// array cannot alter the key or its stored hash.
				System.arraycopy(values, 0, this.values, 0, this.values.length);

				int hc = 0;
				for (Object value : this.values) {
					// Order-sensitive polynomial hash. For ("A", "B"): 0*59+65 = 65, then 65*59+66
					// = 3901.
					hc = hc * 59 + (value == null ? 0 : value.hashCode());
				}
				hashCode = hc;
			}
		}

		@Override
		public int hashCode() {
			return hashCode;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == this) {
				return true;
			}

			if (!(obj instanceof TableConfiguration.MultiValueKey)) return false;

			TableConfiguration.MultiValueKey other = (TableConfiguration.MultiValueKey)obj;

			// Keys of different length never match, even if one is a prefix of the other.
			if (this.values.length != other.values.length) {
				return false;
			}

			if (this.values.length > 0) {
				for (int i = 0; i < this.values.length; i++) {
					Object value = values[i];
					Object otherValue = other.values[i];
					if (value == null) {
						if (otherValue != null) {
							return false;
						}
					}
					else if (!value.equals(otherValue)) {
						return false;
					}
				}
			}

			return true;
		}
	}
}
