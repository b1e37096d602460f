/*
 * Holds the state of one imported file: its path, parsed JSON, the form and model built from it,
 * the last error, and a strategy code that says how IDs are handled. The constructor parses the
 * application ID out of the path. The strategy default is STRATEGY_NEW_APP. Whether to replace
 * IDs, update or add is decided by a convertor taken from the shared ProcessRuntime. That
 * convertor is keyed by the form's model class when a form is set, otherwise by the JSON's
 * modelClass value.
 */
package com.selnotix.kmss.sys.modeling.datainit.model;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingAppDatainitConvertor;
import com.selnotix.kmss.sys.modeling.datainit.util.ImportOrderUtil;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 导入上下文
 *
 */
public class ImportContext {

	/**
	 * 生成一个全新的应用，不对ID进行替换（适用于不存在关联应用的关联表单）
	 */
	public static final int STRATEGY_NEW_APP = 0;
	/**
	 * 生成一个全新的应用，需要对ID进行替换（适用于存在关联应用的关联表单）
	 */
	public static final int STRATEGY_NEW_APP_WITH_REPLACEID = 1;
	/**
	 * 生成一个全新的版本，需要对ID进行替换
	 */
	public static final int STRATEGY_NEW_VERSION = 2;
	/**
	 * 更新原来版本或者生成一个全新的版本，但ID不变
	 */
	public static final int STRATEGY_UPDATE = 3;
	/**
	 * 生成一个全新版本的关联表单，需要对ID进行替换
	 */
	public static final int STRATEGY_NEW_FORM = 4;

	/**
	 * These two copy codes sit outside the 0–4 strategy range, yet isReplaceId treats them like
	 * the ID-replacing strategies.
	 */
	public static final int COPY_TO_NO_FLOW_FORM = 10;
	public static final int COPY_TO_FLOW_FORM = 11;

	private String appId;
	private String path;
	private JSONObject json;
	private IExtendForm form;
	private IBaseModel model;
	private final ProcessRuntime processRuntime;
	private Exception lastException;
	private Map<String, Object> customContext;
	private int strategy;

	public ImportContext(ProcessRuntime processRuntime, String path, JSONObject json) {
		this.processRuntime = processRuntime;
		this.path = path;
		this.json = json;
		// With this default, isReplaceId and isUpdate both return false until a caller sets
		// another strategy.
		this.strategy = STRATEGY_NEW_APP;
		this.appId = readAppId(path);

	}

	public String getAppId() {
		return this.appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * Takes the text between the first "/application_" and the next slash, so
	 * "x/application_abc/form.json" gives "abc". Returns null when the marker is absent. When the
	 * marker is present, the path must have a slash after the ID.
	 */
	private String readAppId(String path) {
		String appId = null;
		String appPrePath = "/application_";
		if (path.contains(appPrePath)) {
			appId = path.substring(path.indexOf(appPrePath) + appPrePath.length());
			appId = appId.substring(0, appId.indexOf("/"));
		}
		return appId;
	}

	public String getPath() {
		return this.path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public JSONObject getJson() {
		return this.json;
	}

	public void setJson(JSONObject json) {
		this.json = json;
	}

	public IExtendForm getForm() {
		return this.form;
	}

	public void setForm(IExtendForm form) {
		this.form = form;
	}

	public IBaseModel getModel() {
		return this.model;
	}

	public void setModel(IBaseModel model) {
		this.model = model;
	}

	public ProcessRuntime getProcessRuntime() {
		return this.processRuntime;
	}

	public Exception getLastException() {
		return this.lastException;
	}

	public void setLastException(Exception lastException) {
		this.lastException = lastException;
	}

	public int getOrder() {
		// Files without JSON or without a modelClass key sort with order 0; all others get the
		// order ImportOrderUtil assigns to their class name.
		if (json != null && json.containsKey("modelClass")) {
			String modelClass = json.getString("modelClass");
			return ImportOrderUtil.getOrder(modelClass);
		}
		return 0;
	}

	public Map<String, Object> getCustomContext() {
		// The map is created on first access, so every caller after that shares the same instance.
		if (this.customContext == null) {
			this.customContext = new HashMap<>();
		}
		return this.customContext;
	}

	public int getStrategy() {
		return strategy;
	}

	public void setStrategy(int strategy) {
		this.strategy = strategy;
	}

	public boolean isReplaceId() {
		// Only these five codes ask the convertor. STRATEGY_NEW_APP and STRATEGY_UPDATE return
		// false without consulting it.
		if (this.strategy == STRATEGY_NEW_VERSION ||
				this.strategy == STRATEGY_NEW_FORM ||
				this.strategy == STRATEGY_NEW_APP_WITH_REPLACEID ||
				this.strategy == COPY_TO_NO_FLOW_FORM || this.strategy == COPY_TO_FLOW_FORM) {
			return getConvertor().isReplaceFdId(this);
		}
		return false;
	}

	public boolean isUpdate() {
		// Both conditions must hold. The convertor is not consulted unless the strategy is
		// STRATEGY_UPDATE.
		if (this.strategy == STRATEGY_UPDATE &&
				getConvertor().isUpdate(this)) {
			return true;
		}
		return false;
	}

	public boolean isAdd() {
		// Unlike isReplaceId and isUpdate, this asks the convertor whatever the strategy is.
		return getConvertor().isAdd(this);
	}

	public IModelingAppDatainitConvertor getConvertor() {
		// A set form takes precedence over the JSON. Without a form, the JSON must be present and
		// carry modelClass for the lookup to work.
		if (this.form != null) {
			return getProcessRuntime().getConvertor(this.form);
		}
		String modelName = this.json.getString("modelClass");
		return getProcessRuntime().getConvertor(modelName);
	}

}
