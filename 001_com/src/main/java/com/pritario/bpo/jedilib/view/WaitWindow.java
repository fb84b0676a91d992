package com.pritario.bpo.jedilib.view;

import de.miroria.tools.Objects;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Window;
import java.lang.management.ManagementFactory;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WaitWindow extends JDialog
{
    private static final Logger log = LoggerFactory.getLogger(WaitWindow.class);

    private final Window parent;

    private WaitWindow(Window parent, String title, Object text) throws HeadlessException
    {
        // The dialog is modeless, so show returns at once and the caller can run its work while
        // the window is up.
        super(parent, title, Dialog.ModalityType.MODELESS);

        this.parent = parent;

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setAlwaysOnTop(true);
        setResizable(false);
        setUndecorated(true);
        setEnabled(false);

        setIconImage(getToolkit().createImage(getClass().getClassLoader().getResource("logo.png")));
        getRootPane().setWindowDecorationStyle(JRootPane.NONE);
        getContentPane().setLayout(new GridLayout());

        JPanel frame = new JPanel(new GridLayout());
        JPanel main = new JPanel(new GridLayout());
        getContentPane().add(frame);
        frame.add(main);

        frame.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1),
                BorderFactory.createLineBorder(Color.GRAY, 2)));

        // A Component is shown as it is; anything else becomes label text, with null shown as
        // "null".
        main.add(text instanceof Component ? (Component) text : new JLabel(String.valueOf(text)));
        main.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2),
                BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title),
                        BorderFactory.createEmptyBorder(10, 10, 10, 10))));

        pack();
    }

    public static WaitWindow show(Window parent, String title, Object text)
    {
        // The parent stays disabled until close, so every show must be paired with close.
        if (parent != null) parent.setEnabled(false);

        WaitWindow waitWindow = new WaitWindow(parent, title, text);
        if (parent != null) ViewUtil.center(parent, waitWindow);
        else ViewUtil.center(waitWindow);

        // stays hidden while a debugger is attached
        waitWindow.setVisible(
                !Objects.contains(ManagementFactory.getRuntimeMXBean().getInputArguments(), s -> s.contains("-agentlib:jdwp")));
        try
        {
            // The window is painted directly, because a worker running on the event dispatch
            // thread blocks normal repaints until it returns. Failures here are only logged, so
            // the work still runs.
            Graphics g = waitWindow.getGraphics();
            try
            {
                waitWindow.paint(g);
            } finally
            {
                if (g != null) g.dispose();
            }
        } catch (Exception e)
        {
            log.warn("Exception occurred while painting WaitWindow.", e);
        }

        return waitWindow;
    }

    public final void close()
    {
        // This undoes the disabling done in show.
        if (parent != null) parent.setEnabled(true);

        setVisible(false);
        dispose();
    }

    /**
     * On window show, an worker function will be executed. After the execution, the windows closes and the result will
     * be returned.
     * 
     * @param <W>    the type of the return object
     * @param parent the parent of the window
     * @param title  the window title
     * @param text   the content text
     * @param worker the worker function to run
     * @return the return of the worker
     * @throws Exception if worker throwed an exception
     */
    public static <W> W showGet(Window parent, String title, Object text, Worker<W> worker) throws Exception
    {
        WaitWindow waitWindow = WaitWindow.show(parent, title, text);
        W result = null;
        // The finally block closes the window and re-enables the parent even when the worker
        // throws; the exception then reaches the caller.
        try
        {
            result = worker.execute();
        } finally
        {
            waitWindow.close();
        }
        return result;
    }

    /**
     * On Window show, the worker function will be executed. After the execution, the window will be closed.
     * 
     * @param parent the parent window
     * @param title  the title of the window
     * @param text   the content of this window
     * @param worker the function to run
     * @throws Exception if an error occured in the worker
     */
    public static void show(Window parent, String title, Object text, VoidWorker worker) throws Exception
    {
        WaitWindow waitWindow = WaitWindow.show(parent, title, text);
        // As in showGet, the window is also closed on failure.
        try
        {
            worker.execute();
        } finally
        {
            waitWindow.close();
        }
    }

    /**
     * Unlike Supplier, a worker may throw checked exceptions, which showGet and show pass on.
     */
    @FunctionalInterface
    public static interface Worker<W>
    {
        public W execute() throws Exception;
    }

    @FunctionalInterface
    public static interface VoidWorker
    {
        public void execute() throws Exception;
    }
}
