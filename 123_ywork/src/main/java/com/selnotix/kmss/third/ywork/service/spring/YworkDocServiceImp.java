/*
 * Shares platform documents with an external service and brings its feedback back. addDocURL
 * checks read permission and the current token, refreshes OSS credentials, then either registers
 * one more share of a stored YworkDoc through shareYwork or builds a full share through
 * createYueInfo. createYueInfo collects title, content and form fields as named by the plugin
 * extension that getExtension reads for the model class. Images in content and title pictures are
 * uploaded to OSS through uploadImg and replaced by presigned URLs. The four update*Synch methods
 * poll one data-sync endpoint with cursors held in YworkMainConfig and store read counts, comment
 * counts, shares and form write-backs. addPageList fetches comment or read pages live behind a
 * five-minute cache, and the is* methods decide from the share switch and the system record with
 * service id 100 whether sharing is offered.
 */
package com.selnotix.kmss.third.ywork.service.spring;

import com.aliyun.oss.HttpMethod;
import com.aliyun.oss.OSSClient;
import com.aliyun.oss.model.ObjectMetadata;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.cache.CacheConfig;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.config.util.LicenseUtil;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.xform.base.dao.ISysFormTemplateHistoryDao;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory;
import com.selnotix.kmss.third.ywork.model.YworkCategoryConfig;
import com.selnotix.kmss.third.ywork.model.YworkDoc;
import com.selnotix.kmss.third.ywork.model.YworkDocComment;
import com.selnotix.kmss.third.ywork.model.YworkDocRead;
import com.selnotix.kmss.third.ywork.model.YworkDocShare;
import com.selnotix.kmss.third.ywork.model.YworkDocShareDetail;
import com.selnotix.kmss.third.ywork.model.YworkDocSynergy;
import com.selnotix.kmss.third.ywork.model.YworkMainConfig;
import com.selnotix.kmss.third.ywork.model.YworkSystem;
import com.selnotix.kmss.third.ywork.model.YworkToken;
import com.selnotix.kmss.third.ywork.service.IYworkCategoryConfigService;
import com.selnotix.kmss.third.ywork.service.IYworkDocReadService;
import com.selnotix.kmss.third.ywork.service.IYworkDocService;
import com.selnotix.kmss.third.ywork.service.IYworkDocShareDetailService;
import com.selnotix.kmss.third.ywork.service.IYworkDocShareService;
import com.selnotix.kmss.third.ywork.service.IYworkDocSynergyService;
import com.selnotix.kmss.third.ywork.service.IYworkSsoService;
import com.selnotix.kmss.third.ywork.service.IYworkSystemService;
import com.selnotix.kmss.third.ywork.service.IYworkTokenService;
import com.selnotix.kmss.third.ywork.util.YWorkAESUtil;
import com.selnotix.kmss.third.ywork.util.ApiUrlBuilder;
import com.selnotix.kmss.third.ywork.util.EmojiUtil;
import com.selnotix.kmss.third.ywork.util.YWorkConfigUtil;
import com.selnotix.kmss.third.ywork.util.YWorkHttpClientUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.MD5Util;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.log4j.Logger;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class YworkDocServiceImp extends BaseServiceImp implements
		IYworkDocService {
	private static Logger logger = Logger.getLogger(YworkDocServiceImp.class);

	/**
	 * Supplies access tokens through updateToken and performs the OAuth POST and GET requests that
	 * every call to the remote service goes through.
	 */
	private IYworkTokenService yworkTokenService = null;

	public void setYworkTokenService(IYworkTokenService yworkTokenService) {
		this.yworkTokenService = yworkTokenService;
	}

	/**
	 * Queried for the system record with fdServiceId 100 and fdPlatformType 0; its fdIsAvai flag
	 * gates sharing and every sync job.
	 */
	private IYworkSystemService yworkSystemService = null;

	public void setYworkSystemService(IYworkSystemService yworkSystemService) {
		this.yworkSystemService = yworkSystemService;
	}

	private IYworkCategoryConfigService yworkCategoryConfigService = null;

	public void setYworkCategoryConfigService(
			IYworkCategoryConfigService yworkCategoryConfigService) {
		this.yworkCategoryConfigService = yworkCategoryConfigService;
	}

	/**
	 * Template histories whose designer HTML is parsed with jsoup, so that form fields can be
	 * found by element id and their labels, options and validators read.
	 */
	private ISysFormTemplateHistoryDao sysFormTemplateHistoryDao = null;

	public void setSysFormTemplateHistoryDao(
			ISysFormTemplateHistoryDao sysFormTemplateHistoryDao) {
		this.sysFormTemplateHistoryDao = sysFormTemplateHistoryDao;
	}

	private IYworkDocShareService yworkDocShareService = null;

	private IYworkDocReadService yworkDocReadService = null;

	private IYworkDocSynergyService yworkDocSynergyService = null;

	private ISysOrgElementService sysOrgElementService = null;

	private IYworkDocShareDetailService yworkDocShareDetailService = null;

	/**
	 * Finds attachments by model and key and opens their input streams for upload to OSS.
	 */
	protected ISysAttMainCoreInnerService sysAttMainCoreInnerService = null;

	public void setSysAttMainCoreInnerService(
			ISysAttMainCoreInnerService sysAttMainCoreInnerService) {
		this.sysAttMainCoreInnerService = sysAttMainCoreInnerService;
	}

	public void setYworkDocShareDetailService(
			IYworkDocShareDetailService yworkDocShareDetailService) {
		this.yworkDocShareDetailService = yworkDocShareDetailService;
	}

	public void setSysOrgElementService(
			ISysOrgElementService sysOrgElementService) {
		this.sysOrgElementService = sysOrgElementService;
	}

	public void setYworkDocShareService(
			IYworkDocShareService yworkDocShareService) {
		this.yworkDocShareService = yworkDocShareService;
	}

	public void setYworkDocReadService(IYworkDocReadService yworkDocReadService) {
		this.yworkDocReadService = yworkDocReadService;
	}

	public void setYworkDocSynergyService(
			IYworkDocSynergyService yworkDocSynergyService) {
		this.yworkDocSynergyService = yworkDocSynergyService;
	}

	/**
	 * Used by addDocURL, shareYwork, createYueInfo and updateOSSInfo; the is* methods, the sync
	 * jobs and addDbList instead fetch the bean named yworkSsoService from SpringBeanUtil into a
	 * local variable of the same name, which hides this field inside those methods.
	 */
	private IYworkSsoService yworkSsoService = null;

	/**
	 * Cache settings for pageCache; the static block below tunes them before the cache is built
	 * from them.
	 */
	private static CacheConfig config = CacheConfig.get(YworkDocServiceImp.class);

	static {
		// Entries expire after 300 seconds, whether idle or not, with up to 5000 held in memory,
		// so a page that addPageList has cached is fetched again at most five minutes later.
		config = CacheConfig.get(YworkDocServiceImp.class);
		config.maxElementsInMemory = 5000;
		config.eternal = false;
		config.timeToIdleSeconds = 300;
		config.timeToLiveSeconds = 300;
		pageCache = new KmssCache(YworkDocServiceImp.class, config);
	}

	/**
	 * Declared after the static block but with no initializer, so the cache assigned in that block
	 * is kept when class initialization reaches this line.
	 */
	private static KmssCache pageCache;

	public void setYworkSsoService(IYworkSsoService yworkSsoService) {
		this.yworkSsoService = yworkSsoService;
	}

	// 转义HQL字符串常量中的单引号
	private static String escapeHql(String value) {
		// A null value comes back as null, which string concatenation then turns into the text
		// null inside the query. Doubling each quote keeps a value such as O'Neil inside its
		// literal as O''Neil.
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}

	// 日志中隐去访问令牌
	private static String paramsForLog(Map<String, String> map) {
		// The copy keeps the real token in the map that is sent. Only the key accesstoken is
		// masked; every other parameter, including user names, is logged as it is.
		Map<String, String> logMap = new HashMap<String, String>(map);
		if (logMap.containsKey("accesstoken")) {
			logMap.put("accesstoken", "***");
		}
		return logMap.toString();
	}

	// 日志中隐去文本里的密钥
	private static String maskSecret(String text, String secret) {
		// A null or empty secret leaves the text unchanged; replacing an empty string would
		// otherwise insert the mask between every character of the text.
		if (text == null || StringUtil.isNull(secret)) {
			return text;
		}
		return text.replace(secret, "***");
	}

	/**
	 * Entry point for sharing, reading fdModelId, fdModelName, fdTemplateId and fdAllPath from the
	 * request. It returns a YworkDoc in every case: an empty new one when a parameter is absent,
	 * the user cannot read the document, no token exists or the token's platform type is 1.
	 * Callers can tell success by a non-empty fdCodeUrl.
	 */
	@Override
	public YworkDoc addDocURL(HttpServletRequest request) throws Exception {
		YworkDoc doc = new YworkDoc();
		String fdModelId = request.getParameter("fdModelId");
		String fdModelName = request.getParameter("fdModelName");

		String fdTemplateId = request.getParameter("fdTemplateId");
		String fdAllPath = request.getParameter("fdAllPath");

		if (!StringUtil.isNull(fdModelName) && !StringUtil.isNull(fdModelId)) {
			if (!isAuth(fdModelId, fdModelName)) {
				logger.info("对此文档无阅读权限，无法分享");
				return doc;
			}
			YworkToken token = yworkSsoService.getToken4CurrentOperationSystem();
			if (token == null) {
				logger.info("请先开通悦工作");
				return doc;
			}
			if (token.getFdPlatformType() == 1) {
				logger.info("请切换到正式环境才能进行分享");
				return doc;
			}
			// Runs before any upload so that the token carries current OSS id, key, bucket and
			// directory; createYueInfo may upload a title picture and content images with them.
			updateOSSInfo(token);

			// A stored record counts as already shared only when its fdCodeUrl is set; otherwise
			// the fresh empty YworkDoc goes to createYueInfo and the stored record is left aside.
			List<YworkDoc> list = this.findList("fdModelId='" + escapeHql(fdModelId)
					+ "' and fdModelName='" + escapeHql(fdModelName) + "'", null);
			if (list != null && !list.isEmpty()
					&& StringUtil.isNotNull(list.get(0).getFdCodeUrl())) {
				doc = list.get(0);
				// When the extension names an updateTime property, the source model's time is
				// compared with the stored fdUpdateTime. For example a source changed at 10:05
				// against a stored 10:00 rebuilds the share on the same record through
				// createYueInfo; an equal or older time only registers another share link.
				Map<String, String> fmap = getExtension(fdModelName);
				if (fmap.containsKey("updateTime")) {
					Object object = this.findByPrimaryKey(fdModelId,
							fdModelName, true);
					// A source model that no longer loads logs the bad parameters and returns the
					// stored record unchanged.
					if (object != null) {
						Date mt = (Date) PropertyUtils.getProperty(object,
								fmap.get("updateTime"));
						if (mt.getTime() > doc.getFdUpdateTime().getTime()) {
							doc = this.createYueInfo(fdModelId, fdModelName,
									fdTemplateId, fdAllPath, doc, token,
									request);
						} else {
							shareYwork(fdModelId, doc, token);
						}
					} else {
						logger.info("模块传递过来的参数有问题,无法找到对应的id(" + fdModelId
								+ ")和全限定类名(" + fdModelName + ")");
					}
				} else {
					// Without an updateTime mapping the content is never compared, so a stored
					// share is always reused as it is.
					shareYwork(fdModelId, doc, token);
				}
			} else {
				doc = this.createYueInfo(fdModelId, fdModelName, fdTemplateId,
						fdAllPath, doc, token, request);
			}
			return doc;
		} else {
			logger.info("参数无效，无法分享");
			return doc;
		}
	}

	/**
	 * Permission is tested by resolving the model's URL and asking UserUtil whether the current
	 * user may GET it; the model is loaded by id and class name through the org element service.
	 */
	private boolean isAuth(String fdId, String fdModelName) throws Exception {
		boolean flag = false;
		IBaseModel model = sysOrgElementService.findByPrimaryKey(fdId,
				fdModelName, true);
		String fdUrl = ModelUtil.getModelUrl(model);
		if (UserUtil.checkAuthentication(fdUrl, "GET")) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Registers one more share of an existing doc. The current user's id, name, login name and,
	 * when present, department are posted to ywork_share_url. Success here is signalled by ret
	 * equal to 0, not errcode: the returned id and url are stored on a new YworkDocShareDetail and
	 * on the doc, which is then updated. Any other reply leaves the doc unchanged.
	 */
	private void shareYwork(String fdModelId, YworkDoc doc, YworkToken token)
			throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		// updateToken with false gives the access token for the token's corp id and platform type.
		map.put("accesstoken", yworkTokenService.updateToken(token.getFdCorpid(), token.getFdPlatformType(), false));
		String yworkVersion = YWorkConfigUtil.getPropertiesValue("ywork_version");
		map.put("v", yworkVersion);
		map.put("fdid", fdModelId);
		map.put("userid", UserUtil.getUser().getFdId());
		map.put("username", UserUtil.getUser().getFdName());
		map.put("loginname", UserUtil.getUser().getFdLoginName());
		if (UserUtil.getUser().getFdParent() != null) {
			map.put("userdept", UserUtil.getUser().getFdParent().getFdName());
		}
		logger.info("请求的参数====="+paramsForLog(map));
		String platFormDomain = yworkSsoService.getDomain4CurrentOperationSystem("ApiDomain");
		logger.info("请求地址：" + platFormDomain
				+ YWorkConfigUtil.getPropertiesValue("ywork_share_url"));
		String jsonStr = yworkTokenService.getOauthRequest(map,
				platFormDomain
						+ YWorkConfigUtil.getPropertiesValue("ywork_share_url"), "UTF-8");
		logger.info("返回的数据====="+jsonStr);
		// An empty reply is treated as an empty object, so parsing succeeds and the ret check
		// fails instead of throwing.
		if (StringUtil.isNull(jsonStr)) {
			jsonStr = "{}";
		}
		JSONObject json = JSONObject.fromObject(jsonStr);
		if (json.containsKey("ret") && json.getInt("ret") == 0) {
			YworkDocShareDetail detail = new YworkDocShareDetail();

			detail.setFdBusinessId(json.getJSONObject("data").getString("id"));

			detail.setFdCodeUrl(json.getJSONObject("data").getString("url"));
			doc.setFdBusinessId(detail.getFdBusinessId());
			doc.setFdCodeUrl(detail.getFdCodeUrl());
			detail.setFdDoc(doc);
			detail.setFdName(UserUtil.getUser().getFdName());
			detail.setFdShare(UserUtil.getUser());
			detail.setFdShareTime(new Date());
			detail.setDocCreateTime(new Date());
			yworkDocShareDetailService.add(detail);
			super.update(doc);
		}
	}

	private String getAllPath(String fdTemplateId) throws Exception {
		String fdAllPath = null;
		List<YworkCategoryConfig> cates = yworkCategoryConfigService
				.findList("fdModelId='" + escapeHql(fdTemplateId) + "'",
						null);
		if (cates != null && !cates.isEmpty()
				&& cates.get(0).getFdModule() != null
				&& !cates.get(0).getFdModule().getFdIsCategory()) {
			Object main = this.findByPrimaryKey(fdTemplateId,
					cates.get(0).getFdModelName(), true);
			Object object = PropertyUtils.getProperty(main, "fdParent");
			while (object != null) {
				fdAllPath = fdAllPath
						+ PropertyUtils.getProperty(main, "fdName");
				object = PropertyUtils.getProperty(main, "fdParent");
			}
		}
		return fdAllPath;
	}

	/**
	 * Builds and submits a full share to ywork_url. On errcode 0 the doc is filled from the sent
	 * fields and, when the reply holds data, saved together with a share detail. On errcode 1 the
	 * errmsg is copied to fdErrorMessage; other failures are only logged. The doc is returned in
	 * every case, and nothing is sent when the model name or id is empty.
	 */
	@Override
	public YworkDoc createYueInfo(String fdModelId, String fdModelName,
			String fdTemplateId, String fdAllPath, YworkDoc doc,
			YworkToken token, HttpServletRequest request) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("accesstoken", yworkTokenService.updateToken(token.getFdCorpid(), token.getFdPlatformType(), false));
		String yworkVersion = YWorkConfigUtil.getPropertiesValue("ywork_version");
		map.put("v", yworkVersion);
		map.put("clazz", fdAllPath);
		// The license customer id is sent as companyid and later stored on the doc as fdCompanyId.
		map.put("companyid", LicenseUtil.get("license-customer-id"));

		map.put("fdid", fdModelId);
		map.put("userid", UserUtil.getUser().getFdId());
		map.put("username", UserUtil.getUser().getFdName());
		map.put("loginname", UserUtil.getUser().getFdLoginName());
		if (UserUtil.getUser().getFdParent() != null) {
			map.put("userdept", UserUtil.getUser().getFdParent().getFdName());
		}
		if (StringUtil.isNotNull(fdModelName)
				&& StringUtil.isNotNull(fdModelId)) {

			IBaseModel main = this.findByPrimaryKey(fdModelId, fdModelName,
					true);

			// The extension map supplies property names, not values: title and type are always
			// present once the model matched, the rest only when configured.
			Map<String, String> cfgMap = getExtension(fdModelName);

			map.put("type", cfgMap.get("type"));
			
			map.put("title", BeanUtils.getProperty(main, cfgMap.get("title")));
			// Type 5 takes its content from the configured model fields with images rewritten to
			// OSS URLs. Every other type takes label and value pairs from the extended form data,
			// and its expireTime is likewise sent empty.
			if("5".equals(map.get("type"))){
				map.put("content", getArticleContent(cfgMap, main, doc, token, request));
				map.put("expireTime","");
			}else{
				// getSynergyContent runs once for shareContent and again for callbackContent,
				// rebuilding the same map each time; each run also writes the callback id list
				// onto the doc when the model has one.
				map.put("content", getSynergyContent(fdTemplateId, main, doc, map, token, request).get("shareContent"));
				String docStatus = BeanUtils.getSimpleProperty(main, "docStatus");
				// With docStatus 30 or 40 the write-back form is sent empty, so no fields are
				// offered back, as the log line records.
				if("30".equals(docStatus)||"40".equals(docStatus)){
					map.put("formcentent","");
					logger.info("协作类的流程如果已经发布，此时分享那么回写的字段会强制设为空");
				}else{
					map.put("formcentent", getSynergyContent(fdTemplateId, main, doc, map, token, request).get("callbackContent"));
				}
				map.put("expireTime","");
			}

			if (cfgMap.containsKey("remark")) {
				map.put("remark", BeanUtils.getProperty(main,
						cfgMap.get("remark")));
			}
			SysOrgElement person = null;
			// The creator property must hold a SysOrgElement. Its name, id and parent name go out
			// as createnm, createid and createdept, and the same person, possibly null, becomes
			// fdCreate on success.
			if (cfgMap.containsKey("creator")) {
				person = (SysOrgElement) PropertyUtils.getProperty(main,
						cfgMap.get("creator"));
				if (person != null) {
					map.put("createnm", person.getFdName());
					map.put("createid", person.getFdId());
					if (person.getFdParent() != null) {
						map.put("createdept", person.getFdParent().getFdName());
					}
				}
			}

			Date createTime = null;
			// createtm is the time in milliseconds as text, so the configured property must be
			// non-null; for example one second after the epoch is sent as 1000.
			if (cfgMap.containsKey("createTime")) {
				createTime = (Date) PropertyUtils.getProperty(main,
						cfgMap.get("createTime"));
				map.put("createtm", createTime.getTime() + "");
			}
			Date updateTime = null;
			// updateTime is not sent; it is kept on the doc as fdUpdateTime for the staleness
			// check in addDocURL.
			if (cfgMap.containsKey("updateTime")) {
				updateTime = (Date) PropertyUtils.getProperty(main,
						cfgMap.get("updateTime"));
			}
			String extra = "";
			// The title picture is uploaded and described as a JSON string; for a model without
			// such an attachment the value is null and extra is stored as null.
			if (cfgMap.containsKey("titlePic")) {
				extra = getAttachmentLink(fdModelName, fdModelId, cfgMap
						.get("titlePic"), token);
				map.put("extra", extra);
			}

			logger.info("请求的参数====="+paramsForLog(map));
			String platFormDomain = yworkSsoService.getDomain4CurrentOperationSystem("ApiDomain");
			logger.info("请求地址：" + platFormDomain
					+ YWorkConfigUtil.getPropertiesValue("ywork_url"));
			String jsonStr = yworkTokenService.getOauthRequest(map,
					platFormDomain
							+ YWorkConfigUtil.getPropertiesValue("ywork_url"), "UTF-8");
			logger.info("返回的数据====="+jsonStr);
			if (StringUtil.isNull(jsonStr)) {
				jsonStr = "{}";
			}
			JSONObject json = JSONObject.fromObject(jsonStr);
			if (json.containsKey("errcode") && json.getInt("errcode") == 0) {

				doc.setFdCreate(person);
				doc.setFdShare(UserUtil.getUser());
				doc.setFdModelId(fdModelId);
				doc.setFdModelName(fdModelName);
				doc.setFdAllPath(fdAllPath);
				doc.setFdCompanyId(map.get("companyid"));
				doc.setFdRemark(map.get("remark"));
				doc.setFdContent(map.get("content"));
				doc.setFdName(map.get("title"));
				doc.setFdType(map.get("type"));
				doc.setFdExtra(map.get("extra"));
				doc.setFdCreateTime(createTime);
				doc.setFdUpdateTime(updateTime);
				doc.setDocCreateTime(new Date());

				// The first category config whose fdModelId equals the template id becomes fdCate
				// and receives the path; a template without a config leaves fdCate unset.
				List<YworkCategoryConfig> cates = yworkCategoryConfigService
						.findList("fdModelId='" + escapeHql(fdTemplateId) + "'",
								null);
				if (cates != null && !cates.isEmpty()) {
					doc.setFdCate(cates.get(0));
					cates.get(0).setFdAllPath(fdAllPath);
				}
				// Only type 6 keeps the write-back descriptor; updateYworkFormSynch later parses
				// this JSON array for each field's validators and option list.
				if ("6".equals(map.get("type"))) {
					doc.setFdFromContent(map.get("formcentent"));
				}
				// A success reply without data fills the doc's fields but neither saves the doc
				// nor adds a detail.
				if (json.containsKey("data")) {
					YworkDocShareDetail detail = new YworkDocShareDetail();
					detail.setFdBusinessId(json.getJSONObject("data").getString(
							"id"));
					detail.setFdCodeUrl(json.getJSONObject("data").getString(
							"url"));
					detail.setFdDoc(doc);
					detail.setFdName(doc.getFdShare().getFdName());
					detail.setFdShare(doc.getFdShare());
					detail.setFdShareTime(new Date());
					detail.setDocCreateTime(new Date());

					doc.setFdBusinessId(json.getJSONObject("data").getString(
							"id"));
					doc.setFdCodeUrl(json.getJSONObject("data").getString("url"));
					// The doc is stored through update first, and the detail that refers to it is
					// added after.
					super.update(doc);
					yworkDocShareDetailService.add(detail);
				}

			} else {
				if (json.containsKey("errcode") && json.getInt("errcode") == 1) {
					doc.setFdErrorMessage(json.getString("errmsg"));
				}
				logger.info("=======创建约失败======");
			}
		}
		return doc;
	}

	/**
	 * Reads the extension point registered for modelName and returns its parameters as strings.
	 * title and type are always copied once an entry's modelName equals the argument; fields,
	 * fieldMessage, remark, creator, createTime, updateTime and titlePic are copied only when set.
	 * Callers treat an empty map, from a model with no matching entry, as no configuration.
	 */
	@Override
	public Map<String, String> getExtension(String modelName) throws Exception {
		Map<String, String> rtnMap = new HashMap<String, String>();
		IExtension extension = Plugin.getExtension(
				"com.selnotix.kmss.third.ywork.extend", modelName, "extend");
		List list = new ArrayList();
		list.addAll(Plugin.getParamValues(extension, "modelName"));
		Object key = null;
		for (int i = 0; i < list.size(); i++) {
			key = list.get(i);
			// title and type are converted with toString without a null check, so any matching
			// extension must configure both.
			if (key != null && StringUtil.isNotNull(modelName)
					&& modelName.equals(key.toString())) {
				rtnMap.put("modelName", key.toString());
				rtnMap.put("title", Plugin.getParamValue(extension, "title")
						.toString());
				rtnMap.put("type", Plugin.getParamValue(extension, "type")
						.toString());

				if (Plugin.getParamValue(extension, "fields") != null) {
					rtnMap.put("fields", Plugin.getParamValue(extension,
							"fields").toString());
				}
				if (Plugin.getParamValue(extension, "fieldMessage") != null) {
					rtnMap.put("fieldMessage", Plugin.getParamValue(extension,
							"fieldMessage").toString());
				}
				if (Plugin.getParamValue(extension, "remark") != null) {
					rtnMap.put("remark", Plugin.getParamValue(extension,
							"remark").toString());
				}
				if (Plugin.getParamValue(extension, "creator") != null) {
					rtnMap.put("creator", Plugin.getParamValue(extension,
							"creator").toString());
				}
				if (Plugin.getParamValue(extension, "createTime") != null) {
					rtnMap.put("createTime", Plugin.getParamValue(extension,
							"createTime").toString());
				}
				if (Plugin.getParamValue(extension, "updateTime") != null) {
					rtnMap.put("updateTime", Plugin.getParamValue(extension,
							"updateTime").toString());
				}
				if (Plugin.getParamValue(extension, "titlePic") != null) {
					rtnMap.put("titlePic", Plugin.getParamValue(extension,
							"titlePic").toString());
				}
			}
		}
		return rtnMap;
	}

	/**
	 * Uploads the first attachment stored under fdKey for the model to OSS, under the token
	 * directory plus model id plus file name, and returns a JSON string. Only the news model class
	 * gets source and titlepic; every other model gets an empty object. Null is returned when the
	 * model has no attachment under that key, and any failure is rethrown as KmssRuntimeException.
	 */
	private String getAttachmentLink(String fdModelName, String fdModelId,
			String fdKey, YworkToken token) throws Exception {
		OSSClient client = null;
		String rtnStr = null;
		try {
			List list = sysAttMainCoreInnerService.findByModelKey(fdModelName,
					fdModelId, fdKey);
			if (list.isEmpty()) {
				return rtnStr;
			}
			JSONObject json = new JSONObject();
			SysAttMain att = (SysAttMain) list.get(0);
			// A non-empty OSS access token selects the four-argument constructor, which passes it
			// as a security token beside the id and key.
			if (StringUtil.isNotNull(token.getFdOSSAccessToken())) {
				client = new OSSClient(token.getFdDns(), token.getFdOssid(),
						token.getFdOsskey(), token.getFdOSSAccessToken());
			} else {
				client = new OSSClient(token.getFdDns(), token.getFdOssid(),
						token.getFdOsskey());
			}
			String url = uploadImg(client, token.getFdBucket(), token.getFdDir()
					+ "/" + fdModelId + att.getFdFileName(), null, att);
			if ("com.selnotix.kmss.sys.news.model.SysNewsMain"
					.equalsIgnoreCase(fdModelName)) {
				json.put("source", "news");
				json.put("titlepic", url);
			}

			rtnStr = json.toString();
		} catch (Exception e) {
			logger.info(e.getMessage());
			throw new KmssRuntimeException(e);
		} finally {
			// The client is shut down whether the upload succeeded or threw, releasing its
			// connections.
			if (client != null) {
				client.shutdown();
			}
		}

		return rtnStr;
	}

	/**
	 * Builds HTML from the model properties listed in fields, split on commas or semicolons and
	 * read in order. Dates become a div with yyyy-MM-dd HH:mm:ss, other non-null values are
	 * appended by toString, and nulls are skipped. For example fields "docSubject;docCreateTime"
	 * yield the subject text followed by a dated div.
	 */
	@Override
	public String getArticleContent(Map<String, String> map,
			IBaseModel main, YworkDoc doc, YworkToken token, HttpServletRequest request) throws Exception {
		StringBuffer content = new StringBuffer("");

		String field = map.get("fields");
		String fieldMessage = map.get("fieldMessage");
		// fieldMessage is only tested for presence; when it or fields is empty the content stays
		// empty and no image is uploaded.
		if (StringUtil.isNotNull(fieldMessage)
				&& StringUtil.isNotNull(field)) {
			String[] fields = field.split("[,;]");
			Object object = null;
			for (int i = 0; i < fields.length; i++) {
				object = PropertyUtils.getProperty(main, fields[i]);
				if (object instanceof Date) {
					content.append("<div>"+DateUtil.convertDateToString(
							(Date) object, "yyyy-MM-dd HH:mm:ss")+"</div>");
				} else if (object != null) {
					content.append(object.toString());
				}
			}
		}
		
		// Keys are the XML-escaped src values as they appear in the HTML text, so a literal
		// replace swaps every occurrence of each image for its OSS URL or placeholder.
		Map<String, String> urlMap =getImgSrc(content.toString(),token, request);
		String rtncontent = content.toString();
		List<String> keys = new ArrayList(urlMap.keySet());
		for (String key : keys) {
			rtncontent = rtncontent.replace(key, urlMap.get(key));
		}
		
		return rtncontent;
	}

	/**
	 * For a model with extended form data, builds shareContent, HTML label and value divs, and
	 * callbackContent, a JSON array of field descriptors from getFormContent. Both are driven by
	 * the field lists stored in ywork_share_ids and ywork_callback_ids. A model without extended
	 * data gets an empty map, so the caller's get returns null.
	 */
	@Override
	public Map<String,String> getSynergyContent(String fdTemplateId,
			IBaseModel main, YworkDoc yworkDoc,
			Map<String, String> map, YworkToken token, HttpServletRequest request) throws Exception {
		Map<String,String> rtnMap = new HashMap<String,String>();
		if (main instanceof IExtendDataModel) {
			IExtendDataModel dataModel = (IExtendDataModel) main;
			Map<String, Object> dataMap = dataModel.getExtendDataModelInfo()
					.getModelData();

			// Each list separates entries by a semicolon followed by two spaces, and each entry is
			// fieldId|type. For example "fd_a|String;  fd_b|Date" names fd_a and fd_b; the type
			// part is used later by updateYworkFormSynch.
			Object shareIds = dataMap.get("ywork_share_ids");
			Object callbackIds = dataMap.get("ywork_callback_ids");

			String[] ids = null;
			Object object = null;

			Document doc = null;
			Element element = null;
			Elements itemsEle = null;
			// The designer HTML is parsed only when the km/review directory exists under the
			// config path and a template id is given; otherwise doc stays null and every field is
			// skipped.
			boolean flag = new File(PluginConfigLocationsUtil.getKmssConfigPath()
					+ "/km/review").exists();
			if (flag && StringUtil.isNotNull(fdTemplateId)) {
				List<SysFormTemplateHistory> xformList = sysFormTemplateHistoryDao
						.findList("fdModelId='" + escapeHql(fdTemplateId)
								+ "' and fdFormFileName='"
								+ BeanUtils.getSimpleProperty(main, "extendFilePath")
								+ "'", null);
				if (xformList != null && !xformList.isEmpty()) {
					SysFormTemplateHistory template = xformList.get(0);
					String html = template.getFdDesignerHtml();
					doc = Jsoup.parse(html);
				}
			}
			// Both keys are preset to empty strings so a caller reading them never gets null for
			// an extended model.
			rtnMap.put("callbackContent", "");
			//回写的字段以json格式
			if (callbackIds != null) {
				// The raw list is kept on the doc, because updateYworkFormSynch needs the type
				// part of each entry to convert returned values.
				yworkDoc.setFdCallbackField(callbackIds.toString());
				ids = callbackIds.toString().split(";  ");
				JSONArray ja = new JSONArray();
				for (int i = 0; i < ids.length; i++) {
					if(StringUtil.isNull(ids[i].split("[|]")[0])){
						continue;
					}
					// A field is used only when the data map holds it and the parsed HTML has an
					// element with that id.
					if (dataMap.containsKey(ids[i].split("[|]")[0])) {
						element = doc == null ? null : doc.getElementById(ids[i].split("[|]")[0]);
						if (element == null) {
							continue;
						}
						ja.add(getFormContent(ids[i].split("[|]")[0], element,
								doc));
					}
				}
				rtnMap.put("callbackContent", ja.toString());
			}
			//分享的字段以（label:value）
			rtnMap.put("shareContent", "");
			StringBuffer content = new StringBuffer("");
			if (shareIds != null) {
				ids = shareIds.toString().split(";  ");
				for (int i = 0; i < ids.length; i++) {
					if (dataMap.containsKey(ids[i].split("[|]")[0])) {
						element = doc == null ? null : doc.getElementById(ids[i].split("[|]")[0]);
						if (element == null) {
							continue;
						}
						//处理隐藏域的内容
						if(element.tagName().equalsIgnoreCase("div") && element.attr("fd_type").equalsIgnoreCase("hidden")){
							content.append("<div>"+element.select("LABEL").attr("label")+":"+"</div>");
						}else{
							content.append("<div>"+element.attr("label")+":"+"</div>");
						}
						object = dataMap.get(ids[i].split("[|]")[0]);
						// Dates are formatted by the element's businesstype: datetimeDialog gives
						// date and time, dateDialog gives the date only, and anything else gives
						// the time only.
						if (object instanceof Date) {
							String businesstype = element.attr("businesstype");
							if ("datetimeDialog".equals(businesstype)) {
								content.append("<div>"+DateUtil.convertDateToString(
										(Date) object, "yyyy-MM-dd HH:mm:ss")+"</div>");
							} else if ("dateDialog".equals(businesstype)) {
								content.append("<div>"+DateUtil.convertDateToString(
										(Date) object, "yyyy-MM-dd")+"</div>");
							} else {
								content.append("<div>"+DateUtil.convertDateToString(
										(Date) object, "HH:mm:ss")+"</div>");
							}
						}
						else if (object instanceof HashMap) {
							// A map value shows its name entry; an empty map, like a null or empty
							// value, gives an empty div.
							if (((Map) object).isEmpty()) {
								content
										.append("<div></div>");
							} else {
								content.append("<div>"+((Map) object).get("name")+"</div>");
							}
						} else if (object == null
								|| !StringUtil.isNotNull(object.toString())) {
							content.append("<div></div>");
						}
						else{
							// A value without both items and itemValues is written as it is;
							// continue then moves to the next field.
							String item = element.attr("items");
							String itemValue = element.attr("itemValues");
							String defaultValue = object.toString();
							String contentTemp = "";
							if (!StringUtil.isNotNull(item)
									|| !StringUtil.isNotNull(itemValue)) {
								content.append("<div>"+object+"</div>");
								continue;
							}
							String[] items = item.split("[;]");
							String[] itemValues = itemValue.split("[;]");

							// When names and values differ in count, names are taken from the
							// LABEL elements attached to the field, and only if their count equals
							// the value count; otherwise a value without a name at its index falls
							// back to itself.
							if (items.length != itemValues.length) {
								itemsEle = doc.getElementsByAttributeValue("attach",
										ids[i].split("[|]")[0]).select("LABEL");
								if (itemsEle.size() == itemValues.length) {
									items = new String[itemValues.length];
									for (int ei = 0; ei < itemsEle.size(); ei++) {
										items[ei] = itemsEle.get(ei).text();
									}
								}
							}

							// Every option whose value equals one of the stored values, split on
							// commas or semicolons, is listed, joined by ";". For example, items
							// "Red;Blue", itemValues "1;2" and value "1;2" give "Red;Blue".
							List<String> storedValues = Arrays.asList(defaultValue.split("[,;]"));
							for (int k = 0; k < itemValues.length; k++) {
								if (storedValues.contains(itemValues[k])) {
									contentTemp = contentTemp + (k < items.length ? items[k] : itemValues[k]) + ";";
								}
							}
							// Removes the separator after the last matched name, so "Red;Blue;"
							// becomes "Red;Blue".
							if(contentTemp.endsWith(";")){
								contentTemp = contentTemp.substring(0, contentTemp.length()-1);
							}
							content.append("<div>"+contentTemp+"</div>");
						} 
					}
				}
				rtnMap.put("shareContent", content.toString());
				return rtnMap;
			}
		}
		return rtnMap;
	}

	/**
	 * Describes one form field for write-back as JSON with name, subject, type, validators and
	 * value. type comes from the tag: IMG gives rtf, SELECT select, TEXTAREA textarea, INPUT
	 * radio, checkbox or text by its type attribute, and a hidden div gives hidden. Any other tag
	 * gets no type.
	 */
	private JSONObject getFormContent(String name, Element element,
			Document doc) throws Exception {
		JSONObject json = new JSONObject();
		json.put("name", name);
		json.put("subject", element.attr("label"));
		if (element.tagName().equalsIgnoreCase("IMG")) {
			json.put("type", "rtf");
		} else if (element.tagName().equalsIgnoreCase("SELECT")) {
			json.put("type", "select");
		} else if (element.tagName().equalsIgnoreCase("TEXTAREA")) {
			json.put("type", "textarea");
		} else if (element.tagName().equalsIgnoreCase("INPUT")) {

			if (element.attr("type").equalsIgnoreCase("radio")) {
				json.put("type", "radio");
			} else if (element.attr("type").equalsIgnoreCase("checkbox")) {
				json.put("type", "checkbox");
			} else {
				json.put("type", "text");
			}
		} else if (element.tagName().equalsIgnoreCase("div")
				&& element.attr("fd_type").equalsIgnoreCase("hidden")) {
			json.put("type", "hidden");
			json.put("subject", element.select("LABEL").attr("label"));
		}
		// validators holds one rule with a leading space, and each later check replaces the
		// earlier one in this order: required, scale, range, then date, time or datetime. For
		// example _required true with scale 2 ends as " scaleLength(2)".
		json.put("validators", "");
		if (element.attr("_required").equalsIgnoreCase("true")) {
			json.put("validators", " required");
		}
		String scale = element.attr("scale");
		if (StringUtil.isNotNull(scale)) {
			// scale must parse as an integer; above zero sets a scale length, zero or below allows
			// digits only.
			if (Integer.parseInt(scale) > 0) {
				json.put("validators", " scaleLength("+scale+")");
			} else {
				json.put("validators", " digits");
			}
		}
		String endNum = element.attr("endNum");
		String beginNum = element.attr("beginNum");
		if (StringUtil.isNotNull(endNum) && StringUtil.isNotNull(beginNum)) {
			json
					.put("validators", " range("+beginNum+","+endNum+")");
		}
		String businessType = element.attr("businessType");

		if (StringUtil.isNotNull(businessType)) {
			if (businessType.equalsIgnoreCase("dateDialog")) {
				json.put("validators", " date");
			} else if (businessType.equalsIgnoreCase("timeDialog")) {
				json.put("validators", " time");
			} else if (businessType.equalsIgnoreCase("datetimeDialog")) {
				json.put("validators", " datetime");
			}
		}

		// value is a JSON array of options with key, value and, when marked, checked; a field
		// without both items and itemValues gets an empty string.
		String item = element.attr("items");
		String itemValue = element.attr("itemValues");
		String defaultValue = element.attr("defaultValue");
		if (StringUtil.isNotNull(item) && StringUtil.isNotNull(itemValue)) {
			String[] items = item.split("[;]");
			String[] itemValues = itemValue.split("[;]");
			JSONArray ja = new JSONArray();
			JSONObject jo = null;
			Elements itemsEle = null;
			// 选项名称与选项值个数不一致时，从关联的LABEL中取名称
			if (items.length != itemValues.length) {
				itemsEle = doc.getElementsByAttributeValue("attach", name)
						.select("LABEL");
				if (itemsEle.size() == itemValues.length) {
					items = new String[itemValues.length];
					for (int i = 0; i < itemsEle.size(); i++) {
						items[i] = itemsEle.get(i).text();
					}
				}

				// An option is marked checked when defaultValue contains its value as a substring;
				// for example default "1;2" marks keys 1 and 2. A missing name at an index falls
				// back to the value.
				for (int k = 0; k < itemValues.length; k++) {
					jo = new JSONObject();
					jo.put("key", itemValues[k]);
					jo.put("value", k < items.length ? items[k] : itemValues[k]);
					if (StringUtil.isNotNull(defaultValue)
							&& defaultValue.contains(itemValues[k])) {
						jo.put("checked", "true");
					}
					ja.add(jo);
				}
			} else {
				// Equal counts pair names and values by index.
				for (int k = 0; k < itemValues.length; k++) {
					jo = new JSONObject();
					jo.put("key", itemValues[k]);
					jo.put("value", items[k]);
					if (StringUtil.isNotNull(defaultValue)
							&& defaultValue.contains(itemValues[k])) {
						jo.put("checked", "true");
					}
					ja.add(jo);
				}
			}
			json.put("value", ja.toString());
		} else {
			json.put("value", "");
		}
		return json;
	}

	/**
	 * True only when the platform number is not 1, kmss.third.ywork.share.enabled is "1", and the
	 * first system record with service id 100 and platform type 0 exists and is available. Every
	 * other case returns false.
	 */
	@Override
	public boolean isIndexOpen() throws Exception {
		boolean flag = false;
		IYworkSsoService yworkSsoService = (IYworkSsoService)SpringBeanUtil
				.getBean("yworkSsoService");
		String fdPlatformType = yworkSsoService.getPlatformNum4CurrentOperationSystem();
		if ("1".equals(fdPlatformType)) {
			return flag;
		}
		String share = ResourceUtil
				.getKmssConfigString("kmss.third.ywork.share.enabled");
		if (share != null && "1".equals(share)) {
			List<YworkSystem> ys = yworkSystemService.findList(
					"fdServiceId='100' and fdPlatformType=0", null);
			if (ys != null && !ys.isEmpty()) {
				if (!ys.get(0).getFdIsAvai()) {
					return flag;
				}
			} else {
				return flag;
			}
			return true;
		} else {
			return flag;
		}
	}

	/**
	 * Returns the login bridge path prefixed by ywork_admin_yf on platform 1 and by ywork_admin
	 * otherwise. The result becomes empty when the share switch is not "1", or when the system
	 * record is absent or unavailable. Unlike isIndexOpen, platform 1 does not return early, so
	 * these checks apply to it too.
	 */
	@Override
	public String isAutoLogin() throws Exception {
		String rtnStr = "/yw/pc/bridge/wx-login/login.html";
		IYworkSsoService yworkSsoService = (IYworkSsoService)SpringBeanUtil
				.getBean("yworkSsoService");
		String fdPlatformType = yworkSsoService.getPlatformNum4CurrentOperationSystem();
		if ("1".equals(fdPlatformType)) {
			rtnStr = YWorkConfigUtil.getPropertiesValue("ywork_admin_yf")
					+ rtnStr;
		} else {
			rtnStr = YWorkConfigUtil.getPropertiesValue("ywork_admin") + rtnStr;
		}
		String share = ResourceUtil
				.getKmssConfigString("kmss.third.ywork.share.enabled");
		if (share == null || !"1".equals(share)) {
			logger.info("admin.do中关闭了二维码");
			rtnStr = "";
		}
		List<YworkSystem> ys = yworkSystemService.findList(
				"fdServiceId='100' and fdPlatformType=0", null);
		if (ys != null && !ys.isEmpty()) {
			if (!ys.get(0).getFdIsAvai()) {
				logger.info("后台配置悦工作被禁用");
				rtnStr = "";
			}
		} else {
			logger.info("后台配置未启用悦工作");
			rtnStr = "";
		}

		return rtnStr;
	}

	/**
	 * Returns true on platform 1. With the share switch on it returns false only when the system
	 * record is available and an available category config for the template exists whose module is
	 * available and whose system has platform type 0; an absent or unavailable system record, or
	 * no such config, gives true. With the switch off it returns false.
	 */
	@Override
	public boolean isWXCodeShare(String fdTemplateId) throws Exception {
		IYworkSsoService yworkSsoService = (IYworkSsoService)SpringBeanUtil
				.getBean("yworkSsoService");
		String fdPlatformType = yworkSsoService.getPlatformNum4CurrentOperationSystem();
		if ("1".equals(fdPlatformType)) {
			return true;
		}
		String share = ResourceUtil
				.getKmssConfigString("kmss.third.ywork.share.enabled");
		if (share != null && "1".equals(share)) {
			List<YworkSystem> ys = yworkSystemService.findList(
					"fdServiceId='100' and fdPlatformType=0", null);
			if (ys != null && !ys.isEmpty()) {
				if (!ys.get(0).getFdIsAvai()) {
					return true;
				}
				if (StringUtil.isNotNull(fdTemplateId)) {
					List<YworkCategoryConfig> cates = yworkCategoryConfigService
							.findList(
									"fdModelId='"
											+ escapeHql(fdTemplateId)
											+ "' and fdIsAvai=1 and fdModule.fdIsAvai=1 and fdModule.fdSystem.fdPlatformType=0",
									null);
					if (cates != null && !cates.isEmpty()) {
						return false;
					}
				}
			} else {
				return true;
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only when the platform is not 1, all three ids are given, sharing is switched on, the
	 * system record is available and an available category config exists for the template. For
	 * models whose extension type is 6, the extended data must also hold ywork_share_ids or
	 * ywork_callback_ids; other types pass without that check.
	 */
	@Override
	public boolean isShare(String fdModelId, String fdModelName,
			String fdTemplateId) throws Exception {
		boolean flag = false;
		IYworkSsoService yworkSsoService = (IYworkSsoService)SpringBeanUtil
				.getBean("yworkSsoService");
		String fdPlatformType = yworkSsoService.getPlatformNum4CurrentOperationSystem();
		if ("1".equals(fdPlatformType)) {
			return flag;
		}
		if (StringUtil.isNull(fdModelId) || StringUtil.isNull(fdModelName)
				|| StringUtil.isNull(fdTemplateId)) {
			return flag;
		}
		String share = ResourceUtil
				.getKmssConfigString("kmss.third.ywork.share.enabled");
		if (share != null && "1".equals(share)) {
			List<YworkSystem> ys = yworkSystemService.findList(
					"fdServiceId='100' and fdPlatformType=0", null);
			if (ys != null && !ys.isEmpty()) {
				if (!ys.get(0).getFdIsAvai()) {
					return flag;
				}
				if (StringUtil.isNotNull(fdTemplateId)) {
					List<YworkCategoryConfig> cates = yworkCategoryConfigService
							.findList(
									"fdModelId='"
											+ escapeHql(fdTemplateId)
											+ "' and fdIsAvai=1 and fdModule.fdIsAvai=1 and fdModule.fdSystem.fdPlatformType=0",
									null);
					if (cates != null && !cates.isEmpty()) {
						Map<String, String> map = getExtension(fdModelName);
						if (map.containsKey("type")
								&& "6".equals(map.get("type"))) {

							IBaseModel model = this.findByPrimaryKey(fdModelId,
									fdModelName, true);
							// A type 6 model without extended data passes the field check and
							// counts as shareable.
							if (model instanceof IExtendDataModel) {
								IExtendDataModel dataModel = (IExtendDataModel) model;
								Map<String, Object> dataMap = dataModel
										.getExtendDataModelInfo().getModelData();
								Object shareIds = dataMap.get("ywork_share_ids");
								Object callbackIds = dataMap
										.get("ywork_callback_ids");
								if (shareIds == null && callbackIds == null) {
									return flag;
								}
							}

						}
					} else {
						return flag;
					}
				}

			} else {
				return flag;
			}

			return true;
		} else {
			return flag;
		}
	}
    /**
     * Copies one image into the bucket under key and returns a GET URL presigned for ten years.
     * With att null the bytes are read from filePath over HTTP, and an address that cannot be
     * opened returns null, for which callers substitute a placeholder. With att set the attachment
     * stream and fdSize are used. Other failures, including putObject, are rethrown as
     * KmssRuntimeException.
     */
    public String uploadImg(OSSClient client, String bucketName, String key,
			String filePath, SysAttMain att) throws Exception {
		InputStream is = null;
		HttpURLConnection httpUrl = null;
		String rtnUrl = "";
		try {

			ObjectMetadata meta = new ObjectMetadata();
			if (att == null) {
				try {
					URL url = new URL(filePath);
					httpUrl = (HttpURLConnection) url.openConnection();
					httpUrl.connect();
					is = httpUrl.getInputStream();
				} catch (Exception ie) {
					logger.info("图片地址(" + filePath + ")无法访问，故剔除。");
					return null;
				}

				// The length comes from the HTTP response header of the fetched image.
				meta.setContentLength(httpUrl.getContentLength());
			} else {
				is = sysAttMainCoreInnerService.getInputStream(att);
				meta.setContentLength(att
						.getFdSize().longValue());
			}

			client.putObject(bucketName, key, is, meta);

			// Ten years in milliseconds: 10 * 365 * 24 * 60 * 60 is 315,360,000 seconds, and the
			// long 1000L makes 315,360,000,000 ms without int overflow.
			long expireTime = System.currentTimeMillis() + 10
					* 365 * 24 * 60 * 60 * 1000L;

			URL rurl = client.generatePresignedUrl(bucketName, key, new Date(
					expireTime), HttpMethod.GET);

			rtnUrl = rurl.toString();
		} catch (Exception e) {
			throw new KmssRuntimeException(e);
		} finally {
			// The connection is closed whether the upload succeeded or not.
			if (httpUrl != null) {
				httpUrl.disconnect();
			}
		}
		return rtnUrl;
	}

	/**
	 * Maps each img src in content, XML-escaped as it appears in the text, to either a presigned
	 * OSS URL or the placeholder ./images/img-error.png. Relative paths are skipped unless they
	 * point under resource/fckeditor, and skipped ones stay unchanged in the content. One OSS
	 * client serves every image and is shut down at the end, and any failure is rethrown as
	 * KmssRuntimeException.
	 */
	private Map<String, String> getImgSrc(String content, YworkToken token, HttpServletRequest request) throws Exception {
		Map<String, String> rtnMap = new HashMap<String, String>();
		OSSClient client = null;
		try {
			Document doc = Jsoup.parse(content);
			Elements elements = doc.select("img");
			Element imgNode = null;
			String key = null;
			String url = null;
			String ekpurl = ResourceUtil.getKmssConfigString("kmss.urlPrefix");
			// The trailing slash is dropped so that joining with a src that starts with a slash
			// gives a single slash.
			if(ekpurl.endsWith("/")){
				ekpurl = ekpurl.substring(0, ekpurl.length()-1);
			}
			if (StringUtil.isNotNull(token.getFdOSSAccessToken())) {
				client = new OSSClient(token.getFdDns(), token.getFdOssid(),
						token.getFdOsskey(), token.getFdOSSAccessToken());
			} else {
				client = new OSSClient(token.getFdDns(), token.getFdOssid(),
						token.getFdOsskey());
			}
			for (int i = 0; i < elements.size(); i++) {
				imgNode = elements.get(i);
				if (imgNode != null) {

					url = imgNode.attr("src");
					if (!StringUtil.isNull(url)) {
				    	// Any src containing "http" counts as absolute and is uploaded as it is,
				    	// unless it is of the internal network (below). Other relative paths are
				    	// skipped unless they point under resource/fckeditor.
				    	if (url.indexOf("http") == -1) {
				    		if(url.indexOf("resource/fckeditor")!=-1){
				    			// With prefix X/ekp and context path /ekp, src
				    			// /ekp/resource/fckeditor/a.png drops the context from the prefix
				    			// and becomes X/ekp/resource/fckeditor/a.png; a src without the
				    			// context is simply appended to the prefix.
				    			String context = request.getContextPath();
				    			if(StringUtil.isNotNull(context)){
				    				if(url.startsWith(context)){
				    					url = ekpurl.replace(context, "")+url;
				    				}else{
				    					url = ekpurl+url;
				    				}
				    			}else{
				    				url = ekpurl+url;	
				    			}
				    			
				    		}else{
				    			continue;
				    		}
				    	} else if (!url.startsWith(ekpurl + "/") && isInternalAddress(url)) {
				    		// An absolute src of the internal network is fetched only under the
				    		// program's own prefix; another one gets the placeholder.
				    		rtnMap.put(StringUtil.XMLEscape(imgNode.attr("src")),"./images/img-error.png");
				    		continue;
				    	}
				    	// Each image gets a fresh generated id under the token directory, so
				    	// uploads never overwrite one another.
				    	key =  token.getFdDir()+"/"+IDGenerator.generateID();
						url = uploadImg(client, token.getFdBucket(), key, url,
								null);
						if (StringUtil.isNotNull(url)) {
							rtnMap.put(StringUtil.XMLEscape(imgNode.attr("src")), url);
						} else {
							rtnMap.put(StringUtil.XMLEscape(imgNode.attr("src")),"./images/img-error.png");
						}
					}
				}
			}
		} catch (Exception e) {
			throw new KmssRuntimeException(e);
		} finally {
			if(client != null){
				client.shutdown();
			}
		}
		return rtnMap;
	}

	/**
	 * Whether the host of the URL resolves to a loopback, link-local, site-local or wildcard
	 * address. A URL that does not parse or a host that does not resolve counts as internal.
	 */
	private static boolean isInternalAddress(String url) {
		try {
			// Every resolved address is checked, so a host that resolves to public and internal
			// addresses alike counts as internal.
			for (InetAddress address : InetAddress.getAllByName(new URL(url).getHost())) {
				if (address.isLoopbackAddress() || address.isLinkLocalAddress()
						|| address.isSiteLocalAddress() || address.isAnyLocalAddress()) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			return true;
		}
	}
	
	/**
	 * Polls the data-sync endpoint with type 2 from the stored read cursor, or 0 when none is
	 * stored. Each returned count goes onto the first YworkDoc whose fdModelId equals the returned
	 * id, as fdReadCount, and the cursor moves to the reply's readtime. Runs only when an
	 * available system record and a token exist.
	 */
	@Override
	public void updateYworkReadSynch() throws Exception {
		List<YworkSystem> systems = yworkSystemService.findList(
				"fdServiceId='100' and fdPlatformType=0 and fdIsAvai=1", null);
		if (systems != null && !systems.isEmpty()) {
			IYworkSsoService yworkSsoService = (IYworkSsoService)SpringBeanUtil
					.getBean("yworkSsoService");
			YworkToken yworkToken = yworkSsoService.getToken4CurrentOperationSystem();
			if (yworkToken == null) {
				logger.info("请先开通悦工作");
				return;
			}
			// The cursor is read from and saved through this config object; save runs even when
			// errcode is not 0, writing back the cursor unchanged.
			YworkMainConfig config = new YworkMainConfig();
			
			Map<String, String> map = new HashMap<String, String>();
			// The stored fdAccessToken is sent as it is, whereas the share methods obtain theirs
			// through updateToken.
			map.put("accesstoken", yworkToken.getFdAccessToken());
			String yworkVersion = YWorkConfigUtil.getPropertiesValue("ywork_version");
			map.put("v", yworkVersion);

			map.put("type", "2");

			if (StringUtil.isNull(config.getYwork_read_time())) {
				map.put("start", "0");
			} else {
				map.put("start", config.getYwork_read_time());
			}
			
			logger.info("请求的参数====="+paramsForLog(map));
			String platFormDomain = yworkSsoService.getDomain4CurrentOperationSystem("ApiDomain");
			logger.info("请求地址：" + platFormDomain
					+ YWorkConfigUtil.getPropertiesValue("ywork_dataSynch_url"));
			String jsonStr = yworkTokenService.getOauthRequest(map,
					platFormDomain
							+ YWorkConfigUtil
									.getPropertiesValue("ywork_dataSynch_url"),
					"UTF-8");
			logger.info("返回阅读数据====="+jsonStr);
			if (StringUtil.isNull(jsonStr)) {
				logger.info("=======同步阅读信息,无数据返回======");
				return;
			}
			
			JSONArray jsons = null;
			JSONObject json = null;
			JSONObject jsonMain = JSONObject.fromObject(jsonStr);
			// getInt throws when the reply has no errcode, so a reply without it ends the job
			// before the cursor is saved.
			if (jsonMain.getInt("errcode") == 0) {
				if(jsonMain.containsKey("read")){
					jsons = jsonMain.getJSONArray("read");
					for(int i =0;i<jsons.size();i++){
						json = jsons.getJSONObject(i);
						List<YworkDoc> docs = this.findList("fdModelId='"+escapeHql(json.getString("id"))+"'", null);
						if(docs!=null && docs.size()>0){
							docs.get(0).setFdReadCount(json.getLong("count"));
						}
					}
				}
				if(jsonMain.containsKey("readtime")){
					config.setYwork_read_time(jsonMain.getString("readtime"));
				}
			}

			config.save();

		} else {
			logger.info("请先启用悦工作");

		}
	}

	/**
	 * Same flow as the read sync, with type 4: each returned count becomes fdCommentCount on the
	 * matching doc, and the cursor moves to the reply's commenttime.
	 */
	@Override
	public void updateYworkCommentSynch() throws Exception {
		List<YworkSystem> systems = yworkSystemService.findList(
				"fdServiceId='100' and fdPlatformType=0 and fdIsAvai=1", null);
		if (systems != null && !systems.isEmpty()) {

			IYworkSsoService yworkSsoService = (IYworkSsoService)SpringBeanUtil
					.getBean("yworkSsoService");
			YworkToken yworkToken = yworkSsoService.getToken4CurrentOperationSystem();
			if (yworkToken == null) {
				logger.info("请先开通悦工作");
				return;
			}
			
			YworkMainConfig config = new YworkMainConfig();
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("accesstoken", yworkToken.getFdAccessToken());
			String yworkVersion = YWorkConfigUtil.getPropertiesValue("ywork_version");
			map.put("v", yworkVersion);

			map.put("type", "4");

			if (StringUtil.isNull(config.getYwork_comment_time())) {
				map.put("start", "0");
			} else {
				map.put("start", config.getYwork_comment_time());
			}

			logger.info("请求的参数====="+paramsForLog(map));
			String platFormDomain = yworkSsoService.getDomain4CurrentOperationSystem("ApiDomain");
			logger.info("请求地址：" + platFormDomain
					+ YWorkConfigUtil.getPropertiesValue("ywork_dataSynch_url"));
			String jsonStr = yworkTokenService.getOauthRequest(map,
					platFormDomain
							+ YWorkConfigUtil
									.getPropertiesValue("ywork_dataSynch_url"),
					"UTF-8");
			logger.info("返回评论数据====="+jsonStr);
			if (StringUtil.isNull(jsonStr)) {
				logger.info("=======同步评论信息,无数据返回======");
				return;
			}
			JSONArray jsons = null;
			JSONObject json = null;
			JSONObject jsonMain = JSONObject.fromObject(jsonStr);
			if (jsonMain.getInt("errcode") == 0) {
				if(jsonMain.containsKey("comment")){
					jsons = jsonMain.getJSONArray("comment");
					for(int i =0;i<jsons.size();i++){
						json = jsons.getJSONObject(i);
						List<YworkDoc> docs = this.findList("fdModelId='"+escapeHql(json.getString("id"))+"'", null);
						if(docs!=null && docs.size()>0){
							docs.get(0).setFdCommentCount(json.getLong("count"));
						}
					}
				}
				if(jsonMain.containsKey("commenttime")){
					config.setYwork_comment_time(jsonMain.getString("commenttime"));
				}
			}

			config.save();

		} else {
			logger.info("请先启用悦工作");

		}
	}

	/**
	 * Polls with type 3 over a window from the stored share cursor, or a fixed start date when
	 * none is stored, up to the current time, both in milliseconds. Each returned share is filled
	 * by setCallBackProperty and added only when it was linked to a doc, so repeats and shares for
	 * unknown docs are dropped.
	 */
	@Override
	public void updateYworkShareSynch() throws Exception {
		List<YworkSystem> systems = yworkSystemService.findList(
				"fdServiceId='100' and fdPlatformType=0 and fdIsAvai=1", null);
		if (systems != null && !systems.isEmpty()) {

			IYworkSsoService yworkSsoService = (IYworkSsoService)SpringBeanUtil
					.getBean("yworkSsoService");
			YworkToken yworkToken = yworkSsoService.getToken4CurrentOperationSystem();
			if (yworkToken == null) {
				logger.info("请先开通悦工作");
				return;
			}
			
			YworkMainConfig config = new YworkMainConfig();
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("accesstoken", yworkToken.getFdAccessToken());
			String yworkVersion = YWorkConfigUtil.getPropertiesValue("ywork_version");
			map.put("v", yworkVersion);

			map.put("type", "3");

			String time =  config.getYwork_share_time();
			Long startTime = new Long(0L);
			Long endTime = new Long(0L);
			if (StringUtil.isNull(time)) {
			    startTime =DateUtil.convertStringToDate("2016-01-01", "yyyy-MM-dd").getTime();
			} else {
				startTime = Long.parseLong(time);
			}
			endTime = System.currentTimeMillis();
			map.put("start", startTime.toString());
			map.put("end", endTime.toString());

			logger.info("请求的参数====="+paramsForLog(map));
			String platFormDomain = yworkSsoService.getDomain4CurrentOperationSystem("ApiDomain");
			logger.info("请求地址：" + platFormDomain
					+ YWorkConfigUtil.getPropertiesValue("ywork_dataSynch_url"));
			String jsonStr = yworkTokenService.getOauthRequest(map,
					platFormDomain
							+ YWorkConfigUtil
									.getPropertiesValue("ywork_dataSynch_url"),
					"UTF-8");
			logger.info("返回分享数据====="+jsonStr);
			if (StringUtil.isNull(jsonStr)) {
				logger.info("=======同步分享信息,无数据返回======");
				return;
			}
			JSONArray jsons = null;
			JSONObject json = null;
			JSONObject jsonMain = JSONObject.fromObject(jsonStr);
			if (jsonMain.getInt("errcode") == 0) {
				if(jsonMain.containsKey("share")){
					YworkDocShare share = null;
					jsons = jsonMain.getJSONArray("share");
					// One HQLInfo is reused for every record; checkRepeatData replaces its where
					// block and ct parameter for each one.
					HQLInfo info = new HQLInfo();
					for(int i =0;i<jsons.size();i++){
						share = new YworkDocShare();
						json = jsons.getJSONObject(i);
						this.setCallBackProperty(share, json, info);
						if(share.getFdDoc()!=null){
							yworkDocShareService.add(share);
						}
					}
				}
				// The cursor moves to endTime only when errcode is 0, so the next run starts
				// after this window.
				config.setYwork_share_time(endTime.toString());
			}

			config.save();
			
		} else {
			logger.info("请先启用悦工作");

		}
	}

	/**
	 * Polls with type 1 over the same kind of window as shares, with its cursor in
	 * ywork_synergy_time. Each returned form record is linked to its doc and, when it holds data,
	 * stored as a YworkDocSynergy with a readable copy of the values and status 1. A record whose
	 * doc has callback ids also writes its values into the source model.
	 */
	@Override
	public void updateYworkFormSynch() throws Exception {
		List<YworkSystem> systems = yworkSystemService.findList(
				"fdServiceId='100' and fdPlatformType=0 and fdIsAvai=1", null);
		if (systems != null && !systems.isEmpty()) {

			IYworkSsoService yworkSsoService = (IYworkSsoService)SpringBeanUtil
					.getBean("yworkSsoService");
			YworkToken yworkToken = yworkSsoService.getToken4CurrentOperationSystem();
			if (yworkToken == null) {
				logger.info("请先开通悦工作");
				return;
			}
			
			YworkMainConfig config = new YworkMainConfig();
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("accesstoken", yworkToken.getFdAccessToken());
			String yworkVersion = YWorkConfigUtil.getPropertiesValue("ywork_version");
			map.put("v", yworkVersion);

			map.put("type", "1");

			String time =  config.getYwork_synergy_time();
			Long startTime = new Long(0L);
			Long endTime = new Long(0L);
			if (StringUtil.isNull(time)) {
			    startTime =DateUtil.convertStringToDate("2016-01-01", "yyyy-MM-dd").getTime();
			} else {
				startTime = Long.parseLong(time);
			}
			endTime = System.currentTimeMillis();
			map.put("start", startTime.toString());
			map.put("end", endTime.toString());

			logger.info("请求的参数====="+paramsForLog(map));
			String platFormDomain = yworkSsoService.getDomain4CurrentOperationSystem("ApiDomain");
			logger.info("请求地址：" + platFormDomain
					+ YWorkConfigUtil.getPropertiesValue("ywork_dataSynch_url"));
			String jsonStr = yworkTokenService.getOauthRequest(map,
					platFormDomain
							+ YWorkConfigUtil
									.getPropertiesValue("ywork_dataSynch_url"),
					"UTF-8");
			logger.info("返回表单回写数据====="+jsonStr);
			if (StringUtil.isNull(jsonStr)) {
				logger.info("=======同步表单回写信息,无数据返回======");
				return;
			}
			JSONArray jsons = null;
			JSONObject json = null;
			JSONObject jsonMain = JSONObject.fromObject(jsonStr);
			if (jsonMain.getInt("errcode") == 0) {
				if(jsonMain.containsKey("form")){
					YworkDocSynergy synergy = null;
					String modelId = null;
					String modelName = null;
					String callbackIds = null;
					String data = null;
					JSONArray ja = null;
					JSONObject jao = null;
					Map<String,String> tmap = new HashMap<String,String>();
					Map<String,JSONObject> itmap = new HashMap<String,JSONObject>();
					jsons = jsonMain.getJSONArray("form");
					HQLInfo info = new HQLInfo();
					for(int i =0;i<jsons.size();i++){
						synergy = new YworkDocSynergy();
						// A failure in one record is caught here, so its stack trace is stored
						// with status 0 and the loop goes on to the next record.
						try{
						json = jsons.getJSONObject(i);
						this.setCallBackProperty(synergy, json, info);
						if(synergy.getFdDoc()!=null){
							// The doc's stored descriptor array fills tmap with each field name's
							// validators and itmap with each full descriptor, for use in the date
							// parsing and in saveIFormValue.
							if(StringUtil.isNotNull(synergy.getFdDoc().getFdFromContent())){
								ja = JSONArray.fromObject(synergy.getFdDoc().getFdFromContent());
								for(int k=0;k<ja.size();k++){
									jao = ja.getJSONObject(k);
									tmap.put(jao.getString("name"), jao.getString("validators"));
									itmap.put(jao.getString("name"), jao);
								}
							}
							data = synergy.getFdData();
							modelId = synergy.getFdDoc().getFdModelId();
							modelName = synergy.getFdDoc().getFdModelName();
							callbackIds = synergy.getFdDoc().getFdCallbackField();
							if(StringUtil.isNotNull(data)&&json.containsKey("data")&&StringUtil.isNotNull(modelId)&&StringUtil.isNotNull(modelName)&& StringUtil.isNotNull(callbackIds)){
								Map<String,String> fmap = new HashMap<String,String>();
								// For "fd_a|Date;  fd_b|BigDecimal" this maps fd_a to Date and
								// fd_b to BigDecimal; the type part picks the conversion below.
								for(String f:callbackIds.split(";  ")){
									fmap.put(f.split("[|]")[0], f.split("[|]")[1]);
								}
								IBaseModel model = this.findByPrimaryKey(modelId, modelName, true);
								synergy.setFdDataInfo(saveFormValue(data, synergy, model));
								//处理实体类里面的值
								String docStatus = BeanUtils.getSimpleProperty(model, "docStatus");
								// Values are copied into the model only when it has extended data
								// and its docStatus is not 30; otherwise only the synergy record
								// is stored.
								if(model instanceof IExtendDataModel&&!"30".equals(docStatus)){
									IExtendDataModel dataModel = (IExtendDataModel) model;
									Map<String, Object> dataMap = dataModel.getExtendDataModelInfo()
											.getModelData();
									JSONObject dataj = JSONObject.fromObject(json.get("data"));
									Iterator<String> it = dataj.keys();
									String key = null;
									while(it.hasNext()){
										key = it.next();
										if(dataMap.containsKey(key)){
											// A Date field needs validators known for it and a
											// value that is neither empty nor the text null.
											// Validators containing " date" parse as yyyy-MM-dd,
											// else those containing " time" as HH:mm:ss, else the
											// full date and time.
											if(fmap.get(key).contains("Date")){
												if(tmap.containsKey(key)&&!dataj.getString(key).equalsIgnoreCase("null")&& StringUtil.isNotNull(dataj.getString(key))){
													if(tmap.get(key).indexOf(" date")!=-1){
														dataMap.put(key, DateUtil.convertStringToDate(dataj.getString(key), "yyyy-MM-dd"));
													}else if(tmap.get(key).indexOf(" time")!=-1){
														dataMap.put(key, DateUtil.convertStringToDate(dataj.getString(key), "HH:mm:ss"));
													}else{
														dataMap.put(key, DateUtil.convertStringToDate(dataj.getString(key), "yyyy-MM-dd HH:mm:ss"));
													}
												}
												
											}else if(fmap.get(key).contains("BigDecimal")||fmap.get(key).contains("Double")){
												if(!dataj.getString(key).equalsIgnoreCase("null")&& StringUtil.isNotNull(dataj.getString(key))){
													dataMap.put(key, dataj.getDouble(key));
												}
											}else{
												if(!dataj.getString(key).equalsIgnoreCase("null")&& StringUtil.isNotNull(dataj.getString(key))){
													dataMap.put(key, dataj.get(key));
												}
											}
										}
									}
										// The extended data is saved first so that the model
										// update carries the changed values.
										dataModel.getExtendDataModelInfo()
													.saveModelData();
										this.update(dataModel);
								}else{
									logger.info("协作类的流程已经发布则不做数据的回填");
								}
								synergy.setFdStatus("1");
								yworkDocSynergyService.add(synergy);
							}else if(StringUtil.isNotNull(data)&&json.containsKey("data")&&StringUtil.isNotNull(modelId)&&StringUtil.isNotNull(modelName)& StringUtil.isNull(callbackIds)){
								IBaseModel model = this.findByPrimaryKey(modelId, modelName, true);
								
								// Without callback ids the readable copy is built from the field
								// descriptors alone, and the source model is not changed.
								synergy.setFdDataInfo(saveIFormValue(data, synergy, model, itmap));
								synergy.setFdStatus("1");
								yworkDocSynergyService.add(synergy);
							}
						}
						}catch(Exception e){
							ByteArrayOutputStream buf = new ByteArrayOutputStream();
							e.printStackTrace(new PrintWriter(buf, true));
							logger.info(buf.toString());
							synergy.setFdErrorContent(buf.toString());
							try{
								buf.close();
							}catch(Exception be){
								logger.info("错误流关闭失败");
							}
							
							synergy.setFdStatus("0");
							yworkDocSynergyService.add(synergy);
						}

					}
				}
				// The cursor advances past the whole window even when some records failed; those
				// stay stored with status 0 and their error text.
				config.setYwork_synergy_time(endTime.toString());
			}

			config.save();
			
		} else {
			logger.info("请先启用悦工作");

		}
	}

	/**
	 * Turns returned data into JSON keyed by each field's subject. For radio, checkbox and select,
	 * each stored key, split on commas or semicolons, becomes its option name followed by ";"; for
	 * example options 1 to Red and 2 to Blue with data "1,2" give "Red;Blue;". Keys without a name
	 * are dropped, an empty value is left out, and other field types copy the raw value.
	 */
	private String saveIFormValue(String data, YworkDocSynergy synergy,
			IBaseModel main, Map<String,JSONObject> tmap) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject jsonVal = JSONObject.fromObject(data);
		
		
		List<String> names = new ArrayList(tmap.keySet());
		JSONObject tjson = null;
		String tempval = null;
		JSONArray tjsona = null;
		JSONObject ijsona = null;
		String itemstr = "";
		Map<String,String> items = new HashMap<String,String>();
		for(String name:names){
			if(jsonVal.containsKey(name)){
				tjson = tmap.get(name);
				if("radio".equalsIgnoreCase(tjson.getString("type"))||"checkbox".equalsIgnoreCase(tjson.getString("type"))|| "select".equalsIgnoreCase(tjson.getString("type"))){
					tempval = jsonVal.getString(name);
					if(StringUtil.isNotNull(tempval)){
						tjsona = JSONArray.fromObject(tjson.getString("value"));
						for(int k=0;k<tjsona.size();k++){
							ijsona = tjsona.getJSONObject(k);
							items.put(ijsona.getString("key"), ijsona.getString("value"));
						}
						
						for(String key:jsonVal.getString(name).split("[,;]")){
							if(items.containsKey(key)){
								itemstr = itemstr+items.get(key)+";";
							}
						}
						json.put(tjson.get("subject"), itemstr);
						itemstr = "";
					}
				}else{
					json.put(tjson.get("subject"), jsonVal.get(name));
				}
			}
		}
		return json.toString();
	}


	/**
	 * Fills a share or synergy entity by reflection from one returned record: id gives
	 * fdBusinessId and fdDoc, su, un with emoji removed, data, uid gives fdUser when the org
	 * element exists, cid, cn, h, and ct. A repeat, or an id with no doc, returns early with fdDoc
	 * left null, which callers use to skip the record.
	 */
	@SuppressWarnings("unchecked")
	private void setCallBackProperty(Object main, JSONObject json, HQLInfo info)
			throws Exception {
		boolean flag = this.checkRepeatData(main, json, info);
		if (flag) {
			logger.info("获取数据重复，直接跳过");
			return;
		}
		if (json.containsKey("id")) {
			BeanUtils.setProperty(main, "fdBusinessId", json.getString("id"));
			if(StringUtil.isNotNull(json.getString("id"))){
				// The doc is found by the business id that the share or create reply returned and
				// the doc stored.
				List<YworkDoc> docs = this.findList("fdBusinessId='"+escapeHql(json.getString("id"))+"'", null);
					if(docs==null || docs.isEmpty()){
						logger.info("无法找到对应的分享信息，约ID="+json.getString("id"));
						return;
					}
				
				PropertyUtils.setProperty(main, "fdDoc", docs.get(0));
			}
			
		}
		if (json.containsKey("su")) {
			BeanUtils.setProperty(main, "fdSourceShareId", json.getString("su"));
		}
		if (json.containsKey("un")) {
			BeanUtils.setProperty(main, "fdName", EmojiUtil.filterEmoji(json.getString("un"),""));
		}
		if (json.containsKey("data")) {
			BeanUtils.setProperty(main, "fdData", json.getString("data"));
		}
		if (json.containsKey("uid")) {
			SysOrgElement user = (SysOrgElement) sysOrgElementService
					.findByPrimaryKey(json.getString("uid"),
							SysOrgElement.class, true);
			if (user != null) {
				PropertyUtils.setProperty(main, "fdUser", user);
			}
		}
		if (json.containsKey("cid")) {
			BeanUtils.setProperty(main, "fdCompanyId", json.getString("cid"));
		}
		if (json.containsKey("cn")) {
			BeanUtils
					.setProperty(main, "fdCompanyName", json.getString("cn"));
		}
		if (json.containsKey("h")) {
			BeanUtils.setProperty(main, "fdHead", json.getString("h"));
		}
		// ct is in seconds and becomes milliseconds; for example 1500000000 becomes
		// 1,500,000,000,000 ms.
		if (json.containsKey("ct")) {
			PropertyUtils.setProperty(main, "fdDate", new Date(json
					.getLong("ct") * 1000));
		}
		// docCreateTime records when the record was imported, not when it was made remotely.
		PropertyUtils.setProperty(main, "docCreateTime", new Date());

	}

	/**
	 * Looks for a stored record of the same kind with equal business id, name and creation time,
	 * each condition added only when the reply holds that key. With none of them the where block
	 * stays 1=1, so any stored record of that kind counts as a repeat. Kinds other than synergy,
	 * share and read always return false.
	 */
	@SuppressWarnings("unchecked")
	private boolean checkRepeatData(Object main, JSONObject json, HQLInfo info)
			throws Exception {
		boolean flag = false;
		StringBuffer where = new StringBuffer("1=1");
		if (json.containsKey("id")) {
			where.append(" and fdBusinessId='" + escapeHql(json.getString("id")) + "'");
		}
		if (json.containsKey("un")) {
			where.append(" and fdName='" + escapeHql(json.getString("un")) + "'");
		}
		if (json.containsKey("ct")) {
			where.append(" and fdDate=:ct");
			info.setParameter("ct", new Date(json.getLong("ct") * 1000));
		}
		List list = null;
		info.setWhereBlock(where.toString());
		if (main instanceof YworkDocSynergy) {
			list = yworkDocSynergyService.findList(info);
			if (list != null && list.size() > 0) {
				flag = true;
			}
		} else if (main instanceof YworkDocShare) {
			list = yworkDocShareService.findList(info);
			if (list != null && list.size() > 0) {
				flag = true;
			}
		} else if (main instanceof YworkDocRead) {
			list = yworkDocReadService.findList(info);
			if (list != null && list.size() > 0) {
				flag = true;
			}
		}
		where = null;
		return flag;
	}
	
	/**
	 * Converts returned write-back data into JSON keyed by each field's label, using the designer
	 * HTML of the template history that matches the doc category's fdModelId and the model's
	 * extendFilePath. Plain fields copy the value, with empty or null text stored as an empty
	 * string. Null is returned when no template history matches, and the doc must have a category.
	 */
	private String saveFormValue(String data, YworkDocSynergy synergy,
			IBaseModel main) throws Exception {
		String rtnStr = null;
		List<SysFormTemplateHistory> xformList = sysFormTemplateHistoryDao
				.findList("fdModelId='"
						+ escapeHql(synergy.getFdDoc().getFdCate().getFdModelId())
						+ "' and fdFormFileName='"
						+ escapeHql(BeanUtils.getSimpleProperty(main, "extendFilePath"))
						+ "'", null);
		if (xformList != null && !xformList.isEmpty()) {
			SysFormTemplateHistory template = xformList.get(0);
			String html = template.getFdDesignerHtml();
			Document doc = Jsoup.parse(html);

			JSONObject json = JSONObject.fromObject(data);
			Iterator<String> keys = json.keys();

			Element e = null;
			Elements itemsEle = null;
			String key = null;
			String items = null;
			String itemValues = null;
			StringBuffer label = new StringBuffer();
			JSONObject rtnJson = new JSONObject();
			Map<String, String> map = new HashMap<String, String>();
			while (keys.hasNext()) {
				key = keys.next();
				e = doc.getElementById(key);
				if (e == null) {
					continue;
				}
				items = e.attr("items");
				itemValues = e.attr("itemValues");
				if (StringUtil.isNull(itemValues) || StringUtil.isNull(items)) {
					if(StringUtil.isNull(json.getString(key))||"null".equalsIgnoreCase(json.getString(key))){
						rtnJson.put(e.attr("label"), "");
					}
					else {
						rtnJson.put(e.attr("label"), json.get(key));
					}
					continue;
				}
				
				map.clear();
				String[] is = items.split("[;]");
				String[] ivs = itemValues.split("[;]");
				
				// The same LABEL fallback as getFormContent applies, and options with an empty
				// name are left out of the map, so their values turn into null entries below.
				if(is.length!=ivs.length){
					itemsEle = doc.getElementsByAttributeValue("attach",
							key).select("LABEL");
					if (itemsEle.size() == ivs.length) {
						is = new String[ivs.length];
						for (int i = 0; i < itemsEle.size(); i++) {
							is[i] = itemsEle.get(i).text();
						}
					}
					for (int i = 0; i < is.length; i++) {
						if(StringUtil.isNotNull(is[i])){
							map.put(ivs[i], is[i]);
						}
					}
				}else{
					for(int i=0;i<is.length;i++){
						if(StringUtil.isNotNull(is[i])){
							map.put(ivs[i], is[i]);
						}
					}
				}

				// Values are split on commas or semicolons. With map {1: Red, 2: Blue}, "1;2"
				// gives "Red;" + "Blue;" = "Red;Blue;". "1" alone gives "Red;". The trailing ";" is
				// trimmed below. A single unmapped value gives "null;", which is stored as empty.
				String[] vs = json.getString(key).split("[,;]");
				label.setLength(0);
				for(int i=0;i<vs.length;i++){
					if(StringUtil.isNotNull(vs[i])){
						label.append(map.get(vs[i])+";");
					}
				}
				if(StringUtil.isNull(label.toString())|| "null;".equalsIgnoreCase(label.toString())){
					rtnJson.put(e.attr("label"), "");
				}else{
					rtnJson.put(e.attr("label"), label.toString().substring(0, label.toString().length()-1));
				}
			}
			rtnStr = rtnJson.toString();

		}
		return rtnStr;
	}

	/**
	 * Uploads like the private overload but always returns source and titlepic: source comes from
	 * the map's source entry when it is set, and otherwise from the model class name. The map must
	 * be non-null; a model without an attachment under fdKey gives null.
	 */
	@Override
	public String getAttachmentLink(String fdModelName, String fdModelId,
			String fdKey, YworkToken token, Map<String, String> map) throws Exception {
		OSSClient client = null;
		String rtnStr = null;
		try {
			List list = sysAttMainCoreInnerService.findByModelKey(fdModelName,
					fdModelId, fdKey);
			if (list.isEmpty()) {
				return rtnStr;
			}
			JSONObject json = new JSONObject();
			SysAttMain att = (SysAttMain) list.get(0);
			if (StringUtil.isNotNull(token.getFdOSSAccessToken())) {
				client = new OSSClient(token.getFdDns(), token.getFdOssid(),
						token.getFdOsskey(), token.getFdOSSAccessToken());
			} else {
				client = new OSSClient(token.getFdDns(), token.getFdOssid(),
						token.getFdOsskey());
			}
			String url = uploadImg(client, token.getFdBucket(), token.getFdDir()
					+ "/" + fdModelId + att.getFdFileName(), null, att);
			if(StringUtil.isNotNull(map.get("source"))){
				json.put("source", map.get("source"));
				
			}else{
			  json.put("source", fdModelName);
			}
			json.put("titlepic", url);

			rtnStr = json.toString();
		} catch (Exception e) {
			logger.info(e.getMessage());
			throw new KmssRuntimeException(e);
		} finally {
			if (client != null) {
				client.shutdown();
			}
		}

		return rtnStr;
	}
	
	/**
	 * Refreshes OSS credentials on the token when fdOSSTokenExpire is absent or not later than the
	 * current time in milliseconds. The reply's data is decrypted with AES keyed by the MD5 of the
	 * token secret, and its id, key, security token, expiry, endpoint, directory and bucket are
	 * stored. A reply without access_token sets the expiry to 0, so the next call tries again; an
	 * errcode other than 0 leaves the token as it was.
	 */
	public void updateOSSInfo(YworkToken token) throws Exception{
		if(token.getFdOSSTokenExpire()!=null && token.getFdOSSTokenExpire()>System.currentTimeMillis()){
			return;
		}
		String appDomain = yworkSsoService.getDomain4CurrentOperationSystem("ApiDomain");
		
		String accessToken = yworkTokenService.updateToken(token.getFdCorpid(), token.getFdPlatformType(), false);
		String yworkVersion = YWorkConfigUtil.getPropertiesValue("ywork_version");
		String ossurl = ApiUrlBuilder.accessOSSTokeUrl(accessToken, token
				.getFdSecret(), yworkVersion, appDomain);
		// The URL carries both the access token and the secret, so each is masked before logging.
		logger.info("oss请求地址："+maskSecret(maskSecret(ossurl, accessToken), token.getFdSecret()));
		String jsonStr = yworkTokenService.getOauthGetRequest(ossurl, "UTF-8");
		logger.info("返回数据："+jsonStr);
		JSONObject json = JSONObject.fromObject(jsonStr);
		if (json.getInt("errcode") == 0) {
			String str = json.getString("data");
			str = YWorkAESUtil.decrypt(str, MD5Util.getMD5String(token.getFdSecret()));

			json = JSONObject.fromObject(str);
			if (json.containsKey("access_token")&&StringUtil.isNotNull(json.getString("access_token"))) {
				token.setFdOssid(json.getString("access_id"));
				token.setFdOsskey(json.getString("access_secret"));
				token.setFdOSSAccessToken(json.getString("access_token"));
				token.setFdOSSTokenExpire(json.getLong("expiration"));
				token.setFdDns(json.getString("end_point"));
				token.setFdDir(json.getString("dir"));
				token.setFdBucket(json.getString("bucket"));
				yworkTokenService.update(token);
			} else {
				token.setFdOSSTokenExpire(0L);
				yworkTokenService.update(token);
			}
		}

	}
	
	/**
	 * Returns one page of comment (type 1) or read (type 2) records for a shared document, cached
	 * for up to 300 seconds. The key joins modelId, type, page number, page size and total count
	 * without separators; for example abc, 1, 2, 20 and 0 give abc12200. An absent type or modelId
	 * returns an empty list and caches nothing.
	 */
	@Override
	public List<IBaseModel> addPageList(HttpServletRequest request)
			throws Exception {
		List<IBaseModel> rtnList = new ArrayList<IBaseModel>();
		String fdId = request.getParameter("modelId");
		String type = request.getParameter("type");
		if (StringUtil.isNull(type) || StringUtil.isNull(fdId)) {
			logger.info("类型为空或者文档Id为空，无数据返回");
			return rtnList;
		}
		String pageNo = request.getParameter("pageno");
		String pageSize = request.getParameter("rowsize");
		if(StringUtil.isNull(pageNo)){
			pageNo = "1";
		}
		if(StringUtil.isNull(pageSize)){
			pageSize = SysConfigParameters.getRowSize()+"";
		}
		String totalCount = request.getParameter("totalCount");
		if(StringUtil.isNull(totalCount)){
			totalCount = "0";
		}
		String key = fdId+type+pageNo+pageSize+totalCount;
		Object object = pageCache.get(key);
		if(object!=null){
			logger.info("获取缓存中的数据");
			rtnList = (List<IBaseModel>) object;
		}else{
			logger.info("第一次获取数据并设置缓存");
			// Every list that comes back is cached, empty ones included, so a failed fetch is
			// served from the cache until the entry expires.
			rtnList = addDbList(request);
			pageCache.put(key, rtnList);
		}
		return rtnList;
	}

	/**
	 * Calls ywork_log_detail_url directly with version 1.0, the token's access token, the document
	 * id, the type and paging values, through the circuit breaker named YworkGetDataBreaker. Each
	 * item in data.datas becomes a record through setPageModel; any other reply gives an empty
	 * list.
	 */
	private List<IBaseModel> addDbList(HttpServletRequest request) throws Exception{
		List<IBaseModel> rtnList = new ArrayList<IBaseModel>();
		String fdId = request.getParameter("modelId");
		String type = request.getParameter("type");
		String pageNo = request.getParameter("pageno");
		String pageSize = request.getParameter("rowsize");
		String totalCount = request.getParameter("totalCount");
			IYworkSsoService yworkSsoService = (IYworkSsoService)SpringBeanUtil
				.getBean("yworkSsoService");
			YworkToken token = yworkSsoService.getToken4CurrentOperationSystem();
			String url = YWorkConfigUtil.getPropertiesValue("ywork_log_detail_url");
			StringBuffer sburl =  new StringBuffer(url);
			sburl.append("?v=1.0");
			sburl.append("&accesstoken="+token.getFdAccessToken());
			sburl.append("&fdid="+fdId);
			sburl.append("&type="+type);
			if(StringUtil.isNull(pageNo)){
				pageNo = "1";
			}
			sburl.append("&pageNo="+pageNo);
			if(StringUtil.isNull(pageSize)){
				pageSize = SysConfigParameters.getRowSize()+"";
			}
			sburl.append("&pageSize="+pageSize);
			// totalCount is sent as 0 on the first page or when absent, and the request's value is
			// passed on for later pages.
			if(StringUtil.isNull(totalCount) || "1".equals(pageNo)){
				totalCount = "0";
			}
			sburl.append("&totalCount="+totalCount);
			logger.info("实时请求的地址："+maskSecret(sburl.toString(), token.getFdAccessToken()));
			Object jo = YWorkHttpClientUtil.executeGetBreaker(sburl.toString(), "YworkGetDataBreaker");
			
			logger.info("返回的数据："+jo);
			if(jo!=null){
				JSONObject jsono = JSONObject.fromObject(jo);
				if(jsono.containsKey("errcode") && jsono.getInt("errcode")==0){
					JSONObject jot = jsono.getJSONObject("data");
					if(jot!=null && jot.containsKey("datas")){
						JSONArray ja = jot.getJSONArray("datas");
						JSONObject json = null;
						IBaseModel main = null;
						for(int i =0;i<ja.size();i++){
							json = ja.getJSONObject(i);
							if("1".equals(type)){
								main = new YworkDocComment();
							}else if("2".equals(type)){
								main = new YworkDocRead();
							}
							this.setPageModel(main, json);
							rtnList.add(main);
						}
						return rtnList;
					}
				}
			}
			return rtnList;
	}

	/**
	 * Fills a comment or read record from one page item, like setCallBackProperty but without the
	 * repeat check or doc lookup; un is stored as it comes, and rc becomes fdComment.
	 */
	@SuppressWarnings("unchecked")
	private void setPageModel(IBaseModel main, JSONObject json) throws Exception {

		if (json.containsKey("su")) {
			BeanUtils.setProperty(main, "fdSourceShareId", json.getString("su"));
		}
		if (json.containsKey("un")) {
			BeanUtils.setProperty(main, "fdName", json.getString("un"));
		}
		
		if (json.containsKey("uid")) {
			SysOrgElement user = (SysOrgElement) sysOrgElementService
					.findByPrimaryKey(json.getString("uid"),
							SysOrgElement.class, true);
			if (user != null) {
				PropertyUtils.setProperty(main, "fdUser", user);
			}
		}
		if (json.containsKey("cid")) {
			BeanUtils.setProperty(main, "fdCompanyId", json.getString("cid"));
		}
		if (json.containsKey("cn")) {
			BeanUtils.setProperty(main, "fdCompanyName", json.getString("cn"));
		}
		if (json.containsKey("h")) {
			BeanUtils.setProperty(main, "fdHead", json.getString("h"));
		}
		if (json.containsKey("rc")) {
			BeanUtils.setProperty(main, "fdComment", json.getString("rc"));
		}
		// ct arrives in seconds and is multiplied by 1000 to build the Date.
		if (json.containsKey("ct")) {
			PropertyUtils.setProperty(main, "fdDate", new Date(json
					.getLong("ct") * 1000));
		}

		PropertyUtils.setProperty(main, "docCreateTime", new Date());

	}

	
}
