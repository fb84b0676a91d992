/*
 * Abstract JFrame base whose constructors each set the window icon right after the superclass
 * constructor runs. Subclasses name a classpath resource by overriding getIconResource; the
 * default null means no icon. The override runs during construction, before subclass fields are
 * initialized, so it must not depend on them.
 */
package com.pritario.bpo.jedilib.view;

import com.pritario.bpo.jedilib.tools.Utils;

import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;

import javax.swing.JFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseFrame extends JFrame {

  private static final Logger log = LoggerFactory.getLogger(BaseFrame.class);

  protected BaseFrame() throws HeadlessException {
    super();
    doBasicDesign();
  }

  protected BaseFrame(final GraphicsConfiguration gc) {
    super(gc);
    doBasicDesign();
  }

  protected BaseFrame(final String title) throws HeadlessException {
    super(title);
    doBasicDesign();
  }

  protected BaseFrame(final String title, final GraphicsConfiguration gc) {
    super(title, gc);
    doBasicDesign();
  }

  protected String getIconResource() {
    return null;
  }

  /**
   * Any failure while resolving or loading the icon is only logged at debug level, and the frame
   * is still built without an icon.
   */
  private void doBasicDesign() {
    try {
      final String iconResource = getIconResource();
      if (!Utils.nvl(iconResource, "").isEmpty()) {
        setIconImage(getToolkit().createImage(getClass().getClassLoader().getResource(iconResource)));
      }
    } catch (Exception e) {
      log.debug("Icon not found.");
    }
  }
}
