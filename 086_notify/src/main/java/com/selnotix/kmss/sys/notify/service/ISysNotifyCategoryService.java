package com.selnotix.kmss.sys.notify.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.notify.model.SysNotifyCategory;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

/**
 * The two getCateCondtionValues overloads return the same map shape, one from a model or module
 * name and one from a SysNotifyCategory config.
 */
public interface ISysNotifyCategoryService extends IBaseService {

	/**
	 * 获取所有待办和已办的分类
	 *
	 * @return
	 * @throws Exception
	 */
	public List getCategorys() throws Exception;

	/**
	 * 获取分类明细 含：分类名、自提主题、模板地址、模块名称
	 * 
	 * @param modelName
	 * @return
	 * @throws Exception
	 */
	public List<String> getCateModelNames(String modelName) throws Exception;

	/**
	 * 获取所有模块名称
	 *
	 * @return
	 * @throws Exception
	 */
	public JSONArray getAppNames() throws Exception;

	/**
	 * 获取配置的权限数据
	 * 
	 * @param modelName
	 *            modelName || moduleName （从配置文件中读取的）
	 * @return
	 * @throws Exception
	 */
	public Map<String, List<String>> getCateCondtionValues(String modelName)
			throws Exception;

	/**
	 * 获取配置的权限数据
	 * 
	 * @param config
	 *            配置项（是否默认，扩展类，模板文件等）
	 * @return
	 * @throws Exception
	 */
	public Map<String, List<String>> getCateCondtionValues(
			SysNotifyCategory config) throws Exception;


}
