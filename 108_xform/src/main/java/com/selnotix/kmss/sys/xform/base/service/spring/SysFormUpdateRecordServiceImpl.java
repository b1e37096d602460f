/*
 * Returns the change history kept for form controls of one document: getDataList for a single
 * control, datas for a batch of controls. Both load the document by fdId and modelName and read
 * its extended model data. They find the control's "_record" list, either at the top level or in
 * the matching sub-table row. If the field's dictionary property has a default value, the first
 * entry is dropped. Enum values become labels, and times and object values are formatted. Failures
 * are reported in the result (status or recordStatus -1) instead of being thrown, except for early
 * errors in datas.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.metadata.util.ExtendPropertyRecordUtil;
import com.selnotix.kmss.sys.xform.base.service.ISysFormUpdateRecordService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysFormUpdateRecordServiceImpl extends BaseServiceImp implements ISysFormUpdateRecordService, IXMLDataBean {
    
    /**
     * Filled lazily by getSysMetadataParser from the Spring bean "sysMetadataParser" and reused
     * after the first call.
     */
    private ISysMetadataParser sysMetadataParser;
    
    public ISysMetadataParser getSysMetadataParser() { 
		if (sysMetadataParser == null) {
			sysMetadataParser = (ISysMetadataParser)SpringBeanUtil.getBean("sysMetadataParser");
		}
		return sysMetadataParser;
	}

	private Log logger = LogFactory.getLog(getClass());
	
	/* (non-Javadoc)
	 * @see com.selnotix.kmss.sys.xform.base.service.ISysFormUpdateRecordService#getDataList(com.selnotix.kmss.common.actions.RequestContext)
	 */
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception{
		// Starts as null and is replaced by an empty list once the request parameters pass
		// validation, so the catch block below always has a list to append its error marker to.
		List<Map<String, Object>> values = null;
		//主文档ID
		String fdId = requestInfo.getParameter("fdId");
		// 主文档模型类名
		String modelName = requestInfo.getParameter("modelName");
		// 控件标识，字段标识
		String controlId = requestInfo.getParameter("controlId");
		// 子表控件标识，只有当控件在子表中才提供该参数
		String subTableId = requestInfo.getParameter("subTableId");
		// subTableId is optional, but fdId, modelName and controlId are required; when any is
		// missing, an empty list is returned rather than an error.
		if (StringUtil.isNull(fdId) || StringUtil.isNull(modelName) || StringUtil.isNull(controlId)) {
			if(logger.isWarnEnabled()){
				logger.warn("无效的行为，获取控件的摘要信息");
			}
			return new ArrayList<Map<String, Object>>();
		}
		// Looks the document up by primary id; only the first result is used.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(modelName);
		hqlInfo.setWhereBlock("fdId=:fdId");
		hqlInfo.setParameter("fdId", fdId);
		values = new ArrayList<Map<String, Object>>();
		IBaseModel model = null;
		try {
		    List list = this.findList(hqlInfo);
		    if(ArrayUtil.isEmpty(list)){
		    	if(logger.isWarnEnabled()){
		    		if(StringUtil.isNotNull(controlId)){
		    			logger.warn("控件"+controlId+"的摘要信息获取失败，查询不到主文档");
		    		}else{
		    			logger.warn("无效的行为，获取控件的摘要信息");
		    		}
		    	}
		        return new ArrayList<Map<String, Object>>();
		    }
		    // A document that does not implement IExtendDataModel fails this cast, which ends in
		    // the catch block's status -1 entry.
		    model = (IBaseModel) list.get(0);
		    IExtendDataModel dataModel = (IExtendDataModel) model;
		    Map<String, Object> modelData = dataModel.getExtendDataModelInfo().getModelData();
		    // Sub-table data under subTableId is a list of row maps, each carrying an fdId. The
		    // row whose fdId equals rowId supplies its own controlId + "_record" list, and if
		    // several rows match, the last one wins. If no row matches, values keeps the empty
		    // list created earlier. A missing sub-table key or a row without fdId throws into the
		    // catch block.
		    if (StringUtil.isNotNull(subTableId)) {
		        // 字段在子表中的处理
		        String rowId = requestInfo.getParameter("rowId");
		        List<Map<String, Object>> subTableValues = (List<Map<String, Object>>) modelData.get(subTableId);
		        for (Map<String, Object> subTableValue : subTableValues) {
                    if (subTableValue.get("fdId").equals(rowId)) {
                        values = (List<Map<String, Object>>) subTableValue.get(controlId + "_record");
                    }
                }
		    } else {
		        // 字段不在子表中的处理
		    	values = (List<Map<String, Object>>) modelData.get(controlId + "_record");
		    }
		    // A field that was never changed has no "_record" entry, so it yields an empty list
		    // instead of null.
		    if(values==null) {
		    	values = new ArrayList<Map<String, Object>>();
		    }
		    // 字段存在默认值的时候 需要 丢弃第一条数据
		    if(!values.isEmpty() && hasFormulaDefaultVal(dataModel, subTableId, controlId)) {
		    	// Removes the entry at index 0 of the list obtained from the model data.
		    	values.remove(0);
		    }
		    // 将枚举值转换为显示文本
		    values = this.convertValToLabel4Property(model, subTableId, controlId, values);
		    this.formatVal(values);
		} catch (Exception e) {
		    // The marker is appended to whatever values holds when the failure happens; for
		    // example, a failure before any records were found returns [{status: -1}].
		    Map<String, Object> element = new HashMap<>();
		    element.put("status", -1);
		    values.add(element);
		    if (logger.isErrorEnabled()) {
	            logger.error("表单留痕数据请求失败!", e);
	        }
		}
		return values;
	}

	/**
	 * Looks up the field's property in the document's dictionary, using the sub-table's element
	 * model when subTableId is set. Returns true only for a SysDictExtendProperty whose default
	 * value is not null. A missing sub-table property, or one of another type, throws here and the
	 * exception reaches the caller.
	 */
	private boolean hasFormulaDefaultVal(IBaseModel model, String subTableId, String cId) throws Exception{
		SysDictModel dictModel = getSysMetadataParser().getDictModel(model);
		if(!(dictModel instanceof SysDictExtendModel)) {
			return false;
		}
		SysDictExtendModel dictExtendModel = (SysDictExtendModel) dictModel;
		Map<String, SysDictCommonProperty> propertyMap = dictExtendModel.getPropertyMap();
		if (StringUtil.isNotNull(subTableId)) {
            // 字段在子表中的处理
            SysDictExtendSubTableProperty subTableProperty = (SysDictExtendSubTableProperty) propertyMap.get(subTableId);
            propertyMap = subTableProperty.getElementDictExtendModel().getPropertyMap();
        }
		
		// A control absent from the dictionary counts as having no default, so no record is
		// dropped.
		if (propertyMap == null || !propertyMap.containsKey(cId)) {
			return false;
		}
		// 获取当前字段的描述信息
		SysDictCommonProperty sProperty = propertyMap.get(cId);
		if (sProperty instanceof SysDictExtendProperty) {
			SysDictExtendProperty property = (SysDictExtendProperty) sProperty;
			if(StringUtil.isNotNull(property.getDefaultValue())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Changes each record map in place. A Date "time" becomes a "yyyy-MM-dd HH:mm" string; any
	 * other time value is left as it is.
	 */
	private void formatVal(List<Map<String, Object>> values) {
		for (Map<String, Object> value : values) {
			if(value.get("time") instanceof Date) {
				Date time = (Date) value.get("time");
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		        value.put("time", dateFormat.format(time));
			}
			// 对象类型的数据只保留名称
			if(value.containsKey("data") && value.get("data") instanceof Map) {
				Object name = ((Map)value.get("data")).containsKey("name") ? ((Map)value.get("data")).get("name") : null;
				if(name!=null) {
					value.put("data", name);
				}
			}
		}
	}

	/**
	 * Never throws. Any failure is logged and the input list is returned. The parser is fetched
	 * from Spring directly here, not through the cached getter.
	 */
	private List<Map<String, Object>> convertValToLabel4Property(IBaseModel model, String subTableId, String controlId,
			List<Map<String, Object>> values) {
		ISysMetadataParser sysMetadataParser = (ISysMetadataParser)SpringBeanUtil.getBean("sysMetadataParser");
		List<Map<String, Object>> convertValues = null;
		try {
			SysDictModel dictModel = sysMetadataParser.getDictModel(model);
			if (dictModel == null || !(dictModel instanceof SysDictExtendModel)) {
				return values;
			}
			SysDictExtendModel dictExtendModel = (SysDictExtendModel) dictModel;
			Map<String, SysDictCommonProperty> propertyMap = dictExtendModel.getPropertyMap();
			if (StringUtil.isNotNull(subTableId)) {
				// 字段在子表中的处理
				SysDictCommonProperty subTableProperty = propertyMap.get(subTableId);
				// Unlike hasFormulaDefaultVal, a missing or wrongly typed sub-table property
				// leaves the values unconverted instead of failing.
				if (!(subTableProperty instanceof SysDictExtendSubTableProperty)) {
					return values;
				}
				propertyMap = ((SysDictExtendSubTableProperty) subTableProperty).getElementDictExtendModel().getPropertyMap();
			}

			// 获取当前字段的描述信息
			SysDictCommonProperty sProperty = propertyMap.get(controlId);
			if (sProperty != null && sProperty instanceof SysDictExtendProperty) {
				SysDictExtendProperty property = (SysDictExtendProperty) sProperty;
				convertValues = this.convertValToLabel(property, values);
			}
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("留痕显示--转换显示值失败！", e);
			}
		}

		// convertValues stays null when the control is not a SysDictExtendProperty or when an
		// exception occurred; in both cases the original list is returned.
		return convertValues == null ? values : convertValues;

	}

	/**
	 * For enum properties, replaces each record's "data" with its label from
	 * ExtendPropertyRecordUtil, changing the maps in place and returning the same list. The label
	 * is kept only if splitting both on ";" gives the same number of parts. For example, "1;2"
	 * mapped to "A;B" (two parts each) is replaced, but a result of "A" (one part against two)
	 * keeps the raw "1;2".
	 */
	private List<Map<String, Object>> convertValToLabel(SysDictExtendProperty property,
			List<Map<String, Object>> values) {
		for (Map<String, Object> value : values) {
			Object propertyData = value.get("data");
			if (property.isEnum() && propertyData != null) {
				Object data = ExtendPropertyRecordUtil.getPropretyLabel(property, propertyData);
				List<String> srcData = Arrays.asList(String.valueOf(propertyData).split(";"));
				List<String> targetData = Arrays.asList(String.valueOf(data).split(";"));
				if (srcData.size() == targetData.size()) {
					value.put("data", data);
				}
			}
		}
		return values;
	}

	@Override
	public JSONObject datas(RequestContext requestContext) throws Exception {
		// "controls" is a JSON array of objects with controlId, subTableId, rowId and rowIndex.
		// The document and dictionary model are loaded once and shared by every control.
		JSONObject results = new JSONObject();
		String fdId = requestContext.getParameter("fdId");
		String modelName = requestContext.getParameter("modelName");
		String controls = requestContext.getParameter("controls");

		// Any missing parameter gives an empty JSON object.
		if (StringUtil.isNull(fdId) || StringUtil.isNull(modelName)
				|| StringUtil.isNull(controls)) {
			if (logger.isWarnEnabled()) {
				logger.warn("获取控件的留痕信息的请求无效，没有提供依赖的参数信息");
			}
			return new JSONObject();
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(modelName);
		hqlInfo.setWhereBlock("fdId=:fdId");
		hqlInfo.setParameter("fdId", fdId);
		IBaseModel model = null;
		// Unlike in getDataList, a failure in the lookup, the model casts or the JSON parsing
		// below is not caught and leaves this method as an exception.
		List list = this.findList(hqlInfo);
		if (ArrayUtil.isEmpty(list)) {
			if (logger.isWarnEnabled()) {
				logger.warn("获取控件的留痕信息的请求无效，获取不到主文档");
			}
			return new JSONObject();
		}
		model = (IBaseModel) list.get(0);
		IExtendDataModel dataModel = (IExtendDataModel) model;
		Map<String, Object> modelData = dataModel.getExtendDataModelInfo().getModelData();
		SysDictModel dictModel = getSysMetadataParser().getDictModel(model);
		JSONArray controlArr = JSONArray.parseArray(controls);
		Iterator it = controlArr.iterator();
		while (it.hasNext()) {
			String controlId = null;
			String resultKey = null;
			try {
				// Each control is handled on its own, so one failing control does not stop the
				// rest.
				JSONObject controlInfo = (JSONObject) it.next();

				controlId = controlInfo.getString("controlId");
				String subTableId = controlInfo.getString("subTableId");
				String rowId = controlInfo.getString("rowId");
				String rowIndex = controlInfo.getString("rowIndex");
				// Sub-table controls are keyed by table, row index and control, so one control in
				// several rows gets distinct keys; for example, subTableId "t1", rowIndex "0" and
				// controlId "c" give "t1.0.c".
				resultKey = StringUtil.isNotNull(subTableId) ? subTableId + "." + rowIndex + "." + controlId : controlId;
				HandleContext handleContext = new HandleContext(dataModel, dictModel, controlId, subTableId, rowId,
						modelData);
				results.put(resultKey, this.handle(handleContext));
			} catch (Exception e) {
				if (logger.isErrorEnabled()) {
					logger.error("控件"+controlId+"的留痕数据获取异常!", e);
				}
				Map<String, Object> element = new HashMap<>();
				element.put("recordStatus", -1);
				// resultKey is still null if the failure came before it was computed, so the
				// controlId is used as the key in that case.
				results.put(resultKey != null ? resultKey : controlId, element);
			}
		}
		return results;
	}
	
	/**
	 * Carries one control's inputs into handle. The two-argument constructor sets only dataModel
	 * and controlId and leaves the other fields null.
	 */
	private class HandleContext {
	    private IExtendDataModel dataModel;
	    private SysDictModel dictModel;
	    private String controlId;
	    private String subTableId;
	    private String rowId;
	    private Map<String, Object> modelData;
	    
	    public HandleContext(IExtendDataModel dataModel, String controlId) {
            this.dataModel = dataModel;
            this.controlId = controlId;
        }

        public HandleContext(IExtendDataModel dataModel, SysDictModel dictModel, String controlId, String subTableId,
	            String rowId, Map<String, Object> modelData) {
            this.dataModel = dataModel;
            this.dictModel = dictModel;
            this.controlId = controlId;
            this.subTableId = subTableId;
            this.rowId = rowId;
            this.modelData = modelData;
        }

        public IExtendDataModel getDataModel() {
            return dataModel;
        }

        public void setDataModel(IExtendDataModel dataModel) {
            this.dataModel = dataModel;
        }

        public SysDictModel getDictModel() {
            return dictModel;
        }

        public void setDictModel(SysDictModel dictModel) {
            this.dictModel = dictModel;
        }

        public String getControlId() {
            return controlId;
        }

        public void setControlId(String controlId) {
            this.controlId = controlId;
        }

        public String getSubTableId() {
            return subTableId;
        }

        public void setSubTableId(String subTableId) {
            this.subTableId = subTableId;
        }

        public String getRowId() {
            return rowId;
        }

        public void setRowId(String rowId) {
            this.rowId = rowId;
        }

        public Map<String, Object> getModelData() {
            return modelData;
        }

        public void setModelData(Map<String, Object> modelData) {
            this.modelData = modelData;
        }
	}
	
	/**
	 * Finds records the same way getDataList does and returns {"records": [...], "recordStatus":
	 * 1}. Exceptions propagate to datas, which records recordStatus -1. hasFormulaDefaultVal and
	 * convertValToLabel4Property resolve the dictionary model again from dataModel.
	 */
	private JSONObject handle(HandleContext handleContext) throws Exception {
        IExtendDataModel dataModel = handleContext.getDataModel();
        Map<String, Object> modelData = handleContext.getModelData();
        String controlId = handleContext.getControlId();
        String subTableId = handleContext.getSubTableId();
        String rowId = handleContext.getRowId();
        JSONObject result = new JSONObject();
        List<Map<String, Object>> records = null;
        if (StringUtil.isNotNull(subTableId)) {
            List<Map<String, Object>> subTableValues = (List<Map<String, Object>>) modelData.get(subTableId);
            // When several rows share rowId, the last match wins; when none does, records stays
            // null and becomes an empty list below.
            for (Map<String, Object> subTableValue : subTableValues) {
                if (subTableValue.get("fdId").equals(rowId)) {
                    records = (List<Map<String, Object>>) subTableValue.get(controlId + "_record");
                }

            }
        } else {
            records = (List<Map<String, Object>>) modelData.get(controlId + "_record");
        }
        if(records==null) {
        	records = new ArrayList<Map<String, Object>>();
        }
        // 字段存在默认值的时候 需要 丢弃第一条数据
        if(!records.isEmpty() && hasFormulaDefaultVal(dataModel, subTableId, controlId)) {
        	// Copies everything after the first entry into a new list instead of removing it from
        	// the list read from modelData.
        	records = new ArrayList<Map<String, Object>>(records.subList(1, records.size()));
        }
        // 将枚举值转换为显示文本
        records = this.convertValToLabel4Property(dataModel, subTableId, controlId, records);
        this.formatVal(records);

        result.put("records", records);
        result.put("recordStatus", 1);
        return result;
    }

}
