/*
 * Loads one record by id and model name, checks that it carries custom-form data, and turns that
 * data into JSON shaped by the form's dictionary. getXformData finds the record through the
 * KmssBaseService bean and loads the dictionary from the record's extend file path. It then hands
 * the record's field map to buildFormData, which recurses into detail tables. The result always
 * has status, data and errlog keys.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imissive.service.ISysFormDataOperationService;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.model.ExtendDataModelInfo;
import com.selnotix.kmss.sys.xform.service.DictLoadService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SysFormDataOperationServiceImpl extends BaseServiceImp implements ISysFormDataOperationService {

	/**
	 * These labels replace the dictionary type in the output for detail tables, organization
	 * fields and dates.
	 */
	private static final String XFORM_TYPE_DETAILSTABLE = "detailsTable";
	private static final String XFORM_TYPE_ADDRESS = "address";
	private static final String XFORM_TYPE_Date = "date";

	@Override
	public JSONObject getXformData(String fdId, String modelName) {
		JSONObject rsData  = new JSONObject();
		String status ="01";//01成功，00失败
		String errlog= "";//错误
		JSONObject data = new JSONObject();
		try {
			
			// A blank id or model name is not thrown to the caller; it reaches the catch block and
			// ends as status 00 with this message in errlog.
			if(StringUtil.isNull(fdId) || StringUtil.isNull(modelName)){
				throw new RuntimeException("fdId 和 modelName 不能为空！！");
			}
			IBaseModel baseModel = ((IBaseService) SpringBeanUtil
					.getBean("KmssBaseService")).findByPrimaryKey(fdId, modelName,false);
			// A null lookup result also fails this instanceof test, so it too ends as status 00.
			if(!(baseModel instanceof IExtendDataModel)){
				throw new RuntimeException(" model没有集成自定义表单！");
			}
			IExtendDataModel extendDataModel = (IExtendDataModel) baseModel;
			ExtendDataModelInfo modelInfo = extendDataModel.getExtendDataModelInfo();
			String filePath = extendDataModel.getExtendFilePath();
			DictLoadService sysFormDictLoadService = (DictLoadService) SpringBeanUtil
					.getBean("sysFormDictLoadService");
			SysDictExtendModel extendModel = sysFormDictLoadService.loadDictByFileName(filePath);
			Map<String, Object> modelData = modelInfo.getModelData();
			
			buildFormData(modelData, extendModel,data);
			
		} catch (Exception e) {
			e.printStackTrace();
			status = "00";
			errlog =  e.toString();
		}finally {
			// Because this runs in finally, both outcomes give the same three keys; on a new
			// JSONObject, accumulate just sets each key.
			rsData.accumulate("status", status);
			rsData.accumulate("data", data);
			rsData.accumulate("errlog", errlog);
		}
		return rsData;
	}
	
	/**
	 * Only keys found both in the field map and in the dictionary's property map are written, each
	 * as an object with type and value under the same key in data.
	 */
	private void buildFormData(Map<String, Object> modelData, SysDictExtendModel extendModel,JSONObject data){
		Map<String, SysDictCommonProperty> comPropertyMap = extendModel.getPropertyMap();
		for(Map.Entry<String, Object>  entry: modelData.entrySet()){
			if(comPropertyMap.containsKey(entry.getKey())){
				JSONObject valJson = new JSONObject();
				SysDictCommonProperty pro = comPropertyMap.get(entry.getKey());
				if( pro instanceof SysDictExtendSubTableProperty){
					Object val = entry.getValue();
					// If a detail table's value is not an ArrayList (null, for example), valJson
					// stays empty and the field is dropped below.
					if(val instanceof ArrayList){
						List<Map<String,Object>> datas= (ArrayList)val;
						SysDictExtendModel subExtendModel = ((SysDictExtendSubTableProperty)pro).getElementDictExtendModel();
						valJson.accumulate("type", XFORM_TYPE_DETAILSTABLE);
						JSONArray detailsArray =  new JSONArray();
						for(int i=0;i<datas.size();i++){
							JSONObject subDataJson  =  new JSONObject();
							Map<String, Object>  subDatas = datas.get(i);
							// Each row keeps its own fdId, then the same method fills its cells
							// using the detail table's element dictionary.
							subDataJson.accumulate("fdId", subDatas.get("fdId"));
							buildFormData(subDatas,subExtendModel,subDataJson);
							detailsArray.add(subDataJson);
						}
						valJson.accumulate("value", detailsArray);
					}
					
				}else if( pro instanceof SysDictExtendProperty){
					SysDictExtendProperty extendPro = (SysDictExtendProperty)pro;
					
					String type = extendPro.getType();
					// Any type that names the organization package is labelled address and keeps
					// its raw value.
					if(type.indexOf("com.selnotix.kmss.sys.organization") > -1){
						valJson.accumulate("type", XFORM_TYPE_ADDRESS);
						valJson.accumulate("value", entry.getValue());
					}else if(extendPro.isDateTime()){
						Object date = entry.getValue();
						// The value must be a Date; the lowercased dictionary type is passed as
						// the format argument, with the current user's locale.
						String dateStr = DateUtil.convertDateToString((Date) date, type.toLowerCase(), ResourceUtil.getLocaleByUser());
						// If formatting gives an empty string, nothing is added and the field is
						// skipped.
						if(StringUtil.isNotNull(dateStr)){
							valJson.accumulate("type", XFORM_TYPE_Date);	
							valJson.accumulate("value", dateStr);
						}
						
					}else{
						// Other fields keep the dictionary type, so type String with value x gives
						// {"type":"String","value":"x"}.
						valJson.accumulate("type", type);
						valJson.accumulate("value", entry.getValue());
					}
					
				}
				// Properties of other kinds, and the cases above that add nothing, produce no
				// entry.
				if(!valJson.isEmpty()){
					data.accumulate(entry.getKey(), valJson);
				}
				
			}
		}
	}
}
