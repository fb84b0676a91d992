/*
 * Exposes one AhbDiffIndex to the code that holds it.
 */
package com.pritario.bpo.json.jediview.view.diff;

public interface AhbDiffIndexProvider {

    AhbDiffIndex getAhbDiffIndex();

}
