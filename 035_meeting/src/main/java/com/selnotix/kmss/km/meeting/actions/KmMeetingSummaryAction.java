/*
 * Web action for meeting summaries. It prepares new summary forms from an existing meeting or from
 * a meeting template, and saves drafts and submissions. It also narrows list queries by request
 * parameters and redirects from a meeting to its summary. Services are looked up by bean name on
 * first use and cached in fields, and all code here reaches them through their getters.
 * createNewForm and loadActionForm both fill the template display name through getTemplatePath.
 * The summary service supplies the meeting and summary lookups used by createNewForm and
 * operateSummary.
 */
package com.selnotix.kmss.km.meeting.actions;

import com.selnotix.kmss.common.actions.CategoryNodeAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.meeting.forms.KmMeetingSummaryForm;
import com.selnotix.kmss.km.meeting.model.KmMeetingMain;
import com.selnotix.kmss.km.meeting.model.KmMeetingSummary;
import com.selnotix.kmss.km.meeting.model.KmMeetingTemplate;
import com.selnotix.kmss.km.meeting.service.IKmMeetingMainService;
import com.selnotix.kmss.km.meeting.service.IKmMeetingSummaryService;
import com.selnotix.kmss.km.meeting.service.IKmMeetingTemplateService;
import com.selnotix.kmss.sys.category.model.SysCategoryBaseModel;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.util.ArrayUtil;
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

public class KmMeetingSummaryAction extends CategoryNodeAction {

	/**
	 * These service fields start null and are filled the first time their getter runs, so code
	 * here reads them only through getServiceImp, getMainServiceImp and getTemplateServiceImp.
	 */
	protected IKmMeetingSummaryService kmMeetingSummaryService;
	protected IKmMeetingMainService kmMeetingMainService;
	protected IKmMeetingTemplateService kmMeetingTemplateService;
	private ICoreOuterService dispatchCoreService;

	protected IBaseService getMainServiceImp(HttpServletRequest request) {
		if (kmMeetingMainService == null) {
			kmMeetingMainService = (IKmMeetingMainService) getBean(
					"kmMeetingMainService");
		}
		return kmMeetingMainService;
	}

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmMeetingSummaryService == null) {
			kmMeetingSummaryService = (IKmMeetingSummaryService) getBean(
					"kmMeetingSummaryService");
		}
		return kmMeetingSummaryService;
	}

	protected IBaseService getTemplateServiceImp(
			HttpServletRequest request) {
		if (kmMeetingTemplateService == null) {
			kmMeetingTemplateService = (IKmMeetingTemplateService) getBean(
					"kmMeetingTemplateService");
		}
		return kmMeetingTemplateService;
	}

	/**
	 * Returns the summary property that refers to its meeting template as the parent property of
	 * this category-node action.
	 */
	protected String getParentProperty() {
		return "fdMeetingTemplate";
	}

	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// The base class builds the empty form and the rest of this method fills it. With
		// fdMeetingId, the values come from that meeting. Otherwise only creator data is set, plus
		// template data when fdMeetingTemplateId names a template that is found.
		KmMeetingSummaryForm kmMeetingSummaryForm = (KmMeetingSummaryForm) super.createNewForm(
				mapping, form, request, response);

		// --------填值开始------

		String strId = request.getParameter("fdMeetingId");
		// 会议会议总结创建页面
		if (StringUtil.isNotNull(strId)) {
			// The meeting is fetched through the summary service's getKmMeetingMainModel, not
			// through getMainServiceImp.
			KmMeetingMain kmMeetingMain = ((IKmMeetingSummaryService) getServiceImp(
					request)).getKmMeetingMainModel(strId);
			// 表单主要信息
			kmMeetingSummaryForm.setFdMainId(strId);// 会议ID
			kmMeetingSummaryForm
					.setDocCreatorId(UserUtil.getUser().getFdId().toString());// 创建人id
			kmMeetingSummaryForm.setDocCreatorName(
					UserUtil.getUserName(request));// 创建人name
			kmMeetingSummaryForm.setDocCreateTime(
					DateUtil.convertDateToString(new Date(),
							"datetime", request.getLocale()));// 创建日期

			kmMeetingSummaryForm.setDocSubject(kmMeetingMain.getDocSubject());// 总结主题
			kmMeetingSummaryForm.setFdPlanHoldDate(DateUtil.convertDateToString(
					kmMeetingMain.getFdHoldDate(), "date",
					request.getLocale()));// 计划召开日期
			kmMeetingSummaryForm
					.setFdPlanHoldTime(DateUtil.convertDateToString(
							kmMeetingMain.getFdHoldTime(), "time",
							request.getLocale()));// 计划召开时间
			// Actual date, time and place start as copies of the meeting's planned values, so they
			// need editing only when the meeting was held differently.
			kmMeetingSummaryForm.setFdHoldDate(
					DateUtil.convertDateToString(kmMeetingMain.getFdHoldDate(),
							"date", request.getLocale()));// 实际召开日期
			kmMeetingSummaryForm
					.setFdHoldTime(DateUtil.convertDateToString(
							kmMeetingMain.getFdHoldTime(), "time",
							request.getLocale()));// 实际召开时间

			// 通知类型
			kmMeetingSummaryForm.setFdNotifyType(
					kmMeetingMain.getFdNotifyType());
			// 会议地点
			if (kmMeetingMain.getFdHoldPlace() != null) {
				kmMeetingSummaryForm.setFdPlanHoldPlaceId(
						kmMeetingMain.getFdHoldPlace().getFdId().toString());
				kmMeetingSummaryForm.setFdPlanHoldPlaceName(
						kmMeetingMain.getFdHoldPlace().getFdName());
				// 实际地点
				kmMeetingSummaryForm.setFdHoldPlaceId(
						kmMeetingMain.getFdHoldPlace().getFdId().toString());
				kmMeetingSummaryForm.setFdHoldPlaceName(
						kmMeetingMain.getFdHoldPlace().getFdName());
			}
			// 其它地点
			if (kmMeetingMain.getFdOtherHoldPlace() != null) {
				kmMeetingSummaryForm.setFdPlanOtherHoldPlace(
						kmMeetingMain.getFdOtherHoldPlace());
				kmMeetingSummaryForm.setFdOtherHoldPlace(
						kmMeetingMain.getFdOtherHoldPlace());
			}
			// 会议模板
			if (kmMeetingMain.getFdMeetingTemplate() != null) {
				// The template name is the full category path, for example A/B/T. The summary body
				// starts from the template's summary content.
				kmMeetingSummaryForm.setFdMeetingTemplateId(
						kmMeetingMain.getFdMeetingTemplate().getFdId()
								.toString());
				// --------模板名称
				kmMeetingSummaryForm.setFdMeetingTemplateName(
						getTemplatePath(kmMeetingMain.getFdMeetingTemplate()));

				// --------处理会议模板内容
				kmMeetingSummaryForm.setDocContent(
						kmMeetingMain.getFdMeetingTemplate()
								.getFdSummaryContent());
			}
			// 会议主持人
			if (kmMeetingMain.getFdEmcee() != null) {
				kmMeetingSummaryForm.setFdEmceeId(
						kmMeetingMain.getFdEmcee().getFdId().toString());
				kmMeetingSummaryForm
						.setFdEmceeName(kmMeetingMain.getFdEmcee().getFdName());
			}
			// 其它主持人
			if (kmMeetingMain.getFdOtherEmcee() != null) {
				kmMeetingSummaryForm
						.setFdOtherEmcee(kmMeetingMain.getFdOtherEmcee());
			}
			// 会议召集人
			if (kmMeetingMain.getFdHost() != null) {
				kmMeetingSummaryForm.setFdHostId(
						kmMeetingMain.getFdHost().getFdId().toString());
				kmMeetingSummaryForm
						.setFdHostName(kmMeetingMain.getFdHost().getFdName());
			}
			// 其它召集人
			if (kmMeetingMain.getFdOtherHost() != null) {
				kmMeetingSummaryForm
						.setFdOtherHost(kmMeetingMain.getFdOtherHost());
			}
			// 应参加人
			if (kmMeetingMain.getFdKmMeetingMainAttendPerson() != null
					&& !kmMeetingMain.getFdKmMeetingMainAttendPerson()
							.isEmpty()) {
				// joinProperty gives ids in element 0 and names in element 1, each joined with
				// ';'. The same pair also seeds the actual attendees, so every expected person
				// counts as present until edited.
				String[] strIdsNames = ArrayUtil.joinProperty(
						kmMeetingMain.getFdKmMeetingMainAttendPerson(),
						"fdId:fdName", ";");
				kmMeetingSummaryForm.setFdSummaryAttendIds(strIdsNames[0]);
				kmMeetingSummaryForm.setFdSummaryAttendNames(strIdsNames[1]);
				// 实到
				kmMeetingSummaryForm.setFdSummaryActualIds(strIdsNames[0]);
				kmMeetingSummaryForm.setFdSummaryActualNames(strIdsNames[1]);
			}
			// 抄送人员
			if (kmMeetingMain.getFdKmMeetingMainCopyToPerson() != null
					&& !kmMeetingMain.getFdKmMeetingMainCopyToPerson()
							.isEmpty()) {
				String[] strIdsNames = ArrayUtil.joinProperty(
						kmMeetingMain.getFdKmMeetingMainCopyToPerson(),
						"fdId:fdName", ";");
				kmMeetingSummaryForm.setFdSummaryCopyToIds(strIdsNames[0]);
				kmMeetingSummaryForm.setFdSummaryCopyToNames(strIdsNames[1]);
			}
			// 其它应参加人
			kmMeetingSummaryForm.setFdOtherAttendPerson(
					kmMeetingMain.getFdOtherAttendPerson());

			// 阅读范围
			StringBuffer sbIds = new StringBuffer();
			StringBuffer sbNames = new StringBuffer();

			sbIds = new StringBuffer();
			sbNames = new StringBuffer();
			int i;
			// Readers are joined by hand: each id and name is followed by ';' and the last
			// separator is cut off, so readers a and b give ids "a;b". An empty list leaves both
			// reader fields unset.
			if (kmMeetingMain.getFdKmMeetingMainOtherReaders() != null) {
				for (i = 0; i < kmMeetingMain
						.getFdKmMeetingMainOtherReaders().size(); i++) {
					sbIds.append(((SysOrgElement) kmMeetingMain
							.getFdKmMeetingMainOtherReaders().get(i)).getFdId());
					sbIds.append(";");

					sbNames.append(((SysOrgElement) kmMeetingMain
							.getFdKmMeetingMainOtherReaders().get(i))
									.getFdName());
					sbNames.append(";");

				}
				if (sbIds.length() > 0) {
					kmMeetingSummaryForm
							.setFdOtherReaderIds(sbIds
									.substring(0, sbIds.length() - 1)
									.toString());
					kmMeetingSummaryForm
							.setFdOtherReaderNames(
									sbNames.substring(
											0, sbNames.length() - 1)
											.toString());
				}
			}

			// Flags the request as coming from a meeting. initFormSetting gets the meeting's
			// template, which is null when the meeting has none.
			request.setAttribute("meetingflag", 1);
			// 从会议新建会议总结时注入相关
			getDispatchCoreService().initFormSetting(kmMeetingSummaryForm,
					"summary", kmMeetingMain.getFdMeetingTemplate(), "summary",
					new RequestContext(request));
		} else {
			kmMeetingSummaryForm
					.setDocCreatorId(UserUtil.getUser().getFdId().toString());// 创建人id
			kmMeetingSummaryForm.setDocCreatorName(
					UserUtil.getUserName(request));// 创建人name
			kmMeetingSummaryForm.setDocCreateTime(
					DateUtil.convertDateToString(new Date(),
							"datetime", request.getLocale()));// 创建日期

			String fdTempateId = request.getParameter("fdMeetingTemplateId");
			// 如果从模板新建会议 填充额外的模板内容
			if (StringUtil.isNotNull(fdTempateId)) {
				// If no template is found, the form keeps only the creator data set above.
				KmMeetingTemplate kmMeetingTemplate = (KmMeetingTemplate) getTemplateServiceImp(
						request).findByPrimaryKey(fdTempateId, null, true);
				if (kmMeetingTemplate != null) {
					// 会议模板
					// --------模板名称
					kmMeetingSummaryForm.setFdMeetingTemplateName(
							getTemplatePath(kmMeetingTemplate));
					// --------处理会议模板内容
					kmMeetingSummaryForm.setDocContent(
							kmMeetingTemplate.getFdSummaryContent());
					// 从会议模板新建会议总结处理
					getDispatchCoreService().initFormSetting(
							kmMeetingSummaryForm, "summary", kmMeetingTemplate,
							"summary", new RequestContext(request));
				}
			}
		}

		// --------填值结束------
		return kmMeetingSummaryForm;
	}

	/**
	 * 暂存会议总结
	 */
	public ActionForward saveDraft(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Status 10 marks a draft. super.save runs the parent class's save, not the save override
		// in this class, so that override is not used on this path.
		KmMeetingSummaryForm kmMeetingSummaryForm = (KmMeetingSummaryForm) form;
		kmMeetingSummaryForm.setDocStatus("10");
		return super.save(mapping, kmMeetingSummaryForm, request, response);
	}

	/**
	 * 追加暂存会议总结
	 */
	public ActionForward saveAppend(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Same path as saveDraft but with status 20 before the parent class's save.
		KmMeetingSummaryForm kmMeetingSummaryForm = (KmMeetingSummaryForm) form;
		kmMeetingSummaryForm.setDocStatus("20");
		return super.save(mapping, kmMeetingSummaryForm, request, response);
	}

	// 带有条件参数的列表查询
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// The where block set by the base class is replaced at setWhereBlock below by the one
		// built here.
		super.changeFindPageHQLInfo(request, hqlInfo);
		String paraMyDoc = "";
		String paraStatus = "";
		String UserId = "";
		String rtnStr = "";
		paraMyDoc = request.getParameter("mydoc");
		paraStatus = request.getParameter("status");
		if (StringUtil.isNull(paraMyDoc)) {
			paraMyDoc = "";
		}
		if (StringUtil.isNull(paraStatus)) {
			paraStatus = "";
		}
		// " 1=1 " lets every filter below be appended with a leading "and".
		rtnStr = " 1=1 ";
		// 仅查询我的会议总结
		if (paraMyDoc.equals("true")) {
			// mydoc=true limits rows to summaries created by the current user.
			rtnStr += " and kmMeetingSummary.docCreator.fdId=:creatorId ";
			hqlInfo.setParameter("creatorId", UserUtil.getUser().getFdId());
		}
		// 查询状态：已发布
		if (StringUtil.isNotNull(paraStatus)) {
			// status "all" adds no status filter and any other value must match exactly. No status
			// keeps only statuses starting with 3, so 30 passes but 10 and 20 do not.
			if (!"all".equals(paraStatus)) {
				rtnStr += " and kmMeetingSummary.docStatus=:paraStatus ";
				hqlInfo.setParameter("paraStatus", paraStatus);
			}
		} else {
			rtnStr += " and kmMeetingSummary.docStatus like :paraStatus ";
			hqlInfo.setParameter("paraStatus", "3%");
		}
		String paraCategory = request.getParameter("categoryId");
		String nodeType = request.getParameter("nodeType");
		// 分类下查询会议总结
		if (!StringUtil.isNull(paraCategory)
				&& "CATEGORY".equals(nodeType)) {
			// Matches the category id anywhere in the template category's hierarchy id. This also
			// requires a status starting with 3, and that applies together with any status filter
			// above, so status=10 plus a category returns no rows.
			rtnStr += " and kmMeetingSummary.fdMeetingTemplate.docCategory.fdHierarchyId like :paraCategory and kmMeetingSummary.docStatus like '3%'";
			hqlInfo.setParameter("paraCategory",
					"%" + paraCategory + "%");
			// The category id is passed back to the page as a request attribute.
			request.setAttribute("categoryId", paraCategory);
		}
		String isIntroduced = request.getParameter("isIntroduced");
		if ("true".equals(isIntroduced)) {
			rtnStr += " and kmMeetingSummary.docIsIntroduced = :isIntroduced";
			hqlInfo.setParameter("isIntroduced", Boolean.valueOf(true));
		}
		hqlInfo.setWhereBlock(rtnStr);
		// myflow 0 limits the query to summaries awaiting the current user's approval and 1 to
		// those the user has approved. Any other value adds nothing.
		String paraMyFlow = request.getParameter("myflow");
		String mydoc = request.getParameter("mydoc");

		if (StringUtil.isNotNull(paraMyFlow)) {
			// 待审
			if (paraMyFlow.equals("0")) {
				SysFlowUtil.buildLimitBlockForMyApproval("kmMeetingSummary",
						hqlInfo);
			}
			// 已审
			else if (paraMyFlow.equals("1")) {
				SysFlowUtil.buildLimitBlockForMyApproved("kmMeetingSummary",
						hqlInfo);
			}
		}
		// When either myflow or mydoc is given, the query's AllCheck setting is set to NO.
		if (StringUtil.isNotNull(paraMyFlow) || StringUtil
				.isNotNull(mydoc)) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
					SysAuthConstant.AllCheck.NO);
		}
	}



	/**
	 * 绑定会议总结
	 *
	 */
	public ActionForward operateSummary(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// Sends the browser through redirect.jsp to the meeting's summary view if one exists, or
		// else to the add page for that meeting. A meeting with no template, or whose template has
		// no summary type, is handled like a required summary. When the type is false, redirectto
		// stays an empty string.
		String strId = request.getParameter("fdMeetingId");
		KmMeetingMain kmMeetingMain = (KmMeetingMain) getMainServiceImp(
				request).findByPrimaryKey(strId);
		String linkStr = "";

		// 获取总结填写类型，若为 true：必须填写；为 false：可不填写
		if (kmMeetingMain.getFdMeetingTemplate() == null
				|| kmMeetingMain.getFdMeetingTemplate()
				.getFdSummaryType() == null
				|| kmMeetingMain.getFdMeetingTemplate()
						.getFdSummaryType()
				== true) {
			KmMeetingSummary kmMeetingSummary = ((IKmMeetingSummaryService) getServiceImp(
					request)).getKmMeetingSummaryByMeetingId(strId);

			// 已存在则跳转至对应报告的查看页面，否则跳转至对应报告的创建页面
			if (kmMeetingSummary != null) {
				String fdId = kmMeetingSummary.getFdId();
				linkStr = "/km/meeting/km_meeting_summary/kmMeetingSummary.do?method=view&fdId="
						+ fdId;
			} else {
				linkStr = "/km/meeting/km_meeting_summary/kmMeetingSummary.do?method=add&fdMeetingId="
						+ strId;
			}
		}

		request.setAttribute("redirectto", linkStr);
		return new ActionForward("/resource/jsp/redirect.jsp");

	}

	@Override
	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		KmMeetingSummaryForm kmMeetingSummaryForm = (KmMeetingSummaryForm) form;
		KmssMessages messages = new KmssMessages();
		try {
			// add returns the new record id. For a form already at status 10, a back button to
			// that id's edit page is stored in the return page before the normal result is built.
			String id = getServiceImp(request).add(
					(IExtendForm) form, new RequestContext(request));
			// 跳转编辑页
			if ("10".equals(kmMeetingSummaryForm.getDocStatus())) {
				KmssReturnPage.getInstance(request).addMessages(messages)
						.addButton("button.back",
								("kmMeetingSummary.do?method=edit&fdId="
										+ id),
								false)
						.save(request);
			}
		} catch (Exception e) {
			// Exceptions are collected into messages rather than thrown, so a failed save returns
			// to the edit view with the errors shown.
			messages.addError(e);
		}

		if (messages.hasError()) {
			// 保存出错时必须返回页面内容
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			return getActionForward("edit", mapping, form, request,
					response);
		}

		// On success the return page gets the messages and default button 0, then forwards to
		// "success".
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				0).save(request);
		return getActionForward("success", mapping, form, request, response);
	}

	protected ICoreOuterService getDispatchCoreService() {
		if (dispatchCoreService == null) {
			dispatchCoreService = (ICoreOuterService) getBean(
					"dispatchCoreService");
		}
		return dispatchCoreService;
	}

	/**
	 * 获取模板路径名称
	 *
	 * @param kmMeetingTemplate
	 * @return
	 */
	private String getTemplatePath(KmMeetingTemplate kmMeetingTemplate) {
		// The path runs from the root category down. For category C under B under A and
		// template T, the result is "A/B/C/T". A null template gives "".
		String templatePath = "";
		if (kmMeetingTemplate != null) {
			SysCategoryMain sysCategoryMain = kmMeetingTemplate.getDocCategory();
			SysCategoryBaseModel sysCategoryBaseModel = (SysCategoryBaseModel) sysCategoryMain
					.getFdParent();
			if (sysCategoryBaseModel != null) {
				// Each pass prepends the current ancestor while walking up from the direct parent,
				// so the root's name ends up first.
				do {
					templatePath = sysCategoryBaseModel.getFdName() + "/"
							+ templatePath;
					sysCategoryBaseModel = (SysCategoryBaseModel) sysCategoryBaseModel
							.getFdParent();
				} while (sysCategoryBaseModel != null);
				templatePath += sysCategoryMain.getFdName() + "/"
						+ kmMeetingTemplate.getFdName();
			} else {
				// A category with no parent gives just "C/T".
				templatePath += sysCategoryMain.getFdName() + "/"
						+ kmMeetingTemplate.getFdName();
			}
		}
		return templatePath;
	}

	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// The form is reset before loading so values from an earlier request do not survive. A
		// missing fdId or record ends in NoRecordException.
		form.reset(mapping, request);
		IExtendForm rtnForm = null;
		String id = request.getParameter("fdId");
		if (!StringUtil.isNull(id)) {
			IBaseModel model = getServiceImp(request).findByPrimaryKey(id,
					null, true);
			if (model != null) {
				rtnForm = getServiceImp(request).convertModelToForm(
						(IExtendForm) form, model, new RequestContext(
								request));
			}
		}
		if (rtnForm == null) {
			throw new NoRecordException();
		}

		String fdTempateId = ((KmMeetingSummaryForm) rtnForm)
				.getFdMeetingTemplateId();
		// The template name is not read from the stored summary. It is rebuilt from the template's
		// category path each time the form is loaded.
		KmMeetingTemplate kmMeetingTemplate = (KmMeetingTemplate) getTemplateServiceImp(
				request).findByPrimaryKey(fdTempateId);

		// 会议模板
		// --------模板名称
		((KmMeetingSummaryForm) rtnForm)
				.setFdMeetingTemplateName(getTemplatePath(kmMeetingTemplate));

		// The filled form is stored as a request attribute under the name getFormName gives.
		request.setAttribute(getFormName(rtnForm, request), rtnForm);
	}
}
