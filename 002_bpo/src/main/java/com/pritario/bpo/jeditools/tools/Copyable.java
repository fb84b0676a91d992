/*
 * Makes a default copy by serializing the object to JSON with Gson and parsing it back as its
 * runtime class.
 */
package com.pritario.bpo.jeditools.tools;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public interface Copyable<T extends Copyable<T>>{

	public default T copy(){

		GsonBuilder gb = new GsonBuilder();
		Gson gson = gb.create();
		return (T) gson.fromJson((gson.toJson(this)), (getClass()));
	}

}
