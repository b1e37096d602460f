/*
 * Serves the full-text search REST endpoints. Each endpoint builds a parameter wrapper from the
 * servlet request and JSON body, hands it to a shared SearchAction, and reads back what the action
 * left as request attributes. The condition endpoint turns each condition entry into a plain map
 * through a Jackson round trip, replaces the message key with its resolved text and attaches enum
 * label/value lists. The result endpoint reshapes the result columns and the page of models into a
 * column list, per-row cell lists and paging numbers.
 */
package com.selnotix.kmss.sys.search.rest.controller;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dto.HttpRequestParameterWrapper;
import com.selnotix.kmss.common.dto.QueryRequest;
import com.selnotix.kmss.common.rest.controller.BaseController;
import com.selnotix.kmss.common.rest.util.ControllerHelper;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.search.actions.SearchAction;
import com.selnotix.kmss.sys.search.rest.vo.SearchColumnDataVO;
import com.selnotix.kmss.sys.search.rest.vo.SearchColumnVO;
import com.selnotix.kmss.sys.search.rest.vo.SearchResultVO;
import com.selnotix.kmss.sys.search.web.SearchCondition;
import com.selnotix.kmss.sys.search.web.SearchConditionEntry;
import com.selnotix.kmss.sys.search.web.SearchResult;
import com.selnotix.kmss.sys.search.web.SearchResultColumn;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.RestResponse;
import com.sunbor.web.tag.Page;
import com.sunbor.web.tag.enums.ValueLabel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 全文检索相关接口控制类，用于定义处理全文检索的条件解析、页面呈现等
 */
@Controller
@RequestMapping(value = "/data/sys-search/search")
public class SysSearchController extends BaseController {

	private final Log log = LogFactory.getLog(SysSearchController.class);

	/**
	 * One SearchAction serves every request to this controller; it gets the request wrapper on
	 * each call, and its outputs are read from wrapper attributes rather than from return values.
	 */
	private SearchAction action = new SearchAction();

	@ResponseBody
	@RequestMapping(value = "getSearchCate")
	public RestResponse<?> getSearchCate(@RequestBody Map<String,Object> requestBody,HttpServletRequest request, HttpServletResponse response) throws Exception {

		HttpRequestParameterWrapper reqWrapper = ControllerHelper.buildRequestParameterWrapper(request, requestBody);
		// The service is looked up by bean name on every call, and its data list becomes the
		// response payload unchanged.
		IXMLDataBean sysSearchCateService = (IXMLDataBean) SpringBeanUtil.getBean("sysSearchCateService");
		List<Map> dataList = sysSearchCateService
				.getDataList(new RequestContext(reqWrapper));

		return result(reqWrapper, dataList);
	}

	@RequestMapping(value = "exportResult")
	public void exportResult(@RequestBody Map<String,Object> requestBody,HttpServletRequest request, HttpServletResponse response) throws Exception {

		HttpRequestParameterWrapper reqWrapper = ControllerHelper.buildRequestParameterWrapper(request, requestBody);
		// The servlet response goes straight to the action; this method is void and not
		// @ResponseBody, so no RestResponse is produced here.
		action.exportResult(emptyMapping, null, reqWrapper, response);
	}

	@ResponseBody
	@RequestMapping(value = "condition")
	public RestResponse<?> condition(@RequestBody Map<String,Object> requestBody,HttpServletRequest request, HttpServletResponse response) throws Exception {

		HttpRequestParameterWrapper reqWrapper = ControllerHelper.buildRequestParameterWrapper(request, requestBody);
		action.condition(emptyMapping, null, reqWrapper, response);
		// The parsed condition is only available as the searchConditionInfo attribute once
		// action.condition has run, so this read must come after that call.
		SearchCondition searchConditionInfo = (SearchCondition) reqWrapper.getAttribute("searchConditionInfo");

		List entries = formatSearchConditionEntry(searchConditionInfo);
		return result(reqWrapper, entries);
	}

	/**
	 * Builds one map per condition entry, keeping entry order; an empty entry list yields an empty
	 * list.
	 */
	private List formatSearchConditionEntry(SearchCondition searchConditionInfo) throws Exception {
		List<?> conditions = searchConditionInfo.getEntries();
		String type;
		List<Map<String, Object>> conditionArr = new ArrayList<>(conditions.size());
		// A new mapper is made per call; with FAIL_ON_EMPTY_BEANS off, an entry object with no
		// serialisable properties comes out as {} instead of throwing.
		ObjectMapper mapper = new ObjectMapper();
		// 出现SerializationFeature.FAIL_ON_EMPTY_BEANS
		mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
		if (!ArrayUtil.isEmpty(conditions)) {
			for (int i = 0; i < conditions.size(); i++) {
				SearchConditionEntry condition = (SearchConditionEntry) conditions.get(i);
				type = condition.getType();
				// Serialising the entry and reading it back as a HashMap gives a mutable map of
				// its bean properties, so keys can be added or replaced without touching the entry
				// class.
				String conditionStr = mapper.writeValueAsString(condition);
				Map conditionObj = mapper.readValue(conditionStr, HashMap.class);
				String messageKey = condition.getMessageKey();
				// The messageKey value is overwritten with the localised text, so clients get
				// display text under that key; entries failing isNotNull keep their serialised
				// value.
				if (StringUtil.isNotNull(messageKey)) {
					String messageText = ResourceUtil.getString(messageKey);
					conditionObj.put("messageKey", messageText);
				}
				// Only entries of type "enum" get an enumValues key; other types carry none.
				if ("enum".equals(type)) {
					String enumsType = condition.getEnumsType();
					List<Map<String, String>> enumValues = getEnumValues(enumsType);
					conditionObj.put("enumValues", enumValues);
				}
				conditionArr.add(conditionObj);
			}
			return conditionArr;
		}
		return conditionArr;
	}

	/**
	 * Maps each ValueLabel of the enum type to a map with label and value keys, in lookup order. A
	 * null type, an empty lookup or any exception during the lookup all give an immutable empty
	 * list; the exception is logged, not rethrown.
	 */
	private List<Map<String, String>> getEnumValues(String enumType) {
		if (StringUtil.isNull(enumType)) {
			return Collections.emptyList();
		}
		List<ValueLabel> valueLabelList;
		try {
			valueLabelList = EnumerationTypeUtil.getColumnEnumsByType(enumType);
			if (!ArrayUtil.isEmpty(valueLabelList)) {
				List<Map<String, String>> enumValueLabelList = new ArrayList<>();
				for (ValueLabel valueLabel : valueLabelList) {
					HashMap<String, String> enumItem = new HashMap<>();
					enumItem.put("label", valueLabel.getLabel());
					enumItem.put("value", valueLabel.getValue());
					enumValueLabelList.add(enumItem);

				}
				return enumValueLabelList;
			}
		} catch (Exception e) {
			log.error("获取枚举时发生错误", e);
		}
		return Collections.emptyList();

	}

	@ResponseBody
	@RequestMapping(value = "result")
	public RestResponse<?> result(@RequestBody QueryRequest requestBody,HttpServletRequest request, HttpServletResponse response) {

		SearchResult searchResult;
		// Unlike the other endpoints, the body binds to QueryRequest, and any exception is caught
		// and returned as an error response carrying its text.
		HttpRequestParameterWrapper reqWrapper = ControllerHelper.buildRequestParameterWrapper(request, requestBody);
		try {
			action.result(emptyMapping, null, reqWrapper, response);
			// After action.result, the column definitions sit under searchResultInfo and the page
			// of matched models under queryPage.
			searchResult = (SearchResult) reqWrapper.getAttribute("searchResultInfo");
			Page page = (Page) reqWrapper.getAttribute("queryPage");
			SearchResultVO searchResultVO = formatResult(searchResult, page);
			return result(reqWrapper, searchResultVO);
		} catch (Exception e) {
			log.error("无法获取搜索结果", e);
			return RestResponse.error(e.toString());
		}
	}

	/**
	 * Column 0 and cell 0 of every row are the fdId. They are followed by one column and one cell
	 * per result column, in the same order. For example, two result columns give three columns and
	 * up to three cells per row.
	 */
	private SearchResultVO formatResult(SearchResult searchResult, Page page) throws Exception {
		SearchResultVO searchResultVO = new SearchResultVO();
		List<SearchColumnVO> columns = searchResultVO.getColumns();
		List<List<SearchColumnDataVO>> columnDatas = searchResultVO.getDatas();
		// The fdId column uses "fdId" as name, label and column name, is typed String and is not
		// calculated.
		columns.add(new SearchColumnVO("fdId", "String", "fdId", "fdId", false));

		for (SearchResultColumn searchResultColumn : searchResult.getColumns()) {
			SysDictCommonProperty property = searchResultColumn.getProperty();
			String name = property.getName();
			String type = property.getType();
			String label = searchResultColumn.getLabel();
			String columnName = searchResultColumn.getName();
			boolean calculated = searchResultColumn.isCalculated();
			// Name and type come from the dictionary property; label, column name and the
			// calculated flag come from the result column.
			SearchColumnVO searchColumnVO = new SearchColumnVO(name, type, label, columnName, calculated);
			columns.add(searchColumnVO);
		}

		List resultModels = page.getList();
		for (Object model : resultModels) {
			List<SearchColumnDataVO> rowData = new ArrayList<>();
			// fdId is read through BeanUtils outside the per-cell try. A model without a readable
			// fdId property therefore makes this whole method throw, and result() then returns an
			// error.
			String fdId = BeanUtils.getProperty(model, "fdId");
			// The id cell always holds one value, with row size 1 and row span 1.
			rowData.add(new SearchColumnDataVO("fdId", Collections.singletonList(fdId), 1, 1));
			for (SearchResultColumn searchResultColumn : searchResult.getColumns()) {
				try {
					// 因为在SearchResultColumn中需要获取Model中相应字段的值，所以此处需要设置一下
					searchResultColumn.getSearchResult().setModel(model);
					List<String> colValues = new ArrayList<>();
					if (searchResultColumn.getSubTableProperty() == null) {
						// 如果是非多行表数据, 获取单行的某个值
						colValues.add(searchResultColumn.getPropertyValue());
					} else {
						// A sub-table column contributes all its collected values to a single
						// cell, and its rowSize and rowSpan are passed along with them.
						colValues.addAll(searchResultColumn.getColumnValues());
					}
					String propertyName = searchResultColumn.getProperty().getName();
					int rowSpan = searchResultColumn.getRowSpan();
					int rowSize = searchResultColumn.getRowSize();
					SearchColumnDataVO searchColumnDataVO = new SearchColumnDataVO(propertyName, colValues, rowSize, rowSpan);
					rowData.add(searchColumnDataVO);
					// The same column objects serve every row, so their values are cleared after
					// each cell before the next model is set on them.
					searchResultColumn.clearColumnValues();
				} catch (Exception e) {
					// A failing cell is logged with the column name and left out of the row, and
					// the loop moves on to the next column.
					log.error(new StringBuilder("无法获取值：").append(searchResultColumn.getName()).toString(), e);
				}
			}
			columnDatas.add(rowData);
		}
		// Paging is copied from the page's getPageno, getRowsize and getTotalrows.
		searchResultVO.setPaging(page.getPageno(), page.getRowsize(), page.getTotalrows());
		return searchResultVO;
	}
}
