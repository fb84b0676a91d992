package com.pritario.bpo.jediview.view.action;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Schlie&szlig;en.
 */
public class ExitAction extends AbstractResourceAction {

	/**
	 * Logger.
	 */
	private static final Logger log = LoggerFactory.getLogger(ExitAction.class);
	/**
	 * Aktu&auml;re {@code ExitAction}.
	 * <br>
	 * Es sollte nur eine Anwendung existieren, so dass diese hier
	 * statisch verwaltet wird.<br/>
	 * Die {@code ExitAction} ist immer die zuletzt erzeugte der Klasse.
	 */
	private static ExitAction current = new ExitAction();
	/**
	 * Fenster.
	 */
	private final Set<JFrame> frames = new HashSet<JFrame>();

	/**
	 * Konstruktor.
	 */
	private ExitAction() {
		// The constructor is private and runs from the static initializer, so current always holds
		// that single instance.
		super("application.action.close");
		ExitAction.current = this;
	}

	/**
	 * Frames are held in a set, so a frame registered twice is disposed once. Registered frames
	 * are never removed.
	 */
	public void addFrame(final JFrame frame) {
		this.frames.add(frame);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Disposes every registered frame and skips null entries. An exception from one dispose
		// stops the remaining ones and is only logged.
		try {
			// Alle Komponenten beenden lassen:
			this.frames.stream().filter((f) -> (f != null)).forEach((f) -> {
				f.dispose();
			});
		} catch (final Exception ex) {
			// Fehler protokollieren:
			ExitAction.log.error("Error while closing application.", ex);
		}
	}

	/**
	 * Aktu&auml;re {@code ExitAction}.
	 * 
	 * @return {@code ExitAction}
	 */
	public static ExitAction getCurrent() {
		return ExitAction.current;
	}
}
