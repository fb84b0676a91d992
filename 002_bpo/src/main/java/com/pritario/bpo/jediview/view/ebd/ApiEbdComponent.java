/*
 * A tab that hosts the API EBD comparison view. loadData asks the diff component to rebuild itself
 * from the selected versions. createComponent places that component in a one-row grid inside a
 * root pane on a buffered panel. beginUpdate and endUpdate are passed on to that buffered panel.
 */
package com.pritario.bpo.jediview.view.ebd;

import com.pritario.bpo.jedilib.view.JBufferedPanel;
import com.pritario.bpo.jedilib.view.Resource;
import com.pritario.bpo.jedilib.view.tabbedpane.AbstractTabComponent;
import com.pritario.bpo.jediview.util.JEdiViewResource;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JRootPane;

public class ApiEbdComponent extends AbstractTabComponent implements JEdiViewResource {

	private final JBufferedPanel mainPanel;
	private final ApiEbdDiffComponent ebdDiffComponent;

	public ApiEbdComponent() {
		// An anonymous JEdiViewResource supplies getString here because Java forbids calling
		// instance methods of this object inside the argument of the super call, where the tooltip
		// text is needed.
		this(new JEdiViewResource() {
		});
	}

	private ApiEbdComponent(Resource resource) {
		super("API EBD Vergleich", resource.getString("ebdcomponent.tooltip"));

		mainPanel = new JBufferedPanel();
		ebdDiffComponent = new ApiEbdDiffComponent();
	}

	@Override
	public void loadData() {
		ebdDiffComponent.update();
	}

	@Override
	protected Component createComponent() {
		final JRootPane gPanel = new JRootPane();
		gPanel.getContentPane().setLayout(new GridLayout(1, 0));
		gPanel.getContentPane().add(ebdDiffComponent);

		mainPanel.add(gPanel);
		return mainPanel;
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
