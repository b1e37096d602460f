/*
 * Links an anonym main record to a host document as an outer core service, acting on models and
 * forms that expose it through ISysAnonymMain and ISysAnonymMainForm. Form-to-model conversion
 * hands the nested form and model to the injected main service and stores the result back on the
 * host. Model-to-form conversion loads the first core record for saved hosts, then converts it
 * into the nested form. It skips that step when no record with an id is found. add, update and
 * delete only check types and log at debug level.
 */
package com.selnotix.kmss.sys.anonym.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.sys.anonym.forms.SysAnonymMainForm;
import com.selnotix.kmss.sys.anonym.interfaces.ISysAnonymMain;
import com.selnotix.kmss.sys.anonym.interfaces.ISysAnonymMainForm;
import com.selnotix.kmss.sys.anonym.model.SysAnonymMain;
import com.selnotix.kmss.sys.anonym.service.ISysAnonymMainCoreService;
import com.selnotix.kmss.sys.anonym.service.ISysAnonymMainService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 匿名文档记录的应用层接口
 */
public class SysAnonymMainCoreServiceImpl extends BaseCoreOuterServiceImp implements ISysAnonymMainCoreService {

	private static final Logger logger = LoggerFactory.getLogger(SysAnonymMainCoreServiceImpl.class);
	
	/**
	 * Set through the setter; both conversion methods call it without a null check, so it must be
	 * set first.
	 */
	private ISysAnonymMainService sysAnonymMainService = null;
	public void setSysAnonymMainService(ISysAnonymMainService sysAnonymMainService) {
		this.sysAnonymMainService = sysAnonymMainService;
	}

	public void add(IBaseModel model) throws Exception {
		// Models that do not carry an anonym record are ignored.
		if(!(model instanceof ISysAnonymMain)){
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("增加匿名文档记录");
		}
		ISysAnonymMain mainModel = (ISysAnonymMain) model;
		// Returns early when no nested record is attached; either way nothing is written.
		if(mainModel.getSysAnonymMain()==null){
			return ;
		}
	}
	
	public void update(IBaseModel model) throws Exception 
	{
		if(!(model instanceof ISysAnonymMain)){
			return;
		}

		if (model instanceof ISysAnonymMain) {
			ISysAnonymMain mainModel = (ISysAnonymMain)model;
			if(mainModel.getSysAnonymMain()==null){
				return;
			}
			if (logger.isDebugEnabled()) {
				logger.debug("更新匿名文档记录");
			}
		}
	}
	
	public void delete(IBaseModel model) throws Exception {
		if(!(model instanceof ISysAnonymMain)){
			return;
		}
		if (model instanceof ISysAnonymMain&&logger.isDebugEnabled()) {
			logger.debug("删除匿名文档记录");
		}
	}
	
	public void convertFormToModel(IExtendForm form, IBaseModel model, RequestContext requestContext) throws Exception 
	{
		if ((form instanceof ISysAnonymMainForm)&&(model instanceof ISysAnonymMain)) {
			ISysAnonymMainForm mainForm = (ISysAnonymMainForm)form;
			ISysAnonymMain mainModel = (ISysAnonymMain)model;
			SysAnonymMainForm sysAnonymMainForm = mainForm.getSysAnonymMainForm();
			SysAnonymMain sysAnonymMain = mainModel.getSysAnonymMain();
			// The returned model replaces the host's reference, so a new instance created by the
			// main service is kept.
			SysAnonymMain sysAnonymMainAfterConvert = (SysAnonymMain) sysAnonymMainService.convertFormToModel(sysAnonymMainForm, sysAnonymMain, requestContext);
			mainModel.setSysAnonymMain(sysAnonymMainAfterConvert);
		}
	}

	public void convertModelToForm(IExtendForm form, IBaseModel model, RequestContext requestContext) throws Exception 
	{
		if ((form instanceof ISysAnonymMainForm)&&(model instanceof ISysAnonymMain)) {
			ISysAnonymMainForm mainForm = (ISysAnonymMainForm)form;
			ISysAnonymMain mainModel = (ISysAnonymMain)model;
			// Only saved hosts with an id are looked up; an unsaved host keeps whatever nested
			// model it already has.
			if(model.getFdId()!=null){
				List<?> coreModels = sysAnonymMainService.getCoreModels(model, null);
				//这里只获取第一个元素就好了，不需要取出多条记录。
				if(coreModels!=null && coreModels.isEmpty()==false){ 
					mainModel.setSysAnonymMain((SysAnonymMain) coreModels.get(0));
				}
			}
			
			// Also skips an unsaved nested record, so the form is filled only from a record that
			// has an id.
			if (mainModel.getSysAnonymMain() == null || mainModel.getSysAnonymMain().getFdId() == null) {
				if(logger.isDebugEnabled()){
					logger.debug("无法获取匿名信息，忽略匿名信息从Model中clone并转成Form的操作");
				}				
				return;
			}
			if (logger.isDebugEnabled()) {
				logger.debug("将关联信息从Model转成Form");
			}
			SysAnonymMainForm sysAnonymMainForm = mainForm.getSysAnonymMainForm();
			sysAnonymMainService.convertModelToForm(sysAnonymMainForm,mainModel.getSysAnonymMain(),requestContext);
		}
	}	
	
	   /**
     * 更新子表Form的信息
     */	
	public void initFormSetting(IExtendForm mainForm, String mainKey,
			IBaseModel settingModel, String settingKey,
			RequestContext requestContext) throws Exception {
		// The setting model goes through the same path as convertModelToForm; the key arguments
		// are not consulted.
		cloneModelToForm(mainForm, settingModel, requestContext);
		
	}
	
	public void cloneModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		convertModelToForm(form, model, requestContext);
		
	}	
}
