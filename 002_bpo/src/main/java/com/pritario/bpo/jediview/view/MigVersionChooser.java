/*
 * Swing panel that lets the user pick a message type and two configurations to compare, narrowed
 * by cascading filters for medium, publication date, activation date, roles and business
 * processes. A filter change refreshes the publication-date and activation-date lists, then the
 * type list; type changes then refill both version boxes and preselect a default pair. The
 * isLoading flag is shared by every listener and is raised while models are refilled
 * programmatically, so those refills don't set off further cascades. The show action orders the
 * chosen pair and runs the callback passed to the constructor; the allowed* lists are rebuilt in
 * place by setFilters and exposed through getters.
 */
package com.pritario.bpo.jediview.view;

import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.view.RepaintingButton;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.action.AbstractArmoredAction;
import com.pritario.bpo.jediview.view.common.Medium;
import com.pritario.bpo.jediview.view.common.MultiSelectComboBox;
import com.pritario.bpo.jediview.view.common.Role;
import com.pritario.bpo.jediview.view.common.RoleMultiSelectComboBox;
import com.pritario.bpo.json.jediview.model.configuration.SummaryConfiguration;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class MigVersionChooser extends JPanel implements JEdiViewResource {
  private JComboBox<Message.Type> typeSelector;
  private final JComboBox<String> mediumSelector = new JComboBox<>();
  private final DefaultComboBoxModel<SummaryConfiguration> leftCmbModel = new DefaultComboBoxModel<>();
  private final DefaultComboBoxModel<SummaryConfiguration> rightCmbModel = new DefaultComboBoxModel<>();
  /**
   * Configurations currently offered in both version boxes, in their natural order; replaced by
   * loadCmbModels and read by setVersion and getSummaryCfg.
   */
  private SortedSet<SummaryConfiguration> cfgs = new TreeSet<>();

  private RepaintingButton repaintButton;

  /**
   * Set when the two selected versions differ (or after a model reload) and cleared after the
   * callback runs; the show button's enable predicate reads it.
   */
  private Boolean repaintEnabled = false;
  /**
   * Guard checked first by every listener; while true, programmatic selection and model changes
   * are ignored.
   */
  private Boolean isLoading = false;
  private JComboBox<SummaryConfiguration> leftConf;
  private JComboBox<SummaryConfiguration> rightConf;
  private final JComboBox<String> dateSelector = new JComboBox<>();
  private final JComboBox<String> releaseSelector = new JComboBox<>();
  private final RoleMultiSelectComboBox roleSelector = new RoleMultiSelectComboBox(new Vector<>(Role.getAllRoles()));
  private final MultiSelectComboBox processSelector = new MultiSelectComboBox(new Vector<>());
  private final JButton resetFilterButton = new JButton("Filter zurücksetzen");

  private final JLabel versionLabel = new JLabel(getString("migcomponent.versions") + ":");

  private final static Color COLOR_NEW_VERSION = new Color(0, 150, 0);
  private final String allText = getString("ebdcomponent.navigate.all");
  private final SimpleDateFormat dateFormatter = new SimpleDateFormat(getString("migcomponent.dateformat"));

  /**
   * Computed once from all configurations and never narrowed by the filters, so setVersion accepts
   * any type that exists at all.
   */
  private Vector<Message.Type> availableTypes;
  private List<Medium> allowedMediums = new ArrayList<>();
  private List<String> allowedRoles = new ArrayList<>(Role.getAllRoles());
  private List<String> allowedProcesses = new ArrayList<>();
  private final Runnable runnable;


  /**
   * initComponents must run before createComponent, because the latter adds the type selector,
   * version boxes and show button that the former creates.
   */
  public MigVersionChooser(Collection<SummaryConfiguration> configurations, Runnable runnable) {
    super(new GridLayout(2, 1));
    this.runnable = runnable;
    setBorder(BorderFactory.createTitledBorder(getString("migcomponent.auswahl")));
    initComponents(configurations);
    createComponent();
    // The explicit loadCmbModels call fills the version boxes even when the selection already
    // matched and so fired no item event; APERAK is preferred whenever it exists.
    if (typeSelector.getModel().getSize() > 0) {
      if (availableTypes.contains(Message.Type.APERAK)) {
        typeSelector.setSelectedItem(Message.Type.APERAK);
      } else {
        typeSelector.setSelectedIndex(0);
      }
      loadCmbModels(configurations);
    }
    // loadCmbModels sets repaintEnabled to true, so it is cleared here to keep the show button
    // disabled until the user picks a different pair.
    repaintEnabled = false;
    updateResetFilterButtonState();
  }

  private void initComponents(final Collection<SummaryConfiguration> cfgs) {
    // Medium
    Vector<String> medium = Stream.of(allText, "Strom", "Gas").collect(Collectors.toCollection(Vector::new));
    mediumSelector.setModel(new DefaultComboBoxModel<>(medium));
    mediumSelector.setLightWeightPopupEnabled(false);
    mediumSelector.setSelectedItem(allText);
    // Types
    availableTypes = cfgs.stream()
        .map(SummaryConfiguration::getType)
        .distinct()
        .sorted(Comparator.comparing(Enum::name))
        .collect(Collectors.toCollection(Vector::new));

    Action show = new AbstractArmoredAction(this, getString("migcomponent.show-diff")) {
      @Override
      protected void actionPerformedArmored(final ActionEvent e) {
        loadNewConstellation();
      }
    };
    leftConf = initCfgComboBox(leftCmbModel);
    rightConf = initCfgComboBox(rightCmbModel);
    // The predicate enables the button only while a new pair is pending and isDiffable accepts
    // that pair.
    repaintButton = new RepaintingButton(show, b -> b.setEnabled(repaintEnabled && isDiffable()));

    resetFilterButton.addActionListener(e -> resetFilters(cfgs));

    // With reset set to true, every configuration contributes to the lists, whatever the filters
    // say.
    updateDateSelector(cfgs, true);
    updateReleaseSelector(cfgs, true);

    // Each refresh reads the selection left by the previous one: publication dates first, then
    // activation dates filtered by that date, then types.
    roleSelector.addSelectionChangedListener(e -> {
      if (isLoading) return;
      updateDateSelector(cfgs, false);
      updateReleaseSelector(cfgs, false);
      loadTypeModels(cfgs);
      updateResetFilterButtonState();
    });

    processSelector.addSelectionChangedListener(e -> {
      if (isLoading) return;
      updateDateSelector(cfgs, false);
      updateReleaseSelector(cfgs, false);
      loadTypeModels(cfgs);
      updateResetFilterButtonState();
    });

    // Keys of configurations flagged as new; TypeCellRenderer highlights any type whose text
    // begins one of these keys.
    SortedSet<String> newVersions = new TreeSet<>();
    cfgs.stream()
        .filter(SummaryConfiguration::isNewVersion)
        .forEach(c -> newVersions.add(c.getKey()));
    // Collapsed width 90, expanded width 300 through the two-argument constructor.
    typeSelector = new SizedComboBox<>(90, availableTypes);
    typeSelector.setRenderer(new TypeCellRenderer(newVersions));
    typeSelector.setLightWeightPopupEnabled(false);

    mediumSelector.addItemListener(e -> {
      if (isLoading) return;
      if (e.getStateChange() == ItemEvent.SELECTED) {
        updateDateSelector(cfgs, false);
        updateReleaseSelector(cfgs, false);
        loadTypeModels(cfgs);
        updateResetFilterButtonState();
      }
    });
    // A publication-date change refreshes only the activation-date list and the types, not the
    // date list itself.
    dateSelector.addItemListener(e -> {
      if (isLoading) return;
      if (e.getStateChange() == ItemEvent.SELECTED) {
        updateReleaseSelector(cfgs, false);
        loadTypeModels(cfgs);
        updateResetFilterButtonState();
      }
    });
    releaseSelector.addItemListener(e -> {
      if (isLoading) return;
      if (e.getStateChange() == ItemEvent.SELECTED) {
        loadTypeModels(cfgs);
        updateResetFilterButtonState();
      }
    });
    // There is no state-change check here, so both the DESELECTED and SELECTED events of one
    // change call loadCmbModels.
    typeSelector.addItemListener(e -> {
      if (isLoading) return;
      loadCmbModels(cfgs);
    });

    // Union of all business processes, sorted; every one starts out selected and allowed, so no
    // configuration is hidden by processes at first.
    TreeSet<String> businessProcesses = cfgs.stream().map(SummaryConfiguration::getBusinessProcesses)
        .flatMap(Collection::stream)
        .collect(Collectors.toCollection(TreeSet::new));
    processSelector.addItems(businessProcesses);
    processSelector.selectAll();
    allowedProcesses.addAll(businessProcesses);
    updateResetFilterButtonState();
  }

  /**
   * Restores every filter to its default and then recomputes dates, types and versions explicitly
   * in cascade order.
   */
  private void resetFilters(final Collection<SummaryConfiguration> configurations) {
    // Raised so that the medium, role and process selections below don't trigger their own
    // cascades; the finally block clears it even if a step throws.
    isLoading = true;
    try {
      mediumSelector.setSelectedItem(allText);
      roleSelector.selectAll();
      processSelector.selectAll();
      updateDateSelector(configurations, true);
      if (dateSelector.getItemCount() > 0) {
        dateSelector.setSelectedIndex(0);
      }
      updateReleaseSelector(configurations, true);
      if (releaseSelector.getItemCount() > 0) {
        releaseSelector.setSelectedIndex(0);
      }
    } finally {
      isLoading = false;
    }
    // Runs after the flag is cleared so that the recomputation below sees the new role and process
    // selections.
    roleSelector.applySelectionChange();
    processSelector.applySelectionChange();
    setFilters();
    loadTypeModels(configurations);
    loadCmbModels(configurations);
    updateResetFilterButtonState();
  }

  /**
   * A selection index above 0 counts as changed, because index 0 holds either "all" or the only
   * available date.
   */
  private void updateResetFilterButtonState() {
    boolean mediumChanged = !allText.equals(mediumSelector.getSelectedItem());
    boolean dateChanged = dateSelector.getItemCount() > 0 && dateSelector.getSelectedIndex() > 0;
    boolean releaseChanged = releaseSelector.getItemCount() > 0 && releaseSelector.getSelectedIndex() > 0;
    boolean rolesChanged = !roleSelector.isAllSelected();
    boolean processesChanged = !processSelector.isAllSelected();
    resetFilterButton.setEnabled(mediumChanged || dateChanged || releaseChanged || rolesChanged || processesChanged);
  }


  /**
   * Non-UTILMD pairs are always diffable; a UTILMD pair needs both versions to agree on the "S"
   * prefix, e.g. "S1.0" against "G1.0" gives false, and a null selection counts as diffable
   * through the caught exception.
   */
  private boolean isDiffable() {
    try {
      SummaryConfiguration left = (SummaryConfiguration) leftConf.getSelectedItem();
      if (!Message.Type.UTILMD.equals(left.getType())) {
        return true;
      }
      return left.getBdewVersion().startsWith("S") ==
          ((SummaryConfiguration) rightConf.getSelectedItem()).getBdewVersion().startsWith("S");
    } catch (NullPointerException e) {
      return true;
    }
  }

  /**
   * Creates a version box that is 190 wide when collapsed and 300 when expanded, and marks a
   * pending change only when the two sides differ.
   */
  private JComboBox<SummaryConfiguration> initCfgComboBox(final DefaultComboBoxModel<SummaryConfiguration> cmbModel) {
    JComboBox<SummaryConfiguration> box = new SizedComboBox<>(190, 300, cmbModel);
    box.setRenderer(new CmbRenderer());
    box.setLightWeightPopupEnabled(false);
    box.addItemListener(e -> {
      if (isLoading) return;
      if (e.getStateChange() == ItemEvent.SELECTED) {
        // Picking the same configuration on both sides sets the flag to false, which disables the
        // show button.
        repaintEnabled = !Objects.equals(leftConf.getSelectedItem(), rightConf.getSelectedItem());
      }
    });
    return box;
  }

  /**
   * Fills the two rows of the GridLayout: filters with the reset button on the right at the top,
   * and type, version boxes and show button at the bottom.
   */
  private void createComponent() {
    // North
    JPanel northFrame = new JPanel(new BorderLayout());
    JPanel northLeftFrame = new JPanel();
    northLeftFrame.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 5));
    northLeftFrame.add(new JLabel(getString("migcomponent.mediums") + ":"));
    northLeftFrame.add(mediumSelector);
    northLeftFrame.add(new JLabel("veröffentlicht am:"));
    northLeftFrame.add(dateSelector);
    northLeftFrame.add(new JLabel("gültig ab:"));
    northLeftFrame.add(releaseSelector);
    northLeftFrame.add(roleSelector);
    northLeftFrame.add(processSelector);
    JPanel northRightFrame = new JPanel();
    northRightFrame.setLayout(new FlowLayout(FlowLayout.TRAILING, 5, 5));
    northRightFrame.add(resetFilterButton);
    northFrame.add(northLeftFrame, BorderLayout.CENTER);
    northFrame.add(northRightFrame, BorderLayout.EAST);

    add(northFrame);

    // South
    JPanel southFrame = new JPanel();
    southFrame.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 5));
    southFrame.add(new JLabel("    " + getString("migcomponent.type") + ":"));
    southFrame.add(typeSelector);
    southFrame.add(versionLabel);
    southFrame.add(leftConf);
    southFrame.add(rightConf);
    southFrame.add(repaintButton);
    add(southFrame);
  }

  /**
   * Rebuilds the three allowed lists from the current selections; they stay the same list objects,
   * so callers of the getters see the update.
   */
  private void setFilters() {
    String medium = (String) mediumSelector.getSelectedItem();
    allowedMediums.clear();
    allowedRoles.clear();
    allowedProcesses.clear();
    if (allText.equals(medium)) {
      allowedMediums.add(Medium.STROM);
      allowedMediums.add(Medium.GAS);
    } else if (Objects.requireNonNull(medium).equals("Gas")) {
      allowedMediums.add(Medium.GAS);
    } else if (Objects.requireNonNull(medium).equals("Strom")) {
      allowedMediums.add(Medium.STROM);
    }

    allowedRoles.addAll(roleSelector.getSelectedRoles());
    allowedProcesses.addAll(processSelector.getSelectedItems());
  }

  /**
   * Lists distinct publication dates, newest first, of configurations matching medium, roles and
   * the selected activation date, and keeps the previous choice when it is still listed.
   */
  private void updateDateSelector(Collection<SummaryConfiguration> configurations, boolean reset) {
    String currentSelection = (String) dateSelector.getSelectedItem();
    String medium = (String) mediumSelector.getSelectedItem();
    String selectedActivationDate = (String) releaseSelector.getSelectedItem();
    // Refreshes allowedRoles before the role filter below reads it.
    setFilters();
    Vector<String> dates = configurations.stream()
        .filter(configuration -> reset || filterByMedium(configuration, medium))
        .filter(configuration -> reset || filterByRole(configuration.getRoles()))
        .filter(configuration -> reset || allText.equals(selectedActivationDate) || filterByDate(configuration.getActivationDate(), selectedActivationDate))
        .map(SummaryConfiguration::getRelease)
        .distinct()
        .sorted(Comparator.reverseOrder())
        .map(dateFormatter::format)
        .collect(Collectors.toCollection(Vector::new));
    // Blocks the listeners while items are removed and added, because those calls fire selection
    // events.
    isLoading = true;
    dateSelector.removeAllItems();
    // No dates gives only "all", exactly one date is shown alone without "all", and several dates
    // get "all" in front; e.g. three dates yield four entries.
    if (dates.isEmpty()) {
      dateSelector.addItem(allText);
    } else if (dates.size() == 1) {
      dateSelector.addItem(dates.get(0));
    } else {
      dateSelector.addItem(allText);
      dates.forEach(dateSelector::addItem);
    }
    if (currentSelection != null) {
      for (int i = 0; i < dateSelector.getItemCount(); i++) {
        if (currentSelection.equals(dateSelector.getItemAt(i))) {
          dateSelector.setSelectedIndex(i);
          isLoading = false;
          updateResetFilterButtonState();
          return;
        }
      }
    }
    // Falls back to the first entry when the old choice is gone, which is "all" unless only one
    // date exists.
    dateSelector.setSelectedIndex(0);
    isLoading = false;
    updateResetFilterButtonState();
  }

  /**
   * Same scheme as updateDateSelector, but lists activation dates of configurations matching
   * medium, the selected publication date and roles.
   */
  private void updateReleaseSelector(Collection<SummaryConfiguration> configurations, boolean reset) {
    String medium = (String) mediumSelector.getSelectedItem();
    String date = (String) dateSelector.getSelectedItem();
    String currentSelection = (String) releaseSelector.getSelectedItem();
    setFilters();
    Vector<String> releases = configurations.stream()
        .filter(configuration -> reset || filterByMedium(configuration, medium))
        .filter(configuration -> reset || filterByDate(configuration.getRelease(), date))
        .filter(configuration -> reset || filterByRole(configuration.getRoles()))
        .map(SummaryConfiguration::getActivationDate)
        .distinct()
        .sorted(Comparator.reverseOrder())
        .map(dateFormatter::format)
        .collect(Collectors.toCollection(Vector::new));
    isLoading = true;
    releaseSelector.removeAllItems();
    if (releases.isEmpty()) {
      releaseSelector.addItem(allText);
    } else if (releases.size() == 1) {
      releaseSelector.addItem(releases.get(0));
    } else {
      releaseSelector.addItem(allText);
      releases.forEach(releaseSelector::addItem);
    }
    if (currentSelection != null) {
      for (int i = 0; i < releaseSelector.getItemCount(); i++) {
        if (currentSelection.equals(releaseSelector.getItemAt(i))) {
          releaseSelector.setSelectedIndex(i);
          isLoading = false;
          updateResetFilterButtonState();
          return;
        }
      }
    }
    releaseSelector.setSelectedIndex(0);
    isLoading = false;
    updateResetFilterButtonState();
  }


  /**
   * Rebuilds the type list from configurations that pass all five filters, keeping the current
   * type when it is still available and otherwise selecting the first.
   */
  private void loadTypeModels(Collection<SummaryConfiguration> configurations) {
    String medium, date, release;
    medium = (String) mediumSelector.getSelectedItem();
    date = (String) dateSelector.getSelectedItem();
    release = (String) releaseSelector.getSelectedItem();
    setFilters();
    Message.Type currentType = (Message.Type) typeSelector.getSelectedItem();
    // isLoading is not raised here, so the remove and add calls reach the type listener, which
    // reloads the version boxes.
    typeSelector.removeAllItems();
    // This local list shadows the field, so the field keeps every type.
    Vector<Message.Type> availableTypes = configurations.stream()
        .filter(configuration -> filterCfgType(configuration, medium, date, release))
        .map(SummaryConfiguration::getType)
        .distinct()
        .sorted(Comparator.comparing(Enum::name))
        .collect(Collectors.toCollection(Vector::new));
    availableTypes.forEach(typeSelector::addItem);
    if (currentType != null && availableTypes.stream().anyMatch(currentType::equals)) {
      typeSelector.setSelectedItem(currentType);
    } else if (!availableTypes.isEmpty()) {
      typeSelector.setSelectedIndex(0);
    }
  }

  /**
   * A configuration passes only if it matches medium, both date strings, roles and processes at
   * once.
   */
  private boolean filterCfgType(SummaryConfiguration cfg, String medium, String releaseString, String activationDateString) {
    Date release;
    Date activationDate;
    Collection<String> roles;
    Collection<String> businessProcesses;
    release = cfg.getRelease();
    activationDate = cfg.getActivationDate();
    roles = cfg.getRoles();
    businessProcesses = cfg.getBusinessProcesses();
    return filterByMedium(cfg, medium)
        && filterByDate(activationDate, activationDateString)
        && filterByDate(release, releaseString)
        && filterByRole(roles)
        && filterByProcesses(businessProcesses);
  }

  /**
   * "All" and any unrecognised medium text accept every configuration.
   */
  private boolean filterByMedium(final SummaryConfiguration cfg, final String mediumString) {
    if (allText.equals(mediumString)) {
      return true;
    }
    switch (mediumString) {
      case "Strom":
        return cfg.isStrom();
      case "Gas":
        return cfg.isGas();
      default:
        return true;
    }
  }

  /**
   * Compares formatted strings, so two dates match whenever they format identically under the
   * resource date pattern.
   */
  private boolean filterByDate(final Date release, final String dateString) {
    if (allText.equals(dateString)) {
      return true;
    }
    return dateFormatter.format(release).equals(dateString);
  }

  /**
   * A configuration without roles always passes; otherwise at least one of its roles must be
   * allowed.
   */
  private boolean filterByRole(final Collection<String> roles) {
    if (roles.isEmpty()) {
      return true;
    }
    return roles.stream().anyMatch(allowedRoles::contains);
  }

  /**
   * Same rule as filterByRole: no processes means pass, otherwise any overlap with the allowed
   * processes.
   */
  private boolean filterByProcesses(final Collection<String> businessProcesses) {
    if (businessProcesses.isEmpty()) {
      return true;
    }
    return businessProcesses.stream().anyMatch(allowedProcesses::contains);
  }


  /**
   * Refills both version boxes with the configurations of the selected type and chooses the
   * default left and right pair.
   */
  private void loadCmbModels(Collection<SummaryConfiguration> configurations) {
    isLoading = true;
    // Set to true after every reload so that the show button can become enabled for the new
    // defaults.
    repaintEnabled = true;
    Message.Type type = (Message.Type) typeSelector.getSelectedItem();
    String medium = (String) mediumSelector.getSelectedItem();
    String selectedActivationDate = (String) releaseSelector.getSelectedItem();
    this.cfgs = configurations.stream()
        .filter(configuration -> {
          if (configuration.getType() != type) {
            return false;
          }
          if (allText.equals(medium)) {
            return true;
          }
          // For UTILMD with a specific medium, the BDEW version prefix decides: "G" for gas, "S"
          // for anything else; other types ignore the medium.
          if (Message.Type.UTILMD.equals(type)) {
            if ("Gas".equals(medium)) {
              return configuration.getBdewVersion().startsWith("G");
            }
            return configuration.getBdewVersion().startsWith("S");
          }
          return true;
        })
        .collect(Collectors.toCollection(TreeSet::new));
    leftCmbModel.removeAllElements();
    rightCmbModel.removeAllElements();
    cfgs.forEach(leftCmbModel::addElement);
    cfgs.forEach(rightCmbModel::addElement);
    if (!cfgs.isEmpty()) {
      SummaryConfiguration rightCfg;
      SummaryConfiguration leftCfg;
      // With a specific activation date, right is the latest-published configuration with that
      // date (or the last in order), and left is the highest by activation then release among
      // those ordered before right, or right itself when none is.
      if (!allText.equals(selectedActivationDate)) {
        rightCfg = cfgs.stream()
            .filter(cfg -> filterByDate(cfg.getActivationDate(), selectedActivationDate))
            .max(Comparator.comparing(SummaryConfiguration::getRelease))
            .orElse(cfgs.last());
        SummaryConfiguration selectedRightCfg = rightCfg;
        leftCfg = cfgs.stream()
            .filter(cfg -> !cfg.equals(selectedRightCfg))
            .filter(cfg -> cfg.compareTo(selectedRightCfg) <= 0)
            .max(Comparator.comparing(SummaryConfiguration::getActivationDate).thenComparing(SummaryConfiguration::getRelease))
            .orElse(rightCfg);
      } else {
        SummaryConfiguration konsultCfg = null;
        // The consultation case applies only when at most two configurations exist: the
        // consultation version goes on the right and the best regular version on the left.
        if (cfgs.size() <= 2) {
          konsultCfg = cfgs.stream().filter(SummaryConfiguration::isKonsultationVersion).findAny().orElse(null);
        }
        if (konsultCfg != null) {
          rightCfg = konsultCfg;
          leftCfg = cfgs.stream()
              .filter(u -> !u.isKonsultationVersion())
              .max(Comparator.comparing(SummaryConfiguration::getActivationDate).thenComparing(SummaryConfiguration::getRelease))
              .orElse(cfgs.first());
        } else if (cfgs.size() > 1) {
          // Right is the newest non-consultation configuration by activation date and then
          // release; left is the newest that is also not flagged new, e.g. A, B and new C give
          // right C and left B.
          rightCfg = cfgs.stream()
              .filter(u -> !u.isKonsultationVersion())
              .max(Comparator.comparing(SummaryConfiguration::getActivationDate).thenComparing(SummaryConfiguration::getRelease))
              .orElse(cfgs.last());

          leftCfg = cfgs.stream()
              .filter(u -> !u.isNewVersion())
              .filter(u -> !u.isKonsultationVersion())
              .max(Comparator.comparing(SummaryConfiguration::getActivationDate).thenComparing(SummaryConfiguration::getRelease))
              .orElse(cfgs.first());

          // Happens for instance when no non-consultation version is new, so both picks fall on
          // the same entry; the top two in descending order are then used instead.
          if (rightCfg.equals(leftCfg)) {
            List<SummaryConfiguration> nonKonsultationCfgs = cfgs.stream()
                .filter(u -> !u.isKonsultationVersion())
                .sorted(Comparator.comparing(SummaryConfiguration::getActivationDate).thenComparing(SummaryConfiguration::getRelease).reversed())
                .collect(Collectors.toList());
            if (nonKonsultationCfgs.size() >= 2) {
              rightCfg = nonKonsultationCfgs.get(0);
              leftCfg = nonKonsultationCfgs.get(1);
            } else if (nonKonsultationCfgs.size() == 1) {
              rightCfg = nonKonsultationCfgs.get(0);
              leftCfg = rightCfg;
            } else {
              rightCfg = cfgs.last();
              leftCfg = rightCfg;
            }
          }
        } else {
          // A single configuration is placed on both sides.
          rightCfg = cfgs.last();
          leftCfg = rightCfg;
        }
      }
      // Listeners are still blocked, so these selections leave repaintEnabled untouched.
      rightCmbModel.setSelectedItem(rightCfg);
      leftCmbModel.setSelectedItem(leftCfg);
    }
    isLoading = false;
  }

  /**
   * Shows only the type selection, without the version selections.
   */
  public void showTypeSelectionOnly() {
    repaintButton.setVisible(false);
    leftConf.setVisible(false);
    rightConf.setVisible(false);
    versionLabel.setVisible(false);
  }

  /**
   * Returns null when the model is empty.
   */
  public SummaryConfiguration getLeft() {
    return ((SummaryConfiguration) leftCmbModel.getSelectedItem());
  }

  public SummaryConfiguration getRight() {
    return (SummaryConfiguration) rightCmbModel.getSelectedItem();
  }

  /**
   * Types outside the full type list are ignored; selecting a new type reloads cfgs through the
   * type listener before the pair is chosen.
   */
  public void setVersion(final Message.Type type, Date leftActivationDate, Date rightActivationDate) {
    if (availableTypes.contains(type)) {
      typeSelector.setSelectedItem(type);
      SummaryConfiguration leftCfg, rightCfg;
      // TreeSet.first and last throw on an empty set, so at least one configuration of the type
      // must exist; with fewer than three, the oldest and newest are used.
      if (cfgs.size() < 3) {
        leftCfg = cfgs.first();
        rightCfg = cfgs.last();
      } else {
        leftCfg = getSummaryCfg(leftActivationDate);
        rightCfg = getSummaryCfg(rightActivationDate);
        // When both dates resolve to the same configuration, the left side falls back to the
        // earliest one so the pair differs.
        if (leftCfg.equals(rightCfg)) {
          leftCfg = cfgs.first();
        }
      }
      leftCmbModel.setSelectedItem(leftCfg);
      rightCmbModel.setSelectedItem(rightCfg);
      loadNewConstellation();
    }
  }

  /**
   * Picks the newest configuration, by activation then release, whose activation date is on or
   * before the given one, and the last in order if none is.
   */
  private SummaryConfiguration getSummaryCfg(final Date activationDate) {
    return cfgs.stream()
        .filter(u -> {
          Date cfgActivationDate = u.getActivationDate();
          return cfgActivationDate.equals(activationDate) || cfgActivationDate.before(activationDate);
        })
        .max(Comparator.comparing(SummaryConfiguration::getActivationDate).thenComparing(SummaryConfiguration::getRelease))
        .orElseGet(cfgs::last);
  }

  /**
   * Does nothing unless both sides are selected; otherwise it makes sure left is not after right
   * in natural order before running the callback.
   */
  private void loadNewConstellation() {
    Object leftItem = leftCmbModel.getSelectedItem();
    Object rightItem = rightCmbModel.getSelectedItem();
    if (leftItem == null || rightItem == null) {
      return;
    }
    SummaryConfiguration left = (SummaryConfiguration) leftItem;
    SummaryConfiguration right = (SummaryConfiguration) rightItem;
    if (left.compareTo(right) > 0) {
      leftCmbModel.setSelectedItem(right);
      rightCmbModel.setSelectedItem(left);
    }
    runnable.run();
    // Cleared after the callback so that the button stays disabled until a different pair is
    // chosen.
    repaintEnabled = false;
  }

  /**
   * Live list, rebuilt in place by setFilters.
   */
  public List<Medium> getAllowedMediums() {
    return allowedMediums;
  }

  public List<String> getAllowedRoles() {
    return allowedRoles;
  }

  public List<String> getAllowedProcesses() {
    return allowedProcesses;
  }

  /**
   * Draws types with the default renderer and turns a type green and bold when some new-version
   * key starts with its text.
   */
  private static class TypeCellRenderer implements ListCellRenderer<Object> {
    // This is the default list renderer
    protected DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();
    private final SortedSet<String> newVersions;

    private TypeCellRenderer(final SortedSet<String> newVersions) {
      this.newVersions = newVersions;
    }

    @Override
    public Component getListCellRendererComponent(
        final JList list,
        final Object value,
        final int index,
        boolean isSelected,
        boolean cellHasFocus) {

      Component renderer = defaultRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      if (value != null) {
        boolean isNewVersion = newVersions.stream().anyMatch(newVersion -> newVersion.startsWith(value.toString()));
        if (isNewVersion) {
          renderer.setForeground(COLOR_NEW_VERSION);
          renderer.setFont(renderer.getFont().deriveFont(Font.BOLD));
        }
      }
      return renderer;
    }
  }

  /**
   * Combo box whose preferred, minimum and maximum widths are always the collapsed width, so
   * layouts reserve a fixed slot.
   */
  private static final class SizedComboBox<T> extends JComboBox<T> {
    private final int collapsedWidth;
    private final int expandedWidth;

    /**
     * Uses 300 as the expanded width.
     */
    private SizedComboBox(final int collapsedWidth, final Vector<T> items) {
      this(collapsedWidth, 300, items);
    }

    private SizedComboBox(final int collapsedWidth, final int expandedWidth, final ComboBoxModel<T> aModel) {
      super(aModel);
      this.collapsedWidth = collapsedWidth;
      this.expandedWidth = expandedWidth;
    }

    private SizedComboBox(final int collapsedWidth, final int expandedWidth, final Vector<T> items) {
      super(items);
      this.collapsedWidth = collapsedWidth;
      this.expandedWidth = expandedWidth;
    }

    @Override
    public Dimension getPreferredSize() {
      Dimension size = super.getPreferredSize();
      size.width = collapsedWidth;
      return size;
    }

    @Override
    public Dimension getMinimumSize() {
      Dimension size = super.getMinimumSize();
      size.width = collapsedWidth;
      return size;
    }

    @Override
    public Dimension getMaximumSize() {
      Dimension size = super.getMaximumSize();
      size.width = collapsedWidth;
      return size;
    }

    /**
     * Before the popup opens or closes, stores a preferred size with the expanded or collapsed
     * width and revalidates, then delegates.
     */
    @Override
    public void setPopupVisible(final boolean v) {
      if (v) {
        Dimension expanded = super.getPreferredSize();
        expanded.width = expandedWidth;
        setPreferredSize(expanded);
        revalidate();
      } else {
        Dimension collapsed = super.getPreferredSize();
        collapsed.width = collapsedWidth;
        setPreferredSize(collapsed);
        revalidate();
      }
      super.setPopupVisible(v);
    }
  }

  /**
   * Renders a configuration as BDEW version, publication date in brackets, " ab " plus the
   * activation date, and " Konsultation" where flagged; new versions are green.
   */
  private static final class CmbRenderer implements ListCellRenderer<SummaryConfiguration>, JEdiViewResource {
    private final ListCellRenderer<Object> renderer = new DefaultListCellRenderer();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(getString("migcomponent.dateformat"));
    private final SimpleDateFormat shortDateFormat = new SimpleDateFormat(getString("migcomponent.shortDateformat"));

    @Override
    public Component getListCellRendererComponent(
        final JList<? extends SummaryConfiguration> list,
        final SummaryConfiguration value,
        final int index,
        final boolean isSelected,
        final boolean cellHasFocus) {
      // A null value, such as an empty box, renders as empty text.
      String bdewVersion = value == null ? "" : value.getBdewVersion();
      final Date releaseDate = value == null ? null : value.getRelease();
      final Date activationDate = value == null ? null : value.getActivationDate();
      String release = releaseDate == null ? "" : " (" + dateFormat.format(releaseDate) + ")";
      String konsultation = "";
      if (activationDate != null) {
        String shortDate = shortDateFormat.format(activationDate);
        // A short activation date starting with "01" loses its first three characters, i.e. the
        // "01" and the character after it.
        if (shortDate.startsWith("01")) {
          release = release + " ab " + shortDate.substring(3);
        } else {
          release = release + " ab " + shortDate;
        }
      }
      if (value != null && value.isKonsultationVersion()) {
        konsultation = " Konsultation";
      }
      Component c = renderer.getListCellRendererComponent(list, bdewVersion + release + konsultation, index, isSelected, cellHasFocus);
      if (value != null && value.isNewVersion()) {
        c.setForeground(COLOR_NEW_VERSION);
      }
      return c;
    }
  }
}
