/*
 * Builds the person lists of a meeting in three layers: getSummaryNotifyPerson extends the result
 * of getAllAttendPersons with those copied to, and getViewSumPersons extends that with the emcee
 * and the summary input person. Each layer calls the one below and grows its fresh list through
 * addNew, so the order follows these calls and each element appears once by equals. No state is
 * kept between calls. Every other interface method throws UnsupportedOperationException with its
 * own name; storage comes from ExtendDataServiceImp.
 */
package com.selnotix.kmss.km.imeeting.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.imeeting.forms.KmImeetingMainCancelForm;
import com.selnotix.kmss.km.imeeting.forms.KmImeetingMainForm;
import com.selnotix.kmss.km.imeeting.forms.KmImeetingMainHastenForm;
import com.selnotix.kmss.km.imeeting.model.KmImeetingMain;
import com.selnotix.kmss.km.imeeting.service.IKmImeetingMainService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The meetings: stored through the base service (the intake of outside meetings adds, changes
 * and deletes them), and the people of a meeting that the summary is shown and told to.
 */
public class KmImeetingMainServiceImp extends ExtendDataServiceImp implements IKmImeetingMainService {

	/** The host, the attendees and the persons sitting in, each once (the meeting has no field for leaders). */
	@Override
	public List<SysOrgElement> getAllAttendPersons(KmImeetingMain mainModel) throws Exception {
		// A new list on every call, so callers may add to it without affecting the meeting or
		// later calls.
		List<SysOrgElement> persons = new ArrayList<SysOrgElement>();
		// A null host is skipped; since it is added first it needs no duplicate check.
		if (mainModel.getFdHost() != null) {
			persons.add(mainModel.getFdHost());
		}
		// Attendees go in before persons sitting in, so the earlier list wins a tie: with host A,
		// attendees [A, B] and persons sitting in [B, C], the result is [A, B, C].
		addNew(persons, mainModel.getFdAttendPersons());
		addNew(persons, mainModel.getFdParticipantPersons());
		return persons;
	}

	/** Those told of the summary: the attending people and those it is copied to. */
	@Override
	public List<SysOrgElement> getSummaryNotifyPerson(KmImeetingMain kmImeetingMain) throws Exception {
		// Extends the list built above rather than copying it; continuing the example with copy-to
		// [C, D] gives [A, B, C, D].
		List<SysOrgElement> persons = getAllAttendPersons(kmImeetingMain);
		addNew(persons, kmImeetingMain.getFdCopyToPersons());
		return persons;
	}

	/** Those who may read the summary: those told of it, the organiser and the one who writes it. */
	@Override
	public List<SysOrgElement> getViewSumPersons(KmImeetingMain mainModel) throws Exception {
		List<SysOrgElement> persons = getSummaryNotifyPerson(mainModel);
		// The emcee and summary input person are gathered into their own list first so they pass
		// through the same duplicate check; if both are the same element, or already in the list,
		// it is not added again.
		List<SysOrgElement> writers = new ArrayList<SysOrgElement>();
		if (mainModel.getFdEmcee() != null) {
			writers.add(mainModel.getFdEmcee());
		}
		if (mainModel.getFdSummaryInputPerson() != null) {
			writers.add(mainModel.getFdSummaryInputPerson());
		}
		// With the earlier result [A, B, C, D], emcee E and summary input person B, the final list
		// is [A, B, C, D, E].
		addNew(persons, writers);
		return persons;
	}

	/**
	 * Appends each element of more that persons does not yet hold, keeping first-seen order; since
	 * the check runs against the growing list, duplicates inside more are dropped too. more must
	 * not be null, or the for-each throws NullPointerException. Each contains call scans persons,
	 * so the cost grows with the product of both sizes.
	 */
	private static void addNew(List<SysOrgElement> persons, List<SysOrgElement> more) {
		for (SysOrgElement element : more) {
			// contains compares with SysOrgElement.equals, so what counts as the same person is
			// whatever that method decides.
			if (!persons.contains(element)) {
				persons.add(element);
			}
		}
	}

	/* The members below have no caller in this project (its meeting screens, portlets and tasks are not in it). */

	@Override
	public void saveSendMeetingNotify(KmImeetingMain kmImeetingMain) throws Exception {
		// Like every method below, this fails at once with UnsupportedOperationException carrying
		// its own name, so the exception message shows which entry point was reached and nothing
		// is stored or sent.
		throw new UnsupportedOperationException("saveSendMeetingNotify");
	}

	@Override
	public void saveHastenMeeting(KmImeetingMain kmImeetingMain, KmImeetingMainHastenForm hastenForm) throws Exception {
		throw new UnsupportedOperationException("saveHastenMeeting");
	}

	@Override
	public void updateCancelMeeting(KmImeetingMain mainModel, KmImeetingMainCancelForm cancelForm) throws Exception {
		throw new UnsupportedOperationException("updateCancelMeeting");
	}

	@Override
	public void deleteExpiredTodo(SysQuartzJobContext sysQuartzJobContext) throws Exception {
		throw new UnsupportedOperationException("deleteExpiredTodo");
	}

	@Override
	public void sendHastenUploadAttTodo(SysQuartzJobContext sysQuartzJobContext) throws Exception {
		throw new UnsupportedOperationException("sendHastenUploadAttTodo");
	}

	@Override
	public void checkIsCancel(SysQuartzJobContext sysQuartzJobContext) throws Exception {
		throw new UnsupportedOperationException("checkIsCancel");
	}

	@Override
	public void synchroInQuart(SysQuartzJobContext sysQuartzJobContext) throws Exception {
		throw new UnsupportedOperationException("synchroInQuart");
	}

	@Override
	public void deleteMeetingExpiredTodo(SysQuartzJobContext quartzJobContext) throws Exception {
		throw new UnsupportedOperationException("deleteMeetingExpiredTodo");
	}

	@Override
	public int updateDucmentTemplate(String oldTemplateId, String newTemplateId) throws Exception {
		// No count is ever returned; the call throws before any template id is changed.
		throw new UnsupportedOperationException("updateDucmentTemplate");
	}

	@Override
	public List<Map<String, Object>> checkFree(RequestContext request) throws Exception {
		throw new UnsupportedOperationException("checkFree");
	}

	@Override
	public void updateEmcc(KmImeetingMainForm imeetingMainForm, RequestContext request) throws Exception {
		throw new UnsupportedOperationException("updateEmcc");
	}

	@Override
	public void updateEarlyEndMeeting(KmImeetingMain mainModel) throws Exception {
		throw new UnsupportedOperationException("updateEarlyEndMeeting");
	}

	@Override
	public String putToKmImeetingList(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("putToKmImeetingList");
	}

	@Override
	public List getKmImeetingList(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("getKmImeetingList");
	}

	@Override
	public void setCache(String key, String strValue) throws Exception {
		// setCache, getCache and cleanCacheByKey all throw, so this class holds no cache behind
		// any key.
		throw new UnsupportedOperationException("setCache");
	}

	@Override
	public Object getCache(String key) throws Exception {
		throw new UnsupportedOperationException("getCache");
	}

	@Override
	public void cleanCacheByKey(String key) throws Exception {
		throw new UnsupportedOperationException("cleanCacheByKey");
	}

	@Override
	public HQLInfo buildImeetingHql(RequestContext request) throws Exception {
		throw new UnsupportedOperationException("buildImeetingHql");
	}

	@Override
	public HQLInfo buildImeetingRangeHql(RequestContext request) throws Exception {
		throw new UnsupportedOperationException("buildImeetingRangeHql");
	}

	@Override
	public List<KmImeetingMain> findNormalMain(RequestContext request, Boolean isPrivate) throws Exception {
		throw new UnsupportedOperationException("findNormalMain");
	}

	@Override
	public List<KmImeetingMain> findRangeMain(RequestContext request, Boolean canReadAll) throws Exception {
		throw new UnsupportedOperationException("findRangeMain");
	}

	@Override
	public List<KmImeetingMain> findMyNormalMain(RequestContext request) throws Exception {
		throw new UnsupportedOperationException("findMyNormalMain");
	}

	@Override
	public List<KmImeetingMain> findMyRangeMain(RequestContext request) throws Exception {
		throw new UnsupportedOperationException("findMyRangeMain");
	}

	@Override
	public Map<String, ?> listPortlet(RequestContext request) throws Exception {
		throw new UnsupportedOperationException("listPortlet");
	}

	@Override
	public List<KmImeetingMain> findKmIMeetingMain(RequestContext request, Boolean checkCurrent) throws Exception {
		throw new UnsupportedOperationException("findKmIMeetingMain");
	}

	@Override
	public List<KmImeetingMain> findKmIMeetingListMain(RequestContext request) throws Exception {
		throw new UnsupportedOperationException("findKmIMeetingListMain");
	}

	@Override
	public List findFeedBackByAgenda(String meetingId, String agendaId, Boolean isConf) throws Exception {
		throw new UnsupportedOperationException("findFeedBackByAgenda");
	}

	@Override
	public Integer getAttendStatCount(String unitId, String countType, Date start, Date end) throws Exception {
		throw new UnsupportedOperationException("getAttendStatCount");
	}

	@Override
	public void addSyncToBoen(KmImeetingMain main) throws Exception {
		// The Boen methods, including the test and quartz variants, all throw, so nothing is
		// exchanged through them from here.
		throw new UnsupportedOperationException("addSyncToBoen");
	}

	@Override
	public void updateSyncToBoen(KmImeetingMain main) throws Exception {
		throw new UnsupportedOperationException("updateSyncToBoen");
	}

	@Override
	public String addAttFromBoen(KmImeetingMain main) throws Exception {
		throw new UnsupportedOperationException("addAttFromBoen");
	}

	@Override
	public String addAttFromBoenTest(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException("addAttFromBoenTest");
	}

	@Override
	public void syncAttFromBoen(SysQuartzJobContext sysQuartzJobContext) throws Exception {
		throw new UnsupportedOperationException("syncAttFromBoen");
	}

	@Override
	public String updateBeginMeeting(KmImeetingMain main) throws Exception {
		throw new UnsupportedOperationException("updateBeginMeeting");
	}

	@Override
	public void syncMeetingToBoen(SysQuartzJobContext jobContext) throws Exception {
		throw new UnsupportedOperationException("syncMeetingToBoen");
	}

	@Override
	public String addSyncToKk(KmImeetingMain kmImeetingMain) throws Exception {
		// The Kk methods throw as well; canEnterKkVedio therefore never yields true or false.
		throw new UnsupportedOperationException("addSyncToKk");
	}

	@Override
	public void syncMeetingToKk(SysQuartzJobContext jobContext) throws Exception {
		throw new UnsupportedOperationException("syncMeetingToKk");
	}

	@Override
	public Boolean canEnterKkVedio(KmImeetingMain kmImeetingMain) throws Exception {
		throw new UnsupportedOperationException("canEnterKkVedio");
	}

	@Override
	public String getChangeType(KmImeetingMain kmImeetingMain) {
		throw new UnsupportedOperationException("getChangeType");
	}

	@Override
	public String getOldMeetingObjIds(KmImeetingMain kmImeetingMain, String elementIds) {
		throw new UnsupportedOperationException("getOldMeetingObjIds");
	}

	@Override
	public void syncMeetingToSchedule(SysQuartzJobContext context) throws Exception {
		// The schedule sync job throws like the rest, so a quartz context passed in is never read.
		throw new UnsupportedOperationException("syncMeetingToSchedule");
	}
}
