/*
 * Serves the document-relation screens. It builds category and template tree nodes, pages through
 * documents of the module chosen in the relation configuration, and lists and deletes relation log
 * records. updateList and selectModuleWithField take paging and ordering from buildPageHQLInfo.
 * They then either hand a configuration node's children to buildBasePage, or query one model
 * directly using getSelectBlock, a where block from the category helpers, and row rewriting in
 * detailWithSearchData. getSelectBlock and detailWithSearchData share a fixed column layout, so
 * they must change together. Results reach the views through request attributes such as queryPage,
 * modelPath and _fdKey, and errors collected in KmssMessages lead to the failure forward.
 */
package com.selnotix.kmss.sys.relation.actions;

import com.google.api.client.util.ArrayMap;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.authorization.util.SysAuthAreaHelper;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.relation.model.SysRelationDocLog;
import com.selnotix.kmss.sys.relation.model.SysRelationDocModel;
import com.selnotix.kmss.sys.relation.service.ISysRelationDocService;
import com.selnotix.kmss.sys.simplecategory.actions.SysSimpleCategoryCriteriaAction;
import com.selnotix.kmss.sys.simplecategory.interfaces.SimpleCategoryUtil;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataInsystem;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormJdbcDataSetCategoryService;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormMainDataInsystemService;
import com.selnotix.kmss.sys.xform.maindata.service.bean.SysFormMainDataInsystemControlTreeInfo;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import com.selnotix.kmss.util.ClassUtils;

/**
 * 表关系配置
 */
public class SysRelationMainDataAction extends SysSimpleCategoryCriteriaAction {
	/**
	 * Logger for this action; isSimpleCategory and the simple-category helpers write load and
	 * configuration failures here, and findSimpleCategoryList writes its traces only when debug is
	 * enabled.
	 */
	private Log logger = LogFactory.getLog(SysRelationMainDataAction.class);

	/**
	 * Cached dataset category service, filled on the first call to
	 * getFormJdbcDataSetCategoryService, so read it through that getter rather than directly.
	 */
	protected ISysFormJdbcDataSetCategoryService xFormJdbcDataSetCategoryService;

	protected ISysFormJdbcDataSetCategoryService getFormJdbcDataSetCategoryService() {

		// Resolves the bean by name only on the first call and reuses the cached field afterwards;
		// each service getter in this class follows the same lazy pattern.
		if (xFormJdbcDataSetCategoryService == null) {
			xFormJdbcDataSetCategoryService = (ISysFormJdbcDataSetCategoryService) getBean(
					"xFormJdbcDataSetCategoryService");
		}

		return this.xFormJdbcDataSetCategoryService;
	}

	protected ISysFormMainDataInsystemService sysFormMainDataInsystemService;

	protected ISysFormMainDataInsystemService getFormMainDataInsystemService() {

		if (sysFormMainDataInsystemService == null) {
			sysFormMainDataInsystemService = (ISysFormMainDataInsystemService) getBean(
					"sysFormMainDataInsystemService");
		}

		return this.sysFormMainDataInsystemService;
	}

	/**
	 * Tree-info helper bean, looked up lazily by name like the services above.
	 */
	protected SysFormMainDataInsystemControlTreeInfo sysFormMainDataInsystemControlTreeInfo;

	protected SysFormMainDataInsystemControlTreeInfo getMainDataInsystemControlTreeInfo() {

		if (sysFormMainDataInsystemControlTreeInfo == null) {
			sysFormMainDataInsystemControlTreeInfo = (SysFormMainDataInsystemControlTreeInfo) getBean(
					"sysFormMainDataInsystemControlTreeInfo");
		}

		return this.sysFormMainDataInsystemControlTreeInfo;
	}

	private ISysRelationDocService sysRelationDocService;

	/**
	 * Relation service used by the list, redirect and log actions below; it supplies the relevance
	 * configuration, paging, URL validation and log deletion.
	 */
	public ISysRelationDocService getSysRelationDocService() {
		if (sysRelationDocService == null) {
			sysRelationDocService = (ISysRelationDocService) getBean(
					"sysRelationDocService");
		}
		return sysRelationDocService;
	}

	private ISysCategoryMainService sysCategoryMainService;

	public ISysCategoryMainService getSysCategoryMainService() {
		if (sysCategoryMainService == null) {
			sysCategoryMainService = (ISysCategoryMainService) getBean(
					"sysCategoryMainService");
		}
		return sysCategoryMainService;
	}

	/**
	 * Builds the tree nodes for one category level. The category nodes the superclass puts in the
	 * lui-source attribute are tagged as category, and the in-system main data records filed under
	 * parentId are appended as template nodes. Because the nodes are added to the array stored in
	 * the request, the lui-source forward renders them; any exception sends the request to the
	 * failure page instead.
	 */
	@SuppressWarnings({ "unused", "unchecked" })
	public ActionForward portlet(ActionMapping mapping, ActionForm form,
								 HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-portlet", true, getClass());
		KmssMessages messages = new KmssMessages();
		// 类别ID
		String parentId = request.getParameter("parentId");
		String modelPath = request.getParameter("modelPath");
		try {
			// Fills the lui-source request attribute with the child categories of the requested
			// level; the code below reads and extends that attribute.
			loadSelectCategories(request);

			JSONArray array = (JSONArray) request.getAttribute("lui-source");
			// When the attribute is an array whose first element is itself an array, that inner
			// array holds the nodes, so the code works on it instead.
			if (array != null && !array.isEmpty() && array.isArray()) {
				array = array.getJSONArray(0);
			}

			for (int k = 0; k < array.size(); k++) {
				JSONObject obj = array.getJSONObject(k);
				obj.put("nodeType", "category");
			}
			// Main data records whose docCategory is the clicked category, ordered by fdOrder and
			// then by fdId descending.
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setOrderBy("fdOrder asc, fdId desc");
			hqlInfo.setWhereBlock("docCategory.fdId = :parentId");
			hqlInfo.setParameter("parentId", parentId);
			List<SysFormMainDataInsystem> list = getFormMainDataInsystemService()
					.findList(hqlInfo);
			if (list != null && !list.isEmpty()) {
				for (SysFormMainDataInsystem data : list) {
					JSONObject obj = new JSONObject();
					obj.put("value", data.getFdId());
					obj.put("cateId", parentId);
					obj.put("nodeType", "template");
					obj.put("text", data.getDocSubject());
					obj.put("autoFetch", true);
					// The node path is the incoming modelPath plus ' > ' and the record subject,
					// URL-encoded as UTF-8; for modelPath 'A' and subject 'B' the raw value is 'A
					// > B'.
					obj.put("modelPath", URLEncoder.encode(
							(modelPath + " > " + data.getDocSubject()),
							"UTF-8"));
					array.add(obj);
				}
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-selectCategory", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("lui-source");
		}
	}

	/**
	 * 刷新列表
	 */
	public ActionForward updateList(ActionMapping mapping, ActionForm form,
									HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Loads one page of related documents. Without fdTemplateId and fdKey, the page comes from
		// a single-entry modelRange or from mainModelName. With fdKey, the configuration node for
		// that key decides, optionally narrowed by fdTemplateId. If none of these parameters is
		// usable, an empty Page is shown. The module title goes to modelPath and the node key to
		// _fdKey.
		TimeCounter.logCurrentTime("Action-updateList", true, getClass());
		String modelPath = request.getParameter("modelPath");
		// The upper-cased User-Agent selects the IE handling below: a value containing MSIE, or
		// containing both RV and TRIDENT, counts as IE.
		String userAgent = request.getHeader("User-Agent").toUpperCase();
		HQLInfo hql = buildPageHQLInfo(request);
		// Limits rows to those the current user may read, through the SYS_READER auth check
		// carried by the HQL.
		hql.setCheckParam(SysAuthConstant.CheckType.AuthCheck, SysAuthConstant.AuthCheck.SYS_READER);
		String fdTemplateId = request.getParameter("fdTemplateId");
		String requestMainModelName = request.getParameter("mainModelName");
		String fdKey = request.getParameter("fdKey");
		String mainModelName = "";
		Page dataPage = new Page();
		//默认加载配置关系。仅一个模块传递order by（用户某列表点数据显示，传递）。
		if (StringUtil.isNull(fdTemplateId) && StringUtil.isNull(fdKey)) {
			String modelRange = request.getParameter("modelRange");
			modelRange = modelRange == null ? "" : modelRange.trim();
			// Entries may be separated by commas or semicolons. Only a range with exactly one
			// entry is handled here, so 'a;b' yields two entries and skips this branch, and a
			// blank range fails the isNotNull test.
			String[] modelRangeArray = modelRange.split(",|;");
			if (StringUtil.isNotNull(modelRange)
					&& modelRangeArray.length == 1) {
				// The map built from the single entry is then read with the whole trimmed range as
				// the key.
				Map modelMap = getSysRelationDocService()
						.transportArrayToMap(modelRangeArray);
				SysRelationDocModel docModel = (SysRelationDocModel) modelMap
						.get(modelRange);
				if (docModel != null) {
					// A node with children is a group of modules, so buildBasePage combines their
					// documents; a leaf node is queried directly against its own model.
					if (!docModel.getChildrenList().isEmpty()) {
						List<SysRelationDocModel> children = docModel
								.getChildrenList();
						dataPage = getSysRelationDocService().buildBasePage(hql,
								children, request, null);
					} else {
						mainModelName = docModel.getModelName();
						hql.setModelName(mainModelName);
						String mainModelTable = hql.getModelTable();
						// Leaves out documents whose docStatus is 10.
						String where = mainModelTable + ".docStatus != 10";
						hql.setWhereBlock(where);
						String selectBlock = getSelectBlock(docModel);
						// The order from buildPageHQLInfo is a bare property name, so it is
						// prefixed with the model table alias once the model is known. For orderby
						// docCreateTime, ordertype down and alias t, this gives 't.docCreateTime
						// desc'.
						String oldOrder = hql.getOrderBy();
						hql.setSelectBlock(selectBlock);
						if (StringUtil.isNotNull(oldOrder)) {
							hql.setOrderBy(hql.getModelTable() + "." + oldOrder);
						}
						dataPage = getSysRelationDocService().findPage(hql);
						// Rewrites the creator, date and placeholder columns of each row in place,
						// which relies on the column order produced by getSelectBlock.
						detailWithSearchData(dataPage.getList(),
								docModel.getModelName());
					}

					// For IE the module title is turned into UTF-8 bytes read as ISO-8859-1, and
					// the reverse conversion before the forward restores it, so both paths end
					// with the same text.
					if (!userAgent.contains("MSIE")
							&& !(userAgent.contains("RV")
							&& userAgent.contains("TRIDENT"))) {
						modelPath = ResourceUtil.getString(docModel
								.getModuleMessageKey());
					} else {
						modelPath = new String(ResourceUtil.getString(
								docModel.getModuleMessageKey()).getBytes(
								"UTF-8"), "ISO-8859-1");
					}
					// Exposes the configuration key of the node that produced the list.
					request.setAttribute("_fdKey", docModel.getKey());
				}
			}else if (StringUtil.isNotNull(requestMainModelName)) {
				// Searches the relevance configuration for the node whose model is mainModelName.
				// Top-level nodes without children are matched themselves, while for nodes with
				// children only the children are checked; the first match stops both loops.
				Map relevanceNodeMap = getSysRelationDocService()
						.getRelevanceCfg();
				Collection<SysRelationDocModel> nodes = relevanceNodeMap
						.values();
				// Starts as an empty node, so a miss leaves modelName null and triggers the data
				// dictionary fallback below.
				SysRelationDocModel currentModelNode = new SysRelationDocModel();
				for (SysRelationDocModel node : nodes) {
					List<SysRelationDocModel> childrenList = node
							.getChildrenList();
					boolean getNode = false;
					if (childrenList.size() > 0) {
						for (SysRelationDocModel sub : childrenList) {
							if (StringUtil.isNotNull(sub.getModelName())
									&& sub.getModelName().equals(
									requestMainModelName)) {
								currentModelNode = sub;
								getNode = true;
								break;
							}
						}
					} else {
						if (StringUtil.isNotNull(node.getModelName())
								&& node.getModelName().equals(requestMainModelName)) {
							currentModelNode = node;
							getNode = true;
						}
					}
					if (getNode) {
						break;
					}
				}
				// No configured node matched, so the model name and its dictionary message key are
				// copied into the placeholder node, which lets getSelectBlock and the title lookup
				// still work.
				if (StringUtil.isNull(currentModelNode.getModelName())) {
					SysDictModel model = SysDataDict.getInstance().getModel(requestMainModelName);
					currentModelNode.setModelName(requestMainModelName);
					currentModelNode.setModuleMessageKey(model.getMessageKey());
				}
				hql.setModelName(requestMainModelName);
				hql.setWhereBlock(hql.getModelTable() + ".docStatus != 10");
				String selectBlock = getSelectBlock(currentModelNode);
				String oldOrder = hql.getOrderBy();
				hql.setSelectBlock(selectBlock);
				if (StringUtil.isNotNull(oldOrder)) {
					hql.setOrderBy(hql.getModelTable() + "." + oldOrder);
				}
				dataPage = getSysRelationDocService().findPage(hql);
				detailWithSearchData(dataPage.getList(),
						currentModelNode.getModelName());
				if (!userAgent.contains("MSIE")
						&& !(userAgent.contains("RV")
						&& userAgent.contains("TRIDENT"))) {
					modelPath = ResourceUtil.getString(currentModelNode.getModuleMessageKey());
				} else {
					modelPath = new String(ResourceUtil.getString(
							currentModelNode.getModuleMessageKey()).getBytes(
							"UTF-8"), "ISO-8859-1");
				}
				request.setAttribute("_fdKey", currentModelNode.getKey());
			}
		}
		// Runs only when fdKey is present, which the first branch excludes, so at most one of the
		// two builds the page; fdTemplateId is consulted only here.
		if (StringUtil.isNotNull(fdKey)) {
			Map modelMap = getSysRelationDocService().getRelevanceCfg();
			SysRelationDocModel obj = getSysRelationDocService()
					.getCfgNodeByKey(fdKey, modelMap);
			// Same split as above: grouped nodes go to buildBasePage, and leaf nodes are queried
			// on their own model.
			if (!obj.getChildrenList().isEmpty()) {
				List<SysRelationDocModel> children = obj.getChildrenList();
				dataPage = getSysRelationDocService().buildBasePage(hql,
						children, request, null);
			} else {
				mainModelName = obj.getModelName();
				hql.setModelName(mainModelName);
				String templateModelName = obj.getTemplateModelName();
				String whereBlock = new String();
				String selectBlock = getSelectBlock(obj);
				String oldOrder = hql.getOrderBy();
				hql.setSelectBlock(selectBlock);
				if (StringUtil.isNotNull(oldOrder)) {
					hql.setOrderBy(hql.getModelTable() + "." + oldOrder);
				}
				// A template filter applies only when the node names a template model and the
				// request carries fdTemplateId; otherwise only the docStatus condition is used.
				if (StringUtil.isNotNull(templateModelName)) {
					if (StringUtil.isNotNull(fdTemplateId)) {
						// Simple categories are filtered by their own hierarchy, and other
						// templates by the global category hierarchy.
						if (isSimpleCategory(templateModelName)) {
							whereBlock = getWhereBlockWithSimpleCategory(
									fdTemplateId, hql, obj, request);
							hql.setWhereBlock(whereBlock);
						} else {
							whereBlock = getWhereBlockWithGlobalCategory(
									fdTemplateId, hql, obj, request);
							hql.setWhereBlock(whereBlock);
						}
					} else {
						whereBlock = hql.getModelTable() + ".docStatus != 10";
						hql.setWhereBlock(whereBlock);
					}
				} else {
					whereBlock = hql.getModelTable() + ".docStatus != 10";
					hql.setWhereBlock(whereBlock);
				}
				dataPage = getSysRelationDocService().findPage(hql);
				detailWithSearchData(dataPage.getList(), obj.getModelName());
			}
		}
		response.setCharacterEncoding("UTF-8");
		request.setAttribute("queryPage", dataPage);
		// Undoes the ISO-8859-1 step for IE; this also runs on a modelPath taken straight from the
		// request when no branch above replaced it.
		if (userAgent.contains("MSIE")
				|| (userAgent.contains("RV") && userAgent.contains("TRIDENT"))) {
			modelPath = new String(modelPath.getBytes("ISO-8859-1"), "UTF-8");
		}
		request.setAttribute("modelPath", modelPath);
		TimeCounter.logCurrentTime("Action-updateList", false, getClass());
		return getActionForward("dataList", mapping, form, request, response);
	}

	public ActionForward selectModuleWithField(ActionMapping mapping,
											   ActionForm form, HttpServletRequest request,
											   HttpServletResponse response) throws Exception {
		// Searches the module bound to fdKey by its display property, matching the selectField
		// text anywhere in it. fdKey is required. An unknown key or a grouped node changes the
		// path, and an unusable display property or a query failure ends on the failure page.
		KmssMessages messages = new KmssMessages();
		TimeCounter.logCurrentTime("Action-selectModuleWithField", true,
				getClass());
		String fdTemplateId = request.getParameter("fdTemplateId");
		String fdKey = request.getParameter("fdKey");
		// Without fdKey no module can be chosen, so the request fails at once with the template
		// model message.
		if (StringUtil.isNull((fdKey))) {
			messages.addError(new KmssMessage("sys-relation:sysRelationDoc.templateModelNameNotNull"));
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		String mainModelName = "";
		SysRelationDocModel obj = new SysRelationDocModel();
		Map modelMap = getSysRelationDocService().getRelevanceCfg();
		HQLInfo hql = buildPageHQLInfo(request);
		if (StringUtil.isNotNull(fdKey)) {
			// A lookup failure for the key is reported as a failed main model match rather than as
			// the raw exception.
			try {
				obj = getSysRelationDocService().getCfgNodeByKey(fdKey, modelMap);
			} catch (Exception e) {
				messages.addError(new KmssMessage("sys-relation:sysRelationDoc.matchMainModelFail"));
				KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
				return getActionForward("failure", mapping, form, request, response);
			}
			// A grouped node hands the search to buildBasePage together with the selectField text
			// and skips the single-model query below.
			if (!obj.getChildrenList().isEmpty()) {
				List<SysRelationDocModel> children = obj.getChildrenList();
				Page dataPage = getSysRelationDocService().buildBasePage(hql, children, request, request.getParameter("selectField"));
				request.setAttribute("queryPage", dataPage);
				if (messages.hasError()) {
					KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
					return getActionForward("failure", mapping, form, request, response);
				}
				return getActionForward("dataList", mapping, form, request, response);
			}
			mainModelName = obj.getModelName();
		}
		request.setAttribute("mainModelName", mainModelName);
		SysDictModel model = SysDataDict.getInstance().getModel(mainModelName);
		String displayfield = model.getDisplayProperty();
		StringBuffer where = new StringBuffer();
		hql.setCheckParam(SysAuthConstant.CheckType.AuthCheck, SysAuthConstant.AuthCheck.SYS_READER);
		hql.setModelName(mainModelName);
		// A fresh instance of the model class is created only so PropertyUtils can test whether
		// the display property is readable.
		IBaseModel mainModel = (IBaseModel) ClassUtils.forName(mainModelName)
				.newInstance();
		String selectField = request.getParameter("selectField");
		// The like clause ends with 'and' so that the template or docStatus clause appended next
		// completes it. For display property docSubject, selectField 'plan' and alias t, the block
		// starts 't.docSubject like :selectField and ' with parameter '%plan%'; a null selectField
		// becomes '%%'.
		if (StringUtil.isNotNull(displayfield) && PropertyUtils.isReadable(mainModel, displayfield)) {
			where.append(hql.getModelTable() + "." + displayfield + " like :selectField and ");
			hql.setParameter("selectField", "%" + (selectField == null ? "" : selectField) + "%");
		} else{
			// The error is recorded but the query still runs without the like clause; the request
			// then ends on the failure forward because messages has an error.
			messages.addError(new KmssMessage("sys-relation:sysRelationDoc.displayFieldFalseOrDictNotStandard"));
		}
		String templateModelName = obj.getTemplateModelName();
		// The template clause is used only when both fdTemplateId and the node's template model
		// are set; otherwise the docStatus check alone completes the where block.
		if (StringUtil.isNotNull(fdTemplateId)
				&& StringUtil.isNotNull(templateModelName)) {
			String whereBlock = new String();
			if (isSimpleCategory(templateModelName)) {
				whereBlock = getWhereBlockWithSimpleCategory(fdTemplateId, hql,
						obj, request);
			} else {
				whereBlock = getWhereBlockWithGlobalCategory(fdTemplateId, hql,
						obj, request);
			}
			where.append(whereBlock);
		} else {
			where.append(hql.getModelTable() + ".docStatus != 10");
		}
		hql.setWhereBlock(where.toString());
		try {
			String selectBlock = getSelectBlock(obj);
			String oldOrder = hql.getOrderBy();
			hql.setSelectBlock(selectBlock);
			if (StringUtil.isNotNull(oldOrder)) {
				hql.setOrderBy(hql.getModelTable() + "." + oldOrder);
			}
			Page dataPage = getSysRelationDocService().findPage(hql);
			detailWithSearchData(dataPage.getList(), obj.getModelName());
			request.setAttribute("queryPage", dataPage);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-selectModuleWithField", false,
				getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("dataList", mapping, form, request, response);
	}

	/**
	 * 构建分页Base
	 *
	 * @param request
	 * @return
	 */
	private HQLInfo buildPageHQLInfo(HttpServletRequest request) {
		// Reads paging and ordering from the request. pageno defaults to 0, the row size is fixed
		// at 10, and ordertype 'down' in any case appends ' desc' to a non-empty orderby. A
		// non-numeric pageno makes Integer.parseInt throw NumberFormatException, which this method
		// does not catch.
		String s_pageno = request.getParameter("pageno");
		String orderby = request.getParameter("orderby");
		// 排序字段只允许属性名，防止HQL注入
		if (orderby != null && !orderby.matches("[\\w.,\\s]*")) {
			orderby = null;
		}
		String ordertype = request.getParameter("ordertype");
		boolean isReserve = false;// 排序顺序,默认为正序
		if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
			isReserve = true;
		}
		int pageno = 0;
		if (s_pageno != null && s_pageno.length() > 0) {
			pageno = Integer.parseInt(s_pageno);
		}
		if (isReserve && StringUtil.isNotNull(orderby)) {
			orderby = orderby + " desc";
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setOrderBy(orderby);
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(10);
		return hqlInfo;
	}

	/**
	 * Builds the category path text by recursion. Each SysCategoryMain joins its fdName in front
	 * of the path so far with '>>', then moves to its parent, and the root adds the fixed label
	 * '按类别'. Any other model, including null, returns sPath unchanged.
	 */
	public static String getSPath(IBaseModel baseModel, String sPath) {
		if (baseModel instanceof SysCategoryMain) {
			SysCategoryMain sysCategoryMain = (SysCategoryMain) baseModel;
			sPath = StringUtil.linkString(sysCategoryMain.getFdName(), ">>",
					sPath);
			if (sysCategoryMain.getFdParent() != null) {
				sPath = getSPath((SysCategoryMain) sysCategoryMain.getFdParent(),
						sPath);
			} else {
				sPath = StringUtil.linkString("按类别", ">>", sPath);
			}
		}
		return sPath;
	}

	/**
	 * 构建查询的选择块,注意顺序固定,即id,标题(主题),文档创建者,文档创建时间
	 *
	 * @param child
	 * @return
	 * @throws Exception
	 */
	private String getSelectBlock(SysRelationDocModel child) throws Exception {
		// Produces exactly seven columns in a fixed order: fdId, display property, creator, create
		// time, a blank slot, the model class name and a final blank slot. detailWithSearchData
		// overwrites indexes 2, 3 and 4 and the last index, so both methods must keep this layout.
		StringBuffer selectBlock = new StringBuffer();
		String mainModelName = child.getModelName();
		// 主模块名
		SysDictModel model = SysDataDict.getInstance().getModel(mainModelName);
		String subject = model.getDisplayProperty();
		IBaseModel mainModel = (IBaseModel) ClassUtils.forName(mainModelName)
				.newInstance();
		String tableName = ModelUtil.getModelTableName(mainModelName);
		selectBlock.append(tableName + ".fdId");
		if (PropertyUtils.isReadable(mainModel, subject)) {
			selectBlock.append("," + tableName + "." + subject);
		} else {
			// Keeps the column count at seven even when the display property cannot be read.
			selectBlock.append(",''");
		}
		// The creator falls back from docCreator to fdCreator, the create time below likewise
		// falls back from docCreateTime to fdCreateTime, and an empty literal is used when neither
		// exists.
		if (PropertyUtils.isReadable(mainModel, "docCreator")) {
			selectBlock.append("," + tableName + ".docCreator");
		} else if (PropertyUtils.isReadable(mainModel, "fdCreator")) {
			selectBlock.append("," + tableName + ".fdCreator");
		} else {
			selectBlock.append(",''");
		}
		if (PropertyUtils.isReadable(mainModel, "docCreateTime")) {
			selectBlock.append("," + tableName + ".docCreateTime");
		} else if (PropertyUtils.isReadable(mainModel, "fdCreateTime")) {
			selectBlock.append("," + tableName + ".fdCreateTime");
		} else {
			selectBlock.append(",''");
		}
		// Index 4 placeholder, filled with the module's action URL by detailWithSearchData.
		selectBlock.append(",' '");
		// Index 5 carries the model class name as a string literal; index 6 below receives the
		// 'true' or 'false' creator flag.
		selectBlock.append(",'" + mainModelName + "'");
		selectBlock.append(",' '");
		return selectBlock.toString();
	}

	/**
	 * 作用: 1.把创建者名字直接导入,而不是Id例如：变成Admin,而不是ID:1234556345
	 *      2.导入当前用户能否删除以及创建的标识,true、false
	 *      3.获取配置关系中关联模块的链接
	 * @param dataList
	 * @param modelName：查询列表模块的名称
	 */
	private void detailWithSearchData(List dataList, String modelName) {
		// Rewrites each Object[] row in place rather than building new rows.
		SysDictModel model = SysDataDict.getInstance().getModel(modelName);
		String url = model.getUrl();
		// Keeps the part of the dictionary URL before '?'; for '/a/b.do?method=view&fdId=${fdId}'
		// this gives '/a/b.do'.
		String actionUrl = url.substring(0, url.indexOf("?"));
		for (Object array : dataList) {
			Object[] objectArray = (Object[]) array;
			// A creator that is not a SysOrgPerson, such as the empty literal from getSelectBlock,
			// is shown as an empty string.
			SysOrgPerson docCreator = objectArray[2] instanceof SysOrgPerson
					? (SysOrgPerson) objectArray[2] : null;
			objectArray[2] = docCreator == null ? "" : docCreator.getFdName();
			// Dates are formatted with the date-only pattern, and any other value becomes an empty
			// string.
			objectArray[3] = objectArray[3] instanceof Date
					? DateUtil.convertDateToString((Date) objectArray[3],
							DateUtil.PATTERN_DATE) : "";
			objectArray[4] = actionUrl;
			// The last column is 'true' only when the current user equals the creator; rows
			// without a person creator get 'false'.
			if (UserUtil.getUser().equals(docCreator)) {
				objectArray[objectArray.length - 1] = "true";
			} else {
				objectArray[objectArray.length - 1] = "false";
			}
		}
	}

	/**
	 * 判断Class是否属于 ISysSimpleCategoryModel
	 *
	 * @param templateModelName
	 * @return
	 */
	private boolean isSimpleCategory(String templateModelName) {
		// A class that cannot be loaded is logged and treated as not a simple category, so callers
		// fall back to the global category filter.
		try {
			Class<?> clazz = ClassUtils.forName(templateModelName);
			return ISysSimpleCategoryModel.class.isAssignableFrom(clazz);
		} catch (ClassNotFoundException e) {
			logger.error("加载Class '" + templateModelName + "' 出现错误：", e);
			return false;
		}
	}

	private String getWhereBlockWithGlobalCategory(String fdTemplateId,
												   HQLInfo hql, SysRelationDocModel obj, HttpServletRequest request)
			throws Exception {
		// Builds the where block for a global category template. If fdTemplateId names a
		// SysCategoryMain, documents match when their template's category hierarchy id starts with
		// that category's hierarchy id, which includes the category and its descendants. Otherwise
		// fdTemplateId is compared with the template's own fdId. The block is set on hql and also
		// returned, and callers set it again.
		String templatePropertyName = obj.getTemplatePropertyName();
		SysCategoryMain category = (SysCategoryMain) getSysRelationDocService()
				.findByPrimaryKey(fdTemplateId, SysCategoryMain.class, true);
		String whereBlock = hql.getModelTable() + ".docStatus != 10 and ";
		if (category != null) {
			whereBlock += hql.getModelTable() + "."
					+ templatePropertyName
					+ ".docCategory.fdHierarchyId like :category";
			// For a category hierarchy id of xaxbx the parameter is xaxbx%, which also matches a
			// descendant such as xaxbxcx.
			hql.setParameter("category", category.getFdHierarchyId() + "%");
			hql.setWhereBlock(whereBlock);
		} else {
			whereBlock += hql.getModelTable() + "."
					+ templatePropertyName + ".fdId=:fdTemplateId";
			hql.setParameter("fdTemplateId", fdTemplateId);
			hql.setWhereBlock(whereBlock);
		}
		return whereBlock;
	}

	private String getWhereBlockWithSimpleCategory(String fdTemplateId,
												   HQLInfo hql, SysRelationDocModel obj, HttpServletRequest request)
			throws Exception {
		// Loads the clicked simple category node of the template model. An empty hierarchy id
		// means only that exact node matches; otherwise every node whose hierarchy id starts with
		// it matches, which takes in its subcategories. Unlike the global variant, this method
		// does not set the block on hql, so callers do.
		String templateModelName = obj.getTemplateModelName();
		String templatePropertyName = obj.getTemplatePropertyName();
		// 查询当前点击的简单分类节点
		String whereBlock = hql.getModelTable() + ".docStatus != 10 and ";
		IBaseTreeModel treeModel = (IBaseTreeModel) getSysRelationDocService()
				.findByPrimaryKey(fdTemplateId, templateModelName, true);
		if (StringUtil.isNull(treeModel.getFdHierarchyId())) {
			whereBlock += hql.getModelTable() + "."
					+ templatePropertyName
					+ ".fdId=:_treeFdId";
			hql.setParameter("_treeFdId", treeModel.getFdId());
		} else {
			whereBlock += hql.getModelTable() + "."
					+ templatePropertyName
					+ ".fdHierarchyId like :_treeHierarchyId";
			hql.setParameter("_treeHierarchyId", treeModel.getFdHierarchyId()
					+ "%");
		}
		return whereBlock;
	}

	/**
	 * 将当前层级的简单分类加入树节点
	 *
	 * @param array        树节点的容器JSONArray
	 * @param docModel     树节点所在的模块配置信息
	 * @param request      HttpServlet对象
	 * @param modelMap     已经配置的模块信息
	 * @param modelPath    节点路径
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private void addSimpleCategoryTreeInfo(org.json.simple.JSONArray array,
										   SysRelationDocModel docModel, HttpServletRequest request,
										   Map modelMap, String modelPath) throws Exception {
		// Appends one tree node for each simple category visible at the requested level, using the
		// dictionary entry of the node's template model; nothing is added when no category is
		// found.
		SysDictModel dict = SysDataDict.getInstance().getModel(
				docModel.getTemplateModelName());
		List<?> list = findSimpleCategoryList(dict, request, modelMap);
		if (list == null || list.isEmpty()) {
			if (logger.isDebugEnabled()) {
				logger.debug("未找到任何简单分类");
			}
			return;
		}

		// 将查到的分类逐个添加进树节点
		if (logger.isDebugEnabled()) {
			logger.debug("找到 " + list.size() + " 个简单分类");
		}
		Object[] category;
		for (int i = 0; i < list.size(); i++) {
			// Each row is the fdName, fdId, fdHierarchyId triple selected in
			// findSimpleCategoryList.
			category = (Object[]) list.get(i);
			addSimpleCategoryToNodes(array, category, docModel, modelPath,
					request);

		}
	}

	private void addSimpleCategoryToNodes(org.json.simple.JSONArray array,
										  Object[] category, SysRelationDocModel docModel, String modelPath,
										  HttpServletRequest request) throws Exception {
		// The node carries the category id both as value and as fdTemplateId, plus the
		// configuration key as fdKey, matching the parameter names updateList reads. modelPath is
		// extended with ' > ' and the category name, then URL-encoded as UTF-8.
		JSONObject json = new JSONObject();
		json.put("text", category[0]);
		json.put("value", category[1]);
		json.put("fdTemplateId", category[1]);
		json.put("fdKey", docModel.getKey());
		json.put("autoFetch", true);
		json.put("modelPath", URLEncoder.encode(
				(modelPath + " > " + category[0]), "UTF-8"));
		array.add(json);
	}

	/**
	 * 查找简单分类
	 * <p>
	 * <b>该功能用于兼容旧的文档模块，即客体为简单分类的文档模块</b>
	 *
	 * @param dict     模块配置信息
	 * @param request  HttpServlet Request
	 * @param modelMap 所有已经配置的模块信息
	 * @return 简单分类List
	 * @throws Exception
	 */
	private List<?> findSimpleCategoryList(SysDictModel dict, HttpServletRequest request,
										   Map modelMap) throws Exception {
		// 请求的节点：父分类ID
		String categoryId = request.getParameter("parentId");
		// The parentId of the top level is a configuration key rather than a category id, so it is
		// cleared, and the query below then looks for root categories whose hbmParent is null.
		if (modelMap.containsKey(categoryId)) {// 判断是否是总的最上层分类
			categoryId = "";
		}

		// A missing service bean name, or a bean Spring cannot find, is logged and yields an empty
		// list instead of an exception.
		if (StringUtil.isNull(dict.getServiceBean())) {
			logger.error("模块 '" + dict.getModelName() + "' 未配置 ServiceBean !");
			return Collections.emptyList();
		}
		IBaseService baseService = (IBaseService) SpringBeanUtil
				.getBean(dict.getServiceBean());
		if (baseService == null) {
			logger.error("模块 '" + dict.getModelName() + "' 所配置 ServiceBean = '"
					+ dict.getServiceBean() + "' 在 Spring 找不到！");
			return Collections.emptyList();
		}
		// 是否管理员，是的话，跳过权限判断
		boolean isAdmin = false;
		// Administrators of the model skip the reader and editor filtering below.
		if (SimpleCategoryUtil.isAdmin(baseService.getModelName())) {
			isAdmin = true;
		}
		String tableName = ModelUtil.getModelTableName(baseService
				.getModelName());
		StringBuilder selectBlock = null;
		// The column order fdName, fdId, fdHierarchyId is relied on by notAuth, which uses indexes
		// 1 and 2, and by addSimpleCategoryToNodes, which uses indexes 0 and 1.
		selectBlock = new StringBuilder().append(tableName).append(".fdName, ")
				.append(tableName).append(".fdId, ").append(tableName)
				.append(".fdHierarchyId ");
		// 查询该分类下的简单分类
		HQLInfo info = new HQLInfo();
		info.setSelectBlock(selectBlock.toString());
		info.setModelName(baseService.getModelName());
		if (StringUtil.isNotNull(categoryId)) {
			info.setWhereBlock(" hbmParent.fdId = :categoryId");
			info.setParameter("categoryId", categoryId);
		} else {
			info.setWhereBlock(" hbmParent.fdId is null");
		}
		info.setOrderBy("fdOrder");
		if (logger.isDebugEnabled()) {
			logger.debug("查询简单分类：'" + dict.getModelName() + "' where "
					+ info.getWhereBlock());
		}
		List<Object[]> allList = baseService.findValue(info);
		if (allList == null) {
			return Collections.emptyList();
		}

		List filterList = new ArrayList();
		// A category is kept if the user can read it directly or through an open reader flag, if
		// it is an ancestor of a category the user can read or edit, or if any id on its hierarchy
		// path is a category the user can edit.
		if (!isAdmin) {
			//获取每个分类下所有的子节点，当每个权限都不满足的情况下，去判断子节点的权限是不还满足。
			//比如：当前点击的是分类A，如果分类A下不满足查询的人显示还是的有继续看，就需要获取所有的子分类，判断这些子分类的权限是不是满足
			List specialCateyories = findSpecialParentCategory(baseService,
					baseService.getModelName(), tableName);
			List<String> readLists = findReaderIds(baseService,
					baseService.getModelName(), tableName);
			List<String> allEditorIds = findAllEditorIds(baseService,
					baseService.getModelName(), tableName);
			for (Object[] cate : allList) {
				if (notAuth(readLists, specialCateyories, allEditorIds, cate[1],
						cate[2])) {
					continue;
				}
				filterList.add(cate);
			}
			return filterList;
		} else {
			ArrayUtil.concatTwoList(allList, filterList);
		}
		return filterList;
	}

	private Boolean notAuth(List<String> readList,
							List<String> hierarchyReaderList, List<String> allEditorIds,
							Object id, Object hierarchyId) {
		// Returns true only when the three-argument check denies the category, the editor list is
		// present, and none of the ids obtained by splitting hierarchyId on 'x' is in the editor
		// list. For hierarchy xaxbx the split gives '', 'a' and 'b', so editing rights on a or b
		// keep the category.
		if (notAuth(readList, hierarchyReaderList, id)) {
			if (allEditorIds == null) {
				return false;
			}
			// hierarchyId 按 x 拆分成各层分类ID后再与可编辑分类比较
			if (!ArrayUtil.isArrayIntersect(allEditorIds.toArray(),
					hierarchyId.toString().split("x"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断当前记录是否具备主索引查询分类的权限
	 *
	 * @param readList
	 * @param hierarchyReaderList
	 * @param id
	 * @return
	 */
	private Boolean notAuth(List<String> readList,
							List<String> hierarchyReaderList, Object id) {
		// Denies only when both lists are present and neither contains the id; a null list on
		// either side lets the category through.
		if (readList != null && !readList.contains(id)) {
			if (hierarchyReaderList == null) {
				return false;
			}
			if (!hierarchyReaderList.contains(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取子分类所有能够编辑的所有分类id,目前支持多维度
	 *
	 * @param baseService
	 * @param modelName
	 * @param tableName
	 * @return
	 */
	private List<String> findAllEditorIds(IBaseService baseService,
										  String modelName, String tableName) throws Exception {
		// Selects the distinct ids of categories whose authAllEditors include any of the current
		// user's authorization org ids; SysAuthAreaHelper.queryWithArea builds the Query using the
		// area isolation mode configured for category.
		String hql = "select distinct " + tableName + ".fdId from " + modelName
				+ " " + tableName + " left join " + tableName
				+ ".authAllEditors editors";

		// 添加查询有多少编辑权限的范围
		hql += " where editors.fdId in (:orgIds)";

		// 根据多维度权限配置类别
		SysAuthConstant.AreaIsolation isolationType = SysAuthAreaUtils
				.getAreaIsolation("category");
		Query query = SysAuthAreaHelper.queryWithArea(baseService, hql,
				modelName, tableName, isolationType);

		// 设置当前用户的权限组织ID
		query.setParameterList("orgIds", UserUtil.getKMSSUser()
				.getUserAuthInfo().getAuthOrgIds());
		return query.list();

	}

	/**
	 * 获取 权限 读取者id列表
	 *
	 * @param baseService
	 * @param modelName
	 * @param tableName
	 * @return
	 */
	private List findReaderIds(IBaseService baseService, String modelName,
							   String tableName) throws Exception {
		// Ids of categories the user may read: those with authReaderFlag=1, or whose
		// authAllReaders include one of the user's org ids. Without distinct, a category can
		// appear more than once, but notAuth only tests membership, so repeats do not change its
		// result.
		String hql = "select " + tableName + ".fdId from " + modelName + " "
				+ tableName + " left join " + tableName
				+ ".authAllReaders readers where ";
		hql += " (" + tableName + ".authReaderFlag=1 or readers.fdId in (:orgIds))";

		// 根据多维度权限配置类别
		SysAuthConstant.AreaIsolation isolationType = SysAuthAreaUtils
				.getAreaIsolation("category");
		Query query = SysAuthAreaHelper.queryWithArea(baseService, hql,
				modelName, tableName, isolationType);

		// 设置当前用户的权限组织ID
		query.setParameterList("orgIds", UserUtil.getKMSSUser()
				.getUserAuthInfo().getAuthOrgIds());
		return query.list();
	}

	/**
	 * 当Reader与 editor范围都没命中的情况下,查询所有能操作的分类节点
	 *
	 * @param baseService
	 * @param modelName
	 * @param tableName
	 * @return
	 * @throws Exception
	 */
	private List findSpecialParentCategory(IBaseService baseService,
										   String modelName, String tableName) throws Exception {
		// Collects the hierarchy ids of every category the user can edit or read, then reduces
		// them with findAllParentCategotyIds to the ids of their ancestors. A parent whose own
		// rights exclude the user therefore stays visible when one of its descendants is
		// accessible.
		List parentCategoty = new ArrayList();
		String hql = "select distinct " + tableName + ".fdHierarchyId from "
				+ modelName + " " + tableName + " left join " + tableName
				+ ".authAllEditors editors";
		hql += " left join " + tableName + ".authAllReaders readers";
		hql += " where (editors.fdId in (:orgIds)";
		hql += (" or " + tableName + ".authReaderFlag=1 or readers.fdId in (:orgIds))");
		// 根据多维度权限配置类别
		SysAuthConstant.AreaIsolation isolationType = SysAuthAreaUtils
				.getAreaIsolation("category");
		Query query = SysAuthAreaHelper.queryWithArea(baseService, hql,
				modelName, tableName, isolationType);

		// 设置当前用户的权限组织ID
		query.setParameterList("orgIds", UserUtil.getKMSSUser()
				.getUserAuthInfo().getAuthOrgIds());
		parentCategoty = findAllParentCategotyIds(query.list());
		return parentCategoty;
	}

	private List findAllParentCategotyIds(List hierarchyIds) {
		// Splits each hierarchy id on 'x' and keeps the middle parts, leaving out the leading
		// empty part and the last id, which is the category itself. For xaxbxcx the parts are '',
		// a, b and c, so the loop adds a and b. An id repeated across rows is added once, and null
		// or empty values are skipped.
		List<String> results = new ArrayList<String>();
		for (Object hierarchyId : hierarchyIds) {
			if (StringUtil.isNull((String) hierarchyId)) {
				continue;
			}
			String[] ids = ((String) hierarchyId).split("x");
			for (int i = 1; i < ids.length - 1; i++) {
				if (!results.contains(ids[i])) {
					results.add(ids[i]);
				}
			}
		}
		return results;
	}

	private String getModelProperty(IBaseService baseService, String property) {
		// Returns the first element of HQLUtil.formatPropertyWithJoin for the given property on
		// the service's model.
		return HQLUtil.formatPropertyWithJoin(baseService.getModelName(),
				property)[0];

	}

	private String specialConditionModelDetail(HQLInfo hql,
											   String categoryProperty) {
		// Yields the extra clause ' and <table>.fdIsAvailable=true' only when the HQL model equals
		// the named review template class, compared ignoring case. For any other model it returns
		// an empty string, so the result can be appended to a where block unchanged.
		String condition = "";
		if (hql.getModelName().equalsIgnoreCase(
				"com.selnotix.kmss.km.review.model.KmReviewTemplate")) {
			condition += (" and " + hql.getModelTable() + ".fdIsAvailable" + "=true");
		}
		return condition;
	}

	/**
	 * 校验请求后重定向到文档地址
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward showDoc(ActionMapping mapping, ActionForm form,
								 HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The service validates the request and returns the target URL. On success the response is
		// redirected and null is returned so no forward is rendered; any exception leads to the
		// failure page.
		KmssMessages messages = new KmssMessages();
		TimeCounter.logCurrentTime("Action-showDoc", true, getClass());
		String forwardUrl = null;
		try {
			forwardUrl = getSysRelationDocService().redirectAfterValidateUrl(
					request);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-showDoc", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			response.sendRedirect(forwardUrl);
			return null;
		}
	}

	/**
	 * 文档关联记录-日志显示
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward docLogList(ActionMapping mapping, ActionForm form,
									HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Pages through SysRelationDocLog records. Unlike buildPageHQLInfo, this method takes
		// rowsize from the request, with SysConfigParameters.getRowSize() as the default, and an
		// empty or rejected orderby falls back to 'fdId desc'. Parse errors in pageno or rowsize
		// are caught and shown on the failure page.
		KmssMessages messages = new KmssMessages();
		TimeCounter.logCurrentTime("Action-docLogList", true, getClass());
		try {
			// ##获取分页信息
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String orderby = request.getParameter("orderby");
			// 排序字段只允许属性名，防止HQL注入
			if (orderby != null && !orderby.matches("[\\w.,\\s]*")) {
				orderby = null;
			}
			String ordertype = request.getParameter("ordertype");
			boolean isReserve = false;// 排序顺序,默认为正序
			if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
				isReserve = true;
			}

			int pageno = 0;
			int rowsize = SysConfigParameters.getRowSize();

			if (s_pageno != null && s_pageno.length() > 0) {
				pageno = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			if (isReserve && StringUtil.isNotNull(orderby)) {
				orderby += " desc";
			}
			HQLInfo hqlInfo = new HQLInfo();
			if (StringUtil.isNull(orderby)) {
				hqlInfo.setOrderBy("fdId desc");
			} else {
				hqlInfo.setOrderBy(orderby);
			}
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);
			hqlInfo.setModelName("com.selnotix.kmss.sys.relation.model.SysRelationDocLog");
			Page queryPage = getSysRelationDocService().findPage(hqlInfo);
			// Converts the log entities into display maps stored as detailInfo, while the raw page
			// stays in queryPage.
			setLogDetailInfo(queryPage.getList(), request);
			request.setAttribute("queryPage", queryPage);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-docLogList", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("logList", mapping, form, request, response);

		}

	}

	/**
	 * 给日志JSP页面赋值
	 *
	 * @param queryList
	 * @param request
	 */
	@SuppressWarnings("unchecked")
	private void setLogDetailInfo(List<?> queryList, HttpServletRequest request) {
		// Builds one map of strings per log record. Both document links come from getActionUrl,
		// the creator and the authorizing person are reduced to their names, and the date uses the
		// date.format.date resource pattern.
		List<Map<String, String>> detailInfo = new ArrayList();
		// 循环获取日志内容放到detailInfo中
		for (Object model : queryList) {
			Map<String, String> infoArray = new ArrayMap();
			SysRelationDocLog locLog = (SysRelationDocLog) model;
			// 主文档ID
			infoArray.put("fdId", locLog.getFdId());
			// 主文档标题
			infoArray.put("mainSubject", locLog.getFdMainSubject());
			// 主文档URL
			infoArray.put("mainUrl", getActionUrl(
					locLog.getFdMainModelName(), locLog.getFdMainId()));
			// 关联文档标题
			infoArray.put("relationSubject", locLog.getFdRelationSubject());
			// 关联文档URL
			infoArray.put("actionUrl", getActionUrl(
					locLog.getFdRelationDocModelName(),
					locLog.getFdRelationDocId()));
			// 添加日志人
			infoArray.put("docCreator", locLog.getDocCreator().getFdName());
			// 授权人
			infoArray.put("authOpener", locLog.getFdAuthOpener().getFdName());
			// 创建时间
			infoArray.put("docCreateTime", DateUtil.convertDateToString(
					locLog.getDocCreateTime(), ResourceUtil
							.getString("date.format.date")));
			detailInfo.add(infoArray);
		}
		request.setAttribute("detailInfo", detailInfo);
	}

	/**
	 * 演示: fdModelName :
	 * com.selnotix.kmss.km.review.model.KmReviewMain fdId : 1268548c3fe17bd312606114f2da8034
	 * 返回: /km/review/km_review_main/kmReviewMain.do?method=view&fdId=1268548c3fe17bd312606114f2da8034
	 *
	 * @return
	 */
	private String getActionUrl(String modelName, String fdId) {
		// Substitutes fdId for the ${fdId} placeholder in the model's dictionary URL, and a module
		// without a URL yields null. For a URL ending in 'fdId=${fdId}' and id 'abc', the result
		// ends in 'fdId=abc'.
		String url = null;
		SysDataDict dataDict = SysDataDict.getInstance();
		SysDictModel modelDict = dataDict.getModel(modelName);
		String modelUrl = modelDict.getUrl();
		if (StringUtil.isNotNull(modelUrl)) {
			url = modelUrl.replace("${fdId}", fdId);
		}
		return url;
	}

	/**
	 * 删除关联记录
	 *
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward deleteDocLog(ActionMapping mapping, ActionForm form,
									  HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Deletes the log records selected in List_Selected. Only POST is accepted; any other
		// method throws UnexpectedRequestException, which is shown as an error.
		TimeCounter.logCurrentTime("Action-deleteDocLog", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			String[] ids = request.getParameterValues("List_Selected");
			// A request without selected ids fails with the deleteIdCantBeNull message instead of
			// doing nothing.
			if (ids == null) {
				logger.error("删除记录的ID未能为空！");
				throw new KmssException(new KmssMessage(
						"sys-relation:sysRelationDocLog.deleteIdCantBeNull"));
			}
			// Ids are deleted one call at a time. An exception ends the loop at that id, and the
			// ids before it have already been passed to deleteDocLog.
			for (String id : ids) {
				getSysRelationDocService().deleteDocLog(id);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				1).save(request);
		TimeCounter.logCurrentTime("Action-deleteDocLog", false, getClass());
		if (messages.hasError()) {
			// 提示错误页面
			KmssReturnPage.getInstance(request).addButton(
					0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			// 提示成功页面,不关闭刷新上一页
			request.setAttribute("SUCCESS_PAGE_AUTO_CLOSE", "false");
			return getActionForward("success", mapping, form, request, response);
		}
	}
}
