/*
 * XStream single-value converter that writes Date and DateTime values as ISO 8601 text through
 * DateTimeUtils and reads that text back.
 */
package com.selnotix.kmss.third.ftsearch.serializer.xstream;

import com.selnotix.kmss.third.ftsearch.utils.DateTimeUtils;
import com.thoughtworks.xstream.converters.SingleValueConverter;

import java.util.Date;

import org.elasticsearch.common.joda.time.DateTime;

public class ISO8601DateConverter implements SingleValueConverter {
	public Object fromString(String str) {
		return DateTimeUtils.ISO8601StringToDateTime(str);
	}

	public String toString(Object obj) {
		if (obj instanceof Date)
			return DateTimeUtils.ISO8601DateToString((Date) obj);
		else
			return DateTimeUtils.ISO8601DateToString((DateTime) obj);

	}

	@SuppressWarnings("rawtypes")
	public boolean canConvert(Class type) {
		// Matches the two classes exactly with equals, so subclasses of Date such as
		// java.sql.Timestamp are not handled here.
		if (type.equals(DateTime.class) || type.equals(Date.class))
			return true;
		else
			return false;
	}
}
