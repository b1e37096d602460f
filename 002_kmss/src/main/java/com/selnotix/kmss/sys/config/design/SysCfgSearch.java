package com.selnotix.kmss.sys.config.design;

import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.search.web.SearchConditionEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 高级查询定义
 * 
 *  在模块配置文件中，高级查询部分定义示例如下：
 * <pre>
 * 	&lt;searchs&gt;
 *		&lt;search messageKey"="xxx" modelName="xxx" &gt;
 *		&lt;whereBlock&gt;&lt;![CDATA[ ( docCreator.fdId=:fdUserId or docCreator.fdIsDeptManager=:deptManager )]]&gt;
 *		&lt;/whereBlock&gt;
 *		&lt;/search&gt;
 *	&lt;/searchs&gt;
 * </pre>
 * 说明如下：
 * 1、高级查询定义，是针对某一字典对象的，该字典对象必须在数据字典中配置。modelName表示数据字典对象名。
 * 2、高级查询定义，返回的是一个约束条件，另外还必须指定本方法对应的显示名字（messageKey）。
 * 3、whereBlock指定约束条件中的Where参数，当有多个Where条件时，用AND连接。
 * 4、Where可以指定固定的数据，如docApprover.name='xxx'，也可以指定用户变量，如docApprover.fdId=:fdUserId
 * ,可用的用户变量包括：UserUtil.getKMSSUser()里可能的属性
 */
public class SysCfgSearch implements Serializable {
	/**
	 * 高级查询对应的消息KEY
	 */
	private String messageKey;

	/**
	 * 高级查询对应的结果URL前缀
	 */
	private String resultUrl;

	/**
	 * 自定义的条件url
	 */
	private String conditionUrl;
	/**
	 * 高级查询对应的模型名称
	 */
	private String modelName;

	/**
	 * Where条件语句
	 */
	private String whereBlock;

	/**
	 * 查询条件对象列表映射
	 */
	private volatile Map conditionEntryMap;

	
	/**
	 * 查询条件对象列表
	 */
	private volatile List allConditions;
	
	/**
	 * 返回属性
	 */
	private String resultProperties;
	
	/**
	 * 取得高级查询对应的消息KEY
	 * 
	 * @return
	 */
	public String getMessageKey() {
		return messageKey;
	}

	/**
	 * 设置高级查询对应的消息KEY
	 * 
	 * @param messageKey
	 */
	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	/**
	 * 取得高级查询对应的结果URL前缀
	 * 
	 * @return
	 */
	public String getResultUrl() {
		return resultUrl;
	}

	/**
	 * 设置高级查询对应的结果URL前缀
	 * 
	 * @param resultUrl 结果URL前缀
	 */
	public void setResultUrl(String resultUrl) {
		this.resultUrl = resultUrl;
	}
	
	/**
	 * 取得自定义的条件url
	 * @return
	 */
	public String getConditionUrl() {
		return conditionUrl;
	}

	/**
	 * 自定义的条件url
	 * @param customUrl
	 */
	public void setConditionUrl(String customUrl) {
		this.conditionUrl = customUrl;
	}



	/**
	 * 取得高级查询对应的模型名称
	 * 
	 * @return
	 */
	public String getModelName() {
		return modelName;
	}

	/**
	 * 设置高级查询对应的模型名称
	 * 
	 * @param modelName
	 */
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	/**
	 * 返回Where条件语句
	 */
	public String getWhereBlock() {
		return whereBlock;
	}
	
	/**
	 * 设置Where条件语句
	 * @param whereBlock
	 */
	public void setWhereBlock(String whereBlock) {
		this.whereBlock = whereBlock;
	}
	
	/**
	 * 取得查询条件对象列表映射
	 * 
	 * @return
	 */
	public Map getConditionEntryMap() {
		// The map is built lazily on first access. initConditions fills conditionEntryMap and
		// allConditions together, so either getter triggers both.
		if (conditionEntryMap == null) {
			initConditions();
		}
		return conditionEntryMap;
	}
	
	/**
	 * 取得查询条件对象列表
	 * 
	 * @return 查询条件对象列表
	 */
	public List getAllConditions() {
		// This takes the same lazy path as getConditionEntryMap. After the first call, both
		// getters return the same instances on every later call.
		if (allConditions == null) {
			initConditions();
		}
		return allConditions;
	}
	/**
	 * 初始化conditionEntryMap和allConditions
	 */
	private synchronized void initConditions() {
		// This is checked again inside the synchronized method, so a thread that waited while
		// another built the conditions returns without rebuilding them.
		if (conditionEntryMap != null) {
			return;
		}
		// Both collections are filled locally and assigned only once complete. An unknown modelName
		// leaves them empty rather than null, and the build is never retried afterwards.
		Map entryMap = new HashMap();
		List conditions = new ArrayList();
		SysDictModel dictModel = SysDataDict.getInstance().getModel(
				modelName);
		if (dictModel == null) {
			allConditions = conditions;
			conditionEntryMap = entryMap;
			return;
		}
		for (Iterator it = SysDataDict.getInstance().getModel(getModelName())
				.getPropertyList().iterator(); it.hasNext();) {
			SysDictCommonProperty proper = (SysDictCommonProperty) it.next();
			// Only properties marked as searchable become condition entries. The map is keyed by
			// property name and the list keeps dictionary order. With a repeated name, the map
			// keeps the last entry while the list keeps every one.
			if (proper.isCanSearch()) {
				SearchConditionEntry entry = new SearchConditionEntry(proper);
				entryMap.put(proper.getName(), entry);
				conditions.add(entry);				
			}
		}
		allConditions = conditions;
		conditionEntryMap = entryMap;
	}
	
	/**
	 * 取得返回属性
	 * @return String 返回属性
	 */
	public String getResultProperties(){
		return resultProperties;
	}
	
	/**
	 * 设置返回属性
	 * 
	 */
	public void setResultProperties(String resultPropertys){
		this.resultProperties = resultPropertys;
	}
	
}
