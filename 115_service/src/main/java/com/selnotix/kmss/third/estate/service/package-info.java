/**
 * Sets the service namespace for this package's JAXB-bound types and elements.
 */
@XmlSchema(namespace = "http://service.estate.third.kmss.selnotix.com/")
package com.selnotix.kmss.third.estate.service;

import javax.xml.bind.annotation.XmlSchema;
