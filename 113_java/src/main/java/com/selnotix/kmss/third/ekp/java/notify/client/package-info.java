/**
 * Sets the XML namespace used by this package's JAXB-mapped elements.
 */
@XmlSchema(namespace = "http://webservice.notify.sys.kmss.selnotix.com/")
package com.selnotix.kmss.third.ekp.java.notify.client;

import javax.xml.bind.annotation.XmlSchema;
