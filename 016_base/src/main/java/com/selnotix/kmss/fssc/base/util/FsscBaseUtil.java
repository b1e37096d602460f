/*
 * Shared helpers for the expense-control base data. Request and list-query building is handed to
 * SysTokenUtil. Switch (parameter) records are looked up through the fsscBaseSwitchService bean.
 * Further helpers copy collections, filter budget items by company and check record status. Switch
 * records are plain property/value rows. getAccountsDate and getAccountAuth read numbered groups
 * of these rows through findSwitchGroup, which picks the group whose fdModelName list names the
 * given model.
 */
package com.selnotix.kmss.fssc.base.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.base.model.FsscBaseExpenseItem;
import com.selnotix.kmss.sys.authentication.token.server.util.SysTokenUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 费控基础数据的公共方法
 */
public class FsscBaseUtil {

	/**
	 * Model name set on each switch query in this class.
	 */
	private static final String SWITCH_MODEL = "com.selnotix.kmss.fssc.base.model.FsscBaseSwitch";

	/**
	 * 用请求中以 i. 开头的参数初始化模型
	 */
	public static void initModelFromRequest(IBaseModel model, RequestContext requestContext)
			throws Exception {
		SysTokenUtil.initModelFromRequest(model, requestContext);
	}

	/**
	 * 列表中日期属性的范围查询（请求参数 q.属性名）
	 */
	public static void buildHqlInfoDate(HQLInfo hqlInfo, HttpServletRequest request,
			Class<?> modelClass) throws Exception {
		SysTokenUtil.buildHqlInfoDate(hqlInfo, request, modelClass);
	}

	/**
	 * 按请求参数 fdModelName、fdModelId 限定所属模型
	 */
	public static void buildHqlInfoModel(HQLInfo hqlInfo, HttpServletRequest request) {
		SysTokenUtil.buildHqlInfoModel(hqlInfo, request);
	}

	private static IBaseService getSwitchService() {
		return (IBaseService) SpringBeanUtil.getBean("fsscBaseSwitchService");
	}

	/**
	 * 费控开关（参数设置）的值，未设置时为null
	 */
	public static String getSwitchValue(String key) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(SWITCH_MODEL);
		hqlInfo.setSelectBlock("fsscBaseSwitch.fdValue");
		hqlInfo.setWhereBlock("fsscBaseSwitch.fdProperty=:fdProperty");
		hqlInfo.setParameter("fdProperty", key);
		// No ordering is set, so when several rows share a property the query decides which value
		// comes back. The cast requires fdValue to be a string.
		List<?> values = getSwitchService().findList(hqlInfo);
		return values.isEmpty() ? null : (String) values.get(0);
	}

	/**
	 * 开关中按序号保存的明细（前缀.N.属性）里适用模块（fdModelName，分号分隔）含该模型的一组，没有时为null
	 */
	private static JSONObject findSwitchGroup(String prefix, String fdModelName) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(SWITCH_MODEL);
		hqlInfo.setSelectBlock("fsscBaseSwitch.fdProperty, fsscBaseSwitch.fdValue");
		hqlInfo.setWhereBlock("fsscBaseSwitch.fdProperty like :prefix");
		hqlInfo.setParameter("prefix", prefix + ".%");
		// Groups are kept in a TreeMap keyed by the index text, so they are tried in string order:
		// "10" comes before "2".
		Map<String, JSONObject> groups = new TreeMap<String, JSONObject>();
		for (Object row : getSwitchService().findList(hqlInfo)) {
			Object[] values = (Object[]) row;
			// Splits into at most three parts, so the property name keeps any further dots. For
			// example, "fdDetail.2.fdDate" gives group "2" and key "fdDate". Rows without both an
			// index and a name are skipped.
			String[] parts = ((String) values[0]).split("\\.", 3);
			if (parts.length < 3) {
				continue;
			}
			JSONObject group = groups.get(parts[1]);
			if (group == null) {
				group = new JSONObject();
				groups.put(parts[1], group);
			}
			// Null values are stored as empty strings.
			group.put(parts[2], values[1] == null ? "" : values[1]);
		}
		for (JSONObject group : groups.values()) {
			String models = group.optString("fdModelName");
			// A null or empty model name matches no group. The first group in index order wins if
			// its semicolon-separated fdModelName contains the model exactly. For example,
			// "a.Main;b.Main" matches b.Main but not b.
			if (StringUtil.isNotNull(fdModelName)
					&& Arrays.asList(models.split(";")).contains(fdModelName)) {
				return group;
			}
		}
		return null;
	}

	/**
	 * 关帐设置（开关明细fdDetail.N.*中适用于该模型的一组）：fdType（1关帐、0解帐）、fdDate（yyyy-MM-dd）、
	 * fdCompanyIds；没有时为空对象
	 */
	public static JSONObject getAccountsDate(String fdModelName) throws Exception {
		JSONObject group = findSwitchGroup("fdDetail", fdModelName);
		return group == null ? new JSONObject() : group;
	}

	/**
	 * 科目设置的公司范围（开关明细fdAccountAuth.N.*中适用于该模型的一组）：auth为true时只能选fdCompanyIds中的公司，
	 * 为false（fdAuthType为0）时排除这些公司；没有设置时不限制
	 */
	public static JSONObject getAccountAuth(String fdModelName) throws Exception {
		JSONObject result = new JSONObject();
		JSONObject group = findSwitchGroup("fdAccountAuth", fdModelName);
		// auth is false only when a group exists and its fdAuthType is exactly "0". With no group
		// the result is auth true and empty fdCompanyIds.
		result.put("auth", group == null || !"0".equals(group.optString("fdAuthType")));
		result.put("fdCompanyIds", group == null ? "" : group.optString("fdCompanyIds"));
		return result;
	}

	/**
	 * 把源对象的集合属性复制为目标对象的新集合
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void copyCollectionProperty(Object source, Object target, String property)
			throws Exception {
		Object value = PropertyUtils.getProperty(source, property);
		// A new ArrayList is set, so the target never shares the source's collection object,
		// though the elements are the same objects. A null source value becomes an empty list.
		PropertyUtils.setProperty(target, property,
				value == null ? new ArrayList() : new ArrayList((Collection) value));
	}

	/**
	 * 费用类型在成本中心所属公司下的预算科目ID（分号分隔）：预算科目不属于任何公司，或属于成本中心的公司
	 */
	public static String getBudgetItemIds(Object costCenter, FsscBaseExpenseItem expenseItem)
			throws Exception {
		if (expenseItem == null || ArrayUtil.isEmpty(expenseItem.getFdBudgetItems())) {
			return "";
		}
		// Without a cost center the company stays null, and every budget item is kept.
		Object company = costCenter == null ? null : PropertyUtils.getProperty(costCenter, "fdCompany");
		List<String> ids = new ArrayList<String>();
		for (Object budgetItem : expenseItem.getFdBudgetItems()) {
			// Items without a readable fdCompany property count as belonging to no company. For
			// example, cost center company X and items a (none), b (X) and c (Y) give the ids of a
			// and b joined as "a;b".
			Object itemCompany = PropertyUtils.isReadable(budgetItem, "fdCompany")
					? PropertyUtils.getProperty(budgetItem, "fdCompany") : null;
			if (itemCompany == null || company == null || itemCompany.equals(company)) {
				ids.add(((IBaseModel) budgetItem).getFdId());
			}
		}
		return StringUtil.join(ids, ";");
	}

	/**
	 * 所选记录中没有属性等于该值的记录时为true（如发票已使用则不能删除）
	 */
	public static boolean checkStatus(String[] ids, String modelName, String property, String value)
			throws Exception {
		if (ids == null || ids.length == 0) {
			return true;
		}
		// The HQL alias is the simple class name with a lowercase first letter, so
		// com.x.FsscBaseInvoice gives fsscBaseInvoice.
		String tableName = modelName.substring(modelName.lastIndexOf('.') + 1);
		tableName = Character.toLowerCase(tableName.charAt(0)) + tableName.substring(1);
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(modelName);
		hqlInfo.setSelectBlock("count(" + tableName + ".fdId)");
		// The ids go into an IN clause built by HQLUtil and the value is bound. The property,
		// however, is pasted into the query text, so it must be a property of the model.
		hqlInfo.setWhereBlock(HQLUtil.buildLogicIN(tableName + ".fdId", Arrays.asList(ids))
				+ " and " + tableName + "." + property + "=:value");
		hqlInfo.setParameter("value", value);
		IBaseService service = (IBaseService) SpringBeanUtil.getBean("KmssBaseService");
		List<?> result = service.findList(hqlInfo);
		// Returns true when no record matches; one matching record among the ids makes it false.
		return result.isEmpty() || Long.parseLong(result.get(0).toString()) == 0;
	}
}
