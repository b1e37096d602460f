/*
 * Turns the records of a related template into column-oriented JSON for a front-end selector, and
 * filters tree-structured records by hierarchy. getRelationDataReturnColumnsKeys first picks the
 * field keys from the relation's JSON settings. getRelationDataReturnColumnsData then formats each
 * record's value for each key into one array per column, whose i-th entry belongs to the i-th
 * record. It also appends detail-table columns, through handleDetailDatas, for keys written as
 * table.field. transSourceData pivots such columns into rows, and transValByExp fills $field$
 * placeholders from one such row.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.sys.config.dict.SysDictAttachmentProperty;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictIdProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.dict.SysDictModelProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingRelation;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainTree;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.NumberUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 模板关联数据获取， 将格式化成前端使用的格式
 * 		模板关联的选择器
 * 			选择文档
 * 			选择文档明细
 *
 */
public class RelationDataUtil {
	private static Logger logger = LoggerFactory.getLogger(RelationDataUtil.class);

	/**
	 * Filled on first use by getSysMetadataParser; the detail-table methods read it only through
	 * that getter.
	 */
	private ISysMetadataParser sysMetadataParser;

	/**
	 * Looks the parser up from Spring by bean name on the first call and caches it in this
	 * instance, so each new RelationDataUtil does its own lookup once.
	 */
	public ISysMetadataParser getSysMetadataParser() {
		if (sysMetadataParser == null) {
			sysMetadataParser = (ISysMetadataParser) SpringBeanUtil
					.getBean("sysMetadataParser");
		}
		return sysMetadataParser;
	}


	/**
	 *  模板关联数据 获取到字段数据的JSON key
	 * @param relation
	 * @param showColumns
	 * @param columnsKeys
	 */
	public void getRelationDataReturnColumnsKeys(SysModelingRelation relation, Map<String,String> showColumns,
			List<String> columnsKeys){
		// fdId always comes first; the later steps append keys in the order the frontend columns
		// should appear, and duplicates are removed at the end.
		List<String> orderList = new ArrayList<>();
		orderList.add("fdId");
		// 关联关系 选择器 自定义加载获取到的字段优化
		if(	"0".equals(relation.getFdShowType()) || "1".equals(relation.getFdShowType())) {
			if (StringUtil.isNotNull(relation.getFdOutSelect())) {
				JSONArray selectArr = JSONArray.fromObject(relation.getFdOutSelect());

				// Removes the literal "(显示值)" marker from a label, e.g. "Subject(显示值)" becomes
				// "Subject".
				String rep="\\(显示值\\)";
				for (int i = 0; i < selectArr.size(); i++) {
					JSONObject sItem = selectArr.getJSONObject(i);
					String name = sItem.getString("name");
					String label = sItem.getString("label");
					label=label.replaceAll(rep, "");
					orderList.add(name);
					// Only these selector fields receive a label in showColumns, which later makes
					// their columns visible and gives them a title.
					showColumns.put(name,label);
				}
			}
			if (StringUtil.isNotNull(relation.getFdOutParam())) {
				JSONArray outParamArr = JSONArray.fromObject(relation.getFdOutParam());
				for (int i = 0; i < outParamArr.size(); i++) {
					JSONObject oItem = outParamArr.getJSONObject(i);
					// 默认显示被动参数
					if (oItem.containsKey("passiveParam")) {
						// The passive parameter's value is taken as a field key, so that field is
						// loaded even when it is not selected for display.
						String passiveParam = oItem.getJSONObject("passiveParam").getString("value");
						orderList.add(passiveParam);
					}

				}
			}
		}
		if (StringUtil.isNotNull(relation.getFdReturn())) {
			JSONArray returnArr = JSONArray.fromObject(relation.getFdReturn());
			for (int i = 0; i < returnArr.size(); i++) {
				JSONObject rItem = returnArr.getJSONObject(i);
				// 业务类型为输入框类型 不处理
				if("_inputType".equals(rItem.get("businessType"))) {
					continue;
				}
				String item = rItem.getString("name");
				orderList.add(item);
			}
		}
		// 去重操作
		Set<String> set = new HashSet<>();
		for (String cd : orderList) {
			if (set.add(cd)) {
				columnsKeys.add(cd);
			}
		}
	}

	/**
	 * 模板关联获取数据时格式化数据的方法 获取到字段数据内容数据
	 * @return
	 * @throws Exception
	 */
	public JSONArray getRelationDataReturnColumnsData(List<String> columnsKeys,Map<String,String> showColumns, List dataList,String modelId,boolean isTree,Map<String, List> dataMap) throws Exception {
		ModelingDictDataUtil dictDataUtil = new ModelingDictDataUtil();
		// 获取字典
		List widgetList = dictDataUtil.getWidgetList(modelId);
		// Maps each plain key to a JSONArray holding one formatted value per record, in dataList
		// order.
		JSONObject formatList = formatDataList(columnsKeys, dataList, isTree);
		JSONArray columns = new JSONArray();
		for (String key : columnsKeys) {
			// Keys such as detail1.fdA name detail-table fields and are turned into columns by
			// handleDetailDatas instead.
			if(key.indexOf(".")!=-1) {
				continue;
			}
			JSONObject item = new JSONObject();
			JSONArray data = formatList.containsKey(key)?formatList.getJSONArray(key):new JSONArray();
			item.put("data", data);
			String name = key;
			String type = "";
			String title = "";
			// A column stays hidden unless its key was given a label in showColumns.
			String hidden = "true";
			String businessType = "";
			boolean	showThousand=false;
			// 获取到对应的字段字典，设置字段的类型，作用于当前属性（是否需要千分位展示）
			for(int i = 0; i < widgetList.size(); i++){
				Object p = widgetList.get(i);
				if(p instanceof SysDictCommonProperty) {
					SysDictCommonProperty dictP = (SysDictCommonProperty) p;
					if(dictP.getName().equals(key)){
						type = dictP.getType();
						businessType = dictP.getBusinessType();
						showThousand = ModelingFormulaUtil.isShowThousand(dictP);
						// A multi-valued extend property stored as one value gets "[]" appended,
						// e.g. "String" becomes "String[]", so the frontend treats it as a list.
						if (!type.endsWith("[]") && (dictP instanceof SysDictExtendProperty)//
								&& ((SysDictExtendProperty) dictP).isMutiValueToDb()) {
								type += "[]";
						}
						break;
					}
				// 新添加附件字段到模板时，附件对应的SysDictAttachmentProperty实现并不是SysDictCommonProperty内容
				}else if(p instanceof SysDictAttachmentProperty) {
					SysDictAttachmentProperty dictP = (SysDictAttachmentProperty) p;
					if(dictP.getName().equals(key)){
						type = "Attachment";
						businessType = "Attachment";
						break;
					}
				}
			}
			// 前台需要属性
			item.put("name",name);
			item.put("type",type);
			item.put("businessType",businessType);
			item.put("showThousand",showThousand);
			// 表头
			if(showColumns.containsKey(key)){
				String label = showColumns.get(key);
				title = label;
				hidden="false";
			}
			// These three built-in fields always take their title from the resource bundle, even
			// when showColumns gave a label; hidden still depends on showColumns.
			switch (name) {
				case "docSubject":
					title= ResourceUtil.getString("sys-modeling-main:modelingAppBaseModel.docSubject");
					break;
				case "fdNumber":
					title= ResourceUtil.getString("sys-modeling-main:modelingAppBaseModel.fdNumber");
					break;
				case "docCreateTime":
					title= ResourceUtil.getString("sys-modeling-main:main.docCreateTime");
					break;
				default:
					break;
			}
			item.put("title",title);
			item.put("hidden",hidden);
			columns.add(item);
		}
		JSONObject config = new JSONObject();
		config.put("showColumns", showColumns);
		// Detail-table columns are appended after all main columns, using the same showColumns to
		// decide visibility.
		handleDetailDatas(columns, dataList, columnsKeys, config,dataMap);

		if(logger.isDebugEnabled()) {
			logger.debug(columns.toString(2));
		}
		return columns;
	}

	/**
	 * 根据获取到的JSON Key获取到字段的取值
	 * @param columnsKeys
	 * @param dataList
	 * @param isTree
	 * @return
	 * @throws Exception
	 */
	private JSONObject formatDataList(List<String> columnsKeys,List dataList,boolean isTree) throws Exception{
		// Key to JSONArray; every record adds exactly one entry to each plain key, so index i in
		// every array belongs to record i.
		JSONObject formatList = new JSONObject();
		ModelingDictDataUtil dictDataUtil = new ModelingDictDataUtil();
		for (Object obj : dataList) {
			SysDictModel dictModel=dictDataUtil.getDictModel(obj);
			List<SysDictAttachmentProperty> attList=dictModel.getAttachmentPropertyList();
			Map<String, SysDictCommonProperty> map = dictModel.getPropertyMap();
			for (String key : columnsKeys) {
				// 当前关系模板获取到的字段值取值是关联模板 查询来确定的
				// 因此不会处理级联模板字段内容的展示
				// 仅处理包括主文档模块内的树以及包括主文档模块
				if (key.indexOf(".") > -1) {
					continue;
				}
				JSONArray dataArr = new JSONArray();
				if (formatList.containsKey(key)) {
					dataArr = formatList.getJSONArray(key);
				}
				// A key absent from the record's property map gets the key itself when it names an
				// attachment property and null otherwise, which keeps the arrays aligned.
				if (!map.containsKey(key)) {
					Object value = null;
					for (int i = 0; i < attList.size(); i++) {
						if (key.equals(attList.get(i).getName())) {
							// 数据传参前端
							value=key;
							break;
						}
					}
					dataArr.add(value);
					// 如果数据无该字段的定义则值为null
					formatList.put(key, dataArr);
					continue;
				}
				SysDictCommonProperty property = map.get(key);
				// The third argument false is passed unchanged to ModelingFormulaUtil.getValue.
				Object object = ModelingFormulaUtil.getValue(key,(IBaseModel) obj,false);
				// Tree records run every value except dates through coverValues, so those values
				// become strings (or stay null).
				if ((isTree && !(object instanceof Date)) || property.isNumber()) {
					object=coverValues(object, property);
				}
				Object value = formatValue(object, property.getType());
				// 格式化模板的单选，多选字段的取值，因为不能使用通常的方式的取值
				if (!(property instanceof SysDictModelProperty) && property.getType().startsWith("com.selnotix.kmss.sys.organization.model.SysOrg") && obj instanceof IBaseModel) {
					IBaseModel model=(IBaseModel)obj;
					value=ModelingDictDataUtil.getProperty(model,property);
				}
				// 增加枚举的文本值的获取
				value=getEnumText(property, value);
				dataArr.add(value);
				formatList.put(key, dataArr);
			}
		}
		return formatList;
	}
	/**
	 * 返回字段的formToList中对应的取值
	 * 仅处理number类型的字段
	 *
	 * @param value
	 * @param property
	 * @return
	 */
	private String coverValues(Object value, SysDictCommonProperty property) {
		// Returns null for null input and String.valueOf for non-number properties; only number
		// properties are reformatted.
		String number=null;
		if (value == null) {
			return null;
		}
		number=String.valueOf(value);
		// 格式化模板数据中的number类型的字段 处理double和Double
		if(property.isNumber()) {
			// 数字控价支持配置格式 获取取值 ModelingFormulaUtil.roundDecimal
			if(property instanceof SysDictExtendSimpleProperty) {
				// Simple extend properties carry a configured number pattern, and roundDecimal
				// applies it to the raw value.
				String pattern=ModelingFormulaUtil.getPattern4Number(property);
				number= ModelingFormulaUtil.roundDecimal(value, pattern);
			} else if (value instanceof Double) {
				// Other number properties holding a Double are rendered by
				// NumberUtil.toSimpleString instead of Double.toString.
				number = NumberUtil.toSimpleString((Double) value);
			}
		}
		return number;
	}


	/**
	 * Converts a raw value into a display value for the given dictionary type: null becomes "",
	 * lists recurse per element, dates become formatted strings, organization values become {id,
	 * name} objects or ids, and other models become their fdName.
	 */
	private Object formatValue(Object o, String type) throws Exception {
		if (o == null) {
			return "";
		}
		boolean isArray = type.endsWith("[]");
		// 过渡兼容 可能集合类型没有加空
		if (!isArray && o instanceof List) {
			isArray = true;
			type += "[]";
		}
		if (isArray) {
			List tmp = (List) o;
			String m_type = type.substring(0, type.length() - 2);
			StringBuffer sb = new StringBuffer();
			StringBuffer sbId = new StringBuffer();
			int n = 0;
			JSONObject json = new JSONObject();
			// Each element is formatted with the element type; JSON results add their id and name,
			// other results add only to the name text, and null elements leave empty segments.
			for (int i = 0; i < tmp.size(); i++) {
				Object t = tmp.get(i);
				Object oo=formatValue( t, m_type);
				if (oo != null){
					if(oo instanceof JSONObject){
						JSONObject jo=(JSONObject)oo;
						sbId.append(jo.getString("id"));
						sb.append(jo.getString("name"));
						sbId.append(";");
						sb.append(";");
					}else {
						String s = oo.toString();
						sb.append(s);
						sb.append(";");
					}
					n++;
				}
			}
			// Drops the trailing ";" left by the loop, e.g. "a;b;" becomes "a;b".
			if (sb.length() > 0) {
				sb = sb.deleteCharAt(sb.length() - 1);
			}
			if (sbId.length() > 0) {
				sbId = sbId.deleteCharAt(sbId.length() - 1);
			}
			
			// If no element produced an id, the joined text is returned; otherwise {id:"1;2",
			// name:"Dept A;Dept B"} is returned, as for two organization elements.
			if(sbId.length() == 0){
				return sb.toString();
			}else{
				json.accumulate("id", sbId.toString());
				json.accumulate("name", sb.toString());
				return json;
			}
		} else {
			// Date, Time and DateTime types are matched case-insensitively, and the value is cast
			// to Date.
			if ("Date".equalsIgnoreCase(type)) {
				return DateUtil.convertDateToString((Date) o, "yyyy-MM-dd");
			} else if ("Time".equalsIgnoreCase(type)) {
				return DateUtil.convertDateToString((Date) o, "HH:mm");
			} else if ("DateTime".equalsIgnoreCase(type)) {
				return DateUtil.convertDateToString((Date) o,
						"yyyy-MM-dd HH:mm");
			} else if (type.startsWith("com.selnotix.kmss.sys.organization.model.SysOrg")) {
				if (o instanceof SysOrgElement) {
					SysOrgElement e = (SysOrgElement) o;
					JSONObject json = new JSONObject();
					// 适配前端默认modelSel模式
					json.accumulate("id", e.getFdId());
					json.accumulate("name", e.getDeptLevelNames());
					return json;
				} else if (o instanceof IBaseModel) {
					IBaseModel e = (IBaseModel) o;
					return e.getFdId();
				} else if (o instanceof Map) {
					Map map = (Map) o;
					if (map.containsKey("id") && map.containsKey("name")) {
						JSONObject json = new JSONObject();
						json.accumulate("id", map.get("id"));
						json.accumulate("name", map.get("name"));
						return json;
					} else {
						// A map lacking id or name yields only its name entry.
						return (String) ((Map) o).get("name");
					}
				} else {
					return "";
				}
			} else {
				// For non-organization types a model is shown by its fdName property.
				if (o instanceof IBaseModel) {
					IBaseModel e = (IBaseModel) o;
					try {
						return (String) PropertyUtils.getProperty(e, "fdName");
					} catch (NestedNullException ex) {
						return e.getFdId();
					}
				} else {
					return o.toString();
				}
			}
		}
	}

	
	/**
	 * Turns stored enum values into {value, text}, where the property's enum list holds entries
	 * written as text|value, or as a single token used for both.
	 */
	private Object getEnumText(SysDictCommonProperty property, Object value) {
		if (value == null) {
			return "";
		}
		String str = value.toString();
		String vs = property.getEnumValues();
		if (StringUtil.isNull(vs) || StringUtil.isNull(str)) {
			return value;
		}
		// Both the stored value and the enum list are split on ";" with surrounding spaces
		// ignored.
		String[] strArray = str.split("\\s*;\\s*");
		String[] kvs = vs.split("\\s*;\\s*");
		JSONObject json = new JSONObject();
		StringBuffer sb = new StringBuffer();
		StringBuffer sbId = new StringBuffer();
		// Output follows the enum list's order, not the stored order: with list "Red|r;Blue|b" and
		// value "b;r" the text is "Red;Blue" and the value "r;b".
		for (String kv : kvs) {
			String[] ar = kv.split("\\s*\\|\\s*");
			// A single-token entry is matched against the stored items and used as both text and
			// value.
			if (ar.length == 1) {
				for (String strItem : strArray) {
					if (strItem.equals(ar[0])) {
						sb.append(";" + ar[0]);
						sbId.append(";" + ar[0]);
					}
				}
			} else {
				// For text|value entries the stored items are compared with the value part, ar[1],
				// and the text part, ar[0], is shown.
				for (String strItem : strArray) {
					if (strItem.equals(ar[1])) {
						// 前端描述 如果value和文本值相同 展示一个结果
						sb.append(";" + ar[0]);
						sbId.append(";" + ar[1]);
					}
				}
			}
		}
		// substring(1) drops the leading ";" that each append adds.
		if (sb.length() > 0) {
			json.accumulate("value", sbId.toString().substring(1));
			json.accumulate("text", sb.toString().substring(1));
			return json;
		}
		// If no stored item matched any enum entry, the original value is used as both value and
		// text.
		json.accumulate("value", value);
		json.accumulate("text", value);
		return json;
	}
	
	/*********************** 明细表 *****************************/

	public void handleDetailDatas(JSONArray columns, List dataList, List<String> columnsKeys, JSONObject config, Map dataMap)
			throws Exception {
		// Groups dotted keys by the part before the first dot, e.g. detail1.fdA and detail1.fdB
		// become {detail1: [fdA, fdB]}.
		Map<String, List<String>> subKeys = new HashMap<String, List<String>>();
		for (String key : columnsKeys) {
			if (key.indexOf(".") == -1) {
				continue;
			}
			String subName = key.substring(0, key.indexOf("."));
			String fldName = key.substring(key.indexOf(".") + 1);
			if (subKeys.containsKey(subName)) {
				List<String> pIds = subKeys.get(subName);
				pIds.add(fldName);
			} else {
				List<String> pIds = new ArrayList<String>();
				pIds.add(fldName);
				subKeys.put(subName, pIds);
			}
		}
		Map<String, JSONArray> tmpJs = new HashMap<>();
		for (Object obj : dataList) {
			// 老数据自带的草稿文档过滤 不需要展示草稿
			if((obj instanceof ModelingAppModelMain) && "10".equals(((ModelingAppModelMain) obj).getDocStatus())){
				continue;
			}
			for (String subKey : subKeys.keySet()) {
				IBaseModel model = (IBaseModel) obj;
				// The dictionary is fetched again for each sub-table key of each record.
				SysDictModel dictModel = getSysMetadataParser().getDictModel(model);
				Map<String, SysDictCommonProperty> map = dictModel.getPropertyMap();
				// Records whose dictionary lacks this sub-table are skipped, so detail entries
				// follow only the records that have it.
				if (!map.containsKey(subKey)) {
					continue;
				}
				SysDictExtendSubTableProperty sub = (SysDictExtendSubTableProperty) map.get(subKey);
				JSONObject item = getXFormSubData(model, sub, subKeys.get(subKey), config,dataMap);
				item.put("name", subKey);
				item.put("title", sub.getLabel());
				item.put("type", "detail");
				item.put("hidden", "true");
				// Collects one {columns, data} item per contributing record under its sub-table
				// key.
				if (tmpJs.containsKey(subKey)) {
					JSONArray t = tmpJs.get(subKey);
					t.add(item);
				} else {
					JSONArray t = new JSONArray();
					tmpJs.put(subKey, t);
					t.add(item);
				}
			}
		}
		// Merges each sub-table into one column whose data is an array of per-record row arrays.
		for (String subKey : subKeys.keySet()) {
			if (!tmpJs.containsKey(subKey)) {
				continue;
			}
			JSONArray t = tmpJs.get(subKey);
			JSONArray datas = new JSONArray();
			for (int i = 0; i < t.size(); i++) {
				JSONObject json = t.getJSONObject(i);
				datas.add(json.getJSONArray("data"));
				// Name, title, type, hidden and the column definitions come from the last record's
				// item.
				if (i == t.size() - 1) {
					JSONObject item = new JSONObject();
					item.put("name", json.getString("name"));
					item.put("title", json.getString("title"));
					item.put("type", json.getString("type"));
					item.put("hidden", json.getString("hidden"));
					item.put("columns", json.getJSONArray("columns"));
					item.put("data", datas);
					columns.add(item);
				}
			}
		}

	}

	private JSONObject getXFormSubData(IBaseModel model,
			SysDictExtendSubTableProperty sub, List<String> keys,
			JSONObject config,Map dataMap) throws Exception {
		JSONObject json = new JSONObject();
		// The third argument true is passed unchanged to the metadata parser; the result is cast
		// to List.
		List mData = (List) getSysMetadataParser().getFieldValue(model, sub.getName(), true);
		List nData = mData;
		// When dataMap holds rows for this record's fdId, those rows, completed by doFixDataMap,
		// replace the stored rows.
		if(dataMap != null && dataMap.containsKey(model.getFdId())){
			List dList = (List) dataMap.get(model.getFdId());
			nData = doFixDataMap(dList,mData);
		}
		SysDictModel subModel = sub.getElementDictExtendModel();
		Map<String,String> showColumns = new HashMap<>();
		// The main showColumns map decides which detail fields are visible, keyed as
		// subTable.field.
		if(config != null && config.containsKey("showColumns")){
			showColumns =  (Map) config.get("showColumns");
		}
		handleXFormSubFields(subModel, nData, json, keys,showColumns, model,sub.getName());
		return json;
	}
	/**
	 * 	补全DataList缺失的子属性
	 * @param dList	用于排除，已存在的子属性
	 * @param mData	主文档子属性
	 * @return
	 */
	private List doFixDataMap(List dList,List mData){
		// Builds rows in dList order, copying each HashMap row and overlaying the fields of the
		// stored row with the same fdId; entries that are not a HashMap are dropped.
		List nData = new ArrayList();
		for (int i = 0; i < dList.size(); i++) {
			if(dList.get(i) instanceof HashMap){
				HashMap<String,Object> dMap =(HashMap<String, Object>) dList.get(i);
				HashMap<String,Object> newMap = new HashMap<>();
				for(String key : dMap.keySet()){
					// 复制原有子属性
					newMap.put(key, dMap.get(key));
				}
				for (int j = 0; j < mData.size(); j++) {
					if(mData.get(j) instanceof HashMap){
						HashMap<String,Object> mMap = (HashMap<String, Object>) mData.get(j);
						String fdId =(String) dMap.get("fdId");
						// Stored values overwrite same-named keys: {fdId:"1", a:5} with stored
						// {fdId:"1", a:7, b:8} gives {fdId:"1", a:7, b:8}.
						if(fdId.equals(mMap.get("fdId"))){
							for(String key : mMap.keySet()){
								// 复制剩余的子属性
								newMap.put(key, mMap.get(key));
							}
						}
					}
				}
				nData.add(newMap);
			}
		}
		return nData;
	}


	private void handleXFormSubFields(SysDictModel subModel, List mData,
			JSONObject json, List<String> keys,Map<String, String> showColumns, IBaseModel model,String subName) throws Exception {
		// Produces {columns, data}: one column definition per attachment, id and extend property,
		// and one data object per row tagged with the main record's fdId.
		JSONArray columns = new JSONArray();
		JSONArray datas = new JSONArray();
		List<SysDictCommonProperty> subProperties = subModel.getPropertyList();
		List<SysDictAttachmentProperty> subAttachmentPropertys = subModel.getAttachmentPropertyList();
		for (int i = 0; i < mData.size(); i++) {
			Map row = (Map) mData.get(i);
			JSONObject data = new JSONObject();
			data.put("mainModelId", model.getFdId());
			for(int j = 0 ; j < subAttachmentPropertys.size() ;j++){
				SysDictAttachmentProperty attachmentProperty = subAttachmentPropertys.get(j);
				Object o1 = row.get(attachmentProperty.getName());
				// Column definitions are built only while reading the first row, so with no rows
				// the columns array stays empty.
				if(i == 0){
					JSONObject column = new JSONObject();
					column.accumulate("name", attachmentProperty.getName());
					column.accumulate("title", attachmentProperty.getLabel());
					column.accumulate("type", "Attachment");
					String hidden = "true";
						if (showColumns.containsKey((subName + "." + attachmentProperty.getName()))) {
						hidden = "false";
					}
					column.accumulate("hidden", hidden);
					columns.add(column);
				}
				// Attachment values are copied raw, without formatting.
				data.accumulate(attachmentProperty.getName(), o1);
			}
			for (int j = 0; j < subProperties.size(); j++) {
				SysDictCommonProperty p = subProperties.get(j);
				if (p instanceof SysDictIdProperty) {
					SysDictIdProperty idProperty = (SysDictIdProperty) p;
					Object o1 = row.get(idProperty.getName());
					if (i == 0) {
						JSONObject column = new JSONObject();
						column.accumulate("name", idProperty.getName());
						// ID properties use their name as the title.
						column.accumulate("title", idProperty.getName());
						column.accumulate("type", idProperty.getType());
						column.accumulate("businessType", idProperty.getBusinessType());
						String hidden = "true";
						if (showColumns.containsKey((subName + "." + idProperty.getName()))) {
							hidden = "false";
						}
						column.accumulate("hidden", hidden);
						columns.add(column);
					}
					data.accumulate(idProperty.getName(), o1);
				} else {
					// Properties that are neither id nor extend properties produce no column and
					// no value.
					if (!(p instanceof SysDictExtendProperty)) {
						continue;
					}
					SysDictExtendProperty property = (SysDictExtendProperty) p;
					Object o1 = row.get(property.getName());
					String type = property.getType();
					if (i == 0) {
						JSONObject column = new JSONObject();
						column.accumulate("name", property.getName());
						column.accumulate("title", property.getLabel());
						column.accumulate("type", property.getType());
						column.accumulate("businessType", property.getBusinessType());
						// 添加千分位 默认不显示千分位
						column.accumulate("showThousand", ModelingFormulaUtil.isShowThousand(property));
						String hidden = "true";
						if (showColumns.containsKey((subName + "." + property.getName()))) {
							hidden = "false";
						}
						column.accumulate("hidden", hidden);
						columns.add(column);
					}
					// A List value is formatted as an array even if the declared type lacks "[]".
					if (o1 instanceof List) {
						type += "[]";
					}
					if(property.isNumber()) {
						o1=coverValues(o1, property);
					}
					Object value = formatValue(o1, type);
					// 增加枚举的文本值
					value=getEnumText(property, value);
					data.accumulate(property.getName(), value);
				}
			}
			datas.add(data);
		}
		json.accumulate("columns", columns);
		json.accumulate("data", datas);
	}

	/*************** 事件联动 添加获取转化源头的数据方法 **************/
	/**
	 * 即翻转数据，如下示例 [ {name:{value:"111"}, {name1:{value:"111"}}, {[{name:{value:"222"}},
	 * {name2:{value:"222"}}]}] 前面为列，第二个为行，这里需要 把列中的数据循环转为行：[{name:{value:"111"},
	 * name2:{value:"222"}},{name1:{value:"111"}}]
	 * 
	 * @param columns
	 * @return
	 */
	public JSONArray transSourceData(JSONArray columns) {
		// Pivots column objects {name, data:[...]} into rows:
		// [{name:"a",data:[1,2]},{name:"b",data:[3,4]}] becomes
		// [{a:{value:1},b:{value:3}},{a:{value:2},b:{value:4}}].
		JSONArray rows = new JSONArray();
		if (!columns.isEmpty()) {
			// 某一列的长度就是行数
			int len = columns.optJSONObject(0).optJSONArray("data").size();
			for (int i = 0; i < len; i++) {
				JSONObject elem = new JSONObject();
				for (int j = 0; j < columns.size(); j++) {
					JSONObject val = new JSONObject();
					JSONObject column = columns.optJSONObject(j);
					if (column != null) {
						Object value = column.optJSONArray("data").opt(i);
						val.put("value", value);
						elem.put(column.optString("name"), val);
					}
				}
				rows.add(elem);
			}
			return rows;
		}
		return rows;
	}

	/**
	 * Replaces each $name$ in the expression with that field's value from one transSourceData row,
	 * e.g. "$docSubject$-$fdNumber$" with only docSubject {value:"A"} gives "A-$fdNumber$".
	 */
	public String transValByExp(JSONObject info, String expression) {
		// 解析出值将值放进去： $field$ => value
		String reg = "\\$([\\w.]*)\\$";
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(expression);
		while (m.find()) {
			// Field names may contain word characters and dots.
			String control = m.group().replaceAll("\\$", "");
			// 取到值替换 取不到保持原样
			if (info.containsKey(control) && info.optJSONObject(control) != null) {
				Object val = info.optJSONObject(control).opt("value");
				// A {id, name} value is replaced by its name and a {value, text} value by its text;
				// any value reaching the cast below must be a String.
				if (val instanceof JSONObject && StringUtil.isNotNull(((JSONObject) val).optString("name"))) {
					val = ((JSONObject) val).optString("name");
				} else if (val instanceof JSONObject && ((JSONObject) val).containsKey("text")) {
					val = ((JSONObject) val).optString("text");
				}
				// 替换$的时候需要去掉\\
				expression = expression.replaceAll("\\$" + control + "\\$", Matcher.quoteReplacement((String) val));
			}
		}
		return expression;
	}
	
	
	/*--------------------------------模板联动数据过滤-----------------------------*/

	/**
	 * 模板联动，模板关联按层级筛选数据
	 * @param list
	 * @param treeNodeId
	 * @param fdHierarchyId
	 * @param mainModelName
	 * @return
	 */
	public List filterData(List list,String treeNodeId,String fdHierarchyId,String mainModelName,String fdConrolId,String fdId) throws Exception {
		// Keeps the records that are selectable under the given tree position for one control, and
		// always leaves out the record whose fdId is given.
		List rtnData = new ArrayList<>();
		// Only when both ids are empty are the top-level records chosen; otherwise fdHierarchyId
		// decides.
		if(StringUtil.isNull(fdHierarchyId) && StringUtil.isNull(treeNodeId)){
			//当前为顶级节点，只有顶级节点的对象可被选择
			for(Object object : list){
				ModelingAppModelMainBase mainModel = (ModelingAppModelMainBase)object;
				if(mainModel.getFdId().equals(fdId)){
					//如果是树节点自己，过滤掉自己
					continue;
				}
				List<ModelingAppModelMainTree> appModelMainTrees = mainModel.getModelingAppModelMainTrees();
				// Records with no tree entries count as top level.
				if(appModelMainTrees.isEmpty() && !rtnData.contains(mainModel)){
					rtnData.add(mainModel);
					continue;
				}
				boolean isAdd = false;
				for(ModelingAppModelMainTree appModelMainTree : appModelMainTrees){
					if(!appModelMainTree.getFdControlId().equals(fdConrolId)){
						continue;
					}
					// A tree entry for this control with no parent marks the record as a root.
					IBaseTreeModel treeModel = appModelMainTree.getFdParent();
					if(treeModel == null){
						if(!rtnData.contains(mainModel)){
							isAdd = true;
							break;
						}
					}
				}
				if(isAdd){
					rtnData.add(mainModel);
				}
			}
		}else{
			for(Object object : list){
				ModelingAppModelMainBase mainModel = (ModelingAppModelMainBase)object;
				if(mainModel.getFdId().equals(fdId)){
					//如果是树节点自己，过滤掉自己
					continue;
				}
				// The expected hierarchy of a direct child is the node's path plus the child id
				// plus "x"; e.g. "a;b" and record c give "xaxbxcx".
				String fdHierarchyIdTemp = fdHierarchyId;
				fdHierarchyIdTemp = formatHierarchyId(fdHierarchyIdTemp);
				fdHierarchyIdTemp += (mainModel.getFdId()+"x");
				List<ModelingAppModelMainTree> appModelMainTrees = mainModel.getModelingAppModelMainTrees();
				for(ModelingAppModelMainTree appModelMainTree : appModelMainTrees){
					// Only an exact hierarchy match for this control qualifies, so deeper
					// descendants are excluded.
					if(appModelMainTree.getFdHierarchyId().equals(fdHierarchyIdTemp) && appModelMainTree.getFdControlId().equals(fdConrolId)){
						if(!rtnData.contains(mainModel)){
							rtnData.add(mainModel);
							break;
						}
					}
				}
			}
		}
		return rtnData;
	}
	
	/**
	 * Normalizes a ";"-separated path to the x-delimited form, e.g. "a;b" becomes "xaxbx"; a value
	 * already starting and ending with "x", or an empty one, is returned unchanged.
	 */
	private String formatHierarchyId(String fdHierarchyId) {
		if (StringUtil.isNull(fdHierarchyId)) {
			return fdHierarchyId;
		}
		if (!(fdHierarchyId.startsWith("x") && fdHierarchyId.endsWith("x"))) {
			fdHierarchyId = "x" + fdHierarchyId.replace(";", "x") + "x";
		}
		return fdHierarchyId;
	}

}
