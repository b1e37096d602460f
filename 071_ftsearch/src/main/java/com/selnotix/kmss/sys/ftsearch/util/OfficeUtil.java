/*
 * Reads the whole stream into memory and lets Apache POI choose a text extractor for the detected
 * Office format, returning the document's plain text or wrapping any failure in a generic
 * Exception.
 */
package com.selnotix.kmss.sys.ftsearch.util;

import org.apache.commons.io.IOUtils;
import org.apache.poi.POITextExtractor;
import org.apache.poi.extractor.ExtractorFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class OfficeUtil {
	/**
	 * 读取Office 03/07格式的文件，转换成String字符串
	 * 
	 * @param in
	 * @return
	 * @throws Exception
	 */
	public static String readOfficeText(InputStream in) throws Exception {

		byte[] bytes = IOUtils.toByteArray(in);
		String text = null;
		ByteArrayInputStream byteArrayInputStream = null;
		POITextExtractor textExtractor = null;

		try {
			byteArrayInputStream = new ByteArrayInputStream(bytes);

			// This thread-bound setting tells POI to prefer event-based extractors, and it stays
			// set for later extractor creation on the same thread.
			ExtractorFactory.setThreadPrefersEventExtractors(true);

			textExtractor = ExtractorFactory
					.createExtractor(byteArrayInputStream);
			text = textExtractor.getText();

		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			IOUtils.closeQuietly(byteArrayInputStream);
			if (textExtractor != null) {
				textExtractor.close();
			}
		}
		return text;
	}
}
