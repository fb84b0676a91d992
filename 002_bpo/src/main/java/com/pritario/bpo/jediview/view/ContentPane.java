package com.pritario.bpo.jediview.view;

import com.pritario.bpo.jedilib.view.ActiveMenuBar;
import com.pritario.bpo.jedilib.view.RepaintingButton;
import com.pritario.bpo.jedilib.view.tabbedpane.SimpleTabbedPane;
import com.pritario.bpo.jediview.model.Model;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.action.AboutAction;
import com.pritario.bpo.jediview.view.action.ChangelogAction;
import com.pritario.bpo.jediview.view.action.ContactAction;
import com.pritario.bpo.jediview.view.action.ExitAction;
import com.pritario.bpo.jediview.view.action.UpdateLicenseAction;
import com.pritario.bpo.jediview.view.ahb.AhbComponent;
import com.pritario.bpo.jediview.view.analyse.AnalyseComponent;
import com.pritario.bpo.jediview.view.analyse.ShowAnalyseAction;
import com.pritario.bpo.jediview.view.codelisten.ShowCodelistenAction;
import com.pritario.bpo.jediview.view.common.ShowPanel;
import com.pritario.bpo.jediview.view.ebd.ApiEbdComponent;
import com.pritario.bpo.jediview.view.ebd.EbdComponent;
import com.pritario.bpo.jediview.view.pid.ShowPidAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main panel: version chooser and module buttons at the top, tabs in the centre; also builds the
 * menu bar the MainFrame installs.
 */
public class ContentPane extends JPanel implements JEdiViewResource {



    private static final Logger log = LoggerFactory.getLogger(ContentPane.class);

    private final ActiveMenuBar menuBar;

    private final SimpleTabbedPane pane;

    private final AnalyseComponent analyseComponent;

    private final MouseListener mouseListener;

    /**
     * Konstruktor
     *
     * @param model             {@link Model}
     * @param migVersionChooser {@link MigVersionChooser}
     */
    public ContentPane(Model model, MigVersionChooser migVersionChooser) {
        super(new BorderLayout());
        menuBar = new ActiveMenuBar();
        // Tabs sit at the bottom and scroll when they no longer fit.
        this.pane = new SimpleTabbedPane(SwingConstants.BOTTOM, JTabbedPane.SCROLL_TAB_LAYOUT);

        EbdComponent ebdComponent = new EbdComponent(model, migVersionChooser, pane);
        AhbComponent ahbComponent = new AhbComponent(model, migVersionChooser, pane);
        // Order matters: the listener needs the EBD and AHB components, the MIG component needs
        // the listener, and setMigComponent closes that cycle.
        mouseListener = new MouseListener(ebdComponent, ahbComponent, pane);
        MigComponent migComponent = new MigComponent(model, mouseListener, migVersionChooser);
        MouseListener.setMigComponent(migComponent);
        // Not a tab; shared by the analyse and PID actions and loaded separately in loadData.
        analyseComponent = new AnalyseComponent(model, mouseListener, migVersionChooser);
        
        // Tabs appear in the order added: MIG, AHB, EBD, API EBD.
        pane.add(migComponent);
        pane.add(ahbComponent);
        pane.add(ebdComponent);

        pane.add(new ApiEbdComponent());

        JPanel north = new JPanel(new BorderLayout(5, 5));
        north.add(migVersionChooser, BorderLayout.CENTER);

        // One row with as many columns as buttons added.
        JPanel east = new JPanel(new GridLayout(1, 0));
        east.add(new ShowPanel("modul.analyse",
                new ShowButton(new ShowAnalyseAction(analyseComponent, getString("showbutton.activate")))));
        
        east.add(new ShowPanel("modul.pid",
                new ShowButton(new ShowPidAction(migVersionChooser, mouseListener,
                        analyseComponent, getString("showbutton.activate")))));

        east.add(new ShowPanel("modul.codelist", new ShowButton(new ShowCodelistenAction(
                getString("showbutton.activate")))));

        north.add(east, BorderLayout.EAST);

        // Menus appear in list order: file, then help.
        createMenues().forEach(menuBar::add);

        add(north, BorderLayout.NORTH);
        add(pane, BorderLayout.CENTER);
    }

    private List<JMenu> createMenues() {
        List<JMenu> menues = new LinkedList<>();
        JMenu mnuFile = new JMenu(getString("menu.file"));
        // The same shared ExitAction that MainFrame uses for its close button.
        mnuFile.add(ExitAction.getCurrent());
        menues.add(mnuFile);

        JMenu mnuHelp = new JMenu(getString("menu.help"));

        mnuHelp.add(new UpdateLicenseAction(this));
        mnuHelp.add(new AboutAction(this));
        mnuHelp.add(new ChangelogAction(this));
        mnuHelp.add(new ContactAction(this));

        menues.add(mnuHelp);

        return menues;
    }

    /**
     * <p>fügt pane listener hinzu mit parametern für einen einzigen event</p>
     */
    public void beginUpdate() {
        pane.beginUpdate();
    }

    /**
     * <p>entfernt die pane listener wieder</p>
     */
    public void endUpdate() {
        pane.endUpdate();
    }

    /**
     * <p>Lädt die Daten in den TabbedPanes</p>
     */
    public void loadData() {
        pane.loadData();
        // The analyse component is outside the tab pane, so pane.loadData does not reach it.
        analyseComponent.loadData();
    }

    /**
     * <p>liefert das MenuBar</p>
     *
     * @return MenuBar
     */
    public ActiveMenuBar getMenuBar() {
        return menuBar;
    }

    /**
     * @return {@link MouseListener}
     */
    public MouseListener getMouseListener() {
        return mouseListener;
    }

    /**
     * Unterklasse von RepaintingButton, die ihre Beschriftung
     * abhängig von der Sichtbarkeit einer Komponente ändert
     * und deren Aktivierung über einen {@link Enabler}
     * gesteuert werden kann.
     */
    private final static class ShowButton extends RepaintingButton implements JEdiViewResource {



        private final Component component;

        /**
         * this functional interface is used to determine
         * whether the button may be pressed.<br><br>
         * if no functional interface is given,
         * a default class is created which always returns
         * true, ensuring the action to be performed.
         */
        private final Enabler enabler;

        /**
         * Konstruktor mit {@code Action}
         *
         * @param action {@link Action}
         */
        private ShowButton(Action action) {
            this(action, null);
        }

        /**
         * Konstruktor mit {@code Action}
         *
         * @param action    {@link Action}
         * @param component {@link Component}
         */
        private ShowButton(Action action, Component component) {
            this(action, component, null);
        }

        /**
         * Konstruktor mit {@code Action}
         *
         * @param action    {@link Action}
         * @param component {@link Component}
         * @param enabler   {@link Enabler}
         */
        private ShowButton(Action action, Component component, Enabler enabler) {
            super(action);
            this.component = component;
            // A null enabler is replaced by one that always allows the action.
            this.enabler = enabler != null ? enabler : () -> true;

        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void doSomething() {
            // After the action runs, the label shows whether the component is now visible.
            super.doSomething();
            if (component != null) {
                boolean displayed = component.isVisible();
                getAction().putValue(Action.NAME,
                        getString(displayed ? "showbutton.deactivate" : "showbutton.activate"));
                setEnabled(enabler.isEnabled());
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            // At least 120 pixels wide and twice the usual height, e.g. 80 by 25 becomes 120 by
            // 50.
            size.width = Math.max(120, size.width);
            size.height *= 2;
            return size;
        }

        /**
         * functional interface to determine whether an
         * action may be performed
         */
        public interface Enabler {
            boolean isEnabled();
        }
    }
}
