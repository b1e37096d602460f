/*
 * Carries the state of one HTML-to-JSP parse: the lexer reading the source, the StringBuilder
 * collecting the JSP output, the handler list and a parameter map for controls. addHtml and every
 * builder from newJSPBuilder append to that one StringBuilder, so output order follows call order.
 */
package com.selnotix.kmss.sys.xform.base.service.parse;

import java.util.HashMap;
import java.util.Map;

import org.htmlparser.lexer.Lexer;

/**
 * 解析上下文: 一次解析所用的词法器、输出的jsp、处理器列表以及传给控件的参数.
 */
public class ParseContext {

	private final Lexer lexer;

	private final StringBuilder jsp;

	private final ParseControlsList handlers;

	private final Map<String, Object> params;

	public ParseContext(Lexer lexer, StringBuilder jsp,
			ParseControlsList handlers) {
		this(lexer, jsp, handlers, null);
	}

	/**
	 * params 为 null 时使用新的空参数表; 否则与传入者共用同一个参数表.
	 */
	public ParseContext(Lexer lexer, StringBuilder jsp,
			ParseControlsList handlers, Map<String, Object> params) {
		this.lexer = lexer;
		this.jsp = jsp;
		this.handlers = handlers;
		this.params = params == null ? new HashMap<String, Object>() : params;
	}

	public Lexer getLexer() {
		return lexer;
	}

	public StringBuilder getJsp() {
		return jsp;
	}

	public ParseControlsList getHandlers() {
		return handlers;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	/**
	 * Writes into the shared map, so a caller that passed its own map sees the entry. A repeated
	 * name replaces the earlier value.
	 */
	public void addParam(String name, Object value) {
		params.put(name, value);
	}

	public ParseContext addHtml(String html) {
		jsp.append(html);
		return this;
	}

	/**
	 * 向本上下文的jsp追加内容的构建器
	 */
	public JSPBuilder newJSPBuilder() {
		return new JSPBuilder(jsp);
	}
}
