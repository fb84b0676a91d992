/*
 * Provides a database-generated long identity, assigned by an identity column on insert, to every
 * persisted class extending it.
 */
package com.pritario.bpo.rcutil.edifact.importer.model;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public class DBObject implements Serializable {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long id;
	
}
