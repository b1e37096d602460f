/*
 * Builds an encrypted token describing the current user and license, then uses it in one of two
 * ways: to form a link to a remote configuration page, or to fetch configuration data from a
 * remote endpoint over HTTP. Both public methods call getToken. getToken joins user fields,
 * license values and the user's staffing level name into one string and AES-encrypts it with a
 * fixed key. The two base URLs are injected through setters. The staffing level service is looked
 * up from the Spring context the first time it is needed and then reused.
 */
package com.selnotix.kmss.sys.profile.service.spring;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.config.util.LicenseUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.model.SysOrganizationStaffingLevel;
import com.selnotix.kmss.sys.organization.service.ISysOrganizationStaffingLevelService;
import com.selnotix.kmss.sys.profile.password.interfaces.PasswordConfusionAES;
import com.selnotix.kmss.sys.profile.service.ISysProfileBlueAfterService;
import com.selnotix.kmss.util.HttpClientUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.net.ConnectException;
import java.net.URLEncoder;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysProfileBlueAfterServiceImp extends BaseServiceImp
        implements
            ISysProfileBlueAfterService {

    private static final Logger logger =
            LoggerFactory.getLogger(SysProfileBlueAfterServiceImp.class);

    /**
     * Every token is encrypted with this one key, so the remote side must use the same key to read
     * tokens from either public method.
     */
    private static final String secretKey =
            "YOUR_SECRET_KEY";

    /**
     * Base of the link returned by getBlueAfterServiceUrl; it is joined with "&", so it must
     * already contain a query string.
     */
    private String url;
    
    /**
     * Endpoint read by getBlueAfterData; like url, it must already carry a query string, because
     * the token is appended with "&".
     */
    private String remoteUrl;

    private ISysOrganizationStaffingLevelService sysOrganizationStaffingLevelService;
    public void setUrl(String url) {
        this.url = url;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    @Override
    public String getBlueAfterServiceUrl() throws Exception {
        // The encrypted token is URL-encoded so that it can travel as a query parameter value.
        String token = URLEncoder.encode(getToken(), "utf-8");
        String result = this.url + "&SelnotixToken=" + token;
        // The whole URL is encoded a second time, so the caller receives it fully percent-encoded;
        // for example "&" becomes "%26" and the token's "%" signs become "%25".
        return URLEncoder.encode(result, "utf-8");
    }

    public ISysOrganizationStaffingLevelService getSysOrganizationStaffingLevelService() {
        // Looked up lazily and cached in the field, so the Spring bean must exist by the time a
        // token is first built.
        if (sysOrganizationStaffingLevelService == null) {
            sysOrganizationStaffingLevelService =
                    (ISysOrganizationStaffingLevelService) SpringBeanUtil
                            .getBean("sysOrganizationStaffingLevelService");
        }
        return sysOrganizationStaffingLevelService;
    }

    @Override
    public JSONObject getBlueAfterData() throws Exception {
      	String token = URLEncoder.encode(getToken(), "utf-8"); 
		String dataUrl = this.remoteUrl + "&SelnotixToken=" + token;
		try {
			HttpClient httpClient = HttpClientUtil.createClient();
			// Connecting may take up to 60 seconds, and each read may wait up to 30 seconds before
			// failing into the catch blocks below.
			httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(60000);
			httpClient.getHttpConnectionManager().getParams().setSoTimeout(30000);
			GetMethod get = HttpClientUtil.createGetMethod(dataUrl);
			String data = HttpClientUtil.getDataByHttpClient(httpClient, get);
			JSONObject jsonObject = JSONObject.parseObject(data);
			JSONObject dataObject = jsonObject.getJSONObject("data");
			// When the payload has no serveEndDay, it is set to 0 before errCode is checked, so
			// any data object returned carries that field.
			if(dataObject != null) {
				if (dataObject.get("serveEndDay") == null) {
					dataObject.put("serveEndDay", 0);
				}
			}
			// An errCode of 0 means success; any other code is logged at debug level and the
			// method falls through to return null.
			int errCode = jsonObject.getInteger("errCode");
			
			if(errCode == 0){
				return jsonObject.getJSONObject("data");
			}else {
				logger.debug("蓝小悦后台配置数据获取异常:{}", jsonObject.getString("errMsg"));
			}
		} catch (ConnectException e) {
			// Connection failures are logged at debug level only, so callers see just a null
			// result.
			logger.debug("蓝小悦后台配置数据接口无法连接，请检查服务器是否能正常访问外网资源。");
		}catch (Exception e) {
			logger.debug("获取蓝小悦后台配置数据失败:" + e.getMessage());
		}
        // Null is returned on every failure path: a nonzero errCode, a connection error, or any
        // other exception.
        return null;
    }

    private String getToken() throws Exception {

        PasswordConfusionAES aes = new PasswordConfusionAES();
        aes.setSecretKey(secretKey);
        StringBuilder buffer= new StringBuilder();
        SysOrgPerson user = UserUtil.getUser();
        // A missing staffing level is allowed; its slot in the token becomes an empty string.
        SysOrganizationStaffingLevel sysOrganizationStaffingLevel = getSysOrganizationStaffingLevelService().getStaffingLevel(user);
        
        // The plain token is the epoch time in seconds, the license customer id, the person id,
        // mobile number, login name, display name and email, separated by "|", followed by the
        // staffing level name and the license-to value.
        buffer.append(System.currentTimeMillis() / 1000).append("|")
                .append(LicenseUtil.get("license-customer-id")).append("|")
                .append(user.getFdId()).append("|")
                .append(user.getFdMobileNo()).append("|")
                .append(user.getFdLoginName()).append("|")
                .append(user.getFdName()).append("|")
                .append(user.getFdEmail()).append("|")
                .append(sysOrganizationStaffingLevel != null
                        ? sysOrganizationStaffingLevel.getFdName()
                        : "")
                .append(LicenseUtil.get("license-to"));
        return aes.encrypt(buffer.toString());
    }

}
