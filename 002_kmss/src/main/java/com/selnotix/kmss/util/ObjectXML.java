package com.selnotix.kmss.util;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * Objects written as text and read back: java.beans XML for beans, maps and lists, or JSON.
 */
public class ObjectXML {

	public static String objectXmlEncoder(Object obj) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLEncoder encoder = new XMLEncoder(out, "UTF-8", true, 0);
		encoder.writeObject(obj);
		encoder.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Reverse of objectXmlEncoder; empty text gives null.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T objectXMLDecoderByString(String xml) {
		if (StringUtil.isNull(xml)) {
			return null;
		}
		XMLDecoder decoder = new XMLDecoder(
				new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		try {
			return (T) decoder.readObject();
		} finally {
			decoder.close();
		}
	}

	public static String objectJsonEncoder(Object obj) {
		return JSON.toJSONString(obj, SerializerFeature.WriteClassName);
	}

	/**
	 * Reverse of objectJsonEncoder, and of objectXmlEncoder for a text that is XML (data stored while
	 * the JSON format was off): the objects come back as their classes.
	 */
	public static Object objectJsonDecoder(String json) {
		if (StringUtil.isNull(json)) {
			return null;
		}
		return json.trim().startsWith("<") ? objectXMLDecoderByString(json)
				: JSON.parse(json, Feature.SupportAutoType);
	}
}
