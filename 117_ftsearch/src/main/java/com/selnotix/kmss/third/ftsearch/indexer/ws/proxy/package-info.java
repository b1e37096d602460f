/**
 * Sets the default XML namespace for the JAXB types in this package.
 */
@XmlSchema(namespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/")
package com.selnotix.kmss.third.ftsearch.indexer.ws.proxy;

import javax.xml.bind.annotation.XmlSchema;
