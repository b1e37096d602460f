/*
 * Answers a portal widget with one level of categories of the subclass's model: the top level when
 * categoryId is absent, or else the direct children of that category. Each category becomes a JSON
 * object with text (its name), value (its id) and href (getHref plus ?categoryId= and the id). The
 * array is put in the request attribute lui-source and shown through the lui-source forward. Any
 * exception goes into KmssMessages and leads to the failure page with a button instead.
 */
package com.selnotix.kmss.sys.simplecategory.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 门户部件中的分类导航：列出一层分类（参数categoryId为空时为顶级分类），每个分类链接到模块首页并带上分类ID。
 */
public abstract class SysSimpleCategoryPortalAction extends ExtendAction {

	/**
	 * 模块首页的路径，如 "/kms/ask"
	 */
	public abstract String getHref();

	public ActionForward portlet(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			String modelName = getServiceImp(request).getModelName();
			String tableName = ModelUtil.getModelTableName(modelName);
			String categoryId = request.getParameter("categoryId");
			HQLInfo hqlInfo = new HQLInfo();
			// With no categoryId the top level is listed, matched by a null parent.
			if (StringUtil.isNull(categoryId)) {
				hqlInfo.setWhereBlock(tableName + ".hbmParent is null");
			} else {
				hqlInfo.setWhereBlock(tableName + ".hbmParent.fdId=:categoryId");
				hqlInfo.setParameter("categoryId", categoryId);
			}
			// Ties are broken by name and then by id, so two categories with fdOrder 1 named B and
			// A show as A, B.
			hqlInfo.setOrderBy(tableName + ".fdOrder, " + tableName + ".fdName, " + tableName + ".fdId");
			List list = getServiceImp(request).findList(hqlInfo);
			JSONArray array = new JSONArray();
			for (Object obj : list) {
				ISysSimpleCategoryModel category = (ISysSimpleCategoryModel) obj;
				JSONObject row = new JSONObject();
				row.element("text", category.getFdName());
				row.element("value", category.getFdId());
				// For getHref "/kms/ask" and id c1, the link is "/kms/ask/?categoryId=c1".
				row.element("href", getHref() + "/?categoryId=" + category.getFdId());
				array.add(row);
			}
			request.setAttribute("lui-source", array);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("lui-source", mapping, form, request, response);
	}
}
