/*
 * ArrayList that looks up an element's neighbours and moves it by one slot, finding it by indexOf,
 * that is, at its first equal occurrence.
 */
package com.pritario.bpo.jeditools.tools;

import java.util.ArrayList;
import java.util.Collection;

public class NavigableList<E> extends ArrayList<E>{

	public NavigableList(){
		super();
	}

	public NavigableList(Collection<? extends E> c){
		super(c);
	}

	public E getPrevious(E element){

		final int i = indexOf(element) - 1;

		return ((i >= 0) && (i < size())) ? get(i) : null;
	}

	public E getNext(E element){

		final int i = indexOf(element) + 1;

		return ((i >= 0) && (i < size())) ? get(i) : null;
	}

	/**
	 * moveUp shifts toward the end and moveDown toward index 0; in [a, b, c], moveUp(a) gives [b,
	 * a, c], and an element already at that end, or absent, returns false.
	 */
	public boolean moveUp(E element){

		final int i = indexOf(element);

		if((i > -1) && (i < (size() - 1))){
			remove(element);
			add(i + 1, element);
			return true;
		}
		return false;
	}

	public boolean moveDown(E element){

		final int i = indexOf(element);

		if(i > 0){
			remove(element);
			add(i - 1, element);
			return true;
		}
		return false;
	}

}
