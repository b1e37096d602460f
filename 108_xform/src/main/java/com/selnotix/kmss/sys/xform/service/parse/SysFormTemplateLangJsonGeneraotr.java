/*
 * Fills a form template's multi-language content from its designer HTML. It runs the parse
 * executor with the language-data handler and collects the entries in a per-thread JSON array.
 */
package com.selnotix.kmss.sys.xform.service.parse;

import com.selnotix.kmss.sys.xform.base.model.AbstractFormTemplate;
import com.selnotix.kmss.sys.xform.base.service.parse.JspGenerateConext;
import com.selnotix.kmss.sys.xform.base.service.parse.JspGenerator;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseControlsList;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseExecutor;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseUtils;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;

import org.htmlparser.lexer.Lexer;

public class SysFormTemplateLangJsonGeneraotr implements JspGenerator {

	/**
	 * Per-thread map shared with the parse run; it holds the JSONArray under jsonlang only for the
	 * length of one execute call.
	 */
	public static final ThreadLocal<Map<String, Object>> langContext = new ThreadLocal<Map<String, Object>>() {
		protected Map<String, Object> initialValue() {
			return new HashMap<String, Object>();
		};
	};

	/**
	 * Content longer than two characters, that is more than an empty array such as [], counts as
	 * already generated and is kept.
	 */
	public void execute(JspGenerateConext context) throws Exception {
		AbstractFormTemplate template = (AbstractFormTemplate) context.getModel();

		// 已经有值，直接返回
		if (template.getFdMultiLangContent() != null && template.getFdMultiLangContent().length() > 2)
			return;

		String htmlContent = template.getFdDesignerHtml();
		Lexer lexer = ParseUtils.newLexer(htmlContent);
		ParseContext ct = new ParseContext(lexer, new StringBuilder(), new ParseControlsList());
		ParseExecutor executor = new ParseExecutor(ct, ParseExecutor.ADD_LANG_DATA_HANDLER);
		// The array must be in place before execute so the parse run can add to it on this thread.
		// Clearing the map afterwards keeps entries from reaching the next template that the same
		// thread handles.
		langContext.get().put("jsonlang", new JSONArray());
		executor.execute();
		// Each &quot; entity becomes a backslash followed by a quote, for example a&quot;b gives
		// a\"b.
		String temp = langContext.get().get("jsonlang")
								.toString()
								.replaceAll("&quot;", "\\\\\"");
		template.setFdMultiLangContent(temp);
		// 生成后清除多语言 json lang 标识
		langContext.get().clear();
	}
}
