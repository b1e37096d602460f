/*
 * Builds the list of field descriptors that a sub-flow can map, for the main model named in the
 * request. Each descriptor is a map with keys such as id, name, info, type and notNull.
 * getDataList first adds the model's ID and displayable dictionary fields, then its attachments.
 * When a template id is given, it then adds either the extended form fields loaded for that
 * template or the fields of a property template. In recover mode it instead returns the latest
 * process definition XML. The form dictionary service is fetched from Spring on first use and kept
 * in a field.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictAttachmentProperty;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictIdProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateService;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.property.interfaces.ISysPropertyTemplate;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.sys.xform.interfaces.ISysFormTemplateModel;
import com.selnotix.kmss.sys.xform.service.SysFormDictTreeVarService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自定义子流程字段输出
 *
 */
public class ModelingSubFlowDictService implements IXMLDataBean {
    /**
     * Records a missing flow configuration, a missing data dictionary, or a class that fails to
     * load; in each case the method still returns a list.
     */
    private static final Logger logger = LoggerFactory.getLogger(ModelingSubFlowDictService.class);
    /**
     * Stays null until the getter first runs, then caches the Spring bean for later calls.
     */
    private SysFormDictTreeVarService sysFormDictTreeVarService;

    protected SysFormDictTreeVarService getSysFormDictTreeVarService() {
        if (sysFormDictTreeVarService == null) {
            sysFormDictTreeVarService = (SysFormDictTreeVarService) SpringBeanUtil.getBean("sysFormDictVarTree");
        }
        return sysFormDictTreeVarService;
    }

    @Override
    public List<?> getDataList(RequestContext requestInfo) throws Exception {
        String modelName = requestInfo.getParameter("modelName");
        String templateId = requestInfo.getParameter("templateId");
        if (StringUtil.isNull(modelName)) {
            return Collections.emptyList();
        }
        // 恢复子节点流程配置字段
        String recoverType = requestInfo.getParameter("recoverType");
        String flowId = requestInfo.getParameter("flowId");
        // In recover mode ("1") the flowId, not templateId, picks the process; the result is a
        // one-element list built by getRecoverSubNodes.
        if ("1".equals(recoverType)) {
            if (StringUtil.isNull(flowId)) {
                return Collections.emptyList();
            }
            return getRecoverSubNodes(flowId);
        }
        
        // Descriptors are appended in a fixed order: ID, common fields, attachments, then template
        // fields, so callers see main-model fields first.
        List<Map<String, Object>> rtnVal = new ArrayList<Map<String, Object>>();
        SysConfigs configs = SysConfigs.getInstance();
        // A null flow definition means design.xml has no flow configuration for this main model,
        // so only an empty list is returned.
        SysCfgFlowDef config = configs.getFlowDefByMain(modelName);
        // 模块不存在
        if (config == null) {
            logger.error("design.xml没有找到modelName='" + modelName + "'流程配置");
            return rtnVal;
        }
        SysDataDict dict = SysDataDict.getInstance();
        SysDictModel model = dict.getModel(modelName);
        // 该模型不存在
        if (model == null) {
            logger.error("没有找到数据字典：modelName='" + modelName + "'");
            return rtnVal;
        }
        // 1.添加该模型字段
        addSysDictProperty(rtnVal, model);
        // 1.1添加附件字段
        addAttachmentProperty(rtnVal, model);
        // 2.获取模板数据字典
        if (!StringUtil.isNull(templateId)
                && !StringUtil.isNull(config.getTemplateModelName())) {
            String templateModelName = config.getTemplateModelName();
            // A ModelingAppFlow template is swapped for ModelingAppModel, so the class checks and
            // dictionary lookup below use the app model.
            if ("com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow".equals(templateModelName)) {
                templateModelName = "com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel";
            }
            // If either class fails to load, the error is logged and the null class skips each
            // branch that needs it, leaving only the main-model fields.
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Class<?> modelClass = null;
            Class<?> templateClass = null;
            try {
                modelClass = loader.loadClass(modelName);
                templateClass = loader.loadClass(templateModelName);
            } catch (Exception e) {
                logger.error("加载类时出现错误：", e);
            }
            // Form fields are added only when the main model holds extended data and the template
            // is a form template; the extended dictionary is loaded by templateId with the
            // "template" kind.
            if (modelClass != null && templateClass != null
                    && IExtendDataModel.class.isAssignableFrom(modelClass)
                    && ISysFormTemplateModel.class
                            .isAssignableFrom(templateClass)) {
                SysDictExtendModel dictExtendModel = getSysFormDictTreeVarService().loadDictByTemplateId(
                        templateId, "template");
                // 2.1添加模板字段
                addProperties(rtnVal, dictExtendModel);
                // 2.2添加附件字段
                addAttachmentProperty(rtnVal, dictExtendModel);
            }
            // This check is separate from the one above, so a template class matching both
            // interfaces contributes both form fields and property fields.
            if (templateClass != null
                    && ISysPropertyTemplate.class.isAssignableFrom(templateClass)) {
                // The template's service bean name comes from its data dictionary entry; that
                // service loads the template record by templateId.
                String templateServiceName = dict.getModel(templateModelName)
                        .getServiceBean();
                IBaseService templateService = (IBaseService) SpringBeanUtil
                        .getBean(templateServiceName);
                ISysPropertyTemplate models = (ISysPropertyTemplate) templateService
                        .findByPrimaryKey(templateId);
                SysPropertyTemplate sysPropertyTemplate = models
                        .getSysPropertyTemplate();
                if (sysPropertyTemplate != null) {
                    List<SysPropertyReference> referenceList = sysPropertyTemplate
                            .getFdReferences();
                    // Each reference yields one node: id from the structure name, plus name and
                    // type; these nodes carry no notNull or info key.
                    for (int i = 0; i < referenceList.size(); i++) {
                        SysPropertyDefine define = referenceList.get(i)
                                .getFdDefine();
                        Map<String, Object> node = new HashMap<String, Object>();
                        node.put("id", define.getFdStructureName());
                        node.put("name", define.getFdName());
                        node.put("type", define.getFdType());
                        rtnVal.add(node);
                    }
                    // Returning here gives the same list as falling through to the final return.
                    return rtnVal;
                }
            }
        }
        return rtnVal;
    }
    
    /**
     * The argument is the flowId from the request; it resolves the process template bound to that
     * model, then that template's latest definition.
     */
    private List<?> getRecoverSubNodes(String templateId) throws Exception {
        ILbpmTemplateService lbpmTemplateService = (ILbpmTemplateService) SpringBeanUtil
                .getBean("lbpmTemplateService");
        ProcessDefinitionInfo defInfo = lbpmTemplateService.getLastDefinitionByTemplate(lbpmTemplateService.getLbpmTemplateByModel(templateId));
        List detailList = new ArrayList();

        Map<String, Object> node = new HashMap<String, Object>();
        if (defInfo != null) {
            // If no definition exists, the list still holds one map, but it is empty and has no
            // detailXml key.
            node.put("detailXml", defInfo.getDetailDefinitionXml());
        }
        detailList.add(node);
        return detailList;
    }

    /**
     * 将此模型的字段加入到返回列表中
     * <p>
     * 这里只是把存储型的字段加入到列表，用于数据的输出
     * 
     * @param rtnVal
     * @param dictModel
     */
    private void addProperties(List<Map<String, Object>> rtnVal,
            SysDictModel dictModel) {
        // Only SysDictExtendProperty entries are considered; other property kinds in the list are
        // skipped.
        List<SysDictCommonProperty> properties = dictModel.getPropertyList();
        for (int i = 0; i < properties.size(); i++) {
            Object p = properties.get(i);
            if (p instanceof SysDictExtendProperty) {
                SysDictExtendProperty property = (SysDictExtendProperty) p;
                // 只有存储型的字段才能加入
                boolean isStore = property.isStore();
                if (isStore) {
                    // The map is added to the list before it is filled; this is safe because the
                    // list holds the same map reference.
                    Map<String, Object> obj = new HashMap<String, Object>(4);
                    rtnVal.add(obj);
                    obj.put("id", property.getName());
                    obj.put("name", property.getLabel());
                    // A property with a multi-value separator is typed as an array, e.g. type
                    // "String" becomes "String[]".
                    if (StringUtil.isNull(property.getMutiValueSplit()))
                        obj.put("type", property.getType());
                    else
                        obj.put("type", property.getType() + "[]");
                    obj.put("notNull", property.isNotNull());
                    //子表字段处理
                    if (property instanceof SysDictExtendSubTableProperty) {
                        SysDictExtendSubTableProperty subTable = (SysDictExtendSubTableProperty) property;
                        List<?> subProperties = subTable
                                .getElementDictExtendModel().getPropertyList();
                        if (!ArrayUtil.isEmpty(subProperties)) {
                            for (int j = 0; j < subProperties.size(); j++) {
                                Object cp = subProperties.get(j);
                                if (cp instanceof SysDictExtendProperty) {
                                    SysDictExtendProperty cpp = (SysDictExtendProperty) cp;
                                    // This reuses isStore; the outer value has already been used,
                                    // so overwriting it does not affect the parent entry.
                                    isStore = cpp.isStore();
                                    // 只有存储型的字段才能加入
                                    if (isStore) {
                                        Map<String, Object> child = new HashMap<String, Object>(
                                                4);
                                        child.put("id", property.getName() + "." + cpp.getName());
                                        child.put("name", property.getLabel() + "." + cpp.getLabel());
                                        child.put("type", cpp.getType()+ "[]");
                                        child.put("notNull", cpp.isNotNull());
                                        rtnVal.add(child);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 向返回列表中加入字典中的字段
     * 
     * @param rtnVal
     * @param model
     */
    private void addSysDictProperty(List<Map<String, Object>> rtnVal,
            SysDictModel model) {
        // 添加字典ID字段
            SysDictIdProperty idProperty = model.getIdProperty();
            // The ID node always comes first; its name and info are the fixed text "ID", and it
            // has no notNull key.
            Map<String, Object> idNode = new HashMap<String, Object>();
            idNode.put("id", idProperty.getName());
            idNode.put("name", "ID");
            idNode.put("info", "ID");
            idNode.put("type", idProperty.getType());
            rtnVal.add(idNode);
        
        
        // 添加一般字段
        List<?> properties = model.getPropertyList();
        // Every entry is cast to SysDictCommonProperty. Only displayable properties are kept, and
        // the type comes from ModelUtil for this model and property name.
        for (int i = 0; i < properties.size(); i++) {
            SysDictCommonProperty property = (SysDictCommonProperty) properties
                    .get(i);
            boolean canDisplay;
            canDisplay = property.isCanDisplay();
            if (canDisplay) {
                // The label is looked up only through the resource message key; a property whose
                // key resolves to an empty text is left out.
                String label = ResourceUtil.getString(property.getMessageKey());
                if (StringUtil.isNull(label))
                    continue;
                Map<String, Object> node = new HashMap<String, Object>();
                node.put("id", property.getName());
                node.put("name", label);
                node.put("info", label);
                node.put("type", ModelUtil.getPropertyType(
                        model.getModelName(), property.getName()));
                node.put("notNull", property.isNotNull());
                rtnVal.add(node);
            }
        }
    }

    /**
     * 此方法用于向返回的列表中加入附件字段（包括子表附件字段）
     * 
     * @param rtnVal
     * @param model
     */
    private void addAttachmentProperty(List<Map<String, Object>> rtnVal,
            SysDictModel model) {
        // For an attachment, its own label is used first and the message key is the fallback; with
        // neither, it is skipped. Attachments are always typed "Attachment" with notNull false.
        List<?> properties = model.getAttachmentPropertyList();
        for (int i = 0; i < properties.size(); i++) {
            SysDictAttachmentProperty property = (SysDictAttachmentProperty) properties
                    .get(i);
            boolean canDisplay;
            canDisplay = property.isCanDisplay();
            if (canDisplay) {
                String label = property.getLabel();
                if (StringUtil.isNull(label))
                    label = ResourceUtil.getString(property.getMessageKey());
                if (StringUtil.isNull(label))
                    continue;
                Map<String, Object> node = new HashMap<String, Object>();
                node.put("id", property.getName());
                node.put("name", label);
                node.put("info", label);
                node.put("type", "Attachment");
                node.put("notNull", false);
                rtnVal.add(node);
            }
        }
        // 子表中导入附件字段，扩展模型中才有这个功能
        properties = model.getPropertyList();
        for (int i = 0; i < properties.size(); i++) {
            Object p = properties.get(i);
            if (p instanceof SysDictExtendProperty) {
                SysDictExtendProperty property = (SysDictExtendProperty) p;
                if (property instanceof SysDictExtendSubTableProperty) {
                    SysDictExtendSubTableProperty subTable = (SysDictExtendSubTableProperty) property;
                    List<?> subProperties = subTable
                            .getElementDictExtendModel()
                            .getAttachmentPropertyList();
                    for (int j = 0; j < subProperties.size(); j++) {
                        SysDictAttachmentProperty attachmentProperty = (SysDictAttachmentProperty) subProperties
                                .get(j);
                        boolean canDisplay;
                        canDisplay = attachmentProperty.isCanDisplay();
                        if (canDisplay) {
                            String label = attachmentProperty.getLabel();
                            if (StringUtil.isNull(label))
                                label = ResourceUtil.getString(attachmentProperty.getMessageKey());
                            if (StringUtil.isNull(label))
                                continue;
                            Map<String, Object> node = new HashMap<String, Object>();
                            node.put("id", property.getName()+"."+attachmentProperty.getName());
                            node.put("name", property.getLabel()+"."+label);
                            node.put("info", property.getLabel()+"."+label);
                            node.put("type", "Attachment[]");
                            node.put("notNull", false);
                            rtnVal.add(node);
                        }
                    }
                }
            }
        }
    }

}
