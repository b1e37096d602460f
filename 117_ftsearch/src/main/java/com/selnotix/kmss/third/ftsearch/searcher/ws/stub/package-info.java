/**
 * Puts every JAXB type in this package into the search service's XML namespace.
 */
@XmlSchema(namespace = "http://ws.searcher.ftsearch.third.kmss.selnotix.com/")
package com.selnotix.kmss.third.ftsearch.searcher.ws.stub;

import javax.xml.bind.annotation.XmlSchema;
