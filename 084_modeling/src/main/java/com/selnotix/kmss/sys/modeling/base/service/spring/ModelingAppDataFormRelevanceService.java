/*
 * Feeds a form-relevance control with a tree of applications and the forms inside them.
 * getChildNodes turns each application the user may read into two nodes: one for the flow model,
 * and one whose key ends in "__simple" for the simple model. getDatas takes such a key, strips the
 * suffix back to the application id and lists that application's forms, filtered by their type
 * flag. getDatasByIds resolves app model ids to text/value pairs. Both services are injected
 * through setters. In each method an exception is logged and whatever list was built so far is
 * returned.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.sys.xform.base.service.controls.relevance.ISysFormRelevanceDataService;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingAppDataFormRelevanceService
		implements
			ISysFormRelevanceDataService {

	private static Logger logger = LoggerFactory
			.getLogger(ModelingAppDataFormRelevanceService.class);

	private IModelingApplicationService modelingApplicationService;

	// 表单信息service
	private IModelingAppModelService modelingAppModelService;

	public void setModelingApplicationService(
			IModelingApplicationService modelingApplicationService) {
		this.modelingApplicationService = modelingApplicationService;
	}

	public void setModelingAppModelService(
			IModelingAppModelService modelingAppModelService) {
		this.modelingAppModelService = modelingAppModelService;
	}

	public List<Map<String, Object>> getChildNodes() {

		List<Map<String, Object>> nodes = new ArrayList<Map<String, Object>>();
		try {
			// An empty parameter map is passed, so the request adds no filter of its own.
			Map<String, String[]> paramMap = new HashMap<String, String[]>();
			JSONObject appInfos = modelingApplicationService
					.getAllAppInfosForReaders(paramMap);
			// 组装节点
			if (appInfos != null && appInfos.containsKey("apps")) {
				// Every application yields two nodes, e.g. id a1 gives keys "a1" and "a1__simple",
				// and the second one's message gets a "[无流程]" suffix.
				JSONArray apps = appInfos.optJSONArray("apps");
				for (int i = 0; i < apps.size(); i++) {
					JSONObject app = apps.optJSONObject(i);
					if (app != null) {
						Map<String, Object> node = new HashMap<String, Object>();
						node.put("key", app.optString("id"));
						node.put("modelName",
								"com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain");
						node.put("templateModelName",
								"com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel");
						node.put("templatePropertyName", "fdModel");
						node.put("moduleMessage", app.optString("name", ""));
                        nodes.add(node);
                        
                        Map<String, Object> node_simple = new HashMap<String, Object>();
						node_simple.put("key",app.optString("id")+"__simple");
						node_simple.put("modelName",
								"com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain");
						node_simple.put("templateModelName",
								"com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel");
						node_simple.put("templatePropertyName", "fdModel");
                        node_simple.put("moduleMessage",
                                app.optString("name", "")+"[无流程]");
                        nodes.add(node_simple);
					}
				}
				// The same list is returned here or after the catch block, and it is empty when no
				// "apps" key is present.
				return nodes;
			}
		} catch (Exception e) {
			logger.error("获取节点配置失败", e);
		}
		return nodes;
	}

	public List<Map<String, Object>> getDatas(String value) {
		// For the value "a1__simple", isSimple is true and the suffix is stripped to "a1" before
		// the forms are looked up.
		boolean isSimple = StringUtil.isNotNull(value)&&value.endsWith("__simple");
		List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
		try {
			if(isSimple) {
				value = value.substring(0,value.length()-"__simple".length());
			}
			JSONObject formInfos = modelingAppModelService.findFormByAppId(value);
			// 组装节点
			if (formInfos != null && formInfos.containsKey("formInfos")) {
				JSONArray forms = formInfos.optJSONArray("formInfos");
				for (int i = 0; i < forms.size(); i++) {
					JSONObject form = forms.optJSONObject(i);
					// These two tests together keep a form only when its type flag differs from
					// isSimple: a plain key lists forms whose type is true, and a "__simple" key
					// lists forms whose type is false.
					if (isSimple || form.optBoolean("type")) {
						if(!isSimple || !form.optBoolean("type")) {
							Map<String, Object> data = new HashMap<String, Object>();
							data.put("text", form.optString("name"));
							data.put("value", form.optString("id"));
							datas.add(data);
						}
					}
				}
				// If an exception occurs partway through the loop, the catch falls through and
				// returns the forms collected up to that point.
				return datas;
			}
		} catch (Exception e) {
			logger.error("获取数据失败", e);
		}
		return datas;
	}

	public List<Map<String, Object>> getDatasByIds(List<String> ids) {
		List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
		try {
			HQLInfo hqlInfo = new HQLInfo();
			// buildLogicIN builds the where block as an IN-style condition on
			// modelingAppModel.fdId over the given ids.
			hqlInfo.setWhereBlock(HQLUtil.buildLogicIN("modelingAppModel.fdId", ids));
			List<ModelingAppModel> appModels = modelingAppModelService.findList(hqlInfo);
			for (ModelingAppModel modelingAppModel : appModels) {
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("text", modelingAppModel.getFdName());
				data.put("value", modelingAppModel.getFdId());
				datas.add(data);
			}
			return datas;
		} catch (Exception e) {
			logger.error("获取数据失败", e);
		}
		return datas;
	}

}
