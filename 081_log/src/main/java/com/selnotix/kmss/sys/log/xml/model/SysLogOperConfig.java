/*
 * Holds one log configuration entry with several query scenarios stored in queryMap, and
 * matchedQueryKey picks the active scenario. getFdModel, getFdMethod, getFdLogPoint,
 * getFdMessageKey and getIsNeedAudit all read through that scenario. matchedQueryKey must
 * therefore name an entry in queryMap before any of these getters is called, because each one
 * dereferences the scenario it looks up.
 */
package com.selnotix.kmss.sys.log.xml.model;

import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysLogOperConfig {
	public SysLogOperConfig(String fdId, String fdExtends, String fdModel,
			String fdAction) {
		super();
		this.fdId = fdId;
		this.fdExtends = fdExtends;
		this.fdAction = fdAction;
		this.fdModel = fdModel;
		// Both containers start empty, so callers can add ignored fields and scenarios right after
		// construction.
		this.fdIgnoreFields = new ArrayList<String>();
		this.queryMap = new HashMap<String, SysLogQuery>();
	}

	/**
	 * A null source leaves every field null. The ignore list and the query map are shared with the
	 * source, not copied, so a change made through either object shows in both.
	 */
	public SysLogOperConfig(SysLogOperConfig operConfig) {
		if (operConfig == null) {
			return;
		} else {
			this.fdId = operConfig.getFdId();
			this.fdExtends = operConfig.getFdExtends();
			this.fdAction = operConfig.getFdAction();
			// With no matched scenario the raw field is read directly, because getFdModel would
			// dereference a null query. Otherwise the scenario's model, when set, replaces the
			// base model in the copy.
			this.fdModel = operConfig.getQuery() == null ? operConfig.fdModel : operConfig.getFdModel();
			this.fdIgnoreFields = operConfig.getFdIgnoreFields();
			this.queryMap = operConfig.getQueryMap();
			this.matchedQueryKey = operConfig.getMatchedQueryKey();
		}
	}

	/**
	 * 日志配置id
	 */
	private String fdId;

	/**
	 * 继承自日志配置id
	 */
	private String fdExtends;

	/**
	 * 模块action请求url
	 */
	private String fdAction;

	/**
	 * 对应的实体类
	 */
	private String fdModel;

	/**
	 * 转换对比时忽略的字段
	 */
	private List<String> fdIgnoreFields;

	/**
	 * 获取接口方法修改查询场景
	 */
	private Map<String, SysLogQuery> queryMap;

	/**
	 * 命中的queryMap的key
	 */
	private String matchedQueryKey;

	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	public String getFdExtends() {
		return fdExtends;
	}

	public void setFdExtends(String fdExtends) {
		this.fdExtends = fdExtends;
	}

	public String getFdAction() {
		return fdAction;
	}

	public void setFdAction(String fdAction) {
		this.fdAction = fdAction;
	}

	public Map<String, SysLogQuery> getQueryMap() {
		return queryMap;
	}

	public void setQueryMap(Map<String, SysLogQuery> queryMap) {
		this.queryMap = queryMap;
	}

	/**
	 * Example: a base model A with a matched scenario whose model is B returns B. If
	 * StringUtil.isNotNull rejects the scenario's model, A is returned.
	 */
	public String getFdModel() {
		String queryModel = this.getQuery().getFdModel();
		if (StringUtil.isNotNull(queryModel)) {
			// 以覆盖模式进行配置
			return queryModel;
		}
		// 以全局模式进行配置
		return fdModel;
	}

	public void setFdModel(String fdModel) {
		this.fdModel = fdModel;
	}

	public List<String> getFdIgnoreFields() {
		return fdIgnoreFields;
	}

	public void setFdIgnoreFields(List<String> fdIgnoreFields) {
		this.fdIgnoreFields = fdIgnoreFields;
	}

	public String getMatchedQueryKey() {
		return matchedQueryKey;
	}

	public void setMatchedQueryKey(String matchedQueryKey) {
		this.matchedQueryKey = matchedQueryKey;
	}

	public String getFdMethod() {
		return this.getQuery().getFdMethod();
	}

	public String getFdLogPoint() {
		return this.getQuery().getFdLogPoint();
	}

	public String getFdMessageKey() {
		return this.getQuery().getFdMessageKey();
	}

	public Boolean getIsNeedAudit() {
		return this.getQuery().getIsNeedAudit();
	}

	/**
	 * 当前使用的查询场景
	 */
	private SysLogQuery getQuery() {
		return queryMap.get(matchedQueryKey);
	}

}
