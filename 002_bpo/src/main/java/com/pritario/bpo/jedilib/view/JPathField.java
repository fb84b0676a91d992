/*
 * Combines a text field for a directory path with a button that opens a directory chooser. The
 * chooser starts at the parent of the typed path, or at the base directory when there is none. An
 * approved choice is written back through setPath. Registered ChangeListeners are told whenever
 * the field loses focus or setPath runs, including after a chooser choice, whether or not the text
 * changed.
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
import java.nio.file.InvalidPathException;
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

public class JPathField extends JPanel implements Resource
{
  private final JTextField pathField;

  private final EventListenerList listeners = new EventListenerList();

  /**
   * Start directory when the typed text has no usable parent: the given path if it exists,
   * otherwise the system temp directory.
   */
  private final Path base;

  public JPathField()
  {
    this(null);
  }

  public JPathField(Path basePath)
  {
    super(new BorderLayout(5, 5));

    base = basePath != null && Files.exists(basePath) ? basePath :
        Paths.get(System.getProperty("java.io.tmpdir"));

    pathField = new JTextField();
    pathField.addFocusListener(new FocusAdapter()
    {
      @Override
      public void focusLost(FocusEvent e)
      {
        super.focusLost(e);
        fireChangeListeners();
      }
    });

    JButton button = new JButton(new AbstractAction()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        String txt = Utils.nvl(pathField.getText(), "");
        // a path without a parent directory starts at the base directory
        Path parent;
        try
        {
          // For text /data/out the chooser opens at /data; a bare name such as out has no parent
          // and falls back to the base.
          parent = txt.isEmpty() ? null : Paths.get(txt).getParent();
        }
        catch (InvalidPathException ex)
        {
          // text that is not a valid path also starts at the base directory
          parent = null;
        }
        JFileChooser dc = createDirChooser(
            parent == null ? base.toString() : parent.toString());
        if (dc.showDialog(JPathField.this, getString("jedilib.pathfield.dialog.choose")) == JFileChooser.APPROVE_OPTION)
          setPath(dc.getSelectedFile().getPath());
      }
    });

    add(pathField, BorderLayout.CENTER);
    add(button, BorderLayout.EAST);
  }

  public final void setPath(String txt)
  {
    pathField.setText(txt);
    fireChangeListeners();
  }

  public final void setPath(Path path)
  {
    setPath(path.toString());
  }

  /**
   * Paths.get throws InvalidPathException for text the file system rejects; empty text yields an
   * empty path rather than null.
   */
  public Path getPath()
  {
    return Paths.get(pathField.getText());
  }

  /**
   * Text made only of spaces also counts as empty.
   */
  public boolean isEmpty()
  {
    String text = pathField.getText();
    return text == null || text.trim().isEmpty();
  }

  public final void addChangeListener(ChangeListener changeListener)
  {
    listeners.add(ChangeListener.class, changeListener);
  }

  public final void removeChangeListener(ChangeListener changeListener)
  {
    listeners.remove(ChangeListener.class, changeListener);
  }

  protected final void fireChangeListeners()
  {
    // getListeners returns an array copy, so listeners added or removed during firing do not
    // change this loop. Each listener receives its own event.
    for (ChangeListener listener : listeners.getListeners(ChangeListener.class))
      listener.stateChanged(new ChangeEvent(this));
  }

  /**
   * Directory-only, single-select chooser with the all-files filter off. Each combo box with no
   * entries has its parent container hidden, which removes its whole row.
   */
  private static JFileChooser createDirChooser(String path)
  {
    JFileChooser fc = new JFileChooser(Utils.nvl(path, System.getProperty("java.io.tmpdir")));
    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    fc.setMultiSelectionEnabled(false);
    fc.setAcceptAllFileFilterUsed(false);
    // hide combo boxes of the chooser that offer no entries
    for (JComboBox box : find(fc, JComboBox.class))
      box.getParent().setVisible(box.getModel().getSize() > 0);
    return fc;
  }

  /**
   * Collects matches depth-first. A matching component is not searched further, so matches nested
   * inside another match are not found.
   */
  private static <T> Set<T> find(Component comp, Class<T> clazz)
  {
    Set<T> result = new HashSet<>();

    if (clazz.isInstance(comp))
      result.add(clazz.cast(comp));
    else if (comp instanceof Container)
      for (Component child : ((Container)comp).getComponents())
        result.addAll(find(child, clazz));

    return result;
  }
}
