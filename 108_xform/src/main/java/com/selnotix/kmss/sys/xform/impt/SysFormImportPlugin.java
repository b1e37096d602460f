/*
 * Loads import parsers from the plugin extension point IMPORT_POINT and keeps them, with their
 * extensions, in static fields that all callers share. getParsers builds the parser list lazily in
 * extension order. getParser returns the first parser whose support method accepts a context.
 * getExtensionByParser maps a parser back to its extension by its position in the list.
 */
package com.selnotix.kmss.sys.xform.impt;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.ArrayList;
import java.util.List;

public class SysFormImportPlugin {

	public static final String IMPORT_POINT = "com.selnotix.kmss.sys.xform.impt.parser";
	/**
	 * 控件解析器
	 */
	public static final String IMPORT_ITEM_PARSER = "parser";
	/**
	 * 字段类型,前端
	 */
	public static final String IMPORT_ITEM_TYPE = "type";
	/**
	 * 控件名称
	 */
	public static final String IMPORT_ITEM_CONTROLNAME = "controlName";
	/**
	 * 字段名称
	 */
	public static final String IMPORT_ITEM_NAME = "name";
	/**
	 * 字段帮助信息
	 */
	public static final String IMPORT_ITEM_HELP = "help";
	/**
	 * 前端绘制脚本
	 */
	public static final String IMPORT_ITEM_DRAWJS = "drawJs";

	/**
	 * Index i holds the parser read from extensions[i], which may be null; getExtensionByParser
	 * depends on this alignment.
	 */
	public static List<ISysFormImportParser> parsers = null;

	public static IExtension[] extensions = null;

	public static synchronized List<ISysFormImportParser> getParsers() {
		// A null or empty list is rebuilt from the cached extensions on each call, so with no
		// extensions the loop runs again every time.
		if (parsers == null || parsers.isEmpty()) {
			parsers = new ArrayList<ISysFormImportParser>();
			getParserExtensions();
			for (int i = 0; i < extensions.length; i++) {
				IExtension extension = extensions[i];
				ISysFormImportParser parser = (ISysFormImportParser) Plugin
						.getParamValue(extension, IMPORT_ITEM_PARSER);
				parsers.add(parser);
			}
		}
		return parsers;
	}

	public static IExtension[] getParserExtensions() {
		// Extensions are fetched once and cached, even when the array is empty.
		if (extensions == null) {
			extensions = Plugin.getExtensions(IMPORT_POINT, "*");
		}
		return extensions;
	}

	public static ISysFormImportParser getParser(
			ISysFormImportParseContext context) {
		for (ISysFormImportParser parser : getParsers()) {
			// Null parsers are skipped, and order settles overlaps: the first extension whose
			// parser supports the context wins.
			if (parser != null && parser.support(context)) {
				return parser;
			}
		}
		return null;
	}

	public static IExtension getExtensionByParser(
			ISysFormImportParser parser) {
		List<ISysFormImportParser> tmpArr = getParsers();
		if (tmpArr.contains(parser)) {
			// indexOf finds the first equal parser, so two extensions with equal parsers both map
			// to the first one's extension.
			return extensions[tmpArr.indexOf(parser)];
		}
		return null;
	}

}
