package com.pritario.bpo.json.jediview.view.diff;

import com.pritario.bpo.json.jediview.model.Configurations;

/**
 * Factory for a {@link AhbDiffIndex}.
 */
public interface AhbDiffIndexProvider {

    /**
     * Creates and returns a new diff-index.
     *
     * @param leftConf   left side
     * @param rightConf  right side
     *
     * @return new diff-index
     */
    public AhbDiffIndex getAhbDiffIndex(final Configurations.Configuration leftConf, final Configurations.Configuration rightConf);
}
