/*
 * Builds an in-memory extended-property dictionary for a module so its custom properties can serve
 * as relation conditions. Both public entry points normalise the model name and pick a category or
 * a module path, then hand off to getExtendDictFromDB. That method gathers property templates from
 * the property cache, either the one template tied to the given category record or every template
 * registered for the model name. It then flattens their definitions into references on a freshly
 * built template and runs the injected dictBuilder over it. The injected dictBuilder must be set
 * before any load, or the build step fails.
 */
package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.property.builder.dict.IDictBuilder;
import com.selnotix.kmss.sys.property.constant.SysPropertyConstant;
import com.selnotix.kmss.sys.property.interfaces.ISysPropertyTemplate;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.sys.property.service.ISysPropertyDefineService;
import com.selnotix.kmss.sys.property.service.ISysPropertyTemplateService;
import com.selnotix.kmss.sys.property.util.SysPropertyCache.DefineCache;
import com.selnotix.kmss.sys.property.util.SysPropertyCache.TemplateCache;
import com.selnotix.kmss.sys.property.util.SysPropertyCacheUtil;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationExtendDictLoader;
import com.selnotix.kmss.sys.relation.util.SysRelationExtendPluginUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SysPropertyRelationDictLoader
		implements ISysRelationExtendDictLoader, SysPropertyConstant {
	/**
	 * 字典解析器
	 */
	protected IDictBuilder dictBuilder = null;

	public void setDictBuilder(IDictBuilder dictBuilder) {
		this.dictBuilder = dictBuilder;
	}

	/**
	 * 自定义属性定义
	 */
	protected ISysPropertyDefineService sysPropertyDefineService = null;

	public void setSysPropertyDefineService(
			ISysPropertyDefineService sysPropertyDefineService) {
		this.sysPropertyDefineService = sysPropertyDefineService;
	}

	/**
	 * 模板
	 */
	protected ISysPropertyTemplateService sysPropertyTemplateService = null;

	public void setSysPropertyTemplateService(
			ISysPropertyTemplateService sysPropertyTemplateService) {
		this.sysPropertyTemplateService = sysPropertyTemplateService;
	}

	/**
	 * 根据模块名称加载扩展属性字典
	 * 
	 */
	public SysDictExtendModel loadExtendDict(String modelName, String cateModelName,
			String cateId) throws Exception {
		// The wiki and multidoc model names are treated as the shared knowledge base document
		// model, so templates are looked up under that one name.
		if ("com.selnotix.kmss.kms.wiki.model.KmsWikiMain".equalsIgnoreCase(modelName) || "com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge".equalsIgnoreCase(modelName)) {
			modelName = "com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeBaseDoc";
		}
		SysDictExtendModel extendDictModel = null;
		// With a category ID the caller's cateModelName is used to locate the category record;
		// without one both are dropped and templates are found by model name alone.
		if (StringUtil.isNotNull(cateId)) {
			extendDictModel = getExtendDictFromDB(modelName, cateId, cateModelName);
		} else {
			extendDictModel = getExtendDictFromDB(modelName, null, null);
		}
		return extendDictModel;
	}


	/**
	 * 根据RequestContext加载扩展属性字典
	 */
	@Override
	public SysDictExtendModel loadExtendDict(RequestContext request)
			throws Exception {
		String modelName = request.getParameter("fdModuleModelName");
		if ("com.selnotix.kmss.kms.wiki.model.KmsWikiMain".equalsIgnoreCase(modelName) || "com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge".equalsIgnoreCase(modelName)) {
			modelName = "com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeBaseDoc";
		}
		String cateId = request.getParameter("cateId"); // 分类ID
		String cateModelName = "";
		// The category model name is not passed in the request; it is read from the relation
		// plugin's extend settings for this module, and stays empty when no settings exist.
		Map<String, String> dict = SysRelationExtendPluginUtil
				.getExtendDict(modelName);
		if (dict != null) {
			cateModelName = dict.get("cateModelName");
		}
		SysDictExtendModel extendDictModel = null;
		if (StringUtil.isNotNull(cateId)) {
			extendDictModel = getExtendDictFromDB(modelName, cateId, cateModelName);
		} else {
			extendDictModel = getExtendDictFromDB(modelName, null, null);
		}
		return extendDictModel;
	}

	// 通过modelName获取模板信息
	private List<TemplateCache> getTemplates(String modelName)
			throws Exception {
		return SysPropertyCacheUtil.getTemplatesByModelName(modelName);
	}

	// 通过cateId获取模板信息
	private List<TemplateCache> getTemplates(String modelName, String cateId, String cateModelName)
			throws Exception {
		// 查找属性模板
		HQLInfo hqlInfo = new HQLInfo();
		// An unknown category model yields an empty list, which makes getExtendDictFromDB return
		// null.
		SysDictModel cateModel = SysDataDict.getInstance().getModel(cateModelName);
		if (cateModel == null) {
			return new ArrayList<TemplateCache>();
		}
		IBaseService service = (IBaseService) SpringBeanUtil.getBean(
				cateModel.getServiceBean());
		String tableName = ModelUtil.getModelTableName(cateModelName);
		// The where block is keyed on the category table alias, giving for example
		// "<table>.fdId=:fdId" with the ID bound as a named parameter.
		hqlInfo.setWhereBlock(tableName + ".fdId" + "=" + ":fdId");
		// Turns on the area check so the category lookup also applies the multi-area rules.
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck, SysAuthConstant.AreaCheck.YES); // 需要多场所支持
		hqlInfo.setParameter("fdId", cateId);
		// The category record must implement ISysPropertyTemplate, or this cast throws.
		ISysPropertyTemplate objcate = (ISysPropertyTemplate) service
				.findFirstOne(hqlInfo);
		List<TemplateCache> list = new ArrayList<TemplateCache>();
		if (objcate != null) {
			SysPropertyTemplate template = objcate.getSysPropertyTemplate();
			if (template != null) {
				// The cached copy of the category's template is used, not the entity itself, so
				// its definitions come from the property cache.
				TemplateCache cache = SysPropertyCacheUtil.getTemplateById(template.getFdId());
				list.add(cache);
			}
		}
		return list;
	}

	// 获取所有属性
	private List<DefineCache> getDefines(List<TemplateCache> templates) {
		List<DefineCache> defines = new ArrayList<DefineCache>();
		for( TemplateCache template : templates ) {
			List<DefineCache> cache = template.getDefineds();
			defines.addAll(cache);
		}
		return defines;
	}
	
	/**
	 * 根据模块名称加载扩展属性字典
	 * 
	 */
	private SysDictExtendModel getExtendDictFromDB(String modelName, String cateId,
			String cateModelName) throws Exception {
		List<TemplateCache> templateList = null;
		// 1.有分类ID时取分类关联的属性模板，否则按模块名取属性模板
		if (StringUtil.isNotNull(cateId)) {
			templateList = getTemplates(modelName, cateId, cateModelName);
		} else {
			templateList = getTemplates(modelName);
		}
		// 2.按顺序查找关联属性
		List<DefineCache> propertyDefineList = getDefines(templateList);
		// No templates, or templates with no definitions, give null rather than an empty
		// dictionary.
		if (propertyDefineList.size() == 0) {
			return null;
		}
		// 转化为SysDictExtendModel
		SysDictExtendModel sysDictExtendModel = null;
		List<SysPropertyReference> referenceList = new ArrayList<SysPropertyReference>();
		// The template and its references get new IDs on every call and exist only to feed
		// dictBuilder.
		SysPropertyTemplate template = new SysPropertyTemplate();
		template.setFdId(IDGenerator.generateID());
		template.setFdModelName(modelName);
		for (int i = 0; i < propertyDefineList.size(); i++) {
			DefineCache define_cache = propertyDefineList
					.get(i);
			SysPropertyReference reference = new SysPropertyReference();
			reference.setFdId(IDGenerator.generateID());
			SysPropertyDefine define = new SysPropertyDefine();
			define.setFdType(define_cache.getType());
			define.setFdParamMap(define_cache.getParamMap());
			define.setFdName(define_cache.getDefineName());
			define.setFdStructureName(define_cache.getStructureName());
			// Every generated property is marked multi-valued, shown inline and required, whatever
			// the source definition says.
			define.setFdIsMulti(Boolean.TRUE);
			reference.setFdDefine(define);
			reference.setFdDisplayInLine(Boolean.TRUE);
			reference.setFdDisplayName(define_cache.getDefineName());
			reference.setFdIsNotNull(Boolean.TRUE);
			// Order is the position in the flattened list: two definitions from a first template
			// and one from a second get orders 0, 1 and 2.
			reference.setFdOrder(i);
			reference.setFdTemplate(template);
			referenceList.add(reference);
			template.setFdReferences(referenceList);
			// Each pass builds from the whole reference list so far, so the value kept after the
			// last pass covers every definition.
			sysDictExtendModel = dictBuilder.build(template);
		}
		if (sysDictExtendModel != null) {
			if (sysDictExtendModel != null) {
				Iterator propertiesExtend = sysDictExtendModel
						.getPropertyList().iterator();
				while (propertiesExtend.hasNext()) {
					SysDictCommonProperty propertyExtend = (SysDictCommonProperty) propertiesExtend
							.next();
					// Each built property is flagged as usable in relations.
					propertyExtend.setCanRelation(true);
				}
				return sysDictExtendModel;
			}
		}
		return sysDictExtendModel;
	}
}
