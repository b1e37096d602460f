/*
 * Web action for property tree nodes, built on the generic ExtendAction create, edit, list and
 * save flow, with the tree node service as its backing service. When a treeRootId parameter is
 * given, new and loaded forms get the root's id and name, and new forms also get a parent. Save,
 * saveadd and update fall back to that root as parent when the form has none. List queries turn on
 * the area check and, with isRoot=true, keep only nodes without a parent.
 */
package com.selnotix.kmss.sys.property.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaForm;
import com.selnotix.kmss.sys.property.forms.SysPropertyTreeForm;
import com.selnotix.kmss.sys.property.model.SysPropertyTree;
import com.selnotix.kmss.sys.property.service.ISysPropertyTreeService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SysPropertyTreeAction extends ExtendAction {
	/**
	 * Fetched by bean name on the first call to getServiceImp and reused afterwards.
	 */
	protected ISysPropertyTreeService sysPropertyTreeService;

	@Override
	protected IBaseService getServiceImp(
			HttpServletRequest request) {
		if (sysPropertyTreeService == null) {
			sysPropertyTreeService = (ISysPropertyTreeService) getBean(
					"sysPropertyTreeService");
		}
		return sysPropertyTreeService;
	}

	@Override
	protected ActionForm createNewForm(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		SysPropertyTreeForm sysPropertyTreeForm = (SysPropertyTreeForm) super.createNewForm(mapping, form,request, response);
		String treeRootId  = request.getParameter("treeRootId");
		if (StringUtil.isNotNull(treeRootId)) {
			// Root and parent are looked up by id through the same node service.
			SysPropertyTree sysPropertyTree =  (SysPropertyTree) getServiceImp(request).findByPrimaryKey(treeRootId);
			sysPropertyTreeForm.setFdTreeRootId(sysPropertyTree.getFdId());
			sysPropertyTreeForm.setFdTreeRootName(sysPropertyTree.getFdName());
			String parentId = request.getParameter("parentId");
			if (StringUtil.isNotNull(parentId)) {
				SysPropertyTree parent = (SysPropertyTree) getServiceImp(request).findByPrimaryKey(parentId);
				sysPropertyTreeForm.setFdParentId(parent.getFdId());
				sysPropertyTreeForm.setFdParentName(parent.getFdName());
			} else {
				// Without parentId the new node goes directly under the root, so the root and
				// parent fields name the same node.
				sysPropertyTreeForm.setFdParentId(sysPropertyTree.getFdId());
				sysPropertyTreeForm.setFdParentName(sysPropertyTree.getFdName());
			}
		}
		return sysPropertyTreeForm;
	}

	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The base class fills the form first, so the root fields set below replace whatever it
		// loaded.
		super.loadActionForm(mapping, form, request, response);
		SysPropertyTreeForm sysPropertyTreeForm = (SysPropertyTreeForm)form;
		String rootId = request.getParameter("treeRootId");
		if (StringUtil.isNotNull(rootId)) {
			SysPropertyTree sysPropertyTree =  (SysPropertyTree) getServiceImp(request).findByPrimaryKey(rootId);
			sysPropertyTreeForm.setFdTreeRootId(sysPropertyTree.getFdId());
			sysPropertyTreeForm.setFdTreeRootName(sysPropertyTree.getFdName());
			// The area is taken from the current user only when a treeRootId is given and the form
			// supports areas.
			if(form instanceof ISysAuthAreaForm){
				ISysAuthAreaForm sysAuthAreaForm = (ISysAuthAreaForm) form;
				KMSSUser user=UserUtil.getKMSSUser();
			    sysAuthAreaForm.setAuthAreaId(user.getAuthAreaId());
			    sysAuthAreaForm.setAuthAreaName(user.getAuthAreaName());
			}
		}
	}

	@Override
	protected void changeFindPageHQLInfo(
			HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		// Asks the query layer to apply area-based permission filtering to the list.
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck,
				SysAuthConstant.AreaCheck.YES);
		
		String whereBlock = hqlInfo.getWhereBlock();
		String isRoot = request.getParameter("isRoot");
		if ("true".equals(isRoot)) {
			// Appends the condition to the existing where clause, for example "x" becomes "x and
			// sysPropertyTree.hbmParent is null".
			whereBlock = StringUtil.linkString(whereBlock, " and ", "sysPropertyTree.hbmParent is null");
		}
		
		hqlInfo.setWhereBlock(whereBlock);
	}
	
	@Override
	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The parent must be set before the base save reads the form, or a form without a parent
		// would be stored without one.
		setParent(form, request);
		return super.save(mapping, form, request, response);
	}

	@Override
	public ActionForward saveadd(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		setParent(form, request);
		return super.saveadd(mapping, form, request, response);
	}

	@Override
	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		setParent(form, request);
		return super.update(mapping, form, request, response);
	}

	/**
	 * An explicitly chosen parent is kept; with neither a parent nor a treeRootId, the parent
	 * stays empty.
	 */
	private void setParent(ActionForm form, HttpServletRequest request) {
		SysPropertyTreeForm sysPropertyTreeForm = (SysPropertyTreeForm) form;
		if (StringUtil.isNull(sysPropertyTreeForm.getFdParentId())) {
			String treeRootId = request.getParameter("treeRootId");
			if (StringUtil.isNotNull(treeRootId)) {
				sysPropertyTreeForm.setFdParentId(treeRootId);
			}
		}
	}
}
