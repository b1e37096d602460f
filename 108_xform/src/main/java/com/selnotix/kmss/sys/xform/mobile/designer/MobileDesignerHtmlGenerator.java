/*
 * Converts designer HTML into mobile JSP by parsing it with a list of control handlers and
 * collecting the output of a ParseExecutor. The handler list merges a process-wide cache of
 * handlers registered for every model with handlers registered for the current model, then moves
 * MobileAddHtmlControl to the end. One execute overload reads a template's designer HTML and
 * stores the JSP on that template, and the other only returns the JSP for given HTML.
 */
package com.selnotix.kmss.sys.xform.mobile.designer;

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
 * 移动设计器的jsp构造类
 */
public class MobileDesignerHtmlGenerator implements JspGenerator {

	/**
	 * Shared by all instances; filled once with the handlers registered for every model.
	 */
	private static final List<ParseHandler> handlers = new ArrayList<ParseHandler>();

	/**
	 * 根据模块名称获取对应的ParseHandler
	 * 
	 * @param modelName
	 * @return
	 */
	private ParseControlsList getHanlders(String modelName) {
		List<ParseHandler> allHandlers = new ArrayList<ParseHandler>();
		// If the global load finds nothing, the cache stays empty and loading is tried again on
		// the next call.
		if (handlers.isEmpty()) {
			synchronized (handlers) {
				if (handlers.isEmpty()) {
					MobileDesignerControlsLoader loader = new MobileDesignerControlsLoader();
					handlers.addAll(loader.load(null));
				}
			}
		}

		// The cache is copied into a new list so the model-specific handlers and sorting below
		// never change it.
		synchronized (handlers) {
			if (!handlers.isEmpty()) {
				allHandlers.addAll(handlers);
			}
		}

		// 加载模块相关的自定义控件
		MobileDesignerControlsLoader loader = new MobileDesignerControlsLoader();
		allHandlers.addAll(loader.load(modelName));
		// Sorting after the merge keeps MobileAddHtmlControl behind model-specific handlers as
		// well.
		MobileDesignerUtil.sort(allHandlers);

		return new ParseControlsList(allHandlers);

	}

	/**
	 * 构造标签引入对应的文件
	 * 
	 * @return
	 */
	private String getHtmlHead() {
		// Returns an empty string, so addHtml adds nothing ahead of the generated JSP.
		return "";
	}

	@Override
	public void execute(JspGenerateConext context) throws Exception {
		// The model's class name is used as the module name when selecting model-specific
		// handlers.
		AbstractFormTemplate template = (AbstractFormTemplate) context
				.getModel();
		String htmlContent = template.getFdDesignerHtml();
		ParseContext pc = ParseUtils.newParseContext(htmlContent,
				getHanlders(context.getModel().getClass().getName()));
		pc.addHtml(getHtmlHead());
		ParseExecutor executor = new ParseExecutor(pc, null);
		executor.execute();
		// The generated JSP replaces the template's mobile JSP field.
		template.setFdMobileJsp(pc.getJsp().toString());
	}

	// 只返回生成的jsp，不写回模板
	public String execute(String html, String modelName) throws Exception {
		// Same parsing as execute(JspGenerateConext) but the template is neither read nor updated.
		ParseContext pc = ParseUtils.newParseContext(html, getHanlders(modelName));
		pc.addHtml(getHtmlHead());
		ParseExecutor executor = new ParseExecutor(pc, null);
		executor.execute();
		return pc.getJsp().toString();
	}

}
