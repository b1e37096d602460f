package com.selnotix.kmss.fssc.budget.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 预算数据
 */
public interface IFsscBudgetDataService extends IExtendDataService {

	/**
	 * 按维度（messageJson 中的 fdBudgetSchemeId、fdCompanyId、fdCostCenterId 等）、期间类型（all 为全部）、
	 * 年度及期间查找预算，每条预算一个 JSON 对象
	 */
	JSONArray findBudget(JSONObject messageJson, String fdPeriodType, String fdYear, String fdPeriod)
			throws Exception;

	/**
	 * 所选预算中是否有控制到结点的预算
	 */
	boolean checkBudgetIsKnots(List<String> idList) throws Exception;

	/**
	 * 预算的金额信息（总额、已用、占用、可用等），type 为金额的格式
	 */
	Map<String, String> getBudgetAcountInfo(String fdBudgetId, String type) throws Exception;
}
