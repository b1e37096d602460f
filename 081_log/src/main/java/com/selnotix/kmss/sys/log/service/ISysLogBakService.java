/*
 * Declares operations over SysLogBak records: lookup by year, status checks, automatic backup, and
 * backup, clean and recovery updates, each tagged with a LogBakConstant.detailSource value.
 */
package com.selnotix.kmss.sys.log.service;

import com.selnotix.kmss.sys.log.model.SysLogBak;
import com.selnotix.kmss.sys.log.util.LogBakConstant;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import java.util.List;

public interface ISysLogBakService extends IExtendDataService {

	/**
	 * 根据年份查询备份
	 * 
	 * @param year
	 * @return
	 * @throws Exception
	 */
	List findByYear(int year) throws Exception;

	void checkStatus();

	/**
	 * 获取es的配置路径
	 * 
	 * @return
	 */
	String getElasticPath();

	/**
	 * 自动备份使用
	 */
	void autoBackup();

	void updateBackup(List<SysLogBak> list, LogBakConstant.detailSource type)
			throws Exception;

	void updateClean(List<SysLogBak> list, LogBakConstant.detailSource type)
			throws Exception;

	/**
	 * Takes a single record plus a source string, unlike the list-based update methods.
	 */
	void updateRecovery(SysLogBak sysLogBak, String es_source,
			LogBakConstant.detailSource type) throws Exception;
}
