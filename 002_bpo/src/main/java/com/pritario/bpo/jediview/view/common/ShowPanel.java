/*
 * Wraps one component in a centered flow panel whose titled border shows the resource text looked
 * up by the given key.
 */
package com.pritario.bpo.jediview.view.common;

import com.pritario.bpo.jediview.util.JEdiViewResource;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class ShowPanel extends JPanel implements JEdiViewResource {

	public ShowPanel(String key, Component component) {
		super(new FlowLayout(FlowLayout.CENTER));

		this.setBorder(BorderFactory.createTitledBorder(getString(key)));
		this.add(component);
	}
}
