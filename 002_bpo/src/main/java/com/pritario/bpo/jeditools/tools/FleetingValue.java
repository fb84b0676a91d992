/*
 * Holds a value with an expiry time in epoch milliseconds; get returns null once the time-to-live
 * has passed.
 */
package com.pritario.bpo.jeditools.tools;

public class FleetingValue<T>{

	private T		value;
	private long	validUntil;


	public FleetingValue(){

		this(null, 0);
	}

	public FleetingValue(T value, int timeToLiveMillis){

		set(value, (timeToLiveMillis));
	}

	public final void set(T value, int timeToLiveMillis){

		this.value = value;
		validUntil = (System.currentTimeMillis()) + timeToLiveMillis;

	}

	public final boolean isValid(){


		// A time-to-live of 0, as the no-argument constructor sets, makes the value invalid at
		// once.
		return (System.currentTimeMillis() - validUntil) < 0;
	}

	public final T get(){
		return (isValid()) ? value : null;
	}


}
