/*
 * Exports merged EBD tables chosen by the user, either as semicolon-separated CSV (write) or as a
 * two-column CSV whose description cell holds wiki markup (writeJira). Both export methods ask for
 * a target file and append .csv or .zip to it. They then render each table that has a new version.
 * With one table the writer goes straight to the chosen file; with several, each table is buffered
 * in memory under a name from createCsvFilename, and zipFile packs the buffers. addTableEntry
 * picks what to render for an entry by its diff status and hands it to the CSV or the wiki
 * renderer.
 */
package com.pritario.bpo.jediview.view.ebd;

import com.pritario.bpo.json.jediview.model.ebd.MergedEbdTable;
import com.pritario.bpo.json.jediview.model.ebd.MergedEbdTableEntry;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdStep;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdTable;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdTableEntry;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdText;
import com.pritario.bpo.json.jediview.model.ebd.ViewEbdcDiffStatus;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Class to write merged EBD tables in csv format.
 *
 */
public class EbdCsvWriter {
	/**
	 * Write selected tables to a user chosen file (csv format, zipped if more than one table).
	 *
	 * @param selectedTables Tables as csv to write.
	 * @param parent         the parent component for the file chooser.
	 * @throws IOException If writing the zip file fails
	 */
	public static void write(List<MergedEbdTable> selectedTables, Component parent) throws IOException {
		// The count decides the output shape: exactly one table goes to a plain .csv file, while
		// zero or several tables go into a .zip.
		boolean oneTableSelected = selectedTables.size() == 1;
		JFileChooser fc = createJFileChooser(oneTableSelected);
		if (fc.showSaveDialog(SwingUtilities.getWindowAncestor(parent)) == JFileChooser.APPROVE_OPTION) {
			// Fixes the extension before any stream is opened, so both the single-file branch and
			// zipFile use the corrected path.
			checkSelectedFileEnding(oneTableSelected, fc);

			final Map<String, ByteArrayOutputStream> csvMap = new HashMap<>();
			final List<IOException> errors = new ArrayList<>();
			selectedTables.forEach(mergedEbdTable -> {
				String tableName = mergedEbdTable.getTableName();
				ViewEbdTable newEbdTable = mergedEbdTable.getNewTable();
				// Tables with no new version are skipped entirely and produce neither a file nor a
				// zip entry.
				if (newEbdTable != null) {
					String tableDescription = newEbdTable.getDescription();
					try {
						ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
						BufferedWriter bufferedWriter;
						// With one table the writer streams straight to the chosen file and
						// outputStream stays empty; its csvMap entry is never read, because
						// zipFile runs only for several tables.
						if (oneTableSelected) {
							bufferedWriter = new BufferedWriter(new OutputStreamWriter(
									Files.newOutputStream(fc.getSelectedFile().toPath()), StandardCharsets.UTF_8));
						} else {
							// Like the single-file branch, the zipped CSV is written in UTF-8.
							bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
						}
						try {
						// The title row puts name and description in the third column, e.g. table
						// T1 with description Foo gives ;;T1-Foo.
						bufferedWriter.write(";;" + tableName + "-" + tableDescription);
						bufferedWriter.newLine();
						bufferedWriter.newLine();
						bufferedWriter.write("prüfende Rolle;" + newEbdTable.getRole());
						bufferedWriter.newLine();
						bufferedWriter.write("Prüfidentifikatoren;;" + String.join(" , ", newEbdTable.getCheckIdentifiers()));
						bufferedWriter.newLine();
						bufferedWriter.newLine();
						// The summary lists the Nr of every non-SAME entry whose new entry is a
						// step, joined by ", ". Text entries, and a null new entry (which fails
						// instanceof), add nothing.
						if (!mergedEbdTable.isSame()) {
							bufferedWriter.write("Änderungen");
							bufferedWriter.newLine();
							String schritt = mergedEbdTable.getMergedEbdTableEntries().stream().filter(entry -> !entry.getStatus().equals(ViewEbdcDiffStatus.SAME)).map(MergedEbdTableEntry::getNewTableEntry).filter(viewEbdTableEntry -> viewEbdTableEntry instanceof ViewEbdStep).map(step -> ((ViewEbdStep) step).getNr()).collect(Collectors.joining(", "));
							bufferedWriter.write("- in Prüfschritt;;" + schritt);
							bufferedWriter.newLine();
						}
						bufferedWriter.newLine();
						// Eight columns; every row written by addTableEntryToBufferedWriter fills
						// the same eight.
						bufferedWriter.write("Status;Nr;Prüfschritt;Ergebnis;Code;Cluster;Beschreibung;Hinweis");
						bufferedWriter.newLine();

						List<MergedEbdTableEntry> mergedTableEntries = mergedEbdTable.getMergedEbdTableEntries();
						// IOException from the writer is wrapped because the lambda cannot throw
						// checked exceptions. The resulting RuntimeException is not caught by the
						// IOException handler below, so it leaves write directly.
						mergedTableEntries.forEach(tableEntry -> {
							try {
								addTableEntry(bufferedWriter, null, tableEntry);
							} catch (IOException e) {
								throw new RuntimeException(e);
							}
						});
						// The key becomes the entry name inside the zip. Two tables with the same
						// name and shortened description share one key, and the later one replaces
						// the earlier in the map.
						csvMap.put(createCsvFilename(tableName, tableDescription), outputStream);
						} finally {
							// Closing flushes the buffered writer; for the in-memory stream this
							// has to happen before zipFile reads the bytes.
							bufferedWriter.close();
						}
					} catch (IOException e) {
						// Collected rather than thrown, so the remaining tables are still rendered
						// and the zip is still written.
						errors.add(e);
					}
				}
			});
			if (!oneTableSelected) {
				zipFile(csvMap, fc.getSelectedFile().toPath());
			}
			if (!errors.isEmpty()) {
				// Only the first collected error is rethrown; later ones are dropped.
				throw errors.get(0);
			}
		}
	}

	/**
	 * Create a filename based on given table name and description that's separated by hyphen.
	 * If the description contains a bracket, only the part before it is used
	 * e.g. description = "Plausibilisierung/Kreditentscheidung (V-SC_00419_003_001)" --> Plausibilisierung/Kreditentscheidung
	 *
	 * @param tableName        the name of the table
	 * @param tableDescription the description of the table.
	 * @return the created file name
	 */
	private static String createCsvFilename(String tableName, String tableDescription) {
		// Example: "Plausibilisierung/Kreditentscheidung (V-SC_00419_003_001)" becomes
		// "Plausibilisierung/Kreditentscheidung", because the trim drops the space before the
		// bracket. A "/" in the name is read as a folder path inside the zip.
		if (tableDescription.contains("(")) {
			// indexOf finds the first bracket, so everything from it on, including any further
			// brackets, is dropped.
			return tableName + "-" + tableDescription.substring(0, tableDescription.indexOf("(")).trim() + ".csv";
		} else {
			return tableName + "-" + tableDescription + ".csv";
		}
	}

	/**
	 * Write selected tables to a user chosen file (jira format, zipped if more than one table).
	 *
	 * @param selectedTables Tables as csv to write.
	 * @param parent         the parent component for the file chooser.
	 * @throws IOException If writing the zip file fails
	 */
	public static void writeJira(List<MergedEbdTable> selectedTables, Component parent) throws IOException {
		boolean oneTableSelected = selectedTables.size() == 1;
		JFileChooser fc = createJFileChooser(oneTableSelected);
		if (fc.showSaveDialog(SwingUtilities.getWindowAncestor(parent)) == JFileChooser.APPROVE_OPTION) {
			checkSelectedFileEnding(oneTableSelected, fc);

			final Map<String, ByteArrayOutputStream> csvMap = new HashMap<>();
			final List<IOException> errors = new ArrayList<>();
			selectedTables.forEach(mergedEbdTable -> {
				String tableName = mergedEbdTable.getTableName();
				ViewEbdTable newEbdTable = mergedEbdTable.getNewTable();
				if (newEbdTable != null) {
					String tableDescription = newEbdTable.getDescription();
					try {
						ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
						BufferedWriter bufferedWriter;
						if (oneTableSelected) {
							bufferedWriter = new BufferedWriter(new OutputStreamWriter(
									Files.newOutputStream(fc.getSelectedFile().toPath()), StandardCharsets.UTF_8));
						} else {
							bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
						}
						try {
						// The output is one header row and a single data row. That row is the
						// summary cell followed by every description element joined with no
						// separator, so each element carries its own trailing line-break markup.
						String summery = tableName + "-" + tableDescription;
						List<String> descriptionElements = new ArrayList<>();
						bufferedWriter.write("Zusammenfassung;Beschreibung");
						bufferedWriter.newLine();

						// The first panel holds title, role and check identifiers; the second
						// panel, opened below, holds the rendered entries.
						descriptionElements.add("{panel:title=" + tableName + " - " + tableDescription + "}");
						descriptionElements.add("prüfende Rolle: " + newEbdTable.getRole() + "\\\\");
						descriptionElements.add("Prüfidentifikatoren: " + String.join(" , ", newEbdTable.getCheckIdentifiers()) + "\\\\");
						if (!mergedEbdTable.isSame()) {
							String schritt = mergedEbdTable.getMergedEbdTableEntries().stream().filter(entry -> !entry.getStatus().equals(ViewEbdcDiffStatus.SAME)).map(MergedEbdTableEntry::getNewTableEntry).filter(viewEbdTableEntry -> viewEbdTableEntry instanceof ViewEbdStep).map(step -> ((ViewEbdStep) step).getNr()).collect(Collectors.joining(", "));
							descriptionElements.add("Änderungen in Prüfschritt: " + schritt);
						}
						descriptionElements.add("{panel} \\\\");

						descriptionElements.add("{panel:title=" + tableName + "}");
						List<MergedEbdTableEntry> mergedTableEntries = mergedEbdTable.getMergedEbdTableEntries();
						mergedTableEntries.forEach(tableEntry -> {
							try {
								// A null writer makes addTableEntry render into
								// descriptionElements instead of writing CSV rows.
								addTableEntry(null, descriptionElements, tableEntry);
							} catch (IOException e) {
								throw new RuntimeException(e);
							}
						});
						descriptionElements.add("{panel}");
						// The data row is written without a trailing newline.
						bufferedWriter.write(summery + ";" + String.join("", descriptionElements));
						csvMap.put(createCsvFilename(tableName, tableDescription), outputStream);
						} finally {
							bufferedWriter.close();
						}
					} catch (IOException e) {
						errors.add(e);
					}
				}
			});
			if (!oneTableSelected) {
				zipFile(csvMap, fc.getSelectedFile().toPath());
			}
			if (!errors.isEmpty()) {
				throw errors.get(0);
			}
		}
	}

	/**
	 * Only the filter matching the output shape is offered, since the accept-all filter is turned
	 * off. Typing a name with another extension is still possible, and checkSelectedFileEnding
	 * then handles it.
	 */
	private static JFileChooser createJFileChooser(boolean oneTableSelected) {
		JFileChooser fc = new JFileChooser();
		if (oneTableSelected) {
			fc.setFileFilter(new FileNameExtensionFilter("CSV-Datei", "csv"));
		} else {
			fc.setFileFilter(new FileNameExtensionFilter("ZIP-Datei", "zip"));
		}
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);
		fc.setAcceptAllFileFilterUsed(false);
		return fc;
	}

	private static void checkSelectedFileEnding(boolean oneTableSelected, JFileChooser fc) {
		File tmpFileToSave = fc.getSelectedFile();
		// Appends rather than replaces: report.txt becomes report.txt.csv. The check is
		// case-sensitive, so a name ending in .CSV also gets .csv appended.
		if (oneTableSelected && !tmpFileToSave.getAbsolutePath().endsWith(".csv")) {
			fc.setSelectedFile(new File(tmpFileToSave + ".csv"));
		}
		if (!oneTableSelected && !tmpFileToSave.getAbsolutePath().endsWith(".zip")) {
			fc.setSelectedFile(new File(tmpFileToSave + ".zip"));
		}
	}

	/**
	 * Each map entry becomes one zip entry named by its key, copied in 1024-byte chunks. Entries
	 * follow HashMap iteration order, not the order of the selected tables.
	 */
	private static void zipFile(Map<String, ByteArrayOutputStream> map, Path zipFileName) throws IOException {
		try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(zipFileName))) {
			map.forEach((tablename, baos) -> {
				try {
					ZipEntry zipEntry = new ZipEntry(tablename);
					// putNextEntry closes the previous entry, so only the last one needs the
					// explicit closeEntry after the loop.
					zos.putNextEntry(zipEntry);
					ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
					byte[] buffer = new byte[1024];
					while (true) {
						int len;
						if ((len = bais.read(buffer)) <= 0)
							break;
						zos.write(buffer, 0, len);
					}
				} catch (IOException e) {
					// Wrapped for the lambda, so a write failure leaves zipFile as an unchecked
					// exception rather than an IOException.
					throw new RuntimeException(e);
				}
			});
			zos.closeEntry();
		}
	}

	/**
	 * Add table entry to buffered writer or list of strings with the specific status.
	 *
	 * @param bufferedWriter Buffered writer to add table entry into.
	 * @param items          List of messages (strings) to add table entry into.
	 * @param tableEntry     The entry that should be added.
	 * @throws IOException If error happens
	 */
	private static void addTableEntry(BufferedWriter bufferedWriter, List<String> items, MergedEbdTableEntry tableEntry) throws IOException {
		// Chooses which side of the pair is rendered and with what label: SAME and NEW use the new
		// entry, DELETED the old one, DIFFERENT both. A non-null writer selects CSV output;
		// otherwise the list is filled. Any other status adds nothing.
		final ViewEbdcDiffStatus status = tableEntry.getStatus();
		switch (status) {
			case SAME:
				if (bufferedWriter != null) {
					addTableEntryToBufferedWriter(bufferedWriter, tableEntry.getNewTableEntry(), "");
				} else {
					addJiraItem(items, tableEntry.getNewTableEntry(), null);
				}
				break;
			case DIFFERENT:
				if (bufferedWriter != null) {
					// The old row is written before the new one, so a change shows as two
					// consecutive rows.
					addTableEntryToBufferedWriter(bufferedWriter, tableEntry.getOldTableEntry(), "ÄNDERUNG ALT");
					addTableEntryToBufferedWriter(bufferedWriter, tableEntry.getNewTableEntry(), "ÄNDERUNG NEU");
				} else {
					addJiraItem(items, tableEntry.getNewTableEntry(), tableEntry.getOldTableEntry(), "{color:#B4B400} ÄNDERUNG {color}");
				}
				break;
			case NEW:
				if (bufferedWriter != null) {
					addTableEntryToBufferedWriter(bufferedWriter, tableEntry.getNewTableEntry(), "NEU");
				} else {
					addJiraItem(items, tableEntry.getNewTableEntry(), "{color:#00B300} NEU {color}");
				}
				break;
			case DELETED:
				if (bufferedWriter != null) {
					addTableEntryToBufferedWriter(bufferedWriter, tableEntry.getOldTableEntry(), "ENTFERNT");
				} else {
					addJiraItem(items, tableEntry.getOldTableEntry(), "{color:#B30000} ENTFERNT {color}");
				}
				break;
			default:
				break;
		}
	}

	private static void addTableEntryToBufferedWriter(BufferedWriter bufferedWriter, ViewEbdTableEntry tableEntry, String statusText) throws IOException {
		if (tableEntry instanceof ViewEbdStep) {
			ViewEbdStep ebdStep = (ViewEbdStep) tableEntry;
			String nr = ebdStep.getNr();
			String schritt = ebdStep.getSchritt();
			// A step with neither a Ja nor a Nein result writes no row at all.
			if (ebdStep.getErgebnisJa() != null) {
				bufferedWriter.write(statusText + ";" + csvField(ebdStep.getNr()) + ";" + csvField(ebdStep.getSchritt()) + ";" +
						csvField(ebdStep.getErgebnisJa()) + ";" + csvField(ebdStep.getCodeJa() != null ? ebdStep.getCodeJa() : "") +
						";" + csvField(ebdStep.getClusterJa() != null ? ebdStep.getClusterJa() : "") + ";" +
						csvField(ebdStep.getDescriptionJa() != null ? ebdStep.getDescriptionJa() : "") + ";" +
						csvField(ebdStep.getHinweisJa() != null ? ebdStep.getHinweisJa() : ""));
				bufferedWriter.newLine();
				// When a step has both results, the Nein row follows with status, Nr and
				// Prüfschritt blanked, so they appear only once. For example, step 10 with both
				// results gives a row starting ÄNDERUNG NEU;10; and then a row starting ;;;.
				nr = "";
				schritt = "";
				statusText = "";
			}
			if (ebdStep.getErgebnisNein() != null) {
				bufferedWriter.write(statusText + ";" + csvField(nr) + ";" + csvField(schritt) + ";" +
						csvField(ebdStep.getErgebnisNein()) + ";" + csvField(ebdStep.getCodeNein() != null ? ebdStep.getCodeNein() : "") +
						";" + csvField(ebdStep.getClusterNein() != null ? ebdStep.getClusterNein() : "") + ";" +
						csvField(ebdStep.getDescriptionNein() != null ? ebdStep.getDescriptionNein() : "") + ";" +
						csvField(ebdStep.getHinweisNein() != null ? ebdStep.getHinweisNein() : ""));
				bufferedWriter.newLine();
			}
		} else if (tableEntry instanceof ViewEbdText) {
			String newText = ((ViewEbdText) tableEntry).getText();
			// Text entries go in the Prüfschritt column, padded with empty cells to the eight
			// header columns: status, empty, text, then five empty cells.
			bufferedWriter.write(statusText + ";" + ";" + csvField(newText) + ";" + ";" + ";" + ";" + ";");
			bufferedWriter.newLine();
		}
	}

	/**
	 * Quotes a CSV field if it contains a separator, a quote or a line break.
	 */
	private static String csvField(String value) {
		// String.valueOf turns null into the text "null", which is then written as is.
		String text = String.valueOf(value);
		if (text.contains(";") || text.contains("\"") || text.contains("\n") || text.contains("\r")) {
			// Example: a"b;c becomes "a""b;c", with inner quotes doubled and the whole field
			// quoted.
			return "\"" + text.replace("\"", "\"\"") + "\"";
		}
		return text;
	}

	private static void addJiraItem(List<String> items, ViewEbdTableEntry tableEntry, String statusText) {
		// The null old entry selects the plain rendering of a single entry.
		addJiraItem(items, tableEntry, null, statusText);
	}

	private static void addJiraItem(List<String> items, ViewEbdTableEntry tableEntry, ViewEbdTableEntry oldTableEntry, String statusText) {
		if (oldTableEntry == null) {
			if (tableEntry instanceof ViewEbdStep) {
				ViewEbdStep ebdStep = (ViewEbdStep) tableEntry;
				String nr = ebdStep.getNr();
				String schritt = ebdStep.getSchritt();
				// The step heading is bold; one line follows per present result, with code,
				// description, cluster and hinweis appended only when non-null.
				items.add(" *" + nr + " - " + schritt + "* \\\\");
				if (ebdStep.getErgebnisJa() != null) {
					items.add("- " + ebdStep.getErgebnisJa() + "\\\\" + (ebdStep.getCodeJa() != null ? "-- Code " + ebdStep.getCodeJa() : "") + " " +
							(ebdStep.getDescriptionJa() != null ? " " + ebdStep.getDescriptionJa() + "\\\\" : "") + (ebdStep.getClusterJa() != null ? "-- Cluster " + ebdStep.getClusterJa() + "\\\\" : "") + (ebdStep.getHinweisJa() != null ? "-- Hinweis " + ebdStep.getHinweisJa() + "\\\\" : ""));
				}
				if (ebdStep.getErgebnisNein() != null) {
					items.add("- " + ebdStep.getErgebnisNein() + "\\\\" + (ebdStep.getCodeNein() != null ? "-- Code " + ebdStep.getCodeNein() : "") + " " +
							(ebdStep.getDescriptionNein() != null ? " " + ebdStep.getDescriptionNein() + "\\\\" : "") + (ebdStep.getClusterNein() != null ? "-- Cluster " + ebdStep.getClusterNein() + "\\\\" : "") + (ebdStep.getHinweisNein() != null ? "-- Hinweis " + ebdStep.getHinweisNein() + "\\\\" : ""));
				}
			} else if (tableEntry instanceof ViewEbdText) {
				String newText = ((ViewEbdText) tableEntry).getText();
				items.add(" *" + newText + "* \\\\");
			}
		} else {
			if (tableEntry instanceof ViewEbdStep && oldTableEntry instanceof ViewEbdStep) {
				ViewEbdStep ebdStep = (ViewEbdStep) tableEntry;
				ViewEbdStep oldStep = (ViewEbdStep) oldTableEntry;

				String nr = ebdStep.getNr();
				String schritt = ebdStep.getSchritt();
				// The new step's nr and schritt must be non-null here. The heading keeps the
				// status label only when Nr and Prüfschritt are unchanged; otherwise the new
				// values are shown bold and the old ones struck through, each with a fixed label.
				if (nr.equals(oldStep.getNr()) && schritt.equals(oldStep.getSchritt())) {
					items.add(statusText + " *" + nr + " - " + schritt + "* \\\\");
				} else {
					items.add("{color:#B4B400} ÄNDERUNG Neu {color} *" + nr + " - " + schritt + "* \\\\");
					items.add("{color:#B4B400} ÄNDERUNG Alt {color} -" + oldStep.getNr() + " - " + oldStep.getSchritt() + "- \\\\");
				}
				if (ebdStep.getErgebnisJa() != null) {
					// Each field is merged with getCombinedOldAndNewText, and an empty result
					// drops that whole part from the line.
					String code = getCombinedOldAndNewText(ebdStep.getCodeJa(), oldStep.getCodeJa());
					String description = getCombinedOldAndNewText(ebdStep.getDescriptionJa(), oldStep.getDescriptionJa());
					String cluster = getCombinedOldAndNewText(ebdStep.getClusterJa(), oldStep.getClusterJa());
					String hinweis = getCombinedOldAndNewText(ebdStep.getHinweisJa(), oldStep.getHinweisJa());

					// Lines follow the new step: an old Ja result appears only when the new step
					// also has a Ja result.
					items.add("- " + getCombinedOldAndNewText(ebdStep.getErgebnisJa(), oldStep.getErgebnisJa()) +
							"\\\\" + (code.isEmpty() ? "" : "-- Code " + code) + " " +
							(description.isEmpty() ? "" : description + "\\\\") +
							(cluster.isEmpty() ? "" : "-- Cluster " + cluster + "\\\\") +
							(hinweis.isEmpty() ? "" : "-- Hinweis " + hinweis + "\\\\"));
				}
				if (ebdStep.getErgebnisNein() != null) {
					String code = getCombinedOldAndNewText(ebdStep.getCodeNein(), oldStep.getCodeNein());
					String description = getCombinedOldAndNewText(ebdStep.getDescriptionNein(), oldStep.getDescriptionNein());
					String cluster = getCombinedOldAndNewText(ebdStep.getClusterNein(), oldStep.getClusterNein());
					String hinweis = getCombinedOldAndNewText(ebdStep.getHinweisNein(), oldStep.getHinweisNein());

					items.add("- " + getCombinedOldAndNewText(ebdStep.getErgebnisNein(), oldStep.getErgebnisNein()) +
							"\\\\" + (code.isEmpty() ? "" : "-- Code " + code) + " " +
							(description.isEmpty() ? "" : description + "\\\\") +
							(cluster.isEmpty() ? "" : "-- Cluster " + cluster + "\\\\") +
							(hinweis.isEmpty() ? "" : "-- Hinweis " + hinweis + "\\\\"));
				}
			} else if (tableEntry instanceof ViewEbdText && oldTableEntry instanceof ViewEbdText) {
				String newText = ((ViewEbdText) tableEntry).getText();
				String oldText = ((ViewEbdText) oldTableEntry).getText();
				// newText must be non-null for the comparison; differing texts get fixed labels,
				// while equal ones keep the passed status label.
				if (!newText.equals(oldText)) {
					items.add("{color:yellow} ÄNDERUNG Neu {color} *" + newText + "* \\\\");
					items.add("{color:yellow} ÄNDERUNG Alt {color} -" + oldText + "- \\\\");
				} else {
					items.add(statusText + " *" + newText + "* \\\\");
				}
			}
		}
	}

	/**
	 * Example: new A with old B gives "-B- *A* ", and equal values give A alone. A null new value
	 * gives an empty string even when an old value exists; a null old value gives the new value
	 * unmarked.
	 */
	private static String getCombinedOldAndNewText(String newText, String oldText) {
		if (newText != null) {
			if (oldText != null) {
				return newText.equals(oldText) ? newText : "-" + oldText + "- *" + newText + "* ";
			} else {
				return newText;
			}
		} else {
			return "";
		}
	}
}
