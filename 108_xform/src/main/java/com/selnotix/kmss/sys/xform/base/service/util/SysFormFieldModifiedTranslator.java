/*
 * Turns one field change record from a form change log into a display object whose "title" is text
 * for the user. A record has a "before" and an "after" property set. New and deleted fields get
 * one templated title line. Updated fields get a fixed title plus a "data" list that compares the
 * two property sets key by key.
 */
package com.selnotix.kmss.sys.xform.base.service.util;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysFormFieldModifiedTranslator {

    private static Log logger = LogFactory.getLog(SysFormFieldModifiedTranslator.class);

    private static final String NEW_FIELD_TXT = "新增字段:label,类型为:type";

    private static final String DEL_FIELD_TXT = "删除字段:label,类型为:type";

    /**
     * Picks the property set by modifiedType: "after" for a new field, "before" for a deleted one,
     * and both for an update. A null modifiedType throws NullPointerException from the string
     * switch.
     */
    public JSONObject translator(JSONObject fdChangeLog, String modifiedType) {
        JSONObject describe = null;
        switch (modifiedType) {
            case SysFormLogConstant.MODIFIED_TYPE_NEW:
                describe = dealFieldText(NEW_FIELD_TXT, fdChangeLog.getJSONObject("after"));
                return describe;
            case SysFormLogConstant.MODIFIED_TYPE_DEL:
                describe = dealFieldText(DEL_FIELD_TXT, fdChangeLog.getJSONObject("before"));
                return describe;
            case SysFormLogConstant.MODIFIED_TYPE_UPDATE:
                describe = buildUpdateFieldText(fdChangeLog);
                return describe;
        }

        // Any type other than the three constants falls through to here, so the caller gets null.
        logger.error("字段更改记录解析出错 : json:" + fdChangeLog.toString());
        return describe;
    }

    /**
     * Replacing ":label" and ":type" also removes the colons, so label "Name" with type "text"
     * gives "新增字段Name,类型为text".
     */
    private JSONObject dealFieldText(String txt, JSONObject property) {
        // "type" wins over "businessType". If neither key is present, a fixed placeholder text
        // fills the type slot.
        if (property.containsKey("type")) {
            txt = txt.replace(":label", property.getString("label")).replace(":type",
                    property.getString("type"));
        } else if (property.containsKey("businessType")) {
            txt = txt.replace(":label", property.getString("label")).replace(":type",
                    property.getString("businessType"));
        } else {
            txt = txt.replace(":label", property.getString("label")).replace(":type",
                    "未解析");
        }

        JSONObject describeJson = new JSONObject();
        describeJson.put("title", txt);

        return describeJson;
    }

    private JSONObject buildUpdateFieldText(JSONObject fdChangeLog) {
        JSONObject describeJson = new JSONObject();
        describeJson.put("title", "字段内容有更新");

        List<SysFormModifiedTranslate> modifiedTranslateList = getModifiedList(fdChangeLog);
        describeJson.put("data", modifiedTranslateList);

        return describeJson;

    }
    /**
     * Keys only in "before" are tagged "2", keys only in "after" are tagged "0", and changed keys
     * are tagged "1" with both values. These tags match the codes in SysFormLogConstant.
     */
    private List getModifiedList(JSONObject fdChangeLog) {
        JSONObject oldProperty = fdChangeLog.getJSONObject("before");
        JSONObject newProperty = fdChangeLog.getJSONObject("after");
        List<SysFormModifiedTranslate> modifiedTranslateList = new ArrayList<>();
        // Walks the keys of "before" first, so removed and changed entries come before added ones
        // in the list.
        for(Object key : oldProperty.keySet()) {
            if(newProperty.containsKey(key)) {
                String newValue = newProperty.getString((String)key);
                String oldValue = oldProperty.getString((String)key);
                // Values are compared as strings, so two values with the same string form count as
                // unchanged and are left out.
                if(newValue.equals(oldValue)) {
                    continue;
                }else {
                    SysFormModifiedTranslate modifiedTranslate = new SysFormModifiedTranslate((String)key,
                            "1",oldValue,newValue);
                    modifiedTranslateList.add(modifiedTranslate);
                }
            }else {
                SysFormModifiedTranslate modifiedTranslate = new SysFormModifiedTranslate((String)key,
                        "2");
                modifiedTranslateList.add(modifiedTranslate);
            }
        }


        // Only keys missing from "before" are added here, so no key is reported twice.
        for(Object key : newProperty.keySet()) {
            if(! oldProperty.containsKey(key)) {
                SysFormModifiedTranslate modifiedTranslate = new SysFormModifiedTranslate((String)key,
                        "0");
                modifiedTranslateList.add(modifiedTranslate);
            }
        }


        return modifiedTranslateList;
    }


}
