/*
 * Builds the main Swing panel of the viewer. A tabbed pane sits in the centre, a version chooser
 * and three module buttons at the top, and a footer row of link-style buttons at the bottom. The
 * constructor wires the tab components and a shared MouseListener together in dependency order.
 * Callers then drive reloads through beginUpdate, loadData and endUpdate, which forward to the
 * tabbed pane and to the analysis component.
 */
package com.pritario.bpo.jediview.web;

import com.pritario.bpo.jedilib.view.RepaintingButton;
import com.pritario.bpo.jedilib.view.ViewUtil;
import com.pritario.bpo.jedilib.view.tabbedpane.SimpleTabbedPane;
import com.pritario.bpo.jediview.model.Model;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.ChangelogFrame;
import com.pritario.bpo.jediview.view.MigComponent;
import com.pritario.bpo.jediview.view.MigVersionChooser;
import com.pritario.bpo.jediview.view.MouseListener;
import com.pritario.bpo.jediview.view.action.ContactAction;
import com.pritario.bpo.jediview.view.ahb.AhbComponent;
import com.pritario.bpo.jediview.view.analyse.AnalyseComponent;
import com.pritario.bpo.jediview.view.analyse.ShowAnalyseAction;
import com.pritario.bpo.jediview.view.codelisten.ShowCodelistenAction;
import com.pritario.bpo.jediview.view.ebd.ApiEbdComponent;
import com.pritario.bpo.jediview.view.ebd.EbdComponent;
import com.pritario.bpo.jediview.view.pid.ShowPidAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebContentPane extends JPanel implements JEdiViewResource {

    private static final Logger log = LoggerFactory.getLogger(WebContentPane.class);

    /**
     * Holds every tab. beginUpdate, endUpdate and loadData all forward to it.
     */
    private final SimpleTabbedPane pane;

    /**
     * Kept as a field because it is not added as a tab, so loadData must reach it separately from
     * pane.loadData().
     */
    private final AnalyseComponent analyseComponent;

    /**
     * Order matters: EBD and AHB components must exist before the MouseListener that takes them,
     * and the listener must exist before the Mig and analysis components that take it.
     */
    public WebContentPane(Model model, MigVersionChooser migVersionChooser) {
        super(new BorderLayout());

        pane = new SimpleTabbedPane(3, 1);

        EbdComponent ebdComponent = new EbdComponent(model, migVersionChooser, pane);
        AhbComponent ahbComponent = new AhbComponent(model, migVersionChooser, pane);

        // The listener receives the EBD and AHB components and the tab pane, so it can act on them
        // when a click happens in the Mig or analysis view.
        MouseListener mouseListener = new MouseListener(ebdComponent, ahbComponent, pane);

        MigComponent migComponent = new MigComponent(model, mouseListener, migVersionChooser);
        // Closes the cycle through a static setter, because migComponent can only be built once
        // the listener exists.
        MouseListener.setMigComponent(migComponent);

        analyseComponent = new AnalyseComponent(model, mouseListener, migVersionChooser);

        // Tabs are added in display order: Mig, AHB, EBD, then the API EBD view.
        pane.add(migComponent);
        pane.add(ahbComponent);
        pane.add(ebdComponent);
        pane.add(new ApiEbdComponent());

        JPanel north = new JPanel(new BorderLayout(5, 5));

        JLabel logo = new JLabel();
        logo.setHorizontalAlignment(SwingConstants.CENTER);
        logo.setVerticalAlignment(SwingConstants.CENTER);

        // Bild laden und skalieren
        Image newImage = getToolkit().createImage(getClass().getClassLoader().getResource("pritario_energie_transparent.png"))
                .getScaledInstance(285, 80, Image.SCALE_SMOOTH);
        logo.setIcon(new ImageIcon(newImage));

        north.add(migVersionChooser, BorderLayout.CENTER);

        // GridLayout(1, 0) puts all module panels in a single row, with as many equal-width
        // columns as panels are added.
        JPanel east = new JPanel(new GridLayout(1, 0));
        // Each module gets a titled panel holding a button that runs its action. All three buttons
        // start with the "showbutton.activate" label.
        east.add(new ShowPanel(getString("modul.analyse"), new ShowButton(new ShowAnalyseAction(analyseComponent, getString("showbutton.activate")))));
        east.add(new ShowPanel(getString("modul.pid"), new ShowButton(new ShowPidAction(migVersionChooser, mouseListener, analyseComponent, getString("showbutton.activate")))));
        east.add(new ShowPanel(getString("modul.codelist"), new ShowButton(new ShowCodelistenAction(getString("showbutton.activate")))));

        north.add(east, BorderLayout.EAST);

        add(north, BorderLayout.NORTH);
        add(pane, BorderLayout.CENTER);

        JLabel versionLabel = new JLabel("<html><b>Version: " + getString("application.version") + "</b></html>");
        JButton changelogButton = new SouthPanelJButton(getString("application.changelog"));
        // The changelog frame is made visible first and then centred at 800 by 600 pixels.
        changelogButton.addActionListener(e -> {
            ChangelogFrame aboutFrame = new ChangelogFrame();
            aboutFrame.setVisible(true);
            ViewUtil.center(aboutFrame, 800, 600);
        });
        JButton contactButton = new SouthPanelJButton(getString("application.action.contact"));
        contactButton.addActionListener(e -> ContactAction.contactAction(getString("application.name")));

        // Right-aligned flow, so the version label and link buttons sit at the right edge in the
        // order they are added below.
        JPanel innerSouthPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        JButton impressumButton = new SouthPanelJButton(getString("application.impressum"));
        // The target address comes from a resource key rather than the code, so changing a footer
        // link only needs a resource change.
        impressumButton.addActionListener(e -> uriActionEvent(getString("application.impressum.uri")));
        JButton agbButton = new SouthPanelJButton(getString("application.agb"));
        agbButton.addActionListener(e -> uriActionEvent(getString("application.agb.uri")));
        JButton datenschutzButton = new SouthPanelJButton(getString("application.datenschutz"));
        datenschutzButton.addActionListener(e -> uriActionEvent(getString("application.datenschutz.uri")));
        JButton bookButton = new SouthPanelJButton(getString("application.book"));
        bookButton.addActionListener(e -> uriActionEvent(getString("application.book.uri")));
        innerSouthPanel.add(versionLabel);
        innerSouthPanel.add(changelogButton);
        innerSouthPanel.add(bookButton);
        innerSouthPanel.add(contactButton);
        innerSouthPanel.add(impressumButton);
        innerSouthPanel.add(agbButton);
        innerSouthPanel.add(datenschutzButton);

        // A vertical box wraps the footer row so more rows could be stacked under it.
        JPanel southPanel = new JPanel();
        southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.Y_AXIS));

        southPanel.add(innerSouthPanel);

        add(southPanel, BorderLayout.SOUTH);
    }

    /**
     * Opens the given address in the system browser. A malformed address (URISyntaxException) or a
     * browser failure (IOException) is rethrown unchecked inside the button's event handler.
     */
    private void uriActionEvent(String uriString) {
        try {
            Desktop.getDesktop().browse(new URI(uriString));
        } catch (IOException | URISyntaxException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Must be paired with endUpdate; WebJEdiView.setModel calls it in a try/finally so the pair
     * always completes.
     */
    public void beginUpdate() {
        this.pane.beginUpdate();
    }

    public void endUpdate() {
        this.pane.endUpdate();
    }

    /**
     * Reloads the tabs first and then the analysis component, which is outside the tab pane.
     */
    public void loadData() {
        this.pane.loadData();
        analyseComponent.loadData();
    }

    /**
     * Button styled as a hyperlink: HTML text in bold, underlined and coloured, with no filled
     * background and no border.
     */
    private static final class SouthPanelJButton extends JButton {
        private SouthPanelJButton(String title) {
            super();
            setText("<html><FONT color=\"#2C57D2\"><B><U>" + title + "</U></B></FONT></html>");
            setContentAreaFilled(false);
            setBorderPainted(false);
        }
    }

    /**
     * Titled frame around one module button, reporting a preferred width of at least 170 pixels.
     */
    private static final class ShowPanel extends JPanel implements JEdiViewResource {

        private ShowPanel(String title, Component button) {
            super(new FlowLayout(FlowLayout.CENTER));
            setBorder(BorderFactory.createTitledBorder(title));
            add(button);
        }

        /**
         * Example: with content needing 120 pixels the panel reports 170; with 200 it keeps 200.
         */
        @Override
        public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            size.width = Math.max(size.width, 170);
            return size;
        }

    }

    /**
     * Module button. When a component is given, it relabels its action after each click according
     * to that component's visibility.
     */
    private static final class ShowButton extends RepaintingButton implements JEdiViewResource {

        private final Component component;

        private ShowButton(Action action) {
            this(action, null);
        }

        private ShowButton(Action action, Component component) {
            super(action);
            this.component = component;
        }

        /**
         * Runs the inherited click behaviour first, so the visibility check sees the new state. A
         * visible component gets the "deactivate" label and a hidden one gets "activate".
         */
        @Override
        protected void doSomething() {
            super.doSomething();
            if (component != null) {
                getAction().putValue("Name", getString(component.isVisible() ? "showbutton.deactivate" : "showbutton.activate"));
            }
        }

        /**
         * Keeps at least 100 pixels of preferred width, e.g. a 70-pixel label still yields a
         * 100-pixel button.
         */
        @Override
        public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            size.width = Math.max(100, size.width);
            return size;
        }
    }

}
