package com.selnotix.kmss.kms.log.configitem;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.List;
import java.util.Map;

/**
 * The factory loads implementations by class name, so each one needs a public no-arg constructor.
 * One cached instance serves every later call for the same item name, so implementations should
 * keep no per-call state.
 */
public interface IKmsLogSysConfigItem {

	/**
	 * 新建或编辑知识管理的某个子项的xml配置内容，包含 字段名、字段显示名等
	 * 
	 * @param configService
	 * @param form
	 * @return
	 * @throws Exception
	 */
	public List<String[]> getConfigContent(IBaseService configService, Object[] form)
			throws Exception;

	/**
	 * 删除知识管理的某个子项的xml配置内容
	 * 
	 * @param configService
	 * @param form
	 * @param oldConfigMap
	 * @return
	 * @throws Exception
	 */
	public List<String[]> getDelConfigContent(IBaseService configService, Object[] form,
			Map<String, String> oldConfigMap) throws Exception;

	/**
	 * 初始化存储到数据库的Map数据, configMap的key为属性名，value为每个属性中存储数据集合的json字符串
	 * 
	 * @param configService
	 * @param configMap
	 * @throws Exception
	 */
	public void initConfigContent(IBaseService configService,
			Map<String, String> configMap) throws Exception;

	/**
	 * 配置子项需要存储到config_sys国际化字典表的国际化信息的icontent字段，需存储都是json格式的icontent
	 * 
	 * @param configService
	 * @param propKey
	 *            属性名
	 * @param lang
	 *            语言环境,如：zh-cn
	 * @return
	 * @throws Exception
	 */
	public String internationalJsonContent(IBaseService configService,
			String propKey, String lang) throws Exception;

}
