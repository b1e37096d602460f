/*
 * Backs up, restores and deletes the monthly Elasticsearch log indices through snapshots. Each
 * operation returns a (success, message) tuple whose message is a localized error text or, after a
 * successful backup, the repository name. Year and month select indices through the wildcard
 * pattern built in getAllSysIndex, and getExistMonth reads the month digits back out of the index
 * names. clearExpireSnapShot deletes every snapshot whose name contains none of the last
 * CLEAR_SNAP_INTERVAL year-month strings.
 */
package com.selnotix.kmss.sys.log.service.spring;

import com.selnotix.kmss.sys.log.config.SysLogConfig;
import com.selnotix.kmss.sys.log.service.ISysLogBackUpService;
import com.selnotix.kmss.sys.log.util.F;
import com.selnotix.kmss.sys.log.util.LogConstant;
import com.selnotix.kmss.sys.log.util.elastic.DocIndexManager;
import com.selnotix.kmss.sys.log.util.elastic.ElasticReqException;
import com.selnotix.kmss.sys.log.util.elastic.ElasticUtil;
import com.selnotix.kmss.sys.log.util.elastic.JestResult;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 日志备份
 *
 */
public class SysLogBackUpServiceImp implements ISysLogBackUpService {
	@Override
	public F.Tuple<Boolean, String> backIndexData(Integer year, Integer month) {
		Boolean result = false;
		String msg = null;
		// 1、判断是否配置了快照仓库路径
		if (StringUtils.isBlank(SysLogConfig.elasticPathRepo)) {
			msg = ResourceUtil.getString("sys-log:table.sysLogBak")
					+ ResourceUtil.getString("sys-log:sysLogBak.pathRepMsg");
			return F.Tuple(result, msg);
		}
		// 2、判断年、月是否为空
		if (year == null) {
			msg = ResourceUtil.getString("sys-log:sysLogBak.fdYear")
					+ ResourceUtil.getString("sys-log:sysLogBak.value.null");
			return F.Tuple(result, msg);
		}
		if (month == null) {
			msg = ResourceUtil.getString("sys-log:sysLogBak.fdMonth")
					+ ResourceUtil.getString("sys-log:sysLogBak.value.null");
			return F.Tuple(result, msg);
		}

		// 3、获取当前所有的该年该月对应的索引
		F.Either<List<String>, String> indexListRt = getAllSysIndex(year, month);
		if (indexListRt._2.isDefined()) {
			return F.Tuple(result, indexListRt._2.get());
		}
		// 4、将该年、该月的索引转换成字符串
		String indexStr = ElasticUtil.getIndexStr(indexListRt._1.get());
		// A blank joined string means no index matched the month, so there is nothing to back up.
		if (StringUtils.isBlank(indexStr)) {
			msg = ResourceUtil.getString("sys-log:table.sysLogBak") + ":"
					+ ResourceUtil.getString("sys-log:sysLogBak.fdYear") + year
					+ ResourceUtil.getString("sys-log:sysLogBak.fdMonth")
					+ month
					+ ResourceUtil.getString("sys-log:sysLogBak.data.null");
			return F.Tuple(result, msg);
		}
		// 5、创建快照仓库
		String rep = ElasticUtil.createSnapName(year, month);
		JestResult jestResult = DocIndexManager.createSnapshortRep(rep);
		if (!jestResult.getIsSucceeded()) {
			msg = ResourceUtil.getString("sys-log:table.sysLogBak") + ":"
					+ ResourceUtil.getString("sys-log:sysLogBak.fdYear") + year
					+ ResourceUtil.getString("sys-log:sysLogBak.fdMonth")
					+ month + "-" + jestResult.getJsonString();
			return F.Tuple(result, msg);
		}
		// 6、备份索引数据
		jestResult = DocIndexManager.backIndex(rep, indexStr);
		if (jestResult.getIsSucceeded()) {
			result = true;
			msg = rep;
		} else {
			msg = ResourceUtil.getString("sys-log:table.sysLogBak") + ":"
					+ ResourceUtil.getString("sys-log:sysLogBak.fdYear") + year
					+ ResourceUtil.getString("sys-log:sysLogBak.fdMonth")
					+ month + "-" + jestResult.getJsonString();
		}
		return F.Tuple(result, msg);
	}

	@Override
	public F.Tuple<Boolean, String> recoverIndexData(String catalog) {
		Boolean result = false;
		String msg = null;
		// 1、判断是否配置了快照仓库路径
		if (StringUtils.isBlank(SysLogConfig.elasticPathRepo)) {
			msg = ResourceUtil.getString("sys-log:table.sysLogBak")
					+ ResourceUtil.getString("sys-log:sysLogBak.pathRepMsg");
			return F.Tuple(result, msg);
		}
		// 2、判断快照名称是否为空
		if (StringUtils.isBlank(catalog)) {
			msg = ResourceUtil.getString("sys-log:table.sysLogRecovery") + ":"
					+ ResourceUtil.getString("sys-log:sysLogBakDetail.fdFileName") + catalog
					+ ResourceUtil.getString("sys-log:sysLogBak.value.null");
			return F.Tuple(result, msg);
		}
		// 3、创建快照仓库
		JestResult jestResult = DocIndexManager.createSnapshortRep(catalog);
		if (!jestResult.getIsSucceeded()) {
			msg = ResourceUtil.getString("sys-log:table.sysLogRecovery") + ":"
					+ ResourceUtil.getString("sys-log:sysLogBakDetail.fdFileName") + catalog + "-"
					+ jestResult.getJsonString();
			return F.Tuple(result, msg);
		}
		// 4、获取该快照仓库包括的索引
		try {
			List<String> indexs = DocIndexManager.getSnapIndexs(catalog);
			if (indexs == null || indexs.size() == 0) {// 快照中没有索引
				msg = ResourceUtil.getString("sys-log:table.sysLogRecovery") + ":"
						+ ResourceUtil.getString("sys-log:sysLogBakDetail.fdFileName") + catalog
						+ ResourceUtil.getString("sys-log:sysLogBak.data.null");
				return F.Tuple(result, msg);
			}
			// 5、关闭所有索引
			DocIndexManager.closeIndex(ElasticUtil.getIndexStr(indexs));
			// 6、还原索引
			jestResult = DocIndexManager.recoverRep(catalog, indexs);
			// On success msg stays null, so the caller gets (true, null).
			if (jestResult.getIsSucceeded()) {
				result = true;
			} else {
				msg = ResourceUtil.getString("sys-log:table.sysLogRecovery") + ":"
						+ ResourceUtil.getString("sys-log:sysLogBakDetail.fdFileName") + catalog + "-"
						+ jestResult.getJsonString();
			}
		} catch (ElasticReqException e) {
			// An ElasticReqException from any call in the try block becomes the message, and
			// result stays false.
			msg = e.getMessage();
		}
		return F.Tuple(result, msg);
	}

	@Override
	public F.Tuple<Boolean, String> deleteIndexData(Integer year, Integer month) {
		// 1、获取当前所有的该年该月对应的索引
		F.Either<List<String>, String> indexListRt = getAllSysIndex(year, month);
		if (indexListRt._2.isDefined()) {
			return F.Tuple(false, indexListRt._2.get());
		}
		// 该月没有数据，直接返回true
		if (indexListRt._1.get().size() == 0) {
			return F.Tuple(true, null);
		}
		// 2、将该年、该月的索引转换成字符串
		String indexStr = ElasticUtil.getIndexStr(indexListRt._1.get());
		// 3、删除索引
		JestResult result = DocIndexManager.deleteIndex(indexStr);

		// The raw JSON response is the message whether the delete succeeded or not.
		return F.Tuple(result.getIsSucceeded(), result.getJsonString());
	}

	/**
	 * 获取所有符合当前年月的日志索引
	 *
	 * @param year
	 * @param month
	 */
	private F.Either<List<String>, String> getAllSysIndex(Integer year,
			Integer month) {
		// 索引前缀格式：syslog_*年[月]*
		String indexPre = null;
		// The pattern is syslog_*, then the year, then the formatted month when one is given, then
		// *, so a null month matches every index for that year.
		indexPre = "syslog_" + "*" + year;
		if (month != null) {
			indexPre += ElasticUtil.fillFormat(month);
		}
		indexPre += "*";
		// 获取所有的该年该月对应的索引
		F.Either<List<String>, String> syslogRt = DocIndexManager
				.getIndexLikePre(indexPre);

		return syslogRt;
	}

	@Override
	public F.T3<Boolean, Double, String> monitorBackSnap(String catalog) {
		return DocIndexManager.monitorBackSnap(catalog);
	}

	@Override
	public List<Integer> getExistMonth(Integer year) {
		// Returns null when the lookup gives an error instead of a list.
		F.Either<List<String>, String> indexListRt = getAllSysIndex(year, null);
		if (indexListRt._1.isDefined()) {
			return foreachList(year,indexListRt._1.get());
		}
		return null;
	}

	/**
	 * Each name is classed as a user-operation, system or notify index by the model name it
	 * contains. The year prefix for that type is then found, and the two characters after it are
	 * parsed as the month. The map keeps each month once, in first-seen order. Non-numeric
	 * characters at that position make parseInt throw.
	 */
	private List<Integer> foreachList(int year,List<String> indexs) {
		List<Integer> result = new ArrayList<Integer>();
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		if (indexs != null && indexs.size() > 0) {
			int index = -1;
			int month = 0;
			String pre = null;
			LogConstant.LogType logType = null;
			for (String v : indexs) {
				if (v.indexOf(LogConstant.LogType.USER_OPER.getModelName()) != -1) {
					logType = LogConstant.LogType.USER_OPER;
				} else if (v.indexOf(LogConstant.LogType.SYSTEM.getModelName()) != -1) {
					logType = LogConstant.LogType.SYSTEM;
				} else {
					logType = LogConstant.LogType.NOTIFY;
				}
				pre = ElasticUtil.getIndexPre(logType, year, null);
				index = v.indexOf(pre);
				if (index != -1) {
					String tmp = v.substring(index + pre.length());
					if(tmp.length() >= 2){
						tmp = tmp.substring(0,2);
						month = Integer.parseInt(tmp);
						if(!map.containsKey(month)){
							result.add(month);
							map.put(month,month);
						}
					}
				}
			}
			return result;
		}
		return result;
	}

	@Override
	public F.T3<Boolean, Double, String> monitorRecoverySnap(String catalog) {
		return DocIndexManager.monitorRecoverySnap(catalog);
	}

	@Override
	public void clearExpireSnapShot() {
		List<String> snapList = DocIndexManager.getAllSnapShot();
		if (snapList != null && snapList.size() > 0) {
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			// Calendar months are 0-based, hence the +1.
			int month = calendar.get(Calendar.MONTH) + 1; // 0-11
			for (String snap : snapList) {
				Boolean isExist = false;
				for (int i = 0; i < SysLogConfig.CLEAR_SNAP_INTERVAL; i++) {
					// Counting months as year*12 + (month-1) lets the step back of i months cross
					// a year boundary. In month 1 with i = 1, total/12 gives the previous year and
					// total % 12 + 1 gives 12.
					int total = year * 12 + (month - 1) - i;
					String exsit = (total / 12) + ElasticUtil.fillFormat(total % 12 + 1);
					// A snapshot is kept if any of these strings appears anywhere in its name; a
					// CLEAR_SNAP_INTERVAL of 0 or less keeps none, so every snapshot is deleted.
					if (snap.indexOf(exsit) != -1) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					deleteSnapShot(snap);
				}
			}
		}
	}

	@Override
	public Boolean deleteSnapShot(String catalog) {
		return DocIndexManager.deleteSnapShot(catalog);
	}

}
