/*
 * Fills the log context tables once from the business data that already exists. updateLogInit lets
 * only one call per instance run at a time, and execution returns early once the config service
 * reports the log as initialised. init holds a class-wide lock while it does five steps in a fixed
 * order: it refreshes the generate rules, upserts module rows, adds category rows, adds document
 * rows and adds ask rows. Last, it writes the logInit setting. Each data step finds the business
 * service through the data dictionary and loads every record. Duplicate lookups keep a rerun from
 * inserting the same row twice.
 */
package com.selnotix.kmss.kms.log.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.model.KmsLogAskContext;
import com.selnotix.kmss.kms.log.model.KmsLogContextCategory;
import com.selnotix.kmss.kms.log.model.KmsLogContextModule;
import com.selnotix.kmss.kms.log.model.KmsLogDocContext;
import com.selnotix.kmss.kms.log.model.KmsLogGenerateRule;
import com.selnotix.kmss.kms.log.service.IKmsLogAppConfigService;
import com.selnotix.kmss.kms.log.service.IKmsLogAskContextService;
import com.selnotix.kmss.kms.log.service.IKmsLogContextCategoryService;
import com.selnotix.kmss.kms.log.service.IKmsLogContextModuleService;
import com.selnotix.kmss.kms.log.service.IKmsLogDocContextService;
import com.selnotix.kmss.kms.log.service.IKmsLogGenerateRuleService;
import com.selnotix.kmss.kms.log.service.IKmsLogInitDataService;
import com.selnotix.kmss.kms.log.util.PluginUtil;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.doc.model.SysDocBaseInfo;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmsLogInitDataService extends BaseServiceImp implements
		IKmsLogInitDataService {

	/**
	 * These collaborators arrive through the setters below and stay null until then. init calls
	 * them without null checks, so all of them must be injected before updateLogInit runs.
	 */
	protected IKmsLogDocContextService kmsLogDocContextService = null;
	protected IKmsLogContextCategoryService kmsLogContextCategoryService = null;
	protected IKmsLogContextModuleService kmsLogContextModuleService = null;
	protected IKmsLogGenerateRuleService kmsLogGenerateRuleService = null;

	protected IKmsLogAskContextService kmsLogAskContextService = null;

	protected IKmsLogAppConfigService kmsLogAppConfigService = null;

	public void setKmsLogAppConfigService(
			IKmsLogAppConfigService kmsLogAppConfigService) {
		this.kmsLogAppConfigService = kmsLogAppConfigService;
	}

	public void setKmsLogAskContextService(
			IKmsLogAskContextService kmsLogAskContextService) {
		this.kmsLogAskContextService = kmsLogAskContextService;
	}

	public IKmsLogDocContextService getKmsLogDocContextService() {
		return kmsLogDocContextService;
	}

	public void setKmsLogDocContextService(
			IKmsLogDocContextService kmsLogDocContextService) {
		this.kmsLogDocContextService = kmsLogDocContextService;
	}

	public IKmsLogContextCategoryService getKmsLogContextCategoryService() {
		return kmsLogContextCategoryService;
	}

	public void setKmsLogContextCategoryService(
			IKmsLogContextCategoryService kmsLogContextCategoryService) {
		this.kmsLogContextCategoryService = kmsLogContextCategoryService;
	}

	public IKmsLogContextModuleService getKmsLogContextModuleService() {
		return kmsLogContextModuleService;
	}

	public void setKmsLogContextModuleService(
			IKmsLogContextModuleService kmsLogContextModuleService) {
		this.kmsLogContextModuleService = kmsLogContextModuleService;
	}

	public IKmsLogGenerateRuleService getKmsLogGenerateRuleService() {
		return kmsLogGenerateRuleService;
	}

	public void setKmsLogGenerateRuleService(
			IKmsLogGenerateRuleService kmsLogGenerateRuleService) {
		this.kmsLogGenerateRuleService = kmsLogGenerateRuleService;
	}

	private static Log logger = LogFactory
			.getLog(KmsLogInitDataService.class);
	/**
	 * The lock is static, so it is shared by every instance of this class. Two beans therefore
	 * cannot run init at the same time, even though each bean has its own evaluateInitflag.
	 */
	private static Object evaluateInitSync = new Object();

	/**
	 * The flag is tested and cleared in one synchronized block. A second caller that arrives
	 * during a run returns at once instead of waiting. The finally block sets the flag back even
	 * when execution throws, so a later call can try again.
	 */
	@Override
	public void updateLogInit() throws Exception {
        synchronized (this) {
            if (!evaluateInitflag) {
                return;
            }
            evaluateInitflag = false;
        }
        try {
            execution();
        } finally {
        	synchronized (this) {
        		evaluateInitflag = true;
        	}
        }
	}

	/**
	 * True means no initialisation is running on this instance. It is read and written only inside
	 * synchronized(this).
	 */
	protected Boolean evaluateInitflag = true;

	private void execution() throws Exception {
		// Once the config service reports the log as initialised, every later call does nothing.
		if (kmsLogAppConfigService.isLogInit()) {
			return;
		}
		init();
	}

	private void init() throws Exception {
		synchronized (evaluateInitSync) {
			// The logInit setting is written only after every step has succeeded. An exception in
			// any step skips that write, so a later call runs the whole sequence again.
			kmsLogGenerateRuleService.updateRules(); // 更新规则
			initAllModule();
			initAllModuleCategory();
			initDoc();
			initAskDoc();
			kmsLogAppConfigService.update("logInit", "com.selnotix.kmss.kms.log.model.KmsLogInitData",null);
		}
	}

	/**
	 * 初始化模块
	 * 
	 * @throws Exception
	 */
	private void initAllModule() throws Exception {
		// A key with no data dictionary model is skipped. When a row with the same fdKey already
		// exists, the first match is reused, so a rerun updates its name instead of adding a
		// second row.
		List<String> allModuleKey = PluginUtil.getAllModuleKey("0");
		SysDataDict sysDataDict = SysDataDict.getInstance();
		SysDictModel model = null;
		KmsLogContextModule kmsLogContextModule = null;
		String fdKey = null;
		String whereBlock = "kmsLogContextModule.fdKey = :fdKey";
		for (String modelName : allModuleKey) {

			model = sysDataDict.getModel(modelName);
			if (model == null) {
				continue;
			}
			// The stored key is the dictionary model's name, not the raw key from the plugin list.
			fdKey = model.getModelName();
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(whereBlock);
			hqlInfo.setParameter("fdKey", fdKey);

			List<KmsLogContextModule> mlist = kmsLogContextModuleService
					.findList(hqlInfo);
			if (mlist != null && !mlist.isEmpty()) {
				kmsLogContextModule = mlist.get(0);
			} else {
				kmsLogContextModule = new KmsLogContextModule();
			}

			kmsLogContextModule.setFdKey(fdKey);
			// The display name is looked up in the resource bundle through the model's message
			// key.
			kmsLogContextModule.setFdName(ResourceUtil.getString(model
					.getMessageKey()));
			kmsLogContextModuleService.update(kmsLogContextModule);
		}
	}

	/**
	 * 初始化模块的分类
	 * 
	 * @throws Exception
	 */
	private void initAllModuleCategory() throws Exception {
		Map<String, KmsLogGenerateRule> ruleMap = PluginUtil.getAllLogRule();
		Iterator<Map.Entry<String, KmsLogGenerateRule>> iterator = ruleMap
				.entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry<String, KmsLogGenerateRule> entry = iterator.next();
			KmsLogGenerateRule rule = entry.getValue();
			// Only rules whose type is 2 are processed. fdModelName may hold several names: "A,B"
			// leads to one createCate call for A and another for B.
			if (2 == rule.getFdType().intValue()) {
				String fdModelName = rule.getFdModelName();
				if(StringUtil.isNull(fdModelName)){
					continue;
				}
				String[] fdModelNames = fdModelName.split(",");
				for (String name : fdModelNames) {
					createCate(rule,name);
				}
			}
		}
	}

	/**
	 * 生成分类日志
	 * 
	 * @throws Exception
	 */
	private void createCate(KmsLogGenerateRule rule, String fdModelName) throws Exception {
		// Returns without doing anything when the model has no dictionary entry. findList(null,
		// null) loads every record. The loop returns at the first record that is not a
		// SysSimpleCategoryAuthTmpModel, so the records after it are not processed either.
		IBaseService baseService = getEvaluateService(fdModelName);
		if(baseService==null){
			return;
		}
		List list = baseService.findList(null, null);
		if (!ArrayUtil.isEmpty(list)) {
			IBaseModel model = null;
			for (int i = 0; i < list.size(); i++) {
				model = (IBaseModel) list.get(i);
				if(!(model instanceof SysSimpleCategoryAuthTmpModel)){
					return;
				}
				saveCate(rule, model);
			}
		}
	}

	/**
	 * 保存分类数据
	 * 
	 * @param model
	 * @throws Exception
	 */
	private void saveCate(KmsLogGenerateRule rule, IBaseModel model)
			throws Exception {
		SysSimpleCategoryAuthTmpModel categoryModel = (SysSimpleCategoryAuthTmpModel) model;
		// The new category row takes the source category's fdId, and the duplicate lookup is keyed
		// on that fdId. A rerun therefore finds the row and adds nothing. Existing rows are never
		// updated here.
		List logContextCategorylist = kmsLogContextCategoryService.findList("fdId='" + categoryModel.getFdId() + "'", null);
		if(ArrayUtil.isEmpty(logContextCategorylist)){
			KmsLogContextCategory kmsLogContextCategory = new KmsLogContextCategory();
			kmsLogContextCategory.setFdId(categoryModel.getFdId());
			kmsLogContextCategory.setFdName(categoryModel.getFdName());
			if(categoryModel.getFdParent()!=null){
				kmsLogContextCategory.setFdParent(categoryModel.getFdParent().getFdId());
			}
			kmsLogContextCategory.setFdHierarchyId(categoryModel.getFdHierarchyId());
			kmsLogContextCategory.setModuleKey(rule.getFdModuleKey());
			// The status is fixed to "30" and then copied into fdOriStatus.
			kmsLogContextCategory.setDocStatus("30");
			kmsLogContextCategory.setFdOriStatus(kmsLogContextCategory.getDocStatus());
			kmsLogContextCategory.setFdLastModifiedTime(new Date());
			kmsLogContextCategory.setDocCreateTime(categoryModel.getDocCreateTime());
			if(categoryModel.getDocCreator()!=null){
				kmsLogContextCategory.setFdCreator(categoryModel.getDocCreator().getFdId());
				kmsLogContextCategory.setFdCreatorName(categoryModel.getDocCreator().getFdName());
				// The department is the creator's parent org element, when there is one.
				SysOrgElement depart = categoryModel.getDocCreator().getFdParent();
				if(depart!=null){
					kmsLogContextCategory.setFdDepart(depart.getFdId());
					kmsLogContextCategory.setFdDepartName(depart.getFdName());
				}
			}
			kmsLogContextCategoryService.add(kmsLogContextCategory);
		}
	}

	/**
	 * 初始化文档类型
	 * 
	 * @throws Exception
	 */
	private void initDoc() throws Exception {
		// Blank model names are skipped, and each remaining name is handed to createDoc.
		List<String> docList = PluginUtil
				.getModelList(1);
		for (String moduleName : docList) {
			if(StringUtil.isNull(moduleName)){
				continue;
			}
			createDoc(moduleName);
		}
	}

	/**
	 * 生成文档类操作数据
	 * 
	 * @throws Exception
	 */
	private void createDoc(String moduleName) throws Exception {
		IBaseService baseService = getEvaluateService(moduleName);
		if (baseService == null) {
			return;
		}
		List list = baseService.findList(null, null);

		if (!ArrayUtil.isEmpty(list)) {
			SysDocBaseInfo docModel = null;
			for (int i = 0; i < list.size(); i++) {
				// Every record is cast to SysDocBaseInfo. A ClassCastException would propagate out
				// of init and leave the logInit setting unwritten. The duplicate check matches on
				// both docMainId and moduleKey.
				docModel = (SysDocBaseInfo) list.get(i);
				// 查重
				List logDocContextlist = kmsLogDocContextService.findList("docMainId='" + docModel.getFdId() + "' and moduleKey='"+moduleName+"'", null);
				if(ArrayUtil.isEmpty(logDocContextlist)){
					saveDoc(docModel, moduleName);
				}
			}
		}
	}

	/**
	 * 保存文档数据
	 * 
	 * @throws Exception
	 */
	private void saveDoc(SysDocBaseInfo docModel, String moduleName)
			throws Exception {
		KmsLogDocContext kmsLogDocContext = new KmsLogDocContext();
		kmsLogDocContext.setDocMainId(docModel.getFdId());
		kmsLogDocContext.setDocSubject(docModel.getDocSubject());
		kmsLogDocContext.setDocCreateTime(docModel.getDocCreateTime());
		// A status of "50" is stored as "30", and any other status is copied unchanged ("20" stays
		// "20"). getDocStatus must not be null.
		kmsLogDocContext.setDocStatus(docModel.getDocStatus().equals(
				"50") ? "30"
				: docModel.getDocStatus());
		kmsLogDocContext.setFdOriStatus(kmsLogDocContext.getDocStatus());
		kmsLogDocContext.setFdLastModifiedTime(docModel.getDocAlterTime());
		// How the origin id is found depends on the module. The wiki model uses its fdParentId
		// property, and the multidoc model uses the fdId of its docOriginDoc. Any other module
		// leaves the origin id unset.
		if("com.selnotix.kmss.kms.wiki.model.KmsWikiMain".equals(moduleName)){
			Object fdParentId = PropertyUtils.getProperty(docModel, "fdParentId");
			if(fdParentId!=null){
				kmsLogDocContext.setDocOriginId(fdParentId.toString());
			}
		}else if("com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge".equals(moduleName)){
			IBaseModel mo = (IBaseModel) PropertyUtils.getProperty(docModel, "docOriginDoc");
			if(mo!=null){
				kmsLogDocContext.setDocOriginId(PropertyUtils.getProperty(mo, "fdId").toString());
			}
		}

		// Only the id is set on a fresh category object, which the document row uses as a
		// reference. docCategory must not be null.
		IBaseModel cateory = (IBaseModel) PropertyUtils.getProperty(docModel, "docCategory");
		KmsLogContextCategory kmsLogContextCategory = new KmsLogContextCategory();
		kmsLogContextCategory.setFdId(cateory.getFdId());

		kmsLogDocContext.setFdCategory(kmsLogContextCategory);
		if (docModel.getDocAuthor() != null) {
			kmsLogDocContext.setFdAuthor(docModel.getDocAuthor().getFdId());
			kmsLogDocContext.setFdAuthorName(docModel.getDocAuthor().getFdName());
		}
		if (docModel.getDocDept() != null) {
			kmsLogDocContext.setFdDepart(docModel.getDocDept().getFdId());
			kmsLogDocContext.setFdDepartName(docModel.getDocDept().getFdName());
		}
		// Author and department are optional, but the creator is dereferenced without a check, so
		// every document must have one.
		kmsLogDocContext.setFdCreator(docModel.getDocCreator().getFdId());
		kmsLogDocContext.setFdCreatorName(docModel.getDocCreator().getFdName());
		kmsLogDocContext.setModuleKey(moduleName);
		kmsLogDocContextService.add(kmsLogDocContext);
	}
	
	/**
	 * 初始化反馈提问类型
	 * 
	 * @throws Exception
	 */
	private void initAskDoc() throws Exception {
		// Blank model names are skipped, and each remaining name is handed to createAskDoc.
		List<String> docList = PluginUtil
				.getModelList(4);
		for (String moduleName : docList) {
			if(StringUtil.isNull(moduleName)){
				continue;
			}
			createAskDoc(moduleName);
		}
	}

	/**
	 * 生成反馈提问类操作数据
	 * 
	 * @throws Exception
	 */
	private void createAskDoc(String moduleName) throws Exception {
		IBaseService baseService = getEvaluateService(moduleName);
		if (baseService == null) {
			return;
		}
		List list = baseService.findList(null, null);
		if (!ArrayUtil.isEmpty(list)) {
			BaseCreateInfoModel docModel = null;
			for (int i = 0; i < list.size(); i++) {
				docModel = (BaseCreateInfoModel) list.get(i);
				// 保存前查重
				saveAskDoc(docModel, moduleName);
			}
		}
	}

	/**
	 * 保存反馈提问数据
	 * 
	 * @throws Exception
	 */
	private void saveAskDoc(BaseCreateInfoModel docModel, String moduleName)
			throws Exception {
		// The duplicate check matches on docMainId and moduleKey. Subject, status, last-modified
		// time and category are read by property name through reflection. toString is called on
		// the subject and the status, so both must be non-null, and fdKmsAskCategory must not be
		// null either. docModelName holds the runtime class name of the record.
		List logAskContextlist = kmsLogAskContextService.findList("docMainId='" + docModel.getFdId() + "' and moduleKey='"+moduleName+"'", null);
		if(ArrayUtil.isEmpty(logAskContextlist)){
			KmsLogAskContext kmsLogAskContext = new KmsLogAskContext();
			kmsLogAskContext.setDocMainId(docModel.getFdId());
			kmsLogAskContext.setDocSubject(PropertyUtils.getProperty(docModel, "docSubject").toString());
			kmsLogAskContext.setDocCreateTime(docModel.getDocCreateTime());
			kmsLogAskContext.setDocStatus(PropertyUtils.getProperty(docModel, "fdStatus").toString());
			kmsLogAskContext.setFdOriStatus(kmsLogAskContext.getDocStatus());
			kmsLogAskContext.setFdLastModifiedTime((Date) PropertyUtils.getProperty(docModel, "fdLastModifiedTime"));
			IBaseModel cateory = (IBaseModel) PropertyUtils.getProperty(docModel, "fdKmsAskCategory");
			KmsLogContextCategory kmsLogContextCategory = new KmsLogContextCategory();
			kmsLogContextCategory.setFdId(cateory.getFdId());
			kmsLogAskContext.setFdCategory(kmsLogContextCategory);
			kmsLogAskContext.setFdCreator(docModel.getDocCreator().getFdId());
			kmsLogAskContext.setFdCreatorName(docModel.getDocCreator().getFdName());
			kmsLogAskContext.setModuleKey(moduleName);
			kmsLogAskContext.setDocModelName(docModel.getClass().getName());
			kmsLogAskContextService.add(kmsLogAskContext);
		}
	}

	/**
	 * Returns null when the dictionary has no model for the name. Otherwise it returns the Spring
	 * bean named by the model's serviceBean.
	 */
	protected IBaseService getEvaluateService(String modelName) {
		SysDataDict sysDataDict = SysDataDict.getInstance();
		SysDictModel model = sysDataDict.getModel(modelName);
		if (model == null) {
			return null;
		}
		return (IBaseService) SpringBeanUtil
				.getBean(model.getServiceBean());
	}
}
