package com.pritario.bpo.jediview.view.common;

import com.pritario.bpo.jediview.util.JEdiViewResource;

import javax.swing.JCheckBox;

/**
 * Own selected Object with JEdiViews Resources
 */
public class JRoleCheckBox extends JCheckBox implements JEdiViewResource {

	/**
	 * Kürzel der Rolle, wird für die Ressourcenschlüssel verwendet
	 */
	private final String resourceRoleShortcut;

	/**
	 * Shows the role text with its name as tooltip
	 * @param role role to show
	 * @param selected initial selection state
	 */
	public JRoleCheckBox(String role, Boolean selected) {
		// The text starts empty and is filled from resources below. A null selected flag throws on
		// unboxing.
		super("", selected);

		this.resourceRoleShortcut = role;

		// Role NB uses the text key role.NB and the tooltip key role.NB.name.
		this.setText(getString("role." + resourceRoleShortcut));
		this.setToolTipText(getString("role." + resourceRoleShortcut + ".name"));
	}

	/**
	 * Shows either the short text with tooltip or the role with its name
	 * @param role role to show
	 * @param beforeText true: Kurztext mit Tooltip, false: Kürzel mit ausgeschriebenem Namen
	 * @param selected initial selection state
	 */
	public JRoleCheckBox(String role, Boolean beforeText,  Boolean selected) {
		super("", selected);
		this.resourceRoleShortcut = role;

		// A null beforeText throws on unboxing.
		if (beforeText) {
			this.setText(getString("role." + resourceRoleShortcut));
			// Here the tooltip key is the bare shortcut.
			this.setToolTipText(getString(resourceRoleShortcut));
		} else {
			// The shortcut must be a key of Role.roleToResourceKey to find its name key.
			this.setText(role + " - " + getString(Role.roleToResourceKey.get(role)));
		}
	}

	public String getResourceRoleShortcut() {
		return resourceRoleShortcut;
	}
}
