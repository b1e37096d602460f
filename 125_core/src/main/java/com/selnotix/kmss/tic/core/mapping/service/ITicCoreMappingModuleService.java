/*
 * Declares a service over registered mapping modules. It checks whether a model or model name is
 * registered for an integer type, resolves template field names, tests module types, builds a JSON
 * tree from a request, and finds modules by model name.
 */
package com.selnotix.kmss.tic.core.mapping.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.tic.core.mapping.model.TicCoreMappingModule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;

public interface ITicCoreMappingModuleService extends IBaseService {

	/**判断当前模块是否注册了监听*/
	public boolean ifRegister(String modelName,int type) throws Exception;


	/**判断当前模块是否注册了监听*/
	public boolean ifRegister(IBaseModel mainModel,int type) throws Exception;

	/**
	 * 通过主模型.extends.fdModelTemId获取当前模型名称
	 */
	public String getFdModelTemFieldName(String modelName) throws Exception;

	/**初始化注册的模块信息*/
	public void initRegisterModelHash() throws Exception;

	/**
	 * Exposes the registration data as a ConcurrentHashMap from string keys to string-keyed maps,
	 * which allows concurrent reads and writes.
	 */
	public ConcurrentHashMap<String, Map<String, Object>> getRegisterModelHash();

	/**
	 * 判断模块中是否包含指定的类型
	 */
	public boolean checkModuleContainType(String formBeanName, String classType) throws Exception;


	/***
	 * 树形展示
	 */
	public JSONArray treeView(HttpServletRequest request) throws Exception;

	/**
	 * Unlike most methods here, it declares no checked exception.
	 */
	public TicCoreMappingModule findByModelName(String modelName, String defaultModelName);

}
