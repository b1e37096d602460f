/*
 * Manages filter-setting records: it saves, updates and deletes them through the base DAO, and
 * after each write it reloads the filter-setting cache in SysPropertyCacheUtil. On the way from
 * form to model, a define id that names a built-in field of the data-dictionary model is moved
 * into fdPropertyName. On the way back from model to form, that move is reversed, and the names of
 * the templates that use the setting are joined into one string. Two queries look settings up by
 * fdName: one is a duplicate-name check that excludes one id, the other fetches the first match.
 */
package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.property.forms.SysPropertyFilterSettingForm;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterSetting;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.sys.property.service.ISysPropertyFilterSettingService;
import com.selnotix.kmss.sys.property.service.ISysPropertyTemplateService;
import com.selnotix.kmss.sys.property.util.SysPropertyCacheUtil;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.Map;

public class SysPropertyFilterSettingServiceImp extends BaseServiceImp implements ISysPropertyFilterSettingService {

	/**
	 * Injected by setter; convertModelToForm calls it with no null check, so it must be set before
	 * forms are built.
	 */
	protected ISysPropertyTemplateService sysPropertyTemplateService;

	public void setSysPropertyTemplateService(ISysPropertyTemplateService sysPropertyTemplateService) {
		this.sysPropertyTemplateService = sysPropertyTemplateService;
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// The row is saved first, then the dispatch service is told when one is configured, and
		// the cache is reloaded last; an exception in either earlier step skips the reload.
		String rtnVal = getBaseDao().add(modelObj);
		if(this.dispatchCoreService != null) {
			this.dispatchCoreService.add(modelObj);
		}
		SysPropertyCacheUtil.reloadFilterSettingCache();
		return rtnVal;
	}

	@Override
	public void update(IExtendForm form, RequestContext requestContext) throws Exception {
		// The reload runs only after the base update returns normally, so a failed update leaves
		// the cache as it was.
		super.update(form, requestContext);
		SysPropertyCacheUtil.reloadFilterSettingCache();
	}

	@Override
	public IBaseModel convertFormToModel(IExtendForm form, IBaseModel model, RequestContext requestContext)
			throws Exception {
		// The cast requires a SysPropertyFilterSettingForm; any other form type raises
		// ClassCastException here.
		SysPropertyFilterSettingForm sysPropertyFilterSettingForm = (SysPropertyFilterSettingForm) form;
		String fdDefineId = sysPropertyFilterSettingForm.getFdDefineId();

		// When no dictionary model is registered under the form's model name, the define id is
		// left as submitted.
		SysDictModel sysDictModel = SysDataDict.getInstance()
				.getModel(sysPropertyFilterSettingForm.getFdModelName());
		if (sysDictModel != null) {
			Map propertyMap = sysDictModel.getPropertyMap();
			// A define id that equals a key of the model's property map is a built-in field, not a
			// custom define, so it moves to fdPropertyName and fdDefineId is cleared.
			if (propertyMap.containsKey(fdDefineId)) {
				sysPropertyFilterSettingForm.setFdPropertyName(fdDefineId);
				sysPropertyFilterSettingForm.setFdDefineId(null);
			}
		}
		// The form has already been changed in place, so the base conversion copies the adjusted
		// fields into the model.
		return super.convertFormToModel(form, model, requestContext);
	}

	@Override
	public IExtendForm convertModelToForm(IExtendForm form, IBaseModel model, RequestContext requestContext)
			throws Exception {
		SysPropertyFilterSettingForm sysPropertyFilterSettingForm = (SysPropertyFilterSettingForm) super
				.convertModelToForm(form, model, requestContext);
		// The templates found for this setting's id supply the names; for two templates A and B
		// the result is "A;B", and with none it is an empty string.
		List<?> results = sysPropertyTemplateService.findTemplateByFilterSettingId(model.getFdId());
		StringBuffer fdTemplateNames = new StringBuffer();
		for (int i = 0; i < results.size(); i++) {
			SysPropertyTemplate sysPropertyTemplate = (SysPropertyTemplate) results.get(i);
			// A separator goes in only before the second and later names, so the string has no
			// leading or trailing ";".
			if (fdTemplateNames.length() != 0) {
				fdTemplateNames.append(";");
			}
			fdTemplateNames.append(sysPropertyTemplate.getFdName());
		}
		sysPropertyFilterSettingForm.setFdTemplateNames(fdTemplateNames.toString());

		// This mirrors convertFormToModel: a setting stored with a property name and no define id
		// shows that name as its define id, with display text looked up for the model.
		if (StringUtil.isNotNull(sysPropertyFilterSettingForm.getFdPropertyName())
				&& StringUtil.isNull(sysPropertyFilterSettingForm.getFdDefineId())) {
			sysPropertyFilterSettingForm.setFdDefineId(sysPropertyFilterSettingForm.getFdPropertyName());
			sysPropertyFilterSettingForm.setFdDefineName(SysPropertyUtil.getPropertyText(
					sysPropertyFilterSettingForm.getFdPropertyName(), sysPropertyFilterSettingForm.getFdModelName()));
		}
		return sysPropertyFilterSettingForm;
	}

	/*
	 * 
	 * 判断指定解析模板名称是否被使用，如被使用则true，否则false
	 */
	@Override
	public boolean checkTemplateName(String fdId, String fdName) throws Exception {
		// Counts settings with this name other than the record fdId, and answers true only for a
		// count above zero. For a new record whose id matches no row, every row with the same name
		// counts.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("count(*)");
		hqlInfo.setWhereBlock("sysPropertyFilterSetting.fdName =:fdName and sysPropertyFilterSetting.fdId!=:fdId");
		hqlInfo.setParameter("fdName", fdName);
		hqlInfo.setParameter("fdId", fdId);
		Object obj = findFirstOne(hqlInfo);
		if (obj != null) {
			// The count is parsed from its text, so any numeric type returned by the query works.
			int n = Integer.valueOf(obj.toString());
			if (n > 0)
				return true;
			else
				return false;
		}
		return false;
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		// The dispatch service is told before the row is removed, the reverse of add; the cache is
		// reloaded after the delete.
		if (this.dispatchCoreService != null) {
			this.dispatchCoreService.delete(modelObj);
		}
		getBaseDao().delete(modelObj);
		SysPropertyCacheUtil.reloadFilterSettingCache();
	}

	@Override
	public SysPropertyFilterSetting findByfdName(String fdName) throws Exception {
		// There is no order-by, so when several settings share a name, which one is returned
		// depends on the database.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysPropertyFilterSetting.fdName =:fdName ");
		hqlInfo.setParameter("fdName", fdName);
		return (SysPropertyFilterSetting) findFirstOne(hqlInfo);
	}
}
