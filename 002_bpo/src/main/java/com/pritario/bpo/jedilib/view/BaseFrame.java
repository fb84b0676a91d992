package com.pritario.bpo.jedilib.view;

import com.pritario.bpo.jedilib.tools.Utils;

import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;

import javax.swing.JFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base frame.
 */
public abstract class BaseFrame extends JFrame {

    /**
     * Logger.
     */
    private static final Logger log = LoggerFactory.getLogger(BaseFrame.class);

    protected BaseFrame() throws HeadlessException {
        super();
        // This runs from every constructor, before subclass fields are initialized. An override of
        // getIconResource must not depend on them.
        doBasicDesign();
    }

    protected BaseFrame(GraphicsConfiguration gc) {
        super(gc);
        doBasicDesign();

    }

    protected BaseFrame(String title) throws HeadlessException {
        super(title);
        doBasicDesign();
    }

    protected BaseFrame(String title, GraphicsConfiguration gc) {
        super(title, gc);
        doBasicDesign();
    }

    /**
     * Returns the icon resource path. This icon is used for the icon of the frame.
     *
     * @return by default "logo.png"
     */
    protected String getIconResource() {
        return "logo.png";
    }

    /**
     * Does the basic design of the frame. Therefore, sets the icon of the frame if the icon resource is given.
     */
    private void doBasicDesign() {
        try {
            String iconResource = getIconResource();
            // A null or empty resource skips the icon. Any failure, such as a missing resource, is
            // only logged at debug level, and the frame keeps its default icon.
            if (!Utils.nvl(iconResource, "").isEmpty()) {
                setIconImage(getToolkit().createImage(this.getClass().getClassLoader().
                        getResource(iconResource)));
            }
        } catch (Exception e) {
            log.debug("Icon not found.");
        }
    }
}
