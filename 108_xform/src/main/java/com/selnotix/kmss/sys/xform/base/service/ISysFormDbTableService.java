package com.selnotix.kmss.sys.xform.base.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.xform.base.model.MoveResultModel;

import java.util.List;

/**
 * Manages form database views and their hbm mappings. Here updateReMappingHistoryData takes a data
 * model, unlike the column-name version in ISysFormDbTableMoveService.
 */
public interface ISysFormDbTableService extends IBaseService {
	/**
	 * 发布HBM
	 *
	 * @param modelName
	 * @throws Exception
	 */
	public void publishHbm(String modelName) throws Exception;

	/**
	 * 取消HBM
	 * 
	 * @param modelName
	 *            模块元数据
	 * @param tableName
	 *            表名
	 * @param formId
	 *            视图ID
	 * @param fieldName
	 *            字段名
	 * @throws Exception
	 */
	public void cancelHbm(String modelName, String tableName, String formId,
                          String fieldName) throws Exception;

	/**
	 * 根据表单ID删除
	 * 
	 * @param formId
	 * @throws Exception
	 */
	public void deleteByFormId(String formId) throws Exception;

	/**
	 * 重新构建数据库视图。
	 * 
	 * @throws Exception
	 */
	public void rebuild() throws Exception;

	/**
	 * 将三方系统的业务模型下的数据进行重映射到相应的数据快照表中。
	 * 
	 * @param model
	 *            三方系统业务模型
	 */
	public void updateReMappingHistoryData(IExtendDataModel model);
	
	/**
	 * 搬风进行数据映射
	 * @param oldColumnName 原始字段
	 * @param newColumnName 新字段
	 * @param oldType 原始类型
	 * @param newType 新类型
	 * @param tableName 表名
	 * @return MoveResultModel 搬风结果
	 */
	public MoveResultModel moveMappingHistoryData(String oldColumnName, String newColumnName, String oldType, String newType, String tableName);
	
	/**
	 * 根据业务模型名称查找可用的布局配置
	 * 
	 * @param modelName
	 *            业务模型名称
	 * @throws Exception
	 */
	public List findTemplate(String modelName) throws Exception;
	
	/**
	 * 用于被动删除数据的service
	 * @param baseModel
	 * @return
	 * @throws Exception
	 */
	public String addAndAppendSession(IBaseModel baseModel) throws Exception ;

	/**
	 * Counterpart to addAndAppendSession for an existing model. Unlike the add variant it returns
	 * nothing, so no id comes back.
	 */
	public void updateAndAppendSession(IBaseModel baseModel)
			throws Exception;


}
