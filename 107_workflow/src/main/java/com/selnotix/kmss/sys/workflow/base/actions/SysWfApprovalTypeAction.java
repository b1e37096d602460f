/*
 * Serves the web requests for approval opinion types. The list page filters out deleted types,
 * keeps only those for the requested model name and optional key, and sorts by display order and
 * then newest first. getTypeInfos and validateType write URL-style query strings straight into the
 * response. listAuditNote groups a document's audit notes under their linked types for the view.
 * The type service and audit note service are each looked up from the bean container on first use
 * and then cached in a field.
 */
package com.selnotix.kmss.sys.workflow.base.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmAuditNoteService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.workflow.base.model.SysWfApprovalType;
import com.selnotix.kmss.sys.workflow.base.service.ISysWfApprovalTypeService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 审批意见类型Action
 * 
 */
public class SysWfApprovalTypeAction extends ExtendAction{

	protected ISysWfApprovalTypeService sysWfApprovalTypeService;

	/**
	 * Looks the service up by bean name on the first call and reuses the cached field afterwards.
	 */
	@Override
	protected ISysWfApprovalTypeService getServiceImp(
			HttpServletRequest request) {
		if (sysWfApprovalTypeService == null) {
			sysWfApprovalTypeService = (ISysWfApprovalTypeService) getBean("sysWfApprovalTypeService");
		}
		return sysWfApprovalTypeService;
	}
	
	/**
	 * Builds a new where block: deleted rows are excluded and the model name is always bound. The
	 * key condition is added only when fdKey is non-empty. For example, fdModelName=M alone gives
	 * "fdIsDeleted != 1 and fdModelName=:fdModelName".
	 */
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		StringBuffer sb=new StringBuffer(" fdIsDeleted != 1 ");
		String fdModelName=request.getParameter("fdModelName");
		sb.append(" and fdModelName=:fdModelName ");
		hqlInfo.setParameter("fdModelName", fdModelName);
		String fdKey=request.getParameter("fdKey");
		if(StringUtil.isNotNull(fdKey)){
			sb.append(" and fdKey=:fdKey ");
			hqlInfo.setParameter("fdKey", fdKey);
		}
		hqlInfo.setWhereBlock(sb.toString());
	}
	
	/**
	 * Keeps an order requested by the caller. Otherwise it sorts by fdOrder ascending, with ties
	 * broken by newest creation time.
	 */
	protected String getFindPageOrderBy(HttpServletRequest request,
			String curOrderBy) throws Exception {
		StringBuffer sb = new StringBuffer();
		if (StringUtil.isNotNull(curOrderBy)) {
				sb.append(curOrderBy);
		} else {
			sb.append(" fdOrder , fdCreateTime desc");
		}
		return sb.toString();
	}

	/**
	 * Needs both modelName and key; if either is empty it writes nothing. Returning null means no
	 * forward, because the answer is written directly to the response.
	 */
	public ActionForward getTypeInfos(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String modelName = request.getParameter("modelName");//模型名
		String key=request.getParameter("key");
		if(StringUtil.isNull(modelName)||StringUtil.isNull(key)){//MODEL必须作为参数传递
			return null;
		}

		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" fdIsDeleted != 1 and fdModelName=:fdModelName and fdKey=:fdKey ");
		hqlInfo.setParameter("fdModelName", modelName);
		hqlInfo.setParameter("fdKey", key);
		hqlInfo.setOrderBy(" fdOrder, fdCreateTime desc");
		List sysWfApprovalTypeList = getServiceImp(request).findList(hqlInfo);
		String ids = "";
		String names = "";
		for (int i = 0; i < sysWfApprovalTypeList.size(); i++) {
			SysWfApprovalType sysWfApprovalType = (SysWfApprovalType) sysWfApprovalTypeList.get(i);
			// A separator goes only between items, never after the last one. Types a/X and b/Y
			// give "&ids=a;b&names=X;Y". An empty result gives "&ids=&names=".
			if(i!=sysWfApprovalTypeList.size()-1){
				ids += sysWfApprovalType.getFdId() + ";";
				names += sysWfApprovalType.getFdName() + ";";
			}else{
				ids += sysWfApprovalType.getFdId();
				names += sysWfApprovalType.getFdName();
			}
		}
		String returnValue = "&ids=" + ids + "&names=" + names;
		response.getWriter().print(StringUtil.escape(returnValue));
		return null;
	}
	
	/**
	 * Reports "&isDeployed=true" when at least one non-deleted type matches the model name and
	 * key. Otherwise it reports false.
	 */
	public ActionForward validateType(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
			throws Exception{
		String modelName = request.getParameter("modelName");
		String key=request.getParameter("key");
		if(StringUtil.isNull(modelName)||StringUtil.isNull(key)){
			return null;
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("count(*)");
		hqlInfo.setWhereBlock(" fdIsDeleted != 1 and fdModelName=:fdModelName and fdKey=:fdKey ");
		hqlInfo.setParameter("fdModelName", modelName);
		hqlInfo.setParameter("fdKey", key);
		List sysWfApprovalTypeList = getServiceImp(request).findValue(hqlInfo);
		String isDeployed="false";
		// Guards against an empty result before reading the count, which the count(*) select
		// returns as a Long.
		if(!sysWfApprovalTypeList.isEmpty()){
			Long n=(Long) sysWfApprovalTypeList.get(0);
			if(n>0){
				isDeployed="true";
			}
		}
		String returnValue = "&isDeployed=" + isDeployed;
		response.getWriter().print(StringUtil.escape(returnValue));
		return null;
	}
	
	private ILbpmAuditNoteService lbpmAuditNoteService;

	/**
	 * Same lazy lookup as the type service: the bean is resolved once and then cached.
	 */
	protected ILbpmAuditNoteService getLbpmAuditNoteService() {
		if (lbpmAuditNoteService == null)
			lbpmAuditNoteService = (ILbpmAuditNoteService) getBean(
					"lbpmAuditNoteService");
		return lbpmAuditNoteService;
	}

	
	/**
	 * Sets two request attributes instead of returning a forward. "approvalTypes" holds the
	 * distinct types in first-seen order. "auditNotes" maps each type id to its notes in the order
	 * they were returned.
	 */
	public void listAuditNote(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String fdId = request.getParameter("fdId");
		request.getParameter("includeOprType");
		request.getParameter("excludeOprType");
		List<LbpmAuditNote> notes = getLbpmAuditNoteService().findByModelId(fdId, new RequestContext(request));
		Map<String, SysWfApprovalType> auditNoteApprovalTypes = getServiceImp(request).getSysWfApprovalType(fdId);
		List<SysWfApprovalType> approvalTypes = new ArrayList<SysWfApprovalType>();
		Map<String, List<LbpmAuditNote>> auditNotes = new HashMap<String, List<LbpmAuditNote>>();
		SysOrgElement drafter = null;
		for (Iterator<LbpmAuditNote> iter = notes.iterator(); iter.hasNext();) {
			LbpmAuditNote note = iter.next();
			// The drafter is the creator of the process of the first note, and it is reused for
			// every later note.
			if (drafter == null) {
				drafter = note.getFdProcess().getFdCreator();
			}
			// The type map is keyed by audit note id. Notes with no linked type are left out.
			SysWfApprovalType sysWfApprovalType = auditNoteApprovalTypes.get(note
					.getFdId());
			if (sysWfApprovalType == null)
				continue;
			// A type flagged this way hides its notes when the current user is the drafter.
			if (sysWfApprovalType.getFdProhibitDraftor()
					&& UserUtil.getUser().getFdId().equals(drafter.getFdId()))
				continue;
			// 判断审批意见中是否包含已经选择的类型
			if (approvalTypes.contains(sysWfApprovalType)){
				// The list is always present here because it was stored when the type was first
				// added. Notes n1(T1), n2(T2), n3(T1) give [T1,T2] and {T1:[n1,n3], T2:[n2]}.
				auditNotes.get(sysWfApprovalType.getFdId()).add(note);
			}else{
				// 选择对应的类型
				approvalTypes.add(sysWfApprovalType);
				List<LbpmAuditNote> list = new ArrayList<LbpmAuditNote>();
				list.add(note);
				auditNotes.put(sysWfApprovalType.getFdId(), list);
			}
		}
		request.setAttribute("approvalTypes", approvalTypes);
		request.setAttribute("auditNotes", auditNotes);
		
	}
	
}
