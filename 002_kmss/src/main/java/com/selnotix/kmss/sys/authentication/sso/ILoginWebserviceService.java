/*
 * Web service contract for single sign-on that extends ISysWebservice. It covers issuing a
 * short-lived session id for a login name and resolving a token to a login name or to user
 * details.
 */
package com.selnotix.kmss.sys.authentication.sso;

import com.selnotix.kmss.sys.webservice2.interfaces.ISysWebservice;

import javax.jws.WebService;

import org.springframework.web.bind.annotation.RequestParam;

@WebService
public interface ILoginWebserviceService extends ISysWebservice {
    
    /**
     * 登录
     * @param loginName
     * @return
     * @throws Exception
     */
    public LoginSessionIdResult getLoginSessionId(String loginName)
        throws Exception;
    
    /**
     * 通过令牌号获取用户登录名
     * @param token 令牌号
     * @return
     * @throws Exception
     */
    public TokenLoginNameResult getTokenLoginName(String token)
        throws Exception;
    
    public TokenLoginNameResult getTokenUserMsg(@RequestParam String token)
            throws Exception;
}
