/*
 * Handles the web requests for resource booking records. It prepares and loads booking forms,
 * saves them as drafts or for approval, records when booked items are drawn and returned, lists
 * and filters bookings, checks time conflicts, deletes bookings and feeds a calendar. Each handler
 * reads request parameters and passes them through a form or an HQLInfo to a service fetched by
 * bean name. It then picks a named forward or writes JSON straight to the response. The service
 * fields start null and are filled on first use by their getters, so code must reach them through
 * the getters rather than the fields.
 */
package com.selnotix.kmss.km.resource.actions;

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
import com.selnotix.kmss.km.resource.forms.KmResourceMainForm;
import com.selnotix.kmss.km.resource.forms.KmResourceSelectForm;
import com.selnotix.kmss.km.resource.model.KmResourceConfig;
import com.selnotix.kmss.km.resource.model.KmResourceInfo;
import com.selnotix.kmss.km.resource.model.KmResourceMain;
import com.selnotix.kmss.km.resource.service.IKmResourceInfoService;
import com.selnotix.kmss.km.resource.service.IKmResourceMainService;
import com.selnotix.kmss.km.resource.service.IKmResourceMeetingItemService;
import com.selnotix.kmss.sys.category.model.SysCategoryBaseModel;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfProcessCoreService;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import org.hibernate.HibernateException;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * 资源预约申请信息 Action
 */
public class KmResourceMainAction extends CategoryNodeAction {
/**
 * Booking service, filled on the first call to getServiceImp; most handlers cast the returned
 * IBaseService back to this type to reach booking-specific calls.
 */
protected IKmResourceMainService kmResourceMainService;

	/**
	 * Looks up the "kmResourceMainService" bean once and keeps it in the field; the request
	 * argument is not used.
	 */
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmResourceMainService == null) {
			kmResourceMainService = (IKmResourceMainService) getBean("kmResourceMainService");
		}
		return kmResourceMainService;
	}

	protected IKmResourceInfoService kmResourceInfoService;
	/**
	 * Same lazy lookup for the resource catalogue service, used to load KmResourceInfo records by
	 * the ids stored in booking forms.
	 */
	protected IBaseService getInfoServiceImp(HttpServletRequest request) {
		if (kmResourceInfoService == null) {
			kmResourceInfoService = (IKmResourceInfoService) getBean("kmResourceInfoService");
		}
		return kmResourceInfoService;
	}
	
	protected IKmResourceMeetingItemService kmResourceMeetingItemService;
	/**
	 * Lazy lookup of the meeting item service; only showHoldPlace uses it.
	 */
	public IKmResourceMeetingItemService getKmResourceMeetingItemService() {
		if (kmResourceMeetingItemService == null) {
			kmResourceMeetingItemService = (IKmResourceMeetingItemService) getBean("kmResourceMeetingItemService");
		}
		return kmResourceMeetingItemService;
	}
	
	protected ISysWfProcessCoreService sysWfProcessCoreService;
	/**
	 * Lazy lookup of the workflow core service, used by addFlow and setPropertys to set up
	 * approval settings for a chosen resource.
	 */
	protected ISysWfProcessCoreService getSysWfProcessCoreService(){
		if(sysWfProcessCoreService==null){
			sysWfProcessCoreService = (ISysWfProcessCoreService)getBean("sysWfProcessCoreService");
		}
		return sysWfProcessCoreService;
	}
	
	/**
	 * Builds the form for a new booking. With an originId parameter it copies subject, proposer,
	 * department, phone, dates, times, continuation flag, resource and reason from that existing
	 * booking. Without one it fills proposer and department from the current user and sets
	 * continuation to "false". In both cases the status starts at draft "10" and the creation time
	 * is now.
	 */
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmResourceMainForm resourceMainForm = (KmResourceMainForm) form;
		String originId = request.getParameter("originId");
		if (StringUtil.isNotNull(originId)) {
			// The source booking must exist, and its four date and time getters must return
			// non-null values, because toString is called on each before the null-text check.
			KmResourceMain kmResourceMain = (KmResourceMain) getServiceImp(request).findByPrimaryKey(
					originId);
			if (kmResourceMain.getDocSubject() != null) {
				resourceMainForm.setDocSubject(kmResourceMain.getDocSubject());
			}
			if (kmResourceMain.getFdProposer() != null) {
				resourceMainForm.setFdProposerIds(kmResourceMain
						.getFdProposer().getFdId().toString());
				resourceMainForm.setFdProposerNames(kmResourceMain
						.getFdProposer().getFdName());
			}
			if (kmResourceMain.getDocDept() != null) {
				resourceMainForm.setDocDeptId(kmResourceMain.getDocDept()
						.getFdId().toString());
				resourceMainForm.setDocDeptName(kmResourceMain.getDocDept()
						.getFdName());
			}
			if (StringUtil.isNotNull(kmResourceMain.getFdCreatorTelphone())) {
				resourceMainForm.setFdCreatorTelphone(kmResourceMain
						.getFdCreatorTelphone());
			}
			resourceMainForm.setDocStatus("10");
			if (StringUtil.isNotNull(kmResourceMain.getFdStartDate()
					.toString())) {
				// Dates and times are rendered in the request locale with the "date" and "time"
				// patterns, so the edit page shows them in the user's own format.
				resourceMainForm.setFdStartDate(DateUtil.convertDateToString(
						kmResourceMain.getFdStartDate(),
						"date", request.getLocale()));
			}
			if (StringUtil.isNotNull(kmResourceMain.getFdStartTime()
					.toString())) {
				resourceMainForm.setFdStartTime(DateUtil.convertDateToString(
						kmResourceMain.getFdStartTime(),
						"time", request.getLocale()));
			}
			if (StringUtil.isNotNull(kmResourceMain.getFdFinishDate()
					.toString())) {
				resourceMainForm.setFdFinishDate(DateUtil.convertDateToString(
						kmResourceMain.getFdFinishDate(),
						"date", request.getLocale()));
			}
			if (StringUtil.isNotNull(kmResourceMain.getFdFinishTime()
					.toString())) {
				resourceMainForm.setFdFinishTime(DateUtil.convertDateToString(
						kmResourceMain.getFdFinishTime(),
						"time", request.getLocale()));
			}
			if (kmResourceMain.getFdResourceContinue() != null) {
				resourceMainForm.setFdResourceContinue(kmResourceMain
						.getFdResourceContinue().toString());
			}
			if (kmResourceMain.getFdResourceInfo() != null) {
				resourceMainForm.setFdResourceIds(kmResourceMain
						.getFdResourceInfo().getFdId().toString());
				// The display name is the full category path from getTemplatePath, not the bare
				// resource name.
				resourceMainForm.setFdResourceNames(
						getTemplatePath(kmResourceMain.getFdResourceInfo()));
			}
			if (kmResourceMain.getFdBorrowReason() != null) {
				resourceMainForm.setFdBorrowReason(kmResourceMain
						.getFdBorrowReason());
			}
			// Approval settings for the copy are taken from the source booking's resource under
			// the key "mainResource", through the dispatch service.
			getDispatchCoreService().initFormSetting((IExtendForm) resourceMainForm,
					"mainResource",kmResourceMain.getFdResourceInfo(),"mainResource",new RequestContext(request));
		} else {
			resourceMainForm.setDocStatus("10");
			resourceMainForm.setFdProposerIds(UserUtil.getUser(request)
					.getFdId().toString());
			resourceMainForm.setFdProposerNames(UserUtil.getUserName(request));
			// The user's parent organisation element serves as the department; when it is null the
			// department fields stay empty.
			if (UserUtil.getUser(request).getFdParent() != null) {
				resourceMainForm.setDocDeptId(UserUtil.getUser(request)
						.getFdParent().getFdId().toString());
				resourceMainForm.setDocDeptName(UserUtil.getUser(request)
						.getFdParent().getFdName());
			}
			resourceMainForm.setFdResourceContinue("false");
		}
		resourceMainForm.setDocCreateTime(DateUtil.convertDateToString(
				new Date(), "datetime", request.getLocale()));
		return resourceMainForm;
	}
	
	/**
	 * Runs after the user picks a resource on a new booking. It loads that resource, shows its
	 * plain name, prepares the approval settings for it and re-renders the edit page; the
	 * "addFlowFinished" attribute tells the page this step has run.
	 */
	public ActionForward addFlow(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmResourceMainForm kmResourceMainForm = (KmResourceMainForm) form;
		// fdResourceIds must hold exactly one id here, since it is passed whole to
		// findByPrimaryKey.
		KmResourceInfo kmResourceInfo = (KmResourceInfo) getInfoServiceImp(request).findByPrimaryKey(kmResourceMainForm.getFdResourceIds());
		kmResourceMainForm.setFdResourceNames(kmResourceInfo.getFdName());
		getSysWfProcessCoreService().initFormSetting(kmResourceMainForm,
				"mainResource",kmResourceInfo,"mainResource",new RequestContext(request));
		request.setAttribute("addFlowFinished", "true");
		return getActionForward("edit", mapping, kmResourceMainForm, request, response);
	}
	
	/**
	 * Loads an existing booking for view or edit. A missing fdId parameter and a missing record
	 * both end in NoRecordException.
	 */
	protected void loadActionForm(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		form.reset(mapping, request);
		IExtendForm rtnForm = null;
		String id = request.getParameter("fdId");
		if (!StringUtil.isNull(id)) {
			IBaseModel model = getServiceImp(request).findByPrimaryKey(id,null,true);
			if (model != null) {
					rtnForm = getServiceImp(request).convertModelToForm((IExtendForm) form,
					model, new RequestContext(request));
			}
		}
		if (rtnForm == null) {
			throw new NoRecordException();
		} else {
			// After conversion, the resource name field is replaced with the category path of the
			// booked resource, found by the id now on the form.
			KmResourceInfo kmResourceInfo = (KmResourceInfo) getInfoServiceImp(request).
					findByPrimaryKey(((KmResourceMainForm) form).getFdResourceIds());
			((KmResourceMainForm) form).setFdResourceNames(getTemplatePath(kmResourceInfo));
			// The form is stored under the name the framework expects, so the page can bind to it.
			request.setAttribute(getFormName(rtnForm, request), rtnForm);
		}
	}
	
	/**
	 * Builds "ancestor/.../category/resource" from the resource's category chain, root first. For
	 * example, take resource "Projector" in category "Devices", whose parent is "Office", whose
	 * parent is "HQ": the loop yields "Office/" then "HQ/Office/", and the tail makes
	 * "HQ/Office/Devices/Projector". A null resource gives ""; a non-null resource must have a
	 * category.
	 */
	private String getTemplatePath(KmResourceInfo kmResourceInfo) {
		String templatePath = "";
		if (kmResourceInfo != null) {
			SysCategoryMain sysCategoryMain = kmResourceInfo.getDocCategory();
			SysCategoryBaseModel sysCategoryBaseModel = (SysCategoryBaseModel) sysCategoryMain
					.getFdParent();
			if (sysCategoryBaseModel != null) {
				do {
					// Prepending while walking upward keeps the root at the front of the path.
					templatePath = sysCategoryBaseModel.getFdName() + "/" + templatePath;
					sysCategoryBaseModel = (SysCategoryBaseModel) sysCategoryBaseModel
							.getFdParent();
				} while (sysCategoryBaseModel != null);
				templatePath += sysCategoryMain.getFdName() + "/"
						+ kmResourceInfo.getFdName();
			} else {
				templatePath = sysCategoryMain.getFdName() + "/"
						+ kmResourceInfo.getFdName();
			}
		}
		return templatePath;
	}
	
	/**
	 * 领取按钮
	 */
	public ActionForward drawAll(ActionMapping mapping, ActionForm form,
								 HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Records a draw time for every booking id in "valueIds", then forwards by outcome. An
		// exception goes to failure, a reported repeated or undrawable booking goes to the
		// unDrawSubject page (or failure when "isSingle" is "true"), and anything else goes to
		// success. The paired TimeCounter calls bracket the work under one key.
		TimeCounter.logCurrentTime("Action-drawResource", true,
				getClass());

		KmssMessages messages = new KmssMessages();
		// Both texts stay empty unless the service reports something, and empty texts lead to the
		// success forward.
		String unDrawSubject = "";
		String repeatDrawDoc = "";
		try {
			String tmp = request.getParameter("valueIds");
			request.getParameterNames();
			// A missing "valueIds" parameter throws here; the catch turns that into an error
			// message and the failure forward.
			String[] ids = tmp.split(",");
			String returnTime = request.getParameter("drawTime");
			// Without a chosen date, the current time is formatted with the "date.format.datetime"
			// resource pattern. With one, the date and the "drawTimes" value are joined by a
			// space, e.g. a date plus "09:30" gives "<date> 09:30".
			if(StringUtil.isNull(returnTime)) {
				returnTime =  new SimpleDateFormat(ResourceUtil.getString("date.format.datetime")).format(Calendar.getInstance().getTime());
			} else {
				returnTime += " " + request.getParameter("drawTimes");
			}
			IKmResourceMainService kmResourceMainService = (IKmResourceMainService) this
					.getServiceImp(request);
			if(ids!=null){
				// When the repeat check returns any text, no draw time is written for any of the
				// ids.
				repeatDrawDoc = kmResourceMainService.validateRepeatResource(ids);//校验领取中是否存在重复
				if(StringUtil.isNull(repeatDrawDoc)){
					unDrawSubject = kmResourceMainService.updateDrawTime(ids, returnTime,
							new RequestContext(request));
				}
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		// 保存消息
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				0).save(request);
		TimeCounter.logCurrentTime("Action-drawResource", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		} else {
			// "type" tells the page which list it shows; "repeat" wins when both texts are set.
			if (StringUtil.isNotNull(unDrawSubject) || StringUtil.isNotNull(repeatDrawDoc)) {
				request.setAttribute("unDrawSubject", unDrawSubject);
				request.setAttribute("repeatDrawDoc", repeatDrawDoc);
				if(StringUtil.isNotNull(repeatDrawDoc)){
					request.setAttribute("type", "repeat");
				} else if(StringUtil.isNotNull(unDrawSubject)){
					request.setAttribute("type", "un");
				}
				// A single-resource draw made from a workflow page shows the single-item message
				// and uses the failure forward instead of the list page.
				if (("true").equals(request.getParameter("isSingle"))) {// 针对流程中单个资源的领取
					KmssReturnPage.getInstance(request).addMessages(
							(new KmssMessages()).addMsg(new KmssMessage(
									"km-resource:meessage.unDrawSingle")))
							.save(request);
					return getActionForward("failure", mapping, form, request,
							response);
				} else {
					if(StringUtil.isNotNull(repeatDrawDoc)){
						KmssReturnPage.getInstance(request)
								.addMessages(
										(new KmssMessages())
												.addMsg(new KmssMessage(
														"km-resource:meessage.repeatDrawList")))
								.save(request);
					} else if(StringUtil.isNotNull(unDrawSubject)){
						KmssReturnPage.getInstance(request)
								.addMessages(
										(new KmssMessages())
												.addMsg(new KmssMessage(
														"km-resource:meessage.unDrawList")))
								.save(request);
					}
					return getActionForward("unDrawSubject", mapping, form,
							request, response);
				}
			} else {
				return getActionForward("success", mapping, form, request,
						response);
			}
		}
	}
	
	/**
	 * 归还按钮
	 */
	public ActionForward returnAll(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Records one return time for every id in "valueIds". Only POST is accepted; any other
		// method ends on the failure forward. The time is the "returnTime" date and the
		// "returnTimes" time joined by a space.
		TimeCounter.logCurrentTime("Action-returnResourceAll", true,
				getClass());

		KmssMessages messages = new KmssMessages();
		try {
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}

			String tmp = request.getParameter("valueIds");
			// A missing "valueIds" throws here and is reported through the messages like any
			// service error.
			String[] ids = tmp.split(",");
			String returnTime = request.getParameter("returnTime");
			returnTime += " " + request.getParameter("returnTimes");
			IKmResourceMainService kmResourceMainService = (IKmResourceMainService) this
					.getServiceImp(request);
			if(ids!=null){
				kmResourceMainService.updateReturnTime(ids, returnTime,
						new RequestContext(request));
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		// 保存消息
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				0).save(request);
		TimeCounter.logCurrentTime("Action-returnResourceAll", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("success", mapping, form, request, response);
		}
	}
	
	/**
	 * 领取时间
	 */
	public ActionForward showDrawTime(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		return getActionForward("showDrawTime", mapping, form, request,
				response);
	}
	
	/**
	 * 归还时间
	 */
	public ActionForward showReturnTime(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		return getActionForward("showReturnTime", mapping, form, request,
				response);
	}

	/**
	 * 跳转到<资源目录选择框>
	 */
	public ActionForward listResourceInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		return getActionForward("listResourceInfo", mapping, form, request,
				response);
	}
	
	/**
	 * 跳转到<会议资源目录选择框>
	 */
	public ActionForward listMeetingResourceInfos(ActionMapping mapping, ActionForm form,
										 HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return getActionForward("listMeetingResourceInfos", mapping, form, request, response);
	}
	
	/**
	 * 跳转到<资源申请新建>
	 */
	public ActionForward showResource(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return getActionForward("showResource", mapping, form, request, response);
	}

	/**
	 * 跳转到<可用资源选择框>
	 */
	public ActionForward listFilterResourceInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Copies the period and category from the request into a selection form and asks the
		// service for matching resources. With isConflict "false" it gets all resources plus a
		// "freeMap" exposed to the page; any other value, null included, gets only the free ones.
		// A searchType of "singleResource" selects the listResource page instead of the filter
		// page.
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
		KmResourceSelectForm kmResourceSelectForm = new KmResourceSelectForm();
		kmResourceSelectForm.setDocCategoryId(categoryId);
		kmResourceSelectForm.setDocCategoryName(categoryName);
		kmResourceSelectForm.setFdStartDate(startDate);
		kmResourceSelectForm.setFdStartTime(startTime);
		kmResourceSelectForm.setFdFinishDate(endDate);
		kmResourceSelectForm.setFdFinishTime(endTime);
		kmResourceSelectForm.setFdIsConflict(isConflict);
		// The meeting flag is stored as "1" only for the exact text "true"; null or any other
		// value gives "0".
		if("true".equals(isMeetingResource)){
			kmResourceSelectForm.setFdIsMeetingResource("1");
		}else{
			kmResourceSelectForm.setFdIsMeetingResource("0");
		}
		List resourceList = new ArrayList();
		if ("false".equals(kmResourceSelectForm.getFdIsConflict())) {
			Map allAndFreeMap = new HashMap();
			allAndFreeMap = ((IKmResourceMainService) getServiceImp(request)).findSelectAllList(
					kmResourceSelectForm, request.getLocale());
			// The service returns both results in one map, under the keys "rtnList" and "freeMap".
			resourceList = (List) allAndFreeMap.get("rtnList");
			Map freeMap = (Map)allAndFreeMap.get("freeMap");
			request.setAttribute("freeMap", freeMap);
		} else {
			resourceList = ((IKmResourceMainService) getServiceImp(request)).findSelectFreeList(
					kmResourceSelectForm, request.getLocale());
		}
		request.setAttribute("resourceList", resourceList);
		if ("singleResource".equals(searchType)) {
			return getActionForward("listResource", mapping,
				form, request, response);
		} else {
			return getActionForward("listFilterResourceInfo", mapping,
				form, request, response);
		}
	}
	
	/**
	 * 跳转到<查看场所>
	 */
	public ActionForward showHoldPlace(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Lists every meeting item record, with no where clause, for the place view.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName("KmResourceMeetingItem");
		List list = getKmResourceMeetingItemService().findList(hqlInfo);
		request.setAttribute("list", list);
		return getActionForward("showHoldPlace", mapping, form, request, response);
	}

	/**
	 * 搜索资源目录
	 * 
	 * @param request
	 * @param response
	 * @return The actionForward specified by <em>responseForward</em> parameter.
	 */
	public ActionForward queryResourceInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		return getActionForward("listResourceInfo", mapping, form, request,
				response);
	}
	
	public ActionForward showRefuce(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		return getActionForward("showRefuce", mapping, form, request, response);
	}
	
	/**
	 * 存草稿
	 */
	public ActionForward saveDraf(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Draft saves force status "10" before taking the shared save path.
		KmResourceMainForm kmResourceMainForm = (KmResourceMainForm) form;
		kmResourceMainForm.setDocStatus("10");
		return manySave(kmResourceMainForm, mapping, request, response);
	}

	/**
	 * 提交审批
	 */
	public ActionForward saveAppend(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Submission forces status "20" before the shared save path, which is the only difference
		// from saveDraf.
		KmResourceMainForm kmResourceMainForm = (KmResourceMainForm) form;
		kmResourceMainForm.setDocStatus("20");
		return manySave(kmResourceMainForm, mapping, request, response);
	}

	/**
	 * Splits the semicolon-separated resource ids and names; for more than one id it saves one new
	 * booking per resource, while a single id is saved as submitted. Each save goes to the parent
	 * class's save, not the override in this class, and the forward of the last save is returned.
	 */
	private ActionForward manySave(KmResourceMainForm kmResourceMainForm,
			ActionMapping mapping, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ActionForward forward = null;
		String ID = kmResourceMainForm.getFdResourceIds();
		String[] ids = ID.split(";");
		String NAME = kmResourceMainForm.getFdResourceNames();
		String[] names = NAME.split(";");
		// The subject is read once up front because setPropertys rewrites it on the shared form.
		// For example, subject "Review" with names "Room A;Room B" saves "Review-Room A" then
		// "Review-Room B", not "Review-Room A-Room B".
		String docSubject = kmResourceMainForm.getDocSubject();
		if (ids.length > 1) {
			// Each name is taken from the same index as its id, so the names text must hold at
			// least as many entries as the ids text.
			for (int i = 0; i < ids.length; i++) {
				setPropertys(kmResourceMainForm, request, ids[i], names[i],
						docSubject);
				forward = super.save(mapping, kmResourceMainForm, request,
						response);
			}
		} else {
			forward = super.save(mapping, kmResourceMainForm, request, response);
		}
		return forward;
	}

	/**
	 * Prepares the shared form for one resource of a multi-resource save.
	 */
	private void setPropertys(KmResourceMainForm frm,
			HttpServletRequest request, String id, String name,
			String docSubject) throws Exception {
		frm.setFdResourceIds(id);
		frm.setFdResourceNames(name);
		// A fresh id on each pass makes every iteration create a new record instead of reusing the
		// previous one's key.
		frm.setFdId(IDGenerator.generateID());
		frm.setDocSubject(docSubject + "-" + name);
		KmResourceInfo kmResourceInfo = (KmResourceInfo) getInfoServiceImp(request).findByPrimaryKey(frm.getFdResourceIds());
		// The raw name is only used for the subject; the stored name becomes the category path,
		// and the approval settings are rebuilt for this resource.
		frm.setFdResourceNames(getTemplatePath(kmResourceInfo));
		getSysWfProcessCoreService().initFormSetting(frm,
				"mainResource",kmResourceInfo,"mainResource",new RequestContext(request));
	}
	
	public ActionForward showResourceDetail(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		return getActionForward("showResourceDetail", mapping, form, request, response);
	}
	 
	 /**
	 * 修改列表查询条件
	 * 
	 * @param request
	 * @param hqlInfo
	 * @throws Exception
	 */
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// Appends booking filters to the parent's where block, then wraps the result for a
		// category filter, and finally applies generic request criteria.
		super.changeFindPageHQLInfo(request,hqlInfo);
		String whereBlock = hqlInfo.getWhereBlock();		
		if(StringUtil.isNull(whereBlock)){
			// " 1=1 " gives every later " and ..." clause something to attach to when the parent
			// left the block empty.
			whereBlock = " 1=1 ";
		}
		String status = request.getParameter("status");
		String mydoc = request.getParameter("mydoc");
		if (StringUtil.isNotNull(status)) {
			// "all" matches every status starting with "3", such as "30", "31" and "32"; any other
			// non-empty value must match exactly through a bound parameter.
			if (!"all".equals(status)) {
				whereBlock += " and kmResourceMain.docStatus=:status";
				hqlInfo.setParameter("status", status);
			} else {
				whereBlock += " and kmResourceMain.docStatus like '3%'";
			}
		}
		if("category".equals(request.getParameter("type"))){
			whereBlock += " and kmResourceMain.docStatus in('30','31','32')";
		}
		if("true".equals(mydoc)){
			// A mydoc value of "true" limits the list to bookings created by the current user.
			whereBlock += " and kmResourceMain.docCreator.fdId=:creatorId";
			hqlInfo.setParameter("creatorId", UserUtil.getUser().getFdId());
		}
		String method = request.getParameter("method");
		// borrowingConditions reuses this method through the "method" parameter and restricts the
		// list to bookings of the resource whose id comes in "fdId".
		if ("borrowingConditions".equals(method)) {
			String fdId = request.getParameter("fdId");
			whereBlock += " and kmResourceMain.fdResourceInfo.fdId=:fdId ";
			hqlInfo.setParameter("fdId", fdId);
		}
		// The block is stored now because the category step below reads the where block back from
		// the HQLInfo.
		hqlInfo.setWhereBlock(whereBlock);
		String paraMyFlow = request.getParameter("myflow");
		// "0" limits the list to bookings awaiting the current user's approval and "1" to ones the
		// user has already handled; other values add nothing.
		if(StringUtil.isNotNull(paraMyFlow)){
			if(paraMyFlow.equals("0")){ //需要我审批
				SysFlowUtil.buildLimitBlockForMyApproval(
						"kmResourceMain", hqlInfo);
			}else if(paraMyFlow.equals("1")){
				SysFlowUtil.buildLimitBlockForMyApproved(
						"kmResourceMain", hqlInfo);
			}
		}
		String categoryId = request.getParameter("categoryId");
		if (StringUtil.isNotNull(categoryId)) {
			// The existing conditions are bracketed so that an "or" inside them cannot escape the
			// category clause added with "and".
			String whereBlockFrame = hqlInfo.getWhereBlock();
			if (StringUtil.isNull(whereBlockFrame)) {
				whereBlockFrame = "1=1 and ";
			} else {
				whereBlockFrame = "("+whereBlockFrame+") and ";
			}
			SysCategoryMain category = (SysCategoryMain) getCategoryMainService()
					.findByPrimaryKey(categoryId, null, true);
			// A known category matches resources anywhere under it by hierarchy-id prefix (its
			// hierarchy id plus "%"); otherwise the id is treated as a single resource's id.
			if (category != null) {
				whereBlockFrame += " kmResourceMain.fdResourceInfo.docCategory.fdHierarchyId like :category";
				hqlInfo.setParameter("category",category.getFdHierarchyId()+"%");
			} else {
				whereBlockFrame += " kmResourceMain.fdResourceInfo.fdId = :template";
				hqlInfo.setParameter("template",categoryId);
			}
			hqlInfo.setWhereBlock(whereBlockFrame);
		}
		// Criteria from the request are added last, on top of the finished where block.
		CriteriaUtil.buildHql(new CriteriaValue(request), hqlInfo, KmResourceMain.class);
	}
	 
	/**
	 * Asks the service for the bookings that conflict with the one given by "fdId" and shows them
	 * on the checkConflict page; an exception becomes a message and the failure page.
	 */
	public ActionForward checkConflict(ActionMapping mapping, ActionForm form,
							HttpServletRequest request, HttpServletResponse response)
					throws Exception {
				KmssMessages messages = new KmssMessages();
				String fdId = request.getParameter("fdId");
				try {
					List list = ((IKmResourceMainService) getServiceImp(request)).checkResourceConfict(fdId);
					request.setAttribute("list", list);
				} catch (Exception e) {
					messages.addError(e);
				}

				if (messages.hasError()) {
					KmssReturnPage.getInstance(request).addMessages(messages).addButton(
							0).save(request);
					return getActionForward("failure", mapping, form, request, response);
				} else {
					return getActionForward("checkConflict", mapping, form, request,
							response);
				}
			}
	
	/**
	 * Answers a POST with JSON whose "value" reports a clash. It is false when any of the four
	 * date and time fields is empty, or when checkResource finds no overlapping booking. It stays
	 * true when an overlap is found or an exception occurs.
	 */
	public ActionForward checkIfConflict(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-save", true, getClass());
		KmssMessages messages = new KmssMessages();
		boolean res = true;
		try {
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			String fdStartDate = request.getParameter("fdStartDate");
			String fdStartTime = request.getParameter("fdStartTime");
			String fdFinishDate = request.getParameter("fdFinishDate");
			String fdFinishTime = request.getParameter("fdFinishTime");
			String fdId = request.getParameter("fdId");
			if (StringUtil.isNull(fdStartDate) || StringUtil.isNull(fdStartTime)
					|| StringUtil.isNull(fdFinishDate) || StringUtil.isNull(fdFinishTime)) {
				res = false;
			} else {
				// checkResource returns true for "no conflict", so a free slot makes res false.
				if(checkResource(request, fdId, fdStartDate, fdFinishDate, fdStartTime, fdFinishTime)) {
				res = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}

		// 保存消息
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				1).save(request);
		TimeCounter.logCurrentTime("Action-save", false, getClass());
		JSONObject json  =new JSONObject();
		// The value is wrapped in single quotes, so the JSON carries the text "'true'" or
		// "'false'" rather than a boolean.
		json.put("value", "'"+res+"'");
		response.getWriter().append(json.toString());
		response.getWriter().flush();
		response.getWriter().close();
		// Returning null means no forward; the JSON already written is the whole response.
		return null;
	}
	
	/**
	 * 
	 * @param request
	 * @param resId
	 * @param startDate
	 * @param endDate
	 * @param startTime
	 * @param endTime
	 * @return true 表示无冲突
	 * @throws HibernateException
	 * @throws Exception
	 */
	private boolean checkResource(HttpServletRequest request, String resId,
			String startDate,String endDate, String startTime, String endTime) throws HibernateException,
			Exception {
		// Builds the set of blocking statuses from three configuration switches, then looks for
		// bookings of the resource whose period overlaps the requested one.
		List<KmResourceMain> list = new ArrayList<KmResourceMain>();
		String status = "";
		// "fdMainId" names the booking being edited; when present, that booking is excluded so it
		// does not clash with itself.
		String fdMainId = request.getParameter("fdMainId");
		KmResourceConfig kmResourceConfig = new KmResourceConfig();
		if ("true".equals(kmResourceConfig.getUnDraw())) {// 是否包括未领用
			// Each enabled switch appends ",'code'", and substring(1) later drops the leading
			// comma. For example, enabling undrawn and drawn gives "'30','31'".
			status += ",'30'";
		}
		if ("true".equals(kmResourceConfig.getDraw())) {// 是否包括已领用
			status += ",'31'";
		}
		if ("true".equals(kmResourceConfig.getUnApprove())) {// 是否包括未审核完毕
			status += ",'20'";
		}
		// With no switch enabled no query runs, and the empty list yields true, meaning no
		// conflict.
		if (StringUtil.isNotNull(status)) {
			// Start and end are each turned into one number from date plus time with
			// DateUtil.getDateTimeNumber, to compare against the sum of the stored date and time
			// columns.
			long bTime = DateUtil.getDateTimeNumber(DateUtil
			.convertStringToDate(startDate, "date", null), DateUtil
			.convertStringToDate(startTime, "time", null));
			long eTime = DateUtil.getDateTimeNumber(DateUtil
			.convertStringToDate(endDate, "date", null),
			DateUtil.convertStringToDate(endTime, "time", null));
			String hqlInfo = " select kmResourceMain from KmResourceMain kmResourceMain";
			hqlInfo += " where kmResourceMain.fdResourceInfo.fdId=:resId";
			if (fdMainId != null) {
				hqlInfo += " and ";
				hqlInfo += "kmResourceMain.fdId !=:fdMainId";
			}
			hqlInfo += " and (";
			// Two periods overlap when each starts before the other ends. A booking that ends
			// exactly at the requested start, or starts exactly at its end, does not count.
			hqlInfo += "kmResourceMain.hbmStartDate+kmResourceMain.hbmStartTime <"
				+ eTime;
			hqlInfo += " and kmResourceMain.hbmFinishDate+kmResourceMain.hbmFinishTime >"
				+ bTime + ")";
			hqlInfo += " and kmResourceMain.docStatus in("
				+ status.substring(1) + ")";
			if (fdMainId != null) {
				list = getServiceImp(request).getBaseDao().getHibernateSession()
					.createQuery(hqlInfo).setParameter("resId", resId)
					.setParameter("fdMainId", fdMainId).list();
			} else {
				list = getServiceImp(request).getBaseDao().getHibernateSession()
					.createQuery(hqlInfo).setParameter("resId", resId).list();
			}
			}
			// Any matching booking means a conflict, and false is returned.
			if (list.size() > 0) {
				return false;
			} else {
				return true;
	     	}
     }

	/**
	 * Dispatch service used by createNewForm to set approval settings when copying a booking;
	 * filled lazily by its getter.
	 */
	private ICoreOuterService dispatchCoreService;

	protected ICoreOuterService getDispatchCoreService() {
		if (dispatchCoreService == null) {
			dispatchCoreService = (ICoreOuterService) getBean("dispatchCoreService");
		}
		return dispatchCoreService;
	}

	/**
	 * The returned property is the booking's link to its resource record.
	 */
	protected String getParentProperty() {
		return "fdResourceInfo";
	}
	
	/**
	 * 添加
	 * 
	 * @param request
	 * @param response
	 * @return The actionForward specified by <em>responseForward</em> parameter.
	 */
	@Override
	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Adds the booking through the service. For a draft ("10"), a back button pointing to the
		// edit page of the new id is stored. An exception sends the user back to the edit page
		// with the error rather than to a failure page.
		KmssMessages messages = new KmssMessages();
		try {
			KmResourceMainForm resourceMainForm = (KmResourceMainForm) form;
			// add returns the id of the new record, which is used to build the edit link.
			String fdId = getServiceImp(request).add((IExtendForm) form, new RequestContext(request));
			if("10".equals(resourceMainForm.getDocStatus())){
				KmssReturnPage.getInstance(request).addMessages(messages).addButton(
						"button.back", "kmResourceMain.do?method=edit&fdId=" + fdId, false).save(request);
			}
		} catch (Exception e) {
			messages.addError(e);

		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(request);
			return getActionForward("edit", mapping, form, request, response);
		} else {
			KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0).save(request);
			return getActionForward("success", mapping, form, request, response);
		}
	}
	
	/**
	 * 根据主键取出对象的集合删除指定的一个或多个对象实体
	 * 
	 * @param request
	 * @param response
	 * @return The actionForward specified by <em>responseForward</em> parameter.
	 */
	public ActionForward delete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Deletes one booking by "fdId"; only GET is accepted.
		TimeCounter.logCurrentTime("Action-delete", true, getClass());

		KmssMessages messages = new KmssMessages();
		try {
			if (!request.getMethod().equals("GET")) {
				throw new UnexpectedRequestException();
			}
			String id = request.getParameter("fdId");
			if (StringUtil.isNull(id)) {
				// A missing id is reported as NoRecordException without any service call.
				messages.addError(new NoRecordException());
			} else {
				KmResourceMain kmResourceMain = (KmResourceMain) getServiceImp(request)
				.findByPrimaryKey(id);
				// Before a drawn booking ("31") is deleted, its resource is set from status "0" to
				// "1" and saved, so the resource's state changes before the booking that held it
				// is removed.
				if(kmResourceMain.getDocStatus().equals("31")){
					KmResourceInfo kmResourceInfo = kmResourceMain.getFdResourceInfo();
					if(kmResourceInfo.getDocStatus().equals("0")){
						kmResourceInfo.setDocStatus("1");
						getInfoServiceImp(request).update(kmResourceInfo);
					}
				}
				getServiceImp(request).delete(id);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		
		// 保存消息
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				0).save(request);
		TimeCounter.logCurrentTime("Action-delete", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("success", mapping, form, request, response);
		}
	}
	
	/**
	 * 根据主键取出对象的集合删除指定的一个或多个对象实体
	 * 
	 * @param request
	 * @param response
	 * @return The actionForward specified by <em>responseForward</em> parameter.
	 */
	public ActionForward deleteall(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Bulk form of delete. It takes the checked "List_Selected" ids from a POST, applies the
		// same resource status change to each drawn booking, then deletes all ids in one call.
		TimeCounter.logCurrentTime("Action-deleteall", true, getClass());

		KmssMessages messages = new KmssMessages();
		try {
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			// With no ids selected, nothing is deleted and success is returned.
			String[] ids = request.getParameterValues("List_Selected");
			if (ids != null) {
				for(int i=0;i<ids.length;i++){
					KmResourceMain kmResourceMain = (KmResourceMain) getServiceImp(request)
					.findByPrimaryKey(ids[i]);
					if(kmResourceMain.getDocStatus().equals("31")){
						KmResourceInfo kmResourceInfo = kmResourceMain.getFdResourceInfo();
						if(kmResourceInfo.getDocStatus().equals("0")){
							kmResourceInfo.setDocStatus("1");
							getInfoServiceImp(request).update(kmResourceInfo);
						}
					}
				}
				getServiceImp(request).delete(ids);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		// 保存消息
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				1).save(request);
		TimeCounter.logCurrentTime("Action-deleteall", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("success", mapping, form, request, response);
		}
	}
	
	public ActionForward borrowingConditions(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Lists the bookings of one resource page by page. "pageno" defaults to 0 and "rowsize" to
		// the system setting; a non-numeric page or size throws and ends on the failure page.
		TimeCounter.logCurrentTime("Action-list", true, this.getClass());

		KmssMessages messages = new KmssMessages();
		try {
			// 请求参数
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String orderby = request.getParameter("orderby");
			String ordertype = request.getParameter("ordertype");
			boolean isReserve = false;

			// 排序
			if (ordertype != null && ordertype.equalsIgnoreCase("down"))
			{
				isReserve = true;
			}

			// 分页信息
			int pageno = 0;
			int rowsize = SysConfigParameters.getRowSize();
			if (s_pageno != null && s_pageno.length() > 0) {
				pageno = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			// orderby is kept only if it holds nothing but word characters, dots and commas; a
			// value with spaces or quotes is dropped, and the default order applies.
			if (orderby != null && !orderby.matches("[\\w.,]+")) {
				orderby = null;
			}
			// "down" turns e.g. "docCreateTime" into "docCreateTime desc"; without an orderby, the
			// direction is ignored.
			if (isReserve && orderby != null) {
				orderby += " desc";
			}
			// 设置查询条件
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setOrderBy(orderby);
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);

			// 自定义查询
			changeFindPageHQLInfo(request, hqlInfo);

			// changeFindPageHQLInfo has added the resource filter here, because the request's
			// "method" is "borrowingConditions".
			Page page = getServiceImp(request).findPage(
					hqlInfo);
			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-list", false, this.getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("borrowingConditions", mapping, form, request,
					response);
		}
	}

	/**
	 * Writes the bookings returned by the service under the default access check as a JSON array
	 * for a calendar. Each entry has text, status, start, end, a link to its view page, and a
	 * hover title with start, finish and subject on separate lines. Returns null, so no page is
	 * rendered.
	 */
	public ActionForward calendar(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONArray datas = new JSONArray();
		String href = "";
		String title = "";
		HQLInfo info = new HQLInfo();
		// The default access check is set only when none is present.
		if (info.getCheckParam(SysAuthConstant.CheckType.AllCheck) == null) {
			info.setCheckParam(SysAuthConstant.CheckType.AllCheck,
					SysAuthConstant.AllCheck.DEFAULT);
		}
		List<?> list = getServiceImp(request).findValue(info);
		Iterator<?> itera = list.iterator();
		while (itera.hasNext()) {
			KmResourceMain kmResourceMain = (KmResourceMain) itera.next();
			String startTime = kmResourceMain.getFdStartDateTime();
			String endTime = kmResourceMain.getFdFinishDateTime();
			href = request.getContextPath()
					+ "/km/resource/km_resource_main/kmResourceMain.do?method=view&fdId="
					+ kmResourceMain.getFdId();
			title = ResourceUtil.getString("kmResourceMain.hbmStartTime",
					"km-resource", request.getLocale())
					+ "："
					+ kmResourceMain.getFdStartDateTime()
					+ "\n"
					+ ResourceUtil.getString("kmResourceMain.hbmFinishTime",
							"km-resource", request.getLocale())
					+ "："
					+ kmResourceMain.getFdFinishDateTime()
					+ "\n"
					+ ResourceUtil.getString("kmResourceMain.docSubject",
							"km-resource", request.getLocale())
					+ "："
					+ kmResourceMain.getDocSubject();

			JSONObject node = new JSONObject();
			node.put("text", kmResourceMain.getDocSubject());
			node.put("fdStatus", kmResourceMain.getDocStatus());
			node.put("title", title);
			node.put("start", startTime);
			node.put("end", endTime);
			node.put("href", href);
			datas.add(node);
		}
		// UTF-8 is set before the writer is obtained, so the localized labels in the titles are
		// encoded correctly.
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(datas.toString());
		return null;
	}
}
