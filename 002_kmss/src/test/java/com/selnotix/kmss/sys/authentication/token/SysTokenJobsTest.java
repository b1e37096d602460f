/*
 * Drives the token settings screen and the anonymous token action of a started server as the
 * administrator, and reads records through Spring beans. The first test changes the settings and
 * checks the page, the list and the scheduled job that follows the cron, then writes the saved
 * values back in a finally block. The other two tests issue tokens through the services and visit
 * them. A page that opens holds the fdCron field, and a refused one holds the failure text.
 */
package com.selnotix.kmss.sys.authentication.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authentication.token.server.interfaces.SysTokenInfoContext;
import com.selnotix.kmss.sys.authentication.token.server.interfaces.SysTokenVisitFrequency;
import com.selnotix.kmss.sys.authentication.token.server.model.SysTokenConfig;
import com.selnotix.kmss.sys.authentication.token.server.model.SysTokenInfo;
import com.selnotix.kmss.sys.authentication.token.server.service.ISysTokenAnonymousService;
import com.selnotix.kmss.sys.authentication.token.server.service.ISysTokenInfoService;
import com.selnotix.kmss.sys.quartz.model.SysQuartzJob;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.test.KmssSettings;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.junit.Test;

/**
 * The token settings as the administrator (written at the first start, their cron schedules the
 * check of the tokens through sys/quartz) and a token visit.
 */
public class SysTokenJobsTest {

	/**
	 * A is the settings action and T the token visiting action; OK is the text a page holds when
	 * an update succeeds.
	 */
	static final String A = "/sys/authentication/token/sys_token_config/sysTokenConfig.do",
			T = "/sys/authentication/token/sys_token_anonymous/sysTokenAnonymous.do", OK = "操作成功";

	@Test
	public void keepsTheSettingsAndTheirJob() throws Exception {
		KmssServer.start();
		IBaseService service = (IBaseService) SpringBeanUtil.getBean("sysTokenConfigService");
		SysTokenConfig config = (SysTokenConfig) service.findFirstOne(new HQLInfo());
		// Kept so the finally block can write the record back as it was; the max count goes back
		// as a string form field.
		String id = config.getFdId(), cron = config.getFdCron(), max = String.valueOf(config.getFdMaxVisitCount());
		assertTrue(go("method", "editTokenConfig").contains("value=\"" + cron + "\""));
		try {
			// An update sends every field of the record, and the salt goes back unchanged.
			assertTrue(go("method", "update", "fdId", id, "fdAlgorithm", "MD5", "fdSalt", config.getFdSalt(),
					"fdMaxVisitCount", "77", "fdCron", "0 15 3 * * ?").contains(OK));
			String view = go("method", "view", "fdId", id);
			assertTrue(view.contains("<span id=\"fdCron\">0 15 3 * * ?</span>")
					&& view.contains("<span id=\"fdMaxVisitCount\">77</span>"));
			assertEquals("0 15 3 * * ?", job(id).getFdCronExpression());
			assertTrue(go("method", "list").contains(">0 15 3 * * ?</td>"));
			// A cron that does not parse is refused with its error text, and the job keeps the
			// schedule of the last good update.
			assertTrue(go("method", "update", "fdId", id, "fdAlgorithm", "MD5", "fdSalt", config.getFdSalt(),
					"fdMaxVisitCount", "77", "fdCron", "every day").contains("运行时间的表达式不正确"));
			assertEquals("0 15 3 * * ?", job(id).getFdCronExpression());
		} finally {
			// Its page is not checked; the job's cron after it shows whether the original schedule
			// came back.
			go("method", "update", "fdId", id, "fdAlgorithm", "MD5", "fdSalt", config.getFdSalt(), "fdMaxVisitCount",
					max, "fdCron", cron);
		}
		assertEquals(cron, job(id).getFdCronExpression());

		// A visit with no token parameter is refused.
		assertTrue(KmssServer.pageGet("admin", T, "method", "visitToken").body.contains("操作失败"));
	}


	/** A token opens its page up to its visit count, counted in Redis. */
	@Test
	public void opensTheTargetOfAToken() throws Exception {
		// Visit counts are kept in Redis; the body goes on only when runWith with these cache
		// settings answers false.
		if (KmssSettings.runWith("redis", "cache.redis.enabled", "true", "cache.redis.host", "127.0.0.1:6379")) {
			return;
		}
		KmssServer.start();
		SysTokenInfoContext context = new SysTokenInfoContext();
		context.setFdTargetUrl(A + "?method=editTokenConfig");
		// With a maximum of two, the first two visits below open the edit page and the third is
		// refused.
		context.setFdVisitMaxCount(2L);
		context.setFdVisitMethod("GET");
		context.setFdModelName(SysTokenConfig.class.getName());
		context.setFdModelId(((SysTokenConfig) ((IBaseService) SpringBeanUtil.getBean("sysTokenConfigService"))
				.findFirstOne(new HQLInfo())).getFdId());
		String token = ((ISysTokenAnonymousService) SpringBeanUtil.getBean("sysTokenAnonymousService"))
				.getToken(context);
		assertTrue(KmssServer.pageGet("admin", T, "method", "visitToken", "token", token).body
				.contains("name=\"fdCron\""));
		// the token is for visitors who are not signed in
		assertTrue(KmssServer.get(null, T + "?method=visitToken&token=" + token).body.contains("name=\"fdCron\""));
		assertTrue(KmssServer.pageGet("admin", T, "method", "visitToken", "token", token).body.contains("操作失败"));
		// A changed token string matches no token and is refused.
		assertTrue(KmssServer.pageGet("admin", T, "method", "visitToken", "token", token + "x").body.contains("操作失败"));
	}

	/**
	 * A destroyed token opens nothing; a token's visits per minute stop at its limit, from the record
	 * as written and as read again after a change (tokens written through the info service).
	 */
	@Test
	public void refusesADestroyedTokenAndOneOverItsFrequency() throws Exception {
		if (KmssSettings.runWith("redis", "cache.redis.enabled", "true", "cache.redis.host", "127.0.0.1:6379")) {
			return;
		}
		KmssServer.start();
		ISysTokenInfoService infos = (ISysTokenInfoService) SpringBeanUtil.getBean("sysTokenInfoService");
		ISysTokenAnonymousService tokens = (ISysTokenAnonymousService) SpringBeanUtil.getBean("sysTokenAnonymousService");
		// The record carries no frequency limit, so the refusal after destroyToken comes from the
		// destroying alone.
		String token = infos.addByTokenConfig(record(null));
		tokens.destroyToken(token);
		assertTrue(visit(token).contains("操作失败"));

		String oncePerMinute = "[{\"fdVisitFrequencyType\":\"1\",\"fdVisitFrequencyCount\":1}]";
		token = infos.addByTokenConfig(record(oncePerMinute));
		// The maximum is five, so the refusal of the second visit within the minute comes from the
		// limit of one visit a minute.
		assertTrue(visit(token).contains("name=\"fdCron\""));
		assertTrue(visit(token).contains("操作失败"));
		SysTokenInfoContext context = new SysTokenInfoContext();
		context.setFdTargetUrl(A + "?method=editTokenConfig");
		context.setFdVisitMaxCount(5L);
		context.setFdVisitMethod("GET");
		context.setFdVisitFrequencyLimits(JSON.parseArray(oncePerMinute, SysTokenVisitFrequency.class));
		// The update sets the same limit again, and the visit after it is still refused, so the
		// earlier visit of that minute still counts.
		tokens.updateToken(token, context);
		assertTrue(visit(token).contains("操作失败"));
	}

	static SysTokenInfo record(String frequencyLimits) {
		SysTokenInfo info = new SysTokenInfo();
		info.setFdModelName(SysTokenConfig.class.getName());
		info.setFdModelId(info.getFdId());
		info.setFdTargetUrl(A + "?method=editTokenConfig");
		info.setFdVisitCount(0L);
		info.setFdVisitMaxCount(5L);
		info.setFdVisitMethod("GET");
		info.setFdVisitFrequencyLimits(frequencyLimits);
		info.setFdInvalidation("0");
		return info;
	}

	/**
	 * Every visit goes through pageGet as the administrator, and the result is the page body.
	 */
	static String visit(String token) throws Exception {
		return KmssServer.pageGet("admin", T, "method", "visitToken", "token", token).body;
	}

	/** The scheduled check of the tokens, a job of the settings record. */
	static SysQuartzJob job(String configId) throws Exception {
		HQLInfo hql = new HQLInfo();
		// Finds the job by the settings record's id and by the settings service that runs it.
		hql.setWhereBlock("sysQuartzJob.fdModelId=:id and sysQuartzJob.fdJobService='sysTokenConfigService'");
		hql.setParameter("id", configId);
		return (SysQuartzJob) ((IBaseService) SpringBeanUtil.getBean("sysQuartzJobService")).findFirstOne(hql);
	}

	/**
	 * Names and values alternate, and they are sent to the settings action as the administrator.
	 */
	static String go(String... nameValues) throws Exception {
		return KmssServer.page("admin", A, nameValues).body;
	}
}
