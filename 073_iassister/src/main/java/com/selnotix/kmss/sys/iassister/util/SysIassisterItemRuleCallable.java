/*
 * Evaluates one check item's rule scripts and turns the outcome into a result JSON, and it can be
 * submitted to an executor as a Callable. call() walks the key-to-script map in its iteration
 * order and asks the rule engine to evaluate each non-blank script as a Boolean. The first true
 * script picks its key. If none is true, the last key iterated is used instead. convertResultJson
 * then merges that key with the item's configuration in itemJson.
 */
package com.selnotix.kmss.sys.iassister.util;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.rule.parser.RuleEngineParser;
import com.selnotix.kmss.util.StringUtil;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysIassisterItemRuleCallable implements Callable<JSONObject> {

	private static final Logger logger = LoggerFactory
			.getLogger(SysIassisterItemRuleCallable.class);

	public SysIassisterItemRuleCallable(String checkItemName,
			JSONObject itemJson, Map<String, String> itemScript,
			RuleEngineParser ruleEngineParser) {
		this.checkItemName = checkItemName;
		this.itemJson = itemJson;
		this.itemScript = itemScript;
		this.ruleEngineParser = ruleEngineParser;
	}

	private String checkItemName;
	
	private JSONObject itemJson;
	
	/**
	 * Maps a result key to a Boolean rule script. The map's iteration order decides which key wins
	 * when several scripts are true, and which key is used when none is.
	 */
	private Map<String, String> itemScript;
	
	private RuleEngineParser ruleEngineParser;
	
	@Override
	public JSONObject call() throws Exception {
		JSONObject retJson = null;
		boolean checkItemExecFlag = false;
		String key = "";
		// Set once any non-blank script is seen. Because key keeps the last entry visited, an
		// all-blank map still yields a result built from its final key.
		boolean checkExistRule = false;
		if(itemScript != null && !itemScript.isEmpty()) {
			// Extra import handed to the parser so scripts can call UserUtil.
			StringBuilder otherImport = new StringBuilder();
			otherImport.append("import com.selnotix.kmss.util.UserUtil");
	        otherImport.append(";\r\n");
	        Set<Entry<String, String>> itemSet = itemScript.entrySet();
	        for(Entry<String,String> item :itemSet) {
	        	String script = item.getValue();
	        	key = item.getKey();
	        	if(!StringUtil.isNotNull(script)) {
					continue;
				}
	        	checkExistRule = true;
				if(logger.isDebugEnabled()) {
					logger.debug(new StringBuilder(Thread.currentThread().getName())
						.append("，key值：").append(key).append("，具体规则：").append(script).toString());
				}
	        	Object result = ruleEngineParser.parseValueScript(script, "Boolean", otherImport);
	        	if(logger.isDebugEnabled()) {
					logger.debug(new StringBuilder(Thread.currentThread().getName())
						.append("，key值：").append(key).append("，执行结果：").append(result).toString());
				}
				// A null or false result falls through to the next entry; only a true result stops
				// the loop.
				if(result != null && (Boolean)result) {
					retJson = convertResultJson(key);
					checkItemExecFlag = true;
					break;
				}
	        }
	        if(!checkItemExecFlag && checkExistRule) {
	        	retJson = convertResultJson(key);
	        }
	        if(!checkExistRule) {
	        	retJson = convertResultJson(key);
	        }
		}else {
			// A null or empty map yields an empty object with no fields.
			retJson = new JSONObject();
		}
		return retJson;
	}

	private JSONObject convertResultJson(String key) {
		JSONObject resultCheckItemJson = new JSONObject();
		resultCheckItemJson.put("key", itemJson.getString("key"));
		resultCheckItemJson.put("templateId", itemJson.getString("templateId"));
		resultCheckItemJson.put("label", checkItemName);
		resultCheckItemJson.put("groups", itemJson.getJSONArray("groups"));// 检查项所属规则组集合
		// A key of "default" resolves through defaultRule. For example, if defaultRule is
		// "success", the display fields below are skipped.
		String result = "default".equals(key) ? itemJson.getString("defaultRule")
				: key;
		resultCheckItemJson.put("result", result);
		if (!"success".equals(result)) {
			// Looked up by the original key, not by the resolved result, so "default" reads the
			// "default" sub-object.
			JSONObject resultTabJson = itemJson.getJSONObject(key);
			resultCheckItemJson.put("submitType",
					resultTabJson.getString("submitType"));
			JSONObject showInfos = resultTabJson.getJSONObject("showInfos");
			resultCheckItemJson.put("showNone", showInfos.getBoolean("showNone"));
			JSONObject showInfosJson = new JSONObject();
			showInfosJson.put("pic", showInfos.getJSONObject("pic"));
			showInfosJson.put("link", showInfos.getJSONObject("link"));
			showInfosJson.put("text", showInfos.getJSONObject("text"));
			resultCheckItemJson.put("showInfos", showInfosJson);
		}
		return resultCheckItemJson;
	}
}
