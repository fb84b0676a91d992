/*
 * Search bar in which the text field and the button share one action, so pressing Enter or
 * clicking runs the Searcher. While the search runs synchronously, the field turns blue and the
 * window shows a wait cursor. Afterwards the field turns green or red by the result, and the next
 * edit restores the original colour.
 */
package com.pritario.bpo.jedilib.view;

import com.pritario.bpo.jedilib.view.diff.MigDiffTreeRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchComponent extends JPanel {

  private static final Logger log = LoggerFactory.getLogger(SearchComponent.class);

  private final JTextField searchField;
  private final JButton button;

  public SearchComponent(final int width, final String btnLabel, final Searcher searcher) {
    super(new BorderLayout(0, 0));
    searchField = new SizedTextField(width);
    final Color background = searchField.getBackground();
    // Any undoable edit, such as typing, clears the result colour.
    searchField.getDocument().addUndoableEditListener(e -> searchField.setBackground(background));
    final AbstractAction searchAction = new AbstractAction(btnLabel) {

      // Time the last search finished; events stamped earlier, such as clicks queued while the
      // search blocked, are ignored.
      private long lastEnd = 0;

      @Override
      public void actionPerformed(final ActionEvent e) {
        if (e.getWhen() < lastEnd) {
          return;
        }
        final Window window = SwingUtilities.windowForComponent(SearchComponent.this);
        try {
          if (window != null) {
            window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          }
          searchField.setBackground(background);

          // Painting directly makes the blue state and the disabled button visible at once,
          // because the search runs on this same thread before any normal repaint.
          searchField.paint(searchField.getGraphics());
          searchField.setBackground(MigDiffTreeRenderer.COLOR_BLUE);
          searchField.paint(searchField.getGraphics());
          button.setEnabled(false);
          button.paint(button.getGraphics());

          if (searcher.search(SearchComponent.this)) {
            searchField.setBackground(MigDiffTreeRenderer.COLOR_GREEN);
          } else {
            searchField.setBackground(MigDiffTreeRenderer.COLOR_RED);
          }
        } catch (Exception e1) {
          log.error("Error while searching.", e1);
          searchField.setBackground(background);
        } finally {
          // The nested finally still records lastEnd and resets the cursor if re-enabling the
          // button fails.
          try {
            searchField.requestFocus();
            button.setEnabled(true);
            button.paint(button.getGraphics());
          } finally {
            lastEnd = System.currentTimeMillis();
            if (window != null) {
              window.setCursor(Cursor.getDefaultCursor());
            }
          }
        }
      }
    };
    searchField.addActionListener(searchAction);
    add(searchField, BorderLayout.CENTER);
    // The action reads the button field only when it runs, after construction. The button is not
    // focusable, so focus stays in the text field.
    button = new JButton(searchAction) {
      @Override
      public boolean isFocusable() {
        return false;
      }

      @Override
      public Insets getMargin() {
        return new Insets(0, 1, 0, 1);
      }
    };
    add(button, BorderLayout.EAST);
  }

  public String getText() {
    return searchField.getText();
  }

  /**
   * Returns true when the search succeeded, which colours the field green; false colours it red.
   */
  public interface Searcher {

    boolean search(final SearchComponent searchComponent);
  }
}
