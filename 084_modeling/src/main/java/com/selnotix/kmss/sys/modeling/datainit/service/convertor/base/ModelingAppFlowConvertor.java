/*
 * Converts application flows for copy and for import/export, finding them either by application or
 * by model through HQL on the flow service. On import it first prunes reader ids of organisations
 * that no longer exist and then runs the shared after-JSON hooks. When ids are being replaced, it
 * rewrites the workflow XML of each template so robot nodes and process listeners point at the new
 * ids from the run's old-to-new map. Relation checks go to an injected relation handler.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor.base;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNodeDefinition;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmTemplateForm;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppFlowForm;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppFlowService;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDependBo;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingRelationHandler;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingFormBaseConvertor;
import com.selnotix.kmss.sys.modeling.datainit.util.DatainitRelationUtil;
import com.selnotix.kmss.sys.modeling.datainit.util.ValueSetMap;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.XMLUtil;
import com.selnotix.kmss.util.jdom.DocumentWrapper;

import java.io.StringReader;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 *    一个模块的转换器
 *
 */
public class ModelingAppFlowConvertor extends ModelingFormBaseConvertor{

	@Override
	public boolean isCopyConvertor(){
		return true;
	}


	@Override
	public boolean isImportAndExportConvertor(){
		return true;
	}

	private IModelingAppFlowService modelingAppFlowService;

	public void setModelingAppFlowService(IModelingAppFlowService modelingAppFlowService) {
		this.modelingAppFlowService = modelingAppFlowService;
	}

	@Override
	public IModelingAppFlowService getService() {
		return modelingAppFlowService;
	}

	/**
	 * The handler that checkRelated delegates to in place of the base class's empty result.
	 */
	private IModelingRelationHandler relationHandler;

	public void setRelationHandler(IModelingRelationHandler relationHandler) {
		this.relationHandler = relationHandler;
	}

	@Override
	public List<? extends IBaseModel> findByAppId(String fdAppId) {
		try {
			HQLInfo hqlInfo = new HQLInfo();
			// Follows the flow's model to its application, so flows of every model in the
			// application match.
			hqlInfo.setWhereBlock("modelingAppFlow.fdModel.fdApplication.fdId=:fdAppId ");
			hqlInfo.setParameter("fdAppId",fdAppId);
			return getService().findList(hqlInfo);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
		return Collections.emptyList();
	}

	@Override
	public List<? extends IBaseModel> findByModelId(String fdModelId) {
		try {
			HQLInfo hqlInfo = new HQLInfo();
			// Matches only flows of the given model; query failures are logged and yield an empty
			// list.
			hqlInfo.setWhereBlock("modelingAppFlow.fdModel.fdId=:fdModelId ");
			hqlInfo.setParameter("fdModelId",fdModelId);
			return getService().findList(hqlInfo);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
		return Collections.emptyList();
	}


	@Override
	public void afterJSONToForm(ImportContext importContext, String oldFdId) throws Exception {
		ModelingAppFlowForm form = ((ModelingAppFlowForm)importContext.getForm());
		// Reader ids whose organisations cannot be found are filtered out, and only a result
		// StringUtil counts as not null replaces the form's value; otherwise the original ids
		// stay.
		String authReaderIds = DatainitRelationUtil.filterNotExistOrg(form.getAuthReaderIds(),getService().getBaseDao());
		if(StringUtil.isNotNull(authReaderIds)) {
			form.setAuthReaderIds(authReaderIds);
		}
		// The shared handlers run afterwards, on the already pruned form.
		super.afterJSONToForm(importContext, oldFdId);
	}

	@Override
	public Set<ModelingDependBo> checkRelated(String fdId, boolean inverse, String type) {
		return relationHandler.checkRelated(fdId, inverse, type);
	}

	@Override
	public void beforeFormToModel(ImportContext importContext) throws Exception {
		// Without id replacement there are no new ids to write into the flow XML, so only the
		// shared checks run.
		if(!importContext.isReplaceId()){
			super.beforeFormToModel(importContext);
			return;
		}
		// The XML is rewritten before the super call, which then checks the form's related models.
		replaceRelationId(importContext);
		super.beforeFormToModel(importContext);
	}

	private void replaceRelationId(ImportContext importContext) throws Exception  {
		boolean needToUpdate = false;
		ModelingAppFlowForm flowForm = (ModelingAppFlowForm)importContext.getForm();
		// Old-to-new id map built up by the current import run.
		ValueSetMap<String, String> oldId2NewId = importContext.getProcessRuntime().getIdReplace();
		AutoHashMap formMap = flowForm.getSysWfTemplateForms();
		// Each value of the template map is treated as an LbpmTemplateForm holding the flow XML.
		Iterator<?> entrys = formMap.entrySet().iterator();
			while (entrys.hasNext()) {
				Map.Entry<?, ?> entry = (Map.Entry<?, ?>) entrys.next();
				LbpmTemplateForm lbpmTemplateForm = (LbpmTemplateForm)entry.getValue();

				//替换模板流程节点触发器中的依赖ID
				String fdFlowContent = lbpmTemplateForm.getFdFlowContent();
				// Templates with no flow content are skipped and keep no parsed document.
				if(!StringUtil.isNotNull(fdFlowContent))
					continue;
				// 导入的流程内容不解析外部实体
				SAXReader reader = new SAXReader();
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				Document document = reader.read(new StringReader(fdFlowContent));
				//1.处理节点上的触发器
				List<Element> nodes = DocumentWrapper.selectNodes(document, "/process/nodes");
				// Each child of /process/nodes is visited: robot nodes get their content config
				// remapped, and any node's events/event children get their listener config
				// remapped.
				for(Element node : nodes){
					Iterator ite =  node.elementIterator();
					while(ite.hasNext()){
						Element el = (Element) ite.next();
						if("robotNode".equals(el.getName()) &&
								parseLbpmRobotAndUpdateId(el, oldId2NewId,importContext)
						){
							needToUpdate = true;
						}
						//2.处理人工节点上的事件
						//2.1 modelingProcessListener
						List<Element> events = DocumentWrapper.selectNodes(el,"events/event");
						if(events.size() > 0){
							for (int j = 0; j < events.size(); j++) {
								Element event = events.get(j);
								if(parseLbpmEventAndUpdateId(event, oldId2NewId,importContext)){
									needToUpdate = true;
								}
							}
						}
					}
				}
				if(needToUpdate){
					// The document is serialized back into the template only when some id was
					// changed.
					lbpmTemplateForm.setFdFlowContent(document.asXML());
				}
			}
	}



	private void updateNodeTriggerId(LbpmNodeDefinition nodeDefinition, ValueSetMap<String, String> oldId2NewId,ImportContext importContext) throws Exception {
		String nodeXml = nodeDefinition.getFdContent();
		boolean needToUpdate = false;
		if(StringUtil.isNotNull(nodeXml)) {
			Document document = XMLUtil.readXML(nodeXml);
			Element rootElement = document.getRootElement();
			//1.处理人工节点上的事件
			//1.1 modelingProcessListener
			List events = DocumentWrapper.selectNodes(rootElement,"events/event");
			if(events.size() > 0){
				for (int i = 0; i < events.size(); i++) {
					Element event = (Element) events.get(i);
					if(parseLbpmEventAndUpdateId(event, oldId2NewId,importContext)){
						needToUpdate = true;
					}
				}
			}

			//2.处理节点上的触发器
			List robotNodes = DocumentWrapper.selectNodes(document,"/robotNode");
			if(robotNodes.size() > 0){
				for (int i = 0; i < robotNodes.size(); i++) {
					Element robotNode = (Element) robotNodes.get(i);
					if(parseLbpmRobotAndUpdateId(robotNode, oldId2NewId,importContext)){
						needToUpdate = true;
					}
				}
			}

			if(needToUpdate){
				IBaseService baseService = (IBaseService)SpringBeanUtil.getBean("KmssBaseService");
				nodeDefinition.setFdContent(document.asXML());
				baseService.update(nodeDefinition);
			}
		}
	}

	private boolean parseLbpmRobotAndUpdateId(Element robotNode, ValueSetMap<String, String> oldId2NewId,ImportContext importContext){
		boolean needToUpdate = false;
		String unid = robotNode.attributeValue("unid");
		if(unid.indexOf("@modeling") > -1){
			String key =unid.substring(unid.indexOf("@modeling") + "@modeling".length());
			if(key.length()>0) {
				key = key.substring(0, 1).toLowerCase() + key.substring(1);
				Attribute cfgAttr = robotNode.attribute("content");

				String cfg = cfgAttr.getValue();

				// With strategy 4 and a run that reports sameSystem as false, the config is
				// cleared instead of remapped, and true is returned at once.
				if(importContext.getStrategy() == 4 && importContext.getProcessRuntime().getSameSystem()!=null && !importContext.getProcessRuntime().getSameSystem() ){

					cfgAttr.setValue(  cfg = null );
					needToUpdate = true;
					return needToUpdate;
				}

				if(StringUtil.isNotNull(cfg)){
					JSONObject cfgJson = JSONObject.fromObject(cfg);
					String fieldKey = key+"Id";
					String serviceId = cfgJson.optString(fieldKey,"");
					// The id is swapped only when it appears as a key in the old-to-new map;
					// otherwise the attribute keeps its text.
					if(oldId2NewId.containsKey(serviceId)){
						cfgJson.put(fieldKey,oldId2NewId.get(serviceId));
						needToUpdate = true;
						cfgAttr.setValue(cfgJson.toString());
					}
				}
			}else{
				logger.error("【业务建模】替换新旧ID，截取机器人节点的UUID时失败");
			}
		}

		return needToUpdate;
	}

	/**
	 * Only listeners whose listenerId is modelingProcessListener are handled, with serviceId in
	 * listenerConfig remapped, and the same strategy-4 clearing applies as for robot nodes.
	 */
	private boolean parseLbpmEventAndUpdateId(Element event, ValueSetMap<String, String> oldId2NewId,ImportContext importContext){
		boolean needToUpdate = false;
		String eventType = event.attributeValue("listenerId");
		if("modelingProcessListener".equals(eventType)){
			Attribute cfgAttr = event.attribute("listenerConfig");

			String cfg = cfgAttr.getValue();

			if(importContext.getStrategy() == 4 && importContext.getProcessRuntime().getSameSystem()!=null && !importContext.getProcessRuntime().getSameSystem() ){

				cfgAttr.setValue(  cfg = null );
				needToUpdate = true;
				return needToUpdate;
			}
			if(StringUtil.isNotNull(cfg)){
				JSONObject cfgJson = JSONObject.fromObject(cfg);
				// getString, unlike optString in the robot-node path, requires serviceId to be
				// present in the config.
				String serviceId = cfgJson.getString("serviceId");
				if(oldId2NewId.containsKey(serviceId)){
					cfgJson.put("serviceId",oldId2NewId.get(serviceId));
					needToUpdate = true;
					cfgAttr.setValue(cfgJson.toString());
				}
			}
		}

		return needToUpdate;
	}

}
