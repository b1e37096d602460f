/*
 * Runs configured REST function calls. Each call takes a TicRestMain definition and builds an
 * in-memory client configuration from its proxy and timeout settings, optional OAuth data and
 * headers. It then sends a GET or POST and wraps the response in a JSON object under the key
 * "out". There are three entry points: execute (also reached through executeRest) loads the
 * definition by id and fills a caller-supplied log, doTest creates and saves its own log, and
 * doSyncRest uses a definition and log it is given. Each one fills the config storage before
 * initHttp and builds the URL after it, because the URL step may ask the client for an access
 * token. Each closes the client in a finally block, and both service beans are looked up from
 * Spring on first use and cached in fields.
 */
package com.selnotix.kmss.tic.rest.executor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationOuterSearchParams;
import com.selnotix.kmss.tic.core.common.model.TicCoreFuncBase;
import com.selnotix.kmss.tic.core.common.util.TicCommonUtil;
import com.selnotix.kmss.tic.core.log.constant.TicCoreLogConstant;
import com.selnotix.kmss.tic.core.log.model.TicCoreLogMain;
import com.selnotix.kmss.tic.core.log.service.ITicCoreLogMainService;
import com.selnotix.kmss.tic.core.log.service.ITicCoreLogManageService;
import com.selnotix.kmss.tic.core.middleware.executor.ITicDispatcherExecutor;
import com.selnotix.kmss.tic.core.util.RecursionUtil;
import com.selnotix.kmss.tic.rest.client.api.RestApiService;
import com.selnotix.kmss.tic.rest.client.api.impl.RestApiServiceImpl;
import com.selnotix.kmss.tic.rest.client.config.RestInMemoryConfigStorage;
import com.selnotix.kmss.tic.rest.client.error.RestErrorException;
import com.selnotix.kmss.tic.rest.connector.Utils.ListToJSONArrayUtil;
import com.selnotix.kmss.tic.rest.connector.Utils.ParamUrlUtil;
import com.selnotix.kmss.tic.rest.connector.model.TicRestAuth;
import com.selnotix.kmss.tic.rest.connector.model.TicRestMain;
import com.selnotix.kmss.tic.rest.connector.service.ITicRestMainService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.List;

import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves both the dispatcher contract and the REST data contract, and routes the second one's
 * executeRest straight into execute.
 */
public class RestDispatcherExecutor implements ITicDispatcherExecutor,IRestDataExecutor {


	private static Logger logger = LoggerFactory.getLogger(RestDispatcherExecutor.class);

	/**
	 * Stays null until getTicRestMainService fetches and caches the Spring bean.
	 */
	private ITicRestMainService ticRestMainService;
	/**
	 * Either injected through the setter or fetched lazily by getTicCoreLogMainService.
	 */
	private ITicCoreLogMainService ticCoreLogMainService;

    /**
     * Loads the function by funcId, sends jo as the request and returns the export text {"out":
     * ...}. It sets the log type to 5 and records URL, input, output and the error flag, but never
     * saves the log, so the caller must do that. On failure it stores the message and rethrows the
     * same exception.
     */
    @Override
    public String execute(JSONObject jo,String funcId,TicCoreLogMain log) throws Exception {
        log.setFdLogType(5);
        if (logger.isDebugEnabled()) {
            logger.debug("rest func in params::" + jo.toJSONString());
        }
		// Logs the full input at warn level whatever the debug setting is, serialized with quoted
		// field names.
		logger.warn(JSON.toJSONStringZ(jo, SerializeConfig.getGlobalInstance(),
				new SerializerFeature[] { SerializerFeature.QuoteFieldNames }));

		logger.warn("funcId::" + funcId);
		// The true flag makes the object keep keys in insertion order, so the output keeps the
		// order in which keys are put.
		JSONObject export = new JSONObject(true);
		// 初始化rest-client
		RestApiService rest = new RestApiServiceImpl();

		try {
			// 获取调用参数
			TicRestMain restMain = (TicRestMain) getTicRestMainService().findByPrimaryKey(funcId, null, true);
			// Holds the stored request definition, whose "header" entry is read as an array of
			// {name, value} objects; it stays null when fdReqParam is empty.
			JSONObject req = null;
			if (StringUtil.isNotNull(restMain.getFdReqParam())) {
				req = JSONObject.parseObject(restMain.getFdReqParam(), Feature.OrderedField);
			}
			RestInMemoryConfigStorage configStorage = new RestInMemoryConfigStorage();
			// 处理配置
			handleSetting(restMain, rest, configStorage);
			// 处理oAuth
			if (restMain.getFdOauthEnable()) {
				handleOauth(restMain.getTicRestAuth(), rest, configStorage);
			}
			// 处理头部
			handleHeader(req, jo, rest, configStorage);
			// Every setting must be in the storage before initHttp below, which builds the HTTP
			// client from it.
			configStorage.setTicRestMain(restMain);

			rest.initHttp(configStorage);
			// 处理url
			String url = formatUrlParams(restMain.getFdReqURL(), jo, rest, configStorage);
			String str = "";
			//rest请求日志记录服务url
			log.setFdUrl(url);
			// 调用
			if ("get".equals(restMain.getFdReqMethod().toLowerCase())) {
				str = rest.get(url, null, log);
				// When isEkpListType holds, the list-shaped object response is rewritten by
				// ListToJSONArrayUtil into array text before it is logged and parsed.
				if (ParamUrlUtil.isEkpListType(req, jo)) {
					str = ListToJSONArrayUtil.listToJSONArrayList(JSONObject.parseObject(str, Feature.OrderedField)).toString();
				}
              //rest请求日志记录输出文本内容
				log.setFdExportParOri(str);
			}
			if ("post".equals(restMain.getFdReqMethod().toLowerCase())) {
				// Picks the payload. For jo {"body":{"arrayTicData":[1,2]}} it sends [1,2], and
				// for jo {"arrayTicData":[3]} it sends [3]. Otherwise it sends the whole jo,
				// including any "url" or "header" keys.
				Object requestData = jo;
				if (jo.containsKey("body")) {
					JSONObject body = jo.getJSONObject("body");
					if (body.containsKey("arrayTicData")) {
						requestData = body.getJSONArray("arrayTicData");
					}
				} else {
					if (jo.containsKey("arrayTicData")) {
						requestData = jo.getJSONArray("arrayTicData");
					}

				}

				//判断报文是否为XML
				boolean isXmlReq = false;
				// XML mode is chosen by exact string comparison: a header named "Content-type"
				// whose value is exactly "application/xml" or "text/xml".
				JSONArray headerArray = req.getJSONArray("header");
				for (int i = 0; i < headerArray.size(); i++) {
					JSONObject headerJo = headerArray.getJSONObject(i);
					String name = headerJo.getString("name");
					if ("Content-type".equals(name)) {
						String value = headerJo.getString("value");
						if ("application/xml".equals(value) || "text/xml".equals(value)) {
							isXmlReq = true;
						}
					}
				}

				//rest请求日志记录输入文本内容
				log.setFdImportParOri(((JSON)requestData).toString());
				//正式调用
				if (isXmlReq) {
					// The XML payload is built from jo's "body" object rather than from
					// requestData, so arrayTicData extraction does not affect XML calls.
					String xmlStr = RecursionUtil.paseJsonCreateXmlString(jo.getJSONObject("body"));
					log.setFdSourceFuncInXml(xmlStr);
					str = rest.post(url, xmlStr,log);
					log.setFdSourceFuncOutXml(str);
					//将返回的xml转JSON字符串进去
					str = RecursionUtil.paseXMLTransJson(str);

				} else {
					str = rest.post(url, JSON.toJSONStringZ(requestData, SerializeConfig.getGlobalInstance(),
							new SerializerFeature[] { SerializerFeature.QuoteFieldNames }),log);
					if (ParamUrlUtil.isEkpListType(req, jo)) {
						str = ListToJSONArrayUtil.listToJSONArrayList(JSONObject.parseObject(str, Feature.OrderedField)).toString();
					}
				}
              //rest请求日志记录输出文本内容
				log.setFdExportParOri(str);
			}
			Object ret =new Object();
			// 处理返回结果
			if (StringUtil.isNotNull(str)) {
				str = str.trim();
				// The first character after trimming chooses the shape. Response "{...}" becomes
				// {"out":{...}}, and "[1,2]" becomes {"out":{"arrayTicData":[1,2]}}. Any other
				// text is stored as a plain string under "out".
				if (str.indexOf("{") == 0) {
					JSONObject outJo = JSONObject.parseObject(str, Feature.OrderedField);
					ret=outJo;
					export.put("out", ret);
				} else if (str.indexOf("[") == 0) {
					ret = JSONArray.parseArray(str);
					JSONObject json = new JSONObject(true);
					json.put("arrayTicData", (JSONArray)ret);
					export.put("out", json);
				} else {
					ret = str;
					export.put("out",ret);
				}
			} else {
				// A null or empty response yields {"out":[]}.
				export.put("out", new JSONArray());
			}
			logger.warn("export::" + export.toJSONString());
			// The success flag is set only after parsing, so malformed JSON ends in the catch
			// block and marks the log as failed.
			log.setFdIsErr("0");
		}catch(Exception ex){
            logger.error(ex.getMessage(), ex);
            log.setFdExtMsg(ex.getMessage());
            log.setFdMessages(ex.getMessage());
            log.setFdIsErr("1");
            // Rethrows after logging, so the finally block still closes the client.
            throw ex;
        } finally {
            // rest关闭
			rest.close();
		}
		return export.toJSONString();
	}

    /**
     * Fills a new log from the function definition and stamps the start time that doTest later
     * uses to compute duration. fdType comes from the first fdLogType value the log manage service
     * returns, and defaults to 2 when that query gives null.
     */
    private void preExecuteLog(TicRestMain restMain,TicCoreLogMain ticLog) throws Exception{
        Date startDate=new Date();
        ITicCoreLogManageService ticCoreLogManageService=(ITicCoreLogManageService)SpringBeanUtil.getBean("ticCoreLogManageService");
        HQLInfo selectLogTypeHql=new HQLInfo();
        selectLogTypeHql.setSelectBlock("fdLogType");
        Integer logType=2;
        // The query has only a select block and no where clause, so it returns the fdLogType of
        // whichever row comes first.
        Integer result=(Integer) ticCoreLogManageService.findFirstOne(selectLogTypeHql);
        if(result!=null){
            logType=result;
        }
        ticLog.setFdLogType(restMain.getFdFuncType());
        ticLog.setFdAppType(restMain.getFdAppType());
        ticLog.setFuncName(restMain.getFdName());
        ticLog.setFdType(logType);
        ticLog.setFdStartTime(startDate);
        ticLog.setFuncId(restMain.getFdId());
        ticLog.setFdAppType(restMain.getFdAppType());
    }

    /**
     * Runs a test call of restMain with params as JSON text and marks the log with the test
     * source. The log is saved in the finally block after success and after failure alike, then
     * the client is closed.
     */
    @Override
	public String doTest(String params,TicRestMain restMain) throws Exception {
	    TicCoreLogMain ticLog=new TicCoreLogMain();
	    ticLog.setFdAppType(restMain.getFdAppType());
        try {
            preExecuteLog(restMain, ticLog);
        } catch (Exception e) {
            logger.error("",e);
            throw e;
        }
        ticLog.setFdExecSource(TicCoreLogConstant.TIC_CORE_LOG_SOURCE_TEST+"");
        logger.warn(params);
		// Keys read from params are "header", "url" and "body", and "body" may be Base64 text.
		JSONObject jo = JSONObject.parseObject(params, Feature.OrderedField);
		JSONObject req = null;
		if (StringUtil.isNotNull(restMain.getFdReqParam())) {
			req = JSONObject.parseObject(restMain.getFdReqParam(), Feature.OrderedField);
		}
		RestApiService rest = new RestApiServiceImpl();
		RestInMemoryConfigStorage configStorage = new RestInMemoryConfigStorage();
		// 处理配置
		handleSetting(restMain, rest, configStorage);
		// 处理oAuth
		if (restMain.getFdOauthEnable()) {
			handleOauth(restMain.getTicRestAuth(), rest, configStorage);
		}
		// 处理头部
		handleHeader(req, jo, rest, configStorage);
		configStorage.setTicRestMain(restMain);
		try {
			rest.initHttp(configStorage);
			String url = formatUrlParams(restMain.getFdReqURL(), jo, rest, configStorage);
			ticLog.setFdUrl(url);
			String str = "";
			// 调用
			if ("get".equals(restMain.getFdReqMethod().toLowerCase())) {
				str = rest.get(url, null, ticLog);
				// 反馈的str为列表形式的JSONObject，需要将其key去掉或者以{"array":[]}，并将所有的返回变成JSONArray
				if (ParamUrlUtil.isEkpListType(req, jo)) {
					str = ListToJSONArrayUtil.listToJSONArrayList(JSONObject.parseObject(str, Feature.OrderedField)).toString();
				}
			}
			if ("post".equals(restMain.getFdReqMethod().toLowerCase())) {

				String body = null;
				// Without "body", the logged input is the whole params and body stays null, so
				// rest.post receives null.
				if (jo.containsKey("body")) {
					try {
						body = jo.getString("body");
						// The "body" value is first treated as Base64 text holding JSON. If
						// reading or decoding throws, the catch serializes the "body" object
						// instead.
						body = new String(Base64.decode(body.getBytes("UTF-8")), "UTF-8");
					} catch (Exception ex) {
						 body = jo.getJSONObject("body").toString();
					}finally {
						// Runs after either path and logs a copy of jo whose "body" is the decoded
						// JSON, so the stored input shows readable JSON instead of Base64.
						JSONObject copy=JSONObject.parseObject(jo.toString(), Feature.OrderedField);
						JSONObject bodyJson=JSONObject.parseObject(body,Feature.OrderedField);
						copy.put("body",bodyJson);
						ticLog.setFdImportParOri(copy.toString());
					}
					if (jo.containsKey("transType")) {
					}
				}else {
					ticLog.setFdImportParOri(jo.toJSONString());
				}

				// 判断提交是否是xml
				boolean isXmlReq = false;
				JSONArray headerArray = req.getJSONArray("header");
				for (int i = 0; i < headerArray.size(); i++) {
					JSONObject headerJo = headerArray.getJSONObject(i);
					String name = headerJo.getString("name");
					if ("Content-type".equals(name)) {
						String value = headerJo.getString("value");
						if ("application/xml".equals(value) || "text/xml".equals(value)) {
							isXmlReq = true;
						}
					}
				}

				if (isXmlReq) {
					// The XML payload is built from the decoded body text parsed as JSON.
					String xmlStr = RecursionUtil.paseJsonCreateXmlString(JSON.parseObject(body));
					ticLog.setFdSourceFuncInXml(xmlStr);
					str = rest.post(url, xmlStr,ticLog);
					ticLog.setFdSourceFuncOutXml(str);

					// 将返回的xml转JSON字符串进去
					str = RecursionUtil.paseXMLTransJson(str);

				} else {
					// The decoded body text is sent as it is, without re-serialization.
					str = rest.post(url, body, ticLog);

					if (ParamUrlUtil.isEkpListType(req, jo)) {
						str = ListToJSONArrayUtil.listToJSONArrayList(JSONObject.parseObject(str, Feature.OrderedField)).toString();
					}
				}
			}
			logger.info("response:" + str);
			// 处理返回结果
			JSONObject export = new JSONObject(true);
			if (StringUtil.isNotNull(str)) {
				str = str.trim();
				// Uses the same result rules as execute. A string cannot start with both "{" and
				// "[", so only one inner branch runs.
				if (str.indexOf("{") == 0 || str.indexOf("[") == 0) {
					if (str.indexOf("{") == 0) {
						JSONObject outJo = JSONObject.parseObject(str, Feature.OrderedField);
						export.put("out", outJo);
					}
					if (str.indexOf("[") == 0) {
						JSONArray ret = JSONArray.parseArray(str);
						JSONObject json = new JSONObject(true);
						json.put("arrayTicData", ret);
						export.put("out", json);
					}
				} else {
					export.put("out", str);
				}
			} else {
				export.put("out", new JSONArray());
			}
			logger.warn("export::" + export.toJSONString());

			Date endDate=new Date();
			ticLog.setFdEndTime(endDate);
			// Elapsed milliseconds since preExecuteLog; a start of 1000 and an end of 1350 store
			// "350".
			ticLog.setFdTimeConsuming(String.valueOf(endDate.getTime()-ticLog.getFdStartTime().getTime()));
			// The stored output is the whole export wrapper, whereas execute stores the raw
			// response text.
			ticLog.setFdExportParOri(export.toJSONString());
			ticLog.setFdIsErr("0");
			return export.toJSONString();
		} catch (Exception e) {
			e.printStackTrace();
			ticLog.setFdIsErr("1");
			ticLog.setFdMessages(TicCommonUtil.getExceptionToString(e));
			throw e;
		} finally {
		    // Saving comes before close, so the log is persisted even when the call throws.
		    getTicCoreLogMainService().saveTicCoreLogMain(ticLog);
			rest.close();
		}
	}

	/**
	 * Works like doTest on the given definition and caller's log, but it does not fill or save the
	 * log itself and does not apply the list-to-array rewrite. The log is only passed to rest.get
	 * and rest.post.
	 */
	@Override
	public String doSyncRest(String params,TicRestMain restMain,TicCoreLogMain ticLog) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug(params);
		}
		JSONObject jo = JSONObject.parseObject(params, Feature.OrderedField);
		JSONObject req = null;
		if (StringUtil.isNotNull(restMain.getFdReqParam())) {
			req = JSONObject.parseObject(restMain.getFdReqParam(), Feature.OrderedField);
		}
		RestApiService rest = new RestApiServiceImpl();
		RestInMemoryConfigStorage configStorage = new RestInMemoryConfigStorage();
		// 处理配置
		handleSetting(restMain, rest, configStorage);
		// 处理oAuth
		if (restMain.getFdOauthEnable()) {
			handleOauth(restMain.getTicRestAuth(), rest, configStorage);
		}
		// 处理头部
		handleHeader(req, jo, rest, configStorage);
		configStorage.setTicRestMain(restMain);
		try {
			rest.initHttp(configStorage);
			String url = formatUrlParams(restMain.getFdReqURL(), jo, rest, configStorage);
			String str = "";
			// 调用
			if ("get".equals(restMain.getFdReqMethod().toLowerCase())) {
				str = rest.get(url, null,ticLog);
			}
			if ("post".equals(restMain.getFdReqMethod().toLowerCase())) {

				String body = null;
				// Decodes the body as in doTest: Base64 text first, with the serialized "body"
				// object as fallback, and body stays null when the key is absent.
				if (jo.containsKey("body")) {
					try {
						body = jo.getString("body");
						body = new String(Base64.decode(body.getBytes("UTF-8")), "UTF-8");
					} catch (Exception ex) {
						body = jo.getJSONObject("body").toString();
					}
					if (jo.containsKey("transType")) {
					}
				}
				// 判断提交是否是xml
				boolean isXmlReq = false;
				JSONArray headerArray = req.getJSONArray("header");
				for (int i = 0; i < headerArray.size(); i++) {
					JSONObject headerJo = headerArray.getJSONObject(i);
					String name = headerJo.getString("name");
					if ("Content-type".equals(name)) {
						String value = headerJo.getString("value");
						if ("application/xml".equals(value) || "text/xml".equals(value)) {
							isXmlReq = true;
						}
					}
				}
				if (isXmlReq) {
					String xmlStr = RecursionUtil.paseJsonCreateXmlString(JSON.parseObject(body));
					str = rest.post(url, xmlStr,ticLog);
					str = RecursionUtil.paseXMLTransJson(str);
				} else {
					str = rest.post(url, body,ticLog);
				}
			}
			// The check is for debug level, but the line writes at info level.
			if (logger.isDebugEnabled()) {
				logger.info("response:" + str);
			}
			// 处理返回结果
			JSONObject export = new JSONObject(true);
			if (StringUtil.isNotNull(str)) {
				str = str.trim();
				if (str.indexOf("{") == 0 || str.indexOf("[") == 0) {
					if (str.indexOf("{") == 0) {
						JSONObject outJo = JSONObject.parseObject(str, Feature.OrderedField);
						export.put("out", outJo);
					}
					if (str.indexOf("[") == 0) {
						JSONArray ret = JSONArray.parseArray(str);
						JSONObject json = new JSONObject(true);
						json.put("arrayTicData", ret);
						export.put("out", json);
					}
				} else {
					export.put("out", str);
				}
			} else {
				export.put("out", new JSONArray());
			}
			logger.warn("export::" + export.toJSONString());
			return export.toJSONString();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			rest.close();
		}
	}

	/**
	 * A null auth leaves the storage unchanged. The agent id fills both agentId and appId. A true
	 * fdUseCustAt selects the access-token URL parameter, and a false or null value selects the
	 * access-token class.
	 */
	private void handleOauth(TicRestAuth auth, RestApiService rest, RestInMemoryConfigStorage configStorage) {
		if (auth != null) {
			configStorage.setAgentId(auth.getFdAgentId());
			configStorage.setAppId(auth.getFdAgentId());
			if (auth.getFdUseCustAt() != null && auth.getFdUseCustAt()) {
				configStorage.setAccessTokenURL(auth.getFdAccessTokenParam());
			} else {
				configStorage.setAccessTokenClazz(auth.getFdAccessTokenClazz());
			}
		}
	}
	/**
	 * Copies only non-empty settings into the storage, so the storage defaults apply for anything
	 * missing. The proxy port text goes through Integer.parseInt, so a non-numeric value throws
	 * NumberFormatException out to the caller.
	 */
	private void handleSetting(TicRestMain restMain, RestApiService rest, RestInMemoryConfigStorage configStorage) {
		if (restMain.getTicRestSetting() == null) {
			return;
		}
		if (StringUtil.isNotNull(restMain.getTicRestSetting().getFdHttpProxyHost())) {
			configStorage.setHttpProxyHost(restMain.getTicRestSetting().getFdHttpProxyHost());
		}
		if (StringUtil.isNotNull(restMain.getTicRestSetting().getFdHttpProxyPort())) {
			configStorage.setHttpProxyPort(Integer.parseInt(restMain.getTicRestSetting().getFdHttpProxyPort()));
		}
		if (StringUtil.isNotNull(restMain.getTicRestSetting().getFdHttpProxyUsername())) {
			configStorage.setHttpProxyUsername(restMain.getTicRestSetting().getFdHttpProxyUsername());
		}
		if (StringUtil.isNotNull(restMain.getTicRestSetting().getFdHttpProxyPassword())) {
			configStorage.setHttpProxyPassword(restMain.getTicRestSetting().getFdHttpProxyPassword());
		}
		if (restMain.getTicRestSetting().getFdConnRequestTimeout() != null) {
			configStorage.setConnectionRequestTimeout(restMain.getTicRestSetting().getFdConnRequestTimeout());
		}
		if (restMain.getTicRestSetting().getFdConnTimeout() != null) {
			configStorage.setConnectionTimeout(restMain.getTicRestSetting().getFdConnTimeout());
		}
		if (restMain.getTicRestSetting().getFdSoTimeout() != null) {
			configStorage.setSoTimeout(restMain.getTicRestSetting().getFdSoTimeout());
		}
	}

	/**
	 * Headers in the call parameters replace the stored definition's headers entirely. Each header
	 * becomes a "name:value" string in a JSON array saved as text, so {"header":{"X-A":"1"}} gives
	 * ["X-A:1"].
	 */
	private void handleHeader(JSONObject req, JSONObject params, RestApiService rest, RestInMemoryConfigStorage configStorage) {
		if (params.containsKey("header")) {
			JSONObject headerJson = params.getJSONObject("header");
			JSONArray headerList = new JSONArray();
			for (String key : headerJson.keySet()) {
				headerList.add(key + ":" + headerJson.getString(key));
			}
			configStorage.setHttpheader(headerList.toJSONString());
		} else {
			if (req != null && req.containsKey("header")) {
				JSONArray headerList = new JSONArray();
				JSONArray headerArray = req.getJSONArray("header");
				for (int i = 0; i < headerArray.size(); i++) {
					JSONObject headerJo = headerArray.getJSONObject(i);
					headerList.add(headerJo.getString("name") + ":" + headerJo.getString("value"));
				}
				configStorage.setHttpheader(headerList.toJSONString());
			}
		}
	}


	/**
	 * 处理URL
	 */
	private String formatUrlParams(String url, JSONObject params, RestApiService rest, RestInMemoryConfigStorage configStorage) {
		StringBuffer sb = new StringBuffer();
		if (params.containsKey("url")) {
			JSONObject urlParams = params.getJSONObject("url");
			for (String key : urlParams.keySet()) {
				if (url.contains("{" + key + "}")) { // url处理
					url = url.replaceAll("\\{" + key + "\\}", urlParams.getString(key));
				} else {
					if (sb.length() > 0) {
						sb.append("&");
					}
					sb.append(key + "=" + urlParams.getString(key));
				}
			}
		}
		if (sb.length() > 0) {
			if (url.indexOf("?") != -1) {
				url = url + "&" + sb.toString();
			} else {
				url = url + "?" + sb.toString();
			}
		}
		// Substitutes {ACCESSTOKEN} only when the URL contains that text and a token URL or token
		// class is configured. If RestErrorException is thrown, it is logged and the URL is
		// returned with the placeholder still in it.
		if (url.indexOf("ACCESSTOKEN") != -1 && (StringUtil.isNotNull(configStorage.getAccessTokenURL()) || StringUtil.isNotNull(configStorage.getAccessTokenClazz()))) {
			try {
				String accessToken = rest.getAccessToken(false);
				url = url.replaceAll("\\{ACCESSTOKEN\\}", accessToken);
			} catch (RestErrorException e) {
				e.printStackTrace();
				logger.error("", e);
			}
		}

		return url;
	}

	/**
	 * Returns null instead of throwing when the lookup fails, and only prints the exception.
	 */
	@Override
	public TicCoreFuncBase findFunc(String fdId) throws Exception {
		TicCoreFuncBase ticCoreFuncBase = null;
		try {
			ticCoreFuncBase = (TicCoreFuncBase) getTicRestMainService().findByPrimaryKey(fdId, null, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ticCoreFuncBase;
	}

	/**
	 * Returns the first REST function whose fdKey equals the given key.
	 */
	@Override
	public TicCoreFuncBase findFuncByKey(String fdKey) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fdKey=:fdKey");
		hqlInfo.setParameter("fdKey", fdKey);
		return (TicCoreFuncBase) getTicRestMainService().findFirstOne(hqlInfo);

	}

	/**
	 * Caches the bean in the field after the first lookup.
	 */
	public ITicRestMainService getTicRestMainService() {
		if (ticRestMainService == null) {
			ticRestMainService = (ITicRestMainService) SpringBeanUtil.getBean("ticRestMainService");
		}
		return ticRestMainService;
	}

    public ITicCoreLogMainService getTicCoreLogMainService() {
        if (ticCoreLogMainService == null) {
            ticCoreLogMainService = (ITicCoreLogMainService) SpringBeanUtil.getBean("ticCoreLogMainService");
        }
        return ticCoreLogMainService;
    }

    /**
     * Lets a caller supply the log service so no Spring lookup happens.
     */
    public void setTicCoreLogMainService(ITicCoreLogMainService ticCoreLogMainService) {
        this.ticCoreLogMainService = ticCoreLogMainService;
    }

    /**
     * Always returns null for REST functions.
     */
    @Override
	public List<RelationOuterSearchParams> getOutSearchParams(String funcId) {
		return null;
	}

	    @Override
	    public String executeRest(JSONObject jo, String funcId,TicCoreLogMain  log) throws Exception {
        return execute(jo, funcId,log);
    }
}
