/*
 * Declares the audit-log service contract: recording an audit entry for a business model with an
 * operation code, backing logs up from a scheduled job context, listing auditable modules and
 * backup table names, reading logs by page or primary key from a named table, and clearing data.
 */
package com.selnotix.kmss.sys.auditlog.service;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseCoreInnerService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.sunbor.web.tag.Page;

import java.util.List;

/**
 * SysAuditlogCoreOuterService calls addAuditLog with codes 1, 2 and 3 for save, update and delete.
 */
public interface ISysAuditlogService extends IBaseCoreInnerService {
	
	/**
	 * 添加审计记录
	 * 
	 * @param model
	 *            业务表单
	 * @param type
	 *            操作类型（1-新增；2-修改；3-删除）
	 */
	public void addAuditLog(IBaseModel model, Integer type);

	/**
	 * 备份审计日志（支持归来归档备份等功能的扩展）
	 * 
	 * @throws Exception
	 */
	public void backAuditLog(SysQuartzJobContext sysQuartzJobContext)
			throws Exception;

	/**
	 * 获取可以审计的模块
	 * 
	 * @throws Exception
	 */
	public List getAuditModuleList() throws Exception;

	/**
	 * 获取审计日志表名（可根据具体的备份策略修改此方法，用于分表备份）
	 * 
	 * @throws Exception
	 */
	public List getAuditBackTableList() throws Exception;

	/**
	 * 分页查询指定表中的审计日志
	 * 
	 * @throws Exception
	 */
	public Page findPage(HQLInfo hqlInfo, String tableName) throws Exception;

	/**
	 * 根据主键从指定表中获取审计日志
	 * 
	 * @throws Exception
	 */
	public IBaseModel findByPrimaryKey(String id, String tableName, Object model,
                                       boolean isRecord) throws Exception;

	/**
	 * 删除表的数据
	 */
	public void clearData();

}
