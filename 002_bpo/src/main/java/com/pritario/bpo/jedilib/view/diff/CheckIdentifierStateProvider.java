/*
 * Answers whether a check identifier is new, deleted or changed, each as a separate yes-or-no
 * query.
 */
package com.pritario.bpo.jedilib.view.diff;

import com.pritario.bpo.jedilib.model.CheckIdentifier;

public interface CheckIdentifierStateProvider {
    boolean isNew(CheckIdentifier checkIdentifier);
    boolean isDeleted(CheckIdentifier checkIdentifier);
    boolean isChanged(CheckIdentifier checkIdentifier);
}
