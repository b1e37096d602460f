package com.selnotix.kmss.common.actions;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The action of records that hang under the nodes of a tree (categories, templates, parent
 * records): listChildren lists the records under the node named by the parentId (or
 * categoryId) parameter, and under its sub-nodes when the node keeps a hierarchy id.
 */
public abstract class TreeNodeAction extends ExtendAction {

	/**
	 * @return the property of the listed model that points to its node; null lists all records
	 */
	protected String getParentProperty() {
		return "fdParent";
	}

	/**
	 * The service of the node model: the one the data dictionary gives for the type of the
	 * parent property, or this action's own for a tree of its own model.
	 */
	protected IBaseService getTreeServiceImp(HttpServletRequest request) {
		IBaseService service = getServiceImp(request);
		String parentProperty = getParentProperty();
		if (service == null || StringUtil.isNull(parentProperty)) {
			return service;
		}
		SysDictModel dict = SysDataDict.getInstance().getModel(
				service.getModelName());
		if (dict == null) {
			return service;
		}
		SysDictCommonProperty property = dict.getPropertyMap().get(
				parentProperty);
		SysDictModel nodeDict = property == null ? null : SysDataDict
				.getInstance().getModel(property.getType());
		if (nodeDict == null || StringUtil.isNull(nodeDict.getServiceBean())) {
			return service;
		}
		return (IBaseService) getBean(nodeDict.getServiceBean());
	}

	public ActionForward listChildren(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			HQLInfo hqlInfo = buildPageHQLInfo(request);
			changeFindPageHQLInfo(request, hqlInfo);
			String parentId = request.getParameter("parentId");
			if (StringUtil.isNull(parentId)) {
				parentId = request.getParameter("categoryId");
			}
			hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(),
					" and ", getParentWhereBlock(request, hqlInfo, parentId)));
			Page page = getServiceImp(request).findPage(hqlInfo);
			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					KmssReturnPage.BUTTON_CLOSE).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("listChildren", mapping, form, request,
				response);
	}

	/**
	 * The condition "under the node": by hierarchy id (the node and its sub-nodes) when the node
	 * has one, else by the node id.
	 */
	protected String getParentWhereBlock(HttpServletRequest request,
			HQLInfo hqlInfo, String parentId) throws Exception {
		String parentProperty = getParentProperty();
		if (StringUtil.isNull(parentId) || StringUtil.isNull(parentProperty)) {
			return null;
		}
		String path = ModelUtil.getModelTableName(getServiceImp(request)
				.getModelName())
				+ "." + parentProperty;
		IBaseModel node = getTreeServiceImp(request).findByPrimaryKey(parentId,
				null, true);
		if (node instanceof IBaseTreeModel
				&& StringUtil.isNotNull(((IBaseTreeModel) node)
						.getFdHierarchyId())) {
			hqlInfo.setParameter("_treeHierarchyId_", ((IBaseTreeModel) node)
					.getFdHierarchyId()
					+ "%");
			return path + ".fdHierarchyId like :_treeHierarchyId_";
		}
		hqlInfo.setParameter("_treeFdId_", parentId);
		return path + ".fdId=:_treeFdId_";
	}
}
