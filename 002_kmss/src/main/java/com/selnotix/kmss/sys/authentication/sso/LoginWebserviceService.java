/*
 * REST controller under /api/sys-authentication/loginService that implements
 * ILoginWebserviceService. getLoginSessionId issues a Base64 DES-encrypted "time=...&id=token"
 * string for a known login name. getTokenLoginName and getTokenUserMsg check the token against
 * CredentialCache's invalid list, load TokenGenerator from LRToken in the KMSS config directory if
 * needed, parse the token and reject expired ones. They return the login name, or for
 * getTokenUserMsg a JSON string of user details. Expected problems are reported through the result
 * flag and message; exceptions escape only from key file loading or user lookup.
 */
package com.selnotix.kmss.sys.authentication.sso;

import com.selnotix.kmss.sys.authentication.CredentialCache;
import com.selnotix.kmss.sys.authentication.token.Token;
import com.selnotix.kmss.sys.authentication.token.TokenGenerator;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.DESEncrypt;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.annotation.RestApi;

import net.sf.json.JSONObject;

import org.apache.commons.codec.binary.Base64;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/api/sys-authentication/loginService", method = RequestMethod.POST)
@RestApi(docUrl = "/sys/authentication/sso/loginService_rest_help.jsp", name = "loginWebserviceService", resourceKey = "sys-authentication:loginService.title")
public class LoginWebserviceService implements ILoginWebserviceService {
    
    /**
     * Filled lazily by getSysOrgCoreService; getLoginSessionId looks the bean up itself instead.
     */
    private ISysOrgCoreService sysOrgCoreService;
    
    @Override
    @ResponseBody
    @RequestMapping(value = "/getLoginSessionId", method = RequestMethod.POST)
    public LoginSessionIdResult getLoginSessionId(@RequestParam String loginName)
        throws Exception {
        LoginSessionIdResult result = new LoginSessionIdResult();
        // An empty login name ends the call with result false.
        if (StringUtil.isNull(loginName)) {
            result.setErrorMsg("loginName不能为空");
            result.setResult(false);
            return result;
        }
        String token = "";
        String zdWebContentPath = "";
        zdWebContentPath = ConfigLocationsUtil.getKmssConfigPath();
        if (StringUtil.isNotNull(zdWebContentPath)) {
            zdWebContentPath = zdWebContentPath + "/LRToken";
            ISysOrgCoreService orgService =
                    (ISysOrgCoreService) SpringBeanUtil
                        .getBean("sysOrgCoreService");
            SysOrgPerson person = orgService.findByLoginName(loginName);
            // For an unknown login name the result is still true but the session id stays "", so
            // callers must check the id as well as the flag.
            if (person != null) {
                if (!TokenGenerator.isInitialized()) {
                    TokenGenerator.loadFromKeyFile(zdWebContentPath);
                }
                // 该session有效期至：当前第一次获取之后的时间，超出该时间的请求合法性将被校验
                String plainText =
                        "time=" + System.currentTimeMillis() + "&id="+ TokenGenerator
                                                                        .getInstance().generateTokenByUserName(
                								    loginName).getTokenString();
                // The plain text pairs the current time in milliseconds with a fresh token for the
                // login name, such as "time=5000&id=<token>"; decryptLoginSessionId rejects it
                // once it is more than 60000 ms old.
                DESEncrypt des = new DESEncrypt();
                // encodeBase64 with false gives one unchunked line; DES output bytes use the
                // platform default charset.
                token=new String(Base64.encodeBase64(des.encryptString(plainText).getBytes(),false),"UTF-8");
            }
            result.setResult(true);
            result.setSessionId(token);
            return result;
        } else {
            result.setErrorMsg("ekp未配置令牌环");
            result.setResult(false);
            return result;
        }
        
    }
    
    @ResponseBody
    @RequestMapping("/getTokenLoginName")
    @Override
    public TokenLoginNameResult getTokenLoginName(@RequestParam String token)
        throws Exception {
        TokenLoginNameResult result = new TokenLoginNameResult();
        if (StringUtil.isNull(token)) {
            result.setErrorMsg("token不能为空");
            result.setResult(false);
            return result;
        }
        
        // Form encoding can turn '+' into a space, so the token is checked both as given and with
        // spaces restored to '+'. Either form being listed as invalid rejects it.
        boolean markedAsInvalid =
                CredentialCache.getInstance().isInvalidCredential(token)
                        || CredentialCache.getInstance().isInvalidCredential(
                                token.replaceAll(" ", "+"));
        if (markedAsInvalid) {
            result.setErrorMsg("token已注销");
            result.setResult(false);
            return result;
        }
        
        String zdWebContentPath = "";
        zdWebContentPath = ConfigLocationsUtil.getKmssConfigPath();
        if (StringUtil.isNotNull(zdWebContentPath)) {
            zdWebContentPath = zdWebContentPath + "/LRToken";
            if (!TokenGenerator.isInitialized()) {
                TokenGenerator.loadFromKeyFile(zdWebContentPath);
            }
            // 还原被替换成空格的加号
            token = token.replaceAll(" ", "+");
            Token t = TokenGenerator.getInstance()
                    .generateTokenByTokenString(token);
            // A null token means the string could not be decrypted; expired tokens are rejected
            // next.
            if (t == null) {
                result.setErrorMsg("解密Token信息发生错误：" + token);
                result.setResult(false);
                return result;
            }
            if (t.isExpired()) {
                result.setErrorMsg("令牌号过期：" + token);
                result.setResult(false);
                return result;
            }
            
            result.setResult(true);
            result.setLoginName(t.getUsername());
            return result;
        } else {
            result.setErrorMsg("ekp未配置令牌环");
            result.setResult(false);
            return result;
        }
    }
    
    @Override
    public TokenLoginNameResult getTokenUserMsg(@RequestParam String token)
            throws Exception {
        TokenLoginNameResult result = new TokenLoginNameResult();
        if (StringUtil.isNull(token)) {
            result.setErrorMsg("token不能为空");
            result.setResult(false);
            return result;
        }
        
        // Here only the token as given is checked, and it is parsed without restoring '+'.
        if (CredentialCache.getInstance().isInvalidCredential(token)) {
            result.setErrorMsg("token已注销");
            result.setResult(false);
            return result;
        }
        
        String zdWebContentPath = "";
        zdWebContentPath = ConfigLocationsUtil.getKmssConfigPath();
        if (StringUtil.isNotNull(zdWebContentPath)) {
            zdWebContentPath = zdWebContentPath + "/LRToken";
            if (!TokenGenerator.isInitialized()) {
                TokenGenerator.loadFromKeyFile(zdWebContentPath);
            }
            Token t = TokenGenerator.getInstance()
                    .generateTokenByTokenString(token);
            if (t == null) {
                result.setErrorMsg("解密Token信息发生错误：" + token);
                result.setResult(false);
                return result;
            }
            if (t.isExpired()) {
                result.setErrorMsg("令牌号过期：" + token);
                result.setResult(false);
                return result;
            }
            result.setResult(true);
            String loginName = t.getUsername();
            SysOrgPerson person = this.getSysOrgCoreService().findByLoginName(
                    loginName);
            // loginName is set to a JSON string rather than a bare name. It always has loginName,
            // has name when the person is found, and has dept and deptLevelNames only when the
            // person has a parent.
            JSONObject p = new JSONObject();
            p.put("loginName", loginName);
            if (person != null) {
                p.put("name", person.getFdName());
                if (person.getFdParent() != null) {
                    p.put("dept", person.getFdParent().getFdName());
                    p.put("deptLevelNames", person.getFdParent()
                            .getDeptLevelNames(1, 10));
                }
            }
            result.setLoginName(p.toString());
            return result;
        } else {
            result.setErrorMsg("ekp未配置令牌环");
            result.setResult(false);
            return result;
        }
    }
    
    /**
     * Looks up the bean by name on first use and keeps it in the field.
     */
    public ISysOrgCoreService getSysOrgCoreService() {
        if (sysOrgCoreService == null) {
            sysOrgCoreService =
                    (ISysOrgCoreService) SpringBeanUtil
                        .getBean("sysOrgCoreService");
        }
        return sysOrgCoreService;
    }
}
