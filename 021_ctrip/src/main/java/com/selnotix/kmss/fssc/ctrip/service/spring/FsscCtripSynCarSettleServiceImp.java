/*
 * Scheduled job that downloads car-order settlement records from the travel platform's open API
 * and stores each new one as an FsscCtripCarSettleInfo. saveCarSettle obtains a ticket and a date
 * window, posts the query and walks the nested settlement lists. getHaveSettleMap supplies the
 * record ids already stored so they are not inserted again. saveSettleBaseInfo copies one JSON
 * object onto a new entity by data-dictionary property and adds it through the DAO. The Quartz
 * context supplies the time window and receives the closing log message.
 */
package com.selnotix.kmss.fssc.ctrip.service.spring;

import corp.openapicalls.service.CorpOpenApiClient;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripCarSettleInfo;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripCarSettleInfoService;
import com.selnotix.kmss.fssc.ctrip.util.FsscCtripAppUtil;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictSimpleProperty;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 获取用车结算信息
 *
 */

public class FsscCtripSynCarSettleServiceImp{
	private static final Logger LOGGER = LoggerFactory
			.getLogger(FsscCtripSynCarSettleServiceImp.class);
	/**
	 * Endpoint built once at class load from the API client's base URL.
	 */
	protected static String postCarUrl = CorpOpenApiClient.url("/switchapi/CarOrderSettlement/SearchSettlementCarOrderDetail");
	private IFsscCtripCarSettleInfoService fsscCtripCarSettleInfoService;
	public void setFsscCtripCarSettleInfoService(
			IFsscCtripCarSettleInfoService fsscCtripCarSettleInfoService) {
		this.fsscCtripCarSettleInfoService = fsscCtripCarSettleInfoService;
	}

	/*-----定时任务-----*/
	public void saveCarSettle(SysQuartzJobContext context)
			throws Exception {
		StringBuilder logMessage = new StringBuilder(
				"=====【财务共享】获取火车票结算信息 开始=========" + DateUtil.convertDateToString(new Date(),
						DateUtil.PATTERN_DATETIME));
		LOGGER.info(DateUtil.convertDateToString(new Date(),DateUtil.PATTERN_DATETIME)+ "获取火车票结算信息定时任务开始");
		//获取携程ticket
		String ticket = FsscCtripAppUtil.getCtripTicket("");
		// Without a ticket the query is skipped and the job only logs its end.
		if (StringUtil.isNotNull(ticket)) {
			// 设置时间
			JSONObject dateObj = FsscCtripAppUtil.getSettleTime(context,
					"fsscCtripSynHotelSettleService.saveHotelSettle()");
			// The body is built by string concatenation: Auth with AppKey and Ticket, the
			// DateFrom/DateTo window from dateObj (an empty string when a key is missing), and
			// IsCompensation sent as the string "true".
			String postString = "{" + "\"Auth\": {" + "\"AppKey\": \""
					+ FsscCtripAppUtil.getAppKey("")
					+ "\"," + "\"Ticket\": \"" + ticket + "\"" + "},"
					+ "\"DateFrom\": \""
					+ dateObj.optString("startDate", "") + "\","
					+ "\"DateTo\": \""
					+ dateObj.optString("endDate", "") + "\"," + "\"IsCompensation\": \"true\""
					+ "}";
			String result = FsscCtripAppUtil.PostData(postCarUrl,
					postString);
			if (StringUtil.isNotNull(result)) {
				JSONObject carJson = JSONObject.fromObject(result);
				JSONObject statusJson = carJson.getJSONObject("Status");
				// 返回的success值为true时，保存结算信息
				if ("true".equals(statusJson.optString("Success")) && carJson.containsKey("CarOrderAccountSettlementList")) {
					JSONArray dataArray = carJson.getJSONArray("CarOrderAccountSettlementList");
					int size = dataArray.size();
					for(int n=0;n<size;n++){
						JSONObject dataJson = dataArray.getJSONObject(n);
						JSONArray settleArr = dataJson.getJSONArray("CarSettlementDetailList");
						// 已经存在结算的信息缓存
						Map<String, String> casheMap = getHaveSettleMap();
						int len = settleArr.size();
						for (int i = 0; i < len; i++) {
							JSONObject data = settleArr.getJSONObject(i);
							// 票信息
							String fdRecordId = "";
							if (data.containsKey("SettlementBaseInfo")) {
								JSONObject settleBaseInfo = data.getJSONObject("SettlementBaseInfo");
								// 判断已经存在数据库里面的这条结算信息，不重复添加
								fdRecordId = settleBaseInfo.optString("RecordId");
								// A detail is saved only when its SettlementBaseInfo is non-empty
								// and its RecordId is not yet in the database; the index i is
								// passed on so the save can batch its flushes.
								if (!casheMap.containsKey(fdRecordId) && !settleBaseInfo.isEmpty()) {
									saveSettleBaseInfo(settleBaseInfo, i);
								}
							}
						}
					}
				} else {
					LOGGER.error("获取火车票结算信息错误："
							+ carJson.toString());
				}
			}
		}
		LOGGER.info(DateUtil.convertDateToString(new Date(),DateUtil.PATTERN_DATETIME)+ "获取火车票结算信息定时任务结束");
		context.logMessage(logMessage.toString());
	}
	
	/**
	 * Loads the fdRecordId column of every stored car settlement record into a map used as a set,
	 * with the id as both key and value; the map is empty when nothing is stored.
	 */
	public Map<String, String> getHaveSettleMap() throws Exception {
		Map<String, String> casheMap = new HashMap<String, String>();
		// 获取已经存在的结算信息的记录ID，已有记录则不再通过定时任务重复构建数据
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("fdRecordId");
		List<String> fdRecordIdList = fsscCtripCarSettleInfoService.findList(hqlInfo);
		for (String fdRecordId : fdRecordIdList) {
			casheMap.put(fdRecordId, fdRecordId);
		}
		return casheMap;
	}

	@SuppressWarnings("deprecation")
	public void saveSettleBaseInfo(JSONObject settleBaseInfo,int i) throws Exception {
		FsscCtripCarSettleInfo fsscCtripCarSettleInfo = new FsscCtripCarSettleInfo();
		Map<String, SysDictCommonProperty> dictMap = SysDataDict.getInstance()
				.getModel(FsscCtripCarSettleInfo.class.getName()).getPropertyMap();
		for (String property : dictMap.keySet()) {
			if ("fdId".equals(property)) {
				continue;
			}
			try {
				SysDictCommonProperty dict = dictMap.get(property);
				// JSON keys are derived by dropping the two-character prefix, and names containing
				// "Id", other than RecordId, get their last two characters replaced by "ID":
				// fdOrderId becomes OrderId, then OrderID, while fdRecordId stays RecordId.
				String cproperty = property.substring(2, property.length());
				if(!"RecordId".equals(cproperty)&&cproperty.indexOf("Id")>-1){
					cproperty = cproperty.substring(0,cproperty.length()-2)+"ID";
				}
				if ("String".equals(dict.getType())) {
					String value = settleBaseInfo.optString(cproperty, null);
					SysDictSimpleProperty simpleProperty = (SysDictSimpleProperty) dict;
					// Strings longer than the dictionary length are cut to it; for example, a
					// 60-character value for a length-50 property keeps its first 50 characters.
					int len = simpleProperty.getLength();
					if (StringUtil.isNotNull(value) && value.length() > len)
						value = value.substring(0, simpleProperty.getLength());
					PropertyUtils.setProperty(fsscCtripCarSettleInfo,
							property, value);
				} else if ("Double".equals(dict.getType())) {
					// Missing numeric and boolean keys default to 0 or false, while missing or
					// empty dates leave the property unset.
					PropertyUtils.setProperty(fsscCtripCarSettleInfo,
							property,
							settleBaseInfo.optDouble(cproperty, 0));
				} else if ("Boolean".equals(dict.getType())) {
					PropertyUtils.setProperty(fsscCtripCarSettleInfo,
							property,
							settleBaseInfo.optBoolean(cproperty, false));
				} else if ("Integer".equals(dict.getType())) {
					PropertyUtils.setProperty(fsscCtripCarSettleInfo,
							property, settleBaseInfo.optInt(cproperty, 0));
				} else if ("Date".equals(dict.getType())) {
					String dateStr = settleBaseInfo.optString(cproperty,
							null);
					if (StringUtil.isNotNull(dateStr)) {
						PropertyUtils.setProperty(fsscCtripCarSettleInfo,
								property, DateUtil.convertStringToDate(dateStr, DateUtil.PATTERN_DATETIME));
					}
				}
			} catch (Exception e) {
				// A failure on one property is logged and the loop continues, so the record is
				// still added with that property left unset.
				LOGGER.error("同步火车票结算信息字段：" + property
						+ "同步有误，请修复代码重新同步", e);
			}
		}
		fsscCtripCarSettleInfoService.getBaseDao().add(
				fsscCtripCarSettleInfo);
		// Flushes the Hibernate session when i is a multiple of 200. Since i counts positions in
		// the current detail list, skipped records included, flushes happen at indexes 0, 200, 400
		// and so on.
		if ((i % 200) == 0) {
			// 刷新到数据库，避免内存溢出
			fsscCtripCarSettleInfoService.getBaseDao().getHibernateSession()
					.flush();
		}
	}
}
