/*
 * Turns a form template's designer HTML into display JSP text and stores it on the template. A
 * fixed set of built-in control handlers is combined with any extension controls registered for
 * the template's model name. The HTML is tokenized by a lexer and passed to ParseExecutor, which
 * writes into a builder that already holds the JSP header. The finished text replaces the
 * template's display JSP.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.sys.profile.util.ProfileMenuUtil;
import com.selnotix.kmss.sys.xform.base.model.AbstractFormTemplate;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.controls.SysFormTemplateAddressControl;
import com.selnotix.kmss.sys.xform.base.service.controls.SysFormTemplateAttachmentControl;
import com.selnotix.kmss.sys.xform.base.service.controls.SysFormTemplateCheckboxControl;
import com.selnotix.kmss.sys.xform.base.service.controls.SysFormTemplateControlList;
import com.selnotix.kmss.sys.xform.base.service.controls.SysFormTemplateDatetimeControl;
import com.selnotix.kmss.sys.xform.base.service.controls.SysFormTemplateHiddenControl;
import com.selnotix.kmss.sys.xform.base.service.controls.SysFormTemplateInputTextControl;
import com.selnotix.kmss.sys.xform.base.service.controls.SysFormTemplateJspControl;
import com.selnotix.kmss.sys.xform.base.service.controls.SysFormTemplateLinkTextControl;
import com.selnotix.kmss.sys.xform.base.service.controls.SysFormTemplateMainTableControl;
import com.selnotix.kmss.sys.xform.base.service.controls.SysFormTemplateRadioControl;
import com.selnotix.kmss.sys.xform.base.service.controls.SysFormTemplateRightControl;
import com.selnotix.kmss.sys.xform.base.service.controls.SysFormTemplateRtfControl;
import com.selnotix.kmss.sys.xform.base.service.controls.SysFormTemplateSelectControl;
import com.selnotix.kmss.sys.xform.base.service.controls.SysFormTemplateTextLabelControl;
import com.selnotix.kmss.sys.xform.base.service.controls.SysFormTemplateTextareaControl;
import com.selnotix.kmss.sys.xform.base.service.parse.JspGenerateConext;
import com.selnotix.kmss.sys.xform.base.service.parse.JspGenerator;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseExecutor;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseUtils;

import java.util.ArrayList;
import java.util.List;

import org.htmlparser.lexer.Lexer;

/**
 * 根据设计器的html内容生成JSP代码的生成器
 */
public class SysFormJspGenerator implements JspGenerator {

	/**
	 * Built once when the class loads and shared by all instances. getControls copies it, so
	 * per-model extension controls never get added here.
	 */
	private static final List<ISysFormTemplateControl> controls = new ArrayList<ISysFormTemplateControl>();

	static {
		initControls();
	}

	/**
	 * The built-in controls are listed in a fixed sequence, and that sequence is kept when they
	 * are handed to the parse context.
	 */
	private static final void initControls() {
		controls.add(new SysFormTemplateTextLabelControl());
		controls.add(new SysFormTemplateInputTextControl());
		controls.add(new SysFormTemplateLinkTextControl());
		controls.add(new SysFormTemplateDatetimeControl());
		controls.add(new SysFormTemplateTextareaControl());
		controls.add(new SysFormTemplateRadioControl());
		controls.add(new SysFormTemplateCheckboxControl());
		controls.add(new SysFormTemplateSelectControl());
		controls.add(new SysFormTemplateAddressControl());
		controls.add(new SysFormTemplateRtfControl());
		controls.add(new SysFormTemplateJspControl());
		controls.add(new SysFormTemplateAttachmentControl());
		controls.add(new SysFormTemplateRightControl());
		controls.add(new SysFormTemplateMainTableControl());
		controls.add(new SysFormTemplateHiddenControl());
	}

	private final boolean isDebug = false;

	/**
	 * Builds a new list on every call, with the built-in controls first and then the extension
	 * controls that SysFormTemplateControlUtils returns for the model name.
	 */
	protected List<ISysFormTemplateControl> getControls(String modelName) {
		List<ISysFormTemplateControl> allControls = new ArrayList<ISysFormTemplateControl>();
		allControls.addAll(controls);
		// 获取扩展的控件
		List<ISysFormTemplateControl> extControls = SysFormTemplateControlUtils
				.getAllControlBeans(modelName);
		if (!extControls.isEmpty()) {
			allControls.addAll(extControls);
		}
		return allControls;
	}

	/**
	 * The header sets the page language, UTF-8 content type and encoding, includes the common JSP
	 * and imports TagUtils. Each directive ends with CRLF.
	 */
	private String getJspHead() {
		String headJsp = "<%@ page language=\"java\" contentType=\"text/html; charset=UTF-8\" pageEncoding=\"UTF-8\"%>\r\n"
				+
				"<%@ include file=\"/resource/jsp/common.jsp\"%>\r\n" +
				"<%@ page import=\"com.selnotix.kmss.web.taglib.xform.TagUtils\" %>\r\n";
		// The modeling tag library is declared only when ProfileMenuUtil reports that the
		// "/sys/modeling" module exists, so pages generated on systems without it avoid a missing
		// library reference.
		if (ProfileMenuUtil.moduleExist("/sys/modeling")) {
			headJsp += "<%@ taglib uri=\"/WEB-INF/KmssConfig/sys/modeling/modeling.tld\" prefix=\"modeling\"%>\r\n";
		}
		return headJsp;
	}

	@Override
	public void execute(JspGenerateConext context) throws Exception {
		AbstractFormTemplate template = (AbstractFormTemplate) context.getModel();
		String htmlContent = template.getFdDesignerHtml();
		// The designer HTML length is used as the builder's starting capacity, since the output is
		// produced from that HTML.
		StringBuilder jsp = new StringBuilder(htmlContent.length());
		jsp.append(getJspHead());
		Lexer lexer = ParseUtils.newLexer(htmlContent);
		List<ISysFormTemplateControl> controls = getControls(template.getFdModelName());
		// The context ties together the token source, the output builder and the available
		// controls. ParseExecutor appends its output to the same builder that already holds the
		// header.
		ParseContext ct = new ParseContext(lexer, jsp,
				new SysFormTemplateControlList(controls));
		// DO_NOTHING_HANDLER is passed as the executor's handler.
		ParseExecutor executor = new ParseExecutor(ct,
				ParseExecutor.DO_NOTHING_HANDLER);
		executor.execute();
		// The header plus the parsed output replace the template's display JSP, and the template
		// is not saved here.
		template.setFdDisplayJsp(jsp.toString());
	}
}
