/*
 * Each of the three actions first resolves the configured search from fdModelName and the optional
 * saved search from searchId. condition only renders the entries. result and exportResult both run
 * buildHQLInfo, which gathers where clauses in a list and binds their named parameters on the same
 * HQLInfo. The clauses come from the configured block, the posted entries, and the saved search's
 * parameters and template limit. buildHQLInfo then joins them with "and", sets the order and asks
 * for the default full authorization check. result pages the query, and exportResult fetches a
 * list and writes a workbook.
 */
package com.selnotix.kmss.sys.search.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.config.design.SysCfgSearch;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.search.model.SysSearchMain;
import com.selnotix.kmss.sys.search.service.ISysSearchMainService;
import com.selnotix.kmss.sys.search.util.SysSearchDictUtil;
import com.selnotix.kmss.sys.search.web.SearchCondition;
import com.selnotix.kmss.sys.search.web.SearchConditionEntry;
import com.selnotix.kmss.sys.search.web.SearchOrderBy;
import com.selnotix.kmss.sys.search.web.SearchOrderByColumn;
import com.selnotix.kmss.sys.search.web.SearchResult;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ObjectXML;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.excel.ExcelOutputImp;
import com.selnotix.kmss.util.excel.WorkBook;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * The search of a module (/sys/search/search.do): the condition page of a configured or saved
 * search, its result page and its Excel export. fdModelName names the module's search, searchId a
 * saved search of it.
 * <p>
 * Condition entry i of the condition page posts: v0_i (the chosen values of an enum or number
 * list, ';'-separated), v1_i and v2_i (a text, the lower and upper bound of a number or date, or
 * the chosen ids of a linked object and "on" to include its sub-levels). A saved search adds the
 * parameter values it stored, and the configured where block binds the current user's properties.
 */
public class SearchAction extends BaseAction {

	/**
	 * Finds ":name" placeholders in the configured where block; group 1 is the name without the
	 * colon, so ":fdId" gives "fdId".
	 */
	private static final Pattern PARAM = Pattern.compile(":(\\w+)");

	/**
	 * Rows per page when the request gives no rowsize.
	 */
	private static final int DEFAULT_ROWSIZE = 15;

	protected ISysSearchMainService getSysSearchMainService() {
		return (ISysSearchMainService) getBean("sysSearchMainService");
	}

	/**
	 * Runs no query; the page gets only the entries of the configured and saved search.
	 */
	public ActionForward condition(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		SysCfgSearch cfgSearch = getCfgSearch(request);
		SearchCondition condition = new SearchCondition(cfgSearch,
				request.getLocale(), getSearchModel(request));
		request.setAttribute("searchConditionInfo", condition);
		return getActionForward("condition", mapping, form, request, response);
	}

	public ActionForward result(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		SysCfgSearch cfgSearch = getCfgSearch(request);
		SysSearchMain searchModel = getSearchModel(request);
		HQLInfo hqlInfo = buildHQLInfo(request, cfgSearch, searchModel);
		String pageno = request.getParameter("pageno");
		String rowsize = request.getParameter("rowsize");
		// A missing pageno or rowsize falls back to 1 and 15; a non-numeric value makes
		// Integer.parseInt throw NumberFormatException.
		hqlInfo.setPageNo(StringUtil.isNull(pageno) ? 1 : Integer.parseInt(pageno));
		hqlInfo.setRowSize(StringUtil.isNull(rowsize) ? DEFAULT_ROWSIZE : Integer.parseInt(rowsize));
		Page page = getSysSearchMainService().findPage(hqlInfo);
		request.setAttribute("queryPage", page);
		request.setAttribute("searchResultInfo", new SearchResult(searchModel,
				cfgSearch, request.getLocale()));
		return getActionForward("result", mapping, form, request, response);
	}

	/**
	 * Writes every row the conditions find as an Excel file, with the columns of the saved search
	 * or of the fdColumns parameter.
	 */
	public ActionForward exportResult(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		SysCfgSearch cfgSearch = getCfgSearch(request);
		SysSearchMain searchModel = getSearchModel(request);
		HQLInfo hqlInfo = buildHQLInfo(request, cfgSearch, searchModel);
		// Unlike result, no page number or row size is set before this query.
		List datas = getSysSearchMainService().findList(hqlInfo);
		WorkBook workBook = getSysSearchMainService().buildWorkBook(
				searchModel == null ? null : searchModel.getFdId(),
				new RequestContext(request), datas);
		// A null workbook from the service ends in the fdDisplayIsEmpty error instead of an empty
		// file.
		if (workBook == null) {
			throw new KmssRuntimeException(new KmssMessage(
					"sys-search:search.export.error.fdDisplayIsEmpty"));
		}
		new ExcelOutputImp().output(workBook, response);
		// The workbook is already written to the response, so no forward follows.
		return null;
	}

	private SysCfgSearch getCfgSearch(HttpServletRequest request) {
		String modelName = request.getParameter("fdModelName");
		// A missing fdModelName and a name with no configured search end in the same exception.
		SysCfgSearch cfgSearch = StringUtil.isNull(modelName) ? null
				: SysConfigs.getInstance().getSearch(modelName);
		if (cfgSearch == null) {
			throw new KmssRuntimeException(new KmssMessage(
					"sys-search:search.error.modelAndConfigNotMatch"));
		}
		return cfgSearch;
	}

	private SysSearchMain getSearchModel(HttpServletRequest request)
			throws Exception {
		String searchId = request.getParameter("searchId");
		// Without searchId there is no saved search, and the callers skip its conditions and id.
		if (StringUtil.isNull(searchId)) {
			return null;
		}
		return (SysSearchMain) getSysSearchMainService().findByPrimaryKey(
				searchId);
	}

	protected HQLInfo buildHQLInfo(HttpServletRequest request,
			SysCfgSearch cfgSearch, SysSearchMain searchModel) throws Exception {
		String modelName = cfgSearch.getModelName();
		String alias = ModelUtil.getModelTableName(modelName);
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(modelName);
		List<String> where = new ArrayList<String>();
		// the configured restriction, its :names bound to the current user's properties
		if (StringUtil.isNotNull(cfgSearch.getWhereBlock())) {
			String block = cfgSearch.getWhereBlock();
			Matcher m = PARAM.matcher(block);
			while (m.find()) {
				// Each placeholder is bound to the current user's property of the same name, so
				// "fdCreator.fdId = :fdId" binds fdId to the user's fdId; PropertyUtils throws if
				// the user has no such property.
				hqlInfo.setParameter(m.group(1), PropertyUtils.getProperty(
						UserUtil.getKMSSUser(), m.group(1)));
			}
			where.add("(" + block + ")");
		}
		Locale locale = request.getLocale();
		// Rebuilt with the same arguments as the condition page, so entry i here matches the
		// posted v0_i, v1_i and v2_i.
		List entries = new SearchCondition(cfgSearch, locale, searchModel)
				.getEntries();
		for (int i = 0; i < entries.size(); i++) {
			SearchConditionEntry entry = (SearchConditionEntry) entries.get(i);
			String[] v0s = request.getParameterValues("v0_" + i);
			// Several v0_i values are joined into the ';' form of a single value, so ["1", "3"]
			// becomes "1;3".
			String v0 = v0s == null ? null : StringUtil.join(Arrays.asList(v0s), ";");
			// Posted entries bind parameters named c0, c1 and so on, which cannot collide with the
			// saved ones named p0, p1 and so on.
			addCondition(hqlInfo, where, alias, entry, v0,
					request.getParameter("v1_" + i),
					request.getParameter("v2_" + i), locale, "c" + i);
		}
		if (searchModel != null) {
			addSavedConditions(hqlInfo, where, alias, searchModel, locale);
		}
		// Every clause was added as a complete condition, so joining with " and " requires all of
		// them.
		hqlInfo.setWhereBlock(StringUtil.join(where, " and "));
		hqlInfo.setOrderBy(getOrderBy(request, alias, cfgSearch, searchModel, locale));
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
				SysAuthConstant.AllCheck.DEFAULT);
		return hqlInfo;
	}

	/**
	 * The parameters a saved search keeps (property name -> v0_, v1_, v2_), and its template limit.
	 */
	private void addSavedConditions(HQLInfo hqlInfo, List<String> where,
			String alias, SysSearchMain searchModel, Locale locale)
			throws Exception {
		// Maps property names to dictionary properties; it resolves the stored parameter names and
		// is searched for the template link.
		Map<?, ?> propertyMap = SysSearchDictUtil.getPropertyMap(searchModel);
		if (StringUtil.isNotNull(searchModel.getFdParameters())) {
			List decoded = ObjectXML.objectXMLDecoderByString(searchModel
					.getFdParameters());
			// The decoded list's first element holds the stored parameters, one map per parameter
			// with its name and values.
			Map<String, Map<String, String>> parameters = (Map<String, Map<String, String>>) decoded
					.get(0);
			int n = 0;
			for (Map<String, String> param : parameters.values()) {
				SysDictCommonProperty property = (SysDictCommonProperty) propertyMap
						.get(param.get("name"));
				// A stored name missing from the property map adds no clause and uses no number,
				// so p0, p1 and so on stay contiguous.
				if (property != null) {
					addCondition(hqlInfo, where, alias, new SearchConditionEntry(
							property), param.get("v0_"), param.get("v1_"),
							param.get("v2_"), locale, "p" + (n++));
				}
			}
		}
		String templateModel = searchModel.getFdTemplateModelName();
		if (StringUtil.isNotNull(searchModel.getFdTemplateId())
				&& StringUtil.isNotNull(templateModel)) {
			for (Iterator it = propertyMap.values().iterator(); it.hasNext();) {
				SysDictCommonProperty property = (SysDictCommonProperty) it.next();
				// Only the first property whose type is the template model gets the
				// search_template clause; the break stops the scan there.
				if (templateModel.equals(property.getType())) {
					where.add(alias + "." + property.getName() + ".fdId = :search_template");
					hqlInfo.setParameter("search_template", searchModel.getFdTemplateId());
					break;
				}
			}
		}
	}

	private void addCondition(HQLInfo hqlInfo, List<String> where,
			String alias, SearchConditionEntry entry, String v0, String v1,
			String v2, Locale locale, String paramName) throws Exception {
		SysDictCommonProperty property = entry.getProperty();
		String field = alias + "." + property.getName();
		String type = entry.getType();
		// A number entry with a v0 list is matched as a set of values like an enum; without one it
		// falls to the range branch below.
		if ("enum".equals(type) || ("number".equals(type) && StringUtil.isNotNull(v0))) {
			if (StringUtil.isNull(v0)) {
				return;
			}
			List<Object> values = new ArrayList<Object>();
			// Empty pieces are skipped, so for an Integer property "1;;3" gives [1, 3].
			for (String v : v0.split(";")) {
				if (StringUtil.isNotNull(v)) {
					values.add(toValue(property.getType(), v, locale));
				}
			}
			// When every piece is empty, no clause is added and the entry does not restrict the
			// query.
			if (!values.isEmpty()) {
				where.add(field + " in (:" + paramName + ")");
				hqlInfo.setParameter(paramName, values);
			}
		} else if ("string".equals(type)) {
			if (StringUtil.isNotNull(v1)) {
				where.add(field + " like :" + paramName);
				// The trimmed text is matched anywhere in the field, so " abc " binds "%abc%".
				hqlInfo.setParameter(paramName, "%" + v1.trim() + "%");
			}
		} else if ("number".equals(type) || "date".equals(type)) {
			// Each bound is optional and inclusive, so giving only v1 leaves the range open above.
			if (StringUtil.isNotNull(v1)) {
				where.add(field + " >= :" + paramName + "_from");
				hqlInfo.setParameter(paramName + "_from", toValue(property.getType(), v1, locale));
			}
			if (StringUtil.isNotNull(v2)) {
				Object to = toValue(property.getType(), v2, locale);
				// For a Date property, an upper bound d becomes "field < d plus one day", keeping
				// every value on d; DateTime and numbers use <= instead.
				if (to instanceof Date && "Date".equals(property.getType())) {
					// a day given as the upper bound includes that whole day
					where.add(field + " < :" + paramName + "_to");
					to = DateUtil.getNextDay((Date) to, 1);
				} else {
					where.add(field + " <= :" + paramName + "_to");
				}
				hqlInfo.setParameter(paramName + "_to", to);
			}
		} else if (StringUtil.isNotNull(v1)) {
			// a linked object: one of the chosen ones, or below one of them in its tree
			List<String> ids = Arrays.asList(v1.split(";"));
			// With "on" on a tree model, each chosen id is loaded and its fdHierarchyId becomes a
			// prefix match, which takes the object and every row whose hierarchy id starts with
			// it.
			if ("on".equals(v2) && entry.isTreeModel()) {
				IBaseDao dao = (IBaseDao) getBean("KmssBaseDao");
				List<String> likes = new ArrayList<String>();
				for (int i = 0; i < ids.size(); i++) {
					Object ref = dao.findByPrimaryKey(ids.get(i), property.getType(), true);
					Object hierarchy = ref == null ? null : PropertyUtils
							.getProperty(ref, "fdHierarchyId");
					// Ids that are not found, or have no hierarchy id, add nothing; the parameter
					// suffix stays the id's position, so the names can skip numbers.
					if (hierarchy != null) {
						likes.add(field + ".fdHierarchyId like :" + paramName + "_" + i);
						hqlInfo.setParameter(paramName + "_" + i, hierarchy + "%");
					}
				}
				// When no chosen id resolved, no clause is added and the entry does not restrict
				// the query.
				if (!likes.isEmpty()) {
					where.add("(" + StringUtil.join(likes, " or ") + ")");
				}
			} else {
				where.add(field + ".fdId in (:" + paramName + ")");
				// Without sub-levels, only the chosen ids match, bound as one list.
				hqlInfo.setParameter(paramName, new ArrayList<String>(ids));
			}
		}
	}

	/**
	 * Converts by the dictionary type name. A bad number makes the parsing call throw, and a type
	 * not listed keeps the trimmed text.
	 */
	private static Object toValue(String type, String value, Locale locale) {
		String v = value.trim();
		if ("Integer".equals(type)) {
			return Integer.valueOf(v);
		} else if ("Long".equals(type)) {
			return Long.valueOf(v);
		} else if ("Double".equals(type)) {
			return Double.valueOf(v);
		} else if ("BigDecimal".equals(type)) {
			return new BigDecimal(v);
		} else if ("Date".equals(type)) {
			return DateUtil.convertStringToDate(v, "date", locale);
		} else if ("DateTime".equals(type)) {
			return DateUtil.convertStringToDate(v, "datetime", locale);
		} else if ("Time".equals(type)) {
			return DateUtil.convertStringToDate(v, "time", locale);
		} else if ("Boolean".equals(type)) {
			// Only "1" or "true" in any case gives true; any other text gives false.
			return Boolean.valueOf("1".equals(v) || "true".equalsIgnoreCase(v));
		}
		return v;
	}

	/**
	 * The orderby/ordertype parameters when given (names only), else the saved search's order
	 * columns, else the newest first.
	 */
	private String getOrderBy(HttpServletRequest request, String alias,
			SysCfgSearch cfgSearch, SysSearchMain searchModel, Locale locale) {
		// Only the exact value "down" sorts descending here, while the saved order below also
		// takes "desc".
		String desc = "down".equals(request.getParameter("ordertype")) ? " desc" : "";
		String orderby = request.getParameter("orderby");
		// Only names made of word characters and dots, such as "docCreator.fdName", are used;
		// anything else falls back to the saved or default order.
		if (StringUtil.isNotNull(orderby) && orderby.matches("[\\w.]+")) {
			return alias + "." + orderby + desc;
		}
		SearchOrderBy searchOrderBy = new SearchOrderBy(searchModel, cfgSearch, locale);
		if (!searchOrderBy.getColumns().isEmpty()) {
			String type = "down".equals(searchOrderBy.getOrderType())
					|| "desc".equalsIgnoreCase(searchOrderBy.getOrderType()) ? " desc" : "";
			List<String> orders = new ArrayList<String>();
			for (SearchOrderByColumn column : searchOrderBy.getColumns()) {
				orders.add(alias + "." + column.getProperty().getName() + type);
			}
			return StringUtil.join(orders, ",");
		}
		// With no order columns, a model whose dictionary has docCreateTime sorts newest first,
		// and any other model sorts by fdId descending.
		SysDictModel dict = SysDataDict.getInstance().getModel(cfgSearch.getModelName());
		if (dict != null && dict.getPropertyMap().get("docCreateTime") != null) {
			return alias + ".docCreateTime desc";
		}
		return alias + ".fdId desc";
	}
}
