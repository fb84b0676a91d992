/*
 * Common base for composites and simple elements, the two segment children.
 */
package com.pritario.bpo.json.mig;

public abstract class JMigSegmentChild<C extends JMigItem<?>> extends JMigItem<C> {}
