package com.selnotix.kmss.sys.log.service;

import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.sys.log.common.form.SysLogBaseForm;
import com.selnotix.kmss.sys.log.forms.SysLogUserOperForm;
import com.selnotix.kmss.sys.log.forms.SysLogUserOperQueryForm;
import com.selnotix.kmss.sys.log.model.SysLogUserOper;
import com.selnotix.kmss.sys.log.util.F;
import com.sunbor.web.tag.Page;

import java.util.List;

/**
 * 用户操作日志业务接口
 */
public interface ISysLogUserOperService extends ISysLogEsSearchService{

	/**
	 * 判断日志功能是否开启
	 *
	 * @return
	 */
	Boolean openStatus();

	/**
	 * 根据数据对象添加日志
	 *
	 * @param sysLogUserOperForm
	 */
	void addOpLog(SysLogBaseForm sysLogUserOperForm);

	/**
	 * 根据数据对象添加日志
	 *
	 * @param sysLogUserOperForm
	 * @param isAsync 是否采用异步方式
	 */
	void addOpLog(SysLogBaseForm sysLogUserOperForm, boolean isAsync);

	/**
	 * 查询方法
	 * 
	 * @param queryForm
	 * @return
	 */
	Page search(SysLogUserOperQueryForm queryForm);

	/**
	 * 根据id获取日志实体
	 * 
	 * @param fdId
	 * @return
	 */
	SysLogUserOper findById(String fdId);

	/**
	 * 根据ids批量获取日志实体
	 *
	 * @param ids
	 * @return
	 */
	List<SysLogUserOper> findByIds(List<String> ids);

	/**
	 *  批量更新审核状态
	 * @param docIds
	 * @param type
	 * @param docAuditNote
	 * @return 更新结果
	 */
	F.T3<Boolean, List<String>, List<String>> updateLogAudit(List<String> docIds,String type, String docAuditNote);

	/**
	 * 更新审核状态
	 *
	 */
	boolean updateLogAudit(String docId);

	/**
	 * 根据数据批量对象添加日志
	 *
	 * @param list
	 * @return
	 */
    Boolean addBatch(List<SysLogUserOperForm> list);

	/**
	 * Takes the ids as an array plus a type, with no audit note. Unlike updateLogAudit it returns
	 * nothing and signals failure only through KmssException, which callers must handle.
	 */
	void audit(String[] docIds, String type) throws  KmssException;

}
