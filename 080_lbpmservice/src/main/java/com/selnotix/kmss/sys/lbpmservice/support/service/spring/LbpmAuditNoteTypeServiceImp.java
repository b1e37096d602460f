/*
 * Manages audit note types and serves them in several shapes. add fills in a missing creator and
 * creation time before persisting. findAuditNoteTypeList loads only available types and feeds
 * every JSON builder here. queryAllAuditNodeType lists built-in enum types ahead of the custom
 * ones. querySettingInfoAndAuditNodeType includes the custom list only when a business switch
 * plugin turns it on. getNodeTypeTextByVal maps a stored value back to its label, telling built-in
 * codes from custom ids by length.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.lbpmext.businessauth.util.LbpmExtBusinessPluginUtil;
import com.selnotix.kmss.sys.lbpmext.configBusiness.extInterface.IBusinessSwitchConfig;
import com.selnotix.kmss.sys.lbpmservice.support.enums.LbpmAuditNoteTypeStaticType;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNoteType;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmAuditNoteTypeService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LbpmAuditNoteTypeServiceImp extends BaseServiceImp implements ILbpmAuditNoteTypeService {

    @Override
    public String add(IBaseModel modelObj) throws Exception {
    	// Only missing values are filled; a creator or time already set by the caller is kept
    	// before the base add persists the model.
    	LbpmAuditNoteType lbpmAuditNoteType=(LbpmAuditNoteType) modelObj;
        if(lbpmAuditNoteType.getDocCreator() == null) {
            lbpmAuditNoteType.setDocCreator(UserUtil.getUser());
        }
        if(lbpmAuditNoteType.getDocCreateTime() == null) {
            lbpmAuditNoteType.setDocCreateTime(new Date());
        }
        return super.add(modelObj);
    }

    
    @Override
    public List<LbpmAuditNoteType> findAuditNoteTypeList() throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        // Types whose fdIsAvailable is false are excluded from every list this service builds.
        hqlInfo.setWhereBlock("lbpmAuditNoteType.fdIsAvailable = :fdIsAvailable");
        hqlInfo.setParameter("fdIsAvailable", Boolean.TRUE);
        List<LbpmAuditNoteType> lbpmAuditNoteTypes =  findList(hqlInfo);
        // An empty list is returned instead of null, so callers can iterate without a check.
        if(lbpmAuditNoteTypes == null) {
            lbpmAuditNoteTypes = new ArrayList<>();
        }
        return lbpmAuditNoteTypes;
    }
    
    @Override
    public JSONArray queryAuditNodeType() throws Exception {
        JSONArray jsonArray = new JSONArray();
        List<LbpmAuditNoteType> lbpmAuditNoteTypes = findAuditNoteTypeList();
        for (LbpmAuditNoteType lbpmAuditNoteType: lbpmAuditNoteTypes) {
            JSONObject jsonObject = new JSONObject();
            // For id "abc" the name becomes "audit_type_abc"; text holds the display name and
            // value holds the raw id.
            jsonObject.put("name", "audit_type_" + lbpmAuditNoteType.getFdId());
            jsonObject.put("text", lbpmAuditNoteType.getFdName());
            jsonObject.put("value", lbpmAuditNoteType.getFdId());
            jsonArray.add(jsonObject);
        }
        return jsonArray;
    }
    
    @Override
    public JSONObject querySettingInfoAndAuditNodeType() throws Exception {
        JSONObject resObj = new JSONObject();
        JSONArray AuditNodeTypes = new JSONArray();
        // 是否启用处理意见类型
        Map<String, String> attrMap = new HashMap<>();
        // The plugin is looked up by extItemKey "imissiveLbpmSwitch". When none is found, the flag
        // stays false and the type list stays empty.
        attrMap.put("extItemKey", "imissiveLbpmSwitch");
        IExtension extension = LbpmExtBusinessPluginUtil.getBusinessSettingInfoPlugin(attrMap);
        Boolean isOpinionTypeEnabled = false;
        if (extension != null) {
            String providerBeanName = Plugin.getParamValueString(extension, "provider");
            // The plugin's "provider" parameter names a Spring bean that must implement
            // IBusinessSwitchConfig.
            IBusinessSwitchConfig businessSwitchConfig = (IBusinessSwitchConfig) SpringBeanUtil.getBean(providerBeanName);
            isOpinionTypeEnabled = businessSwitchConfig.isOpinionTypeEnabled();
        }
        if (isOpinionTypeEnabled) {
            AuditNodeTypes = queryAuditNodeType();
        }
        // Both keys are always present; AuditNodeTypes is an empty array when the switch is off.
        resObj.put("isOpinionTypeEnabled", isOpinionTypeEnabled);
        resObj.put("AuditNodeTypes", AuditNodeTypes);
        return resObj;
    }

    
    @Override
    public JSONArray queryAllAuditNodeType() throws Exception {
        // This variant uses "key" and "val" as field names.
        return queryAllAuditNodeType("key","val");
    }

    @Override
    public JSONArray queryAllAuditNodeType(String keyName,String valueName) throws Exception {
        // A null or empty name falls back to "text" or "value", the same names queryAuditNodeType
        // uses.
        if(StringUtil.isNull(keyName)){
            keyName = "text";
        }
        if(StringUtil.isNull(valueName)){
            valueName = "value";
        }
        JSONArray jsonArray = new JSONArray();

        // Built-in entries come first in enum declaration order, followed by the available custom
        // types.
        LbpmAuditNoteTypeStaticType[] staticTypes = LbpmAuditNoteTypeStaticType.class.getEnumConstants();
        for(LbpmAuditNoteTypeStaticType type: staticTypes) {
            JSONObject staticTypeObj = new JSONObject();
            String resourceKey = type.getResourceKey();
            String[] resourceKeyArray = resourceKey.split(":");

            staticTypeObj.put(keyName,ResourceUtil.getString(resourceKeyArray[1], resourceKeyArray[0]));
            staticTypeObj.put(valueName, type.getCode());
            jsonArray.add(staticTypeObj);
        }
        
        List<LbpmAuditNoteType> lbpmAuditNoteTypes = findAuditNoteTypeList();
        for (LbpmAuditNoteType lbpmAuditNoteType: lbpmAuditNoteTypes) {
            JSONObject typeObj = new JSONObject();
            typeObj.put(keyName, lbpmAuditNoteType.getFdName());
            typeObj.put(valueName, lbpmAuditNoteType.getFdId());
            jsonArray.add(typeObj);
        }
        return jsonArray;
    }

    @Override
    public String getNodeTypeTextByVal(String value) throws Exception {
        // Returns "" for a null or empty value, and for a one-character value that matches no enum
        // code.
        String text = "";
        if(StringUtil.isNotNull(value)){
            // Values of at most one character are treated as built-in enum codes; longer values
            // are treated as custom type primary keys. For example, "1" is looked up in the enum,
            // while a longer id goes to findByPrimaryKey.
            if(value.length() <=1 ){
                LbpmAuditNoteTypeStaticType[] staticTypes = LbpmAuditNoteTypeStaticType.class.getEnumConstants();
                for(LbpmAuditNoteTypeStaticType type: staticTypes) {
                    if(type.getCode().equals(value)){
                        String resourceKey = type.getResourceKey();
                        String[] resourceKeyArray = resourceKey.split(":");
                        text = ResourceUtil.getString(resourceKeyArray[1], resourceKeyArray[0]);
                        break;
                    }
                }
            }else{
            	LbpmAuditNoteType lbpmAuditNoteType=(LbpmAuditNoteType) findByPrimaryKey(value);
                text = lbpmAuditNoteType.getFdName();
            }
            
        }
        return text;
    }
}
