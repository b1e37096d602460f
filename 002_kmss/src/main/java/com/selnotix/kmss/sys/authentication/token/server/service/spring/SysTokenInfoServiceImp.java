/*
 * Stores issued tokens and keeps their Redis cache entries in line with the database.
 * addByTokenConfig caps the visit limit using the first token definition. It then hashes the
 * record id, the definition's salt and a random hex string into the token value. add persists the
 * record and caches a JSON copy for one day under a key built from that token value. Invalidation
 * and deletion update the database, then drop that cached entry along with the visit-count and
 * per-minute, per-hour and per-day limit keys for the same token. Visit counts are incremented by
 * a direct HQL update.
 */
package com.selnotix.kmss.sys.authentication.token.server.service.spring;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.authentication.token.server.interfaces.RedisSysTokenInfo;
import com.selnotix.kmss.sys.authentication.token.server.interfaces.RedisSysTokenVisitFrequency;
import com.selnotix.kmss.sys.authentication.token.server.model.SysTokenConfig;
import com.selnotix.kmss.sys.authentication.token.server.model.SysTokenInfo;
import com.selnotix.kmss.sys.authentication.token.server.service.ISysTokenConfigService;
import com.selnotix.kmss.sys.authentication.token.server.service.ISysTokenInfoService;
import com.selnotix.kmss.sys.authentication.token.server.util.Sha1Util;
import com.selnotix.kmss.sys.authentication.token.server.util.Sha256Util;
import com.selnotix.kmss.sys.authentication.token.server.util.SysTokenUtil;
import com.selnotix.kmss.sys.cache.redis.RedisCommands;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.util.MD5Util;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.security.SecureRandom;
import java.util.Date;

import org.hibernate.query.Query;
import org.springframework.beans.BeanUtils;

/**
 * 业务操作方法 Token表信息
 */
public class SysTokenInfoServiceImp extends ExtendDataServiceImp
        implements ISysTokenInfoService {

    /** 消息推送服务 **/
    private ISysNotifyMainCoreService sysNotifyMainCoreService;
    /** Token定义服务 **/
    private ISysTokenConfigService sysTokenConfigService;
    /** Token随机数来源 **/
    private static final SecureRandom TOKEN_RANDOM = new SecureRandom();

    /**
     * 生成随机串
     */
    private static String randomSeed() {
        // 32 random bytes each become two lowercase hex digits, giving a 64-character string.
        // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as ff instead
        // of a sign-extended value.
        byte[] bytes = new byte[32];
        TOKEN_RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * 获取Token定义服务
     */
    public ISysTokenConfigService getSysTokenConfigService() {
        // Looked up from Spring by bean name on first use; addByTokenConfig reads the token
        // definition through it.
        if (sysTokenConfigService == null) {
            sysTokenConfigService = (ISysTokenConfigService) SpringBeanUtil
                    .getBean("sysTokenConfigService");
        }
        return sysTokenConfigService;
    }

    @Override
    public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model,
            ConvertorContext convertorContext) throws Exception {
        // The parent copies the form first, so the alter time set here replaces the form's value.
        model = super.convertBizFormToModel(form, model, convertorContext);
        if (model instanceof SysTokenInfo) {
            SysTokenInfo sysTokenInfo = (SysTokenInfo) model;
            // 新增或修改的时间
            sysTokenInfo.setDocAlterTime(new Date());
        }
        return model;
    }

    public IBaseModel initBizModelSetting(RequestContext requestContext)
            throws Exception {
        // New tokens start flagged "0", which is the value the definition service's scheduled job
        // selects when looking for tokens to retire.
        SysTokenInfo sysTokenInfo = new SysTokenInfo();

        // 有效标识默认有效
        sysTokenInfo.setFdInvalidation("0");
        // 创建时间
        sysTokenInfo.setDocCreateTime(new Date());
        // 新增或修改的时间
        sysTokenInfo.setDocAlterTime(new Date());
        // 新增人
        sysTokenInfo.setDocCreator(UserUtil.getUser());

        // Called after the defaults are set, so any field it fills from the request takes the
        // place of the default.
        SysTokenUtil.initModelFromRequest(sysTokenInfo, requestContext);
        return sysTokenInfo;
    }

    public void initCoreServiceFormSetting(IExtendForm form,
            IBaseModel modelObj, RequestContext request) throws Exception {
        SysTokenInfo sysTokenInfo = (SysTokenInfo) modelObj;
    }

    /** 获取消推推送服务 **/
    public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
        if (sysNotifyMainCoreService == null) {
            sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil
                    .getBean("sysNotifyMainCoreService");
        }
        return sysNotifyMainCoreService;
    }

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        SysTokenInfo sysTokenInfo = (SysTokenInfo) modelObj;
        // The row is saved and its id obtained before anything is written to Redis.
        String fdId = super.add(sysTokenInfo);
        // 定义缓存的key
        String infoRedisKey = new StringBuilder("sysTokenAnonymous:")
                .append(sysTokenInfo.getFdValue()).toString();
        // 缓存基本信息（一天）
        RedisSysTokenInfo redisSysTokenInfo = new RedisSysTokenInfo();
        // Only properties with matching names and types on both classes are copied into the cached
        // object, so the limits text is parsed into the list here.
        BeanUtils.copyProperties(sysTokenInfo, redisSysTokenInfo);
        redisSysTokenInfo.setFdVisitFrequencyLimits(JSON.parseArray(sysTokenInfo.getFdVisitFrequencyLimits(), RedisSysTokenVisitFrequency.class));
        // Stored as JSON bytes with a lifetime of 24 * 3600 = 86400 seconds, one day. The key uses
        // the token value, not the record id, so a lookup by token finds it directly.
        RedisCommands.getInstance().set(infoRedisKey,
                JSONObject.toJSONString(redisSysTokenInfo).getBytes(), 24 * 3600);
        return fdId;
    }

    @Override
    public String addByTokenConfig(SysTokenInfo sysTokenInfo)
            throws Exception {
        // 自动生成token,取Token机制定义
        Object obj = getSysTokenConfigService().findFirstOne(new HQLInfo());
        // findFirstOne with an empty query returns the first definition record. Its limit, salt
        // and algorithm are all used below.
        SysTokenConfig sysTokenConfig = (SysTokenConfig) obj;
        // Caps the requested limit at the definition's limit. For example, asking for 20000 with a
        // limit of 10000 stores 10000. A null request is left null and is not capped.
        if ((sysTokenInfo.getFdVisitMaxCount()) != null
                && sysTokenInfo.getFdVisitMaxCount() > sysTokenConfig
                        .getFdMaxVisitCount()) {
            sysTokenInfo.setFdVisitMaxCount(
                    sysTokenConfig.getFdMaxVisitCount());
        }

        String token = null;
        // The record id, the salt and a fresh 64-character random string are joined, so two tokens
        // made for the same record still differ.
        String source = sysTokenInfo.getFdId() + sysTokenConfig.getFdSalt()
                + randomSeed();
        // An algorithm name other than MD5, SHA1 or SHA256 matches no case and leaves token null.
        switch (sysTokenConfig.getFdAlgorithm()) {
        case "MD5":
            token = MD5Util
                    .getMD5String(source);
            break;
        case "SHA1":
            token = Sha1Util.encode(source);
            break;
        case "SHA256":
            token = Sha256Util.encode(source);
            break;
        }
        sysTokenInfo.setFdValue(token);
        // Calls this class's own add, so the new token is cached in Redis as well as persisted.
        this.add(sysTokenInfo);
        return token;
    }

    @Override
    public Integer addVisitCount(String fdId) {
        String hql = "update " + SysTokenInfo.class.getName()
                + " sysTokenInfo set sysTokenInfo.fdVisitCount = sysTokenInfo.fdVisitCount + 1"
                + " where sysTokenInfo.fdId = :fdId";
        // The bulk HQL update increments the column in the database in a single statement.
        // executeUpdate returns the number of rows changed: 1 for an existing id and 0 for an
        // unknown one.
        Query query = getBaseDao().getSession().createQuery(hql);
        query.setParameter("fdId", fdId);
        return query.executeUpdate();
    }

    // 一个一个更新
    @Override
    public Integer updateMoreInvalidation(String[] ids) throws Exception {
        IBaseModel iBaseModel = null;
        SysTokenInfo sysTokenInfo = null;
        String infoRedisKey = null;
        int resultCount = 0;
        // Each id is handled separately. An id with no record is skipped and not counted, so three
        // ids with one unknown return 2.
        for (int i = 0; i < ids.length; i++) {
            iBaseModel = super.findByPrimaryKey(ids[i]);
            if (iBaseModel != null) {
                sysTokenInfo = (SysTokenInfo) iBaseModel;
                sysTokenInfo.setFdInvalidation("1");
                // After the flag is saved, five Redis keys built from the token value are removed:
                // the cached info, the visit count, and the minute, hour and day limit entries.
                super.update(sysTokenInfo);
                // 剔除缓存(单条认证信息缓存)
                infoRedisKey = new StringBuilder("sysTokenAnonymous:")
                        .append(sysTokenInfo.getFdValue()).toString();
                RedisCommands.getInstance().del(infoRedisKey);
                // 剔除缓存(访问次数缓存)
                infoRedisKey = new StringBuilder("sysTokenAnonymous:visitCount:")
                        .append(sysTokenInfo.getFdValue()).toString();
                RedisCommands.getInstance().del(infoRedisKey);
                // 剔除缓存(限流缓存-分钟)
                infoRedisKey = new StringBuilder(
                        "sysTokenAnonymous:frequencyTypeMinute:")
                                .append(sysTokenInfo.getFdValue()).toString();
                RedisCommands.getInstance().del(infoRedisKey);
                // 剔除缓存(限流缓存-小时)
                infoRedisKey = new StringBuilder(
                        "sysTokenAnonymous:frequencyTypeHour:")
                                .append(sysTokenInfo.getFdValue()).toString();
                RedisCommands.getInstance().del(infoRedisKey);
                // 剔除缓存(限流缓存-天)
                infoRedisKey = new StringBuilder(
                        "sysTokenAnonymous:frequencyTypeDay:")
                                .append(sysTokenInfo.getFdValue()).toString();
                RedisCommands.getInstance().del(infoRedisKey);
                resultCount++;
            }
        }
        return resultCount;
    }

    @Override
    public void delete(IBaseModel modelObj) throws Exception {
        // The row is removed first. The null check that follows guards only the cache cleanup,
        // which removes the same five keys as updateMoreInvalidation.
        super.delete(modelObj);
        // 如果信息还在缓存就删除
        if (modelObj != null) {
            SysTokenInfo sysTokenInfo = (SysTokenInfo) modelObj;
            // 剔除缓存(单条认证信息缓存)
            String infoRedisKey = new StringBuilder("sysTokenAnonymous:")
                    .append(sysTokenInfo.getFdValue()).toString();
            RedisCommands.getInstance().del(infoRedisKey);
            // 剔除缓存(访问次数缓存)
            infoRedisKey = new StringBuilder("sysTokenAnonymous:visitCount:")
                    .append(sysTokenInfo.getFdValue()).toString();
            RedisCommands.getInstance().del(infoRedisKey);
            // 剔除缓存(限流缓存-分钟)
            infoRedisKey = new StringBuilder(
                    "sysTokenAnonymous:frequencyTypeMinute:")
                            .append(sysTokenInfo.getFdValue()).toString();
            RedisCommands.getInstance().del(infoRedisKey);
            // 剔除缓存(限流缓存-小时)
            infoRedisKey = new StringBuilder(
                    "sysTokenAnonymous:frequencyTypeHour:")
                            .append(sysTokenInfo.getFdValue()).toString();
            RedisCommands.getInstance().del(infoRedisKey);
            // 剔除缓存(限流缓存-天)
            infoRedisKey = new StringBuilder(
                    "sysTokenAnonymous:frequencyTypeDay:")
                            .append(sysTokenInfo.getFdValue()).toString();
            RedisCommands.getInstance().del(infoRedisKey);

        }
    }
}
