/*
 * Keeps a registry of type descriptors keyed by type name plus a model-name scope, where the scope
 * * marks a type available to every model. addType stores each descriptor under "type#modelName"
 * and also records that key under the bare type name. Lookups by type go through getTypeKey, which
 * prefers a model-specific key and falls back to the global one.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager;

import com.selnotix.kmss.sys.lbpm.engine.exception.TypeNotFoundException;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public abstract class AbstractTypeManager<T extends AbstractType> {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	private final Map<String, T> typeMap;

	private final Map<String, List<String>> keyMap;

	protected abstract String getTypeName();

	public AbstractTypeManager() {
		typeMap = new HashMap<String, T>();
		keyMap = new HashMap<String, List<String>>();
	}

	public Collection<T> getTypeList() {
		return this.typeMap.values();
	}

	// 注册类型
	public void addType(T type) {
		// Registering the same type and model name twice replaces the descriptor in typeMap and
		// appends the key to the type's key list again; lookups still resolve to the single map
		// entry.
		String typeKey = new StringBuilder()
				.append(type.getType()).append("#")
				.append(type.getModelName()).toString();
		this.typeMap.put(typeKey, type);

		List<String> keys = keyMap.get(type.getType());
		if (keys == null) {
			keys = new ArrayList<String>();
			keyMap.put(type.getType(), keys);
		}
		keys.add(typeKey);
	}

	/**
	 * @param type
	 *            类型
	 * @param modelName
	 *            模块名称
	 * @return 具体的类型
	 */
	// 获取具体的类型
	public T getType(String type, String modelName) throws TypeNotFoundException {
		Assert.notNull(type, "type参数不能为空");

		// 获取类型key
		String key = this.getTypeKey(type, modelName);

		// 如果没有这个类型的定义，抛出异常
		if (key == null) {
			throw new TypeNotFoundException(type, modelName, this.getTypeName());
		}
		// 返回对应的类型描述
		return this.typeMap.get(key);
	}

	/**
	 * @param modelName
	 *            模块名称
	 * @return 具体的类型
	 */
	// 获取所有的类型
	public List<T> getType(String modelName) {
		// A scoped type matches by prefix, so a type registered for km matches the model name
		// km.review; with no model name the scope becomes *, which the prefix test matches against
		// types registered with *.
		String commonScope = StringUtil.isNull(modelName) ? "*" : modelName;
		List<T> rtn = new ArrayList<T>();
		Collection<T> types = this.getTypeList();
		for (T type : types) {
			if ("*".equals(type.getModelName()) || commonScope.startsWith(type.getModelName())) {
				rtn.add(type);
			}
		}

		return rtn;
	}

	// 判断类型是否定义
	public boolean isTypeDefined(String type, String modelName) {
		Assert.notNull(type, "type参数不能为空");

		if (getTypeKey(type, modelName) != null) {
			return true;
		}

		return false;
	}

	/**
	 * Keys are checked in registration order, and the first one that is a prefix of
	 * "type#modelName" wins. Example: with keys doc#* and doc#km and model km.review, doc#* is not
	 * a prefix but is remembered as the global key, then doc#km is a prefix and is returned. With
	 * no model name the global key matches at once. An unregistered type gives null, which getType
	 * turns into TypeNotFoundException.
	 */
	private String getTypeKey(String type, String modelName) {
		// 优先模块，再次全局
		List<String> keys = this.keyMap.get(type);
		if (keys == null) {
			return null;
		}
		// 全局的类型
		String allScope = new StringBuilder()
				.append(type).append("#")
				.append("*").toString();
		// 限定范围的key
		String commonScope = StringUtil.isNull(modelName)
				? allScope
				: new StringBuilder()
						.append(type).append("#")
						.append(modelName).toString();
		String keyInWhole = null;
		for (String key : keys) {
			// 按前缀匹配限定范围的key
			if (commonScope.startsWith(key)) {
				return key;
			}
			if (allScope.equals(key)) {
				keyInWhole = key;
			}
		}

		// 在全局找到
		return keyInWhole;
	}

}
