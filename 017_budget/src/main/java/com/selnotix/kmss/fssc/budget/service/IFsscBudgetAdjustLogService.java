/*
 * Service contract for budget adjust log records, extending the data service with a lookup of log
 * entries by company and an entry point that records one adjustment from JSON.
 */
package com.selnotix.kmss.fssc.budget.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.budget.model.FsscBudgetAdjustLog;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import java.util.List;

import net.sf.json.JSONObject;

/**
 * 预算调剂日志业务接口
 */
public interface IFsscBudgetAdjustLogService extends IExtendDataService {
	
	List<FsscBudgetAdjustLog> findByFdCompany(FsscBaseCompany fdCompany) throws Exception;
	
	/**
	 * 保存调剂记录日志入口
	 * @param adjust
	 * @throws Exception
	 */
	void addAdjust(JSONObject adjust) throws Exception;
	
}
