/*
 * Supplies the diff index for a given pair of left and right messages.
 */
package com.pritario.bpo.jedilib.view.diff;

import com.pritario.bpo.jedilib.model.Message;

public interface DiffTreeIndexProvider {
    DiffTreeIndex getDiffTreeIndex(Message left, Message right);
}
