/*
 * Links a business model that carries notify settings to the stored SysNotifySetting rows, across
 * form conversion, copying, saving and deleting. Each method acts only when the form and model
 * implement the notify-setting interfaces, and does nothing otherwise. Conversions load the stored
 * settings into the model first, then map them between the form's keyed map and the model's list.
 * The copy methods work with one setting by its own key when mainKey is null, and with every
 * setting under mainKey when it is given. Saving stamps each setting with its owner's id and class
 * name.
 */
package com.selnotix.kmss.sys.notify.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.constant.SysNotifyConstant;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifySettingCoreService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifySettingForm;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifySettingModel;
import com.selnotix.kmss.sys.notify.model.SysNotifySetting;
import com.selnotix.kmss.sys.notify.service.ISysNotifySettingService;
import com.selnotix.kmss.util.ModelUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * KMSS域模块对待办/消息核心业务实现类
 */
public class SysNotifySettingCoreServiceImp extends BaseCoreOuterServiceImp
		implements ISysNotifySettingCoreService, SysNotifyConstant {
	/**
	 * Used only for debug messages around each step.
	 */
	private static final Log logger = LogFactory
			.getLog(SysNotifySettingCoreServiceImp.class);
	/**
	 * Does all loading, conversion, updating and deletion of the stored setting rows.
	 */
	private ISysNotifySettingService notifySettingService;

	public void convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		if (form instanceof ISysNotifySettingForm
				&& model instanceof ISysNotifySettingModel) {
			if (logger.isDebugEnabled()) {
				logger.debug("将发布设置信息从Form转成Model");
			}
			ISysNotifySettingForm mainForm = (ISysNotifySettingForm) form;
			ISysNotifySettingModel mainModel = (ISysNotifySettingModel) model;
			// The stored settings must be on the model before the form map is merged in, because
			// the merge writes into this list.
			mainModel.setNotifySettingModels(notifySettingService
					.getCoreModels(mainModel, null));
			convertFormMapToModelList(form, model,
					mainForm.getNotifySettingForms(),
					mainModel.getNotifySettingModels(),
					requestContext, notifySettingService);
		}
	}

	public void convertModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		if (form instanceof ISysNotifySettingForm
				&& model instanceof ISysNotifySettingModel) {
			if (logger.isDebugEnabled()) {
				logger.debug("将发布设置信息从Model转成Form");
			}
			ISysNotifySettingForm mainForm = (ISysNotifySettingForm) form;
			ISysNotifySettingModel mainModel = (ISysNotifySettingModel) model;
			mainModel.setNotifySettingModels(notifySettingService
					.getCoreModels(mainModel, null));
			convertModelListToFormMap(mainForm.getNotifySettingForms(),
					mainModel.getNotifySettingModels(),
					requestContext, notifySettingService);
		}
	}

	/**
	 * Removes every stored setting that belongs to the model.
	 */
	public void delete(IBaseModel model) throws Exception {
		if (model instanceof ISysNotifySettingModel) {
			if (logger.isDebugEnabled()) {
				logger.debug("删除相关的发布设置信息");
			}
			notifySettingService.deleteCoreModels(model);
		}
	}

	/**
	 * Copies stored settings from another model into the form entries. With a null mainKey, only
	 * the first setting is copied, into the entry under that setting's own key. With mainKey
	 * given, each setting is converted into the same entry in turn.
	 */
	public void initFormSetting(IExtendForm mainForm, String mainKey,
			IBaseModel settingModel, String settingKey,
			RequestContext requestContext) throws Exception {
		if (mainForm instanceof ISysNotifySettingForm
				&& settingModel instanceof ISysNotifySettingModel) {
			if (logger.isDebugEnabled()) {
				logger.debug("加载发布设置信息到表单中");
			}
			List settingList = notifySettingService.getCoreModels(settingModel,
					settingKey);
			if (settingList.isEmpty()) {
				if (logger.isDebugEnabled()) {
					logger.debug("发布设置信息不存在，忽略加载操作");
				}
				return;
			}
			ISysNotifySettingForm mainSettingForm = (ISysNotifySettingForm) mainForm;
			for (int i = 0; i < settingList.size(); i++) {
				SysNotifySetting model = (SysNotifySetting) settingList.get(i);
				IExtendForm form = (IExtendForm) mainSettingForm
						.getNotifySettingForms()
						.get(mainKey == null ? model.getFdKey() : mainKey);
				notifySettingService.convertModelToForm(form, model,
								requestContext);
				if (mainKey == null) {
                    break;
                }
			}
		}
	}

	public void initModelSetting(IBaseModel toModel, String mainKey,
			IBaseModel fromModel, String settingKey) throws Exception {
		if (toModel instanceof ISysNotifySettingModel
				&& fromModel instanceof ISysNotifySettingModel) {
			if (logger.isDebugEnabled()) {
				logger.debug("加载发布设置信息到域模型中");
			}
			// Settings are read from fromModel, filtered by settingKey.
			List fromList = notifySettingService.getCoreModels(fromModel,
					settingKey);
			if (fromList.isEmpty()) {
				if (logger.isDebugEnabled()) {
					logger.debug("发布设置信息不存在，忽略加载操作");
				}
				return;
			}
			ISysNotifySettingModel toMainModel = (ISysNotifySettingModel) toModel;
			List toList = toMainModel.getNotifySettingModels();
			if (toList == null) {
				toList = new ArrayList();
				toMainModel.setNotifySettingModels(toList);
			}
			for (int i = 0; i < fromList.size(); i++) {
				SysNotifySetting fromSettingModel = (SysNotifySetting) fromList
						.get(i);
				String key = mainKey == null ? fromSettingModel.getFdKey()
						: mainKey;
				SysNotifySetting toSettingModel = null;
				for (int j = 0; j < toList.size(); j++) {
					toSettingModel = (SysNotifySetting) toList.get(j);
					// Looks in the target list for a setting with the same key; if none is found,
					// a new setting is appended.
					if (toSettingModel.getFdKey().equals(key)) {
                        break;
                    }
					toSettingModel = null;
				}
				if (toSettingModel == null) {
					toSettingModel = new SysNotifySetting();
					toList.add(toSettingModel);
				}
				// The target's id is kept across the property copy, so an existing row keeps its
				// identity and a new setting keeps the id it had before the copy.
				String id = toSettingModel.getFdId();
				BeanUtils.copyProperties(toSettingModel, fromSettingModel);
				toSettingModel.setFdId(id);
				toSettingModel.setNotifyTargets(toSettingModel.getNotifyTargets());
				if (mainKey == null) {
                    break;
                }
			}
		}
	}

	/**
	 * Does nothing for other model types or when the model has no settings list; otherwise each
	 * setting is linked to the model's id and class name and then updated.
	 */
	public void save(IBaseModel model) throws Exception {
		if (!(model instanceof ISysNotifySettingModel)) {
            return;
        }
		ISysNotifySettingModel settingModel = (ISysNotifySettingModel) model;
		List settingList = settingModel.getNotifySettingModels();
		if (settingList == null) {
            return;
        }
		if (logger.isDebugEnabled()) {
			logger.debug("保存相关的发布设置信息");
		}
		for (int i = 0; i < settingList.size(); i++) {
			SysNotifySetting setting = (SysNotifySetting) settingList
					.get(i);
			setting.setFdModelId(model.getFdId());
			setting.setFdModelName(ModelUtil.getModelClassName(model));
			notifySettingService.update(setting);
		}
	}

	public void setNotifySettingService(
			ISysNotifySettingService notifysettingService) {
		notifySettingService = notifysettingService;
	}
}
