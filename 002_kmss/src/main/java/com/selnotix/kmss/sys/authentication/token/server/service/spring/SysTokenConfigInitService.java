/*
 * Writes a default token configuration when the Spring context is refreshed and no configuration
 * row exists yet. Other event types are ignored. The static isInit flag is set only after the
 * check succeeds, and it makes later refreshes skip the work for every instance of this class.
 */
package com.selnotix.kmss.sys.authentication.token.server.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.sys.authentication.token.server.model.SysTokenConfig;
import com.selnotix.kmss.sys.authentication.token.server.service.ISysTokenConfigService;
import com.selnotix.kmss.util.UserUtil;

import java.security.SecureRandom;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

public class SysTokenConfigInitService implements ApplicationListener<ApplicationEvent> {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	private ISysTokenConfigService sysTokenConfigService;

	/**
	 * Because the flag stays false after a failure, the next refresh event tries again.
	 */
	private static boolean isInit = false;

	public void setSysTokenConfigService(ISysTokenConfigService sysTokenConfigService) {
		this.sysTokenConfigService = sysTokenConfigService;
	}

	@Override
	public void onApplicationEvent(ApplicationEvent applicationEvent) {

		if(applicationEvent == null) {
			return;
		}
		//ApplicationContext初始化完成后，若没有token配置则写入默认配置
		if(applicationEvent instanceof ContextRefreshedEvent) {
			//此判断保证只会进行一次初始化
			if(isInit) {
				return;
			}
			// Any failure is logged and rethrown as KmssRuntimeException, which propagates out of
			// the event listener.
			try {
				List list = this.sysTokenConfigService.findList(new HQLInfo());
				if (list.isEmpty()) {
					SysTokenConfig sysTokenConfig = new SysTokenConfig();
					sysTokenConfig.setDocAlterTime(new Date());
					sysTokenConfig.setFdAlgorithm("MD5");
					sysTokenConfig.setFdSalt(generateSalt());
					sysTokenConfig.setFdMaxVisitCount(Long.valueOf("10000"));
					// In Quartz-style cron this means second 0, minute 0, hour 0, every day.
					sysTokenConfig.setFdCron(String.valueOf("0 0 0 1/1 * ?"));
					sysTokenConfig.setDocAlteror(UserUtil.getUser());
					sysTokenConfigService.add(sysTokenConfig);
				}
				isInit = true;
			} catch (Exception e) {
				logger.error("token配置初始化失败", e);
				throw new KmssRuntimeException(e);
			}
		}
	}

	/**
	 * Returns 16 bytes from SecureRandom as 32 lowercase hex characters. %02x prints a negative
	 * byte as its unsigned two-digit form, so -1 gives "ff".
	 */
	private static String generateSalt() {
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
