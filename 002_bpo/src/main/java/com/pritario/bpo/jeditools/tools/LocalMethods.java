/*
 * Collects functional interfaces named by argument count, Null through Ten, each with a single
 * exec method so a lambda or method reference can implement it. The first type parameter is the
 * return type and the following ones are the argument types in order; Null alone returns nothing.
 * The private constructor together with abstract keeps the holder class from being instantiated or
 * subclassed elsewhere.
 */
package com.pritario.bpo.jeditools.tools;

public abstract class LocalMethods{

	private LocalMethods(){}

	public static interface Null{
		void exec();
	}

	public static interface Zero<A>{
		A exec();
	}

	public static interface One<A, B>{
		A exec(B arg1);
	}

	public static interface Two<A, B, C>{
		A exec(B arg1, C arg2);
	}

	public static interface Three<A, B, C, D>{
		A exec(B arg1, C arg2, D arg3);
	}

	public static interface Four<A, B, C, D, E>{
		A exec(B arg1, C arg2, D arg3, E arg4);
	}

	public static interface Five<A, B, C, D, E, F>{
		A exec(B arg1, C arg2, D arg3, E arg4, F arg5);
	}

	public static interface Six<A, B, C, D, E, F, G>{
		A exec(B arg1, C arg2, D arg3, E arg4, F arg5, G arg6);
	}

	public static interface Seven<A, B, C, D, E, F, G, H>{
		A exec(B arg1, C arg2, D arg3, E arg4, F arg5, G arg6, H arg7);
	}

	public static interface Eight<A, B, C, D, E, F, G, H, I>{
		A exec(B arg1, C arg2, D arg3, E arg4, F arg5, G arg6, H arg7, I arg8);
	}

	public static interface Nine<A, B, C, D, E, F, G, H, I, J>{
		A exec(B arg1, C arg2, D arg3, E arg4, F arg5, G arg6, H arg7, I arg8, J arg9);
	}

	public static interface Ten<A, B, C, D, E, F, G, H, I, J, K>{
		A exec(B arg1, C arg2, D arg3, E arg4, F arg5, G arg6, H arg7, I arg8, J arg9, K arg10);
	}

}
