package com.selnotix.kmss.sys.authentication.background;

import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.Runner;

/**
 * 后台用户切换服务：以指定用户的身份执行任务，执行完毕恢复原用户
 */
public interface IBackgroundAuthService {

	/**
	 * @param loginName 登录名
	 * @param runner 要执行的任务
	 * @param parameter 传给任务的参数
	 * @return 任务的返回值
	 */
	public Object switchUser(String loginName, Runner runner, Object parameter)
			throws Exception;

	public Object switchUser(SysOrgPerson person, Runner runner,
			Object parameter) throws Exception;

	/**
	 * @param personId 人员ID
	 */
	public Object switchUserById(String personId, Runner runner,
			Object parameter) throws Exception;

}
