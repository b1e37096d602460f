package com.selnotix.kmss.sys.authentication.token.server.service;

import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.sys.authentication.token.server.interfaces.SysTokenInfoContext;

import java.util.Map;

/**
 * 口令匿名访问服务接口
 * 
 */
public interface ISysTokenAnonymousService extends ICoreOuterService {

	/**
	 * 访问令牌
	 * 
	 * @throws Exception
	 */
	public Map visitToken(String fdValue) throws Exception;

	/**
	 * 校验令牌
	 * 
	 * @throws Exception
	 */
	public int verifyToken(String fdValue) throws Exception;
	
	/**
	 * 生成令牌
	 * @param model SysTokenInfoContext：详细信息
	 * @throws Exception
	 */
	public String getToken(SysTokenInfoContext model) throws Exception;
	/**
	 * 更新令牌
	 * @throws Exception
	 */
	public Boolean updateToken(String fdValue, SysTokenInfoContext model) throws Exception;
	
	/**
	 * 销毁令牌
	 * @throws Exception
	 */
	public Boolean destroyToken(String fdValue) throws Exception;
}
