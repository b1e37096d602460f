/*
 * Handles the web and mobile requests for collaboration documents: creating, saving as draft,
 * publishing, editing, viewing, concluding, transferring and deleting them, plus list filters and
 * JSON fragments for mobile lists and toolbar flags. Most handlers follow the same path: they
 * check the HTTP method, convert between KmCollaborateMainForm and the KmCollaborateMain model
 * through the main service, then either forward to a named mapping with messages saved by
 * KmssReturnPage, or write JSON or text to the response and return null. Before a document is
 * added or updated from a form, initModelPartnerInfo attaches one partner-info row per expanded
 * participant and the current user. List queries are narrowed by changeFindPageHQLInfo,
 * changeSearchPageHQLInfo and getPdaHqlInfo, which limit users without the four collaborate roles
 * and without admin rights to documents where they are a partner. Services are looked up lazily by
 * the getters and cached in instance fields.
 */
package com.selnotix.kmss.km.collaborate.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.collaborate.forms.KmCollaborateMainForm;
import com.selnotix.kmss.km.collaborate.forms.KmCollaborateMainReplyForm;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateConfig;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateContext;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateMain;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateMainReply;
import com.selnotix.kmss.km.collaborate.model.KmCollaboratePartnerInfo;
import com.selnotix.kmss.km.collaborate.service.IKmCollaborateCategoryService;
import com.selnotix.kmss.km.collaborate.service.IKmCollaborateMainReplyService;
import com.selnotix.kmss.km.collaborate.service.IKmCollaborateMainService;
import com.selnotix.kmss.km.collaborate.service.IKmCollaboratePartnerInfoService;
import com.selnotix.kmss.km.collaborate.utils.DateCommonUtils;
import com.selnotix.kmss.km.collaborate.utils.ImageFilterUtil;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.mobile.util.MobileUtil;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import org.hibernate.Query;

public class KmCollaborateMainAction extends ExtendAction {
	private static final Log logger = LogFactory.getLog(KmCollaborateMainAction.class);
	/**
	 * Written into fdPdaType by save when the request does not come from a mobile client; the
	 * string is parsed once when the class loads.
	 */
	public final static Integer FLAG_PCTYPE = Integer.valueOf("10");

	/**
	 * This and the other service fields below start null and are filled by their getter on first
	 * use; each getter repeats the bean lookup only while its field is still null.
	 */
	protected IKmCollaborateMainService kmCollaborateMainService;

	protected ISysOrgCoreService sysOrgCoreService;

	private IKmCollaboratePartnerInfoService kmCollaboratePartnerInfoService;

	private IKmCollaborateCategoryService kmCollaborateCategoryService;

	protected IKmCollaborateMainReplyService kmCollaborateMainReplyService;

	/**
	 * Returned as IBaseService because getReplyCount only needs the generic findValue query.
	 */
	protected IBaseService getReplyServiceImp() {
		if (kmCollaborateMainReplyService == null) {
			kmCollaborateMainReplyService = (IKmCollaborateMainReplyService) getBean("kmCollaborateMainReplyService");
		}
		return kmCollaborateMainReplyService;
	}

	/**
	 * Typed as IBaseService, so createNewForm casts the result back to
	 * IKmCollaborateCategoryService to reach getdefaultCategoryId.
	 */
	protected IBaseService getKmCollaborateCategoryService(
			HttpServletRequest request) {
		if (kmCollaborateCategoryService == null) {
			kmCollaborateCategoryService = (IKmCollaborateCategoryService) getBean("kmCollaborateCategoryService");
		}
		return kmCollaborateCategoryService;
	}

	protected IKmCollaborateMainService getServiceImp(
			HttpServletRequest request) {
		if (kmCollaborateMainService == null) {
			kmCollaborateMainService = (IKmCollaborateMainService) getBean("kmCollaborateMainService");
		}
		return kmCollaborateMainService;
	}

	protected IKmCollaboratePartnerInfoService getKmCollaboratePartnerInfoService() {
		if (kmCollaboratePartnerInfoService == null) {
			kmCollaboratePartnerInfoService = (IKmCollaboratePartnerInfoService) getBean("kmCollaboratePartnerInfoService");
		}
		return kmCollaboratePartnerInfoService;
	}

	protected ISysOrgCoreService getSysOrgCoreService() {
		if (sysOrgCoreService == null) {
			sysOrgCoreService = (ISysOrgCoreService) getBean("sysOrgCoreService");
		}
		return sysOrgCoreService;
	}

	/**
	 * Moves the documents in the comma-separated ids parameter to fdTargetId through
	 * updateTransfer, then writes fdTargetId as the whole response body on success and an empty
	 * body on any error. For example, ids "a,b" and fdTargetId "c" give the body "c". It returns
	 * null because the response has already been written.
	 */
	public ActionForward transfer(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		PrintWriter out = response.getWriter();
		KmssMessages messages = new KmssMessages();
		String fdTargetId = "";
		try {
			String ids = request.getParameter("ids");
			fdTargetId = request.getParameter("fdTargetId");
			// A missing or empty ids parameter records NoRecordException, so the body ends up
			// empty.
			if (StringUtil.isNull(ids)) {
				messages.addError(new NoRecordException());
			} else {
				String[] idsArr = ids.split(",");
				getServiceImp(request)
						.updateTransfer(idsArr, fdTargetId);
			}
		} catch (Exception e) {
			// The exception is logged and recorded rather than rethrown, so the client still
			// receives the empty-body failure signal instead of an error page.
			logger.error(e);
			messages.addError(e);
		}

		if (messages.hasError()) {
			out.print("");
		} else {
			out.print(fdTargetId);
		}
		return null;
	}

	/**
	 * Runs the base find-page adjustment first, then restricts the result. Users holding none of
	 * the four role aliases and not admin get a join to partnerInfos filtered on themselves; every
	 * result then excludes docStatus 10, the value saveDraft and updateDraft write.
	 */
	protected void changeSearchPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		String whereBlock = null;
		// 如果用户无打印权限，则仅显示与登录人员有关的信息
		boolean hasPrintRole = ArrayUtil
				.isListIntersect(
						UserUtil.getKMSSUser().getUserAuthInfo()
								.getAuthRoleAliases(),
						Arrays.asList(new String[] {
								"ROLE_KMCOLLABORATEMAIN_VIEW",
								"ROLE_KMCOLLABORATEMAIN_EDIT",
								"ROLE_KMCOLLABORATEMAIN_DELETE",
								"ROLE_KMCOLLABORATEMAIN_END" }));
		// Admin rights count the same as holding one of the listed roles.
		if (!hasPrintRole) {
			hasPrintRole = UserUtil.getKMSSUser().isAdmin();
		}
		if (!hasPrintRole) {
			hqlInfo.setJoinBlock("inner join kmCollaborateMain.partnerInfos info");
			whereBlock = StringUtil.linkString(hqlInfo.getWhereBlock(), " and ",
					"info.fdPerson=:person ");
			hqlInfo.setParameter("person", UserUtil.getUser());
		}
		// The status clause is added whether or not the partner restriction was applied.
		whereBlock = StringUtil.linkString(whereBlock, " and ",
				" kmCollaborateMain.docStatus <> 10");

		hqlInfo.setWhereBlock(whereBlock);
	}

	/**
	 * Builds the form for a new document: either a copy of an existing document being forwarded
	 * (showid plus showForward=true) or a blank form with the default category. Optionally it
	 * links the new document to a source record named by fdModelName and fdModelId, and it always
	 * fills the creator and creation time from the current user.
	 */
	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String showForward = request.getParameter("showForward");
		String id = request.getParameter("showid");
		super.createNewForm(mapping, form, request, response);
		KmCollaborateMainForm mainForm = (KmCollaborateMainForm) form;
		// pda提示用户上传附件
		if (this.isPdaClient(request)) {
			// 提示用户上传附件
			request.setAttribute("msgkey", ResourceUtil.getString(
					"kmCollaborateMain.related.attachment", "km-collaborate"));
			loadCategoryData(request);
		}
		// Forwarding needs both a non-empty showid and showForward exactly "true"; in every other
		// case the default category is set instead.
		if (StringUtil.isNotNull(id) && "true".equals(showForward)) {
			initForwardingMessage(mainForm, id, request);
		} else {// 设置默认模版
			IKmCollaborateCategoryService kmCollaborateCategoryService = (IKmCollaborateCategoryService) this
					.getKmCollaborateCategoryService(request);
			String defaultCategoryId = kmCollaborateCategoryService
					.getdefaultCategoryId();
			mainForm.setFdCategoryId(defaultCategoryId);
		}
		String fdModelId = request.getParameter("fdModelId");
		String fdModelName = request.getParameter("fdModelName");
		// Source linking happens only when both model name and model id are given; fdKey is copied
		// as sent, even if absent.
		if (StringUtil.isNotNull(fdModelId)
				&& StringUtil.isNotNull(fdModelName)) {
			mainForm.setFdModelId(request.getParameter("fdModelId"));
			mainForm.setFdModelName(request.getParameter("fdModelName"));
			mainForm.setFdKey(request.getParameter("fdKey"));
			SysDictModel dictModel = SysDataDict.getInstance().getModel(
					mainForm.getFdModelName());
			// A model name that the data dictionary does not know leaves the source URL and
			// subject unset.
			if (dictModel != null) {
				IBaseModel sModel = this.getSourceModel(dictModel,
						mainForm.getFdModelId());
				// The source subject starts as the localized label of the source model type, and
				// gains ":" plus the record's subject when that record has one. For example, a
				// label "Meeting" and subject "Q3 plan" give "Meeting:Q3 plan".
				mainForm.setFdSourceUrl(ModelUtil.getModelUrl(sModel));
				mainForm.setFdSourceSubject(ResourceUtil.getString(
						dictModel.getMessageKey(), request.getLocale()));
				IBaseService baseService = (IBaseService) SpringBeanUtil
						.getBean(dictModel.getServiceBean());
				IBaseModel tmp = baseService.findByPrimaryKey(mainForm
						.getFdModelId());
				if (tmp instanceof IDocSubjectModel) {
					mainForm.setFdSourceSubject(mainForm.getFdSourceSubject()
							+ ":" + ((IDocSubjectModel) tmp).getDocSubject());
				}
			}
		}
		KmCollaborateConfig kmCollaborateConfig = new KmCollaborateConfig();
		// Exposes the configured fdIsEdit value to the page as canEditFile.
		request.setAttribute("canEditFile", kmCollaborateConfig.getFdIsEdit());
		mainForm.setDocCreatorId(UserUtil.getUser().getFdId());
		mainForm.setDocCreatorName(UserUtil.getUser().getFdName());
		mainForm.setDocCreateTime(DateUtil.convertDateToString(new Date(),
				"datetime", request.getLocale()));
		// The displayed creator name ends up as UserUtil.getUserName(request), replacing the name
		// set two lines above.
		mainForm.setDocCreatorName(UserUtil.getUserName(request));
		// New documents start with partner operations enabled.
		mainForm.setFdPartnerOperating("true");
		return mainForm;
	}

	/**
	 * Resolves the service bean that the dictionary entry names and loads the record by primary
	 * key through it.
	 */
	private IBaseModel getSourceModel(SysDictModel dictModel, String fdModelId)
			throws Exception {
		IBaseService baseService = (IBaseService) SpringBeanUtil
				.getBean(dictModel.getServiceBean());
		return baseService.findByPrimaryKey(fdModelId);
	}

	/**
	 * 判断参与人数是否超过配置的人数
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward checkIfMore(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Answers whether the people chosen exceed the configured default count. It accepts POST
		// only, expands the semicolon-separated org element ids in personIds to persons and
		// compares their number with getDefaultComNums. The JSON reply wraps the boolean in single
		// quotes, for example {"value":"'true'"}. With personIds naming three departments that
		// expand to 12 persons and a limit of "10", 12 > 10 gives "'true'"; an empty personIds or
		// any error gives "'false'".
		TimeCounter.logCurrentTime("Action-save", true, getClass());
		KmssMessages messages = new KmssMessages();
		boolean res = false;
		try {
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			String personIds = request.getParameter("personIds");
			if (StringUtil.isNotNull(personIds)) {
				KmCollaborateConfig kmCollaborateConfig = new KmCollaborateConfig();
				String comNumStr = kmCollaborateConfig.getDefaultComNums();
				// A non-numeric config value throws here; the catch records it and the reply stays
				// "'false'". intValue drops any fraction, so "10.7" acts as a limit of 10.
				BigDecimal comNum = new BigDecimal(comNumStr);
				List<SysOrgPerson> personIdlist = this.getSysOrgCoreService()
						.expandToPersonIds(
								this.getSysOrgCoreService().findByPrimaryKeys(
										personIds.split(";")));
				if (personIdlist.size() > comNum.intValue()) {
					res = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}
		// Messages are saved to the request even though the caller only reads the JSON body.
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1)
				.save(request);
		TimeCounter.logCurrentTime("Action-save", false, getClass());
		JSONObject json = new JSONObject();
		json.put(
				"value",
				new StringBuilder("'").append(res).append("'")
						.toString());
		response.getWriter().append(json.toString());
		response.getWriter().flush();
		response.getWriter().close();
		return null;
	}

	/**
	 * 保存
	 */
	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Publishes a new document: it marks the form with status "30", sets fdHasAttachment,
		// converts the form to a model, adds partner rows, tags desktop submissions with
		// FLAG_PCTYPE, then adds the model and updates its attachments. On error it returns to the
		// edit page with the messages; on success it forwards to success and stores the mobile
		// index link in the session.
		TimeCounter.logCurrentTime("Action-save", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			KmCollaborateMainForm mainform = (KmCollaborateMainForm) form;
			String showForward = request.getParameter("showForward");
			String id = request.getParameter("showid");
			// "30" is the status written on publish here and in update; the draft handlers write
			// "10".
			mainform.setDocStatus("30");
			AttachmentDetailsForm af = (AttachmentDetailsForm) mainform
					.getAttachmentForms().get("attachment");
			// Mobile clients send attachments as the attachmentIds parameter instead of the
			// attachment form, so the has-attachment flag is taken from that parameter. When the
			// document is a forward, those ids are also attached to the form's id through
			// addAttachment.
			if (this.isPdaClient(request)) {
				String attachmentIds = request.getParameter("attachmentIds");
				if (StringUtil.isNotNull(attachmentIds)) {
					mainform.setFdHasAttachment("true");
				} else {
					mainform.setFdHasAttachment("false");
				}
				if (StringUtil.isNotNull(id) && "true".equals(showForward)) {
					this.getServiceImp(request)
							.addAttachment(attachmentIds, mainform.getFdId());
				}
			} else {
				// Desktop clients count as having attachments when the "attachment" form holds a
				// non-empty id string.
				if (af.getAttachmentIds() != null
						&& af.getAttachmentIds().length() > 0) {
					mainform.setFdHasAttachment("true");
				} else {
					mainform.setFdHasAttachment("false");
				}
			}
			KmCollaborateMain model = (KmCollaborateMain) getServiceImp(request)
					.convertFormToModel(mainform, null,
							new RequestContext(request));
			// Partner rows are built on the model before add, so they reach the service together
			// with the new document.
			initModelPartnerInfo(model, request);
			// 如果是PC调用,则改为PC的type
			if (!this.isPdaClient(request)) {
				model.setFdPdaType(KmCollaborateMainAction.FLAG_PCTYPE);
			}
			// updateAttachment runs after add, once the model has been stored.
			getServiceImp(request).add(model);
			getServiceImp(request)
					.updateAttachment(model);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-save", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			return getActionForward("edit", mapping, form, request, response);
		} else {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			request.getSession().setAttribute("S_DocLink",
					"/km/collaborate/pda/index.jsp");
			return getActionForward("success", mapping, form, request, response);
		}
	}

	/**
	 * Expands the model's participants to persons, adds the current user if missing, and appends
	 * one KmCollaboratePartnerInfo per person to the model's partnerInfos. Each row starts not
	 * followed and not replied; only the current user's row starts read and looked. For example, a
	 * department holding A and B plus the sender C yields three rows with only C marked read. Rows
	 * are appended, not replaced, so the caller passes a freshly converted model.
	 */
	private void initModelPartnerInfo(KmCollaborateMain main,
			HttpServletRequest request) throws Exception {
		List<SysOrgPerson> listp = null;
		List<SysOrgElement> list = main.getParticipant();
		try {
			listp = this.getSysOrgCoreService().expandToPerson(list);
			// The contains check depends on SysOrgPerson equality, which keeps the sender from
			// getting a second row when already among the participants.
			if (!listp.contains(UserUtil.getUser())) {
				listp.add(UserUtil.getUser());
			}
			for (SysOrgPerson person : listp) {
				KmCollaboratePartnerInfo info = new KmCollaboratePartnerInfo();
				info.setFdCommunicationMain(main);
				info.setFdPerson(person);
				info.setFdCreateTime(new Date());
				info.setFdIsFollow(false);
				info.setFdIsReply(false);
				if (person.equals(UserUtil.getUser())) {
					info.setFdIsRead(true);
					info.setFdIsLook(true);
				} else {
					info.setFdIsRead(false);
					info.setFdIsLook(false);
				}
				main.getPartnerInfos().add(info);
			}
		} catch (Exception e) {
			throw e;
		}
		listp.remove(UserUtil.getUser());
	}

	/**
	 * 文档查看
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward view(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Shows a document. Documents whose status is "10" keep the defaultview forward with only
		// the form set. Any other status switches to the view forward and fills the request with
		// participant names, the follow flag, forward permission, reply settings, and mobile
		// counts, and marks the current user's partner row as read. Any failure, including an
		// unknown id, forwards to failure.
		TimeCounter.logCurrentTime("Action-view", true, getClass());
		KmssMessages messages = new KmssMessages();
		ActionForward forward = mapping.findForward("defaultview");
		try {
			String id = request.getParameter("fdId");
			// The form is cleared before the model is copied into it, so fields absent from the
			// model do not carry over earlier values.
			form.reset(mapping, request);
			IExtendForm rtnForm = null;
			if (!StringUtil.isNull(id)) {
				IBaseModel model = getServiceImp(request).findByPrimaryKey(id, null, true);
				if (model != null) {
					rtnForm = getServiceImp(request).convertModelToForm(
							(IExtendForm) form, model, new RequestContext(
									request));
				}
			}
			if (rtnForm == null) {
				throw new NoRecordException();
			}
			// The form is stored under its form name; getReplyCount later reads it back as the
			// attribute kmCollaborateMainForm, so that call has to come after this line.
			request.setAttribute(this.getFormName(rtnForm, request), rtnForm);
			if (!((KmCollaborateMainForm) rtnForm).getDocStatus().equals("10")) {
				forward = mapping.findForward("view");
				// 接受方名称 (the collection is joined by name: Hibernate 5 refuses the implicit path c.participant.fdName)
				String hql = "select participant.fdName from com.selnotix.kmss.km.collaborate.model.KmCollaborateMain c "
						+ "join c.participant participant where c.fdId = :fdId";
				// 创建Query
				Query q = getServiceImp(request).getBaseDao()
						.getHibernateSession().createQuery(hql);
				q.setParameter("fdId", id);
				// The list's toString gives "[A, B]" and the substring strips the brackets, giving
				// "A, B"; with no participants "[]" becomes "".
				String participant = q.list().toString();
				request.setAttribute("participant", participant.substring(1,
						participant.length() - 1));
				// 查询当前用户的参与信息
				HQLInfo hqlinfo = new HQLInfo();
				hqlinfo.setWhereBlock("kmCollaboratePartnerInfo.fdCommunicationMain.fdId=:mainId and kmCollaboratePartnerInfo.fdPerson=:person   ");
				hqlinfo.setParameter("mainId", id);
				hqlinfo.setParameter("person", UserUtil.getUser());
				List partnerInfoList = getKmCollaboratePartnerInfoService()
						.findList(hqlinfo);
				// Exactly one row for the current user is marked looked and read and saved. No row
				// for an admin sets isAdminOnly instead, and any other count changes nothing.
				if (partnerInfoList.size() == 1) {
					// 修改查阅状态
					KmCollaboratePartnerInfo km = (KmCollaboratePartnerInfo) partnerInfoList
							.get(0);
					km.setFdIsLook(true);
					km.setFdIsRead(true);
					getKmCollaboratePartnerInfoService().update(km);
				} else if (partnerInfoList.size() == 0
						&& UserUtil.getKMSSUser().isAdmin()) {
					request.setAttribute("isAdminOnly", Boolean.TRUE);
				}
				// 加入当前用户Id
				request.setAttribute("current_user_id", UserUtil.getUser()
						.getFdId());
				request.setAttribute("kmCollaborateMainReplyForm",
						new KmCollaborateMainReplyForm());

				request.setAttribute("kmCollaborateConfig",
						new KmCollaborateConfig());

				TimeCounter.logCurrentTime("Action-view", false, getClass());
				// 判断是否已经关注
				boolean isfollow = getKmCollaboratePartnerInfoService()
						.Isfollow(id);
				if (isfollow) {
					request.setAttribute("isfollow", "1");
				} else {
					request.setAttribute("isfollow", "0");
				}
				// The forward button is shown only when the user would be allowed to open the add
				// page in forward mode for this document.
				if (UserUtil
						.checkAuthentication(
								new StringBuilder(
										"/km/collaborate/km_collaborate_main/kmCollaborateMain.do?method=add&showForward=true&showid=")
										.append(id).toString(),
								"add")) {
					request.setAttribute("showForward", true);
				}
				// 如果是PDA，查询参与人数、回复数
				if (this.isPdaClient(request)) {
					String[] partiArr = getServiceImp(request)
							.getParticipantIdsAndNames(id);
					String ids = partiArr[0];
					int partnerCount = 0;
					if (StringUtil.isNotNull(ids)) {
						partnerCount = ids.split(";").length;
					}
					String docReplyCount = getReplyCount(id, request);
					request.setAttribute("_docReplyCount", docReplyCount);
					request.setAttribute("_partnerCount", partnerCount);
				}
				KmCollaborateConfig kmCollaborateConfig = new KmCollaborateConfig();
				String fdcontent = kmCollaborateConfig.getDefaultReply();
				// Line breaks in the configured default reply become <br> tags; "\r\n" is matched
				// as one unit, so "a\r\nb" becomes "a<br>b" with a single tag.
				request.setAttribute("fdConfigContent",
						StringUtil.isNotNull(fdcontent) ? fdcontent.replaceAll(
								"(\r\n|\r|\n|\n\r)", "<br>") : fdcontent);
				request.setAttribute("fdIsEdit",
						kmCollaborateConfig.getFdIsEdit());
				request.setAttribute("userId", UserUtil.getUser().getFdId());
				String notifyType = kmCollaborateConfig.getDefaultNotifyType();
				// When no reply notify type is configured, the admin default is used instead.
				if (StringUtil.isNull(notifyType)) {
					notifyType = kmCollaborateConfig
							.getSysAdmindoDefaultNotifyType();
				}
				request.setAttribute("replyNotifyType", notifyType);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-view", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return forward;
		}
	}

	/**
	 * 回复数量
	 * 
	 * @param mainId
	 * @param request
	 * @return
	 * @throws Exception
	 */
	private String getReplyCount(String mainId, HttpServletRequest request)
			throws Exception {
		// Counts the replies of one document and returns the count as text. If the stored form
		// says only-view and the current user is not the creator, only replies written by the
		// user, or written in reply to one of the user's replies, are counted through the left
		// join on fdParent. For example, 8 replies of which 2 are the user's own and 1 answers one
		// of them gives "3". The form attribute must already be on the request.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("count(kmCollaborateMainReply.fdId)");
		String whereBlock = "";
		if (mainId != null) {
			whereBlock = " kmCollaborateMainReply.fdCommunicationMain.fdId=:mainId";
			hqlInfo.setParameter("mainId", mainId);
		}
		KmCollaborateMainForm form = (KmCollaborateMainForm) request
				.getAttribute("kmCollaborateMainForm");
		// The only-view value is compared as text, so only a value whose string form is "true"
		// turns on the restriction.
		String fdIsOnlyView = form.getFdIsOnlyView().toString();
		String docCreatorId = form.getDocCreatorId();
		if (fdIsOnlyView != null && "true".equals(fdIsOnlyView)
				&& !docCreatorId.equals(UserUtil.getUser().getFdId())) {
			hqlInfo.setJoinBlock(" left join kmCollaborateMainReply.fdParent fdParent");
			whereBlock = whereBlock + " and (fdParent.docCreator.fdId='"
					+ UserUtil.getUser().getFdId()
					+ "' or kmCollaborateMainReply.docCreator.fdId='"
					+ UserUtil.getUser().getFdId() + "')";
		}

		hqlInfo.setWhereBlock(whereBlock);
		List list = getReplyServiceImp().findValue(hqlInfo);
		// The count query returns one row, whose first element is the number.
		Object count = list.get(0);
		return count.toString();
	}

	/**
	 * 文档查看
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward viewDefault(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Loads a document into the form like view does, but always forwards to defaultview
		// without setting the extra view attributes or updating read state.
		TimeCounter.logCurrentTime("Action-view", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String id = request.getParameter("fdId");
			form.reset(mapping, request);

			IExtendForm rtnForm = null;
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
			request.setAttribute(this.getFormName(rtnForm, request), rtnForm);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-view", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("defaultview", mapping, form, request,
					response);
		}
	}

	/**
	 * Builds the list filter. pageType=draft shows only the current user's own status '10'
	 * documents. Otherwise the filter combines the partner restriction for users without the
	 * roles, fdModelName, fdModelId, categoryId, status and creatorId. Each fragment begins with a
	 * space because the separator " and" has none. For example, a user without the roles asking
	 * for categoryId c1 and status 30 gets a join on partnerInfos and the where clause
	 * "info.fdPerson=:person and ...fdCategory.fdId=:categoryId and docStatus <> 10 and
	 * docStatus=:status".
	 */
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		String pageType = request.getParameter("pageType");
		if ("draft".equals(pageType)) {
			// This branch replaces the where block from the base class and sets no extra ordering.
			hqlInfo.setWhereBlock("kmCollaborateMain.docCreator=:person and kmCollaborateMain.docStatus='10'");
			hqlInfo.setParameter("person", UserUtil.getUser());
		} else {
			String categoryId = request.getParameter("categoryId");
			String status = request.getParameter("status");
			String creatorId = request.getParameter("creatorId");
			String ordertype = request.getParameter("ordertype");

			String whereBlock = "";
			// 如果用户无打印权限，则仅显示与登录人员有关的信息
			if (!"10".equals(status)) {
				boolean hasPrintRole = ArrayUtil
						.isListIntersect(
								UserUtil.getKMSSUser().getUserAuthInfo()
										.getAuthRoleAliases(),
								Arrays.asList(new String[] {
										"ROLE_KMCOLLABORATEMAIN_VIEW",
										"ROLE_KMCOLLABORATEMAIN_EDIT",
										"ROLE_KMCOLLABORATEMAIN_DELETE",
										"ROLE_KMCOLLABORATEMAIN_END" }));
				if (!hasPrintRole) {
					hasPrintRole = UserUtil.getKMSSUser().isAdmin();
				}
				if (!hasPrintRole) {
					hqlInfo.setJoinBlock("inner join kmCollaborateMain.partnerInfos info");
					whereBlock = StringUtil.linkString(whereBlock, " and",
							" info.fdPerson=:person");
					hqlInfo.setParameter("person", UserUtil.getUser());
				}
			}

			String param1 = request.getParameter("fdModelName");
			if (StringUtil.isNotNull(param1)) {
				whereBlock = StringUtil.linkString(whereBlock, " and",
						"  kmCollaborateMain.fdModelName =:param1");
				hqlInfo.setParameter("param1", param1);
			}

			String param2 = request.getParameter("fdModelId");
			if (StringUtil.isNotNull(param2)) {
				whereBlock = StringUtil.linkString(whereBlock, " and",
						"  kmCollaborateMain.fdModelId =:param2");
				hqlInfo.setParameter("param2", param2);
			}
			// Newest first is set only when ordertype is absent; when ordertype is given, no
			// ordering is set here.
			if (StringUtil.isNull(ordertype)) {
				hqlInfo.setOrderBy("kmCollaborateMain.docCreateTime desc");
			}

			if (StringUtil.isNotNull(categoryId)) {
				whereBlock = StringUtil
						.linkString(
								whereBlock,
								" and",
								" kmCollaborateMain.fdCategory.fdId=:categoryId and kmCollaborateMain.docStatus <> 10 ");
				hqlInfo.setParameter("categoryId", categoryId);
			}

			if (StringUtil.isNotNull(status)) {
				// Status "10" is paired with the current user as creator, so users only list their
				// own documents in that status.
				if ("10".equals(status)) {

					String fdId = UserUtil.getUser().getFdId();
					whereBlock = StringUtil
							.linkString(
									whereBlock,
									" and",
									" kmCollaborateMain.docCreator.fdId =:fdId and kmCollaborateMain.docStatus=:status ");
					hqlInfo.setParameter("fdId", fdId);
					hqlInfo.setParameter("status", status);

				} else {
					whereBlock = StringUtil.linkString(whereBlock, " and",
							" kmCollaborateMain.docStatus=:status ");
					hqlInfo.setParameter("status", status);
				}
			}
			if (StringUtil.isNotNull(creatorId)) {
				whereBlock = StringUtil
						.linkString(
								whereBlock,
								" and",
								" kmCollaborateMain.docCreator.fdId=:creatorId and kmCollaborateMain.docStatus <> 10 ");
				hqlInfo.setParameter("creatorId", creatorId);
			}
			// With no status, creator or category filter, documents in status 10 are still
			// excluded; the category and creator fragments already carry the same exclusion.
			if (StringUtil.isNull(status) && StringUtil.isNull(creatorId)
					&& StringUtil.isNull(categoryId)) {
				whereBlock = StringUtil.linkString(whereBlock, " and",
						" kmCollaborateMain.docStatus <> 10 ");
			}
			// The where block built here replaces any where block the base class set.
			hqlInfo.setWhereBlock(whereBlock);
		}
	}

	/**
	 * Fills the new form from an existing document so it can be sent on as a new one. The subject
	 * gets the localized forward label and ":" as prefix. Number, status, participants and the
	 * source link are cleared so the new document starts with its own values. For a request with
	 * pda=true, image tags in the content are rewritten by ImageFilterUtil against the context
	 * path.
	 */
	private void initForwardingMessage(KmCollaborateMainForm mainForm,
			String id, HttpServletRequest request) throws Exception {
		KmCollaborateMain model = (KmCollaborateMain) getServiceImp(request)
				.findByPrimaryKey(id, null, true);
		mainForm = (KmCollaborateMainForm) getServiceImp(request)
				.cloneModelToForm(mainForm, model, new RequestContext(request));
		mainForm.setDocSubject(ResourceUtil.getString("kmCollaborate.jsp.forward",
				"km-collaborate") + ":" + mainForm.getDocSubject());
		mainForm.setFdNumber("");
		mainForm.setDocStatus("");
		mainForm.setParticipantIds(null);
		mainForm.setParticipantNames(null);
		mainForm.setFdSourceSubject(null);
		mainForm.setFdSourceUrl(null);
		if ("true".equals(request.getParameter("pda"))) {//PDA图片处理；
			mainForm.setFdContent(ImageFilterUtil.replaceImgHtml(mainForm.getFdContent(), request.getContextPath()));
		}
	}

	/**
	 * 删除多个内容
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward deleteaBatch(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Deletes several documents in one POST and answers with JSON {"value":"'true'"} on
		// success or "'false'" on any error, in the same quoted style as checkIfMore.
		TimeCounter.logCurrentTime("Action-deleteaBatch", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			// Ids are split on semicolons with surrounding whitespace removed, so "a ; b;c" gives
			// a, b and c. A missing docIds parameter throws here and the reply becomes "'false'".
			String ids[] = request.getParameter("docIds").split("\\s*;\\s*");
			if (ids != null && ids.length > 0) {
				getServiceImp(request).delete(ids);
			}
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1)
				.save(request);
		TimeCounter.logCurrentTime("Action-deleteall", false, getClass());
		boolean res = true;
		if (messages.hasError()) {
			res = false;
		}
		JSONObject json = new JSONObject();
		json.put(
				"value",
				new StringBuilder("'").append(res).append("'")
						.toString());
		response.getWriter().append(json.toString());
		response.getWriter().flush();
		response.getWriter().close();
		return null;
	}

	/**
	 * 删除
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward deleteInclude(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Deletes one document by fdId and accepts GET only. On success it redirects through
		// redirect.jsp back to the included list for the same fdModelId and fdModelName; a missing
		// parameter is appended to the URL as the text null.
		TimeCounter.logCurrentTime("Action-deleteInclude", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!request.getMethod().equals("GET")) {
				throw new UnexpectedRequestException();
			}
			String id = request.getParameter("fdId");
			if (StringUtil.isNull(id)) {
				messages.addError(new NoRecordException());
			} else {
				getServiceImp(request).delete(id);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
				.save(request);
		TimeCounter.logCurrentTime("Action-delete", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		} else {
			request.setAttribute("isSuccess", "true");
			String url = "/km/collaborate/km_collaborate_main/kmCollaborateMain.do?method=list";
			String fdModelId = request.getParameter("fdModelId");
			String fdModelName = request.getParameter("fdModelName");
			url = url + "&fdModelId=" + fdModelId;
			url = url + "&fdModelName=" + fdModelName;
			url = url + "&forward=listInclude";
			request.setAttribute("redirectto", url);
			return new ActionForward("/resource/jsp/redirect.jsp");
		}
	}

	// 保存草稿
	public ActionForward saveDraft(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Stores a new document as a draft with status "10", building partner rows the same way
		// save does. The id returned by add feeds the back button, which reopens the draft in
		// edit; on error it returns to the edit page.
		TimeCounter.logCurrentTime("Action-save", true, getClass());
		KmssMessages messages = new KmssMessages();
		String fdId = "";
		try {
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			KmCollaborateMainForm mainform = (KmCollaborateMainForm) form;
			mainform.setDocStatus("10");
			KmCollaborateMain model = (KmCollaborateMain) getServiceImp(request)
					.convertFormToModel(mainform, null,
							new RequestContext(request));
			initModelPartnerInfo(model, request);
			fdId = getServiceImp(request).add(model);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-save", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			return getActionForward("edit", mapping, form, request, response);
		} else {
			KmssReturnPage
					.getInstance(request)
					.addMessages(messages)
					.addButton(
							"button.back",
							new StringBuilder(
									"kmCollaborateMain.do?method=edit&fdId=")
									.append(fdId).toString(), false)
					.addButton(0).save(request);
			return getActionForward("success", mapping, form, request, response);
		}
	}

	// 更新草稿
	public ActionForward updateDraft(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Saves changes to an existing draft, keeping status "10" and rebuilding partner rows
		// before update. Its back button uses the form's id, since no new id is created.
		TimeCounter.logCurrentTime("Action-update", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			KmCollaborateMainForm mainform = (KmCollaborateMainForm) form;
			mainform.setDocStatus("10");
			KmCollaborateMain model = (KmCollaborateMain) getServiceImp(request)
					.convertFormToModel(mainform, null,
							new RequestContext(request));
			initModelPartnerInfo(model, request);
			getServiceImp(request).update(model);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-update", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			return getActionForward("edit", mapping, form, request, response);
		} else {
			KmssReturnPage
					.getInstance(request)
					.addMessages(messages)
					.addButton(
							"button.back",
							new StringBuilder(
									"kmCollaborateMain.do?method=edit&fdId=")
									.append(((IExtendForm) form).getFdId())
									.toString(), false).addButton(0)
					.save(request);
			return getActionForward("success", mapping, form, request, response);
		}
	}

	/**
	 * Publishes an edited draft: status "30", rebuilt partner rows, then updateDraftPublish. The
	 * mobile index link goes on the request here, not the session as in save and conclude.
	 */
	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-update", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			KmCollaborateMainForm mForm = (KmCollaborateMainForm) form;
			mForm.setDocStatus("30");
			KmCollaborateMain main = (KmCollaborateMain) getServiceImp(request)
					.convertFormToModel(mForm, null,
							new RequestContext(request));
			initModelPartnerInfo(main, request);
			getServiceImp(request)
					.updateDraftPublish(main);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-update", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			return getActionForward("edit", mapping, form, request, response);
		} else {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			request.setAttribute("S_DocLink",
					"/km/collaborate/pda/index.jsp");
			return getActionForward("success", mapping, form, request, response);
		}
	}

	/**
	 * Concludes the document named by fdId through doConclude and accepts any HTTP method. Success
	 * and failure both save the messages with button 0; only success also stores the mobile index
	 * link in the session.
	 */
	public ActionForward conclude(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			String id = request.getParameter("fdId");
			if (StringUtil.isNull(id)) {
				messages.addError(new NoRecordException());
			} else {
				getServiceImp(request)
						.doConclude(id);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			request.getSession().setAttribute("S_DocLink",
					"/km/collaborate/pda/index.jsp");
			return getActionForward("success", mapping, form, request, response);
		}
	}

	/**
	 * Loads the document into the form like edit does, without the mobile category data, and
	 * forwards to the editContent page.
	 */
	public ActionForward editContent(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-edit", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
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
			request.setAttribute(this.getFormName(rtnForm, request), rtnForm);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-edit", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("editContent", mapping, form, request,
					response);
		}
	}

	/**
	 * Applies a content edit to the stored document. It accepts POST only, loads the stored model,
	 * converts the submitted form into a temporary model, then copies a fixed set of fields onto
	 * the stored one and updates it.
	 */
	public ActionForward updateContent(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			String fdId = request.getParameter("fdId");
			KmCollaborateMain main = (KmCollaborateMain) getServiceImp(request)
					.findByPrimaryKey(fdId, null, true);
			KmCollaborateMainForm mainForm = (KmCollaborateMainForm) form;
			// The form's id is cleared before conversion; only the fields copied below move from
			// tmp to main, so fields not listed, such as participants and status, keep their
			// stored values.
			mainForm.setFdId(null);
			KmCollaborateMain tmp = (KmCollaborateMain) getServiceImp(request)
					.convertFormToModel(mainForm, null,
							new RequestContext(request));
			main.setDocAlteror(UserUtil.getUser());
			main.setDocAlterTime(new Date());
			// The attachment map is replaced entirely by the submitted one rather than merged.
			main.getAttachmentForms().clear();
			main.getAttachmentForms().putAll(tmp.getAttachmentForms());
			main.setDocSubject(tmp.getDocSubject());
			main.setFdCategory(tmp.getFdCategory());
			main.setFdIsPriority(tmp.getFdIsPriority());
			main.setFdPartnerOperating(tmp.getFdPartnerOperating());
			main.setFdIsReminders(tmp.getFdIsReminders());
			main.setFdRemindersDay(tmp.getFdRemindersDay());
			main.setFdEditAtt(tmp.getFdEditAtt());
			// The content is taken from the raw fdContent parameter, not from the converted model.
			main.setFdContent(request.getParameter("fdContent"));
			// A number missing from the submission keeps the stored number.
			main.setFdNumber(tmp.getFdNumber() == null ? main.getFdNumber()
					: tmp.getFdNumber());
			main.setFdIsOnlyView(tmp.getFdIsOnlyView());
			getServiceImp(request).update(main);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-update", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			return getActionForward("edit", mapping, form, request, response);
		} else {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			request.setAttribute("S_DocLink",
					"/km/collaborate/pda/index.jsp");
			return getActionForward("success", mapping, form, request, response);
		}
	}

	// 回复情况
	public ActionForward condition(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Builds the reply overview: for each partner row of the document, a KmCollaborateContext
		// holds the row and that person's latest reply, or null when there is none. The type
		// parameter picks the order: "name" or anything unknown sorts by person name, "depart" by
		// parent org, and "condition" by read flag ascending then reply flag descending. One reply
		// query runs per partner.
		TimeCounter.logCurrentTime("Action-view", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			this.loadActionForm(mapping, form, request, response);
			String id = request.getParameter("fdId");
			String type = request.getParameter("type");
			KmCollaborateMain model = (KmCollaborateMain) getServiceImp(request)
					.findByPrimaryKey(id, null, true);
			if (!StringUtil.isNull(id)) {
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setWhereBlock("kmCollaboratePartnerInfo.fdCommunicationMain.fdId=:id ");
				hqlInfo.setParameter("id", id);
				if ("name".equals(type)) {
					hqlInfo.setOrderBy("kmCollaboratePartnerInfo.fdPerson.fdName Asc");
				} else if ("depart".equals(type)) {
					hqlInfo.setOrderBy("kmCollaboratePartnerInfo.fdPerson.hbmParent Asc");
				} else if ("condition".equals(type)) {
					hqlInfo.setOrderBy("kmCollaboratePartnerInfo.fdIsRead ,kmCollaboratePartnerInfo.fdIsReply Desc");
				} else {
					hqlInfo.setOrderBy("kmCollaboratePartnerInfo.fdPerson.fdName Asc");
				}
				List<KmCollaboratePartnerInfo> kmCollaboratePartnerInfos = this
						.getKmCollaboratePartnerInfoService().findList(hqlInfo);
				List<KmCollaborateContext> kmCollaborateContext = new ArrayList<KmCollaborateContext>();
				for (int i = 0; i < kmCollaboratePartnerInfos.size(); i++) {
					HQLInfo hql = new HQLInfo();
					hql.setWhereBlock("kmCollaborateMainReply.fdCommunicationMain.fdId=:id and kmCollaborateMainReply.docCreator.fdId=:userId");
					hql.setParameter("id", id);
					hql.setParameter("userId",
							kmCollaboratePartnerInfos.get(i).getFdPerson()
									.getFdId());
					hql.setOrderBy("kmCollaborateMainReply.docCreateTime desc");
					List<KmCollaborateMainReply> personRlist = ((IKmCollaborateMainReplyService) SpringBeanUtil
							.getBean("kmCollaborateMainReplyService")).findList(hql);
					KmCollaborateContext personContext = new KmCollaborateContext();
					personContext.setKmCollaboratePartnerInfo(kmCollaboratePartnerInfos
							.get(i));
					// Replies are ordered newest first, so index 0 is the latest.
					if (personRlist.size() > 0) {
						personContext.setKmCollaborateMainReply(personRlist
								.get(0));
					} else {
						personContext.setKmCollaborateMainReply(null);
					}
					kmCollaborateContext.add(personContext);
				}
				request.setAttribute("kmCollaborateContext",
						kmCollaborateContext);
			}
			request.setAttribute("kmCollaborateMain", model);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-view", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("condition", mapping, form, request,
					response);
		}

	}

	/**
	 * Builds the base query for the mobile lists. It selects seven columns that pdaFirstList and
	 * pdalastList read by index: 0 subject, 1 content, 2 create time, 3 creator name, 4 id, 5 read
	 * count, 6 reply count. The join on partnerInfos yields a row per partner, and distinct
	 * handling is requested. The type parameter picks the scope: myCreate is the user's own
	 * documents, myFollow those the user follows, myReader those where the user is a partner but
	 * not the creator. Any other value uses the same role and admin check as the web lists.
	 */
	private HQLInfo getPdaHqlInfo(HttpServletRequest request) {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setDistinctType(1);
		hqlInfo.setSelectBlock("kmCollaborateMain.docSubject,kmCollaborateMain.fdContent,kmCollaborateMain.docCreateTime,"
				+ "kmCollaborateMain.docCreator.fdName,kmCollaborateMain.fdId,kmCollaborateMain.docReadCount,kmCollaborateMain.docReplyCount");
		hqlInfo.setJoinBlock(" join kmCollaborateMain.partnerInfos partnerInfos");
		if ("myCreate".equals(request.getParameter("type"))) {
			hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(),
					" and ", "kmCollaborateMain.docCreator=:docCreator"));
			hqlInfo.setParameter("docCreator", UserUtil.getUser());
		} else if ("myFollow".equals(request.getParameter("type"))) {
			hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(),
					" and ", "partnerInfos.fdIsFollow=true"));
			hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(),
					" and ", "partnerInfos.fdPerson=:person"));
			hqlInfo.setParameter("person", UserUtil.getUser());

		} else if ("myReader".equals(request.getParameter("type"))) {
			hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(),
					" and ", "partnerInfos.fdPerson=:person and partnerInfos.fdCommunicationMain.docCreator <> partnerInfos.fdPerson"));
			hqlInfo.setParameter("person", UserUtil.getUser());

		} else {
			// 如果用户无打印权限，则仅显示与登录人员有关的信息
			boolean hasPrintRole = ArrayUtil
					.isListIntersect(
							UserUtil.getKMSSUser().getUserAuthInfo()
									.getAuthRoleAliases(),
							Arrays.asList(new String[] {
									"ROLE_KMCOLLABORATEMAIN_VIEW",
									"ROLE_KMCOLLABORATEMAIN_EDIT",
									"ROLE_KMCOLLABORATEMAIN_DELETE",
									"ROLE_KMCOLLABORATEMAIN_END" }));
			if (!hasPrintRole) {
				hasPrintRole = UserUtil.getKMSSUser().isAdmin();
			}
			if (!hasPrintRole) {
				hqlInfo.setWhereBlock(StringUtil.linkString(
						hqlInfo.getWhereBlock(), " and ",
						"partnerInfos.fdPerson=:person"));
				hqlInfo.setParameter("person", UserUtil.getUser());
			}
		}
		hqlInfo.setOrderBy("kmCollaborateMain.docCreateTime desc");
		return hqlInfo;
	}

	/**
	 * Returns documents created after the start of last week as JSON, split into thisWeek and
	 * lastWeek arrays. Documents with status 10 are included only for their creator. Each entry
	 * carries the subject, tag-stripped content cut to 30 characters plus "...", time as MM-dd
	 * HH:mm, creator, "replies/reads" (for example 2 replies and 5 reads give "2/5", with null
	 * counts shown as "0"), the id, and the setJson flag string. An array key is absent when it
	 * has no entries, so an empty result is "{}".
	 */
	public ActionForward pdaFirstList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		HQLInfo hqlInfo = this.getPdaHqlInfo(request);
		hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(),
				" and ",
				"kmCollaborateMain.docCreateTime > :lastWeekBeginDate and (kmCollaborateMain.docStatus !=:status or " +
						"(kmCollaborateMain.docStatus =:status1 and kmCollaborateMain.docCreator.fdId =:fdId))"));
		hqlInfo.setParameter("lastWeekBeginDate", DateCommonUtils.getLastWeekBeginDate());
		// status and status1 carry the same value "10" under two names, one for each comparison in
		// the clause.
		hqlInfo.setParameter("status", "10");
		hqlInfo.setParameter("status1", "10");
		hqlInfo.setParameter("fdId", UserUtil.getUser().getFdId());
		List<Object[]> dataList = this.getServiceImp(request).findList(hqlInfo);
		JSONObject returnValue = new JSONObject();
		for (Object[] boj : dataList) {
			JSONObject jsono = new JSONObject();
			jsono.put("docSubject", boj[0]);
			String fdContent = this.filterHtml((String) boj[1]).trim();
			// A 45-character text becomes its first 30 characters followed by "..."; texts of 30
			// characters or fewer are kept whole.
			fdContent = fdContent.length() > 30 ? fdContent.substring(0, 30) + "..." : fdContent;
			jsono.put("fdContent", fdContent);
			jsono.put("docCreateTime", DateUtil.convertDateToString((Date) boj[2], "MM-dd HH:mm"));
			jsono.put("docCreator", boj[3]);
			Object docReadCount = boj[5];
			if (docReadCount == null) {
				docReadCount = "0";
			}
			Object docReplyCount = boj[6];
			if (docReplyCount == null) {
				docReplyCount = "0";
			}
			jsono.put("count", docReplyCount + "/" + docReadCount);
			jsono.put("fdId", boj[4]);
			jsono.put("json", this.setJson((String) boj[4], request));
			// Only times strictly after this week's start go to thisWeek; a document created
			// exactly at that instant lands in lastWeek.
			if (((Date) boj[2]).getTime() > DateCommonUtils.getThisWeekBeginDate().getTime()) {
				if (returnValue.optJSONArray("thisWeek") == null) {
					JSONArray jsa = new JSONArray();
					jsa.add(jsono);
					returnValue.put("thisWeek", jsa);
				} else {
					returnValue.optJSONArray("thisWeek").add(jsono);
				}
			} else {
				if (returnValue.optJSONArray("lastWeek") == null) {
					JSONArray jsa = new JSONArray();
					jsa.add(jsono);
					returnValue.put("lastWeek", jsa);
				} else {
					returnValue.optJSONArray("lastWeek").add(jsono);
				}
			}
		}
		response.setContentType("application/json;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		PrintWriter pw = response.getWriter();
		pw.write(returnValue.toString());
		pw.flush();
		return null;

	}

	/**
	 * Returns one page of documents created on or before the start of last week, so together with
	 * pdaFirstList each document appears in only one of the two lists. The reply holds the total
	 * row count, that boundary date as yyyy-MM-dd, and entries shaped like pdaFirstList's, but
	 * with times as yyyy-MM-dd.
	 */
	public ActionForward pdalastList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		HQLInfo hqlInfo = this.getPdaHqlInfo(request);
		hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(),
				" and ",
				"kmCollaborateMain.docCreateTime <= :lastWeekBeginDate and (kmCollaborateMain.docStatus !=:status or " +
						"(kmCollaborateMain.docStatus =:status1 and kmCollaborateMain.docCreator.fdId =:fdId))"));
		hqlInfo.setParameter("lastWeekBeginDate", DateCommonUtils.getLastWeekBeginDate());
		hqlInfo.setParameter("status", "10");
		hqlInfo.setParameter("status1", "10");
		hqlInfo.setParameter("fdId", UserUtil.getUser().getFdId());
		// 设置页码
		String S_RowSize = request.getParameter("S_RowSize");
		// S_RowSize is required: a missing or non-numeric value throws out of the handler, as
		// nothing here catches it. pageno defaults to 1.
		hqlInfo.setRowSize(Integer.parseInt(S_RowSize));
		hqlInfo.setPageNo(StringUtil.getIntFromString(request
				.getParameter("pageno"), 1));
		Page page = this.getServiceImp(request).findPage(hqlInfo);
		JSONObject returnValue = new JSONObject();
		returnValue.put("count", page.getTotalrows());
		returnValue.put("date", DateUtil.convertDateToString(DateCommonUtils
				.getLastWeekBeginDate(), "yyyy-MM-dd"));
		List<Object[]> pageList = page.getList();
		JSONArray list = new JSONArray();
		for (Object[] boj : pageList) {
			JSONObject jsono = new JSONObject();
			jsono.put("docSubject", boj[0]);
			String fdContent = this.filterHtml((String) boj[1]).trim();
			fdContent = fdContent.length() > 30 ? fdContent.substring(0, 30) + "..." : fdContent;
			jsono.put("fdContent", fdContent);
			jsono.put("docCreateTime", DateUtil.convertDateToString((Date) boj[2], "yyyy-MM-dd"));
			jsono.put("docCreator", boj[3]);
			Object docReadCount = boj[5];
			if (docReadCount == null) {
				docReadCount = "0";
			}
			Object docReplyCount = boj[6];
			if (docReplyCount == null) {
				docReplyCount = "0";
			}
			jsono.put("count", docReplyCount + "/" + docReadCount);
			jsono.put("fdId", boj[4]);
			jsono.put("json", this.setJson((String) boj[4], request));
			list.add(jsono);
		}
		returnValue.put("list", list);
		response.setContentType("application/json;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		PrintWriter pw = response.getWriter();
		pw.write(returnValue.toString());
		pw.flush();
		return null;
	}

	/**
	 * Removes every "<...>" span, brackets included; null gives "". For example, "<p>Hi
	 * <b>all</b></p>" becomes "Hi all". Entities such as &nbsp; are kept, and a "<" with no
	 * closing ">" stays in the text.
	 */
	private String filterHtml(String html) {
		if (html == null) {
			return "";
		}
		Pattern pattern = Pattern.compile("<([^>]*)>");
		Matcher matcher = pattern.matcher(html);
		StringBuffer sb = new StringBuffer();
		boolean result1 = matcher.find();
		while (result1) {
			// The empty replacement contains no "$" or backslash, so appendReplacement copies the
			// text between tags unchanged and drops each tag.
			matcher.appendReplacement(sb, "");
			result1 = matcher.find();
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Loads a document into the form for editing and forwards to the edit page. Mobile clients
	 * also receive the category list, as in createNewForm; an unknown or missing fdId forwards to
	 * failure.
	 */
	public ActionForward edit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-edit", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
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
			request.setAttribute(this.getFormName(rtnForm, request), rtnForm);
			// pda发送
			if (this.isPdaClient(request)) {
				loadCategoryData(request);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-edit", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("edit", mapping, form, request, response);
		}
	}

	/**
	 * Puts the categories matching fdDeleted = 1 on the request as a JSON array of {fdId, fdName},
	 * ordered by fdOrder then name. A row that does not have exactly two columns still adds an
	 * empty object. When no rows are found the categorys attribute is not set at all, so the page
	 * must handle its absence.
	 */
	private void loadCategoryData(HttpServletRequest request) throws Exception {
		// 返回分类的信息
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("kmCollaborateCategory.fdId,kmCollaborateCategory.fdName");
		hqlInfo.setWhereBlock(" kmCollaborateCategory.fdDeleted = 1 ");
		hqlInfo.setOrderBy("kmCollaborateCategory.fdOrder, kmCollaborateCategory.fdName asc");
		List<Object[]> toJsons = this.getKmCollaborateCategoryService(request)
				.findList(hqlInfo);
		JSONArray jsonArray = new JSONArray();
		for (Object[] toJson : toJsons) {
			JSONObject jsonObject = new JSONObject();
			if (toJson.length == 2) {
				jsonObject.accumulate("fdId", toJson[0]);
				jsonObject.accumulate("fdName", toJson[1]);
			}
			jsonArray.add(jsonObject);
		}
		if (jsonArray.size() > 0) {
			request.setAttribute("categorys", jsonArray);
		}
	}

	/**
	 * Writes the setJson flags for fdId as the raw response body. Errors are printed and
	 * swallowed, leaving an empty or partial body.
	 */
	public ActionForward setHtml(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {
			PrintWriter out = response.getWriter();
			String fdId = request.getParameter("fdId");
			out.write(setJson(fdId, request));
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds the toolbar flags for one document from permission checks on the matching action
	 * URLs. With mark permission, attententFlag is true when the user does not yet follow; without
	 * it only the marker hasAtt is set. showForward follows add-with-forward permission. Status
	 * "40" gives concludeFinish false and no conclude key; any other status gives concludeFinish
	 * true plus conclude permission. editFlag is true only when config fdIsEdit is "0" and
	 * editContent is allowed. For example, a followed document in status "30" with every
	 * permission gives attententFlag false, showForward true, concludeFinish true, conclude true.
	 */
	private String setJson(String fdId, HttpServletRequest request)
			throws Exception {
		JSONObject json = new JSONObject();
		KmCollaborateMain kmCollabarateMain = (KmCollaborateMain) (getServiceImp(request)
				.findByPrimaryKey(fdId));
		if (UserUtil
				.checkAuthentication(
						new StringBuilder(
								"/km/collaborate/km_collaborate_main/kmCollaborateMain.do?method=mark&fdId=")
								.append(fdId).toString(),
						"mark")) {
			if (this.getKmCollaboratePartnerInfoService().Isfollow(fdId)) {
				json.accumulate("attententFlag", false);
			} else {
				json.accumulate("attententFlag", true);
			}
		} else {
			json.accumulate("hasAtt", "hasAtt");
		}
		if (UserUtil
				.checkAuthentication(
						new StringBuilder(
								"/km/collaborate/km_collaborate_main/kmCollaborateMain.do?method=add&showForward=true&showid=")
								.append(fdId).toString(),
						"add")) {
			json.accumulate("showForward", true);
		} else {
			json.accumulate("showForward", false);
		}
		if ("40".equals(kmCollabarateMain.getDocStatus())) {
			json.accumulate("concludeFinish", false);
		} else {
			json.accumulate("concludeFinish", true);
			if (UserUtil.checkAuthentication(
					new StringBuilder(
							"/km/collaborate/km_collaborate_main/kmCollaborateMain.do?method=conclude&fdId=")
							.append(fdId).toString(), "conclude")) {
				json.accumulate("conclude", true);
			} else {
				json.accumulate("conclude", false);
			}
		}
		KmCollaborateConfig kmCollaborateConfig = new KmCollaborateConfig();
		if (("0").equals(kmCollaborateConfig.getFdIsEdit())) {
			if (UserUtil
					.checkAuthentication(
							new StringBuilder(
									"/km/collaborate/km_collaborate_main/kmCollaborateMain.do?method=editContent&fdId=")
									.append(fdId).toString(), "editContent")) {
				json.accumulate("editFlag", true);
			} else {
				json.accumulate("editFlag", false);
			}
		} else {
			json.accumulate("editFlag", false);
		}

		return json.toString();

	}

	/**
	 * Any client type above -1 counts as mobile; -1 means the request is not from a recognized
	 * mobile client.
	 */
	private boolean isPdaClient(HttpServletRequest request) {
		int type = MobileUtil.getClientType(new RequestContext(request));
		if (type > -1) {
			return true;
		}
		return false;
	}
}
