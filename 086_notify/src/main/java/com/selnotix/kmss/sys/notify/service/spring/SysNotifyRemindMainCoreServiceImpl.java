/*
 * Keeps a host document's reminder settings, a list of SysNotifyRemindMain entries carried in a
 * context model and form, in step with that document through form conversion, saving, loading,
 * deletion and scheduling. convertFormToModel rebuilds the model list from form items. add and
 * update stamp each entry with the host's id, the host's class name and a key, then persist it
 * through the main service; update first deletes every stored entry for the host id.
 * convertModelToForm reads stored entries back into the form, and initFormSetting seeds the form
 * from category defaults instead. The scheduler methods hand work to the main service or the
 * quartz service, and jobs are matched to entries by each entry's fdKey.
 */
package com.selnotix.kmss.sys.notify.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.sys.notify.forms.SysNotifyRemindMainForm;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyRemindCategoryModel;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyRemindMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyRemindMainForm;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyRemindMainModel;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyRemindQuartzModelContext;
import com.selnotix.kmss.sys.notify.interfaces.SysNotifyRemindMainContextForm;
import com.selnotix.kmss.sys.notify.interfaces.SysNotifyRemindMainContextModel;
import com.selnotix.kmss.sys.notify.model.SysNotifyRemindCategory;
import com.selnotix.kmss.sys.notify.model.SysNotifyRemindMain;
import com.selnotix.kmss.sys.notify.service.ISysNotifyRemindCategoryService;
import com.selnotix.kmss.sys.notify.service.ISysNotifyRemindCommonService;
import com.selnotix.kmss.sys.notify.service.ISysNotifyRemindMainService;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzCoreService;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysNotifyRemindMainCoreServiceImpl extends BaseCoreOuterServiceImp implements ISysNotifyRemindMainCoreService {
	private static final Log logger = LogFactory.getLog(SysNotifyRemindMainCoreServiceImpl.class);

	// 提醒机制主文档核心服务
	private ISysNotifyRemindMainService sysNotifyRemindMainService = null;

	public void setSysNotifyRemindMainService(ISysNotifyRemindMainService sysNotifyRemindMainService) {
		this.sysNotifyRemindMainService = sysNotifyRemindMainService;
	}

	// 提醒机制分类文档核心服务
	private ISysNotifyRemindCategoryService sysNotifyRemindCategoryService = null;

	public void setSysNotifyRemindCategoryService(ISysNotifyRemindCategoryService sysNotifyRemindCategoryService) {
		this.sysNotifyRemindCategoryService = sysNotifyRemindCategoryService;
	}

	// 定时任务相关 ---- begin
	// 时轮调度器
	private ISysQuartzCoreService sysQuartzCoreService = null;

	public void setSysQuartzCoreService(ISysQuartzCoreService sysQuartzCoreService) {
		this.sysQuartzCoreService = sysQuartzCoreService;
	}

	// 实际提醒Service
	private ISysNotifyRemindCommonService sysNotifyRemindCommonService = null;

	public void setSysNotifyRemindCommonService(ISysNotifyRemindCommonService sysNotifyRemindCommonService) {
		this.sysNotifyRemindCommonService = sysNotifyRemindCommonService;
	}
	// 定时任务相关 ---- end

	@Override
	public void convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		
		// 将提醒机制主文档设置信息从Form转成Model
		if(form instanceof ISysNotifyRemindMainForm
				&& model instanceof ISysNotifyRemindMainModel){
			if(logger.isDebugEnabled()){
				logger.debug("将提醒机制主文档设置信息从Form转成Model");
			}
			// form
			ISysNotifyRemindMainForm mainFormContext = (ISysNotifyRemindMainForm) form;
			// model
			ISysNotifyRemindMainModel mainModelContext = (ISysNotifyRemindMainModel) model;
			// Form
			SysNotifyRemindMainContextForm sysNotifyRemindMainContextForm = mainFormContext.getSysNotifyRemindMainContextForm();
			// Model
			SysNotifyRemindMainContextModel sysNotifyRemindMainContextModel = mainModelContext.getSysNotifyRemindMainContextModel();
			// 设置的信息不存在时，初始化
			if(sysNotifyRemindMainContextModel == null){
				// A model with no context yet gets a fresh one here, so the form's entries still
				// have a home; the context is attached to the model at the end of the method.
				sysNotifyRemindMainContextModel = new SysNotifyRemindMainContextModel();
			}
			if(sysNotifyRemindMainContextForm != null
					&& sysNotifyRemindMainContextModel != null){
				// Form设置信息列表的集合
				List sysNotifyRemindMainFormList = sysNotifyRemindMainContextForm.getSysNotifyRemindMainFormList();
				// Model设置信息列表的集合
				List sysNotifyRemindMainList = sysNotifyRemindMainContextModel.getSysNotifyRemindMainList();
				// 多个设置放在集合中，实现从Form转成Model
				sysNotifyRemindMainList.clear();
				// The model list was cleared just before this check, so a null or empty form list
				// leaves the model with no entries rather than keeping the previous ones.
				if(sysNotifyRemindMainFormList != null
						&& sysNotifyRemindMainFormList.size() > 0){
					// 转换操作
					for(int i=0; i<sysNotifyRemindMainFormList.size(); i++){
						// Each item must be a SysNotifyRemindMainForm; an item of any other type
						// throws ClassCastException and stops the conversion with the list partly
						// filled.
						SysNotifyRemindMainForm sysNotifyRemindMainFormItem = (SysNotifyRemindMainForm)sysNotifyRemindMainFormList.get(i);
						// A new entity is built for every item, so no previous model instance is
						// reused; copying the fields is left to the main service's own item
						// conversion.
						SysNotifyRemindMain sysNotifyRemindMainItem = new SysNotifyRemindMain();
						sysNotifyRemindMainService.convertFormToModel(sysNotifyRemindMainFormItem, sysNotifyRemindMainItem, requestContext);
						sysNotifyRemindMainList.add(sysNotifyRemindMainItem);
					}
				}
			}
			// model更新设置信息数据
			mainModelContext.setSysNotifyRemindMainContextModel(sysNotifyRemindMainContextModel);
		}
	}

	/**
	 * Writes nothing when the context is missing or its list is null or empty; otherwise each
	 * qualifying entry is saved as a new row.
	 */
	@Override
	public void add(IBaseModel model) throws Exception {
		
		// 将提醒机制主文档设置信息保存到数据库表中
		if (model instanceof ISysNotifyRemindMainModel) {
			ISysNotifyRemindMainModel sysNotifyRemindMainModel = (ISysNotifyRemindMainModel)model;
			SysNotifyRemindMainContextModel sysNotifyRemindMainContextModel = sysNotifyRemindMainModel.getSysNotifyRemindMainContextModel();
			if(sysNotifyRemindMainContextModel == null){
				return;
			}

			List sysNotifyRemindMainList = sysNotifyRemindMainContextModel.getSysNotifyRemindMainList();
			if(sysNotifyRemindMainList == null
					|| sysNotifyRemindMainList.size() <= 0){
				return;
			}
			
			if(logger.isDebugEnabled()){
				logger.debug("新增保存相关的提醒机制主文档设置信息");
			}
			
			//相关配置信息
			String fdModelId = model.getFdId();
			// The host's class name replaces whatever fdModelName the entry carried, so stored
			// entries always point back to the host type.
			String fdModelName = ModelUtil.getModelClassName(model);
			// 保存设置信息
			for(int i=0; i<sysNotifyRemindMainList.size(); i++){
				SysNotifyRemindMain sysNotifyRemindMain = (SysNotifyRemindMain)sysNotifyRemindMainList.get(i);
				// Entries with a blank fdModelName are skipped; the check reads the value set
				// during form conversion, before it is overwritten with the host class name below.
				if(StringUtil.isNotNull(sysNotifyRemindMain.getFdModelName())){
					//设置KeyID
					String fdKey = StringUtils.isNotEmpty(sysNotifyRemindMain.getFdKey()) ? sysNotifyRemindMain.getFdKey() : sysNotifyRemindMain.getFdId();
					sysNotifyRemindMain.setFdModelId(fdModelId);
					sysNotifyRemindMain.setFdModelName(fdModelName);
					sysNotifyRemindMain.setFdKey(fdKey);
					//保存数据
					sysNotifyRemindMainService.add(sysNotifyRemindMain);
				}
			}
		}
	}

	/**
	 * Unlike add, an empty list does not return early, so saving an emptied form deletes every
	 * stored entry for the host and adds none.
	 */
	@Override
	public void update(IBaseModel model) throws Exception {
		
		// 将提醒机制主文档最新设置信息更新保存到数据库表中
		if (model instanceof ISysNotifyRemindMainModel) {
			ISysNotifyRemindMainModel sysNotifyRemindMainModel = (ISysNotifyRemindMainModel)model;
			SysNotifyRemindMainContextModel sysNotifyRemindMainContextModel = sysNotifyRemindMainModel.getSysNotifyRemindMainContextModel();
			if(sysNotifyRemindMainContextModel == null){
				return;
			}

			List sysNotifyRemindMainList = sysNotifyRemindMainContextModel.getSysNotifyRemindMainList();
			if(sysNotifyRemindMainList == null){
				return;
			}
			
			if(logger.isDebugEnabled()){
				logger.debug("更新保存相关的提醒机制主文档设置信息");
			}
			//相关配置信息
			String fdModelId = model.getFdId();
			// The delete by host id runs before the loop, making update a replace-all: entries
			// dropped from the form vanish, and kept ones are added again as new rows.
			String fdModelName = ModelUtil.getModelClassName(model);
			//删除原始设置信息
			sysNotifyRemindMainService.deleteSysNotifyRemindMain(fdModelId);
			// 保存最新设置信息到数据库
			for(int i=0; i<sysNotifyRemindMainList.size(); i++){
				SysNotifyRemindMain sysNotifyRemindMain = (SysNotifyRemindMain)sysNotifyRemindMainList.get(i);
				if(StringUtil.isNotNull(sysNotifyRemindMain.getFdModelName())){
					//设置KeyID
					String fdKey = StringUtils.isNotEmpty(sysNotifyRemindMain.getFdKey()) ? sysNotifyRemindMain.getFdKey() : sysNotifyRemindMain.getFdId();
					sysNotifyRemindMain.setFdKey(fdKey);
					sysNotifyRemindMain.setFdModelId(fdModelId);
					sysNotifyRemindMain.setFdModelName(fdModelName);
					//保存数据
					sysNotifyRemindMainService.add(sysNotifyRemindMain);
				}
			}
		}
	}

	@Override
	public void convertModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		
		// 将当前提醒机制主文档设置信息从Model转成Form
		if(form instanceof ISysNotifyRemindMainForm
				&& model instanceof ISysNotifyRemindMainModel){
			if(logger.isDebugEnabled()){
				logger.debug("将提醒机制主文档设置信息从Model转成Form");
			}
			// form
			ISysNotifyRemindMainForm mainFormContext = (ISysNotifyRemindMainForm) form;
			// Form
			SysNotifyRemindMainContextForm sysNotifyRemindMainContextForm = mainFormContext.getSysNotifyRemindMainContextForm();
			// 转换设置的信息
			if(sysNotifyRemindMainContextForm != null){
				// Stored entries for the host are looked up through the main service; when there
				// are none, the form list is left untouched.
				List sysNotifyRemindMainList = sysNotifyRemindMainService.getCoreModels(model, null);
				if(sysNotifyRemindMainList == null
						|| sysNotifyRemindMainList.size() <= 0){
					return;
				}
				// Loaded items are appended without clearing first, so any items already in the
				// form stay ahead of them.
				List sysNotifyRemindMainFormList = sysNotifyRemindMainContextForm.getSysNotifyRemindMainFormList();
				for(int i=0; i<sysNotifyRemindMainList.size(); i++){
					SysNotifyRemindMain sysNotifyRemindMainItem = (SysNotifyRemindMain)sysNotifyRemindMainList.get(i);
					SysNotifyRemindMainForm sysNotifyRemindMainFormItem = new SysNotifyRemindMainForm();
					// 设置属性
					sysNotifyRemindMainFormItem.setFdNotifyType(sysNotifyRemindMainItem.getFdNotifyType());
					sysNotifyRemindMainFormItem.setFdTimeUnit(sysNotifyRemindMainItem.getFdTimeUnit());
					sysNotifyRemindMainFormItem.setFdBeforeTime(sysNotifyRemindMainItem.getFdBeforeTime());
					sysNotifyRemindMainFormItem.setFdKey(sysNotifyRemindMainItem.getFdKey());
					// fdKey and fdId travel into the form so a resubmitted item can carry them;
					// add and update keep any non-empty fdKey instead of deriving one from fdId.
					sysNotifyRemindMainFormItem.setFdId(sysNotifyRemindMainItem.getFdId());
					sysNotifyRemindMainFormItem.setFdModelName(sysNotifyRemindMainItem.getFdModelName());
					// 添加到集合
					sysNotifyRemindMainFormList.add(sysNotifyRemindMainFormItem);
				}
			}
		}
	}

	/**
	 * Removes both the stored settings and the actual reminder records tied to the host; scheduled
	 * jobs are handled separately by deleteScheduler.
	 */
	@Override
	public void delete(IBaseModel model) throws Exception {
		
		// 将提醒机制主文档当前设置信息及实际提醒信息一起删除
		if (model instanceof ISysNotifyRemindMainModel) {
			if(logger.isDebugEnabled()){
				logger.debug("删除相关的提醒机制主文档设置信息");
			}
			// 删除当前设置信息
			sysNotifyRemindMainService.deleteCoreModels(model);
			// 删除实际提醒信息
			sysNotifyRemindCommonService.deleteCoreModels(model);
		}
	}

	/**
	 * Copies category defaults (notify type, time unit, lead time) into new form items; no fdKey
	 * or fdId is set, so add later derives each key from the entry's fdId.
	 */
	@Override
	public void initFormSetting(IExtendForm mainForm, String mainKey, IBaseModel settingModel, String settingKey, RequestContext requestContext) throws Exception {
		
		// 转换提醒机制的分类设置信息
		if(mainForm instanceof ISysNotifyRemindMainForm
				&& settingModel instanceof ISysNotifyRemindCategoryModel){
			if(logger.isDebugEnabled()){
				logger.debug("加载提醒设置信息到表单中");
			}
			// 获取分类文档设置信息列表
			List<SysNotifyRemindCategory> settingList = sysNotifyRemindCategoryService.getCoreModels(settingModel, null);
			// The category list is used without a null check; an empty list returns and leaves the
			// form's current items in place.
			if(settingList.isEmpty()){
				if(logger.isDebugEnabled()){
					logger.debug("提醒设置信息不存在，忽略加载操作");
				}
				return;
			}
			// 模块名称
			String modelName = mainForm.getModelClass().getName();
			// 转换
			ISysNotifyRemindMainForm mainFormContext = (ISysNotifyRemindMainForm) mainForm;
			SysNotifyRemindMainContextForm sysNotifyRemindMainContextForm = mainFormContext.getSysNotifyRemindMainContextForm();
			// The existing items are cleared below, so category defaults fully replace what the
			// form held.
			List<SysNotifyRemindMainForm> sysNotifyRemindMainFormList = sysNotifyRemindMainContextForm.getSysNotifyRemindMainFormList();
			// 清空数据
			sysNotifyRemindMainFormList.clear();
			// 遍历转换
			for(SysNotifyRemindCategory sysNotifyRemindCategory : settingList){
				SysNotifyRemindMainForm sysNotifyRemindMainFormItem = new SysNotifyRemindMainForm();
				sysNotifyRemindMainFormItem.setFdNotifyType(sysNotifyRemindCategory.getFdNotifyType());
				sysNotifyRemindMainFormItem.setFdTimeUnit(sysNotifyRemindCategory.getFdTimeUnit());
				sysNotifyRemindMainFormItem.setFdBeforeTime(sysNotifyRemindCategory.getFdBeforeTime());
				sysNotifyRemindMainFormItem.setFdModelName(modelName);
				// 添加到集合
				sysNotifyRemindMainFormList.add(sysNotifyRemindMainFormItem);
			}
			// 设置到Form中
			sysNotifyRemindMainContextForm.setSysNotifyRemindMainFormList(sysNotifyRemindMainFormList);
		}
	}

	/**
	 * Operation name "addScheduler" is passed through; updateScheduler passes "saveScheduler", and
	 * the main service acts on that string.
	 */
	@Override
	public void addScheduler(
			ISysNotifyRemindQuartzModelContext remindQuartzContext, // 实现ISysQuartzModelContext，并可添加额外属性，做为最后传递的参数
			ISysNotifyRemindMainModel mainModel) // ISysNotifyRemindMainModel中的属性补充在remindQuartzContext中
					throws Exception {
		
		// 新增定时任务
		sysNotifyRemindMainService.addOrSaveScheduler(remindQuartzContext, mainModel, "addScheduler");
	}

	@Override
	public void updateScheduler(
			ISysNotifyRemindQuartzModelContext remindQuartzContext,// 实现ISysQuartzModelContext，并可添加额外属性，做为最后传递的参数
			ISysNotifyRemindMainModel mainModel) // ISysNotifyRemindMainModel中的属性补充在remindQuartzContext中
					throws Exception {
		
		// 更新定时任务
		sysNotifyRemindMainService.addOrSaveScheduler(remindQuartzContext, mainModel, "saveScheduler");
	}

	/**
	 * One quartz job is removed per entry in the host's in-memory context list, using each entry's
	 * fdKey, the same key that add and update assign.
	 */
	@Override
	public void deleteScheduler(IBaseModel model, String key) throws Exception {
		// 删除相关定时任务信息
		if (model instanceof ISysNotifyRemindMainModel) {
			ISysNotifyRemindMainModel sysNotifyRemindMainModel = (ISysNotifyRemindMainModel)model;
			SysNotifyRemindMainContextModel sysNotifyRemindMainContextModel = sysNotifyRemindMainModel.getSysNotifyRemindMainContextModel();
			List<SysNotifyRemindMain> sysNotifyRemindMainList = sysNotifyRemindMainContextModel.getSysNotifyRemindMainList();
			if(sysNotifyRemindMainList == null
					|| sysNotifyRemindMainList.size() <= 0){
				return;
			}
			// 遍历删除定时服务，传递KEY实现删除操作
			for(SysNotifyRemindMain sysNotifyRemindMainItem : sysNotifyRemindMainList){
				sysQuartzCoreService.delete(model, sysNotifyRemindMainItem.getFdKey());
			}
		}
	}


	@Override
	public List<?> exportData(String id, String modelName) throws Exception {
		// Matches stored entries on both host id and model name through named parameters; the
		// result of findValue is returned unchanged.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fdModelId = :modelId and fdModelName = :modelName");
		hqlInfo.setParameter("modelId", id);
		hqlInfo.setParameter("modelName", modelName);
		List<?> processes = sysNotifyRemindMainService.findValue(hqlInfo);
		// 返回列表信息
		return processes;
	}
}
