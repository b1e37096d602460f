/*
 * Turns a form template's designer HTML into mobile JSP. It builds a parser list from base
 * controls plus the controls registered for the template's model class, parses the HTML with a JSP
 * header prepended, and stores the result on the template. Base controls are loaded once into a
 * shared static list and reused by every call, while model-specific controls are loaded afresh
 * each time.
 */
package com.selnotix.kmss.sys.xform.mobile;

import com.selnotix.kmss.sys.profile.util.ProfileMenuUtil;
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

public class MobileJspGenerator implements JspGenerator {

	/**
	 * Shared across instances; it is filled lazily under its own lock and read under the same
	 * lock.
	 */
	private static final List<ParseHandler> handlers = new ArrayList<ParseHandler>();

	private ParseControlsList getHanlders(String modelName) {
		List<ParseHandler> allHandlers = new ArrayList<ParseHandler>();

		// Checked again under the lock so only one thread loads the base controls; if loading
		// returns nothing, the next call tries again.
		if (handlers.isEmpty()) {
			synchronized (handlers) {
				if (handlers.isEmpty()) {
					ControlsLoader loader = new ControlsLoader();
					// 获取基础控件
					handlers.addAll(loader.load(null));
				}
			}
		}

		synchronized (handlers) {
			if (!handlers.isEmpty())
				allHandlers.addAll(handlers);
		}

		// Model controls are appended after the base ones, so the combined list keeps the base
		// handlers first.
		ControlsLoader loader = new ControlsLoader();
		// 动态获取模块拓展控件
		allHandlers.addAll(loader.load(modelName));
		return new ParseControlsList(allHandlers);
	}

	private String getJspHead() {
		String headJsp = "<%@ page language=\"java\" contentType=\"text/html; charset=UTF-8\" pageEncoding=\"UTF-8\"%>\r\n"
						+ "<%@ include file=\"/resource/jsp/common.jsp\"%>\r\n"
						+ "<%@ page import=\"com.selnotix.kmss.web.taglib.xform.TagUtils\" %>";
		if (ProfileMenuUtil.moduleExist("/sys/modeling")) {
			headJsp += "<%@ taglib uri=\"/WEB-INF/KmssConfig/sys/modeling/modeling.tld\" prefix=\"modeling\"%>\r\n";
		}
		return headJsp;
	}

	@Override
	public void execute(JspGenerateConext context) throws Exception {
		AbstractFormTemplate template = (AbstractFormTemplate) context
				.getModel();
		String htmlContent = template.getFdDesignerHtml();
		ParseContext pc = ParseUtils.newParseContext(htmlContent,
				getHanlders(context.getModel().getClass().getName()));
		// The header is added before execution so it opens the generated JSP.
		pc.addHtml(getJspHead());
		ParseExecutor executor = new ParseExecutor(pc,
				ParseExecutor.DO_NOTHING_HANDLER);
		executor.execute();
		template.setFdMobileJsp(pc.getJsp().toString());
	}

}
