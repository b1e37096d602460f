/*
 * Finds the parent process of the current document's process and prints a link to the parent's
 * main document. The document id comes from the form that findForm returns, or from the request
 * parameter "fdModelId" when there is no form. A query returns the parent's model id and model
 * name, which are used to load the main model. That model is printed as JSON when returnJson is
 * set, or as HTML otherwise, and nothing is printed when there is no parent.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TryCatchFinally;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class ShowParentProcessTag extends AbstractShowProcessInfoTag implements TryCatchFinally {

	private static final Logger logger = LoggerFactory.getLogger(ShowParentProcessTag.class);

	@Override
	public void doCatch(Throwable error) throws Throwable {
		// Logs the error and does not rethrow it.
		logger.error("执行输出父流程链接获取失败", error);
	}
	
	/**
	 * Affects only the HTML output; the JSON output ignores it.
	 */
	protected Boolean mobile = false;
	public Boolean getMobile() {
		return mobile;
	}
	public void setMobile(Boolean mobile) {
		this.mobile = mobile;
	}
	
	@Override
	public void doTag() throws JspException {
		IExtendForm form = findForm();
		IBaseModel mainModel = findParentMainModel(form);
		if (mainModel == null) {
			return;
		}
		// 按returnJson输出JSON对象或HTML源码
		Object printObj = returnJson ? getJSONObject(mainModel) : getPrintHTML(mainModel);
		doPrint(printObj);
	}
	
	/**
	 * 当前主文档的父流程模型,首先是通过form来获取，如果form是null，再通过请求来获取
	 * @param mainForm
	 * @return
	 * @throws JspException 
	 */
	private IBaseModel findParentMainModel(IExtendForm mainForm) throws JspException {
		// The form is looked up again through findForm here.
		IExtendForm form = findForm();

		// 查询父流程
		HQLInfo info = new HQLInfo();
		info.setSelectBlock("process.fdModelId, process.fdModelName");
		info.setFromBlock(getProcessModelName() + " process");
		// The subquery takes the parent id of the process whose fdId equals the document id, so
		// the process shares the document's id. A process with no parent makes the outer query
		// return no rows.
		info.setWhereBlock(
				"process.fdId in (select p.fdParent.fdId from " + getProcessModelName() + " p where p.fdId = :fdId"
						+ " and p.fdParent.fdId is not null)");
		if (form != null) {
			info.setParameter("fdId", form.getFdId());
		} else {
			// Without a form, the current request comes from Spring's RequestContextHolder; a
			// blank "fdModelId" stops the lookup and returns null.
			HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
					.getRequest();
			String fdId = request.getParameter("fdModelId");
			if (StringUtils.isBlank(fdId)) {
				return null;
			}
			info.setParameter("fdId", fdId);
		}
		try {
			List<?> result = getProcessService().findValue(info);
			if (result.isEmpty()) {
				return null;
			} else {
				// Only the first row is used; it holds [fdModelId, fdModelName] in the order of
				// the select block, which become the id and model name of the lookup.
				Object[] parent = (Object[]) result.get(0);
				return getProcessService().findByPrimaryKey((String) parent[0], parent[1],
						false);
			}
		} catch (Exception e) {
			// Any query or load failure is rethrown as a JspException.
			throw wrapToJspException(e);
		}
	}

	
	private String getPrintHTML(IBaseModel mainModel) throws JspException {
		if (this.mobile) {
			return getMobileParentHtmlString(mainModel);
		}
		StringBuilder html = new StringBuilder();
		// On desktop the table is centred, full width and highlights rows on hover; the body holds
		// the single row built for the parent model.
		html.append(
				"<style type=\"text/css\">.show_processes_table{text-align: center;width: 100%;}.show_processes_table tr:hover{background-color: #f4f4f4;}</style>");
		html.append("<table class=\"show_processes_table\">");
		html.append(getHeaderString());
		html.append("<tbody>");
		html.append(getHTMLString(mainModel, true));
		html.append("</tbody></table>");
		return html.toString();
	}
	
}
