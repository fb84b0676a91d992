package com.pritario.bpo.jediview.util;

import com.pritario.bpo.jedilib.view.Resource;

import de.miroria.tools.Objects;

import java.util.Set;

/**
 * Subinterface von {@link Resource}.<br/><br/>
 *
 * Er gibt die Property-Dateien (Resource-Bundles) zurück, nach denen gesucht wird.
 */
public interface JEdiViewResource extends Resource
{
	@Override
	default Set<String> getBaseNames()
	{
		// Both the application bundle and the shared library bundle are used as lookup bases.
		return Objects.asSet(new String[]{"jediview", "jedilib"});
	}
}
