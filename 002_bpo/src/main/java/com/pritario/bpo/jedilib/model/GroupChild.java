/*
 * Compound that can also report the Group it belongs to.
 */
package com.pritario.bpo.jedilib.model;

public interface GroupChild<T extends Item> extends Compound<T> {
    public Group getGroup();
}
