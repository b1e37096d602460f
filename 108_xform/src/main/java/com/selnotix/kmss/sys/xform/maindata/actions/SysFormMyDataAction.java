/*
 * Serves in-system main data templates as JSON and as data for a category and template tree.
 * getMydatas loads a template by id and runs its configured query through the control tree info
 * bean. It then labels the selected fields from the data dictionary and writes columns, rows and
 * paging straight to the response. select builds category and template nodes into the "lui-source"
 * request attribute and forwards to a view. getTemplateData writes the template's category path
 * and subject property. All three fetch their service beans through the lazy getters, which cache
 * each bean in its field after the first lookup.
 */
package com.selnotix.kmss.sys.xform.maindata.actions;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.simplecategory.actions.SysSimpleCategoryCriteriaAction;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormJdbcDataSetCategory;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataInsystem;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormJdbcDataSetCategoryService;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormMainDataInsystemService;
import com.selnotix.kmss.sys.xform.maindata.service.bean.SysFormMainDataInsystemControlTreeInfo;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;

public class SysFormMyDataAction extends SysSimpleCategoryCriteriaAction {
	
	protected ISysFormJdbcDataSetCategoryService xFormJdbcDataSetCategoryService;
	
	protected ISysFormMainDataInsystemService sysFormMainDataInsystemService;
	
	protected SysFormMainDataInsystemControlTreeInfo sysFormMainDataInsystemControlTreeInfo;

	/**
	 * Looks the bean up by name on the first call and keeps it in the field, so later calls skip
	 * the lookup; the other two getters follow the same pattern.
	 */
	protected ISysFormJdbcDataSetCategoryService getFormJdbcDataSetCategoryService() {
		if (xFormJdbcDataSetCategoryService == null) {
			xFormJdbcDataSetCategoryService = 
					(ISysFormJdbcDataSetCategoryService) getBean("xFormJdbcDataSetCategoryService");
		}
		return xFormJdbcDataSetCategoryService;
	}
	
	protected ISysFormMainDataInsystemService getFormMainDataInsystemService() {
		if (sysFormMainDataInsystemService == null) {
			sysFormMainDataInsystemService = 
					(ISysFormMainDataInsystemService) getBean("sysFormMainDataInsystemService");
		}
		return sysFormMainDataInsystemService;
	}
	
	protected SysFormMainDataInsystemControlTreeInfo getMainDataInsystemControlTreeInfo() {
		if (sysFormMainDataInsystemControlTreeInfo == null) {
			sysFormMainDataInsystemControlTreeInfo = 
					(SysFormMainDataInsystemControlTreeInfo) getBean("sysFormMainDataInsystemControlTreeInfo");
		}
		return sysFormMainDataInsystemControlTreeInfo;
	}
	
	public void getMydatas(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
		TimeCounter.logCurrentTime("Action-getMydatas", true, getClass());
		String id = request.getParameter("id");
		SysFormMainDataInsystem insystem = (SysFormMainDataInsystem) getFormMainDataInsystemService()
				.findByPrimaryKey(id);
		// 原字段
		JSONArray selectBlock = JSONArray.fromObject(insystem.getFdSelectBlock());
		//模块名
		String modelName = insystem.getFdModelName();
		// The flag is set on the loaded template before queryDataList runs, so the query sees it.
		insystem.setRtfOrRelation(true);
		//查询数据
		JSONObject obj = getMainDataInsystemControlTreeInfo().queryDataList(insystem, request);
		JSONObject lui_source = new JSONObject();
		JSONArray datas = new JSONArray();
		JSONObject page = new JSONObject();
		JSONArray columns = new JSONArray();
		SysDictModel sysDictModel = SysDataDict.getInstance().getModel(modelName);
		Map<String, SysDictCommonProperty> propMap = sysDictModel.getPropertyMap();
		JSONObject _column = null;
		StringBuffer displayProp = new StringBuffer();
		// Each selected field stores its path with "|" as separator and is turned into a dotted
		// path, so "docCreator|fdName" becomes "docCreator.fdName". fdId never gets a title; the
		// size check is always true inside the loop.
		for (int i = 0; i < selectBlock.size(); i++) {
			JSONObject column = selectBlock.getJSONObject(i);
			String field = column.getString("field").replaceAll("\\|", ".");
			_column = new JSONObject();
			_column.put("property", field);
			String title = null;
			if (selectBlock.size() >= 1 && "fdId".equals(field)) {
				title = null;
			} else {
				// A direct property of the main model takes its title from its dictionary message
				// key.
				if (propMap.containsKey(field)) {
					title = ResourceUtil.getString(propMap.get(field).getMessageKey());
				} else if (field.contains(".")) {
					StringBuffer _title = new StringBuffer();
					String[] fieldTypes = column.getString("fieldType").split("\\|");
					String[] fields = field.split("\\.");
					if (propMap.containsKey(fields[0])) {
						_title.append(ResourceUtil.getString(propMap.get(fields[0]).getMessageKey()));
						for (int j = 0; j < fields.length; j++) {
							if (j != 0) {
								SysDictModel dictModel = SysDataDict.getInstance().getModel(fieldTypes[j - 1]);
								if (dictModel != null && dictModel.getPropertyMap().containsKey(fields[j])) {
									_title.append(".").append(ResourceUtil.getString(
											dictModel.getPropertyMap().get(fields[j]).getMessageKey()));
								}
							}
						}
					}
					title = _title.toString();
				}
			}
			// Only titled columns get a "title" and join the ";"-separated display list, for
			// example "docSubject;docCreator.fdName". Untitled columns such as fdId are still
			// added to columns.
			if (StringUtil.isNotNull(title)) {
				_column.put("title", title);
				displayProp.append(";").append(field);
			}
			columns.add(_column);
		}
		// Drops the leading ";" left by the first append.
		if (displayProp.length() > 0) {
			displayProp.deleteCharAt(0);
		}
		// The display list is sent as one extra object appended after all real columns.
		_column = new JSONObject();
		_column.put("props", displayProp.toString());
		columns.add(_column);
		JSONArray array = obj.getJSONArray("dataArray");
		// Each row holds values in the same order as selectBlock, so value j is tagged with the
		// path of selectBlock entry j. A row longer than selectBlock would fail on that lookup.
		for (int i = 0; i < array.size(); i++) {
			JSONArray data = array.getJSONArray(i);
			JSONArray _data = new JSONArray();
			for (int j = 0; j < data.size();j++) {
				_column = new JSONObject();
				_column.put("value", data.get(j));
				String tagName = selectBlock.getJSONObject(j).getString("field").replaceAll("\\|", ".");
				_column.put("col", tagName);
				_data.add(_column);
			}
			datas.add(_data);
		}
		// Paging echoes the request's pageno and rowsize, defaulting to 1 and 10, and takes
		// totalSize from the query result's maxResults.
		page.put("currentPage", StringUtil.getIntFromString(request.getParameter("pageno"), 1));
		page.put("pageSize", StringUtil.getIntFromString(request.getParameter("rowsize"), 10));
		page.put("totalSize", obj.get("maxResults"));
		lui_source.put("columns", columns);
		lui_source.put("datas", datas);
		lui_source.put("page", page);
        responseMsg(response, lui_source.toString());
	}
	
	/**
	 * Writes the UTF-8 bytes straight to the output stream; no content type is set here.
	 */
	private void responseMsg(HttpServletResponse response, String message) throws Exception {
		response.setCharacterEncoding("UTF-8");
		response.getOutputStream().write(message.getBytes("UTF-8"));
	}
	
	@SuppressWarnings("unchecked")
	public ActionForward select(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {
		TimeCounter.logCurrentTime("Action-select", true, getClass());
        KmssMessages messages = new KmssMessages();
        try{
        	String parentId = request.getParameter("parentId");
        	String searchText = request.getParameter("searchText");
        	String currId = request.getParameter("currId");
        	String type = request.getParameter("type");
        	// sourceType 1, the default, limits templates to fdRangeRTF, 2 limits them to
        	// fdRangeRelation, and any other value applies no range filter.
        	int sourceType = StringUtil.getIntFromString(request.getParameter("sourceType"), 1);
        	// With type "01" and a current template, the category nodes are that template's
        	// category chain instead of a child list.
        	if ("01".equals(type) && StringUtil.isNotNull(currId)) {
				SysFormMainDataInsystem MainDataInsystem = (SysFormMainDataInsystem) getFormMainDataInsystemService()
						.findByPrimaryKey(currId);
        		SysFormJdbcDataSetCategory category = MainDataInsystem.getDocCategory();
				JSONArray cateArray = new JSONArray();
				if (category != null) {
					// 类别层级
					String hierarchyId = category.getFdHierarchyId();
					// 所有父类别
					String[] ids = hierarchyId.substring(1).split("x");
					for (int i = ids.length - 1; i >= 0; i--) {
						SysFormJdbcDataSetCategory parent = (SysFormJdbcDataSetCategory) getFormJdbcDataSetCategoryService()
								.findByPrimaryKey(ids[i]);
						JSONObject pObj = new JSONObject();
						pObj.put("text", parent.getFdName());
						pObj.put("value", parent.getFdId());
						pObj.put("desc", "");
						pObj.put("nodeType", "category");
						cateArray.add(pObj);
					}
				}
        		JSONArray result = new JSONArray();
				// Wrapped once more because the read below takes element 0 of "lui-source" as the
				// node list.
				result.add(cateArray);
				request.setAttribute("lui-source", result);
        	} else if (StringUtil.isNull(searchText)) {
        		// With search text, no category nodes are loaded and the list starts empty.
        		loadSelectCategories(request);
        	}
        	JSONArray array = (JSONArray) request.getAttribute("lui-source");
			if (array != null && !array.isEmpty() && array.isArray()) {
				array = array.getJSONArray(0);
			} else {
				array = new JSONArray();
			}
			for (int i = 0; i < array.size(); i++) {
				JSONObject obj = array.getJSONObject(i);
				obj.put("nodeType", "category");
			}
        	HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("1=1");
			hqlInfo.setOrderBy("fdOrder asc, fdId desc");
			// A search matches docSubject anywhere in the text across all categories, and parentId
			// is ignored. Otherwise the where block is replaced, dropping "1=1", by the parent's
			// templates, or by templates with no category when no parentId is given.
			if (StringUtil.isNotNull(searchText)) {
				hqlInfo.setWhereBlock(hqlInfo.getWhereBlock()
						+ " and docSubject like :searchText");
				hqlInfo.setParameter("searchText", "%" + searchText + "%");
			} else {
				hqlInfo.setOrderBy("fdOrder asc, fdId desc");
				if (StringUtil.isNotNull(parentId)) {
					hqlInfo.setWhereBlock("docCategory.fdId = :parentId");
					hqlInfo.setParameter("parentId", parentId);
				} else {
					hqlInfo.setWhereBlock("docCategory is null");
				}
			}
			// The range condition is appended with "and", so it needs the where block set just
			// above.
			switch (sourceType) {
			case 1:
				hqlInfo.setWhereBlock(hqlInfo.getWhereBlock()
						+ " and fdRangeRTF = :rtf");
				hqlInfo.setParameter("rtf", true);
				break;
			case 2:
				hqlInfo.setWhereBlock(hqlInfo.getWhereBlock()
						+ " and fdRangeRelation = :relation");
				hqlInfo.setParameter("relation", true);
				break;
			default:
				break;
			}
			List<SysFormMainDataInsystem> list = getFormMainDataInsystemService().findList(hqlInfo);
			if (list != null && !list.isEmpty()) {
				for (SysFormMainDataInsystem data : list) {
					JSONObject obj = new JSONObject();
					obj.put("value", data.getFdId());
					// cateId echoes the request's parentId, which may be null when searching or
					// when building the "01" chain.
					obj.put("cateId", parentId);
					obj.put("nodeType", "template");
					obj.put("text", data.getDocSubject());
					// displayName is a property name chosen by getRTFSubject, not a value read
					// from the data.
					obj.put("displayName", getRTFSubject(data));
					obj.put("fdModelName", data.getFdModelName());
					array.add(obj);
				}
			}
			JSONArray _array = new JSONArray();
			// In "01" mode the flat list of categories and templates is stored as is; otherwise it
			// is wrapped in one more array.
			if ("01".equals(type) && StringUtil.isNotNull(currId)) {
				_array = array;
			} else {
				_array.add(array);
			}
        	request.setAttribute("lui-source", _array);
		}catch(Exception e){
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-selectCategory", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("lui-source");
		}
    }
	
	public void getTemplateData(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-getMydatas", true, getClass());
		String id = request.getParameter("id");
		List<String> names = new ArrayList<String>();
		SysFormMainDataInsystem sysFormMainDataInsystem = (SysFormMainDataInsystem) getFormMainDataInsystemService()
				.findByPrimaryKey(id);
		names.add(sysFormMainDataInsystem.getDocSubject());
		SysFormJdbcDataSetCategory category = sysFormMainDataInsystem.getDocCategory();
		// Names are gathered from the template up through each parent category and then joined in
		// reverse. A template "T" in category "B" under "A" gives "A >> B >> T".
		while (category != null) {
			names.add(category.getFdName());
			category = (SysFormJdbcDataSetCategory) category.getFdParent();
		}
		StringBuffer path = new StringBuffer();
		for (int i = names.size() - 1; i >= 0; i--) {
			path.append(names.get(i));
			if (i > 0) {
				path.append(" >> ");
			}
		}
		JSONObject obj = new JSONObject();
		obj.put("path", path.toString());
		// The template model name is always this template class, whatever main data model the
		// template points to.
		obj.put("templateModelName", SysFormMainDataInsystem.class.getName());
		obj.put("templateId", id);
		obj.put("templateSubject", sysFormMainDataInsystem.getDocSubject());
		obj.put("mainDataModelName", sysFormMainDataInsystem.getFdModelName());
		obj.put("displayName", getRTFSubject(sysFormMainDataInsystem));
		responseMsg(response, obj.toString());
	}
	
	/**
	 * Returns a property name. It uses the template's own fdRTFSubject first, then the dictionary
	 * display property of its main data model. After that it takes the first readable one of
	 * fdName, docSubject and fdSubject, checked on the template object itself, and otherwise
	 * returns "". A null template also gives "".
	 */
	private String getRTFSubject(SysFormMainDataInsystem insystem) {
		if (insystem == null) {
			return "";
		}
		String fdRTFSubject = insystem.getFdRTFSubject();
		if (StringUtil.isNull(fdRTFSubject)) {
			SysDictModel dictModel = SysDataDict.getInstance().getModel(insystem.getFdModelName());
			if (dictModel != null) {
				fdRTFSubject = dictModel.getDisplayProperty();
			}
			if (StringUtil.isNull(fdRTFSubject)) {
				if (PropertyUtils.isReadable(insystem, "fdName")) {
					fdRTFSubject = "fdName";
				} else if (PropertyUtils.isReadable(insystem, "docSubject")) {
					fdRTFSubject = "docSubject";
				} else if (PropertyUtils.isReadable(insystem, "fdSubject")) {
					fdRTFSubject = "fdSubject";
				}
			}
		}
		if (StringUtil.isNull(fdRTFSubject)) {
			fdRTFSubject = "";
		}
		return fdRTFSubject;
	}
	
}
