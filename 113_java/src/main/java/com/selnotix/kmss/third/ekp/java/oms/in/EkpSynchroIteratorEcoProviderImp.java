/*
 * Pulls ecosystem organization data from a remote service over HTTP, using Basic authorization,
 * and carries an inherited lastUpdateTime between runs. init loads the stored timestamp and
 * terminate saves it back, each in its own transaction. In between, getSynchroRecordsByHttp pages
 * through updates from that timestamp, moves the timestamp forward and merges the pages into one
 * JSON array string. Two other fetches return the base records and the external data without
 * paging. The value-map getters state which element types each mapped field accepts.
 */
package com.selnotix.kmss.third.ekp.java.oms.in;

import com.selnotix.kmss.sys.oms.in.interfaces.IOMSResultEcoSet;
import com.selnotix.kmss.sys.oms.in.interfaces.IOMSResultSet;
import com.selnotix.kmss.sys.oms.in.interfaces.IOMSSynchroIteratorEcoProvider;
import com.selnotix.kmss.sys.oms.in.interfaces.ValueMapTo;
import com.selnotix.kmss.sys.oms.in.interfaces.ValueMapType;
import com.selnotix.kmss.third.ekp.java.EkpJavaConfig;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HttpClientUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.cxf.binding.xml.XMLFault;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;

public class EkpSynchroIteratorEcoProviderImp extends
		EkpSynchroInIteratorProviderImp implements IOMSSynchroIteratorEcoProvider {
	private static final Logger logger = LoggerFactory.getLogger(EkpSynchroIteratorEcoProviderImp.class);
	/**
	 * Each path is appended to the configured urlPrefix to form a request URL.
	 */
	private String baseServicePath = "/api/sys-organization/sysSynchroGetOrg/getElementsBaseInfoForEco";
	private String updateServicePath = "/api/sys-organization/sysSynchroGetOrg/getUpdatedElementsForEco";
	private String externalServicePath = "/api/sys-organization/sysSynchroGetOrg/getDynamicExternalData";

	public EkpSynchroIteratorEcoProviderImp() {
	}

	/**
	 * Reads ecoLastUpdateTime from the stored EkpOmsConfig values in a new transaction. The
	 * transaction is rolled back only when an exception was thrown after it began.
	 */
	@Override
	public void init() throws Exception {
		TransactionStatus status = null;
		Exception t = null;
		try {
			status = TransactionUtils.beginNewTransaction();
			Map<String, String> map = getSysAppConfigService().findByKey(
					EkpOmsConfig.class.getName());
			super.lastUpdateTime = map.get("ecoLastUpdateTime");
			logger.info("同步生态组织：lastUpdateTime="+
					lastUpdateTime);
			TransactionUtils.commit(status);
		} catch (Exception e) {
			t = e;
			throw e;
		} finally {
			if (t != null && status != null) {
				TransactionUtils.rollback(status);
			}
		}
	}

	/**
	 * Saves only when a timestamp is set, so a run that has none leaves the stored value
	 * unchanged.
	 */
	@Override
	public void terminate() throws Exception {
		if (StringUtil.isNotNull(super.lastUpdateTime)) {
			TransactionStatus status = null;
			Exception t = null;
			try {
				status = TransactionUtils.beginNewTransaction();
				EkpOmsConfig ekpOmsConfig = new EkpOmsConfig();
				ekpOmsConfig.setEcoLastUpdateTime(super.lastUpdateTime);
				ekpOmsConfig.save();
				TransactionUtils.commit(status);
			} catch (Exception e) {
				t = e;
				throw e;
			} finally {
				if (t != null && status != null) {
					TransactionUtils.rollback(status);
				}
			}
		}
	}

	/**
	 * Returns an empty EkpResultSet when integration is disabled or no URL prefix is configured.
	 * It returns null when the service answers with the 404 code or any returnState other than 2.
	 */
	public IOMSResultSet getEcoRecordBaseAttributesByHttp() throws Exception {
		EkpResultSet resultSet = null;
		EkpJavaConfig javaConfig = new EkpJavaConfig();
		String enabled = javaConfig
				.getValue("kmss.integrate.java.enabled");
		if (StringUtil.isNull(enabled)||"false".equals(enabled)) {
			return new EkpResultSet(null);
		}
		String urlPrefix = javaConfig
				.getValue("kmss.java.webservice.urlPrefix");
		if (StringUtil.isNull(urlPrefix)) {
			logger.error("未配置＂目标服务器url前缀＂");
			return new EkpResultSet(null);
		}
		
		// 从生态平台获取生态组织信息，如果生态平台不存在返回错误码信息。
		String url = urlPrefix + baseServicePath;
		GetMethod get = HttpClientUtil.createGetMethod(url);
		get.addRequestHeader("Authorization", getHeader());
		HttpClient httpClient = HttpClientUtil.createClient();

		// 设置超时
		httpClient.getHttpConnectionManager().getParams()
				.setConnectionTimeout(60000);
		httpClient.getHttpConnectionManager().getParams()
				.setSoTimeout(30000);

		String result = HttpClientUtil.getDataByHttpClient(httpClient,
				get);
		JSONParser parser = new JSONParser();
		// The cast fails if the response is not a JSON object.
		JSONObject resultData = (JSONObject) parser
				.parse(result);

		String errCode = (String) resultData.get("code");
		Object returnState = resultData.get("returnState");
		if ("error.httpStatus.404".equals(errCode)) {
			logger.info("生态组织同步，数据方可能不包含生态系统。");
		} else if (returnState!=null&&Integer.parseInt(returnState.toString()) == 2) {
			String message = (String) resultData.get("message");
			resultSet = new EkpResultSet(message);
		} else {
			logger.error("请求生态组织基础http数据失败.");
		}
		return resultSet;
	}
	
	/**
	 * 获取授权信息
	 * 
	 * @return
	 * @throws Exception
	 */
	private String getHeader() throws Exception {
		EkpJavaConfig config = null;
		try {
			config = new EkpJavaConfig();

		} catch (Exception e) {
			e.printStackTrace();
			throw new XMLFault("获取配置信息时出错");
		}
		String username = config
				.getValue("kmss.java.restservice.userName");
		String password = config
				.getValue("kmss.java.restservice.password");
		if (StringUtil.isNotNull(username)
				&& StringUtil.isNotNull(password)) {
			return "Basic "
					+ Base64.encodeBase64String((username
							+ ":" + password).getBytes("UTF-8"));
		}
		return "";
	}

	public IOMSResultSet getSynchroRecordsByHttp(Boolean isExternal)
			throws Exception {
		EkpResultSet resultSet = null;
		List<String> resultList = new ArrayList<String>();
		String url;
		// Moves the start back one second so that records stamped at the boundary are fetched
		// again. For example, a stamp ending 10:00:05.250 becomes 10:00:04.250.
		if (StringUtil.isNotNull(super.lastUpdateTime)) {
			Date date = DateUtil.convertStringToDate(super.lastUpdateTime,
					"yyyy-MM-dd HH:mm:ss.SSS");
			date = new Date(date.getTime() - 1000);
			super.lastUpdateTime = DateUtil.convertDateToString(date,
					"yyyy-MM-dd HH:mm:ss.SSS");
		}
		HttpClient httpClient = null;
		JSONParser parser;
		String result;
		JSONObject resultData;
		// Each pass posts count=preCount and the current beginTimeStamp, then moves lastUpdateTime
		// to the returned timeStamp. The next pass therefore continues where the last page ended.
		do {
			// 请求url
			url = (new EkpJavaConfig()).getValue("kmss.java.webservice.urlPrefix")+updateServicePath;
			
			JSONObject json = new JSONObject();
			json.put("returnOrgType", "");
			json.put("count", super.preCount);
			json.put("beginTimeStamp", super.lastUpdateTime);
			httpClient = HttpClientUtil.createClient();
			PostMethod postMethod = HttpClientUtil.createPostMethod(url);
			postMethod.addRequestHeader("Authorization",getHeader());
			postMethod.setRequestEntity(new StringRequestEntity(json.toString(),"application/json","utf-8"));
			// 设置超时
			httpClient.getHttpConnectionManager().getParams()
					.setConnectionTimeout(60000);
			httpClient.getHttpConnectionManager().getParams()
					.setSoTimeout(30000);
			// 获得数据
			result = HttpClientUtil.getDataByHttpClient(httpClient,
					postMethod);
			// An empty response ends paging without parsing, and the pages already gathered are
			// kept.
			if(!StringUtil.isNotNull(result)) {
				break;
			}
			parser = new JSONParser();
			resultData = (JSONObject) parser
					.parse(result);

			String errCode = (String) resultData.get("code");
			Object returnState = resultData.get("returnState");
			if ("error.httpStatus.404".equals(errCode)) {
				logger.info("生态组织同步，数据方可能不包含生态系统。");
				break;
			}
			// Any returnState other than 2 stops paging, but the pages gathered so far are still
			// merged and returned.
			if (returnState==null||Integer.parseInt(returnState.toString()) != 2) {
				logger.error("获取生态组织基础数据失败.");
				break;
			}
			String resultStr = (String) resultData.get("message");
			if (StringUtil.isNotNull(resultStr)) {
				resultList.add(resultStr);
				super.lastUpdateTime = (String) resultData.get("timeStamp");

			}
		} while ((Long) resultData.get("count") >= super.preCount);

		// Each message is taken to be a JSON array. The first keeps its "[" and drops its "]",
		// each later one drops both and is joined with a comma, and a single "]" closes the
		// result. So "[a,b]" and "[c]" become "[a,b,c]".
		if (!resultList.isEmpty()) {
			StringBuffer sb = new StringBuffer();
			for (int j = 0; j < resultList.size(); j++) {
				String tmpStr = (String) resultList.get(j);
				if (j == 0) {
					sb.append(tmpStr.substring(0, tmpStr.length() - 1));
				} else {
					sb.append(",")
							.append(tmpStr.substring(1, tmpStr.length() - 1));
				}
			}
			sb.append("]");
			resultSet = new EkpResultSet(sb.toString());
			return resultSet;
		
		} else {
			// If no page had a message, the result set holds a null payload rather than being null
			// itself.
			resultSet = new EkpResultSet(null);
		}
		return resultSet;
	}

	/**
	 * Follows the same request and outcome pattern as getEcoRecordBaseAttributesByHttp, but wraps
	 * the message in an EKPResultEcoSet. It does not check the enabled flag or the URL prefix
	 * first.
	 */
	public IOMSResultEcoSet getDynamicExternalData() throws Exception {
		EKPResultEcoSet resultSet = null;
		// 请求url
		String url = (new EkpJavaConfig()).getValue("kmss.java.webservice.urlPrefix")+externalServicePath;
		GetMethod get = HttpClientUtil.createGetMethod(url);
		get.addRequestHeader("Authorization", getHeader());
		HttpClient httpClient = HttpClientUtil.createClient();
		// 设置超时
		httpClient.getHttpConnectionManager().getParams()
				.setConnectionTimeout(60000);
		httpClient.getHttpConnectionManager().getParams()
				.setSoTimeout(30000);
		// 获得数据
		String result = HttpClientUtil.getDataByHttpClient(httpClient,
				get);
		JSONParser parser = new JSONParser();
		JSONObject resultData = (JSONObject) parser
				.parse(result);
		
		String errCode = (String) resultData.get("code");
		Object returnState = resultData.get("returnState");
		if ("error.httpStatus.404".equals(errCode)) {
			logger.info("生态组织同步，数据方可能不包含生态系统。");
		} else if (returnState!=null&&Integer.parseInt(returnState.toString()) == 2) {
			String message = (String) resultData.get("message");
			resultSet = new EKPResultEcoSet(message);
		} else {
			logger.error("获取生态组织基础数据失败.");
		}
		return resultSet;
	}

	/**
	 * All three ValueMapTo getters return the same inherited valueMapTo.
	 */
	public ValueMapTo getRangeOtherValueMapTo() {
		return valueMapTo;
	}
	
	public ValueMapTo getCreatorValueMapTo() {
		return valueMapTo;
	}

	public ValueMapTo getAdminsValueMapTo() {
		return valueMapTo;
	}

	/**
	 * Each call returns a new array, so callers may change it without affecting later calls.
	 */
	public ValueMapType[] getRangeOtherValueMapType() {
		return new ValueMapType[] { ValueMapType.ORG, ValueMapType.DEPT, ValueMapType.PERSON };
	}

	public ValueMapType[] getCreatorValueMapType() {
		return new ValueMapType[] { ValueMapType.PERSON };
	}

	public ValueMapType[] getAdminsValueMapType() {
		return new ValueMapType[] { ValueMapType.PERSON, ValueMapType.POST };
	}
}
