/*
 * JSP tag that shows circulation opinions for the form bean of the current request. doTag takes
 * the form's fdId and looks up a display bean by the name in exhibitionDataClass. It hands that
 * bean this tag so the bean can read the attributes, request and writer. It then asks the bean to
 * show itself with the style bean named by exhibitionStyleClass.
 */
package com.selnotix.kmss.sys.xform.taglib;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.sys.circulation.service.ISysCirculationOpinionStyleService;
import com.selnotix.kmss.sys.xform.base.service.controls.circulationOpinion.ISysCirculationOpinionShow;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.TagUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;
import javax.servlet.jsp.tagext.TryCatchFinally;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ShowCirculationOpinionTag extends SimpleTagSupport implements TryCatchFinally {
	private static Log logger = LogFactory.getLog(ShowCirculationOpinionTag.class);
	private String exhibitionDataClass;
	/**
	 * Default style bean name; a name starting with Custom- skips the style lookup.
	 */
	private String exhibitionStyleClass = "sysCirculationOpinionStyleDept";
	private String filterNote;
	private String id;
	private String label;
	private String sortNote = "dateUp";
	private String value;
	private String fdModelId;
	private String width = "100%";
	private Boolean mobile = false;
	private Boolean archive = false;

	/**
	 * Set through setRequest to override the request taken from the page context.
	 */
	private HttpServletRequest request;

	@Override
	public void doCatch(Throwable t) throws Throwable {
		logger.error("传阅意见展示标签出现异常", t);
	}

	@Override
	public void doFinally() {
	}

	/**
	 * Nothing is rendered when the request has no IExtendForm bean. With a Custom- style name the
	 * display bean is set up, but show is never called. Failed bean lookups or casts and errors in
	 * show are logged and not rethrown, so the page keeps rendering.
	 */
	@Override
	public void doTag() throws JspException, IOException {
		IExtendForm form = findForm();
		if (form == null)
			return;
		// Overwrites any fdModelId set on the tag with the form's id.
		fdModelId = form.getFdId();
		try {
			ISysCirculationOpinionShow sysCirculationNoteShow = (ISysCirculationOpinionShow) SpringBeanUtil
					.getBean(exhibitionDataClass);
			sysCirculationNoteShow.setShowCirculationOpinionTag(this);
			// 非自定义样式时按样式 bean 展示
			if (exhibitionStyleClass.indexOf("Custom-") != 0) {
				ISysCirculationOpinionStyleService auditNoteStyle = (ISysCirculationOpinionStyleService) SpringBeanUtil
						.getBean(exhibitionStyleClass);
				sysCirculationNoteShow.show(auditNoteStyle);
			}
		} catch (Exception e) {
			logger.error("传阅意见展示标签ShowCirculationNoteTag.doTag出现异常", e);
		}
	}

	public IExtendForm findForm() {
		Object srcForm = TagUtils.getFormBean(getRequest());
		if (srcForm instanceof IExtendForm)
			return (IExtendForm) srcForm;
		return null;
	}

	/**
	 * The request parameter formName takes priority over the request attribute of the same name.
	 */
	public String getFormBeanName() {
		String formBeanName = getRequest().getParameter("formName");
		if (StringUtil.isNull(formBeanName))
			formBeanName = (String) getRequest().getAttribute("formName");
		return formBeanName;
	}

	public HttpServletRequest getRequest() {
		if (request != null)
			return request;
		PageContext ctx = (PageContext) getJspContext();
		return (HttpServletRequest) ctx.getRequest();
	}

	public PageContext getPageContext() {
		return (PageContext) getJspContext();
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public String getExhibitionDataClass() {
		return exhibitionDataClass;
	}

	public String getExhibitionStyleClass() {
		return exhibitionStyleClass;
	}

	public String getFilterNote() {
		return filterNote;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public JspWriter getPrint() {
		return getJspContext().getOut();
	}

	public String getSortNote() {
		return sortNote;
	}

	/**
	 * Each quat; becomes a double quote before HTML entities are unescaped, for example
	 * &lt;b&gt;quat;x gives <b>"x. A value that StringUtil counts as null gives an empty string.
	 */
	public String getValue() {
		return StringUtil.isNotNull(value)
				? StringEscapeUtils.unescapeHtml(value.replaceAll("quat;", "\""))
				: "";
	}

	public String getWidth() {
		return width;
	}

	public Boolean getMobile() {
		return mobile;
	}

	public void setExhibitionDataClass(String exhibitionDataClass) {
		this.exhibitionDataClass = exhibitionDataClass;
	}

	public void setExhibitionStyleClass(String exhibitionStyleClass) {
		this.exhibitionStyleClass = exhibitionStyleClass;
	}

	public void setFilterNote(String filterNote) {
		this.filterNote = filterNote;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setMobile(Boolean mobile) {
		this.mobile = mobile;
	}

	public Boolean getArchive() {
		return archive;
	}

	public void setArchive(Boolean archive) {
		this.archive = archive;
	}

	public void setSortNote(String sortNote) {
		this.sortNote = sortNote;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Plain numbers get a px suffix, so 300 becomes 300px, while 50% and 20PX stay as given.
	 * Values that StringUtil counts as null are stored unchanged.
	 */
	public void setWidth(String width) {
		if (StringUtil.isNotNull(width) && width.indexOf("%") == -1
				&& width.toLowerCase().indexOf("px") == -1) {
			width += "px";
		}
		this.width = width;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

}
