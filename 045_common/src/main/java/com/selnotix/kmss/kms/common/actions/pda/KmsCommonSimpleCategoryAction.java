/*
 * Serves category lists as JSON in the request attribute lui-source. list picks the builder from
 * the type parameter: 1 loads filter categories, 2 loads selection-box categories, and any other
 * value sets nothing. Both builders resolve the model's service from the data dictionary by
 * modelName. They build an HQL query through the inherited initHQLInfo, buildParentHQLInfo and
 * buildValue helpers, and turn each returned row into JSON with fillToJson. The selection builder
 * also hides, disables and flags rows by reader and editor permissions, while the filter builder
 * reports whether the parent carries a property template.
 */
package com.selnotix.kmss.kms.common.actions.pda;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.property.interfaces.ISysPropertyTemplate;
import com.selnotix.kmss.sys.simplecategory.actions.SysSimpleCategoryCriteriaAction;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

public class KmsCommonSimpleCategoryAction
		extends SysSimpleCategoryCriteriaAction {

	/**
	 * Values of the type request parameter that list dispatches on.
	 */
	private static final String SELECT = "2";

	private static final String FILTER = "1";

	// 显示全部
	private static final int SHOW_ALL = 0;
	
	// 仅显示有编辑权限的分类
	private static final int SHOW_EDIT = 1;
	
	// 仅显示有阅读权限的分类
	private static final int SHOW_READ = 2;

	/**
	 * Errors from either builder go to the failure forward with a back button; otherwise the
	 * lui-source forward renders whatever attribute the builder set.
	 */
	@Override
	public ActionForward list(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		TimeCounter.logCurrentTime("Action-select", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String type = request.getParameter("type");
			if (FILTER.equals(type)) {
				// 如果是列表过滤条件分类
				loadFilterCategories(request);
			} else if (SELECT.equals(type)) {
				// 自定义分类选择框
				loadSelectCategories(request);
			}
		} catch (Exception e) {
			messages.addError(e);
			e.printStackTrace();
		}
		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("lui-source", mapping, form, request,
					response);
		}
	}

	/**
	 * @Title: loadSelectCategories @Description: 自定义分类选择框 @param request @return
	 *         void @throws
	 */
	@SuppressWarnings("unchecked")
	protected void loadSelectCategories(HttpServletRequest request)
			throws Exception {
		JSONArray array = new JSONArray();
		JSONObject object = new JSONObject();

		String modelName = request.getParameter("modelName");
		String parentId = request.getParameter("parentId");

		HQLInfo hqlInfo = new HQLInfo();
		SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
		IBaseService service = (IBaseService) SpringBeanUtil
				.getBean(dict.getServiceBean());
		String tableName = ModelUtil.getModelTableName(modelName);
		initHQLInfo(hqlInfo, tableName, modelName);
		buildParentHQLInfo(hqlInfo, tableName, parentId);

		// 设置过滤条件
		buildValue(request, hqlInfo, tableName);

		List<Object[]> list = service.findList(hqlInfo);
		JSONObject row;
		List<String> hierarchyReaderList = null;
		List<String> readList = null;
		List<String> editList = null;
		Boolean isAdmin = Boolean.FALSE;
		// 是否需要控制选择框显示类型
		int showType = getShowType(modelName, request);
		// Cases have no break, so they fall through: SHOW_ALL marks the caller as admin and also
		// loads reader and editor ids, SHOW_READ loads both id lists, and SHOW_EDIT loads only
		// editor ids.
		switch(showType) {
		case SHOW_ALL:
			isAdmin = Boolean.TRUE;
		case SHOW_READ:
			readList = findReaderIds(service, parentId,modelName,tableName);
		case SHOW_EDIT:
			editList = findEditorIds(service, parentId, modelName, tableName);
		default:
			break;
		}
		//如果不是管理员需要取到上级可阅读分类
		if(!isAdmin) {
			// Ids of categories readable through a higher level; the loop uses them to keep, as
			// disabled, rows the user cannot read directly.
			hierarchyReaderList = findHierarchyReaderIds(service, parentId, modelName, tableName);
		}
		
		if (list.size() > 0) {
			for (Object[] cate : list) {
				Boolean disabled = false;
				// Example: under SHOW_READ, a row whose second column is not in readList is
				// dropped unless hierarchyReaderList holds it, in which case it is kept with
				// disabled true. Under SHOW_EDIT readList stays null, so no row is hidden here.
				if (readList != null && !readList.contains(cate[1]) && !isAdmin) {
					if (!hierarchyReaderList.contains(cate[1])) {
						continue;
					}
					disabled = true;
				}
				// editFlag is "1" for every row under SHOW_ALL, otherwise only when the row's
				// second column is in editList; the empty string marks a row as not editable.
				String editFlag = "";
				//如果是全部显示，或属于有编辑权限分类
				if(showType == SHOW_ALL || editList.contains(cate[1])) {
					editFlag = "1";
				}
				row = fillToJson(cate[0], cate[1], disabled, editFlag);
				array.add(row);
			}
			// The list key is added only when at least one row survives, so an empty result yields
			// an object without list.
			if (array.size() > 0) {
				object.element("list", array);
			}
		}

		request.setAttribute("lui-source", object);
	}
	
	/**
	 * @Title: loadFilterCategories @Description: 加载分类，通过HQLInfo查询出分类的列表 @param request @return
	 *         void @throws
	 */
	@SuppressWarnings("unchecked")
	protected void loadFilterCategories(HttpServletRequest request)
			throws Exception {
		JSONArray array = new JSONArray();
		JSONObject object = new JSONObject();

		String modelName = request.getParameter("modelName");
		String parentId = request.getParameter("parentId");

		HQLInfo hqlInfo = new HQLInfo();
		SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
		IBaseService service = (IBaseService) SpringBeanUtil
				.getBean(dict.getServiceBean());
		String tableName = ModelUtil.getModelTableName(modelName);
		initHQLInfo(hqlInfo, tableName, modelName);
		buildParentHQLInfo(hqlInfo, tableName, parentId);

		// 设置过滤条件
		buildValue(request, hqlInfo, tableName);

		List<Object[]> list = service.findList(hqlInfo);

		JSONObject row;
		if (list.size() > 0) {
			for (Object[] cate : list) {
				// Filter rows are never disabled and always carry edit flag 1.
				row = fillToJson(cate[0], cate[1], false, "1");
				array.add(row);
			}
			if (array.size() > 0) {
				object.element("list", array);
			}
		}

		// modelName must be a loadable class name; Class.forName throws otherwise, and list
		// reports that as an error.
		Class<?> claz = Class.forName(modelName);
		Boolean hasFilter = false;
		// The parent is loaded only when the model implements ISysPropertyTemplate and parentId is
		// given; filter is true when that parent has a property template, and false in every other
		// case.
		if (ISysPropertyTemplate.class.isAssignableFrom(claz)
				&& StringUtil.isNotNull(parentId)) {
			Object parent = service.findByPrimaryKey(parentId);
			hasFilter = ((ISysPropertyTemplate) parent)
					.getSysPropertyTemplate() != null;
		}

		object.element("filter", hasFilter);

		request.setAttribute("lui-source", object);
	}

}
