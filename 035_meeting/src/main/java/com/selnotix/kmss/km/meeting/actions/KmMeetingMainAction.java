/*
 * Handles the web requests for meeting documents: attendance and feedback replies, filtered list
 * queries, new forms pre-filled from a template or copied from an earlier meeting, meeting-room
 * conflict checks, calendar and portal counts, and loading an existing meeting for display or
 * change. Most handlers follow one pattern: they call the meeting service, collect any exception
 * in a KmssMessages, save a KmssReturnPage and forward to "failure" or "success". Services come
 * from getBean on first use and are kept in fields, so code should reach them through their
 * getters. The list query is built in stages on one HQLInfo, and later stages read back and extend
 * the where block that earlier stages stored.
 */
package com.selnotix.kmss.km.meeting.actions;

import com.selnotix.kmss.common.actions.CategoryNodeAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.meeting.forms.KmMeetingMainForm;
import com.selnotix.kmss.km.meeting.model.KmMeetingMain;
import com.selnotix.kmss.km.meeting.model.KmMeetingTemplate;
import com.selnotix.kmss.km.meeting.model.KmMeetingresConfig;
import com.selnotix.kmss.km.meeting.model.KmMeetingresInfo;
import com.selnotix.kmss.km.meeting.model.KmMeetingresMain;
import com.selnotix.kmss.km.meeting.service.IKmMeetingMainFeedbackService;
import com.selnotix.kmss.km.meeting.service.IKmMeetingMainService;
import com.selnotix.kmss.km.meeting.service.IKmMeetingresInfoService;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaForm;
import com.selnotix.kmss.sys.category.model.SysCategoryBaseModel;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessForm;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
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
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import org.hibernate.HibernateException;
import org.json.simple.JSONObject;

/**
 * The service fields below stay null until their getter runs, so other code reads them through
 * those getters and not directly.
 */
public class KmMeetingMainAction extends CategoryNodeAction {
	protected IKmMeetingMainService kmMeetingMainService;
	/**
	 * Day offsets that getCurrentDateHoldingMeetingNumByDay uses to pick today, tomorrow or the
	 * day after; showPortalHome also passes the same 0, 1 and 2 to getRangeDateHoldingMeetingNum,
	 * where they count whole weeks.
	 */
	private final int TODAY = 0;
	private final int TOMORROW = 1;
	private final int AFTER2DAY = 2;
	/**
	 * Copies the remaining template settings into a form; used by createNewForm and changeMeeting.
	 */
	private ICoreOuterService dispatchCoreService;
	private ISysOrgElementService sysOrgElementService;

	/**
	 * Looks up the bean on the first call and returns the cached instance after that.
	 */
	protected ICoreOuterService getDispatchCoreService() {
		if (dispatchCoreService == null) {
			dispatchCoreService = (ICoreOuterService) getBean(
					"dispatchCoreService");
		}
		return dispatchCoreService;
	}

    /**
     * Ignores the request and returns the meeting service, looking it up by bean name on the first
     * call.
     */
    @Override
	protected IKmMeetingMainService getServiceImp(HttpServletRequest request) {
		if (kmMeetingMainService == null) {
			kmMeetingMainService = (IKmMeetingMainService) getBean(
					"kmMeetingMainService");
		}
		return kmMeetingMainService;
	}
	/**
	 * Cached feedback service, filled on first use by getFeedbackServiceImp; confirmAttending uses
	 * it to look for the current user's reply.
	 */
	protected IKmMeetingMainFeedbackService KmMeetingMainFeedbackService;
	
	protected IKmMeetingMainFeedbackService getFeedbackServiceImp(
			HttpServletRequest request) {
		if (KmMeetingMainFeedbackService == null)
			KmMeetingMainFeedbackService = (IKmMeetingMainFeedbackService) getBean(
					"kmMeetingMainFeedbackService");
		return KmMeetingMainFeedbackService;
	}

	/**
	 * Cached meeting-resource service; createNewForm uses it to load the room chosen in the
	 * request.
	 */
	protected IKmMeetingresInfoService kmMeetingresInfoService;

	protected IKmMeetingresInfoService getKmMeetingresInfoService(
			HttpServletRequest request) {
		if (kmMeetingresInfoService == null)
			kmMeetingresInfoService = (IKmMeetingresInfoService) getBean(
					"kmMeetingresInfoService");
		return kmMeetingresInfoService;
	}

	/**
	 * Cached organization core service; used to expand readers and attendees into person lists.
	 */
	protected ISysOrgCoreService orgService;

	public ISysOrgCoreService getOrgService(HttpServletRequest request) {
		if (orgService == null) {
			orgService = (ISysOrgCoreService) getBean("sysOrgCoreService");
		}
		return orgService;
	}

	/**
	 * Gives the inherited category-node handling the meeting property that holds the meeting's
	 * template.
	 */
	protected String getParentProperty() {
		return "fdMeetingTemplate";
	}

	/**
	 * Only forwards to the feedback page; the reply itself is stored by feedbackMeeting.
	 */
	public ActionForward showFeedback(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return getActionForward("showFeedback", mapping, form, request,
				response);
	}

	/**
	 * Passes fdId and fdReason to the service. Both outcomes save the same return page with button
	 * 0 and differ only in the forward.
	 */
	public ActionForward feedbackMeeting(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();

		try {
			String fdId = request.getParameter("fdId");
			String feedbackReason = request.getParameter("fdReason");
			IKmMeetingMainService kmMeetingMainService = getServiceImp(
					request);
			kmMeetingMainService.updateFeedbackMeeting(fdId, feedbackReason);
		} catch (Exception e) {
			messages.addError(e);
		}

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return getActionForward("success", mapping, form, request, response);
		}
	}

	/**
	 * Only forwards to the page where a user gives a reason for not attending; unAttend stores it.
	 */
	public ActionForward showUnAttendMeeting(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		return getActionForward("showUnAttendMeeting", mapping, form, request,
				response);
	}

	/**
	 * Records the current user's attendance for fdId. When fdId is absent nothing is stored, yet
	 * the request still ends on "success". Success shows button 1 and failure shows button 0.
	 */
	public ActionForward attend(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();

		try {
			String idStr = request.getParameter("fdId");
			IKmMeetingMainService kmMeetingMainService = getServiceImp(
					request);
			if (idStr != null) {
				kmMeetingMainService.addAttendMeeting(idStr);
			}
		} catch (Exception e) {
			messages.addError(e);
		}

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					1).save(request);
			return getActionForward("success", mapping, form, request, response);
		}
	}

	/**
	 * Works like attend but also passes fdReason to the service. Both outcomes use button 0.
	 */
	public ActionForward unAttend(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();

		try {
			String idStr = request.getParameter("fdId");
			String reason = request.getParameter("fdReason");
			IKmMeetingMainService kmMeetingMainService = getServiceImp(
					request);
			if (idStr != null) {
				kmMeetingMainService.addunAttendMeeting(idStr, reason);
			}
		} catch (Exception e) {
			messages.addError(e);
		}

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return getActionForward("success", mapping, form, request, response);
		}
	}

	/**
	 * Only forwards to the page for hastening a meeting.
	 */
	public ActionForward showHastenMeeting(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		return getActionForward("showHastenMeeting", mapping, form, request,
				response);
	}

	/*
	 * 编译查找mainModel的where查询模块
	 */
	private String getFindPageModelWhereBlock(HttpServletRequest request,
			HQLInfo hqlInfo) {
		// Builds an " and "-joined filter on fdModelId and fdModelName and binds each value it
		// uses. It returns an empty string when both are empty, but its only caller invokes it
		// only when fdModelId is set.
		String whereBlock = "";
		String fdModelId = request.getParameter("fdModelId");
		String fdModelName = request.getParameter("fdModelName");
		if (StringUtil.isNotNull(fdModelId)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmMeetingMain.fdModelId = :fdModelId");
			hqlInfo.setParameter("fdModelId", fdModelId);
		}
		if (StringUtil.isNotNull(fdModelName)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmMeetingMain.fdModelName = :fdModelName");
			hqlInfo.setParameter("fdModelName", fdModelName);
		}
		return whereBlock;
	}
    /**
     * Narrows the inherited list query from request flags. The where block starts as " 1=1 " so
     * that every optional clause can begin with " and ". Example: with no status parameter only
     * documents whose status starts with 3 are listed; status=all drops the status filter; any
     * other value must match docStatus exactly.
     */
    @Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
	    StringBuffer rtnStr=new StringBuffer(" 1=1 ");
		String paraStatus = request.getParameter("status");
		String paraMyDoc = request.getParameter("mydoc");
		String fdModelId = request.getParameter("fdModelId");
		// The helper also adds the fdModelName clause when that parameter is present.
		if (StringUtil.isNotNull(fdModelId)) {
			rtnStr.append(" and ").append(
					getFindPageModelWhereBlock(request, hqlInfo));
		}

		if (StringUtil.isNotNull(paraStatus)) {
			if (!"all".equals(paraStatus)) {
				rtnStr.append(" and ");
				rtnStr.append(" kmMeetingMain.docStatus=:docStatus ");
				hqlInfo.setParameter("docStatus", paraStatus);
			}
		} else {
			rtnStr.append(" and kmMeetingMain.docStatus like '3%'");
		}
		
		// One timestamp is bound for both hold filters. It is compared with the sum of the stored
		// hold date and hold time numbers. isHold=true keeps meetings already started, newest
		// first; isHold=false keeps those not yet started, soonest first. Any other value adds no
		// time filter.
		long currentTimeLongValue = System.currentTimeMillis();  
		if("true".equals(request.getParameter("isHold"))){
			rtnStr.append(" and ");
			rtnStr.append("kmMeetingMain.hbmHoldDate+kmMeetingMain.hbmHoldTime"
					+ " <= :currentTimeLongValue");
			hqlInfo.setParameter("currentTimeLongValue",currentTimeLongValue);
			hqlInfo.setOrderBy("kmMeetingMain.fdHoldDateTime desc");
		}
		if("false".equals(request.getParameter("isHold"))){
			rtnStr.append(" and ");
			rtnStr.append("kmMeetingMain.hbmHoldDate+kmMeetingMain.hbmHoldTime"
					+ " >= :currentTimeLongValue");
			hqlInfo.setParameter("currentTimeLongValue",currentTimeLongValue);
			hqlInfo.setOrderBy("kmMeetingMain.fdHoldDateTime asc");
		}

		// mydoc=true limits the list to documents the current user created.
		if ("true".equals(paraMyDoc)) {
			rtnStr.append(" and ").append(
					"kmMeetingMain.docCreator.fdId" + "=" + ":creatorId ");
			hqlInfo.setParameter("creatorId", UserUtil.getUser().getFdId());
		}

		String paraType = request.getParameter("type");
		// The date scope only applies when type=date. Week mode uses Calendar numbering, where
		// Sunday is 1 and Monday is 2. Example: on a Wednesday the 15th, DAY_OF_WEEK is 4, so the
		// first day is 15+2-4=13 and the last day is 19. Both are matched by day number inside the
		// current year and month.
		if (StringUtil.isNotNull(paraType) && paraType.equals("date")) {
			String paraScope = request.getParameter("scope");

			Calendar now = Calendar.getInstance();
			if (StringUtil.isNotNull(paraScope)) {
				if (paraScope.equals("week")) {
					int today = now.get(Calendar.DAY_OF_WEEK);
					int first_day_of_week = now.get(Calendar.DATE) + 2 - today;
					int last_day_of_week = first_day_of_week + 6 ;
					rtnStr
							.append(" and ")
							.append(
									"year(kmMeetingMain.hbmHoldDate)=:year and month(kmMeetingMain.hbmHoldDate) = :month ")
							.append(
									"and (day(kmMeetingMain.hbmHoldDate) between :first_day_of_week and :last_day_of_week)");
					hqlInfo.setParameter("year", now.get(Calendar.YEAR));
					// Calendar.MONTH counts from zero, so 1 is added to match the HQL month()
					// value.
					hqlInfo.setParameter("month",
							now.get(Calendar.MONTH) + 1);
					hqlInfo.setParameter("first_day_of_week",
							first_day_of_week);
					hqlInfo.setParameter("last_day_of_week", last_day_of_week);
				} else {
					rtnStr
							.append(" and ")
							.append(
									"year(kmMeetingMain.hbmHoldDate)=:year and "
											+ "month(kmMeetingMain.hbmHoldDate) = :month ");
					hqlInfo.setParameter("year", now.get(Calendar.YEAR));
					hqlInfo.setParameter("month",
							now.get(Calendar.MONTH) + 1);
				}
			}
		}
		// The block must be stored here, because the myflow builders get the HQLInfo and the
		// myMeeting step reads the block back with getWhereBlock and appends to it.
		hqlInfo.setWhereBlock(rtnStr.toString());
		String paraMyFlow = request.getParameter("myflow");
		// myflow 0 limits the list to items awaiting the user's approval, and 1 to items the user
		// has approved; other values add nothing.
		if (StringUtil.isNotNull(paraMyFlow)) {
			if (paraMyFlow.equals("0")) {
				SysFlowUtil.buildLimitBlockForMyApproval("kmMeetingMain",
						hqlInfo);
			} else if (paraMyFlow.equals("1")) {
				SysFlowUtil
						.buildLimitBlockForMyApproved("kmMeetingMain", hqlInfo);
			}
		}
		String myMeeting = request.getParameter("myMeeting");
		if (StringUtil.isNotNull(myMeeting)) {
			// Joins the attendee collection and makes rows distinct, so a meeting with several
			// matching attendees appears once. It keeps meetings where the user is emcee, host,
			// summary input person, or where an attendee is one of the user's authorized org ids.
			// The sort set here replaces any sort the isHold step chose.
			if ("true".equals(myMeeting)) {
				hqlInfo.setDistinctType(1);
				hqlInfo
						.setJoinBlock("left join kmMeetingMain.fdKmMeetingMainAttendPerson attendPerson");
				String whereBlock = hqlInfo.getWhereBlock();
				whereBlock += " and ( kmMeetingMain.fdEmcee.fdId=:userid";
				whereBlock += " or kmMeetingMain.fdHost.fdId=:userid";
				whereBlock += " or kmMeetingMain.fdSummaryInputPerson.fdId=:userid";
				whereBlock += " or attendPerson.fdId in (:attendPerson) ) ";
				hqlInfo.setParameter("attendPerson", UserUtil.getKMSSUser()
						.getUserAuthInfo().getAuthOrgIds());
				hqlInfo.setParameter("userid", UserUtil.getUser().getFdId());
				hqlInfo.setWhereBlock(whereBlock);
				hqlInfo.setOrderBy("kmMeetingMain.fdHoldDateTime desc");
			}
		}
		// For the personal views (any myflow value, mydoc=true, or any non-empty myMeeting) the
		// AllCheck parameter is set to NO; the plain list keeps its default check.
		if (StringUtil.isNotNull(paraMyFlow)
				|| (StringUtil.isNotNull(paraMyDoc) && "true".equals(paraMyDoc))
				|| StringUtil.isNotNull(myMeeting)){
			
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
					SysAuthConstant.AllCheck.NO);
		}
			
	}
    /**
     * Builds a new meeting form. A reset form gets the creator's parent element as department, the
     * user's auth area and an optional model link. After that, a copy request returns a copy of
     * the source meeting; a request without a template returns the form as it is; otherwise the
     * form is filled from request slot values and from the template.
     */
    @Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String templateId = request.getParameter("fdTemplateId");
		String templateName = "";
		KmMeetingTemplate kmMeetingTemplate = null;
		// The template is loaded first because the copy branch and the template fill-in further
		// down both read it.
		if (templateId != null) {
			kmMeetingTemplate = getServiceImp(request)
					.getKmMeetingTemplateModel(templateId);
			templateName = getTemplatePath(kmMeetingTemplate);
		}
		KmMeetingMainForm kmMeetingMainForm = (KmMeetingMainForm) form;
		// Clears earlier values so fields from another request do not carry over into the new
		// form.
		kmMeetingMainForm.reset(mapping, request);

		SysOrgElement docDept = UserUtil.getUser().getFdParent();
		if (docDept != null) {
			kmMeetingMainForm.setDocDeptId(docDept.getFdId());
			kmMeetingMainForm.setDocDeptName(docDept.getFdName());
		}
		if (form instanceof ISysAuthAreaForm) {
			ISysAuthAreaForm sysAuthAreaForm = (ISysAuthAreaForm) form;
			KMSSUser user = UserUtil.getKMSSUser();
			sysAuthAreaForm.setAuthAreaId(user.getAuthAreaId());
			sysAuthAreaForm.setAuthAreaName(user.getAuthAreaName());
		}

		String fdModelId = request.getParameter("fdModelId");
		String fdModelName = request.getParameter("fdModelName");
		// The model link is set only when both the id and the name are given.
		if (StringUtil.isNotNull(fdModelId)
				&& StringUtil.isNotNull(fdModelName)) {
			kmMeetingMainForm.setFdModelId(fdModelId);
			kmMeetingMainForm.setFdModelName(fdModelName);
		}

		// Clones the meeting named by fdMeetingId and resets creator data, the summary, execution
		// and change flags and the status to 10, the value save checks before offering a link back
		// to edit. The summary-needed flag comes from kmMeetingTemplate, so this branch also needs
		// fdTemplateId in the request.
		if ("true".equals(request.getParameter("copyMeeting"))) {
			KmMeetingMain kmMeetingMain = (KmMeetingMain) getServiceImp(
					request).findByPrimaryKey(
					request.getParameter("fdMeetingId"));
			KmMeetingMainForm copyKmMeetingMainForm = new KmMeetingMainForm();
			copyKmMeetingMainForm = (KmMeetingMainForm) getServiceImp(
					request).cloneModelToForm(kmMeetingMainForm,
					kmMeetingMain, new RequestContext(request));
			if (copyKmMeetingMainForm instanceof ISysAuthAreaForm) {
				KMSSUser user = UserUtil.getKMSSUser();
				copyKmMeetingMainForm.setAuthAreaId(user.getAuthAreaId());
				copyKmMeetingMainForm
						.setAuthAreaName(user.getAuthAreaName());
			}
			copyKmMeetingMainForm.setDocCreateTime(null);
			copyKmMeetingMainForm.setDocCreatorId(null);
			copyKmMeetingMainForm.setDocCreatorName(null);
			copyKmMeetingMainForm.setFdSummaryFlag("false");
			copyKmMeetingMainForm.setFdExcuteFlag("false");
			copyKmMeetingMainForm.setFdChangeMeetingFlag("false");
			copyKmMeetingMainForm.setDocStatus("10");
			copyKmMeetingMainForm.setFdIsNeedSummaryFlag(
					kmMeetingTemplate.getFdIsNeedSummary().toString());
			return copyKmMeetingMainForm;
		}

		// Without a template the form keeps only the department, auth area and model fields set
		// above.
		if (StringUtil.isNull(templateId)) {
			return kmMeetingMainForm;
		}
		// A single startDate fills both the hold date and the finish date, so a slot picked on the
		// calendar lasts one day.
		String startDate = request.getParameter("startDate");
		if (StringUtil.isNotNull(startDate)) {
			kmMeetingMainForm.setFdHoldDate(startDate);
			kmMeetingMainForm.setFdFinishDate(startDate);
		}
		String startTime = request.getParameter("btime");
		if (StringUtil.isNotNull(startTime)) {
			kmMeetingMainForm.setFdHoldTime(startTime);
		}
		String endTime = request.getParameter("etime");
		if (StringUtil.isNotNull(endTime)) {
			kmMeetingMainForm.setFdFinishTime(endTime);
		}
		// isresource=1 means resId is a meeting room record. Any other non-empty value stores
		// resId as free text in the other-place field.
		String isResource = request.getParameter("isresource");
		String resId = request.getParameter("resId");
		if (StringUtil.isNotNull(isResource)) {
			if ("1".equals(isResource)) {
				// The room's readers are expanded to persons so the current user can be matched in
				// the list directly.
				KmMeetingresInfo kmMeetingresInfo = (KmMeetingresInfo) getKmMeetingresInfoService(
						request).findByPrimaryKey(resId);
				List list = getOrgService(request).expandToPerson(
						kmMeetingresInfo.getAuthAllReaders());
				// The same startDate is passed as both start and end date, matching the one-day
				// slot set above.
				if (checkResource(request, resId, startDate, startDate,
						startTime, endTime)) {
					// The room is pre-filled only when it is free and the user, or the everyone
					// user, is among its readers. A free room the user cannot read is left empty
					// without any message.
					if (list.contains(UserUtil.getUser())
							|| list.contains(UserUtil.getEveryoneUser())) {
						kmMeetingMainForm.setFdHoldPlaceId(request
								.getParameter("resId"));
						kmMeetingMainForm.setFdHoldPlaceName(request
								.getParameter("resName"));
					}
				} else {
					// A busy room produces a request attribute with a reminder text and leaves the
					// place empty.
					StringBuffer conflictRemind = new StringBuffer();
					conflictRemind.append("您所选择的会议室资源 ");
					conflictRemind.append(request.getParameter("resName"));
					conflictRemind.append(" 在当前时间段有冲突，请选择其他会议室资源!");
					request.setAttribute("conflictRemind", conflictRemind
							.toString());
				}
			} else {
				kmMeetingMainForm.setFdOtherHoldPlace(request
						.getParameter("resId"));
			}

		}
		kmMeetingMainForm.setFdTemplateId(templateId);
		kmMeetingMainForm.setFdTemplateName(templateName);

		kmMeetingMainForm.setDocCreatorId(UserUtil.getUser().getFdId()
				.toString());
		kmMeetingMainForm.setDocCreatorName(UserUtil.getUserName(request));

		// Template values are copied after the room step, so a template hold place overwrites a
		// room chosen from the request.
		kmMeetingMainForm.setDocSubject(kmMeetingTemplate.getDocSubject());
		if (kmMeetingTemplate.getFdHoldPlace() != null) {
			kmMeetingMainForm
					.setFdHoldPlaceId(kmMeetingTemplate.getFdHoldPlace()
							.getFdId().toString());
			kmMeetingMainForm.setFdOtherHoldPlace(kmMeetingTemplate
					.getFdOtherHoldPlace());
		}
		// joinProperty returns the ids and the names as two ";"-joined strings, in that order.
		if (!ArrayUtil.isEmpty(kmMeetingTemplate.getFdResourceInfos())) {
			String[] strIdsNames = ArrayUtil.joinProperty(kmMeetingTemplate
					.getFdResourceInfos(), "fdId:fdName", ";");
			kmMeetingMainForm.setFdResourceInfoIds(strIdsNames[0]);
			kmMeetingMainForm.setFdResourceInfoNames(strIdsNames[1]);
		}
		if (kmMeetingTemplate.getFdEmcee() != null) {
			kmMeetingMainForm.setFdEmceeId(kmMeetingTemplate.getFdEmcee()
					.getFdId().toString());
			kmMeetingMainForm.setFdEmceeName(kmMeetingTemplate.getFdEmcee()
					.getFdName());
		}
		kmMeetingMainForm
				.setFdOtherEmcee(kmMeetingTemplate.getFdOtherEmcee());
		kmMeetingMainForm.setDocContent(kmMeetingTemplate.getDocContent());
		if (kmMeetingTemplate.getFdHost() != null) {
			kmMeetingMainForm.setFdHostId(kmMeetingTemplate.getFdHost()
					.getFdId().toString());
			kmMeetingMainForm.setFdHostName(kmMeetingTemplate.getFdHost()
					.getFdName());
		}
		kmMeetingMainForm.setFdOtherHost(kmMeetingTemplate.getFdOtherHost());
		kmMeetingMainForm.setDocContent(kmMeetingTemplate.getDocContent());

		if (kmMeetingTemplate.getFdTmpAttends() != null
				&& !kmMeetingTemplate.getFdTmpAttends().isEmpty()) {
			String[] strIdsNames = ArrayUtil.joinProperty(kmMeetingTemplate
					.getFdTmpAttends(), "fdId:fdName", ";");
			kmMeetingMainForm.setFdKmMeetingMainAttendPersonIds(strIdsNames[0]);
			kmMeetingMainForm
					.setFdKmMeetingMainAttendPersonNames(strIdsNames[1]);
		}
		kmMeetingMainForm.setFdOtherAttendPerson(kmMeetingTemplate
				.getFdOtherAttendPerson());
		// The template's other readers fill the other-reader fields here. The fdOtherReaders block
		// further down writes the same fields, so when both lists are non-empty the later one
		// wins.
		if (kmMeetingTemplate.getAuthOtherReaders() != null
				&& !kmMeetingTemplate.getAuthOtherReaders().isEmpty()) {
			String[] strIdsNames = ArrayUtil.joinProperty(kmMeetingTemplate
					.getAuthOtherReaders(), "fdId:fdName", ";");
			kmMeetingMainForm
					.setFdKmMeetingMainOtherReaderIds(strIdsNames[0]);
			kmMeetingMainForm
					.setFdKmMeetingMainOtherReaderNames(strIdsNames[1]);
		}

		// The summary input person is copied only when the template requires a summary;
		// getFdIsNeedSummary is unboxed here, so it must not be null.
		if (kmMeetingTemplate.getFdIsNeedSummary()
				&& kmMeetingTemplate.getFdSummaryInputPerson() != null) {
			kmMeetingMainForm.setFdSummaryInputPersonId(kmMeetingTemplate
					.getFdSummaryInputPerson().getFdId().toString());
			kmMeetingMainForm.setFdSummaryInputPersonName(kmMeetingTemplate
					.getFdSummaryInputPerson().getFdName());
		}

		if (kmMeetingTemplate.getDocProperties() != null
				&& !kmMeetingTemplate.getDocProperties().isEmpty()) {
			String[] strIdsNames = ArrayUtil.joinProperty(kmMeetingTemplate
					.getDocProperties(), "fdId:fdName", ";");
			kmMeetingMainForm.setDocPropertyIds(strIdsNames[0]);
			kmMeetingMainForm.setDocPropertyNames(strIdsNames[1]);
		}
		if (kmMeetingTemplate.getDocPosts() != null
				&& !kmMeetingTemplate.getDocPosts().isEmpty()) {
			String[] strIdsNames = ArrayUtil.joinProperty(kmMeetingTemplate
					.getDocPosts(), "fdId:fdName", ";");
			kmMeetingMainForm.setDocPostIds(strIdsNames[0]);
			kmMeetingMainForm.setDocPostNames(strIdsNames[1]);
		}

		if (kmMeetingTemplate.getFdOtherReaders() != null
				&& !kmMeetingTemplate.getFdOtherReaders().isEmpty()) {
			String[] strIdsNames = ArrayUtil.joinProperty(kmMeetingTemplate
					.getFdOtherReaders(), "fdId:fdName", ";");
			kmMeetingMainForm
					.setFdKmMeetingMainOtherReaderIds(strIdsNames[0]);
			kmMeetingMainForm
					.setFdKmMeetingMainOtherReaderNames(strIdsNames[1]);
		}
		kmMeetingMainForm.setFdRemark(kmMeetingTemplate.getFdRemark());
		// The new meeting starts with every process flag set to "false".
		kmMeetingMainForm.setFdHurrySummary("false");
		kmMeetingMainForm.setFdSummaryFlag("false");
		kmMeetingMainForm.setFdExcuteFlag("false");
		kmMeetingMainForm.setFdChangeMeetingFlag("false");
		kmMeetingMainForm.setFdSourceContinue("false");
		kmMeetingMainForm.setFdIsNeedSummaryFlag(kmMeetingTemplate
				.getFdIsNeedSummary().toString());

		// 拷贝其余模板配置信息（权限等）
		getDispatchCoreService().initFormSetting(kmMeetingMainForm,
				"mainMeeting", kmMeetingTemplate, "mainMeeting",
				new RequestContext(request));

		return kmMeetingMainForm;
	}
    
	/**
	 * Answers an AJAX check of whether the room is busy in the posted time span, writing JSON
	 * instead of forwarding. res starts as true (busy) and becomes false only when checkResource
	 * succeeds. Any exception, including the one a non-POST request throws, therefore reports a
	 * conflict. Example: a free room yields {"value":"'false'"}.
	 */
	public ActionForward checkIfConflict(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-save", true, getClass());
		KmssMessages messages = new KmssMessages();
		boolean res = true;// 默认true,有冲突
		try {
			if (!request.getMethod().equals("POST"))
				throw new UnexpectedRequestException();

			String fdHoldDate = request.getParameter("fdHoldDate");
			String fdHoldTime = request.getParameter("fdHoldTime");
			String fdFinishDate = request.getParameter("fdFinishDate");
			String fdFinishTime = request.getParameter("fdFinishTime");
			String fdHoldPlaceId = request.getParameter("fdHoldPlaceId");
			
			if(this.checkResource(request, fdHoldPlaceId, fdHoldDate, fdFinishDate, fdHoldTime, fdFinishTime)){
				res = false;// 无冲突
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}
		// The return page is saved even though the client only reads the JSON body.
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1).save(request);
		TimeCounter.logCurrentTime("Action-save", false, getClass());
		JSONObject json=new JSONObject();
		// The boolean is wrapped in single quotes inside a JSON string, so clients compare against
		// "'true'" or "'false'".
		json.put("value", "'"+res+"'");
		response.getWriter().append(json.toString());
		response.getWriter().flush();
		response.getWriter().close();
		// Returning null ends the request after the written body, with no forward.
		return null;
	}   
	/**
	 * 判断所选择会议室资源在指定时间段内是否空闲，无冲突时返回true
	 */
	private boolean checkResource(HttpServletRequest request, String resId,
			String startDate, String endDate, String startTime, String endTime)
			throws HibernateException, Exception {
		// Start and end are turned into date-time numbers. A booking conflicts when it starts
		// before the new end and ends after the new start, so bookings that only touch do not
		// conflict. Example: an existing booking from 9 to 10 and a request from 10 to 11 give
		// 9<11 but not 10>10, so there is no conflict.
		long bTime = DateUtil.getDateTimeNumber(DateUtil.convertStringToDate(
				startDate, "date", null), DateUtil.convertStringToDate(startTime, "time", null));
		long eTime = DateUtil.getDateTimeNumber(DateUtil.convertStringToDate(
				endDate, "date", null), DateUtil.convertStringToDate(endTime, "time", null));
		// The two bounds are computed numbers written into the HQL text; only resId is bound as a
		// parameter.
		String hql = " select kmMeetingresMain from KmMeetingresMain kmMeetingresMain";
		hql += " where kmMeetingresMain.fdResourceInfo.fdId=:resId";
		hql += " and (";
		hql += "kmMeetingresMain.hbmStartDate+kmMeetingresMain.hbmStartTime<" + eTime;
		hql += " and kmMeetingresMain.hbmFinishDate+kmMeetingresMain.hbmFinishTime>" + bTime;
		hql += ")";
		// Builds an IN list from the config flags: unDraw adds 30, draw adds 31 and unApprove adds
		// 20. Each value has a leading comma, which substring(1) removes. When no flag is "true"
		// no status filter is added and bookings in every status count.
		String status = "";
		KmMeetingresConfig kmMeetingresConfig = new KmMeetingresConfig();
		if ("true".equals(kmMeetingresConfig.getUnDraw())) {
			status += ",'30'";
		}
		if ("true".equals(kmMeetingresConfig.getDraw())) {
			status += ",'31'";
		}
		if ("true".equals(kmMeetingresConfig.getUnApprove())) {
			status += ",'20'";
		}
		if (StringUtil.isNotNull(status))
			hql += " and kmMeetingresMain.docStatus in("+ status.substring(1) + ")";

		List<KmMeetingresMain> list = getServiceImp(request).getBaseDao().getHibernateSession().createQuery(hql)
				.setParameter("resId", resId).list();
		// Returns true (free) only when no overlapping booking was found.
		if (list.size() > 0)
			return false;
		return true;
	}
	
	/**
	 * 获取模板路径(多级模板的目录)
	 * 
	 * @param kmMeetingTemplate
	 * @return
	 */
	private String getTemplatePath(KmMeetingTemplate kmMeetingTemplate) {
		// Prepends each ancestor category name and then appends the category and template names.
		// Example: template Standup in category Weekly under Admin under Company gives "Admin/",
		// then "Company/Admin/", and finally "Company/Admin/Weekly/Standup". A null template gives
		// an empty string; the template's category must not be null.
		String templatePath = "";
		if (kmMeetingTemplate != null) {
			SysCategoryMain sysCategoryMain = kmMeetingTemplate
					.getDocCategory();
			SysCategoryBaseModel sysCategoryBaseModel = (SysCategoryBaseModel) sysCategoryMain
					.getFdParent();
			if (sysCategoryBaseModel != null) {
				do {
					templatePath = sysCategoryBaseModel.getFdName() + "/"
							+ templatePath;
					sysCategoryBaseModel = (SysCategoryBaseModel) sysCategoryBaseModel
							.getFdParent();
				} while (sysCategoryBaseModel != null);
				templatePath += (sysCategoryMain.getFdName() + "/" + kmMeetingTemplate
						.getFdName());
			} else {
				templatePath = sysCategoryMain.getFdName() + "/"
						+ kmMeetingTemplate.getFdName();
			}
		}
		return templatePath;
	}

	/**
	 * Loads the meeting, its attendees, its non-attendees, the replies of type "05" and all
	 * replies (the null type) into request attributes for the details page. The meeting id comes
	 * from fdMeetingId, not fdId.
	 */
	public ActionForward meetingRevertDetails(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		String fdId = request.getParameter("fdMeetingId");
		try {
			request.setAttribute("meetingMain", getServiceImp(
					request).getKmMeetingMain(fdId));
			request.setAttribute("attend", getServiceImp(
					request).getAttendMeetingPerson(fdId));
			request.setAttribute("notattend", getServiceImp(
					request).getNoAttendMeetingPerson(fdId));
			request.setAttribute("otherRemarkDetails", getServiceImp(
					request).getMeetingRevertByMeetingId(fdId, "05"));
			request.setAttribute("loglist", getServiceImp(
					request).getMeetingRevertByMeetingId(fdId, null));
		} catch (Exception e) {
			messages.addError(e);
		}

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("meetingRevertDetails", mapping, form,
					request, response);
		}
	}

	/**
	 * Opens an existing meeting for change. The meeting's room booking is removed, the form is
	 * loaded again and marked as a change with status 10, template settings are applied again and
	 * the current user becomes the draft identity. Without fdId the handler only forwards to the
	 * edit page with the form it was given.
	 */
	public ActionForward changeMeeting(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-changeMeeting", true, getClass());
		KmMeetingMainForm kmMeetingMainForm = (KmMeetingMainForm) form;
		KmssMessages messages = new KmssMessages();
		if (StringUtil.isNotNull(request.getParameter("fdId"))) {
			KmMeetingMain kmMeetingMain = (KmMeetingMain) getServiceImp(
					request).findByPrimaryKey(request.getParameter("fdId"));
			// This call runs before and outside the try block. Its exceptions propagate instead of
			// becoming messages, and the booking is removed before the form load is attempted.
			getServiceImp(request)
					.deleteMeetingresMain(kmMeetingMain);
			try {
				loadActionForm(mapping, kmMeetingMainForm, request, response);
				kmMeetingMainForm.setFdChangeMeetingFlag("true");
				kmMeetingMainForm.setDocStatus("10");

				// 拷贝其余模板配置信息（权限等）
				getDispatchCoreService().initFormSetting(kmMeetingMainForm,
						"mainMeeting", kmMeetingMain.getFdMeetingTemplate(),
						"mainMeeting", new RequestContext(request));

				// The workflow part of the form takes the current user's id and name as the
				// drafter of the changed meeting.
				SysWfBusinessForm sysWfBusinessForm = kmMeetingMainForm
						.getSysWfBusinessForm();
				sysWfBusinessForm.setDraftIdentityID(UserUtil.getKMSSUser(
						request).getUserId());
				sysWfBusinessForm.setDraftIdentityName(UserUtil.getKMSSUser(
						request).getUserName());
				kmMeetingMainForm.setSysWfBusinessForm(sysWfBusinessForm);
			} catch (Exception e) {
				messages.addError(e);
			}
			TimeCounter.logCurrentTime("Action-changeMeeting", false,
					getClass());
			if (messages.hasError()) {
				KmssReturnPage.getInstance(request).addMessages(messages)
						.addButton(0).save(request);
				return getActionForward("failure", mapping, form, request,
						response);
			}
		}
		return getActionForward("edit", mapping, form, request, response);
	}

    /**
     * Stores the notice option chosen on the publish page and adds the meeting. For a draft
     * (status 10) a back button is added that points to editing the new id. On error the edit page
     * is shown again with the messages.
     */
    @Override
	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		KmssMessages messages = new KmssMessages();
		try {
			KmMeetingMainForm kmMeetingMainForm = (KmMeetingMainForm) form;
			String fdNotifyflag = request.getParameter("fdNotifyflag");
			kmMeetingMainForm.setFdNotifyflag(fdNotifyflag);// 设置发布页面选定的通知方式
			String fdId = getServiceImp(request).add(kmMeetingMainForm,
					new RequestContext(request));
			if ("10".equals(kmMeetingMainForm.getDocStatus())) {
				KmssReturnPage.getInstance(request).addMessages(messages)
						.addButton("button.back",
								"kmMeetingMain.do?method=edit&fdId=" + fdId,
								false).save(request);
			}
		} catch (Exception e) {
			messages.addError(e);
		}

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(
					request);
			return getActionForward("edit", mapping, form, request, response);
		} else {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return getActionForward("success", mapping, form, request, response);
		}
	}

	/**
	 * Lists meetings for the calendar page, one page at a time. A non-numeric pageno or rowsize
	 * throws, which turns into a failure page. An orderby that HQLUtil.isPropertyList rejects is
	 * dropped, and ordertype=down adds " desc" to a valid one.
	 */
	public ActionForward listCalendar(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-listCalendar", true, getClass());
		KmssMessages messages = new KmssMessages();

		try {
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String orderby = request.getParameter("orderby");
			String ordertype = request.getParameter("ordertype");

			boolean isReserve = false;
			if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
				isReserve = true;
			}
			int pageno = 0;
			int rowsize = 0;

			if (s_pageno != null && s_pageno.length() > 0) {
				pageno = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			if (orderby != null && !HQLUtil.isPropertyList(orderby)) {
				orderby = null;
			}
			if (isReserve && orderby != null) {
				orderby = orderby + " desc";
			}
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setOrderBy(orderby);
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);
			// The where block comes from the calendar helper, which can bind hbmHoldDate on the
			// same HQLInfo.
			hqlInfo.setWhereBlock(getCalendarFindPageWhereBlock(request,
					hqlInfo));
			hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo
					.getOrderBy()));

			Page page = getServiceImp(request).findPage(hqlInfo);

			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-listCalendar", false, getClass());

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("listCalendar", mapping, form, request,
					response);
		}
	}

	/**
	 * Lists the meeting rooms for the calendar: resources marked 1 whose abandon flag is null or
	 * 1, sorted by order and then name, with the area check enabled. Exceptions from the query
	 * propagate rather than becoming messages. The calendar type from the resource config is also
	 * passed to the page.
	 */
	public ActionForward meetingCalendar(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-listCalendar", true, getClass());
		KmssMessages messages = new KmssMessages();
		HQLInfo hql = new HQLInfo();
		hql.setModelName(KmMeetingresInfo.class.getName());
		hql
				.setWhereBlock("kmMeetingresInfo.fdMeetingResource = 1 and (kmMeetingresInfo.fdIsAbandon = null or  kmMeetingresInfo.fdIsAbandon = 1)");
		hql.setOrderBy("kmMeetingresInfo.fdOrder,kmMeetingresInfo.fdName");
		hql.setFromBlock("KmMeetingresInfo kmMeetingresInfo");
		hql.setCheckParam(SysAuthConstant.CheckType.AreaCheck,
				SysAuthConstant.AreaCheck.YES);

		List<KmMeetingresInfo> meetingInfoList = getServiceImp(request).findList(
				hql);
		request.setAttribute("meetingInfoList", meetingInfoList);
		TimeCounter.logCurrentTime("Action-listCalendar", false, getClass());

		KmMeetingresConfig config = new KmMeetingresConfig();
		request.setAttribute("calendarType", config.getCalendarType());

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("meetingCalendar", mapping, form, request,
					response);
		}
	}

	/*
	 * 编译查找calendar的where查询模块
	 */
	private String getCalendarFindPageWhereBlock(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// Starts from the inherited list filter and, when a date parameter is given, adds an exact
		// match on the hold date. The date is parsed with the date.format.date resource pattern
		// and compared as a date number. An empty base becomes "1=1" so the added clause can start
		// with " and ".
		String whereBlock = getFindPageWhereBlock(request);
		String date = request.getParameter("date");
		if (!StringUtil.isNull(date)) {
			Date selectDate = DateUtil.convertStringToDate(date, ResourceUtil
					.getString("date.format.date"));
			if (StringUtil.isNull(whereBlock)) {
				whereBlock = "1=1";
			}
			whereBlock += " and kmMeetingMain.hbmHoldDate = :hbmHoldDate ";
			hqlInfo.setParameter("hbmHoldDate", new Long(DateUtil
					.getDateNumber(selectDate)));
		}
		return whereBlock;
	}

	/**
	 * A missing showType or "day" shows day mode, with counts for today, tomorrow and the day
	 * after; any other value shows week mode, with three weekly spans and their counts.
	 */
	public ActionForward showPortalHome(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		String tomorrowStr, after2DayStr, todayStr;
		Calendar now = Calendar.getInstance();
		String showType = request.getParameter("showType");
		if (StringUtil.isNull(showType) || showType.equals("day")) {

			request.setAttribute("listType", "1");// 以天显示形式列出会议时用
			// The date strings are built by hand with the month unpadded. The day gets a leading
			// zero only when the result stays below 10. Example: month 3, day 8 gives "-3-08",
			// "-3-09" and "-3-10" for today, tomorrow and the day after.
			int today = now.get(Calendar.DAY_OF_MONTH);
			tomorrowStr = now.get(Calendar.YEAR) + "-"
					+ (now.get(Calendar.MONTH) + 1) + "-"
					+ (today < 9 ? "0" : "") + (today + 1);
			after2DayStr = now.get(Calendar.YEAR) + "-"
					+ (now.get(Calendar.MONTH) + 1) + "-"
					+ (today < 8 ? "0" : "") + (today + 2);
			todayStr = now.get(Calendar.YEAR) + "-"
					+ (now.get(Calendar.MONTH) + 1) + "-"
					+ (today < 10 ? "0" : "") + today;

			request.setAttribute("today_Date", todayStr);
			request.setAttribute("tomorrow_Date", tomorrowStr);
			request.setAttribute("after2Day_Date", after2DayStr);

			request.setAttribute("todayMeetingNum",
					getCurrentDateHoldingMeetingNumByDay(this.TODAY, request));
			request.setAttribute("tomorrowMeetingNum",
					getCurrentDateHoldingMeetingNumByDay(this.TOMORROW,
							request));
			request.setAttribute("after2dayMeetingNum",
					getCurrentDateHoldingMeetingNumByDay(this.AFTER2DAY,
							request));

		} else {
			request.setAttribute("listType", "7"); // 以周显示形式列出会议时用
			// Week labels are the start dates of the current, next and following spans, from
			// getNextMonday with 0, 1 and 2.
			request.setAttribute("thisWeekStr", getNextMonday(0));
			request.setAttribute("nextWeekStr", getNextMonday(1));
			request.setAttribute("next2WeekStr", getNextMonday(2));

			request.setAttribute("thisWeekMeetingNum",
					getRangeDateHoldingMeetingNum(this.TODAY, request));
			request.setAttribute("nextWeekMeetingNum",
					getRangeDateHoldingMeetingNum(this.TOMORROW, request));
			request.setAttribute("next2WeekMeetingNum",
					getRangeDateHoldingMeetingNum(this.AFTER2DAY, request));

		}
		return getActionForward("showPortalHome", mapping, form, request,
				response);
	}

	/**
	 * Counts published meetings (status starting with 3) in the seven-day span weeks ahead where
	 * the current user is emcee or host, or appears through the subquery as attendee or summary
	 * input person. The span runs from getNextMonday(weeks) to getNextSunday(weeks), both ends
	 * inclusive. The whole list is loaded and its size is returned, or 0 when the list is null.
	 */
	private int getRangeDateHoldingMeetingNum(int weeks,
			HttpServletRequest request) throws Exception {
		int rtnVal = 0;
		String currentUserId = UserUtil.getUser().getFdId();

		String whereBlock = "";

		/** ************在指定的一周内，当前用户参加（或能访问）的会议************ */
		whereBlock = "(kmMeetingMain.fdEmcee.fdId=:currentUserId or "
				+ "kmMeetingMain.fdHost.fdId=:currentUserId or "
		+ "kmMeetingMain.fdId in (select kmMeetingMain from KmMeetingMain where "
				+ "(kmMeetingMain.fdKmMeetingMainAttendPerson.fdId=:currentUserId"
				+ " or kmMeetingMain.fdSummaryInputPerson.fdId=:currentUserId)))";
		whereBlock += " and ( kmMeetingMain.hbmHoldDate >= :hbmHoldDate1 "
				+ " and kmMeetingMain.hbmHoldDate <= :hbmHoldDate2 )";
		whereBlock += " and kmMeetingMain.docStatus like '3%'";

		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("currentUserId", currentUserId);
		hqlInfo.setParameter("hbmHoldDate1", new Long(DateUtil
				.getDateNumber(DateUtil.convertStringToDate(
						getNextMonday(weeks), ResourceUtil
								.getString("date.format.date")))));
		hqlInfo.setParameter("hbmHoldDate2", new Long(DateUtil
				.getDateNumber(DateUtil.convertStringToDate(
						getNextSunday(weeks), ResourceUtil
								.getString("date.format.date")))));

		List<KmMeetingMain> holdingMeetingList = getServiceImp(request).findList(
				hqlInfo);
		if (holdingMeetingList != null) {
			rtnVal = holdingMeetingList.size();
		}

		return rtnVal;
	}

	// 计算 当前日期 离 星期一 差多少天
	private int getMondayPlus() {
		// Returns 0 when DAY_OF_WEEK is 1 and 1 - DAY_OF_WEEK otherwise. Example: a Wednesday (4)
		// gives -3, which points back to the Sunday that starts the current Calendar week.
		Calendar cd = Calendar.getInstance();
		int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK);
		if (dayOfWeek == 1) {
			return 0;
		}
		return 1 - dayOfWeek;
	}

	/**
	 * Shifts today by getMondayPlus() plus 7 days for each week and formats the result with the
	 * date.format.date pattern. Example: on a Wednesday with weeks 1 the shift is -3+7=4 days.
	 */
	public String getNextMonday(int weeks) {
		int mondayPlus = this.getMondayPlus();
		GregorianCalendar currentDate = new GregorianCalendar();
		currentDate.add(GregorianCalendar.DATE, mondayPlus + 7 * weeks);
		Date monday = currentDate.getTime();

		SimpleDateFormat sdf = new SimpleDateFormat(ResourceUtil
				.getString("date.format.date"));
		return sdf.format(monday);

	}

	/**
	 * Returns the date six days after getNextMonday(weeks), so the pair spans seven days. Example:
	 * on a Wednesday with weeks 0 the shift is -3+6=3 days.
	 */
	public String getNextSunday(int weeks) {
		int mondayPlus = this.getMondayPlus();
		GregorianCalendar currentDate = new GregorianCalendar();
		currentDate.add(GregorianCalendar.DATE, mondayPlus + 7 * weeks + 6);
		Date sunday = currentDate.getTime();

		SimpleDateFormat sdf = new SimpleDateFormat(ResourceUtil
				.getString("date.format.date"));
		return sdf.format(sunday);
	}

	/*
	 * 返回当前日期（本日、明日、后日）参加（或能访问）的会议数量
	 */
	private int getCurrentDateHoldingMeetingNumByDay(int delay,
			HttpServletRequest request) throws Exception {
		// Picks the begin and end day strings from the offset. Tomorrow is day+1 to day+2, the day
		// after is day+2 to day+3, and any other value, including TODAY, is day to day+1. The
		// strings are parsed with the date.format.date pattern. The method returns the size of the
		// list findList gives back for the HQLInfo, or 0 when the list is null.
		int rtnVal = 0;
		Calendar now = Calendar.getInstance();
		int today = now.get(Calendar.DAY_OF_MONTH);
		String beginDateStr;
		String endDateStr;
		switch (delay) {

		case TOMORROW: // 明日
			beginDateStr = now.get(Calendar.YEAR) + "-"
					+ (now.get(Calendar.MONTH) + 1) + "-" + (today + 1);
			endDateStr = now.get(Calendar.YEAR) + "-"
					+ (now.get(Calendar.MONTH) + 1) + "-" + (today + 2);
			break;

		case AFTER2DAY: // 后日
			beginDateStr = now.get(Calendar.YEAR) + "-"
					+ (now.get(Calendar.MONTH) + 1) + "-" + (today + 2);
			endDateStr = now.get(Calendar.YEAR) + "-"
					+ (now.get(Calendar.MONTH) + 1) + "-" + (today + 3);
			break;

		default: // 本日
			beginDateStr = now.get(Calendar.YEAR) + "-"
					+ (now.get(Calendar.MONTH) + 1) + "-" + today;
			endDateStr = now.get(Calendar.YEAR) + "-"
					+ (now.get(Calendar.MONTH) + 1) + "-" + (today + 1);
			break;
		}
		String currentUserId = UserUtil.getUser().getFdId();

		String whereBlock = "";

		Date beginDate = DateUtil.convertStringToDate(beginDateStr,
				ResourceUtil.getString("date.format.date"));
		Date endDate = DateUtil.convertStringToDate(endDateStr, ResourceUtil
				.getString("date.format.date"));

		/** ************在一年的某一天，当前用户参加（或能访问）的会议************ */
		whereBlock = "(kmMeetingMain.fdEmcee.fdId=:currentUserId or "
				+ "kmMeetingMain.fdHost.fdId=:currentUserId or "
		+ "kmMeetingMain.fdId in (select kmMeetingMain from KmMeetingMain where "
				+ "(kmMeetingMain.fdKmMeetingMainAttendPerson.fdId=:currentUserId"
				+ " or kmMeetingMain.fdSummaryInputPerson.fdId=:currentUserId)))";
		whereBlock += " and ( kmMeetingMain.hbmHoldDate >= :hbmHoldDate1 "
				+ " and kmMeetingMain.hbmHoldDate < :hbmHoldDate2 )";
		whereBlock += " and kmMeetingMain.docStatus like '3%'";

		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setParameter("currentUserId", currentUserId);
		hqlInfo.setParameter("hbmHoldDate1", new Long(DateUtil
				.getDateNumber(beginDate)));
		hqlInfo.setParameter("hbmHoldDate2", new Long(DateUtil
				.getDateNumber(endDate)));

		List<KmMeetingMain> holdingMeetingList = getServiceImp(request).findList(
				hqlInfo);
		if (holdingMeetingList != null) {
			rtnVal = holdingMeetingList.size();
		}

		return rtnVal;
	}

	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		form.reset(mapping, request);
		KmMeetingMainForm rtnForm = null;
		String id = request.getParameter("fdId");
		if (!StringUtil.isNull(id)) {
			KmMeetingMain model = (KmMeetingMain) getServiceImp(request)
					.findByPrimaryKey(id, null, true);
			if (model != null) {
				rtnForm = (KmMeetingMainForm) getServiceImp(request)
						.convertModelToForm((IExtendForm) form, model,
								new RequestContext(request));
				boolean isDeadLine = checkTheMeetingIsDeadLine(model);
				if (isDeadLine) {
					rtnForm.setFdEndingMeetingFlag(String.valueOf(isDeadLine));
					if(!"true".equalsIgnoreCase(rtnForm.getFdCleanTodoFlag()))
						 getServiceImp(request)
							.deleteExpiredTodo();
				} else {
					request
							.setAttribute(
									"isAttendFlag",
									getServiceImp(request)
											.checkAttendPerson(id,
													UserUtil.getUser()
															.getFdId()));
					List list = new ArrayList();
					if (model.getFdHost() != null) {
						list.add(model.getFdHost());
					}
					if (model.getFdSummaryInputPerson() != null) {
						list.add(model.getFdSummaryInputPerson());
					}
					if (model.getFdKmMeetingMainAttendPerson() != null) {
						// The attendees are expanded to persons and merged with the host and
						// summary person; the combined list is then expanded once more before the
						// membership test.
						ArrayUtil
								.concatTwoList(
										getOrgService(request).expandToPerson(
												model
														.getFdKmMeetingMainAttendPerson()),
										list);
					}
					List personList = getOrgService(request).expandToPerson(
							list);

					if (personList.contains(UserUtil.getUser())) {
						request.setAttribute("showAttendButton", "1");
					}
				}
			}
		}
		if (rtnForm == null) {
			throw new NoRecordException();
		}else{
			// The stored template name is replaced by the full category path for display.
			String templateId = rtnForm.getFdTemplateId();
			if(StringUtil.isNotNull(templateId)){
				KmMeetingTemplate kmMeetingTemplate = getServiceImp(request).getKmMeetingTemplateModel(templateId);
				if(kmMeetingTemplate != null ){
					rtnForm.setFdTemplateName(getTemplatePath(kmMeetingTemplate));
				}
			}
		}
		request.setAttribute(getFormName(rtnForm, request), rtnForm);
	}

	/**
	 * A meeting counts as ended only when the current date-time number is strictly greater than
	 * its finish number; at the exact finish moment it is still open.
	 */
	private boolean checkTheMeetingIsDeadLine(KmMeetingMain model) {
		long currentDateTime = DateUtil.getDateTimeNumber(new Date(), new Date());
		long finishedDateTime = DateUtil.getDateTimeNumber(model
				.getFdFinishDate(), model.getFdFinishTime());
		if (currentDateTime > finishedDateTime) {
			return true;
		}
		return false;
	}

    /**
     * Fills two index-aligned lists on the form: titles and ";"-joined attendee names. Entries for
     * the document's own organization come first, then one entry for each other organization of
     * the attendees.
     */
    @SuppressWarnings("unused")
	private void getSortedAttendPersonsByOrg(KmMeetingMain model,
			KmMeetingMainForm form) throws Exception {
		List titleList = new ArrayList();
		List personList = new ArrayList();
		SysOrgElement docOrg = this.getCurrentOrg(model.getDocDept());
		this.generateSameOrganizationTitleAndPerson(titleList, personList,
				docOrg, model.getFdKmMeetingMainAttendPerson());

		List<SysOrgElement> otherOrgList = this.getOrgList(model
				.getFdKmMeetingMainAttendPerson(), docOrg);
		this.generateOtherOrganizationTitleAndPerson(titleList, personList,
				otherOrgList, model.getFdKmMeetingMainAttendPerson());

		form.setFdAttendPersonTitles(titleList);
		form.setFdAttendPersonNames(personList);

	}

	/**
	 * For each other organization, if attendees sit in departments under it, the names from all
	 * those departments are joined into one entry titled with the organization name. Otherwise the
	 * entry lists the attendees whose parent organization is that one.
	 */
	private void generateOtherOrganizationTitleAndPerson(List titleList,
			List personList, List<SysOrgElement> otherOrgList, List attendPersonList)
			throws Exception {
		for (int i = 0; i < otherOrgList.size(); i++) {
			SysOrgElement orgObj = otherOrgList.get(i);
			List<SysOrgElement> deptList = this.getDeptList(attendPersonList, orgObj);
			if (deptList != null && !deptList.isEmpty()) {
				String attendPersons = "";
				for (int j = 0; j < deptList.size(); j++) {
					SysOrgElement deptObj = deptList.get(j);
					attendPersons += this.filterAttendMeetingPerson(
							attendPersonList, deptObj, null);
				}
				titleList.add(orgObj.getFdName());
				personList.add(attendPersons);
			} else {
				titleList.add(orgObj.getFdName());
				personList.add(this.filterAttendMeetingPerson(attendPersonList,
						null, orgObj));
			}
		}
	}

	/**
	 * Makes one entry for each department under the document's organization that holds attendees.
	 * With no such department, makes a single entry for the organization itself.
	 */
	private void generateSameOrganizationTitleAndPerson(List titleList,
			List personList, SysOrgElement docOrg, List attendPersonList)
			throws Exception {
		List<SysOrgElement> deptList = this.getDeptList(attendPersonList, docOrg);
		if (deptList != null && !deptList.isEmpty()) {
			for (int i = 0; i < deptList.size(); i++) {
				SysOrgElement deptObj = deptList.get(i);
				titleList.add(deptObj.getFdName());
				personList.add(this.filterAttendMeetingPerson(attendPersonList,
						deptObj, null));
			}
		} else {
			titleList.add(docOrg.getFdName());
			personList.add(this.filterAttendMeetingPerson(attendPersonList,
					null, docOrg));
		}
	}

	/**
	 * Finds distinct elements with fdOrgType 2 that have any listed person as a child, ordered by
	 * fdOrder. When orgObj is given, the result is limited to elements whose hierarchy id starts
	 * with orgObj's. The person ids are written into the HQL through buildModelIds.
	 */
	private List<SysOrgElement> getDeptList(List personList, SysOrgElement orgObj)
			throws Exception {
		new HashMap();
		List deptList = new ArrayList();
		String whereBlock = "sysOrgElement.hbmChildren.fdId in ("
				+ HQLUtil.buildModelIds(personList) + ")";
		whereBlock += " and sysOrgElement.fdOrgType=" + 2;
		if (orgObj != null) {
			whereBlock += " and sysOrgElement.fdHierarchyId like '"
					+ orgObj.getFdHierarchyId() + "%'";
		}
		String orderBy = "sysOrgElement.fdOrder";
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy(orderBy);
		hqlInfo.setDistinctType(1);
		deptList = getSysOrgElementService().findList(hqlInfo);
		return deptList;
	}

	/**
	 * Gathers each person's organization, falling back to the parent's organization and then to
	 * the top organization. The map works as a seen-set, so each organization is kept once and
	 * docOrg is left out. The result is queried again so it comes back sorted by fdOrder; an empty
	 * list skips that query.
	 */
	private List<SysOrgElement> getOrgList(List personList, SysOrgElement docOrg)
			throws Exception {
		Map filterMap = new HashMap();
		if (docOrg != null) {
			filterMap.put(docOrg.getFdId(), docOrg.getFdId());
		}
		List orgList = new ArrayList();

		for (int i = 0; i < personList.size(); i++) {
			SysOrgElement personObj = (SysOrgElement) personList.get(i);
			SysOrgElement orgObj = personObj.getHbmParentOrg();
			if (orgObj == null) {
				orgObj = personObj.getHbmParent().getHbmParentOrg();
				if (orgObj == null) {
					orgObj = this.getTopOrg();
				}
			}
			// A null organization id is still recorded in the map, so the lookup for it happens
			// only once, and a null organization is never added to the list.
			String orgId = orgObj != null ? orgObj.getFdId() : null;
			if (!filterMap.containsKey(orgId)) {
				filterMap.put(orgId, orgId);
				if (orgObj != null)
					orgList.add(orgObj);
			}

		}
		if (!orgList.isEmpty()) {
			String whereBlock = "sysOrgElement.fdId in ("
					+ HQLUtil.buildModelIds(orgList) + ")";
			String orderBy = "sysOrgElement.fdOrder";
			orgList = getSysOrgElementService().findList(whereBlock,
					orderBy);
		}
		return orgList;
	}

	/**
	 * Returns the first element with fdOrgType 1, sorted by order and then hierarchy id, or null
	 * when there is none.
	 */
	private SysOrgElement getTopOrg() throws Exception {
		SysOrgElement rtnObj = null;

		String whereBlock = "sysOrgElement.fdOrgType=1";
		String orderBy = "sysOrgElement.fdOrder, sysOrgElement.fdHierarchyId";
		List orgList = getSysOrgElementService().findList(whereBlock,
				orderBy);
		if (orgList != null && !orgList.isEmpty()) {
			rtnObj = (SysOrgElement) orgList.get(0);
		}

		return rtnObj;
	}

	/**
	 * Takes the children of docDept that have fdOrgType 8 and returns the parent organization of
	 * the first child that has one, or null. docDept must not be null.
	 */
	private SysOrgElement getCurrentOrg(SysOrgElement docDept) throws Exception {
		SysOrgElement rtnObj = null;
		String whereBlock = "sysOrgElement.hbmParent.fdId=:deptId and sysOrgElement.fdOrgType=:fdOrgType";
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("deptId", docDept.getFdId());
		hqlInfo.setParameter("fdOrgType", 8);
		List personList = getSysOrgElementService().findList(hqlInfo);
		if (personList != null && !personList.isEmpty()) {
			for (int i = 0; i < personList.size(); i++) {
				SysOrgElement person = (SysOrgElement) personList.get(i);
				if (person.getHbmParentOrg() != null) {
					rtnObj = person.getHbmParentOrg();
					break;
				}
			}
		}
		return rtnObj;

	}

	/**
	 * Filters the attendees by parent department, by parent organization, by both, or, when both
	 * arguments are null, to those without a parent. Returns their names, each followed by ";",
	 * for example "A;B;", or "" when no attendee matches.
	 */
	private String filterAttendMeetingPerson(List attendPersonList,
			SysOrgElement deptObj, SysOrgElement orgObj) throws Exception {
		String whereBlock = "sysOrgElement.fdId in ("
				+ HQLUtil.buildModelIds(attendPersonList) + ")";
		if (deptObj == null && orgObj == null) {
			whereBlock += " and sysOrgElement.hbmParent is null";
		} else if (deptObj != null && orgObj != null) {
			whereBlock += " and sysOrgElement.hbmParent.fdId='"
					+ deptObj.getFdId() + "'";
			whereBlock += " and sysOrgElement.hbmParentOrg.fdId='"
					+ orgObj.getFdId() + "'";
		} else if (deptObj == null && orgObj != null) {
			whereBlock += " and sysOrgElement.hbmParentOrg.fdId='"
					+ orgObj.getFdId() + "'";
		} else {
			whereBlock += " and sysOrgElement.hbmParent.fdId='"
					+ deptObj.getFdId() + "'";
		}
		String orderBy = "sysOrgElement.fdOrder";
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy(orderBy);
		hqlInfo.setDistinctType(1);
		List<SysOrgElement> personList = getSysOrgElementService().findList(
				hqlInfo);
		String rtnVal = "";
		if (personList != null) {
			for (int i = 0; i < personList.size(); i++) {
				SysOrgElement personObj = personList.get(i);
				rtnVal += (personObj.getFdName() + ";");
			}
		}

		return rtnVal;
	}

	public ISysOrgElementService getSysOrgElementService() {
		if (sysOrgElementService == null) {
			sysOrgElementService = (ISysOrgElementService) getBean("sysOrgElementService");
		}
		return sysOrgElementService;
	}

	/**
	 * Tells the page whether it may close, by printing a query-string fragment. The answer is
	 * false only when the user may post the attend URL, the meeting is published and not yet held,
	 * the user is not an admin, and the user has given no reply yet.
	 */
	public ActionForward confirmAttending(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String rtnVal = "&canClosePage=true";
		String fdId = request.getParameter("fdId");
		KmMeetingMain kmMeetingMain = (KmMeetingMain) getServiceImp(request).findByPrimaryKey(
				fdId);
		boolean isPublishDoc = false; // 会议是否发布
		// Only the first character is compared: "30" gives '3' >= '3' and counts as published,
		// while "20" gives '2' and does not.
		if (kmMeetingMain.getDocStatus().charAt(0) >= "30"
				.charAt(0)) {
			isPublishDoc = true;
		}
		boolean haventBeenHold = false; // 会议是否未召开
		Long meetingTime = new Long(DateUtil.getDateTimeNumber(kmMeetingMain
				.getFdHoldDate(), kmMeetingMain.getFdHoldTime()));
		Long currentDateTimeValue = new Long(System.currentTimeMillis());
		// The hold date-time number is compared with the current epoch milliseconds; a meeting
		// whose start has passed is treated as held.
		if (meetingTime > currentDateTimeValue) {
			haventBeenHold = true;
		}

		if (UserUtil
				.checkAuthentication(
						"/km/meeting/km_meeting_main/kmMeetingMain.do?method=attend&fdId="
								+ fdId, "post")
				&& isPublishDoc && haventBeenHold
				&& !UserUtil.getKMSSUser().isAdmin()) {
			String whereBlock = "kmMeetingMainFeedback.fdMeetingMain.fdId=:fdMeetingId"
					+ " and kmMeetingMainFeedback.docCreator.fdId=:docCreatorId";
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(whereBlock);
			hqlInfo.setParameter("fdMeetingId", fdId);
			hqlInfo.setParameter("docCreatorId", UserUtil.getUser().getFdId());
			List findList = getFeedbackServiceImp(request).findList(hqlInfo);
			if (findList == null || findList.isEmpty()) {
				rtnVal = "&canClosePage=false";
			}
		}
		response.getWriter().print(rtnVal);
		return null;
	}

	/**
	 * Sets the status to 20 before the inherited update stores the form, so the draft moves
	 * forward instead of being saved as a draft again.
	 */
	public ActionForward publishDraft(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmMeetingMainForm mainForm = (KmMeetingMainForm) form;
		mainForm.setDocStatus("20");
		return super.update(mapping, form, request, response);
	}

	/**
	 * 会议/会议预约 管理员使用会议助手修复
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward updateMeetingRecord(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// A failure shows the messages without a button; a success adds button 0.
		KmssMessages messages = new KmssMessages();
		try {
			getServiceImp(request).updateMeetingRecord();

		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return getActionForward("success", mapping, form, request, response);
		}
	}

}
