/*
 * Answers cascade-filter requests: orgCriteria lists the child organization elements of a parent,
 * treeCriteria lists the child nodes of the property tree, and subCriteria builds the options of a
 * child property filter from a value picked in its parent filter. Every handler stores its JSON
 * result as the request attribute lui-source and forwards to lui-source; any caught exception
 * sends the user to the failure page through KmssReturnPage. When _all=true, the org and tree
 * handlers also return the current node and its ancestors, read from a hierarchy id split on x.
 * Services are fetched by bean name on first use and cached in fields.
 */
package com.selnotix.kmss.sys.property.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.organization.interfaces.SysOrgHQLUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.property.filter.FilterItem;
import com.selnotix.kmss.sys.property.filter.FilterOption;
import com.selnotix.kmss.sys.property.filter.ISysPropertyFilter;
import com.selnotix.kmss.sys.property.filter.ISysPropertyFilterEnum;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyFilter;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterSetting;
import com.selnotix.kmss.sys.property.service.ISysPropertyFilterService;
import com.selnotix.kmss.sys.property.service.ISysPropertyFilterSettingService;
import com.selnotix.kmss.sys.property.service.ISysPropertyTreeService;
import com.selnotix.kmss.sys.property.util.SysPropertyCache;
import com.selnotix.kmss.sys.property.util.SysPropertyCacheUtil;
import com.selnotix.kmss.sys.property.util.SysPropertyCriteriaUtil;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

@SuppressWarnings("unchecked")
public class SysPropertyCriteriaAction extends ExtendAction {

	/**
	 * Each service field is filled by its getter on first use and kept afterwards; the getters
	 * ignore their request argument, which is why findElement and findElements pass null.
	 */
	private ISysOrgElementService sysOrgElementService;
	private ISysPropertyTreeService sysPropertyTreeService;
	private ISysPropertyFilterSettingService sysPropertyFilterSettingService;

	protected ISysPropertyFilterService sysPropertyFilterService;

	protected ISysOrgElementService getSysOrgElementServiceImp(
			HttpServletRequest request) {
		if (sysOrgElementService == null) {
			sysOrgElementService = (ISysOrgElementService) getBean(
					"sysOrgElementService");
		}
		return sysOrgElementService;
	}

	protected ISysPropertyTreeService getSysPropertyTreeServiceImp(
			HttpServletRequest request) {
		if (sysPropertyTreeService == null) {
			sysPropertyTreeService = (ISysPropertyTreeService) getBean(
					"sysPropertyTreeService");
		}
		return sysPropertyTreeService;
	}

	protected ISysPropertyFilterSettingService
			getSysPropertyFilterSettingServiceImp(
					HttpServletRequest request) {
		if (sysPropertyFilterSettingService == null) {
			sysPropertyFilterSettingService =
					(ISysPropertyFilterSettingService) getBean(
							"sysPropertyFilterSettingService");
		}
		return sysPropertyFilterSettingService;
	}

	protected ISysPropertyFilterService getysPropertyFilterService(
			HttpServletRequest request) {
		if (sysPropertyFilterService == null) {
			sysPropertyFilterService =
					(ISysPropertyFilterService) getBean(
							"sysPropertyFilterService");
		}
		return sysPropertyFilterService;
	}

	/**
	 * Returns name, id and hierarchy id of one org element in that column order; get(0) throws
	 * when no element has the id, and the exception reaches the calling handler's catch.
	 */
	protected Object[] findElement(String id) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock(
				"sysOrgElement.fdName, sysOrgElement.fdId, sysOrgElement.fdHierarchyId");
		hqlInfo.setWhereBlock("sysOrgElement.fdId = :id");
		hqlInfo.setParameter("id", id);
		return ((List<Object[]>) getSysOrgElementServiceImp(null)
				.findValue(hqlInfo)).get(0);
	}

	/**
	 * Keeps only non-empty ids other than currId, then fetches name and id for them in one query;
	 * no order is set, so rows come back in query order. currId must be non-null because equals is
	 * called on it.
	 */
	protected List<Object[]> findElements(String currId, String[] ids)
			throws Exception {
		if (ids == null || ids.length == 0) {
			return Collections.emptyList();
		}
		List<String> idList = new ArrayList<String>();
		for (String id : ids) {
			if (!StringUtil.isNull(id) && !currId.equals(id)) {
				idList.add(id);
			}
		}
		// Returning early skips a query with an empty in-list, e.g. when the hierarchy id held
		// only the element itself.
		if (idList.isEmpty()) {
			return Collections.emptyList();
		}
		HQLInfo info = new HQLInfo();
		info.setSelectBlock("sysOrgElement.fdName, sysOrgElement.fdId");
		info.setWhereBlock("sysOrgElement.fdId in (:ids)");
		info.setParameter("ids", idList);
		return getSysOrgElementServiceImp(null).findValue(info);

	}

	/**
	 * Adds current {text, value} and a parents array to obj; when currId is empty nothing is
	 * added, so a top-level request carries only datas.
	 */
	protected void loadAllElementInfo(String currId, JSONObject obj)
			throws Exception {
		if (StringUtil.isNull(currId)) {
			return;
		}
		Object[] currProp = findElement(currId);
		JSONObject currObj = new JSONObject();
		currObj.put("text", currProp[0]);
		currObj.put("value", currProp[1]);

		String[] ids = null;
		if (currProp[2] != null) {
			// Standard split keeps leading but drops trailing empty pieces: x1x2x gives "", "1",
			// "2"; findElements then drops the blank piece and the current id.
			ids = currProp[2].toString().split("x");
		}
		JSONArray parentsObj = new JSONArray();
		List<Object[]> parents = findElements(currId, ids);
		for (Object[] parent : parents) {
			JSONObject pObj = new JSONObject();
			pObj.put("text", parent[0]);
			pObj.put("value", parent[1]);
			parentsObj.add(pObj);
		}
		obj.put("current", currObj);
		obj.put("parents", parentsObj);
	}

	/**
	 * 组织架构级联
	 * 
	 */
	public ActionForward orgCriteria(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-orgCriteria", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// An empty parentId asks for top-level elements and marks the request as the base
			// node.
			String parentId = request.getParameter("parentId");
			HQLInfo hqlInfo = new HQLInfo();
			boolean isBaseNode = false;
			if (StringUtil.isNotNull(parentId)) {
				hqlInfo.setWhereBlock("sysOrgElement.hbmParent.fdId = :parentId");
				hqlInfo.setParameter("parentId", parentId);

			} else {
				isBaseNode = true;
				hqlInfo.setWhereBlock("sysOrgElement.hbmParent = null");
			}

			// 组织类型 指定只能查看组织/部门 还是人员
			String orgType = request.getParameter("orgType");

			// Without orgType the mask defaults to 8; a non-numeric orgType throws
			// NumberFormatException here and ends on the failure page.
			int type = 8;
			if (StringUtil.isNotNull(orgType)) {
				type = Integer.parseInt(orgType);
			}

			// Any of bits 4 or 8 adds bits 1 and 2, and the next check widens a single low bit to
			// both: 8 becomes 11, and 1 becomes 3.
			if ((type & 0xc) > 0) {
				type |= 3;
			}

			if ((type & 3) > 0) {
				type |= 3;
			}
			// 如果是基准点则去掉岗位和人员
			if (isBaseNode) {
				// At the base node, 11 becomes 3, so only the low bits reach the where block.
				type = type & ~0xc;
			}
			// 组织架构类型
			hqlInfo.setWhereBlock(SysOrgHQLUtil.buildWhereBlock(type,
					hqlInfo.getWhereBlock(), "sysOrgElement"));

			// The mask is combined with the parent condition by SysOrgHQLUtil before this
			// full-entity query runs.
			List<SysOrgElement> list = getSysOrgElementServiceImp(request)
					.findList(hqlInfo);
			JSONArray array = new JSONArray();
			for (SysOrgElement element : list) {
				JSONObject row = new JSONObject();
				row.put("value", element.getFdId());
				row.put("text", element.getFdName());
				array.add(row);
			}
			// With _all the children go under datas and loadAllElementInfo adds current and
			// parents; otherwise the plain array is the whole answer.
			if ("true".equals(request.getParameter("_all"))) {
				JSONObject obj = new JSONObject();
				obj.put("datas", array);
				loadAllElementInfo(parentId, obj);
				request.setAttribute("lui-source", obj);
			} else {
				request.setAttribute("lui-source", array);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-orgCriteria", false, getClass());
		// Errors carry a single button added by addButton(0) and are saved to the request for the
		// failure page.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("lui-source", mapping, form, request, response);
	}

	/**
	 * parentId wins over treeRootId; with neither, root nodes (no parent) are listed. The order
	 * clause names the sysPropertyTree alias directly, so tn must be that alias, which is the only
	 * value treeCriteria passes.
	 */
	private void _buildHQLInof(HttpServletRequest request, HQLInfo hqlInfo,
			String tn) {
		hqlInfo.setSelectBlock(tn + ".fdName," + tn + ".fdId");
		String whereBlock = "";
		String parentId = request.getParameter("parentId");
		if (StringUtil.isNotNull(parentId)) {
			whereBlock = tn + ".hbmParent.fdId =:parentId";
			hqlInfo.setParameter("parentId", parentId);
		} else {
			String treeRootId = request.getParameter("treeRootId");
			if (StringUtil.isNotNull(treeRootId)) {
				whereBlock = tn + ".hbmParent.fdId =:treeRootId";
				hqlInfo.setParameter("treeRootId", treeRootId);
			} else {
				whereBlock = tn + ".hbmParent is null";
			}
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy("sysPropertyTree.fdOrder");
		// Marks the query for the service's area check with AreaCheck.YES.
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck,
				SysAuthConstant.AreaCheck.YES);
	}

	/**
	 * Expects rows shaped name, id; both columns are cast to String, so a row with another shape
	 * would throw ClassCastException.
	 */
	private void _fill2JSON(JSONObject json, Object[] obj) {
		json.put("value", (String) obj[1]);
		json.put("text", (String) obj[0]);
	}

	/**
	 * 属性树级联
	 * 
	 */
	public ActionForward treeCriteria(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Rows come back as Object arrays because _buildHQLInof sets a select block of name and
		// id.
		TimeCounter.logCurrentTime("Action-criteria", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			HQLInfo hqlInfo = new HQLInfo();
			String tableName = "sysPropertyTree";
			_buildHQLInof(request, hqlInfo, tableName);
			JSONArray array = new JSONArray();
			List<?> results = getSysPropertyTreeServiceImp(request)
					.findList(hqlInfo);
			for (int i = 0; i < results.size(); i++) {
				Object[] obj = (Object[]) results.get(i);
				JSONObject _obj = new JSONObject();
				_fill2JSON(_obj, obj);
				array.add(_obj);
			}

			// 标识为查询所有父或子
			if ("true".equals(request.getParameter("_all"))) {
				JSONObject result = new JSONObject();
				// 查询父
				String parentId = request.getParameter("parentId");
				// Current and parents are filled only from parentId; a request using treeRootId
				// alone returns just datas.
				if (StringUtil.isNotNull(parentId)) {
					Object[] curr = findOne(request, tableName, parentId);
					JSONObject json = new JSONObject();
					_fill2JSON(json, curr);

					// 当前节点
					result.put("current", json);

					// 查询父级
					if (curr[2] != null) {
						List<Object[]> parents = findAllParent(request,
								tableName, parentId,
								curr[2].toString().split("x"));
						JSONArray psJson = new JSONArray();
						JSONObject _json;
						for (Object[] parentCate : parents) {
							_json = new JSONObject();
							_fill2JSON(_json, parentCate);
							psJson.add(_json);
						}
						// 所有父节点（不包括自己）
						result.put("parents", psJson);
					}
				}
				result.put("datas", array);
				request.setAttribute("lui-source", result);
			} else {
				request.setAttribute("lui-source", array);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-criteria", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("lui-source", mapping, form, request, response);
	}

	/**
	 * Returns name, id, hierarchy id and parent id of one tree node in that order; get(0) throws
	 * when the id is unknown.
	 */
	private Object[] findOne(HttpServletRequest request, String tableName,
			String categoryId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock(tableName + ".fdName, " + tableName + ".fdId, "
				+ tableName + ".fdHierarchyId, " + tableName
				+ ".hbmParent.fdId");
		hqlInfo.setWhereBlock(tableName + ".fdId=:categoryId");
		hqlInfo.setParameter("categoryId", categoryId);
		return ((List<Object[]>) getSysPropertyTreeServiceImp(request)
				.findValue(hqlInfo)).get(0);
	}

	/**
	 * Same filtering as findElements (skip self and blanks, empty list without querying), but rows
	 * are sorted by hierarchy id ascending.
	 */
	protected List<Object[]> findAllParent(HttpServletRequest request,
			String tableName, String categoryId, String[] parentIds)
			throws Exception {
		if (parentIds == null || parentIds.length == 0) {
			return Collections.emptyList();
		}
		List<String> ids = new ArrayList<String>();
		for (String pid : parentIds) {
			if (categoryId.equals(pid)) { // 排除自己
				continue;
			}
			if (StringUtil.isNull(pid)) { // 排除空值
				continue;
			}
			ids.add(pid);
		}
		if (ids.isEmpty()) {
			return Collections.emptyList();
		}

		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock(
				tableName + ".fdName, " + tableName + ".fdId");
		hqlInfo.setWhereBlock(tableName + ".fdId in (:ids)");
		hqlInfo.setOrderBy(tableName + ".fdHierarchyId asc");
		hqlInfo.setParameter("ids", ids);
		return getSysPropertyTreeServiceImp(request).findValue(hqlInfo);
	}

	/**
	 * This action has no main service; each handler uses its specific getter instead.
	 */
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}

	public ActionForward subCriteria(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-subCriteria", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// CriteriaValue maps each criterion key from the request to its selected values.
			CriteriaValue cv = new CriteriaValue(request);
			Iterator<Map.Entry<String, String[]>> iterator = cv.entrySet()
					.iterator();
			String prefix = SysPropertyCriteriaUtil.getPrefix();
			while (iterator.hasNext()) {
				Map.Entry<String, String[]> entry = iterator.next();
				String key = entry.getKey();
				// A key counts when it contains the prefix anywhere; the text after the prefix
				// length is taken as a filter setting id, and unknown ids are skipped.
				if (key.indexOf(prefix) < 0) { // 非属性面板级联的，不处理
					continue;
				}
				String[] values = entry.getValue();
				SysPropertyCache.FilterSettingCache sysPropertyFilterSetting = SysPropertyCacheUtil
						.getFilterSettingById(
								key.substring(prefix.length()));
				if (sysPropertyFilterSetting == null) {
					continue;
				}
				String templateId = request.getParameter("templateId");

				List<SysPropertyCache.FilterSettingCache> filterSettingList = null;
				// With a template, only that template's filter settings are candidates, skipping
				// ids missing from the cache; without one, every cached setting is.
				if (StringUtil.isNotNull(templateId)) {
					SysPropertyCache.TemplateCache templateCache = SysPropertyCacheUtil
							.getTemplateById(templateId);

					List<String> settingIds = templateCache
							.getFilterSettingIds();
					filterSettingList = new ArrayList<>();
					if (!ArrayUtil.isEmpty(settingIds)) {
						for (String sid : settingIds) {
							SysPropertyCache.FilterSettingCache settingCache = SysPropertyCacheUtil
									.getFilterSettingById(sid);
							if (settingCache != null) {
								filterSettingList.add(settingCache);
							}
						}
					}
				} else {
					filterSettingList = SysPropertyCacheUtil
							.getFilterSettingCache();
				}

				List<SysPropertyCache.DefineCache> defineList = SysPropertyCacheUtil
						.getDefineCache();
				Boolean isInit = Boolean.FALSE;
				for (SysPropertyCache.DefineCache d : defineList) {
					// Selects the defines that are children of the picked filter's define; each
					// one is then matched against candidate settings by define id.
					if (d.getParentId()
							.equals(sysPropertyFilterSetting.getDefineId())) {

						String _dId = d.getDefineId();
						for (SysPropertyCache.FilterSettingCache f : filterSettingList) {
							if (_dId.equals(f.getDefineId())) {
								SysPropertyCache.FilterSettingCache setting = SysPropertyCacheUtil
										.getFilterSettingById(
												f.getFilterSettingId());
								String filterBean = setting.getFilterBean();
								ISysPropertyFilter filter = (ISysPropertyFilter) SpringBeanUtil
										.getBean(filterBean);
								// Only enum filters produce options; other filter kinds are passed
								// over without a result.
								if (filter instanceof ISysPropertyFilterEnum) {
									ISysPropertyFilterEnum filterEnum = (ISysPropertyFilterEnum) filter;
									SysPropertyFilterSetting _setting = (SysPropertyFilterSetting) getSysPropertyFilterSettingServiceImp(
											request)
													.findByPrimaryKey(
															setting.getFilterSettingId());
	
									// 过滤器显示名称，模板中有设置时优先使用
									SysPropertyFilter sysPropertyFilter=getysPropertyFilterService(request)
											.getByFdFilterSetting(_setting.getFdId(), templateId);
									String fdName = _setting.getFdName();
									if(sysPropertyFilter != null)
										fdName = sysPropertyFilter.getFdName();
									
									JSONObject rtnObj = new JSONObject();
									// 过滤器名称
									rtnObj.put("title", fdName);
									// 过滤器Key
									rtnObj.put("key",
											SysPropertyCriteriaUtil.getPrefix()
													+ _setting.getFdId());
									// 选项
									JSONArray arr = new JSONArray();
									FilterItem filterItem = null;
									// Options from all selected values accumulate in one array,
									// and getPropertyDefineDataByChild runs on that growing array
									// after each value that yielded options.
									for (String val : values) {
										filterItem = filterEnum.doOptionFilter(
												null, _setting, val);
										List<FilterOption> options = filterItem
												.getOptions();
										if (!ArrayUtil.isEmpty(options)) {
											for (FilterOption filterOption : options) {
												JSONObject obj = new JSONObject();
												obj.put("text",
														filterOption.getName());
												obj.put("value",
														filterOption.getValue());
												arr.add(obj);
											}
											SysPropertyDefine sysPropertyDefine = (sysPropertyFilter != null
													? sysPropertyFilter.getFdFilterSetting()
													: _setting).getFdDefine();
											SysPropertyUtil.getPropertyDefineDataByChild(sysPropertyDefine, arr);
											rtnObj.put("option", arr);
											isInit = Boolean.TRUE;
										}
									}
									// The type comes from the last value's filter item, even when
									// that value produced no options.
									if (filterItem != null) {
										rtnObj.put("type",
												filterItem.getType());
									}
									// Stops after the first matching enum setting for this child
									// define; a later child define or criterion key can overwrite
									// this attribute.
									request.setAttribute("lui-source", rtnObj);
									break;
								}
							}
						}

						// Once options were found, the remaining child defines are not tried;
						// isInit is reset for each criterion key.
						if (isInit) {

							break;
						}
					}

				}
			}

		} catch (Exception e) {
			// Any exception in the loop, such as an unknown template or setting id, ends on the
			// failure page.
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-subCriteria", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("lui-source", mapping, form, request, response);
	}
}
