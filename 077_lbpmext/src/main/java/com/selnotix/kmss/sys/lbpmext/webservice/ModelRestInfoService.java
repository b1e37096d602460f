/*
 * Builds a JSON description of each model that has a flow definition, from configuration alone.
 * For every entry in SysConfigs' flow-definition map, it looks up the model in the data
 * dictionary. It reads the model's table and its display property, then scans the model's
 * properties to find the column backing that display property. Each model becomes one object
 * holding model_table, modelName and subject_column, and the array follows the map's iteration
 * order.
 */
package com.selnotix.kmss.sys.lbpmext.webservice;

import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.web.annotation.RestApi;

import java.util.Iterator;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/api/sys-lbpmext/modelRestInfoService", method = RequestMethod.POST)
@RestApi(docUrl = "/sys/lbpmext/restservice/modelRestInfoServiceHelp.jsp", name = "modelRestInfoService", resourceKey = "sys-lbpmext:ModelRestInfoService.title")
public class ModelRestInfoService implements IModelRestInfoService {

	private final static Log logger = LogFactory
			.getLog(ModelRestInfoService.class);

	@ResponseBody
	@RequestMapping("getModelInfo")
	@Override
	public JSONArray getModelInfo(@RequestBody ModelInfoParam modelInfoParam)
			throws Exception {

		logger.info("ModelRestInfoService@getModelInfo begin");

		// Each value in this map yields exactly one array element, so an empty map gives an empty
		// array.
		Map<String, SysCfgFlowDef> returnMap = SysConfigs.getInstance()
				.getFlowDefByMain();

		JSONArray jsonArray = new JSONArray();

		for (Map.Entry<String, SysCfgFlowDef> entry : returnMap.entrySet()) {
			SysCfgFlowDef flowDef = returnMap.get(entry.getKey());
			// The model is looked up by the flow definition's model name three times here, and all
			// three lookups must find the same dictionary model.
			String table_name = SysDataDict.getInstance()
					.getModel(flowDef.getModelName()).getTable();
			String displayProperty = SysDataDict.getInstance()
					.getModel(flowDef.getModelName()).getDisplayProperty();

			JSONObject jsonObject = new JSONObject();

			SysDictModel sysDictModel = SysDataDict.getInstance().getModel(
					flowDef.getModelName());

			Iterator<SysDictCommonProperty> properties = sysDictModel
					.getPropertyList().iterator();
			String displayColumn = "";
			// Stops at the first property whose name equals the display property. If none matches,
			// subject_column stays an empty string.
			while (properties.hasNext()) {
				SysDictCommonProperty property = properties.next();
				if (displayProperty.equals(property.getName())) {
					displayColumn = property.getColumn();
					break;
				}
			}
			// For instance, if the display property is named X and the matching property's column
			// is Y, the object gets subject_column Y along with the model's table and name.
			jsonObject.put("model_table", table_name);
			jsonObject.put("modelName", flowDef.getModelName());
			jsonObject.put("subject_column", displayColumn);
			jsonArray.add(jsonObject);
			logger.info("ModelRestInfoService@getModelInfo table_name:"
					+ table_name + "displayProperty:" + displayProperty
					+ "displayColumn:" + displayColumn);
		}
		logger.info("ModelRestInfoService@getModelInfo end");

		return jsonArray;
	}

}
