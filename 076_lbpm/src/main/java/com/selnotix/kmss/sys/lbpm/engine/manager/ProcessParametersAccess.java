/*
 * Keeps an in-memory map from key to the list of LbpmProcessParameter records for one process,
 * task type and task id, filled once in the constructor by a named query. Reads (keySet, getValue,
 * getValues) use only this map. Each write calls accessManager save, update or delete and changes
 * the map list in the same step, so the map matches what this instance has stored. Every lookup
 * goes through getValueModels, which creates and registers an empty list for an unseen key, so
 * even a read adds a key.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager;

import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessParameter;
import com.selnotix.kmss.util.IDGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 流程参数存取器
 * 
 */
public class ProcessParametersAccess {

	private AccessManager accessManager;

	private LbpmProcess process;

	private String taskType;

	private String taskId;

	// 所有参数空间 参数表{key,List:model}，参数集
	private final Map<String, List<LbpmProcessParameter>> parameterMap = new HashMap<String, List<LbpmProcessParameter>>();

	public ProcessParametersAccess(AccessManager accessManager, LbpmProcess process, String taskType,
                                   String taskId) {
		this.accessManager = accessManager;
		this.process = process;
		this.taskType = taskType;
		// All four fields must be set before loading, because the query reads process, taskId and
		// taskType and the loop files each record under its own fdKey.
		this.taskId = taskId;
		// 初始化数据
		List<LbpmProcessParameter> processParams = loadLbpmProcessParameter();
        // 生成参数表
        for (LbpmProcessParameter processParam : processParams) {
			// 获取key对应的List
			List<LbpmProcessParameter> models = getValueModels(processParam.getFdKey());
			// List加入
			models.add(processParam);
        }
	}

	/**
	 * 返回keys
	 * 
	 * @return
	 */
	public Set<String> keySet() {
		// This is the map's live key set, so it also holds keys that were only read and keys whose
		// lists were emptied by setValues or remove.
		return this.parameterMap.keySet();
	}

	/**
	 * 取值（如果value有多个，那么返回第一个值）
	 * 
	 * @param key
	 * @return
	 */
	public String getValue(String key) {
		List<LbpmProcessParameter> models = getValueModels(key);
		// An unknown key gives null here, but getValueModels has already registered an empty list
		// for it.
		if (models.isEmpty()) {
			return null;
		}
		// List order is load order followed by addValue order, so the first value is the oldest
		// one this instance holds.
		return models.get(0).getFdValue();
    }

	/**
	 * 取值
	 * 
	 * @param key
	 * @return （返回参数的值）
	 */
	public List<String> getValues(String key) {
		List<LbpmProcessParameter> models = getValueModels(key);
		List<String> values = new ArrayList<String>();
		for (LbpmProcessParameter model : models) {
			values.add(model.getFdValue());
        }
		return values;
	}

	/**
	 * 新增并保存一个参数值
	 * 
	 * @param key
	 * @param value
	 */
	public void addValue(String key, String value) {
		// 获取参数key 对应的model
		List<LbpmProcessParameter> models = getValueModels(key);
		// 创建参数模型
		LbpmProcessParameter model = new LbpmProcessParameter();
		model.setFdTaskId(taskId);
		model.setFdKey(key);
		model.setFdProcess(process);
		model.setFdTaskType(taskType);
		model.setFdValue(value);
		// The ID seed is the current millis plus the number of values already held for the key;
		// for example, a key with 2 values seeds with millis + 2.
		model.setFdId(IDGenerator.generateID(System.currentTimeMillis() + models.size()));
		// 保存并添加到List
		accessManager.save(model);
		models.add(model);
	}

	/**
	 * 
	 * @param key
	 * @param value
	 *            更新参数
	 */
	public void setValue(String key, String value) {
		// A null value clears the key: setValues with null values deletes every stored record for
		// it.
		if (value == null) {
			setValues(key, null);
		} else {
			List<String> values = new ArrayList<String>();
			values.add(value);
			setValues(key, values);
		}
	}

	/**
	 * 更新 参数对应的值 （可添加一个到多个）
	 * 
	 * @param key
	 * @param values
	 */
	public void setValues(String key, List<String> values) {
		// 获取参数key对应的List
		List<LbpmProcessParameter> models = getValueModels(key);
		// modelIndex counts the non-null values written so far; records below it are kept and
		// records at or above it are deleted afterwards.
		int modelIndex = 0; // 参数移动下标
		if (values != null) {
			for (String value : values) {
				if (value == null) {
					continue;
				}
                // 更新和添加
				if (models.size() == modelIndex) { // 已有参数用完，新增
					// addValue saves and appends, so the list grows by one and stays in step with
					// modelIndex.
					addValue(key, value);
				} else { // 覆盖已有参数
					LbpmProcessParameter model = models.get(modelIndex);
					// Only changed values are updated, which avoids a store call for a value that
					// is already equal.
					if (!value.equals(model.getFdValue())) {
						model.setFdValue(value);
						accessManager.update(model);
					}
				}
				// Example: stored [a,b,c] and values [x,null,b]. a becomes x, null is skipped, b
				// is unchanged, modelIndex ends at 2 and c is deleted.
				modelIndex++;
			}
		}
		// 删除不存在于 values 中的 key 的参数，如果没有values，则删除所有key的值
		for (int i = models.size() - 1; i >= modelIndex; i--) {
			LbpmProcessParameter model = models.get(i);
			accessManager.delete(model);
			// Walking from the end means each removal leaves the lower indices still to visit
			// unchanged.
			models.remove(i);
		}

	}

	/**
	 * 删除key 和 value 都等于此参数的参数
	 * 
	 * @param key
	 * @param value
	 */
	public void remove(String key, String value) {
		List<LbpmProcessParameter> models = getValueModels(key);
		// 删除key 和 value都等于参数的所有Processparam
		for (int i = models.size() - 1; i >= 0; i--) {
			LbpmProcessParameter model = models.get(i);
			// value must not be null, because equals is called on it.
			if (value.equals(model.getFdValue()) && key.equals(model.getFdKey())) {
				// 删除此参数
				accessManager.delete(model);
				// Dropping the record from the list keeps later reads from returning a value
				// already deleted from the store.
				models.remove(i); // 不可缺少
			}
		}
	}

	/**
	 * Deletes every record this instance loaded or added, then clears the map, so keySet is empty
	 * and later reads start with fresh lists.
	 */
	public void removeAll() {
		// 删除所有Processparam
		Collection<List<LbpmProcessParameter>> modelsList = parameterMap.values();
		for (List<LbpmProcessParameter> models : modelsList) {
			for (LbpmProcessParameter model : models) {
				accessManager.delete(model);
			}
        }
		//重置参数代理
		parameterMap.clear();
	}

	/**
	 * Any key absent from the map gets a new empty list, so callers never see null and can append
	 * to the result directly.
	 */
	private List<LbpmProcessParameter> getValueModels(String key) {
		List<LbpmProcessParameter> models = parameterMap.get(key);
		// 如果为空，则进行初始化
		if (models == null) {
			models = new ArrayList<LbpmProcessParameter>();
			parameterMap.put(key, models);
		}
		return models;
	}

	/**
	 * 获取流程参数
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<LbpmProcessParameter> loadLbpmProcessParameter() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("processId", process.getFdId());
		params.put("taskId", this.taskId);
		params.put("taskType", this.taskType);
		// The named query takes processId, taskId and taskType, which ties this instance to
		// exactly one scope of parameters.
		return accessManager.find("LbpmProcessParameter.findByProcessIdAndTaskIdAndTaskType", params);
    }
}
