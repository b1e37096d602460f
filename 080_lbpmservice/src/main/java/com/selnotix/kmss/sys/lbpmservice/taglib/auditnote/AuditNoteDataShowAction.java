/*
 * A web action that answers an asynchronous request with a JSON object that maps form control ids
 * to rendered audit-note HTML. The type parameter picks the path. "bulidCache" converts the main
 * document into a form and stores it in the session, "cleanCache" removes that stored form, and
 * any other value renders notes for each listed control. Rendering reuses the stored form when one
 * is present, so it should follow a cache-building call for the same model name and id. Style
 * beans are cached per bean id in a map on the action instance, which is guarded by a synchronized
 * getter.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib.auditnote;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authentication.session.listeners.GlobalSessionAttributesProtectionListener;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.lbpmservice.taglib.ShowAuditNoteTag;
import com.selnotix.kmss.sys.xform.base.model.controls.auditshow.SysXformAuditshow;
import com.selnotix.kmss.sys.xform.base.service.controls.auditshow.ISysXformAuditshowService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuditNoteDataShowAction extends BaseAction {

	private ILbpmProcessService lbpmProcessService;

	/**
	 * The service is looked up from Spring on first use and then kept in the field.
	 */
	public ILbpmProcessService getLbpmProcessService() {
		if (lbpmProcessService == null) {
			lbpmProcessService = (ILbpmProcessService) SpringBeanUtil
					.getBean("lbpmProcessService");
		}
		return lbpmProcessService;
	}

	private ISysXformAuditshowService sysXformAuditshowService;

	public ISysXformAuditshowService getSysXformAuditshowService() {
		if (sysXformAuditshowService == null) {
			sysXformAuditshowService = (ISysXformAuditshowService) SpringBeanUtil
					.getBean("sysXformAuditshowService");
		}
		return sysXformAuditshowService;
	}

	/**
	 * Every session key this action writes or removes starts with this prefix. The static block
	 * registers the prefix once, at class load, with the session attribute listener.
	 */
	private static final String BIZFORM_ATTR_PREFIX = "LBPM_AuditNoteDataShowAction_";
	static {
		GlobalSessionAttributesProtectionListener
				.registerKeyPrefix(BIZFORM_ATTR_PREFIX);
	}

	private static final Logger logger = LoggerFactory
			.getLogger(AuditNoteDataShowAction.class);

	/**
	 * Grows by one entry for each distinct style bean id requested; it is read and written only
	 * through the synchronized getter below.
	 */
	private Map<String, com.selnotix.kmss.sys.workflow.tablib.auditnote.AuditNoteStyle> styleMap = new HashMap<String, com.selnotix.kmss.sys.workflow.tablib.auditnote.AuditNoteStyle>();

	public synchronized com.selnotix.kmss.sys.workflow.tablib.auditnote.AuditNoteStyle getAuditNoteStyle(
			String beanId) {
		// Because the check and the insert happen inside one synchronized method, each bean id is
		// looked up from Spring at most once per action instance.
		if (!styleMap.containsKey(beanId)) {
			styleMap.put(
					beanId,
					(com.selnotix.kmss.sys.workflow.tablib.auditnote.AuditNoteStyle) SpringBeanUtil
							.getBean(beanId));
		}
		return styleMap.get(beanId);
	}

	/**
	 * The session copy is used first. Otherwise the form is built by taking the model's service
	 * bean from the data dictionary, loading the record by pid and converting it to a form.
	 */
	private IExtendForm getExtendForm(HttpServletRequest request, String pid,
			String fdModelName) throws Exception {
		IExtendForm extendForm = null;
		// getSession(false) never creates a session, so without an existing session the form is
		// rebuilt on every call and never stored.
		HttpSession session = request.getSession(false);
		// The key joins prefix, model name and id with no separator; cleanCache must build it the
		// same way or the entry is never removed.
		String sessionKey = BIZFORM_ATTR_PREFIX + fdModelName + pid;
		if (session != null) {
			Object attribute = session.getAttribute(sessionKey);
			if (attribute != null) {
				extendForm = (IExtendForm) attribute;
			}
		}
		if (extendForm == null) {
			// 创建主文档
			SysDictModel sysDictModel = SysDataDict.getInstance().getModel(
					fdModelName);
			IBaseService baseService = (IBaseService) SpringBeanUtil
					.getBean(sysDictModel.getServiceBean());
			// 创建主模型
			extendForm = baseService.convertModelToForm(null,
					baseService.findByPrimaryKey(pid),
					new RequestContext(request));
			if (session != null) {
				session.setAttribute(sessionKey, extendForm);
			}
		}
		return extendForm;
	}

	private void cleanCache(HttpServletRequest request, String fdModelId,
			String fdModelName) throws Exception {
		HttpSession session = request.getSession(false);
		String sessionKey = BIZFORM_ATTR_PREFIX + fdModelName + fdModelId;
		if (session != null) {
			session.removeAttribute(sessionKey);
		}
	}

	/**
	 * 获取审批内容展示
	 */
	public ActionForward getNoteDataShow(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		boolean debugEnabled = logger.isDebugEnabled();
		JSONObject object = new JSONObject();
		String type = request.getParameter("type");
		String fdModelName = request.getParameter("fdModelName");
		String fdModelId = request.getParameter("fdModelId");

		// 提前获取model对象表单，此步骤加快后面循环的速度
		if ("bulidCache".equals(type)) {
			// The form is cached only when a record with this id exists for the model name;
			// otherwise the call does nothing.
			if (getLbpmProcessService().getBaseDao().isExist(fdModelName,
					fdModelId)) {
				getExtendForm(request, fdModelId, fdModelName);
			}
		} else if ("cleanCache".equals(type)) {
			cleanCache(request, fdModelId, fdModelName);
		} else {
			// These arrays are parallel and indexed by control position. Each must have at least
			// as many entries as controlIds, and a parameter that is absent yields null.
			String[] controlIds = request.getParameterValues("controlIds");
			String[] opValues = request.getParameterValues("opValues");
			String[] sortNotes = request.getParameterValues("sortNotes");
			String[] processIds = request.getParameterValues("processIds");
			String[] exhibitionDataClasses = request
					.getParameterValues("exhibitionDataClasses");
			String[] exhibitionStyleClasses = request
					.getParameterValues("exhibitionStyleClasses");
			String[] groupNotes = request.getParameterValues("groupNotes");
			String[] filterNotes = request.getParameterValues("filterNotes");
			String[] widths = request.getParameterValues("widths");
			String[] infos = request.getParameterValues("infos");
			String isMobile = request.getParameter("isMobile");// 是否是手机端
			// Only the first process id is checked for existence and used to obtain the form, so
			// every control in this request shares that one form.
			if ((processIds.length > 0)
					&& getLbpmProcessService().getBaseDao().isExist(
							fdModelName, processIds[0])) {
				IExtendForm extendForm = getExtendForm(request, processIds[0],
						fdModelName);
				for (int i = 0; i < controlIds.length; i++) {
					if (debugEnabled) {
						logger.debug("opValue" + opValues[i]);
						logger.debug("processId" + processIds[i]);
						logger.debug("sortNote" + sortNotes[i]);
						logger.debug("exhibitionDataClass"
								+ exhibitionDataClasses[i]);
						logger.debug("exhibitionStyleClass"
								+ exhibitionStyleClasses[i]);
						logger.debug("groupNote" + groupNotes[i]);
						logger.debug("filterNote" + filterNotes[i]);
					}
					ShowAuditNoteTag showAuditNoteTag = new ShowAuditNoteTag();
					showAuditNoteTag.setValue(opValues[i]);
					showAuditNoteTag.setSortNote(sortNotes[i]);
					showAuditNoteTag.setProcessId(processIds[i]);
					showAuditNoteTag.setRequest(request);
					showAuditNoteTag
							.setExhibitionDataClass(exhibitionDataClasses[i]);
					showAuditNoteTag
							.setExhibitionStyleClass(exhibitionStyleClasses[i]);
					showAuditNoteTag.setGroupNote(groupNotes[i]);
					showAuditNoteTag.setFilterNote(filterNotes[i]);
					showAuditNoteTag.setWidth(widths[i]);
					showAuditNoteTag.setInfo(infos[i]);
					showAuditNoteTag.setResponse(response);
					// Mobile mode is switched on only when the parameter equals "true" in any
					// letter case.
					if ("true".equalsIgnoreCase(isMobile))
						showAuditNoteTag.setMobile(true);
					showAuditNoteTag.setExtendForm(extendForm);
					com.selnotix.kmss.sys.workflow.tablib.auditnote.AuditNoteStyle auditNoteStyle = null;
					// A style value starting with "Custom-" names a stored audit display record:
					// substring(7) drops that seven-character prefix, so "Custom-abc" loads record
					// "abc", and its content is set on the custom style bean.
					if (exhibitionStyleClasses[i] != null
							&& exhibitionStyleClasses[i].indexOf("Custom-") == 0) {
						SysXformAuditshow sysXformAuditshow = (SysXformAuditshow) getSysXformAuditshowService()
								.findByPrimaryKey(
										exhibitionStyleClasses[i].substring(
												7,
												exhibitionStyleClasses[i]
														.length()));
						auditNoteStyle = (AuditNoteStyleCustom) SpringBeanUtil
								.getBean("auditNoteStyleCustom");
						((AuditNoteStyleCustom) auditNoteStyle)
								.setContent(sysXformAuditshow.getFdContent());
					} else {
						// Any other style value, including null, is treated as a Spring bean id
						// and goes through the per-instance cache.
						auditNoteStyle = getAuditNoteStyle(exhibitionStyleClasses[i]);
					}
					// The data class value is resolved as a Spring bean id and must name an
					// AbstractAuditNoteData bean.
					AbstractAuditNoteData abstractAuditNoteData = (AbstractAuditNoteData) SpringBeanUtil
							.getBean(exhibitionDataClasses[i]);
					if (debugEnabled) {
						logger.debug("AuditNoteDataShowAction abstractAuditNoteData:"
								+ abstractAuditNoteData.toString());
						logger.debug("AuditNoteDataShowAction showAuditNoteTag:"
								+ showAuditNoteTag.toString());
					}
					// The tag is set on the data bean before rendering so that this control's
					// options reach the renderer.
					abstractAuditNoteData
							.setShowAuditNoteTag(showAuditNoteTag);
					String content = abstractAuditNoteData
							.showHtml(auditNoteStyle);
					// A control whose content is empty is left out of the JSON, so the caller sees
					// no key for it.
					if (StringUtil.isNotNull(content)) {
						object.put(controlIds[i], content);
					}
				}
			} else {
				if (debugEnabled) {
					logger.debug("model not exists");
				}
			}
		}
		// Every path ends here, so the cache calls and a missing record also reply with a JSON
		// object, in those cases an empty one; returning null means no forward follows.
		response.setContentType("text/javascript;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().print(object);
		return null;
	}

}
