/*
 * Synchronizes city records for the countries a user selects, using the corporate travel open API,
 * and serves simple city queries. initCityData takes credentials from the first stored app-message
 * record and fetches one approval ticket. It loads existing cities once through getCityMap, then
 * for each selected country posts a hotel-city request and a train-city request. Each returned
 * city is saved with add, reusing the stored entity when its city id is already known. Two JSON
 * objects, hotelObj and trainObj, are shared across the whole country loop as seen-sets, so an id
 * written from one feed is not written again from the train feed.
 */
package com.selnotix.kmss.fssc.ctrip.service.spring;

import corp.openapicalls.service.CorpOpenApiClient;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripAppMessage;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripCity;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripCountry;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripAppMessageService;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripCityService;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripCountryService;
import com.selnotix.kmss.fssc.ctrip.util.FsscCtripAppUtil;
import com.selnotix.kmss.fssc.ctrip.util.FsscCtripUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import corp.openapicalls.contract.ticket.TicketResponse;
import corp.openapicalls.service.ticket.CorpTicketService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FsscCtripCityServiceImp  extends ExtendDataServiceImp implements IFsscCtripCityService,IXMLDataBean {

	private static final Logger logger = LoggerFactory.getLogger(FsscCtripCityServiceImp.class);

	/**
	 * Filled on the first call to getSysNotifyMainCoreService from the Spring context rather than
	 * by injection.
	 */
	private ISysNotifyMainCoreService sysNotifyMainCoreService;
	/**
	 * Both services are set through the setters below and must be wired before initCityData runs,
	 * since it calls each of them directly.
	 */
	public IFsscCtripAppMessageService fsscCtripAppMessageService;
	public IFsscCtripCountryService fsscCtripCountryService;

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm inputForm,
			IBaseModel rtnModel, ConvertorContext convertorContext)
			throws Exception {
		rtnModel = super.convertBizFormToModel(inputForm, rtnModel, convertorContext);
		if(rtnModel instanceof FsscCtripCity){
			FsscCtripCity fsscCtripCity = (FsscCtripCity) rtnModel;
		}
		return rtnModel;
	}

	@Override
	public IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception{
		// Creation time and creator are set first, and the remaining properties are then copied
		// from the request by FsscCtripUtil.
		FsscCtripCity fsscCtripCity = new FsscCtripCity();
		//创建时间
		fsscCtripCity.setDocCreateTime(new Date());
		//创建人
		fsscCtripCity.setDocCreator(UserUtil.getUser());
		//其他属性
		FsscCtripUtil.initModelFromRequest(fsscCtripCity,requestContext);
		return fsscCtripCity;
	}
	@Override
	public void initCoreServiceFormSetting(IExtendForm inputForm, IBaseModel inputModel,
			RequestContext requestContext) throws Exception {
		FsscCtripCity fsscCtripCity = (FsscCtripCity) inputModel;
	}
	@Override
	public List<FsscCtripCity> findByFdCityDialog(FsscCtripCity fdCityDialog) throws Exception {
		// Matches cities whose fdCityDialog reference has the given record's fdId, bound as a
		// named parameter; a null argument fails at getFdId before any query runs.
		HQLInfo hqlInfo = new HQLInfo();
		//查询条件
		hqlInfo.setWhereBlock("fsscCtripCity.fdCityDialog.fdId=:fdId");
		//参数（防SQL注入）
		hqlInfo.setParameter("fdId",fdCityDialog.getFdId());
		return findList(hqlInfo);
	}


	/**
	 * Looks the bean up by name only while the field is still null, and returns the cached
	 * instance on every later call.
	 */
	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		if (sysNotifyMainCoreService == null) {
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil.getBean("sysNotifyMainCoreService");
		}
		return sysNotifyMainCoreService;
	}
	public void setFsscCtripAppMessageService(IFsscCtripAppMessageService fsscCtripAppMessageService) {
		this.fsscCtripAppMessageService = fsscCtripAppMessageService;
	}

	public void setFsscCtripCountryService(IFsscCtripCountryService fsscCtripCountryService) {
		this.fsscCtripCountryService = fsscCtripCountryService;
	}

	/**
	 * 同步国家城市数据
	 * @param request
	 */
	@Override
	public void initCityData(HttpServletRequest request) throws Exception {
		// Every exception in the sync is caught here and only logged, so the caller sees a normal
		// return even when nothing was saved.
		try {
			// List_Selected carries the primary keys of the chosen country records; when none are
			// sent, the method does nothing.
			String[] fdCountryIds=request.getParameterValues("List_Selected");
			if(fdCountryIds!=null&&fdCountryIds.length>0){
				List<FsscCtripCountry> countryList=fsscCtripCountryService.findByPrimaryKeys(fdCountryIds);
				List<Integer> countryIdList=new ArrayList<>();
				// Only the first app-message record supplies the key and secret; the sync is
				// skipped when there is no such record or no country matched the selected keys.
				List<FsscCtripAppMessage> messageList=fsscCtripAppMessageService.findList(null,null);
				if(!ArrayUtil.isEmpty(messageList)&&!ArrayUtil.isEmpty(countryList)){
					String appkey=messageList.get(0).getFdAppKey();
					String appsecurity=messageList.get(0).getFdAppSecurity();
					// One ticket is fetched per sync and reused in every request body below.
					TicketResponse response = CorpTicketService.getApprovalTicket(appkey, appsecurity, "1.0");
					String ticket=response.getTicket();
					// The provider country ids (fdCountryId) differ from the record primary keys
					// in the request, so they are collected here for the API calls and the city
					// lookup.
					for (FsscCtripCountry country : countryList) {
						countryIdList.add(country.getFdCountryId());
					}
					//已存在的城市
					Map<String,FsscCtripCity> cityMap=getCityMap(countryIdList);
					// Used only as string-keyed seen-sets holding Boolean.TRUE: hotelObj gets
					// every hotel city id, and trainObj gets each train city id that is written.
					JSONObject hotelObj=new JSONObject();
					JSONObject trainObj=new JSONObject();
					for (Integer countryId : countryIdList) {
						//获取酒店城市数据
						String url=CorpOpenApiClient.url("/corpopenapi/HotelCity/GetCountryCityExtend");
						// The body is built by concatenation; for countryId 7 it starts
						// {"CountryId": 7,"Auth": {"AppKey": " followed by the key and ticket.
						String paramString="{\"CountryId\": "+countryId+",\"Auth\": {\"AppKey\": \""+appkey+"\",\"Ticket\": \""+ticket+"\"}}";
						String resultData=FsscCtripAppUtil.PostData(url,paramString);
						if(StringUtil.isNotNull(resultData)){
							JSONObject dataObj= JSONObject.fromObject(resultData);
							JSONObject statusObj=dataObj.getJSONObject("Status");
							// ErrorCode "0" marks success; any other code logs the provider
							// message, and no city from this response is saved.
							if(statusObj!=null&&"0".equals(statusObj.optString("ErrorCode"))){
								JSONArray cityArr=dataObj.getJSONArray("Data");
								int size=cityArr.size();
								for(int n=0;n<size;n++){
									JSONObject cityObj=cityArr.getJSONObject(n);
									FsscCtripCity city=new FsscCtripCity();
									String fdCityId=cityObj.optString("City");
									// The id is marked even when the city already existed, so the
									// train pass below will skip it.
									hotelObj.put(fdCityId,Boolean.TRUE);
									//如果当前城市存在，则更新数据
									if(cityMap.containsKey(fdCityId)){
										city=cityMap.get(fdCityId);
									}
									city.setFdCityId(fdCityId);
									city.setFdName(cityObj.optString("CityName"));
									city.setFdNameEn(cityObj.optString("CityEName"));
									city.setFdCnShortSpelling(cityObj.optString("JianPin"));
									city.setFdCountryId(cityObj.optString("Country"));
									city.setFdCountryName(cityObj.optString("CountryName"));
									city.setFdCountryNameEn(cityObj.optString("CountryEName"));
									// add runs for new and already stored cities alike.
									add(city);
								}
							}else {
								logger.error("同步酒店城市数据错误："+statusObj.optString("message"));
							}
						}
						//获取火车城市数据
						String url1=CorpOpenApiClient.url("/SwitchAPI/Train/GetAllTrainStationAndCity");
						// Unlike the hotel request, this body carries no country id, only the key
						// and ticket.
						String paramString1="{\"Auth\": {\"appKey\": \""+appkey+"\",\"Ticket\":\""+ticket+"\"}}";
						String resultData1=FsscCtripAppUtil.PostData(url1,paramString1);
						if(StringUtil.isNotNull(resultData1)){
							JSONObject dataObj= JSONObject.fromObject(resultData1);
							JSONObject statusObj=dataObj.getJSONObject("ResponseStatus");
							if(statusObj!=null&&"0".equals(statusObj.optString("ErrorCode"))){
								JSONArray cityArr=dataObj.getJSONArray("TrainStationAndCityList");
								int size=cityArr.size();
								for(int n=0;n<size;n++){
									JSONObject cityObj=cityArr.getJSONObject(n);
									String fdCityId=cityObj.optString("CityID");
									//避免城市重复
									if(!hotelObj.containsKey(fdCityId)&&!trainObj.containsKey(fdCityId)){
										trainObj.put(fdCityId,Boolean.TRUE);
										FsscCtripCity city=new FsscCtripCity();
										if(cityMap.containsKey(fdCityId)){
											city=cityMap.get(fdCityId);
										}
										city.setFdCityId(cityObj.optString("CityID"));
										city.setFdName(cityObj.optString("CityName"));
										city.setFdNameEn(cityObj.optString("CityNameEn"));
										// Train cities are always stored under country id "1",
										// with the localized China name from the fssc-ctrip bundle
										// and the English name "China".
										city.setFdCountryId("1");
										city.setFdCountryName(ResourceUtil.getString("fssc.ctrip.country.china","fssc-ctrip"));
										city.setFdCountryNameEn("China");
										add(city);
									}
								}
							}else {
								logger.error("同步火车城市数据有误："+statusObj.optString("message"));
							}
						}
					}
				}

			}
		} catch (Exception e) {
			logger.error("同步城市数据错误："+e);
		}
	}

	@Override
	public Map<String,FsscCtripCity> getCityMap(List<Integer> countryIdList) throws  Exception{
		// Keys every city returned by findList(null,null) by fdCityId; when two rows share a city
		// id, the later one wins.
		Map<String,FsscCtripCity> countryMap=new HashMap<>();
		HQLInfo hqlInfo=new HQLInfo();
		hqlInfo.setWhereBlock(HQLUtil.buildLogicIN("fsscCtripCity.fdCountryId",countryIdList));
		List<FsscCtripCity> cityList=findList(null,null);
		for (FsscCtripCity city : cityList) {
			countryMap.put(city.getFdCityId(),city);
		}
		return countryMap;
	}

	/**
	 * Returns value/text pairs (fdId, fdName) of the cities, ordered by fdOrder ascending.
	 */
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// The select block makes findList return maps with the keys value and text instead of
		// entities.
		hqlInfo.setSelectBlock("new map(fsscCtripCity.fdId as value,fsscCtripCity.fdName as text)");
		hqlInfo.setOrderBy("fsscCtripCity.fdOrder asc");
		return findList(hqlInfo);
	}
}
