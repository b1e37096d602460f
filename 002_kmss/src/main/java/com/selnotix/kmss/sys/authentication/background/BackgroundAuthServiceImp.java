/*
 * Runs a task under another user's identity on the calling thread. The three switchUser entry
 * points differ only in how they load the KMSSUser. runAs swaps in a security context for that
 * user and sets the thread's temp user, runs the task, and then puts both previous values back, so
 * nested calls unwind correctly.
 */
package com.selnotix.kmss.sys.authentication.background;

import com.selnotix.kmss.sys.authentication.user.IKmssUserDetailsService;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.Runner;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * 后台用户切换服务（bean：backgroundAuthService）。任务在当前线程以目标用户的安全上下文执行，
 * 结束后（包括异常时）恢复原安全上下文和原后台临时用户。
 */
public class BackgroundAuthServiceImp implements IBackgroundAuthService {

	private IKmssUserDetailsService kmssUserDetailsService;

	public void setKmssUserDetailsService(
			IKmssUserDetailsService kmssUserDetailsService) {
		this.kmssUserDetailsService = kmssUserDetailsService;
	}

	private IKmssUserDetailsService getKmssUserDetailsService() {
		// Falls back to a lookup of the kmssUserDetailsService bean when nothing was injected, and
		// caches the result.
		if (kmssUserDetailsService == null) {
			kmssUserDetailsService = (IKmssUserDetailsService) SpringBeanUtil
					.getBean("kmssUserDetailsService");
		}
		return kmssUserDetailsService;
	}

	@Override
	public Object switchUser(String loginName, Runner runner, Object parameter)
			throws Exception {
		return runAs(getKmssUserDetailsService().loadUserByUsername(loginName),
				runner, parameter);
	}

	@Override
	public Object switchUser(SysOrgPerson person, Runner runner,
			Object parameter) throws Exception {
		return runAs(getKmssUserDetailsService().buildKMSSUser(person), runner,
				parameter);
	}

	@Override
	public Object switchUserById(String personId, Runner runner,
			Object parameter) throws Exception {
		return runAs(getKmssUserDetailsService().loadUserByUserId(personId),
				runner, parameter);
	}

	private Object runAs(KMSSUser user, Runner runner, Object parameter)
			throws Exception {
		SecurityContext previousContext = SecurityContextHolder.getContext();
		KMSSUser previousTempUser = BackgroundTempUserHolder.get();
		// A new context is built rather than changing the current one, because the old object is
		// restored afterwards and must keep its own authentication.
		SecurityContext context = SecurityContextHolder.createEmptyContext();
		// Credentials are null; this three-argument constructor marks the token as authenticated.
		context.setAuthentication(new UsernamePasswordAuthenticationToken(user,
				null, user.getAuthorities()));
		SecurityContextHolder.setContext(context);
		BackgroundTempUserHolder.set(user);
		try {
			return runner.run(parameter);
		} finally {
			// Restored in finally, so an exception from the task cannot leave the thread running
			// as the switched user.
			SecurityContextHolder.setContext(previousContext);
			BackgroundTempUserHolder.set(previousTempUser);
		}
	}

}
