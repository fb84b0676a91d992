package com.pritario.bpo.rcutil.edifact.importer.model;

import com.pritario.bpo.rcutil.edifact.configuration.ConfigurationComposite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.OrderColumn;

@Entity
public class Composite extends Data {
	
	/**
	 * Shared placeholder configuration; it is the same instance everywhere it is used.
	 */
	public static final ConfigurationComposite NoConfigurationComposite = new ConfigurationComposite();
	
	/**
	 * Backing list for all changes; the persisted simples field is a read-only view over it.
	 */
	private final transient List<Simple> oModifiableSimples = new ArrayList<Simple>();
	
	// Persisted view on the simples; modifications go through oModifiableSimples
	@OneToMany(cascade = { CascadeType.ALL }, mappedBy = "composite", fetch = FetchType.EAGER)
	@OrderColumn
	private final List<Simple> simples = new ArrayListCloneDecorator<Simple>(Collections.unmodifiableList(oModifiableSimples));
	
	public Composite(ConfigurationComposite configurationComposite) {
		super(configurationComposite);
	}
	
	/**
	 * Null is accepted and stored as an element; only a non-null simple gets its back-reference
	 * set.
	 */
	public void add(Simple simple) {
		if (simple != null) {
			simple.setComposite(this);
		}
		oModifiableSimples.add(simple);
	}

	public List<Simple> getSimples() {
		return simples;
	}

	/**
	 * Reads the persisted simples list; an index out of range throws IndexOutOfBoundsException.
	 */
	public Simple getSimple(int index) {
		return simples.get(index);
	}
	
	/**
	 * Replaces the contents, setting the composite back-reference on each non-null new simple,
	 * like add.
	 */
	public void setSimples(List<Simple> simples) {
		oModifiableSimples.clear();
		for (Simple simple : simples) {
			add(simple);
		}
	}

	/**
	 * The cast holds for objects built through the public constructor; after loading from the
	 * database the transient configuration is null.
	 */
	public ConfigurationComposite getConfigurationComposite() {
		return (ConfigurationComposite)getConfigurationData();
	}

	protected Composite() {}

}
