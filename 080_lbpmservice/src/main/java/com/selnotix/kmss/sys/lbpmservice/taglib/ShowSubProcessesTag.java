/*
 * A JSP tag that finds the sub-processes started from the current document and prints them, either
 * as a JSON array or as HTML. doTag calls printSubProcessInfo, which gets the form, calls
 * findSubProcesses and then chooses the JSON or HTML rendering. findSubProcesses queries process
 * records whose parent is the document, loads the main model of each match, and can be narrowed to
 * one parent node through nodeId. doFinally clears nodeId after each run, so a reused tag instance
 * does not keep the previous node filter, and doCatch logs any failure.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TryCatchFinally;

import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class ShowSubProcessesTag extends AbstractShowProcessInfoTag implements TryCatchFinally {

	private static final long serialVersionUID = 141268405116438552L;

	private static final Logger logger = LoggerFactory.getLogger(ShowSubProcessesTag.class);

	protected Boolean mobile = false;

	public Boolean getMobile() {
		return mobile;
	}

	public void setMobile(Boolean mobile) {
		this.mobile = mobile;
	}

	/**
	 * Optional parent node filter; while null, sub-processes from every node of the parent are
	 * returned.
	 */
	private String nodeId;

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	@Override
	public void doCatch(Throwable error) throws Throwable {
		logger.error("执行输出子流程链接获取失败", error);
	}

	@Override
	public void doFinally() {
		nodeId = null;
	}

	/**
	 * 标签执行
	 */
	@Override
	public void doTag() throws JspException {
		printSubProcessInfo();
	}

	/**
	 * 查找子流程
	 * 
	 * @param mainForm
	 * @return
	 * @throws JspException
	 */
	private List<IBaseModel> findSubProcesses(IExtendForm mainForm) throws JspException {
		// The parent id comes from the form found for this page; the mainForm argument is not
		// read.
		IExtendForm form = findForm();
		HQLInfo info = new HQLInfo();
		info.setSelectBlock("process.fdModelId, process.fdModelName");
		info.setFromBlock(getProcessModelName() + " process");
		// Only sub-processes whose status value is 4 or lower match.
		info.setWhereBlock("process.fdParent.fdId = :parentId and process.fdSubStatus <= 4");
		if (nodeId != null) {
			info.setWhereBlock(info.getWhereBlock() + " and process.fdParentNodeId = :nodeId");
			info.setParameter("nodeId", nodeId);
		}
		if (form != null) {
			info.setParameter("parentId", form.getFdId());
		} else {
			// With no form available, the parent id is read from the current request's fdModelId
			// parameter, and a blank value returns an empty list without running a query.
			HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
					.getRequest();
			String fdId = request.getParameter("fdModelId");
			if (StringUtils.isBlank(fdId)) {
				return Collections.emptyList();
			}
			info.setParameter("parentId", fdId);
		}
		try {
			List<?> result = this.getProcessService().findValue(info);
			if (result.isEmpty()) {
				return Collections.emptyList();
			} else {
				List<IBaseModel> subProcesses = new ArrayList<IBaseModel>();
				Iterator<?> it = result.iterator();
				while (it.hasNext()) {
					// Each row follows the select block, so element 0 is the sub-process's model
					// id and element 1 is its model name; both are used to load that model.
					Object[] process = (Object[]) it.next();
					IBaseModel mainModel = this.getProcessService().findByPrimaryKey((String) process[0], process[1],
							false);
					subProcesses.add(mainModel);
				}
				return subProcesses;
			}
		} catch (Exception e) {
			// Any query or load failure is rethrown as a JspException, which reaches doCatch.
			throw wrapToJspException(e);
		}
	}

	/**
	 * 执行输出子流程信息
	 * 
	 * @throws JspException
	 */
	private void printSubProcessInfo() throws JspException {
		IExtendForm form = findForm();
		List<IBaseModel> mains = findSubProcesses(form);
		// returnJson is an inherited switch; when false, the HTML path is used, and it may return
		// mobile markup instead of a table.
		Object printObj = returnJson ? getPrintJSON(mains) : getPrintHTML(mains);
		doPrint(printObj);
	}

	/*
	 * 获取print的Json对象
	 */
	@SuppressWarnings("unchecked")
	private JSONArray getPrintJSON(List<IBaseModel> mains) {
		JSONArray subs = new JSONArray();
		for (IBaseModel mainModel : mains) {
			subs.add(getJSONObject(mainModel));
		}
		return subs;
	}

	/**
	 * 获取输出对象的HTML
	 * 
	 * @param mains
	 * @return
	 * @throws JspException
	 */
	private String getPrintHTML(List<IBaseModel> mains) throws JspException {
		// 手机站点不接该表格html
		if (mobile) {
			// Mobile pages get markup from getMobileSubHtmlString, and the styled table below is
			// not built.
			return getMobileSubHtmlString(mains);
		}
		StringBuilder html = new StringBuilder(
				"<style type=\"text/css\">.show_processes_table{text-align: center;width: 100%;}.show_processes_table tr:hover{background-color: #f4f4f4;}</style>");
		html.append("<table class=\"show_processes_table\">");
		html.append(getHeaderString());
		html.append("<tbody>");
		for (int i = 0; i < mains.size(); i++) {
			// The second argument is true only for the final row, for example index 2 when there
			// are three models.
			html.append(getHTMLString(mains.get(i), i == mains.size() - 1));
		}
		html.append("</tbody></table>");
		return html.toString();
	}
}
