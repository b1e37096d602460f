/*
 * Writes one property of a workflow process, selected by propertyName, either to the page or into
 * a page-scope variable. It loads the process for idValue from the request's "_wfCache" map when
 * that map holds the id, and from lbpmProcessService otherwise. It then asks the current-info
 * service for node names, handler ids or names, handler detail, history handlers, a per-node
 * summary, or arrival or last resolve dates. Failures are logged as warnings and swallowed, and
 * the tag body is never evaluated.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessCurrentInfoService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 获取流程中各个属性的值，譬如 节点信息、处理人信息
 *
 */
public class ShowLbpmPropertyValues extends BodyTagSupport {

	private static final long serialVersionUID = -5874824449612255578L;
	private static final Logger logger = LoggerFactory.getLogger(ShowLbpmPropertyValues.class);

	// 流程ID
	private String idValue;

	// 流程属性名
	private String propertyName;

	// 是否手机
	protected Boolean mobile = false;

	/**
	 * Only the value "hidePersonal" is checked, and only for the handerNameDetail property.
	 */
	private String extend;

	// 取值变量
	private String var;

	public Boolean getMobile() {
		return mobile;
	}

	public void setMobile(Boolean mobile) {
		this.mobile = mobile;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public String getVar() {
		return var;
	}

	public void setVar(String var) {
		this.var = var;
	}

	@Override
	public int doStartTag() {
		String name = getPropertyName();
		String id = getIdValue();
		// Both the property name and the process id are required; if either is empty the tag
		// outputs nothing.
		if (StringUtil.isNotNull(name) && StringUtil.isNotNull(id)) {
			try {
				IBaseModel model = getProcess(id, pageContext.getRequest());
				// A model that is null or is not an LbpmProcess is skipped without output.
				if (model != null && model instanceof LbpmProcess) {
					LbpmProcess process = (LbpmProcess) model;
					ILbpmProcessCurrentInfoService processCurrentInfoService = getProcessCurrentInfoService();

					String content = null;
					// A propertyName matching no branch leaves content null; with var set,
					// setAttribute with null removes that page attribute, and without var nothing
					// is written.
					if ("nodeName".equals(propertyName)) {
						content = processCurrentInfoService.getCurNodesName(process);
					} else if ("handlerId".equals(propertyName)) {
						content = processCurrentInfoService.getCurrentHandlersId(process);
					} else if ("handlerName".equals(propertyName)) {
						content = processCurrentInfoService.getCurHanderNames(process);
						// With var set, the empty-handler placeholder is plain text in angle
						// brackets; when writing directly it becomes grey markup with escaped
						// brackets, and non-empty names are wrapped in bold.
						if (StringUtil.isNotNull(getVar())) {
							if (StringUtil.isNull(content)) {
								content = "<"
										+ ResourceUtil.getString("lbpmProcess.HandlersName.Empty", "sys-lbpmservice")
										+ ">";
							}
						} else {
							if (StringUtil.isNull(content)) {
								content = "<span style=\"color:#999\">"
										+ "&lt;"
										+ ResourceUtil.getString("lbpmProcess.HandlersName.Empty", "sys-lbpmservice")
										+ "&gt;" + "</span>";
							} else {
								content = "<b>" + content + "</b>";
							}
						}
					} else if ("handerNameDetail".equals(propertyName)) {
						// The last argument is true only when extend is not "hidePersonal" and the
						// tag is not in mobile mode.
						content = processCurrentInfoService.getCurHanderNamesDetail(process, mobile,
								!("hidePersonal".equals(extend)||mobile));
					} else if ("historyHanderName".equals(propertyName)) {
						content = processCurrentInfoService.getHistoryHanderNames(process, mobile);
					} else if ("summary".equals(propertyName)) {
						content = processCurrentInfoService.getCurHanderNamesByNode(process);
					} else if ("arrivalTime".equals(propertyName)) {
						// Dates use the "date" pattern in the current user's locale.
						content = DateUtil.convertDateToString(processCurrentInfoService.getArrivalTime(process), "date",
								ResourceUtil.getLocaleByUser());
					} else if ("resolveTime".equals(propertyName)) {
						Date lastResolveTime = processCurrentInfoService.getLastResolveTime(process);
						// Without a last resolve time the content is an empty string, so nothing
						// is written in the direct-output case.
						if (lastResolveTime != null) {
							content = DateUtil.convertDateToString(lastResolveTime, "date",
									ResourceUtil.getLocaleByUser());
						} else {
							content = "";
						}
					}
					if (StringUtil.isNotNull(getVar())) {
						pageContext.setAttribute(getVar(), content);
					} else if (StringUtil.isNotNull(content)) {
						pageContext.getOut().write(content);
					}
				}
			} catch (Exception e) {
				logger.warn("流程列表视图出错propertyName=" + propertyName + ", id=" + id, e);
			}
		}
		// 0 is Tag.SKIP_BODY, so the tag body is skipped.
		return 0;
	}

	private ILbpmProcessCurrentInfoService getProcessCurrentInfoService() {
		return (ILbpmProcessCurrentInfoService) SpringBeanUtil.getBean("lbpmProcessCurrentInfoService");
	}

	private IBaseModel getProcess(String id, ServletRequest request) throws Exception {
		// The cache is keyed by process id; a missing map or missing entry falls back to a service
		// lookup.
		Map<?, ?> wfCache = (Map<?, ?>) request.getAttribute("_wfCache");
		IBaseModel model = null;
		if (wfCache != null && wfCache.get(id) != null) {
			model = (IBaseModel) wfCache.get(id);
		} else {
			ILbpmProcessService lbpmProcessService = (ILbpmProcessService) SpringBeanUtil.getBean("lbpmProcessService");
			model = lbpmProcessService.findByPrimaryKey(id, null, true);
		}
		return model;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getIdValue() {
		return idValue;
	}

	public void setIdValue(String idValue) {
		this.idValue = idValue;
	}

}
