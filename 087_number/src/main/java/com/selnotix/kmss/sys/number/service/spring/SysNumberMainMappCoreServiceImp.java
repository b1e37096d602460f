/*
 * Keeps a document's numbering-rule mapping in step with that document's lifecycle.
 * convertFormToModel copies the form's rule choice onto the mapping model attached to the
 * document. add and update then persist that mapping, and when it carries inline rule content they
 * create or edit a private SysNumberMain (template flag 1) for it. delete removes all of the
 * document's mappings and their private rules, convertModelToForm reloads the stored mapping
 * before form conversion, and exportData gathers the mapping, rule and rule-flow rows. A document
 * takes part if it implements ISysNumberModel/ISysNumberForm or the module dictionary marks
 * ISysNumberModel as required for it.
 */
package com.selnotix.kmss.sys.number.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.module.core.register.loader.ModuleDictUtil;
import com.selnotix.kmss.common.module.util.ModuleCenter;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.log.util.UserOperConvertHelper;
import com.selnotix.kmss.sys.log.util.oper.IUserOper;
import com.selnotix.kmss.sys.number.forms.SysNumberMainMappForm;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberForm;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberModel;
import com.selnotix.kmss.sys.number.model.SysNumberMain;
import com.selnotix.kmss.sys.number.model.SysNumberMainMapp;
import com.selnotix.kmss.sys.number.service.ISysNumberMainFlowService;
import com.selnotix.kmss.sys.number.service.ISysNumberMainMappService;
import com.selnotix.kmss.sys.number.service.ISysNumberMainService;
import com.selnotix.kmss.sys.relation.service.spring.SysRelationMainCoreServiceImp;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysNumberMainMappCoreServiceImp extends BaseCoreOuterServiceImp implements
		ICoreOuterService {

	/**
	 * Injected through its setter and used by add, update, delete, convertModelToForm and
	 * exportData for mapping lookups and persistence.
	 */
	private ISysNumberMainMappService sysNumberMainMappService = null;
	
	private ISysNumberMainService sysNumberMainService = null;
	
	private ISysNumberMainFlowService sysNumberMainFlowService = null;
	
	private static final Logger logger = LoggerFactory.getLogger(SysRelationMainCoreServiceImp.class);
	
	@Override
	public void add(IBaseModel mainModel) throws Exception {
		// Models that neither implement the interface nor are flagged by the module dictionary
		// carry no mapping, so they are skipped.
		if (!(mainModel instanceof ISysNumberModel)
				&& !ModuleDictUtil.isRequired(mainModel, ISysNumberModel.class)) {
			return;
		}
		logger.debug("增加编号规则映射关系");
		SysNumberMainMapp sysNumberMainMapp = getSysNumberMainModel(mainModel);
		if (sysNumberMainMapp == null) {
			logger.warn("未从主文档中获取到机制Model");
			return;
		}
		// A null main model name means numbering is not switched on for this document, so no
		// mapping row is written.
		if (sysNumberMainMapp.getFdMainModelName() == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("未启用编号机制");
			}
			return;
		}
		// Non-empty content means the user typed a rule for this document alone, so a private rule
		// is built and saved before the mapping that points to it.
		String fdContent = sysNumberMainMapp.getFdContent();
		if (StringUtil.isNotNull(fdContent)) {
			SysNumberMain sysNumberMain = new SysNumberMain();
			sysNumberMain.setFdModelName(sysNumberMainMapp.getFdMainModelName());
			sysNumberMain.setFdContent(fdContent);
			sysNumberMain.setFdFlowContent(sysNumberMainMapp.getFdFlowContent());
			// Template flag 1 marks the rule as owned by this mapping; update edits such rules in
			// place and delete removes them, while rules with flag 0 are left alone.
			sysNumberMain.setFdDefaultFlag(1);
			sysNumberMain.setFdTemplateFlag(1);
			sysNumberMain.setFdName(getFdNameFromSysDictModel(mainModel));
			sysNumberMainService.add(sysNumberMain);
			sysNumberMainMapp.setFdNumber(sysNumberMain);
		}
		// Saved even when content is empty; the mapping then keeps whatever fdNumber
		// convertFormToModel set (a default or reused rule), or none.
		sysNumberMainMappService.add(sysNumberMainMapp);
	}
	
	/**
	 * Name for a private rule: the dictionary's display property if one is configured, else
	 * fdName, falling back to docSubject when fdName is empty. Returns null when the model class
	 * has no dictionary entry. Reflection errors from BeanUtils propagate to the caller.
	 */
	private String getFdNameFromSysDictModel(IBaseModel mainModel) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException{
		String fdName = null;
		//获取fdName属性取值配置
		SysDictModel sysDictModel = SysDataDict.getInstance().getModel(ModelUtil.getModelClassName(mainModel));
		if(sysDictModel!=null){
			String displayProperty = sysDictModel.getDisplayProperty();
			if(StringUtil.isNull(displayProperty)){
				fdName = BeanUtils.getProperty(mainModel, "fdName");
				if(StringUtil.isNull(fdName)){
					 fdName = BeanUtils.getProperty(mainModel, "docSubject");
				}
			}else{
				fdName = BeanUtils.getProperty(mainModel, displayProperty);
			}
		}
		return fdName;
	}


	/**
	 * Reconciles the incoming mapping with the stored one found by document id. It branches on two
	 * things: whether inline content is present and whether a stored mapping exists. Changes are
	 * applied to the stored object so that its id is kept.
	 */
	@Override
	public void update(IBaseModel mainModel) throws Exception {
		if (!(mainModel instanceof ISysNumberModel)
				&& !ModuleDictUtil.isRequired(mainModel, ISysNumberModel.class)) {
			return;
		}
		logger.debug("修改编号规则映射关系");
		SysNumberMainMapp sysNumberMainMapp = getSysNumberMainModel(mainModel);
		if (sysNumberMainMapp == null) {
			logger.warn("未从主文档中获取到机制Model");
			return;
		}
		if (sysNumberMainMapp.getFdMainModelName() == null) {
			return;
		}
		String fdContent = sysNumberMainMapp.getFdContent();
		SysNumberMain sysNumberMain = null;
		// Looks up by document id only, because mainModelName is null; the service returns the
		// newest row by fdId.
		SysNumberMainMapp mainMapp = (SysNumberMainMapp) sysNumberMainMappService.getSysNumberMainMapp(null, mainModel.getFdId());
		if (mainMapp != null) {
			// The type chosen on the form is copied onto the stored mapping, which is the object
			// updated below.
			mainMapp.setFdType(sysNumberMainMapp.getFdType());	
		}
		String mappID = null ;
		if (mainMapp != null) {
			mappID = mainMapp.getFdId();
		}
		if (StringUtil.isNotNull(fdContent) && mainMapp != null) {
			SysNumberMain main = mainMapp.getFdNumber();
			// The stored mapping has no rule, or shares a non-private one (flag 0). A fresh
			// private rule is created so that the shared rule is never edited.
			if (main == null
					|| (main != null && main.getFdTemplateFlag() == 0)) {
				sysNumberMain = new SysNumberMain();
				sysNumberMain.setFdModelName(mainMapp.getFdMainModelName());
				sysNumberMain.setFdContent(fdContent);
				sysNumberMain.setFdFlowContent(sysNumberMainMapp.getFdFlowContent());
				sysNumberMain.setFdDefaultFlag(1);
				sysNumberMain.setFdTemplateFlag(1);
				sysNumberMain.setFdName(getFdNameFromSysDictModel(mainModel));
				sysNumberMainService.add(sysNumberMain);
				
				mainMapp.setFdNumber(sysNumberMain);
				sysNumberMainMappService.update(mainMapp);
			} else if (main.getFdTemplateFlag() == 1) {
				main.setFdName(getFdNameFromSysDictModel(mainModel));
				main.setFdContent(fdContent);
				main.setFdFlowContent(sysNumberMainMapp.getFdFlowContent());
				sysNumberMainService.update(main);
			}
		} else if (StringUtil.isNotNull(fdContent) && mainMapp == null) {
			sysNumberMain = new SysNumberMain();
			sysNumberMain.setFdModelName(sysNumberMainMapp.getFdMainModelName());
			sysNumberMain.setFdContent(fdContent);
			sysNumberMain.setFdFlowContent(sysNumberMainMapp.getFdFlowContent());
			sysNumberMain.setFdDefaultFlag(1);
			sysNumberMain.setFdTemplateFlag(1);
			sysNumberMain.setFdName(getFdNameFromSysDictModel(mainModel));
			sysNumberMainService.add(sysNumberMain);
			sysNumberMainMapp.setFdNumber(sysNumberMain);
			sysNumberMainMappService.add(sysNumberMainMapp);

		} else if (StringUtil.isNull(fdContent) && mainMapp == null) {
			sysNumberMainMappService.add(sysNumberMainMapp);

		} else if (StringUtil.isNull(fdContent) && mainMapp != null) {
			
			// Content was cleared. Any private rule is first detached and the mapping saved, so
			// nothing still refers to the rule when it is deleted. The mapping then takes the rule
			// picked on the form, which may be null.
			SysNumberMain oldMain = mainMapp.getFdNumber();
			if(oldMain!=null && oldMain.getFdTemplateFlag()==1){
				mainMapp.setFdNumber(null);
				sysNumberMainMappService.update(mainMapp);
				sysNumberMainService.delete(oldMain);
			}
			mainMapp.setFdNumber(sysNumberMainMapp.getFdNumber());
			sysNumberMainMappService.update(mainMapp);
		} else {
			mainMapp.setFdNumber(sysNumberMainMapp.getFdNumber());
			sysNumberMainMappService.update(mainMapp);
		}

	}

	/**
	 * Returns the mechanism form from the interface, or from the enhanced bean when the dictionary
	 * requires it; null otherwise.
	 */
	private SysNumberMainMappForm getSysNumberMainForm(IExtendForm mainForm) {
		SysNumberMainMappForm sysNumberMainMapp = null;
		if (mainForm instanceof ISysNumberForm) {
			sysNumberMainMapp = ((ISysNumberForm) mainForm).getSysNumberMainMappForm();
		} else if (ModuleDictUtil.isRequired(mainForm, ISysNumberModel.class)) {
			sysNumberMainMapp = ModuleCenter
					.enhanceBean(mainForm).getMechanismForm(
							SysNumberMainMappForm.class);
		}
		return sysNumberMainMapp;
	}

	/**
	 * Same lookup as getSysNumberMainForm but for the model side; returns null when neither route
	 * applies.
	 */
	private SysNumberMainMapp getSysNumberMainModel(IBaseModel mainModel) {
		SysNumberMainMapp sysNumberMainMapp = null;
		if (mainModel instanceof ISysNumberModel) {
			sysNumberMainMapp = ((ISysNumberModel) mainModel)
					.getSysNumberMainMappModel();
		} else if (ModuleDictUtil.isRequired(mainModel, ISysNumberModel.class)) {
			sysNumberMainMapp = ModuleCenter.enhanceBean(
					mainModel).getMechanismModel(SysNumberMainMapp.class);
		}
		return sysNumberMainMapp;
	}


	/**
	 * Deletes every mapping stored for the document and only those rules with template flag 1;
	 * shared rules survive. The sets deduplicate ids, since two mappings may point to the same
	 * private rule.
	 */
	@Override
	public void delete(IBaseModel mainModel) throws Exception {
		// 判断是否含有机制模块相关的映射
		if (!(mainModel instanceof ISysNumberModel)
				&& !ModuleDictUtil.isRequired(mainModel, ISysNumberModel.class)) {
			return;
		}

		logger.debug("删除编号规则映射关系");

		List<SysNumberMainMapp> listMapps = sysNumberMainMappService
				.getSysNumberMainMapps(null, mainModel.getFdId());
		HashSet<String> mappSet = new HashSet<String>();
		HashSet<String> mainSet = new HashSet<String>();
		if (listMapps != null && listMapps.size() > 0) {
			int size = listMapps.size();
			for (int i = 0; i < size; i++) {
				SysNumberMainMapp mpp = listMapps.get(i);
				SysNumberMain main = mpp.getFdNumber();
				mappSet.add(mpp.getFdId());
				if (main != null && main.getFdTemplateFlag() == 1) {
					mainSet.add(main.getFdId());
				}
			}
		}
		// No mappings means nothing to delete; the rule set is empty in that case too.
		if (mappSet.isEmpty()) {
			return;
		}
		// The delete services take id arrays, so each set is copied out in iteration order.
		String[] mappIds = new String[mappSet.size()];
		String[] mainIds = new String[mainSet.size()];
		int intTemp = 0;
		Iterator iterator = mainSet.iterator();
		while (iterator.hasNext()) {
			mainIds[intTemp] = (String) iterator.next();
			intTemp++;
		}
		intTemp = 0;
		iterator = mappSet.iterator();
		while (iterator.hasNext()) {
			mappIds[intTemp] = (String) iterator.next();
			intTemp++;
		}
		// Mappings go first so that no remaining mapping refers to a rule being removed.
		sysNumberMainMappService.delete(mappIds);
		if (!mainSet.isEmpty()) {
			sysNumberMainService.delete(mainIds);
		}
	}

	@Override
	public void convertFormToModel(final IExtendForm mainForm, IBaseModel mainModel,
			RequestContext requestContext) throws Exception {
		// The base conversion runs first, then the mapping fields are filled from the mechanism
		// form.
		super.convertFormToModel(mainForm, mainModel, requestContext);
		if ((mainModel instanceof ISysNumberModel && mainForm instanceof ISysNumberForm)
				|| ModuleDictUtil
						.isRequired(mainForm, ISysNumberModel.class)) {
			SysNumberMainMappForm mainMappForm = getSysNumberMainForm(mainForm);
			SysNumberMainMapp mainMappModel = getSysNumberMainModel(mainModel);
			if (mainMappForm == null) {
				logger.warn("未从主文档中获取到机制Form");
				return;
			}
			// Ties the mapping to the host document by class name and id.
			mainMappModel.setFdModelName(ModelUtil.getModelClassName(mainModel));
			mainMappModel.setFdModelId(mainModel.getFdId());
			// The operation log is created before any field changes, so each putSimple can record
			// old and new values.
			IUserOper oper4Mechs = UserOperConvertHelper.createOper4Mechs(mainMappModel);
			mainMappModel.setFdMainModelName(mainMappForm.getFdMainModelName());
			//取老编号内容
			String old_fdContent = mainMappModel.getFdContent();
			mainMappModel.setFdContent(mainMappForm.getFdContent());
			
			UserOperConvertHelper.putSimple(oper4Mechs, "fdFlowContent", mainMappModel.getFdFlowContent(), mainMappForm.getFdFlowContent());
			mainMappModel.setFdFlowContent(mainMappForm.getFdFlowContent());
			// With no main model name the rest is skipped, and add/update will then ignore this
			// document.
			if (mainMappForm.getFdMainModelName() == null) {
				return;
			}
			// When the main model is the document's own class, fdModelName is cleared.
			if (ModelUtil.getModelClassName(mainModel).equals(
					mainMappForm.getFdMainModelName())) {
				mainMappModel.setFdModelName(null);
			}
			// "1" takes the template default rule for the main model name, and throws if there is
			// none. "-1", "-2" and empty values keep the inline content. Any other value is the id
			// of an existing rule to reuse. In both rule-picking branches content is nulled, so
			// add/update link the rule instead of creating a private one.
			String fdNumberId = mainMappForm.getFdNumberId();
			if("1".equals(fdNumberId)){
				// 默认编号规则的情况
				SysNumberMain snm = (SysNumberMain) sysNumberMainService
						.getTemplateDefault(mainMappForm.getFdMainModelName());
				if(snm==null){
					throw new KmssRuntimeException(
							new KmssMessage("sys-number:sysNumber.error.mainDefaultIsEmpty"));
				}
				String nUserName = snm.getFdName();
				UserOperConvertHelper.putSimple(oper4Mechs, "fdNumber", mainMappModel.getFdNumber(), snm);
				mainMappModel.setFdNumber(snm);
				mainMappModel.setFdContent(null);
			}else if(StringUtil.isNotNull(fdNumberId) && !("-1".equals(fdNumberId)||"1".equals(fdNumberId) || "-2".equals(fdNumberId))){
				// 复用编号规则的情况
				SysNumberMain snm = (SysNumberMain) sysNumberMainService.findByPrimaryKey(fdNumberId);
				String nUserName = snm.getFdName();
				UserOperConvertHelper.putSimple(oper4Mechs, "fdNumber", mainMappModel.getFdNumber(), snm);
				mainMappModel.setFdNumber(snm);
				mainMappModel.setFdContent(null);
			}
			//取老类型
			String old_fdType = mainMappModel.getFdType();
			// Type codes: "1"→"0", "-1"→"2", "-2"→"3", anything else→"1". For example, fdNumberId
			// "abc" reuses rule abc, clears the content and gives type "1".
			if("1".equals(fdNumberId)){
				mainMappModel.setFdType("0");
			}else if("-1".equals(fdNumberId)){
				mainMappModel.setFdType("2");
			}else if("-2".equals(fdNumberId)){
				mainMappModel.setFdType("3");
			}else{
				mainMappModel.setFdType("1");
			}
			UserOperConvertHelper.putSimple(oper4Mechs, "fdContent", old_fdContent, mainMappForm.getFdContent());
			UserOperConvertHelper.putSimple(oper4Mechs, "fdType", old_fdType, mainMappModel.getFdType());
		}

	}

	/**
	 * Two routes: the interface pair, or the dictionary-flagged mechanism beans. In both, a saved
	 * document (non-null id) first has its mapping replaced by the first stored core model. A
	 * document without an id keeps the mapping already attached. The mapping service then fills
	 * the mechanism form.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void convertModelToForm(IExtendForm mainForm, IBaseModel mainModel,
			RequestContext requestContext) throws Exception {
		if (!(mainModel instanceof ISysNumberModel) && !(mainForm instanceof ISysNumberForm)) {
			if (ModuleDictUtil.isRequired(mainModel, ISysNumberModel.class)) {
				if (mainModel.getFdId() != null) {
					List<?> coreModels = sysNumberMainMappService.getCoreModels(mainModel,null);
					if (coreModels != null && !coreModels.isEmpty()) {
						ModuleCenter.enhanceBean(mainModel).setMechanism((SysNumberMainMapp) coreModels.get(0));
					}
				}
				sysNumberMainMappService.convertModelToForm(ModuleCenter.enhanceBean(mainForm).getMechanismForm(SysNumberMainMappForm.class), ModuleCenter.enhanceBean(mainModel).getMechanismModel(SysNumberMainMapp.class), requestContext);
			}
		} else {
			ISysNumberForm main4NumberForm = ((ISysNumberForm) mainForm);
			ISysNumberModel main4NumberModel = ((ISysNumberModel) mainModel);
			if (mainModel.getFdId() != null) {
				List<?> coreModels = sysNumberMainMappService.getCoreModels(mainModel,null);
				if (coreModels != null && !coreModels.isEmpty()) {
					main4NumberModel.setSysNumberMainMappModel((SysNumberMainMapp) coreModels.get(0));
				}
			}
			sysNumberMainMappService.convertModelToForm(main4NumberForm.getSysNumberMainMappForm(), main4NumberModel.getSysNumberMainMappModel(), requestContext);
		}
	}

	@Override
	public List exportData(String documentId, String modelName) throws Exception {
		List<Object> processes = new ArrayList<Object>();
		String mainId = documentId;
		// If modelName names SysNumberMain itself, documentId is taken as a rule id and only that
		// rule and its flows are exported.
		if (!(com.selnotix.kmss.sys.number.model.SysNumberMain.class
				.getName().equals(modelName))) {
			// The rule id is read from the document's mapping (first result). If no mapping is
			// found, mainId stays equal to documentId.
			List list = sysNumberMainMappService.findValue("fdNumber.fdId", "fdModelId = '"
							+ escapeHqlValue(documentId) + "' and fdModelName = '" + escapeHqlValue(modelName)
							+ "'", null);
			if (list != null && !list.isEmpty()) {
				mainId = (String) list.get(0);
			}
			processes.addAll(sysNumberMainMappService.findValue(null,
					"fdModelId = '" + escapeHqlValue(documentId) + "' and fdModelName = '"
							+ escapeHqlValue(modelName) + "'", null));
		}
		// Output order is mapping rows, then the rule row, then its flow rows.
		processes.addAll(sysNumberMainService.findValue(null,
				"fdId='" + escapeHqlValue(mainId) + "'", null));
		processes.addAll(sysNumberMainFlowService.findValue(null,
				"fdNumberMain.fdId='" + escapeHqlValue(mainId) + "'", null));
		return processes;
	}

	// 转义HQL字符串常量中的单引号
	private static String escapeHqlValue(String value) {
		// Null passes through. For example, a'b becomes a''b, which HQL reads back as a'b inside a
		// quoted literal.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * @return the sysNumberMainFlowService
	 */
	public ISysNumberMainFlowService getSysNumberMainFlowService() {
		return sysNumberMainFlowService;
	}

	/**
	 * @param sysNumberMainFlowService the sysNumberMainFlowService to set
	 */
	public void setSysNumberMainFlowService(
			ISysNumberMainFlowService sysNumberMainFlowService) {
		this.sysNumberMainFlowService = sysNumberMainFlowService;
	}

	public void setSysNumberMainMappService(
			ISysNumberMainMappService sysNumberMainMappService) {
		this.sysNumberMainMappService = sysNumberMainMappService;
	}
	
	public ISysNumberMainService getSysNumberMainService() {
		return sysNumberMainService;
	}

	public void setSysNumberMainService(ISysNumberMainService sysNumberMainService) {
		this.sysNumberMainService = sysNumberMainService;
	}

	public ISysNumberMainMappService getSysNumberMainMappService() {
		return sysNumberMainMappService;
	}

}
