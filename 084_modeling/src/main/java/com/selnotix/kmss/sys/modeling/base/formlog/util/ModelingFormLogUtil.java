/*
 * Builds field-level change records for a modeling form by comparing two snapshots of its field
 * definitions, each a map from field key to a JSON object of that field's properties. One snapshot
 * source is an XML template: getPropertyMap walks its property elements, recursing into detail
 * tables, and keys child fields as "parent.child". The other is designer HTML: getFromValues reads
 * each tag's fd_values JSON and renames its id through an optional field map. createChangeLog
 * diffs two such maps and attaches one ModelingFieldModifiedLog per added, deleted or changed
 * field, each carrying a before/after JSON plus a description from
 * ModelingFieldModifiedTranslator.
 */
package com.selnotix.kmss.sys.modeling.base.formlog.util;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldModifiedLog;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFormModifiedLog;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseIterator;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseUtils;
import com.selnotix.kmss.util.StringUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.util.HtmlUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ModelingFormLogUtil {
	
	private static Logger logger = LoggerFactory.getLogger(ModelingFormLogUtil.class);
	
	/**
	 * Mutates and returns the same form log passed in; its modified-log list is replaced, not
	 * appended to.
	 */
	public static ModelingFormModifiedLog createChangeLog(ModelingFormModifiedLog modelingFormModifiedLog,
			Map<String, JSONObject> newPropertyMap, Map<String, JSONObject> beforePropertyMap){
		List<ModelingFieldModifiedLog> fieldModifiedLogs = new ArrayList<>();
		
		//同时存在3种情况，字段修改、字段删除与字段增加
		for(Map.Entry<String, JSONObject> entry : beforePropertyMap.entrySet()) {
			String key = entry.getKey();
			if(newPropertyMap.containsKey(key)) {
				JSONObject newP = newPropertyMap.get(key);
				JSONObject oldP = entry.getValue();
				if(!newP.equals(oldP)) {
					//字段修改
					ModelingFieldModifiedLog fieldModifiedItem = createFieldModified(modelingFormModifiedLog, newP, oldP);
					fieldModifiedLogs.add(fieldModifiedItem);
				}
			}else {
				//删除
				ModelingFieldModifiedLog fieldModifiedItem = createFieldModified(modelingFormModifiedLog, null, entry.getValue());
				fieldModifiedLogs.add(fieldModifiedItem);
			}
		}
		
		//找出新表单中新增的字段
		for(Map.Entry<String, JSONObject> entry : newPropertyMap.entrySet()) {
			//存在则不处理
			if(!beforePropertyMap.containsKey(entry.getKey())) {
				ModelingFieldModifiedLog fieldModifiedItem = createFieldModified(modelingFormModifiedLog, entry.getValue(), null);
				fieldModifiedLogs.add(fieldModifiedItem);
			}
		}
		modelingFormModifiedLog.setModifiedLogs(fieldModifiedLogs);
		return modelingFormModifiedLog;
	}

	/**
	 * 创建字段记录
	 */
	private static ModelingFieldModifiedLog createFieldModified(ModelingFormModifiedLog formLog, JSONObject newProperty, JSONObject oldProperty) {
		// Returns null when both snapshots are absent, so no record is built.
		if(newProperty == null && oldProperty == null) {
			return null;
		}
		ModelingFieldModifiedLog fieldModifiedLog = new ModelingFieldModifiedLog();
		
		String modifiedType = null;
		String fieldId = "";
		String parentKey = null;
		// Type codes: old only gives "2" (deleted), new only gives "0" (added), both give "1"
		// because the old branch has already set a non-null value before the new branch runs.
		if(oldProperty != null) {
			setOrgFieldProperty(fieldModifiedLog, oldProperty);
			modifiedType = "2";
			// The field id is the "name" property, falling back to "id" when name is empty.
			fieldId = oldProperty.getString("name");
			if(StringUtil.isNull(fieldId)) {
				if(oldProperty.containsKey("id")) {
					fieldId = oldProperty.getString("id");
				}
			}
			
			if(oldProperty.containsKey("main_key")) {
				parentKey = oldProperty.getString("main_key");
			}
		}
		
		// When both snapshots exist, the new one's id and main_key overwrite the old ones, while
		// the original label and type stay in the Org fields.
		if(newProperty != null) {
			setNewFieldProperty(fieldModifiedLog, newProperty);
			modifiedType = modifiedType == null ? "0" : "1";
			fieldId = newProperty.getString("name");
			if(StringUtil.isNull(fieldId)) {
				if(newProperty.containsKey("id")) {
					fieldId = newProperty.getString("id");
				}
			}
			if(newProperty.containsKey("main_key")) {
				parentKey = newProperty.getString("main_key");
			}
		}
	
		fieldModifiedLog.setFdModifiedType(modifiedType);
		//记录字段Id - 根Id：处于父字段中的子字段
		if(fieldId.indexOf(".") > 0) {
			String[] ids = fieldId.split("\\.");
			fieldModifiedLog.setFdFieldParentId(ids[0]);
		}else if(StringUtil.isNotNull(parentKey)){
			fieldId = parentKey + "." + fieldId;
			fieldModifiedLog.setFdFieldParentId(parentKey);
		}
		fieldModifiedLog.setFdFieldId(fieldId);

		//创建变化日志
		JSONObject fdChangeLog = new JSONObject();
		// A missing side is stored as null, so the translator can tell additions and deletions
		// apart from the JSON as well as from modifiedType.
		fdChangeLog.put("before", oldProperty);
		fdChangeLog.put("after", newProperty);
		//存储描述
		ModelingFieldModifiedTranslator translator = new ModelingFieldModifiedTranslator();
		JSONObject describe = translator.translator(fdChangeLog, modifiedType);
		// A failed translation is only logged with the form's main id, and the record is still
		// saved with a null description.
		if(describe == null) {
			logger.error("表单更改日志解析出错 formlog:"+formLog.getModelMain().getFdId());
		}
		fdChangeLog.put("describe" , describe);
		fieldModifiedLog.setFdChangeLog(fdChangeLog.toString());
		return fieldModifiedLog;
		
	}
	
	/**
	 * 保存原字段基本属性
	 */
	private static void setOrgFieldProperty(ModelingFieldModifiedLog flog, JSONObject op) {
		if(op.containsKey("label")) {
			flog.setFdOrgFieldLabel(op.getString("label"));
		}
		if(op.containsKey("type")) {
			flog.setFdOrgFieldType(op.getString("type"));
		}
		if(op.containsKey("businessType")) {
			flog.setFdOrgBusinessType(op.getString("businessType"));
		}
		//标题图片
		if(op.containsKey("imgName")) {
			flog.setFdOrgFieldLabel("标题图片:"+op.getString("imgName"));
		}
	}
	
	/**
	 * 保存新字段基本属性
	 */
	private static void setNewFieldProperty(ModelingFieldModifiedLog flog, JSONObject np) {
		if(np.containsKey("label")) {
			flog.setFdFieldLabel(np.getString("label"));
		}
		if(np.containsKey("type")) {
			flog.setFdFieldType(np.getString("type"));
		}
		if(np.containsKey("businessType")) {
			flog.setFdBusinessType(np.getString("businessType"));
		}
		if(np.containsKey("imgName")) {
			flog.setFdFieldLabel("标题图片:"+np.getString("imgName"));
		}
	}
	
	/**
	 * 根据字段格式解析模板
	 */
	public static Map<String, JSONObject> getPropertyMap(String xml) throws DocumentException{
		// Null or empty XML yields an empty map without parsing.
		Map<String, JSONObject> map = new HashMap<>();
		if(StringUtil.isNotNull(xml)) {
			//禁止解析外部实体
			SAXReader reader = new SAXReader();
			// If the parser rejects any of these features, a warning is logged and parsing goes
			// ahead with the parser's defaults.
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (SAXException e) {
				logger.warn("XML解析器不支持关闭外部实体", e);
			}
			Document doc = reader.read(new InputSource(new StringReader(xml)));
			Element rootElt = doc.getRootElement();
			getPropertyMap(map, rootElt);
		}
        return map;
	}
	

	/**
	 * Collects top-level simple, element, attachment and detail-table properties into one map; a
	 * later entry with the same key overwrites an earlier one.
	 */
	public static void getPropertyMap(Map<String, JSONObject> map, Element rootElt) throws DocumentException{
        //单文本元素
        Iterator iterSimple = rootElt.elementIterator("extendSimpleProperty");
        setMapData(map, iterSimple);
        
        //单独控件元素
        Iterator iterElement = rootElt.elementIterator("extendElementProperty");
        setMapData(map, iterElement);
        
        //是一个附件类型
        Iterator iterAttachment = rootElt.elementIterator("attachmentProperty");
        setMapData(map, iterAttachment);
        
        //是一个明细表
        Iterator iterSubTable = rootElt.elementIterator("extendSubTableProperty");
        
        setMapData(map, iterSubTable);
	}
	
	private static void setMapData(Map<String, JSONObject> map, Iterator iter) {
        setMapData(map, iter, null);
	}
	
	/**
	 * Each element's attributes are copied as strings into one JSON object, and main_key records
	 * the enclosing detail table, null at top level.
	 */
	private static void setMapData(Map<String, JSONObject> map, Iterator iter, String main_key) {
        while (iter.hasNext()) {
            Element recordEle = (Element) iter.next();
            List attrList = recordEle.attributes();
            
            String key = null;
            JSONObject json = new JSONObject();
            json.put("main_key", main_key);
            for (int i = 0; i < attrList.size(); i++) {
                Attribute item = (Attribute) attrList.get(i);
                String name = item.getName();
                String value = item.getValue();
                json.put(name, value);
                //单文本每条数据字段的唯一标识为name
                if("name".equals(name)) {
                	key = item.getValue();
                }
            }
            
            // Elements without a name attribute are not stored, and their children are then
            // processed with a null main_key, so they are keyed without a prefix.
            if(key != null) {
            	if(StringUtil.isNotNull(main_key)) {
            		key = main_key + "." +key;
            	}
            	map.put(key, json);
            }
            // Recursion only looks for simple, element and attachment children, so a table named
            // "detail" with a child "amount" stores "detail.amount" with main_key "detail".
            Iterator subIterEntity = recordEle.elementIterator("extendSimpleProperty");
            setMapData(map, subIterEntity, key);
            
            //单独控件元素
            Iterator subIterElement = recordEle.elementIterator("extendElementProperty");
            setMapData(map, subIterElement, key);
            
            //是一个附件类型
            Iterator subIterAttachment = recordEle.elementIterator("attachmentProperty");
            setMapData(map, subIterAttachment, key);
        }
	}
	
	/**
	 * fieldsIds is optional; without it ids are kept as written in the HTML. Empty HTML yields an
	 * empty map.
	 */
	public static Map<String, JSONObject> getFromValues(String designerHtml, Map<String, JSONObject> fieldsIds) {
		Map<String, JSONObject> valuesMap = new HashMap<String, JSONObject>();
		if(StringUtil.isNull(designerHtml)){
			return valuesMap;
		}
		
		Lexer lexer = ParseUtils.newLexer(designerHtml);
		ParseIterator iterator = new ParseIterator(lexer);
		while(iterator.hasNext()){
			ParseElement elem = iterator.nextNode();
			Node node = elem.getNode();
			// Only tags carrying a non-empty fd_values attribute contribute, and only if the
			// parsed JSON has an "id".
			if(node instanceof TagNode){
				TagNode tagNode = (TagNode) node;
				String flagType = tagNode
						.getAttribute("fd_type");
				String businessType = tagNode.getAttribute("businesstype");
				String values = tagNode
						.getAttribute("fd_values");
				if (StringUtil.isNotNull(values)) {
					//&#13;&#10;、&#10;将回车符转为“<br>”
					values = values.replaceAll("&#13;&#10;", HtmlUtils.htmlEscape("<br>"))
							.replaceAll("&#10;", HtmlUtils.htmlEscape("<br>"));
					values = HtmlUtils.htmlUnescape(values);
					// The value is parsed with json-lib and then re-read into a fastjson object so
					// it matches the map's value type.
					net.sf.json.JSONObject valueJsonObject = net.sf.json.JSONObject
							.fromObject(values);
					//转为：com.alibaba.fastjson.JSONObject
					com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject
							.parseObject(valueJsonObject.toString());
					if (jsonObject.containsKey("id")) {
						//type已设置则不处理，如多文本设置上的类型
						if(!jsonObject.containsKey("type")) {
							jsonObject.put("type", flagType);
						}
						//未设置业务类型时，用标签上的businesstype补充
						if(!jsonObject.containsKey("businessType")) {
							if(businessType != null)
								jsonObject.put("businessType", businessType);
						}
						// A text label with no label uses its content as the label, so the change
						// log has readable text.
						if("textLabel".equals(flagType) && !jsonObject.containsKey("label") && jsonObject.containsKey("content")) {
							jsonObject.put("label",  jsonObject.get("content"));
						}
						String id = jsonObject.getString("id");
						//将实际的字段名称放进去
						if(fieldsIds != null && fieldsIds.containsKey(id)) {
							JSONObject fieldInfo = fieldsIds.get(id);
							jsonObject.put("id", fieldInfo.getString("name"));
							if(fieldInfo.containsKey("businessType")) {
								jsonObject.put("businessType", fieldInfo.getString("businessType"));
							}
							
							if(!jsonObject.containsKey("main_key") 
									&& fieldInfo.containsKey("main_key")) {
								jsonObject.put("main_key", fieldInfo.getString("main_key"));
							}
							
							// A map control is logged through five companion fields keyed by id
							// plus a suffix; the stored objects from fieldsIds are marked with
							// businessType "map" in place and added under their original keys.
							if("map".equals(flagType)) {
								//如果是地图类型，需要处理其他字段
								JSONObject coordinate = fieldsIds.get(id+"Coordinate");
								coordinate.put("businessType", flagType);
								valuesMap.put(id+"Coordinate", coordinate);
								JSONObject detail = fieldsIds.get(id+"Detail");
								detail.put("businessType", flagType);
								valuesMap.put(id+"Detail", detail);
								JSONObject province = fieldsIds.get(id+"Province");
								province.put("businessType", flagType);
								valuesMap.put(id+"Province", province);
								JSONObject city = fieldsIds.get(id+"City");
								city.put("businessType", flagType);
								valuesMap.put(id+"City", city);
								JSONObject district = fieldsIds.get(id+"District");
								district.put("businessType", flagType);
								valuesMap.put(id+"District", district);
							}else if(fieldsIds.containsKey(id+"_text")) {
								//如果存在"_text"字段，则获取_text字段信息
								valuesMap.put(id+"_text", fieldsIds.get(id+"_text"));
							}
						}
						// The entry is keyed by the id after any rename, so two tags resolving to
						// the same name leave only the later one.
						valuesMap.put(jsonObject.getString("id"), jsonObject);
					}
				}
			}
		}
		return valuesMap;
	}

		
	
}
