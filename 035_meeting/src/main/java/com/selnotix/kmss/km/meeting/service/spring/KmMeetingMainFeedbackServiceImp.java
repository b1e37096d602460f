/*
 * Records and reads attendance feedback for meetings. addAttend and addUnAttend each build a
 * KmMeetingMainFeedback linked to the meeting loaded by id through the injected meeting service.
 * They tag it with operate type "01" or "02" (the latter also stores a reason) and save it through
 * this service's own add. getFeedbackByOperateType lists one meeting's feedback newest first,
 * optionally narrowed to one type, with both values bound as query parameters. getAttendPerson and
 * getNoAttendPerson both start from the DAO's combined list and strip out entries of the opposite
 * code.
 */
package com.selnotix.kmss.km.meeting.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.meeting.dao.IKmMeetingMainFeedbackDao;
import com.selnotix.kmss.km.meeting.model.KmMeetingMain;
import com.selnotix.kmss.km.meeting.model.KmMeetingMainFeedback;
import com.selnotix.kmss.km.meeting.service.IKmMeetingMainFeedbackService;
import com.selnotix.kmss.km.meeting.service.IKmMeetingMainService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class KmMeetingMainFeedbackServiceImp extends BaseServiceImp implements
		IKmMeetingMainFeedbackService {

	private IKmMeetingMainService kmMeetingMainService;

	public IKmMeetingMainService getKmMeetingMainService() {
		return kmMeetingMainService;
	}

	public void setKmMeetingMainService(
			IKmMeetingMainService kmMeetingMainService) {
		this.kmMeetingMainService = kmMeetingMainService;
	}

	public void addAttend(String id) throws Exception {
		KmMeetingMainFeedback kmMeetingMainFeedback = new KmMeetingMainFeedback();
		KmMeetingMain kmMeetingMain = (KmMeetingMain) kmMeetingMainService
				.findByPrimaryKey(id);

		// "01" is the code that getNoAttendPerson strips out and getAttendPerson keeps.
		kmMeetingMainFeedback.setFdOperateType("01");
		kmMeetingMainFeedback.setFdMeetingMain(kmMeetingMain);
		this.add(kmMeetingMainFeedback);
	}

	public void addUnAttend(String id, String Reason) throws Exception {
		KmMeetingMainFeedback kmMeetingMainFeedback = new KmMeetingMainFeedback();
		KmMeetingMain kmMeetingMain = (KmMeetingMain) kmMeetingMainService
				.findByPrimaryKey(id);

		// "02" is the code getAttendPerson strips out; only this path stores a reason.
		kmMeetingMainFeedback.setFdOperateType("02");
		kmMeetingMainFeedback.setFdMeetingMain(kmMeetingMain);
		kmMeetingMainFeedback.setFdReason(Reason);
		this.add(kmMeetingMainFeedback);
	}

	// 根据状态查询kmMeetingMainFeedback
	public List getFeedbackByOperateType(String meetingId, String operateType)
			throws Exception {
		String whereBlock = null;
		List findList = null;

		// bind the values as query parameters instead of concatenating them
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setOrderBy("kmMeetingMainFeedback.docCreateTime desc");
		// A null or empty operateType returns all feedback for the meeting whatever its type;
		// otherwise only rows of that exact type are returned.
		if (StringUtil.isNull(operateType)) {
			whereBlock = "kmMeetingMainFeedback.fdMeetingMain.fdId=:meetingId";
		} else {
			whereBlock = "kmMeetingMainFeedback.fdMeetingMain.fdId=:meetingId"
					+ " and kmMeetingMainFeedback.fdOperateType=:operateType";
			hqlInfo.setParameter("operateType", operateType);
		}
		hqlInfo.setWhereBlock(whereBlock);
		// meetingId is bound in both branches, while operateType is bound only when it appears in
		// the where block.
		hqlInfo.setParameter("meetingId", meetingId);
		findList = this.findList(hqlInfo);

		return findList;
	}

	private List getAttendAndNoAttendPerson(String fdMeetingId) throws Exception {
		return ((IKmMeetingMainFeedbackDao) getBaseDao())
				.getAttendAndNoAttendPerson(fdMeetingId);
	}

	public List getAttendPerson(String fdMeetingId) throws Exception {
		List list = getAttendAndNoAttendPerson(fdMeetingId);
		List re = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			KmMeetingMainFeedback kmMeetingMainFeedback = (KmMeetingMainFeedback) list
					.get(i);
			// Matches are gathered first and removed afterwards with removeAll, so the list is not
			// changed while it is being indexed. The DAO's own list is changed and returned,
			// keeping every entry not coded "02". For example, types [01, 02, 01] come back as the
			// two "01" entries.
			if (kmMeetingMainFeedback.getFdOperateType().equals("02"))
				re.add(kmMeetingMainFeedback);
		}
		list.removeAll(re);
		return list;
	}

	public List getNoAttendPerson(String fdMeetingId) throws Exception {
		List list = getAttendAndNoAttendPerson(fdMeetingId);
		List re = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			KmMeetingMainFeedback kmMeetingMainFeedback = (KmMeetingMainFeedback) list
					.get(i);
			// This mirrors getAttendPerson: every entry not coded "01" stays. For example, [01,
			// 02, 01] comes back as just the "02" entry.
			if (kmMeetingMainFeedback.getFdOperateType().equals("01"))
				re.add(kmMeetingMainFeedback);
		}
		list.removeAll(re);
		return list;
	}
	public int checkAttendPerson(String fdMeetingId,String userId) throws Exception {
		return ((IKmMeetingMainFeedbackDao) getBaseDao()).checkAttendPerson(fdMeetingId,userId);
	}
	
}
