package com.selnotix.kmss.sys.log.util.oper;

import com.selnotix.kmss.common.model.IBaseModel;

/**
 * 后台记录操作日志的工具类
 *
 */
public interface IUserAddOper extends IUserOper {

	/**
	 * 构造新增字段的操作内容
	 * 
	 * @param modelName
	 * @param fdId
	 * @param displayName
	 * @return UserOper
	 */
	public IUserAddOper createOper4Model(String modelName, String fdId, String displayName);

	/**
	 * 构造新增明细表的操作内容
	 * 
	 * @param fieldName
	 * @return
	 */
	public IUserAddDetailOper createOper4Detail(String fieldName);

	/**
	 * 构造新增明细表的操作内容
	 * 
	 * @param fieldName
	 * @param modelName
	 * @return
	 */
	public IUserAddDetailOper createOper4Detail(String fieldName, String modelName);

	/**
	 * 构造新增机制的操作内容
	 * 
	 * @param modelName
	 * @param fdId
	 * @param displayName
	 * @param mechModelName
	 * @return UserOper
	 */
	public IUserAddOper createOper4Mechs(String modelName, String fdId, String displayName, String mechModelName) ;

	/**
	 * 根据fieldNames从updateModel中读取数据并填入
	 * 
	 * @param model
	 * @param fieldNames
	 */
	public void autoloadFields(IBaseModel model, String... fieldNames) ;

	/**
	 * 填入单个字段的值
	 * 
	 * @param fieldName
	 * @param newValue
	 * @return
	 */
	public IUserAddOper putSimple(String fieldName, Object newValue);
}
