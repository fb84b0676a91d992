/*
 * Disposes every registered frame when triggered; a single instance, created when the class loads,
 * is reachable through getCurrent so frames can register on it.
 */
package com.pritario.bpo.jediview.view.action;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.swing.JFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public class ExitAction extends AbstractResourceAction {

	private static final Logger log = LoggerFactory.getLogger(ExitAction.class);

	/**
	 * The constructor also assigns current, so both assignments refer to the same object.
	 */
	private static ExitAction current = new ExitAction();

	private final Set<JFrame> frames;

	/**
	 * Default constructor.
	 */
	private ExitAction() {
		super("application.action.close");
		frames = new HashSet<>();

		// save current instance
		current = this;
	}

	/**
	 * Add frame to dispose on exit.
	 * 
	 * @param frame entity to dispose
	 */
	public void addFrame(final JFrame frame) {
		frames.add(frame);
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		try {
			// Null entries are skipped, and the set ignores repeated registrations of the same
			// frame; any failure is only logged, never shown to the user.
			frames.stream().filter(Objects::nonNull).forEach(Window::dispose);
		} catch (final Exception ex) {
			log.error("Error while closing application.", ex);
		}
	}

	public static ExitAction getCurrent() {
		return current;
	}
}
