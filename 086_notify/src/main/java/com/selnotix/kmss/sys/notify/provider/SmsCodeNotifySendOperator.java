/*
 * Sends SMS verification codes with rate limits. Unless skipSecurityConfigCheck was called,
 * operate first rejects the send if any target got a code within the resend interval or reached
 * the daily maximum from PasswordSecurityConfig, then sends once through sysNotifyMainCoreService
 * and logs each target's code. Subclasses supply the log count, log writer, code and replacement
 * values.
 */
package com.selnotix.kmss.sys.notify.provider;

import com.selnotix.kmss.sys.notify.exception.SmsMaxTimesLimitationException;
import com.selnotix.kmss.sys.notify.exception.SmsSendingIntervalTimeException;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifySendBuilder;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifySendOperator;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.profile.model.PasswordSecurityConfig;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public abstract class SmsCodeNotifySendOperator<T> extends ISysNotifySendOperator<T> {
	protected ISysNotifyMainCoreService sysNotifyMainCoreService;
	private PasswordSecurityConfig config = null;
	
	protected void checkMaxTimesOneDay() throws Exception {
		//获取当天开始时间
		Calendar cal = Calendar.getInstance();
		// Sets the window start to today at 00:00:00.001; called at 15:20, it counts logs sent
		// since just after midnight.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 1);
		
		Date availableTime = new Date(cal.getTimeInMillis());
		
		//获取当天获取验证码最大次数
		int maxTimes = config.getMaxTimesOneDay();
		// The first target at its limit throws, so nothing is sent to any target.
		for (T target : builder.getTargets()) {
			// With a maximum of 5, a target with 5 logs today is refused.
			if (getSendedLogCount(target, availableTime) >= maxTimes) {
				// Targets are expected to be SysOrgPerson or String; any other type makes the
				// String cast throw ClassCastException.
				if (target instanceof SysOrgPerson)
					throw new SmsMaxTimesLimitationException(SysOrgPerson.class.cast(target));
				else
					throw new SmsMaxTimesLimitationException(String.class.cast(target));
			}
		}
	}
	
	protected void checkReSentIntervalTime() throws Exception {
		// With an interval of 60 seconds, the window starts 60000 ms ago, and any log since then
		// blocks the send; the 1000L keeps the multiplication in long.
		Date availableTime = new Date(new Date().getTime() - config.getReSentIntervalTime() * 1000L); 
		for (T target : builder.getTargets()) {
			if (getSendedLogCount(target, availableTime) > 0) {
				if (target instanceof SysOrgPerson)
					throw new SmsSendingIntervalTimeException(SysOrgPerson.class.cast(target));
				else
					throw new SmsSendingIntervalTimeException(String.class.cast(target));
			}
		}
	}

	/**
	 * Once set, it stays set for the life of this operator.
	 */
	private boolean skipSecurityConfigCheck = false;
	
	public void skipSecurityConfigCheck(){
		skipSecurityConfigCheck = true;
	}
	
	protected abstract int getSendedLogCount(T target, Date availableTime) throws Exception;
	
	protected abstract void saveSendedLog(String smsCode, T target) throws Exception;
	
	public abstract String getSmsCode(T target) throws Exception;
	
	public abstract HashMap getReplaceMap() throws Exception;
	
	public SmsCodeNotifySendOperator(ISysNotifySendBuilder<T> builder) throws Exception {
		super(builder);
		this.config = new PasswordSecurityConfig();
		// The core service is fetched by bean name, so it exists as soon as the object is built.
		this.sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil.getBean("sysNotifyMainCoreService");

	}

	
	@Override
	public void operate() throws Exception {
		
		// Checks run only when smsReceiveEnable is exactly "true"; the interval check runs before
		// the daily one.
		if(!skipSecurityConfigCheck){	
			if (config != null
					&& "true".equals(config.getSmsReceiveEnable())) {
				checkReSentIntervalTime();
				checkMaxTimesOneDay();
			}
		}
		
		// One call sends to all targets at once.
		sysNotifyMainCoreService.sendSms(getSysNotifyModel(), builder.getNotifyContext(), getReplaceMap());
		
		// Logs are saved only after the send returns, so a failed send leaves no log entries.
		for (T target : builder.getTargets()) {
			saveSendedLog(this.getSmsCode(target), target); 
		}
	}
	
	

}
