/**
 * Binds this package's JAXB classes to one namespace and requires their elements to be
 * namespace-qualified.
 */
@XmlSchema(namespace = "http://www.example.org/area-isolation", elementFormDefault = XmlNsForm.QUALIFIED)
package com.selnotix.kmss.sys.authorization.model.config;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
