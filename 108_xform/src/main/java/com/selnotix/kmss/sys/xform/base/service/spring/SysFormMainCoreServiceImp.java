/*
 * Maps a model's extended form data onto pluggable handler beans, one handler per business control
 * type, for form conversion, save and delete. Each entry point ignores models that are not
 * IExtendDataModel and wraps the model's extend file path and data map in a context. It then
 * builds a map from control type to control properties by loading that file's dictionary and
 * matching data keys against it. Detail-table values are walked row by row, so their fields land
 * in the same map under compound ids. Each type's list goes to the first bean whose isType accepts
 * it; save then persists the model data.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.model.ExtendDataModelInfo;
import com.selnotix.kmss.sys.xform.base.service.ISysFormMainControlService;
import com.selnotix.kmss.sys.xform.base.service.ISysFormMainCoreService;
import com.selnotix.kmss.sys.xform.base.service.SysFormUtil;
import com.selnotix.kmss.sys.xform.base.service.bean.SysFormMainControlCommonProperty;
import com.selnotix.kmss.sys.xform.base.service.bean.SysFormMainControlDetailsTableProperty;
import com.selnotix.kmss.sys.xform.base.service.bean.SysFormMainControlSimpleProperty;
import com.selnotix.kmss.sys.xform.service.DictLoadService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysFormMainCoreServiceImp extends BaseCoreOuterServiceImp implements ISysFormMainCoreService{
	
	/**
	 * Bound to the runtime class, so a subclass logs under its own name.
	 */
	private Log logger = LogFactory.getLog(this.getClass());

	public void convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		// Models without extended data are left alone; no handler is called.
		if(!(model instanceof IExtendDataModel))
			return;
		IExtendDataModel extendDataModel = (IExtendDataModel) model;
		ExtendDataModelInfo extendDataModelInfo = extendDataModel.getExtendDataModelInfo();
		ExtendDataInfoContext extendDataInfoContext = new ExtendDataInfoContext();
		extendDataInfoContext.setExtendFilePath(extendDataModel.getExtendFilePath());
		//获取业务数据相关数据
		Map<String, Object> modelData = extendDataModelInfo.getModelData();
		extendDataInfoContext.setDataMap(modelData);

		//取出所有业务控件实现的方法
		List<ISysFormMainControlService> extControls = SysFormMainControlUtils.getControlBeans();

		//业务控件和控件值得对应
		Map<String, List<SysFormMainControlCommonProperty>> controlMap = buildControlMapping(extendDataInfoContext);
	 	// The map is a HashMap, so the order in which control types reach their handlers is not
	 	// fixed. Only the first bean that accepts a type gets it, and a type no bean accepts is
	 	// skipped.
	 	for(Map.Entry<String, List<SysFormMainControlCommonProperty>> entry : controlMap.entrySet()) {
	 		for (ISysFormMainControlService mainControl: extControls) {
	 			if(mainControl.isType(entry.getKey())) {
	 				mainControl.convertFormToModel(entry, form, extendDataModel);
	 				break;
	 			}
	 		}
	    }
	}
	
	protected void save(IBaseModel model) throws Exception {
		if(!(model instanceof IExtendDataModel))
			return;
		IExtendDataModel extendDataModel = (IExtendDataModel) model;
		ExtendDataModelInfo extendDataModelInfo = extendDataModel.getExtendDataModelInfo();
		ExtendDataInfoContext extendDataInfoContext = new ExtendDataInfoContext();
		extendDataInfoContext.setExtendFilePath(extendDataModel.getExtendFilePath());
		//获取业务数据相关数据
		Map<String, Object> modelData = extendDataModelInfo.getModelData();
		extendDataInfoContext.setDataMap(modelData);

		//取出所有业务控件实现的方法
		List<ISysFormMainControlService> extControls = SysFormMainControlUtils.getControlBeans();

		//业务控件和控件值得对应
		Map<String, List<SysFormMainControlCommonProperty>> controlMap = buildControlMapping(extendDataInfoContext);
	 	for(Map.Entry<String, List<SysFormMainControlCommonProperty>> entry : controlMap.entrySet()) {
	 		for (ISysFormMainControlService mainControl: extControls) {
	 			if(mainControl.isType(entry.getKey())) {
	 				mainControl.onSave(entry, extendDataModel);
	 				break;
	 			}
	 		}
	    }
		
		// Runs once after the handler loop, even when the control map is empty because the model
		// has no extend file path or its dictionary did not load.
		extendDataModelInfo.saveModelData();
	}

	public void delete(IBaseModel model) throws Exception {
		if(!(model instanceof IExtendDataModel))
			return;
		IExtendDataModel extendDataModel = (IExtendDataModel) model;
		ExtendDataInfoContext extendDataInfoContext = new ExtendDataInfoContext();
		ExtendDataModelInfo extendDataModelInfo = extendDataModel.getExtendDataModelInfo();
		extendDataInfoContext.setExtendFilePath(extendDataModel.getExtendFilePath());
		Map<String, Object> modelData = extendDataModelInfo.getModelData();
		extendDataInfoContext.setDataMap(modelData);
		//取出所有业务控件实现的方法
		List<ISysFormMainControlService> extControls = SysFormMainControlUtils.getControlBeans();

		//业务控件和控件值得对应
		Map<String, List<SysFormMainControlCommonProperty>> controlMap = buildControlMapping(extendDataInfoContext);
	 	// Unlike save, delete does not call saveModelData after the handlers run.
	 	for(Map.Entry<String, List<SysFormMainControlCommonProperty>> entry : controlMap.entrySet()) {
	 		for (ISysFormMainControlService mainControl: extControls) {
	 			if(mainControl.isType(entry.getKey())) {
	 				mainControl.delete(entry, extendDataModel);
	 				break;
	 			}
	 		}
	    }
	}
	
	
	/**
	 * 构造业务控件和控件值得对应
	 * 
	 * @param dataFormInfoContext
	 * @return
	 * @throws Exception
	 */
	private Map<String, List<SysFormMainControlCommonProperty>> buildControlMapping(ExtendDataInfoContext dataFormInfoContext) throws Exception{
		Map<String, List<SysFormMainControlCommonProperty>> controlMap = new HashMap();
		// With no extend file path there is no dictionary to match against, so callers get an
		// empty map and call no handler.
		if(StringUtil.isNull(dataFormInfoContext.getExtendFilePath())) {
			return controlMap;
		}
		
		//获得字典文件
		DictLoadService sysFormDictLoadService = (DictLoadService) SpringBeanUtil.getBean("sysFormDictLoadService");
		SysDictExtendModel extendModel = sysFormDictLoadService.loadDictByFileName(dataFormInfoContext.getExtendFilePath());
		if(extendModel==null){
			return controlMap;
		}
		Map<String, SysDictCommonProperty> dictMap = extendModel.getPropertyMap();
		//遍历更新控件和控件值得对应
		Map<String, Object> dataInfo = dataFormInfoContext.getDataMap();
		// A null detail context marks top-level fields; control ids are not prefixed at this
		// level.
		parseFormDataToControlMap(dataInfo, dictMap, controlMap, null);
		return controlMap;
	}
	
	/**
	 * 构建表单数据和对应的字典，写入控件映射中<br>
	 * <b>该方法递归调用了控件属性组装方法以支持明细表组装</b>
	 * 
	 * @param dataInfo
	 * @param dictMap
	 * @param controlMap
	 * @param detailsTableContext
	 */
	private void parseFormDataToControlMap(Map<String, Object> dataInfo, Map<String, SysDictCommonProperty> dictMap, Map<String, List<SysFormMainControlCommonProperty>> controlMap, DetailsTableContext detailsTableContext) {
		// Data keys absent from the dictionary are ignored, as are dictionary entries with an
		// empty business type; neither gets a list entry.
		for(Map.Entry<String, Object> entry : dataInfo.entrySet()) {
			if(dictMap.containsKey(entry.getKey())) {
				SysDictCommonProperty dict = dictMap.get(entry.getKey());
				String controlType = dict.getBusinessType();
				if(StringUtil.isNull(controlType)) {
					continue;
				}
				List<SysFormMainControlCommonProperty> controlsList = controlMap.get(controlType);
				// The context carries this field's value and the shared control map, so a detail
				// table's rows write into the same map as top-level fields.
				PropertyContext context = buildContext(dict, detailsTableContext);
				context.setVal(entry.getValue());
				context.setControlMap(controlMap);
				//控件集合锁定到某一类控件集合
				if(controlsList==null){
					controlsList = new ArrayList<SysFormMainControlCommonProperty>();
					controlMap.put(controlType, controlsList);
				}
				// Lookup is by control id, not by field name. The fields of one multi-value group
				// share an id, so they merge into one property object instead of adding one each.
				SysFormMainControlCommonProperty mainControlProperty = findMainControlProInList(controlsList, context);
				if(mainControlProperty==null){
					//为了支持明细表，需要动态构建不同的控件属性
					if(dict instanceof SysDictExtendSubTableProperty){
						// The dictionary entry's type picks the property subclass, and
						// buildControlProperty later casts on that choice.
						mainControlProperty = new SysFormMainControlDetailsTableProperty();
					}else{
						mainControlProperty = new SysFormMainControlSimpleProperty();
					}
					controlsList.add(mainControlProperty);
				}
				// Each field found inside a detail row is linked to the detail-table property it
				// belongs to.
				if(detailsTableContext != null){
					//关联明细表属性对象
					mainControlProperty.setParent(detailsTableContext.getDetailsTable());
				}
				buildControlProperty(mainControlProperty, dict, context);
			}
		}
	}
	
	/**
	 * 构建控件属性组装<br>
	 * <b>1、简单属性控件直接组装<br>
	 * 2、对明细表控件进行组装后再递归调用#parseFormDataToControlMap(Map, Map, Map, DetailsTableContext)<br>传入子表属性字典并组装为控件属性
	 * 在返回对象
	 * </b>
	 * 
	 * @param mainControlProperty
	 * @param dict
	 * @param context
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private SysFormMainControlCommonProperty buildControlProperty(SysFormMainControlCommonProperty mainControlProperty, SysDictCommonProperty dict, PropertyContext context){
		// A detail table records its own id, type and dictionary, then recurses into each row
		// using the sub-table dictionary.
		if(mainControlProperty instanceof SysFormMainControlDetailsTableProperty){
			SysFormMainControlDetailsTableProperty detailTab = (SysFormMainControlDetailsTableProperty) mainControlProperty;
			SysDictExtendSubTableProperty subTabDict = (SysDictExtendSubTableProperty) dict;
			detailTab.setControlId(context.getControlId());
			detailTab.setControlType(subTabDict.getBusinessType());
			detailTab.setDictProperty(subTabDict);
			DetailsTableContext detailsTableContext = new DetailsTableContext();
			detailsTableContext.setDetails(true);
			detailsTableContext.setDetailsTable(detailTab);
			Object val = context.getVal();
			// Rows are read only when the value is an ArrayList, and each row is cast to HashMap.
			// The one detail context is reused for every row, with its index changed before each
			// recursion. Example: rows 0 and 1 of table "fd_tab" with field "fd_a" give the ids
			// "fd_tab.0.fd_a" and "fd_tab.1.fd_a".
			if(val instanceof ArrayList){
				List<HashMap> datas = (ArrayList) val;
				Map<String, SysDictCommonProperty> dictMap = subTabDict.getElementDictExtendModel().getPropertyMap();
				for(int i=0; i<datas.size(); i++){
					HashMap data = datas.get(i);
					//标记子表次序
					detailsTableContext.setIndex(i);
					//递归组装数据
					parseFormDataToControlMap(data, dictMap, context.getControlMap(), detailsTableContext);
				}
			}else{
				// Any other value type is logged and skipped; the detail-table property stays in
				// its list with no rows below it.
				logger.info("明细表:" + context.getControlId() + "的数据类型（" + (val == null ? null : val.getClass()) + "）异常，不做处理！");
			}
		}else{
			SysFormMainControlSimpleProperty simplePro = (SysFormMainControlSimpleProperty) mainControlProperty;
			simplePro.setControlId(context.getControlId());
			// For a multi-value group, each field's value goes into one JSON object under the
			// field's own dictionary name. Every field of the group therefore adds its own key to
			// the shared property.
			if(context.isMulti()) {
				simplePro.setMulti(true);
				net.sf.json.JSONObject multiVal = simplePro.getMultiValue();
				multiVal.put(dict.getName(), context.getVal());
			}
			// Only the main field sets type, dictionary and value. Non-multi fields default to
			// main, so they always set these.
			if(context.isMainControl()) {
				simplePro.setControlType(dict.getBusinessType());
				simplePro.setDictProperty(dict);
				simplePro.setType(dict.getType());
				simplePro.setValue(context.getVal());
			}
		}
		return mainControlProperty;
	}

	private SysFormMainControlCommonProperty findMainControlProInList(
			List<SysFormMainControlCommonProperty> controlsList,
			PropertyContext context) {
		SysFormMainControlCommonProperty mainControlProperty = null;
		if(!controlsList.isEmpty()){
			for(SysFormMainControlCommonProperty pro:controlsList){
				// There is no break, so when several entries share the id, the last one wins.
				if(pro.getControlId().equals(context.getControlId())){
					mainControlProperty = pro;
				}
			}
		}
		return mainControlProperty;
	}
	
	/**
	 * 构建控件上下文对象
	 * 
	 * @param dict
	 * @param detailsTableContext
	 * @return
	 */
	private PropertyContext buildContext(SysDictCommonProperty dict, DetailsTableContext detailsTableContext){
		PropertyContext context = new PropertyContext();
		String customStr = dict.getCustomElementProperties();
		String controlId = dict.getName();
		// Only fields with custom element properties can change control id or be grouped.
		if(StringUtil.isNotNull(customStr)) {
			try {
				JSONObject custom = SysFormUtil.transStr2JSON(customStr);
				// A field joins a group only when isMultiVal is the string "true". Example: "fd_x"
				// and "fd_x_name" both carry controlId "fd_x"; "fd_x" becomes the main control,
				// "fd_x_name" does not, and both are keyed "fd_x".
				if (custom.containsKey("isMultiVal")) {
					String isMultiVal = custom.getString("isMultiVal");
					if(isMultiVal.equals("true")){
						context.setMulti(true);
						if(custom.getString("controlId").equals(dict.getName())) {
							context.setMainControl(true);
						}else {
							context.setMainControl(false);
						}
						controlId = custom.getString("controlId");
					}
				}
			}catch(Exception e) {
				logger.error("自定义表单机制：构建\""+dict.getName()+"\"控件上下文时出错！");
				e.printStackTrace();
			}
		}
		//处理明细表情况
		if(detailsTableContext!=null){
			// Detail fields get the table id and row index as a prefix, so the same column in
			// different rows maps to separate properties.
			controlId = detailsTableContext.getDetailsTable().getControlId() + "." + detailsTableContext.getIndex() + "." + controlId;
		}
		context.setControlId(controlId);
		return context;
	}
	
	/**
	 * 用于承载解析程序中所需的上下文
	 */
	class ExtendDataInfoContext {

		/**
		 * 模块表单文件路径
		 */
		private String extendFilePath;

		/**
		 * 业务字段和业务字段值
		 */
		private Map<String, Object> dataMap = new HashMap<String, Object>();

		/**
		 * Holds the file path whose dictionary gives each field's business type.
		 */
		public String getExtendFilePath() {
			return extendFilePath;
		}

		public void setExtendFilePath(String extendFilePath) {
			this.extendFilePath = extendFilePath;
		}

		public Map<String, Object> getDataMap() {
			return dataMap;
		}

		/**
		 * Replaces the default empty map with the model's own data map; the map is not copied.
		 */
		public void setDataMap(Map<String, Object> dataMap) {
			this.dataMap = dataMap;
		}
		
	}
	
	/**
	 * 明细表控件属性值封装类，封装明细表控件属性和标记字段
	 */
	class DetailsTableContext{
		private boolean isDetails;
		/**
		 * Position of the detail row being parsed; it is updated for each row while the same
		 * context object is reused.
		 */
		private int index;
		/**
		 * Becomes the parent of every property built from this table's rows, and its control id is
		 * the prefix for their ids.
		 */
		private SysFormMainControlDetailsTableProperty detailsTable;
		public SysFormMainControlDetailsTableProperty getDetailsTable() {
			return detailsTable;
		}
		public void setDetailsTable(SysFormMainControlDetailsTableProperty detailsTable) {
			this.detailsTable = detailsTable;
		}
		public int getIndex() {
			return index;
		}
		public void setIndex(int index) {
			this.index = index;
		}
		public boolean isDetails() {
			return isDetails;
		}
		public void setDetails(boolean isDetails) {
			this.isDetails = isDetails;
		}
		
	}
	
	/**
	 * 取值上下文对象，对控件支持形成区分
	 */
	class PropertyContext{
		/**
		 * The key used to find or create the control property; it may be a group id or a prefixed
		 * detail-row id, not just the field name.
		 */
		private String controlId;
		private boolean isMulti = false;
		/**
		 * True by default, so fields outside any multi-value group are treated as main controls.
		 */
		private boolean isMainControl = true;
		private Object val;
		/**
		 * The map being filled, passed along so that recursion into detail tables adds to it.
		 */
		private Map<String, List<SysFormMainControlCommonProperty>> controlMap;
		
		
		public Map<String, List<SysFormMainControlCommonProperty>> getControlMap() {
			return controlMap;
		}
		public void setControlMap(
				Map<String, List<SysFormMainControlCommonProperty>> controlMap) {
			this.controlMap = controlMap;
		}
		public Object getVal() {
			return val;
		}
		public void setVal(Object val) {
			this.val = val;
		}
		public String getControlId() {
			return controlId;
		}
		public void setControlId(String controlId) {
			this.controlId = controlId;
		}
		public boolean isMulti() {
			return isMulti;
		}
		public void setMulti(boolean isMulti) {
			this.isMulti = isMulti;
		}
		public boolean isMainControl() {
			return isMainControl;
		}
		public void setMainControl(boolean isMainControl) {
			this.isMainControl = isMainControl;
		}
		
	}

}
