package com.pritario.bpo.jeditools.tools;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Interface zum Markieren von copy-able Objekten und als Tool zum (Deep-)Clonen.<br/>
 * Das bedeutet, dass konstruktorbezogene Assertions etc.
 * moeglicherweise nicht ausgefuehrt werden!
 */
public interface Copyable<T extends Copyable> {
	@SuppressWarnings("unchecked")
	default T copy() {
		GsonBuilder gb = new GsonBuilder();
		Gson gson = gb.create();
		// Deep copy by a Gson JSON round trip into the runtime class. Transient fields come back
		// with default values.
		return (T) (gson.fromJson(gson.toJson(this), getClass()));
	}
}
