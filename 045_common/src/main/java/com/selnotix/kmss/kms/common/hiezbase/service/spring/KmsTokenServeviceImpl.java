/*
 * Caches server tokens as JSON under a key chosen by the caller. The store is Redis when
 * RedisConfig.ENABLED is set, and otherwise the data map of the given BaseAppConfig class. get and
 * saveOrUpdate pick the store by the same flag, so a token is read back from the store it was
 * written to. Any failure inside, including JSON or store errors, is rethrown as HiezBizException
 * carrying only the message.
 */
package com.selnotix.kmss.kms.common.hiezbase.service.spring;

import com.selnotix.kmss.common.event.Event_Common;
import com.selnotix.kmss.kms.common.hiezbase.bean.ServerTokenResp;
import com.selnotix.kmss.kms.common.hiezbase.exception.HiezBizException;
import com.selnotix.kmss.kms.common.hiezbase.service.IKmsTokenServevice;
import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.sys.cache.redis.RedisCommands;
import com.selnotix.kmss.sys.cache.redis.RedisConfig;
import com.selnotix.kmss.util.SpringBeanUtil;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmsTokenServeviceImpl implements IKmsTokenServevice {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    public <T extends BaseAppConfig> ServerTokenResp get(String key, Class<T> clazz) throws HiezBizException {
        if(StringUtils.isBlank(key) || clazz == null){
            throw new HiezBizException("KmsTokenServeviceImpl.get 参数不完整 key: " + key + ", clazz: " + clazz);
        }
        try {
            if (RedisConfig.ENABLED) {
                RedisCommands commands = RedisCommands.getInstance();
                // A missing key gives null, meaning no cached token. The bytes are decoded with
                // the platform charset, the same one getBytes uses when saveOrUpdate writes them.
                byte[] bytes = commands.get(key);
                if (bytes == null) {
                    return null;
                }
                return  (ServerTokenResp) JSONObject.toBean(JSONObject.fromObject(new String(bytes)), ServerTokenResp.class);
            }else{
                // Without Redis the token is read from the data map of a new instance of clazz; a
                // blank entry there also gives null.
                BaseAppConfig appConfig = clazz.newInstance();
                String json  = appConfig.getDataMap().get(key);
                if(StringUtils.isBlank(json)){
                    return null;
                }
                return (ServerTokenResp) JSONObject.toBean(JSONObject.fromObject(new String(json)), ServerTokenResp.class);
            }
        }catch (Exception e) {
            throw new HiezBizException(e.getMessage());
        }
    }

    @Override
    public <T extends BaseAppConfig> void saveOrUpdate(Class<T> clazz,String key,ServerTokenResp token,Integer expres) throws HiezBizException {

        if(clazz == null || token == null || expres == null || StringUtils.isBlank(key) || StringUtils.isBlank(token.getToken())){
            throw new HiezBizException("KmsTokenServeviceImpl.get 参数不完整 key: " + key + ", clazz: " + clazz + ", token: " + token + ", expres: " + expres);
        }
        try{
            // The whole ServerTokenResp bean is serialised, so get can rebuild it with
            // JSONObject.toBean.
            String json = JSONObject.fromObject(token).toString();
            if (RedisConfig.ENABLED) {
                // In Redis, expres is passed as the entry's expiry, so the cached token drops out
                // after that time.
                RedisCommands.getInstance().set(key, json.getBytes(), expres);
            }else{
                // Without Redis, expres is not used and the entry stays until overwritten. The
                // change event goes through the program's context (SpringBeanUtil), so no servlet
                // request is needed.
                BaseAppConfig appConfig = clazz.newInstance();
                appConfig.getDataMap().put(key, json);
                appConfig.save();
                // 发布配置变更事件
                SpringBeanUtil.getApplicationContext().publishEvent(new Event_Common(clazz.getName()));
            }
        }catch (Exception e){
            throw new HiezBizException(e.getMessage());
        }
    }
}
