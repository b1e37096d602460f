/*
 * Pulls flight order settlement records from the travel open API in a scheduled job and stores
 * each new one as a FsscCtripAirSettleInfo. saveFlightSettle gets a ticket, builds a JSON request
 * for the settle time window taken from the job context, posts it, and walks the nested settlement
 * lists in the reply. getHaveSettleMap loads the record IDs already stored so that known records
 * are skipped. saveSettleBaseInfo copies each remaining record onto a new entity field by field,
 * guided by the property types in the data dictionary.
 */
package com.selnotix.kmss.fssc.ctrip.service.spring;

import corp.openapicalls.service.CorpOpenApiClient;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripAirSettleInfo;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripAirSettleInfoService;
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
 * Description:同步携程机票订单结算信息接口类
 */
public class FsscCtripSynFlightSettleServiceImp {
	private static final Logger LOGGER = LoggerFactory.getLogger(FsscCtripSynFlightSettleServiceImp.class);
	
	private IFsscCtripAirSettleInfoService fsscCtripAirSettleInfoService;
	
	public void setFsscCtripAirSettleInfoService(IFsscCtripAirSettleInfoService fsscCtripAirSettleInfoService) {
		this.fsscCtripAirSettleInfoService = fsscCtripAirSettleInfoService;
	}

	/**
	 * Resolved once when the class loads and shared by every instance.
	 */
	protected static String postFlightUrl = CorpOpenApiClient.url("/switchapi/FlightOrderSettlement/GetCorpAccountFlightOrderSettlements?type=json");
	
	/**
	 * Without a ticket no request is sent, but the end log line and the job message are still
	 * written.
	 */
	public void saveFlightSettle(SysQuartzJobContext context) throws Exception{
		StringBuilder logMessage = new StringBuilder("=====【财务共享】获取机票结算信息 开始=========");
		logMessage.append(DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME));
		LOGGER.info(DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME) + "获取机票结算信息定时任务开始");
		String ticket = FsscCtripAppUtil.getCtripTicket("");
		if(StringUtil.isNotNull(ticket)){
			JSONObject dateObj = FsscCtripAppUtil.getSettleTime(context,
					"fsscCtripSynFlightSettleService.saveFlightSettle()");
			// The body is built by string concatenation, so values go in as they are; a missing
			// startDate or endDate is sent as an empty string.
			String postString = "{\"Auth\": {\"AppKey\": \""+FsscCtripAppUtil.getAppKey("")+"\",\"Ticket\": \""+ticket+"\"},"
							+ "\"DateFrom\": \""+dateObj.optString("startDate","")+"\","
							+ "\"DateTo\": \""+dateObj.optString("endDate","")+"\","
							+ "\"IsCompensation\": \"true\"}";
			String result = FsscCtripAppUtil.PostData(postFlightUrl, postString);
			if(StringUtil.isNotNull(result)){
				JSONObject flightJson = JSONObject.fromObject(result);
				JSONObject statusJson = flightJson.getJSONObject("Status");
				// Records are read only when Status.Success is the string true and the list key
				// exists; any other reply is logged whole as an error.
				if("true".equals(statusJson.optString("Success")) && flightJson.containsKey("FlightOrderAccountSettlementList")){
					JSONArray dataArray = flightJson.getJSONArray("FlightOrderAccountSettlementList");
					int size = dataArray.size();
					for(int n=0; n<size; n++){
						JSONObject dataJson = dataArray.getJSONObject(n);
						// getJSONArray throws if an entry lacks OrderSettlementList, which ends
						// the whole job.
						JSONArray settleArr = dataJson.getJSONArray("OrderSettlementList");
						// The known-ID map is reloaded from the database for each outer entry,
						// before any record of that entry is saved.
						Map<String, String> casheMap = getHaveSettleMap();
						int len = settleArr.size();
						for(int i=0; i<len; i++){
							JSONObject data = settleArr.getJSONObject(i);
							String fdRecordId = "";
							if(data.containsKey("OrderSettlementBaseInfo")){
								JSONObject settleBaseInfo = data.getJSONObject("OrderSettlementBaseInfo");
								fdRecordId = settleBaseInfo.optString("RecordID");
								// A record is saved only when its RecordID is not yet stored and
								// its base info is not an empty object; the inner index i is
								// passed on to pace session flushes.
								if(!casheMap.containsKey(fdRecordId) && !settleBaseInfo.isEmpty()){
									saveSettleBaseInfo(settleBaseInfo, i);
								}
							}
						}
					}
				}else{
					LOGGER.error("获取机票结算信息错误："+flightJson.toString());
				}
			}
		}
		LOGGER.info(DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME) + "获取机票结算信息定时任务结束");
		context.logMessage(logMessage.toString());
	}

	/**
     * 获取已结算单据缓存Map
     */
    public Map<String, String> getHaveSettleMap() throws Exception {
        Map<String, String> casheMap = new HashMap<String, String>();
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setSelectBlock("fdRecordId");
        // Selecting only fdRecordId makes the query return the ID values themselves, hence the
        // cast to List<String>.
        List<String> fdRecordIdList = (List<String>) fsscCtripAirSettleInfoService.findList(hqlInfo);
        for (String fdRecordId : fdRecordIdList) {
            // Key and value are the same ID; callers only use containsKey.
            casheMap.put(fdRecordId, fdRecordId);
        }
        return casheMap;
    }

    /**
     * 同步存储
     */
    public void saveSettleBaseInfo(JSONObject settleBaseInfo, int i)
			throws Exception {
        FsscCtripAirSettleInfo fsscCtripAirSettleInfo = new FsscCtripAirSettleInfo();
		Map<String, SysDictCommonProperty> dictMap = SysDataDict.getInstance()
				.getModel(FsscCtripAirSettleInfo.class.getName())
				.getPropertyMap();
		for (Map.Entry<String,SysDictCommonProperty> entry : dictMap.entrySet()
				) {
			String property = entry.getKey();
			if("fdId".equals(property)){
				continue;
			}
			try {
				SysDictCommonProperty dict = dictMap
						.get(property);
				// Drops the two-letter prefix and turns a trailing Id into ID to match the reply
				// keys, e.g. fdRecordId becomes RecordId, then RecordID.
				String cproperty = property.substring(2,
						property.length());
				if (cproperty.indexOf("Id") > -1) {
					cproperty = cproperty.substring(0, cproperty.length() - 2)
							+ "ID";
				}
				if ("String".equals(dict.getType())) {
					String value = settleBaseInfo.optString(cproperty, null);
					SysDictSimpleProperty simpleProperty = (SysDictSimpleProperty) dict;
					int len = simpleProperty.getLength();
					// Strings are cut to the dictionary length, e.g. a 40-character value for a
					// length-36 property keeps its first 36 characters; null stays null.
					if (StringUtil.isNotNull(value) && value.length() > len){
						value = value.substring(0, simpleProperty.getLength());
					}
					
					PropertyUtils.setProperty(fsscCtripAirSettleInfo, property, value);
				} else if ("Double".equals(dict.getType())) { // 浮点数
					// Missing numeric and boolean keys default to 0 or false rather than leaving
					// the field null.
					PropertyUtils.setProperty(fsscCtripAirSettleInfo,
							property, settleBaseInfo.optDouble(cproperty, 0));
				} else if ("Boolean".equals(dict.getType())) { // 布尔型
					PropertyUtils.setProperty(fsscCtripAirSettleInfo,
							property, settleBaseInfo.optBoolean(cproperty, false));
				} else if ("Integer".equals(dict.getType())) { // 整型
					PropertyUtils.setProperty(fsscCtripAirSettleInfo,
							property, settleBaseInfo.optInt(cproperty, 0));
				}

				else if ("Date".equals(dict.getType())) { // 日期型
					String dateStr = settleBaseInfo.optString(cproperty, null);
					// Dates are parsed with the date-time pattern and set only when present, so an
					// absent date leaves the field null.
					if (StringUtil.isNotNull(dateStr)) {
						PropertyUtils.setProperty(fsscCtripAirSettleInfo,
								property, DateUtil.convertStringToDate(dateStr,
										DateUtil.PATTERN_DATETIME));
					}
				}
			} catch (Exception e) {
				LOGGER.error("同步机票订单结算信息字段：" + property + "同步有误，请修复代码重新同步",e);
			}

		}
		fsscCtripAirSettleInfoService.getBaseDao().add(fsscCtripAirSettleInfo);
		// The session is flushed when the inner index is 0, 200, 400 and so on, pushing pending
		// inserts in batches of about 200.
		if (i % 200 == 0) {
			fsscCtripAirSettleInfoService.getBaseDao().getHibernateSession()
					.flush();
		}
    }

}
