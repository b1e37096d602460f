/*
 * Issues, checks, changes and revokes anonymous access tokens. Token records live in the database
 * through sysTokenInfoService. getRedisSysTokenInfo caches each record as JSON in Redis under
 * "sysTokenAnonymous:" plus the token for one hour, and updateToken and destroyToken delete that
 * key so the next read reloads from the database. visitToken loads the cached info and runs the
 * limit checks in verifyToken, which keep their own Redis counters per token value; on pass it
 * returns the target URL and method, and on failure it may call a configured bean method to build
 * a message. getToken validates a context with verifySysTokenInfoContext before storing a new
 * record.
 */
package com.selnotix.kmss.sys.authentication.token.server.service.spring;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.authentication.token.server.exception.VerifySysTokenInfoContextException;
import com.selnotix.kmss.sys.authentication.token.server.interfaces.RedisSysTokenInfo;
import com.selnotix.kmss.sys.authentication.token.server.interfaces.RedisSysTokenVisitFrequency;
import com.selnotix.kmss.sys.authentication.token.server.interfaces.SysTokenFailMsgContext;
import com.selnotix.kmss.sys.authentication.token.server.interfaces.SysTokenInfoContext;
import com.selnotix.kmss.sys.authentication.token.server.interfaces.SysTokenVisitFrequency;
import com.selnotix.kmss.sys.authentication.token.server.model.SysTokenInfo;
import com.selnotix.kmss.sys.authentication.token.server.service.ISysTokenAnonymousService;
import com.selnotix.kmss.sys.authentication.token.server.service.ISysTokenConfigService;
import com.selnotix.kmss.sys.authentication.token.server.service.ISysTokenInfoService;
import com.selnotix.kmss.sys.cache.redis.RedisCommands;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

/**
 * token匿名访问接口
 */
public class SysTokenAnonymousServiceImp extends BaseCoreOuterServiceImp implements ISysTokenAnonymousService {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	private ISysTokenInfoService sysTokenInfoService;

	private ISysTokenConfigService sysTokenConfigService;

	/**
	 * Looks the bean up by name on the first call and keeps it, so later calls reuse the stored
	 * reference.
	 */
	public ISysTokenInfoService getSysTokenInfoService() {
		if (sysTokenInfoService == null) {
			sysTokenInfoService = (ISysTokenInfoService) SpringBeanUtil.getBean("sysTokenInfoService");
		}
		return sysTokenInfoService;
	}

	public ISysTokenConfigService getSysTokenConfigService() {
		if (sysTokenConfigService == null) {
			sysTokenConfigService = (ISysTokenConfigService) SpringBeanUtil.getBean("sysTokenConfigService");
		}
		return sysTokenConfigService;
	}


	/**
	 * 通过token校验访问信息及限制
	 * 校验通过时返回targetUrl、visitMethod、visitEndPeriod；校验失败时返回failure，并在配置了回调时返回failMsg
	 *
	 * @param token
	 * @return
	 * @throws Exception
	 */
	@Override
	public Map visitToken(String token) throws Exception {
		// The "result" entry is "pass" or "failure". The other entries are added only on pass, and
		// "failMsg" only after a failed check whose callback returned a non-blank message.
		Map<String, Object> resultMap = new HashMap<>();
		if(StringUtil.isNull(token)) {
			resultMap.put("result", "failure");
			return resultMap;
		}
		int verifyType = 1;
		// A null here covers both a token with no record and an invalidated one, so both fail
		// without running any limit check or fail-message callback.
		RedisSysTokenInfo redisSysTokenInfo = this.getRedisSysTokenInfo(token);
		if(redisSysTokenInfo == null) {
			resultMap.put("result", "failure");
			return resultMap;
		}
		// verifyToken loads the info again through the same cache and increments the Redis
		// counters. The database visit count below is separate from the Redis count that the limit
		// check reads.
		verifyType = this.verifyToken(token);
		if(verifyType == 0) {
			// The stored count is only kept for tokens with a positive maximum, which matches the
			// condition under which the Redis counter is checked.
			if(redisSysTokenInfo.getFdVisitMaxCount() != null && 0 < redisSysTokenInfo.getFdVisitMaxCount()) {
				getSysTokenInfoService().addVisitCount(redisSysTokenInfo.getFdId());
			}

			resultMap.put("result", "pass");
			resultMap.put("targetUrl", redisSysTokenInfo.getFdTargetUrl());
			resultMap.put("visitMethod", redisSysTokenInfo.getFdVisitMethod());
			resultMap.put("visitEndPeriod", redisSysTokenInfo.getFdVisitEndPeriod());
			return resultMap;
		}
		resultMap.put("result", "failure");
		String failMsg = this.doFailMsgMethod(redisSysTokenInfo);
		if(StringUtil.isNotNull(failMsg)) {
			resultMap.put("failMsg", failMsg);
		}
		return resultMap;
	}

	/**
	 * verifyToken
	 * 校验token，通过返回0，失败返回：1：token无效或被篡改，2：超出最大访问次数，3：超出截止时间，4：超出访问频率限制(分)，5：超出访问频率限制(时)，6：超出访问频率限制(天)
	 *
	 * 对redis中的信息进行限制验证：根据校验结果更新redis中的访问次数、访问频率等信息
	 *
	 * @param token
	 * @return
	 * @throws Exception
	 */
	@Override
	public int verifyToken(String token) throws Exception {
		// Returns 1 when the token has no active record, otherwise the code from the private
		// check.
		RedisSysTokenInfo redisSysTokenInfo = getRedisSysTokenInfo(token);
		if(redisSysTokenInfo == null) {
			return 1;
		}
		return this.verifyToken(redisSysTokenInfo);
	}

	private int verifyToken(RedisSysTokenInfo redisSysTokenInfo) throws Exception {
		// Checks run in a fixed order and stop at the first failure: max count, end period, then
		// each frequency limit in list order. The count is incremented before it is compared, so
		// with a maximum of 3 the fourth call gets 4 > 3 and returns 2. It is also incremented
		// before the end-period check, so a visit refused later still uses up one.
		if(redisSysTokenInfo.getFdVisitMaxCount() != null && 0 < redisSysTokenInfo.getFdVisitMaxCount()) {
			Long visitCount = RedisCommands.getInstance()
					.incrBy("sysTokenAnonymous:visitCount:" + redisSysTokenInfo.getFdValue(), 1L);
			if(visitCount > redisSysTokenInfo.getFdVisitMaxCount()) {
				return 2;
			}
		}
		if(redisSysTokenInfo.getFdVisitEndPeriod() != null) {
			// A visit at exactly the end time still passes, because after() is false for equal
			// dates.
			Date nowDate = new Date();
			if(nowDate.after(redisSysTokenInfo.getFdVisitEndPeriod())) {
				return 3;
			}
		}
		if(redisSysTokenInfo.getFdVisitFrequencyLimits() != null && !redisSysTokenInfo.getFdVisitFrequencyLimits().isEmpty()) {
			String frequencyRedisKey = null;
			boolean verifyFrequencyBoolean = false;
			RedisSysTokenVisitFrequency redisSysTokenVisitFrequency = null;
			// An early return leaves the counters of later limits untouched for this visit. Type
			// values other than "1", "2" and "3" match no case and add no limit. This includes
			// "0", which the context check accepts, and a null type, which String.valueOf turns
			// into "null".
			for (int i = 0; i < redisSysTokenInfo.getFdVisitFrequencyLimits().size(); i++) {
				redisSysTokenVisitFrequency = redisSysTokenInfo.getFdVisitFrequencyLimits().get(i);
				verifyFrequencyBoolean = false;
				switch (String.valueOf(redisSysTokenVisitFrequency.getFdVisitFrequencyType())) {
				case "1":
					frequencyRedisKey = "sysTokenAnonymous:frequencyTypeMinute:" + redisSysTokenInfo.getFdValue();
					// The windows are 60, 3600 and 86400 seconds for minute, hour and day.
					verifyFrequencyBoolean = this.verifyFrequency(frequencyRedisKey, redisSysTokenVisitFrequency.getFdVisitFrequencyCount(), 60);
					if(!verifyFrequencyBoolean) {
						return 4;
					}
					break;
				case "2":
					frequencyRedisKey = "sysTokenAnonymous:frequencyTypeHour:" + redisSysTokenInfo.getFdValue();
					verifyFrequencyBoolean = this.verifyFrequency(frequencyRedisKey, redisSysTokenVisitFrequency.getFdVisitFrequencyCount(), 60*60);
					if(!verifyFrequencyBoolean) {
						return 5;
					}
					break;
				case "3":
					frequencyRedisKey = "sysTokenAnonymous:frequencyTypeDay:" + redisSysTokenInfo.getFdValue();
					verifyFrequencyBoolean = this.verifyFrequency(frequencyRedisKey, redisSysTokenVisitFrequency.getFdVisitFrequencyCount(), 1440*60);
					if(!verifyFrequencyBoolean) {
						return 6;
					}
					break;
				}
			}
		}
		return 0;
	}

	/**
	 * 构造token
	 * 校验sysTokenInfoContext，根据其信息生成token记录并入库，返回生成的token
	 *
	 * @param sysTokenInfoContext
	 * @return
	 * @throws Exception
	 */
	@Override
	public String getToken(SysTokenInfoContext sysTokenInfoContext) throws Exception {
		// Throws VerifySysTokenInfoContextException before anything is stored if a required field
		// is missing.
		this.verifySysTokenInfoContext(sysTokenInfoContext);
		SysTokenInfo sysTokenInfo = new SysTokenInfo();
		sysTokenInfo.getFdId();
		sysTokenInfo.setFdModelId(sysTokenInfoContext.getFdModelId());
		sysTokenInfo.setFdModelName(sysTokenInfoContext.getFdModelName());
		sysTokenInfo.setFdTargetUrl(sysTokenInfoContext.getFdTargetUrl());
		// A new record starts with zero visits and as active ("0"). The frequency limit list is
		// stored as a JSON string and parsed back into objects when it is cached.
		sysTokenInfo.setFdVisitCount(0L);
		sysTokenInfo.setFdVisitMaxCount(sysTokenInfoContext.getFdVisitMaxCount());
		sysTokenInfo.setFdVisitEndPeriod(sysTokenInfoContext.getFdVisitEndPeriod());
		sysTokenInfo.setFdVisitFrequencyLimits(JSON.toJSONString(sysTokenInfoContext.getFdVisitFrequencyLimits()));
		sysTokenInfo.setFdVisitMethod(sysTokenInfoContext.getFdVisitMethod());
		sysTokenInfo.setFdVisitFailMsgMethod(sysTokenInfoContext.getFdVisitFailMsgMethod());
		sysTokenInfo.setFdVisitFailMsgService(sysTokenInfoContext.getFdVisitFailMsgService());
		sysTokenInfo.setFdInvalidation("0");

		return getSysTokenInfoService().addByTokenConfig(sysTokenInfo);
	}

	/**
	 * 修改token对应的访问信息
	 * 对token相关信息更新入库，并删除redis中缓存的token信息
	 *
	 * @param token
	 * @return
	 * @throws Exception
	 */
	@Override
	public Boolean updateToken(String token, SysTokenInfoContext sysTokenInfoContext) throws Exception {
		// Unlike getToken, this method does not validate the new context, and it keeps the model
		// id, model name and stored visit count.
		if(StringUtil.isNull(token)) {
			logger.info("updateToken param token is null!");
			return false;
		}
		// Fetches a first page of one row whose value equals the token.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" sysTokenInfo.fdValue = :token");
		hqlInfo.setParameter("token", token);
		hqlInfo.setPageNo(1);
		hqlInfo.setRowSize(1);
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);

		Page page = getSysTokenInfoService().findPage(hqlInfo);
		List list = page.getList();
		if(list.isEmpty()) {
			logger.info("updateToken fail can not find token record!");
			return false;
		}
		SysTokenInfo sysTokenInfo = (SysTokenInfo) list.get(0);


		sysTokenInfo.setFdTargetUrl(sysTokenInfoContext.getFdTargetUrl());
		sysTokenInfo.setFdVisitMaxCount(sysTokenInfoContext.getFdVisitMaxCount());
		sysTokenInfo.setFdVisitEndPeriod(sysTokenInfoContext.getFdVisitEndPeriod());
		sysTokenInfo.setFdVisitFrequencyLimits(JSON.toJSONString(sysTokenInfoContext.getFdVisitFrequencyLimits()));
		sysTokenInfo.setFdVisitMethod(sysTokenInfoContext.getFdVisitMethod());
		// Setting the flag to "0" also makes a previously destroyed token usable again.
		sysTokenInfo.setFdInvalidation("0");
		sysTokenInfo.setFdVisitFailMsgMethod(sysTokenInfoContext.getFdVisitFailMsgMethod());
		sysTokenInfo.setFdVisitFailMsgService(sysTokenInfoContext.getFdVisitFailMsgService());
		getSysTokenInfoService().update(sysTokenInfo);



		// Only the cached info is dropped. The Redis visit and frequency counters keyed by the
		// token value keep their counts, so earlier visits still count against a new maximum.
		String infoRedisKey = "sysTokenAnonymous:" + token;

		RedisCommands.getInstance().del(infoRedisKey);
		return true;
	}

	/**
	 * 注销token
	 * @param token
	 * @return
	 * @throws Exception
	 */
	@Override
	public Boolean destroyToken(String token) throws Exception {
		if(StringUtil.isNull(token)) {
			logger.info("destroyToken param token is null!");
			return false;
		}

		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" sysTokenInfo.fdValue = :token");
		hqlInfo.setParameter("token", token);

		Object obj = getSysTokenInfoService().findFirstOne(hqlInfo);
		if(obj == null) {
			logger.info("destroyToken fail can not find token record!");
			return false;
		}

		SysTokenInfo sysTokenInfo = (SysTokenInfo) obj;

		// Returns true even when the token was already invalid; the update and cache delete only
		// run the first time. After the delete, the next lookup finds the "1" flag and caches an
		// empty marker, so visits fail.
		if(!"1".equals(sysTokenInfo.getFdInvalidation())) {
			sysTokenInfo.setFdInvalidation("1");
			getSysTokenInfoService().update(sysTokenInfo);
			String infoRedisKey = "sysTokenAnonymous:" + token;
			RedisCommands.getInstance().del(infoRedisKey);
		}
		return true;
	}

	/**
	 * Reads the token info from Redis, falling back to the database and caching the result for one
	 * hour. A cached empty value means a lookup already found no active record.
	 */
	private RedisSysTokenInfo getRedisSysTokenInfo(String token) throws Exception {
		String infoRedisKey = "sysTokenAnonymous:" + token;
		String infoJsonStr = null;
		RedisSysTokenInfo redisSysTokenInfo = null;

		// The bytes are decoded with the platform default charset, and they are encoded the same
		// way when written below.
		byte[] infoJsonStrByte = RedisCommands.getInstance().get(infoRedisKey);
		if(infoJsonStrByte != null) {
			infoJsonStr = new String(infoJsonStrByte);
		}
		if (infoJsonStr == null) {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(" sysTokenInfo.fdValue = :token");
			hqlInfo.setParameter("token", token);

			// findFirstOne yields null when no record matches, and an invalidated record is
			// handled the same way.
			Object obj = getSysTokenInfoService().findFirstOne(hqlInfo);
			if(obj == null || "1".equals(((SysTokenInfo) obj).getFdInvalidation())) {
				// 缓存空值，避免不存在的token反复查库
				RedisCommands.getInstance().set(infoRedisKey,  "".getBytes(), 60 * 60);
				return null;
			}
			SysTokenInfo sysTokenInfo = (SysTokenInfo) obj;
			redisSysTokenInfo = new RedisSysTokenInfo();
			// copyProperties copies the properties with matching names. The frequency limits are a
			// JSON string on the record but a list here, so they are parsed separately.
			BeanUtils.copyProperties(sysTokenInfo,redisSysTokenInfo);
			redisSysTokenInfo.setFdVisitFrequencyLimits(JSON.parseArray(sysTokenInfo.getFdVisitFrequencyLimits(), RedisSysTokenVisitFrequency.class));
			// The end period is wrapped again as a plain Date built from its millisecond value.
			if(sysTokenInfo.getFdVisitEndPeriod() != null) {
				redisSysTokenInfo.setFdVisitEndPeriod(new Date(sysTokenInfo.getFdVisitEndPeriod().getTime()));
			}
			// The cache expiry is one hour from this database read, independent of the token's end
			// period.
			RedisCommands.getInstance().set(infoRedisKey, JSONObject.toJSONString(redisSysTokenInfo).getBytes(), 60 * 60);
		} else {
			// An empty cached value is the marker written above for missing or invalid tokens.
			if(infoJsonStr != null && "".equals(infoJsonStr)) {
				return null;
			}
			//逻辑处理防止报错
			if(infoJsonStr != null && !"".equals(infoJsonStr)) {

				// If the cached JSON cannot be parsed, the key is deleted and null is returned, so
				// this visit fails and the next one reloads from the database.
				try {
					redisSysTokenInfo = JSONObject.parseObject(infoJsonStr, RedisSysTokenInfo.class);
				} catch (Exception e) {
					logger.debug("visitToken error {}",e);
					RedisCommands.getInstance().del(infoRedisKey);
				}
			}
		}
		return redisSysTokenInfo;
	}

	/**
	 * Fixed-window counter. The expiry is set only when the key is first created, so the window
	 * starts at the first visit and does not slide. With a limit of 5, visits 1–5 pass and the 6th
	 * in the window is refused. Refused visits are counted, which does not change the result.
	 */
	private boolean verifyFrequency(String frequencyRedisKey, long fdVisitFrequencyCount, int expireTime) {
		long frequencyCount = 0L;

		// incrBy creates an absent key at 1, so a result of 1 means this call started the window.
		frequencyCount = RedisCommands.getInstance().incrBy(frequencyRedisKey, 1L);
		if(frequencyCount == 1L) {
			RedisCommands.getInstance().expire(frequencyRedisKey, expireTime);
		}
		if(frequencyCount > fdVisitFrequencyCount) {
			return false;
		}
		return true;
	}

	/**
	 * 验证SysTokenInfoContext的正确性
	 * @param sysTokenInfoContext
	 * @throws Exception
	 */
	private void verifySysTokenInfoContext(SysTokenInfoContext sysTokenInfoContext) throws Exception {
		// The checks run in this order and throw at the first problem, each as a
		// VerifySysTokenInfoContextException wrapping a message that names the field.
		if(StringUtil.isNull(sysTokenInfoContext.getFdModelId())) {
			throw new VerifySysTokenInfoContextException(new Exception("VerifySysTokenInfoContextException fdModelId not null"));
		}
		if(StringUtil.isNull(sysTokenInfoContext.getFdModelName())) {
			throw new VerifySysTokenInfoContextException(new Exception("VerifySysTokenInfoContextException fdModelName not null"));
		}

		if(StringUtil.isNull(sysTokenInfoContext.getFdTargetUrl())) {
			throw new VerifySysTokenInfoContextException(new Exception("VerifySysTokenInfoContextException fdTargetUrl not null"));
		}

		// At least one of a maximum visit count or an end period must be set. For example, a count
		// of 10 with no end period passes.
		if(sysTokenInfoContext.getFdVisitMaxCount() == null && sysTokenInfoContext.getFdVisitEndPeriod() == null) {
			throw new VerifySysTokenInfoContextException(new Exception("VerifySysTokenInfoContextException fdVisitMaxCount or fdVisitEndPeriod not null"));
		}

		if(sysTokenInfoContext.getFdVisitFrequencyLimits() != null && !sysTokenInfoContext.getFdVisitFrequencyLimits().isEmpty()) {
			SysTokenVisitFrequency sysTokenVisitFrequency = null;
			for (int i = 0; i < sysTokenInfoContext.getFdVisitFrequencyLimits().size(); i++) {
				sysTokenVisitFrequency = sysTokenInfoContext.getFdVisitFrequencyLimits().get(i);
				// A blank type passes, and a non-blank type must be one of "0" to "3". Other
				// fields of each limit, such as its count, are not checked here.
				if (StringUtil.isNotNull(sysTokenVisitFrequency.getFdVisitFrequencyType())) {
					if (!("0".equals(sysTokenVisitFrequency.getFdVisitFrequencyType())
							|| "1".equals(sysTokenVisitFrequency.getFdVisitFrequencyType())
							|| "2".equals(sysTokenVisitFrequency.getFdVisitFrequencyType())
							|| "3".equals(sysTokenVisitFrequency.getFdVisitFrequencyType()))) {
						throw new VerifySysTokenInfoContextException(new Exception("VerifySysTokenInfoContextException fdVisitFrequencyType incorrect format"));
					}
				}
			}
		}

		if(StringUtil.isNull(sysTokenInfoContext.getFdVisitMethod())) {
			throw new VerifySysTokenInfoContextException(new Exception("VerifySysTokenInfoContextException fdVisitMethod not null"));
		}
	}

	/**
	 * 执行token访问校验错误时配置的消息回调方法
	 * @param redisSysTokenInfo
	 * @return
	 */
	private String doFailMsgMethod(RedisSysTokenInfo redisSysTokenInfo) {
		// Returns null unless the token has both a bean name and a method name.
		if(redisSysTokenInfo == null ||
				StringUtil.isNull(redisSysTokenInfo.getFdVisitFailMsgMethod()) ||
				StringUtil.isNull(redisSysTokenInfo.getFdVisitFailMsgService())) {
			return null;
		}

		if(!SpringBeanUtil.getApplicationContext().containsBean(redisSysTokenInfo.getFdVisitFailMsgService())){
			logger.error("无法找到bean：" + redisSysTokenInfo.getFdVisitFailMsgService() + "，token访问失败信息方法回调将不会执行");
			return null;
		}
		Object service = SpringBeanUtil.getBean(redisSysTokenInfo.getFdVisitFailMsgService());

		Method method = null;
		try {
			// getMethod only finds public methods. Any exception in this block falls through to
			// the no-argument form, including one thrown by the callback itself or a return value
			// that is not a String.
			method = service.getClass().getMethod(redisSysTokenInfo.getFdVisitFailMsgMethod(), SysTokenFailMsgContext.class);

			SysTokenFailMsgContext sysTokenFailMsgContext = new SysTokenFailMsgContext();
			// Only the model id is passed to the callback.
			sysTokenFailMsgContext.setFdModelId(redisSysTokenInfo.getFdModelId());

			return (String) method.invoke(service, sysTokenFailMsgContext);
		} catch (Exception e) {
			// 回退到无参的回调方法
		}

		try {
			method = service.getClass().getMethod(redisSysTokenInfo.getFdVisitFailMsgMethod());

			// If this form also fails, the error is logged and null is returned, so visitToken
			// reports failure without a message.
			return (String) method.invoke(service);
		} catch (Exception e) {
			logger.error("无法找到方法：" + redisSysTokenInfo.getFdVisitFailMsgService() + "." + redisSysTokenInfo.getFdVisitFailMsgMethod() + "()或" + redisSysTokenInfo.getFdVisitFailMsgService() + "." + redisSysTokenInfo.getFdVisitFailMsgMethod() + "(SysTokenFailMsgContext)，token访问失败信息方法回调将不会执行");
			return null;
		}
	}
}
