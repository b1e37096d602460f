/*
 * Serves the admin pages that view and change the single sign-on client settings kept under
 * WEB-INF/KmssConfig: the sso-config.properties text and the LRToken key file. edit loads both
 * into request attributes for a form page, and save writes them back, encrypting the key bytes
 * when SysConfigAdminUtil.isEncryptEnabled() is on, then publishes an "sso" Event_Common.
 * genKeyPair, genLTPATokenKey and genKeyDomino return fresh or Domino-held key values as JSON for
 * the page to fill in. getMessage turns the configured filter chain and key file into an HTML
 * status summary. Each public action first calls SysConfigAdminUtil.validateUser, and the JSON
 * actions return null after writing the body, so no forward follows.
 */
package com.selnotix.kmss.sys.authentication.ssoclient;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.event.Event_Common;
import com.selnotix.kmss.sys.authentication.token.LRTokenGenerator;
import com.selnotix.kmss.sys.authentication.token.LtpaTokenGenerator;
import com.selnotix.kmss.sys.config.action.SysConfigAdminUtil;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.NotesFactory;
import lotus.domino.Session;

import org.apache.commons.io.IOUtils;
import org.json.simple.JSONObject;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContextAware;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class EKPSSOClientAction extends BaseAction implements ApplicationContextAware {
    private static final org.slf4j.Logger logger = LoggerFactory.getLogger(EKPSSOClientAction.class);

	public ActionForward edit(ActionMapping mapping,
							   ActionForm form,
							   HttpServletRequest request,
							   HttpServletResponse response) throws Exception {
		// A rejected user gets the login forward here, not a JSON error as in the other actions.
		if (!SysConfigAdminUtil.validateUser(request)) {
			return SysConfigAdminUtil.getLoginForward();
		}
		KmssMessages messages = new KmssMessages();
		// Only "all" selects the editall forward; any other value, or none, selects edit.
		String type = request.getParameter("type");
		try {
			String filePath = ConfigLocationsUtil.getWebContentPath() + "/WEB-INF";
			// fdConfig is null when the file is missing, otherwise the trimmed non-comment lines
			// from readFile.
			request.setAttribute("fdConfig",
					readFile(filePath + "/KmssConfig/sso-config.properties"));

			//设置SSO密钥
			String filePathTemp =filePath + "/KmssConfig/LRToken";
			File file = new File(filePathTemp);
			// With no key file the attribute is set to an empty string, so the form shows an empty
			// field rather than null.
			if(file.exists()) {
				Properties properties=new Properties();
				try {
					// Passes the current encryption setting, so the key file is read in the same
					// form that save writes it.
					SysConfigAdminUtil.loadProperties(properties,
							SysConfigAdminUtil.loadTokenKeyFileProperties(filePathTemp,SysConfigAdminUtil.isEncryptEnabled()), null);
				} catch (Exception e) {
					throw e;
				}
				Set<Object> keys = properties.keySet();
				StringBuilder resStr=new StringBuilder();
				// Properties keeps no insertion order, so lines may come out in a different order
				// than in the file; each entry becomes one key=value line ending in CRLF.
				for(Object key:keys) {
					resStr.append(key).append("=").append(properties.get(key)).append("\r\n");
				}
				request.setAttribute("fdTokenKey",resStr.toString());
			} else {
				request.setAttribute("fdTokenKey", "");
			}
		} catch (Exception e) {
			// Any failure, including the one rethrown above, is shown on the failure page with a
			// single button.
			messages.addError(e);
		}

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return mapping.findForward("all".equals(type) ? "editall" : "edit");
	}

	/**
	 * Returns null when the file is absent. Otherwise it trims each line, drops blank lines and
	 * lines starting with '#', and joins the rest with CRLF, e.g. "  a=1 ", "#x", "", "b=2"
	 * becomes "a=1\r\nb=2\r\n".
	 */
	private String readFile(String filePath) throws Exception {
		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}
		BufferedReader input = new BufferedReader(new InputStreamReader(
				new FileInputStream(file), "UTF-8"));
		StringBuffer content = new StringBuffer();
		for (String s = input.readLine(); s != null; s = input.readLine()) {
			s = s.trim();
			if (s.length() == 0 || s.startsWith("#")) {
				continue;
			}
			content.append(s).append("\r\n");
		}
		input.close();
		return content.toString();
	}

	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// An empty JSON object in the reply means the save succeeded; failures set "error".
		JSONObject rtnVal = new JSONObject();
		if (!SysConfigAdminUtil.validateUser(request)) {
			rtnVal.put("error", "请登录后再执行该操作");
		} else {
			try {
				String filePath = ConfigLocationsUtil.getWebContentPath() + "/WEB-INF";
				// A blank fdConfig deletes the properties file instead of writing it.
				writeFile(filePath + "/KmssConfig/sso-config.properties", request.getParameter("fdConfig"));

				//需要加密写入Token文件
				String fdTokenKey =request.getParameter("fdTokenKey");
				boolean encrypt = SysConfigAdminUtil.isEncryptEnabled();
				byte[] content = null;
				if(encrypt) {
					// getBytes() uses the platform default charset, both here and in the
					// unencrypted branch.
					content = SysConfigAdminUtil.doPropertiesEncrypt(fdTokenKey.getBytes());
				} else {
					content = fdTokenKey.getBytes();
				}
				// The byte overload always creates or truncates the file, so empty key text leaves
				// an empty LRToken file rather than deleting it.
				writeFile(filePath + "/KmssConfig/LRToken",content);
			}catch (Exception e) {
				logger.error("写入SSO配置文件时发生错误", e);
				rtnVal.put("error", "写入SSO配置文件时发生错误：" + e.toString());
			}
		}
		// 刷新客户端配置
        WebApplicationContextUtils.getRequiredWebApplicationContext(this.getServletContext())
                .publishEvent(new Event_Common("sso"));
        // The sso event above is published on every call, including rejected and failed saves,
        // before the JSON is written.
        response.setCharacterEncoding("UTF-8");
		response.getWriter().write(rtnVal.toString());
		return null;
	}

	/**
	 * Writes the text as UTF-8, replacing any earlier content.
	 */
	private void writeFile(String filePath, String content) throws Exception {
		File file = new File(filePath);
		// Content that StringUtil.isNull treats as empty removes the file and writes nothing.
		if (StringUtil.isNull(content)) {
			file.delete();
			return;
		} else {
			if (!file.exists()) {
				file.createNewFile();
			}
		}
		BufferedWriter output = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(file), "UTF-8"));
		output.write(content);
		output.close();
	}

	/**
	 * Wraps open and write errors in a RuntimeException that names the path. A failure on close is
	 * only logged, so the caller still sees success.
	 */
	private void writeFile(String filePath, byte[] bytes) {
		OutputStream fops = null;
		try {
			fops = new FileOutputStream(filePath);
			fops.write(bytes);
		} catch (FileNotFoundException e) {
			logger.error("未找到配置文件{}！", filePath, e);
			throw new RuntimeException("未找到配置文件" + filePath, e);
		} catch (IOException e) {
			logger.error("IO异常配置文件{}！", filePath, e);
			throw new RuntimeException("IO异常配置文件" + filePath, e);
		} finally {
			if(fops!=null) {
				try {
					fops.close();
				} catch (IOException e) {
					logger.error("配置文件{}关闭异常！", filePath, e);
				}
			}
		}
	}

	/**
	 * Builds a new LRTokenGenerator for each call and calls generateKeys before reading either
	 * key. The keys are returned under property names, so the page can insert them into the key
	 * text.
	 */
	public ActionForward genKeyPair(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		JSONObject rtnVal = new JSONObject();
		if (!SysConfigAdminUtil.validateUser(request)) {
			rtnVal.put("error", "请登录后再执行该操作");
		} else {
			try {
				LRTokenGenerator generator = new LRTokenGenerator();
				generator.generateKeys();
				rtnVal.put("security.key.public", generator.getPublicKey());
				rtnVal.put("security.key.private", generator.getPrivateKey());
			}catch (Exception e) {
				logger.error("生成密钥时发生错误", e);
				rtnVal.put("error", "生成密钥时发生错误：" + e.toString());
			}
		}

		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(rtnVal.toString());
		return null;
	}

	/**
	 * Returns one generated LTPA key under the same property name that genKeyDomino uses for the
	 * Domino secret.
	 */
	public ActionForward genLTPATokenKey(ActionMapping mapping, ActionForm form,
									   HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		JSONObject rtnVal = new JSONObject();
		if (!SysConfigAdminUtil.validateUser(request)) {
			rtnVal.put("error", "请登录后再执行该操作");
		} else {
			try {
				String key = LtpaTokenGenerator.generateKey();
				rtnVal.put("domino.security.key", key);
			}catch (Exception e) {
				logger.error("生成密钥时发生错误", e);
				rtnVal.put("error", "生成密钥时发生错误：" + e.toString());
			}
		}

		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(rtnVal.toString());
		return null;
	}

	// 转义Domino公式字符串中的反斜杠和双引号
	private static String escapeFormulaString(String value) {
		// Backslashes are doubled before quotes are escaped; in the other order the backslash
		// added for each quote would be doubled too. For example, a"b\ becomes a\"b\\.
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * Connects to Domino with the submitted server, login and password, finds the LTPAConfig
	 * document for the given token name in names.nsf, and returns its domain, expiry and secret.
	 */
	public ActionForward genKeyDomino(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject rtnVal = new JSONObject();
		if (!SysConfigAdminUtil.validateUser(request)) {
			rtnVal.put("error", "请登录后再执行该操作");
		} else {
			Session ss = null;
			Database db = null;
			DocumentCollection dc = null;
			Document doc = null;
			try {
				String server = request.getParameter("dominoDiiopServer");
				String loginName = request.getParameter("dominoLoginName");
				String password = request.getParameter("dominoPassword");
				String tokenName = request.getParameter("dominoTokenName");
				try {
					// A failed connection gets its own message about the connection or DIIOP
					// settings, and ss stays null, so the lookup below is skipped.
					ss = NotesFactory.createSession(server, loginName, password);
				} catch (Exception e) {
					ss = null;
					rtnVal.put("error", "无法创建Domino链接，请检查配置是否正确，或者Domino是否已经启用DIIOP服务。");
				}
				if (ss != null) {
					// An empty server name opens names.nsf on the server the session is connected
					// to.
					db = ss.getDatabase("", "names.nsf");
					dc = db.search("Form=\"LTPAConfig\" & LTPA_TokenName=\""
							+ escapeFormulaString(tokenName) + "\"");
					doc = dc.getFirstDocument();
					if (doc == null) {
						rtnVal.put("error", "无法获取“" + tokenName + "”对应的Web SSO配置文件。");
					} else {
						String domain = doc.getItemValueString("LTPA_TokenDomain");
						// A leading dot is removed, e.g. ".a.b" becomes "a.b".
						if(StringUtil.isNotNull(domain) && domain.startsWith(".")) {
							domain = domain.substring(1);
						}
						Integer expire = doc.getItemValueInteger("LTPA_TokenExpiration");
						if(expire!=null) {
							// The stored expiration is multiplied by 60 for cookie.maxAge, e.g. 30
							// becomes 1800.
							expire = expire * 60;
						}
						String secret = doc.getItemValueString("LTPA_DominoSecret");
						rtnVal.put("cookie.domain", domain);
						rtnVal.put("cookie.maxAge", expire);
						rtnVal.put("domino.security.key", secret);
					}
				}
			} catch (Exception e) {
				logger.error("读取Domino密钥时发生错误", e);
				rtnVal.put("error", "读取Domino密钥时发生错误：" + e.toString());
			} finally {
				// Recycles in reverse order of acquisition and ignores any errors, so the JSON
				// response is still written.
				try {
					if (doc != null) {
						doc.recycle();
					}
					if (dc != null) {
						dc.recycle();
					}
					if (db != null) {
						db.recycle();
					}
					if (ss != null) {
						ss.recycle();
					}
				} catch (Exception e) {
				}
			}
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(rtnVal.toString());
		return null;
	}

	/**
	 * Reports "message" as HTML, "status" from the filter chain, and "hasError" when the
	 * configuration or the key file is missing.
	 */
	public ActionForward getMessage(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject rtnVal = new JSONObject();
		if (!SysConfigAdminUtil.validateUser(request)) {
			rtnVal.put("error", "请登录后再执行该操作");
		} else {
			try {
				String filePath = ConfigLocationsUtil.getWebContentPath() + "/WEB-INF";
				File file = new File(filePath + "/KmssConfig/sso-config.properties");

				//读取配置文件过滤助配置
				FileInputStream fs = null;
				String filterchain = null;
				// A missing file leaves filterchain null, which leads to the "no configuration
				// found" branch.
				if (file.exists() ) {
					Properties config = new Properties();
					try {
						fs = new FileInputStream(
								file);
						config.load(fs);
					} finally {
						IOUtils.closeQuietly(fs);
					}
					filterchain = config.getProperty("filter.chain");
				}

				if (!StringUtil.isNull(filterchain)) {
					StringBuffer message = new StringBuffer("功能列表：");
					filterchain = filterchain.trim();
					// The status is "1" only when the whole trimmed chain is exactly TokenFilter
					// or BamOauthFilter; "TokenFilter;SSOLoginRedirectFilter" gives "2".
					rtnVal.put("status","TokenFilter".equals(filterchain)  ||
					                "BamOauthFilter".equals(filterchain)
							?"1":"2");
					// Parts are split on ';' and compared without trimming, so " TokenFilter"
					// falls to the last branch and is echoed as written.
					String[] filters = filterchain.split(";");
					boolean useToken = false;
					for (String filter : filters) {
						if ("TokenFilter".equals(filter)) {
							message.append("使用令牌环方式实现单点登录；");
							// Only TokenFilter turns on the key file section below.
							useToken=true;
						} else if("BamOauthFilter".equals(filter)) {
							message.append("使用竹云BAM系统Oauth协议实现单点登录；");
						} else if ("CASURLFilter".equals(filter)) {
							message.append("使用票据方式实现单点登录；");
						} else if ("SSOServerAuthenticateFilter".equals(filter)) {
							message.append("本地登录采用统一服务器用户密码验证；");
						} else if ("UsernameConvertFilter".equals(filter)) {
							message.append("自动进行本地用户和统一用户切换；");
						} else if ("SSOLoginRedirectFilter".equals(filter)) {
							message.append("未登录时自动跳转到SSO服务器；");
						} else {
							message.append(filter).append("；");
						}
					}
					//文件最后修改时间
					String pattern = "yyyy-MM-dd HH:mm:ss";
					message.append("<br>配置文件最后修改时间：")
							.append(DateUtil.convertDateToString(
									new Date(file.lastModified()), pattern));
					message.append("<br><br style='font-size:5px;'>");

					//显示密钥信息
					if (useToken) {
						String filePathTemp = filePath + "/KmssConfig/LRToken";
						// file now refers to the key file, so the second last-modified time below
						// comes from it.
						file = new File(filePathTemp);
						if (file.exists()) {
							Properties key = new Properties();
							try  {
								SysConfigAdminUtil.loadProperties(key,
										SysConfigAdminUtil.loadTokenKeyFileProperties(filePathTemp,SysConfigAdminUtil.isEncryptEnabled()),null);
							} finally {
								IOUtils.closeQuietly(fs);
							}
							String instanceClass = key
									.getProperty("instance.class");
							if (StringUtil.isNull(instanceClass)) {
								// A key file without instance.class is reported as an LRToken key.
								instanceClass = "LRTokenGenerator";
							}
							message.append("密钥类型：");
							if ("LRTokenGenerator".equals(instanceClass)) {
								message.append("EKP系统的LRToken");
							} else if ("LtpaTokenGenerator"
									.equals(instanceClass)) {
								message.append("Domino系统的LtpaToken");
							} else {
								message.append(instanceClass);
							}
							message.append("，作用域：").append(
									key.getProperty("cookie.domain"));
							message.append("<br>密钥文件最后修改时间：").append(
									DateUtil.convertDateToString(
											new Date(file.lastModified()),
											pattern));
						} else {
							// hasError marks a missing file the page should flag, while "error" is
							// used for exceptions.
							rtnVal.put("hasError", "true");
							message.append(
									"<font color=red>密钥文件已丢失！</font>");
						}
					}
					rtnVal.put("message", message.toString());
				} else {
					rtnVal.put("hasError", "true");
					rtnVal.put("message",
							"<font color=red>未发现任何配置信息！</font>");
				}
			} catch (Exception e) {
				logger.error("读取SSO信息时发生错误", e);
				rtnVal.put("error", "读取SSO信息时发生错误：" + e.toString());
			}
		}

		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(rtnVal.toString());
		return null;
	}
}
