/*
 * Default methods for bundle-backed texts and images. getString tries the bundles of getBaseNames
 * in order and returns the first non-empty value that differs from the key. If no bundle or key
 * fits, it returns the key itself. getImage reads that value as a class-path resource path.
 */
package com.pritario.bpo.jedilib.view;

import com.pritario.bpo.jedilib.tools.Utils;

import de.miroria.tools.Objects;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.util.ResourceBundle;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Interface für das Auslesen von Bundles.
 */
public interface Resource {

  /**
   * Overriding this lets an implementer search more bundles.
   */
  default Set<String> getBaseNames() {
    return Objects.asSet(new String[]{"jedilib"});
  }

  default String getString(String key) {
    for (String name : getBaseNames()) {
      String s;
      try {
        s = ResourceBundle.getBundle(name).getString(key);
      } catch (Exception e) {
        s = key;
      }
      s = Utils.nvl(s, "");
      if (!s.isEmpty() && !s.equals(key)) {
        return s;
      }
    }
    return key;
  }

  default Icon getIcon(String key) {
    Image image = getImage(key);
    return image == null ? null : new ImageIcon(image);
  }

  default Image getImage(String key) {
    String string = getString(key);
    // A result equal to the key means no bundle held it, so there is no path to load.
    if (string != null && !key.equals(string)) {
      try (InputStream in = Resource.class.getClassLoader().getResourceAsStream(string)) {
        return in == null ? null : ImageIO.read(in);
      } catch (IOException e) {
        e.printStackTrace();
        return null;
      }
    }
    return null;
  }

}
