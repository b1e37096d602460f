/*
 * Handles web requests for replies to a collaboration item: deleting, saving a top-level reply or
 * a reply to a reply, editing, listing a page of replies for a view, opening the add form, and
 * serving pages of replies as JSON to mobile clients. Service beans are looked up by name on first
 * use and cached in fields, so handlers reach them through the getter methods. Save handlers
 * convert the form to a new model, stamp its reply type and client type, persist it, update the
 * current user's partner-info rows, then pass a recipient list to addSendTodoFromResource. Errors
 * go into KmssMessages and end as a JSON status, an "edit" or "failure" forward, or a literal
 * "true" in the response body.
 */
package com.selnotix.kmss.km.collaborate.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.collaborate.forms.KmCollaborateMainReplyForm;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateConfig;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateMain;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateMainReply;
import com.selnotix.kmss.km.collaborate.model.KmCollaboratePartnerInfo;
import com.selnotix.kmss.km.collaborate.service.IKmCollaborateMainReplyService;
import com.selnotix.kmss.km.collaborate.service.IKmCollaborateMainService;
import com.selnotix.kmss.km.collaborate.service.IKmCollaboratePartnerInfoService;
import com.selnotix.kmss.km.collaborate.utils.PdaRowsPerPageConfig;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttachmentService;
import com.selnotix.kmss.sys.mobile.util.MobileUtil;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

/**
 * Every handler takes the Struts-style mapping, form, request and response, and either returns a
 * forward or writes the response itself and returns null.
 */
public class KmCollaborateMainReplyAction extends ExtendAction {
	private final static Log logger = LogFactory.getLog(KmCollaborateMainReplyAction.class);

	/** 只显示管理员回复 */
	public final static String REPLY_TYPE_ADMIN = "1";
	/** 显示所有回复 */
	public final static String REPLY_TYPE_ALL = "2";
	/**
	 * 默认，当fdReplyType为空时使用
	 */
	public final static String REPLY_TYPE_DEFAULT = "0";
	/**
	 * pc端的标识
	 */
	public  final static Integer FLAG_PCTYPE = 10;

	/**
	 * Stays null until getServiceImp first runs, so code should use that getter rather than read
	 * the field directly.
	 */
	protected IKmCollaborateMainReplyService kmCollaborateMainReplyService;

	/**
	 * Only ever assigned inside setSysNotifyMainCoreService.
	 */
	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	/**
	 * The request argument is not used; the bean is looked up once by name and the cached instance
	 * is returned on every later call.
	 */
	@Override
	protected IKmCollaborateMainReplyService getServiceImp(
			HttpServletRequest request) {
		if (kmCollaborateMainReplyService == null) {
			kmCollaborateMainReplyService = (IKmCollaborateMainReplyService) getBean("kmCollaborateMainReplyService");
		}
		return kmCollaborateMainReplyService;
	}

	private ISysAttachmentService sysAttachmentService;

	/**
	 * Same lazy pattern as getServiceImp: a name lookup on the first call, then the cached field.
	 */
	protected ISysAttachmentService getSysAttachmentServiceImp() {
		if (sysAttachmentService == null) {
			sysAttachmentService = (ISysAttachmentService) getBean("sysAttachmentService");
		}
		return sysAttachmentService;
	}

	private IKmCollaborateMainService kmCollaborateMainService;

	protected IKmCollaborateMainService getKmCollaborateMainService() {
		if (kmCollaborateMainService == null) {
			kmCollaborateMainService = (IKmCollaborateMainService) getBean("kmCollaborateMainService");
		}
		return kmCollaborateMainService;
	}

	private IKmCollaboratePartnerInfoService kmCollaboratePartnerInfoService;

	protected IKmCollaboratePartnerInfoService getKmCollaboratePartnerInfoService() {
		if (kmCollaboratePartnerInfoService == null) {
			kmCollaboratePartnerInfoService = (IKmCollaboratePartnerInfoService) getBean("kmCollaboratePartnerInfoService");
		}
		return kmCollaboratePartnerInfoService;
	}

	/**
	 * Repeat calls keep the first looked-up instance, because the lookup only runs while the field
	 * is still null.
	 */
	public void setSysNotifyMainCoreService(
			ISysNotifyMainCoreService sysNotifyMainCoreService) {
		// 参数被忽略，服务从容器中获取
		if (this.sysNotifyMainCoreService == null) {
			this.sysNotifyMainCoreService = (ISysNotifyMainCoreService) getBean("sysNotifyMainCoreService");
		}
	}

	/**
	 * 执行删除操作<br>
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unused")
	public ActionForward delete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Answers with a small JSON body and returns null, so no page forward follows; "true"
		// turns to "false" as soon as any error is recorded.
		String res = "true";
		TimeCounter.logCurrentTime("Action-delete", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {

			// A non-POST request throws into the catch below, so the caller gets status "false"
			// instead of an exception.
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}

			String id = request.getParameter("fdId");
			// A missing or empty fdId is recorded as NoRecordException and nothing is deleted.
			if (StringUtil.isNull(id)) {
				messages.addError(new NoRecordException());
			} else {
				KmCollaborateMainReply reply = (KmCollaborateMainReply) getServiceImp(
						request).findByPrimaryKey(id, null, true);
				getServiceImp(request).deleteReply(reply);
			}
		} catch (Exception e) {
			logger.error(e);
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-delete", false, getClass());
		// Messages are still saved on the request through KmssReturnPage even though the reply to
		// the client is the JSON written below.
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(1).save(request);
		if (messages.hasError()) {
			res = "false";
		}

		// Example: a successful delete writes {"status":"true"}; a GET request writes
		// {"status":"false"}.
		JSONObject json = new JSONObject();
		json.put("status", res);
		response.getWriter().append(json.toString());
		response.getWriter().flush();
		response.getWriter().close();
		return null;
	}

	/**
	 * 保存回复<br>
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unused")
	public ActionForward saveReply(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-save", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			KmCollaborateMainReplyForm mainF = (KmCollaborateMainReplyForm) form;
			IKmCollaborateMainReplyService kmCollaborateMainReplyServiceImp = getServiceImp(request);
			KmCollaborateMainReply main = (KmCollaborateMainReply) kmCollaborateMainReplyServiceImp
					.convertFormToModel(mainF, null, new RequestContext(
							request));
			// An empty or null reply type becomes "0", which matches neither "1" nor "2" below, so
			// a top-level default reply builds an empty recipient list.
			if (main.getFdReplyType() == null
					|| "".equals(main.getFdReplyType())) {
				main.setFdReplyType(REPLY_TYPE_DEFAULT);
			}
			// Absent fdPdaType marks the reply as coming from a PC (10); a non-numeric value
			// throws NumberFormatException, which the catch turns into the "edit" forward.
			String fdPdaType = request.getParameter("fdPdaType");
			if (StringUtil.isNotNull(fdPdaType)) {
				main.setFdPdaType(Integer.parseInt(fdPdaType));
			}else{
				main.setFdPdaType(FLAG_PCTYPE);
			}
			getServiceImp(request).add(main);
			// 更新读者信息表中未回复的状态
			HQLInfo hqlInfo = new HQLInfo();
			// Selects the partner-info rows that link this collaboration to the current user; both
			// ids are placed inside single quotes in the where block.
			hqlInfo.setWhereBlock(" kmCollaboratePartnerInfo.fdCommunicationMain.fdId=\'"
					+ main.getFdCommunicationMain().getFdId()
					+ "\' and "
					+ "kmCollaboratePartnerInfo.fdPerson.fdId=\'"
					+ UserUtil.getUser().getFdId() + "\'");
			List list = getKmCollaboratePartnerInfoService().findList(hqlInfo);
			for (Object o : list) {
				KmCollaboratePartnerInfo info = (KmCollaboratePartnerInfo) o;
				if (!info.getFdIsReply()) {
					info.setFdIsReply(true);// 已回复
					getKmCollaborateMainService().deleteTodo(
							main.getFdCommunicationMain(),
							(SysOrgPerson) main.getDocCreator());
				}
				// The reply count starts at 1 when never set, otherwise it grows by one; for
				// example a stored count of 3 becomes 4.
				if (info.getFdReplyCount() == null) {
					info.setFdReplyCount(Long.parseLong("1"));
				} else {
					info.setFdReplyCount(info.getFdReplyCount() + 1);// 回复次数加一
				}
				info.setFdLatestReply(main.getFdContent());// 设置最后一次回复内容
				info.setFdLatestRTime(new Date());
				getKmCollaboratePartnerInfoService().update(info);
			}
			// 给协作原发送待办
			List target = new ArrayList();
			// Recipients: a reply to a reply notifies the parent reply's creator; otherwise type
			// "1" notifies the collaboration creator, type "2" every partner, and any other type
			// nobody.
			if (main.getFdParent() != null) {
				KmCollaborateMainReply tmp = main
						.getFdParent();
				target.add(tmp.getDocCreator());
			} else {
				if (REPLY_TYPE_ADMIN.equals(main.getFdReplyType())) {
					SysOrgElement person = main
							.getFdCommunicationMain().getDocCreator();
					target.add(person);
				} else if (REPLY_TYPE_ALL.equals(main.getFdReplyType())) {
					for (KmCollaboratePartnerInfo info : main
							.getFdCommunicationMain().getPartnerInfos()) {
						target.add(info.getFdPerson());
					}
				}
			}
			target.remove(UserUtil.getUser());
			kmCollaborateMainReplyServiceImp.addSendTodoFromResource(main,
					target, 2);
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-save", false, getClass());
		// On error the messages are saved and the edit page is shown again with the same form.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			return getActionForward("edit", mapping, form, request, response);
		} else {
			ActionForward word = new ActionForward();
			String fdId = ((KmCollaborateMainReplyForm) form)
					.getFdCommunicationMainId();
			// Any client type above -1 counts as mobile and is redirected to replyList; for
			// example the built path ends in pageno=999&rowsize=6&sortType=asc plus the view
			// parameters and flag=pda.
			int type = MobileUtil.getClientType(new RequestContext(request));
			word.setRedirect(true);
			if (type > -1) {
				String fdIsOnlyView = request.getParameter("fdIsOnlyView");
				String docCreatorId = request.getParameter("docCreatorId");
				word.setPath("../km_collaborate_main_reply/kmCollaborateMainReply.do?method=replyList&mainId="
						+ fdId
						+ "&pageno=999&rowsize=6"
						+ "&sortType=asc&docCreatorId="
						+ docCreatorId
						+ "&fdIsOnlyView="
						+ fdIsOnlyView
						+ "&flag=pda");
				return word;
			} else {
				// Desktop callers get the literal text true as the response body and no forward.
				PrintWriter out = response.getWriter();
				out.print(true);
				out = null;
			}
		}
		return null;
	}

	/**
	 * 保存回复的回复
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward saveReplyOfReply(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-save", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			KmCollaborateMainReplyForm mainF = (KmCollaborateMainReplyForm) form;
			IKmCollaborateMainReplyService kmCollaborateMainReplyServiceImp = getServiceImp(request);
			// A blank fdParentId becomes null before conversion, so an empty id is not carried
			// into the model.
			if (StringUtil.isNull(mainF.getFdParentId())) {
				mainF.setFdParentId(null);
			}
			KmCollaborateMainReply main = (KmCollaborateMainReply) kmCollaborateMainReplyServiceImp
					.convertFormToModel(mainF, null, new RequestContext(
							request));

			// 设置是公开类型的回复
			main.setFdReplyType("0");
			// Same client-type rule as saveReply: absent means PC (10), a non-numeric value sends
			// the request to the error path.
			String fdPdaType = request.getParameter("fdPdaType");
			if (StringUtil.isNotNull(fdPdaType)) {
				main.setFdPdaType(Integer.parseInt(fdPdaType));
			}else{
				main.setFdPdaType(FLAG_PCTYPE);
			}
			getServiceImp(request).add(main);
			// 更新读者信息表中未回复的状态
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(" kmCollaboratePartnerInfo.fdCommunicationMain.fdId=\'"
					+ main.getFdCommunicationMain().getFdId()
					+ "\' and "
					+ "kmCollaboratePartnerInfo.fdPerson.fdId=\'"
					+ UserUtil.getUser().getFdId() + "\'");
			List list = getKmCollaboratePartnerInfoService().findList(hqlInfo);
			for (Object o : list) {
				KmCollaboratePartnerInfo info = (KmCollaboratePartnerInfo) o;
				if (!info.getFdIsReply()) {
					info.setFdIsReply(true);// 已回复
					getKmCollaborateMainService().deleteTodo(
							main.getFdCommunicationMain(),
							(SysOrgPerson) main.getDocCreator());
				}
				info.setFdLatestReply(main.getFdContent());// 设置最后一次回复内容
				info.setFdLatestRTime(new Date());
				getKmCollaboratePartnerInfoService().update(info);
			}
			// 给被回复的人发送待办
			List target = new ArrayList();
			// Only the parent reply's creator is notified here; with no parent the list stays
			// empty.
			if (main.getFdParent() != null) {
				KmCollaborateMainReply tmp = main
						.getFdParent();
				target.add(tmp.getDocCreator());
			}
			target.remove(UserUtil.getUser());
			kmCollaborateMainReplyServiceImp.addSendTodoFromResource(main,
					target, 2);
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-save", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			return getActionForward("edit", mapping, form, request, response);
		} else {
			ActionForward word = new ActionForward();
			String fdId = ((KmCollaborateMainReplyForm) form)
					.getFdCommunicationMainId();
			// Unlike saveReply, the mobile redirect here depends on the request parameter pda
			// being exactly "true", not on the detected client type.
			String ispda = request.getParameter("pda");
			if (ispda != null && ispda.equals("true")) {
				String fdIsOnlyView = request.getParameter("fdIsOnlyView");
				String docCreatorId = request.getParameter("docCreatorId");
				word.setRedirect(true);
				word.setPath("../km_collaborate_main_reply/kmCollaborateMainReply.do?method=replyList&mainId="
						+ fdId
						+ "&pageno=999&rowsize=6"
						+ "&sortType=asc&docCreatorId="
						+ docCreatorId
						+ "&fdIsOnlyView="
						+ fdIsOnlyView + "&flag=pda");
				return word;
			} else {
				PrintWriter out = response.getWriter();
				out.print(true);
				out = null;
			}
			return null;
		}

	}

	/**
	 * 修改回复的回复
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward updateReply(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-save", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			KmCollaborateMainReplyForm replyForm = (KmCollaborateMainReplyForm) form;

			// A parent id that is null, empty or only whitespace is cleared to null before the
			// update.
			if (replyForm.getFdParentId() == null
					|| replyForm.getFdParentId().trim().length() == 0) {
				replyForm.setFdParentId(null);
			}
			// The current user is recorded as the last editor on the form before the service
			// applies it.
			replyForm.setDocAlterorId(UserUtil.getUser().getFdId());
			getServiceImp(request).update(replyForm, new RequestContext(request));
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-save", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			return getActionForward("edit", mapping, form, request, response);
		} else {
			ActionForward word = new ActionForward();
			String fdId = ((KmCollaborateMainReplyForm) form)
					.getFdCommunicationMainId();
			// Success writes the literal true to the response body and returns no forward.
			PrintWriter out = response.getWriter();
			out.print(true);
			out = null;
			return null;
		}
	}

	public ActionForward replyList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-list", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String orderby = request.getParameter("orderby");
			String ordertype = request.getParameter("ordertype");
			String sortType = request.getParameter("sortType");
			// sortType is reduced to exactly "desc" or "asc", so only one of those two words
			// reaches the order clause built below.
			if ("desc".equalsIgnoreCase(sortType)) {
				sortType = "desc";
			} else {
				sortType = "asc";
			}
			boolean isReserve = false;
			if ((ordertype != null) && (ordertype.equalsIgnoreCase("down"))) {
				isReserve = true;
			}
			int pageno = 0;
			int rowsize = 0;
			// A non-numeric pageno or rowsize throws NumberFormatException, which the catch turns
			// into the "failure" forward.
			if ((s_pageno != null) && (s_pageno.length() > 0)) {
				pageno = Integer.parseInt(s_pageno);
			}
			if ((s_rowsize != null) && (s_rowsize.length() > 0)) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			String flag = request.getParameter("flag");
			// Mobile requests always show the first page; with the redirect from saveReply
			// (pageno=999, rowsize=6) the query becomes page 1 with 6 rows, and a missing rowsize
			// here throws.
			if (StringUtil.isNotNull(flag) && flag.equals("pda")) {
				pageno = 1;
				rowsize = Integer.parseInt(s_rowsize);
			}
			if (isReserve) {
				orderby = orderby + " desc";
			}

			HQLInfo hqlInfo = new HQLInfo();

			// Replies are listed by floor number in the chosen direction.
			hqlInfo.setOrderBy("kmCollaborateMainReply.docReplyFloor "
					+ sortType);
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);
			// Runs after order and paging are set and before the where block below is assigned.
			changeFindPageHQLInfo(request, hqlInfo);
			String mainId = request.getParameter("mainId");
			String whereBlock = "";
			// Single quotes in mainId are doubled before it is placed in the quoted literal;
			// without mainId the where block stays empty.
			if (mainId != null) {
				// 转义单引号，防止HQL注入
				whereBlock = " kmCollaborateMainReply.fdCommunicationMain.fdId='"
						+ mainId.replace("'", "''") + "'";
			}
			String fdIsOnlyView = request.getParameter("fdIsOnlyView");
			String docCreatorId = request.getParameter("docCreatorId");
			// The only-view filter applies when fdIsOnlyView is "true" and the viewer is not the
			// creator named by docCreatorId; a null docCreatorId in that case throws and ends in
			// the failure page.
			if (fdIsOnlyView != null && fdIsOnlyView.equals("true")
					&& !docCreatorId.equals(UserUtil.getUser().getFdId())) {
				// The left join keeps top-level replies, whose parent is null, so the viewer still
				// sees replies they wrote themselves alongside replies to their posts.
				hqlInfo.setJoinBlock(" left join kmCollaborateMainReply.fdParent fdParent");
				whereBlock += " and (fdParent.docCreator.fdId=" + "'"
						+ UserUtil.getUser().getFdId()
						+ "'"
						+ " or kmCollaborateMainReply.docCreator.fdId="
						+ "'"
						+ UserUtil.getUser().getFdId() + "')";
			}
			// Both view parameters are echoed back so the page can build its next request with the
			// same filter.
			request.setAttribute("fdIsOnlyView", fdIsOnlyView);
			request.setAttribute("docCreatorId", docCreatorId);
			hqlInfo.setWhereBlock(whereBlock);
			Page page = getServiceImp(request).findPage(hqlInfo);
			Map<String, String> contentMap = new HashMap<String, String>();

			// Each row is handled both as an attachment holder, passed to the attachment service,
			// and as a reply whose content goes into contentMap keyed by reply id.
			for (int i = 0; i < page.getList().size(); i++) {
				IAttachment attObj = (IAttachment) page.getList().get(i);
				getSysAttachmentServiceImp().addAttachment(attObj, attObj);
				KmCollaborateMainReply reply = (KmCollaborateMainReply) page
						.getList().get(i);
				int fdPdaType = reply.getFdPdaType();
				if (fdPdaType != FLAG_PCTYPE) {
					String tempContent = reply.getFdContent();
					contentMap.put(reply.getFdId(), tempContent);
				}else{
					String tempContent = reply.getFdContent();
					contentMap.put(reply.getFdId(), tempContent);
				}
			}
			// length and pageSize both hold the row count of this page; pageFlag tells the view
			// whether another page follows.
			request.setAttribute("queryPage", page);
			request.setAttribute("contentMap", contentMap);
			request.setAttribute("length", page.getList().size());
			request.setAttribute("pageFlag", page.isHasNextPage());
			request.setAttribute("mainId", mainId);
			request.setAttribute("pageSize", page.getList().size());
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-list", false, getClass());
		// Any failure, including bad numbers or the filter case above, shows the failure page with
		// a back button.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("replylist", mapping, form, request, response);
	}

	/**
	 * 移动端请求时，从url参数中获取回复信息并填入表单
	 * 
	 * @param request
	 * @param mainF
	 * @return
	 */
	public Boolean pdaParamToModel(HttpServletRequest request,
			KmCollaborateMainReplyForm mainF) {
		String ispda = request.getParameter("pda");
		int type = MobileUtil.getClientType(new RequestContext(request));
		// Only client type 0 copies the parameters into the form and returns true; any other type
		// leaves the form untouched and returns false.
		if (type == 0) {
			// Each value falls back to "" when the parameter is missing or empty; for example
			// fdMainId becomes the collaboration id and fdContentMain the content.
			String fdCommunicationMainId = StringUtil.isNull(request
					.getParameter("fdMainId")) ? "" : request
					.getParameter("fdMainId");
			mainF.setFdCommunicationMainId(fdCommunicationMainId);

			String fdType = StringUtil
					.isNull(request.getParameter("fdType")) ? "" : request
					.getParameter("fdType");
			mainF.setFdReplyType(fdType);

			String fdParentId = StringUtil.isNull(request
					.getParameter("fdParentId")) ? "" : request
					.getParameter("fdParentId");
			mainF.setFdParentId(fdParentId);

			String fdContent = StringUtil.isNull(request
					.getParameter("fdContentMain")) ? "" : request
					.getParameter("fdContentMain");
			mainF.setFdContent(fdContent);

			String fdNotifyType = StringUtil.isNull(request
					.getParameter("fdNotifyType")) ? "" : request
					.getParameter("fdNotifyType");
			mainF.setFdNotifyType(fdNotifyType);
			return true;
		}
		return false;
	}

	public ActionForward add(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-add", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// When a fresh form instance is created it is stored on the request under its form
			// name so the edit page reads it.
			ActionForm newForm = createNewForm(mapping, form, request, response);
			if (newForm != form) {
				request.setAttribute(getFormName(newForm, request), newForm);
			}
			String mainId = request.getParameter("mainId");
			// When mainId is given, the collaboration it names is loaded and exposed to the page
			// as kmCollaborateMain.
			if (StringUtil.isNotNull(mainId)) {
				KmCollaborateMain mainModel = (KmCollaborateMain) getKmCollaborateMainService()
						.findByPrimaryKey(mainId);
				request.setAttribute("kmCollaborateMain", mainModel);
			}
			KmCollaborateMainReplyForm rf = (KmCollaborateMainReplyForm) newForm;
			// The configured default reply text pre-fills the new form.
			KmCollaborateConfig config = new KmCollaborateConfig();
			String fdcontent = config.getDefaultReply();
			// Line breaks become <br>; because \r\n is tried first, "a\r\nb" turns into "a<br>b"
			// with a single break; null or empty text is kept as it is.
			rf.setFdContent(StringUtil.isNotNull(fdcontent) ? fdcontent
					.replaceAll("(\r\n|\r|\n|\n\r)", "<br>") : fdcontent);

			// The form's notify type is exposed separately for the edit page.
			request.setAttribute("replyNotifyType", rf.getFdNotifyType());
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-add", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("edit", mapping, form, request, response);
		}
	}

	// PDA点击查看更多，异步加载协作的回复
	public ActionForward viewMore(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Unlike replyList there is no try block here, so a bad number, a failed lookup or the
		// filter case below throws straight out of the method.
		PrintWriter out = null;
		response.setContentType("text/html;charset=utf-8");
		out = response.getWriter();
		out = response.getWriter();
		HQLInfo hqlInfo = new HQLInfo();
		JSONArray jarray = new JSONArray();
		JSONObject jobject = null;
		AutoArrayList destList = new AutoArrayList(KmCollaborateMainReply.class);
		String total = request.getParameter("total");
		String s_pageNo = request.getParameter("pageNo");
		// Defaults are page 1 and 6 rows; a non-empty configured row count replaces the 6 and must
		// be numeric.
		int pageNo = 1;
		int rowSize = 6;
		// 读取移动端每页显示条数的设置
		PdaRowsPerPageConfig config = new PdaRowsPerPageConfig();
		if (StringUtil.isNotNull(config.getFdRowsNumber())) {
			rowSize = Integer.parseInt(config.getFdRowsNumber());
		}

		// Rows come in creation-time order here, while replyList orders by floor number.
		hqlInfo.setOrderBy(" kmCollaborateMainReply.docCreateTime asc ");

		if (StringUtil.isNotNull(s_pageNo)) {
			pageNo = Integer.parseInt(s_pageNo);
		}
		hqlInfo.setPageNo(pageNo);
		hqlInfo.setRowSize(rowSize);
		changeFindPageHQLInfo(request, hqlInfo);
		String mainId = request.getParameter("mainId");
		String whereBlock = "";
		if (mainId != null) {
			// 转义单引号，防止HQL注入
			whereBlock += " kmCollaborateMainReply.fdCommunicationMain.fdId='"
					+ mainId.replace("'", "''") + "'";
		}
		String fdIsOnlyView = request.getParameter("fdIsOnlyView");
		String docCreatorId = request.getParameter("docCreatorId");
		// Same only-view filter as replyList: rows written by the viewer or replying to the
		// viewer's posts, with a left join so top-level replies stay.
		if (fdIsOnlyView != null && fdIsOnlyView.equals("true")
				&& !docCreatorId.equals(UserUtil.getUser().getFdId())) {
			hqlInfo.setJoinBlock(" left join kmCollaborateMainReply.fdParent fdParent");
			whereBlock += " and (fdParent.docCreator.fdId=" + "'"
					+ UserUtil.getUser().getFdId() + "'"
					+ " or kmCollaborateMainReply.docCreator.fdId=" + "'"
					+ UserUtil.getUser().getFdId() + "')";
		}
		hqlInfo.setWhereBlock(whereBlock);
		Page page = getServiceImp(request).findPage(hqlInfo);
		List<KmCollaborateMainReply> list1 = page.getList();
		// One reply holder and one form object are reused for every row; the form is refilled by
		// convertModelToForm before its attachments and content are read.
		KmCollaborateMainReply reply = new KmCollaborateMainReply();
		KmCollaborateMainReplyForm mainReply = new KmCollaborateMainReplyForm();
		if (list1.size() != 0) {
			for (int i = 0; i < list1.size(); i++) {
				jobject = new JSONObject();
				JSONArray attArray = new JSONArray();
				getServiceImp(request).convertModelToForm(mainReply,
						list1.get(i),
						new RequestContext(request));
				AutoHashMap attachmentForms = mainReply.getAttachmentForms();
				Iterator itera = attachmentForms.entrySet().iterator();
				JSONObject attObject;
				// Each attachment in each attachment group becomes an object with fdId, fileName
				// and filesize, the size as a string.
				while (itera.hasNext()) {
					Map.Entry<String, AttachmentDetailsForm> entry = (Map.Entry<String, AttachmentDetailsForm>) itera
							.next();
					String k = entry.getKey();
					AttachmentDetailsForm v = entry
							.getValue();
					for (Iterator iterb = v.getAttachments().iterator(); iterb
							.hasNext();) {
						attObject = new JSONObject();
						SysAttMain attForm = (SysAttMain) iterb.next();
						attObject.put("fdId", attForm.getFdId());
						attObject.put("fileName", attForm.getFdFileName());
						attObject.put("filesize", attForm.getFdSize()
								.toString());
						attArray.add(attObject);
					}
				}
				// canRep is added only when the current user passes the authentication check for
				// the partners page of this row's collaboration.
				if (UserUtil
						.checkAuthentication(
								"/km/collaborate/km_collaborate_main/kmCollaborateMain.do?method=partners&fdId="
										+ list1.get(i)
												.getFdCommunicationMain()
												.getFdId(), "partners")) {
					jobject.put("canRep", "canRep");
				}
				// For a reply to a reply, the parent's id, floor, content, author name and time
				// are added so the client can show the quoted post.
				if (list1.get(i).getFdParent() != null) {
					reply = list1.get(i).getFdParent();
					jobject.put("parentId", reply.getFdId());
					jobject.put("replyFloor", reply.getDocReplyFloor());
					jobject.put("repContent", reply.getFdContent());
					jobject.put("replyFloorName", reply.getDocCreator()
							.getFdName());
					jobject.put("repTime", reply.getDocCreateTime().toString());
				}
				// pageFlag repeats on every row and tells the client whether another page can be
				// loaded.
				jobject.put("pageFlag", page.isHasNextPage());
				jobject.put("docStatus", list1.get(i)
						.getFdCommunicationMain().getDocStatus());
				jobject.put("fdId", list1.get(i).getFdId());
				String tempContent;
			
				// Replies not sent from a PC get a small gray source note appended; the text comes
				// from the sys-mobile bundle under the key "sysMobile.pda.comefrom." followed by
				// the reply's client type, such as "sysMobile.pda.comefrom.1".
				int fdPdaType = list1.get(i).getFdPdaType();
				if (fdPdaType != FLAG_PCTYPE) {
					tempContent = mainReply.getFdContent();
					tempContent = tempContent
							+ "<p><font size=2 color=gray >("
							+ ResourceUtil.getString("sysMobile.pda.comefrom."
									+ mainReply.getFdPdaType(), "sys-mobile")
							+ ")</font></p>";
				}else{
					tempContent=mainReply.getFdContent();
				}
				jobject.put("repType", list1.get(i).getFdReplyType());
				jobject.put("replyContent", tempContent);
				jobject.put("docReplyFloor", list1.get(i).getDocReplyFloor());
				jobject.put("docFloorName", list1.get(i).getDocCreator()
						.getFdName());
				jobject.put("docReplyTime", list1.get(i).getDocCreateTime()
						.toString());
				jobject.put("attachment", attArray);
				jarray.add(jobject);
			}
		}
		// An empty page prints [] so the client still receives a valid JSON array.
		out.print(jarray);
		out.flush();
		out.close();
		return null;
	}

	public ActionForward viewReply(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		// Without fdPostId no form is placed on the request and the viewPostAtt forward is still
		// returned.
		String forward = "viewPostAtt";
		try {
			IExtendForm rtnForm = null;
			String postId = request.getParameter("fdPostId");
			// A missing record, or a conversion that returns null, raises NoRecordException and
			// leads to the failure forward.
			if (StringUtil.isNotNull(postId)) {
				IBaseModel model = getServiceImp(request).findByPrimaryKey(
						postId, null, true);
				if (model != null) {
					rtnForm = getServiceImp(request).convertModelToForm(
							(IExtendForm) form, model,
							new RequestContext(request));
				}
				if (rtnForm == null) {
					throw new NoRecordException();
				}
				forward = "viewPostAtt";
				request.setAttribute(getFormName(rtnForm, request), rtnForm);

			}

		} catch (Exception e) {
			messages.addError(e);
		}
		// On error the messages are saved with a back button and the failure forward is used
		// instead of viewPostAtt.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return mapping.findForward(forward);
	}

}
