package com.selnotix.kmss.km.meeting.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.meeting.forms.KmMeetingresInfoForm;
import com.selnotix.kmss.km.meeting.forms.KmMeetingresSelectForm;

import net.sf.json.JSONObject;

/**
 * 设备服务类接口
 *
 *
 */
public interface IKmMeetingresInfoService extends IBaseService{
	/**
	 * 将与会资源的设备信息放到MeetingresSelectInfo对象中
	 *
	 * @param kmMeetingresInfoForm
	 * @throws Exception
	 */
	public abstract void appendKmMeetingresInfoContainsForm(
			KmMeetingresInfoForm kmMeetingresInfoForm) throws Exception;
	
	/**
	 * 如果设备资源是共享设备则返回true否则返回false
	 *
	 * @param resId
	 * @return
	 * @throws Exception
	 */
	public abstract boolean getValue(String resId) throws Exception;
	
	/**
	 * 将与会资源的设备信息放到MeetingresSelectInfo对象中
	 *  
	 * @param infoContainForm
	 * @throws Exception
	 */
	public abstract void appendSelInfoContainForm(
			KmMeetingresSelectForm infoContainForm) throws Exception;
	
	/**
	 * 共享资源分配(更新共享设备的申请状态)
	 * @throws Exception
	 */
	public abstract void updateResource() throws Exception;
	
	/**
	 * 根据用户选择的设备id加载信息,传给前台
	 * @param eqId
	 * @return
	 * @throws Exception 
	 */
	public abstract JSONObject loadEquipInfo(String eqId) throws Exception;
}
