/*
 * Turns a field's before/after change record into a JSON description, with the branch chosen by
 * the ModelingFormLogConstant codes "0" (new), "1" (update) and "2" (delete). New and deleted
 * fields get a one-line "title" filled from a template using the after or before object. Updates
 * get a fixed title plus a "data" list of ModifiedTranslate entries from a key-by-key diff. An
 * unknown code, a null type or a thrown exception is logged and yields null.
 */
package com.selnotix.kmss.sys.modeling.base.formlog.util;

import static com.selnotix.kmss.sys.modeling.base.formlog.util.ModelingFormLogConstant.MODIFIED_TYPE_DEL;
import static com.selnotix.kmss.sys.modeling.base.formlog.util.ModelingFormLogConstant.MODIFIED_TYPE_NEW;
import static com.selnotix.kmss.sys.modeling.base.formlog.util.ModelingFormLogConstant.MODIFIED_TYPE_UPDATE;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingFieldModifiedTranslator {

	private static Logger logger = LoggerFactory.getLogger(ModelingFieldModifiedTranslator.class);
	/**
	 * The colon belongs to the ":label" and ":type" placeholders and is replaced along with the
	 * word, so label Name and type text give 新增字段Name,类型为text.
	 */
	private static final String NEW_FIELD_TXT = "新增字段:label,类型为:type";
	private static final String DEL_FIELD_TXT = "删除字段:label,类型为:type";

	/**
	 * 描述的结构为；
	 * {title:'字段内容有更新',data:[...]}
	 * @param fdChangeLog 记录字段修改前和修改后的对象数据{before:{},after:{}}
	 * @param modifiedType 修改行为:1修改    0新增  2删除
	 * @return
	 */
	public JSONObject translator(JSONObject fdChangeLog,String modifiedType){
		if(fdChangeLog == null ){
			return null;
		}
		JSONObject describe = null;
		try {
			// A null modifiedType makes the String switch throw a NullPointerException, which the
			// catch below logs before null is returned.
			switch (modifiedType) {
				case MODIFIED_TYPE_NEW:
					describe = dealFieldText(NEW_FIELD_TXT, fdChangeLog.getJSONObject("after"));
					break;
				case MODIFIED_TYPE_UPDATE:
					describe = buildUpdateFieldText(fdChangeLog);
					break;
				case MODIFIED_TYPE_DEL:
					describe = dealFieldText(DEL_FIELD_TXT, fdChangeLog.getJSONObject("before"));
					break;
				default:
					logger.error("字段更改记录解析出错 : json:" + fdChangeLog.toString());
			}
		}catch (Exception e){
			// This also covers a missing before/after object, which reaches dealFieldText as null
			// and fails there.
			logger.warn("字段更改记录解析出错 : json::"+fdChangeLog.toString());
		}


		return describe;
	}



	private JSONObject dealFieldText(String txt, JSONObject property) {
		String label = property.getString("label");
		// When an image name is present, it replaces the label, using a title-image prefix.
		if(property.containsKey("imgName")){
			label ="标题图片:"+property.getString("imgName");
		}
		// The type text comes from "type" first, then "businessType", and otherwise the fixed
		// placeholder 未解析.
		if(property.containsKey("type")){
			txt = txt.replace(":label",label)
					.replace(":type",property.getString("type"));
		}else if(property.containsKey("businessType")){
			txt = txt.replace(":label",label)
					.replace(":type",property.getString("businessType"));
		}else{
			txt = txt.replace(":label",label)
					.replace(":type","未解析");
		}
		JSONObject describeJson = new JSONObject();
		describeJson.put("title",txt);
		return describeJson;
	}

	private JSONObject buildUpdateFieldText(JSONObject fdChangeLog) {
		JSONObject describeJson = new JSONObject();
		describeJson.put("title","字段内容有更新");
		List<ModifiedTranslate> modifiedTranslateList = getModifiedList(fdChangeLog);
		describeJson.put("data",modifiedTranslateList);
		return describeJson;
	}

	/**
	 * Example: before {a:1,b:2} and after {a:3,c:4} yield a updated 1→3, b deleted, and c new with
	 * value 4; fastjson's getString turns each value into a string before comparison.
	 */
	private List getModifiedList(JSONObject fdChangeLog) {
		JSONObject oldProperty = fdChangeLog.getJSONObject("before");
		JSONObject newProperty = fdChangeLog.getJSONObject("after");
		List<ModifiedTranslate> modifiedTranslateList = new ArrayList<>(); 
		for (Object key : oldProperty.keySet()) {
			if (newProperty.containsKey(key)) {
				// 前后都存在的配置，比较值是否变化
				String newValue = newProperty.getString((String) key);
				String oldValue = oldProperty.getString((String) key);
				// A key whose new value is null produces no entry, even if it had an old value.
				if(newValue != null && !newValue.equals(oldValue)) {
					ModifiedTranslate modifiedTranslate = new ModifiedTranslate((String) key, MODIFIED_TYPE_UPDATE,oldValue,newValue);
					modifiedTranslateList.add(modifiedTranslate);
				}
			} else {
				// 后续配置已删除
				ModifiedTranslate modifiedTranslate = new ModifiedTranslate((String) key, MODIFIED_TYPE_DEL);
				modifiedTranslateList.add(modifiedTranslate);
			}
		}

		for (Object key : newProperty.keySet()) {
			if (!oldProperty.containsKey(key)) {
				// 新增的配置
				String newValue = newProperty.getString((String) key);
				ModifiedTranslate modifiedTranslate = new ModifiedTranslate((String) key, MODIFIED_TYPE_NEW);
				// The new value is attached only when it is non-blank; otherwise the entry records
				// just the key and the new type.
				if(StringUtil.isNotNull(newValue)) {
					modifiedTranslate.setNewVal(newValue);
				}
				modifiedTranslateList.add(modifiedTranslate);
			}
		}
		return modifiedTranslateList;
	}

}
