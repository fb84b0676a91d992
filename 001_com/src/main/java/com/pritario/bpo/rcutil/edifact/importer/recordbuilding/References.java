/*
 * Indexes UtilmdRecordData rows by target table and qualifier, then by a key, so rows can be found
 * later by reference. Inner maps are created lazily on put, and lookups never create them. clear
 * empties the whole index.
 */
package com.pritario.bpo.rcutil.edifact.importer.recordbuilding;

import com.pritario.bpo.rcutil.edifact.importer.recordvalue.UtilmdRecordData;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;

class References {
	/**
	 * The outer key is the table and qualifier pair; its equality comes from the equals and
	 * hashCode that Lombok generates over both fields.
	 */
	private final Map<ReferenceTargetKey, Map<String, UtilmdRecordData>> referencedRecords = new HashMap<>();

	public void clear() {
		referencedRecords.clear();
	}

	/**
	 * A second put with the same table, qualifier and key replaces the earlier record.
	 */
	void putReferencedRecord(String databaseTable, String qualifier,
			String key, UtilmdRecordData recordData) {
		Map<String, UtilmdRecordData> recordDataMap = getRecordDataMap(
				databaseTable, qualifier, true);
		recordDataMap.put(key, recordData);
	}

	UtilmdRecordData getReferencedRecord(String databaseTable,
			String qualifier, String key) {
		Map<String, UtilmdRecordData> recordDataMap = getRecordDataMap(
				databaseTable, qualifier, false);
		return recordDataMap != null ? recordDataMap.get(key) : null;
	}

	/**
	 * Returns the record only when exactly one is stored for the pair; zero or several give null.
	 */
	public UtilmdRecordData getOnlyReferencedRecordIfExist(
			String databaseTable, String qualifier) {
		Map<String, UtilmdRecordData> recordDataMap = getRecordDataMap(
				databaseTable, qualifier, false);
		return recordDataMap != null && !recordDataMap.isEmpty()
				&& recordDataMap.size() == 1 ? recordDataMap.values()
				.iterator().next() : null;
	}

	/**
	 * Collects the records of the table across all qualifiers; the order follows HashMap iteration
	 * and is not defined.
	 */
	public Collection<UtilmdRecordData> getRecords(String databaseTable) {
		return referencedRecords
				.entrySet()
				.stream()
				.filter(e -> e.getKey().databaseTable.equals(databaseTable))
				.map(Map.Entry::getValue)
				.flatMap(m -> m.entrySet().stream()).map(Map.Entry::getValue)
				.collect(Collectors.toList());
	}

	private Map<String, UtilmdRecordData> getRecordDataMap(String databaseTable,
			String qualifier, boolean createIfNotExist) {
		ReferenceTargetKey targetKey = new ReferenceTargetKey(databaseTable,
				qualifier);

		Map<String, UtilmdRecordData> recordDataMap = referencedRecords
				.get(targetKey);
		if (createIfNotExist && recordDataMap == null) {
			recordDataMap = new HashMap<>();
			referencedRecords.put(targetKey, recordDataMap);
		}
		return recordDataMap;
	}

	@EqualsAndHashCode
	private static class ReferenceTargetKey {
		private final String databaseTable;
		private final String qualifier;

		public ReferenceTargetKey(String databaseTable, String qualifier) {
			this.databaseTable = databaseTable;
			this.qualifier = qualifier;
		}
	}
}
