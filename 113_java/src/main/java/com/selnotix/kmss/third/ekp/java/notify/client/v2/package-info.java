/**
 * Sets the XML namespace that JAXB uses for the types and elements of this package.
 */
@XmlSchema(namespace = "http://ekpj.webservice.notify.sys.kmss.selnotix.com/")
package com.selnotix.kmss.third.ekp.java.notify.client.v2;

import javax.xml.bind.annotation.XmlSchema;
