/*
 * Prepares, loads and routes the meeting resolution sheets. createNewForm fills a new sheet in one
 * of two ways: from a template id alone, or from the meeting named by the fdMeetingId request
 * parameter. loadActionForm reads a stored sheet by fdId, and both methods show the template as a
 * category path built by getTemplatePath. operateExcuteDetail sends a meeting to its existing
 * sheet, or to the add page when it has none, and changeFindPageHQLInfo filters list queries by
 * docStatus. Two services are fetched from the bean container on first use and kept in fields: the
 * sheet service and the meeting service, which is used for template lookups.
 */
package com.selnotix.kmss.km.meeting.actions;

import com.selnotix.kmss.common.actions.CategoryNodeAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.meeting.forms.KmMeetingMainExcuteForm;
import com.selnotix.kmss.km.meeting.model.KmMeetingMain;
import com.selnotix.kmss.km.meeting.model.KmMeetingMainExcute;
import com.selnotix.kmss.km.meeting.model.KmMeetingTemplate;
import com.selnotix.kmss.km.meeting.service.IKmMeetingMainExcuteService;
import com.selnotix.kmss.km.meeting.service.IKmMeetingMainService;
import com.selnotix.kmss.sys.category.model.SysCategoryBaseModel;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 功能：会议决议单
 * 
 * 
 */
public class KmMeetingMainExcuteAction extends CategoryNodeAction {
	// 获取会议执行评审的KmMeetingMainExcuteService对象
	protected IKmMeetingMainExcuteService kmMeetingMainExcuteService;

	// 获取会议通知的kmMeetingMainService对象
	protected IKmMeetingMainService kmMeetingMainService;

	// 获取IBaseService的类对象，实例化会议执行评审的kmMeetingMainExcuteService对象
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// Looked up once and then reused. Callers in this class cast the result to
		// IKmMeetingMainExcuteService, so the bean registered under this name must implement it.
		if (kmMeetingMainExcuteService == null) {
			kmMeetingMainExcuteService = (IKmMeetingMainExcuteService) getBean("kmMeetingMainExcuteService");
		}
		return kmMeetingMainExcuteService;
	}

	// 获取IBaseService的类对象，实例化会议通道的kmMeetingMainService对象
	protected IBaseService getMainServiceImp(HttpServletRequest request) {
		// Same lazy pattern for the meeting service, which createNewForm and loadActionForm use to
		// turn a template id into a template model.
		if (kmMeetingMainService == null) {
			kmMeetingMainService = (IKmMeetingMainService) getBean("kmMeetingMainService");
		}
		return kmMeetingMainService;
	}

	protected String getParentProperty() {
		return "fdMeetingTemplate";
	}

	/**
	 * Without fdMeetingId, only the template path (if super left a template id on the form),
	 * creator, create time and status "30" are set. With fdMeetingId, the meeting's date, time,
	 * subject, place, emcee, host and template are copied in, and fdMainId links the sheet back to
	 * that meeting.
	 */
	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// 执行评审的父类表单
		KmMeetingMainExcuteForm kmMeetingMainExcuteForm = (KmMeetingMainExcuteForm) super.createNewForm(mapping, form, request, response);
		// 执行评审的参数fdMeetingId
		String strId = request.getParameter("fdMeetingId");
		// 判断执行评审的参数fdMeetingId是否为空
		if (StringUtil.isNull(strId)) {
			// 取执行评审表单的模板Id
			String templateId = kmMeetingMainExcuteForm.getFdMeetingTemplateId();
			// 判断执行评审表单的模板Id是否为空
			if (StringUtil.isNotNull(templateId)) {
				// 取模板的信息
				KmMeetingTemplate kmMeetingTemplate = ((IKmMeetingMainService) getMainServiceImp(request)).getKmMeetingTemplateModel(templateId);
				// 执行评审表单设置分类
				kmMeetingMainExcuteForm.setFdMeetingTemplateName(getTemplatePath(kmMeetingTemplate));
			}
			// 执行评审表单设置模板的创建人Id
			kmMeetingMainExcuteForm.setDocCreatorId(UserUtil.getUser(request).getFdId().toString());
			// 执行评审表单设置模板的创建人
			kmMeetingMainExcuteForm.setDocCreatorName(UserUtil.getUserName(request));
			// 执行评审表单设置模板的创建时间
			kmMeetingMainExcuteForm.setDocCreateTime(DateUtil.convertDateToString(new Date(), "datetime", request
					.getLocale()));
			// 执行评审表单设置状态
			kmMeetingMainExcuteForm.setDocStatus("30");
		} else {
			// 创建会议通道对象
			KmMeetingMain kmMeetingMain = ((IKmMeetingMainExcuteService) getServiceImp(request)).getKmMeetingMainModel(strId);
			// 执行评审表单设置模板的创建人Id
			kmMeetingMainExcuteForm.setDocCreatorId(UserUtil.getUser(request).getFdId().toString());
			// 执行评审表单设置模板的创建人
			kmMeetingMainExcuteForm.setDocCreatorName(UserUtil.getUserName(request));
			// 执行评审表单设置模板的创建时间
			kmMeetingMainExcuteForm.setDocCreateTime(DateUtil.convertDateToString(new Date(), "datetime", request
					.getLocale()));
			// 会议主通道设置会议的开会日期_执行评审表单
			kmMeetingMainExcuteForm.setFdHoldDate(DateUtil.convertDateToString(kmMeetingMain.getFdHoldDate(), "date", request
					.getLocale()));
			// 会议主通道设置会议的开会时间_执行评审表单
			kmMeetingMainExcuteForm.setFdHoldTime(DateUtil.convertDateToString(kmMeetingMain.getFdHoldTime(), "time", request
					.getLocale()));
			// 会议主通道设置会议的主题_执行评审表单
			kmMeetingMainExcuteForm.setDocSubject(kmMeetingMain.getDocSubject());
			// 会议主通道设置会议的召开地点的ID_执行评审表单
			if (kmMeetingMain.getFdHoldPlace() != null) {
				// Place id and name come from the linked place record and are skipped together
				// when it is null; the free-text fdOtherHoldPlace is copied on its own check.
				// Emcee and host below follow the same pattern.
				kmMeetingMainExcuteForm.setFdHoldPlaceId(kmMeetingMain.getFdHoldPlace().getFdId().toString());
			}
			// 会议主通道设置会议的召开地点的名称_执行评审表单
			if (kmMeetingMain.getFdHoldPlace() != null) {
				kmMeetingMainExcuteForm.setFdHoldPlaceName(kmMeetingMain.getFdHoldPlace().getFdName());
			}
			// 会议主通道设置会议的召开地点的其他输入_执行评审表单
			if (kmMeetingMain.getFdOtherHoldPlace() != null) {
				kmMeetingMainExcuteForm.setFdOtherHoldPlace(kmMeetingMain.getFdOtherHoldPlace());
			}
			// 会议主通道设置会议的主持人的ID_执行评审表单
			if (kmMeetingMain.getFdEmcee() != null) {
				kmMeetingMainExcuteForm.setFdEmceeId(kmMeetingMain.getFdEmcee().getFdId().toString());
			}
			// 会议主通道设置会议的主持人的名称_执行评审表单
			if (kmMeetingMain.getFdEmcee() != null) {
				kmMeetingMainExcuteForm.setFdEmceeName(kmMeetingMain.getFdEmcee().getFdName());
			}
			// 会议主通道设置会议的主持人的其他输入_执行评审表单
			if (kmMeetingMain.getFdOtherEmcee() != null) {
				kmMeetingMainExcuteForm.setFdOtherEmcee(kmMeetingMain.getFdOtherEmcee());
			}
			// 会议主通道设置会议的记录人的ID_执行评审表单
			if (kmMeetingMain.getFdHost() != null) {
				kmMeetingMainExcuteForm.setFdHostId(kmMeetingMain.getFdHost().getFdId().toString());
			}
			// 会议主通道设置会议的记录人的名称_执行评审表单
			if (kmMeetingMain.getFdHost() != null) {
				kmMeetingMainExcuteForm.setFdHostName(kmMeetingMain.getFdHost().getFdName());
			}
			// 会议主通道设置会议的记录人的其他输入_执行评审表单
			if (kmMeetingMain.getFdOtherHost() != null) {
				kmMeetingMainExcuteForm.setFdOtherHost(kmMeetingMain.getFdOtherHost());
			}
			// 会议主通道设置会议的模板信息_执行评审表单
			if (kmMeetingMain.getFdMeetingTemplate() != null) {
				// In this branch docStatus is set to "30" only inside this check. A meeting with
				// no template leaves whatever status super.createNewForm gave the form.
				kmMeetingMainExcuteForm.setFdMeetingTemplateId(kmMeetingMain.getFdMeetingTemplate().getFdId().toString());
				kmMeetingMainExcuteForm.setFdMeetingTemplateName(getTemplatePath(kmMeetingMain.getFdMeetingTemplate()));
				// 执行评审表单设置状态
				kmMeetingMainExcuteForm.setDocStatus("30");
			}
			// 执行评审表单设置所属会议的ID
			kmMeetingMainExcuteForm.setFdMainId(strId);
		}
		// The prefilled form is what the add page shows; fdMainId is set only when fdMeetingId was
		// given.
		return kmMeetingMainExcuteForm;
	}

	/**
	 * 获取模板的分类路径
	 * 
	 * @param kmMeetingTemplate
	 * @return
	 */
	private String getTemplatePath(KmMeetingTemplate kmMeetingTemplate) {
		// 路径字符串
		String templatePath = "";
		// 如果该模板实例不为空
		if (kmMeetingTemplate != null) {
			// 创建分类实例
			SysCategoryMain sysCategoryMain = kmMeetingTemplate.getDocCategory();
			// 取父目录
			SysCategoryBaseModel sysCategoryBaseModel = (SysCategoryBaseModel) sysCategoryMain.getFdParent();
			// 判断sysCategoryBaseModel是否为空
			if (sysCategoryBaseModel != null) {
				// 组模板的分类路径
				while (true) {
					// The loop walks upward from the category's direct parent, prepending each name
					// and a "/". A category C under B under A, with template T, gives "A/B/C/T".
					templatePath = sysCategoryBaseModel.getFdName() + "/" + templatePath;
					// 取父目录
					sysCategoryBaseModel = (SysCategoryBaseModel) sysCategoryBaseModel.getFdParent();
					// 退出循环
					if (sysCategoryBaseModel == null) {
						// The loop ends once the top of the chain is reached, so templatePath then
						// ends with a "/".
						break;
					}
				}
				// Appends the category's own name and the template name after the parent names.
				// For parents A then B, "A/B/" becomes "A/B/C/T".
				templatePath += sysCategoryMain.getFdName() + "/" + kmMeetingTemplate.getFdName();
			} else {
				// A category with no parent gives just "C/T".
				templatePath += sysCategoryMain.getFdName() + "/" + kmMeetingTemplate.getFdName();
			}
		}
		// A null template yields the empty string.
		return templatePath;
	}

	/**
	 * 加载KmMeetingMainExcuteForm的方法
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	protected void loadActionForm(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// 重设ActionForm
		form.reset(mapping, request);
		// 表单
		IExtendForm rtnForm = null;
		// fdId的值
		String id = request.getParameter("fdId");
		// 判断fdId是否为空
		if (!StringUtil.isNull(id)) {
			// 获取模型实例
			IBaseModel model = getServiceImp(request).findByPrimaryKey(id, null, true);
			// 判断实例是否为！null
			if (model != null) {
				// Fills the submitted form from the model. A missing fdId or an id with no record
				// leaves rtnForm null.
				rtnForm = getServiceImp(request).convertModelToForm((IExtendForm) form, model, new RequestContext(request));
			}
		}
		// 判断返回的表单是否为null
		if (rtnForm == null) {
			// Either case ends here, so the code below always has a form.
			throw new NoRecordException();
		}
		// 取执行评审表单的模板Id
		String templateId = ((KmMeetingMainExcuteForm) rtnForm).getFdMeetingTemplateId();
		// 取执行评审表单的模板Id是否为空
		if (StringUtil.isNotNull(templateId)) {
			// 取模板的信息
			KmMeetingTemplate kmMeetingTemplate = ((IKmMeetingMainService) getMainServiceImp(request)).getKmMeetingTemplateModel(templateId);
			// 判断模板的信息是否为null
			if (kmMeetingTemplate != null) {
				// 执行评审表单设置分类
				((KmMeetingMainExcuteForm) rtnForm).setFdMeetingTemplateName(getTemplatePath(kmMeetingTemplate));
			}
		}
		// The form is published only after its template name has been replaced by the full path,
		// so the page shows "A/B/C/T" instead of the bare template name.
		request.setAttribute(getFormName(rtnForm, request), rtnForm);
	}

	/**
	 * 通过会议的ID获取该会议的执行评审文档，然后对其进行编辑或查看
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return 编辑或查看的路由
	 * @throws Exception
	 */
	public ActionForward operateExcuteDetail(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// 记录路由的字符串
		String linkStr = "";
		// 会议的ID
		String strId = request.getParameter("fdMeetingId");
		// Collects any exception from the lookup so the failure page can show it.
		KmssMessages messages = new KmssMessages();
		try {
			// Both outcomes forward to redirect.jsp with the target in the "redirectto" attribute.
			// A found sheet opens its view-only page by its own fdId. A missing sheet opens the
			// add page, passing fdMeetingId along so createNewForm can prefill it from the
			// meeting.
			KmMeetingMainExcute kmMeetingMainExcute = ((IKmMeetingMainExcuteService) getServiceImp(request))
					.getKmMeetingMainExcuteByMeetingId(strId);
			// 判断是否获取到执行评审文档
			if (kmMeetingMainExcute != null) {
				// 执行评审文档的ID
				String fdId = kmMeetingMainExcute.getFdId();
				// 路由字符串
				linkStr = "/km/meeting/km_meeting_main_excute/kmMeetingMainExcute.do?method=view&type=onlyview&fdId=" + fdId;
				// 设置路由请求的标识
				request.setAttribute("redirectto", linkStr);
				// 返回重定向页面
				return new ActionForward("/resource/jsp/redirect.jsp");
			} else {
				// strId is appended as received; when it is null the URL carries the text "null".
				linkStr = "/km/meeting/km_meeting_main_excute/kmMeetingMainExcute.do?method=add" + "&fdMeetingId=" + strId;
				// 设置路由请求的标识
				request.setAttribute("redirectto", linkStr);
				// 返回重定向页面
				return new ActionForward("/resource/jsp/redirect.jsp");
			}
		} catch (Exception e) {
			// Reached only when the lookup throws, since both normal branches return inside the
			// try.
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("success", mapping, form, request, response);
		}
	}

	/**
	 * Runs after the parent's filtering and then sets the where block to a docStatus condition
	 * only.
	 */
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
		// 调用父类的过滤方法
		super.changeFindPageHQLInfo(request, hqlInfo);
		// 文档状态的参数
		String paraStatus = "";
		// 过滤的条件
		StringBuffer rtnStr = new StringBuffer();
		// 获取文档状态值
		paraStatus = request.getParameter("status");
		// 判断文档状态值是否为空
		if (StringUtil.isNull(paraStatus)) {
			// 该Action所具备的通用的查询条件_导航管理
			rtnStr.append("kmMeetingMainExcute.docStatus like :docStatus ");
			// A missing status matches any status starting with "3", such as "30", "31" or "32".
			hqlInfo.setParameter("docStatus", "3%");
		} else {
			// 该Action所具备的通用的查询条件_导航管理
			rtnStr.append("kmMeetingMainExcute.docStatus=:docStatus");
			// A given status is matched exactly; for example status=31 lists only sheets with
			// docStatus "31".
			hqlInfo.setParameter("docStatus", paraStatus);
		}
		hqlInfo.setWhereBlock(rtnStr.toString());
	}

}
