/*
 * Text field plus button sharing one search action that calls the Searcher and colours the field:
 * blue while running, green on true, red on false, and the original colour on an exception or any
 * later edit.
 */
package com.pritario.bpo.jedilib.view;

import com.pritario.bpo.jedilib.view.diff.MigDiffTreeRenderer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SearchComponent extends JPanel {
  private final JTextField searchField;
  private final JButton button;

  public SearchComponent(int width, String btnLabel, Searcher searcher) {
    super(new BorderLayout(0, 0));
    searchField = new SizedTextField(width);
    final var background = searchField.getBackground();
    // Any edit drops the result colour, so it only lasts until the text changes.
    searchField.getDocument().addUndoableEditListener(e -> searchField.setBackground(background));
    AbstractAction searchAction = new AbstractAction(btnLabel) {
      // Time the previous search ended. Events stamped earlier, such as Enter presses queued while
      // the search blocked the event thread, are dropped.
      private long lastEnd = 0L;

      @Override
      public void actionPerformed(final ActionEvent e) {
        if (e.getWhen() < lastEnd) {
          return;
        }
        var text = searchField.getText();
        if (text == null || text.isEmpty()) {
          return;
        }
        Window window = SwingUtilities.windowForComponent(SearchComponent.this);
        try {
          if (window != null) {
            window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          }
          searchField.setBackground(background);
          // Painting directly makes the blue colour and the disabled button visible, since the
          // search runs on the event thread and queued repaints would only happen afterwards.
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
        } catch (Exception ex) {
          log.error("Error while searching.", ex);
          searchField.setBackground(background);
        } finally {
          try {
            searchField.requestFocus();
            button.setEnabled(true);
            button.paint(button.getGraphics());
          } finally {
            // Set in the innermost finally, so even a failed search blocks the events queued
            // during it.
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
    // Not focusable, so focus stays in the text field; the margins keep the button narrow.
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

  public interface Searcher {
    boolean search(final SearchComponent component);
  }

  /**
   * Gibt den Text der Komponente zurück.
   */
  public String getText() {
    return searchField.getText();
  }

  @Override
  public void setEnabled(final boolean enabled) {
    super.setEnabled(enabled);
    searchField.setEnabled(enabled);
    button.setEnabled(enabled);
  }
}
