/*
 * Builds a flat list of field descriptor maps (keys such as id, name, info, type, notNull) for a
 * document model, or, in recover mode, a single map holding the latest process definition XML.
 * getDataList checks the flow config and data dictionary for modelName and then calls helpers that
 * all append to one shared list, so the call order sets the entry order. Main-model fields come
 * first, then attachments, then template fields when a templateId is given. The template fields
 * come either from an extension form dictionary, which needs sysDictLoader to be injected, or from
 * a property template.
 */
package com.selnotix.kmss.sys.lbpmservice.node.subprocess;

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
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.ISysDictLoader;
import com.selnotix.kmss.sys.property.interfaces.ISysPropertyTemplate;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.sys.xform.interfaces.ISysFormTemplateModel;
import com.selnotix.kmss.sys.xform.interfaces.XFormUtil;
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
 * 子流程数据字段服务
 */
public class SubProcessDictService implements IXMLDataBean {

	private static final Logger logger = LoggerFactory
			.getLogger(SubProcessDictService.class);

	/**
	 * Injected through the setter and read only in the extension-form branch of getDataList, so it
	 * must be set before that branch runs.
	 */
	private ISysDictLoader sysDictLoader = null;

	public void setSysDictLoader(ISysDictLoader sysDictLoader) {
		this.sysDictLoader = sysDictLoader;
	}

	@Override
	public List<?> getDataList(RequestContext requestInfo) throws Exception {
		// Both values come from request parameters; templateId may be absent, and then only
		// main-model fields are produced.
		String modelName = requestInfo.getParameter("modelName");
		String templateId = requestInfo.getParameter("templateId");
		// This check runs before recoverType is read, so recover mode also needs a non-empty
		// modelName.
		if (StringUtil.isNull(modelName)) {
			return Collections.emptyList();
		}
		String recoverType = requestInfo.getParameter("recoverType");
		// Only the exact string "1" selects recover mode; any other value or a missing parameter
		// builds the field list.
		if ("1".equals(recoverType)) {// 恢复数据
			return getRecoverSubNodes(templateId);
		}

		List<Map<String, Object>> rtnVal = new ArrayList<Map<String, Object>>();
		SysConfigs configs = SysConfigs.getInstance();
		SysCfgFlowDef config = configs
				.getFlowDefByMain(modelName);
		// A missing flow config or dictionary entry is logged and yields the still-empty mutable
		// list rather than an exception.
		if (config == null) {
			logger.error("design.xml没有找到modelName='" + modelName + "'流程配置");
			return rtnVal;
		}
		SysDataDict dict = SysDataDict.getInstance();
		SysDictModel model = dict.getModel(modelName);
		if (model == null) {
			logger.error("没有找到数据字典：modelName='" + modelName + "'");
			return rtnVal;
		}

		// 增加主文档字典
		addSysDictProperty(rtnVal, model);

		// 主文档附件关联
		addAttachmentProperty(rtnVal, model);

		// 如果主文档模板存在，则增加主文档模板的字段
		if (!StringUtil.isNull(templateId)
				&& !StringUtil.isNull(config.getTemplateModelName())) {
			// Classes are loaded by name from the thread's context class loader; a failure is only
			// logged and leaves the class null, which disables the branches that need it.
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			Class modelClass = null;
			Class templateClass = null;
			try {
				modelClass = loader.loadClass(modelName);
				templateClass = loader.loadClass(config.getTemplateModelName());
			} catch (Exception e) {
				logger.error("加载类时出现错误：", e);
			}
			// Extension-form fields need both classes: the model must be an extension data model
			// and the template must be a form template.
			if (modelClass != null && templateClass != null) {
				// 如果同时是扩展文档和系统模板
				if (IExtendDataModel.class.isAssignableFrom(modelClass)
						&& ISysFormTemplateModel.class
								.isAssignableFrom(templateClass)) {
					// The template's service bean name is taken from the dictionary entry of the
					// configured template model.
					String templateServiceName = dict.getModel(
							config.getTemplateModelName()).getServiceBean();
					IBaseService templateService = (IBaseService) SpringBeanUtil
							.getBean(templateServiceName);
					ISysFormTemplateModel template = (ISysFormTemplateModel) templateService.findByPrimaryKey(
							templateId);
					templateService.convertModelToForm(
							null,
							template,
							requestInfo);
					// A fresh model instance carries only the form file path, which lets the
					// loader build the dictionary for that template's form.
					IExtendDataModel dataModel = (IExtendDataModel) modelClass
							.newInstance();
					// The file path is resolved from the template's form models and the flow
					// config key.
					dataModel.setExtendFilePath(XFormUtil.getFileName(
							template.getSysFormTemplateModels(),
							config.getKey()));
					SysDictModel dictModel = this.sysDictLoader
							.loadDict(dataModel);
					// Extension fields and their attachments are appended after the main-model
					// entries already in rtnVal.
					addProperties(rtnVal, dictModel);
					addAttachmentProperty(rtnVal, dictModel);
				}

			}

			// This check is separate from the extension branch, so when the template class matches
			// both types, both sets of fields are appended.
			if (templateClass != null && ISysPropertyTemplate.class
					.isAssignableFrom(templateClass)) {
				String templateServiceName = dict.getModel(
						config.getTemplateModelName()).getServiceBean();
				IBaseService templateService = (IBaseService) SpringBeanUtil
						.getBean(templateServiceName);
				ISysPropertyTemplate models = (ISysPropertyTemplate) templateService.findByPrimaryKey(
						templateId);
				SysPropertyTemplate sysPropertyTemplate = models
						.getSysPropertyTemplate();
				// With a property template present, the method returns here after adding one entry
				// per reference; otherwise it falls through to the same list.
				if (sysPropertyTemplate != null) {
					List<SysPropertyReference> referenceList = sysPropertyTemplate
							.getFdReferences();
					for (int i = 0; i < referenceList.size(); i++) {
						SysPropertyDefine define = referenceList.get(i)
								.getFdDefine();
						Map<String, Object> node = new HashMap<String, Object>();
						// These entries use the definition's structure name as id and have no
						// notNull or info key.
						node.put("id", define.getFdStructureName());
						node.put("name", define.getFdName());
						node.put("type", define.getFdType());
						rtnVal.add(node);
					}
					return rtnVal;
				}
			}

		}

		return rtnVal;
	}

	/**
	 * 返回子流程恢复时需要的数据
	 *
	 * @param templateId
	 * @return
	 * @throws Exception
	 */
	private List<?> getRecoverSubNodes(String templateId) throws Exception {
		// 查找最新的流程定义
		ILbpmTemplateService lbpmTemplateService = (ILbpmTemplateService) SpringBeanUtil
				.getBean("lbpmTemplateService");
		// The model template id is first mapped to its process template, and then the newest
		// definition of that template is fetched.
		ProcessDefinitionInfo definitionInfo = lbpmTemplateService
				.getLastDefinitionByTemplate(lbpmTemplateService
						.getLbpmTemplateByModel(templateId));

		// The result is always a one-element list whose map holds the detail definition XML under
		// "detailXml".
		List detailList = new ArrayList();
		Map<String, Object> node = new HashMap<String, Object>();
		node.put("detailXml", definitionInfo.getDetailDefinitionXml());
		detailList.add(node);
		return detailList;
	}

	/**
	 * Only extension properties whose isStore is true are listed; other dictionary property types
	 * are ignored.
	 */
	private void addProperties(List<Map<String, Object>> rtnVal,
			SysDictModel dictModel) {
		List<SysDictCommonProperty> properties = dictModel.getPropertyList();
		for (int i = 0; i < properties.size(); i++) {
			Object p = properties.get(i);
			if (p instanceof SysDictExtendProperty) {
				SysDictExtendProperty property = (SysDictExtendProperty) p;
				boolean isStore = property.isStore();
				// 非明细表字段，不使用存储值的字段不能选择
				if (!isStore) {
					continue;
				}
				Map<String, Object> obj = new HashMap<String, Object>(4);
				// The map is added before it is filled; because the list holds the same reference,
				// the later puts still appear in it.
				rtnVal.add(obj);
				obj.put("id", property.getName());
				obj.put("name", property.getLabel());
				// A non-empty multi-value separator marks the field as an array, so a "String"
				// field with a separator becomes "String[]".
				if (StringUtil.isNull(property.getMutiValueSplit())) {
					obj.put("type", property.getType());
				} else {
					obj.put("type", property.getType() + "[]");
				}
				obj.put("notNull", property.isNotNull());
				// A detail-table property adds its own entry and then one entry per stored
				// sub-field.
				if (property instanceof SysDictExtendSubTableProperty) {
					SysDictExtendSubTableProperty subTable = (SysDictExtendSubTableProperty) property;
					List subProperties = subTable
							.getElementDictExtendModel().getPropertyList();
					if (!ArrayUtil.isEmpty(subProperties)) {
						for (int j = 0; j < subProperties.size(); j++) {
							Object cp = subProperties.get(j);
							if (cp instanceof SysDictExtendProperty) {
								SysDictExtendProperty cpp = (SysDictExtendProperty) cp;
								// 明细表子字段，不使用存储值的字段不能选择
								boolean isStore2 = cpp.isStore();
								if (!isStore2) {
									continue;
								}
								Map<String, Object> child = new HashMap<String, Object>(
										4);
								// Child ids and names are prefixed with the table's name and
								// label, for example table "items" and field "qty" give
								// "items.qty".
								child.put(
										"id",
										property.getName() + "."
												+ cpp.getName());
								child.put(
										"name",
										property.getLabel() + "."
												+ cpp.getLabel());
								// Child types always get the "[]" suffix, whatever the child's
								// separator setting.
								child.put("type", cpp.getType() + "[]");
								child.put("notNull", cpp.isNotNull());
								rtnVal.add(child);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The ID entry is always added first, with a fixed name and info of "ID" and no notNull key.
	 */
	private void addSysDictProperty(List<Map<String, Object>> rtnVal,
			SysDictModel model) {
		// 增加ID字段
		SysDictIdProperty idProperty = model.getIdProperty();
		Map<String, Object> idNode = new HashMap<String, Object>();
		idNode.put("id", idProperty.getName());
		idNode.put("name", "ID");
		idNode.put("info", "ID");
		idNode.put("type", idProperty.getType());
		rtnVal.add(idNode);

		List<?> properties = model.getPropertyList();
		for (int i = 0; i < properties.size(); i++) {
			SysDictCommonProperty property = (SysDictCommonProperty) properties
					.get(i);
			// A property is skipped when it is not displayable or when its message key resolves to
			// an empty label.
			if (!property.isCanDisplay()) {
				continue;
			}

			String label = ResourceUtil.getString(property.getMessageKey());
			if (StringUtil.isNull(label)) {
				continue;
			}

			Map<String, Object> node = new HashMap<String, Object>();
			node.put("id", property.getName());
			node.put("name", label);
			node.put("info", label);// 给脚本说明使用

			// The type comes from ModelUtil, looked up by model name and property name, rather
			// than from the dictionary property.
			node.put("type", ModelUtil.getPropertyType(model.getModelName(),
					property.getName()));
			node.put("notNull", property.isNotNull());
			rtnVal.add(node);
		}
	}

	/**
	 * 增加附件相关
	 *
	 * @param rtnVal
	 * @param model
	 */
	private void addAttachmentProperty(List<Map<String, Object>> rtnVal,
			SysDictModel model) {
		// Top-level attachments use their own label when set and fall back to the message-key
		// text; with neither, the attachment is skipped.
		List<?> properties = model.getAttachmentPropertyList();
		for (int i = 0; i < properties.size(); i++) {
			SysDictAttachmentProperty property = (SysDictAttachmentProperty) properties
					.get(i);
			if (!property.isCanDisplay()) {
				continue;
			}
			String label = property.getLabel();
			if (StringUtil.isNull(label)) {
				label = ResourceUtil.getString(property.getMessageKey());
			}
			if (StringUtil.isNull(label)) {
				continue;
			}

			Map<String, Object> node = new HashMap<String, Object>();
			node.put("id", property.getName());
			node.put("name", label);
			node.put("info", label);// 给脚本说明使用
			node.put("type", "Attachment");
			// Attachment entries are always typed "Attachment" and marked not required.
			node.put("notNull", false);
			rtnVal.add(node);
		}

		// 明细表附件
		properties = model.getPropertyList();
		// A second pass over ordinary properties finds detail tables and lists the attachments
		// defined inside them.
		for (int i = 0; i < properties.size(); i++) {
			Object p = properties.get(i);
			if (p instanceof SysDictExtendProperty) {
				SysDictExtendProperty property = (SysDictExtendProperty) p;
				// Only detail-table properties have an element model whose attachment list is read
				// here.
				if (property instanceof SysDictExtendSubTableProperty) {
					SysDictExtendSubTableProperty subTable = (SysDictExtendSubTableProperty) property;
					List subProperties = subTable
							.getElementDictExtendModel().getAttachmentPropertyList();

					for (int j = 0; j < subProperties.size(); j++) {
						SysDictAttachmentProperty attachmentProperty = (SysDictAttachmentProperty) subProperties
								.get(j);
						if (!attachmentProperty.isCanDisplay()) {
							continue;
						}
						String label = attachmentProperty.getLabel();
						if (StringUtil.isNull(label)) {
							label = ResourceUtil
									.getString(attachmentProperty.getMessageKey());
						}
						if (StringUtil.isNull(label)) {
							continue;
						}

						Map<String, Object> node = new HashMap<String, Object>();
						node.put("id", property.getName() + "."
								+ attachmentProperty.getName());
						// The prefix uses the table property's raw label with no message-key
						// fallback, while the attachment part uses the resolved label.
						node.put("name", property.getLabel() + "." + label);
						node.put("info", property.getLabel() + "." + label);
						// Detail-table attachments are typed "Attachment[]", and their id joins
						// the table name and attachment name with a dot.
						node.put("type", "Attachment[]");
						node.put("notNull", false);
						rtnVal.add(node);
					}
				}
			}
		}
	}
}
