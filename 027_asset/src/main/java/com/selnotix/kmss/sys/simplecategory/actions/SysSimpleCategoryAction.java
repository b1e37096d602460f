/*
 * Adapts the generic list, add and edit actions to simple categories kept as a tree. A new form is
 * prefilled from an optional parent and stamped with the current user and time. copy builds an add
 * form from an existing category. save and update fill in missing inherit flags before delegating.
 * Listing narrows to one parent's direct children and orders by fdOrder, then fdId, unless an
 * order is requested. Subclasses may override getParentProperty and getTreeServiceImp.
 */
package com.selnotix.kmss.sys.simplecategory.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.simplecategory.forms.SysSimpleCategoryAuthTmpForm;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 简单分类的维护：按上级分类列出子分类，新建时带入上级分类，复制分类。
 */
public abstract class SysSimpleCategoryAction extends ExtendAction {

	/**
	 * 模型中指向上级分类的属性
	 */
	protected String getParentProperty() {
		// This name is spliced into the list query as table.<property>.fdId, so it must match the
		// model's mapped parent association.
		return "hbmParent";
	}

	/**
	 * 提供分类树的服务，默认就是本分类的服务
	 */
	protected IBaseService getTreeServiceImp(HttpServletRequest request) {
		// In this class it is used only to look up the parent when a new form is prefilled; list
		// queries still go through getServiceImp.
		return getServiceImp(request);
	}

	/**
	 * 新建表单：有parentId参数时以上级分类为样板，并设置创建者和创建时间
	 */
	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		SysSimpleCategoryAuthTmpForm categoryForm = (SysSimpleCategoryAuthTmpForm) super
				.createNewForm(mapping, form, request, response);
		// parentId is optional; when it is blank, or the lookup returns null, the form simply has
		// no parent set.
		String parentId = request.getParameter("parentId");
		if (StringUtil.isNotNull(parentId)) {
			ISysSimpleCategoryModel parent = (ISysSimpleCategoryModel) getTreeServiceImp(request)
					.findByPrimaryKey(parentId, null, true);
			if (parent != null) {
				categoryForm.setFdParentId(parent.getFdId());
				categoryForm.setFdParentName(parent.getFdName());
			}
		}
		// Both inherit flags are set to "true" on every new form, whether or not a parent was
		// found.
		categoryForm.setFdIsinheritMaintainer("true");
		categoryForm.setFdIsinheritUser("true");
		categoryForm.setDocCreatorId(UserUtil.getUser().getFdId());
		categoryForm.setDocCreatorName(UserUtil.getUser().getFdName());
		// The creation time is formatted with the date-time pattern in the request's locale.
		categoryForm.setDocCreateTime(DateUtil.convertDateToString(new Date(),
				DateUtil.PATTERN_DATETIME, request.getLocale()));
		return categoryForm;
	}

	/**
	 * 复制分类：以fdCopyId指定的分类为样板打开新建页面
	 */
	public ActionForward copy(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			String copyId = request.getParameter("fdCopyId");
			IBaseService service = getServiceImp(request);
			ISysSimpleCategoryModel source = (ISysSimpleCategoryModel) service.findByPrimaryKey(copyId);
			SysSimpleCategoryAuthTmpForm newForm = (SysSimpleCategoryAuthTmpForm) service
					.cloneModelToForm(null, source, new RequestContext(request));
			// The cloned form carries the source's id and order; both are cleared and method is
			// set to add, so the page opens as a new record.
			newForm.setFdId(null);
			newForm.setFdOrder(null);
			// The name gets the localized "button.copy" text and a space as a prefix; for example,
			// a source named "Office" becomes "<copy text> Office".
			newForm.setFdName(ResourceUtil.getString("button.copy", null, null) + " " + source.getFdName());
			newForm.setDocCreatorId(UserUtil.getUser().getFdId());
			newForm.setDocCreatorName(UserUtil.getUser().getFdName());
			newForm.setMethod("add");
			newForm.setMethod_GET("add");
			// When cloneModelToForm returns an object other than the incoming form, it is stored
			// in the request under its form name so the edit page renders it.
			if (newForm != form) {
				request.setAttribute(getFormName(newForm, request), newForm);
			}
		} catch (Exception e) {
			// Any exception from the lookup, the clone or the setters is collected instead of
			// thrown, which leads to the failure page with a single button.
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("edit", mapping, form, request, response);
	}

	@Override
	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Filling the flags before super.save means a form posted without the inherit fields still
		// stores "true".
		defaultInheritFlags(form);
		return super.save(mapping, form, request, response);
	}

	@Override
	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		defaultInheritFlags(form);
		return super.update(mapping, form, request, response);
	}

	/**
	 * 未提交继承标记时默认继承上级
	 */
	private void defaultInheritFlags(ActionForm form) {
		// Forms of any other type pass through unchanged.
		if (form instanceof SysSimpleCategoryAuthTmpForm) {
			SysSimpleCategoryAuthTmpForm categoryForm = (SysSimpleCategoryAuthTmpForm) form;
			if (StringUtil.isNull(categoryForm.getFdIsinheritMaintainer())) {
				categoryForm.setFdIsinheritMaintainer("true");
			}
			if (StringUtil.isNull(categoryForm.getFdIsinheritUser())) {
				categoryForm.setFdIsinheritUser("true");
			}
		}
	}

	/**
	 * 列表：有parentId参数时只列出其直接子分类
	 */
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo)
			throws Exception {
		// The parent condition is joined to the superclass's where block with " and ", so it
		// narrows that block rather than replacing it; without parentId the superclass query is
		// used as it stands.
		super.changeFindPageHQLInfo(request, hqlInfo);
		String tableName = ModelUtil.getModelTableName(getServiceImp(request).getModelName());
		String parentId = request.getParameter("parentId");
		if (StringUtil.isNull(parentId)) {
			return;
		}
		// Only direct children match, because the parent's own id is compared; with table name t
		// and the default property, the text appended is "t.hbmParent.fdId=:parentId".
		hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ",
				tableName + "." + getParentProperty() + ".fdId=:parentId"));
		hqlInfo.setParameter("parentId", parentId);
	}

	@Override
	protected String getFindPageOrderBy(HttpServletRequest request, String curOrderBy)
			throws Exception {
		// A requested order wins; otherwise fdId follows fdOrder and breaks ties between equal
		// order values.
		if (StringUtil.isNotNull(curOrderBy)) {
			return curOrderBy;
		}
		String tableName = ModelUtil.getModelTableName(getServiceImp(request).getModelName());
		return tableName + ".fdOrder, " + tableName + ".fdId";
	}
}
