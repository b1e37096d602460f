/*
 * Per-import holder that pairs the sheet being read and the user's locale with an error
 * collection; the collection starts empty and is filled by whoever holds the context.
 */
package com.selnotix.kmss.sys.transport.service.spring;

import com.selnotix.kmss.util.KmssMessages;

import java.util.Locale;

import org.apache.poi.ss.usermodel.Sheet;

/**
 * 一次导入的上下文：Excel工作表、用户语言和累计的错误信息
 */
public class ImportContext {

	private final Sheet sheet;

	private final Locale locale;

	private final KmssMessages messages = new KmssMessages();

	public ImportContext(Sheet sheet, Locale locale) {
		this.sheet = sheet;
		this.locale = locale;
	}

	public Sheet getSheet() {
		return sheet;
	}

	public Locale getLocale() {
		return locale;
	}

	public KmssMessages getMessages() {
		return messages;
	}
}
