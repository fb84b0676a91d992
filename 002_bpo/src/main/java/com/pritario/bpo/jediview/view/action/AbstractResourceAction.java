/*
 * Swing action whose display name is the resource text for its key; it also resolves the
 * application name used as a dialog title.
 */
package com.pritario.bpo.jediview.view.action;

import com.pritario.bpo.jediview.util.JEdiViewResource;

import javax.swing.AbstractAction;
import javax.swing.Action;

@SuppressWarnings("serial")
public abstract class AbstractResourceAction extends AbstractAction implements JEdiViewResource {

	protected AbstractResourceAction(final String name) {
		super(name);
		// super(name) first stores the raw key; this line replaces it with the resolved text.
		putValue(Action.NAME, getString(name));
	}

	protected final String getApplicationName() {
		return getString("application.name");
	}
}
