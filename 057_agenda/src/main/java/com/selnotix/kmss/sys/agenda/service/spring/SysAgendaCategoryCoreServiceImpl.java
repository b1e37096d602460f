/*
 * Links a host business model to its agenda category settings. These settings record which host
 * fields supply an agenda entry's subject, begin and end time, notifier, location and condition.
 * The form and model hooks first check that their arguments implement the agenda category
 * interfaces, do nothing otherwise, and hand persistence to the injected
 * ISysAgendaCategoryService. Saving stamps the record with the host's id, class name and a key.
 * Updating replaces stored records by deleting all records with that host id and adding the
 * current one. Reading copies the first stored record into the nested form, and cloning does the
 * same but drops the id.
 */
package com.selnotix.kmss.sys.agenda.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.sys.agenda.forms.SysAgendaCategoryForm;
import com.selnotix.kmss.sys.agenda.interfaces.ISysAgendaCategoryCoreService;
import com.selnotix.kmss.sys.agenda.interfaces.ISysAgendaCategoryForm;
import com.selnotix.kmss.sys.agenda.interfaces.ISysAgendaCategoryModel;
import com.selnotix.kmss.sys.agenda.model.SysAgendaCategory;
import com.selnotix.kmss.sys.agenda.service.ISysAgendaCategoryService;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysAgendaCategoryCoreServiceImpl extends BaseCoreOuterServiceImp implements ISysAgendaCategoryCoreService {
											
	private static final Log logger = LogFactory.getLog(SysAgendaCategoryCoreServiceImpl.class);
	
	/**
	 * Inner service that does the storage; it is injected through the setter below and the hooks
	 * use it without a null check, so it must be set first.
	 */
	private ISysAgendaCategoryService sysAgendaCategoryService = null;
	
	public void setSysAgendaCategoryService(ISysAgendaCategoryService sysAgendaCategoryService) {
		this.sysAgendaCategoryService = sysAgendaCategoryService;
	}

	public void convertFormToModel(IExtendForm form, IBaseModel model,	RequestContext requestContext) throws Exception {
		if( form instanceof ISysAgendaCategoryForm && model instanceof ISysAgendaCategoryModel){
			if (logger.isDebugEnabled()) {
				logger.debug("将日程机制分类设置信息从Form转成Model");
			}
			ISysAgendaCategoryForm categoryFormContext = (ISysAgendaCategoryForm)form;
			ISysAgendaCategoryModel categoryModelContext = (ISysAgendaCategoryModel)model;
			SysAgendaCategoryForm sysAgendaCategoryForm = categoryFormContext.getSysAgendaCategoryForm();
			SysAgendaCategory sysAgendaCategory = categoryModelContext.getSysAgendaCategory();
			
			// The id is copied only when the form has one, so a blank form id leaves the entity's
			// existing id in place.
			if(StringUtil.isNotNull(sysAgendaCategoryForm.getFdId())){
				sysAgendaCategory.setFdId(sysAgendaCategoryForm.getFdId());
			}
			associateMech2Main(model, sysAgendaCategoryForm, sysAgendaCategory);
			// The remaining fields are converted by the inner service after associateMech2Main has
			// run with the host model.
			sysAgendaCategoryService.convertFormToModel(sysAgendaCategoryForm, sysAgendaCategory, requestContext);
		}
	}

	public void add(IBaseModel model)
			throws Exception {
		if(model instanceof ISysAgendaCategoryModel){
			if (logger.isDebugEnabled()) {
				logger.debug("新增保存相关的日程机制分类设置信息");
			}
			ISysAgendaCategoryModel CategoryModelContext = (ISysAgendaCategoryModel)model;
			SysAgendaCategory sysAgendaCategory = CategoryModelContext.getSysAgendaCategory();
			// The key falls back to the record's own id when none was set, e.g. an empty key and
			// id "a1" give key "a1".
			String fdKey = StringUtils.isNotEmpty(sysAgendaCategory.getFdKey()) ?
					sysAgendaCategory.getFdKey() : sysAgendaCategory.getFdId();
			// Binds the record to its host by id and class name, the same pair exportData queries
			// on.
			String fdModelId = model.getFdId();	
			String fdModelName = ModelUtil.getModelClassName(model);
			sysAgendaCategory.setFdModelId(fdModelId);
			sysAgendaCategory.setFdModelName(fdModelName);
			sysAgendaCategory.setFdKey(fdKey);			
			sysAgendaCategoryService.add(sysAgendaCategory);	
			
		}
	}
	
	
	public void update(IBaseModel model)
			throws Exception {
		if(model instanceof ISysAgendaCategoryModel){
			if (logger.isDebugEnabled()) {
				logger.debug("更新保存相关的提醒机制分类设置信息");
			}
			ISysAgendaCategoryModel categoryModelContext = (ISysAgendaCategoryModel)model;
			SysAgendaCategory sysAgendaCategory = categoryModelContext.getSysAgendaCategory();
			// Only rewrites the record when at least one of these five field names is filled; a
			// null category, or only a condition field name, leaves the stored record untouched.
			if(sysAgendaCategory != null
					&& (StringUtils.isNotEmpty(sysAgendaCategory.getFdBeginTimeFieldName())
					|| StringUtils.isNotEmpty(sysAgendaCategory.getFdEndTimeFieldName())
					|| StringUtils.isNotEmpty(sysAgendaCategory.getFdSubjectFieldName())
					|| StringUtils.isNotEmpty(sysAgendaCategory.getFdNotifierIdFieldName())
					|| StringUtils.isNotEmpty(sysAgendaCategory.getFdLocateFieldName()))){
				String fdModelId = model.getFdId();	
				String fdModelName = ModelUtil.getModelClassName(model);
				// Deletion matches on host id alone, so the record added below replaces, rather
				// than joins, every record stored under that id whatever its model name.
				sysAgendaCategoryService.deleteSysAgendaCategory(fdModelId);
				
				// Same key fallback as in add: the key, or else the record's id.
				String fdKey = StringUtils.isNotEmpty(sysAgendaCategory.getFdKey()) ?
						sysAgendaCategory.getFdKey() : sysAgendaCategory.getFdId();
				sysAgendaCategory.setFdModelId(fdModelId);
				sysAgendaCategory.setFdModelName(fdModelName);
				sysAgendaCategory.setFdKey(fdKey);
				sysAgendaCategoryService.add(sysAgendaCategory);
			}
			
		}	
	}
	
	/**
	 * Leaves the form unchanged when its nested category form is null or no record is stored for
	 * the host.
	 */
	public void convertModelToForm(IExtendForm form, IBaseModel model,	RequestContext requestContext) throws Exception {
		if( form instanceof ISysAgendaCategoryForm && model instanceof ISysAgendaCategoryModel){
			if (logger.isDebugEnabled()) {
				logger.debug("将日程机制分类设置信息从Model转成Form");
			}
			ISysAgendaCategoryForm sysAgendaCategoryFormContext = (ISysAgendaCategoryForm)form;
			SysAgendaCategoryForm sysAgendaCategoryForm = sysAgendaCategoryFormContext.getSysAgendaCategoryForm();
			if(sysAgendaCategoryForm != null){
				// Only the first record returned is used; any further records are ignored.
				List sysAgendaCategoryList = sysAgendaCategoryService.getCoreModels(model, null);
				SysAgendaCategory sysAgendaCategory = sysAgendaCategoryList != null && sysAgendaCategoryList.size() > 0 
				? (SysAgendaCategory)sysAgendaCategoryList.get(0) : null;
				if(sysAgendaCategory != null){
					sysAgendaCategoryForm.setFdId(sysAgendaCategory.getFdId());
					sysAgendaCategoryForm.setFdModelId(model.getFdId());
					sysAgendaCategoryForm.setFdModelName(ModelUtil.getModelClassName(model));
					// Stored field ids come back through the form's formula properties, while
					// field names map to names.
					sysAgendaCategoryForm.setFdSubjectFieldFormula(sysAgendaCategory.getFdSubjectFieldId());
					sysAgendaCategoryForm.setFdSubjectFieldName(sysAgendaCategory.getFdSubjectFieldName());
					sysAgendaCategoryForm.setFdBeginTimeFieldFormula(sysAgendaCategory.getFdBeginTimeFieldId());
					sysAgendaCategoryForm.setFdBeginTimeFieldName(sysAgendaCategory.getFdBeginTimeFieldName());
					sysAgendaCategoryForm.setFdEndTimeFieldFormula(sysAgendaCategory.getFdEndTimeFieldId());
					sysAgendaCategoryForm.setFdEndTimeFieldName(sysAgendaCategory.getFdEndTimeFieldName());
					sysAgendaCategoryForm.setFdNotifierSelectType(sysAgendaCategory.getFdNotifierSelectType());
					sysAgendaCategoryForm.setFdNotifierIdFieldFormula(sysAgendaCategory.getFdNotifierIdFieldId());
					sysAgendaCategoryForm.setFdNotifierIdFieldName(sysAgendaCategory.getFdNotifierIdFieldName());
					sysAgendaCategoryForm.setFdLocateFieldFormula(sysAgendaCategory.getFdLocateFieldId());
					sysAgendaCategoryForm.setFdLocateFieldName(sysAgendaCategory.getFdLocateFieldName());
					sysAgendaCategoryForm.setFdConditionFieldFormula(sysAgendaCategory.getFdConditionFieldId());
					sysAgendaCategoryForm.setFdConditionFieldName(sysAgendaCategory.getFdConditionFieldName());
				}
			}
		
		}
	}
	
	/**
	 * Removes the host's category records through the inner service's generic core-model delete.
	 */
	public void delete(IBaseModel model)
			throws Exception {
		if( model instanceof ISysAgendaCategoryModel ){
			if (logger.isDebugEnabled()) {
				logger.debug("删除相关的日程机制分类设置信息");
			}
			sysAgendaCategoryService.deleteCoreModels(model);	
		}
	}	
	
	/**
	 * Non-matching form or model types return at once, before any conversion.
	 */
	public void cloneModelToForm(IExtendForm form, IBaseModel model, RequestContext requestContext) throws Exception {
		if( !(form instanceof ISysAgendaCategoryForm &&
				model instanceof ISysAgendaCategoryModel ))
			return ;
		convertModelToForm(form, model, requestContext);
		SysAgendaCategoryForm categoryForm = ((ISysAgendaCategoryForm)form).getSysAgendaCategoryForm();
		// Clearing the id leaves the cloned form without the source record's id, while all other
		// settings stay copied.
		categoryForm.setFdId(null);
	}

	/**
	 * Returns the category records stored for the given host id and model class name as an untyped
	 * list; both conditions must hold, so the same id under another model name is not returned.
	 */
	public List<?> exportData(String id, String modelName) throws Exception{
		HQLInfo hqlInfo=new HQLInfo();
		hqlInfo.setWhereBlock("fdModelId = :modelId and fdModelName = :modelName");
		hqlInfo.setParameter("modelId", id);
		hqlInfo.setParameter("modelName", modelName);
		List<?> processes = sysAgendaCategoryService.findValue(hqlInfo);
		
		return processes;
	}
}
