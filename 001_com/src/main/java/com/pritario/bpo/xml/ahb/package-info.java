/**
 * Gives the package's XML types a shared default namespace.
 */
@XmlSchema(namespace = "http://pritario.com/bpo/ahb")
package com.pritario.bpo.xml.ahb;

import javax.xml.bind.annotation.XmlSchema;
