/*
 * Pulls one user's meetings from external calendar providers, each selected by an appKey, into
 * local meeting records. syncro flags the user as syncing in IMeetingSynchroService, runs syncroIn
 * for each appKey and clears the flag in a finally block. syncroIn takes the last sync time from
 * the bind service and starts the window at that time or one month back, whichever is later. It
 * then asks a per-user provider instance for meetings and, in one new transaction, adds them on a
 * first sync or else inserts, updates and deletes them. The new timestamp is saved only when that
 * transaction commits.
 */
package com.selnotix.kmss.km.imeeting.synchro;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.km.imeeting.model.KmImeetingMain;
import com.selnotix.kmss.km.imeeting.model.KmImeetingMainFeedback;
import com.selnotix.kmss.km.imeeting.model.KmImeetingSyncBind;
import com.selnotix.kmss.km.imeeting.model.KmImeetingSyncMapping;
import com.selnotix.kmss.km.imeeting.service.IKmImeetingMainService;
import com.selnotix.kmss.km.imeeting.service.IKmImeetingSyncBindService;
import com.selnotix.kmss.km.imeeting.service.IKmImeetingSyncMappingService;
import com.selnotix.kmss.km.imeeting.synchro.interfaces.IMeetingResponseType;
import com.selnotix.kmss.km.imeeting.synchro.interfaces.IMeetingSynchroProvider;
import com.selnotix.kmss.km.imeeting.synchro.interfaces.SynchroCommonMetting;
import com.selnotix.kmss.km.imeeting.synchro.interfaces.SynchroMeetingResponse;
import com.selnotix.kmss.sys.agenda.model.SysAgendaMain;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.hibernate.HibernateException;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;

/**
 * One instance handles one user; lastSyncroDate and exceptions are per-instance state that
 * syncroIn and updateSynchroDate share, so an instance must not run two syncs at once.
 */
public class IMeetingSynchroInThread implements Runnable {

	/**
	 * Null when the no-argument constructor is used; the two log helpers then do nothing.
	 */
	private SysQuartzJobContext sysQuartzJobContext;

	/**
	 * Counted down once in run, so a thread waiting on the latch can tell when this user's sync
	 * has ended.
	 */
	private CountDownLatch countDownLatch;

	/**
	 * Set by syncroIn for the appKey being processed and read by updateSynchroDate for that same
	 * key; null means no bind row exists yet for this user and key.
	 */
	private Date lastSyncroDate = null;

	private IKmImeetingMainService kmImeetingMainService;

	/**
	 * Each service getter returns the injected instance if a setter supplied one, and otherwise
	 * looks the bean up by name on first use and caches it.
	 */
	public IKmImeetingMainService getKmImeetingMainService() {
		if (kmImeetingMainService == null) {
			kmImeetingMainService = (IKmImeetingMainService) SpringBeanUtil
					.getBean("kmImeetingMainService");
		}
		return kmImeetingMainService;
	}

	public void setKmImeetingMainService(
			IKmImeetingMainService kmImeetingMainService) {
		this.kmImeetingMainService = kmImeetingMainService;
	}

	private IKmImeetingSyncMappingService kmImeetingSyncMappingService;

	public IKmImeetingSyncMappingService getKmImeetingSyncMappingService() {
		if (kmImeetingSyncMappingService == null) {
			kmImeetingSyncMappingService = (IKmImeetingSyncMappingService) SpringBeanUtil
					.getBean("kmImeetingSyncMappingService");
		}
		return kmImeetingSyncMappingService;
	}

	public void setKmImeetingSyncMappingService(
			IKmImeetingSyncMappingService kmImeetingSyncMappingService) {
		this.kmImeetingSyncMappingService = kmImeetingSyncMappingService;
	}

	private IKmImeetingSyncBindService kmImeetingSyncBindService;

	public IKmImeetingSyncBindService getKmImeetingSyncBindService() {
		if (kmImeetingSyncBindService == null) {
			kmImeetingSyncBindService = (IKmImeetingSyncBindService) SpringBeanUtil
					.getBean("kmImeetingSyncBindService");
		}
		return kmImeetingSyncBindService;
	}

	/**
	 * Leaves the job context and latch null, so run would throw at countDown; only syncro can be
	 * called on an instance built this way.
	 */
	public IMeetingSynchroInThread() {
	}

	public IMeetingSynchroInThread(SysQuartzJobContext sysQuartzJobContext,
			CountDownLatch countDownLatch) {
		this.sysQuartzJobContext = sysQuartzJobContext;
		this.countDownLatch = countDownLatch;
	}

	private static Logger logger = LoggerFactory
			.getLogger(IMeetingSynchroInThread.class);

	private ISysOrgCoreService sysOrgCoreService;

	private ISysOrgPersonService sysOrgPersonService;

	private ICoreOuterService sysAttachmentService;

	public ICoreOuterService getSysAttachmentService() {
		if (sysAttachmentService == null) {
			sysAttachmentService = (ICoreOuterService) SpringBeanUtil
					.getBean("sysAttachmentService");
		}
		return sysAttachmentService;
	}

	public ISysOrgPersonService getSysOrgPersonService() {
		if (sysOrgPersonService == null) {
			sysOrgPersonService = (ISysOrgPersonService) SpringBeanUtil
					.getBean("sysOrgPersonService");
		}
		return sysOrgPersonService;
	}

	public void setSysOrgPersonService(
			ISysOrgPersonService sysOrgPersonService) {
		this.sysOrgPersonService = sysOrgPersonService;
	}

	public ISysOrgCoreService getSysOrgCoreService() {
		if (sysOrgCoreService == null) {
			sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil
					.getBean("sysOrgCoreService");
		}
		return sysOrgCoreService;
	}

	public void setSysOrgCoreService(
			ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	/**
	 * The user whose meetings are synced; passed to the provider and the bind service, and used in
	 * every log line.
	 */
	private String personId;

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	/**
	 * Must be set before syncro: the loop there reads it without a null check.
	 */
	private List<String> appKeys;

	public List<String> getAppKeys() {
		return appKeys;
	}

	public void setAppKeys(List<String> appKeys) {
		this.appKeys = appKeys;
	}

	/**
	 * Collects failures from every appKey in this instance's lifetime; syncro puts the list in its
	 * result whenever it is non-empty.
	 */
	private List<Exception> exceptions = new ArrayList<Exception>();

	private void init() throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("kmImeetingAuth.fdId");
		hqlInfo.setWhereBlock("kmImeetingAuth.docCreator.fdId =:fdId");
		hqlInfo.setParameter("fdId", getPersonId());
	}

	private void initPreparedStatement() throws SQLException{

	}

	/**
	 * Must run after syncroIn has loaded lastSyncroDate for the same appKey: a non-null value
	 * updates the existing bind row, and null creates a new row owned by the user and stamped with
	 * synchroDate.
	 */
	private void updateSynchroDate(String appKey, String personId, Date synchroDate) throws Exception {
		if (lastSyncroDate != null) {
			getKmImeetingSyncBindService().updateSyncroDate(personId, appKey,
					synchroDate);
		} else {
			KmImeetingSyncBind bind = new KmImeetingSyncBind();
			bind.setFdAppKey(appKey);
			bind.setFdOwner((SysOrgElement) getSysOrgPersonService().findByPrimaryKey(personId));
			bind.setFdSyncTimestamp(synchroDate);
			getKmImeetingSyncBindService().add(bind);
		}
	}



	/**
	 * Returns null only when the setup steps throw; otherwise it returns a map of outcomes, plus
	 * the exception list if anything failed.
	 */
	public Map<String, Object> syncro() {
		final Date start = new Date();
		logJobMessage("用户" + personId + "同步开始,时间："
				+ DateUtil.convertDateToString(start, "datetime", null));

		try {
			init();
			initPreparedStatement();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		Map<String, Object> result = new HashMap<String, Object>();
		// The flag is removed in the finally below, so it is cleared even if a call in the loop
		// throws.
		IMeetingSynchroService.addSyncroingPerson(personId);  // 设置用户同步中

		List<String> syncOutAppKeys = new ArrayList<String>();
		try {
			// Each key is synced on its own: a failure for one key does not stop the next.
			for (String appKey : appKeys) {
				if (syncroIn(appKey)) {
					// The outcome keys are fixed strings, so with several appKeys each put
					// replaces the previous one. For keys A (ok), B (failed), C (ok), the success
					// entry ends as C and the failure entry as B.
					result.put("km.imetting.synchro.in.success", appKey);
					logJobMessage("用户 " + personId + " 从 " + appKey + " 接入会议数据成功;");
					syncOutAppKeys.add(appKey);
				} else {
					result.put("km.imetting.synchro.in.failure", appKey);
					logJobMessage("用户 " + personId + " 从 " + appKey + " 接入会议数据失败;");
				}
			}
		} finally {
			IMeetingSynchroService.removeSyncroingPerson(personId);	 // 移除用户同步中标记
		}

		if (exceptions.size() > 0) {
			result.put("exceptions", exceptions);
		}

		final Date end = new Date();
		logJobMessage("用户" + personId + "同步结束,时间："
				+ DateUtil.convertDateToString(end, "datetime", null)
				+ "   总耗时：" + (end.getTime() - start.getTime()) + "ms");
		return result;
	}

	/**
	 * 多线程同步入口
	 */
	@Override
	public void run() {
		// Thread entry point: runs syncro and ignores its result map.
		logJobMessage("同步用户：" + personId);
		try {
			syncro();
		} finally {
			// Inside finally so the latch is released even if syncro throws; a waiting thread
			// would otherwise block forever.
			countDownLatch.countDown();
		}
	}

	/**
	 * Splits responses into accepted and declined person ids; other response types, and responses
	 * without a person id, are ignored. Each non-empty group is written with one bulk HQL update
	 * on this meeting's feedback rows whose creator is in the group.
	 */
	private void upateResponse(KmImeetingMain kmImeetingMain,
			List<SynchroMeetingResponse> result) throws HibernateException, Exception {
		List<String> attendIds = new ArrayList<String>();
		List<String> unAttendIds = new ArrayList<String>();
		for (SynchroMeetingResponse response : result) {
			if (IMeetingResponseType.ACCEPT.equals(response.getResponseType())) {
				if (StringUtil.isNotNull(response.getPersonId())) {
					attendIds.add(response.getPersonId());
				}
			} else if (IMeetingResponseType.DECLINE.equals(response
					.getResponseType())) {
				if (StringUtil.isNotNull(response.getPersonId())) {
					unAttendIds.add(response.getPersonId());
				}
			}
		}

		// Example: responses A accept, B decline, C of another type. A's feedback row gets '01',
		// B's gets '02', and C's row is left unchanged.
		if (!attendIds.isEmpty()) {
			String inBlock = HQLUtil.buildLogicIN(
					"kmImeetingMainFeedback.docCreator.fdId", attendIds);
			Query query = getKmImeetingMainService().getBaseDao()
					.getHibernateSession()
					.createQuery(
							"update " + KmImeetingMainFeedback.class.getName()
							+ " kmImeetingMainFeedback set kmImeetingMainFeedback.fdOperateType='01' "
							+ " where kmImeetingMainFeedback.fdMeeting.fdId=:meetingId and "
							+ inBlock);
			query.setParameter("meetingId", kmImeetingMain.getFdId());
			query.executeUpdate();

		}
		if (!unAttendIds.isEmpty()) {
			String inBlock = HQLUtil.buildLogicIN(
					"kmImeetingMainFeedback.docCreator.fdId", unAttendIds);
			Query query = getKmImeetingMainService().getBaseDao()
					.getHibernateSession()
					.createQuery(
							"update " + KmImeetingMainFeedback.class.getName()
							+ " kmImeetingMainFeedback set kmImeetingMainFeedback.fdOperateType='02' "
							+ " where kmImeetingMainFeedback.fdMeeting.fdId=:meetingId and "
							+ inBlock);
			query.setParameter("meetingId", kmImeetingMain.getFdId());
			query.executeUpdate();

		}
	}

	/**
	 * Copies the external meeting's fields onto the record. It is used for both new and existing
	 * records, so fields set here are overwritten on every update.
	 */
	private void setKmImeetingMainValue(KmImeetingMain kmImeetingMain,
			SynchroCommonMetting synchroCommonMetting) throws Exception  {

		String creatorId = synchroCommonMetting.getCreatorId();
		// The creator must resolve to a person: a missing one makes creator null, and getFdParent
		// below throws.
		SysOrgPerson creator = (SysOrgPerson) getSysOrgPersonService()
				.findByPrimaryKey(creatorId);
		// The same creator is used as document creator, emcee and host.
		kmImeetingMain.setDocCreator(creator);
		kmImeetingMain.setFdEmcee(creator);
		kmImeetingMain.setDocStatus("30");
		kmImeetingMain.setFdChangeMeetingFlag(false);
		kmImeetingMain.setDocDept(creator.getFdParent());
		kmImeetingMain.setDocSubject(synchroCommonMetting.getSubject());
		kmImeetingMain.setFdName(synchroCommonMetting.getSubject());
		Set<String> requiredAttendeeIds = synchroCommonMetting.getRequiredAttendees();
		// The attendee list is replaced only when the incoming set is non-empty; otherwise an
		// existing record keeps its current attendees.
		if (requiredAttendeeIds != null && requiredAttendeeIds.size() > 0) {
			List<SysOrgElement> attendPersons = new ArrayList<SysOrgElement>();
			// This local variable shadows the personId field for the rest of the loop.
			String personId;
			for (Iterator iterator = requiredAttendeeIds.iterator(); iterator.hasNext();) {
				personId = (String) iterator.next();
				attendPersons.add((SysOrgElement) getSysOrgPersonService().findByPrimaryKey(personId));
			}
			kmImeetingMain.setFdAttendPersons(attendPersons);
		}
		kmImeetingMain.setFdFinishDate(synchroCommonMetting.getEnd());
		kmImeetingMain.setFdHoldDate(synchroCommonMetting.getStart());
		kmImeetingMain.setFdHost(creator);
		// 会议地点
		kmImeetingMain.setFdOtherPlace(synchroCommonMetting.getLocation());
		kmImeetingMain.setSynchroIn(true);

		// Duration in milliseconds, for example a start at 09:00 and an end at 10:30 gives
		// 5,400,000. A null start or end throws here.
		Long holdDuration = kmImeetingMain.getFdFinishDate().getTime() - kmImeetingMain.getFdHoldDate().getTime();
		kmImeetingMain.setFdHoldDuration(holdDuration.doubleValue());
	}

	/**
	 * 增加会议记录
	 * @param synchroCommonMetting
	 */
	private void handleAddedMeeting(String appKey,
			SynchroCommonMetting synchroCommonMetting) throws Exception  {

		logger.debug("增加会议："
				+ synchroCommonMetting.getSubject() + "---"
				+ synchroCommonMetting.getStart() + "---"
				+ synchroCommonMetting.getEnd());
		// The generated id is kept in calendarId because the mapping row and the response update
		// below both need it.
		KmImeetingMain kmImeetingMain = new KmImeetingMain();
		String calendarId = IDGenerator.generateID();
		kmImeetingMain.setFdId(calendarId);
		setKmImeetingMainValue(kmImeetingMain, synchroCommonMetting);

		Date current = new Date();
		kmImeetingMain.setDocCreateTime(current);
		kmImeetingMain.setFdLastModifiedTime(current);
		kmImeetingMain.setSysAgendaMain(new SysAgendaMain());// 日程
		kmImeetingMain.setKmImeetingAgendas(new ArrayList<>());

		try {
			// The exception is rethrown after logging, so syncroIn rolls back the whole batch for
			// this appKey.
			getKmImeetingMainService().add(kmImeetingMain);
		} catch (Exception e) {
			logJobMessage("增加会议失败：" + personId + " " + kmImeetingMain.getDocSubject() + "    "
					+ kmImeetingMain.getFdHoldDate() + "    "
					+ kmImeetingMain.getFdFinishDate() + "  " + synchroCommonMetting.getUuid());
			throw e;
		}

		// Links appKey and external uuid to the new meeting id; later update and delete lookups
		// find the meeting only through this row.
		KmImeetingSyncMapping kmImeetingSyncMapping = new KmImeetingSyncMapping();
		kmImeetingSyncMapping.setFdId(IDGenerator.generateID());
		kmImeetingSyncMapping.setFdKey(appKey);
		kmImeetingSyncMapping.setFdAppUuid(synchroCommonMetting.getUuid());
		kmImeetingSyncMapping.setFdAppIcalId(synchroCommonMetting.getFdAppIcalId());

		kmImeetingSyncMapping.setFdMeetingId(calendarId);
		getKmImeetingSyncMappingService().add(kmImeetingSyncMapping);
		// Reloads the meeting by id before applying responses; the bulk update matches feedback
		// rows by meeting id.
		upateResponse((KmImeetingMain) getKmImeetingMainService()
				.findByPrimaryKey(calendarId), synchroCommonMetting
				.getMeetingResponseList());
	}
	/**
	 * 更新会议记录
	 * @param synchroCommonMetting
	 */
	private void handleUpdatedMeeting(String appKey,
			SynchroCommonMetting synchroCommonMetting) throws Exception {
		logger.debug("更新会议："
				+ synchroCommonMetting.getSubject() + "---"
				+ synchroCommonMetting.getStart() + "---"
				+ synchroCommonMetting.getEnd());
		// Only the first matching id is used if several are mapped. No match only logs a warning,
		// so the meeting is skipped and no error is raised.
		List<String> mettingIds = getKmImeetingSyncMappingService()
				.findImeetingIds(appKey, synchroCommonMetting.getUuid());
		if(mettingIds!=null && mettingIds.size()>0){

			KmImeetingMain kmImeetingMain = (KmImeetingMain) getKmImeetingMainService()
					.findByPrimaryKey(mettingIds.get(0));
			setKmImeetingMainValue(kmImeetingMain, synchroCommonMetting);
			Date current = new Date();
			kmImeetingMain.setFdLastModifiedTime(current);
			try {
				getKmImeetingMainService().update(kmImeetingMain);

				// This is inside the try, so a failed response update is logged and rethrown the
				// same way as a failed save.
				upateResponse(kmImeetingMain, synchroCommonMetting.getMeetingResponseList());
			} catch (Exception e) {
				logJobMessage("更新会议失败：" + personId + " " + kmImeetingMain.getDocSubject() + "    "
						+ kmImeetingMain.getFdHoldDate() + "    "
						+ kmImeetingMain.getFdFinishDate() + "  " + synchroCommonMetting.getUuid());
				throw e;
			}
		}else{
			logger.warn("找不到对应的会议记录:"+synchroCommonMetting.getUuid());
		}
	}

	/**
	 * 删除会议记录
	 * @param uuid
	 */
	private void handleDeletedMeeting(String appKey, String uuid)  throws Exception{
		logger.debug("删除会议："+uuid);

		List<String> mettingIds = null;
		// For this appKey the incoming id is matched against the stored iCal id. The mapping rows
		// of the deleted meeting are removed below.
		if ("exchangeMeeting".equals(appKey)) {
			mettingIds = getKmImeetingSyncMappingService().findImeetingIdsByIcalId(appKey, uuid);
		} else {
			mettingIds = getKmImeetingSyncMappingService().findImeetingIds(appKey, uuid);
		}

		// A missing mapping, or a mapped id with no record, only logs a warning; neither case
		// fails the sync.
		if(mettingIds!=null && mettingIds.size()>0){
		KmImeetingMain kmImeetingMain = (KmImeetingMain) getKmImeetingMainService()
				.findByPrimaryKey(mettingIds.get(0), null, true);
		if (kmImeetingMain == null) {
			logger.warn("找不到对应的会议记录:"+mettingIds.get(0));
			return;
		}
		kmImeetingMain.setSynchroIn(true);	// 标识为接入的数据
		try {
			getKmImeetingMainService().delete(kmImeetingMain);

			// Removes every mapping row that points at this meeting id, whatever its appKey, so
			// later lookups no longer find the deleted meeting.
			Query mappingQuery = getKmImeetingMainService().getBaseDao()
					.getHibernateSession()
					.createQuery(
							"delete from " + KmImeetingSyncMapping.class.getName()
							+ " kmImeetingSyncMapping where kmImeetingSyncMapping.fdMeetingId=:meetingId");
			mappingQuery.setParameter("meetingId", kmImeetingMain.getFdId());
			mappingQuery.executeUpdate();
		} catch (Exception e) {
			logJobMessage("删除会议失败：" + personId + " " + kmImeetingMain.getDocSubject() + "    "
					+ kmImeetingMain.getFdHoldDate() + "    " + kmImeetingMain.getFdFinishDate()
					+ "  " + uuid);
			// Rethrown so the caller's transaction rolls back and the timestamp is not advanced.
			throw e;
		}
		}else{
			logger.warn("找不到对应的会议记录:"+uuid);
		}
	}

	/**
	 * 接入
	 * @return true 成功
	 * @return false 失败
	 */
	private boolean syncroIn(String appKey) {
		// Captured before fetching and later stored as the new sync time. Changes made while this
		// run fetches data fall after it and are read again next time.
		Date current = new Date();
		Date syncroTimeStamp = null;
		// The window never starts more than one month back.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);

		boolean syncInSuccess = true;	// 数据接入是否成功

		ImeetingSynchroPluginData data = SynchroPlugin.getPluginData(appKey);

		// A failure here returns false at once and is logged but not added to exceptions.
		try {
			lastSyncroDate = getKmImeetingSyncBindService()
					.getSyncroDate(personId, appKey);
		} catch (Exception e2) {
			logger.error("", e2);
			logJobMessage("用户 " + personId + " 从 " + appKey
					+ " 接入会议数据失败;---" + e2.getMessage());
			return false;
		}

		// Example: a last sync ten days ago starts the window ten days back; a last sync forty
		// days ago, or none at all, starts it one month back.
		if(lastSyncroDate == null || c.getTime().after(lastSyncroDate)){
			syncroTimeStamp = c.getTime();
		}else{
			syncroTimeStamp = lastSyncroDate;
		}

		IMeetingSynchroProvider provider = data.getProvider();
		try {
			// Each user gets a fresh provider instance, and a null instance also ends this key
			// with false.
			provider = provider.getNewInstance(personId);
		} catch (Exception e1) {
			e1.printStackTrace();
			logJobMessage("用户 " + personId + " 从 " + appKey
					+ " 接入数据失败;---" + e1.getMessage());
			exceptions.add(e1);
			return false;
		}

		if(provider==null){
			logJobMessage("provider为NULL，同步无法执行，用户ID为:"+personId);
			return false;
		}

		// First sync for this user and key: every fetched meeting is added with no mapping lookup,
		// and deletions are not fetched. A null list throws inside the try and rolls back.
		if(lastSyncroDate==null){
			TransactionStatus syncroIn = TransactionUtils.beginNewTransaction();
			try {
			List<SynchroCommonMetting> commonMeetings = provider.getMeetings(personId, syncroTimeStamp);
			Iterator<SynchroCommonMetting> iterator = commonMeetings.iterator();
			while(iterator.hasNext()){
					handleAddedMeeting(appKey,iterator.next());
				}
				TransactionUtils.getTransactionManager().commit(syncroIn);
			} catch (Exception e) {
				e.printStackTrace();
				logJobError("用户 " + personId + " 从 " + appKey
						+ " 接入数据失败;", e);
				exceptions.add(e);
				syncInSuccess = false;
				TransactionUtils.getTransactionManager().rollback(syncroIn);
			}
		}else{
			// Later syncs fetch changed and deleted meetings for the same window and process both
			// in one new transaction.
			TransactionStatus syncroIn = TransactionUtils.beginNewTransaction();
			try {
				List<SynchroCommonMetting> syncroCommonMeetings_updated = provider
						.getMeetings(personId, syncroTimeStamp);
				List<String> syncroCommonMeetings_deleted = provider
						.getDeletedMeetings(personId, syncroTimeStamp);

				if( syncroCommonMeetings_updated != null){
					for (SynchroCommonMetting syncroCommonMeeting : syncroCommonMeetings_updated) {
						List<String> calendarIds = getKmImeetingSyncMappingService()
								.findImeetingIds(appKey, syncroCommonMeeting.getUuid());
						// An existing mapping means the meeting was imported before, so it is
						// updated; otherwise it is added as new.
						if(calendarIds!=null && calendarIds.size()>0){
							handleUpdatedMeeting(appKey,syncroCommonMeeting);
						}else{
							handleAddedMeeting(appKey,syncroCommonMeeting);
						}
					}
				}

				// Deletions run after inserts and updates, so a meeting that is both changed and
				// deleted in the same window ends up deleted.
				if(syncroCommonMeetings_deleted != null){
					for(String uuid:syncroCommonMeetings_deleted){
						logger.debug("接入删除数据："+uuid);
						handleDeletedMeeting(appKey,uuid);
					}
				}
				TransactionUtils.getTransactionManager().commit(syncroIn);
			} catch (Exception e) {
				e.printStackTrace();
				logJobError("用户 " + personId + " 从 " + appKey
						+ " 接入数据失败;", e);
				exceptions.add(e);
				syncInSuccess = false;
				// Any exception from fetching or handling rolls back every change for this key in
				// this run.
				TransactionUtils.getTransactionManager().rollback(syncroIn);
			}
		}

		// 更新接入时间戳
		if (syncInSuccess) {	// 只有接入成功才更新时间戳
			// The timestamp is saved outside the sync transaction. If saving fails, the error is
			// recorded but the method still returns true, and the next run reuses the old window.
			try {
				updateSynchroDate(appKey, personId, current);
				logger.info("用户 " + personId + " 从应用  " + appKey
						+ " 接入会议数据成功，耗时："
						+ (new Date().getTime() - current.getTime()) + "ms");
			} catch (Exception e) {
				logger.error("用户 " + personId + "," + " 从应用  "
						+ appKey + " 接入会议数据失败。");
				logJobError("用户 " + personId + " 从 " + appKey
						+ " 接入会议数据失败;", e);
				exceptions.add(e);
				e.printStackTrace();
			}
		} else {
			logger.error("用户 " + personId + " 从应用  " + appKey
						+ " 接入会议数据失败。");
		}
		return syncInSuccess;
	}

	/**
	 * Writes to the job log only when a job context was supplied.
	 */
	private void logJobMessage(String message) {
		if (sysQuartzJobContext != null) {
			sysQuartzJobContext.logMessage(message);
		}
	}

	/**
	 * Like logJobMessage, this does nothing when there is no job context; the ordinary logger
	 * calls in syncroIn still run.
	 */
	private void logJobError(String message, Throwable e) {
		if (sysQuartzJobContext != null) {
			sysQuartzJobContext.logError(message, e);
		}
	}
}
