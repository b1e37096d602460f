package com.selnotix.kmss.third.ftsearch.serializer.xstream;

import com.selnotix.kmss.third.ftsearch.serializer.SeriallizeException;
import com.selnotix.kmss.third.ftsearch.serializer.Serializer;
import com.thoughtworks.xstream.XStream;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.elasticsearch.common.joda.time.DateTime;

/**
 * Objects to UTF-8 XML and back with XStream: elements named by class and field, dates in ISO
 * 8601. Only the program's own types (the search's and the models indexed through its web service)
 * and the usual Java ones are read back.
 */
public class SerializerXStreamImpl implements Serializer {

	private final XStream xstream;

	public SerializerXStreamImpl() {
		xstream = new XStream();
		xstream.allowTypesByWildcard(new String[] { "com.selnotix.kmss.**" });
		xstream.registerConverter(new ISO8601DateConverter());
		// a Date field is read back as a Date (tried before the converter above)
		xstream.registerConverter(new ISO8601DateConverter() {
			@Override
			public Object fromString(String str) {
				return ((DateTime) super.fromString(str)).toDate();
			}

			@SuppressWarnings("rawtypes")
			@Override
			public boolean canConvert(Class type) {
				return Date.class.equals(type);
			}
		});
	}

	@Override
	public byte[] Marshal(Object domObject) throws SeriallizeException {
		try {
			return xstream.toXML(domObject).getBytes(StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			throw new SeriallizeException("序列化失败：" + e.getMessage());
		}
	}

	@Override
	public Object Unmarshal(byte[] myObject) throws SeriallizeException {
		try {
			return xstream.fromXML(new String(myObject, StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			throw new SeriallizeException("反序列化失败：" + e.getMessage());
		}
	}
}
