/*
 * Shows two combo boxes over the same list of EBD documents so that a left and a right version can
 * be picked, plus a button whose label comes from a resource key. Each box has its own model. Both
 * models are filled with the documents in list order and preselected by loadCmbModels, so the two
 * selections change independently. getLeftKey and getRightKey read the keys of the current
 * selections from those models.
 */
package com.pritario.bpo.jediview.view.ebd;

import com.pritario.bpo.jedilib.view.RepaintingButton;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.json.jediview.model.ebd.ApiEbdDocument;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class EbdVersionChooser extends JPanel implements JEdiViewResource {
    private final DefaultComboBoxModel<ApiEbdDocument> leftCmbModel = new DefaultComboBoxModel<>();
    private final DefaultComboBoxModel<ApiEbdDocument> rightCmbModel = new DefaultComboBoxModel<>();

    private final JComboBox<ApiEbdDocument> leftConf;
    private final JComboBox<ApiEbdDocument> rightConf;

    private static final Color COLOR_NEW_VERSION = new Color(0, 150, 0);

    final RepaintingButton repaintButton;

    public EbdVersionChooser(List<ApiEbdDocument> ebdDocuments) {
        super(new FlowLayout(FlowLayout.LEADING, 5, 5));
        loadCmbModels(ebdDocuments);

        // SizedComboBox fixes the preferred width at 170 pixels whatever the entry texts, so
        // FlowLayout gives both boxes the same width.
        leftConf = new SizedComboBox<>(170, leftCmbModel);
        rightConf = new SizedComboBox<>(170, rightCmbModel);
        leftConf.setRenderer(new CmbRenderer());
        // Uses a heavyweight popup, which lets the list appear above heavyweight components.
        leftConf.setLightWeightPopupEnabled(false);
        rightConf.setRenderer(new CmbRenderer());
        rightConf.setLightWeightPopupEnabled(false);
        add(new JLabel(" "));
        add(new JLabel("Versionen: "));
        add(leftConf);
        add(rightConf);
        add(new JLabel(" "));
        // The button is enabled when the two selections differ, or when both models hold fewer
        // than two entries. With three documents and the same one chosen on both sides it is
        // disabled; with a single document it stays enabled.
        repaintButton = new RepaintingButton(null,
                b -> b.setEnabled(!Objects.equals(leftConf.getSelectedItem(), rightConf.getSelectedItem()) || (leftCmbModel.getSize() < 2 && rightCmbModel.getSize() < 2)));
        repaintButton.setText(getString("migcomponent.show-diff"));
        add(repaintButton);
    }

    private void loadCmbModels(List<ApiEbdDocument> ebdDocuments) {
        leftCmbModel.removeAllElements();
        rightCmbModel.removeAllElements();
        ebdDocuments.forEach(leftCmbModel::addElement);
        ebdDocuments.forEach(rightCmbModel::addElement);
        if (!ebdDocuments.isEmpty()) {
            // Left default: the highest document by getBdewVersion, then getRelease, among those
            // that are neither isNewVersion nor isKonsultation; if none qualifies, the first list
            // entry.
            ApiEbdDocument leftEbd = ebdDocuments.stream()
                    .filter(u -> !u.isNewVersion() && !u.isKonsultation())
                    .max(Comparator.comparing(ApiEbdDocument::getBdewVersion).thenComparing(ApiEbdDocument::getRelease))
                    .orElse(ebdDocuments.get(0));
            // Right default: the same ordering, but new versions are allowed; if every document
            // isKonsultation, the last list entry.
            ApiEbdDocument rightEbd = ebdDocuments.stream()
                    .filter(u -> !u.isKonsultation())
                    .max(Comparator.comparing(ApiEbdDocument::getBdewVersion).thenComparing(ApiEbdDocument::getRelease))
                    .orElse(ebdDocuments.get(ebdDocuments.size() - 1));

            // When both picks coincide, the last two list entries are used. For [K, D] where only
            // K isKonsultation, both picks are D, so left becomes K and right D. A one-element
            // list keeps the same document on both sides.
            if (rightEbd.equals(leftEbd) && ebdDocuments.size() > 1) {
                leftEbd = ebdDocuments.get(ebdDocuments.size() - 2);
                rightEbd = ebdDocuments.get(ebdDocuments.size() - 1);
            }
            rightCmbModel.setSelectedItem(rightEbd);
            leftCmbModel.setSelectedItem(leftEbd);
        }
    }

    public String getLeftKey() {
        return ((ApiEbdDocument) leftCmbModel.getSelectedItem()).getKey();
    }

    public String getRightKey() {
        return ((ApiEbdDocument) rightCmbModel.getSelectedItem()).getKey();
    }

    public DefaultComboBoxModel<ApiEbdDocument> getLeftCmbModel() {
        return leftCmbModel;
    }

    public DefaultComboBoxModel<ApiEbdDocument> getRightCmbModel() {
        return rightCmbModel;
    }

    /**
     * JComboBox whose preferred width is fixed while the height still comes from the look and
     * feel.
     */
    private static final class SizedComboBox<T> extends JComboBox<T> {
        private final int width;

        private SizedComboBox(int width, ComboBoxModel<T> model) {
            super(model);
            this.width = width;
        }

        @Override
        public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            size.setSize(width, size.height);
            return size;
        }
    }

    /**
     * Builds "EBD", the getBdewVersion, the formatted release in parentheses and a Konsultation
     * suffix, then hands that string to a DefaultListCellRenderer. A null value gives just "EBD ".
     */
    private static final class CmbRenderer implements ListCellRenderer<ApiEbdDocument>, JEdiViewResource {
        private final ListCellRenderer<Object> renderer = new DefaultListCellRenderer();

        private final SimpleDateFormat dateFormat = new SimpleDateFormat(getString("migcomponent.dateformat"));

        @Override
        public Component getListCellRendererComponent(JList<? extends ApiEbdDocument> list, ApiEbdDocument value, int index, boolean isSelected, boolean cellHasFocus) {
            String bdewVersion = value == null ? "" : value.getBdewVersion();
            Date releaseDate = value == null ? null : value.getRelease();
            // A missing release date drops the parenthesised part instead of printing empty
            // parentheses.
            String release = releaseDate == null ? "" : (" (" + dateFormat.format(releaseDate) + ")");
            String konsultation = "";
            if (value != null && value.isKonsultation()) {
                konsultation = " Konsultation";
            }
            Component c = renderer.getListCellRendererComponent(list, "EBD " + bdewVersion + release + konsultation, index, isSelected, cellHasFocus);
            // The colour is set after the delegate has applied its own colours, so new versions
            // stay green even when the row is selected.
            if (value != null && value.isNewVersion()) {
                c.setForeground(COLOR_NEW_VERSION);
            }
            return c;
        }
    }
}
