/*
 * Provides the tab for EBD diffs. An EbdDiffComponent sits in a root pane whose glass pane is a
 * large translucent "no changes" banner, inside a buffered panel. loadData refreshes the diff
 * component, then shows the banner only when the model has an EBD diff index and none of its
 * merged tables differs. When there is no index, the banner is hidden. beginUpdate and endUpdate
 * pass straight to the buffered panel.
 */
package com.pritario.bpo.jediview.view.ebd;

import com.pritario.bpo.jedilib.view.JBufferedPanel;
import com.pritario.bpo.jedilib.view.Resource;
import com.pritario.bpo.jedilib.view.tabbedpane.AbstractTabComponent;
import com.pritario.bpo.jediview.model.Model;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.json.jediview.model.ebd.EbdDiffIndex;
import com.pritario.bpo.json.jediview.model.ebd.MergedEbdTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;

public class EbdComponent extends AbstractTabComponent implements JEdiViewResource {

	private final Model model;
	private final JBufferedPanel mainPanel;
	private final EbdDiffComponent ebdDiffComponent;
	private final JComponent banner;

	public EbdComponent(Model model) {
		// An instance method cannot be called inside the super() arguments. A separate resource
		// object therefore supplies the title and tooltip strings before this object exists.
		this(model, new JEdiViewResource() {
		});
	}

	private EbdComponent(Model model, Resource resource) {
		super(resource.getString("ebdcomponent.title"), resource.getString("ebdcomponent.tooltip"));
		this.model = model;
		mainPanel = new JBufferedPanel();
		ebdDiffComponent = new EbdDiffComponent(model, model);
		banner = createNoChangesBanner();
	}

	@Override
	public void loadData() {
		ebdDiffComponent.update();
		EbdDiffIndex ebdDiffIndex = model.getEbdDiffIndex();
		if (ebdDiffIndex != null) {
			// Any single differing table hides the banner. An index with no tables counts as
			// unchanged and shows it.
			Optional<MergedEbdTable> hasModifications = ebdDiffIndex.getMergedEbdTables().stream().filter(table -> !table.isSame()).findFirst();
			banner.setVisible(!hasModifications.isPresent());
		} else {
			banner.setVisible(false);
		}
	}

	@Override
	protected Component createComponent() {
		JRootPane rootPane = new JRootPane();
		rootPane.getContentPane().setLayout(new GridLayout(1, 0));
		rootPane.getContentPane().add(ebdDiffComponent);
		// As the glass pane, the banner paints over the diff view. It is hidden by default until
		// loadData sets its visibility.
		rootPane.setGlassPane(banner);
		mainPanel.add(rootPane);
		return mainPanel;
	}

	private JComponent createNoChangesBanner() {
		JLabel banner = new JLabel(getString("ebdcomponent.banner"));
		banner.setHorizontalAlignment(SwingConstants.CENTER);
		banner.setVerticalAlignment(SwingConstants.CENTER);
		banner.setFont(banner.getFont().deriveFont(Font.BOLD | Font.ITALIC, 45.0f));
		// A gray with alpha 150 of 255, so the diff view stays visible beneath the text.
		banner.setForeground(new Color(170, 170, 170, 150));
		return banner;
	}

	@Override
	public void beginUpdate() {
		mainPanel.beginUpdate();
	}

	@Override
	public void endUpdate() {
		mainPanel.endUpdate();
	}

}
