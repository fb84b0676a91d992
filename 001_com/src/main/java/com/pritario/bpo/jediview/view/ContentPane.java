/*
 * Builds the body of the main window: a north bar holding the version chooser and three show/hide
 * buttons, a tabbed pane in the centre, and a menu bar that callers fetch with getMenuBar. The
 * identifier view and the MIG, AHB and EBD components all work on the same model, and each node
 * picked in the identifier view is passed on to the MIG component. The tabs, and the menu entries
 * that switch between them, are created only when the comparison license is active. beginUpdate,
 * endUpdate and loadData pass straight through to the tabbed pane, and loadData also refreshes the
 * identifier view.
 */
package com.pritario.bpo.jediview.view;

import com.pritario.bpo.jedilib.model.Message;
import com.pritario.bpo.jedilib.view.ActiveMenuBar;
import com.pritario.bpo.jedilib.view.RepaintingButton;
import com.pritario.bpo.jedilib.view.diff.IdentifierView;
import com.pritario.bpo.jedilib.view.tabbedpane.SimpleTabbedPane;
import com.pritario.bpo.jediview.model.LicenseInfo;
import com.pritario.bpo.jediview.model.Model;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.action.AboutAction;
import com.pritario.bpo.jediview.view.action.AbstractArmoredAction;
import com.pritario.bpo.jediview.view.action.ExitAction;
import com.pritario.bpo.jediview.view.action.ShowEdifactWindowAction;
import com.pritario.bpo.jediview.view.action.ShowIdentifierViewAction;
import com.pritario.bpo.jediview.view.action.SwitchWindowAction;
import com.pritario.bpo.jediview.view.action.UpdateLicenseAction;
import com.pritario.bpo.jediview.view.ahb.AhbComponent;
import com.pritario.bpo.jediview.view.ebd.EbdComponent;
import com.pritario.bpo.json.jediview.model.configuration.ViewConfiguration;

import de.miroria.tools.Objects;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public class ContentPane extends JPanel implements JEdiViewResource
{
	private static final Logger log = LoggerFactory.getLogger(ContentPane.class);
	private final ActiveMenuBar menuBar;
	private final SimpleTabbedPane pane;
	/**
	 * Kept as a field so that loadData can refresh the identifier view once new data is loaded.
	 */
	private final ShowIdentifierViewAction showIdentifierViewAction;


	public ContentPane(Model model, MigVersionChooser migVersionChooser,
					   ShowEdifactWindowAction showEdifactParserAction, ShowEdifactWindowAction showEdifactTemplateAction)
	{
		super(new BorderLayout());
		this.menuBar = new ActiveMenuBar();
		this.pane = new SimpleTabbedPane(3, 1);

		migVersionChooser.showAllSelections();

		IdentifierView<ViewConfiguration> identifierView = new IdentifierView<>(model, model, model, model);
		identifierView.setMinimumSize(new Dimension(400, 300));

		MigComponent migComponent = new MigComponent(model);
		// The listener is attached even when the MIG component is never added to the pane.
		identifierView.addListener(migComponent::selectNode);

		// Without the comparison license the centre pane gets no tabs, and the Window menu gets no
		// tab switching entries.
		if(LicenseInfo.isVergleichLicensed())
		{
			pane.add(migComponent);
			pane.add(new AhbComponent(model));
			pane.add(new EbdComponent(model));
		}

		JPanel north = new JPanel(new BorderLayout(5, 5));
		north.add(migVersionChooser, BorderLayout.CENTER);

		showIdentifierViewAction = new ShowIdentifierViewAction(identifierView);
		// The parser and template buttons are enabled only while the model's left message has one
		// of the listed types. A missing left configuration or message leaves the type null, and
		// null is not among the listed types.
		ShowButton.Enabler enabler = () ->
		{
			ViewConfiguration left = model.getLeftMessage();
			Message message = null == left ? null : left.getMessage();
			Message.Type type = null == message ? null : message.getType();
			return Objects.asSet(new Message.Type[]{Message.Type.COMDIS, Message.Type.IFTSTA, Message.Type.INSRPT,
					Message.Type.INVOIC, Message.Type.MSCONS, Message.Type.ORDCHG, Message.Type.ORDERS,
					Message.Type.ORDRSP, Message.Type.PRICAT, Message.Type.PARTIN, Message.Type.QUOTES,
					Message.Type.REMADV, Message.Type.REQOTE, Message.Type.UTILMD, Message.Type.UTILTS}).contains(type);
		};
		// No enabler is given here, so ShowButton falls back to one that always returns true.
		JButton crossJoin = new ShowButton(showIdentifierViewAction, identifierView);
		JButton edifactParser = new ShowButton(showEdifactParserAction, showEdifactParserAction.getEdifactFrame(), enabler);
		JButton edifactTemplate = new ShowButton(showEdifactTemplateAction, showEdifactTemplateAction.getEdifactFrame(), enabler);

		// A single row with as many columns as panels, so the three titled panels share its width
		// equally.
		JPanel east = new JPanel(new GridLayout(1, 0));
		east.add(new ShowPanel("jedilib.identifierview.title", crossJoin));
		east.add(new ShowPanel("edifactparser.title", edifactParser));
		east.add(new ShowPanel("edifacttemplate.title", edifactTemplate));
		north.add(east, BorderLayout.EAST);

		// The menus are added in the order file, window, help.
		createMenues(showIdentifierViewAction, showEdifactParserAction, showEdifactTemplateAction).forEach(menuBar::add);

		add(north, BorderLayout.NORTH);
		add(pane, BorderLayout.CENTER);
	}

	private List<JMenu> createMenues(ShowIdentifierViewAction showIdentifierViewAction,
									 ShowEdifactWindowAction showEdifactParserAction,
									 ShowEdifactWindowAction showEdifactTemplateAction)
	{
		List<JMenu> menues = new LinkedList<>();
		{
			JMenu mnuFile = new JMenu(getString("menu.file"));
			mnuFile.add(ExitAction.getCurrent());
			menues.add(mnuFile);
		}
		{
			JMenu mnuWindow = new JMenu(getString("menu.window"));
			if(LicenseInfo.isVergleichLicensed())
			{
				mnuWindow.add(new SwitchWindowAction(this, pane, 0));
				mnuWindow.add(new SwitchWindowAction(this, pane, 1));
				mnuWindow.addSeparator();
			}
			// The menu entries wrap the same show actions that the buttons use, under their own
			// resource keys, so a menu entry and its button toggle the same window.
			mnuWindow.add(new AbstractArmoredAction(this, "application.action.showidentifierview")
			{
				@Override
				protected void actionPerformedArmored(ActionEvent e)
				{showIdentifierViewAction.actionPerformed(e);}
			});
			mnuWindow.add(new AbstractArmoredAction(this, "application.action.showedifactparserwindow")
			{
				@Override
				protected void actionPerformedArmored(ActionEvent e)
				{showEdifactParserAction.actionPerformed(e);}
			});
			mnuWindow.add(new AbstractArmoredAction(this, "application.action.showedifacttemplatewindow")
			{
				@Override
				protected void actionPerformedArmored(ActionEvent e)
				{showEdifactTemplateAction.actionPerformed(e);}
			});
			menues.add(mnuWindow);
		}
		{
			JMenu mnuHelp = new JMenu(getString("menu.help"));
			// Demo installations get no license update entry.
			if(!LicenseInfo.isDemo()) mnuHelp.add(new UpdateLicenseAction(this));
			mnuHelp.add(new AboutAction(this));
			menues.add(mnuHelp);
		}

		return menues;
	}

	public void beginUpdate(){pane.beginUpdate();}

	public void endUpdate(){pane.endUpdate();}

	public void loadData()
	{
		pane.loadData();
		if(null != showIdentifierViewAction) showIdentifierViewAction.updateView();
	}

	public ActiveMenuBar getMenuBar(){return menuBar;}

	/**
	 * A button that shows or hides another window. Each time the RepaintingButton hook doSomething
	 * runs, it relabels the button from the target's visibility and enables it through its
	 * Enabler.
	 */
	private static final class ShowButton extends RepaintingButton implements JEdiViewResource
	{
		private final Component component;
		private final Enabler enabler;

		private ShowButton(Action action, Component component)
		{this(action, component, null);}

		private ShowButton(Action action, Component component, Enabler enabler)
		{
			super(action);
			this.component = component;
			// A null enabler is replaced by one that always returns true, so doSomething can call
			// it without a check.
			this.enabler = enabler != null ? enabler : () -> true;
		}

		@Override
		protected void doSomething()
		{
			super.doSomething();
			boolean displayed = component.isVisible();
			// A visible target gets the deactivate text and a hidden one the activate text. The
			// name is set on the Action itself, so every component that shares that Action sees
			// the new name.
			getAction().putValue(Action.NAME, getString(displayed ? "showbutton.deactivate" : "showbutton.activate"));
			setEnabled(enabler.isEnabled());
		}

		@Override
		public Dimension getPreferredSize()
		{
			Dimension size = super.getPreferredSize();
			// The width never drops below 120 pixels, and the height stays unchanged.
			size.width = Math.max(120, size.width);
			return size;
		}

		public interface Enabler
		{
			boolean isEnabled();
		}
	}

	/**
	 * A centred panel around one button, inside a titled border whose title is a resource key
	 * resolved through getString, and at least 170 pixels wide.
	 */
	private static final class ShowPanel extends JPanel implements JEdiViewResource
	{
		private ShowPanel(String title, JButton button)
		{
			super(new FlowLayout(FlowLayout.CENTER));
			setBorder(BorderFactory.createTitledBorder(getString(title)));
			add(button);
		}

		@Override
		public Dimension getPreferredSize()
		{
			Dimension size = super.getPreferredSize();
			size.width = Math.max(size.width, 170);
			return size;
		}
	}
}
