/*
 * Keeps each meeting's fdExcuteFlag in step with its execute records. Adding a record through the
 * form path with a fdMeetingId request parameter sets that KmMeetingMain's flag to true, and
 * deleting a record linked to a meeting sets the flag to false. In both cases the meeting is saved
 * before the base service writes or removes the record. Meetings are read through the injected
 * kmMeetingMainService, and execute records are read through the base DAO cast to
 * IKmMeetingMainExcuteDao, by meeting or by template.
 */
package com.selnotix.kmss.km.meeting.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.meeting.dao.IKmMeetingMainExcuteDao;
import com.selnotix.kmss.km.meeting.model.KmMeetingMain;
import com.selnotix.kmss.km.meeting.model.KmMeetingMainExcute;
import com.selnotix.kmss.km.meeting.service.IKmMeetingMainExcuteService;
import com.selnotix.kmss.km.meeting.service.IKmMeetingMainService;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

public class KmMeetingMainExcuteServiceImp extends BaseServiceImp implements IKmMeetingMainExcuteService {
	private IKmMeetingMainService kmMeetingMainService;

	/**
	 * @return the kmMeetingMainService
	 */
	public IKmMeetingMainService getKmMeetingMainService() {
		return kmMeetingMainService;
	}

	public String add(IExtendForm form, RequestContext requestContext)
			throws Exception {
		String fdId = requestContext.getParameter("fdMeetingId");
		// The meeting is only touched when the request names one; with a null or empty fdMeetingId
		// the record is added and no meeting changes.
		if (StringUtil.isNotNull(fdId)) {
			KmMeetingMain kmMeetingMain = (KmMeetingMain) getKmMeetingMainService().findByPrimaryKey(fdId);
			kmMeetingMain.setFdExcuteFlag(new Boolean(true));
			kmMeetingMainService.update(kmMeetingMain);
		}
		// The base add's return value is passed through unchanged.
		return super.add(form, requestContext);
	}

	/**
	 * 删除召会纪要和安排 update fdExcuteFlag in meeting anrangement
	 */
	public void delete(IBaseModel modelObj) throws Exception {
		KmMeetingMainExcute kmMeetingMainExcute=(KmMeetingMainExcute)modelObj;
		// Only a record linked to a meeting clears that meeting's flag, and the cleared flag is
		// saved before the record itself is deleted.
		if(kmMeetingMainExcute.getFdMeetingMain()!=null){
			KmMeetingMain kmMeetingMain= kmMeetingMainExcute.getFdMeetingMain();
			kmMeetingMain.setFdExcuteFlag(Boolean.FALSE);
			kmMeetingMainService.update(kmMeetingMain);
		}

		super.delete(modelObj);
	}

	/**
	 * @param kmMeetingMainService
	 *            the kmMeetingMainService to set
	 */
	public void setKmMeetingMainService(
			IKmMeetingMainService kmMeetingMainService) {
		this.kmMeetingMainService = kmMeetingMainService;
	}

	public KmMeetingMain getKmMeetingMainModel(String kmMeetingMainId)
			throws Exception {
		return (KmMeetingMain) kmMeetingMainService
				.findByPrimaryKey(kmMeetingMainId);
	}

	public KmMeetingMainExcute getKmMeetingMainExcuteByMeetingId(
			String kmMeetingId) throws Exception {
		// The DAO query runs once here to test for matches and again below to fetch the first one.
		// When several records share a meeting, only the first in the DAO's order is returned;
		// when none match, the result is null.
		List list = ((IKmMeetingMainExcuteDao) getBaseDao())
				.getKmMeetingMainModelByMeetingMain(kmMeetingId);
		if (list.size() > 0) {
			return (KmMeetingMainExcute) (((IKmMeetingMainExcuteDao) getBaseDao())
					.getKmMeetingMainModelByMeetingMain(kmMeetingId).get(0));
		} else {
			return null;
		}
	}

	public List getKmMeetingMainExcuteByTemplateId(String fdMeetingTemplateId)
			throws Exception {
		// The template id goes straight to the DAO and its list is returned as is.
		return ((IKmMeetingMainExcuteDao) getBaseDao())
				.getKmMeetingMainModelByMeetingTemplate(fdMeetingTemplateId);
	}

}
