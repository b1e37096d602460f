/*
 * Serves the web endpoints that manage participant records, each linking one person to one
 * collaboration main document. The endpoints list participants with read and reply counts, narrow
 * the current user's own lists, switch read and follow flags, add participants with a to-do
 * notice, and remove them. Each handler reads request parameters, builds an HQLInfo query for the
 * partner-info service, and then either forwards to a page with request attributes or writes a
 * JSON or text body and returns null. Service references are looked up by bean name on first use
 * and kept in fields shared by every request to this action instance. Read and follow changes
 * match rows by document id plus the current user's id, so they only touch the caller's own rows.
 */
package com.selnotix.kmss.km.collaborate.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.collaborate.forms.KmCollaboratePartnerInfoForm;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateMain;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateMainReply;
import com.selnotix.kmss.km.collaborate.model.KmCollaboratePartnerInfo;
import com.selnotix.kmss.km.collaborate.service.IKmCollaborateMainReplyService;
import com.selnotix.kmss.km.collaborate.service.IKmCollaborateMainService;
import com.selnotix.kmss.km.collaborate.service.IKmCollaboratePartnerInfoService;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 动态沟协作栏目-相关干系人信息控制器
 */
public class KmCollaboratePartnerInfoAction  extends ExtendAction {

	/**
	 * Service fields start out null and are filled by the matching getter on first call; every
	 * later call returns the same cached bean.
	 */
	protected IKmCollaboratePartnerInfoService kmCollaboratePartnerInfoService;
	protected IKmCollaborateMainService kmCollaborateMainService;
	protected ISysOrgCoreService sysOrgCoreService;
	protected IKmCollaborateMainReplyService kmCollaborateMainReplyService;
	/**
	 * Used only by delete, which logs failures here instead of adding them to page messages.
	 */
	final Log logger = LogFactory.getLog(KmCollaboratePartnerInfoAction.class);
	
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// The request argument is not consulted; the bean is fetched once by name and reused
		// afterwards.
		if (kmCollaboratePartnerInfoService == null) {
			kmCollaboratePartnerInfoService = (IKmCollaboratePartnerInfoService) getBean("kmCollaboratePartnerInfoService");
		}
		return kmCollaboratePartnerInfoService;
	}

	protected ISysOrgCoreService getSysOrgCoreService(
			HttpServletRequest request) {
		if (sysOrgCoreService == null) {
			sysOrgCoreService = (ISysOrgCoreService) getBean("sysOrgCoreService");
		}
		return sysOrgCoreService;
	}
	
	protected IKmCollaborateMainService getKmsCollaborateMainServiceImp(
			HttpServletRequest request) {
		if (kmCollaborateMainService == null) {
			kmCollaborateMainService = (IKmCollaborateMainService) getBean("kmCollaborateMainService");
		}
		return kmCollaborateMainService;
	}
	
	protected IKmCollaborateMainReplyService getKmCollaborateMainReplyService(
			HttpServletRequest request) {
		if (kmCollaborateMainReplyService == null) {
			kmCollaborateMainReplyService = (IKmCollaborateMainReplyService) getBean("kmCollaborateMainReplyService");
		}
		return kmCollaborateMainReplyService;
	}

	/**
	 * Builds the participant list page for one main document: a paged, filtered and sorted list
	 * plus unpaged totals. All results are passed to the view as request attributes.
	 */
	public ActionForward condition(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-view", true, getClass());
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
			// 当前页面数
			int pageno = 0;
			// Page number defaults to 0 and page size to the system setting; a non-numeric value
			// makes parseInt throw, which is caught below and shown on the failure page.
			int rowsize = SysConfigParameters.getRowSize();
	
			if (s_pageno != null && s_pageno.length() > 0) {
				pageno = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			if (isReserve) {
				orderby = orderby + " desc";
			}
			String id = request.getParameter("fdId");
			//获取人员排序方式
			String type=request.getParameter("type");
			//获取不同类型办阅人员
			String pStatus = request.getParameter("pStatus");
			// The main document is loaded before the id check and is exposed to the view even when
			// fdId is empty.
			KmCollaborateMain model = (KmCollaborateMain) getKmsCollaborateMainServiceImp(request).findByPrimaryKey(id, null, true);
			if (!StringUtil.isNull(id)) {
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setOrderBy(orderby);
				hqlInfo.setPageNo(pageno);
				hqlInfo.setRowSize(rowsize);
				// Base filter keeps only partner rows of this main document; pStatus conditions
				// are appended to it.
				String whereBlock = "kmCollaboratePartnerInfo.fdCommunicationMain.fdId=:id";
				hqlInfo.setParameter("id", id);
				String docCreatorId = request.getParameter("docCreatorId");
				// The view shows partner management only when the caller is the document creator
				// passed as docCreatorId.
				if (docCreatorId.equals(UserUtil.getUser().getFdId()))
					request.setAttribute("showPartner", true);
				request.setAttribute("userId", UserUtil.getUser().getFdId());
				// Buckets: noRead means unread, read means read but not replied, and reply means
				// replied whatever the read flag is. Any other value leaves the list unfiltered.
				if (!StringUtil.isNull(pStatus)) {
					if ("noRead".equals(pStatus))
						whereBlock += " and kmCollaboratePartnerInfo.fdIsRead = false ";
					else if ("read".equals(pStatus))
						whereBlock += " and kmCollaboratePartnerInfo.fdIsRead = true and kmCollaboratePartnerInfo.fdIsReply = false ";
					else if ("reply".equals(pStatus))
						whereBlock += " and kmCollaboratePartnerInfo.fdIsReply =true ";
				}
				hqlInfo.setWhereBlock(whereBlock);
				//按人员姓名，按所属部门，按情况排序
				if("name".equals(type)){
					hqlInfo.setOrderBy("kmCollaboratePartnerInfo.fdPerson.fdName Asc");
				}else if("depart".equals(type)){
					hqlInfo.setOrderBy("kmCollaboratePartnerInfo.fdPerson.hbmParent Asc");
				}else if("condition".equals(type)){
					//先按是否已读，再按是否答复（降序）排序
					hqlInfo.setOrderBy("kmCollaboratePartnerInfo.fdIsRead ,kmCollaboratePartnerInfo.fdIsReply Desc");
				}else{
					hqlInfo.setOrderBy("kmCollaboratePartnerInfo.fdPerson.fdName Asc");
				}
				Page page = getServiceImp(request).findPage(hqlInfo);
				request.setAttribute("queryPage", page);
				// For a viewer who is not the creator and is in only-view mode, this looks for a
				// reply by the creator whose parent reply was written by the current user in this
				// document. One such row is enough to set the flag.
				if(!docCreatorId.equals(UserUtil.getUser().getFdId())){
					//判断发起人是否已经回复了当前登录用户
					boolean fdIsOnlyView = Boolean.parseBoolean(request.getParameter("fdIsOnlyView"));
					if(fdIsOnlyView){
						HQLInfo hqlIsCreatorReplyCurrentUser=new HQLInfo();
						hqlIsCreatorReplyCurrentUser.setWhereBlock("kmCollaborateMainReply.fdParent.docCreator.fdId=:parentId and kmCollaborateMainReply.docCreator.fdId=:replierId and kmCollaborateMainReply.fdCommunicationMain.fdId=:collaborateMainId");
						hqlIsCreatorReplyCurrentUser.setParameter("parentId", UserUtil.getUser().getFdId());
						hqlIsCreatorReplyCurrentUser.setParameter("replierId", docCreatorId);
						hqlIsCreatorReplyCurrentUser.setParameter("collaborateMainId", id);
						List<KmCollaborateMainReply> list=getKmCollaborateMainReplyService(request).findList(hqlIsCreatorReplyCurrentUser);
						if(list.size()>0){
							request.setAttribute("isCreatorReplyCurrentUser", true);
						}
					}
				}
				// A second query, free of pStatus and of the page limit (row size 1000000), is
				// used so the counts and id list cover every participant.
				HQLInfo hqlInfoAll = new HQLInfo();
				whereBlock = "kmCollaboratePartnerInfo.fdCommunicationMain.fdId=:id";
				hqlInfoAll.setParameter("id", id);
				hqlInfoAll.setRowSize(1000000);
				hqlInfoAll.setWhereBlock(whereBlock);
				List<KmCollaboratePartnerInfo> pageTotal = getServiceImp(request).findPage(hqlInfoAll).getList();
				String attendIds = "";
				int noReadCount = 0;
				int readCount = 0;
				int replyCount = 0;
				// Counting example: a row read and not replied adds to readCount; unread adds to
				// noReadCount; replied adds to replyCount. An unread but replied row therefore
				// counts in both noReadCount and replyCount, while a read and replied row counts
				// only in replyCount.
				for(KmCollaboratePartnerInfo info:pageTotal){
					String attId = info.getFdPerson().getFdId();
					// The id list ends with a comma, for example "p1,p2,".
					attendIds = attendIds + attId + ",";
					if(info.getFdIsRead() && !info.getFdIsReply())
						readCount++;
					else if(!info.getFdIsRead()){
						noReadCount++;
					}
					if(info.getFdIsReply())
						replyCount++;
				}
				request.setAttribute("attendIds", attendIds);
				request.setAttribute("pageCount", pageTotal.size());
				request.setAttribute("queryTotal",pageTotal);
				request.setAttribute("noReadCount", noReadCount);
				request.setAttribute("readCount", readCount);
				request.setAttribute("replyCount", replyCount);
			}
			request.setAttribute("kmCollaborateMain", model);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-view", false, getClass());
		// On error the return page gets the messages and a button before the failure forward;
		// otherwise the condition view is shown.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("condition", mapping, form, request, response);
		}
	}
	/**
	 * Adjusts the generic list query for the current user's tabs after the parent has set its
	 * defaults.
	 */
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		
		super.changeFindPageHQLInfo(request, hqlInfo);
		String pageType = request.getParameter("pageType");
		String type = request.getParameter("sType");
		String sqlWhere = "";
		// sType wd adds fdIsLook=0 and atten adds fdIsFollow=1; other values add nothing.
		if(type!=null){
			if(type.equals("wd")){
				sqlWhere = " and kmCollaboratePartnerInfo.fdIsLook=0 ";
			}else if(type.equals("atten")){
				sqlWhere = " and kmCollaboratePartnerInfo.fdIsFollow=1";
			}
		}
		// The three page types replace the parent's where block entirely. myDoc keeps the user's
		// rows in documents they created, myJoin keeps those in documents created by others, and
		// myFollow keeps followed ones. The sType condition applies only inside one of these
		// three.
		if("myDoc".equals(pageType)){
			hqlInfo.setWhereBlock("kmCollaboratePartnerInfo.fdPerson=:person and kmCollaboratePartnerInfo.fdCommunicationMain.docCreator=kmCollaboratePartnerInfo.fdPerson "+sqlWhere);
			hqlInfo.setParameter("person", UserUtil.getUser());
		}else if("myJoin".equals(pageType)){
			hqlInfo.setWhereBlock("kmCollaboratePartnerInfo.fdPerson=:person  and kmCollaboratePartnerInfo.fdCommunicationMain.docCreator <> kmCollaboratePartnerInfo.fdPerson "+sqlWhere);
			hqlInfo.setParameter("person", UserUtil.getUser());
		} else if("myFollow".equals(pageType)){
			hqlInfo.setWhereBlock("kmCollaboratePartnerInfo.fdPerson=:person and kmCollaboratePartnerInfo.fdIsFollow=1"+sqlWhere);
			hqlInfo.setParameter("person", UserUtil.getUser());
		}
		// With no orderby parameter, rows are sorted by main document descending.
		if(request.getParameter("orderby")==null||"".equals(request.getParameter("orderby")))
			hqlInfo.setOrderBy(" kmCollaboratePartnerInfo.fdCommunicationMain desc");
	}
	/**
	 * Sets or clears the caller's read or follow flag on one main document and answers with JSON
	 * {"value":true} or {"value":false}. Only GET is accepted; other methods throw, are caught,
	 * and yield false.
	 */
	public ActionForward isRead(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-delete", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!request.getMethod().equals("GET")) {
				throw new UnexpectedRequestException();
			}
			String id = request.getParameter("docid");
			String flag = request.getParameter("flag");
			if (!StringUtil.isNull(id)) {
				HQLInfo hqlInfo = new HQLInfo();
				// Matches by document and current user, so the update touches only the caller's
				// own participant rows; zero matches still count as success.
				hqlInfo.setWhereBlock("kmCollaboratePartnerInfo.fdCommunicationMain.fdId=:mainId and kmCollaboratePartnerInfo.fdPerson.fdId=:personId");
				hqlInfo.setParameter("mainId", id);
				hqlInfo.setParameter("personId", UserUtil.getUser().getFdId());
				List<KmCollaboratePartnerInfo> list=getServiceImp(request).findList(hqlInfo);
				for(KmCollaboratePartnerInfo kmCollaboratePartnerInfo : list){
					setFlagValue(kmCollaboratePartnerInfo, flag);
					getServiceImp(request).update(kmCollaboratePartnerInfo);
				}
			}
			else {
				// A missing docid records an error, so the JSON value is false.
				messages.addError(new NoRecordException());
			}
		} catch (Exception e) {
			messages.addError(e);
			e.printStackTrace();
		}
		// Messages are saved to the return page even though the response is JSON and no forward is
		// returned.
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
		TimeCounter.logCurrentTime("Action-delete", false, getClass());
		
		boolean res = true;
		if(messages.hasError()) {
			res = false;
		}
		
		JSONObject jo = new JSONObject();
		jo.put("value", res);
		response.getWriter().append(jo.toString());
		response.getWriter().flush();
		
		return null;
	}
	/**
	 * Maps flag to changes: readed and notRead set the read flag; attention sets follow and stamps
	 * the follow time; cancleAttention clears follow and keeps the old time. Null or unknown flags
	 * change nothing, yet callers still save the row.
	 */
	private void setFlagValue(KmCollaboratePartnerInfo kmCollaboratePartnerInfo, String flag) {
		if(StringUtil.isNotNull(flag)) {
			if("readed".equals(flag)) {
				kmCollaboratePartnerInfo.setFdIsRead(true);
			}else if("notRead".equals(flag)) {
				kmCollaboratePartnerInfo.setFdIsRead(false);
			}else if("attention".equals(flag)) {
				kmCollaboratePartnerInfo.setFdFollowTime(new Date());
				kmCollaboratePartnerInfo.setFdIsFollow(true);
			}else if("cancleAttention".equals(flag)) {
				kmCollaboratePartnerInfo.setFdIsFollow(false);
			}
			
		}
	}

	/**
	 * Batch form of isRead: docIds is split on semicolons and each id gets the same lookup and
	 * flag update under the current user. The JSON reply reflects any error across the whole
	 * batch.
	 */
	public ActionForward isReadList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-delete", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!request.getMethod().equals("GET")) {
				throw new UnexpectedRequestException();
			}
			// If docIds is absent, split throws; the exception is caught and the JSON value
			// becomes false.
			String[] ids = request.getParameter("docIds").split(";");
			String flag = request.getParameter("flag");
			if (ids != null && ids.length!=0) {
				for (int i=0; i < ids.length; i++) {
					String id = ids[i];
					HQLInfo hqlInfo = new HQLInfo();
					hqlInfo.setWhereBlock("kmCollaboratePartnerInfo.fdCommunicationMain.fdId=:mainId and kmCollaboratePartnerInfo.fdPerson.fdId=:personId");
					hqlInfo.setParameter("mainId", id);
					hqlInfo.setParameter("personId", UserUtil.getUser().getFdId());
					List<KmCollaboratePartnerInfo> list=getServiceImp(request).findList(hqlInfo);
					for(KmCollaboratePartnerInfo kmCollaboratePartnerInfo : list){
						setFlagValue(kmCollaboratePartnerInfo, flag);
						getServiceImp(request).update(kmCollaboratePartnerInfo);
					}
				}
			}
			else {
				messages.addError(new NoRecordException());
			}
		} catch (Exception e) {
			messages.addError(e);
			e.printStackTrace();
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
		TimeCounter.logCurrentTime("Action-delete", false, getClass());
		
		boolean res = true;
		if(messages.hasError()) {
			res = false;
		}
		
		JSONObject jo = new JSONObject();
		jo.put("value", res);
		response.getWriter().append(jo.toString());
		response.getWriter().flush();
		
		return null;
	}

	
	/**
	 * Adds people to a main document as participants and sends them to-do items. fdPersonId is a
	 * semicolon-separated list; blank entries, the document creator and people already linked are
	 * skipped.
	 */
	public ActionForward saveCondition(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-save", true, getClass());
		KmssMessages messages = new KmssMessages();
		KmCollaboratePartnerInfoForm mainForm = new KmCollaboratePartnerInfoForm();
		mainForm.setFdPersonId(request.getParameter("fdPersonId"));
		mainForm.setFdCommunicationMainId(request.getParameter("fdCommunicationMainId"));
		try {
			KmCollaborateMain collMian = (KmCollaborateMain)getKmsCollaborateMainServiceImp(request).findByPrimaryKey(mainForm.getFdCommunicationMainId());
			// Collects only persons newly added in this call, so the to-do goes just to them.
			List target = new ArrayList();
			if(!StringUtil.isNull(mainForm.getFdPersonId())){
				String[] fdPersonIds = mainForm.getFdPersonId().split(";");
				for(int i=0 ;i<fdPersonIds.length;i++){
					if(!StringUtil.isNull(fdPersonIds[i])){
						if(fdPersonIds[i].equals(collMian.getDocCreator().getFdId())){
							continue;
						}
						HQLInfo hqlInfo = new HQLInfo();
						hqlInfo.setWhereBlock("kmCollaboratePartnerInfo.fdPerson.fdId =:fdPersonId and kmCollaboratePartnerInfo.fdCommunicationMain.fdId =:fdCommunicationMainId");
						hqlInfo.setParameter("fdPersonId", fdPersonIds[i]);
						hqlInfo.setParameter("fdCommunicationMainId", mainForm.getFdCommunicationMainId());
						List<KmCollaboratePartnerInfo> partnerInfo = getServiceImp(request).findList(hqlInfo);
						if(partnerInfo.size()==0){
							// The new record starts unread, unfollowed and unreplied, with the
							// current time as create time and the current user as operator, and
							// takes the person id from this entry of the list.
							KmCollaboratePartnerInfoForm kmForm = new KmCollaboratePartnerInfoForm() ;
							kmForm = mainForm;
							kmForm.setFdId(null);
							kmForm.setFdCreateTime(DateUtil.convertDateToString(new Date(), "datetime", request.getLocale()));
							kmForm.setFdIsRead("0");
							kmForm.setFdIsFollow("0");
							kmForm.setFdIsReply("0");
							kmForm.setFdOperatorId(UserUtil.getUser().getFdId());		
							kmForm.setFdPersonId(fdPersonIds[i]);
							KmCollaboratePartnerInfo info = (KmCollaboratePartnerInfo)getServiceImp(request).convertFormToModel(kmForm, null, new RequestContext(request));
							target.add(info.getFdPerson());
							getServiceImp(request).add(info);
						}
					}
				}
				// Called once after the loop, even when no one was added and target is empty.
				getKmsCollaborateMainServiceImp(request).addTodo(collMian, target);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-save", false, getClass());	
		// The client tells the outcome from the marker text printed below; on error the messages
		// are also saved to the return page.
		response.setContentType("text/json;charset=utf-8");
		PrintWriter out = response.getWriter();
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(request);
			out.print("faiture");
		}else{
			out.print("succcess");
		}
		out.flush();
		return null;
	}
	/**
	 * Removes one participant row by fdId and answers with JSON success and a localized message. A
	 * missing row or any exception gives success false with the error message.
	 */
	public ActionForward delete(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-delete", true, getClass());
		JSONObject returnOMsg = new JSONObject();
		String requiredFieldMessage=null;
		try {
			String id = request.getParameter("fdId");
			KmCollaboratePartnerInfo model = (KmCollaboratePartnerInfo) getServiceImp(request).findByPrimaryKey(id,null,true);
			if(model!=null){
				 //如果已读,关注，则不允许删除
				if(!model.getFdIsRead() && !model.getFdIsFollow()){
					// The row is deleted first, then the person's to-do for that main document is
					// removed; the person is passed through the org service format before the
					// to-do call.
					getServiceImp(request).delete(model);
					 //进行删除代办处理
					getKmsCollaborateMainServiceImp(request).deleteTodo(model.getFdCommunicationMain(), (SysOrgPerson)getSysOrgCoreService(request).format(model.getFdPerson()));
					returnOMsg.put("success", true);
					requiredFieldMessage = ResourceUtil.getString("kmCollaborate.isRead.success", "km-collaborate");
					returnOMsg.put("message", requiredFieldMessage);
				}else{
					returnOMsg.put("success", false);
					requiredFieldMessage = ResourceUtil.getString("kmcollaborate.isRead.notDelete", "km-collaborate");
					returnOMsg.put("message", requiredFieldMessage);
				}
			}else{
				returnOMsg.put("success", false);
				requiredFieldMessage = ResourceUtil.getString("kmCollaborate.isRead.error", "km-collaborate");
				returnOMsg.put("message", requiredFieldMessage);
			}
		} catch (Exception e) {
			logger.error(e);
			returnOMsg.put("success", false);
			requiredFieldMessage = ResourceUtil.getString("kmCollaborate.isRead.error", "km-collaborate");
			returnOMsg.put("message", requiredFieldMessage);
		}
		response.setContentType("text/json;charset=utf-8");
		PrintWriter out = response.getWriter();
		out.print(returnOMsg.toString());
		out.flush();
		return null;
	}
	/**
	 * Takes the ids selected in a list form (List_Selected) from a POST and hands them to the
	 * main-document service's delete. Other methods throw, are caught, and lead to the failure
	 * page.
	 */
	public ActionForward deleteall(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-deleteall", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			String[] ids = request.getParameterValues("List_Selected");
			if (ids != null && ids.length > 0) {
				 getKmsCollaborateMainServiceImp(request).delete(ids);
			}
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				1).save(request);
		TimeCounter.logCurrentTime("Action-deleteall", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		} else {
			// The success page is told not to close itself automatically.
			request.setAttribute("SUCCESS_PAGE_AUTO_CLOSE", "false");
			return getActionForward("success", mapping, form, request, response);
		}
	}
	
	/**
	 * Returns the person ids of all participants of a main document as JSON. With an empty mainId
	 * the value is "''". Any exception gives an HTTP 500 with no body.
	 */
	public ActionForward checkPartners(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-view", true, getClass());
		KmssMessages messages = new KmssMessages();
		String attendIds = "";
		try {
			String id = request.getParameter("mainId");
			if (!StringUtil.isNull(id)) {
				HQLInfo hqlInfo = new HQLInfo();
				// Row size 0 is passed with findList, which takes the whole result list for this
				// document.
				hqlInfo.setRowSize(0);
				String whereBlock = "kmCollaboratePartnerInfo.fdCommunicationMain.fdId=:id";
				hqlInfo.setParameter("id", id);
				hqlInfo.setWhereBlock(whereBlock);
				List<KmCollaboratePartnerInfo> pageTotal = getServiceImp(request).findList(hqlInfo);				
				for(KmCollaboratePartnerInfo info:pageTotal){
					String attId = info.getFdPerson().getFdId();
					// Ids end with a semicolon, for example "p1;p2;", matching the separator
					// saveCondition splits on.
					attendIds = attendIds + attId + ";";
				}
				request.setAttribute("attendIds", attendIds);
				request.setAttribute("pageCount", pageTotal.size());
				request.setAttribute("queryTotal",pageTotal);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-view", false, getClass());		
		if (messages.hasError()) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return null;
		}
		JSONObject json = new JSONObject();
		// The value is wrapped in single quotes: for participants p1 and p2 the body is
		// {"value":"'p1;p2;'"}.
		json.put("value", "'"+ attendIds + "'");
		response.getWriter().append(json.toString());
		response.getWriter().flush();
		// The writer is closed after flushing, so nothing more can be written to this response.
		response.getWriter().close();
		return null;
	}
	
}
