/*
 * Builds the start panel of the application: a chooser that shows only the message type at the
 * top, a scaled logo in the middle, and three titled panels with buttons at the bottom. A click on
 * any of the three buttons goes through openMainFrame, which builds a ContentPane and a MainFrame,
 * loads the comparison through update, shows the new frame and hides the start window. A single
 * Model is shared by the chooser's callback, both EDIFACT components and every ContentPane that is
 * created. update dereferences contentPane, which only openMainFrame assigns, so a main frame must
 * have been opened before update does any work.
 */
package com.pritario.bpo.jediview.view;

import com.pritario.bpo.jedilib.view.ActiveMenuBar;
import com.pritario.bpo.jedilib.view.RepaintingButton;
import com.pritario.bpo.jedilib.view.ViewUtil;
import com.pritario.bpo.jedilib.view.WaitWindow;
import com.pritario.bpo.jediview.model.LicenseInfo;
import com.pritario.bpo.jediview.model.Model;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.jediview.view.action.AboutAction;
import com.pritario.bpo.jediview.view.action.ExitAction;
import com.pritario.bpo.jediview.view.action.ShowEdifactWindowAction;
import com.pritario.bpo.jediview.view.action.UpdateLicenseAction;
import com.pritario.bpo.json.jediview.model.configuration.SummaryConfiguration;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Startansicht mit Typauswahl, Logo und Schaltflaechen zum Oeffnen der einzelnen Ansichten.
 *
 */
public class MainPane extends JPanel implements JEdiViewResource {
    /**
     * Used only by update, to record exceptions thrown while the comparison loads.
     */
    private static final Logger log = LoggerFactory.getLogger(MainPane.class);

    /**
     * Filled by the constructor and handed out through getMenuBar; it is not added to this panel.
     */
    private final ActiveMenuBar menuBar = new ActiveMenuBar();

    /*-----------------------+
     | Instanz-Attribute     |
     +----------------------*/

    private final MigVersionChooser migVersionChooser;
    /**
     * Replaced with a new ContentPane each time openMainFrame runs; update always works on the
     * latest one.
     */
    private ContentPane contentPane;

    /*-----------------------+
     | Konstruktoren         |
     +----------------------*/
    /**
     * Konstruktor.
     *
     * @param configurations die Liste der CutsConfigurationen, die auswaehlbar sein sollen
     * @param startFrame       das Startfenster, das nach dem Oeffnen des Hauptfensters ausgeblendet wird
     */
    public MainPane(List<SummaryConfiguration> configurations, Frame startFrame) {
        super(new BorderLayout());
        // Shared by every view built here, so all of them see the same pair of selected
        // configurations.
        final Model model = new Model();

        // The callback runs update whenever the chooser's show action fires, after it has put left
        // and right into order.
        migVersionChooser = new MigVersionChooser(configurations, () -> update(model));

        EdifactParserComponent edifactParserComponent = new EdifactParserComponent(model);
        EdifactTemplateComponent edifactTemplateComponent = new EdifactTemplateComponent(model);

        // GridLayout(1, 0) means one row with one column per child, so the three panels in south
        // get equal widths.
        final JPanel north = new JPanel(new GridLayout(1, 0));
        final JPanel center = new JPanel(new BorderLayout(1, 1));
        final JPanel south = new JPanel(new GridLayout(1, 0));

        // Only the type combo stays visible; the hidden version combos are still filled and still
        // supply the left and right selection that update reads.
        migVersionChooser.showTypeSelectionOnly();
        north.add(migVersionChooser, BorderLayout.CENTER);

        final JLabel logo = new JLabel();
        logo.setHorizontalAlignment(JLabel.CENTER);
        logo.setVerticalAlignment(JLabel.CENTER);

        // The image is read from the classpath root and scaled to exactly 200 by 300 pixels,
        // whatever its own aspect ratio.
        Image image = getToolkit().createImage(getClass().getClassLoader().getResource("viewer_transparent.png")).getScaledInstance(200, 300, Image.SCALE_SMOOTH);
        logo.setIcon(new ImageIcon(image));
        center.add(logo);

        ShowEdifactWindowAction showEdifactParserAction = new ShowEdifactWindowAction(edifactParserComponent, "showbutton.activate", "edifactparser.title");
        ShowEdifactWindowAction showEdifactTemplateAction = new ShowEdifactWindowAction(edifactTemplateComponent, "showbutton.activate", "edifacttemplate.title");
        // The parser window gets a fixed minimum of 800 by 600, while the template window takes
        // its current size as its minimum, so it cannot shrink below its first layout.
        edifactParserComponent.getTopLevelAncestor().setMinimumSize(new Dimension(800, 600));
        edifactTemplateComponent.getTopLevelAncestor().setMinimumSize(edifactTemplateComponent.getTopLevelAncestor().getSize());

        // A click on this button fires the show action and also opens the main frame.
        JButton edifactTemplate = new ShowButton(showEdifactTemplateAction);
        edifactTemplate.addActionListener(e -> openMainFrame(startFrame, model, showEdifactParserAction, showEdifactTemplateAction));
        JButton edifactParser = new ShowButton(showEdifactParserAction);
        edifactParser.addActionListener(e -> openMainFrame(startFrame, model, showEdifactParserAction, showEdifactTemplateAction));
        // Unlike the other two, this button has no show action, so a click only opens the main
        // frame.
        JButton edifactCompare = new JButton(getString("showbutton.activate"));
        edifactCompare.addActionListener(e -> openMainFrame(startFrame, model, showEdifactParserAction, showEdifactTemplateAction));

        // The literal title goes through getString inside ShowPanel, just like the localized ones.
        south.add(new ShowPanel("MIG/AHB-Vergleich", edifactCompare));
        // substring(8) drops the first eight characters of the localized title before "+ " is put
        // in front; a title shorter than eight characters throws StringIndexOutOfBoundsException.
        south.add(new ShowPanel("+ " + getString("edifactparser.title").substring(8), edifactParser));
        south.add(new ShowPanel("+ " + getString("edifacttemplate.title").substring(8), edifactTemplate));

        createMenues().forEach(menuBar::add);

        add(north, BorderLayout.NORTH);
        add(center, BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);
    }

    /**
     * Methode, welche das Hauptfenster der Anwendung erzeugt.
     *
     * @param startFrame                   das Startfenster, das danach ausgeblendet wird
     * @param model                        das Model
     * @param showEdifactParserAction      Aktion zum Anzeigen des EDIFACT-Parsers
     * @param showEdifactTemplateAction    Aktion zum Anzeigen der EDIFACT-Vorlage
     */
    private void openMainFrame(final Frame startFrame, final Model model, final ShowEdifactWindowAction showEdifactParserAction, final ShowEdifactWindowAction showEdifactTemplateAction) {
        // The wait window sits over the start window while the main frame is built and the data
        // loads.
        WaitWindow ww = WaitWindow.show(SwingUtilities.getWindowAncestor(MainPane.this), getString("jedilib.diffcomponent.pleasewait"), getString("jedilib.diffcomponent.diff-calculated"));
        // Each call builds a new ContentPane and MainFrame, so repeated clicks open further
        // frames, and ExitAction registers each of them.
        contentPane = new ContentPane(model, migVersionChooser);
        MainFrame mf = new MainFrame(contentPane, getString("application.name"));
        ExitAction.getCurrent().addFrame(mf);
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // The size is clamped to the screen, with 40 pixels of height held back; a 1920x1080
        // screen gives 1280x768 and a 1024x768 screen gives 1024x728.
        ViewUtil.center(mf, Math.min(1280, screen.width), Math.min(768, screen.height - 40));
        try {
            update(model);
        } finally {
            mf.setVisible(true);
            startFrame.setVisible(false);
            ww.close();
        }
    }

    /**
     * Liefert alle Menues.
     *
     * @return alle Menues.
     */
    private List<JMenu> createMenues() {
        List<JMenu> menues = new LinkedList<>();

        JMenu mnuFile = new JMenu(getString("menu.file"));
        mnuFile.add(ExitAction.getCurrent());
        menues.add(mnuFile);

        JMenu mnuHelp = new JMenu(getString("menu.help"));
        // The license update entry is offered only outside demo mode, while About is always added.
        if (!LicenseInfo.isDemo()) {
            mnuHelp.add(new UpdateLicenseAction(this));
        }
        mnuHelp.add(new AboutAction(this));
        menues.add(mnuHelp);
        return menues;
    }

    /**
     * Returns without touching contentPane if either side has no selection, which happens when the
     * chosen type has no configurations.
     */
    private void update(Model model) {
        SummaryConfiguration left = migVersionChooser.getLeft();
        SummaryConfiguration right = migVersionChooser.getRight();
        if (left == null || right == null) {
            return;
        }
        // endUpdate sits in finally so that every beginUpdate is matched even when loading fails;
        // such exceptions are logged and not rethrown.
        contentPane.beginUpdate();
        try {
            model.setMessages(left, right);
            contentPane.loadData();
        } catch (Exception e) {
            log.error("Unexpected error occurred.", e);
        } finally {
            contentPane.endUpdate();
        }
    }

    /**
     * Liefert die MenuBar der Komponente.
     *
     * @return die MenuBar der Komponente.
     */
    public ActiveMenuBar getMenuBar() {
        return menuBar;
    }

    /**
     * Adds nothing to RepaintingButton except the resource interface.
     */
    private final static class ShowButton extends RepaintingButton implements JEdiViewResource {
        private ShowButton(final Action action) {
            super(action);
        }
    }

    /**
     * Centers one button inside a titled border whose text is the title passed through getString.
     */
    private final static class ShowPanel extends JPanel implements JEdiViewResource {
        private ShowPanel(String title, JButton button) {
            super(new FlowLayout(FlowLayout.CENTER));
            setBorder(BorderFactory.createTitledBorder(getString(title)));
            add(button);
        }
    }
}
