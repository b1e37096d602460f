/*
 * Handles the web requests for meeting resource applications: building and loading application
 * forms, saving drafts or submitted applications, borrowing and returning resources in batches,
 * filtering resources by time and category, checking conflicts and deleting records. Most handlers
 * read request parameters and pass the data work to service beans that are looked up lazily and
 * cached in fields (main, info, meeting item, workflow, dispatch). Results or messages are then
 * stored on the request before a named forward is chosen. Status strings drive the flow: "10"
 * marks a draft, saveAppend sets "20", and list queries default to statuses starting with "3".
 * Errors are caught into a KmssMessages object and shown through KmssReturnPage, ending at a
 * "failure" or "edit" forward.
 */
package com.selnotix.kmss.km.meeting.actions;

import com.selnotix.kmss.common.actions.CategoryNodeAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.meeting.forms.KmMeetingresMainForm;
import com.selnotix.kmss.km.meeting.forms.KmMeetingresSelectForm;
import com.selnotix.kmss.km.meeting.model.KmMeetingresInfo;
import com.selnotix.kmss.km.meeting.model.KmMeetingresMain;
import com.selnotix.kmss.km.meeting.service.IKmMeetingresInfoService;
import com.selnotix.kmss.km.meeting.service.IKmMeetingresMainService;
import com.selnotix.kmss.km.meeting.service.IKmMeetingresMeetingItemService;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.category.model.SysCategoryBaseModel;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfProcessCoreService;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ArrayUtils;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 会议资源申请 Action
 * 
 * @see com.selnotix.kmss.km.meeting.forms.KmMeetingresMainForm
 */
public class KmMeetingresMainAction extends CategoryNodeAction {

	/**
	 * Looked up lazily by getDispatchCoreService; createNewForm uses it to initialise settings
	 * when an application is copied from an existing record.
	 */
	private ICoreOuterService dispatchCoreService;

	/*
	 * (非 Javadoc) 实现该方法，返回IBaseService接口
	 * 
	 * @see com.selnotix.kmss.common.actions.ExtendAction#getServiceImp(javax.
	 * servlet.http.HttpServletRequest)
	 */
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {

		// The bean is fetched on first use and cached in the field, so later calls on the same
		// instance reuse it. drawAll, returnAll, listFilterResourceInfo and checkConflict cast the
		// result to IKmMeetingresMainService to reach its resource-specific methods.
		if (kmMeetingresMainService == null)
			kmMeetingresMainService = (IKmMeetingresMainService)getBean("kmMeetingresMainService");

		return kmMeetingresMainService;
	}

	/*
	 * 返回会议资源信息的服务接口
	 */
	protected IBaseService getInfoServiceImp(HttpServletRequest request) {

		// Uses the same lazy lookup as getServiceImp, for the resource info records that an
		// application refers to through fdResourceIds.
		if (kmMeetingresInfoService == null)
			kmMeetingresInfoService = (IKmMeetingresInfoService)getBean("kmMeetingresInfoService");

		return kmMeetingresInfoService;
	}

	public IKmMeetingresMeetingItemService getKmMeetingresMeetingItemService()
	{
		// In this class only showHoldPlace uses this service, to list meeting items.
		if(kmMeetingresMeetingItemService==null){
			kmMeetingresMeetingItemService=(IKmMeetingresMeetingItemService)getBean("kmMeetingresMeetingItemService");
		}
		return kmMeetingresMeetingItemService;
	}
	
	/*
	 * 流程服务类
	 */
	protected ISysWfProcessCoreService sysWfProcessCoreService;
	protected ISysWfProcessCoreService getSysWfProcessCoreService() {
        // The workflow service is looked up once; addFlow uses it to attach process settings to
        // the form.
        if (sysWfProcessCoreService == null) {
            sysWfProcessCoreService = (ISysWfProcessCoreService) getBean("sysWfProcessCoreService");
        }
        return sysWfProcessCoreService;

    }
	/**
	 * These cache fields for the lazy getters stay null until the first getter call.
	 */
	protected IKmMeetingresMainService kmMeetingresMainService;
	protected IKmMeetingresInfoService kmMeetingresInfoService;
	protected IKmMeetingresMeetingItemService kmMeetingresMeetingItemService;
	
	/**
	 * Builds the form for a new application. With an originId parameter it prefills the form from
	 * that existing record (subject, proposer, department, phone, start and finish date and time,
	 * continuation flag, resource and reason), but it resets the status to "10", so the copy
	 * starts as a new draft. Without originId, the current user becomes the proposer and, when
	 * present, the user's parent becomes the department. In both branches the create time is set
	 * to now, formatted for the request locale.
	 */
	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmMeetingresMainForm resourceMainForm = (KmMeetingresMainForm) super
				.createNewForm(mapping, form, request, response);
		String originId = request.getParameter("originId");
		if (StringUtil.isNotNull(originId)) {
			KmMeetingresMain kmMeetingresMain = (KmMeetingresMain) getServiceImp(
					request).findByPrimaryKey(originId);
			// 文档属性
			if (kmMeetingresMain.getDocSubject() != null) {
				resourceMainForm.setDocSubject(kmMeetingresMain.getDocSubject());
			}
			// 申请人相关信息
			if (kmMeetingresMain.getFdProposer() != null) {
				resourceMainForm.setFdProposerIds(kmMeetingresMain
						.getFdProposer().getFdId().toString());
				resourceMainForm.setFdProposerNames(kmMeetingresMain
						.getFdProposer().getFdName());
			}
			if (kmMeetingresMain.getDocDept() != null) {
				resourceMainForm.setDocDeptId(kmMeetingresMain.getDocDept()
						.getFdId().toString());
				resourceMainForm.setDocDeptName(kmMeetingresMain.getDocDept()
						.getFdName());
			}
			if (StringUtil.isNotNull(kmMeetingresMain.getFdCreatorTelphone())) {
				resourceMainForm.setFdCreatorTelphone(kmMeetingresMain
						.getFdCreatorTelphone());
			}
			// 草稿
			resourceMainForm.setDocStatus("10");
			// 日期
			if (StringUtil.isNotNull(kmMeetingresMain.getFdStartDate()
					.toString())) {
				// Dates and times are converted separately with the "date" and "time" patterns, so
				// the form holds four locale-formatted strings instead of two timestamps.
				resourceMainForm.setFdStartDate(DateUtil.convertDateToString(
						kmMeetingresMain.getFdStartDate(), "date", request
								.getLocale()));
			}
			if (StringUtil.isNotNull(kmMeetingresMain.getFdStartTime()
					.toString())) {
				resourceMainForm.setFdStartTime(DateUtil.convertDateToString(
						kmMeetingresMain.getFdStartTime(), "time", request
								.getLocale()));
			}
			if (StringUtil.isNotNull(kmMeetingresMain.getFdFinishDate()
					.toString())) {
				resourceMainForm.setFdFinishDate(DateUtil.convertDateToString(
						kmMeetingresMain.getFdFinishDate(), "date", request
								.getLocale()));
			}
			if (StringUtil.isNotNull(kmMeetingresMain.getFdFinishTime()
					.toString())) {
				resourceMainForm.setFdFinishTime(DateUtil.convertDateToString(
						kmMeetingresMain.getFdFinishTime(), "time", request
								.getLocale()));
			}

			if (kmMeetingresMain.getFdResourceContinue() != null) {
				resourceMainForm.setFdResourceContinue(kmMeetingresMain
						.getFdResourceContinue().toString());
			}

			// 会议资源信息
			if (kmMeetingresMain.getFdResourceInfo() != null) {
				resourceMainForm.setFdResourceIds(kmMeetingresMain
						.getFdResourceInfo().getFdId().toString());
				resourceMainForm.setFdResourceNames(kmMeetingresMain.getFdResourceInfo().getFdName());
			}

			// 申请理由
			if (kmMeetingresMain.getFdBorrowReason() != null) {
				resourceMainForm.setFdBorrowReason(kmMeetingresMain
						.getFdBorrowReason());
			}

			// Settings are initialised from the source record's resource info under the key
			// "mainResource", so the new form's settings come from the same resource as the copied
			// record.
			getDispatchCoreService().initFormSetting(resourceMainForm,
					"mainResource",
					kmMeetingresMain.getFdResourceInfo(), "mainResource",
					new RequestContext(request));
		} else {
			resourceMainForm.setDocStatus("10");
			resourceMainForm.setFdProposerIds(UserUtil.getUser(request)
					.getFdId().toString());
			resourceMainForm
					.setFdProposerNames(UserUtil.getUserName(request));
			if (UserUtil.getUser(request).getFdParent() != null) {
				resourceMainForm.setDocDeptId(UserUtil.getUser(request)
						.getFdParent().getFdId().toString());
				resourceMainForm.setDocDeptName(UserUtil.getUser(request)
						.getFdParent().getFdName());
			}
			// A fresh application starts as not a continuation; the copy branch keeps the source
			// record's flag instead.
			resourceMainForm.setFdResourceContinue("false");
		}
		resourceMainForm.setDocCreateTime(DateUtil.convertDateToString(
				new Date(), "datetime", request.getLocale()));
		return resourceMainForm;
	}

	/**
	 * 添加流程按钮跳转
	 */
	public ActionForward addFlow(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Called from the add-flow button. It loads the resource chosen in the form, replaces
		// fdResourceNames with that resource's category path (see getTemplatePath), initialises
		// workflow settings from the resource under the key "meetingRes", sets the request
		// attribute addFlowFinished to "true", and renders the edit view again.
		KmMeetingresMainForm kmMeetingresMainForm = (KmMeetingresMainForm) form;
		KmMeetingresInfo kmMeetingresInfo = (KmMeetingresInfo) getInfoServiceImp(
				request).findByPrimaryKey(
				kmMeetingresMainForm.getFdResourceIds(), null, true);
		kmMeetingresMainForm
				.setFdResourceNames(getTemplatePath(kmMeetingresInfo));
		getSysWfProcessCoreService().initFormSetting(kmMeetingresMainForm,
				"meetingRes", kmMeetingresInfo, "meetingRes", new RequestContext(request));
		request.setAttribute("addFlowFinished", "true");
		return getActionForward("edit", mapping, kmMeetingresMainForm,
				request, response);
	}

	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// 先清空form之前的属性
		form.reset(mapping, request);
		com.selnotix.kmss.common.model.IBaseModel model;
		IExtendForm rtnForm = null;

		String id = request.getParameter("fdId");
		if (!StringUtil.isNull(id)) {
			model = getServiceImp(request).findByPrimaryKey(id, null, true);
			if (model != null) {
				rtnForm = getServiceImp(request).convertModelToForm(
						(IExtendForm) form, model,
						new RequestContext(request));
			}
		}

		// A missing fdId and an id with no matching record both reach this point with rtnForm
		// still null, so both become a NoRecordException.
		if (rtnForm == null)
			throw new NoRecordException();

		// 获取会议资源名称
		KmMeetingresInfo kmMeetingresInfo = (KmMeetingresInfo) getInfoServiceImp(
				request).findByPrimaryKey(
				((KmMeetingresMainForm) form).getFdResourceIds());
		((KmMeetingresMainForm) form)
				.setFdResourceNames(getTemplatePath(kmMeetingresInfo));
		// The converted form is published under the attribute name returned by getFormName.
		request.setAttribute(getFormName(rtnForm, request), rtnForm);
	}

	/**
	 * Builds a slash-separated path from the top category down to the resource. For example, take
	 * resource "P-1" in category "Projector", whose parent is "Equipment" under root "Assets". The
	 * loop prepends "Equipment/" and then "Assets/", giving "Assets/Equipment/", and the category
	 * and resource names are then appended to give "Assets/Equipment/Projector/P-1". A category
	 * with no parent gives "Projector/P-1", and a null resource gives "".
	 */
	private String getTemplatePath(KmMeetingresInfo kmMeetingresInfo) {
		String templatePath = "";
		if (kmMeetingresInfo != null) {
			SysCategoryMain sysCategoryMain = kmMeetingresInfo.getDocCategory();
			SysCategoryBaseModel sysCategoryBaseModel = ((SysCategoryBaseModel) sysCategoryMain
					.getFdParent());
			if (sysCategoryBaseModel != null) {
				do {
					// Because each name is prepended while the loop walks upward, the root ends up
					// first in the result.
					templatePath = sysCategoryBaseModel.getFdName() + "/" + templatePath;
					sysCategoryBaseModel = (SysCategoryBaseModel) sysCategoryBaseModel
							.getFdParent();
				} while (sysCategoryBaseModel != null);
				templatePath += sysCategoryMain.getFdName() + "/"
						+ kmMeetingresInfo.getFdName();
			} else
				templatePath = sysCategoryMain.getFdName() + "/"
						+ kmMeetingresInfo.getFdName();
		}
		return templatePath;
	}

	/**
	 * 借用资源处理
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward drawAll(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		TimeCounter.logCurrentTime("Action-drawResource", true, getClass());
		KmssMessages messages = new KmssMessages();
		// 未借用资源的标题
		String unDrawSubject = "";
		// 已存在数据的标题
		String repeatDrawDoc = "";
		// Borrows the records listed in the comma-separated valueIds parameter. The borrow time is
		// drawTime, a space and drawTimes; when drawTime is empty, the current time is formatted
		// with the date.format.datetime pattern instead. updateDrawTime runs only when
		// validateRepeatResource returns no repeat titles, so a non-empty result skips the update
		// for every id in the batch.
		try {
			String tmp = request.getParameter("valueIds");
			request.getParameterNames();
			String[] ids = tmp.split(",");
			String returnTime = request.getParameter("drawTime");
			if (StringUtil.isNotNull(returnTime)) {
				returnTime += " " + request.getParameter("drawTimes");
			}
			if (StringUtil.isNull(returnTime)) {
				returnTime = new SimpleDateFormat(ResourceUtil
						.getString("date.format.datetime"))
						.format(Calendar.getInstance().getTime());
			}
			IKmMeetingresMainService kmMeetingresMainService = (IKmMeetingresMainService) getServiceImp(request);
			if (ids != null) {
				repeatDrawDoc = kmMeetingresMainService
						.validateRepeatResource(ids);
				if (StringUtil.isNull(repeatDrawDoc)) {
					unDrawSubject = kmMeetingresMainService
							.updateDrawTime(ids, returnTime,
									new RequestContext(request));
				}
			}
		} catch (Exception e) {
			// Any exception thrown while parsing or updating becomes an error message instead of
			// propagating, so the routing below still runs.
			messages.addError(e);
		}

		KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
				.save(request);

		TimeCounter.logCurrentTime("Action-drawResource", false, getClass());

		// If an error occurred, the request goes to "failure". If there are no repeat titles and
		// no unborrowed titles, it goes to "success". Otherwise both title strings are exposed on
		// the request, and type "repeat" takes precedence over "un" when both are set.
		if (messages.hasError())
			return getActionForward("failure", mapping, form, request, response);
		else {
			if (!StringUtil.isNotNull(unDrawSubject) && !StringUtil.isNotNull(repeatDrawDoc))
				return getActionForward("success", mapping, form, request,
						response);
			else {
				request.setAttribute("unDrawSubject", unDrawSubject);
				request.setAttribute("repeatDrawDoc", repeatDrawDoc);
				if (StringUtil.isNotNull(repeatDrawDoc))
					request.setAttribute("type", "repeat");
				else if (StringUtil.isNotNull(unDrawSubject))
					request.setAttribute("type", "un");

				// A single-record borrow (isSingle "true") always ends at "failure" with the
				// unDrawSingle message. A list borrow goes to the unDrawSubject view, with the
				// repeatDrawList or unDrawList message matching the type chosen above.
				if ("true".equals(request.getParameter("isSingle"))) {
					KmssReturnPage
							.getInstance(request)
							.addMessages(
									new KmssMessages()
											.addMsg(new KmssMessage(
													"km-meeting:meessage.unDrawSingle")))
							.save(request);

					return getActionForward("failure", mapping, form, request,
							response);
				}

				if (StringUtil.isNotNull(repeatDrawDoc))
					KmssReturnPage
							.getInstance(request)
							.addMessages(
									new KmssMessages()
											.addMsg(new KmssMessage(
													"km-meeting:meessage.repeatDrawList")))
							.save(request);
				else if (StringUtil.isNotNull(unDrawSubject))
					KmssReturnPage
							.getInstance(request)
							.addMessages(
									new KmssMessages()
											.addMsg(new KmssMessage(
													"km-meeting:meessage.unDrawList")))
							.save(request);

				return getActionForward("unDrawSubject", mapping, form,
						request, response);

			}

		}

	}

	/**
	 * 归还资源处理
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward returnAll(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-returnResourceAll", true, getClass());
		KmssMessages messages = new KmssMessages();
		// Only POST is accepted. The return time is returnTime, a space and returnTimes, passed as
		// one string to updateReturnTime for every id. Unlike drawAll, this method never falls
		// back to the current time.
		try {
			if (!request.getMethod().equals("POST"))
				throw new UnexpectedRequestException();

			String tmp = request.getParameter("valueIds");
			String[] ids = tmp.split(",");
			String returnTime = request.getParameter("returnTime");
			returnTime += " " + request.getParameter("returnTimes");
			IKmMeetingresMainService kmMeetingresMainService = (IKmMeetingresMainService) getServiceImp(request);
			if (ids != null) {
				kmMeetingresMainService.updateReturnTime(ids, returnTime,
						new RequestContext(request));
			}
		} catch (Exception e) {
			messages.addError(e);
		}

		KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
				.save(request);

		TimeCounter.logCurrentTime("Action-returnResourceAll", false, getClass());

		if (messages.hasError())
			return getActionForward("failure", mapping, form, request, response);
		else
			return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * 借用资源跳转
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward showDrawTime(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		return getActionForward("showDrawTime", mapping, form, request,
				response);
	}

	/**
	 * 归还资源跳转
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward showReturnTime(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		return getActionForward("showReturnTime", mapping, form, request,
				response);
	}

	/**
	 * 列出所有会议资源名称:申请状态增加资源对象树结构
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward listResourceInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		return getActionForward("listResourceInfo", mapping, form, request,
				response);
	}

	/**
	 * 列出会议使用的所有资源名称
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward listMeetingResourceInfos(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		return getActionForward("listMeetingResourceInfos", mapping, form,
				request, response);
	}

	/**
	 * 显示资源选择项
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward showResource(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return getActionForward("showResource", mapping, form, request,
				response);
	}

	/**
	 * 查询资源信息
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward listFilterResourceInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Copies the search parameters into a KmMeetingresSelectForm for the service.
		// isMeetingResource becomes "1" only when it is exactly "true", and "0" otherwise. When
		// isConflict is exactly "false", the service returns the full list plus a map that is
		// exposed as freeMap. Any other value, including a missing one, takes the list from
		// findSelectFreeList alone and sets no freeMap.
		String startDate = "";
		String startTime = "";
		String endDate = "";
		String endTime = "";
		String categoryId = "";
		String categoryName = "";
		String isConflict = "";
		String searchType = "";
		String isMeetingResource = "";
		startDate = request.getParameter("startDate");
		startTime = request.getParameter("startTime");
		endDate = request.getParameter("endDate");
		endTime = request.getParameter("endTime");
		categoryId = request.getParameter("categoryId");
		categoryName = request.getParameter("categoryName");
		isConflict = request.getParameter("isConflict");
		searchType = request.getParameter("searchType");
		isMeetingResource = request.getParameter("isMeetingResource");
		// 将数据赋值到特殊的Form中
		KmMeetingresSelectForm kmMeetingresSelectForm = new KmMeetingresSelectForm();
		kmMeetingresSelectForm.setDocCategoryId(categoryId);
		kmMeetingresSelectForm.setDocCategoryName(categoryName);
		kmMeetingresSelectForm.setFdStartDate(startDate);
		kmMeetingresSelectForm.setFdStartTime(startTime);
		kmMeetingresSelectForm.setFdFinishDate(endDate);
		kmMeetingresSelectForm.setFdFinishTime(endTime);
		kmMeetingresSelectForm.setFdIsConflict(isConflict);
		if ("true".equals(isMeetingResource))
			kmMeetingresSelectForm.setFdIsMeetingResource("1");
		else
			kmMeetingresSelectForm.setFdIsMeetingResource("0");
		List resourceList = new ArrayList();
		// 如果资源未占用
		if ("false".equals(kmMeetingresSelectForm.getFdIsConflict())) {
			// The empty HashMap is replaced at once by the service result; rtnList and freeMap are
			// the only keys read from it.
			Map allAndFreeMap = new HashMap();
			allAndFreeMap = ((IKmMeetingresMainService) getServiceImp(request))
					.findSelectAllList(kmMeetingresSelectForm,
							request);
			resourceList = (List) allAndFreeMap.get("rtnList");
			// 空闲的list
			Map freeMap = (Map) allAndFreeMap.get("freeMap");
			request.setAttribute("freeMap", freeMap);
		} else {
			resourceList = ((IKmMeetingresMainService) getServiceImp(request))
					.findSelectFreeList(kmMeetingresSelectForm,
							request);
		}
		request.setAttribute("resourceList", resourceList);
		// A searchType of "singleResource" selects the listResource view; any other value uses
		// listFilterResourceInfo.
		if ("singleResource".equals(searchType)) {
			return getActionForward("listResource", mapping, form, request,
					response);
		}
		return getActionForward("listFilterResourceInfo", mapping, form,
				request, response);
	}

	/**
	 * 查询保管地点
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward showHoldPlace(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Only the model name is set on the HQLInfo, with no condition added here, before the
		// meeting items are listed into "list".
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName("KmMeetingresMeetingItem");
		List list = getKmMeetingresMeetingItemService().findList(hqlInfo);
		request.setAttribute("list", list);
		return getActionForward("showHoldPlace", mapping, form, request,
				response);
	}

	/**
	 * 资源信息查询
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward queryResourceInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// This handler shares the "listResourceInfo" forward with listResourceInfo, so both render
		// the same view.
		return getActionForward("listResourceInfo", mapping, form,
				request, response);
	}

	/**
	 * 驳回页面
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward showRefuce(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		return getActionForward("showRefuce", mapping, form, request, response);
	}

	/**
	 * 开始申请
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward saveDraf(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Forces status "10" (draft) before saving. super.save calls the CategoryNodeAction
		// implementation, not the save override in this class, so the back-to-edit button added
		// there is not added on this path.
		KmMeetingresMainForm kmMeetingresMainForm = (KmMeetingresMainForm) form;
		kmMeetingresMainForm.setDocStatus("10");
		return super.save(mapping, kmMeetingresMainForm, request, response);
	}

	/**
	 * 继续申请
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward saveAppend(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Works like saveDraf but sets status "20", and it also goes through the inherited save
		// rather than the override below.
		KmMeetingresMainForm kmMeetingresMainForm = (KmMeetingresMainForm) form;
		kmMeetingresMainForm.setDocStatus("20");

		return super.save(mapping, kmMeetingresMainForm, request, response);

	}

	/**
	 * 资源明细表
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward showResourceDetail(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		return getActionForward("showResourceDetail", mapping, form,
				request, response);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see com.selnotix.kmss.common.actions.ExtendAction#changeFindPageHQLInfo
	 * (javax.servlet.http.HttpServletRequest,
	 * com.selnotix.kmss.common.dao.HQLInfo)
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// Adds list filters to the inherited query. A status of "all" adds no status filter, any
		// other value must match exactly, and a missing status limits results to statuses starting
		// with "3". type=category adds a further limit to 30, 31 or 32; with no status, for
		// example, both conditions apply: docStatus like '3%' and docStatus in('30','31','32').
		// mydoc=true keeps only records whose creator is the current user.
		super.changeFindPageHQLInfo(request, hqlInfo);
		String whereBlock = hqlInfo.getWhereBlock();
		if (StringUtil.isNull(whereBlock))
			whereBlock = " 1=1 ";
		String status = request.getParameter("status");
		String mydoc = request.getParameter("mydoc");
		// 按状态查询单据
		if (StringUtil.isNotNull(status)) {
			if (!"all".equals(status)) {
				whereBlock += " and kmMeetingresMain.docStatus=:docStatus";
				hqlInfo.setParameter("docStatus", status);
			}
		} else {
			whereBlock += " and kmMeetingresMain.docStatus like :docStatus";
			hqlInfo.setParameter("docStatus", "3%");
		}
		// 查询分类下的申请单据
		if ("category".equals(request.getParameter("type"))) {
			whereBlock += " and kmMeetingresMain.docStatus in('30','31','32')";
		}
		// 查询我的申请单据
		if ("true".equals(mydoc)) {
			String tmpStr = " kmMeetingresMain.docCreator.fdId=:creatorId";
			whereBlock = StringUtil.linkString(whereBlock, " and ", tmpStr);
			hqlInfo.setParameter("creatorId", UserUtil.getUser().getFdId());
		}
		hqlInfo.setWhereBlock(whereBlock);

		// 待审和已审查询
		String paraMyFlow = request.getParameter("myflow");

		// Only "0" and "1" change the query here. Any other non-empty myflow adds no workflow
		// limit, but it still switches off the full permission check below.
		if (StringUtil.isNotNull(paraMyFlow)) {
			// 待审核
			if (paraMyFlow.equals("0")) {
				SysFlowUtil.buildLimitBlockForMyApproval("kmMeetingresMain",
						hqlInfo);

				// 已审核
			} else if (paraMyFlow.equals("1")) {
				SysFlowUtil.buildLimitBlockForMyApproved("kmMeetingresMain",
						hqlInfo);
			}
		}
		if (StringUtil.isNotNull(paraMyFlow) || StringUtil.isNotNull(mydoc)) {
			// 使流程查询只检测模块权限
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
		}
	}

	/**
	 * 冲突检测
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward checkConflict(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Asks the service for conflicts of the record named by fdId and exposes them as "list".
		// An empty list still goes to the checkConflict view; only an exception leads to the
		// messages page and "failure".
		KmssMessages messages = new KmssMessages();
		String fdId = request.getParameter("fdId");
		List list;
		try {
			list = ((IKmMeetingresMainService) getServiceImp(request))
					.checkResourceConfict(fdId);
			request.setAttribute("list", list);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("checkConflict", mapping, form, request,
				response);
	}

	/**
	 * 关联机制服务
	 */
	protected ICoreOuterService getDispatchCoreService() {
		if (dispatchCoreService == null) {
			dispatchCoreService = (ICoreOuterService) getBean("dispatchCoreService");
		}
		return dispatchCoreService;
	}

	/**
	 * Names the property that links an application to its resource info record.
	 */
	protected String getParentProperty() {
		return "fdResourceInfo";
	}
	
	/**
	 * 实现继承方法保存、续借
	 */
	@Override
	public ActionForward save(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Stores the form as a new record through the service's add method. For a draft ("10"), a
		// back button pointing to the edit page of the new fdId is saved on the return page. On
		// error, the messages are saved and the edit view is shown again with the submitted form;
		// otherwise a default button is added and "success" is returned.
		KmssMessages messages = new KmssMessages();
		try {
			KmMeetingresMainForm resourceMainForm=(KmMeetingresMainForm) form;
			
			String fdId = getServiceImp(request).add((IExtendForm) form,
					new RequestContext(request));
			if("10".equals(resourceMainForm.getDocStatus())){
				KmssReturnPage.getInstance(request).addMessages(messages)
				    .addButton("button.back","kmMeetingresMain.do?method=edit&fdId="+fdId,false).save(request);
				

			}
		} catch (Exception e) {
			messages.addError(e);
		}

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(
					request);
			return getActionForward("edit", mapping, form, request, response);
		}

		KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
				.save(request);
		return getActionForward("success", mapping, form, request, response);
	}
	
	public ActionForward delete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		TimeCounter.logCurrentTime("Action-delete", true, getClass());

		KmssMessages messages = new KmssMessages();
		try {
			// Only GET is accepted. A blank fdId is recorded as a no-record error rather than
			// thrown, but both that case and a thrown exception end at "failure".
			if (!request.getMethod().equals("GET")) {
				throw new UnexpectedRequestException();

			} else {
				String id = request.getParameter("fdId");
				if (StringUtil.isNull(id)) {
					messages.addError(new NoRecordException());

				} else {
					getServiceImp(request).delete(id);

				}
			}
		} catch (Exception e) {
			messages.addError(e);
		}

		KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
				.save(request);

		TimeCounter.logCurrentTime("Action-delete", false, getClass());

		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}

		return getActionForward("success", mapping, form, request, response);

	}
	
	public ActionForward deleteall(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-deleteall", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			} else {
				// The selected ids come from List_Selected, and the request must be POST. If
				// nothing is selected, nothing is deleted and the request still ends at "success".
				// Without area authorisation, every selected id is deleted.
				String[] ids = request.getParameterValues("List_Selected");
				if (ISysAuthConstant.IS_AREA_ENABLED && ids != null) {
					// 仅保留当前用户有权限删除的ID，其余的排除掉
					String[] authIds = SysAuthAreaUtils.removeNoAuthIds(ids, request, "method=delete&fdId=${id}");
					// This is the number of ids that were dropped; for example, 5 selected and 3
					// allowed gives a message carrying 2. delete then runs only when at least one
					// authorised id remains.
					int noAuthIdNum = ids.length - authIds.length;
					if (noAuthIdNum > 0) {
						messages.addMsg(new KmssMessage("sys-authorization:area.batch.operation.info", noAuthIdNum));
					}
					if (!ArrayUtils.isEmpty(authIds)) {
						getServiceImp(request).delete(authIds);
					}
				} else if (ids != null) {
					getServiceImp(request).delete(ids);
				}
					
			}
		} catch (Exception e) {
			messages.addError(e);

		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1)
				.save(request);
		TimeCounter.logCurrentTime("Action-deleteall", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}
}
