/*
 * Turns request criteria for dynamic properties into an HQL condition on the queried model. The
 * criteria entries whose key contains the _prop_. prefix are collected, and only the cached
 * templates that hold every named filter setting are kept. Each setting's filter bean then
 * produces a condition. Settings bound to a plain model property go straight into the HQLInfo. The
 * others are grouped per extension dictionary and rendered as native sub-selects inside
 * kmss_sql(...), with parameter values written into that text as literals, so the returned
 * fragment carries no parameters.
 */
package com.selnotix.kmss.sys.property.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.property.filter.FilterUtil;
import com.selnotix.kmss.sys.property.filter.ISysPropertyFilter;
import com.selnotix.kmss.sys.property.filter.hql.HQLFragment;
import com.selnotix.kmss.sys.property.filter.hql.HQLFragmentWithAlias;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.sys.property.service.spring.SysPropertyDictLoader;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.HibernateUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.hibernate.dialect.MySQLDialect;
import org.springframework.util.CollectionUtils;

/**
 * All members are static; being abstract, the class cannot be instantiated directly.
 */
public abstract class SysPropertyCriteriaUtil {

	/**
	 * Criteria keys are read as this prefix followed by a filter setting id, e.g. _prop_.abc
	 * selects setting abc.
	 */
	private static final String prefix = "_prop_.";

	public static String getPrefix() {
		return prefix;
	}

	/**
	 * 构建hql语句
	 * 
	 * @param cv
	 * @param hqlInfo
	 * @param template
	 * @param ids
	 * @throws Exception
	 */
	public static void buildHql(CriteriaValue cv, HQLInfo hqlInfo, SysPropertyTemplate template, List<String> ids) throws Exception {
		// Building the fragment can already change hqlInfo directly, through plain-property
		// conditions or an appended ' and 1=0 ', before the fragment itself is merged.
		HQLFragment hqlFragment = buildHQLInfoWithNoTemplate(cv, hqlInfo, template, ids);
		buildHQLFragment(hqlInfo, hqlFragment);
	}

	/**
	 * 按显示字段来过滤
	 * 
	 * @param cv
	 * @param hqlInfo
	 * @param sysPropertyTemplate
	 * @param sysPropertyTemplateIds
	 * @return
	 * @throws Exception
	 */
	protected static HQLFragment buildHQLInfoWithNoTemplate(CriteriaValue cv,
			HQLInfo hqlInfo, SysPropertyTemplate sysPropertyTemplate, List<String> sysPropertyTemplateIds) throws Exception {

		// Per-call caches keyed by extend file path + '_' + model name: dictMap holds loaded
		// dictionaries and hqlMap holds one aliased fragment per dictionary.
		Map<String, SysDictExtendModel> dictMap = new HashMap();
		Map<String, HQLFragmentWithAlias> hqlMap = new HashMap();
		List<SysPropertyCache.TemplateCache> tList = new ArrayList<>();

		// 先将传入的值加入到一个临时结构中
		List<String> settingIds = new ArrayList();
		List<String[]> valueArrays = new ArrayList<>();
		// Only keys containing the prefix are taken, and the setting id is everything after the
		// prefix's length, so the prefix is expected to lead the key. settingIds and valueArrays
		// stay index-aligned.
		Iterator<Map.Entry<String, String[]>> iterator = cv.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String[]> entry = iterator.next();
			String key = entry.getKey();
			if (key.indexOf(prefix) < 0) {
				continue;
			}
			String[] values = entry.getValue();
			// 设置ID
			settingIds.add(key.substring(prefix.length()));
			// 值
			valueArrays.add(values);
		}

		// The current template comes first; each extra id is added once, using List.contains to
		// skip repeats.
		List<SysPropertyCache.TemplateCache> tempList = new ArrayList<>();
		// 当前模板
		tempList.add(SysPropertyCacheUtil.getTemplateById(sysPropertyTemplate.getFdId()));
		// 模板合集
		if (sysPropertyTemplateIds != null) {
			for (int i = 0; i < sysPropertyTemplateIds.size(); i++) {
				SysPropertyCache.TemplateCache template = SysPropertyCacheUtil.getTemplateById(sysPropertyTemplateIds.get(i));
				// 去重
				if (!tempList.contains(template)) {
					tempList.add(template);
				}
			}
		}

		// 保证ids有对应的模板对应
		for (int i = 0; i < tempList.size(); i++) {
			SysPropertyCache.TemplateCache tCache = tempList.get(i);
			// A template is kept only if it contains every requested setting id for this model; if
			// none is kept, each template-bound setting later appends ' and 1=0 ', so nothing
			// matches.
			if (tCache.containAllFilterSettingIds(settingIds, hqlInfo.getModelName())) {
				tList.add(tCache);
			}
		}

		// 遍历临时结构
		for (int i = 0; i < settingIds.size(); i++) {
			// 属性值
			String[] selectVal = valueArrays.get(i);
			String settingId = settingIds.get(i);
			// Unknown setting ids are skipped; the filter bean is fetched by the name the setting
			// stores.
			SysPropertyCache.FilterSettingCache setting = SysPropertyCacheUtil.getFilterSettingById(settingId);
			if (setting != null) {
				ISysPropertyFilter filter = (ISysPropertyFilter) SpringBeanUtil.getBean(setting.getFilterBean());
				buildHQLInfoWithNoTemplate(hqlInfo, dictMap, hqlMap, selectVal, setting, filter, tList);
			}

		}

		// i counts the fragments kept so far. The first kept one opens 'modelTable.fdId in
		// (kmss_sql(' and later ones join with union all, giving e.g. t.fdId in (kmss_sql('
		// select fd_id from tableA a where ... union all select fd_id from tableB b where ...
		// ')).
		int i = 0;
		HQLFragment hqlFragment = new HQLFragment();
		Iterator<HQLFragmentWithAlias> iterator1 = hqlMap.values().iterator();
		String unionAll = null;
		StringBuffer hql = new StringBuffer("");
		while (iterator1.hasNext()) {
			HQLFragmentWithAlias hqlFragmentWithAlias = iterator1.next();
			// start marks where this fragment begins, so a dropped fragment can be cut off again,
			// together with the opening text when it was first.
			int start = hql.length();
			if (i == 0) {
				hql.append(ModelUtil.getModelTableName(hqlInfo.getModelName())).append(".fdId").append(" in ").append(
						"(kmss_sql('  ");
				unionAll = " ";

			} else {
				unionAll = " union all ";
			}
			String tableName = SysPropertyCacheUtil.getTableNameByEntityName(hqlFragmentWithAlias.getEntityName());
			hql.append(unionAll + "select " + " fd_id" + " from ").append(tableName + " ").append(
					hqlFragmentWithAlias.getEntityAlias());
			String where = "";
			// The alias fragment's join back to the main entity becomes 1=1, because the
			// sub-select is tied to the outer query only through the 'in'.
			String joinCondition = hqlFragmentWithAlias.getEntityAlias() + ".fdId" + " = " + hqlFragmentWithAlias.getMainAlias() + ".fdId";
			int index = hqlFragmentWithAlias.getWhereBlock().indexOf(joinCondition);
			if (index >= 0) {
				where = hqlFragmentWithAlias.getWhereBlock().replaceAll(joinCondition, " 1=1 ");
			} else {
				where = hqlFragmentWithAlias.getWhereBlock();
			}
			if (StringUtil.isNotNull(hqlFragmentWithAlias.getWhereBlock())) {
				// The where text is added only when the original block is non-empty; stripping
				// .fdId turns a reference such as a.fdDept.fdId into a.fdDept.
				hql.append(" where ").append(where.replaceAll(".fdId", ""));
			}

			// 参数中有空集合时忽略该片段
			boolean isIgnore = false;// 是否忽略
			// A fragment with an empty collection parameter is dropped, since paraToValue would
			// write nothing between its parentheses.
			if (!CollectionUtils.isEmpty(hqlFragmentWithAlias.getParameterList())) {
				List<HQLParameter> parameterList = hqlFragmentWithAlias.getParameterList();
				for (HQLParameter parameter : parameterList) {
					if (parameter.getValue() instanceof Collection) {
						if (CollectionUtils.isEmpty((Collection) parameter.getValue())) {
							isIgnore = true;
							break;
						}
					}
				}

			}
			if (!isIgnore) {
				// The stored block is rewritten after each kept fragment, so it always holds all
				// text kept so far.
				hqlFragment.setWhereBlock(hql.toString());
				hqlFragment.setParameters(hqlFragmentWithAlias.getParameterList());
				i++;
			} else {
				hql.setLength(start);
			}

		}
		// The kmss_sql string and both parentheses are closed only when at least one fragment was
		// kept.
		if (i > 0) {
			String closed = (hqlFragment.getWhereBlock() + "   '))");
			hqlFragment.setWhereBlock(closed);
		}
		List<HQLParameter> list = hqlFragment.getParameterList();
		String whereBlock = hqlFragment.getWhereBlock();

		// Each :name placeholder is replaced with literal text from paraToValue, e.g. 5L becomes 5
		// and the string x becomes ${x}$, so the native text carries its values inline.
		for (HQLParameter para : list) {
			whereBlock = whereBlock.replaceAll(":" + para.getName(), paraToValue(para.getValue()));
		}
		hqlFragment.setWhereBlock(whereBlock);

		// The parameter list is empty because all values are now inline.
		return new HQLFragment(hqlFragment.getJoinBlock(), hqlFragment.getWhereBlock(),new ArrayList());

	}

	/**
	 * A setting that names a model property filters the main table and is merged into hqlInfo at
	 * once. Otherwise, for each template whose dictionary has the definition's structure name, the
	 * filter's condition is ANDed into that dictionary's aliased fragment in hqlMap.
	 */
	protected static void buildHQLInfoWithNoTemplate(HQLInfo hqlInfo, Map<String, SysDictExtendModel> dictMap,
			Map<String, HQLFragmentWithAlias> hqlMap, String[] vals,
			SysPropertyCache.FilterSettingCache sysPropertyFilterSetting, ISysPropertyFilter filter,
			List<SysPropertyCache.TemplateCache> templateList) throws Exception {
		String key = null;
		HQLFragment hqlFragment;
		if (StringUtil.isNotNull(sysPropertyFilterSetting.getPropertyName())) {
			String propertyName = ModelUtil.getModelTableName(hqlInfo.getModelName()) + "." + sysPropertyFilterSetting
					.getPropertyName();
			hqlFragment = buildCommonProperty(filter, null, propertyName, vals);
			buildHQLFragment(hqlInfo, hqlFragment);
		} else {

			SysPropertyCache.DefineCache sysPropertyDefine = SysPropertyCacheUtil.getDefineById(sysPropertyFilterSetting
					.getDefineId());

			if (!templateList.isEmpty()) {
				for (int j = 0; j < templateList.size(); j++) {
					SysPropertyCache.TemplateCache sysPropertyTemplate = templateList.get(j);

					SysDictExtendModel dictModel = null;
					// Templates with the same extend file path and model share one key, and so
					// share one loaded dictionary and one fragment.
					key = sysPropertyTemplate.getExtendFilePath() + "_" + sysPropertyTemplate.getModelName();
					if (dictMap.containsKey(key)) {
						dictModel = dictMap.get(key);
					} else {
						SysPropertyDictLoader sysPropertyDictLoader = (SysPropertyDictLoader) SpringBeanUtil.getBean("sysPropertyDictLoader");
						dictModel = (SysDictExtendModel) sysPropertyDictLoader.loadDict(sysPropertyTemplate
								.getExtendFilePath(), sysPropertyTemplate.getModelName());
						dictMap.put(key, dictModel);
					}

					Map propertyMap = dictModel.getPropertyMap();
					if (propertyMap.containsKey(sysPropertyDefine.getStructureName())) {
						HQLFragmentWithAlias hqlFragmentWithAlias = null;
						if (hqlMap.containsKey(key)) {
							hqlFragmentWithAlias = hqlMap.get(key);
						} else {
							// A new alias fragment is created only when this dictionary has none
							// yet; either way it is stored back below.
							hqlFragmentWithAlias = FilterUtil.buildHQLFragmentWithAlias(dictModel);
						}

						String propertyName = hqlFragmentWithAlias.getEntityAlias() + "." + sysPropertyDefine.getStructureName();

						// Several selected values reach the filter as one ';'-joined string, e.g.
						// {a, b} becomes a;b.
						String valueText = arr2Str(vals, ";");
						hqlFragment = filter.doResultFilter(dictModel, propertyName, valueText);
						buildFragment(hqlFragmentWithAlias, hqlFragment);

						hqlMap.put(key, hqlFragmentWithAlias);
					}
				}
			} else {
				// With no template left, the always-false 1=0 is appended so the query returns no
				// rows.
				String s = hqlInfo.getWhereBlock() + " and 1=0 ";
				hqlInfo.setWhereBlock(s);
			}
		}
	}

	/**
	 * Null fragments are ignored. A join block is added only when the existing text does not
	 * already contain it. Where blocks are linked with ' and ', and the fragment's parameters are
	 * passed on to hqlInfo.
	 */
	protected static void buildHQLFragment(HQLInfo hqlInfo, HQLFragment hqlFragment) {
		if (hqlFragment == null) {
			return;
		}
		if (hqlFragment.getJoinBlock() != null) {
			if (StringUtil.isNull(hqlInfo.getJoinBlock())) {
				hqlInfo.setJoinBlock(hqlFragment.getJoinBlock());
			} else {
				if (hqlInfo.getJoinBlock().indexOf(hqlFragment.getJoinBlock()) < 0) {
					hqlInfo.setJoinBlock(hqlInfo.getJoinBlock() + hqlFragment.getJoinBlock());
				}
			}
		}

		hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", hqlFragment.getWhereBlock()));
		hqlInfo.setParameter(hqlFragment.getParameterList());
	}

	protected static HQLFragment buildCommonProperty(ISysPropertyFilter filter,
			SysDictModel sysDictModel, String propertyName, String[] vals)
			throws Exception {
        String valueText = arr2Str(vals, ";");
        return filter.doResultFilter(sysDictModel, propertyName, valueText);
	}

	/**
	 * The separator goes only between items, e.g. {a, b, c} with ';' gives a;b;c; an empty array
	 * gives an empty string.
	 */
	protected static String arr2Str(String[] arr, String split) {
		String str = "";
		for (int i = 0; i < arr.length; i++) {
			str += i == 0 ? arr[i] : split + arr[i];
		}
        return str;
	}

	/**
	 * 字符串参数值写成替换用的文本${值}$：值中的单引号写成两个，MySQL的字符串中反斜杠是转义符，也写成两个
	 */
	public static String textToValue(String value) {
		// Under MySQL each backslash is doubled inside the literal. Matcher.quoteReplacement and
		// the escaped dollar signs make the result a safe replaceAll replacement, so the query
		// receives ${value}$ as is, e.g. it's becomes ${it''s}$.
		String backslash = HibernateUtil.getDialect() instanceof MySQLDialect ? "\\\\" : "\\";
		return "\\${" + Matcher.quoteReplacement(value.replace("\\", backslash).replace("'", "''")) + "}\\$";
	}

	/**
	 * Strings go through textToValue, and Long, Double and Integer through String.valueOf. A List
	 * becomes its items converted the same way and joined with commas, e.g. [1L, x] gives 1,${x}$.
	 * List items of other types become empty text, and any other value type yields an empty
	 * string.
	 */
	public static String paraToValue(Object paraValue) throws Exception {
		if (paraValue instanceof String) {
			return textToValue((String) paraValue);
		}
		if (paraValue instanceof Long) {
			return String.valueOf((Long) paraValue);
		}
		if (paraValue instanceof Double) {
			return String.valueOf((Double) paraValue);
		}
		if (paraValue instanceof Integer) {
			return String.valueOf((Integer) paraValue);
		}
		if (paraValue instanceof List) {
			StringBuffer sb = new StringBuffer("");
			List valueList = (List) paraValue;
			for (int j = 0; j < valueList.size(); j++) {
				String str = "";
				Object item = valueList.get(j);
				if(item instanceof Double) {
					str = String.valueOf((Double) item);
				}
				if(item instanceof Long) {
					 str = String.valueOf((Long) item);
				}
				if(item instanceof Integer) {
					 str = String.valueOf((Integer) item);
				}
				if(item instanceof String) {
					str = textToValue((String) item);
				}
				
				if (j == valueList.size() - 1) {
					sb.append(str);
				} else {
					sb.append(str + ",");
				}

			}
			return sb.toString();
		}
		return "";
	}

	/**
	 * Same merge as buildHQLFragment, but into a per-dictionary aliased fragment instead of the
	 * HQLInfo.
	 */
	protected static void buildFragment(HQLFragmentWithAlias hqlFragmentWithAlias, HQLFragment hqlFragment) {
		if (hqlFragment == null) {
			return;
		}
		if (hqlFragment.getJoinBlock() != null) {
			if (StringUtil.isNull(hqlFragmentWithAlias.getJoinBlock())) {
				hqlFragmentWithAlias.setJoinBlock(hqlFragment.getJoinBlock());
			} else {
				if (hqlFragmentWithAlias.getJoinBlock().indexOf(hqlFragment.getJoinBlock()) < 0) {
					hqlFragmentWithAlias.setJoinBlock(hqlFragmentWithAlias.getJoinBlock() + hqlFragment.getJoinBlock());
				}
			}
		}

		hqlFragmentWithAlias.setWhereBlock(StringUtil.linkString(hqlFragmentWithAlias.getWhereBlock(), " and ", hqlFragment.getWhereBlock()));
		hqlFragmentWithAlias.setParameters(hqlFragment.getParameterList());
	}

}
