/**
 * Puts every JAXB type of this package in the service namespace.
 */
@XmlSchema(namespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/")
package com.selnotix.kmss.third.ftsearch.indexer.ws.stub;

import javax.xml.bind.annotation.XmlSchema;
