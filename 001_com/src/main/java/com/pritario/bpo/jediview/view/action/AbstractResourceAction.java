package com.pritario.bpo.jediview.view.action;

import com.pritario.bpo.jediview.util.JEdiViewResource;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Basisklasse f&uuml;r Aktionen mit festgelegtem
 * geb&uuml;ndelten Text und optionalem Symbol.
 */
public abstract class AbstractResourceAction extends AbstractAction implements JEdiViewResource {

	/**
	 * Konstruktor.
	 * 
	 * @param name
	 *            Name
	 */
	protected AbstractResourceAction(String name) {
		// The key is passed as the initial name and then replaced by its bundled text, so NAME
		// holds the resolved text.
		super(name);
		this.putValue(NAME, this.getString(name));
	}

	/**
	 * Konstruktor.
	 * 
	 * @param name
	 *            Name
	 * @param icon
	 *            Icon
	 */
	protected AbstractResourceAction(String name, Icon icon) {
		super(name, icon);
		this.putValue(NAME, this.getString(name));
	}

	/**
	 * Anwendungsname aus dem Ressourcenbundle.
	 * 
	 * @return Anwendungsname
	 */
	protected final String getApplicationName() {
		return this.getString("application.name");
	}
}
