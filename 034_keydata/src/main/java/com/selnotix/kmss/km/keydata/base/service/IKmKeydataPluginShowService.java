/*
 * Service contract for plugin display records. It covers lookup by name, by name and type, or by
 * form name, writes of a record's type and action URL from separate values or from one data
 * object, and a batch switch of the show flag by record id.
 */
package com.selnotix.kmss.km.keydata.base.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.keydata.base.model.KmKeydataPluginShow;
import com.selnotix.kmss.km.keydata.plugin.KeydataPluginShowData;

public interface IKmKeydataPluginShowService extends IBaseService {

	/**
	 * 按名称查询插件显示配置
	 * 
	 * @param fdName
	 */
	public KmKeydataPluginShow findByName(String fdName) throws Exception;

	/**
	 * 按名称和类型查询插件显示配置
	 * 
	 * @param fdName
	 * @param fdType
	 * @throws Exception
	 */
	public KmKeydataPluginShow findByName(String fdName, String fdType) throws Exception;

	/**
	 * 更新插件显示配置的值
	 * 
	 * @param fdName
	 * @param fdType
	 * @param fdActionUrl
	 */
	public void updatePluginShowData(String fdName, String fdType, String fdActionUrl) throws Exception;


	/**
	 * 批量设置是否显示
	 */
	public void updateIsShow(boolean fdIsShow, String[] ids) throws Exception;

	/**
	 * 根据表单名称查询KmKeydataPluginShow
	 */
	public KmKeydataPluginShow findByFormName(String fdFormName) throws Exception;

	/**
	 * 更新关键数据显示、保存相关数据
	 */
	void updatePluginShowData(KeydataPluginShowData keydatePluginShowData) throws Exception;
}
