package com.selnotix.kmss.web.taglib.xform;

import com.selnotix.kmss.util.StringUtil;

import java.util.Stack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Base tag whose attributes fall back to the settings an enclosing cfg tag leaves in the request.
 */
public abstract class AbstractDataBoundFormElementTag extends BodyTagSupport {

	private String showStatus = null;

	private Boolean isLoadDataDict = null;
	/**
	 * 准备输出的状态，获取的状态（包括view、edit、noShow、readOnly、hidden）
	 * 
	 * @return
	 */
	protected String prepareShowStatus() {
		String rtnResult = getShowStatus();
		// A status set on the tag or inherited from cfg wins, and only when neither exists is one
		// derived from the document status.
		if (StringUtil.isNull(rtnResult)) {
			String docStatus = TagUtils.getDocStatus((HttpServletRequest) pageContext
					.getRequest());
			// Only edit, add and clone consult the data dictionary, and any other document status,
			// null included, gives view.
			if ("edit".equalsIgnoreCase(docStatus)
					|| "add".equalsIgnoreCase(docStatus)
					|| "clone".equalsIgnoreCase(docStatus)) {
				if (getIsLoadDataDict()) {
					rtnResult = getStatusByDataDict();
				}
			} else {
				rtnResult = "view";
			}
			// Falls back to edit when dictionary loading is off or the dictionary gives no status.
			if (StringUtil.isNull(rtnResult)) {
				rtnResult = "edit";
			}
			// The result is stored so later calls skip the lookup, and release() clears it again.
			setShowStatus(rtnResult);
		}
		return rtnResult;
	}

	/**
	 * The base returns null, so without an override the derived status ends as edit.
	 */
	protected String getStatusByDataDict() {
		return null;
	}

	public int doStartTag() throws JspException {
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		// Resets the fields so a reused tag instance does not carry over this use's values.
		release();
		return EVAL_PAGE;
	}

	/**
	 * 输出显示状态，该标签可以继承 cfg 标签中的配置。
	 *  <li>view 为文件查看,输出原值<li>
	 *  <li>add|edit 为编辑状态<li>
	 *  <li>noShow 为标签上面的按钮显示全部不显示<li>
	 *  <li>hidden 为标签上面的按钮显示全都隐藏<li>
	 *  <li>readOnly 为标签上面的按钮显示全都只读<li>
	 * 
	 * @return
	 */
	public String getShowStatus() {
		return (String) getAttribute("ShowStatus", showStatus);
	}

	public void setShowStatus(String showStatus) {
		this.showStatus = showStatus;
	}

	/**
	 * 是否加载字典（默认为true）
	 * @return
	 */
	public Boolean getIsLoadDataDict() {
		Object isLoad = getAttribute("IsLoadDataDict", isLoadDataDict);
		// Null from both the tag and the cfg stack means true.
		if(isLoad==null){
			return Boolean.TRUE;
		}
		return (Boolean)isLoad;
	}
	/**
	 * 是否加载字典（默认为true）
	 * @param isLoadDataDict
	 */
	public void setIsLoadDataDict(Boolean isLoadDataDict) {
		this.isLoadDataDict = isLoadDataDict;
	}

	/**
	 * The tag's own value wins, and only null falls back to the top of the Stack stored under
	 * "com.selnotix.kmss.web.taglib.cfg." + name. A non-Stack attribute is ignored, and an empty
	 * Stack makes peek() throw EmptyStackException.
	 */
	protected Object getAttribute(String name, Object defaultValue) {
		Object dvalue = defaultValue;
		if (dvalue == null) {
			String nameToUse = new StringBuilder("com.selnotix.kmss.web.taglib.cfg.").append(name)
					.toString();
			Object config = pageContext.getRequest().getAttribute(nameToUse);
			if (config != null && (config instanceof Stack)) {
				dvalue = ((Stack<?>) config).peek();
			}
		}

		return dvalue;

	}

	public void release (){
		super.release();
		this.showStatus = null;
		this.isLoadDataDict = null;
		this.formName = null;
	}

	private String formName = null;
	/**
	 * 获取标签相应的表单名称，该标签可以继承 cfg 标签中的配置
	 */
	public String getFormName() {
		return (String) getAttribute("formName", formName);
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}
}
