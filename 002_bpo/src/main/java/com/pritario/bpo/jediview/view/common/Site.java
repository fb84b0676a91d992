/*
 * Marks which side of a comparison, old or new, a list shows.
 */
package com.pritario.bpo.jediview.view.common;

public enum Site {
	Old,
	New,
}
