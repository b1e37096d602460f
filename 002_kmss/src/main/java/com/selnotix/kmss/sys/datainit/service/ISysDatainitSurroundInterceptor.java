package com.selnotix.kmss.sys.datainit.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.datainit.service.spring.ProcessRuntime;

import java.util.Map;

/**
 * 虚拟字段的环绕处理接口 <br>
 * 需要对虚拟字段进行额外处理时实现该接口
 * 
 */
public interface ISysDatainitSurroundInterceptor {

	/**
	 * 在虚拟字段存储之前调用
	 * 
	 * @param model
	 *            模块实例
	 * @param meta
	 *            当前数据对象的元数据
	 */
	public void beforeStoreModelData(IBaseModel model, Map<String, Object> meta)
			throws Exception;

	/**
	 * 在虚拟字段恢复之前调用
	 * 
	 * @param model
	 *            模块实例
	 * @param meta
	 *            当前数据对象的元数据
	 */
	public void beforeRestoreModelData(IBaseModel model,
			Map<String, Object> meta, Map<String, IBaseModel> oldIds,
			ProcessRuntime runtime) throws Exception;

}
