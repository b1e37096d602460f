package com.selnotix.kmss.sys.log.util.oper;

import com.selnotix.kmss.common.model.IBaseModel;

import java.util.List;
import java.util.Map;

/**
 * 后台记录操作日志的工具类
 * 
 */
public interface IUserDetailOper {
	
	/**
	 * Model name of the detail table, given to every operation put through it. The detail list
	 * maps add, update and delete to lists of property maps, one per object.
	 */
	public String getModelName();

	/**
	 * 获取内容,用于操作日志的表达 <br>
	 * 格式如下: { <br>
	 * 		"add": [ { }, { }... ], <br>
	 * 		"update": [ { }, { }... ], <br>
	 * 		"delete": [ { }, { }... ] <br>
	 * }
	 * 
	 * @return
	 */
	public Map<String, Object> getDetailList();
	
	/**
	 * 填入新对象,用于后续展示操作细节
	 * 
	 * @param model
	 * @param fieldNames
	 */
	public void putAdds(List<? extends IBaseModel> model, String... fieldNames) ;

	/**
	 * 填入新对象,用于后续展示操作细节
	 * 
	 * @param model
	 * @param fieldNames
	 */
	public IUserAddOper putAdd(IBaseModel model, String... fieldNames) ;

	/**
	 * 按ID填入新对象
	 * 
	 * @param fdId
	 * @return
	 */
	public IUserAddOper putAdd(String fdId);

	/**
	 * 按ID和展示名称填入新对象
	 * 
	 * @param fdId
	 * @param displayName
	 * @return
	 */
	public IUserAddOper putAdd(String fdId, String displayName);

	/**
	 * 填入修改对象,用于后续展示
	 * 
	 * @param model
	 */
	public IUserUpdateOper putUpdate(IBaseModel model);

	/**
	 * 按ID填入修改对象
	 * 
	 * @param fdId
	 * @return
	 */
	public IUserUpdateOper putUpdate(String fdId);

	/**
	 * 按ID和展示名称填入修改对象
	 * 
	 * @param fdId
	 * @param displayName
	 * @return
	 */
	public IUserUpdateOper putUpdate(String fdId, String displayName);

	/**
	 * 填入删除对象,用于后续展示
	 * 
	 * @param model
	 */
	public void putDeletes(List<? extends IBaseModel> model);

	/**
	 * 填入删除对象,用于后续展示
	 * 
	 * @param model
	 */
	public IUserDeleteOper putDelete(IBaseModel model);

	/**
	 * 按ID和展示名称填入删除对象
	 * 
	 * @param fdId
	 * @param displayName
	 * @return
	 */
	public IUserDeleteOper putDelete(String fdId, String displayName);

}
