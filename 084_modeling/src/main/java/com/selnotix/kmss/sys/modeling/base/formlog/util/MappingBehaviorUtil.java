/*
 * Turns a data behavior's JSON action setting (fdAction) into a flat list of ModelingFieldMapping
 * records, each tagged with the part of the behavior where a field is used. fieldMappings parses
 * the action once and sends each known section to its own private parser. Each parser starts from
 * a template mapping built from the shared behavior field. getTempModel binds the template to the
 * behavior's main model, and getTempPassiveModel binds it to the target model. The behavior must
 * be set, through the constructor or setBehavior, before fieldMappings is called.
 */
package com.selnotix.kmss.sys.modeling.base.formlog.util;

import com.selnotix.kmss.sys.modeling.base.formlog.enums.MappingComLocalEnum;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据行为映射关系转换数据
 */
public class MappingBehaviorUtil {
	private static final Logger logger = LoggerFactory.getLogger(MappingBehaviorUtil.class);

	public MappingBehaviorUtil(){}

	public MappingBehaviorUtil(SysModelingBehavior behavior){
		this.behavior = behavior;
	}
	/**
	 * Source of fdAction, the two models and the title for every mapping built here; with the
	 * no-argument constructor it stays null until setBehavior is called.
	 */
	private SysModelingBehavior behavior;

	public SysModelingBehavior getBehavior() {
		return behavior;
	}

	public void setBehavior(SysModelingBehavior behavior) {
		this.behavior = behavior;
	}

	/**
	 * Template for fields that belong to the behavior's main model (getModelMain), stamped with
	 * the given location and the behavior name as title.
	 */
	private ModelingFieldMapping getTempModel(MappingComLocalEnum comLocalEnum) {
		ModelingFieldMapping mapping = new ModelingFieldMapping(behavior);
		ModelingAppModel modelingAppModel = behavior.getModelMain();
		mapping.setModelMain(modelingAppModel);
		mapping.setLocal(comLocalEnum);
		mapping.setFdComTitle(behavior.getFdName());
		return mapping;
	}
	/**
	 * Same as getTempModel, except the template points at the behavior's target model
	 * (getModelTarget) rather than the main model.
	 */
	private ModelingFieldMapping getTempPassiveModel(MappingComLocalEnum comLocalEnum) {
		ModelingFieldMapping mapping = new ModelingFieldMapping(behavior);
		ModelingAppModel modelingAppModel = behavior.getModelTarget();
		mapping.setModelMain(modelingAppModel);
		mapping.setLocal(comLocalEnum);
		mapping.setFdComTitle(behavior.getFdName());
		return mapping;
	}

	/**
	 * A null or empty fdAction gives an empty list; otherwise the sections are appended in a fixed
	 * order: where, target, flow, noflow, msg, detail. A parse error in fromObject is not caught
	 * here, so it reaches the caller.
	 */
	public List<ModelingFieldMapping> fieldMappings() {
		List<ModelingFieldMapping> allMapping = new ArrayList<>();
		String fdAction = behavior.getFdAction();
		if(StringUtil.isNull(fdAction)){
			return allMapping;
		}
		JSONObject actionJson = JSONObject.fromObject(fdAction);
		if(actionJson.containsKey("where")){
			List<ModelingFieldMapping>  whereMapping = whereMapping(actionJson.get("where"), false);
			allMapping.addAll(whereMapping);
		}
		if(actionJson.containsKey("target")){
			List<ModelingFieldMapping>  targetMapping = targetMapping(actionJson.get("target"),false);
			allMapping.addAll(targetMapping);
		}
		// flow and noflow are handled alike: both go through creatorMapping and are tagged
		// NEWCREATEOR.
		if(actionJson.containsKey("flow")){
			List<ModelingFieldMapping> flowMapping = creatorMapping(actionJson.get("flow"));
			allMapping.addAll(flowMapping);
		}
		if(actionJson.containsKey("noflow")){
			List<ModelingFieldMapping> noflowMapping = creatorMapping(actionJson.get("noflow"));
			allMapping.addAll(noflowMapping);
		}
		if(actionJson.containsKey("msg")){
			List<ModelingFieldMapping> msgMapping = msgMapping(actionJson.get("msg"));
			allMapping.addAll(msgMapping);
		}
		if(actionJson.containsKey("detail")){
			List<ModelingFieldMapping> detailMapping = detailMapping(actionJson.get("detail"));
			allMapping.addAll(detailMapping);
		}
		return allMapping;
	}
	/**
	 * isDetail picks DETAIL_WHERE over WHERE. Each condition's name.value is recorded against the
	 * target model. When type.value is "4", its expression is parsed against the main model.
	 */
	private List<ModelingFieldMapping> whereMapping(Object where , boolean isDetail) {
		List<ModelingFieldMapping> allMapping = new ArrayList<>();
		MappingComLocalEnum whereEnum = isDetail?MappingComLocalEnum.DETAIL_WHERE:MappingComLocalEnum.WHERE;
		// Both templates are built before the type check, so the behavior's model getters are
		// called even when the method returns an empty list.
		ModelingFieldMapping mappingMain = getTempModel(whereEnum);
		ModelingFieldMapping mappingTarget = getTempPassiveModel(whereEnum);
		if(!(where instanceof JSONArray)  ){
			return allMapping;

		}
		try{
			JSONArray array = (JSONArray)where;
			for (int i = 0; i < array.size(); i++) {
				JSONObject fItem = array.getJSONObject(i);
				// Items without both name and type are skipped instead of failing the whole array.
				if(!(fItem.containsKey("name")
						&&fItem.containsKey("type"))){
					continue;
				}
				JSONObject name = fItem.getJSONObject("name");
				ModelingFieldMappingUtil.putMappingList(name.getString("value"),mappingTarget,allMapping);
				JSONObject type = fItem.getJSONObject("type");
				if("4".equals(type.getString("value"))){
					JSONObject expression = fItem.getJSONObject("expression");
					ModelingFieldMappingUtil.parserFormula(
							expression,
							mappingMain,
							allMapping);
				}
			}
		}catch (Exception e){
			logger.warn("格式转换失败【" + where + "】", e);
		}
		return allMapping;
	}

	/**
	 * Works like whereMapping, with two differences. Items whose type.value is "0" are skipped
	 * completely. The name field is recorded only when the name object has its own "type" key.
	 */
	private List<ModelingFieldMapping> targetMapping(Object target, boolean isDetail) {
		List<ModelingFieldMapping> allMapping = new ArrayList<>();
		MappingComLocalEnum targetEnum = isDetail?MappingComLocalEnum.DETAIL_TARGET:MappingComLocalEnum.TARGET;
		ModelingFieldMapping mappingMain = getTempModel(targetEnum);
		ModelingFieldMapping mappingTarget = getTempPassiveModel(targetEnum);
		if(!(target instanceof JSONArray)  ){
			return allMapping;

		}
		try{
			JSONArray array = (JSONArray)target;
			for (int i = 0; i < array.size(); i++) {
				JSONObject fItem = array.getJSONObject(i);
				if(!(fItem.containsKey("name")
						&&fItem.containsKey("type"))){
					continue;
				}
				JSONObject type = fItem.getJSONObject("type");
				String value = type.getString("value");
				if("0".equals(value)){
					continue;
				}
				JSONObject name = fItem.getJSONObject("name");
				if(name.containsKey("type")){
					ModelingFieldMappingUtil.putMappingList(name.getString("value"),mappingTarget,allMapping);
				}
				if("4".equals(type.getString("value"))){
					JSONObject expression = fItem.getJSONObject("expression");
					ModelingFieldMappingUtil.parserFormula(
							expression,
							mappingMain,
							allMapping);
				}
			}
		}catch (Exception e){
			logger.warn("格式转换失败【" + target + "】", e);
		}
		return allMapping;
	}

	/**
	 * Only a JSONObject with a targetElement whose type string is "4" adds anything. That element
	 * is parsed as a formula against the main model. Here type is a plain string, not a {value}
	 * object.
	 */
	private List<ModelingFieldMapping> creatorMapping(Object flow){
		List<ModelingFieldMapping> allMapping = new ArrayList<>();
		ModelingFieldMapping mappingMain = getTempModel(MappingComLocalEnum.NEWCREATEOR);
		if(!(flow instanceof JSONObject)  ){
			return allMapping;

		}
		try{
			JSONObject jsonObject = (JSONObject) flow;
			if(!jsonObject.containsKey("targetElement")){
				return allMapping;
			}
			JSONObject targetElement = jsonObject.getJSONObject("targetElement");
			if("4".equals(targetElement.getString("type"))){
				ModelingFieldMappingUtil.parserFormula(targetElement,
						mappingMain,
						allMapping);
			}
		}catch (Exception e){
			logger.warn("格式转换失败【" + flow + "】", e);
		}
		return allMapping;
	}


	/**
	 * The expression is read against the target model (MESSAGE). A targetElement of type "4" is
	 * read against the main model (MESSAGE_TARGET), and both are added to one list.
	 */
	private List<ModelingFieldMapping> msgMapping(Object msg){
		List<ModelingFieldMapping> allMapping = new ArrayList<>();
		if(!(msg instanceof JSONObject)  ){
			return allMapping;
		}
		try{
			JSONObject jsonObject = (JSONObject) msg;
			if(jsonObject.containsKey("expression")){
				ModelingFieldMapping mappingMain = getTempPassiveModel(MappingComLocalEnum.MESSAGE);
				JSONObject expression = jsonObject.getJSONObject("expression");
				ModelingFieldMappingUtil.parserFormula(expression,
						mappingMain,
						allMapping);
			}
			if(jsonObject.containsKey("targetElement")){
				JSONObject targetElement = jsonObject.getJSONObject("targetElement");
				if("4".equals(targetElement.getString("type"))){
					ModelingFieldMapping mappingMain = getTempModel(MappingComLocalEnum.MESSAGE_TARGET);

					ModelingFieldMappingUtil.parserFormula(targetElement,
							mappingMain,
							allMapping);
				}
			}
		}catch (Exception e){
			logger.warn("格式转换失败【" + msg + "】", e);
		}
		return allMapping;
	}

	/**
	 * For each item with an id, a DETAIL marker mapping is emitted first. It gets a freshly
	 * generated fdId, and its fdFieldId is set to the item id. The item's own target and where
	 * mappings follow, using the detail locations.
	 */
	private List<ModelingFieldMapping> detailMapping(Object details){
		List<ModelingFieldMapping> allMapping = new ArrayList<>();
		if(!(details instanceof JSONArray)){
			return allMapping;
		}
		try{
			JSONArray array = (JSONArray) details;
			for (int i = 0; i < array.size(); i++) {
				JSONObject fItem = array.getJSONObject(i);
				if(!fItem.containsKey("id")){
					continue;
				}
				ModelingFieldMapping mappingDetail = getTempPassiveModel(MappingComLocalEnum.DETAIL);
				mappingDetail.setFdId(IDGenerator.generateID());
				mappingDetail.setFdFieldId(fItem.getString("id"));
				allMapping.add(mappingDetail);
				allMapping.addAll(targetMapping(fItem.get("target"),true));
				allMapping.addAll(whereMapping(fItem.get("where"),true));
			}
		}catch (Exception e){
			logger.warn("格式转换失败【" + details + "】", e);
		}
		return allMapping;
	}
}
