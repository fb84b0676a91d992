/*
 * Path input panel made of a text field and a button that opens a directory-only chooser.
 * Registered ChangeListeners are notified when the field loses focus and whenever setPath runs,
 * including after a directory is picked in the chooser. The base directory is where the chooser
 * starts while the field is empty.
 */
package com.pritario.bpo.jedilib.view;

import com.pritario.bpo.jedilib.tools.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class JPathField extends JPanel implements Resource {

  private final JTextField pathField;
  private final EventListenerList listeners = new EventListenerList();
  private final Path base;

  public JPathField() {
    this(null);
  }

  public JPathField(final Path basePath) {
    super(new BorderLayout(5, 5));
    // A null or nonexistent basePath falls back to the system temporary directory.
    base = basePath == null || !Files.exists(basePath) ? Paths.get(System.getProperty("java.io.tmpdir")) : basePath;
    pathField = new JTextField();
    // Typed edits are reported only on focus loss, and listeners fire even if the text did not
    // change.
    pathField.addFocusListener(new FocusAdapter() {

      @Override
      public void focusLost(final FocusEvent e) {
        super.focusLost(e);
        fireChangeListeners();
      }
    });
    final JButton button = new JButton(new AbstractAction() {

      @Override
      public void actionPerformed(final ActionEvent e) {
        final String txt = Utils.nvl(pathField.getText(), "");
        // With an empty field the chooser opens at the base directory; otherwise it opens at the
        // typed text.
        final JFileChooser dc = createDirChooser(txt.isEmpty() ? base.toString() : txt);
        if (dc.showDialog(JPathField.this, getString("jedilib.pathfield.dialog.choose")) == JFileChooser.APPROVE_OPTION) {
          setPath(dc.getSelectedFile().getPath());
        }
      }
    });
    add(pathField, BorderLayout.CENTER);
    add(button, BorderLayout.EAST);
  }

  public final void setPath(final String path) {
    pathField.setText(path);
    fireChangeListeners();
  }

  public final void setPath(final Path path) {
    setPath(path.toString());
  }

  /**
   * Converts the current text as is, so text that is not a valid path makes Paths.get throw
   * InvalidPathException.
   */
  public Path getPath() {
    return Paths.get(pathField.getText());
  }

  /**
   * Whitespace-only text also counts as empty.
   */
  public boolean isEmpty() {
    final String text = pathField.getText();
    return text == null || text.trim().isEmpty();
  }

  public final void addChangeListener(final ChangeListener changeListener) {
    listeners.add(ChangeListener.class, changeListener);
  }

  public final void removeChangeListener(final ChangeListener changeListener) {
    listeners.remove(ChangeListener.class, changeListener);
  }

  /**
   * Each listener receives its own ChangeEvent with this panel as the source.
   */
  protected final void fireChangeListeners() {
    for (ChangeListener listener : listeners.getListeners(ChangeListener.class)) {
      listener.stateChanged(new ChangeEvent(this));
    }
  }

  /**
   * Directories only, single selection, and no accept-all filter. Any combo box in the chooser
   * whose model has no entries has its parent container hidden, while combo boxes with at least
   * one entry stay visible.
   */
  private static JFileChooser createDirChooser(final String path) {
    final JFileChooser fc = new JFileChooser(Utils.nvl(path, System.getProperty("java.io.tmpdir")));
    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    fc.setMultiSelectionEnabled(false);
    fc.setAcceptAllFileFilterUsed(false);
    for (JComboBox box : find(fc, JComboBox.class)) {
      box.getParent().setVisible(box.getModel().getSize() > 0);
    }
    return fc;
  }

  /**
   * Depth-first search of the component tree; once a component matches, its children are not
   * searched.
   */
  private static <T> Set<T> find(final Component comp, final Class<T> clazz) {
    final HashSet<T> result = new HashSet<>();
    if (clazz.isInstance(comp)) {
      result.add(clazz.cast(comp));
    } else if (comp instanceof Container) {
      for (final Component child : ((Container) comp).getComponents()) {
        result.addAll(find(child, clazz));
      }
    }
    return result;
  }
}
