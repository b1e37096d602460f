/**
 * Places this package's JAXB types and elements in the tag service namespace.
 */
@XmlSchema(namespace = "http://webservice.tag.sys.kmss.selnotix.com/")
package com.selnotix.kmss.third.ekp.java.tag.client;

import javax.xml.bind.annotation.XmlSchema;
