/*
 * Builds JSON for a person's score breakdown by score type. loadModule fills "moduleTypes" with
 * each type's id, name and joined module names, plus a trailing entry for other scores.
 * setTotalJson reads that array back, so it must run after loadModule on the same rtnJson. It
 * fills three index-aligned arrays: labels, experience and riches. Per-type sums come from the
 * month table for the current user, types with no rows are added as zeros, and the person total
 * adds other and used amounts. A grand total is then put at index 0 of each array.
 */
package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.integral.model.KmsIntegralModule;
import com.selnotix.kmss.kms.integral.model.KmsIntegralPersonTotal;
import com.selnotix.kmss.kms.integral.model.KmsIntegralPersonTotalRDetail;
import com.selnotix.kmss.kms.integral.model.KmsIntegralType;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralModuleTotalService;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralPersonTotalService;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralTypeService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.HibernateException;
import org.hibernate.Query;

public class KmsIntegralModuleTotalServiceImp extends BaseServiceImp
							   				  implements IKmsIntegralModuleTotalService {

	/**
	 * Sums each type's modules' monthly totals for one user. The WHERE on t_month drops types with
	 * no month rows despite the LEFT JOINs, which is why such types are added back with zeros
	 * later.
	 */
	private static final String SQL =  "SELECT type.fd_id,type.fd_name,SUM(t_month.total_score),SUM(total_riches)" +
										" FROM kms_integral_type type" +
										" LEFT JOIN kms_integral_type_module t_module ON type.fd_id = t_module.fd_type_id" +
										" LEFT JOIN kms_integral_module_month t_month ON t_module.fd_module_id = t_month.module_id" +
										" WHERE t_month.user_id=:personId" +
										" GROUP BY type.fd_id";

	private IKmsIntegralPersonTotalService kmsIntegralPersonTotalService = null;

	public void setKmsIntegralPersonTotalService(
			IKmsIntegralPersonTotalService kmsIntegralPersonTotalService) {
		this.kmsIntegralPersonTotalService = kmsIntegralPersonTotalService;
	}

	IKmsIntegralTypeService kmsIntegralTypeService = null;

	public void setKmsIntegralTypeService(
			IKmsIntegralTypeService kmsIntegralTypeService) {
		this.kmsIntegralTypeService = kmsIntegralTypeService;
	}

	@Override
	public void loadModule(JSONObject rtnJson) throws Exception {
		List<KmsIntegralType> list = kmsIntegralTypeService.findList("", "");
		JSONArray arrayJson = new JSONArray();
		for (KmsIntegralType type : list) {
			JSONObject integralTypeJson = new JSONObject();
			integralTypeJson.put("fdId", type.getFdId());
			integralTypeJson.put("fdName", type.getFdName());
			List<KmsIntegralModule> modules = type.getModules();
			String moduleNameStr = "";
			for (KmsIntegralModule module : modules) {
				// Module names are joined with the "、" separator.
				moduleNameStr = StringUtil.linkString(moduleNameStr, "、", module.getFdName());
			}
			integralTypeJson.put("moduleNameStr", moduleNameStr);
			arrayJson.add(integralTypeJson);
		}
		//其它积分
		JSONObject otherType = new JSONObject();
		otherType.put("fdName", "其它积分");
		otherType.put("moduleNameStr", "初始积分、修改积分、外部积分");
		arrayJson.add(otherType);

		rtnJson.put("moduleTypes", arrayJson);
	}

	@Override
	public void setTotalJson(JSONObject rtnJson) throws Exception {
		SysOrgPerson user = UserUtil.getUser();
		Query query = kmsIntegralTypeService
				.getBaseDao()
				.getHibernateSession()
				.createSQLQuery(SQL)
				.setParameter("personId", user.getFdId());

		List<?> list = query.list();

		JSONArray scoreModules = new JSONArray();
		JSONArray exps = new JSONArray();
		JSONArray riches = new JSONArray();

		Long expTotal = 0L;
		Long richeTotal = 0L;

		// Starts with every type that has an id; each type returned by the query is removed, so
		// only types without rows remain.
		Map<Object, JSONObject> map = getModuleTypeMap(rtnJson);
		for (Object obj : list) {
			Object[] objs = (Object[]) obj;
			scoreModules.add(objs[1]);
			// A null sum counts as "0" both in the arrays and in the running totals.
			String exp = objs[2] == null ? "0" : objs[2].toString();
			String riche = objs[3] == null ? "0" : objs[3].toString();
			exps.add(exp);
			riches.add(riche);
			expTotal += Long.valueOf(exp);
			richeTotal += Long.valueOf(riche);
			map.remove(objs[0]);
		}
		// Zero entries for missing types go after the queried types, keeping the three arrays
		// aligned by index.
		addisEmptyScore(map, scoreModules, exps, riches);
		KmsIntegralPersonTotalRDetail otherDetial = getOtherScore();
		scoreModules.add("其它积分");
		scoreModules.add("消费积分");
		// With no person total record, all four other and used amounts are 0.
		Long otherScore = otherDetial == null ? 0L : otherDetial.getFdOtherScore().longValue();
		Long usedScore = otherDetial == null ? 0L : otherDetial.getFdUsedScore().longValue();
		Long otherRiches = otherDetial == null ? 0L : otherDetial.getFdOtherRiches().longValue();
		Long usedRiches = otherDetial == null ? 0L : otherDetial.getFdUsedRiches().longValue();
		exps.add(otherScore);
		exps.add(usedScore);
		riches.add(otherRiches);
		riches.add(usedRiches);

		// Inserting at index 0 moves every other entry one place right. Example: type sums 10 and
		// 5 plus other 3 and used 2 give experience total 20.
		scoreModules.add(0, "总积分");
		exps.add(0, "经验值   "+(expTotal+otherScore+usedScore));
		riches.add(0, "财富值   "+(richeTotal+otherRiches+usedRiches));

		rtnJson.put("scoreModules", scoreModules);
		rtnJson.put("exps", exps);
		rtnJson.put("riches", riches);
	}

	/**
	 * 如果积分实体为空，或者被删除
	 * @param map
	 * @param scoreModules
	 * @param exps
	 * @param riches
	 */
	private void addisEmptyScore(Map<Object, JSONObject> map, JSONArray scoreModules,
			JSONArray exps, JSONArray riches) {
		Iterator<Map.Entry<Object, JSONObject>> it = map.entrySet().iterator();
		JSONObject json = null;
		while(it.hasNext()) {
			json = it.next().getValue();
			scoreModules.add(json.get("fdName"));
			exps.add("0");
			riches.add("0");
		}
	}

	/**
	 * 获取json在map集合中
	 * @param rtnJson
	 */
	private Map<Object, JSONObject> getModuleTypeMap(JSONObject rtnJson) {
		JSONArray arrayJson = (JSONArray) rtnJson.get("moduleTypes");
		Map<Object, JSONObject> map = new HashMap<Object, JSONObject>();
		for (int i = 0; i < arrayJson.size(); i++) {
			JSONObject module = (JSONObject) arrayJson.get(i);
			if (module.get("fdId") != null) {
				map.put(module.get("fdId"), module);
			}
		}
		return map;
	}

	/**
	 * 初始积分和修改积分
	 * @return
	 * @throws HibernateException
	 * @throws Exception
	 */
	private KmsIntegralPersonTotalRDetail getOtherScore()
			throws HibernateException, Exception {
		SysOrgPerson user = UserUtil.getUser();
		KmsIntegralPersonTotal personTotal = kmsIntegralPersonTotalService.findRankByPerson(user.getFdId());
		if (personTotal != null) {
			return personTotal.getFdTotal();
		}
		return null;
	}

}
