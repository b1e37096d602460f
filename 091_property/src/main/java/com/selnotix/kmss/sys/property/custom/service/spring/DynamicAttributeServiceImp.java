/*
 * Converts the configured dynamic attributes between a form's string-valued customPropMap and a
 * model's object-valued customPropMap. On the way in, detail-table entries keyed "list.index.key"
 * are first copied into the matching row forms. Then each field in the DynamicAttributeConfig for
 * the model class is read under its plain name or a key built by getFormKey, and parsed into a
 * date, number, org element, list of org elements, joined string or dictionary record. The way out
 * writes ids, names and formatted strings back. Both directions build a new map and set it on the
 * target, so entries the loop does not produce are not kept.
 */
package com.selnotix.kmss.sys.property.custom.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.property.custom.DynamicAttributeConfig;
import com.selnotix.kmss.sys.property.custom.DynamicAttributeField;
import com.selnotix.kmss.sys.property.custom.DynamicAttributeUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 自定义属性接口实现类
 */
public class DynamicAttributeServiceImp extends BaseCoreOuterServiceImp
		implements ICoreOuterService {

	/**
	 * Filled lazily by getSysOrgElementService from the Spring context instead of being injected.
	 */
	private ISysOrgElementService sysOrgElementService;

	/**
	 * Looks up the "sysOrgElementService" bean on the first call and reuses the cached instance
	 * after that.
	 */
	public ISysOrgElementService getSysOrgElementService() {
		if (sysOrgElementService == null) {
			sysOrgElementService = (ISysOrgElementService) SpringBeanUtil
					.getBean("sysOrgElementService");
		}
		return sysOrgElementService;
	}

	@Override
	public void convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		// A null form leaves the model's customPropMap unchanged.
		if (form == null) {
			return;
		}
		// customPropMap要支持明细表，需要在此处转换明细表的map
		convertDetailCustomPropMap(form);
		// 获取动态属性配置信息
		String modelName = form.getModelClass().getName();
		// The config is looked up by the form's model class name. With no config or no fields the
		// method returns, but detail rows have already been filled by then.
		DynamicAttributeConfig config = DynamicAttributeUtil
				.getDynamicAttributeConfig(modelName);
		if(config == null || config.getFields().isEmpty())
			return;
		// This map replaces the model's customPropMap at the end, so a field that is skipped below
		// has no entry afterwards.
		Map<String, Object> newAttrMap = new HashMap<String, Object>();
		// 获取表单中customPropMap的属性
		Map<String, String> map = form.getCustomPropMap();
		for (DynamicAttributeField field : config.getFields()) {
			String key = field.getFieldName();
			String type = field.getFieldType();
			// 对于SysOrgElement获取多选属性
			Object obj = null;
			// Org element fields are read under a key from getFormKey ending in "Ids" for
			// multi-select or "Id" otherwise, e.g. owner_com_a_Doc_Ids.
			if (SysOrgElement.class.getCanonicalName()
					.equalsIgnoreCase(type)) {
				String isMulti = field.getIsMulti();
				if ("true".equals(isMulti)) {
					String formKey = getFormKey(key, modelName, "Ids");
					obj = map.get(formKey);
				}
				else {
					String formKey = getFormKey(key, modelName, "Id");
					obj = map.get(formKey);
				}
			}
			else if (Date.class.getCanonicalName()
					.equalsIgnoreCase(type)
					|| Double.class.getCanonicalName()
							.equalsIgnoreCase(type)
					|| Integer.class.getCanonicalName()
							.equalsIgnoreCase(type)
					|| String.class.getCanonicalName()
							.equalsIgnoreCase(type))
			{
				// Date, Double, Integer and String fields are read under the bare field name.
				obj = map.get(key);
				// 数组取第一个值
				if (obj instanceof Object[]) {
					Object[] temp = (Object[]) obj;
					if (temp.length > 0) {
						obj = temp[0];
					}
				}
			} else {
				// Any other type is treated as a reference to a record and read from its "_Id"
				// key.
				String formKey = getFormKey(key, modelName, "Id");
				obj = map.get(formKey);
			}
			if (obj == null) {
				continue;
			}
			String value = obj.toString();
			// Blank values are skipped, so the field gets no entry rather than a null one.
			if (StringUtil.isNull(value))
				continue;
			if (SysOrgElement.class.getCanonicalName()
					.equalsIgnoreCase(type)) {
				String isMulti = field.getIsMulti();
				if ("true".equals(isMulti)) // 如果是多选，则获取多选值
				{
					// Ids are split on ";" and loaded one by one. Ids that are not found are
					// dropped, so "a;b" with b missing gives a one-element list.
					String[] idArr = null;
					List tList = new ArrayList();
					if (!"".equals(value.trim())) {
						idArr = value.split(";");
						for (int i = 0; i < idArr.length; i++) {
							IBaseModel tModel = getSysOrgElementService()
									.findByPrimaryKey(idArr[i],
											SysOrgElement.class, false);
							if (tModel == null) {
								continue;
							}
							tList.add(tModel);
						}
					}
					newAttrMap.put(key, tList);
					continue;
				}
				// A single id that is not found stores null under the key.
				IBaseModel tModel = getSysOrgElementService()
						.findByPrimaryKey(value,
								SysOrgElement.class,
								false);
				newAttrMap.put(key, tModel);
			} else if("java.util.Date".equalsIgnoreCase(type)){
				if(StringUtil.isNotNull(value)){
					// Plus signs become spaces before the text is parsed.
					value = value.replaceAll("\\+", " ");
				}
				// 日期类型
				if("datetime".equalsIgnoreCase(field.getDisplayType())){
					newAttrMap.put(key, DateUtil.convertStringToDate(value, ResourceUtil.getString("date.format.datetime")));
				} else if("date".equalsIgnoreCase(field.getDisplayType())){
					newAttrMap.put(key, DateUtil.convertStringToDate(value, ResourceUtil.getString("date.format.date")));
				} else if("time".equalsIgnoreCase(field.getDisplayType())){
					newAttrMap.put(key, DateUtil.convertStringToDate(value, ResourceUtil.getString("date.format.time")));
				}
			} else if("java.lang.Double".equalsIgnoreCase(type)){
				// Non-numeric text throws NumberFormatException, which leaves the method without
				// setting the model map.
				newAttrMap.put(key, Double.valueOf(value));
			} else if("java.lang.Integer".equalsIgnoreCase(type)){
				newAttrMap.put(key, Integer.valueOf(value));
			} else if ("checkbox".equals(field.getDisplayType())) {
				StringBuffer buf = new StringBuffer();
				// Splits on ';' or ',' with any surrounding spaces, then rejoins in the same order:
				// "a, b;c" becomes "a;b;c".
				String[] values = value.split("\\s*[;,]\\s*");
				for(int i = 0; i < values.length; i++){
					buf.append(";").append(values[i]);
				}
				// Drops the leading ";" added before the first value, turning ";a;b" into "a;b".
				if(buf.length() > 0){
					buf.deleteCharAt(0);
				}
				newAttrMap.put(key, buf.toString());
			}  else if("java.lang.String".equalsIgnoreCase(type)){
				newAttrMap.put(key, value);
			} else{
				// 自定义类型
		            SysDataDict dict = SysDataDict.getInstance(); 
		            // For a custom type, the data dictionary entry for the class name gives the
		            // service bean that loads the record by id.
		            SysDictModel dictModel =  dict.getModel(type);               
		            String modelServiceName = dictModel.getServiceBean();    
		            IBaseService baseService = (IBaseService) SpringBeanUtil.getBean(modelServiceName);
	                IBaseModel tModel = baseService
	                          .findByPrimaryKey(value,
	                                type,
	                                false);
	                newAttrMap.put(key, tModel); 
			}
		}
		((BaseModel) model).setCustomPropMap(newAttrMap);
	}

	/**
	 * Copies a key such as "fdList.0.color" into the customPropMap of element 0 of the form's
	 * fdList property under "color". Any other key shape is ignored, and the original entries stay
	 * in the main map.
	 */
	private void convertDetailCustomPropMap(IExtendForm form) throws Exception {
		if (form == null) {
			return;
		}
		Map<String, String> map = form.getCustomPropMap();
		if (map == null || map.size() == 0) {
			return;
		}
		// 遍历形式customPropMap Map的格式为：formListName.index.keyName,需要转换
		Set<Map.Entry<String, String>> eset = map.entrySet();
		// 仅用于从form中获取List属性。
		Map<String, List> formListMap = new HashMap<String, List>(); // 数据形式map的格式为：detailtablename, detailList
		// Each detail list is read from the form once and cached in formListMap for later entries
		// with the same list name.
		for (Map.Entry<String, String> entry : eset) {
			String fdKey = entry.getKey();
			if (StringUtils.isBlank(fdKey)) {
				continue;
			}
			String[] keys = fdKey.split("\\."); // 分离Map的Key，含point则为明细表数据
			// The key needs exactly three parts and an all-digit middle part, so "a.b.c" and
			// "a.-1.c" are ignored.
			if (keys.length == 3 && StringUtils.isNumeric(keys[1])) {
				String keyAttr = keys[0];
				int keyIndex = Integer.valueOf(keys[1]);
				String key2Key = keys[2]; // 即转换后的map的key
				// 1.取List
				List datas = formListMap.get(keyAttr);
				if (datas == null) {
					// The property is read through PropertyUtils; an entry is skipped when the
					// property is null or not a List.
					Object prop = PropertyUtils.getSimpleProperty(form, keyAttr);
					if (prop == null || !(prop instanceof List)) {
						continue; // 如果不存在该List，则不处理
					}
					datas = (List) prop;
					formListMap.put(keyAttr, datas);
				}
				// 2.取形式记录
				Object objDetail = datas.get(keyIndex);
				if (objDetail == null || !(objDetail instanceof ExtendForm)) {
					continue; // 如果不存在该记录，则不处理
				}
				ExtendForm formDetail = (ExtendForm) objDetail;
				// 3.将数据保存在customPropMap内。
				Map<String, String> formDetailMap = formDetail.getCustomPropMap();
				// A row without its own map is given a new one, so later keys for the same row add
				// to it.
				if (formDetailMap == null) {
					formDetailMap = new HashMap<String, String>();
					formDetail.setCustomPropMap(formDetailMap);
				}
				formDetailMap.put(key2Key, entry.getValue());
			}
		}
	}

	@Override
	public void convertModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		// A null model leaves the form unchanged.
		if (model == null) {
			return;
		}
		// 获取动态属性配置信息
		String modelName = ModelUtil.getModelClassName(model);
		DynamicAttributeConfig config = DynamicAttributeUtil
				.getDynamicAttributeConfig(modelName);
		if(config == null || config.getFields().isEmpty())
			return;
		Map<String, String> newAttrMap = new HashMap<String, String>();
		// 获取模型中customPropMap的属性
		Map<String, Object> map = model.getCustomPropMap();
		for (DynamicAttributeField field : config.getFields()) {
			String key = field.getFieldName();
			Object value = map.get(key);
			if (value == null) {
				continue;
			}
			String type = field.getFieldType();
			// 对于SysOrgElement获取多选属性
			if (SysOrgElement.class.getCanonicalName().equalsIgnoreCase(
					type)) {
				String isMulti = field.getIsMulti();
				if ("true".equals(isMulti)) // 如果是多选，则显示多选值
				{
					// joinProperty with "fdId:fdName" yields the ids and the names, each joined by
					// ";". The "Ids" key is the one read back on submit.
					List list = (List) value;
					String[] values = ArrayUtil.joinProperty(list,
							"fdId:fdName", ";");
					String idKey = getFormKey(key, modelName, "Ids");
					String nameKey = getFormKey(key, modelName, "Names");
					newAttrMap.put(idKey, values[0]);
					newAttrMap.put(nameKey, values[1]);
					continue;
				}
				// A single org element writes its fdId under "_Id" and its fdName under "_Name".
				SysOrgElement element = (SysOrgElement) value;
				String idKey = getFormKey(key, modelName, "Id");
				String nameKey = getFormKey(key, modelName, "Name");
				newAttrMap.put(idKey, element.getFdId());
				newAttrMap.put(nameKey, element.getFdName());
				continue;
			} else if("java.util.Date".equalsIgnoreCase(type))
			{
				// 日期类型
				if("datetime".equalsIgnoreCase(field.getDisplayType())){
					newAttrMap.put(key, DateUtil.convertDateToString((Date)value, ResourceUtil.getString("date.format.datetime")));
				} else if("date".equalsIgnoreCase(field.getDisplayType())){
					newAttrMap.put(key, DateUtil.convertDateToString((Date)value, ResourceUtil.getString("date.format.date")));
				} else if("time".equalsIgnoreCase(field.getDisplayType())){
					newAttrMap.put(key, DateUtil.convertDateToString((Date)value, ResourceUtil.getString("date.format.time")));
				}
			} else if("java.lang.Double".equalsIgnoreCase(type) ||
					  "java.lang.Integer".equalsIgnoreCase(type) ||
					  "java.lang.String".equalsIgnoreCase(type)){
				// Values are written with toString, so a Double 2 becomes "2.0".
				newAttrMap.put(key, value.toString());
			} else{
				// 自定义类型
				SysDictModel dict = SysDataDict.getInstance().getModel(type);
				// The dictionary's display property names the attribute shown as the label. The id
				// and label are read by reflection and stored under "_Id" and "_Name".
				String fieldName = dict.getDisplayProperty();
				
				String idKey = getFormKey(key, modelName, "Id");
				String nameKey = getFormKey(key, modelName, "Name");
				newAttrMap.put(idKey, PropertyUtils.getProperty(value, "fdId").toString());
				newAttrMap.put(nameKey, PropertyUtils.getProperty(value, fieldName).toString());
			}
		}
		((ExtendForm) form).setCustomPropMap(newAttrMap);
	}

	/**
	 * 将对应的字段名转为表单值的对应名
	 * 
	 * @param fieldName
	 *            字段名
	 * @param modelName
	 *            模型类名
	 * @param ext
	 *            扩展区分
	 * @return 表单值的对应名
	 */
	private String getFormKey(String fieldName, String modelName, String ext) {
		// Dots become underscores, so ("owner", "com.a.Doc", "Id") gives "owner_com_a_Doc_Id".
		String mName = modelName;
		mName = mName.replace(".", "_");
		return fieldName + "_" + mName + "_" + ext;
	}
}
