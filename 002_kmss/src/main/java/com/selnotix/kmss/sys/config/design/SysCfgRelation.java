package com.selnotix.kmss.sys.config.design;

import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.relation.web.RelationCondition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 关联查询定义
 * 
 *  在模块配置文件中，关联查询部分定义示例：
 * <pre>
 * 	&lt;searchs&gt;
 *		&lt;search messageKey"="xxx" modelName="xxx" &gt;
 *		&lt;whereBlock&gt;&lt;![CDATA[ ( docCreator.fdId=:fdUserId or docCreator.fdIsDeptManager=:deptManager )]]&gt;
 *		&lt;/whereBlock&gt;
 *		&lt;/search&gt;
 *	&lt;/searchs&gt;
 * </pre>
 * 说明如下：
 * 1、关联查询定义，是针对某一字典对象的，该字典对象必须在数据字典中配置。modelName表示数据字典对象名。
 * 2、关联查询定义，返回的是一个约束条件，另外还必须指定本方法对应的显示名字（messageKey）。
 * 3、whereBlock指定约束条件中的Where参数，当有多个Where条件时，用AND连接。
 * 4、Where可以指定固定的数据，如docApprover.name='xxx'，也可以指定用户变量，如docApprover.fdId=:fdUserId
 * ,可用的用户变量包括：UserUtil.getKMSSUser()里可能的属性
 */
public class SysCfgRelation implements Serializable {
	private static final long serialVersionUID = -6828109362158876308L;
	/**
	 * 方法对应的消息KEY
	 */
	private String messageKey;

	/**
	 * 选择器对应的模型名称
	 */
	private String modelName;

	/**
	 * Where条件语句
	 */
	private String whereBlock;

	/**
	 * 查询条件对象列表映射
	 */
	private volatile Map conditionMap;

	/**
	 * 查询条件对象列表
	 */
	private volatile List allConditions;

	/**
	 * 返回属性
	 */
	private String resultProperties;
	/**
	 * 取得方法对应的消息KEY
	 * 
	 * @return
	 */
	public String getMessageKey() {
		return messageKey;
	}

	/**
	 * 设置方法对应的消息KEY
	 * 
	 * @param messageKey
	 */
	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	/**
	 * 取得选择器对应的模型名称
	 * 
	 * @return
	 */
	public String getModelName() {
		return modelName;
	}

	/**
	 * 设置选择器对应的模型名称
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
	 * 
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
	public Map getConditionMap() {
		// The map is built on first access. initConditions fills the map and the list together, so
		// either getter builds both.
		if (conditionMap == null) {
			initConditions();
		}
		return conditionMap;
	}

	/**
	 * 取得查询条件对象列表
	 * 
	 * @return 查询条件对象列表
	 */
	public List getAllConditions() {
		if (allConditions == null) {
			initConditions();
		}
		return allConditions;
	}

	/**
	 * 初始化conditionMap和allConditions
	 */
	private synchronized void initConditions() {
		// This is checked again inside the synchronized method, so a thread that waited behind the
		// first builder returns without rebuilding.
		if (conditionMap != null) {
			return;
		}
		// Both collections are built locally and assigned only once filled. An unknown modelName
		// therefore leaves them empty rather than null, and the build is not retried.
		Map map = new HashMap();
		List list = new ArrayList();
		SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
		if (dictModel == null) {
			allConditions = list;
			conditionMap = map;
			return;
		}
		for (Iterator it = SysDataDict.getInstance().getModel(getModelName())
				.getPropertyList().iterator(); it.hasNext();) {
			SysDictCommonProperty proper = (SysDictCommonProperty) it.next();
			// Only properties marked for relation become conditions. The map is keyed by property
			// name and the list keeps dictionary order, so for a repeated name the map holds the
			// last one while the list holds both.
			if (proper.isCanRelation()) {
				RelationCondition condition = new RelationCondition(proper);
				map.put(proper.getName(), condition);
				list.add(condition);
			}
		}
		allConditions = list;
		conditionMap = map;
	}

	/**
	 * 取得返回属性
	 * 
	 * @return String 返回属性
	 */
	public String getResultProperties() {
		return resultProperties;
	}

	/**
	 * 设置返回属性
	 * 
	 */
	public void setResultProperties(String resultPropertys) {
		this.resultProperties = resultPropertys;
	}

}
