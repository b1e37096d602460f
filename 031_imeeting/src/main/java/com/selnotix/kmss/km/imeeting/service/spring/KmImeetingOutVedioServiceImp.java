/*
 * Sends a meeting's create, update and cancel events to every enabled video-meeting provider
 * plugin, and fetches a join URL for the current user. addImeeting builds a CommonVideoMetting
 * from the meeting, orders it from each enabled provider and saves a KmImeetingSyncMapping row
 * that links the meeting id and the plugin key to the provider's conferenceId and its full result.
 * Update and cancel look up that row by plugin key and skip plugins that have none, so they only
 * reach providers that accepted the first order. A CommonVideoMettingException from one plugin is
 * logged and the loop goes on; the create, update and cancel methods return null.
 */
package com.selnotix.kmss.km.imeeting.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imeeting.integrate.IMeetingIntegratePluginUtil;
import com.selnotix.kmss.km.imeeting.integrate.interfaces.CommonVideoMetting;
import com.selnotix.kmss.km.imeeting.integrate.interfaces.CommonVideoMettingException;
import com.selnotix.kmss.km.imeeting.integrate.interfaces.CommonVideoMettingPerson;
import com.selnotix.kmss.km.imeeting.integrate.interfaces.IMeetingVideoPlugin;
import com.selnotix.kmss.km.imeeting.integrate.interfaces.IMeetingVideoProvider;
import com.selnotix.kmss.km.imeeting.model.KmImeetingMain;
import com.selnotix.kmss.km.imeeting.model.KmImeetingSyncMapping;
import com.selnotix.kmss.km.imeeting.service.IKmImeetingOutVedioService;
import com.selnotix.kmss.km.imeeting.service.IKmImeetingSyncMappingService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * 同步第三方视频会议实现类
 */
@SuppressWarnings("deprecation")
public class KmImeetingOutVedioServiceImp extends BaseServiceImp implements IKmImeetingOutVedioService{
	
	private static Logger logger = LoggerFactory.getLogger(KmImeetingOutVedioServiceImp.class);

	/**
	 * Turns the meeting's attendee org elements into individual persons when the provider payload
	 * is built.
	 */
	private ISysOrgCoreService sysOrgCoreService;

	/**
	 * Only its DAO is used, to insert new mappings; the lookups below go through this service's
	 * own getBaseDao.
	 */
	private IKmImeetingSyncMappingService kmImeetingSyncMappingService;

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	public void setKmImeetingSyncMappingService(
			IKmImeetingSyncMappingService kmImeetingSyncMappingService) {
		this.kmImeetingSyncMappingService = kmImeetingSyncMappingService;
	}

	/**
	 * 创建会议
	 */
	@Override
	public JSONObject addImeeting(KmImeetingMain kmImeetingMain) throws Exception {
		//获取扩展点
		List<IMeetingVideoPlugin> plugins = IMeetingIntegratePluginUtil.getVedioExtensionList();
		// Reassigned for each provider and only read within the same loop pass.
		Map<String, String> resultMap = null;
		for (IMeetingVideoPlugin plugin : plugins) {
			IMeetingVideoProvider provider = plugin.getProvider();
			if(!provider.isEnabled()) {
				continue;
			}
			//参数封装
			CommonVideoMetting commonVideoMetting = initCommonVideoMeeting(kmImeetingMain);
			try {
				// Only CommonVideoMettingException is caught; any other exception from the
				// provider or the insert leaves the method and stops the loop for the remaining
				// plugins.
				resultMap = provider.orderVideoMeeting(commonVideoMetting);
				//存储三方唯一标识
				KmImeetingSyncMapping mapping = new KmImeetingSyncMapping();
				// The conferenceId becomes fdAppUuid, the handle that update and cancel pass back
				// to the provider; the whole result map is kept as JSON in extMsg, where
				// getConferenceUrl reads it.
				mapping.setFdAppUuid(resultMap.get("conferenceId"));
				mapping.setFdMeetingId(kmImeetingMain.getFdId());
				mapping.setFdKey(plugin.getKey());
				mapping.setExtMsg(JSONObject.fromObject(resultMap).toString());
				kmImeetingSyncMappingService.getBaseDao().add(mapping);
			} catch (CommonVideoMettingException e) {
				// No mapping is saved for this plugin, so later updates and cancels skip it.
				logger.error("ekp会议接出到视频会议失败，失败原因:"+e.getKey()+":"+e.getMessage());
			}
		}
		
		return null;
	}

	/**
	 * 会议修改
	 */
	@Override
	public JSONObject updateImeeting(KmImeetingMain kmImeetingMain) throws Exception {
		List<IMeetingVideoPlugin> plugins = IMeetingIntegratePluginUtil.getVedioExtensionList();
		for (IMeetingVideoPlugin plugin : plugins) {
			IMeetingVideoProvider provider = plugin.getProvider();
			if (!provider.isEnabled()) {
				continue;
			}
			String key = plugin.getKey();
			//获取映射关系
			KmImeetingSyncMapping map = getSynMap(kmImeetingMain, key);
			// No mapping means this provider never accepted the order, so there is nothing to
			// update there.
			if(map==null){
				continue;
			}
			//参数封装
			CommonVideoMetting commonVideoMetting = initCommonVideoMeeting(kmImeetingMain);
			try {
				provider.updateVideoMeeting(map.getFdAppUuid(),commonVideoMetting);
			} catch (CommonVideoMettingException e) {
				logger.error("ekp会议同步更新到视频会议失败，失败原因:"+e.getKey()+":"+e.getMessage());
			}			
		}
		return null;
	}
	
	/**
	 * 删除会议
	 */
	@Override
	public JSONObject deleteImeeting(KmImeetingMain kmImeetingMain) throws Exception {
		//目前取消逻辑和删除逻辑一致
		return cacelImeeting(kmImeetingMain);
	}

	/**
	 * 会议取消
	 */
	@Override
	public JSONObject cacelImeeting(KmImeetingMain kmImeetingMain) throws Exception {
		List<IMeetingVideoPlugin> plugins = IMeetingIntegratePluginUtil.getVedioExtensionList();
		for (IMeetingVideoPlugin plugin : plugins) {
			IMeetingVideoProvider provider = plugin.getProvider();
			if (!provider.isEnabled()) {
				continue;
			}
			// Cancel, and delete through it, reach only plugins that hold a mapping for this
			// meeting.
			String key = plugin.getKey();
			//获取映射关系
			KmImeetingSyncMapping map = getSynMap(kmImeetingMain, key);
			if(map==null){
				continue;
			}
			try {
				//取消原因传空
				provider.cancelVideoMeeting(map.getFdAppUuid(),"");
			} catch (CommonVideoMettingException e) {
				logger.error("ekp会议同步取消频会议失败，失败原因:"+e.getKey()+":"+e.getMessage());
			}			
		}
		return null;
	}

	/**
	 * ekp鉴权获取视频会议访问地址
	 */
	@Override
	public String getVideoMeetingUrl(String meetingId) throws Exception {
		List<IMeetingVideoPlugin> plugins = IMeetingIntegratePluginUtil.getVedioExtensionList();
		String url = null;
		for (IMeetingVideoPlugin plugin : plugins) {
			IMeetingVideoProvider provider = plugin.getProvider();
			if (!provider.isEnabled()) {
				continue;
			}
			String key = plugin.getKey();
			//获取映射关系
			String conferenceUrl = getConferenceUrl(meetingId, key);
			if(StringUtil.isNull(conferenceUrl)){
				continue;
			}
			// The logged-in user is the only person passed, so the provider builds the URL for
			// that user.
			SysOrgPerson me = UserUtil.getUser();
			//参会人员列表（当前登录人）
			url = provider.getVideoMeetingUrl(conferenceUrl,new CommonVideoMettingPerson(me.getFdName(), me.getFdLoginName()));
			// The first non-empty URL wins and later plugins are not asked; if none gives one,
			// null is returned.
			if(StringUtil.isNotNull(url)) {
				break;
			}		
		}
		return url;
	}
	
	private String getConferenceUrl(String meetingId,String key) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName("com.selnotix.kmss.km.imeeting.model.KmImeetingSyncMapping");
		hqlInfo.setWhereBlock("kmImeetingSyncMapping.fdMeetingId =:fdMeetingId and kmImeetingSyncMapping.fdKey =:fdKey");
		hqlInfo.setParameter("fdMeetingId", meetingId);
		hqlInfo.setParameter("fdKey", key);
		// If several rows share the meeting id and key, only the first one found is read.
		KmImeetingSyncMapping mapping = (KmImeetingSyncMapping) getBaseDao().findFirstOne(hqlInfo);
		if(mapping!=null) {
			JSONObject json = JSONObject.fromObject(mapping.getExtMsg());
			String conferenceUrl = json.getString("conferenceId");
			if(StringUtil.isNotNull(conferenceUrl)){
				return conferenceUrl;
			}
		}
		return null;
	}
	
	/**
	 * 构造CommonVideoMetting
	 * @Title: initCommonVideoMeeting
	 */
	private CommonVideoMetting initCommonVideoMeeting(KmImeetingMain kmImeetingMain) throws Exception {
		List<CommonVideoMettingPerson> commonVideoMettingPersons = new ArrayList<CommonVideoMettingPerson>();
		// A null or empty attendee list gives an empty participant list and skips the expansion.
		if(kmImeetingMain.getFdAttendPersons()!=null && !kmImeetingMain.getFdAttendPersons().isEmpty()){
			List<SysOrgPerson> persons = sysOrgCoreService.expandToPerson(kmImeetingMain.getFdAttendPersons());
			for (SysOrgPerson person : persons) {
				CommonVideoMettingPerson commonVideoMettingPerson = new CommonVideoMettingPerson(person.getFdName(), person.getFdLoginName());
				// Mobile and email are set only when non-empty, so blank values are not sent to
				// the provider.
				if(StringUtil.isNotNull(person.getFdMobileNo())){
					commonVideoMettingPerson.setMobile(person.getFdMobileNo());
				}
				if(StringUtil.isNotNull(person.getFdEmail())){
					commonVideoMettingPerson.setEmail(person.getFdEmail());
				}
				commonVideoMettingPersons.add(commonVideoMettingPerson);
			}
		}
		//会议时长
		int duration = (int) (kmImeetingMain.getFdHoldDuration()/60/1000);
		//会议开始时间
		String startDate = DateUtil.convertDateToString(kmImeetingMain.getFdHoldDate(), DateUtil.PATTERN_DATETIME)+":00";
		CommonVideoMetting commonVideoMetting = new CommonVideoMetting(kmImeetingMain.getFdName(), duration, startDate,commonVideoMettingPersons);
		// The chair is set only when the meeting has a host; otherwise the payload has no chair.
		if(kmImeetingMain.getFdHost()!=null){
			CommonVideoMettingPerson chair = new CommonVideoMettingPerson(kmImeetingMain.getFdHost().getFdName(), kmImeetingMain.getFdHost().getFdLoginName());
			if(StringUtil.isNotNull(kmImeetingMain.getFdHost().getFdMobileNo())){
				chair.setMobile(kmImeetingMain.getFdHost().getFdMobileNo());
			}
			if(StringUtil.isNotNull(kmImeetingMain.getFdHost().getFdEmail())){
				chair.setEmail(kmImeetingMain.getFdHost().getFdEmail());
			}
			commonVideoMetting.setChair(chair);
		}
		return commonVideoMetting;
	}

	/**
	 * 获取映射关系对象
	 * @Title: getSynMap
	 */
	private KmImeetingSyncMapping getSynMap(KmImeetingMain kmImeetingMain, String key) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName("com.selnotix.kmss.km.imeeting.model.KmImeetingSyncMapping");
		// All mappings for the meeting are loaded, and the plugin key is matched in memory below.
		hqlInfo.setWhereBlock("kmImeetingSyncMapping.fdMeetingId =:fdMeetingId");
		hqlInfo.setParameter("fdMeetingId", kmImeetingMain.getFdId());
		List<KmImeetingSyncMapping> mappings = getBaseDao().findList(hqlInfo);
		KmImeetingSyncMapping map=null;
		if(!mappings.isEmpty()){
			for (KmImeetingSyncMapping mapping : mappings) {
				// The first mapping whose key matches is used, and key must not be null.
				if(key.equals(mapping.getFdKey())){
					map=mapping;
					break;
				}
			}
			// Mappings exist for this meeting, but none for this plugin, so null tells the caller
			// to skip it.
			if(map==null){
				return null;
			}
		}else {
			return null;
		}
		return map;
	}
	
}
