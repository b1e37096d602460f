/*
 * Turns a form template's designer HTML into the JSP shown on PDA devices. execute reads the HTML,
 * builds a parse context over the handler chain, writes the JSP directives first, runs the parse,
 * and saves the finished text into the template's fdPdaJsp. PdaJspFileService later returns that
 * text as file content. The handler chain is loaded from ExtensionPointLoader into a static list
 * shared by every instance.
 */
package com.selnotix.kmss.sys.xform.pda;

import com.selnotix.kmss.sys.xform.base.model.AbstractFormTemplate;
import com.selnotix.kmss.sys.xform.base.service.parse.JspGenerateConext;
import com.selnotix.kmss.sys.xform.base.service.parse.JspGenerator;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseControlsList;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseExecutor;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Jsp构建类
 *
 */
public class PdaJspGenerator implements JspGenerator {

	/**
	 * Shared across all generators and guarded by its own monitor; it is filled lazily in
	 * getHanlders and never cleared here.
	 */
	private static final List<ParseHandler> handlers = new ArrayList<ParseHandler>();

	/**
	 * 获取解析器链
	 *
	 * @return
	 */
	private ParseControlsList getHanlders() {
		synchronized (handlers) {
			// This is an emptiness check rather than a flag, so if the loader finds no handlers,
			// loading is tried again on the next call.
			if (handlers.isEmpty()) {
				// 扩展点加载
				ExtensionPointLoader loader = new ExtensionPointLoader();
				handlers.addAll(loader.load());
			}
			// Built while the lock is held, so callers always get a chain over a fully loaded
			// list; each call gets its own ParseControlsList wrapping the shared list.
			return new ParseControlsList(handlers);
		}
	}

	/**
	 * 获取Jsp头
	 *
	 * @return
	 */
	private String getJspHead() {
		String jspHead = "<%@ page language=\"java\" contentType=\"text/html; charset=UTF-8\" pageEncoding=\"UTF-8\"%>\r\n"
				+ "<%@ include file=\"/resource/jsp/common.jsp\"%>\r\n"
				+ "<%@ page import=\"com.selnotix.kmss.web.taglib.xform.TagUtils\" %>";
		return jspHead;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.selnotix.kmss.sys.xform.base.service.parse.JspGenerator#execute(com
	 * .selnotix.kmss.sys.xform.base.service.parse.JspGenerateConext)
	 */
	@Override
	public void execute(JspGenerateConext context) throws Exception {
		// 获取表单模板对象
		AbstractFormTemplate template = (AbstractFormTemplate) context
				.getModel();
		// 获取HTML内容
		String htmlContent = template.getFdDesignerHtml();

		ParseContext pc = ParseUtils
				.newParseContext(htmlContent, getHanlders());
		// Added right after the context is created so that the page directive and the common
		// include come before any control output.
		pc.addHtml(getJspHead());
		ParseExecutor executor = new ParseExecutor(pc,
				ParseExecutor.DO_NOTHING_HANDLER);
		executor.execute();
		// The result is only set on the template; saving the template is up to the caller.
		template.setFdPdaJsp(pc.getJsp().toString());
	}

}
