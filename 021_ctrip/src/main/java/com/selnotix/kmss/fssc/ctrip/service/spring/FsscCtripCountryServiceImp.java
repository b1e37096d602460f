/*
 * Synchronizes the country list from the corporate travel open API into local country records and
 * exposes them keyed by provider country id. initCountryData takes credentials from the first
 * app-message record and obtains an approval ticket. It loads the existing countries through
 * getCountryMap, posts a single query, and saves each returned country with add, reusing the
 * stored entity when its countryID is already known. The remaining methods are the standard model
 * setup hooks and a lazily resolved notify service.
 */
package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripAppMessage;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripCountry;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripAppMessageService;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripCountryService;
import com.selnotix.kmss.fssc.ctrip.util.FsscCtripAppUtil;
import com.selnotix.kmss.fssc.ctrip.util.FsscCtripUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import corp.openapicalls.contract.ticket.TicketResponse;
import corp.openapicalls.service.ticket.CorpTicketService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FsscCtripCountryServiceImp  extends ExtendDataServiceImp implements IFsscCtripCountryService {

	private static final Logger logger = LoggerFactory.getLogger(FsscCtripCountryServiceImp.class);

	/**
	 * Filled on the first call to getSysNotifyMainCoreService from the Spring context.
	 */
	private ISysNotifyMainCoreService sysNotifyMainCoreService;
	/**
	 * Set through setFsscCtripAppMessageService and read by initCountryData for credentials, so it
	 * must be wired before a sync.
	 */
	public IFsscCtripAppMessageService fsscCtripAppMessageService;

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm inputForm,
			IBaseModel rtnModel, ConvertorContext convertorContext)
			throws Exception {
		rtnModel = super.convertBizFormToModel(inputForm, rtnModel, convertorContext);
		if(rtnModel instanceof FsscCtripCountry){
			FsscCtripCountry fsscCtripCountry = (FsscCtripCountry) rtnModel;
		}
		return rtnModel;
	}

	@Override
	public IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception{
		// Unlike the city service, no creation time or creator is stamped; only the properties
		// copied from the request are set.
		FsscCtripCountry fsscCtripCountry = new FsscCtripCountry();
		//其他属性
		FsscCtripUtil.initModelFromRequest(fsscCtripCountry,requestContext);
		return fsscCtripCountry;
	}
	@Override
	public void initCoreServiceFormSetting(IExtendForm inputForm, IBaseModel inputModel,
			RequestContext requestContext) throws Exception {
		FsscCtripCountry fsscCtripCountry = (FsscCtripCountry) inputModel;
	}


	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		if (sysNotifyMainCoreService == null) {
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil.getBean("sysNotifyMainCoreService");
		}
		return sysNotifyMainCoreService;
	}
	public void setFsscCtripAppMessageService(IFsscCtripAppMessageService fsscCtripAppMessageService) {
		this.fsscCtripAppMessageService = fsscCtripAppMessageService;
	}


	/**
	 * 同步国家
	 * @param request
	 */
	@Override
	public void initCountryData(HttpServletRequest request) throws Exception {

		// Every exception in the sync is logged and then passed on to the caller.
		try {
			//获取国家数据
			List<FsscCtripAppMessage> messageList=fsscCtripAppMessageService.findList(null,null);
			// With no app-message record, nothing is fetched or saved, and no error is raised.
			if(!ArrayUtil.isEmpty(messageList)){
				String appkey=messageList.get(0).getFdAppKey();
				String appsecurity=messageList.get(0).getFdAppSecurity();
				TicketResponse response = CorpTicketService.getApprovalTicket(appkey, appsecurity, "1.0");
				String ticket=response.getTicket();
				// Existing countries are loaded before the request, so each response entry can be
				// matched against the stored ones.
				Map<Integer,FsscCtripCountry> countryMap=getCountryMap();
				// the provider's open-API setting, as the stand-in's calls read it
				String url=System.getProperty("ctrip.openapi.url", "https://corpsz.ctrip.com")+"/flightBaseData/queryCountry";
				// The body carries only the key and ticket, so the response covers all countries
				// at once.
				String paramString="{\"Auth\": {\"appKey\": \""+appkey+"\",\"Ticket\":\""+ticket+"\"}}";
				String resultData= FsscCtripAppUtil.PostData(url,paramString);
				if(StringUtil.isNotNull(resultData)){
					JSONObject dataObj=JSONObject.fromObject(resultData);
					JSONObject statusObj=dataObj.getJSONObject("status");
					// A lower-case errorCode of "0" means success; any other value logs the
					// provider message and saves nothing.
					if("0".equals(statusObj.optString("errorCode"))){
						JSONArray countryArr=dataObj.getJSONArray("datas");
						int size=countryArr.size();
						for(int n=0;n<size;n++){
							JSONObject countryObj=countryArr.getJSONObject(n);
							FsscCtripCountry country=new FsscCtripCountry();
							// optInt yields 0 when countryID is missing or not numeric, so such
							// entries all share key 0.
							Integer fdCountryId=countryObj.optInt("countryID");
							//如果当前国家存在，则更新数据
							if(countryMap.containsKey(fdCountryId)){
								country=countryMap.get(fdCountryId);
							}
							country.setFdCountryId(fdCountryId);
							country.setFdName(countryObj.optString("name"));
							country.setFdNameEn(countryObj.optString("name_En"));
							// add is called for new and already stored countries alike.
							add(country);
						}
					}else {
						logger.error("同步国家数据错误："+statusObj.optString("message"));
					}
				}
			}
		} catch (Exception e) {
			logger.error("同步国家数据错误："+e);
			throw e;
		}
	}

	@Override
	public Map<Integer,FsscCtripCountry> getCountryMap() throws  Exception{
		// Keys every country returned by findList(null,null) by fdCountryId; when two rows share
		// an id, the later one wins.
		Map<Integer,FsscCtripCountry> countryMap=new HashMap<>();
		List<FsscCtripCountry> countryList=findList(null,null);
		for (FsscCtripCountry country : countryList) {
			countryMap.put(country.getFdCountryId(),country);
		}
		return countryMap;
	}

}
