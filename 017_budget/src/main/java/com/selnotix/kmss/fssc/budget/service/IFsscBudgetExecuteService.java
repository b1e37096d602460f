package com.selnotix.kmss.fssc.budget.service;

import com.selnotix.kmss.common.service.IBaseService;

import net.sf.json.JSONObject;

/**
 * 预算执行数
 */
public interface IFsscBudgetExecuteService extends IBaseService {

	/**
	 * 新增或更新一条执行数（fdModelId、fdModelName、fdDetailId、fdBudgetId、fdType、fdMoney 及各维度）
	 */
	void updateFsscBudgetExecute(JSONObject executeJson) throws Exception;

	/**
	 * 删除单据（fdModelId、fdModelName，可带 fdDetailId、fdType）的执行数
	 */
	void deleteFsscBudgetExecute(JSONObject executeJson) throws Exception;
}
