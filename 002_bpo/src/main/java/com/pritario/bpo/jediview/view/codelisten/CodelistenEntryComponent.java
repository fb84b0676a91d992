/*
 * Shows one list of merged code-list entries in a Swing panel, lets the user narrow it by diff
 * status and a free-text filter, and exports the filtered rows as semicolon-separated CSV. The
 * runtime type of the first entry decides the table class; for location structures and product
 * codes a split pane pairs the parent table with a detail table of the selected row's children.
 * Each checkbox toggle, Enter in the filter field or the filter button calls reload(), which
 * refilters the untouched entries field and swaps the scroll pane's view. Filtering combines
 * filterStatus, driven by the four checkboxes, with per-type matchers that compare lower-cased
 * field values against the lower-cased filter text, and child matchers also accept a hit on their
 * parent. ComponentSettings captures and restores checkbox states and filter text so a new
 * instance can reopen with the same view.
 */
package com.pritario.bpo.jediview.view.codelisten;

import com.pritario.bpo.jedilib.view.JEdiToolBar;
import com.pritario.bpo.jedilib.view.SimpleTableModel;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.json.jediview.model.ViewDiffStatus;
import com.pritario.bpo.json.jediview.model.codelisten.artikel.MergedArtikelid;
import com.pritario.bpo.json.jediview.model.codelisten.artikel.MergedArtikelnummer;
import com.pritario.bpo.json.jediview.model.codelisten.lokation.MergedLokationsObjekt;
import com.pritario.bpo.json.jediview.model.codelisten.lokation.MergedLokationsStruktur;
import com.pritario.bpo.json.jediview.model.codelisten.messprodukt.MergedKonfigurationsprodukt;
import com.pritario.bpo.json.jediview.model.codelisten.messprodukt.MergedMessprodukt;
import com.pritario.bpo.json.jediview.model.codelisten.messprodukt.MergedMessproduktPositionCode;
import com.pritario.bpo.json.jediview.model.codelisten.messprodukt.MergedProduktcode;
import com.pritario.bpo.json.jediview.model.codelisten.messprodukt.MergedProdukteigenschaft;
import com.pritario.bpo.json.jediview.model.codelisten.verwendungszweck.MergedVerwendungszweck;
import com.pritario.bpo.json.jediview.model.codelisten.zeitreihen.MergedZeitreihentyp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.JTableHeader;

public class CodelistenEntryComponent extends JPanel implements JEdiViewResource {

	/**
	 * Each status checkbox starts selected, so a fresh component shows every status; toggling any
	 * of them triggers reload() through the listener added in createToolbar.
	 */
	public final JCheckBox newCheckbox = new JCheckBox(getString("jedilib.diffcomponent.new"), true);
	public final JCheckBox removedCheckbox = new JCheckBox(getString("jedilib.diffcomponent.removed"), true);
	public final JCheckBox changedCheckbox = new JCheckBox(getString("jedilib.diffcomponent.changed"), true);
	public final JCheckBox unChangedCheckbox = new JCheckBox(getString("checkbox.unchanged"), true);

	/**
	 * Its text is read only when the list is rebuilt or exported, so typing alone changes nothing
	 * until Enter or the filter button triggers reload().
	 */
	public final JTextField filterTextfield = new JTextField();

	/**
	 * Enabled only while the last computed filtered list has entries; a click recomputes the list
	 * with the current filter text before writing.
	 */
	public final JButton csvButton = new JButton(getString("codecomponent.csv"));
	/**
	 * Created once in createComponent; reload() keeps this pane and only replaces its viewport
	 * view.
	 */
	public JScrollPane scrollPane;

	/**
	 * Detail panes of the two split layouts; the selection listeners replace their view, and each
	 * is reassigned whenever its split pane is rebuilt.
	 */
	private JScrollPane lokationsObjectScrollPane;
	private JScrollPane produkteigenschaftScrollPane;
	/**
	 * The unfiltered list given to the constructor; every filter pass starts from it, and the
	 * parent lookups in filterLokationsObjekt and filterProdukteigenschaft cast its elements to
	 * the parent type.
	 */
	private final List<?> entries;


	/**
	 * The collection must be a List, because it is cast without a check. With settings, the
	 * checkboxes and the filter text are applied before createComponent adds the item listeners,
	 * so restoring them does not fire reload() while scrollPane is still null. Without settings,
	 * the full list is shown and the CSV button is enabled only if that list is not empty.
	 */
	public CodelistenEntryComponent(final Collection<?> entries, final ComponentSettings componentSettings) {
		super(new BorderLayout());

		this.entries = (List<?>) entries;

		if (componentSettings != null) {
			setComponentSettings(componentSettings);
			final List<?> filteredEntries = filteredEntriesList();
			csvButton.setEnabled(!filteredEntries.isEmpty());
			createComponent(filteredEntries);
		} else {
			// With all boxes ticked and an empty text, every entry passes filterStatus, so showing
			// the raw list gives the same rows as filtering it.
			csvButton.setEnabled(!entries.isEmpty());
			createComponent((List<?>) entries);
		}

	}

	/**
	 * Builds the panel once: toolbar on top, the list view in a scroll pane in the centre; the
	 * toolbar wiring registers the reload listeners, so it runs after any settings have been
	 * applied.
	 */
	private void createComponent(final List<?> entries) {
		add(createToolbar(), BorderLayout.NORTH);
		scrollPane = new JScrollPane(createBottomComponent(entries));
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Chooses the view from the first entry only, so the list must hold one type: location
	 * structures and product codes get a master-detail split, other types a single table, and an
	 * empty list a centred not-found label. Example: a filter that leaves nothing makes reload()
	 * show the label and disable the CSV button.
	 */
	private Component createBottomComponent(final List<?> entries) {
		if (!entries.isEmpty()) {
			final Object entryObject = entries.get(0);
			if (entryObject instanceof MergedLokationsStruktur) {
				return createLokationComponent((List<MergedLokationsStruktur>) entries);
			} else if (entryObject instanceof MergedProduktcode) {
				return createProduktcodeComponent((List<MergedProduktcode>) entries);
			} else {
				return createEntriesTable(entries);
			}
		} else {
			JLabel noEntryFoundLabel = new JLabel(getString("codecomponent.noFound"));
			noEntryFoundLabel.setHorizontalAlignment(SwingConstants.CENTER);
			noEntryFoundLabel.setVerticalAlignment(SwingConstants.CENTER);
			return noEntryFoundLabel;
		}
	}

	/**
	 * Builds a master-detail split for location structures. The filter text is captured once here,
	 * so detail tables built later by the selection listener use the text as of this build, even
	 * if the field has since been edited.
	 */
	private Component createLokationComponent(final List<MergedLokationsStruktur> entries) {
		final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		final String filterTextfieldText = filterTextfield.getText().toLowerCase();

		if (!entries.isEmpty()) {
			final JTable lokationsStrukturTable = createEntriesTable(entries);
			// The first row is selected before the listener is registered, so no event fires yet
			// and the detail pane field is still unset; the initial detail table is built by hand
			// below instead.
			lokationsStrukturTable.setRowSelectionInterval(0, 0);
			final ListSelectionModel selectionModel = lokationsStrukturTable.getSelectionModel();

			selectionModel.addListSelectionListener(e -> {
				// The view row index is used directly as an index into entries, which relies on
				// the structure table listing rows in list order. A negative index means the
				// selection was cleared, and the detail pane is left unchanged.
				final int selectedLokationsStrukturRow = lokationsStrukturTable.getSelectedRow();
				if (selectedLokationsStrukturRow < 0) {
					return;
				}
				// Child objects go through filterEntry, which passes no parent, so each object's
				// owning structure is looked up again and a match on that structure's code or
				// description lets the object through.
				final List<?> filteredEntries = entries.get(selectedLokationsStrukturRow).getMergedLokationsObjekte().stream()
						.filter(item -> filterEntry(item, filterTextfieldText)).collect(Collectors.toList());
				lokationsObjectScrollPane.setViewportView(createEntriesTable(filteredEntries));
			});

			final JScrollPane lokationScrollPane = new JScrollPane(lokationsStrukturTable);
			lokationScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			// The divider at 500 pixels together with these minimum sizes gives the structure
			// table its initial width and the objects table the rest.
			lokationScrollPane.setMinimumSize(new Dimension(500, 500));

			// Detail table for row 0, matching the selection set above.
			final List<?> filteredEntries = entries.get(0).getMergedLokationsObjekte().stream().filter(item -> filterEntry(item, filterTextfieldText)).collect(Collectors.toList());
			final JTable lokationsObjectTable = createEntriesTable(filteredEntries);
			lokationsObjectScrollPane = new JScrollPane(lokationsObjectTable);
			lokationsObjectScrollPane.setMinimumSize(new Dimension(800, 500));

			splitPane.add(lokationScrollPane);
			splitPane.setDividerLocation(500);
			splitPane.add(lokationsObjectScrollPane);
		}
		return splitPane;
	}

	/**
	 * Same master-detail layout as createLokationComponent, for product codes and their product
	 * properties, with the divider at 1100 pixels and minimum widths of 600 and 400.
	 */
	private Component createProduktcodeComponent(final List<MergedProduktcode> entries) {
		final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		final String filterTextfieldText = filterTextfield.getText().toLowerCase();

		if (!entries.isEmpty()) {
			final JTable produktcodeTable = createEntriesTable(entries);
			produktcodeTable.setRowSelectionInterval(0, 0);
			final ListSelectionModel selectionModel = produktcodeTable.getSelectionModel();

			selectionModel.addListSelectionListener(e -> {
				final int selectedStrukturRow = produktcodeTable.getSelectedRow();
				if (selectedStrukturRow < 0) {
					return;
				}
				// Properties go through filterEntry, whose property branch looks up the owning
				// product code and accepts the property when that code's fields match.
				final List<?> filteredEntries = entries.get(selectedStrukturRow).getMergedProdukteigenschaften().stream()
						.filter(item -> filterEntry(item, filterTextfieldText)).collect(Collectors.toList());
				produkteigenschaftScrollPane.setViewportView(createEntriesTable(filteredEntries));
			});

			final JScrollPane produktcodeScrollPane = new JScrollPane(produktcodeTable);
			produktcodeScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			produktcodeScrollPane.setMinimumSize(new Dimension(600, 500));

			final List<?> filteredEntries = entries.get(0).getMergedProdukteigenschaften().stream().filter(item -> filterEntry(item, filterTextfieldText)).collect(Collectors.toList());
			final JTable produkteigenschaftTable = createEntriesTable(filteredEntries);
			produkteigenschaftScrollPane = new JScrollPane(produkteigenschaftTable);
			produkteigenschaftScrollPane.setMinimumSize(new Dimension(400, 500));

			splitPane.add(produktcodeScrollPane);
			splitPane.setDividerLocation(1100);
			splitPane.add(produkteigenschaftScrollPane);
		}
		return splitPane;
	}

	/**
	 * Wraps getCodelistTable with shared header setup. Returns null when the list is empty or its
	 * first element has no table class; the scroll pane that receives it then holds no table.
	 */
	private JTable createEntriesTable(List<?> entries) {
		final JTable entriesTable = getCodelistTable(entries);
		if (entriesTable != null) {
			final JTableHeader tableHeader = entriesTable.getTableHeader();
			// Only the action stored under the copy name is swapped, the key binding stays; this
			// runs per table because each rebuild creates new tables.
			entriesTable.getActionMap().put("copy", new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// disables the table's copy shortcut
				}
			});
			// The tooltip renderer wraps the header's current default renderer, and fixed column
			// order keeps columns where the table class put them.
			tableHeader.setDefaultRenderer(new SimpleTableModel.ToolTipHeaderRenderer(tableHeader.getDefaultRenderer()));
			tableHeader.setReorderingAllowed(false);
		}
		return entriesTable;
	}

	/**
	 * Builds the toolbar and wires every control; only createComponent calls it, so each listener
	 * is registered once.
	 */
	private Component createToolbar() {
		final JEdiToolBar tb = new JEdiToolBar();

		// Item listeners fire on each select and deselect, so every toggle rebuilds the view from
		// scratch.
		newCheckbox.addItemListener(e -> reload());
		tb.add(newCheckbox);
		tb.addSeparator();

		removedCheckbox.addItemListener(e -> reload());
		tb.add(removedCheckbox);
		tb.addSeparator();

		changedCheckbox.addItemListener(e -> reload());
		tb.add(changedCheckbox);
		tb.addSeparator();

		unChangedCheckbox.addItemListener(e -> reload());
		tb.add(unChangedCheckbox);
		tb.addSeparator();

		final JPanel filterPanel = new JPanel();
		filterTextfield.setPreferredSize(new Dimension(300, 30));
		// Both Enter in the field and the button apply the filter; no listener watches document
		// changes.
		filterTextfield.addActionListener(e -> reload());
		filterPanel.add(filterTextfield);
		final JButton filterButton = new JButton(getString("codecomponent.filter"));
		filterPanel.add(filterButton);
		filterButton.addActionListener(e -> reload());
		tb.add(filterPanel);
		tb.addSeparator();

		final JPanel csvPanel = new JPanel();
		csvButton.setToolTipText(getString("codecomponent.csv.tooltip"));
		csvPanel.add(csvButton);
		// Recomputes the filtered list at click time instead of reusing the one behind the current
		// view.
		csvButton.addActionListener(e -> writeCsvFile(filteredEntriesList()));
		tb.add(csvPanel);

		return tb;
	}

	/**
	 * Maps the first element's runtime type to a table class; the first matching instanceof branch
	 * wins. Article ids, position codes and measurement products are sorted by their string id or
	 * code into a new list, so ids 20 and 100 come out as 100 before 20; other types keep list
	 * order.
	 */
	private JTable getCodelistTable(final List<?> entries) {
		if (!entries.isEmpty()) {
			final Object entry = entries.get(0);
			if (entry instanceof MergedArtikelid) {
				return new ArtikelidTable(entries.stream().map(u -> (MergedArtikelid) u).sorted(Comparator.comparing(MergedArtikelid::getArtikelid)).collect(Collectors.toList()));
			} else if (entry instanceof MergedArtikelnummer) {
				return new ArtikelnummerTable(entries);
			} else if (entry instanceof MergedKonfigurationsprodukt) {
				return new KonfigurationsproduktTable(entries);
			} else if (entry instanceof MergedMessproduktPositionCode) {
				return new MessproduktPositionCodeTable(entries.stream().map(u -> (MergedMessproduktPositionCode) u).sorted(Comparator.comparing(MergedMessproduktPositionCode::getCode)).collect(Collectors.toList()));
			} else if (entry instanceof MergedMessprodukt) {
				return new MessproduktTable(entries.stream().map(u -> (MergedMessprodukt) u).sorted(Comparator.comparing(MergedMessprodukt::getCode)).collect(Collectors.toList()));
			} else if (entry instanceof MergedProduktcode) {
				return new ProduktcodeTable(entries);
			} else if (entry instanceof MergedProdukteigenschaft) {
				return new ProdukteigenschaftTable(entries);
			} else if (entry instanceof MergedZeitreihentyp) {
				return new ZeitreihenTable(entries);
			} else if (entry instanceof MergedLokationsStruktur) {
				return new LokationsStrukturTable(entries);
			} else if (entry instanceof MergedLokationsObjekt) {
				return new LokationsObjektTable(entries);
			} else if (entry instanceof MergedVerwendungszweck) {
				return new VerwendungszweckTable(entries);
			}
		}
		// Reached for an empty list or an unlisted type.
		return null;

	}

	/**
	 * Recomputes the filtered list from all entries, sets the CSV button on its size and swaps the
	 * scroll pane's view; any split pane is rebuilt, so its selection returns to the first row.
	 */
	private void reload() {
		final List<?> filteredEntries = filteredEntriesList();
		csvButton.setEnabled(!filteredEntries.isEmpty());
		this.scrollPane.setViewportView(createBottomComponent(filteredEntries));
	}

	/**
	 * Asks for a target file, forces a .csv suffix and writes a header plus data lines. Example: a
	 * chosen name data.CSV does not end in lower-case .csv and becomes data.CSV.csv, since the
	 * check is case-sensitive.
	 */
	private void writeCsvFile(final List<?> entries) {
		JFileChooser fc = new JFileChooser();

		fc.setFileFilter(new FileNameExtensionFilter(getString("jedilib.diffcomponent.csv.write"), "csv"));
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);
		fc.setAcceptAllFileFilterUsed(false);

		// The dialog is parented to the window holding this panel; cancel or close skips writing.
		if (fc.showSaveDialog(SwingUtilities.getWindowAncestor(this)) == JFileChooser.APPROVE_OPTION) {
			final File tmpFileToSave = fc.getSelectedFile();
			if (!tmpFileToSave.getAbsolutePath().endsWith(".csv")) {
				// The suffixed file is stored back into the chooser, and the writer below reads it
				// from there.
				fc.setSelectedFile(new File(tmpFileToSave + ".csv"));
			}

			// Files.newOutputStream with no options creates the file or truncates an existing one;
			// text is written as UTF-8.
			try (final Writer out = new OutputStreamWriter(Files.newOutputStream(fc.getSelectedFile().toPath()), StandardCharsets.UTF_8);
					BufferedWriter bufferedWriter = new BufferedWriter(out)) {
				// The header is chosen from the first entry's type alone: the two parent types get
				// a third column holding each child's code.
				if (entries.get(0) instanceof MergedLokationsStruktur || entries.get(0) instanceof MergedProduktcode) {
					bufferedWriter.write("Code;Beschreibung;Objekt");
				} else {
					bufferedWriter.write("Code;Beschreibung");

				}
				bufferedWriter.newLine();

				// Values are joined with ';' by string concatenation, so a null field is written
				// as the text null. IOException is rethrown unchecked inside the lambda because
				// forEach cannot throw checked exceptions.
				entries.forEach(entry -> {
					try {
						if (entry instanceof MergedArtikelnummer) {
							final MergedArtikelnummer item = (MergedArtikelnummer) entry;
							bufferedWriter.write(item.getBdewArtikelnummer() + ";" + item.getArtikel());
							bufferedWriter.newLine();
						} else if (entry instanceof MergedArtikelid) {
							final MergedArtikelid item = (MergedArtikelid) entry;
							bufferedWriter.write(item.getArtikelid() + ";" + item.getBezeichnung());
							bufferedWriter.newLine();
						} else if (entry instanceof MergedKonfigurationsprodukt) {
							final MergedKonfigurationsprodukt item = (MergedKonfigurationsprodukt) entry;
							bufferedWriter.write(item.getCode() + ";" + item.getBezeichnung());
							bufferedWriter.newLine();
						} else if (entry instanceof MergedMessproduktPositionCode) {
							final MergedMessproduktPositionCode item = (MergedMessproduktPositionCode) entry;
							bufferedWriter.write(item.getCode() + ";" + item.getBezeichnung());
							bufferedWriter.newLine();
						} else if (entry instanceof MergedMessprodukt) {
							final MergedMessprodukt item = (MergedMessprodukt) entry;
							bufferedWriter.write(item.getCode() + ";" + item.getBezeichnung());
							bufferedWriter.newLine();
						} else if (entry instanceof MergedZeitreihentyp) {
							final MergedZeitreihentyp item = (MergedZeitreihentyp) entry;
							bufferedWriter.write(item.getCode() + ";" + item.getComment());
							bufferedWriter.newLine();
						} else if (entry instanceof MergedVerwendungszweck) {
							final MergedVerwendungszweck item = (MergedVerwendungszweck) entry;
							bufferedWriter.write(item.getCode() + ";" + item.getBezeichnung());
							bufferedWriter.newLine();
						} else if (entry instanceof MergedLokationsStruktur) {
							final MergedLokationsStruktur item = (MergedLokationsStruktur) entry;
							// One line per location object, repeating the structure's code and
							// description; a structure without objects writes no line. Example:
							// structure S with objects A and B gives S;desc;A and S;desc;B.
							item.getMergedLokationsObjekte().forEach(lokationsobjekt -> {
								try {
									bufferedWriter.write(item.getCode() + ";" + item.getBezeichnung() + ";" + lokationsobjekt.getCode());
									bufferedWriter.newLine();
								} catch (IOException e) {
									throw new RuntimeException(e);
								}
							});
						} else if (entry instanceof MergedProduktcode) {
							final MergedProduktcode item = (MergedProduktcode) entry;
							// Same flattening for product codes, one line per product property.
							item.getMergedProdukteigenschaften().forEach(eigenschaft -> {
								try {
									bufferedWriter.write(item.getCode() + ";" + item.getBezeichnung() + ";" + eigenschaft.getCode());
									bufferedWriter.newLine();
								} catch (IOException e) {
									throw new RuntimeException(e);
								}
							});
						}
					} catch (IOException e) {
						throw new RuntimeException(e);
					}

				});
				bufferedWriter.close();
			} catch (final IOException ignoreException) {
				// Checked I/O failures from opening or writing are shown in an error dialog with
				// the exception text and no title.
				JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this), ignoreException.toString(), null, JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Applies filterEntry with the lower-cased current filter text to every entry and returns a
	 * new list in the original order; entries itself is not changed.
	 */
	private List<?> filteredEntriesList() {
		final String filterTextfieldText = filterTextfield.getText().toLowerCase();

		return entries.stream().filter(item -> {
			return filterEntry(item, filterTextfieldText);
		}).collect(Collectors.toList());
	}

	/**
	 * Every listed type must pass filterStatus; with empty filter text that is the only test,
	 * otherwise a type-specific matcher must also hit. filterText arrives already lower-cased.
	 * Types not listed pass regardless of the checkboxes.
	 */
	private Boolean filterEntry(final Object item, final String filterText) {
		if (item instanceof MergedArtikelid) {
			final MergedArtikelid artikel = (MergedArtikelid) item;
			return filterText.isEmpty() ? filterStatus(artikel.getStatus()) : filterStatus(artikel.getStatus()) && filterMergedArtikelId(artikel, filterText);
		} else if (item instanceof MergedArtikelnummer) {
			final MergedArtikelnummer artikel = (MergedArtikelnummer) item;
			return filterText.isEmpty() ? filterStatus(artikel.getStatus()) : filterStatus(artikel.getStatus()) && filterMergedArtikelnummer(artikel, filterText);
		} else if (item instanceof MergedKonfigurationsprodukt) {
			final MergedKonfigurationsprodukt konfigprodukt = (MergedKonfigurationsprodukt) item;
			return filterText.isEmpty() ? filterStatus(konfigprodukt.getStatus()) : filterStatus(konfigprodukt.getStatus()) && filterKonfigurationsprodukt(konfigprodukt, filterText);
		} else if (item instanceof MergedMessproduktPositionCode) {
			final MergedMessproduktPositionCode positionCode = (MergedMessproduktPositionCode) item;
			return filterText.isEmpty() ? filterStatus(positionCode.getStatus()) : filterStatus(positionCode.getStatus()) && filterMessproduktPositionCode(positionCode, filterText);
		} else if (item instanceof MergedMessprodukt) {
			final MergedMessprodukt messprodukt = (MergedMessprodukt) item;
			return filterText.isEmpty() ? filterStatus(messprodukt.getStatus()) : filterStatus(messprodukt.getStatus()) && filterMessprodukt(messprodukt, filterText);
		} else if (item instanceof MergedZeitreihentyp) {
			final MergedZeitreihentyp zeitreihentyp = (MergedZeitreihentyp) item;
			return filterText.isEmpty() ? filterStatus(zeitreihentyp.getStatus()) : filterStatus(zeitreihentyp.getStatus()) && filterZeitreihentyp(zeitreihentyp, filterText);
		} else if (item instanceof MergedLokationsStruktur) {
			final MergedLokationsStruktur lokationsStruktur = (MergedLokationsStruktur) item;
			return filterText.isEmpty() ? filterStatus(lokationsStruktur.getStatus()) : filterStatus(lokationsStruktur.getStatus()) && filterLokationsStruktur(lokationsStruktur, filterText);
		} else if (item instanceof MergedLokationsObjekt) {
			final MergedLokationsObjekt lokationsObjekt = (MergedLokationsObjekt) item;
			// No parent is passed, so filterLokationsObjekt searches the entries field for the
			// owning structure.
			return filterText.isEmpty() ? filterStatus(lokationsObjekt.getStatus()) : filterStatus(lokationsObjekt.getStatus()) && filterLokationsObjekt(lokationsObjekt, filterText, null);
		} else if (item instanceof MergedProduktcode) {
			final MergedProduktcode produktcode = (MergedProduktcode) item;
			return filterText.isEmpty() ? filterStatus(produktcode.getStatus()) : filterStatus(produktcode.getStatus()) && filterProduktcode(produktcode, filterText);
		} else if (item instanceof MergedProdukteigenschaft) {
			final MergedProdukteigenschaft produkteigenschaft = (MergedProdukteigenschaft) item;
			return filterText.isEmpty() ? filterStatus(produkteigenschaft.getStatus()) : filterStatus(produkteigenschaft.getStatus()) && filterProdukteigenschaft(produkteigenschaft, filterText, null);
		} else if (item instanceof MergedVerwendungszweck) {
			final MergedVerwendungszweck verwendungszweck = (MergedVerwendungszweck) item;
			return filterText.isEmpty() ? filterStatus(verwendungszweck.getStatus()) : filterStatus(verwendungszweck.getStatus()) && filterVerwendungszweck(verwendungszweck, filterText);
		}
		return true;
	}

	/**
	 * Matches text fields by substring, and flag columns by their label text only when the flag is
	 * true. Example: an id starting with 999 also matches any substring of the
	 * universalbestellprozess label, and one starting with 4- of the abrechnungMessstelle label.
	 */
	private Boolean filterMergedArtikelId(final MergedArtikelid artikel, final String filtertext) {
		final String artikelId = artikel.getArtikelid();
		return matchFilterText(artikel.getEinheit(), filtertext)
				|| matchFilterText(artikel.getBezeichnung(), filtertext)
				|| matchFilterText(artikelId, filtertext)
				|| matchFilterBoolean(artikel.getInvoic(), getString("codecomponent.artikelid.invoic"), filtertext)
				|| matchFilterBoolean(artikel.getUtilmd(), getString("codecomponent.artikelid.utilmd"), filtertext)
				|| matchFilterBoolean(artikel.getPricat(), getString("codecomponent.artikelid.pricat"), filtertext)
				|| matchFilterBoolean(artikelId.startsWith("999"), getString("codecomponent.artikelid.universalbestellprozess"), filtertext)
				|| matchFilterBoolean(artikelId.startsWith("4-"), getString("codecomponent.artikelid.abrechnungMessstelle"), filtertext);
	}

	/**
	 * Same pattern as filterMergedArtikelId: text fields plus the labels of flags that are set;
	 * the article number is matched through its toString form.
	 */
	private Boolean filterMergedArtikelnummer(final MergedArtikelnummer artikel, final String filtertext) {
		return matchFilterText(artikel.getHinweise(), filtertext)
				|| matchFilterText(artikel.getArtikel(), filtertext)
				|| matchFilterText(artikel.getBdewArtikelnummer(), filtertext)
				|| matchFilterText(artikel.getArtikelnummer().toString(), filtertext)
				|| matchFilterBoolean(artikel.getGeliA(), getString("codecomponent.artikelnummer.geliA"), filtertext)
				|| matchFilterBoolean(artikel.getGeliB(), getString("codecomponent.artikelnummer.geliB"), filtertext)
				|| matchFilterBoolean(artikel.getGpkeA(), getString("codecomponent.artikelnummer.gpkeA"), filtertext)
				|| matchFilterBoolean(artikel.getGpkeB(), getString("codecomponent.artikelnummer.gpkeB"), filtertext)
				|| matchFilterBoolean(artikel.getMabis(), getString("codecomponent.artikelnummer.mabis"), filtertext)
				|| matchFilterBoolean(artikel.getWim(), getString("codecomponent.artikelnummer.wimC"), filtertext)
				|| matchFilterBoolean(artikel.getWimH(), getString("codecomponent.artikelnummer.wimH"), filtertext)
				|| matchFilterBoolean(artikel.getMmm(), getString("codecomponent.artikelnummer.mmm"), filtertext)
				|| matchFilterBoolean(artikel.getKapazitaet(), getString("codecomponent.artikelnummer.kapazitaet"), filtertext)
				|| matchFilterBoolean(artikel.getGeraeteuebernahme(), getString("codecomponent.artikelnummer.geraeteuebernahme"), filtertext)
				|| matchFilterBoolean(artikel.getAuslaufend(), getString("codecomponent.artikelnummer.auslaufend"), filtertext);
	}

	private Boolean filterKonfigurationsprodukt(final MergedKonfigurationsprodukt konfigprodukt, final String filtertext) {
		return matchFilterText(konfigprodukt.getCode(), filtertext) || matchFilterText(konfigprodukt.getBestellbareMarktrollen(), filtertext) || matchFilterText(konfigprodukt.getBezeichnung(), filtertext);
	}

	private Boolean filterMessproduktPositionCode(final MergedMessproduktPositionCode positionCode, final String filtertext) {
		return matchFilterText(positionCode.getCode(), filtertext)
				|| matchFilterText(positionCode.getBezeichnung(), filtertext)
				|| matchFilterText(positionCode.getKapitel(), filtertext)
				|| matchFilterText(positionCode.getEinheit(), filtertext)
				|| matchFilterText(positionCode.getGroesse(), filtertext);
	}

	private Boolean filterMessprodukt(final MergedMessprodukt messprodukt, final String filtertext) {
		return matchFilterText(messprodukt.getCode(), filtertext)
				|| matchFilterText(messprodukt.getBezeichnung(), filtertext)
				|| matchFilterText(messprodukt.getFluss(), filtertext)
				|| matchFilterText(messprodukt.getUebermittlungsweg(), filtertext)
				|| matchFilterText(messprodukt.getUebermittlungsintervall(), filtertext)
				|| matchFilterText(messprodukt.getAusloeser(), filtertext)
				|| matchFilterText(messprodukt.getFrist(), filtertext)
				|| matchFilterText(messprodukt.getKonfigurationsprioritaet(), filtertext)
				|| matchFilterText(messprodukt.getNutzbarAb(), filtertext)
				|| matchFilterText(messprodukt.getBestellbareMarktrollen(), filtertext)
				|| matchFilterText(messprodukt.getKapitel(), filtertext);
	}

	/**
	 * The getMabisTypes values are concatenated without a separator, so a filter can match across
	 * two values: AB and CD form ABCD, which contains bc.
	 */
	private Boolean filterZeitreihentyp(final MergedZeitreihentyp zeitreihentyp, final String filtertext) {
		return matchFilterText(zeitreihentyp.getCode(), filtertext)
				|| matchFilterText(zeitreihentyp.getComment(), filtertext)
				|| matchFilterText(String.join("", zeitreihentyp.getMabisTypes()), filtertext)
				|| matchFilterText(zeitreihentyp.getKategorie(), filtertext);
	}

	private Boolean filterVerwendungszweck(final MergedVerwendungszweck verwendungszweck, final String filtertext) {
		return matchFilterText(verwendungszweck.getCode(), filtertext)
				|| matchFilterText(verwendungszweck.getBezeichnung(), filtertext)
				|| matchFilterText(verwendungszweck.getErlaeuterung(), filtertext);
	}

	/**
	 * A structure passes when its code or description matches, or when any of its objects matches;
	 * the structure is passed down so the object check skips the parent lookup.
	 */
	private Boolean filterLokationsStruktur(final MergedLokationsStruktur lokationsStruktur, final String filtertext) {
		return matchFilterText(lokationsStruktur.getCode(), filtertext)
				|| matchFilterText(lokationsStruktur.getBezeichnung(), filtertext)
				|| lokationsStruktur.getMergedLokationsObjekte().stream().anyMatch(u -> filterLokationsObjekt(u, filtertext, lokationsStruktur));
	}

	/**
	 * Parent-only check used from the object side, leaving out the object scan of
	 * filterLokationsStruktur so the two methods do not call each other.
	 */
	private Boolean filterLokationsStrukturFromObjekt(final MergedLokationsStruktur lokationsStruktur, final String filtertext) {
		return matchFilterText(lokationsStruktur.getCode(), filtertext) || matchFilterText(lokationsStruktur.getBezeichnung(), filtertext);
	}

	/**
	 * With a null parent, an owning structure is found by equals over the entries field, whose
	 * elements are all cast to MergedLokationsStruktur; a match on that structure's code or
	 * description accepts the object. With a given parent, only the object's own fields count.
	 */
	private Boolean filterLokationsObjekt(final MergedLokationsObjekt lokationsObjekt, final String filtertext, MergedLokationsStruktur lokationsstruktur) {
		if (lokationsstruktur == null) {
			lokationsstruktur = entries.stream()
					.filter(struktur -> ((MergedLokationsStruktur) struktur).getMergedLokationsObjekte().stream().anyMatch(u -> u.equals(lokationsObjekt)))
					.map(struktur -> (MergedLokationsStruktur) struktur)
					.findAny()
					.orElse(null);
			if (lokationsstruktur != null && filterLokationsStrukturFromObjekt(lokationsstruktur, filtertext)) {
				return true;
			}
		}
		return matchFilterText(lokationsObjekt.getCode(), filtertext) || matchFilterText(lokationsObjekt.getObjekt(), filtertext)
				|| matchFilterText(lokationsObjekt.getRichtung(), filtertext)
				|| matchFilterText(lokationsObjekt.getEbene(), filtertext) || matchFilterText(lokationsObjekt.getFlexibilitaet(), filtertext)
				|| matchFilterText(lokationsObjekt.getAnzahl(), filtertext) || matchFilterText(lokationsObjekt.getReferenzMelo(), filtertext)
				|| matchFilterText(lokationsObjekt.getReferenzNelo(), filtertext);
	}

	/**
	 * Like filterLokationsStruktur: six text fields of the code, or any of its product properties,
	 * with the code passed so each property skips the lookup.
	 */
	private Boolean filterProduktcode(final MergedProduktcode produktcode, final String filtertext) {
		return matchFilterText(produktcode.getCode(), filtertext)
				|| matchFilterText(produktcode.getBezeichnung(), filtertext)
				|| matchFilterText(produktcode.getEbene(), filtertext)
				|| matchFilterText(produktcode.getKapitel(), filtertext)
				|| matchFilterText(produktcode.getBestellbarePi(), filtertext)
				|| matchFilterText(produktcode.getErlaeuterung(), filtertext)
				|| produktcode.getMergedProdukteigenschaften().stream().anyMatch(u -> filterProdukteigenschaft(u, filtertext, produktcode));
	}

	/**
	 * The product code's own fields without the property scan, used from the property side so the
	 * two methods do not recurse into each other.
	 */
	private Boolean filterProduktcodeFromProdukteigenschaft(final MergedProduktcode produktcode, final String filtertext) {
		return matchFilterText(produktcode.getCode(), filtertext)
				|| matchFilterText(produktcode.getBezeichnung(), filtertext)
				|| matchFilterText(produktcode.getEbene(), filtertext)
				|| matchFilterText(produktcode.getKapitel(), filtertext)
				|| matchFilterText(produktcode.getBestellbarePi(), filtertext)
				|| matchFilterText(produktcode.getErlaeuterung(), filtertext);
	}

	/**
	 * The parent test runs whether the product code was passed or looked up; a lookup casts every
	 * element of entries to MergedProduktcode and takes an owner found by equals. Example: filter
	 * text found in the owning code's Bezeichnung accepts every property of that code.
	 */
	private Boolean filterProdukteigenschaft(final MergedProdukteigenschaft produkteigenschaft, final String filtertext, MergedProduktcode mergedProduktcode) {
		if (mergedProduktcode == null) {
			mergedProduktcode = entries.stream()
					.filter(produktcode -> ((MergedProduktcode) produktcode).getMergedProdukteigenschaften().stream().anyMatch(u -> u.equals(produkteigenschaft)))
					.map(produktcode -> (MergedProduktcode) produktcode)
					.findAny()
					.orElse(null);
		}
		if (mergedProduktcode != null && filterProduktcodeFromProdukteigenschaft(mergedProduktcode, filtertext)) {
			return true;
		}
		return matchFilterText(produkteigenschaft.getCode(), filtertext) || matchFilterText(produkteigenschaft.getBezeichnung(), filtertext);
	}

	/**
	 * Case-insensitive substring test; a null field never matches, and an empty filter text
	 * matches any non-null field.
	 */
	private boolean matchFilterText(final String text, final String filtertext) {
		if (text == null) return false;
		return text.toLowerCase().contains(filtertext);
	}

	/**
	 * A null or false flag never matches; a true flag matches when its label contains the filter
	 * text.
	 */
	private boolean matchFilterBoolean(final Boolean booleanValue, final String booleanText, final String filtertext) {
		if (booleanValue != null && booleanValue) return matchFilterText(booleanText, filtertext);

		return false;
	}

	/**
	 * Decides visibility from the diff status and the four checkboxes; a null status counts as
	 * unchanged. Example: with unchanged unticked, null or SAME returns false; with changed
	 * unticked, DIFFERENT returns false; a status whose box is ticked returns true.
	 */
	private Boolean filterStatus(final ViewDiffStatus status) {
		if (!unChangedCheckbox.isSelected() && (status == null || status.equals(ViewDiffStatus.SAME))) {
			return false;
		}
		if (status != null) {
			if (!newCheckbox.isSelected() && status.equals(ViewDiffStatus.NEW)) {
				return false;
			}
			if (!removedCheckbox.isSelected() && status.equals(ViewDiffStatus.DELETED)) {
				return false;
			}
			// Reached for any non-null status that passed the unchanged, NEW and DELETED checks,
			// so SAME is accepted here when the unchanged box is ticked.
			return changedCheckbox.isSelected() || !status.equals(ViewDiffStatus.DIFFERENT);
		}
		return true;
	}

	/**
	 * Snapshot of the four checkbox states and the raw filter text, as typed and not lower-cased,
	 * for restoring into a later instance.
	 */
	protected ComponentSettings getComponentSettings() {
		return new ComponentSettings(newCheckbox.isSelected(), removedCheckbox.isSelected(), changedCheckbox.isSelected(), unChangedCheckbox.isSelected(), filterTextfield.getText());
	}

	/**
	 * Applied from the constructor before listeners exist. The Boolean fields are unboxed for
	 * setSelected, so each must be non-null.
	 */
	private void setComponentSettings(final ComponentSettings componentSettings) {
		newCheckbox.setSelected(componentSettings.newCheckbox);
		removedCheckbox.setSelected(componentSettings.removedCheckbox);
		changedCheckbox.setSelected(componentSettings.changedCheckbox);
		unChangedCheckbox.setSelected(componentSettings.unChangedCheckbox);
		filterTextfield.setText(componentSettings.filterText);
	}

	/**
	 * Immutable holder of the view state; only the enclosing class reads its private fields.
	 */
	public static class ComponentSettings {

		private final Boolean newCheckbox;
		private final Boolean removedCheckbox;
		private final Boolean changedCheckbox;
		private final Boolean unChangedCheckbox;
		private final String filterText;

		public ComponentSettings(final Boolean newCheckbox, final Boolean removedCheckbox, final Boolean changedCheckbox, final Boolean unChangedCheckbox, final String filterText) {
			this.newCheckbox = newCheckbox;
			this.removedCheckbox = removedCheckbox;
			this.changedCheckbox = changedCheckbox;
			this.unChangedCheckbox = unChangedCheckbox;
			this.filterText = filterText;
		}
	}
}
