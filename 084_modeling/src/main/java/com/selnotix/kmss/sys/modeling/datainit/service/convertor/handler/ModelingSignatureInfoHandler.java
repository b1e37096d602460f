/*
 * Reconciles the license signatures (cd keys) of imported applications. If the runtime carries
 * signature JSON, each application listed in it is matched against appMap, which holds ids already
 * present in this system and their strategies, and against idReplace, which links ids to copies.
 * Without signature JSON, the imported ModelingApplication models are walked instead. Strategy 0,
 * or an unmatched id, gives the application a fresh or verified cd key; strategy 1 tags an
 * existing key with extendApplicationId; any other value leaves it alone. Every change is saved
 * through the application DAO and copied to the ModelingCdKeyMapping row, and setSelfBuildFlag
 * runs last over all imported applications.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor.handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.sys.modeling.common.model.ModelingCdKeyMapping;
import com.selnotix.kmss.sys.modeling.common.service.IModelingCdKeyMappingService;
import com.selnotix.kmss.sys.modeling.common.util.ModelingCdKeyUtil;
import com.selnotix.kmss.sys.modeling.common.util.ModelingLicenseUtil;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.model.ProcessRuntime;
import com.selnotix.kmss.sys.modeling.datainit.util.ValueSetMap;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingSignatureInfoHandler {
    
    private static final Logger logger = LoggerFactory.getLogger(ModelingSignatureInfoHandler.class);
    /**
     * 签名信息处理
     * @param processRuntime
     */
    public static void setSignatureInfo(ProcessRuntime processRuntime) throws Exception {
        // A blank signature string counts as no signature. setSelfBuildFlag runs after either
        // branch, so it sees the cd keys those branches have just written.
        String signatureInfo = processRuntime.getSignatureInfo();
        if (StringUtil.isNotNull(signatureInfo)) {
            handleWithSignature(processRuntime, signatureInfo);
        }else {
            handleWithNoSignature(processRuntime);
        }
        //设置自建应用标识
        setSelfBuildFlag(processRuntime);
    }

    /**
     * 无签名信息情况下，非应用导入，处理自签名
     * @param processRuntime
     * @throws Exception 
     */
    private static void handleWithNoSignature(ProcessRuntime processRuntime) throws Exception {
        ImportContext importContext = null;
        ModelingApplication modelingApplication = null;
        String cdKey = null;
        IModelingApplicationService modelingApplicationService =  (IModelingApplicationService) SpringBeanUtil.getBean("modelingApplicationService");
        String sourceFdAppId = null;
        Map<String,Map<String,String>> appMap = processRuntime.getAppMap();
        ValueSetMap<String, String> idReplaceMap = processRuntime.getIdReplace();
        for (int i = 0; i < processRuntime.getImportContexts().size(); i++) {
            importContext = processRuntime.getImportContexts().get(i);
            // Only application models are handled, and contexts with strategy 2 are skipped here
            // entirely, so such an application's key is left unchanged until setSelfBuildFlag.
            if (ModelingApplication.class.getName().equals(importContext.getJson().optString("modelClass")) && 2 != importContext.getStrategy()) {
                //签名导入模式
                modelingApplication = (ModelingApplication) importContext.getModel();
                Integer type = null;
                // The strategy is taken from appMap directly when the model's id is present there.
                // If the id is a value in idReplace instead, its key is found and that key's
                // appMap entry is used.
                if (appMap.containsKey(modelingApplication.getFdId())) {
                    //数据为当前系统数据，根据数据策略需要对应处理
                    type = getStrategy(appMap, modelingApplication.getFdId());
                }else if (idReplaceMap.containsValue(modelingApplication.getFdId())) {
                    //数据为拷贝数据，根据数据策略需要对应处理
                    sourceFdAppId = getSourceFdAppId(importContext,modelingApplication.getFdId());
                    if (appMap.containsKey(sourceFdAppId)) {
                        type = getStrategy(appMap, sourceFdAppId);
                    }
                }else {
                    //新建数据
                    type = 0;
                }
                switch (type) {
                    //新建数据或者忽略冲突，后续需要生成自签名
                    //忽略冲突，生成新的应用
                    case 0:
                        JSONObject applicationInfo = new JSONObject();
                        applicationInfo.put("shareMode", 0);
                        applicationInfo.put("commodityId", "-1");
                        applicationInfo.put("contributingCustomerId", "-1");
                        applicationInfo.put("contributingCustomerSignature", "-1");
                        // Builds a self-signed key for this application from fixed placeholder
                        // fields and shareMode 0.
                        cdKey = ModelingCdKeyUtil.buildCdKey(modelingApplication.getFdId(), applicationInfo, true);
                        modelingApplication.setFdCdKey(cdKey);
                        modelingApplicationService.getBaseDao().update(modelingApplication);
                        //应用签名关系更新
                        updateCdKeyMapping(modelingApplication);
                        break;
                    //更新数据，则把当前系统中已存在的冲突应用附上拓展标识
                    case 1:
                        // Passes the id found in idReplace for this model.
                        // updateSignatureToApplication_1 looks it up in idReplace again to load
                        // the application.
                        sourceFdAppId = getSourceFdAppId(importContext, modelingApplication.getFdId());
                        updateSignatureToApplication_1(processRuntime, sourceFdAppId);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Reads the strategy string for an application id, treating a blank value as 0. For example,
     * {strategy:"1"} gives 1, while text that is not numeric makes parseInt throw
     * NumberFormatException.
     */
    private static Integer getStrategy(Map<String, Map<String, String>> appMap,String appId) {
        Integer type = null;
        Map<String,String> strategyMap = appMap.get(appId);
        String strategy = strategyMap.get("strategy");
        if (StringUtil.isNull(strategy)) {
            type = 0;
        }else {
            type = Integer.parseInt(strategy);
        }
        return type;
    }

    /**
     * Reverse lookup over idReplace by linear scan. It returns the first key whose value equals
     * appId, or null when no entry matches.
     */
    private static String getSourceFdAppId(ImportContext importContext, String appId) {
        String sourceFdAppId = null;
        ValueSetMap<String, String> idReplace = importContext.getProcessRuntime().getIdReplace();
        for (Map.Entry<String, String> entry : idReplace.entrySet()) {
            if (appId.equals(entry.getValue())) {
                sourceFdAppId = entry.getKey();
                break;
            }
        }
        return sourceFdAppId;
    }

    /**
     * 存在签名信息
     * @param processRuntime
     * @param signatureInfo
     * @throws Exception 
     */
    private static void handleWithSignature(ProcessRuntime processRuntime, String signatureInfo) throws Exception {
        // Expects an applicationInfos array. Each element carries applicationId plus the
        // authorization fields that updateSignatureToApplication_0 reads.
        JSONObject signatureInfoJson = JSON.parseObject(signatureInfo);
        JSONArray applicationInfos = signatureInfoJson.getJSONArray("applicationInfos");
        String applicationId = null;
        JSONObject applicationJson = null;
        String sourceFdAppId = null;
        Map<String,Map<String,String>> appMap = processRuntime.getAppMap();
        ValueSetMap<String, String> idReplaceMap = processRuntime.getIdReplace();
        for (int i = 0; i < applicationInfos.size(); i++) {
            applicationJson = applicationInfos.getJSONObject(i);
            //当前应用ID
            applicationId = applicationJson.getString("applicationId");
            Integer type = null;
            // In this branch the signature's id is looked up as a key of idReplace, and its mapped
            // value is the one checked in appMap.
            if (appMap.containsKey(applicationId)) {
                //数据为当前系统数据，根据数据策略需要对应处理
                type = getStrategy(appMap, applicationId);
            }else if (idReplaceMap.containsKey(applicationId)) {
                //数据为拷贝数据，根据数据策略需要对应处理
                sourceFdAppId = idReplaceMap.get(applicationId);
                if (appMap.containsKey(sourceFdAppId)) {
                    type = getStrategy(appMap, sourceFdAppId);
                }
            }else {
                //新建数据
                type = 0;
            }
            switch (type) {
                //新建数据或者是忽略冲突，则直接使用当前的签名信息
                case 0:
                    updateSignatureToApplication_0(applicationJson, applicationId);
                    break;
                //更新数据，则把当前系统中已存在的冲突应用附上拓展标识
                case 1:
                    updateSignatureToApplication_1(processRuntime, applicationId);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Loads the application by the signature's id and picks one of four ways to set its cd key,
     * depending on selfBuild, the customer id and formal verification. It then saves the
     * application and updates the mapping row.
     */
    private static void updateSignatureToApplication_0(JSONObject applicationJson,String applicationId) throws Exception {
        IModelingApplicationService modelingApplicationService =  (IModelingApplicationService) SpringBeanUtil.getBean("modelingApplicationService");
        ModelingApplication modelingApplication = (ModelingApplication) modelingApplicationService.findByPrimaryKey(applicationId);
        String cdKey = null;
        //刷新应用签名
        if (modelingApplication == null) {
            throw new RuntimeException("解析签名许可异常");
        }
        String authorizedCustomerId = applicationJson.getString("authorizedCustomerId");
        String authorizeSignature = applicationJson.getString("authorizeSignature");
        Boolean isSelfBuild = applicationJson.getBoolean("selfBuild");
        //如果签名是自建应用
        if (Boolean.TRUE.equals(isSelfBuild)) {
            // A self-built application signed for this installation's licensed customer has its
            // license type cleared and is marked self-built. Its signed key is also re-stamped
            // with this application's id.
            if (ModelingLicenseUtil.getLicenseModelingCustomerId().equals(authorizedCustomerId)) {
                //如果应用导入到正版，则把应用变成自建应用
                modelingApplication.setFdLicenseType(null);
                modelingApplication.setFdSelfBuild(true);
                //签名信息补全应用ID
                JSONObject cdKeyJson = ModelingCdKeyUtil.getCdKeyJson(authorizeSignature);
                cdKeyJson.put("applicationId", modelingApplication.getFdId());
                modelingApplication.setFdCdKey(ModelingCdKeyUtil.getCdKeyStr(cdKeyJson));
                
            }else {
                //如果应用导入到非同一正版或者试用版，则重新生成自签名
                cdKey = ModelingCdKeyUtil.buildCdKey(applicationId, applicationJson, true);
                modelingApplication.setFdCdKey(cdKey);
            }
            
        }else {
            boolean formalFlag = false;
            //正式版签名的校验只在正版中生效，且只校验是否校验正式版(即非自建应用)
            if (ModelingLicenseUtil.getLicenseModelingCustomerId().equals(authorizedCustomerId) && StringUtil.isNotNull(authorizeSignature)) {
                formalFlag = ModelingCdKeyUtil.checkCdKeyFormalForBackGround(authorizeSignature, modelingApplication.getFdId(), ModelingLicenseUtil.getLicenseModelingCustomerId());
            }
            if (!formalFlag) {
                //如果签名非正式版，则对应用生成自签名
                cdKey = ModelingCdKeyUtil.buildCdKey(applicationId, applicationJson, true);
                modelingApplication.setFdCdKey(cdKey);
            }else {
                //如果为正式版，则直接将签名信息更新到应用
                modelingApplication.setFdSelfBuild(true);
                modelingApplication.setFdLicenseType("1");
                modelingApplication.setFdCdKey(authorizeSignature);
            }
        }
        modelingApplicationService.getBaseDao().update(modelingApplication);
        //应用签名关系更新
        updateCdKeyMapping(modelingApplication);
    }

    /**
     * Maps applicationId through idReplace to the current application and records the original id
     * as extendApplicationId inside its cd key. It returns early when the key already contains
     * extendApplicationId, so the first link is kept and both the save and the mapping update are
     * skipped.
     */
    private static void updateSignatureToApplication_1(ProcessRuntime processRuntime,String applicationId) throws Exception {
        IModelingApplicationService modelingApplicationService =  (IModelingApplicationService) SpringBeanUtil.getBean("modelingApplicationService");
        String nowApplicationId = null;
        ValueSetMap<String, String> idReplace = processRuntime.getIdReplace();
        nowApplicationId = idReplace.get(applicationId);
        //刷新应用签名
        ModelingApplication modelingApplication = (ModelingApplication) modelingApplicationService.findByPrimaryKey(nowApplicationId);
        if (modelingApplication == null) {
            throw new RuntimeException("解析签名许可异常");
        }
        
        JSONObject applicationJson = ModelingCdKeyUtil.getCdKeyJson(modelingApplication.getFdCdKey());
        if(applicationJson.containsKey("extendApplicationId")) {
            return;
        }
        
        // The key's applicationId is reset to the current id in the same write.
        applicationJson.put("applicationId", nowApplicationId);
        applicationJson.put("extendApplicationId", applicationId);
        //更新回去
        String cdKey = ModelingCdKeyUtil.getCdKeyStr(applicationJson);
        modelingApplication.setFdCdKey(cdKey);
        modelingApplicationService.getBaseDao().update(modelingApplication);
        //应用签名关系更新
        updateCdKeyMapping(modelingApplication);
    }

    /**
     * Fetches at most one mapping row for the application id (page 1, row size 1, with the
     * AllCheck option set to NO) and copies the application's current cd key onto it. If no row
     * exists, nothing is created.
     */
    private static void updateCdKeyMapping(ModelingApplication modelingApplication) throws Exception {
        IModelingCdKeyMappingService modelingCdKeyMappingService =  (IModelingCdKeyMappingService) SpringBeanUtil.getBean("modelingCdKeyMappingService");
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock(" modelingCdKeyMapping.fdApplicationId =:fdApplicationId");
        hqlInfo.setParameter("fdApplicationId", modelingApplication.getFdId());
        hqlInfo.setRowSize(1);
        hqlInfo.setPageNo(1);
        hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
        List list = modelingCdKeyMappingService.findPage(hqlInfo).getList();
        if (list.size() > 0) {
            ModelingCdKeyMapping modelingCdKeyMapping = (ModelingCdKeyMapping) list.get(0);
            modelingCdKeyMapping.setFdCdKey(modelingApplication.getFdCdKey());
            modelingCdKeyMappingService.getBaseDao().update(modelingCdKeyMapping);
        }
    }

    /**
     * Unlike handleWithNoSignature, this includes contexts with strategy 2, so every imported
     * application's key gets a selfBuild entry.
     */
    private static void setSelfBuildFlag(ProcessRuntime processRuntime) throws Exception {
        ImportContext importContext = null;
        ModelingApplication modelingApplication = null;
        String cdKey = null;
        IModelingApplicationService modelingApplicationService =  (IModelingApplicationService) SpringBeanUtil.getBean("modelingApplicationService");
        JSONObject cdKeyJson = null;
        for (int i = 0; i < processRuntime.getImportContexts().size(); i++) {
            importContext = processRuntime.getImportContexts().get(i);
            if (ModelingApplication.class.getName().equals(importContext.getJson().optString("modelClass"))) {
                //签名导入模式
                modelingApplication = (ModelingApplication) importContext.getModel();
                cdKey = modelingApplication.getFdCdKey();
                cdKeyJson = ModelingCdKeyUtil.getCdKeyJson(cdKey);
                // A null fdSelfBuild counts as self-built: null or true writes selfBuild true, and
                // only an explicit false writes false.
                if (modelingApplication.getFdSelfBuild() == null || modelingApplication.getFdSelfBuild()) {
                    cdKeyJson.put("selfBuild", true);
                }else {
                    cdKeyJson.put("selfBuild", false);
                }
                cdKey = ModelingCdKeyUtil.getCdKeyStr(cdKeyJson);
                modelingApplication.setFdCdKey(cdKey);
                // Saved for each application even when the flag was already present in the key.
                modelingApplicationService.getBaseDao().update(modelingApplication);
                //应用签名关系更新
                updateCdKeyMapping(modelingApplication);
            }
        }
        
    }
}
