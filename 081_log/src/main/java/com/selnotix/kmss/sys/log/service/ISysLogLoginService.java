package com.selnotix.kmss.sys.log.service;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.log.forms.SysLogLoginForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.sunbor.web.tag.Page;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 登录日志备份删除业务接口
 *
 */
public interface ISysLogLoginService extends IBaseService {
	/**
	 * 登录日志备份
	 * @throws Exception
	 */
	public void backup() throws Exception;
	
	/**
	 * 记录登录成功失败日志
	 * @param loginId 登录帐号
	 * @param elem 用户实体
	 * @param client 客户端类型
	 * @param status 登录状态
	 */
	public void saveLoginInfo(String loginId,
                              SysOrgElement elem, String client, int status, HttpServletRequest request);
	
	/**
	 * 记录登录成功失败日志
	 * @param loginId 登录帐号
	 * @param person 用户
	 * @param status 登录状态
	 */
	public void saveLoginInfo(String loginId, KMSSUser person, int status, HttpServletRequest request);
	
	/**
	 * 获取登录信息
	 * @return
	 */
	public List<SysLogLoginForm> getLoginInfo()throws Exception;
	
	/**
	 * 删除以前的登录日志
	 * @throws Exception
	 */
	public void deleteBack() throws Exception;

	/**
	 * 更新在线标识
	 * @param person
	 * @param isOnline
	 */
	public void updateLoginLog(SysOrgPerson person, int isOnline)
			throws Exception;

	/**
	 * How many times in a row the person last failed to log in, within the lock-check window.
	 */
	public int loadLoginErrorTimes(String personId) throws Exception;

	/**
	 * 统计
	 * @param hqlInfo
	 * @return
	 */
	public Page listCustomStatistics(HQLInfo hqlInfo, HttpServletRequest request) throws Exception;

	/**
	 * 导出自定义登录日志统计
	 * @param request
	 * @return
	 */
	public HSSFWorkbook exportCustomStatistics(HttpServletRequest request) throws Exception;

}
