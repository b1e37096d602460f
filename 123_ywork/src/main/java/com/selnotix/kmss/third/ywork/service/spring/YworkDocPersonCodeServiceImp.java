/*
 * Supplies the current user's personal follow QR code as a URL under the application's own prefix.
 * A stored record per user holds the remote code URL and its expiry time. Missing or expired
 * records are refreshed through an authenticated request to the external platform, which also
 * saves the record. The image is then cached as a JPEG named by user id in a web folder and served
 * from there. The token service comes from Spring injection, while the SSO service is looked up by
 * bean name on every refresh.
 */
package com.selnotix.kmss.third.ywork.service.spring;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.third.ywork.model.YworkDocPersonCode;
import com.selnotix.kmss.third.ywork.model.YworkToken;
import com.selnotix.kmss.third.ywork.service.IYworkDocPersonCodeService;
import com.selnotix.kmss.third.ywork.service.IYworkSsoService;
import com.selnotix.kmss.third.ywork.service.IYworkTokenService;
import com.selnotix.kmss.third.ywork.util.YWorkConfigUtil;
import com.selnotix.kmss.util.HttpClientUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.Security;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class YworkDocPersonCodeServiceImp extends BaseServiceImp
		implements IYworkDocPersonCodeService {
	private static Logger logger = Logger
			.getLogger(YworkDocPersonCodeServiceImp.class);

	/**
	 * Gives the access token and sends the signed request when a code is refreshed.
	 */
	private IYworkTokenService yworkTokenService = null;

	/**
	 * spring注入
	 * 
	 * @param yworkTokenService
	 */
	public void setYworkTokenService(IYworkTokenService yworkTokenService) {
		this.yworkTokenService = yworkTokenService;
	}

	/**
	 * Returns a link to the current user's personal QR code image. With no stored record a new
	 * code is fetched, and a code more than 2 seconds past its expiry is refreshed. flag false
	 * forces the image to be downloaded again. A refreshed expired code also sets flag false, so
	 * the image is downloaded again. Download errors are printed, and the remote code URL is
	 * returned instead.
	 */
	@Override
	public String addPersonURL(HttpServletRequest request) throws Exception {
		String rtnUrl = null;
		boolean flag = true;
		YworkDocPersonCode personCode = null;
		// Records are matched on the current user's id, and only the first one found is used.
		List<YworkDocPersonCode> persons = findList(
				"fdAttention.fdId='" + UserUtil.getUser().getFdId() + "'",
				null);
		if (persons == null || persons.isEmpty()) {
			personCode = new YworkDocPersonCode();
			personCode = updatePersonCode(personCode);
			flag = false;
		} else {
			// For example, an expiry of 10:00:00.000 checked at 10:00:01.500 is still in use,
			// while the same expiry checked at 10:00:02.500 triggers a refresh.
			personCode = persons.get(0);
			// 判断图片是否过期。
			if (personCode.getFdExpireTime()
					.getTime() < System.currentTimeMillis() - 2000) {
				// 图片过期，重新推送二维码
				personCode = updatePersonCode(personCode);
				flag = false;
			}
		}
		rtnUrl = personCode.getFdCodeUrl();
		try {
			rtnUrl = getPersonLocalImage(request, rtnUrl, flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtnUrl;
	}

	/**
	 * 读取图片到本地
	 * 
	 * @return
	 * @throws Exception
	 */
	private String getPersonLocalImage(HttpServletRequest request, String wxurl,
			boolean flag) throws Exception {

		// Images live two levels above the class-loader root under person_code_images, one file
		// per user id, so a new download overwrites the old image.
		String url = (this.getClass().getClassLoader().getResource("../../")
				.getPath());
		url += ("third/ywork/ywork_doc_person_code/person_code_images/");
		String fileName = UserUtil.getUser().getFdId() + ".jpeg";

		File file = new File(url);
		// mkdirs creates any missing parent folders on first use.
		if (!file.exists()) {
			file.mkdirs();
		}

		file = new File(url + fileName);

		// A missing image forces a download even when the caller passed flag true.
		if (!file.exists()) {
			flag = false;
		}

		if (!flag) {
			// Security.addProvider returns -1 without change when the provider is already
			// installed, so repeated calls register it once.
			Security.addProvider(new BouncyCastleProvider());
			HttpClient client = HttpClientUtil.createClient();
			// Connect and socket timeouts are both 30 seconds.
			client.getHttpConnectionManager().getParams()
					.setConnectionTimeout(30000);
			client.getHttpConnectionManager().getParams().setSoTimeout(30000);
			GetMethod get = HttpClientUtil.createGetMethod(wxurl);
			BufferedInputStream in = null;
			BufferedOutputStream out = null;
			boolean saved = false;
			try {
				int status = client.executeMethod(get);
				// A status outside 200–299 throws before the file is opened, and the finally block
				// then deletes any existing image because saved is still false.
				if (status < 200 || status >= 300) {
					throw new Exception("QR image download returned status " + status);
				}
				in = new BufferedInputStream(
						get.getResponseBodyAsStream());
				out = new BufferedOutputStream(
						new FileOutputStream(file));
				int n;
				byte[] bb = new byte[1024];
				while ((n = in.read(bb)) != -1) {
					out.write(bb, 0, n);
				}
				// The stream is closed here so that a write or flush error surfaces before saved
				// is set; the later closeQuietly then does nothing.
				out.close();
				saved = true;
			} finally {
				IOUtils.closeQuietly(out);
				IOUtils.closeQuietly(in);
				// 释放连接
				get.releaseConnection();
				client.getHttpConnectionManager().closeIdleConnections(0);
				// A failed or partial download leaves no file, so the next call downloads again.
				if (!saved) {
					file.delete();
				}
			}
		}

		// The local URL is returned whether or not a download happened, built from the trimmed
		// kmss.urlPrefix plus the same relative path.
		url = ResourceUtil.getKmssConfigString("kmss.urlPrefix").trim();
		url += ("/third/ywork/ywork_doc_person_code/person_code_images/");
		url += fileName;
		return url;
	}

	/**
	 * 更新或新建关联持久对象
	 * 
	 * @param personCode
	 * @return
	 * @throws Exception
	 */
	private YworkDocPersonCode updatePersonCode(YworkDocPersonCode personCode)
			throws Exception {
		// Without a token for the current system the refresh stops with a runtime error asking for
		// the service to be enabled first.
		IYworkSsoService yworkSsoService = (IYworkSsoService) SpringBeanUtil
				.getBean("yworkSsoService");
		YworkToken yworkToken = yworkSsoService.getToken4CurrentOperationSystem();
		if (yworkToken == null) {
			KmssMessage message = new KmssMessage("======请先开通悦工作======");
			throw new KmssRuntimeException(message);
		}

		Map<String, String> map = new HashMap<>();
		// The request carries a token from updateToken with false, version "1", and the user's id,
		// name and login name; userdept stays "" when the user has no parent.
		map.put("accesstoken", yworkTokenService.updateToken(yworkToken.getFdCorpid(),
				yworkToken.getFdPlatformType(), false));
		map.put("v", "1");
		map.put("userid", UserUtil.getUser().getFdId());
		map.put("username", UserUtil.getUser().getFdName());
		map.put("loginname", UserUtil.getUser().getFdLoginName());
		map.put("userdept", "");
		if (UserUtil.getUser().getFdParent() != null) {
			map.put("userdept", UserUtil.getUser().getFdParent().getFdName());
		}
		// The endpoint is the ApiDomain value followed by the ywork_person_url property.
		String platFormDomain = yworkSsoService.getDomain4CurrentOperationSystem("ApiDomain");
		String jsonStr = yworkTokenService.getOauthRequest(map, platFormDomain
				+ YWorkConfigUtil.getPropertiesValue("ywork_person_url"), "UTF-8");
		JSONObject json = JSONObject.fromObject(jsonStr);
		// Only errcode 0 counts as success; any other value throws with the raw response text.
		if (json.getInt("errcode") == 0) {

			// expires_in is in seconds: a value of 7200 sets the expiry to now plus 7,200,000 ms.
			// The record is saved through update for both new and existing records.
			personCode.setDocCreateTime(new Date());
			personCode.setFdAttention(UserUtil.getUser());
			personCode.setFdCodeUrl(json.getString("url"));
			personCode.setFdExpireTime(
					new Date(System.currentTimeMillis() + json.getLong("expires_in") * 1000));

			// 更新
			super.update(personCode);

			return personCode;

		} else {
			KmssMessage message = new KmssMessage("获取个人关注的二维码失败，返回数据：" + jsonStr);
			throw new KmssRuntimeException(message);
		}
	}
}
