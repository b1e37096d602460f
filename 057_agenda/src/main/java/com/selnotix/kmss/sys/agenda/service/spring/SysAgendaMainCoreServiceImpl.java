/*
 * Bridges a host document and its attached agenda record (SysAgendaMain), acting only when the
 * form or model implements the agenda interfaces and otherwise doing nothing. Form input flows
 * through convertFormToModel into the agenda service. add and update stamp the record with the
 * host's id, class name and a key before saving, and convertModelToForm loads the first stored
 * record back into the host and its form. initFormSetting copies field mappings from a category's
 * agenda settings into a form, while the calendar sync methods forward straight to the agenda
 * service, so both injected services must be set before use.
 */
package com.selnotix.kmss.sys.agenda.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.sys.agenda.forms.SysAgendaMainForm;
import com.selnotix.kmss.sys.agenda.interfaces.ISysAgendaCategoryModel;
import com.selnotix.kmss.sys.agenda.interfaces.ISysAgendaMainContextFormula;
import com.selnotix.kmss.sys.agenda.interfaces.ISysAgendaMainContextGeneral;
import com.selnotix.kmss.sys.agenda.interfaces.ISysAgendaMainCoreService;
import com.selnotix.kmss.sys.agenda.interfaces.ISysAgendaMainForm;
import com.selnotix.kmss.sys.agenda.interfaces.ISysAgendaMainModel;
import com.selnotix.kmss.sys.agenda.model.SysAgendaCategory;
import com.selnotix.kmss.sys.agenda.model.SysAgendaMain;
import com.selnotix.kmss.sys.agenda.service.ISysAgendaCategoryService;
import com.selnotix.kmss.sys.agenda.service.ISysAgendaMainService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ModelUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysAgendaMainCoreServiceImpl extends BaseCoreOuterServiceImp
		implements ISysAgendaMainCoreService {
	
	private static final Log logger = LogFactory.getLog(SysAgendaMainCoreServiceImpl.class);

	/**
	 * Injected by setter; used by every method except initFormSetting, which reads category
	 * settings instead.
	 */
	private ISysAgendaMainService sysAgendaMainService = null;
	
	public void setSysAgendaMainService(ISysAgendaMainService sysAgendaMainService) {
		this.sysAgendaMainService = sysAgendaMainService;
	}
	
	/**
	 * Injected by setter; read only by initFormSetting.
	 */
	private ISysAgendaCategoryService sysAgendaCategoryService = null;
	
	public void setSysAgendaCategoryService(ISysAgendaCategoryService sysAgendaCategoryService) {
		this.sysAgendaCategoryService = sysAgendaCategoryService;
	}

	/**
	 * Does nothing unless the form is an agenda form and the model an agenda model, so other
	 * document types pass through untouched.
	 */
	public void convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		
		if ((form instanceof ISysAgendaMainForm)
				&& (model instanceof ISysAgendaMainModel)) {
			
			if(logger.isDebugEnabled()){
				logger.debug("将日程机制主文档设置信息从Form转成Model");
			}
		
			ISysAgendaMainForm mainForm = (ISysAgendaMainForm)form;
			ISysAgendaMainModel mainModel = (ISysAgendaMainModel)model;
			
			// Called with the host model, the agenda sub-form and the host's current agenda
			// record, before the conversion below replaces that record.
			associateMech2Main(model, mainForm.getSysAgendaMainForm(), mainModel
					.getSysAgendaMain());
			
			// The host ends up holding whatever instance the service returns, cast to
			// SysAgendaMain, rather than the one it held before.
			mainModel.setSysAgendaMain( (SysAgendaMain) sysAgendaMainService.convertFormToModel(
					mainForm.getSysAgendaMainForm(), mainModel
							.getSysAgendaMain(), requestContext));
						
		}
	}
	
	
	/**
	 * getSysAgendaMain() must return a non-null record here; unlike update, there is no null check
	 * before its fields are read.
	 */
	public void add(IBaseModel model) throws Exception {
		
		if (model instanceof ISysAgendaMainModel) {
			
			if(logger.isDebugEnabled()){
				logger.debug("新增保存相关的日程机制主文档设置信息");
			}
			
			ISysAgendaMainModel mainModelContext = (ISysAgendaMainModel) model;
			SysAgendaMain sysAgendaMain = mainModelContext.getSysAgendaMain();
			
			// The key falls back to the record's own id when empty, e.g. key "" and id "abc" give
			// key "abc".
			String fdKey = StringUtils.isNotEmpty(sysAgendaMain.getFdKey()) ? sysAgendaMain.getFdKey() : sysAgendaMain.getFdId();
		
			String fdModelId = model.getFdId();
			String fdModelName = ModelUtil.getModelClassName(model);
			
			// Linking the record to the host by id and class name is what lets getCoreModels,
			// deleteCoreModels and exportData find it later.
			sysAgendaMain.setFdModelId(fdModelId);
			sysAgendaMain.setFdModelName(fdModelName);
			sysAgendaMain.setFdKey(fdKey);
			
			sysAgendaMainService.add(sysAgendaMain);
		}
	}

	public void update(IBaseModel model) throws Exception {
		
		if (model instanceof ISysAgendaMainModel) {
		
			if(logger.isDebugEnabled()){
				logger.debug("更新保存相关的提醒机制主文档设置信息");
			}
			
			ISysAgendaMainModel mainModelContext = (ISysAgendaMainModel) model;
			SysAgendaMain sysAgendaMain = mainModelContext.getSysAgendaMain();
			
			// Only rewrites when at least one of the five mapped field names (begin, end, subject,
			// notifier, location) is set; a null record or all five empty leaves the stored agenda
			// records untouched.
			if ((sysAgendaMain!=null) && (
					StringUtils.isNotEmpty(sysAgendaMain.getFdBeginTimeFieldName())
					|| StringUtils.isNotEmpty(sysAgendaMain.getFdEndTimeFieldName())
					|| StringUtils.isNotEmpty(sysAgendaMain.getFdSubjectFieldName())
					|| StringUtils.isNotEmpty(sysAgendaMain.getFdNotifierIdFieldName())
					|| StringUtils.isNotEmpty(sysAgendaMain.getFdLocateFieldName()))) {
		
				String fdModelId = model.getFdId();
				String fdModelName = ModelUtil.getModelClassName(model);

				// Removes the stored records for this host id before adding the current one, so
				// the update replaces rather than merges.
				sysAgendaMainService.deleteSysAgendaMain(fdModelId);
				
				String fdKey = StringUtils.isNotEmpty(sysAgendaMain.getFdKey()) ? sysAgendaMain.getFdKey() : sysAgendaMain.getFdId();
				
				sysAgendaMain.setFdModelId(fdModelId);
				sysAgendaMain.setFdModelName(fdModelName);
				sysAgendaMain.setFdKey(fdKey);
				sysAgendaMainService.add(sysAgendaMain);
			}
						
		}	
	}

	/**
	 * Reads from storage rather than from the host's in-memory agenda record, and uses only the
	 * first record found.
	 */
	public void convertModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		
		if ((form instanceof ISysAgendaMainForm)
				&& (model instanceof ISysAgendaMainModel)) {
		
			ISysAgendaMainForm mainForm = (ISysAgendaMainForm) form;
			ISysAgendaMainModel mainModel = (ISysAgendaMainModel) model;
			
			List sysAgendaMainList = sysAgendaMainService.getCoreModels(model, null);
			
			// With nothing stored, returns early, leaving the form and the host's agenda reference
			// as they were.
			if (sysAgendaMainList==null || sysAgendaMainList.size() == 0) {
				
				if(logger.isDebugEnabled()){
					logger.debug("无法获取日程信息，忽略日程信息从Model中clone并转成Form的操作");
				}
				
				return;
			}
			
			SysAgendaMain sysAgendaMain  = (SysAgendaMain) sysAgendaMainList.get(0);
			
			// Set on the host before converting, so later calls on this host see the loaded
			// record.
			mainModel.setSysAgendaMain(sysAgendaMain);
		
			if(logger.isDebugEnabled()){
				logger.debug("将日程机制主文档设置信息从Model转成Form");
			}
			
			sysAgendaMainService.convertModelToForm(mainForm.getSysAgendaMainForm(), mainModel.getSysAgendaMain(), requestContext);
		}
		
	}

	public void delete(IBaseModel model) throws Exception {
		
		if ( model instanceof ISysAgendaMainModel) {
			
			if(logger.isDebugEnabled()){
				logger.debug("删除相关的日程机制主文档设置信息");
			}
			// Removal is keyed on the host model itself, matching how add stamped the host id and
			// class name onto the record.
			sysAgendaMainService.deleteCoreModels(model);
		}
	}
	
	/**
	 * Fills a form from the category's agenda settings; only the first setting returned is used.
	 */
	public void initFormSetting(IExtendForm mainForm, String mainKey,
			IBaseModel settingModel, String settingKey,
			RequestContext requestContext) throws Exception {

		if((mainForm instanceof ISysAgendaMainForm)
				&& (settingModel instanceof ISysAgendaCategoryModel)){

			if(logger.isDebugEnabled()){
				logger.debug("加载日程设置信息到表单中");
			}
			
			List<SysAgendaCategory> settingList = sysAgendaCategoryService.getCoreModels(settingModel, null);
			// An empty settings list leaves the form as it was.
			if(settingList.isEmpty()){
				
				if(logger.isDebugEnabled()){
					logger.debug("日程设置信息不存在，忽略加载操作");
				}
				
				return;
			}
			
			SysAgendaCategory sysAgendaCategory = (settingList != null && settingList.size() > 0) ? settingList.get(0) : null;
			
			if ( sysAgendaCategory != null ) {
				ISysAgendaMainForm mainFormContext = (ISysAgendaMainForm)mainForm;
				SysAgendaMainForm sysAgendaMainForm = mainFormContext.getSysAgendaMainForm();
							
				// Model id and name come from the category, not from the host document; below,
				// each formula field receives the category's field id and each name field its
				// field name, for subject, begin, end, notifiers, location and display condition.
				sysAgendaMainForm.setFdModelId(sysAgendaCategory.getFdModelId());	
				sysAgendaMainForm.setFdModelName(sysAgendaCategory.getFdModelName());
			
				// 主题
				sysAgendaMainForm.setFdSubjectFieldFormula(sysAgendaCategory.getFdSubjectFieldId());				
				sysAgendaMainForm.setFdSubjectFieldName(sysAgendaCategory.getFdSubjectFieldName());				
				// 开始时间
				sysAgendaMainForm.setFdBeginTimeFieldFormula(sysAgendaCategory.getFdBeginTimeFieldId());				
				sysAgendaMainForm.setFdBeginTimeFieldName(sysAgendaCategory.getFdBeginTimeFieldName());				
				// 结束时间
				sysAgendaMainForm.setFdEndTimeFieldFormula(sysAgendaCategory.getFdEndTimeFieldId());
				sysAgendaMainForm.setFdEndTimeFieldName(sysAgendaCategory.getFdEndTimeFieldName());

				// 参与人类型
				sysAgendaMainForm.setFdNotifierSelectType(sysAgendaCategory.getFdNotifierSelectType());
				
				// 相关人员
				sysAgendaMainForm.setFdNotifierIdFieldFormula(sysAgendaCategory.getFdNotifierIdFieldId());
				sysAgendaMainForm.setFdNotifierIdFieldName(sysAgendaCategory.getFdNotifierIdFieldName());
				
				// 地点
				sysAgendaMainForm.setFdLocateFieldFormula(sysAgendaCategory.getFdLocateFieldId());
				sysAgendaMainForm.setFdLocateFieldName(sysAgendaCategory.getFdLocateFieldName());
				
				// 显示条件
				sysAgendaMainForm.setFdConditionFieldFormula(sysAgendaCategory.getFdConditionFieldId());
				sysAgendaMainForm.setFdConditionFieldName(sysAgendaCategory.getFdConditionFieldName());
		
			}
		}
		
	}

	/**
	 * Reuses convertModelToForm, then clears the sub-form id so the copy is not tied to the source
	 * record's id.
	 */
	public void cloneModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		if((form instanceof ISysAgendaMainForm)
				&& (model instanceof ISysAgendaMainModel)
				){
			//先将model的属性值复制给form
			this.convertModelToForm(form, model, requestContext);
			// The id is cleared even when convertModelToForm returned early for lack of stored
			// data.
			SysAgendaMainForm mainForm = ((ISysAgendaMainForm)form).getSysAgendaMainForm();
			
			//清空id
			mainForm.setFdId(null);
		}
	}

	/**
	 * Sync with a general context; forwarded unchanged to the agenda service.
	 */
	@Override
	public void addSyncDataToCalendar(
			ISysAgendaMainContextGeneral sysAgendaMainContextGeneral,
			ISysAgendaMainModel mainModel) throws Exception {
		sysAgendaMainService.addSyncDataToCalendar(sysAgendaMainContextGeneral, mainModel);
	}

	/**
	 * Delegates to saveSyncDataToCalendar, not an update-named service method.
	 */
	@Override
	public void updateDataSyncDataToCalendar(
			ISysAgendaMainContextGeneral sysAgendaMainContextGeneral,
			ISysAgendaMainModel mainModel) throws Exception {
		sysAgendaMainService.saveSyncDataToCalendar(sysAgendaMainContextGeneral, mainModel);
	}

	/**
	 * Removes calendar entries for the given owners of this host.
	 */
	@Override
	public void deleteSyncDataToCalendar(
			List<SysOrgElement> ownerTargetList,
			ISysAgendaMainModel mainModel) throws Exception {
		sysAgendaMainService.deleteSyncDataToCalendar(ownerTargetList, mainModel);
	}

	/**
	 * Overload taking a formula-based context instead of a general one; same forwarding as the
	 * general-context version.
	 */
	@Override
	public void addSyncDataToCalendar(
			ISysAgendaMainContextFormula sysAgendaMainContextFormula,
			ISysAgendaMainModel mainModel) throws Exception {
		sysAgendaMainService.addSyncDataToCalendar(sysAgendaMainContextFormula, mainModel);
	}

	/**
	 * Formula-context counterpart of the update above, also ending in saveSyncDataToCalendar.
	 */
	@Override
	public void updateDataSyncDataToCalendar(
			ISysAgendaMainContextFormula sysAgendaMainContextFormula,
			ISysAgendaMainModel mainModel) throws Exception {
		sysAgendaMainService.saveSyncDataToCalendar(sysAgendaMainContextFormula, mainModel);
	}

	/**
	 * Variant with no owner list, leaving the choice of entries to the service.
	 */
	@Override
	public void deleteSyncDataToCalendar(ISysAgendaMainModel mainModel) throws Exception{
		sysAgendaMainService.deleteSyncDataToCalendar(mainModel);
	}

	/**
	 * Returns stored agenda values for one host, where id is its fdId and modelName its class
	 * name, the same pair add and update stamp on each record.
	 */
	public List<?> exportData(String id, String modelName) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Named parameters carry the values, so id and modelName are bound instead of being
		// spliced into the query text.
		hqlInfo.setWhereBlock("fdModelId = :modelId and fdModelName = :modelName");
		hqlInfo.setParameter("modelId", id);
		hqlInfo.setParameter("modelName", modelName);
		return sysAgendaMainService.findValue(hqlInfo);
	}

}
