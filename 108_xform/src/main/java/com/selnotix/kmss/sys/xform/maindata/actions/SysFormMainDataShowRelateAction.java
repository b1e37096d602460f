/*
 * Serves web requests that list records of a related model linked to one main-data record, driven
 * by a stored SysFormMainDataShowRelate configuration. show loads that configuration and either
 * sets request attributes pointing the page at listChildren, or redirects to a configured page.
 * listChildren (desktop) and listChildrenMobile (chosen by client type) each write one JSON
 * response with column headers, row cells and paging numbers. Both list paths call findPage, which
 * builds an HQL where block from the configured JSON conditions plus the relation type, then adds
 * reader authorization and paging taken from the request. The service is looked up lazily and
 * cached in a field that every method reads through getServiceImp.
 */
package com.selnotix.kmss.sys.xform.maindata.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.mobile.util.MobileUtil;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataShow;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataShowRelate;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormMainDataShowRelateService;
import com.selnotix.kmss.sys.xform.maindata.util.MainDataInsystemEnumUtil;
import com.selnotix.kmss.sys.xform.maindata.util.MainDataUtil;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.selnotix.kmss.util.ClassUtils;

/**
 * Struts-style action whose public methods are request entry points selected by the method
 * parameter, as in the listChildren URL built by show.
 */
public class SysFormMainDataShowRelateAction extends ExtendAction {
	private Log logger = LogFactory.getLog(getClass());
	/**
	 * Cached service; stays null until the first getServiceImp call fills it from the bean
	 * container.
	 */
	protected ISysFormMainDataShowRelateService sysFormMainDataShowRelateService;

	@Override
	protected ISysFormMainDataShowRelateService getServiceImp(
			HttpServletRequest request) {
		// Lazy lookup, so the bean is fetched once per action instance and reused afterwards.
		if (sysFormMainDataShowRelateService == null) {
			sysFormMainDataShowRelateService = (ISysFormMainDataShowRelateService) getBean(
					"sysFormMainDataShowRelateService");
		}
		return sysFormMainDataShowRelateService;
	}

	/**
	 * 获取WHERE块的值
	 */
	private String getInputValue(JSONObject whereJSONObject) {
		// Result stays "" when fieldValue is neither marker, and also for "!{fix}" when no
		// fieldInputValue key is present.
		String result = "";

		// json-lib's getString throws when the key is absent, so every condition object must carry
		// fieldValue.
		String inputType = whereJSONObject.getString("fieldValue");
		// 固定值
		if (inputType.equals("!{fix}")) {
			if (whereJSONObject.containsKey("fieldInputValue")) {
				result = whereJSONObject.getString("fieldInputValue");
			}
		}
		// 为空值
		else if (inputType.equals("!{empty}")) {
			result = "";
		}

		return result;
	}

	/**
	 * 构建列信息
	 * 
	 * @param showColumns
	 *            显示字段
	 * @param dictModel
	 *            关联数据的数据字典
	 * @param locale
	 *            语言环境
	 * @return JSONArray
	 */
	private JSONArray genColumns(JSONArray showColumns, SysDictModel dictModel,
								 Locale locale) {
		// Builds one header object per configured column, in configuration order, each holding
		// title and property.
		JSONArray columns = new JSONArray();
		boolean containsFdId = false;
		for (int i = 0; i < showColumns.size(); i++) {
			String propertyName = showColumns.getJSONObject(i)
					.getString("field");
			// Only the part before the first "|" is kept, so "fdDept|fdName" becomes "fdDept" for
			// both the dictionary lookup and the header property.
			if (propertyName.contains("|")) {
				propertyName = propertyName.substring(0,
						propertyName.indexOf("|"));
			}
			if ("fdId".equals(propertyName)) {
				containsFdId = true;
			}
			// The dictionary property is dereferenced only when no alias is given, so an aliased
			// column never touches it.
			SysDictCommonProperty property = dictModel
					.getPropertyMap().get(propertyName);

			String title = null;
			if (showColumns.getJSONObject(i).containsKey("alias")) {
				String alias = showColumns.getJSONObject(i).getString("alias");
				if (StringUtil.isNotNull(alias)) {
					title = alias;
				}
			}

			// A missing or blank alias falls back to the dictionary message key resolved for the
			// request locale.
			if (StringUtil.isNull(title)) {
				title = ResourceUtil.getString(property.getMessageKey(),
						locale);
			}

			JSONObject o = new JSONObject();
			o.put("title", title);
			o.put("property", propertyName);
			columns.add(o);
		}

		// When fdId is not configured, a header with only a property and no title is appended,
		// matching the extra fdId cell added to each row in listChildren.
		if (!containsFdId) {
			JSONObject o = new JSONObject();
			o.put("property", "fdId");
			columns.add(o);
		}
		return columns;
	}

	/**
	 * 查询分页信息
	 * 
	 * @param sysFormMainDataShowRelate
	 *            SysFormMainDataShowRelate
	 * @param mainModelName
	 *            主数据名称
	 * @param mainDataId
	 *            主数据ID
	 * @param request
	 *            HttpServletRequest
	 * @return Page 返回查询到的数据page信息
	 * @throws Exception
	 */
	private Page findPage(SysFormMainDataShowRelate sysFormMainDataShowRelate,
						  String mainModelName, String mainDataId, HttpServletRequest request)
			throws Exception {
		String relateModelName = sysFormMainDataShowRelate.getFdModelName();
		// The HQL targets the related model; tableName prefixes every field in the where block
		// built below.
		HQLInfo hql = new HQLInfo();
		hql.setModelName(relateModelName);
		String tableName = hql.getModelTable();

		// 查询条件
		String whereBlock = sysFormMainDataShowRelate.getFdWhereBlock();
		StringBuffer whereBuffer = new StringBuffer();
		// Starting with "1=1" lets every later condition begin with " and " whether or not any
		// came before it.
		whereBuffer.append("1=1");
		// fdWhereBlock is a JSON array of condition objects with field, fieldValue, fieldOperator
		// and an optional fieldInputValue.
		JSONArray whereJSONArray = JSONArray.fromObject(whereBlock);
		String whereBlur = "whereBlur";
		JSONObject whereJSONObject = null;
		for (int i = 0; i < whereJSONArray.size(); i++) {
			whereJSONObject = (JSONObject) whereJSONArray.get(i);
			String field = whereJSONObject.getString("field");
			// "|" becomes ".", turning "fdDept|fdName" into the property path fdDept.fdName.
			field = field.replaceAll("\\|", ".");
			String inputValue = getInputValue(whereJSONObject);
			whereBuffer.append(" and " + tableName + "." + field);
			String operator = MainDataInsystemEnumUtil
					.getOperator(whereJSONObject.getString("fieldOperator"));
			// A mapped operator containing "%" becomes a like match with the value wrapped on both
			// sides; for condition 0 with input "abc" this appends "tbl.field like :whereBlur_0"
			// bound to "%abc%".
			if (operator.indexOf("%") > -1) {
				whereBuffer.append(" like :" + whereBlur + "_" + i);
				hql.setParameter(whereBlur + "_" + i, "%" + inputValue + "%");
			} else {
				// Other operators are appended as given, e.g. "=" at index 1 gives "tbl.field=
				// :whereValue_1"; the index suffix keeps parameter names unique across conditions.
				whereBuffer.append(operator + " :whereValue_" + i);
				hql.setParameter("whereValue_" + i, inputValue);
			}
		}

		// 查询设置信息
		String relateType = sysFormMainDataShowRelate.getFdRelateType();

		// 通过明细表进行关联
		if ("1".equals(relateType)) {
			// Relate type "1" keeps only related ids that appear in SysFormMainDataUse rows tying
			// this related model to the given main model and main record id.
			whereBuffer
					.append(" and " + tableName + ".fdId in (")
					.append(
							"select distinct sysFormMainDataUse.fdRelateDataModelId from com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataUse sysFormMainDataUse ")
					.append("where sysFormMainDataUse.fdRelateDataModelName=:relateDataModelName ")
					.append("and sysFormMainDataUse.fdMainDataModelName=:mainDataModelName ")
					.append("and sysFormMainDataUse.fdMainDataModelId=:relateMainDataId)");
			hql.setParameter("relateDataModelName", relateModelName);
			hql.setParameter("mainDataModelName", mainModelName);
			hql.setParameter("relateMainDataId", String.valueOf(mainDataId));
		} else if ("2".equals(relateType)) {
			// Relate type "2" matches a field on the related model, named by the field key of the
			// fdForeignField JSON, against a value from the main record.
			JSONObject foreignFieldObj = JSONObject.fromObject(
					sysFormMainDataShowRelate.getFdForeignField());
			String foreignField = foreignFieldObj.getString("field");
			foreignField = foreignField.replaceAll("\\|", ".");

			String mainDataRelateField = sysFormMainDataShowRelate
					.getFdMainDataRelateField();
			// With a main-data relate field configured, the foreign field is compared with that
			// property's value on the main record; otherwise it is compared with the main record
			// id itself.
			if (StringUtil.isNotNull(mainDataRelateField)) {
				JSONObject mainDataRelateFieldObj = JSONObject
						.fromObject(mainDataRelateField);
				String relateField = mainDataRelateFieldObj
						.getString("field");

				IBaseModel mainData = getServiceImp(request).findByPrimaryKey(
						mainDataId, mainModelName, true);
				String relateFieldValue = "";
				// A missing main record or an empty property value both bind "", so the condition
				// then matches only rows whose foreign field equals "".
				if (mainData != null) {
					relateFieldValue = MainDataUtil.getPropValue(mainData,
							relateField);
					if (StringUtil.isNull(relateFieldValue)) {
						relateFieldValue = "";
					}
				}
				whereBuffer.append(" and ").append(tableName).append(".")
						.append(foreignField).append(" = :relateFieldValue");
				hql.setParameter("relateFieldValue", relateFieldValue);
			} else {
				whereBuffer.append(" and ").append(tableName).append(".")
						.append(foreignField).append(" = :relateMainDataId");
				hql.setParameter("relateMainDataId", String.valueOf(mainDataId));
			}
		}

		// Any other relate type adds no relation condition, so only the configured conditions,
		// authorization and request criteria filter the rows.
		hql.setWhereBlock(whereBuffer.toString());
		// Sets the query's check type to authorization with the reader level, applied when the
		// service runs the query.
		hql.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
				SysAuthConstant.AuthCheck.SYS_READER);
		List resultList = new ArrayList();
		try {
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			int pageno = 0;
			int rowsize = SysConfigParameters.getRowSize();
			rowsize = 10;
			// Only positive values override the defaults of page 0 and 10 rows; e.g. pageno=3,
			// rowsize=20 requests the third page of 20. Non-numeric text makes parseInt throw,
			// which is logged and rethrown below.
			if (s_pageno != null && s_pageno.length() > 0
					&& Integer.parseInt(s_pageno) > 0) {
				pageno = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && s_rowsize.length() > 0
					&& Integer.parseInt(s_rowsize) > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			hql.setPageNo(pageno);
			hql.setRowSize(rowsize);
			// Passes the request's criteria and the related model class to CriteriaUtil with the
			// HQL, before the service runs the paged query.
			CriteriaUtil.buildHql(new CriteriaValue(request), hql,
					ClassUtils.forName(relateModelName));
			Page page = getServiceImp(request).findPage(hql);

			resultList = page.getList();

			return page;

		} catch (Exception e) {
			// The failing where block is logged, then the exception is rethrown so the calling
			// action's catch turns it into a failure response.
			logger.error("查询出错！HQL的查询条件：" + hql.getWhereBlock(), e);
			throw e;
		}
	}

	/**
	 * 查看关联子信息列表
	 */
	public ActionForward show(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Start and end timing calls bracket the whole request, including the error branch.
		TimeCounter.logCurrentTime("Action-list", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String relateId = request.getParameter("fdId");
			String mainDataId = request.getParameter("mainDataId");

			if (StringUtil.isNull(relateId)) {
			}

			SysFormMainDataShowRelate sysFormMainDataShowRelate = (SysFormMainDataShowRelate) getServiceImp(
					request).findByPrimaryKey(relateId);

			// "data" prepares attributes for the show page; "page" redirects; any other value
			// forwards to show without those attributes.
			String relatePageType = sysFormMainDataShowRelate
					.getFdRelatePageType();// 自定义控制展示方式
			// 控件关联模式
			if ("data".equals(relatePageType)) {
				SysDictModel dictModel = SysDataDict.getInstance().getModel(
						sysFormMainDataShowRelate.getFdModelName());
				String viewPage = sysFormMainDataShowRelate.getFdViewPage();

				// Without a configured view page, the dictionary URL is used with every "$"
				// replaced by "!", e.g. "/x.do?fdId=${fdId}" becomes "/x.do?fdId=!{fdId}"; "#" is
				// used when neither exists.
				if (StringUtil.isNull(viewPage)) {
					String url = dictModel.getUrl();
					if (StringUtil.isNotNull(url)) {
						viewPage = url;
						viewPage = viewPage.replaceAll("[$]", "!");
					}
				}
				if (StringUtil.isNull(viewPage)) {
					viewPage = "#";
				}

				// The show page loads its rows from listChildren using this relate id and main
				// record id.
				String sourceURL = "/sys/xform/maindata/main_data_show_relate/sysFormMainDataShowRelate.do?method=listChildren&relateId="
						+ relateId + "&mainDataId=" + mainDataId;
				String rowHref = viewPage;
				String subjectField = sysFormMainDataShowRelate
						.getFdSubjectField();

				// searchField is the subject field name before any "|", or "" when no subject
				// field is configured.
				String searchField = StringUtil.isNull(subjectField) ? ""
						: JSONObject.fromObject(subjectField).getString("field");
				if (searchField.contains("|")) {
					searchField = searchField.substring(0,
							searchField.indexOf("|"));
				}

				request.setAttribute("searchField", searchField);
				request.setAttribute("sourceURL", sourceURL);
				request.setAttribute("rowHref", rowHref);
			}
			// 页面关联模式
			else if ("page".equals(relatePageType)) {
				String relatePage = sysFormMainDataShowRelate.getFdRelatePage();
				// The literal "${fdId}" in the configured page is replaced with the main record id
				// before redirecting.
				relatePage = relatePage.replace("${fdId}", mainDataId);

				response.sendRedirect(relatePage);
			}
		} catch (Exception e) {
			// Any exception in the try block is collected and leads to the failure forward with a
			// message page.
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("show", mapping, form, request, response);
		}
	}

	/**
	 * 获取数据信息,用于前端控件显示
	 */
	public ActionForward listChildren(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// 移动端请求
		boolean isMoblie = MobileUtil.getClientType(request) >= 0;
		// A client type of 0 or more is treated as mobile and handled entirely by
		// listChildrenMobile.
		if (isMoblie) {
			return listChildrenMobile(mapping, form, request, response);
		}

		KmssMessages messages = new KmssMessages();
		try {
			String relateId = request.getParameter("relateId");
			String mainDataId = request.getParameter("mainDataId");

			if (StringUtil.isNull(relateId)) {
			}

			SysFormMainDataShowRelate sysFormMainDataShowRelate = (SysFormMainDataShowRelate) getServiceImp(
					request).findByPrimaryKey(relateId);

			// 主数据名称
			SysFormMainDataShow sysFormMainDataShow = sysFormMainDataShowRelate
					.getSysFormMainDataShow();
			String mainModelName = sysFormMainDataShow.getFdModelName(); // 获取主数据信息
			// 关联数据的数据字典
			SysDictModel dictModel = SysDataDict.getInstance().getModel(
					sysFormMainDataShowRelate.getFdModelName());
			// 展示列信息
			String showColumn = sysFormMainDataShowRelate.getFdShowColumn();
			// The order of this array fixes both the header order and the cell order of every row.
			JSONArray showColumns = JSONArray.fromObject(showColumn);

			JSONArray columns = genColumns(showColumns, dictModel,
					request.getLocale());
			// 查询下拉框数据
			Map selectEnumMap = new HashMap();
			// The type is the last "|" segment of fieldType, so "x|enum" counts as enum; each such
			// column's field maps to its enumType.
			for (int i = 0; i < showColumns.size(); i++) {
				JSONObject select = (JSONObject) showColumns.get(i);
				String fieldType = select.getString("fieldType");
				String[] fieldTypeArray = fieldType.split("\\|");
				fieldType = fieldTypeArray[fieldTypeArray.length - 1];
				if (fieldType.equals("enum")) {
					selectEnumMap.put(select.getString("field"),
							select.getString("enumType"));
				}
			}

			// 主题
			String subjectFieldStr = sysFormMainDataShowRelate
					.getFdSubjectField();
			String subjectField = null;
			// subjectField stays null when no subject is configured, so no cell receives the
			// left-align style.
			if (StringUtil.isNotNull(subjectFieldStr)) {
				JSONObject subjectFieldObj = JSONObject
						.fromObject(subjectFieldStr);
				if (subjectFieldObj != null) {
					subjectField = subjectFieldObj.getString("field");
				}
			}

			Page page = findPage(sysFormMainDataShowRelate, mainModelName,
					mainDataId, request);
			List resultList = page.getList();
			JSONArray datas = new JSONArray();
			for (int i = 0; i < resultList.size(); i++) {
				IBaseModel model = (IBaseModel) resultList.get(i);
				JSONArray cols = new JSONArray();
				boolean containsFdId = false;
				// Cells follow the same column order as the headers, each value produced by
				// MainDataUtil from the column definition, locale and row model.
				for (int j = 0; j < showColumns.size(); j++) {
					JSONObject showColumnObj = (JSONObject) showColumns.get(j);
					String tagName = showColumnObj.getString("field");
					if ("fdId".equals(tagName)) {
						containsFdId = true;
					}
					JSONObject o = new JSONObject();
					o.put("col", tagName);
					// 屏蔽参数：直接获取结果值
					o.put("value", MainDataUtil.getPropertyValue(showColumnObj,
							request.getLocale(), model));

					if (tagName.equals(subjectField)) {
						o.put("style", "text-align:left");
					}
					cols.add(o);
				}

				// Mirrors genColumns: rows get an fdId cell whenever fdId is not among the
				// configured columns.
				if (!containsFdId) {
					JSONObject o = new JSONObject();
					o.put("col", "fdId");
					o.put("value",
							MainDataUtil.getPropValue(model, "fdId"));
					cols.add(o);
				}
				datas.add(cols);
			}

			// Response shape is {columns, datas, page:{currentPage, pageSize, totalSize}}, where
			// each entry in datas is an array of {col, value} cells.
			JSONObject result = new JSONObject();
			result.put("columns", columns);
			result.put("datas", datas);

			JSONObject pageObj = new JSONObject();
			pageObj.put("currentPage", page.getPageno());
			pageObj.put("pageSize", page.getRowsize());
			pageObj.put("totalSize", page.getTotalrows());
			result.put("page", pageObj);

			// The JSON is written straight to the response and null is returned, so no forward is
			// rendered on success.
			response.setCharacterEncoding("UTF-8");
			response.getWriter().write(result.toString());
		} catch (Exception e) {
			messages.addError(e);
			if (messages.hasError()) {
				KmssReturnPage.getInstance(request).addMessages(messages)
						.addButton(0).save(request);
				return mapping.findForward("failure");
			}
		}
		return null;
	}

	/**
	 * 手机端 根据关联配置获取要展示的字段
	 * 
	 * @param sysFormMainDataShowRelate
	 *            SysFormMainDataShowRelate
	 * @return Map<String, JSONObject> (列标识，字段定义)
	 */
	private Map<String, JSONObject> getShowColumnsMobile(SysFormMainDataShowRelate sysFormMainDataShowRelate) {
		// Keys are subject, column1 to column3 and fdId; a HashMap does not keep insertion order,
		// but the same unchanged map is iterated for headers and cells, so they line up.
		Map<String, JSONObject> columns = new HashMap<String, JSONObject>();

		// 主题
		String subjectField = sysFormMainDataShowRelate.getFdSubjectField();
		// The subject is added whenever its JSON string is non-empty, while columns 1 to 3 also
		// require a non-empty field.
		if (StringUtil.isNotNull(subjectField)) {
			JSONObject subjectFieldObj = JSONObject.fromObject(subjectField);
			subjectFieldObj.getString("field");
			columns.put("subject", subjectFieldObj);
		}

		// 列1
		String mobile1 = sysFormMainDataShowRelate.getFdShowColumnMobile1();
		if (StringUtil.isNotNull(mobile1)) {
			JSONObject mobile1Obj = JSONObject.fromObject(mobile1);
			String field = mobile1Obj.getString("field");
			if (StringUtil.isNotNull(field)) {
				columns.put("column1", mobile1Obj);
			}
		}

		// 列2
		String mobile2 = sysFormMainDataShowRelate.getFdShowColumnMobile2();
		if (StringUtil.isNotNull(mobile2)) {
			JSONObject mobile2Obj = JSONObject.fromObject(mobile2);
			String field = mobile2Obj.getString("field");
			if (StringUtil.isNotNull(field)) {
				columns.put("column2", mobile2Obj);
			}
		}

		// 列3
		String mobile3 = sysFormMainDataShowRelate.getFdShowColumnMobile3();
		if (StringUtil.isNotNull(mobile3)) {
			JSONObject mobile3Obj = JSONObject.fromObject(mobile3);
			String field = mobile3Obj.getString("field");
			if (StringUtil.isNotNull(field)) {
				columns.put("column3", mobile3Obj);
			}
		}

		// fdId is always present, typed String, so each mobile row carries its record id.
		JSONObject idObj = new JSONObject();
		idObj.put("field", "fdId");
		idObj.put("fieldType", "String");
		columns.put("fdId", idObj);

		return columns;
	}

	/**
	 * Unlike genColumns, each header's property is the map key (e.g. "column1"), matching the col
	 * keys in listChildrenMobile rows.
	 */
	private JSONArray genColumnsMoblie(
			Map<String, JSONObject> showColumnsMap, SysDictModel dictModel,
			Locale locale) {
		JSONArray columns = new JSONArray();
		// The dictionary property is used only for entries without an alias, such as the fdId
		// entry built in getShowColumnsMobile.
		for (String key : showColumnsMap.keySet()) {
			JSONObject obj = showColumnsMap.get(key);
			String propertyName = obj.getString("field");
			if (propertyName.contains("|")) {
				propertyName = propertyName.substring(0,
						propertyName.indexOf("|"));
			}
			SysDictCommonProperty property = dictModel
					.getPropertyMap().get(propertyName);
			String title = "";
			if (obj.containsKey("alias")) {
				String alias = obj.getString("alias");
				if (StringUtil.isNotNull(alias)) {
					title = alias;
				}
			}
			if (StringUtil.isNull(title)) {
				title = ResourceUtil.getString(property.getMessageKey(),
						locale);
			}
			JSONObject o = new JSONObject();
			o.put("title", title);
			o.put("property", key);
			columns.add(o);
		}
		return columns;
	}

	/**
	 * 获取显示页面（注：未定义显示页面时，取数据字典中的链接）
	 * 
	 * @param sysFormMainDataShowRelate
	 *            SysFormMainDataShowRelate
	 * @param dictModel
	 *            SysDictModel
	 * @param dataId
	 *            String 数据Id
	 * @param isMobile
	 *            boolean 是移动端
	 * @return String 显示页面
	 */
	private String getViewPage(
			SysFormMainDataShowRelate sysFormMainDataShowRelate,
			SysDictModel dictModel, String dataId, boolean isMobile) {
		String viewPage = null;
		// Mobile uses fdViewPageMobile and desktop uses fdViewPage; either falls back to the
		// dictionary URL, and "" is returned when none exists.
		if (isMobile) {
			viewPage = sysFormMainDataShowRelate.getFdViewPageMobile();
		} else {
			viewPage = sysFormMainDataShowRelate.getFdViewPage();
		}
		if (StringUtil.isNull(viewPage)) {
			viewPage = dictModel.getUrl();
		}

		if (StringUtil.isNull(viewPage)) {
			return "";
		} else {
			// MainDataUtil fills the URL from a map holding only fdId, set to the row's own id.
			Map<String, String> valuesMap = new HashMap<String, String>();
			valuesMap.put("fdId", dataId);
			viewPage = MainDataUtil.formatUrl(viewPage, valuesMap);
			return viewPage;
		}
	}

	/**
	 * 移动端 获取数据信息
	 */
	public ActionForward listChildrenMobile(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			String relateId = request.getParameter("relateId");
			String mainDataId = request.getParameter("mainDataId");

			if (StringUtil.isNull(relateId)) {
			}

			SysFormMainDataShowRelate sysFormMainDataShowRelate = (SysFormMainDataShowRelate) getServiceImp(
					request).findByPrimaryKey(relateId);

			// 主数据名称
			SysFormMainDataShow sysFormMainDataShow = sysFormMainDataShowRelate
					.getSysFormMainDataShow();
			String mainModelName = sysFormMainDataShow.getFdModelName();
			// 关联数据的数据字典
			SysDictModel dictModel = SysDataDict.getInstance().getModel(
					sysFormMainDataShowRelate.getFdModelName());
			// 展示列信息
			Map<String, JSONObject> showColumnsMap = getShowColumnsMobile(sysFormMainDataShowRelate);
			// 创建移动端列
			JSONArray columns = genColumnsMoblie(showColumnsMap, dictModel,
					request.getLocale());
			// 获取数据信息
			Page page = findPage(sysFormMainDataShowRelate, mainModelName,
					mainDataId, request);
			List resultList = page.getList();
			JSONArray datas = new JSONArray();
			for (int i = 0; i < resultList.size(); i++) {
				IBaseModel model = (IBaseModel) resultList.get(i);
				JSONArray cols = new JSONArray();
				// Cells are keyed by the map keys and read from the same map as the headers, so
				// both share one order.
				for (String key :  showColumnsMap.keySet()) {
					JSONObject tagNameObj = showColumnsMap.get(key);
					JSONObject o = new JSONObject();
					o.put("col", key);
					//获取字段值
					o.put("value",
							MainDataUtil.getPropertyValue(tagNameObj,
									request.getLocale(), model));
					cols.add(o);
				}
				sysFormMainDataShowRelate.getFdViewPageMobile();
				// Each row also gets a "url" cell with its mobile view page; there is no header
				// for it in columns.
				JSONObject o = new JSONObject();
				o.put("col", "url");
				o.put("value", getViewPage(sysFormMainDataShowRelate, dictModel,
						model.getFdId(), true));
				cols.add(o);
				datas.add(cols);
			}

			JSONObject result = new JSONObject();
			result.put("columns", columns);
			result.put("datas", datas);

			JSONObject pageObj = new JSONObject();
			pageObj.put("currentPage", page.getPageno());
			pageObj.put("pageSize", page.getRowsize());
			pageObj.put("totalSize", page.getTotalrows());
			result.put("page", pageObj);

			response.setCharacterEncoding("UTF-8");
			response.getWriter().write(result.toString());
		} catch (Exception e) {
			// Errors go to the failure forward with a message page, the same as in listChildren.
			messages.addError(e);
			if (messages.hasError()) {
				KmssReturnPage.getInstance(request).addMessages(messages)
						.addButton(0).save(request);
				return mapping.findForward("failure");
			}
		}
		return null;
	}

}
