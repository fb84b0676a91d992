package com.pritario.bpo.jedilib.view;

import com.pritario.bpo.jedilib.view.diff.MigDiffTree;

/**
 * Schnittstelle, die einen PopupMouseAdapter für einen MigDiffTree liefert.
 */
public interface MouseListener {
  /**
   * Returns the popup adapter for the given tree.
   */
  PopupMouseAdapter getMigAdapter(final MigDiffTree migDiffTree);
}
