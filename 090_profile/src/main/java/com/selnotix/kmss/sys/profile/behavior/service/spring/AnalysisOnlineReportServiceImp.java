/*
 * Records and reports online users, and relays requests to a remote behavior server.
 * saveOnlineReport copies the users active in sys_log_online into sys_profile_online_report, using
 * getOnlineCriticalTime and sessionTimeout to decide who counts as online. getOnlineReport reads
 * one day of those rows back as distinct-user counts per time slot. The other methods send
 * requests through BehaviorUtil.getResult, or through httpPost for raw uploads, to paths relative
 * to the server address. That address and the token come from BehaviorSettingConfig, and the reply
 * is returned as a string or as parsed JSON. getRegionDistribution also folds per-IP counts into
 * per-province totals.
 */
package com.selnotix.kmss.sys.profile.behavior.service.spring;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.profile.behavior.model.BehaviorSettingConfig;
import com.selnotix.kmss.sys.profile.behavior.service.IAnalysisOnlineReportService;
import com.selnotix.kmss.sys.profile.behavior.util.BehaviorUtil;
import com.selnotix.kmss.sys.profile.behavior.util.OnlineReportUtil;
import com.selnotix.kmss.sys.profile.behavior.util.ip.IPSeeker;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.web.filter.security.CryptoUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.io.IOUtils;
import org.hibernate.Session;

/**
 * 在线用户接口实现
 *
 */
public class AnalysisOnlineReportServiceImp extends BaseServiceImp implements IAnalysisOnlineReportService {

	@Override
	public int saveOnlineReport() throws Exception {
		// Native SQL on the DAO's session: a log row counts as online when its time is at or after
		// the cutoff from getOnlineCriticalTime and its status is true.
		Session session = getBaseDao().getHibernateSession();
		String selectSql = "select fd_person_id, fd_login_ip from sys_log_online where fd_online_time >= ? and fd_status = ?";

		@SuppressWarnings("unchecked")
		List<Object[]> list = session.createSQLQuery(selectSql)
				.setParameter(0, getOnlineCriticalTime())
				.setParameter(1, Boolean.TRUE)// 查询在线用户
				.list();
		int rows = 0;
		// Each online log row becomes one insert with a fresh id and the current time. rows sums
		// the executeUpdate results, so it is 0 when nobody is online.
		if (list.size() > 0) {
			String insertSql = "insert into sys_profile_online_report(fd_id, fd_person_id, fd_online_time, fd_login_ip) values(?, ?, ?, ?)";
			for (int i=0; i<list.size(); i++) {
				Object[] value = list.get(i);
				rows += session.createSQLQuery(insertSql)
						.setParameter(0, IDGenerator.generateID())
						.setParameter(1, value[0])
						.setParameter(2, new Date())
						.setParameter(3, value[1])
						.executeUpdate();
			}
			return rows;
		}
		return rows;
	}

	@Override
	public List<Integer> getOnlineReport(Date sDate) throws Exception {
		// A null date falls back to DateUtil.getDate(0); rows come from the half-open range from
		// sDate up to, but not including, the same time one day later.
		if(sDate == null) {
			sDate = DateUtil.getDate(0);
		}

		String selectSql = "select fd_person_id, fd_online_time from sys_profile_online_report where fd_online_time >= ? and fd_online_time < ?";
		Session session = getBaseDao().getHibernateSession();
		@SuppressWarnings("unchecked")
		List<Object[]> list = session.createSQLQuery(selectSql)
				.setParameter(0, sDate)
				.setParameter(1, DateUtil.getNextDay(sDate, 1))
				.list();

		// Every slot label from OnlineReportUtil.getTimes gets an empty set up front, so a slot
		// without rows still yields a count of 0.
		List<String> xAxis = OnlineReportUtil.getTimes();
		Map<String, Set<String>> maps = new HashMap<String, Set<String>>();
		for (String str : xAxis) {
			maps.put(str, new HashSet<String>());
		}
		// Each row's time is mapped to its slot label and its person id is added to that slot's
		// set, so a person sampled several times in one slot counts once. For example, three
		// snapshots of one person in slot S give S a count of 1.
		for (Object[] objs : list) {
			String time = OnlineReportUtil.getTimeByDate((Date) objs[1]);
			Set<String> _set = maps.get(time);
			if (_set == null) {
				_set = new HashSet<String>();
			}
			_set.add(objs[0].toString());
		}

		// Counts follow the order of the slot labels and stop after the slot whose label matches
		// the current moment; if no label matches, every slot is returned.
		List<Integer> counts = new ArrayList<Integer>();
		String current = OnlineReportUtil.getTimeByDate(new Date());
		for (String key : xAxis) {
			counts.add(maps.get(key).size());
			if (key.equals(current)) {
				break;
			}
		}
		return counts;
	}

	/**
	 * Forwards params to the relative path request/client.do and returns the reply unchanged; the
	 * portal, search, module, load and cost methods below follow the same pattern with other
	 * paths.
	 */
	@Override
	public String getClientAnalysis(Map<String, String> params)
			throws Exception {
		String url = "request/client.do";
		return BehaviorUtil.getResult(url, params);
	}

	@SuppressWarnings("unchecked")
	@Override
	public JSONObject getRegionDistribution(Map<String, String> params)
			throws Exception {
		// The reply is read for state, months and datas, where datas lists ip and count pairs. A
		// false state returns the reply itself; otherwise only state and months are copied
		// through, and datas is rebuilt below.
		JSONObject allDatas = new JSONObject();
		String url = "request/region.do";
		String data = BehaviorUtil.getResult(url, params);
		JSONObject json = JSONObject.parseObject(data);
		if (!json.getBoolean("state")) {
			return json;
		}
		allDatas.put("state", json.getBoolean("state"));
		allDatas.put("months", json.getJSONArray("months"));
		// Each IP's location from IPSeeker is matched against these names by prefix. The first
		// name in this order that starts the location wins, and a location matching none is pooled
		// under _other.
		String[] provinces = {"山东", "江苏", "上海", "浙江", "安徽", "福建", "江西", "广东",
				"广西", "海南", "河南", "湖南", "湖北", "北京", "天津", "河北", "山西", "内蒙古",
				"宁夏", "青海", "陕西", "甘肃", "新疆", "四川", "贵州", "云南", "重庆", "西藏",
				"辽宁", "吉林", "黑龙江", "香港", "澳门", "台湾"};
		IPSeeker seeker = IPSeeker.getInstance();
		Map<String, Integer> _data = new HashMap<String, Integer>();
		String _other = "其它地区";
		JSONArray datas = json.getJSONArray("datas");
		// Counts add up per bucket: IPs located in 山东 with counts 3 and 2, plus one unmatched IP
		// with 4, give 山东 5 and _other 4.
		for (int i=0; i<datas.size(); i++) {
			JSONObject _data_obj = datas.getJSONObject(i);
			String ip = _data_obj.getString("ip");
			int count = _data_obj.getIntValue("count");
			String str = seeker.getCountry(ip);
			String _province = null;
			for (String province : provinces) {
				if (!str.startsWith(province)) {
					continue;
				}
				_province = province;
				Integer _count = _data.get(province);
				if (_count != null) {
					count += _count;
				}
				break;
			}
			if (_province != null) {
				_data.put(_province, count);
			} else {
				Integer _count = _data.get(_other);
				if (_count != null) {
					count += _count;
				}
				_data.put(_other, count);
			}
		}
		// _other is taken out before sorting so it neither enters the ordering nor sets max. It is
		// appended last, and only when above 0, but it always adds to totalCount. For the example
		// above, datas is 山东 5 then 其它地区 4, max is 5 and totalCount is 9.
		Integer _otherCount = _data.remove(_other);
		List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>(_data.entrySet());
		Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
			@Override
			public int compare(Map.Entry<String, Integer> o1,
					Map.Entry<String, Integer> o2) {
				// Orders entries by count from high to low.
				return o2.getValue() - o1.getValue();
			}
		});
		// max is 0 when no IP matched a province.
		int _max = list.isEmpty() ? 0 : list.get(0).getValue();
		long totalCount = _otherCount == null ? 0 : _otherCount;
		JSONArray __data = new JSONArray();
		for (Map.Entry<String, Integer> mapping : list) {
			JSONObject __data_obj = new JSONObject();
			__data_obj.put("name", mapping.getKey());
			__data_obj.put("value", mapping.getValue());
			__data.add(__data_obj);
			totalCount += mapping.getValue();
		}
		if (_otherCount != null && _otherCount > 0) {
			JSONObject __data_obj = new JSONObject();
			__data_obj.put("name", _other);
			__data_obj.put("value", _otherCount);
			__data.add(__data_obj);
		}
		allDatas.put("datas", __data);
		allDatas.put("max", _max);
		allDatas.put("totalCount", totalCount);
		return allDatas;
	}

	@Override
	public String getPortalAnalysis(Map<String, String> params)
			throws Exception {
		String url = "request/portal.do";
		return BehaviorUtil.getResult(url, params);
	}

	@Override
	public String getSearchAnalysis(Map<String, String> params)
			throws Exception {
		String url = "request/search.do";
		return BehaviorUtil.getResult(url, params);
	}

	@Override
	public String getModuleAnalysis(Map<String, String> params)
			throws Exception {
		String url = "request/count_module.do";
		return BehaviorUtil.getResult(url, params);
	}

	@Override
	public String getSystemLoadAnalysis(Map<String, String> params)
			throws Exception {
		String url = "request/system_load.do";
		return BehaviorUtil.getResult(url, params);
	}

	@Override
	public String getTimeCostAnalysis(Map<String, String> params)
			throws Exception {
		String url = "request/time_cost.do";
		return BehaviorUtil.getResult(url, params);
	}

	@Override
	public String getPathCostAnalysis(Map<String, String> params)
			throws Exception {
		String url = "request/path_cost.do";
		return BehaviorUtil.getResult(url, params);
	}

	@Override
	public String getLogCostAnalysis(Map<String, String> params)
			throws Exception {
		String url = "request/log_cost.do";
		return BehaviorUtil.getResult(url, params);
	}

	/**
	 * Calls request/defaultServer.do with no parameters.
	 */
	@Override
	public String getDefaultServer() throws Exception {
		String url = "request/defaultServer.do";
		return BehaviorUtil.getResult(url);
	}

	/**
	 * Same relay as the methods above, but the reply is parsed into a JSONObject; getJob, getName
	 * and getServer differ only in path.
	 */
	@Override
	public JSONObject getDb(Map<String, String> params) throws Exception {
		String url = "admin/db_ekp.do";
		String result = BehaviorUtil.getResult(url, params);
		return JSONObject.parseObject(result);
	}

	@Override
	public JSONObject getJob(Map<String, String> params) throws Exception {
		String url = "admin/job_ekp.do";
		String result = BehaviorUtil.getResult(url, params);
		return JSONObject.parseObject(result);
	}

	@Override
	public JSONObject getName(Map<String, String> params) throws Exception {
		String url = "admin/name_ekp.do";
		String result = BehaviorUtil.getResult(url, params);
		return JSONObject.parseObject(result);
	}

	@Override
	public JSONObject getServer(Map<String, String> params) throws Exception {
		String url = "custom/server_ekp.do";
		String result = BehaviorUtil.getResult(url, params);
		return JSONObject.parseObject(result);
	}

	@Override
	public String getListLogFile(String pageNo) throws Exception {
		// pageNo is appended to the query string as given, without encoding, and no other
		// parameters are sent.
		String url = new StringBuilder("custom/listLogfile.do?pageNo=").append(pageNo).toString();
		return BehaviorUtil.getResult(url);
	}

	@Override
	public JSONObject uploadDesign(InputStream is) throws Exception {
		// Lines are joined without separators, so line breaks in the upload are dropped, and the
		// reader uses the platform default charset. Both the caller's stream and the reader are
		// closed here, and the joined text is sent as the data parameter.
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} finally {
			IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(reader);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("data", sb.toString());
		String url = "custom/module_ekp.do";
		String result = BehaviorUtil.getResult(url, params);
		return JSONObject.parseObject(result);
	}

	@Override
	public JSONObject uploadLogfile(InputStream is) throws Exception {
		// Sends the stream's raw bytes as the request body through httpPost rather than as a form
		// parameter; getBytes closes the stream.
		String result = this.httpPost(getBytes(is), "custom/logfile_ekp.do");
		return JSONObject.parseObject(result);
	}

	@Override
	public JSONObject changePassword(String oldPwd, String newPwd)
			throws Exception {
		// The stored connection password is the AES key source: its first 16 characters are the
		// key and the next 16 are the IV. A password shorter than 32 characters has a fixed filler
		// appended first. For a 20-character password, the IV is its last 4 characters followed by
		// 12 filler characters.
		BehaviorSettingConfig behaviorSetting = new BehaviorSettingConfig();
		String token = behaviorSetting.getBehaviorPWD();
		if (token.length() < 32) {
			token += "abcdefghijklmnopqrstuvwxyz1234567890";
		}
		String key = token.substring(0, 16);
		String iv = token.substring(16, 32);
		String _oldPwd = CryptoUtil.aesEncrypt(key, iv, oldPwd);
		String _newPwd = CryptoUtil.aesEncrypt(key, iv, newPwd);
		// Both passwords go to custom/password.do encrypted with that key and IV.
		Map<String, String> params = new HashMap<String, String>();
		params.put("oldPwd", _oldPwd);
		params.put("newPwd", _newPwd);
		String url = "custom/password.do";
		String result = BehaviorUtil.getResult(url, params);
		return JSONObject.parseObject(result);
	}

    /**
     * Joins the configured address and url with exactly one slash: address A with url /p gives
     * A/p, and address A/ with url p gives the same.
     */
    public String httpPost(byte[] bytes, String url) throws Exception {
		BehaviorSettingConfig behaviorSetting = new BehaviorSettingConfig();
		String dns = behaviorSetting.getBehaviorDNS();
		if (!dns.endsWith("/")) {
			dns += "/";
		}
		if (url.startsWith("/")) {
			url = url.substring(1);
		}
		url = dns + url;
		byte[] ret = null;
		PostMethod filePost = null;
		try {
			// The body is posted as-is with a text/plain UTF-8 content type and the stored
			// password as the token header; the connection attempt times out after 5000 ms.
			filePost = new PostMethod(url);
			filePost.setRequestEntity(new ByteArrayRequestEntity(bytes, "text/plain; charset=utf-8"));
			filePost.setRequestHeader("token", behaviorSetting.getBehaviorPWD());
			HttpClient client = new HttpClient();
			client.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
			int status = client.executeMethod(filePost); 
			// A status other than 200 fails with the status text. That exception is not an
			// IOException, so it passes the catch below unwrapped, while I/O failures are wrapped
			// with their message. The connection is released in every case.
			if (status != 200) {
				throw new Exception("请求远端数据失败，" + filePost.getStatusText());
			}
			ret = filePost.getResponseBody();
		} catch (IOException e) {
			throw new Exception("请求远端数据失败，" + e.getMessage(), e); 
		} finally {
			if (filePost != null) {
				filePost.releaseConnection();
			}
		}
		// ret is only reached after a 200 response; the body is decoded as UTF-8.
		return new String(ret, "UTF-8");
	}

    /**
     * Reads the stream to its end in 1024-byte chunks and always closes it, so callers cannot
     * reuse it. Closing a ByteArrayOutputStream has no effect, so toByteArray still works after
     * the finally block.
     */
    public byte[] getBytes(InputStream fis) throws Exception {
		ByteArrayOutputStream bos = null;
		try {
			bos = new ByteArrayOutputStream(1024);
			byte[] b = new byte[1024];
			int n;
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			IOUtils.closeQuietly(fis);
			IOUtils.closeQuietly(bos);
		}
		return bos.toByteArray();
	}

	/**
	 * session过期时间（秒）
	 */
	protected int sessionTimeout = 1800;

	/**
	 * Returns the earliest log time that still counts as online. With the default 1800 at
	 * 10:30:00, the cutoff is 10:00:00.
	 */
	private Date getOnlineCriticalTime() {
		// 设置过期时间为sessionTimeout 秒前
		Calendar calendar = Calendar.getInstance();
		// 如果使用session过期时间设置为永久的话，在线人员则为当前时间
		if (sessionTimeout != 0) {
			calendar.add(Calendar.SECOND, -sessionTimeout);
		}
		return calendar.getTime();
	}
}
