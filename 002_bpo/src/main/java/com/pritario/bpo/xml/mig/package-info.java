/**
 * Puts every type and element of this package into the namespace of the QNames in ObjectFactory.
 */
@XmlSchema(namespace = "http://pritario.com/bpo/mig")
package com.pritario.bpo.xml.mig;

import javax.xml.bind.annotation.XmlSchema;
