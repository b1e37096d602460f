/*
 * Turns the search-form request parameters into an HQL where clause and named parameters on an
 * HQLInfo. buildHQLInfo walks the search condition's entries in order and reads each entry's
 * request parameters, which are keyed by the entry's position. It hands each entry with input to
 * buildHQL, which picks a branch by the property's enum settings and type and appends one clause.
 * A running index is threaded through every call so that named parameters para_N stay distinct
 * across entries. formatPropertyWithJoin supplies the property path and any extra entity and join
 * condition, and getOracleSQLIn splits long IN lists into chunks of at most 1000 that are or-ed
 * together.
 */
package com.selnotix.kmss.sys.xform.maindata.service.bean.xform;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.search.web.SearchConditionEntry;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Static helpers only with no fields, so the HQLInfo and the StringBuilder passed in carry all
 * results between calls.
 */
public class SearchHQLUtil {

	/**
	 * 根据属性生成关联的查询语句
	 * 
	 * @param property
	 * @param searchCondition
	 * @return
	 */
	private static String[] formatPropertyWithJoin(
			SysDictCommonProperty property, SearchCondition searchCondition) {
		// For extended properties the result has three parts: the property path, extra from-clause
		// text starting with ", ", and the join condition. Other properties go through HQLUtil
		// instead.
		if (property instanceof SysDictExtendProperty) {
			String[] rtnVal = new String[] { "", "", "" };
			String propertyName = property.getName();
			SysDictExtendModel dictModel = (SysDictExtendModel) searchCondition
					.getSysDictModel();
			// The property sits directly on the main extended model, so its entity is joined
			// one-to-one with the main row.
			if (dictModel.getPropertyList().contains(property)) {
				String subField = dictModel.getEntityName();
				// The alias is the entity name from its last underscore onward, underscore
				// included. For example, entity "x_abc" gives alias "_abc" and path "_abc.fdName".
				// A name with no underscore makes lastIndexOf return -1, and substring then
				// throws.
				subField = subField.substring(subField.lastIndexOf("_"));
				rtnVal[0] += subField + "." + propertyName;
				rtnVal[1] += ", " + dictModel.getEntityName() + " "
						+ subField;
				// The alias row is tied to the main model row by equal fdId, using ModelUtil's
				// table name for the main model as its alias.
				rtnVal[2] += subField + ".fdId = "
						+ ModelUtil.getModelTableName(dictModel
								.getModelName()) + ".fdId";
			} else {
				// Otherwise the sub-table properties are searched for the one whose element model
				// owns the property, and the first match wins. If nothing matches, all three parts
				// stay empty strings.
				List<?> ps = dictModel.getPropertyList();
				for (int si = 0; si < ps.size(); si++) {
					SysDictCommonProperty p = (SysDictCommonProperty) ps
							.get(si);
					if (p instanceof SysDictExtendSubTableProperty) {
						SysDictExtendSubTableProperty subProperty = (SysDictExtendSubTableProperty) p;
						SysDictExtendModel subDictModel = subProperty
								.getElementDictExtendModel();
						if (subDictModel.getPropertyList().contains(property)) {
							String subField = subDictModel.getEntityName();
							subField = subField.substring(subField
									.lastIndexOf("_"));
							rtnVal[0] += subField + "." + propertyName;
							rtnVal[1] += ", " + subDictModel.getEntityName()
									+ " " + subField;
							// Sub-table rows point at the main row through fdParent, so many rows
							// can match one main record.
							rtnVal[2] += subField
									+ ".fdParent.fdId = "
									+ ModelUtil.getModelTableName(dictModel
											.getModelName()) + ".fdId";
							break;
						}
					}
				}
			}
			return rtnVal;
		}
		return HQLUtil.formatPropertyWithJoin(searchCondition.getModelName(),
				property.getName());
	}

	/**
	 * Keeps any existing where block in parentheses, so its own or-terms stay grouped, and
	 * and-joins one clause per filled-in entry before writing the result back.
	 */
	public static void buildHQLInfo(IBaseService service,RequestContext request,
			HQLInfo hqlInfo,
			SearchCondition searchCondition) throws Exception {
		String whereBlock = hqlInfo.getWhereBlock();
		StringBuilder whereBuffer = new StringBuilder();
		int index = 0;
		if (!StringUtil.isNull(whereBlock)) {
			whereBuffer.append('(');
			whereBuffer.append(whereBlock);
			whereBuffer.append(')');
		} else {
			// With no earlier block, "1=1" lets every later clause start uniformly with " and ".
			whereBuffer.append("1=1");
		}
		List entries = searchCondition.getEntries();
		for (int i = 0; i < entries.size(); i++) {
			// Parameter names carry the entry position. For example, the third entry reads v0_2,
			// v1_2, v2_2, t1_2, vv_2 and opr_2. Several v0 values are joined with ";" into one
			// string.
			String[] v0s = request.getParameterValues("v0_" + i);
			String para0 = v0s==null?null:v0s.length>0?StringUtil.join(v0s, ";"):v0s[0];
			String para1 = request.getParameter("v1_" + i);
			String para2 = request.getParameter("v2_" + i);
			String para3 = request.getParameter("t1_" + i);
			String parav = request.getParameter("vv_" + i);
			// A missing operator means "=", and any value other than "=" becomes "like". For
			// example, "like" and ">" both become like.
			String opr = request.getParameter("opr_" + i);
			if (StringUtil.isNull(opr)) {
				opr = "=";
			} else if (!"=".equals(opr.trim())) {
				opr = "like";
			} else {
				opr = "=";
			}
			if (StringUtil.isNotNull(para0)) {
				para0 = para0.trim();
			}
			// An entry is skipped when v0, v1 and v2 are empty and vv is absent. An empty vv still
			// counts as given.
			if (StringUtil.isNull(para0) && StringUtil.isNull(para1)
					&& StringUtil.isNull(para2) && parav == null) {
				continue;
			}
			SysDictCommonProperty property = ((SearchConditionEntry) entries
					.get(i)).getProperty();
			// The returned index is carried into the next entry so parameter names never repeat.
			index = buildHQL(service,request, hqlInfo, searchCondition, index,
					whereBuffer, para0, para1, para2, para3, parav, property,
					opr);
		}
		hqlInfo.setWhereBlock(whereBuffer.toString());
	}

	/**
	 * Appends one clause for a single entry and returns the next free parameter index.
	 */
	private static int buildHQL(IBaseService service,RequestContext request, HQLInfo hqlInfo,
			SearchCondition searchCondition, int index,
			StringBuilder whereBuffer, String para0, String para1,
			String para2, String para3, String parav,
			SysDictCommonProperty property, String opr) throws Exception {
		// Same emptiness test as the caller; the index comes back unchanged when nothing was
		// entered.
		if (StringUtil.isNull(para0) && StringUtil.isNull(para1)
				&& StringUtil.isNull(para2) && parav == null) {
			return index;
		}
		// 如果类型是字符类型，那么只关注查询全等还是模糊
		String type = property.getType();
		// Join parts are computed before branching so that every branch shares the join handling
		// at the end.
		String[] rtnValues = formatPropertyWithJoin(property, searchCondition);
		String propertyName = rtnValues[0];
		// 查询空值
		if ("1".equals(parav)) {
			if (type.equals("String")
					|| type.equals("RTF")) {
				whereBuffer.append(" and (" + propertyName + " is null or "
						+ propertyName + " = '')");
			} else {
				whereBuffer.append(" and " + propertyName + " is null");
			}
		}
		// ---- 枚举类型
		else if (StringUtil.isNotNull(property.getEnumValues())) {
			if (type.equals("String")
					|| type.equals("RTF")) {
				if (StringUtil.isNotNull(para0)) {
					// Stored values may be ";"-separated lists, so each selected id is matched
					// four ways: alone, first, middle and last. With "=" and id a, the values are
					// a, a;, ;a; and ;a. With like they are a, a;%, %;a;% and %;a. Each id uses
					// four indexes.
					String[] ids = ArrayUtil.toStringArray(para0.split(";"));
					whereBuffer.append(" and (");
					for (int i = 0; i < ids.length; i++) {
						whereBuffer.append(propertyName + " " + opr
								+ " :para_" + index);
						hqlInfo.setParameter("para_" + index, ids[i]);
						index++;
						whereBuffer.append(" or " + propertyName + " " + opr
								+ " :para_" + index);
						if("=".equals(opr))
						{
							hqlInfo.setParameter("para_" + index, ids[i] + ";");
						}else
						{
							hqlInfo.setParameter("para_" + index, ids[i] + ";%");
						}
						
						index++;
						whereBuffer.append(" or " + propertyName + " " + opr
								+ " :para_" + index);
						if("=".equals(opr))
						{
							hqlInfo.setParameter("para_" + index, ";" + ids[i]
									+ ";");
						}else
						{
							hqlInfo.setParameter("para_" + index, "%;" + ids[i]
									+ ";%");
						}
						index++;
						whereBuffer.append(" or " + propertyName + " " + opr
								+ " :para_" + index);
						if("=".equals(opr))
						{
							hqlInfo.setParameter("para_" + index, ";" + ids[i]);
						}else
						{
							hqlInfo.setParameter("para_" + index, "%;" + ids[i]);
						}
						// Each id's four alternatives join the next id's alternatives with or
						// inside one parenthesized group.
						if (i < ids.length - 1) {
							whereBuffer.append(" or ");
						}
						index++;
					}
					whereBuffer.append(")");
					// The index advances once more after the group closes, so one parameter number
					// is left unused.
					index++;
				}
			} else {
				// Non-string enum values are inlined as literals. For example, "1;2" becomes "1,2"
				// and the clause "p in (1,2)".
				para0 = toNumberList(para0.replaceAll(";", ","));
				List<String> result = getOracleSQLIn(para0);
				StringBuilder in_str = new StringBuilder();
				for (int i = 0; i < result.size(); i++) {
					if (i > 0) {
						in_str.append(" or ");
					}
					in_str.append(propertyName).append(" in (")
							.append(result.get(i)).append(")");
				}
				whereBuffer.append(" and (").append(in_str).append(")");
			}
		}
		// --- Enum类型
		else if (StringUtil.isNotNull(property.getEnumType())) {
			if (type.equals("String")
					|| type.equals("RTF")) {
				// String enum-type values are quoted inline after single quotes are doubled. For
				// example, a;b becomes 'a','b'.
				para0 = para0.replaceAll("'", "''");
				para0 = para0.replaceAll(";", "','");
				para0 = "'" + para0 + "'";
				List<String> result = getOracleSQLIn(para0);
				StringBuilder in_str = new StringBuilder();
				for (int i = 0; i < result.size(); i++) {
					if (i > 0) {
						in_str.append(" or ");
					}
					in_str.append(propertyName).append(" in (")
							.append(result.get(i)).append(")");
				}
				whereBuffer.append(" and (").append(in_str).append(")");
			} else {
				para0 = toNumberList(para0.replaceAll(";", ","));
				List<String> result = getOracleSQLIn(para0);
				StringBuilder in_str = new StringBuilder();
				for (int i = 0; i < result.size(); i++) {
					if (i > 0) {
						in_str.append(" or ");
					}
					in_str.append(propertyName).append(" in (")
							.append(result.get(i)).append(")");
				}
				whereBuffer.append(" and (").append(in_str).append(")");
			}
		} else if (type.equals("String")
				|| type.equals("RTF")) {
			String propertyName_lang = null;

			// When languages are on and the property supports them, a language-specific column is
			// also searched.
			if (SysLangUtil.isLangEnabled() && property.isLangSupport()) {
				propertyName_lang = SysLangUtil
						.getLangFieldName(propertyName);
				// A language column name equal to the base name means there is no separate column,
				// so no extra or-term is added.
				if (propertyName.equals(propertyName_lang)) {
					propertyName_lang = null;
				}
			}
			String where_lang = "";

			// String is compared case-insensitively by upper-casing both the column and the value;
			// RTF is compared as given.
			if (type.equals("String")) {
				if (StringUtil.isNotNull(propertyName_lang)) {
					// The language alternative reuses the same :para_ index, so one bound value
					// serves both columns.
					where_lang = " or UPPER(" + propertyName_lang + ") " + opr
							+ " :para_" + index;
				}
				whereBuffer.append(" and (UPPER(" + propertyName + ") " + opr
						+ " :para_" + index + where_lang + ")");
				if ("=".equals(opr)) {
					hqlInfo.setParameter("para_" + index,
							new StringBuilder().append(para0.toUpperCase())
									.toString());
				} else {
					// For like, the value is wrapped in percent signs. For example, "ab" becomes
					// "%AB%".
					hqlInfo.setParameter("para_" + index,
							new StringBuilder("%").append(para0.toUpperCase())
									.append("%").toString());
				}
			} else {
				if (StringUtil.isNotNull(propertyName_lang)) {
					where_lang = " or " + propertyName_lang + " " + opr
							+ " :para_" + index;
				}
				whereBuffer.append(" and (" + propertyName + " " + opr
						+ " :para_" + index + where_lang + ")");
				if ("=".equals(opr)) {
					hqlInfo.setParameter("para_" + index,
							new StringBuilder().append(para0).toString());
				} else {
					hqlInfo.setParameter("para_" + index,
							new StringBuilder("%").append(para0).append("%")
									.toString());
				}
			}
			index++;
		} else if (type.equals("Integer")
				|| type.equals("Long")
				|| type.equals("Double")
				|| type.equals("BigDecimal")) {
			// v0 carries the comparison code, and the bounds are normalized through BigDecimal and
			// inlined as plain literals. For example, "1e3" becomes "1000". Text that does not
			// parse throws NumberFormatException.
			para1 = toNumberLiteral(para1);
			para2 = toNumberLiteral(para2);
			whereBuffer.append(" and "
					+ getLogicExpression(propertyName, para0, para1, para2));
		} else if (type.equals("Date")
				|| type.equals("Time")) {
			// Date and Time bind the first value as a date parameter parsed with the request
			// locale.
			Date d1 = DateUtil.convertStringToDate(para1, "date",
					request.getLocale());
			hqlInfo.setParameter("para_" + index, d1);
			para1 = ":para_" + index;
			if ("eq".equals(para0)) {
				String paraEnd = "para_" + index + "_end";
				String pEnd = ":" + paraEnd;
				Calendar d1End = Calendar.getInstance();
				d1End.setTime(d1);
				// eq covers the whole day: the range runs from the parsed date to 23 hours, 59
				// minutes and 59 seconds later.
				d1End.add(Calendar.HOUR, 23);
				d1End.add(Calendar.MINUTE, 59);
				d1End.add(Calendar.SECOND, 59);
				hqlInfo.setParameter(paraEnd, d1End.getTime());
				whereBuffer.append(" and " + propertyName + ">=" + para1
						+ " and " + propertyName + "<=" + pEnd);
				index++;
			} else {
				// Other codes consume the index for the first value, and the second value is bound
				// only when given, as the bt upper bound.
				index++;
				if (!StringUtil.isNull(para2)) {
					Date d2 = DateUtil.convertStringToDate(para2, "date",
							request.getLocale());
					hqlInfo.setParameter("para_" + index, d2);
					para2 = ":para_" + index;
					index++;
				}
				whereBuffer
				.append(" and "
						+ getLogicExpression(propertyName, para0, para1, para2));
			}
		} else if (type.equals("DateTime")) {
			// DateTime computes an end-of-day value from the first date up front, for the branches
			// below.
			Date d = DateUtil.convertStringToDate(para1, "date",
					request.getLocale());
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			c.add(Calendar.HOUR, 23);
			c.add(Calendar.MINUTE, 59);
			c.add(Calendar.SECOND, 59);
			// gt and le compare against end of day, so "gt D" excludes all of day D and "le D"
			// includes all of it. The other codes use the start of the day.
			if (para0.equals("gt") || para0.equals("le")) {
				hqlInfo.setParameter("para_" + index, c.getTime());
				para1 = ":para_" + index;
				index++;
			} else {
				hqlInfo.setParameter("para_" + index, d);
				para1 = ":para_" + index;
				index++;
			}
			// A second value is also moved to end of day, so a bt range includes the whole last
			// day.
			if (!StringUtil.isNull(para2)) {
				Date d2 = DateUtil.convertStringToDate(para2, "date",
						request.getLocale());
				Calendar c2 = Calendar.getInstance();
				c2.setTime(d2);
				c2.add(Calendar.HOUR, 23);
				c2.add(Calendar.MINUTE, 59);
				c2.add(Calendar.SECOND, 59);
				hqlInfo.setParameter("para_" + index, c2.getTime());
				para2 = ":para_" + index;
				index++;
			} else {
				// eq without a second value turns into bt between the start and end of the same
				// day.
				if (para0.equals("eq")) {
					para0 = "bt";
					hqlInfo.setParameter("para_" + index, c.getTime());
					para2 = ":para_" + index;
					index++;
				}
			}
			whereBuffer.append(" and "
					+ getLogicExpression(propertyName, para0, para1, para2));
		} else {
			// Other types are references. v0 holds ids or hierarchy values, v1 holds display text,
			// and v2 holds ids expanded by hierarchy.
			if (!StringUtil.isNull(para0)) {
				// 判断输入内容是否是part,保证单个selectBuilder或在一起
				int length = para0.split(";").length;
				// 转义单引号，防止拼接语句被注入
				para0 = para0.replaceAll("'", "''");
				// Boolean.valueOf gives false unless t1 is "true", and false means matching by
				// fdId in a quoted inline list.
				if (!Boolean.valueOf(para3)) {
					para0 = para0.replaceAll(";", "','");
					para0 = "'" + para0 + "'";
					List<String> result = getOracleSQLIn(para0);
					StringBuilder in_str = new StringBuilder();
					for (int i = 0; i < result.size(); i++) {
						if (i > 0) {
							in_str.append(" or ");
						}
						in_str.append(propertyName).append(".fdId")
								.append(" in (").append(result.get(i))
								.append(")");
					}
					whereBuffer.append(" and (").append(in_str).append(")");
				} else {
					int i = propertyName.indexOf(".");
					// For dotted paths to non-SysOrg types, hierarchy matching uses the alias
					// before the first dot instead of the full path.
					if (i > 0 && type.indexOf("com.selnotix.kmss.sys.organization.model.SysOrg") == -1) {

						String modelName = propertyName.substring(0, i);
						// Several values are or-ed in one group: the first term opens "(" and the
						// last closes it. With one value there is a single term and no
						// parentheses.
						if (length > 1) {
							String[] a = para0.split(";");
							for (int m = 0; m < length; m++) {
								if (m == 0) {
									whereBuffer.append(" and (" + modelName
											+ ".fdHierarchyId" + " like " + "'%"
											+ a[m] + "%'");
								} else if (m != 0 && m != length - 1) {
									whereBuffer.append(" or " + modelName
											+ ".fdHierarchyId" + " like " + "'%"
											+ a[m] + "%'");
								} else if (m == length - 1) {
									whereBuffer.append(" or " + modelName
											+ ".fdHierarchyId" + " like " + "'%"
											+ a[m] + "%')");
								}
							}
						} else {
							whereBuffer.append(" and " + modelName
									+ ".fdHierarchyId" + " like " + "'%"
									+ para0 + "%'");
						}
					} else {
						if (length > 1) {
							String[] b = para0.split(";");
							for (int n = 0; n < length; n++) {
								if (n == 0) {
									whereBuffer.append(" and ("
											+ propertyName
											+ ".fdHierarchyId"
											+ " like " + "'%" + b[n]
											+ "%'");
								} else if (n != 0 && n != length - 1) {
									whereBuffer.append(" or "
											+ propertyName
											+ ".fdHierarchyId"
											+ " like " + "'%" + b[n]
											+ "%'");
								} else if (n == length - 1) {
									whereBuffer.append(" or "
											+ propertyName
											+ ".fdHierarchyId"
											+ " like "
											+ "'%" + b[n] + "%')");
								}
							}
						} else {
							whereBuffer.append(" and " + propertyName
									+ ".fdHierarchyId" + " like " + "'%"
									+ para0 + "%'");
						}
					}
				}
			} else if (!StringUtil.isNull(para1)) {
				// Display text is matched against the referenced model's display property,
				// upper-cased, with the same like/= handling as plain strings.
				SysDictModel dictModel = SysDataDict.getInstance().getModel(
						type);
				String displayProperty = dictModel.getDisplayProperty();
				String where_lang = "";
				String displayProperty_lang = null;
				if (SysLangUtil.isLangEnabled()) {
					if (dictModel.getPropertyMap()
							.get(displayProperty).isLangSupport()) {
						displayProperty_lang = SysLangUtil
								.getLangFieldName(displayProperty);
						if (!displayProperty.equals(displayProperty_lang)) {
							where_lang = " or " + "UPPER("
									+ propertyName + "."
									+ displayProperty_lang + ") " + opr
									+ " :para_" + index;
						}
					}
				}
				whereBuffer.append(" and (UPPER(" + propertyName + "."
						+ displayProperty + ") " + opr + " :para_" + index
						+ where_lang + ")");
				if ("=".equals(opr)) {
					hqlInfo.setParameter("para_" + index,
							new StringBuilder().append(para1.toUpperCase())
									.toString());
				} else {
					hqlInfo.setParameter("para_" + index,
							new StringBuilder("%").append(para1.toUpperCase())
									.append("%").toString());
				}
				index++;
			} else if (!StringUtil.isNull(para2)) {
				// Each id is loaded and its fdHierarchyId is collected, keeping the shorter of any
				// prefix pair. For example, after x1x2x, adding x1x replaces it, and adding x1x3x
				// afterwards is dropped as already covered.
				String[] ids = ArrayUtil.toStringArray(para2.split(";"));
				List hidList = new ArrayList();
				for (int j = 0; j < ids.length; j++) {
					Object ele = service.findByPrimaryKey(ids[j], type, true);
					String hid = (String) PropertyUtils.getProperty(ele,
							"fdHierarchyId");
					boolean isInList = false;
					for (int k = 0, len = hidList.size(); k < len; k++) {
						String hid2 = (String) hidList.get(k);
						if (hid.startsWith(hid2)) {
							isInList = true;
							break;
						} else if (hid2.startsWith(hid)) {
							hidList.set(k, hid);
							isInList = true;
							break;
						}

					}
					if (!isInList) {
						hidList.add(hid);
					}
				}
				whereBuffer.append(" and (");
				for (int j = 0; j < hidList.size(); j++) {
					if (j > 0) {
						whereBuffer.append(" or ");
					}
					// Each kept hierarchy id is matched as a prefix, which also covers its
					// descendants.
					whereBuffer.append(propertyName + ".fdHierarchyId"
							+ " like '" + hidList.get(j) + "%'");
				}
				whereBuffer.append(")");
			}
		}
		// The join text is added only when absent from the join block. When it is already present,
		// its condition is not appended again either.
		if (!rtnValues[1].equals("")) {
			if (StringUtil.isNull(hqlInfo.getJoinBlock())) {
				hqlInfo.setJoinBlock(rtnValues[1]);
				if (rtnValues.length > 2) {
					whereBuffer.append(" and ").append(rtnValues[2]).append(" ");
				}
			} else {
				if (hqlInfo.getJoinBlock().indexOf(rtnValues[1]) < 0) {
					hqlInfo.setJoinBlock(hqlInfo.getJoinBlock()
							+ rtnValues[1]);
					if (rtnValues.length > 2) {
						whereBuffer.append(" and ").append(rtnValues[2])
								.append(" ");
					}
				}
			}
		}
		return index;
	}

	/**
	 * Null or empty input is returned unchanged. Otherwise the trimmed text becomes a plain
	 * decimal; for example, "1E+2" becomes "100" and " 2.50 " becomes "2.50".
	 */
	private static String toNumberLiteral(String value) {
		if (StringUtil.isNull(value)) {
			return value;
		}
		return new BigDecimal(value.trim()).toPlainString();
	}

	/**
	 * Items equal to true or false, ignoring case, pass through trimmed, and the rest are
	 * normalized. For example, "1, true,2e1" becomes "1,true,20".
	 */
	private static String toNumberList(String value) {
		String[] items = value.split(",");
		for (int i = 0; i < items.length; i++) {
			String item = items[i].trim();
			items[i] = "true".equalsIgnoreCase(item)
					|| "false".equalsIgnoreCase(item) ? item
					: toNumberLiteral(item);
		}
		return StringUtil.join(items, ",");
	}

	/**
	 * type is the comparison code, and value1 and value2 are already literals or placeholders. Any
	 * unknown code returns null.
	 */
	private static String getLogicExpression(String property, String type,
			String value1, String value2) {
		if (type.equals("eq")) {
			return property + "=" + value1; //$NON-NLS-1$//$NON-NLS-2$
		} else if (type.equals("gt")) { //$NON-NLS-1$
			return property + ">" + value1; //$NON-NLS-1$
		} else if (type.equals("lt")) { //$NON-NLS-1$
			return property + "<" + value1; //$NON-NLS-1$
		} else if (type.equals("ge")) { //$NON-NLS-1$
			return property + ">=" + value1; //$NON-NLS-1$
		} else if (type.equals("le")) { //$NON-NLS-1$
			return property + "<=" + value1; //$NON-NLS-1$
		} else if (type.equals("bt")) { //$NON-NLS-1$
			return property + ">=" + value1 + " and " + property //$NON-NLS-1$ //$NON-NLS-2$
					+ "<=" + value2; //$NON-NLS-1$
		} else {
			return null;
		}
	}

	/**
	 * 拆分ORACLE 单条SQL关键字IN个数为1000条限制的SQL语句
	 * 
	 * @param para
	 *            以逗号分隔的值
	 * @return
	 */
	private static List<String> getOracleSQLIn(String para) {

		// Splits on commas. Up to 1000 items return the input as a single element; null input
		// returns null.
		List<String> result = new ArrayList<String>();
		// 如果 ids 数组的长度大于这个常量，就分次进行查询
		int count = 1000;
		if (para == null) {
			return null;
		}
		List<String> parasList = new ArrayList<String>();
		String[] paras = para.split(",");
		if (paras.length <= count) {
			parasList.add(para);
			return parasList;
		} else {
			List<String> list = Arrays.asList(paras);
			int len = list.size();
			// The chunk count is the ceiling of len / 1000. For example, 2500 items give 3 chunks:
			// 0–999, 1000–1999 and 2000–2499.
			int size = len % count;

			if (size == 0) {
				size = len / count;

			} else {

				size = len / count + 1;
			}
			for (int i = 0; i < size; i++) {
				int fromIndex = i * count;
				int toIndex = Math.min(fromIndex + count, len);
				result.add((StringUtil.join(list.subList(fromIndex, toIndex),
						",")));
			}
		}
		return result;
	}

}
