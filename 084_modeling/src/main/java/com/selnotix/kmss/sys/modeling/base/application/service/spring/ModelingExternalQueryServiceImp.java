/*
 * Manages each form template's external query configuration: its config JSON, an anonymous access
 * token, and a Redis entry keyed by that token that holds the template's application id. add saves
 * the config and, depending on the enable flag, issues, refreshes or destroys the token and its
 * Redis entry. doRedisInit rebuilds those Redis entries from all stored configs.
 * checkExternalQueryFromIsEnable and doCheckQuery read the same config to decide whether the query
 * is switched on and whether its end time has passed. add registers failMsg, on the bean named
 * "modelingExternalQueryService", as the token's failure-message hook.
 */
package com.selnotix.kmss.sys.modeling.base.application.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.authentication.token.server.interfaces.SysTokenFailMsgContext;
import com.selnotix.kmss.sys.authentication.token.server.interfaces.SysTokenInfoContext;
import com.selnotix.kmss.sys.authentication.token.server.interfaces.SysTokenVisitFrequency;
import com.selnotix.kmss.sys.authentication.token.server.service.ISysTokenAnonymousService;
import com.selnotix.kmss.sys.modeling.base.application.jmodel.config.ExternalQueryConfig;
import com.selnotix.kmss.sys.modeling.base.application.model.ModelingExternalQuery;
import com.selnotix.kmss.sys.modeling.base.application.service.IModelingExternalQueryService;
import com.selnotix.kmss.sys.modeling.base.formlog.service.mapping.ModelingFieldMappingDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.util.SysModelingUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.redis.RedisTemplateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 外部查询接口
 */
public class ModelingExternalQueryServiceImp extends ModelingFieldMappingDataServiceImp implements IModelingExternalQueryService{

    private static Logger logger = LoggerFactory.getLogger(ModelingExternalQueryServiceImp.class);

    private ISysTokenAnonymousService sysTokenAnonymousService;
    /**
     * Fetched by name from the Spring context on first use and cached in the field afterwards.
     */
    public ISysTokenAnonymousService getSysTokenAnonymousService() {
        if (sysTokenAnonymousService == null) {
            sysTokenAnonymousService = (ISysTokenAnonymousService) SpringBeanUtil.getBean("sysTokenAnonymousService");
        }
        return sysTokenAnonymousService;
    }

	/**
	 * Builds an unsaved config stamped with the current time and user, then hands it with the
	 * request context to SysModelingUtil.initModelFromRequest.
	 */
	public IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception {
    	ModelingExternalQuery modelingExternalQuery = new ModelingExternalQuery();
		modelingExternalQuery.setDocCreateTime(new Date());
		modelingExternalQuery.setDocCreator(UserUtil.getUser());
		SysModelingUtil.initModelFromRequest(modelingExternalQuery, requestContext);
		return modelingExternalQuery;
	}

    /**
     * Deletes at most the first config found for the template. When none matches, nothing happens.
     */
    @Override
    public void deleteByAppModel(ModelingAppModel model) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("modelingExternalQuery.fdModel.fdId = :modelId");
        hqlInfo.setParameter("modelId", model.getFdId());
        Object modelingAutomaticFillInfo = this.findFirstOne(hqlInfo);
        if(modelingAutomaticFillInfo != null){
            this.delete((IBaseModel) modelingAutomaticFillInfo);
        }
    }

    /**
     * Returns an empty array whatever ids are given.
     */
    @Override
    public JSONArray checkDelete(String[] ids) throws Exception {
        return new JSONArray();
    }

    @Override
    public JSONObject checkDelete(IBaseModel modelObj) throws Exception {
        return new JSONObject();
    }

    @Override
    public void deleteByApplication(String fdId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("modelingExternalQuery.fdModel.fdApplication.fdId = :fdAppId");
        hqlInfo.setParameter("fdAppId", fdId);
        // Deletes every config of the application's models.
        List modelingAutomaticFillInfos = this.findList(hqlInfo);
        for (Object modelingAutomaticFillInfo : modelingAutomaticFillInfos) {
            this.delete((IBaseModel) modelingAutomaticFillInfo);
        }
    }

    /**
     * Returns null when no config refers to the template. The check below treats that null as "not
     * enabled".
     */
    @Override
    public IBaseModel findExternalQueryByModelId(String modelId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("modelingExternalQuery.fdModel.fdId = :modelId");
        hqlInfo.setParameter("modelId",modelId);
        return (IBaseModel) this.findFirstOne(hqlInfo);
    }

    /**
     * Returns false for a blank id, a missing config, an isEnable of "0", or an end time before
     * now; every other case returns true. Example: isEnable "1" with an end time of yesterday
     * gives false.
     */
    @Override
    public Boolean checkExternalQueryFromIsEnable(String modelId) throws Exception {

        if(StringUtil.isNull(modelId)){
            return false;
        }
        IBaseModel baseModel = findExternalQueryByModelId(modelId);
        if(baseModel == null){
            return false;
        } else {
            ModelingExternalQuery modelingExternalQuery = (ModelingExternalQuery) baseModel;
            //  外部查询开启状态
            ExternalQueryConfig externalQueryConfig = new ExternalQueryConfig(modelingExternalQuery.getFdConfig());

            // Only the exact value "0" counts as off. Any other value, including "1", lets the
            // check go on to the end time.
            if("0".equals(externalQueryConfig.getIsEnable())){
                return false;
            }
            // 若开启了外部查询，则查询是否在截止日期
            if(externalQueryConfig.getEndTime().before(new Date())){
                return false;
            }
        }
        return true;
    }

    /**
     * Reports the enable flag and the expiry as separate map entries instead of one boolean, so a
     * disabled query can be told apart from an expired one. A null config yields only
     * isEnable=false, with no isEnd key. Example: isEnable "0" with a past end time gives
     * isEnable=false and isEnd=true.
     */
    @Override
    public HashMap doCheckQuery(ModelingExternalQuery modelingExternalQuery) throws Exception {
        HashMap<String,Object> resultMap = new HashMap<>();
        if(modelingExternalQuery == null){
            resultMap.put("isEnable",false);
            return resultMap;
        }
        ExternalQueryConfig externalQueryConfig = new ExternalQueryConfig(modelingExternalQuery.getFdConfig());

        if("0".equals(externalQueryConfig.getIsEnable())){
            resultMap.put("isEnable",false);
        } else {
            resultMap.put("isEnable",true);
        }
        // 检查是否已过截止日期
        if(externalQueryConfig.getEndTime().before(new Date())){
            resultMap.put("isEnd",true);
            // The endNotification key is present only in the expired case.
            resultMap.put("endNotification","");
        } else {
            resultMap.put("isEnd",false);
        }
        return resultMap;
    }

    /**
     * Returns the same localized expired-link text whatever failure context is passed in.
     */
    @Override
    public String failMsg(SysTokenFailMsgContext sysTokenFailMsgContext) throws Exception {
        return ResourceUtil.getString("sys-modeling-base:modelingExternalQuery.link.expired");
    }

    /**
     * Loads every config (the HQLInfo has no where block) and writes one token-to-application-id
     * entry for each config that has a token and a template linked to an application. Configs
     * lacking either are skipped. The try wraps the whole loop, so an exception stops it, entries
     * after the failing config are not written, and the error is only logged.
     */
    @Override
    public void doRedisInit() {
        HQLInfo hql = new HQLInfo();
        try {
            List<ModelingExternalQuery> modelList = this.findList(hql);
            for (ModelingExternalQuery model : modelList) {
                if (model.getFdModel() == null || model.getFdModel().getFdApplication() == null) {
                    continue;
                }
                if(StringUtil.isNotNull(model.getFdToken())){
                    String appId = model.getFdModel().getFdApplication().getFdId();
                    // This key format must match the one add writes and deletes.
                    String redisKey = "modelingToken:filter:" + model.getFdToken();
                    RedisTemplateUtil.getInstance().set(redisKey, appId);
                }
            }
        } catch (Exception e) {
            logger.error("ModelingExternalQueryServiceImp doRedisInit error", e);
        }
    }

    /**
     * Saves the query config and returns its token. It first looks for a stored record with the
     * same fdId. If none exists, this is a first save, and a token is issued and cached only when
     * isEnable is "1". If a record exists, that stored record is what gets updated. With isEnable
     * "0", its token is destroyed, its Redis key is deleted and fdToken is set to "". With any
     * other value, a missing token is issued and cached, and the token's settings are refreshed.
     * Example: updating with isEnable null takes the "enabled" branch, while a first save with
     * null issues no token.
     */
    @Override
    public String add(IBaseModel modelObj) throws Exception {
        ModelingExternalQuery modelingExternalQuery = (ModelingExternalQuery) modelObj;
        ExternalQueryConfig externalQueryConfig = new ExternalQueryConfig(modelingExternalQuery.getFdConfig());
        // 创建外部查询token，截至日期为 外部查询配置的截至日期
        SysTokenInfoContext sysTokenInfoContext = new SysTokenInfoContext();
        sysTokenInfoContext.setFdModelId(modelingExternalQuery.getFdModel().getFdId());
        sysTokenInfoContext.setFdModelName(modelingExternalQuery.getFdModel().getFdMainModelName());
        // The token's target URL opens the query index for this template, and the token's access
        // period ends at the config's end time.
        sysTokenInfoContext.setFdTargetUrl("/sys/modeling/main/externalQuery.do?method=index&fdAppModelId=" + modelingExternalQuery.getFdModel().getFdId());
        sysTokenInfoContext.setFdVisitEndPeriod(externalQueryConfig.getEndTime());
        // 设置可用访问方法
        sysTokenInfoContext.setFdVisitMethod("index:0;queryForPc:0;getMobileNavInfo:0;queryForMobile:0;");
        // token失败自定义提示
        sysTokenInfoContext.setFdVisitFailMsgMethod("failMsg");
        sysTokenInfoContext.setFdVisitFailMsgService("modelingExternalQueryService");
        // 设置访问频率：默认200次
        List<SysTokenVisitFrequency> visitFrequencies = new ArrayList<>();
        SysTokenVisitFrequency tokenVisitFrequency = new SysTokenVisitFrequency();
        tokenVisitFrequency.setFdVisitFrequencyCount((long)200);
        tokenVisitFrequency.setFdVisitFrequencyType("1");
        visitFrequencies.add(tokenVisitFrequency);
        sysTokenInfoContext.setFdVisitFrequencyLimits(visitFrequencies);
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("modelingExternalQuery.fdId = :fdId");
        hqlInfo.setParameter("fdId",modelingExternalQuery.getFdId());
        // A new object whose fdId is not stored yet yields an empty list, which leads to the
        // first-save branch.
        List list = findList(hqlInfo);
        String redisKey = null;
        if(list.isEmpty()){
            // 首次打开表单查询配置界面保存
            if("1".equals(externalQueryConfig.getIsEnable())){ // token 只有在外部查询开启的情况下才需要存在
                String token = getSysTokenAnonymousService().getToken(sysTokenInfoContext);
                modelingExternalQuery.setFdToken(token);
                redisKey = "modelingToken:filter:" + token;
                RedisTemplateUtil.getInstance().set(redisKey, modelingExternalQuery.getFdModel().getFdApplication().getFdId());
            }
            super.add(modelingExternalQuery);
            // When no token was issued above, this returns whatever fdToken the incoming object
            // already carries.
            return modelingExternalQuery.getFdToken();
        }
        ModelingExternalQuery updateModel = (ModelingExternalQuery)list.get(0);
        if("0".equals(externalQueryConfig.getIsEnable())){ // 未开启外部查询删除token
            getSysTokenAnonymousService().destroyToken(updateModel.getFdToken());
            redisKey = "modelingToken:filter:" + updateModel.getFdToken();
            RedisTemplateUtil.getInstance().delete(redisKey);
            updateModel.setFdToken("");
        } else {
            // 若是第二次打开
            if(StringUtil.isNull(updateModel.getFdToken())){
                String token = getSysTokenAnonymousService().getToken(sysTokenInfoContext);
                updateModel.setFdToken(token);
                redisKey = "modelingToken:filter:" + token;
                RedisTemplateUtil.getInstance().set(redisKey, modelingExternalQuery.getFdModel().getFdApplication().getFdId());
            }
            // Runs on every enabled save, including right after a new token is issued, so the
            // token follows the latest end time and visit settings.
            getSysTokenAnonymousService().updateToken(updateModel.getFdToken(), sysTokenInfoContext);
        }
        // Only fdConfig is copied from the incoming object. The stored record's other fields are
        // kept as they are.
        updateModel.setFdConfig(modelingExternalQuery.getFdConfig());
        super.update(updateModel);
        return updateModel.getFdToken();
    }
}
