/*
 * Pulls hotel order settlement details from the travel open API in a scheduled job and stores each
 * new one as a FsscCtripHotelSettleInfo. saveHotelSettle gets a ticket, posts a JSON request for
 * the settle window read from the job context, and walks LstHtlSettlement and each entry's
 * LstHotelSettlementDetail. getHaveSettleMap supplies the stored record IDs so known details are
 * skipped. saveSettleBaseInfo maps each new SettlementDetail onto the entity through the data
 * dictionary, handling String, Double, Boolean and Integer properties.
 */
package com.selnotix.kmss.fssc.ctrip.service.spring;

import corp.openapicalls.service.CorpOpenApiClient;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripHotelSettleInfo;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripHotelSettleInfoService;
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
 * Description:同步携程酒店订单结算信息接口类
 */
public class FsscCtripSynHotelSettleServiceImp {
	private static final Logger LOGGER = LoggerFactory.getLogger(FsscCtripSynHotelSettleServiceImp.class);

	/**
	 * Resolved once when the class loads and shared by every instance.
	 */
	protected static String postHotelUrl = CorpOpenApiClient.url("/switchapi/SettlementHltOrder/SearchSettlementHltOrderDetail");

	private IFsscCtripHotelSettleInfoService fsscCtripHotelSettleInfoService;
	public void setFsscCtripHotelSettleInfoService(IFsscCtripHotelSettleInfoService fsscCtripHotelSettleInfoService) {
		this.fsscCtripHotelSettleInfoService = fsscCtripHotelSettleInfoService;
	}
	
	/**
	 * Without a ticket no request is sent, but the end log line and the job message are still
	 * written.
	 */
	public void saveHotelSettle(SysQuartzJobContext context) throws Exception{
		StringBuilder logMessage = new StringBuilder("=====【财务共享】获取酒店结算信息 开始=========");
		logMessage.append(DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME));
		LOGGER.info(DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME) + "获取酒店结算信息定时任务开始");
		String ticket = FsscCtripAppUtil.getCtripTicket("");
		if(StringUtil.isNotNull(ticket)){
			JSONObject dateObj = FsscCtripAppUtil.getSettleTime(context,
					"fsscCtripSynHotelSettleService.saveHotelSettle()");
			// Values are concatenated into the body as they are; a missing startDate or endDate is
			// sent as an empty string.
			String postString = "{\"Auth\": {\"AppKey\": \""+FsscCtripAppUtil.getAppKey("")+"\",\"Ticket\": \""+ticket+"\"},"
							+ "\"DateFrom\": \""+dateObj.optString("startDate","")+"\","
							+ "\"DateTo\": \""+dateObj.optString("endDate","")+"\","
							+ "\"IsCompensation\": \"true\"}";
			String result = FsscCtripAppUtil.PostData(postHotelUrl, postString);
			if(StringUtil.isNotNull(result)){
				JSONObject hotelJson = JSONObject.fromObject(result);
				JSONObject statusJson = hotelJson.getJSONObject("Status");
				// Details are read only when Status.Success is the string true and
				// LstHtlSettlement exists; otherwise the whole reply is logged as an error.
				if("true".equals(statusJson.optString("Success")) && hotelJson.containsKey("LstHtlSettlement")){
					JSONArray dataArray = hotelJson.getJSONArray("LstHtlSettlement");
					int size = dataArray.size();
					for(int n=0; n<size; n++){
						JSONObject dataJson = dataArray.getJSONObject(n);
						// getJSONArray throws if an entry lacks LstHotelSettlementDetail, which
						// ends the whole job.
						JSONArray settleArr = dataJson.getJSONArray("LstHotelSettlementDetail");
						// Reloaded from the database for each outer entry, before any detail of
						// that entry is saved.
						Map<String, String> casheMap = getHaveSettleMap();
						int len = settleArr.size();
						for(int i=0; i<len; i++){
							JSONObject data = settleArr.getJSONObject(i);
							String fdRecordId = "";
							if(data.containsKey("SettlementDetail")){
								JSONObject settleBaseInfo = data.getJSONObject("SettlementDetail");
								fdRecordId = settleBaseInfo.optString("RecordId");
								// Here the key is RecordId, not RecordID; a detail is saved only
								// when that ID is not yet stored and the object is not empty.
								if(!casheMap.containsKey(fdRecordId) && !settleBaseInfo.isEmpty()){
									saveSettleBaseInfo(settleBaseInfo, i);
								}
							}
						}
					}
				}else{
					LOGGER.error("获取酒店结算信息错误："+hotelJson.toString());
				}
			}
		}
		LOGGER.info(DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME) + "获取酒店结算信息定时任务结束");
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
        List<String> fdRecordIdList = (List<String>) fsscCtripHotelSettleInfoService.findList(hqlInfo);
        for (String fdRecordId : fdRecordIdList) {
            casheMap.put(fdRecordId, fdRecordId);
        }
        return casheMap;
    }
	
    /**
     * 同步存储
     */
    public void saveSettleBaseInfo(JSONObject settleBaseInfo, int i)
			throws Exception {
        FsscCtripHotelSettleInfo fsscCtripHotelSettleInfo = new FsscCtripHotelSettleInfo();
		Map<String, SysDictCommonProperty> dictMap = SysDataDict.getInstance()
				.getModel(FsscCtripHotelSettleInfo.class.getName())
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
				// The two-letter prefix is dropped, e.g. fdRecordId becomes RecordId, which
				// matches the reply key as it is.
				String cproperty = property.substring(2,
						property.length());
				// Only OrderId is renamed, to OrderID; every other Id suffix is kept.
				if ("OrderId".equals(cproperty)) {
					cproperty = cproperty.substring(0, cproperty.length() - 2)
							+ "ID";
				}
				if ("String".equals(dict.getType())) {
					String value = settleBaseInfo.optString(cproperty, null);
					SysDictSimpleProperty simpleProperty = (SysDictSimpleProperty) dict;
					int len = simpleProperty.getLength();
					// Strings are cut to the dictionary length, e.g. 40 characters for a length-36
					// property keeps the first 36; null stays null.
					if (StringUtil.isNotNull(value) && value.length() > len){
						value = value.substring(0, simpleProperty.getLength());
					}
					
					PropertyUtils.setProperty(fsscCtripHotelSettleInfo, property, value);
				} else if ("Double".equals(dict.getType())) { // 浮点数
					// Missing numeric and boolean keys default to 0 or false instead of null.
					PropertyUtils.setProperty(fsscCtripHotelSettleInfo,
							property, settleBaseInfo.optDouble(cproperty, 0));
				} else if ("Boolean".equals(dict.getType())) { // 布尔型
					PropertyUtils.setProperty(fsscCtripHotelSettleInfo,
							property, settleBaseInfo.optBoolean(cproperty, false));
				} else if ("Integer".equals(dict.getType())) { // 整型
					PropertyUtils.setProperty(fsscCtripHotelSettleInfo,
							property, settleBaseInfo.optInt(cproperty, 0));
				}

			} catch (Exception e) {
				LOGGER.error("同步酒店订单结算信息字段：" + property + "同步有误，请修复代码重新同步");
			}

		}
		fsscCtripHotelSettleInfoService.getBaseDao().add(fsscCtripHotelSettleInfo);
		// Flushes when the inner index is 0, 200, 400 and so on, pushing pending inserts in
		// batches of about 200.
		if (i % 200 == 0) {
			fsscCtripHotelSettleInfoService.getBaseDao().getHibernateSession()
					.flush();
		}
    }
}
