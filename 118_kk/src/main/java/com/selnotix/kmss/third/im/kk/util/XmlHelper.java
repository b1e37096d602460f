package com.selnotix.kmss.third.im.kk.util;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.io.StringWriter;

import org.apache.commons.betwixt.io.BeanWriter;
import org.xml.sax.SAXException;

/**
 * Writes a KK message bean as XML: one element per property, named as the property.
 */
public class XmlHelper {

	public static String parseBeanToXml(Object bean) throws IOException, SAXException, IntrospectionException {
		StringWriter out = new StringWriter();
		BeanWriter writer = new BeanWriter(out);
		writer.getXMLIntrospector().getConfiguration().setAttributesForPrimitives(false);
		writer.getBindingConfiguration().setMapIDs(false);
		writer.write(bean);
		writer.flush();
		return out.toString();
	}
}
