package com.selnotix.kmss.third.ftsearch.extract.core;

import com.selnotix.kmss.sys.ftsearch.index.html.HtmlParserExtractor;
import com.selnotix.kmss.sys.ftsearch.util.BytesEncodingDetect;
import com.selnotix.kmss.sys.ftsearch.util.OfficeUtil;
import com.selnotix.kmss.third.ftsearch.bean.IndexBean;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;

/**
 * Extracts the full text of a document stream into the bean to index: Office files (97-2003 and
 * 2007+, told by their first bytes) through POI, HTML without its tags, any other content as text
 * in the character set its bytes show.
 */
public class Tika {

	private final BytesEncodingDetect encodingDetect = new BytesEncodingDetect();

	public void parse(InputStream in, IndexBean ib) throws Exception {
		byte[] bytes = IOUtils.toByteArray(in);
		String text;
		if (isOle2(bytes) || isZip(bytes)) {
			text = OfficeUtil.readOfficeText(new ByteArrayInputStream(bytes));
		} else {
			String charset = BytesEncodingDetect.javaname[encodingDetect.detectEncoding(bytes)];
			text = new String(bytes, Charset.forName(charset));
			String head = text.length() > 1024 ? text.substring(0, 1024).toLowerCase() : text
					.toLowerCase();
			if (head.contains("<html") || head.contains("<body") || head.contains("<!doctype html")) {
				text = HtmlParserExtractor.extractText(text, charset);
			}
		}
		ib.set_content(text == null ? "" : text.trim());
	}

	private static boolean isOle2(byte[] b) {
		return b.length >= 4 && (b[0] & 0xFF) == 0xD0 && (b[1] & 0xFF) == 0xCF
				&& (b[2] & 0xFF) == 0x11 && (b[3] & 0xFF) == 0xE0;
	}

	private static boolean isZip(byte[] b) {
		return b.length >= 4 && b[0] == 'P' && b[1] == 'K' && b[2] == 3 && b[3] == 4;
	}
}
