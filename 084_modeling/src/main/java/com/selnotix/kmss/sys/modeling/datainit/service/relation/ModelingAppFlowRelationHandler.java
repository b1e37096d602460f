/*
 * Finds modeling app flows whose process triggers behaviors or scenes that belong to an app model
 * outside the flow's own model or application. checkRelated queries the flows that match fdId,
 * loads each flow's process definition and hands every node definition to
 * setFlowRelated2TargetModels. That method parses the node XML and passes modelingProcessListener
 * events and robotNode roots to the two parse methods. Those methods resolve the referenced
 * behavior or scene id to its owning ModelingAppModel through getTargetAppModel, caching the
 * result per call, and keep it only when isTargetModelInApp reports it outside the scope. Each
 * flow with at least one such target becomes a ModelingDependBo.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.relation;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingScenes;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppFlowService;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDependBo;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingRelationHandler;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.XMLUtil;
import com.selnotix.kmss.util.jdom.DocumentWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingAppFlowRelationHandler implements IModelingRelationHandler {
	private static Logger logger = LoggerFactory.getLogger(ModelingAppFlowRelationHandler.class);

	private IModelingAppFlowService modelingAppFlowService;
	public void setModelingAppFlowService(IModelingAppFlowService modelingAppFlowService) {
		this.modelingAppFlowService = modelingAppFlowService;
	}

	@Override
	public Set<ModelingDependBo> checkRelated(String fdId, boolean inverse, String type) {
		// With type "app" the where clause becomes "fdModel.fdApplication.fdId=:fdId", which
		// matches every flow in the application; otherwise it is "fdModel.fdId=:fdId", which
		// matches flows of one model.
		String appStr = "app".equals(type) ? "fdApplication." : "";
		Set<ModelingDependBo> bos = new HashSet<>();
		// Inverse lookups are not evaluated here, so they return an empty set.
		if (!inverse) {
			try {
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setModelName(modelingAppFlowService.getModelName());
				String tableName = hqlInfo.getModelTable();
				hqlInfo.setWhereBlock(tableName + ".fdModel." + appStr + "fdId=:fdId");
				hqlInfo.setParameter("fdId", fdId);
				List<ModelingAppFlow> list = modelingAppFlowService.findList(hqlInfo);
				if (ArrayUtil.isEmpty(list)) {
					return bos;
				}
				String tempUrl = "/sys/modeling/base/modelingAppFlow.do?method=edit&fdId=";
				List<ModelingAppModel> targetModels = null;
				ModelingDependBo dependBo = null;
				// One cache is shared across all flows in this call. It is keyed by service id
				// plus kind, so a behavior or scene referenced by many nodes is queried once. Null
				// lookups are cached too and are not retried.
				Map<String, ModelingAppModel> targetAppModelMap = new HashMap<>(64);
				for (ModelingAppFlow appFlow : list) {
					// The target list is rebuilt for each flow, so targets are never attributed to
					// the wrong flow.
					targetModels = new ArrayList<>();
					dependBo = null;
					LbpmProcessDefinition processDefinition = modelingAppFlowService.findLbpmProcessDefinition(appFlow.getFdId());
					if (processDefinition != null) {
						List<LbpmNodeDefinition> nodeDefinitions = processDefinition.getNodeDefinitions();
						for (LbpmNodeDefinition nodeDefinition : nodeDefinitions) {
							setFlowRelated2TargetModels(nodeDefinition, appFlow, type, targetModels, targetAppModelMap);
						}
					}
					// A flow whose nodes reference nothing outside its scope produces no entry.
					if (targetModels.size() > 0) {
						dependBo = new ModelingDependBo(appFlow.getFdId(), appFlow.getFdName(), "流程", tempUrl + appFlow.getFdId());
						for (ModelingAppModel appModel : targetModels) {
							dependBo.addDependTarget(appModel, type);
						}
						bos.add(dependBo);
					}
				}
			} catch (Exception e) {
				logger.error("检查应用/流程的触发动作是否与其它应用/流程的功能有关联", e);
				// Any failure during the query or process loading is logged and rethrown
				// unchecked, which aborts the whole check.
				throw new RuntimeException(e);
			}
		}

		return bos;
	}

	private void setFlowRelated2TargetModels(LbpmNodeDefinition nodeDefinition, ModelingAppFlow appFlow, String type, List<ModelingAppModel> targetModels, Map<String, ModelingAppModel> targetAppModelMap) {
		String nodeXml = nodeDefinition.getFdContent();
		if (StringUtil.isNotNull(nodeXml)) {
			try {
				Document document = XMLUtil.readXML(nodeXml);
				Element rootElement = document.getRootElement();
				// The event path is relative to the node's root element.
				List events = DocumentWrapper.selectNodes(rootElement, "events/event");
				if (events.size() > 0) {
					for (int i = 0; i < events.size(); i++) {
						Element event = (Element) events.get(i);
						parseLbpmEventToTargetModels(event, appFlow, type, targetModels, targetAppModelMap);
					}
				}

				// The absolute "/robotNode" path matches only when the document root itself is a
				// robotNode.
				List robotNodes = DocumentWrapper.selectNodes(document, "/robotNode");
				if (robotNodes.size() > 0) {
					for (int i = 0; i < robotNodes.size(); i++) {
						Element robotNode = (Element) robotNodes.get(i);
						parseLbpmRobotToTargetModels(robotNode, appFlow, type, targetModels, targetAppModelMap);
					}
				}
			} catch (Exception e) {
				// A node whose XML or config fails to parse is logged and skipped; the remaining
				// nodes and flows are still checked.
				logger.error("【业务建模检测关联】检测流程关联关联时失败！", e);
			}
		}
	}

	/**
	 * 解析机器人节点配置数据
	 *
	 * @param robotNode        机器人节点配置数据domElement
	 * @param appFlow          应用流程
	 * @param type             应用/模块
	 * @param targetModels     关联模型
	 * @param targetAppModelMap 应用模型缓存
	 */
	private void parseLbpmRobotToTargetModels(Element robotNode, ModelingAppFlow appFlow, String type, List<ModelingAppModel> targetModels, Map<String, ModelingAppModel> targetAppModelMap) throws Exception {
		String unid = robotNode.attributeValue("unid");
		// The text after "@modeling" names the target kind, with its first letter lowercased. For
		// example, "x@modelingBehavior" gives "behavior", which is used both as a cache-key suffix
		// and to read the "behaviorId" config field.
		if (unid.indexOf("@modeling") > -1) {
			String key = unid.substring(unid.indexOf("@modeling") + "@modeling".length());
			if (key.length() > 0) {
				key = key.substring(0, 1).toLowerCase() + key.substring(1);
				String cfg = robotNode.attributeValue("content");
				if (StringUtil.isNotNull(cfg)) {
					JSONObject cfgJson = JSONObject.fromObject(cfg);
					// 根据节点类型拼装字段名
					String fieldKey = key + "Id";
					// 对应参数id值
					String serviceId = cfgJson.optString(fieldKey, "");
					// Kinds other than behavior and scene leave modelName empty, so
					// getTargetAppModel returns null and that null is cached.
					String modelName = "";
					if ("behavior".equals(key)) {
						modelName = "com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior";
					} else if ("scene".equals(key)) {
						modelName = "com.selnotix.kmss.sys.modeling.base.model.SysModelingScenes";
					}

					ModelingAppModel targetAppModel;
					// The key is the id followed by the kind, e.g. "abc" + "behavior" gives
					// "abcbehavior". The event path builds the same form from serviceType, so a
					// behavior reached through either path shares one cache entry.
					String appModelMapKey = serviceId + key;
					if (targetAppModelMap.containsKey(appModelMapKey)) {
						targetAppModel = targetAppModelMap.get(appModelMapKey);
					} else {
						targetAppModel = getTargetAppModel(serviceId, modelName);
						targetAppModelMap.put(appModelMapKey, targetAppModel);
					}
					if (targetAppModel != null && !isTargetModelInApp(targetAppModel, appFlow, type)) {
						targetModels.add(targetAppModel);
					}
				}
			} else {
				logger.error("【业务建模检测关联】检测流程，截取机器人节点的UUID时失败");
			}
		}
	}

	/**
	 * 解析事件配置
	 *
	 * @param event            事件配置
	 * @param appFlow          应用流程
	 * @param type             应用模型/模块模型
	 * @param targetModels     关联的应用模型列表
	 * @param targetAppModelMap 应用模型缓存
	 */
	private void parseLbpmEventToTargetModels(Element event, ModelingAppFlow appFlow, String type, List<ModelingAppModel> targetModels, Map<String, ModelingAppModel> targetAppModelMap) throws Exception {
		// 校验监听器id是否为建模流程监听
		String eventType = event.attributeValue("listenerId");
		// Only listeners of type modelingProcessListener can reference behaviors or scenes; all
		// other events are ignored.
		if ("modelingProcessListener".equals(eventType)) {
			String cfg = event.attributeValue("listenerConfig");
			if (StringUtil.isNotNull(cfg)) {
				JSONObject cfgJson = JSONObject.fromObject(cfg);
				// 服务类型
				String serviceType = cfgJson.optString("serviceType", "");
				//对应参数id值
				String serviceId = cfgJson.optString("serviceId", "");
				String modelName = "";
				if ("behavior".equals(serviceType)) {
					modelName = "com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior";
				} else if ("scene".equals(serviceType)) {
					modelName = "com.selnotix.kmss.sys.modeling.base.model.SysModelingScenes";
				}

				ModelingAppModel targetAppModel;
				String appModelMapKey = serviceId + serviceType;
				if (targetAppModelMap.containsKey(appModelMapKey)) {
					targetAppModel = targetAppModelMap.get(appModelMapKey);
				} else {
					targetAppModel = getTargetAppModel(serviceId, modelName);
					targetAppModelMap.put(appModelMapKey, targetAppModel);
				}
				if (targetAppModel != null && !isTargetModelInApp(targetAppModel, appFlow, type)) {
					targetModels.add(targetAppModel);
				}
			}
		}
	}

	/**
	 * 判断应用的流程触发的功能是否是在当前应用模型/模块中
	 * @param targetAppModel 关联的应用模型
	 * @param appFlow 应用流程
	 * @param type 区分应用模型/模块
	 * @return true表示功能在应用中，false表示触发的功能不在应用中
	 */
	private boolean isTargetModelInApp(ModelingAppModel targetAppModel, ModelingAppFlow appFlow, String type) {
		// Returns true when the target lies inside the flow's scope, which means the caller drops
		// it. "app" compares application ids; any other type compares the target model's id with
		// the flow model's id.
		boolean isInApp = true;
		// 应用范围
		if ("app".equals(type)) {
			if (!targetAppModel.getFdApplication().getFdId().equals(appFlow.getFdModel().getFdApplication().getFdId())) {
				isInApp = false;
			}
		} else {
			// 模块范围
			if (!targetAppModel.getFdId().equals(appFlow.getFdModel().getFdId())) {
				isInApp = false;
			}
		}
		return isInApp;
	}

	/**
	 * 获取事件中的应用模型对象
	 * @param serviceId 服务id，可以是场景也可以是行为id
	 * @param modelName 模型名称
	 * @return 场景/行为所属的应用模型或主场景所属的应用模型
	 */
	private ModelingAppModel getTargetAppModel(String serviceId, String modelName) throws Exception {
		ModelingAppModel targetAppModel = null;
		// A blank id or an unrecognized kind skips the query and yields null.
		if (!StringUtil.isNull(serviceId) && !StringUtil.isNull(modelName)) {
			HQLInfo hql = new HQLInfo();
			hql.setModelName(modelName);
			String tableName = hql.getModelTable();
			hql.setWhereBlock(tableName + ".fdId=:fdId");
			hql.setParameter("fdId", serviceId);
			// The generic KmssBaseService bean is used because the model class differs by kind and
			// is only known as a name string.
			IBaseService baseService = (IBaseService) SpringBeanUtil.getBean("KmssBaseService");
			List<IBaseModel> rs = baseService.findList(hql);
			if (rs.size() > 0) {
				// Only the first match is used. A scene's owner is read from its modelMain
				// property and any other record's from modelTarget, both through reflective
				// property access.
				IBaseModel baseModel = rs.get(0);
				if (baseModel instanceof SysModelingScenes) {
					targetAppModel = (ModelingAppModel)PropertyUtils.getProperty(baseModel, "modelMain");
				} else {
					targetAppModel = (ModelingAppModel)PropertyUtils.getProperty(baseModel, "modelTarget");
				}
			} else {
				// A missing record is logged and null is returned, so the reference adds no
				// target.
				logger.error("【业务建模检测关联】modelName:" + modelName + ",id:" + serviceId + " 记录不存在");
			}
			return targetAppModel;
		}

		return targetAppModel;
	}
}
