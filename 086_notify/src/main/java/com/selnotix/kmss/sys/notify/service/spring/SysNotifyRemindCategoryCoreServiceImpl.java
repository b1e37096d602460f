/*
 * Keeps the remind-category child rows of a main document in step with its form and the store.
 * convertFormToModel turns form rows into new entity objects on the model's context list. add and
 * update then stamp each entity with the main document's id, class name and key, and save it
 * through the injected category service; update first deletes every stored row for that id.
 * convertModelToForm loads stored rows back into form rows, delete removes them, and exportData
 * queries them by id and model name. The category service must be set through its setter before
 * any of these runs.
 */
package com.selnotix.kmss.sys.notify.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.sys.notify.forms.SysNotifyRemindCategoryForm;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyRemindCategoryCoreService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyRemindCategoryForm;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyRemindCategoryModel;
import com.selnotix.kmss.sys.notify.interfaces.SysNotifyRemindCategoryContextForm;
import com.selnotix.kmss.sys.notify.interfaces.SysNotifyRemindCategoryContextModel;
import com.selnotix.kmss.sys.notify.model.SysNotifyRemindCategory;
import com.selnotix.kmss.sys.notify.service.ISysNotifyRemindCategoryService;
import com.selnotix.kmss.util.ModelUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
* 提醒机制设置类
*/
public class SysNotifyRemindCategoryCoreServiceImpl extends BaseCoreOuterServiceImp implements ISysNotifyRemindCategoryCoreService {				
	private static final Log logger = LogFactory.getLog(SysNotifyRemindCategoryCoreServiceImpl.class);	
	private ISysNotifyRemindCategoryService sysNotifyRemindCategoryService = null;	
	public void setSysNotifyRemindCategoryService(ISysNotifyRemindCategoryService sysNotifyRemindCategoryService) {
		this.sysNotifyRemindCategoryService = sysNotifyRemindCategoryService;
	}	
	@Override
	public void convertFormToModel(IExtendForm form, IBaseModel model,RequestContext requestContext) throws Exception 
	{
		// Both objects must implement the remind interfaces or nothing happens. A null context on
		// either side, or an empty form list, also leaves the model unchanged.
		if ((form instanceof ISysNotifyRemindCategoryForm) && (model instanceof ISysNotifyRemindCategoryModel)){
			if (logger.isDebugEnabled()) {
				logger.debug("将提醒机制分类设置信息从Form转成Model");
			}
			ISysNotifyRemindCategoryForm CategoryFormContext = (ISysNotifyRemindCategoryForm)form;
			ISysNotifyRemindCategoryModel CategoryModelContext = (ISysNotifyRemindCategoryModel)model;							
			SysNotifyRemindCategoryContextForm sysNotifyRemindCategoryContextForm = CategoryFormContext.getSysNotifyRemindCategoryContextForm();
			SysNotifyRemindCategoryContextModel sysNotifyRemindCategoryContextModel = CategoryModelContext.getSysNotifyRemindCategoryContextModel();
			if (sysNotifyRemindCategoryContextForm==null||sysNotifyRemindCategoryContextModel==null){
				return;
			}
			//子表
			List sysNotifyRemindCategoryFormList = sysNotifyRemindCategoryContextForm.getSysNotifyRemindCategoryFormList();
			List sysNotifyRemindCategoryList = sysNotifyRemindCategoryContextModel.getSysNotifyRemindCategoryList();
			if (sysNotifyRemindCategoryFormList==null||sysNotifyRemindCategoryFormList.size()<=0){
				return;
			}
			//子表                                                                           
			for (int i=0;i<sysNotifyRemindCategoryFormList.size();i++){
				SysNotifyRemindCategoryForm sysNotifyRemindCategoryFormItem = (SysNotifyRemindCategoryForm) sysNotifyRemindCategoryFormList.get(i);
				// A new entity is built for each form row. fdId is copied only when the form gives
				// one. Entities are appended to the model's list without clearing it first, so a
				// second call on the same model adds the rows again.
				SysNotifyRemindCategory sysNotifyRemindCategoryItem = new SysNotifyRemindCategory();
				if(StringUtil.isNotNull(sysNotifyRemindCategoryFormItem.getFdId())){
					sysNotifyRemindCategoryItem.setFdId(sysNotifyRemindCategoryFormItem.getFdId());
				}
				sysNotifyRemindCategoryItem.setFdNotifyType(sysNotifyRemindCategoryFormItem.getFdNotifyType());
				sysNotifyRemindCategoryItem.setFdTimeUnit(sysNotifyRemindCategoryFormItem.getFdTimeUnit());
				sysNotifyRemindCategoryItem.setFdBeforeTime(sysNotifyRemindCategoryFormItem.getFdBeforeTime());
				sysNotifyRemindCategoryItem.setFdKey(sysNotifyRemindCategoryFormItem.getFdKey());
				sysNotifyRemindCategoryList.add(sysNotifyRemindCategoryItem);
			}							
		}
	}
	/**
	 * 新增保存相关的提醒信息
	 * 
	 */
	@Override
	public void add(IBaseModel model) throws Exception {
		if (model instanceof ISysNotifyRemindCategoryModel){			
			ISysNotifyRemindCategoryModel sysNotifyRemindCategoryModel = (ISysNotifyRemindCategoryModel)model;
			SysNotifyRemindCategoryContextModel sysNotifyRemindCategoryContextModel = sysNotifyRemindCategoryModel.getSysNotifyRemindCategoryContextModel();
			List sysNotifyRemindCategoryList = sysNotifyRemindCategoryContextModel.getSysNotifyRemindCategoryList();
			if (sysNotifyRemindCategoryList==null||sysNotifyRemindCategoryList.size()<=0){
				return;
			}
			if (logger.isDebugEnabled()) {
				logger.debug("新增保存相关的提醒机制分类设置信息");
			}
			String fdModelId = model.getFdId();
			String fdModelName = ModelUtil.getModelClassName(model);
			for(int i=0;i<sysNotifyRemindCategoryList.size();i++){
				SysNotifyRemindCategory sysNotifyRemindCategory = (SysNotifyRemindCategory) sysNotifyRemindCategoryList.get(i);
				// An empty key falls back to the row's own id, so a row with fdId "r1" and no key
				// is saved with fdKey "r1". All rows get the same fdModelId and fdModelName, taken
				// from the main model.
				String fdKey = StringUtils.isNotEmpty(sysNotifyRemindCategory.getFdKey()) ? sysNotifyRemindCategory.getFdKey() : sysNotifyRemindCategory.getFdId();				
				sysNotifyRemindCategory.setFdModelId(fdModelId);
				sysNotifyRemindCategory.setFdModelName(fdModelName);
				sysNotifyRemindCategory.setFdKey(fdKey);
				sysNotifyRemindCategoryService.add(sysNotifyRemindCategory);
			}
		}
	}
	
	@Override
	public void update(IBaseModel model) throws Exception {
		if (model instanceof ISysNotifyRemindCategoryModel){
			ISysNotifyRemindCategoryModel sysNotifyRemindCategoryModel = (ISysNotifyRemindCategoryModel)model;			
			SysNotifyRemindCategoryContextModel sysNotifyRemindCategoryContextModel = sysNotifyRemindCategoryModel.getSysNotifyRemindCategoryContextModel();
			List sysNotifyRemindCategoryList = sysNotifyRemindCategoryContextModel.getSysNotifyRemindCategoryList();
			String fdModelId = model.getFdId();			
			// A null or empty list on update removes every stored row for this document and saves
			// nothing.
			if (sysNotifyRemindCategoryList==null||sysNotifyRemindCategoryList.size()<=0){
				sysNotifyRemindCategoryService.deleteSysNotifyRemindCategory(fdModelId);
				return;
			}			
			if (logger.isDebugEnabled()) {
				logger.debug("更新保存相关的提醒机制分类设置信息");
			}
			String fdModelName = ModelUtil.getModelClassName(model);
			//先删除已有记录,再新增当前列表中的记录
			sysNotifyRemindCategoryService.deleteSysNotifyRemindCategory(fdModelId);
			for(int i=0;i<sysNotifyRemindCategoryList.size();i++){
				SysNotifyRemindCategory sysNotifyRemindCategory = (SysNotifyRemindCategory) sysNotifyRemindCategoryList.get(i);
				String fdKey = StringUtils.isNotEmpty(sysNotifyRemindCategory.getFdKey()) ? sysNotifyRemindCategory.getFdKey() : sysNotifyRemindCategory.getFdId();
				sysNotifyRemindCategory.setFdKey(fdKey);
				sysNotifyRemindCategory.setFdModelId(fdModelId);
				sysNotifyRemindCategory.setFdModelName(fdModelName);
				sysNotifyRemindCategoryService.add(sysNotifyRemindCategory);
			}
		}
	}
	@Override
	public void convertModelToForm(IExtendForm form, IBaseModel model,RequestContext requestContext) throws Exception 
	{
		if ((form instanceof ISysNotifyRemindCategoryForm) && (model instanceof ISysNotifyRemindCategoryModel)){
			if (logger.isDebugEnabled()) {
				logger.debug("将提醒机制分类设置信息从Model转成Form");
			}
			ISysNotifyRemindCategoryForm CategoryFormContext = (ISysNotifyRemindCategoryForm)form;									
			SysNotifyRemindCategoryContextForm sysNotifyRemindCategoryContextForm = CategoryFormContext.getSysNotifyRemindCategoryContextForm();
			if (sysNotifyRemindCategoryContextForm==null){
				return;
			}
			// Form rows come from the store via getCoreModels, not from the model's context list.
			// They are appended to the form's existing list.
			List sysNotifyRemindCategoryList = sysNotifyRemindCategoryService.getCoreModels(model,null);
			if (sysNotifyRemindCategoryList==null||sysNotifyRemindCategoryList.size()<=0){
				return;
			}
			List sysNotifyRemindCategoryFormList = sysNotifyRemindCategoryContextForm.getSysNotifyRemindCategoryFormList();
			for (int i=0;i<sysNotifyRemindCategoryList.size();i++){
				SysNotifyRemindCategory sysNotifyRemindCategoryItem = (SysNotifyRemindCategory) sysNotifyRemindCategoryList.get(i);
				SysNotifyRemindCategoryForm sysNotifyRemindCategoryFormItem = new SysNotifyRemindCategoryForm();
				sysNotifyRemindCategoryFormItem.setFdId(sysNotifyRemindCategoryItem.getFdId());
				sysNotifyRemindCategoryFormItem.setFdNotifyType(sysNotifyRemindCategoryItem.getFdNotifyType());
				sysNotifyRemindCategoryFormItem.setFdTimeUnit(sysNotifyRemindCategoryItem.getFdTimeUnit());
				sysNotifyRemindCategoryFormItem.setFdBeforeTime(sysNotifyRemindCategoryItem.getFdBeforeTime());
				sysNotifyRemindCategoryFormItem.setFdKey(sysNotifyRemindCategoryItem.getFdKey());
				sysNotifyRemindCategoryFormItem.setFdId(sysNotifyRemindCategoryItem.getFdId());
				sysNotifyRemindCategoryFormList.add(sysNotifyRemindCategoryFormItem);
			}	
		}
	}
	
	@Override
	public void delete(IBaseModel model) throws Exception  
	{
		if (model instanceof ISysNotifyRemindCategoryModel){
			if (logger.isDebugEnabled()) {
				logger.debug("删除相关的提醒机制分类设置信息");
			}
			// Removal is delegated to deleteCoreModels on the category service, and only for
			// models implementing the remind category interface.
			sysNotifyRemindCategoryService.deleteCoreModels(model);
		}
	}	

	@Override
	public List<?> exportData(String id, String modelName) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Matches on both the document id and the model class name. The delete used by update
		// matches on fdModelId alone.
		hqlInfo.setWhereBlock("fdModelId = :modelId and fdModelName = :modelName");
		hqlInfo.setParameter("modelId", id);
		hqlInfo.setParameter("modelName", modelName);
		return sysNotifyRemindCategoryService.findValue(hqlInfo);
	}
}
