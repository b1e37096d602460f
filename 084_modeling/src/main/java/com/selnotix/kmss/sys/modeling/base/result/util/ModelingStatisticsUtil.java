/*
 * Computes list-view summary statistics (count, sum, average, minimum, maximum) for a header strip
 * and a footer row, and reuses the same row rules to pick tab or operation configs. A value comes
 * from one of two sources. It is either folded in memory over already-loaded rows that pass
 * per-row rule checks, or produced by an aggregate HQL query built from the list's query context.
 * Raw numbers are then turned into display strings with units, thousands separators, percent
 * scaling and a set number of decimals. Rule checks resolve each field's kind from the row's
 * dictionary model via a metadata parser that is looked up once and cached in a static field.
 */
package com.selnotix.kmss.sys.modeling.base.result.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.pcmobile.util.ModelingPcAndMobileUtil;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingListHqlContext;
import com.selnotix.kmss.sys.modeling.base.result.service.IModelingAppModelDataService;
import com.selnotix.kmss.sys.modeling.base.result.util.hql.ListviewHQLUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingFormulaUtil;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 *@Description 列表顶部及底部统计
 */
public class ModelingStatisticsUtil {

	private static Logger logger = LoggerFactory.getLogger(ModelingStatisticsUtil.class);
	/**
	 * Filled on the first call to getSysMetadataParser and reused afterwards; getOperatorType
	 * reads it for every rule it checks.
	 */
	private static ISysMetadataParser sysMetadataParser;

	/**
	 * 获取ISysMetadataParser
	 *
	 * @return
	 */
    public static ISysMetadataParser getSysMetadataParser() {
        // Lazy lookup from the Spring context, so the bean is fetched only when a rule check first
        // needs a field's dictionary model.
        if( sysMetadataParser==null) {
            sysMetadataParser = (ISysMetadataParser) SpringBeanUtil.getBean("sysMetadataParser");
        }
        return sysMetadataParser;
    }

	/**
	 * Builds one header entry per configured statistic with name, formatted value, unit, showType
	 * and field. Each value comes either from the rows passed in (current page) or from a database
	 * aggregate over all matching data, depending on statisticsModel and the client kind.
	 */
	public static JSONArray getTopStatisticsInfo(String fdStatistics, List<ModelingAppModelMainBase> list,
			IBaseService baseService, ModelingListHqlContext listHqlContext, HttpServletRequest request) throws Exception {

		JSONArray statisticsInfos = new JSONArray();
		JSONObject infos = null;
		// A null or empty configuration yields an empty array instead of an error.
		if (StringUtil.isNull(fdStatistics)) {
			return statisticsInfos;
		}

		JSONArray statisticsCfgs = JSONArray.parseArray(fdStatistics);

		BigDecimal value = null;
		String valueStr = null;
		String statisticsModel = null;
		JSONObject statisticsCfg = null;
		for (Object object : statisticsCfgs) {

			infos = new JSONObject();

			// Each entry is reparsed from its text, so the later key rewriting in
			// getTopStatisticsAllVal changes only this copy and not the parsed configuration
			// array.
			statisticsCfg = JSONObject.parseObject(object.toString());

			statisticsModel = statisticsCfg.getString("statisticsModel");
			// A missing statisticsModel counts as "1", meaning the statistic is computed over the
			// rows of the current page.
			if (StringUtil.isNull(statisticsModel)) {
				statisticsModel = "1";
			}

			// On a PC client, model "1" folds the given rows in memory and any other model queries
			// all data. Other clients always query all data, so the page list is not used for
			// them.
			Boolean isPC = ModelingPcAndMobileUtil.judgePc(request);
			if(isPC){
				if ("1".equals(statisticsModel)) {
					value = getTopStatisticsCurVal(statisticsCfg, list);
				} else {
					value = getTopStatisticsAllVal(statisticsCfg, baseService, listHqlContext);
				}
			}else{
				value = getTopStatisticsAllVal(statisticsCfg, baseService, listHqlContext);

			}
			// Formatting applies percent scaling, unit division, thousands separators and decimal
			// places in that order; see formatTopStaticShowValue.
			valueStr = formatTopStaticShowValue(statisticsCfg, value);

			infos.put("name", statisticsCfg.getString("name"));
			infos.put("value", valueStr);

			// 数值单位
			String numUnitVal = statisticsCfg.getString("numUnitVal");
			// getNumUnit returns the localized unit label for codes "1" to "4" and an empty string
			// otherwise.
			String unit = getNumUnit(numUnitVal);
			unit = unit == null ? "" : unit;
			// 自定义单位
			unit += statisticsCfg.getString("cusUnit");
			// Appending a missing custom unit to an empty unit gives the text "null", which is
			// turned back into an empty string here.
			if (unit == null || "null".equalsIgnoreCase(unit)) {
				unit = "";
			}
			infos.put("unit", unit);

			String showType = statisticsCfg.getString("showType");
			// showType defaults to "1", the same default formatTopStaticShowValue uses, so the
			// value and the flag sent back agree.
			showType = showType == null ? "1" : showType;
			infos.put("showType", showType);

			infos.put("statisticsField", statisticsCfg.getString("field"));
			statisticsInfos.add(infos);
		}

		return statisticsInfos;
	}

	/**
	 * Reads the rule list, the AND/OR/all mode, the statistic code and the field from the config,
	 * then folds the given rows through parsingStatisticsRule.
	 */
	private static BigDecimal getTopStatisticsCurVal(JSONObject statisticsCfg, List<ModelingAppModelMainBase> list)
			throws Exception {

		JSONArray statisticsRules = statisticsCfg.getJSONArray("statisticsRule");
		String whereType = statisticsCfg.getString("whereType");
		String statisticsType = statisticsCfg.getString("statisticsType");
		String statisticsField = statisticsCfg.getString("field");

		return parsingStatisticsRule(whereType, statisticsType, statisticsField, statisticsRules, list);
	}

	/**
	 * Turns the config's rules into a fresh where clause on the shared list query context and
	 * replaces the select block with one aggregate. The query returns a single value; a null
	 * result becomes zero.
	 */
	private static BigDecimal getTopStatisticsAllVal(JSONObject statisticsCfg, IBaseService baseService,
			ModelingListHqlContext listHqlContext) throws Exception {

		JSONArray statisticsRules = statisticsCfg.getJSONArray("statisticsRule");
		String whereType = statisticsCfg.getString("whereType");
		String statisticsType = statisticsCfg.getString("statisticsType");
		String statisticsField = statisticsCfg.getString("field");

		SysDictExtendModel sysDictModel = (SysDictExtendModel) listHqlContext.getDictModel();
		String xformTableName = sysDictModel.getEntityName();
		// Keeps the entity name from its last underscore on, underscore included, and uses it as
		// the alias qualifier in the select block. For example, a name ending in "_t1" gives
		// selects like coalesce(Sum(_t1.field),0).
		xformTableName = xformTableName.substring(xformTableName.lastIndexOf("_"));

		/**
		 * 清洗语句
		 */
		for (Object obj : statisticsRules) {
			// Before the rules reach the context builder, the entered value is moved to
			// fieldInputValue and the value type is placed under fieldValue.
			JSONObject rule = (JSONObject) obj;
			rule.put("fieldInputValue", rule.get("fieldValue"));
			rule.put("fieldValue", rule.get("fieldValueType"));
		}

		/**
		 * 清空listHqlContext
		 */
		listHqlContext.getHqlBaseContextList().clear();
		// The context is shared across calls and across configs, so every collected where, join
		// and limit fragment is cleared first. Otherwise one statistic's conditions would be added
		// to the next one's query.
		listHqlContext.setHqlInfo(new HQLInfo());
		listHqlContext.getWhereTemps().clear();
		listHqlContext.getInWhereTemps().clear();
		listHqlContext.getWhereEntryList().clear();
		listHqlContext.getDyWhereEntryList().clear();
		listHqlContext.getDyWhereTemps().clear();
		listHqlContext.getLimitTemps().clear();
		listHqlContext.getJoinTemps().clear();

		/**
		 * 构建统计运算HQL上下文
		 */
		ModelingHQLCtxBuilder.buildStatisticsHqlCxt(statisticsRules, whereType, listHqlContext,
				listHqlContext.getListviewModel(), listHqlContext.getRequest());
		// Turns the rebuilt context into the HQL info whose select block is replaced below.
		ListviewHQLUtil.buildHQLInfo(listHqlContext);
		HQLInfo hqlInfo = listHqlContext.getHqlInfo();

		// Codes: "0" counts ids, "1" sums, "2" averages, "3" takes the minimum, "4" the maximum.
		// Each is wrapped in coalesce so that an empty match set gives 0 instead of null. An
		// unknown code leaves the select block as built.
		switch (statisticsType) {
		case "0":
			// 汇总
			hqlInfo.setSelectBlock(new StringBuilder(" coalesce(Count(").append(xformTableName).append(".fdId")
					.append("),0) ").toString());
			break;
		case "1":
			// 累加
			hqlInfo.setSelectBlock(new StringBuilder(" coalesce(Sum(").append(xformTableName).append(".")
					.append(statisticsField).append("),0) ").toString());
			break;
		case "2":
			// 平均值
			hqlInfo.setSelectBlock(new StringBuilder(" coalesce(Avg(").append(xformTableName).append(".")
					.append(statisticsField).append("),0) ").toString());
			break;
		case "3":
			// 最小值
			hqlInfo.setSelectBlock(new StringBuilder(" coalesce(Min(").append(xformTableName).append(".")
					.append(statisticsField).append("),0) ").toString());
			break;
		case "4":
			// 最大值
			hqlInfo.setSelectBlock(new StringBuilder(" coalesce(Max(").append(xformTableName).append(".")
					.append(statisticsField).append("),0) ").toString());
			break;
		default:
			break;
		}

		// 去掉排序
		hqlInfo.setOrderBy(null);
		List counts = baseService.getBaseDao().findList(hqlInfo);
		BigDecimal value = new BigDecimal(0);
		// Only Long, Double and BigDecimal results are converted; any other result type, an empty
		// list or a null leaves the value at zero.
		if (!counts.isEmpty() && counts.get(0) != null) {
			if (counts.get(0) instanceof Long) {
				value = new BigDecimal(((Long) counts.get(0)).longValue());
			}else if(counts.get(0) instanceof Double){
				value = new BigDecimal(((Double) counts.get(0)).doubleValue());
			} else if (counts.get(0) instanceof BigDecimal) {
				value = (BigDecimal) counts.get(0);
			}
		}

		return value;
	}


	/**
	 * 列表底部统计
	 *
	 * @param modelName
	 * @param modelingAppListviewBase
	 * @param baseService
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public static JSONArray getFootStatisticsInfo(String modelName, ModelingAppListviewBase modelingAppListviewBase,
			IBaseService baseService, HttpServletRequest request) throws Exception {

		// Returns one entry per footer statistic holding curVal (rows of the current page) and
		// allVal (all matching data). Both are formatted with the field's scale and separator
		// settings.
		JSONArray footStatisticsInfos = new JSONArray();

		// When statisticsField is given, only that field is computed; statisticsType is optional
		// and narrows the match further.
		String statisticsField = request.getParameter("statisticsField");
		String statisticsType = request.getParameter("statisticsType");

		String fdFootStatistics = modelingAppListviewBase.getFdFootStatistics();
		JSONArray footStatisticsCfg = JSONArray.parseArray(fdFootStatistics);

		// No footer configuration means nothing to compute, so an empty array is returned before
		// any query runs.
		if (footStatisticsCfg.isEmpty()) {
			return footStatisticsInfos;
		}

		// The requested field must appear in the footer configuration, and its configured type
		// string must contain the requested type. Otherwise nothing is computed and an empty array
		// is returned.
		if (StringUtil.isNotNull(statisticsField)) {
			boolean isContinue = false;
			for (int i = 0; i < footStatisticsCfg.size(); i++) {
				if (statisticsField.equals(footStatisticsCfg.getJSONObject(i).getString("field"))
						&& (statisticsType == null
								|| footStatisticsCfg.getJSONObject(i).getString("statisticsType").contains(statisticsType))) {
					isContinue = true;
					break;
				}
			}
			if (!isContinue) {
				return footStatisticsInfos;
			}
		}

		// The context comes from the list view and the request, so both values honor the list's
		// current filters.
		ModelingListHqlContext listHqlContext = ModelingHQLCtxBuilder.buildHqlCxt(modelName, modelingAppListviewBase,
				request, baseService);

		ListviewHQLUtil.buildHQLInfo(listHqlContext);
		HQLInfo hqlInfo = listHqlContext.getHqlInfo();

		// The order matters: the current-page pass creates the entries, and the all-data pass only
		// adds allVal to entries whose statisticsField already exists.
		getFootStatisticsCurVal(footStatisticsInfos, hqlInfo, footStatisticsCfg, statisticsField, statisticsType,
				baseService);

		getFootStatisticsAllVal(footStatisticsInfos, hqlInfo, footStatisticsCfg, statisticsField, statisticsType,
				baseService, listHqlContext);

		SysDictModel dictModel = listHqlContext.getDictModel();

		// Formatting runs last because it rewrites both curVal and allVal in place.
		formatFootStaticShowValue(footStatisticsInfos, dictModel);

		return footStatisticsInfos;
	}

	// 计算当前页数据的统计数
	public static void getFootStatisticsCurVal(JSONArray footStatisticsInfos, HQLInfo hqlInfo,
			JSONArray footStatisticsCfg, String statisticsField, String statisticsType, IBaseService baseService)
			throws Exception {

		// Loads the current page with the list's query and passes it through the distinct filter
		// of the model data service; the fold runs over the resulting rows.
		Page page = baseService.findPage(hqlInfo);
		IModelingAppModelDataService modelDataService = (IModelingAppModelDataService) SpringBeanUtil.getBean("modelingAppModelDataService");
		page = modelDataService.findPageDistinct(page);
		List list = page.getList();

		BigDecimal value;
		String type;
		JSONObject info = null;
		// With both field and type given, a single entry is produced for that pair, and no
		// statisticsType key is stored.
		if (StringUtil.isNotNull(statisticsField) && StringUtil.isNotNull(statisticsType)) {

			// The all-rows mode with no rules makes every row on the page count.
			value = parsingStatisticsRule(ModelingHQLConstant.WHERE_TYPE_ALL, statisticsType, statisticsField, null,
					list);

			info = new JSONObject();
			info.put("curVal", value.toPlainString());
			info.put("statisticsField", statisticsField);
			info.put("curType", statisticsType);
			footStatisticsInfos.add(info);

		} else {
			for (int i = 0; i < footStatisticsCfg.size(); i++) {

				type = footStatisticsCfg.getJSONObject(i).getString("statisticsType");
				if (StringUtil.isNull(type)) {
					continue;
				}
				// The configured type string keeps its code before the first ';', so "1;" gives
				// "1". The full string is still stored under statisticsType.
				type = type.substring(0, type.indexOf(";"));
				value = parsingStatisticsRule(ModelingHQLConstant.WHERE_TYPE_ALL, type,
						footStatisticsCfg.getJSONObject(i).getString("field"), null, list);

				info = new JSONObject();
				info.put("curVal", value.toPlainString());
				info.put("statisticsField", footStatisticsCfg.getJSONObject(i).getString("field"));
				info.put("curType", type);
				info.put("statisticsType", footStatisticsCfg.getJSONObject(i).getString("statisticsType"));
				footStatisticsInfos.add(info);
			}
		}
	}

	/**
	 * Runs one aggregate query per footer statistic on the list's HQL info, swapping only the
	 * select block each time. It writes the result as allVal into every entry with the same
	 * statisticsField.
	 */
	public static void getFootStatisticsAllVal(JSONArray footStatisticsInfos, HQLInfo hqlInfo,
			JSONArray footStatisticsCfg, String statisticsField, String statisticsType, IBaseService baseService,
			ModelingListHqlContext listHqlContext) throws Exception {

		SysDictExtendModel sysDictModel = (SysDictExtendModel) listHqlContext.getDictModel();
		String xformTableName = sysDictModel.getEntityName();
		xformTableName = xformTableName.substring(xformTableName.lastIndexOf("_"));

		// 计算全部数据的统计数
		BigDecimal value;
		List counts;
		JSONObject info = null;
		String type;
		// Single-field mode uses the requested type directly; it must be one of "0" to "4" for the
		// select block to change.
		if (StringUtil.isNotNull(statisticsField) && StringUtil.isNotNull(statisticsType)) {

			// 设置统计字段和统计类型
			switch (statisticsType) {
			case "0":
				// 汇总
				hqlInfo.setSelectBlock(new StringBuilder(" coalesce(Count(").append(xformTableName).append(".fdId")
						.append("),0) ").toString());
				break;
			case "1":
				// 累加
				hqlInfo.setSelectBlock(new StringBuilder(" coalesce(Sum(").append(xformTableName).append(".")
						.append(statisticsField).append("),0) ").toString());
				break;
			case "2":
				// 平均值
				hqlInfo.setSelectBlock(new StringBuilder(" coalesce(Avg(").append(xformTableName).append(".")
						.append(statisticsField).append("),0) ").toString());
				break;
			case "3":
				// 最小值
				hqlInfo.setSelectBlock(new StringBuilder(" coalesce(Min(").append(xformTableName).append(".")
						.append(statisticsField).append("),0) ").toString());
				break;
			case "4":
				// 最大值
				hqlInfo.setSelectBlock(new StringBuilder(" coalesce(Max(").append(xformTableName).append(".")
						.append(statisticsField).append("),0) ").toString());
				break;
			default:
				break;
			}

			// The list's ordering is removed, because the query now returns one aggregate row.
			hqlInfo.setOrderBy(null);
			counts = baseService.getBaseDao().findList(hqlInfo);
			value = new BigDecimal(0);
			// Same conversion as in the header path: Long, Double and BigDecimal are turned into a
			// BigDecimal, and anything else stays zero.
			if (!counts.isEmpty() && counts.get(0) != null) {
				if (counts.get(0) instanceof Long) {
					value = new BigDecimal(((Long) counts.get(0)).longValue());
				}else if(counts.get(0) instanceof Double){
					value = new BigDecimal(((Double) counts.get(0)).doubleValue());
				} else if (counts.get(0) instanceof BigDecimal) {
					value = (BigDecimal) counts.get(0);
				}
			}

			// The value is stored as plain text, which formatFootStaticShowValue later parses back
			// into a BigDecimal.
			for (int j = 0; j < footStatisticsInfos.size(); j++) {
				if (statisticsField.equals(footStatisticsInfos.getJSONObject(j).getString("statisticsField"))) {
					footStatisticsInfos.getJSONObject(j).put("allVal", value.toPlainString());
				}
			}

		} else {

			for (int i = 0; i < footStatisticsCfg.size(); i++) {

				// The parameter variable is reused to hold each config's field, so the entry
				// matching below uses that field.
				statisticsField = footStatisticsCfg.getJSONObject(i).getString("field");
				type = footStatisticsCfg.getJSONObject(i).getString("statisticsType");

				if (StringUtil.isNull(type)) {
					continue;
				}

				type = type.substring(0, type.indexOf(";"));

				// 设置统计字段和统计类型
				switch (type) {
				case "0":
					// 汇总
					hqlInfo.setSelectBlock(new StringBuilder(" coalesce(Count(").append(xformTableName).append(".fdId")
							.append("),0) ").toString());
					break;
				case "1":
					// 累加
					hqlInfo.setSelectBlock(new StringBuilder(" coalesce(Sum(").append(xformTableName).append(".")
							.append(statisticsField).append("),0) ").toString());
					break;
				case "2":
					// 平均值
					hqlInfo.setSelectBlock(new StringBuilder(" coalesce(Avg(").append(xformTableName).append(".")
							.append(statisticsField).append("),0) ").toString());
					break;
				case "3":
					// 最小值
					hqlInfo.setSelectBlock(new StringBuilder(" coalesce(Min(").append(xformTableName).append(".")
							.append(statisticsField).append("),0) ").toString());
					break;
				case "4":
					// 最大值
					hqlInfo.setSelectBlock(new StringBuilder(" coalesce(Max(").append(xformTableName).append(".")
							.append(statisticsField).append("),0) ").toString());
					break;
				default:
					break;
				}

				// Cleared again because the same HQL info object is reused for every config in the
				// loop.
				hqlInfo.setOrderBy(null);
				counts = baseService.getBaseDao().findList(hqlInfo);
				value = new BigDecimal(0);
				if (!counts.isEmpty() && counts.get(0) != null) {
					if (counts.get(0) instanceof Long) {
						value = new BigDecimal(((Long) counts.get(0)).longValue());
					}else if(counts.get(0) instanceof Double){
						value = new BigDecimal(((Double) counts.get(0)).doubleValue());
					} else if (counts.get(0) instanceof BigDecimal) {
						value = (BigDecimal) counts.get(0);
					}
				}

				// Stored as a BigDecimal; the formatter reads it back with getString, which gives
				// its text form.
				for (int j = 0; j < footStatisticsInfos.size(); j++) {
					if (statisticsField.equals(footStatisticsInfos.getJSONObject(j).getString("statisticsField"))) {
						footStatisticsInfos.getJSONObject(j).put("allVal", value);
					}
				}
			}
		}
	}

	/**
	 * Folds the rows that pass the rules into one number for the given statistic code. For
	 * example, with code "0", three rows and two passing, the result is 2.
	 */
	private static BigDecimal parsingStatisticsRule(String whereType, String statisticsType, String statisticsField,
			JSONArray statisticsRules, List<ModelingAppModelMainBase> list) throws Exception {

		// For min and max this variable only holds the current row's value during comparison; the
		// running extremes live in their own variables.
		BigDecimal bigDecimal = new BigDecimal("0");
		Object value = null;

		BigDecimal bigDecimalMin = null;
		BigDecimal bigDecimalMax = null;

		// Counts only rows with a non-null value, so the average ignores empty fields instead of
		// treating them as zero.
		BigDecimal bigDecimalAverageLength = new BigDecimal(0);
		for (ModelingAppModelMainBase modelingAppModelMainBase : list) {

			// With no rules, or in the all-rows mode, every row passes; see checkStatisticsRule.
			if (!checkStatisticsRule(whereType, modelingAppModelMainBase, statisticsRules)) {
				continue;
			}

			switch (statisticsType) {
			case "0":
				// 汇总
				bigDecimal = bigDecimal.add(new BigDecimal("1"));

				break;
			case "1":
				// 累加
				value = ModelingFormulaUtil.getValue(statisticsField, modelingAppModelMainBase);
				// For a sum, a missing value counts as "0", so null fields do not stop the
				// addition.
				value = value == null ? "0" : value;
				bigDecimal = bigDecimal.add(new BigDecimal(value.toString()));

				break;
			case "2":
				// 平均值
				value = ModelingFormulaUtil.getValue(statisticsField, modelingAppModelMainBase, false);
				// Values 2, null and 4 give a sum of 6 and a count of 2, so the average is 3.
				if (value != null) {
					bigDecimal = bigDecimal.add(changeObjectToBigDecimal(value));
					bigDecimalAverageLength = bigDecimalAverageLength.add(new BigDecimal("1"));
				}

				break;
			case "3":
				// 最小值
				value = ModelingFormulaUtil.getValue(statisticsField, modelingAppModelMainBase, false);

				if (value != null) {
					// The first non-null value seeds the minimum, so no sentinel bound is needed.
					if (bigDecimalMin == null) {
						bigDecimalMin = changeObjectToBigDecimal(value);
					} else {
						// Values are copied through their plain text when they replace the
						// extreme, so the stored minimum is a separate BigDecimal.
						bigDecimal = changeObjectToBigDecimal(value);
						if (bigDecimal.compareTo(bigDecimalMin) == -1) {
							bigDecimalMin = new BigDecimal(bigDecimal.toPlainString());
						}
					}
				}

				break;
			case "4":
				// 最大值
				value = ModelingFormulaUtil.getValue(statisticsField, modelingAppModelMainBase, false);

				if (value != null) {
					if (bigDecimalMax == null) {
						bigDecimalMax = changeObjectToBigDecimal(value);
					} else {
						bigDecimal = changeObjectToBigDecimal(value);
						if (bigDecimal.compareTo(bigDecimalMax) == 1) {
							bigDecimalMax = new BigDecimal(bigDecimal.toPlainString());
						}
					}
				}

				break;

			default:
				break;
			}
		}

		// An average over no counted values returns the untouched sum, which is zero.
		if ("2".equals(statisticsType)) {
			// 平均值
			if (bigDecimalAverageLength.equals(new BigDecimal("0"))) {
				return bigDecimal;
			}
			// Divides with 30 decimal places and rounding mode 4, which is
			// BigDecimal.ROUND_HALF_UP; 10 divided by 3 gives 3.333… with 30 threes.
			return bigDecimal.divide(bigDecimalAverageLength, 30, 4);

		} else if ("3".equals(statisticsType)) {
			// When no row had a value, the minimum or maximum falls back to zero.
			if (bigDecimalMin == null) {
				bigDecimalMin = new BigDecimal(0);
			}
			return bigDecimalMin;

		} else if ("4".equals(statisticsType)) {
			if (bigDecimalMax == null) {
				bigDecimalMax = new BigDecimal(0);
			}
			return bigDecimalMax;
		}

		return bigDecimal;
	}

	/**
	 * 检查是否满足统计规则
	 *
	 * @param whereType
	 * @param modelingAppModelMainBase
	 * @param statisticsRules
	 * @return
	 */
	private static boolean checkStatisticsRule(String whereType,
			ModelingAppModelMainBase modelingAppModelMainBase, JSONArray statisticsRules) throws Exception {

		// 判断公式式公式却脚本为空则过滤脚本
		removeEmptyScriptValueDatas(statisticsRules);

		// The call above drops formula rules with empty scripts, so a rule list holding only those
		// also counts as having no rules and every row passes.
		if (statisticsRules == null || statisticsRules.isEmpty()) {
			return true;
		}

		// The all-rows mode skips rule evaluation entirely. An unrecognized mode also lets the row
		// pass.
		if (ModelingHQLConstant.WHERE_TYPE_ALL.equals(whereType)) {
			return true;
		} else if (ModelingHQLConstant.WHERE_TYPE_OR.equals(whereType)) {
			return checkStatisticsRuleWhereTypeOr(modelingAppModelMainBase, statisticsRules);
		} else if (ModelingHQLConstant.WHERE_TYPE_AND.equals(whereType)) {
			return checkStatisticsRuleWhereTypeAnd(modelingAppModelMainBase, statisticsRules);
		}

		return true;
	}

	/**
	 * 判断是否满足OR条件
	 *
	 * @param modelingAppModelMainBase
	 * @param statisticsRules
	 * @return
	 */
	private static boolean checkStatisticsRuleWhereTypeOr(
			ModelingAppModelMainBase modelingAppModelMainBase, JSONArray statisticsRules) throws Exception {

		// OR mode returns true on the first rule the row satisfies. Rules typed "!{dynamic}" are
		// skipped, so a list of only those returns false.
		for (Object object : statisticsRules) {

			JSONObject statisticsRule = (JSONObject) object;

			String field = statisticsRule.getString("field");
			boolean isAddressId = false;
			boolean isAddressName = false;
			// A field suffixed with .fdId or .fdName is read as the organization element it names,
			// and then reduced to that element's id or name before comparison.
			if (-1 < field.indexOf(".fdId")) {
				field = field.substring(0, field.indexOf(".fdId"));
				isAddressId = true;
			}
			if (-1 < field.indexOf(".fdName")) {
				field = field.substring(0, field.indexOf(".fdName"));
				isAddressName = true;
			}
			String fieldValueType = statisticsRule.getString("fieldValueType");
			String fieldOperator = statisticsRule.getString("fieldOperator");

			// The value is read from the row by the base field path, with the .fdId or .fdName
			// suffix removed.
			Object value = ModelingFormulaUtil.getValue(field, modelingAppModelMainBase, false);
			if (isAddressId && value != null) {
				value = ((SysOrgElement) value).getFdId();
			}
			if (isAddressName && value != null) {
				value = ((SysOrgElement) value).getFdName();
			}

			// The full field, suffix included, is passed so that getOperatorType can choose the
			// AddressId or AddressName comparison.
			String operatorType = getOperatorType(statisticsRule.getString("field"), modelingAppModelMainBase);

			// "!{empty}" compares the row value against null, using the empty-value handling of
			// the chosen operator type.
			if (fieldValueType.equals("!{empty}")) {
				if (valueFieldOperator(value, fieldOperator, null, operatorType)) {
					return true;
				}

			} else if (fieldValueType.equals("!{dynamic}")) {
				// Dynamic values are not resolved in memory; the rule neither passes nor fails the
				// row.
				continue;

			} else if (fieldValueType.equals("!{fix}")) {

				if (valueFieldOperator(value, fieldOperator, statisticsRule.getString("fieldValue"), operatorType)) {
					return true;
				}

			} else if (fieldValueType.equals("!{formula}")) {

				// The script is evaluated against the row itself. A model result is compared by
				// its fdId, and any other result by its text, with null becoming the empty string.
				String script = statisticsRule.getString("fieldValue");
				FormulaParser parser = FormulaParser.getInstance(modelingAppModelMainBase);
				Object parserValue = parser.parseValueScript(script);
				String realValue = "";
				if (parserValue != null && parserValue instanceof IBaseModel) {
					realValue = ((IBaseModel) parserValue).getFdId();
				} else {
					realValue = parserValue == null ? "" : parserValue.toString();
				}
				if (valueFieldOperator(value, fieldOperator, realValue, operatorType)) {
					return true;
				}
			}

		}

		// No rule matched, so the row is excluded.
		return false;
	}

	/**
	 * 判断是否满足AND条件
	 *
	 * @param modelingAppModelMainBase
	 * @param statisticsRules
	 * @return
	 */
    private static boolean checkStatisticsRuleWhereTypeAnd(ModelingAppModelMainBase modelingAppModelMainBase,
			JSONArray statisticsRules) throws Exception {

		// AND mode returns false on the first rule the row fails. Skipped "!{dynamic}" rules leave
		// the result true, so a list of only those lets every row pass.
		for (Object object : statisticsRules) {

			JSONObject statisticsRule = (JSONObject) object;

			String field = statisticsRule.getString("field");
			boolean isAddressId = false;
			boolean isAddressName = false;
			if (-1 < field.indexOf(".fdId")) {
				field = field.substring(0, field.indexOf(".fdId"));
				isAddressId = true;
			}
			if (-1 < field.indexOf(".fdName")) {
				field = field.substring(0, field.indexOf(".fdName"));
				isAddressName = true;
			}
			String fieldValueType = statisticsRule.getString("fieldValueType");
			String fieldOperator = statisticsRule.getString("fieldOperator");

			Object value = ModelingFormulaUtil.getValue(field, modelingAppModelMainBase, false);
			if (isAddressId && value != null) {
				value = ((SysOrgElement) value).getFdId();
			}
			if (isAddressName && value != null) {
				value = ((SysOrgElement) value).getFdName();
			}

			String operatorType = getOperatorType(statisticsRule.getString("field"), modelingAppModelMainBase);

			if (fieldValueType.equals("!{empty}")) {
				if (!valueFieldOperator(value, fieldOperator, null, operatorType)) {
					return false;
				}

			} else if (fieldValueType.equals("!{dynamic}")) {
				continue;

			} else if (fieldValueType.equals("!{fix}")) {

				if (!valueFieldOperator(value, fieldOperator, statisticsRule.getString("fieldValue"), operatorType)) {
					return false;
				}

			} else if (fieldValueType.equals("!{formula}")) {

				String script = statisticsRule.getString("fieldValue");
				// The formula is parsed against the current row, as in the OR variant.
				FormulaParser parser = FormulaParser.getInstance(modelingAppModelMainBase);
				// Unlike the OR variant, a model result here is reduced to the organization
				// element's id or name when the field carries the matching suffix. Otherwise its
				// fdId is used.
				Object parserValue = parser.parseValueScript(script);
				String realValue = "";
				if (parserValue != null && parserValue instanceof IBaseModel) {
					if (!isAddressId && !isAddressName) {
						realValue = ((IBaseModel) parserValue).getFdId();
					} else {
						if (isAddressId) {
							realValue = ((SysOrgElement) parserValue).getFdId();
						}
						if (isAddressName) {
							realValue = ((SysOrgElement) parserValue).getFdName();
						}
					}
				} else {
					realValue = parserValue == null ? "" : parserValue.toString();
				}
				if (!valueFieldOperator(value, fieldOperator, realValue, operatorType)) {
					return false;
				}
			}

		}

		// Every evaluated rule held, so the row is included.
		return true;
	}

	// 按字段类型比较两个值
    private static boolean valueFieldOperator(Object v1, String fieldOperator, Object v2, String operatorType) {

		// A type matching none of the branches leaves the result true, so such rules never exclude
		// a row.
		boolean b = true;
		if ("String".equals(operatorType)) {
			b = valueFieldOperatorTypeString(v1, fieldOperator, v2);

		} else if ("Number".equals(operatorType)) {
			b = valueFieldOperatorTypeNumber(v1, fieldOperator, v2);

		} else if ("Date".equals(operatorType)) {
			b = valueFieldOperatorTypeDate(v1, fieldOperator, v2);
		}else if ("EnumRadio".equals(operatorType)) {
			//单选
			b = valueFieldOperatorTypeEnumRadio(v1, fieldOperator, v2);
		}else if ("EnumCheckBox".equals(operatorType)) {
			//多选
			b = valueFieldOperatorTypeEnumCheckBox(v1, fieldOperator, v2);
		}else if("AddressId".equals(operatorType)) {
			//地址ID
			b = valueFieldOperatorTypeAddressId(v1, fieldOperator, v2);

		}else if("AddressName".equals(operatorType)) {
			//地址名称
			b = valueFieldOperatorTypeAddressName(v1, fieldOperator, v2);
		}
		return b;
	}

	/**
	 * 字符串类型
	 *
	 * @param v1
	 * @param fieldOperator
	 * @param v2
	 * @return
	 */
    private static boolean valueFieldOperatorTypeString(Object v1, String fieldOperator, Object v2) {

		boolean result = true;
		// String.valueOf turns null into the text "null" on both sides. An empty-value rule with
		// the equal operator therefore matches a null field, because "null" equals "null".
		String left = String.valueOf(v1);
		String right = String.valueOf(v2);

		if (ModelingOperatorTranslate.EXPRESS_EQ.equals(fieldOperator)) {
			if (left.equals(right)) {
				result = true;
			} else {
				result = false;
			}

		} else if (ModelingOperatorTranslate.EXPRESS_NE.equals(fieldOperator)) {
			if (!left.equals(right)) {
				result = true;
			} else {
				result = false;
			}

		} else if (ModelingOperatorTranslate.EXPRESS_LIKE.equals(fieldOperator)) {
			// LIKE is a plain substring test: "abc" contains "b" is true.
			if (left.contains(right)) {
				result = true;
			} else {
				result = false;
			}

		} else if (ModelingOperatorTranslate.EXPRESS_NOT_LIKE.equals(fieldOperator)) {
			if (!left.contains(right)) {
				result = true;
			} else {
				result = false;
			}
		}
		// An operator not handled above leaves the result true.
		return result;
	}

	/**
	 * 数值类型
	 *
	 * @param v1
	 * @param fieldOperator
	 * @param v2
	 * @return
	 */
    private static boolean valueFieldOperatorTypeNumber(Object v1, String fieldOperator, Object v2) {

		// Both values missing satisfy only the equal operator; every other operator fails.
		if (v1 == null && v2 == null) {
			if (ModelingOperatorTranslate.EXPRESS_EQ.equals(fieldOperator)) {
				return true;
			} else {
				return false;
			}
		}
		// With exactly one value missing, not-equal succeeds. Other operators reach the final else
		// and fail.
		if (v2 == null && ModelingOperatorTranslate.EXPRESS_NE.equals(fieldOperator) && v1 != null) {
			return true;
		}

		if (v1 == null && ModelingOperatorTranslate.EXPRESS_NE.equals(fieldOperator) && v2 != null) {
			return true;
		}

		if (v1 != null && v2 != null) {
			BigDecimal left = null;
			if (v1 instanceof Double) {
				left = new BigDecimal(((Double) v1).doubleValue());
			}else if (v1 instanceof String) {
				String v1Str = (String) v1;
				// Commas are stripped from text values, so "1,200" is read as 1200 and equals a
				// config value of "1200".
				v1Str = v1Str.replaceAll(",", "");
				left = new BigDecimal(v1Str);
			}else if (v1 instanceof BigDecimal) {
				left = (BigDecimal) v1;
			}else{
				// A left value that is not a Double, a String or a BigDecimal fails the rule.
				return false;
			}
			// The compared value is cast to String, so fixed and formula values reach this point
			// as text.
			BigDecimal right = new BigDecimal((String) v2);

			if (ModelingOperatorTranslate.EXPRESS_EQ.equals(fieldOperator)) {
				if (left.compareTo(right) == 0) {
					return true;
				} else {
					return false;
				}

			} else if (ModelingOperatorTranslate.EXPRESS_NE.equals(fieldOperator)) {
				if (left.compareTo(right) != 0) {
					return true;
				} else {
					return false;
				}

			} else if (ModelingOperatorTranslate.EXPRESS_LT.equals(fieldOperator)) {

				if (left.compareTo(right) == -1) {
					return true;
				} else {
					return false;
				}

			} else if (ModelingOperatorTranslate.EXPRESS_GT.equals(fieldOperator)) {
				if (left.compareTo(right) == 1) {
					return true;
				} else {
					return false;
				}

			} else if (ModelingOperatorTranslate.EXPRESS_LE.equals(fieldOperator)) {
				// compareTo returns -1, 0 or 1, so "< 1" means less or equal and "> -1" means
				// greater or equal.
				if (left.compareTo(right) < 1) {
					return true;
				} else {
					return false;
				}

			} else if (ModelingOperatorTranslate.EXPRESS_GE.equals(fieldOperator)) {
				if (left.compareTo(right) > -1) {
					return true;
				} else {
					return false;
				}
			}

		} else {

			return false;
		}

		// An operator not listed above, with both values present, passes.
		return true;
	}

	/**
	 * 时间类型
	 *
	 * @param v1
	 * @param fieldOperator
	 * @param v2
	 * @return
	 */
	private static boolean valueFieldOperatorTypeDate(Object v1, String fieldOperator, Object v2) {

		// Both values missing satisfy only the equal operator.
		if (v1 == null && v2 == null) {
			if (ModelingOperatorTranslate.EXPRESS_EQ.equals(fieldOperator)) {
				return true;
			} else if (ModelingOperatorTranslate.EXPRESS_NE.equals(fieldOperator)) {
				return false;
			} else {
				return false;
			}
		}

		if (v1 != null && v2 != null) {

			boolean result = true;
			Date left = null;

			// A non-Date row value is parsed from its text with DateUtil.
			if (v1 instanceof Date) {
				left = (Date) v1;

			} else {
				left = DateUtil.convertStringToDate(String.valueOf(v1));
			}

			Date right = null;
			if (v2 instanceof Date) {

				right = (Date) v2;
			} else {

				// Matches the default Date.toString form with a CST zone, the text a formula Date
				// result turns into. That form is parsed explicitly, and any other text goes to
				// DateUtil.
				String PATTERN_CST_TIME = "(Mon|Tue|Wed|Thu|Fri|Sat|Sun)\\s" + "(Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec)\\s"
						+ "(\\d{2})\\s"
						+ "(\\d{2}):([0-5]\\d):([0-5]\\d)\\s" + "CST\\s(\\d{4})";
				if (Pattern.matches(PATTERN_CST_TIME, String.valueOf(v2))) {
					// Uses the US locale so that the English day and month names in that form
					// parse whatever the server locale.
					SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
					try {
						right = dateFormat.parse(String.valueOf(v2));
					} catch (ParseException e) {
						logger.debug("valueFieldOperatorTypeDate error {}", e);
						return false;
					}
				} else {
					right = DateUtil.convertStringToDate(String.valueOf(v2));
				}
			}
			// Dates use the LT2, GT2, LE2 and GE2 operator constants for ordering, not the LT, GT,
			// LE and GE constants used for numbers.
			if (ModelingOperatorTranslate.EXPRESS_EQ.equals(fieldOperator)) {

				if (left.compareTo(right) == 0) {
					result = true;
				} else {
					result = false;
				}
			} else if (ModelingOperatorTranslate.EXPRESS_NE.equals(fieldOperator)) {
				if (left.compareTo(right) != 0) {
					result = true;
				} else {
					result = false;
				}

			} else if (ModelingOperatorTranslate.EXPRESS_LT2.equals(fieldOperator)) {

				if (-1 == left.compareTo(right)) {
					result = true;
				} else {
					result = false;
				}

			} else if (ModelingOperatorTranslate.EXPRESS_GT2.equals(fieldOperator)) {

				if (1 == left.compareTo(right)) {
					result = true;
				} else {
					result = false;
				}

			} else if (ModelingOperatorTranslate.EXPRESS_LE2.equals(fieldOperator)) {

				if (1 != left.compareTo(right)) {
					result = true;
				} else {
					result = false;
				}

			} else if (ModelingOperatorTranslate.EXPRESS_GE2.equals(fieldOperator)) {

				if (-1 != left.compareTo(right)) {
					result = true;
				} else {
					result = false;
				}
			}
			return result;

		} else {

			// With exactly one value missing, only not-equal succeeds.
			if (ModelingOperatorTranslate.EXPRESS_EQ.equals(fieldOperator)) {
				return false;

			} else if (ModelingOperatorTranslate.EXPRESS_NE.equals(fieldOperator)) {
				return true;

			} else {
				return false;
			}
		}
	}

	/**
	 * 枚举单选类型
	 *
	 * @param v1
	 * @param fieldOperator
	 * @param v2
	 * @return
	 */
	private static boolean valueFieldOperatorTypeEnumRadio(Object v1, String fieldOperator, Object v2) {

		boolean result = true;
		// An empty string and null are treated alike on both sides. Both empty satisfy equal and
		// like and fail not-equal and not-like; other operators fall through.
		if (("".equals(v1) || v1 == null) && ("".equals(v2) || v2 == null)
				) {
			if (ModelingOperatorTranslate.EXPRESS_EQ.equals(fieldOperator)
					|| ModelingOperatorTranslate.EXPRESS_LIKE.equals(fieldOperator)) {
				return true;
			} else if (ModelingOperatorTranslate.EXPRESS_NE.equals(fieldOperator)
					|| ModelingOperatorTranslate.EXPRESS_NOT_LIKE.equals(fieldOperator)) {
				return false;
			}
		}

		// A Double row value is compared numerically through its text form; anything else is
		// compared as an object against the config text.
		if (v1 instanceof Double) {
			return valueFieldOperatorTypeEnumRadioDouble(v1, fieldOperator, v2);
		} else {
			result = valueFieldOperatorTypeEnumRadioString(v1, fieldOperator, v2);
			if (result == true) {
				return true;
			}
		}
		return result;
	}

	// 单选值按字符串比较
    private static boolean valueFieldOperatorTypeEnumRadioString(Object v1, String fieldOperator, Object v2) {

		boolean result = false;
		// A missing row value fails every operator here.
		if (v1 == null) {
			return result;
		}
		if (ModelingOperatorTranslate.EXPRESS_EQ.equals(fieldOperator)) {
			if (v1.equals(v2)) {
				return true;
			} else {
				return false;
			}
		} else if (ModelingOperatorTranslate.EXPRESS_NE.equals(fieldOperator)) {
			if (!v1.equals(v2)) {
				return true;
			} else {
				return false;
			}
		}

		// For like and not-like the config holds several options separated by ';'. The row value
		// is matched against each option.
		String[] split = String.valueOf(v2).split(";");
		// like
		if (ModelingOperatorTranslate.EXPRESS_LIKE.equals(fieldOperator)) {
			for (String item : split) {
				if (v1.equals(item)) {
					return true;
				}
			}
			result = false;
		}

		// not like
		else if (ModelingOperatorTranslate.EXPRESS_NOT_LIKE.equals(fieldOperator)) {

			for (String item : split) {

				if (v1.equals(item)) {
					return false;
				}
			}
			result = true;
		}

		return result;
	}

	// 单选值按数值比较
    private static boolean valueFieldOperatorTypeEnumRadioDouble(Object v1, String fieldOperator, Object v2) {

		boolean result = false;
		// A Double prints with a decimal point, such as "2.0". Each config value is put through
		// Double.valueOf so that "2" also becomes "2.0" before the texts are compared.
		String runNumber = String.valueOf(v1);
		// eq ne
		if (ModelingOperatorTranslate.EXPRESS_EQ.equals(fieldOperator)) {
			String configNumber = String.valueOf(v2);

			if (runNumber.equals(String.valueOf(Double.valueOf(configNumber)))) {
				return true;
			} else {
				return false;
			}
		} else if (ModelingOperatorTranslate.EXPRESS_NE.equals(fieldOperator)) {
			String configNumber = String.valueOf(v2);
			if (!runNumber.equals(String.valueOf(Double.valueOf(configNumber)))) {
				return true;
			} else {
				return false;
			}
		}

		// With a row value of 2.0 and config "1;2", like finds "2" and passes; not-like fails.
		String[] split = String.valueOf(v2).split(";");

		// like
		if (ModelingOperatorTranslate.EXPRESS_LIKE.equals(fieldOperator)) {
			for (String item : split) {
				String configNumber = String.valueOf(item);
				if (runNumber.equals(String.valueOf(Double.valueOf(configNumber)))) {
					return true;
				}
			}
			result = false;
		}

		// not like
		else if (ModelingOperatorTranslate.EXPRESS_NOT_LIKE.equals(fieldOperator)) {

			for (String item : split) {
				String configNumber = String.valueOf(item);
				if (runNumber.equals(String.valueOf(Double.valueOf(configNumber)))) {
					return false;
				}
			}
			result = true;
		}

		return result;
	}

	/**
	 * 枚举多选类型
	 *
	 * @param v1
	 * @param fieldOperator
	 * @param v2
	 * @return
	 */
	private static boolean valueFieldOperatorTypeEnumCheckBox(Object v1, String fieldOperator, Object v2) {

		// Empty and null count alike. Both empty satisfy equal and like, and fail not-equal and
		// not-like.
		if ((v1 == null || "".equals(v1)) && (v2 == null || "".equals(v2))) {
			if (ModelingOperatorTranslate.EXPRESS_EQ.equals(fieldOperator)
					|| ModelingOperatorTranslate.EXPRESS_LIKE.equals(fieldOperator)) {
				return true;
			} else if (ModelingOperatorTranslate.EXPRESS_NE.equals(fieldOperator)
					|| ModelingOperatorTranslate.EXPRESS_NOT_LIKE.equals(fieldOperator)) {
				return false;
			}
		}

		// A selected row against an empty config fails equal and passes not-equal; like and
		// not-like go on to the split comparison.
		if (v1 != null && !"".equals(v1) && (v2 == null || "".equals(v2))) {
			if (ModelingOperatorTranslate.EXPRESS_EQ.equals(fieldOperator)) {
				return false;
			} else if (ModelingOperatorTranslate.EXPRESS_NE.equals(fieldOperator)) {
				return true;
			}
		}

		if (v1 != null && v2 != null) {

			boolean result = true;
			// Both sides are split on ';' and sorted, so selection order does not matter: "b;a"
			// equals "a;b".
			String[] splita = String.valueOf(v1).split(";");
			String[] splitb = String.valueOf(v2).split(";");

			Arrays.sort(splita);
			Arrays.sort(splitb);

			if (ModelingOperatorTranslate.EXPRESS_EQ.equals(fieldOperator)) {

				// Equal needs the same options on both sides, count and members alike.
				if (splita.length != splitb.length) {
					return false;
				}

				for (int i = 0; i < splita.length; i++) {
					if (!splita[i].equals(splitb[i])) {
						return false;
					}
				}

			} else if (ModelingOperatorTranslate.EXPRESS_NE.equals(fieldOperator)) {

				if (splita.length != splitb.length) {
					return true;
				}

				for (int i = 0; i < splita.length; i++) {
					if (!splita[i].equals(splitb[i])) {
						return true;
					}
				}

				return false;

			} else if (ModelingOperatorTranslate.EXPRESS_LIKE.equals(fieldOperator)) {

				// Like passes when any option is shared: "a;b" against "c;a" passes because of
				// "a". Not-like passes only when no option is shared.
				for (int i = 0; i < splita.length; i++) {
					for (int j = 0; j < splitb.length; j++) {
						if (splita[i].equals(splitb[j])) {
							return true;
						}
					}
				}

				return false;

			} else if (ModelingOperatorTranslate.EXPRESS_NOT_LIKE.equals(fieldOperator)) {

				for (int i = 0; i < splita.length; i++) {
					for (int j = 0; j < splitb.length; j++) {
						if (splita[i].equals(splitb[j])) {
							return false;
						}
					}
				}

				return true;
			}

			// Reached after equal finds every option matching, or for an operator not handled
			// above; in both cases the row passes.
			return result;

		} else {

			return false;
		}
	}

	/**
	 * 地址ID类型
	 * @param v1
	 * @param fieldOperator
	 * @param v2
	 * @return
	 */
    private static boolean valueFieldOperatorTypeAddressId(Object v1, String fieldOperator, Object v2) {

		// Ids are compared as text; the config may list several ids separated by ';'.
		String left = String.valueOf(v1);
		String right = String.valueOf(v2);

		// Both sides empty pass whatever the operator.
		if (StringUtil.isNull(left) && StringUtil.isNull(right)) {
			return true;
		}

		// Equal passes when the row id is one of the listed ids, for example "x1" against "x1;x2".
		// Not-equal passes when it is none of them.
		String[] bSplit = right.split(";");

		if (ModelingOperatorTranslate.EXPRESS_EQ.equals(fieldOperator)) {

			for (int j = 0; j < bSplit.length; j++) {
				if (left.equals(bSplit[j])) {
					return true;
				}
			}
			return false;

		} else if (ModelingOperatorTranslate.EXPRESS_NE.equals(fieldOperator)) {

			for (int j = 0; j < bSplit.length; j++) {
				if (left.equals(bSplit[j])) {
					return false;
				}
			}
			return true;
		}

		// Any other operator fails for ids.
		return false;
	}

	/**
	 * 地址名称类型
	 * @param v1
	 * @param fieldOperator
	 * @param v2
	 * @return
	 */
    private static boolean valueFieldOperatorTypeAddressName(Object v1, String fieldOperator, Object v2) {

		boolean result = true;
		// Names use whole-text equality for equal and not-equal; only like splits the config on
		// ';'.
		String left = String.valueOf(v1);
		String right = String.valueOf(v2);

		if (StringUtil.isNull(left) && StringUtil.isNull(right)) {
			return true;
		}

		if (ModelingOperatorTranslate.EXPRESS_EQ.equals(fieldOperator)) {

			if (left.equals(right)) {
				return true;
			} else {
				return false;
			}

		} else if (ModelingOperatorTranslate.EXPRESS_NE.equals(fieldOperator)) {

			if (!left.equals(right)) {
				return true;
			} else {
				return false;
			}

		} else if (ModelingOperatorTranslate.EXPRESS_LIKE.equals(fieldOperator)) {

			// Like passes when the row name exactly equals one of the listed names, not when it
			// only contains one.
			String[] bSplit = right.split(";");

			for (int j = 0; j < bSplit.length; j++) {
				if (left.equals(bSplit[j])) {
					return true;
				}
			}
			return false;
		}

		// An operator not handled above passes.
		return result;
	}

	/**
	 * 获取字段的类型
	 *
	 * @param field
	 * @return
	 */
	private static String getOperatorType(String field, ModelingAppModelMainBase modelingAppModelMainBase)
			throws Exception {
		String operatorType = "";
		boolean isAddressId = false;
		boolean isAddressName = false;
		// The suffix is removed so the dictionary lookup uses the base property, and it is
		// remembered to pick the address comparison later.
		if (-1 < field.indexOf(".fdId")) {
			field = field.substring(0, field.indexOf(".fdId"));
			isAddressId = true;
		}
		if (-1 < field.indexOf(".fdName")) {
			field = field.substring(0, field.indexOf(".fdName"));
			isAddressName = true;
		}
		//LbpmExpecterLog_fdHandler 此字段的定义在建模实体中没有，无法通过sysMetadataParser 转换为 sysDictModel后获取 fieldName 此处单独判断
		SysDictModel dictModel = getSysMetadataParser().getDictModel(modelingAppModelMainBase);
		// The property comes from the dictionary model of the row's own class, keyed by the base
		// field name.
		SysDictCommonProperty sysDictCommonProperty = dictModel.getPropertyMap().get(field);
		if(sysDictCommonProperty == null && "LbpmExpecterLog_fdHandler".equals(field)){
			if(isAddressId){
				return "AddressId";
			}else if(isAddressName){
				return "AddressName";
			}
		}
		String businessType = sysDictCommonProperty.getBusinessType();
		//兼容套件docStatus字段
		if(businessType == null && "docStatus".equals(field)){
			// With no business type, docStatus is treated as a multi-select, so it uses the
			// EnumCheckBox comparison.
			businessType = "fSelect";
		}
		// Enumeration checks come before the address checks, so a radio or select business type
		// wins even when the field carries a suffix.
		if ("InputRadio".equalsIgnoreCase(businessType)
				|| "select".equalsIgnoreCase(businessType)
				|| "relationRadio".equalsIgnoreCase(businessType)
				|| "relationSelect".equalsIgnoreCase(businessType)) {
			return "EnumRadio";
		}
		// Multi-value business types use the ';'-split set comparison.
		if ("fSelect".equalsIgnoreCase(businessType)
				|| "InputCheckbox".equalsIgnoreCase(businessType)
				|| "relationCheckbox".equalsIgnoreCase(businessType)) {
			return "EnumCheckBox";
		}
		// An organization-model property or an address business type with the .fdId suffix
		// compares ids; the same with .fdName compares names.
		if ((sysDictCommonProperty.getType().contains("com.selnotix.kmss.sys.organization.model")
				|| "address".equals(sysDictCommonProperty.getBusinessType())) && isAddressId) {
			return "AddressId";
		}
		if ((sysDictCommonProperty.getType().contains("com.selnotix.kmss.sys.organization.model")
				|| "address".equals(sysDictCommonProperty.getBusinessType())) && isAddressName) {
			return "AddressName";
		}
		// Plain Java type names map to String, Number or Date. Any other type name is returned as
		// is, and valueFieldOperator then lets the rule pass.
		operatorType = sysDictCommonProperty.getType();

		if ("String".equals(operatorType)) {
			return "String";
		} else if ("BigDecimal".equals(operatorType) || "Double".equals(operatorType)) {
			return "Number";
		} else if ("Date".equals(operatorType) || "Time".equals(operatorType) || "DateTime".equals(operatorType)) {
			return "Date";
		}

		return operatorType;
	}

	/**
	 * Converts a field value for average, minimum and maximum; types other than String, BigDecimal
	 * and Double yield null.
	 */
	private static BigDecimal changeObjectToBigDecimal(Object value) {

		if (value instanceof String) {
			return new BigDecimal((String) value);
		}
		if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		if (value instanceof Double) {
			// A Double is expanded to its exact binary value, so 0.1 becomes
			// 0.1000000000000000055511151231257827…; the later formatting rounds this away.
			return new BigDecimal(((Double) value).doubleValue());
		}

		return null;
	}

	/**
	 * 格式化展示显示列表头部统计数据（需要考虑：数值单位，千分符，百分比，小数位数）
	 *
	 * @param statisticsCfg
	 * @param value
	 * @return
	 */
	private static String formatTopStaticShowValue(JSONObject statisticsCfg, BigDecimal value) {

		String valueStr = "";
		// 百分比
		String showType = statisticsCfg.getString("showType");
		showType = showType == null ? "1" : showType;
		if ("2".equals(showType)) {
			// showType "2" is a percentage and is scaled by 100 first, so an average of 0.256
			// shown with one decimal reads "25.6".
			value = value.multiply(new BigDecimal("100"));
		}

		// 数值单位
		String numUnitVal = statisticsCfg.getString("numUnitVal");
		// Codes "1" to "4" divide by a thousand, ten thousand, a million and a hundred million.
		// Dividing by a power of ten always gives an exact decimal, so 12345 with code "2" becomes
		// 1.2345.
		numUnitVal = numUnitVal == null ? "0" : numUnitVal;
		switch (numUnitVal) {
		case "1":
			// 千
			value = value.divide(new BigDecimal("1000"));
			break;
		case "2":
			// 万
			value = value.divide(new BigDecimal("10000"));
			break;
		case "3":
			// 百万
			value = value.divide(new BigDecimal("1000000"));
			break;
		case "4":
			// 亿
			value = value.divide(new BigDecimal("100000000"));
			break;
		default:
			break;
		}

		// 千分符
		Boolean thousandsChecked = statisticsCfg.getBoolean("thousandsChecked");
		// Missing flags and counts default to no separators and no decimal places.
		thousandsChecked = thousandsChecked == null ? false : thousandsChecked;

		// 小数位数
		Integer pointCount = statisticsCfg.getInteger("pointCount");
		pointCount = pointCount == null ? 0 : pointCount;

		String paramDecimal = null;
		// 默认小数位数
		String templateDecimal = "00000000000000000000";

		// 千分符
		if (thousandsChecked) {
			paramDecimal = "###,###";
		} else {
			paramDecimal = "######";
		}

		// 小数位数
		if (pointCount > 0) {
			// The decimal part takes pointCount zeros from the template, so 2 gives "###,###.00"
			// with separators or "######.00" without.
			paramDecimal += "." + templateDecimal.substring(0, pointCount);
		}else{
			// With no decimal places the pattern is reset to a plain integer pattern, so values
			// are rounded to whole numbers.
			paramDecimal = thousandsChecked ? "###,###" : "######";
		}

		// No rounding mode is set, so DecimalFormat's default HALF_EVEN applies: 0.125 at two
		// places gives "0.12", while the footer formatter rounds half up.
		DecimalFormat decimalFormat = new DecimalFormat(paramDecimal);
		if (value == null) {
			value = new BigDecimal("0");
		}
		valueStr = decimalFormat.format(value);
		// Patterns made of '#' print no leading zero, so ".50" is turned into "0.50".
		if (valueStr.length() > 1 && valueStr.startsWith(".")) {
			valueStr = "0" + valueStr;
		}

		return valueStr;
	}

	/**
	 * Rewrites curVal and allVal of each footer entry using the field's scale and separator
	 * settings from the dictionary. Entries whose field is not a simple extended property are left
	 * as they were.
	 */
	private static void formatFootStaticShowValue(JSONArray footStatisticsInfos, SysDictModel dictModel) {

		SysDictCommonProperty sysDictCommonProperty = null;
		SysDictExtendSimpleProperty sysDictExtendSimpleProperty = null;

		int scale = 0;
		String type = null;

		String customElementProperties = null;

		DecimalFormat decimalFormat = null;

		// 默认小数位数
		String templateDecimal = "000000000000000000000000000000000";

		String paramDecimal = null;
		String curVal = null;
		String allVal = null;
		for (int i = 0; i < footStatisticsInfos.size(); i++) {

			// The entry's statisticsField is used as the key into the model's property map.
			sysDictCommonProperty = dictModel.getPropertyMap().get(footStatisticsInfos.getJSONObject(i).getString("statisticsField"));
			// Only simple extended properties carry a scale and custom element settings, so other
			// properties are skipped.
			if (!((Object) sysDictCommonProperty instanceof SysDictExtendSimpleProperty)) {
				continue;
			}
			sysDictExtendSimpleProperty = (SysDictExtendSimpleProperty) (Object) sysDictCommonProperty;
			scale = sysDictExtendSimpleProperty.getScale();
			type = sysDictExtendSimpleProperty.getType();
			// Double fields show thousands separators only when their custom properties ask for
			// them; every other type always gets them.
			if ("Double".equals(type)) {
				if (scale > 0) {
					paramDecimal = "###." + templateDecimal.substring(0, scale);
				} else {
					paramDecimal = "###";
				}

				customElementProperties = sysDictExtendSimpleProperty.getCustomElementProperties();
				// The text check avoids parsing JSON that cannot hold the flag.
				if (customElementProperties != null && customElementProperties.contains("thousandShow")) {
					JSONObject jsonObject = JSONObject.parseObject(customElementProperties);

					// The flag must be the string "true"; the JSON is read with get and compared
					// as text.
					if (jsonObject.containsKey("thousandShow") && "true".equals(jsonObject.get("thousandShow"))) {
						if (scale > 0) {
							paramDecimal = "###,###." + templateDecimal.substring(0, scale);
						} else {
							paramDecimal = "###,###";
						}
					}
				}

			} else {
				// Scale 2 gives "###,###.00", and scale 0 gives "###,###" with no decimal point.
				if (scale > 0) {
					paramDecimal = "###,###." + templateDecimal.substring(0, scale);
				} else {
					paramDecimal = "###,###";
				}
			}

			decimalFormat = new DecimalFormat(paramDecimal);
			curVal = footStatisticsInfos.getJSONObject(i).getString("curVal");
			if (StringUtil.isNull(curVal)) {
				curVal = "0";
			}

			// Footer values round half up: with scale 2, 2.345 becomes "2.35". A missing value
			// shows as zero in the field's format, such as "0.00"; with no decimal places a plain
			// zero prints as "0".
			decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
			curVal = decimalFormat.format(new BigDecimal(curVal));
			if (curVal.length() > 1 && curVal.startsWith(".")) {
				curVal = "0" + curVal;
			}
			footStatisticsInfos.getJSONObject(i).put("curVal", curVal);

			allVal = footStatisticsInfos.getJSONObject(i).getString("allVal");
			if (StringUtil.isNull(allVal)) {
				allVal = "0";
			}
			// allVal is formatted with the same pattern and rounding, so the two footer values
			// line up.
			allVal = decimalFormat.format(new BigDecimal(allVal));
			if (allVal.length() > 1 && allVal.startsWith(".")) {
				allVal = "0" + allVal;
			}
			footStatisticsInfos.getJSONObject(i).put("allVal", allVal);

		}
	}

	/**
	 * Maps the unit codes "1" to "4" to localized labels of the sys-modeling-base bundle; null or
	 * any other code gives an empty string.
	 */
	private static String getNumUnit(String numUnitVal) {

		numUnitVal = numUnitVal == null ? "0" : numUnitVal;
		String unit = "";

		switch (numUnitVal) {
		case "1":
			// 千
			unit = ResourceUtil.getString("listview.top.statistics.show.num.unit.thousand", "sys-modeling-base");
			break;
		case "2":
			// 万
			unit = ResourceUtil.getString("listview.top.statistics.show.num.unit.tenThousand", "sys-modeling-base");
			break;
		case "3":
			// 百万
			unit = ResourceUtil.getString("listview.top.statistics.show.num.unit.million", "sys-modeling-base");
			break;
		case "4":
			// 亿
			unit = ResourceUtil.getString("listview.top.statistics.show.num.unit.hundredMillion", "sys-modeling-base");
			break;
		default:
			break;
		}

		return unit;
	}

	// 返回配置规则被任一数据满足的项
	public static List<Map<String, String>> getViewShowTabOrOpersStatisticsInfo(List<ModelingAppModelMainBase> listModelingAppModelMainBase, List<Map<String, String>> needCheckList,boolean isTabConfig) {

		// Keeps each tab or operation config whose rules at least one of the given rows satisfies,
		// in input order.
		List<Map<String,String>> checkResultList = new ArrayList<>(16);

		try {

			for (Map needCheckMap : needCheckList) {
				JSONObject fdConfigObject = null;
				// Tab configs keep their rules under fdConfig and operation configs under
				// fdJudgeConfig; an entry without one is skipped.
				if(isTabConfig) {
					fdConfigObject = JSONObject.parseObject(MapUtils.getString(needCheckMap,"fdConfig"),JSONObject.class);
				}else {
					fdConfigObject = JSONObject.parseObject(MapUtils.getString(needCheckMap,"fdJudgeConfig"),JSONObject.class);
				}
				if (fdConfigObject == null) {
					continue;
				}

				String whereType = MapUtils.getString(fdConfigObject,"whereType");

				JSONArray statisticsRules = (JSONArray) MapUtils.getObject(fdConfigObject,"statisticsRule");

				// Formula rules with empty scripts are removed first, so a config left with no
				// rules is skipped instead of matching every row.
				removeEmptyScriptValueDatas(statisticsRules);

				if (statisticsRules == null || statisticsRules.size() <= 0) {
					continue;
				}
				// A config counts as satisfied if any single row passes its rules.
				if (parsingStatisticsRule(whereType, statisticsRules, listModelingAppModelMainBase)) {
					checkResultList.add(needCheckMap);
				}
			}

			return checkResultList;

		} catch (Exception e) {
			// Any failure is logged and the configs matched so far are returned, so the caller
			// gets a partial list and no exception.
			logger.error("getViewShowOpersStatisticsInfo  error..{}",e.getMessage());
		}

		return checkResultList;
	}


	// 任一数据满足规则即返回true
	private static Boolean parsingStatisticsRule(String whereType,
												   JSONArray statisticsRules, List<ModelingAppModelMainBase> list) throws Exception {

		// Stops at the first row that passes; an empty row list yields false.
		for (ModelingAppModelMainBase modelingAppModelMainBase : list) {
			if (checkStatisticsRule(whereType, modelingAppModelMainBase, statisticsRules)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 过滤脚本Type，脚本内容为空脚本
	 * @param statisticsRules
	 */
	public static void removeEmptyScriptValueDatas(JSONArray statisticsRules) {
		// Changes the given array in place through its iterator, so callers and later checks see
		// the filtered rules. Repeated calls leave it unchanged.
		if (statisticsRules != null) {
			Iterator<Object> iterator = statisticsRules.iterator();
			while (iterator.hasNext()) {
				JSONObject statisticsRule = (JSONObject) iterator.next();
				String fieldValueType = statisticsRule.getString("fieldValueType");
				String script = statisticsRule.getString("fieldValue");
				// 判断fieldValueType为公式脚本，并且脚本内容为空的则去除
				if ("!{formula}".equals(fieldValueType) && StringUtils.isEmpty(script)) {
					// Only formula rules with an empty script are dropped; empty fixed values stay
					// and are compared as usual.
					iterator.remove();
				}
			}
		}
	}

	/**
	 * 操作规则判定
	 * @param whereType
	 * @param modelingAppModelMainBase
	 * @param statisticsRules
	 * @return
	 */
	public static boolean checkOperRule(String whereType, ModelingAppModelMainBase modelingAppModelMainBase, JSONArray statisticsRules) throws Exception {
		// Public entry to the same per-row check, so operation rules run through the AND/OR
		// evaluation and empty-script filtering used for statistics.
		return checkStatisticsRule(whereType,modelingAppModelMainBase,statisticsRules);
	}
}
