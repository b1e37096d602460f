/*
 * Serves four category queries for mobile pages. Each puts a JSON result on the request attribute
 * lui-source and returns null instead of a forward. cateList and searchList delegate to the
 * category tree service and to mobileCategoryService, passing the whole request as context.
 * pathList builds the ancestor chain of one category itself, and authData folds the category auth
 * service's checks into two flags.
 */
package com.selnotix.kmss.sys.category.mobile;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.category.model.SysCategoryBaseModel;
import com.selnotix.kmss.sys.category.service.ISysCategoryBaseAuthService;
import com.selnotix.kmss.util.SpringBeanUtil;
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
 * 移动端的分类选择：结果都放在请求属性"lui-source"中
 */
public class MobileCategoryAction extends BaseAction {

	/**
	 * The single attribute that every action here writes its result to.
	 */
	private static final String RESULT = "lui-source";

	/**
	 * 一层分类（及模板），参数同分类树sysCategoryTreeService
	 */
	public ActionForward cateList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		IXMLDataBean treeService = (IXMLDataBean) SpringBeanUtil.getBean("sysCategoryTreeService");
		// The tree service reads its parameters from the request context, so the action passes
		// nothing else.
		List list = treeService.getDataList(new RequestContext(request));
		request.setAttribute(RESULT, JSONArray.fromObject(list));
		return null;
	}

	/**
	 * 按关键字搜索分类（及模板）
	 */
	public ActionForward searchList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		IMobileCategoryService service = (IMobileCategoryService) SpringBeanUtil
				.getBean("mobileCategoryService");
		request.setAttribute(RESULT, JSONArray.fromObject(service.searchList(new RequestContext(request))));
		return null;
	}

	/**
	 * 分类（参数categoryId）从顶级分类起的路径，每项为 text、value
	 */
	public ActionForward pathList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Stays empty when categoryId is absent.
		JSONArray path = new JSONArray();
		String categoryId = request.getParameter("categoryId");
		if (StringUtil.isNotNull(categoryId)) {
			IBaseService mainService = (IBaseService) SpringBeanUtil.getBean("sysCategoryMainService");
			IBaseTreeModel node = (IBaseTreeModel) mainService.findByPrimaryKey(categoryId, null, true);
			// Climbs the parents until a node is null or not a SysCategoryBaseModel. Inserting
			// each item at index 0 puts the top first: a chain read upward as C, B, A gives [A, B,
			// C].
			while (node instanceof SysCategoryBaseModel) {
				JSONObject item = new JSONObject();
				item.put("text", ((SysCategoryBaseModel) node).getFdName());
				item.put("value", node.getFdId());
				path.add(0, item);
				node = node.getFdParent();
			}
		}
		request.setAttribute(RESULT, path);
		return null;
	}

	/**
	 * 当前用户对分类（参数categoryId）的权限：reader可使用，editor可维护
	 */
	public ActionForward authData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject auth = new JSONObject();
		String categoryId = request.getParameter("categoryId");
		boolean reader = false;
		boolean editor = false;
		if (StringUtil.isNotNull(categoryId)) {
			ISysCategoryBaseAuthService authService = (ISysCategoryBaseAuthService) SpringBeanUtil
					.getBean("sysCategoryMainAuthService");
			// An admin counts as an editor of any category, and any editor also counts as a
			// reader.
			editor = authService.isAdmin() || authService.isEditors(categoryId);
			reader = editor || authService.isReaders(categoryId);
		}
		// Without a categoryId, both flags stay false.
		auth.put("reader", reader);
		auth.put("editor", editor);
		request.setAttribute(RESULT, auth);
		return null;
	}
}
