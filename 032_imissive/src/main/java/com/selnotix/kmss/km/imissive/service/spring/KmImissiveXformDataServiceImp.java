/*
 * Produces a flat JSON object of custom-form field values for a document. getXformData checks that
 * the model carries extend data and loads its form dictionary from the model's extend file path.
 * It then hands the model data and the dictionary to buildFormData, which takes each field's value
 * from the print service's JSON for the whole document. Any exception is printed, and the object
 * is returned as far as it was filled.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imissive.service.IKmImissiveXformDataService;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.model.ExtendDataModelInfo;
import com.selnotix.kmss.sys.print.interfaces.ISysPrintMainCoreService;
import com.selnotix.kmss.sys.xform.service.DictLoadService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 自定义表单数据 服务层实现类
 */
public class KmImissiveXformDataServiceImp extends BaseServiceImp implements
		IKmImissiveXformDataService {

	private static final String XFORM_TYPE_DETAILSTABLE = "detailsTable";
	private static final String XFORM_TYPE_ADDRESS = "address";
	private static final String XFORM_TYPE_Date = "date";

	@Override
	public JSONObject getXformData(IBaseModel mainModel, IExtendForm mainForm, HttpServletRequest request){
		JSONObject data = new JSONObject();
		try {
			// This throw happens inside the try, so the caller receives an empty JSON object
			// rather than an exception.
			if (!(mainModel instanceof IExtendDataModel)) {
				throw new RuntimeException(" model没有集成自定义表单！");
			}
			IExtendDataModel extendDataModel = (IExtendDataModel) mainModel;
			ExtendDataModelInfo modelInfo = extendDataModel.getExtendDataModelInfo();
			String filePath = extendDataModel.getExtendFilePath();
			DictLoadService sysFormDictLoadService = (DictLoadService) SpringBeanUtil
					.getBean("sysFormDictLoadService");
			SysDictExtendModel extendModel = sysFormDictLoadService
					.loadDictByFileName(filePath);
			Map<String, Object> modelData = modelInfo.getModelData();
			// 自定义表单的取数逻辑
			this.buildFormData(modelData, extendModel, data, mainModel, mainForm, request);
		} catch (Exception e) {
			// If a failure occurs partway through buildFormData, the fields added before it stay
			// in the result.
			e.printStackTrace();
		}
		return data;
	}
	@SuppressWarnings("unused")
	private void buildFormData(Map<String, Object> modelData, SysDictExtendModel extendModel, JSONObject data, IBaseModel mainModel, IExtendForm mainForm, HttpServletRequest request) throws Exception{
		Map<String, SysDictCommonProperty> comPropertyMap = extendModel.getPropertyMap();
		ISysPrintMainCoreService sysPrintMainCoreService = (ISysPrintMainCoreService) SpringBeanUtil
				.getBean("sysPrintMainCoreService");
		// Values come from this print JSON; modelData only supplies which keys to emit.
		net.sf.json.JSONObject allJson = sysPrintMainCoreService.initPrintJsonData(mainModel, mainForm, request);
		
		for (Map.Entry<String, Object> entry : modelData.entrySet()) {
			// Keys not found in the form dictionary are skipped, and so are sub-table properties.
			if (comPropertyMap.containsKey(entry.getKey())) {
				String key = entry.getKey();
				SysDictCommonProperty pro = comPropertyMap.get(entry.getKey());
				if(pro instanceof SysDictExtendSubTableProperty) {
					// 明细表不处理
				}else if(pro instanceof SysDictExtendProperty) {
					SysDictExtendProperty extendPro = (SysDictExtendProperty) pro;
					String type = extendPro.getType();
					Object obj = null;
					if(allJson.get(key)!=null){
						obj= allJson.get(key);
					}
					// A missing or null value becomes "", so every simple field key appears in the
					// output. Example: field "fdA" with no print value gives "fdA":"".
					if(obj != null){
						data.put(key, obj);
					}else{
						data.put(key, "");
					}
					
				}
			}
		}
	}

}
