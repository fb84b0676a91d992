/*
 * Exports user-picked view configurations as XML files into one directory. The configurations load
 * behind a wait window, the user selects some of them, then picks a target directory, which is
 * remembered for the next run. Each chosen configuration is converted to JSON model objects and
 * written as a MIG file and an AHB file named after its label. The two shared XSD schema files are
 * written once afterwards, and then a completion message appears.
 */
package com.pritario.bpo.jediview.view.action;

import com.pritario.bpo.jedilib.model.AbstractConfiguration;
import com.pritario.bpo.jedilib.tools.JsonConverter;
import com.pritario.bpo.jedilib.view.JChooser;
import com.pritario.bpo.jedilib.view.WaitWindow;
import com.pritario.bpo.jediview.model.Model;
import com.pritario.bpo.json.ahb.JAhbMessages;
import com.pritario.bpo.json.jediview.model.configuration.ViewConfiguration;
import com.pritario.bpo.json.mig.JMigMessage;
import com.pritario.bpo.xml.ahb.XAhbWriter;
import com.pritario.bpo.xml.mig.XMigWriter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.SortedSet;
import java.util.stream.Collectors;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class ExportXMLConfigsAction extends AbstractArmoredAction {

	private static final Logger log = LoggerFactory.getLogger(ExportXMLConfigsAction.class);
	private final Model model;
	/**
	 * Directory chosen on the last approved save dialog, handed to createDirChooser on the next
	 * run; null before that.
	 */
	private String path = null;

	public ExportXMLConfigsAction(Component component, Model model) {
		super(component, "application.action.export");
		this.model = model;
	}

	@Override
	protected void actionPerformedArmored(ActionEvent e) throws Exception {
		SortedSet<ViewConfiguration> cfgs = WaitWindow.showGet(getWindow(),
				getString("jedilib.diffcomponent.pleasewait"), getString("jedilib.diffcomponent.diff-calculated"),
				model::getConfigurations);

		SortedSet<ViewConfiguration> chosen = JChooser.choose(getWindow(), cfgs,
				AbstractConfiguration::getLabel);
		// An empty selection ends the action before the directory dialog opens.
		if (chosen.isEmpty()) return;

		JFileChooser dirChooser = createDirChooser(this.path);
		if (dirChooser.showSaveDialog(getComponent()) == JFileChooser.APPROVE_OPTION) {
			final File dir = dirChooser.getSelectedFile();
			this.path = dir.getPath();
			// Configurations are exported concurrently, but forEach returns only after every
			// element is done, so the schemas below follow all exports.
			chosen.parallelStream().forEach(cfg -> {
				JMigMessage jMigMsg = JsonConverter.convert(cfg.getMessage());
				// AHB messages are sorted in natural order before conversion, so the file order
				// does not depend on the source collection. A configuration holds no packages.
				JAhbMessages jAhbMsgs = new JAhbMessages(cfg.getAhbMessages().stream().sorted()
						.map(JsonConverter::convert).collect(Collectors.toList()), List.of());
				try {
					// A label "A" yields A.mig.xml and A.ahb.xml in the chosen directory.
					XMigWriter.toXml(jMigMsg, new File(dir, cfg.getLabel() + ".mig.xml"));
					XAhbWriter.toXml(jAhbMsgs, new File(dir, cfg.getLabel() + ".ahb.xml"));
				} catch (SAXException | JAXBException ex) {
					log.error("Invalid XML export (" + cfg.getLabel() + ").", ex);
				} catch (IOException ioe) {
					log.error("Error while writing XML export (" + cfg.getLabel() + ").", ioe);
				}
			});
			XMigWriter.saveSchema(new File(dir, "MIG-Types.xsd"));
			XAhbWriter.saveSchema(new File(dir, "AHB-Types.xsd"));

			JOptionPane.showMessageDialog(getComponent(), getString("application.action.export.finished.message"),
					getString("application.action.export.finished.title"), JOptionPane.INFORMATION_MESSAGE);
		}
	}
}
