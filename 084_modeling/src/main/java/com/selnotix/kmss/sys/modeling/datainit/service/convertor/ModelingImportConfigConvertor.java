/*
 * Converts import configurations in both directions for data initialization. On export,
 * convertModelToForm builds a form through the import-config service and fills its selected items
 * using the app model, the stored config and the form's database table. It then clears the
 * creator, create time and helper lists, and cuts each property's key list down to fdName maps. On
 * import, convertFormToModel lets the base build the model and rebuilds the property and key
 * entities from the deserialized beans. It links each one back to the config and adds up to three
 * primary-key properties. afterFormToModel then sets the creator info. Lookups by application or
 * model go to service finders and return an empty list on error.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.actions.ModelingImportConfigAction;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingImportConfigForm;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingTransportPropertyForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingImportConfig;
import com.selnotix.kmss.sys.modeling.base.model.ModelingImportKey;
import com.selnotix.kmss.sys.modeling.base.model.ModelingImportProperty;
import com.selnotix.kmss.sys.modeling.base.model.ModelingTransportPrimaryKeyProperty;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingImportConfigService;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingFormBaseConvertor;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.handler.ModelingCommonHandler;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbTable;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.ezmorph.bean.MorphDynaBean;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingImportConfigConvertor
		extends ModelingFormBaseConvertor {

	private Logger logger = LoggerFactory.getLogger(getClass());
	private IModelingImportConfigService modelingImportConfigService;
	private IModelingAppModelService modelingAppModelService;



	@Override
	public boolean isCopyConvertor() {
		return true;
	}

	@Override
	public boolean isImportAndExportConvertor() {
		return true;
	}

	public void setModelingImportConfigService(
					IModelingImportConfigService modelingImportConfigService) {
		this.modelingImportConfigService = modelingImportConfigService;
	}

	public void setModelingAppModelService(IModelingAppModelService modelingAppModelService) {
		this.modelingAppModelService = modelingAppModelService;
	}

	@Override
	public IModelingImportConfigService getService() {
		return modelingImportConfigService;
	}

	/**
	 * Uses the service's own finder rather than an HQL clause. An exception is logged and gives an
	 * empty list.
	 */
	@Override
	public List<? extends IBaseModel> findByAppId(String fdAppId) {
		try {
			return getService().findByAppId(fdAppId);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return Collections.emptyList();
	}

	/**
	 * Passes the model id to findByAppModelId.
	 */
	@Override
	public List<? extends IBaseModel> findByModelId(String fdModelId) {
		try {
			return getService().findByAppModelId(fdModelId);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return Collections.emptyList();
	}

	/**
	 * The form argument is not used. A new ModelingImportConfigForm is filled from the model, and
	 * its fdModelId and fdId drive the lookups of the app model, the stored config and the
	 * database table.
	 */
	@Override
	public IExtendForm convertModelToForm(IExtendForm form, IBaseModel model, RequestContext requestContext) throws Exception {
		ModelingImportConfigForm importForm = (ModelingImportConfigForm)
						modelingImportConfigService.convertModelToForm(new ModelingImportConfigForm(), model, requestContext);
		ModelingAppModel appModel = (ModelingAppModel) modelingAppModelService.findByPrimaryKey(importForm.getFdModelId());
		ModelingImportConfig config = (ModelingImportConfig) getService().findByPrimaryKey(importForm.getFdId());
		SysFormDbTable dbTable = modelingAppModelService.getDbTable(importForm.getFdModelId());
		// Fills the selection data on the form through a new action instance before the cleanup
		// that follows.
		new ModelingImportConfigAction().setSelectedItems(requestContext, importForm, appModel, config,dbTable);
		// 创建人、时间 不导出至json
		importForm.setFdCreator(null);
		importForm.setFdCreateTime(null);
		// Option lists and foreign-key helpers are also cleared, so they are not part of the
		// returned form.
		importForm.setPrimaryKeyOptionList(null);
		importForm.setOptionList(null);
		importForm.setForeignKeyPropertyOptionHtmlMap(null);
		importForm.setForeignKeyString(null);

		List<ModelingTransportPropertyForm> pList = importForm.getPropertyList();
		if (pList != null && !pList.isEmpty()) {
			// Each key becomes a map holding only fdName, so a key named "code" becomes {fdName:
			// "code"}. A property with a null or empty key list gets an empty list, never null.
			for (ModelingTransportPropertyForm property : pList) {
				List<Map<String, Object>> newKeyList = new ArrayList<>();
				List<ModelingImportKey> keyList = property.getKeyList();
				if (keyList != null && !keyList.isEmpty()) {
					for (ModelingImportKey key : keyList) {
						Map<String, Object> k = new HashMap<>();
						k.put("fdName", key.getFdName());
						newKeyList.add(k);
					}
				}
				property.setKeyList(newKeyList);
			}
		}

		return importForm;
	}

	/**
	 * Tells the JSON reader that propertyList elements are ModelingTransportPropertyForm. Their
	 * keyList entries have no mapping, and convertFormToModel reads them as MorphDynaBean.
	 */
	@Override
	public void buildJSONToFormClassMap(JSONObject json, Map<String, Class> classMap) throws Exception {
		super.buildJSONToFormClassMap(json, classMap);
		classMap.put("propertyList", ModelingTransportPropertyForm.class);
	}

	@Override
	public IBaseModel convertFormToModel(IExtendForm form, IBaseModel model, RequestContext requestContext) throws Exception {
		ModelingImportConfigForm importForm = (ModelingImportConfigForm) form;
		// The base conversion fills the model. Its property list still holds the deserialized
		// property forms, which the loop below replaces with entity objects.
		ModelingImportConfig importModel = (ModelingImportConfig) super.convertFormToModel(form, model, requestContext);

		// 构造属性列表
		List<ModelingImportProperty> propertyList = new ArrayList<>();
		List<ModelingTransportPropertyForm> pList = importModel.getPropertyList();
		// When there are no property forms, the model's property list is left as the base set it.
		if (pList != null && !pList.isEmpty()) {
			for (ModelingTransportPropertyForm p : pList) {
				ModelingImportProperty property = new ModelingImportProperty();
				property.setFdOrder(p.getFdOrder());
				property.setFdName(p.getFdName());
				List<ModelingImportKey> keyList = new ArrayList<>();
				List<MorphDynaBean> keyDynaList = p.getKeyList();
				if (keyDynaList != null && !keyDynaList.isEmpty()) {
					for (MorphDynaBean keyDyna : keyDynaList) {
						// fdName is turned into text with String.valueOf before the key is built.
						ModelingImportKey key = new ModelingImportKey(String.valueOf(keyDyna.get("fdName")));
						key.setConfig(importModel);
						// Each key points back to both its config and its property, and each
						// property points to the config.
						key.setProperty(property);
						keyList.add(key);
					}
				}
				property.setKeyList(keyList);
				property.setConfig(importModel);
				propertyList.add(property);
			}
			importModel.setPropertyList(propertyList);
		}

		// 构造identity key，此处保存 最多三个
		List<ModelingTransportPrimaryKeyProperty> primaryKeyPropertyList = new ArrayList<>();
		// Keys are added in order 1 to 3, and blank ones are skipped. Example: "a", "" and "c"
		// give a list of two, a then c.
		addPrimaryKey(importModel, primaryKeyPropertyList, importForm.getPrimaryKey1());
		addPrimaryKey(importModel, primaryKeyPropertyList, importForm.getPrimaryKey2());
		addPrimaryKey(importModel, primaryKeyPropertyList, importForm.getPrimaryKey3());

		// Set even when no key was given, which leaves an empty list.
		importModel.setPrimaryKeyPropertyList(primaryKeyPropertyList);

		return importModel;
	}

	private void addPrimaryKey(ModelingImportConfig importModel, List<ModelingTransportPrimaryKeyProperty> primaryKeyPropertyList, String primaryKey) {
		// Values that StringUtil.isNull reports as null add nothing.
		if (!StringUtil.isNull(primaryKey)) {
			ModelingTransportPrimaryKeyProperty primaryKeyProperty = new ModelingTransportPrimaryKeyProperty();
			primaryKeyProperty.setFdName(primaryKey);
			primaryKeyProperty.setConfig(importModel);
			primaryKeyPropertyList.add(primaryKeyProperty);
		}
	}

	@Override
	public void afterFormToModel(ImportContext importContext) {
		Map<String, String> fieldNameMap = new HashMap<>();
		fieldNameMap.put("creator", "fdCreator");
		fieldNameMap.put("createTime", "fdCreateTime");
		ModelingCommonHandler.initCreateInfo(importContext, getService(), fieldNameMap);
	}

}
