/*
 * Manages meeting documents and everything tied to them: template defaults for new meetings,
 * attendance feedback, cancellation, change requests, resource bookings, calendar entries and
 * to-do notices. Workflow outcomes arrive through onApplicationEvent. A finished flow triggers
 * notices and calendar creation that depend on the synchronize type read from a new
 * KmMeetingresConfig. A refused or discarded flow, or certain node operations, delete the
 * meeting's resource requests. Calendar entries are linked to the meeting by model class name and
 * fdId, and deleteCalendar and the change branch look them up by fdModelId. A scheduled job clears
 * leftover to-dos on finished meetings and sets fdCleanTodoFlag so later runs skip them.
 */
package com.selnotix.kmss.km.meeting.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.meeting.dao.IKmMeetingMainDao;
import com.selnotix.kmss.km.meeting.dao.IKmMeetingresMainDao;
import com.selnotix.kmss.km.meeting.forms.KmMeetingMainCancelMeetingForm;
import com.selnotix.kmss.km.meeting.forms.KmMeetingMainForm;
import com.selnotix.kmss.km.meeting.forms.KmMeetingMainHastenMeetingForm;
import com.selnotix.kmss.km.meeting.model.KmMeetingMain;
import com.selnotix.kmss.km.meeting.model.KmMeetingMainExcute;
import com.selnotix.kmss.km.meeting.model.KmMeetingMainFeedback;
import com.selnotix.kmss.km.meeting.model.KmMeetingTemplate;
import com.selnotix.kmss.km.meeting.model.KmMeetingresConfig;
import com.selnotix.kmss.km.meeting.model.KmMeetingresInfo;
import com.selnotix.kmss.km.meeting.model.KmMeetingresMain;
import com.selnotix.kmss.km.meeting.service.IKmMeetingMainExcuteService;
import com.selnotix.kmss.km.meeting.service.IKmMeetingMainFeedbackService;
import com.selnotix.kmss.km.meeting.service.IKmMeetingMainService;
import com.selnotix.kmss.km.meeting.service.IKmMeetingSaveResourceService;
import com.selnotix.kmss.km.meeting.service.IKmMeetingTemplateService;
import com.selnotix.kmss.km.meeting.service.IKmMeetingresInfoService;
import com.selnotix.kmss.km.meeting.service.IKmMeetingresMainService;
import com.selnotix.kmss.sys.authentication.background.IBackgroundAuthService;
import com.selnotix.kmss.sys.calendar.model.SysCalendarAuth;
import com.selnotix.kmss.sys.calendar.model.SysCalendarMain;
import com.selnotix.kmss.sys.calendar.model.SysCalendarMainTime;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarAuthService;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarMainService;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarMainTimeService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.sys.workflow.engine.WorkflowEngineContext;
import com.selnotix.kmss.sys.workflow.interfaces.AfterDoingWfNode;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowDiscard;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowRefuse;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfProcessSubService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.Runner;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * Spring delivers every application event to onApplicationEvent, which ignores any event whose
 * source is not a KmMeetingMain. ApplicationContextAware supplies the context that saveResources
 * uses to fetch its worker bean.
 */
public class KmMeetingMainServiceImp extends ExtendDataServiceImp implements
		IKmMeetingMainService,ApplicationListener,ApplicationContextAware {
	
	protected ISysOrgCoreService orgService;

	/**
	 * Set by Spring through setApplicationContext; saveResources is the only reader in this class.
	 */
	protected ApplicationContext applicationContext;

	private IKmMeetingMainFeedbackService kmMeetingMainFeedbackService;
	private IKmMeetingTemplateService kmMeetingTemplateService;
	private IKmMeetingMainExcuteService kmMeetingMainExcuteService;
	/**
	 * A separate meeting-service reference. getKmMeetingMain, addAttendMeeting and
	 * addunAttendMeeting load meetings through it rather than through this object's own
	 * findByPrimaryKey.
	 */
	private IKmMeetingMainService kmMeetingMainService;
	private ISysNotifyMainCoreService sysNotifyMainCoreService;
	
	/**
	 * Exposed through its getter and setter; no method in this class calls it.
	 */
	private IKmMeetingresInfoService kmResourceInfoService;
	/**
	 * Used by deleteMeetingresMain to find and delete the resource requests attached to a meeting.
	 */
	private IKmMeetingresMainService kmResourceMainService;
	

	/**
	 * Builds the model for a new-meeting request. Without an fdTemplateId parameter, or when the
	 * template is not found, it returns an empty meeting with no creator, department or flags set.
	 * Otherwise it fills the meeting from the template.
	 */
	protected IBaseModel initBizModelSetting(RequestContext request)
			throws Exception {
		KmMeetingMain kmMeetingMain = new KmMeetingMain();
		String fdTemplateId = request.getParameter("fdTemplateId");
		if (StringUtil.isNull(fdTemplateId)) {
			return kmMeetingMain;
		}
		KmMeetingTemplate template = (KmMeetingTemplate) kmMeetingTemplateService
				.findByPrimaryKey(fdTemplateId);
		if (template == null) {
			return kmMeetingMain;
		}
		// The department is taken from the current user's parent org element. It is set only when
		// a template was found.
		kmMeetingMain.setDocDept(UserUtil.getUser().getFdParent());

		String fdModelId = request.getParameter("fdModelId");
		String fdModelName = request.getParameter("fdModelName");
		// The link to another document is recorded only when both fdModelId and fdModelName are
		// present; a single parameter on its own is ignored.
		if (StringUtil.isNotNull(fdModelId) && StringUtil.isNotNull(fdModelName)) {
			kmMeetingMain.setFdModelId(fdModelId);
			kmMeetingMain.setFdModelName(fdModelName);
		}
		kmMeetingMain.setFdMeetingTemplate(template);
		kmMeetingMain.setDocCreator(UserUtil.getUser());
		kmMeetingMain.setDocSubject(template.getDocSubject());
		kmMeetingMain.setFdHoldPlace(template.getFdHoldPlace());
		kmMeetingMain.setFdOtherHoldPlace(template.getFdOtherHoldPlace());
		// Each list-valued template field is copied into a new ArrayList, so adding or removing
		// entries on the meeting does not change the template's own list object.
		kmMeetingMain.setFdResourceInfos(new ArrayList<KmMeetingresInfo>(template
				.getFdResourceInfos()));
		kmMeetingMain.setFdEmcee(template.getFdEmcee());
		kmMeetingMain.setFdOtherEmcee(template.getFdOtherEmcee());
		kmMeetingMain.setDocContent(template.getDocContent());
		kmMeetingMain.setFdHost(template.getFdHost());
		kmMeetingMain.setFdOtherHost(template.getFdOtherHost());
		kmMeetingMain.setFdKmMeetingMainAttendPerson(new ArrayList<SysOrgElement>(
				template.getFdTmpAttends()));
		kmMeetingMain.setFdOtherAttendPerson(template.getFdOtherAttendPerson());
		kmMeetingMain.setFdKmMeetingMainOtherReaders(new ArrayList<SysOrgElement>(
				template.getAuthOtherReaders()));
		kmMeetingMain.setFdSummaryInputPerson(template.getFdSummaryInputPerson());
		kmMeetingMain.setDocProperties(new ArrayList<>(template
				.getDocProperties()));
		kmMeetingMain.setDocPosts(new ArrayList<>(template.getDocPosts()));

		kmMeetingMain.setFdKmMeetingMainOtherReaders(new ArrayList<SysOrgElement>(
				template.getFdOtherReaders()));
		kmMeetingMain.setFdRemark(template.getFdRemark());
		// Every new meeting starts with the hurry-summary, summary, execute, change and
		// resource-continue flags set to false. Later code, such as the change branch of the
		// finish event, tests these flags.
		kmMeetingMain.setFdHurrySummary(false);
		kmMeetingMain.setFdSummaryFlag(false);
		kmMeetingMain.setFdExcuteFlag(false);
		kmMeetingMain.setFdChangeMeetingFlag(false);
		kmMeetingMain.setFdSourceContinue(false);
		return kmMeetingMain;
	}

	/**
	 * Passes the meeting's template to the dispatch core service under the "mainMeeting" key. This
	 * lets template-level settings initialise the form of a meeting created from that template.
	 */
	protected void initCoreServiceFormSetting(IExtendForm form,
			IBaseModel model, RequestContext request) throws Exception {

		KmMeetingMain kmMeetingMain = (KmMeetingMain) model;
		dispatchCoreService.initFormSetting(form, "mainMeeting",
				kmMeetingMain.getFdMeetingTemplate(), "mainMeeting", request);
	}

	public void setOrgService(ISysOrgCoreService orgService) {
		this.orgService = orgService;
	}
	

	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext=applicationContext;
	}

	private static final Log logger = LogFactory.getLog(KmMeetingMainServiceImp.class);
	/**
	 * Used by switchUserSaveResources to start a "meetingRes" sub-workflow for each resource
	 * request it saves.
	 */
	private ISysWfProcessSubService sysWfProcessSubService = null;
	public void setSysWfProcessSubService(
			ISysWfProcessSubService sysWfProcessSubService) {
		this.sysWfProcessSubService = sysWfProcessSubService;
	}
	
	/**
	 * Used by switchUserSaveResources to run resource creation with the meeting creator passed to
	 * switchUser.
	 */
	private IBackgroundAuthService backgroundAuthService;		
	public IBackgroundAuthService getBackgroundAuthService() {
		return backgroundAuthService;
	}
	public void setBackgroundAuthService(
			IBackgroundAuthService backgroundAuthService) {
		this.backgroundAuthService = backgroundAuthService;
	}
	public IKmMeetingresMainService getKmResourceMainService() {
		return kmResourceMainService;
	}
	public void setKmResourceMainService(
			IKmMeetingresMainService kmResourceMainService) {
		this.kmResourceMainService = kmResourceMainService;
	}
	public IKmMeetingresInfoService getKmResourceInfoService() {
		return kmResourceInfoService;
	}
	public void setKmResourceInfoService(
			IKmMeetingresInfoService kmResourceInfoService) {
		this.kmResourceInfoService = kmResourceInfoService;
	}
	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		return sysNotifyMainCoreService;
	}

	public void setSysNotifyMainCoreService(
			ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}

	public IKmMeetingMainService getKmMeetingMainService() {
		return kmMeetingMainService;
	}

	public void setKmMeetingMainService(IKmMeetingMainService kmMeetingMainService) {
		this.kmMeetingMainService = kmMeetingMainService;
	}

	public IKmMeetingMainExcuteService getKmMeetingMainExcuteService() {
		return kmMeetingMainExcuteService;
	}

	public void setKmMeetingMainExcuteService(
			IKmMeetingMainExcuteService kmMeetingMainExcuteService) {
		this.kmMeetingMainExcuteService = kmMeetingMainExcuteService;
	}

	public IKmMeetingMainFeedbackService getKmMeetingMainFeedbackService() {
		return kmMeetingMainFeedbackService;
	}

	public void setKmMeetingMainFeedbackService(
			IKmMeetingMainFeedbackService kmMeetingMainFeedbackService) {
		this.kmMeetingMainFeedbackService = kmMeetingMainFeedbackService;
	}

	public IKmMeetingTemplateService getKmMeetingTemplateService() {
		return kmMeetingTemplateService;
	}

	public void setKmMeetingTemplateService(
			IKmMeetingTemplateService kmMeetingTemplateService) {
		this.kmMeetingTemplateService = kmMeetingTemplateService;
	}
	
	/**
	 * Sets fdIsNeedSummaryFlag from the template before the superclass converts the rest of the
	 * model. A meeting without a template leaves the flag untouched. A template whose
	 * fdIsNeedSummary is null throws NullPointerException at toString.
	 */
	@Override
	public IExtendForm convertModelToForm(IExtendForm form, IBaseModel model, RequestContext context) throws Exception{
    	KmMeetingMainForm kmMeetingMainForm = (KmMeetingMainForm)form;
    	KmMeetingMain kmMeetingMain=(KmMeetingMain)model;
    	if(kmMeetingMain.getFdMeetingTemplate()!=null){
    		kmMeetingMainForm.setFdIsNeedSummaryFlag(kmMeetingMain.getFdMeetingTemplate().getFdIsNeedSummary().toString());
    	}
    	form = super.convertModelToForm(kmMeetingMainForm, model, context);
    	return form;
	}
	
	public KmMeetingTemplate getKmMeetingTemplateModel(String kmMeetingTemplateId) throws Exception{
		return (KmMeetingTemplate) kmMeetingTemplateService.findByPrimaryKey(kmMeetingTemplateId);
	}

	/**
	 * Records an attend feedback for the current user. When the synchronize type is "2" it also
	 * creates that user's calendar entry: createCalendar(m, "1") takes its else branch, the type
	 * is not "1", so the owner list is [current user] and exactly one entry is written.
	 */
	public void addAttendMeeting(String strId) throws Exception {
		kmMeetingMainFeedbackService.addAttend(strId);
		KmMeetingMain kmMeetingMain = (KmMeetingMain) kmMeetingMainService.findByPrimaryKey(strId);
		KmMeetingresConfig kmMeetingresConfig = new KmMeetingresConfig();
		if ("2".equals(kmMeetingresConfig.getSynchronizeType())) {
			createCalendar(kmMeetingMain, "1");
		}
		// With fdNotifyflag "0", the user's pending to-dos on this meeting are removed under five
		// keys. AttendMeetingKey is removed only when the user is among the expanded attendees;
		// the other four keys are removed unconditionally.
		if ("0".equals(kmMeetingMain.getFdNotifyflag())) {
			// expandToPerson turns the attendee org elements into person elements, so contains can
			// compare them against the single current user.
			List list = orgService.expandToPerson(kmMeetingMain.getFdKmMeetingMainAttendPerson());
			if (list.contains(UserUtil.getUser())) {
				sysNotifyMainCoreService.getTodoProvider().removePerson(
						kmMeetingMain, "AttendMeetingKey", UserUtil.getUser());
			}
			sysNotifyMainCoreService.getTodoProvider().removePerson(
					kmMeetingMain, "transmitKey", UserUtil.getUser());
			sysNotifyMainCoreService.getTodoProvider().removePerson(
					kmMeetingMain, "copyPersonKey", UserUtil.getUser());
			sysNotifyMainCoreService.getTodoProvider().removePerson(
					kmMeetingMain, "changeMeetingKey", UserUtil.getUser());
			sysNotifyMainCoreService.getTodoProvider().removePerson(
					kmMeetingMain, "hastenMeetingKey", UserUtil.getUser());			
		}
	}

	/**
	 * Mirror of addAttendMeeting for a refusal, with the reason stored through the feedback
	 * service. With synchronize type "2", deleteCalendar(m, "2") removes only the entries owned by
	 * the current user, leaving other attendees' entries intact.
	 */
	public void addunAttendMeeting(String strId, String reason) throws Exception {
		kmMeetingMainFeedbackService.addUnAttend(strId, reason);
		KmMeetingMain kmMeetingMain = (KmMeetingMain) kmMeetingMainService.findByPrimaryKey(strId);
		KmMeetingresConfig kmMeetingresConfig = new KmMeetingresConfig();
		if ("2".equals(kmMeetingresConfig.getSynchronizeType())) {
			deleteCalendar(kmMeetingMain, "2");
		}

		if ("0".equals(kmMeetingMain.getFdNotifyflag())) {
			List list = orgService.expandToPerson(kmMeetingMain.getFdKmMeetingMainAttendPerson());
			if (list.contains(UserUtil.getUser())) {
				sysNotifyMainCoreService.getTodoProvider().removePerson(
						kmMeetingMain, "AttendMeetingKey", UserUtil.getUser());
			}
			sysNotifyMainCoreService.getTodoProvider().removePerson(
					kmMeetingMain, "transmitKey", UserUtil.getUser());
			sysNotifyMainCoreService.getTodoProvider().removePerson(
					kmMeetingMain, "copyPersonKey", UserUtil.getUser());
			sysNotifyMainCoreService.getTodoProvider().removePerson(
					kmMeetingMain, "changeMeetingKey", UserUtil.getUser());
			sysNotifyMainCoreService.getTodoProvider().removePerson(
					kmMeetingMain, "hastenMeetingKey", UserUtil.getUser());			
		}
	}

	/**
	 * Cancels a meeting in this order: clear its calendar entries, build the red cancellation
	 * text, set status "41" and persist, delete resource requests, write an execute record
	 * carrying the same text, and finally, only when people were chosen on the form, remove to-dos
	 * and send the cancel notice.
	 */
	public void updateCancelMeeting(String fdId,
			KmMeetingMainCancelMeetingForm cancelMeetingForm, RequestContext request)
			throws Exception {
		KmMeetingMain kmMeetingMain = (KmMeetingMain) findByPrimaryKey(fdId);
		
		deleteCalendar(kmMeetingMain, "1");
		
		// The text is the current user's name, a resource phrase, the current date-time in the
		// request locale, another phrase and the reason. Only the reason is XML-escaped, so markup
		// typed by the user cannot break out of the font element.
		String fdCancelMeeting =new StringBuilder("<font color=red>")
				.append(UserUtil.getUser().getFdName())
				.append(ResourceUtil.getString("kmMeetingMain.cancelMeeting.content1", "km-meeting", request.getLocale()))
				.append(DateUtil.convertDateToString(new Date(),"datetime", request.getLocale()))
				.append(ResourceUtil.getString("kmMeetingMain.cancelMeeting.content2", "km-meeting", request.getLocale()))
				.append(StringUtil.XMLEscape(cancelMeetingForm.getFdCancelMeetingReason())).append("!</font>").toString();
		kmMeetingMain.setFdCancelMeeting(fdCancelMeeting);
		kmMeetingMain.setDocStatus("41");
		// The status and text are saved through the base DAO before the related records are
		// removed.
		this.getBaseDao().update(kmMeetingMain);

		//取消会议时删除资源申请
		deleteMeetingresMain(kmMeetingMain);
		
		deleteCalendar(kmMeetingMain, "1");

		// The execute record copies subject, emcee, host, hold date, time and place from the
		// meeting and is created by the current user with status "30". The cancellation text
		// becomes its content.
		KmMeetingMainExcute kmMeetingMainExcute = new KmMeetingMainExcute();
		kmMeetingMainExcute.setDocSubject(kmMeetingMain.getDocSubject());
		kmMeetingMainExcute.setDocCreator(UserUtil.getUser());
		kmMeetingMainExcute.setDocCreateTime(new Date());
		kmMeetingMainExcute.setDocStatus("30");
		kmMeetingMainExcute.setFdEmcee(kmMeetingMain.getFdEmcee());
		kmMeetingMainExcute.setFdOtherEmcee(kmMeetingMain.getFdOtherEmcee());
		kmMeetingMainExcute.setFdHost(kmMeetingMain.getFdHost());
		kmMeetingMainExcute.setFdOtherHost(kmMeetingMain.getFdOtherHost());
		kmMeetingMainExcute.setFdHoldDate(kmMeetingMain.getFdHoldDate());
		kmMeetingMainExcute.setFdHoldTime(kmMeetingMain.getFdHoldTime());
		kmMeetingMainExcute.setFdHoldPlace(kmMeetingMain.getFdHoldPlace());
		kmMeetingMainExcute.setFdOtherHoldPlace(kmMeetingMain.getFdOtherHoldPlace());
		kmMeetingMainExcute.setDocContent(fdCancelMeeting);
		kmMeetingMainExcute.setFdMeetingMain(kmMeetingMain);
		kmMeetingMainExcute.setFdMeetingTemplate(kmMeetingMain.getFdMeetingTemplate());
		kmMeetingMainExcuteService.add(kmMeetingMainExcute);

		// An empty person-id field skips both delNotifyForCancelMeeting and the notice, so
		// existing to-dos stay in place.
		if(StringUtil.isNotNull(cancelMeetingForm.getFdCancelMeetingPersonIds())){
		    
		    delNotifyForCancelMeeting(kmMeetingMain);
		    sendCancelMeetingNotify(cancelMeetingForm,kmMeetingMain);
		    
		}
	}
	
	/**
	 * Sends the cancel notice under key "cancelMeetingKey" with the notify type chosen on the
	 * form. Targets are resolved from the form's person ids through the DAO.
	 */
	private void sendCancelMeetingNotify(KmMeetingMainCancelMeetingForm cancelMeetingForm, KmMeetingMain kmMeetingMain) throws Exception {
		NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-meeting:kmMeetingMain.cancelMeeting.notify");
		notifyContext.setKey("cancelMeetingKey");
		notifyContext.setFlag(2);
		notifyContext.setNotifyType(cancelMeetingForm.getFdNotifyType());

		List targets = new ArrayList();
		List personList = new ArrayList();
		if (StringUtil.isNotNull(cancelMeetingForm.getFdCancelMeetingPersonIds())) {
			// The form separates ids with ";" while getPersons receives them comma-separated. For
			// example, "a;b" becomes "a,b".
			personList = ((IKmMeetingMainDao)getBaseDao())
					.getPersons(cancelMeetingForm.getFdCancelMeetingPersonIds().replace(";", ","));
		}
		targets.addAll(personList);
		notifyContext.setNotifyTarget(targets);
		// The meeting subject travels to send under the fdNotifyTitle key alongside the context.
		HashMap hashMap = new HashMap();
		hashMap.put("km-meeting:kmMeetingMain.fdNotifyTitle", kmMeetingMain.getDocSubject());
		sysNotifyMainCoreService.send(kmMeetingMain, notifyContext, hashMap);
	}

	public KmMeetingMain getKmMeetingMain(String fdId) throws Exception {
		return (KmMeetingMain) kmMeetingMainService.findByPrimaryKey(fdId);
	}

	public List getAttendMeetingPerson(String meetingId) throws Exception {
		return kmMeetingMainFeedbackService.getAttendPerson(meetingId);
	}

	public List getNoAttendMeetingPerson(String meetingId) throws Exception {
		return kmMeetingMainFeedbackService.getNoAttendPerson(meetingId);
	}

	public List getMeetingRevertByMeetingId(String meetingId, String operateType)
			throws Exception {
		return kmMeetingMainFeedbackService.getFeedbackByOperateType(meetingId, operateType);
	}

	/**
	 * Returns "ids|names", with every id and name followed by ";". Attendees come first, in list
	 * order and without a duplicate check. Emcee, host and summary writer are appended only when
	 * their id is not already in the id buffer. Example: attendees A and B, emcee A, host C gives
	 * "A;B;C;|nameA;nameB;nameC;".
	 */
	public String getMeetingPerson(String fdId) throws Exception {
		StringBuffer Ids = new StringBuffer();
		StringBuffer Names = new StringBuffer();
		KmMeetingMain kmMeetingMain = (KmMeetingMain) findByPrimaryKey(fdId);
		List list = kmMeetingMain.getFdKmMeetingMainAttendPerson();
		// A null attendee list skips the loop, so the result may hold only the role holders, or be
		// just "|" when none are set.
		if (list != null) { // 候选人中包含出席人员
			for (int i = 0; i < list.size(); i++) {
				Ids.append(((SysOrgElement) list.get(i)).getFdId().toString());
				Ids.append(";");
				Names.append(((SysOrgElement) list.get(i)).getFdName());
				Names.append(";");
			}
		}
		// 会议活动主持人
		if (kmMeetingMain.getFdEmcee() != null) {
			String tmpEmceeId = kmMeetingMain.getFdEmcee().getFdId().toString();
			String tmpEmceeName = kmMeetingMain.getFdEmcee().getFdName();
			if (Ids.indexOf(tmpEmceeId) == -1) {
				Ids.append(tmpEmceeId).append(";");
				Names.append(tmpEmceeName).append(";");
			}
		}
		// 会议组织人
		if (kmMeetingMain.getFdHost() != null) {
			String tmpHostId = kmMeetingMain.getFdHost().getFdId().toString();
			String tmpHostName = kmMeetingMain.getFdHost().getFdName();
			if (Ids.indexOf(tmpHostId) == -1) {
				Ids.append(tmpHostId).append(";");
				Names.append(tmpHostName).append(";");
			}
		}
		// 会议纪要拟制人
		if (kmMeetingMain.getFdSummaryInputPerson() != null) {
			String summaryInputPersonId = kmMeetingMain
					.getFdSummaryInputPerson().getFdId().toString();
			String summaryInputPersonName = kmMeetingMain
					.getFdSummaryInputPerson().getFdName();
			if (Ids.indexOf(summaryInputPersonId) == -1) {
				Ids.append(summaryInputPersonId).append(";");
				Names.append(summaryInputPersonName).append(";");
			}
		}
		return Ids.append("|").append(Names).toString();
	}

	/**
	 * Resolves the form's ";"-separated ids to persons. The hasten notice is sent only when at
	 * least one person resolves; empty ids leave the list empty and nothing is sent.
	 */
	public void saveHastenMeeting(String fdId,
			KmMeetingMainHastenMeetingForm kmMeetingMainHastenMeetingForm)
			throws Exception {
		List hastenPersonList = new ArrayList();
		KmMeetingMain kmMeetingMain = (KmMeetingMain) findByPrimaryKey(fdId);
		if (StringUtil.isNotNull(kmMeetingMainHastenMeetingForm.getFdHastenMeetingPersonIds())) {
			hastenPersonList = ((IKmMeetingMainDao)getBaseDao())
					.getPersons(kmMeetingMainHastenMeetingForm.getFdHastenMeetingPersonIds().replace(";",","));
		}
		if (hastenPersonList.size() > 0) {
			sendhastenNotifyType(kmMeetingMainHastenMeetingForm, kmMeetingMain,
					hastenPersonList,"");
		}
	}

	/**
	 * Sends under "hastenMeetingKey". addAttendMeeting and addunAttendMeeting remove this key for
	 * a user once they reply, and releaseExpiredMeeting clears it for everyone.
	 */
	private void sendhastenNotifyType(
			KmMeetingMainHastenMeetingForm kmMeetingMainHastenMeetingForm,
			KmMeetingMain kmMeetingMain, List personList, String content)
			throws Exception {
		NotifyContext notifyContext = sysNotifyMainCoreService
				.getContext("km-meeting:kmMeeting.meeting.hasten.notify");
		notifyContext.setKey("hastenMeetingKey");
		notifyContext.setFlag(2);
		notifyContext.setNotifyType(kmMeetingMainHastenMeetingForm
				.getFdNotifyType());

		List targets = new ArrayList();
		targets.addAll(personList);
		notifyContext.setNotifyTarget(targets);
		HashMap hashMap = new HashMap();
		hashMap
				.put("km-meeting:kmMeetingMain.fdNotifyTitle", kmMeetingMain.getDocSubject());
		sysNotifyMainCoreService.send(kmMeetingMain, notifyContext, hashMap);
	}
	
	/**
	 * Fetches the kmMeetingSaveResourceService bean, hands it the meeting id and runs it on a new
	 * thread named "saveResources_Thread". The method returns at once, without waiting for the
	 * thread or seeing its exceptions.
	 */
	public void saveResources(KmMeetingMain kmMeetingMain) throws Exception{
		IKmMeetingSaveResourceService kmMeetingSaveResourceService =(IKmMeetingSaveResourceService) applicationContext.getBean("kmMeetingSaveResourceService");
		kmMeetingSaveResourceService.setFdMeetingId(kmMeetingMain.getFdId());		 
		Thread thread = new Thread(kmMeetingSaveResourceService,"saveResources_Thread");
	    thread.start();  
	}
	
	/**
	 * Hands the meeting to backgroundAuthService.switchUser together with the creator and a
	 * Runner. Inside the Runner, UserUtil.getUser() supplies the proposer, department and phone of
	 * each request, so these come from whichever user switchUser makes current.
	 */
	public void switchUserSaveResources(final KmMeetingMain kmMeetingMain) throws Exception{
		backgroundAuthService.switchUser(kmMeetingMain.getDocCreator(),
				new Runner(){
					public Object run(Object parameter)throws Exception{
						KmMeetingMain kmMeetingMain = (KmMeetingMain)parameter;
						// One request is made for the hold place when set, then one for each entry
						// of fdResourceInfos. A meeting with a hold place and two extra resources
						// yields three requests and three sub-workflows.
						if(kmMeetingMain.getFdHoldPlace()!=null){
							KmMeetingresMain kmMeetingresMain = new KmMeetingresMain();
							kmMeetingresMain.setKmMeetingMain(kmMeetingMain);
							// The subject joins a resource title, the resource's category name and
							// the resource name. The borrow reason joins a second title with the
							// meeting subject.
							kmMeetingresMain.setDocSubject(ResourceUtil.getString("kmMeetingMain.resource.title1", "km-meeting", null)+
									"－"+kmMeetingMain.getFdHoldPlace().getDocCategory().getFdName()+"/"+kmMeetingMain.getFdHoldPlace().getFdName());
							kmMeetingresMain.setFdProposer(UserUtil.getUser());
							kmMeetingresMain.setDocDept(UserUtil.getUser().getFdParent());
							kmMeetingresMain.setFdCreatorTelphone(UserUtil.getUser().getFdMobileNo());
							kmMeetingresMain.setDocStatus("20");
							// The request's start and finish dates and times are copied straight
							// from the meeting, so the booking covers exactly the meeting's time
							// span.
							kmMeetingresMain.setFdStartDate(kmMeetingMain.getFdHoldDate());
							kmMeetingresMain.setFdStartTime(kmMeetingMain.getFdHoldTime());
							kmMeetingresMain.setFdFinishDate(kmMeetingMain.getFdFinishDate());
							kmMeetingresMain.setFdFinishTime(kmMeetingMain.getFdFinishTime());
							kmMeetingresMain.setFdResourceContinue(kmMeetingMain.getFdSourceContinue());
							kmMeetingresMain.setFdResourceInfo(kmMeetingMain.getFdHoldPlace());
							kmMeetingresMain.setFdBorrowReason(ResourceUtil.getString("kmMeetingMain.resource.title2", "km-meeting", null)+kmMeetingMain.getDocSubject());
							kmMeetingresMain.setFdNotifyType(ResourceUtil.getKmssConfigString("kmss.notify.type.default"));
							kmMeetingresMain.setAuthArea(kmMeetingMain.getAuthArea());
							// The request is stored first. The sub-workflow is then initialised
							// with the booked resource as its template source under key
							// "meetingRes" and advanced by doAction.
							saveModel(kmMeetingresMain);
							WorkflowEngineContext subContext = sysWfProcessSubService.init(kmMeetingresMain, "meetingRes", kmMeetingMain.getFdHoldPlace(), "meetingRes");
							sysWfProcessSubService.doAction(subContext, kmMeetingresMain);
						}
						// The same steps as the hold-place block are repeated per resource; a null
						// list creates nothing further.
						if(kmMeetingMain.getFdResourceInfos()!=null){
							List resList = kmMeetingMain.getFdResourceInfos();
							for(int i=0;i<resList.size();i++){
								KmMeetingresMain kmMeetingresMain = new KmMeetingresMain();
								kmMeetingresMain.setKmMeetingMain(kmMeetingMain);
								kmMeetingresMain.setDocSubject(ResourceUtil.getString("kmMeetingMain.resource.title1", "km-meeting", null)+
										"-"+((KmMeetingresInfo)resList.get(i)).getDocCategory().getFdName()+"/"+((KmMeetingresInfo)resList.get(i)).getFdName());
								kmMeetingresMain.setFdProposer(UserUtil.getUser());
								kmMeetingresMain.setDocDept(UserUtil.getUser().getFdParent());
								kmMeetingresMain.setFdCreatorTelphone(UserUtil.getUser().getFdMobileNo());
								kmMeetingresMain.setDocStatus("20");
								kmMeetingresMain.setFdStartDate(kmMeetingMain.getFdHoldDate());
								kmMeetingresMain.setFdStartTime(kmMeetingMain.getFdHoldTime());
								kmMeetingresMain.setFdFinishDate(kmMeetingMain.getFdFinishDate());
								kmMeetingresMain.setFdFinishTime(kmMeetingMain.getFdFinishTime());
								kmMeetingresMain.setFdResourceContinue(kmMeetingMain.getFdSourceContinue());
								kmMeetingresMain.setFdResourceInfo((KmMeetingresInfo)resList.get(i));
								kmMeetingresMain.setFdBorrowReason(ResourceUtil.getString("kmMeetingMain.resource.title2", "km-meeting", null)+kmMeetingMain.getDocSubject());
								kmMeetingresMain.setFdNotifyType(ResourceUtil.getKmssConfigString("kmss.notify.type.default"));
								kmMeetingresMain.setAuthArea(kmMeetingMain.getAuthArea());
								saveModel(kmMeetingresMain);
								WorkflowEngineContext subContext = sysWfProcessSubService.init(kmMeetingresMain, "meetingRes", (KmMeetingresInfo)resList.get(i), "meetingRes");
								sysWfProcessSubService.doAction(subContext, kmMeetingresMain);
							}
						}
						return null;
					}
				}, kmMeetingMain);		
	}
	
	/**
	 * Adds the model through the kmMeetingresMainDao bean looked up by name, not through
	 * kmResourceMainService.
	 */
	private void saveModel(IBaseModel kmResourceMainForm) throws Exception{
		((IKmMeetingresMainDao)SpringBeanUtil.getBean("kmMeetingresMainDao")).add(kmResourceMainForm);
	}

	/**
	 * Stores a feedback of operate type "05" with the given reason, created by the current user
	 * now. It is passed to the feedback service's update rather than add.
	 */
	public void updateFeedbackMeeting(String fdId, String reason)
			throws Exception {
		KmMeetingMain kmMeetingMain = (KmMeetingMain) findByPrimaryKey(fdId);
		KmMeetingMainFeedback kmMeetingMainFeedback = new KmMeetingMainFeedback();
		kmMeetingMainFeedback.setFdMeetingMain(kmMeetingMain);
		kmMeetingMainFeedback.setFdOperateType("05");
		kmMeetingMainFeedback.setFdReason(reason);
		kmMeetingMainFeedback.setDocCreateTime(new Date());
		kmMeetingMainFeedback.setDocCreator(UserUtil.getUser());
		kmMeetingMainFeedbackService.update(kmMeetingMainFeedback);
	}

	public int checkAttendPerson(String fdMeetingId, String userId)
			throws Exception {

		return kmMeetingMainFeedbackService.checkAttendPerson(fdMeetingId,
				userId);
	}


		/**
		 * Events are dispatched by type: node operations can drop resource requests, a finished
		 * flow publishes the meeting, and a refused or discarded flow drops resource requests.
		 */
		public void onApplicationEvent(ApplicationEvent event) {
			if(event == null)
				return;
	        Object obj = event.getSource();
			if(!(obj instanceof KmMeetingMain))
				return;
			
	        if(event instanceof AfterDoingWfNode){
	        	AfterDoingWfNode afterDoing = (AfterDoingWfNode)event;
	            // Only these three operation codes remove the generated resource requests; any
	            // other node operation leaves them.
	            if(afterDoing.getOprType()==203 || afterDoing.getOprType()==204 || afterDoing.getOprType()==303){
	            	//移除生成的会议资源申请
	            	KmMeetingMain kmMeetingMain = (KmMeetingMain)obj;
	            	deleteMeetingresMain(kmMeetingMain);
	            }
	        }	
	        else if(event instanceof Event_SysFlowFinish){
	        	// The publish time is set before the branch and saved by the update at the end of
	        	// the try block.
	        	KmMeetingMain kmMeetingMain = (KmMeetingMain)obj;
				kmMeetingMain.setDocPublishTime(new Date());
				try{
					KmMeetingresConfig kmMeetingresConfig = new KmMeetingresConfig();
					// 变更后工作流正常审批结束日程信息为变更后信息
					if(kmMeetingMain.getFdChangeMeetingFlag()){
						sendMeetingChangeNotify(kmMeetingMain);

						if ("1".equals(kmMeetingresConfig.getSynchronizeType())) {
							deleteCalendar(kmMeetingMain, "1");
							createCalendar(kmMeetingMain, "1");
							createCalendar(kmMeetingMain, "2");
						} else if ("2".equals(kmMeetingresConfig
								.getSynchronizeType())) {
							// Every calendar entry linked to the meeting receives the new subject,
							// dates, times and place. Each of its time rows receives the new dates
							// and times plus the entry's progress, and the entry's auth lists are
							// rebuilt from its owner's settings.
							HQLInfo hqlInfo1 = new HQLInfo();
							hqlInfo1.setWhereBlock(" sysCalendarMain.fdModelId='"+ kmMeetingMain.getFdId()+ "' ");
							ISysCalendarMainService sysCalendarMainService = (ISysCalendarMainService) SpringBeanUtil.getBean("sysCalendarMainService");
							List sysCalendarMainlist = sysCalendarMainService.findList(hqlInfo1);
							for(int i=0;i<sysCalendarMainlist.size();i++){
								SysCalendarMain sysCalendarMain = (SysCalendarMain) sysCalendarMainlist.get(i);
								sysCalendarMain.setDocSubject(kmMeetingMain.getDocSubject());
								sysCalendarMain.setFdStartDate(kmMeetingMain.getFdHoldDate());
								sysCalendarMain.setFdStartTime(kmMeetingMain.getFdHoldTime());
								sysCalendarMain.setFdFinishDate(kmMeetingMain.getFdFinishDate());
								sysCalendarMain.setFdFinishTime(kmMeetingMain.getFdFinishTime());
								// A booked hold place supplies its resource name; otherwise the
								// free-text other place is used.
								String fdPlace = kmMeetingMain.getFdHoldPlace()!=null?kmMeetingMain.getFdHoldPlace().getFdName():kmMeetingMain.getFdOtherHoldPlace();
								sysCalendarMain.setFdPlace(fdPlace);
								HQLInfo hqlInfo2 = new HQLInfo();
								hqlInfo2.setWhereBlock(" sysCalendarMainTime.sysCalendarMain.fdId='"+ sysCalendarMain.getFdId()+ "' ");
								ISysCalendarMainTimeService sysCalendarMainTimeService = (ISysCalendarMainTimeService) SpringBeanUtil.getBean("sysCalendarMainTimeService");
								List sysCalendarMainTimelist = sysCalendarMainTimeService.findList(hqlInfo2);
								for(int n=0;n<sysCalendarMainTimelist.size();n++){
									SysCalendarMainTime sysCalendarMainTime = (SysCalendarMainTime) sysCalendarMainTimelist.get(n);
									sysCalendarMainTime.setFdFinishDate(kmMeetingMain.getFdFinishDate());
									sysCalendarMainTime.setFdFinishTime(kmMeetingMain.getFdFinishTime());
									sysCalendarMainTime.setFdProgress(sysCalendarMain.getFdProgress());
									sysCalendarMainTime.setFdStartDate(kmMeetingMain.getFdHoldDate());
									sysCalendarMainTime.setFdStartTime(kmMeetingMain.getFdHoldTime());
								}
								List editorList = null;
								List aeditorList = null;
								List readerList = null;
								List areaderList = null;
								HashMap relMap = getOperateOrgElementListByCalendarAuth(sysCalendarMain.getFdBelongPerson());
								if(relMap!=null){
									editorList = (List)relMap.get("editor");
									aeditorList = (List)relMap.get("aeditor");
									readerList = (List)relMap.get("reader");
									areaderList = (List)relMap.get("areader");
								}
								sysCalendarMain.setAuthEditors(editorList);
								sysCalendarMain.setAuthAllEditors(aeditorList);
								sysCalendarMain.setAuthReaders(readerList);
								sysCalendarMain.setAuthAllReaders(areaderList);

								sysCalendarMainService.update(sysCalendarMain);
							}
						}

					}
					else{
						if (kmMeetingMain.getFdHoldPlace() == null) {	
							kmMeetingMain.getFdResourceInfos().size();
						}
						
							// Roles are notified first, then calendars follow the synchronize
							// type. Type "1" gives entries to the expanded attendees and to the
							// role holders. Type "2" gives entries only to the role holders;
							// attendees get theirs later, when addAttendMeeting records their
							// attendance.
							sendEmceeNotify(kmMeetingMain);
							sendSummaryInputPersonNotify(kmMeetingMain);
							sendAttendPersonNotify(kmMeetingMain);
							sendCopyToPersonNotify(kmMeetingMain);
					
							if ("1".equals(kmMeetingresConfig.getSynchronizeType())) {
								createCalendar(kmMeetingMain, "1");
								createCalendar(kmMeetingMain, "2");
							} else if ("2".equals(kmMeetingresConfig
									.getSynchronizeType())) {
								createCalendar(kmMeetingMain, "2");
							}
					}
					
					getBaseDao().update(kmMeetingMain);
				}catch(Exception e)
				{
					logger.error(e);
					throw new KmssRuntimeException (e);
				}
		    } else if (event instanceof Event_SysFlowRefuse||event instanceof Event_SysFlowDiscard) {
				KmMeetingMain kmMeetingMain = (KmMeetingMain) obj;
				deleteMeetingresMain(kmMeetingMain);
		    }
		}
	
	/**
	 * Builds the single time row for a calendar entry. It mirrors the entry's start, finish and
	 * progress and points back to the entry.
	 */
	private SysCalendarMainTime getSysCalendarMainTime(SysCalendarMain sysCalendarMain){
		SysCalendarMainTime sysCalendarMainTime = new SysCalendarMainTime();
		sysCalendarMainTime.setSysCalendarMain(sysCalendarMain);
		sysCalendarMainTime.setFdFinishDate(sysCalendarMain.getFdFinishDate());
		sysCalendarMainTime.setFdFinishTime(sysCalendarMain.getFdFinishTime());
		sysCalendarMainTime.setFdProgress(sysCalendarMain.getFdProgress());
		sysCalendarMainTime.setFdStartDate(sysCalendarMain.getFdStartDate());
		sysCalendarMainTime.setFdStartTime(sysCalendarMain.getFdStartTime());
		
		return sysCalendarMainTime;
	}
	
	//移除候选人中重复人员
	private List getAllAttendPersons(KmMeetingMain kmMeetingMain) throws Exception{
		// Expands attendee org elements to persons, then removes the emcee, host and summary
		// writer. Those three receive their entries from createCalendar(m, "2"), so this keeps
		// them from being given a second entry. An empty attendee list returns an empty list.
		List relList = new ArrayList();
		List attendSysOrgElement = kmMeetingMain.getFdKmMeetingMainAttendPerson();
		

		if(attendSysOrgElement.size()>0){
			List persons = new ArrayList();
			// This local bean lookup shadows the injected orgService field within this method.
			ISysOrgCoreService orgService = (ISysOrgCoreService)SpringBeanUtil.getBean("sysOrgCoreService");
			persons = orgService.expandToPerson(attendSysOrgElement);
			
			if(persons.contains(kmMeetingMain.getFdEmcee())){
				persons.remove(kmMeetingMain.getFdEmcee());
			}
			if(persons.contains(kmMeetingMain.getFdHost())){
				persons.remove(kmMeetingMain.getFdHost());
			}
			if(persons.contains(kmMeetingMain.getFdSummaryInputPerson())){
				persons.remove(kmMeetingMain.getFdSummaryInputPerson());
			}
			
			relList.addAll(persons);
		}
		
		return relList;
	}
	
	/**
	 * 新建日程
	 * @param kmMeetingMain
	 * @param flag(1:会议参加人 2：会议组织人、主持人和纪要拟制人) 
	 * @throws Exception
	 */
	public void createCalendar(KmMeetingMain kmMeetingMain,String flag) throws Exception {
		// Chooses the entry owners. Flag "2" takes the host, the emcee unless equal to the host,
		// and the summary writer unless equal to either. For example, host H, emcee H and writer W
		// give [H, W]. Any other flag takes every expanded attendee when the synchronize type is
		// "1", otherwise only the current user.
		List attendPersons = new ArrayList();
		
		
		
		if ("2".equals(flag)) {
			if (kmMeetingMain.getFdHost() != null) {
				attendPersons.add(kmMeetingMain.getFdHost());
			}
			if (kmMeetingMain.getFdEmcee() != null && !kmMeetingMain.getFdEmcee().equals(kmMeetingMain.getFdHost())) {
				attendPersons.add(kmMeetingMain.getFdEmcee());
			}
			if (kmMeetingMain.getFdSummaryInputPerson() != null 
					&& !kmMeetingMain.getFdSummaryInputPerson().equals(kmMeetingMain.getFdEmcee())
					&& !kmMeetingMain.getFdSummaryInputPerson().equals(kmMeetingMain.getFdHost())) {
				attendPersons.add(kmMeetingMain.getFdSummaryInputPerson());
			}
		} else {
			KmMeetingresConfig kmMeetingresConfig = new KmMeetingresConfig();
		    if("1".equals(kmMeetingresConfig.getSynchronizeType()))
		    {
		    	attendPersons = getAllAttendPersons(kmMeetingMain);
		    }else
		    {
				attendPersons.add(UserUtil.getUser());
		    }
		}
		
		// With no owners chosen, nothing is written.
		if (attendPersons.size() > 0) {
			String docSubject = kmMeetingMain.getDocSubject();
			Date fdStartDate = kmMeetingMain.getFdHoldDate();
			Date fdStartTime = kmMeetingMain.getFdHoldTime();
			Date fdFinishDate = kmMeetingMain.getFdFinishDate();
			Date fdFinishTime = kmMeetingMain.getFdFinishTime();
		
			// The finish and start dates receive the hour, minute and second of their time fields,
			// so the comparisons below work on full moments. For example, a finish date at
			// midnight with finish time 17:30:00 becomes that day at 17:30:00.
			fdFinishDate.setHours(fdFinishTime.getHours());
			fdFinishDate.setMinutes(fdFinishTime.getMinutes());
			fdFinishDate.setSeconds(fdFinishTime.getSeconds());
			
			fdStartDate.setHours(fdStartTime.getHours());
			fdStartDate.setMinutes(fdStartTime.getMinutes());
			fdStartDate.setSeconds(fdStartTime.getSeconds());
			
			String fdPlace = kmMeetingMain.getFdHoldPlace()!=null?kmMeetingMain.getFdHoldPlace().getFdName():kmMeetingMain.getFdOtherHoldPlace();
			String fdProgress = "";
			// Formatting and re-parsing today's date yields today at midnight. A meeting that
			// finished yesterday is before it and gets "32". One that started yesterday and
			// finishes tomorrow falls to the else branch and gets "31".
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String currDateStr = sdf.format(new Date());
			Date currDate = sdf.parse(currDateStr);
			if(fdFinishDate.before(currDate)){
				fdProgress = "32";//已结束
			}else if(fdStartDate.after(currDate)){
				fdProgress = "20";//未开始
			}else{
				fdProgress = "31";//进行中
			}
			Boolean fdPrivate = false;//日志公开
			String fdBusyDegree = "1";//繁忙程度空闲
			Boolean fdStartTask = false;//是否短信提醒
			
			// Each owner gets a separate entry with the same subject, times, place and progress,
			// but with their own time row and auth lists.
			for(int i=0;i<attendPersons.size();i++){
				SysOrgElement fdBelongPerson = (SysOrgElement) attendPersons.get(i);
				SysCalendarMain sysCalendarMain = new SysCalendarMain();
				sysCalendarMain.setDocSubject(docSubject);//日志主题
				sysCalendarMain.setFdBelongPerson(fdBelongPerson);//日志所有者
				sysCalendarMain.setSysCalendarType(null);//日志类别
				sysCalendarMain.setFdStartDate(fdStartDate);//开始日期
				sysCalendarMain.setFdStartTime(fdStartTime);//开始时间
				sysCalendarMain.setFdFinishDate(fdFinishDate);//结束日期
				sysCalendarMain.setFdFinishTime(fdFinishTime);//结束时间
				sysCalendarMain.setFdPlace(fdPlace);//地点
				sysCalendarMain.setFdProgress(fdProgress);//进展状态
				sysCalendarMain.setFdPrivate(fdPrivate);//日志公开
				sysCalendarMain.setFdBusyDegree(fdBusyDegree);//繁忙程度空闲
				sysCalendarMain.setFdStartTask(fdStartTask);//是否短信提醒
				sysCalendarMain.setFdIsFire(false);//是否重要任务
				sysCalendarMain.setDocCreator(UserUtil.getUser());//文档创建者
				
				SysCalendarMainTime sysCalendarMainTime = getSysCalendarMainTime(sysCalendarMain);
				List mainTimeList = new ArrayList();
				mainTimeList.add(sysCalendarMainTime);
				sysCalendarMain.setSysCalendarMainTimeList(mainTimeList);
			
				List editorList = null;
				List aeditorList = null;
				List readerList = null;
				List areaderList = null;
				HashMap relMap = getOperateOrgElementListByCalendarAuth(fdBelongPerson);
				if(relMap!=null){
					editorList = (List)relMap.get("editor");
					aeditorList = (List)relMap.get("aeditor");
					readerList = (List)relMap.get("reader");
					areaderList = (List)relMap.get("areader");
				}
				sysCalendarMain.setAuthEditors(editorList);
				sysCalendarMain.setAuthAllEditors(aeditorList);
				sysCalendarMain.setAuthReaders(readerList);
				sysCalendarMain.setAuthAllReaders(areaderList);
				
				// The model class name and meeting fdId are the link that deleteCalendar and the
				// change branch of onApplicationEvent query by.
				sysCalendarMain.setFdModelName(ModelUtil.getModelClassName(kmMeetingMain));
				sysCalendarMain.setFdModelId(kmMeetingMain.getFdId());
				
				((ISysCalendarMainService)(SpringBeanUtil.getBean("sysCalendarMainService"))).add(sysCalendarMain);
			}
		}
	}
	
	/**
	 * Builds four auth lists for an owner's entry from the first SysCalendarAuth created by that
	 * owner. The owner is added to its editors and readers when missing, and "editor"/"aeditor"
	 * and "reader"/"areader" receive the same members. The map is never null, and the owner always
	 * ends up in all four lists.
	 */
	private HashMap getOperateOrgElementListByCalendarAuth(SysOrgElement fdBelongPerson) throws Exception{
		HashMap relMap = new HashMap();
		//编辑者权限
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" sysCalendarAuth.docCreator.fdId='"+ fdBelongPerson.getFdId()+ "' ");
		ISysCalendarAuthService sysCalendarAuthService = (ISysCalendarAuthService)(SpringBeanUtil.getBean("sysCalendarAuthService"));
		List list = sysCalendarAuthService.findList(hqlInfo);
		
		List editorList = new ArrayList();
		List aeditorList = new ArrayList();
		List readerList = new ArrayList();
		List areaderList = new ArrayList();
		
		if(list!=null && list.size()>0){
			SysCalendarAuth sysCalendarAuth = (SysCalendarAuth)list.get(0);
			List editors = sysCalendarAuth.getAuthEditors();
			List readers = sysCalendarAuth.getAuthReaders();
			// For example, an auth record with editors [X] and no readers gives editor and aeditor
			// [X, owner], and reader and areader [owner].
			if(editors.indexOf(fdBelongPerson)==-1){
				editors.add(fdBelongPerson);
			}
			if(readers.indexOf(fdBelongPerson)==-1){
				readers.add(fdBelongPerson);
			}
			for(int i=0;i<editors.size();i++){
				editorList.add(editors.get(i));
				aeditorList.add(editors.get(i));
			}
			for(int i=0;i<readers.size();i++){
				readerList.add(readers.get(i));
				areaderList.add(readers.get(i));
			}
		}
		// With no auth record for the owner, both list pairs stay empty up to here, so each gets
		// the owner alone.
		if(editorList==null || editorList.size()==0){
			editorList.add(fdBelongPerson);
			aeditorList.add(fdBelongPerson);
		}
		if(readerList==null || readerList.size()==0){
			areaderList.add(fdBelongPerson);
			readerList.add(fdBelongPerson);
		}
		relMap.put("editor", editorList);
		relMap.put("aeditor", aeditorList);
		relMap.put("reader", readerList);
		relMap.put("areader", areaderList);
		return relMap;
	}
	
	/**
	 * 删除日程
	 * @param kmMeetingMain
	 * @param flag  1:全部删除 2:删除个人
	 * @throws Exception
	 */
	public void deleteCalendar(KmMeetingMain kmMeetingMain,String flag) throws Exception {
		// Flag "1" selects every calendar entry of the meeting. Any other value narrows the query
		// to entries owned by the current user. The matching entries are deleted one by one.
		HQLInfo hqlInfo = new HQLInfo();
		if("1".equals(flag))
		{
			hqlInfo.setWhereBlock(" sysCalendarMain.fdModelId='"+ kmMeetingMain.getFdId()+ "' ");
		}else {
			hqlInfo.setWhereBlock(" sysCalendarMain.fdModelId='"+ kmMeetingMain.getFdId()+ "' and sysCalendarMain.fdBelongPerson.fdId='"+
					UserUtil.getUser().getFdId()+ "'");
		}
				
		ISysCalendarMainService sysCalendarMainService = (ISysCalendarMainService)SpringBeanUtil.getBean("sysCalendarMainService");
		List list = sysCalendarMainService.findList(hqlInfo);
		for(int i=0;i<list.size();i++){
			sysCalendarMainService.delete((SysCalendarMain)list.get(i));
		}
	}
	
	
	/**
	 * The emcee gets a notice under "EmceeMeetingKey". This key is later removed by
	 * delNotifyForCancelMeeting and cleared by releaseExpiredMeeting. No emcee means no notice.
	 */
	private void sendEmceeNotify(KmMeetingMain kmMeetingMain) throws Exception {
		
		if (kmMeetingMain.getFdEmcee() != null) {
			NotifyContext notifyContext = sysNotifyMainCoreService
					.getContext("km-meeting:kmMeetingMain.emcee.notify");
			notifyContext.setKey("EmceeMeetingKey");
			notifyContext.setFlag(2);
			notifyContext.setNotifyType(kmMeetingMain.getFdNotifyType());

			List targets = new ArrayList();
			List personList = new ArrayList();
			personList.add(kmMeetingMain.getFdEmcee());
			targets.addAll(personList);
			notifyContext.setNotifyTarget(targets);
			HashMap hashMap = new HashMap();
			hashMap.put("km-meeting:kmMeetingMain.fdNotifyTitle", kmMeetingMain.getDocSubject());
			sysNotifyMainCoreService.send(kmMeetingMain, notifyContext, hashMap);
		}
	}

	private void sendHostNotify(KmMeetingMain kmMeetingMain) throws Exception {
		
		if (kmMeetingMain.getFdHost() != null) {
			NotifyContext notifyContext = sysNotifyMainCoreService
					.getContext("km-meeting:kmMeetingMain.host.notify");
			notifyContext.setKey("HostMeetingKey");
			notifyContext.setFlag(2);
			notifyContext.setNotifyType(kmMeetingMain.getFdNotifyType());

			List targets = new ArrayList();
			List personList = new ArrayList();
			personList.add(kmMeetingMain.getFdHost());
			targets.addAll(personList);
			notifyContext.setNotifyTarget(targets);
			HashMap hashMap = new HashMap();
			hashMap.put("km-meeting:kmMeetingMain.fdNotifyTitle", kmMeetingMain.getDocSubject());
			sysNotifyMainCoreService.send(kmMeetingMain, notifyContext, hashMap);
		}
	}

	/**
	 * The summary writer gets a notice under "SummaryInputPersonKey" with the meeting's notify
	 * type; nothing is sent when no writer is set.
	 */
	private void sendSummaryInputPersonNotify(KmMeetingMain kmMeetingMain)
			throws Exception {
		
		if (kmMeetingMain.getFdSummaryInputPerson() != null) {
			NotifyContext notifyContext = sysNotifyMainCoreService
					.getContext("km-meeting:kmMeeting.summary.notify");
			notifyContext.setKey("SummaryInputPersonKey");
			notifyContext.setFlag(2);
			notifyContext.setNotifyType(kmMeetingMain
					.getFdNotifyType());

			List targets = new ArrayList();
			List personList = new ArrayList();
			personList.add(kmMeetingMain.getFdSummaryInputPerson());
			targets.addAll(personList);
			notifyContext.setNotifyTarget(targets);
			HashMap hashMap = new HashMap();
			hashMap.put("km-meeting:kmMeetingMain.fdNotifyTitle", kmMeetingMain.getDocSubject());
			sysNotifyMainCoreService.send(kmMeetingMain, notifyContext, hashMap);
		}
	}
	
	/**
	 * All attendee org elements are passed as targets without expanding to persons. This notice
	 * uses flag 1, while the single-role notices use flag 2. It is skipped when ArrayUtil.isEmpty
	 * reports no attendees.
	 */
	private void sendAttendPersonNotify(KmMeetingMain kmMeetingMain)
			throws Exception {

		if (!ArrayUtil.isEmpty(kmMeetingMain
				.getFdKmMeetingMainAttendPerson())) {
			NotifyContext notifyContext = sysNotifyMainCoreService
					.getContext("km-meeting:kmMeetingMain.attend.notify");
			notifyContext.setKey("AttendMeetingKey");
			notifyContext.setFlag(1);
			notifyContext.setNotifyType(kmMeetingMain
					.getFdNotifyType());

			List targets = new ArrayList();
			List personList = new ArrayList();
			personList.addAll(kmMeetingMain
					.getFdKmMeetingMainAttendPerson());
			targets.addAll(personList);
			notifyContext.setNotifyTarget(targets);
			HashMap hashMap = new HashMap();
			hashMap.put("km-meeting:kmMeetingMain.fdNotifyTitle", kmMeetingMain.getDocSubject());
			sysNotifyMainCoreService.send(kmMeetingMain, notifyContext, hashMap);
		}
	}

	/**
	 * The copy-to people get a notice under "CopyToMeetingKey"; it is skipped when
	 * ArrayUtil.isEmpty reports none.
	 */
	private void sendCopyToPersonNotify(KmMeetingMain kmMeetingMain)
			throws Exception {
		
		if (!ArrayUtil.isEmpty(kmMeetingMain.getFdKmMeetingMainCopyToPerson())) {
			NotifyContext notifyContext = sysNotifyMainCoreService
					.getContext("km-meeting:kmMeeting.meeting.copy.notify");
			notifyContext.setKey("CopyToMeetingKey");
			notifyContext.setFlag(2);
			notifyContext.setNotifyType(kmMeetingMain
					.getFdNotifyType());

			List targets = new ArrayList();
			List personList = new ArrayList();
			personList.addAll(kmMeetingMain.getFdKmMeetingMainCopyToPerson());
			targets.addAll(personList);
			notifyContext.setNotifyTarget(targets);
			HashMap hashMap = new HashMap();
			hashMap.put("km-meeting:kmMeetingMain.fdNotifyTitle", kmMeetingMain.getDocSubject());
			sysNotifyMainCoreService.send(kmMeetingMain, notifyContext, hashMap);
		}
	}
	
	public void updateChangeMeetingBak(IExtendForm form, RequestContext requestContext) throws Exception{
		String fdId = requestContext.getParameter("fdId");
		KmMeetingMainForm kmMeetingMainForm = (KmMeetingMainForm) form;
		KmMeetingMain kmMeetingMain = (KmMeetingMain)findByPrimaryKey(fdId);
		// Throws NoRecordException when the request's fdId matches no meeting.
		if(kmMeetingMain == null){
			throw new NoRecordException();
		}
		
		if("true".equals(kmMeetingMainForm.getRecount()) && "changeMeeting".equals(requestContext.getParameter("method"))) {
			List list = kmMeetingMainFeedbackService.findList("fdMeetingMain='"+kmMeetingMain.getFdId()+"'", "docCreateTime asc");
			StringBuffer HistoryData = new StringBuffer();
			for(int i=0;i<list.size();i++){
				KmMeetingMainFeedback feedback = (KmMeetingMainFeedback)list.get(i);
						
				HistoryData.append(feedback.getDocCreator().getFdName()).append(feedback.getDocCreateTime());
				if("01".equals(feedback.getFdOperateType())){
					HistoryData.append(ResourceUtil.getString("km-meeting:kmMeetingMain.message.attendMeeting",
							requestContext.getLocale()));
				}
				if("02".equals(feedback.getFdOperateType())){
					HistoryData.append(ResourceUtil.getString("km-meeting:kmMeetingMain.message.refuseMeeting"));
				}
				if("04".equals(feedback.getFdOperateType())){
					HistoryData.append(ResourceUtil.getString("km-meeting:kmMeetingMain.message.changeMeeting"));
				}
				if("05".equals(feedback.getFdOperateType())){
					HistoryData.append(ResourceUtil.getString("km-meeting:kmMeetingMain.feedback"));
				}
			}
		}
	}


	
	
	/**
	 * Records a change of the meeting. update calls this only when type is "changeMeeting", so the
	 * else branch runs there whenever recount is not "true". Both branches record an operate-type
	 * "04" feedback by the current user; they differ in whether earlier replies are discarded.
	 */
	public void updateChangeMeeting(IExtendForm form, RequestContext requestContext) throws Exception {
		String fdId = requestContext.getParameter("fdId");
		String type = requestContext.getParameter("type");
		KmMeetingMainForm kmMeetingMainForm = (KmMeetingMainForm) form;
		String recount = kmMeetingMainForm.getRecount();
		IBaseModel model = convertFormToModel(kmMeetingMainForm, null, requestContext);
		if (model == null) {
			throw new NoRecordException();
		}
		KmMeetingMain kmMeetingMain = (KmMeetingMain) model;
		
		// With a recount and an fdId, every "01" and "02" feedback of the meeting is deleted, so
		// replies must be given again. The new "04" feedback is then added.
		if("true".equals(recount) && "changeMeeting".equals(type)) {
			if (StringUtil.isNotNull(fdId)) {
				HQLInfo hqlInfo = new HQLInfo();
				// The meeting id is bound as the named parameter fdId rather than placed in the
				// query text.
				hqlInfo.setWhereBlock("kmMeetingMainFeedback.fdMeetingMain.fdId=:fdId and (kmMeetingMainFeedback.fdOperateType=01 or kmMeetingMainFeedback.fdOperateType=02)");
				hqlInfo.setParameter("fdId", fdId);
				
				List kmMeetingMainFeedbacklist = kmMeetingMainFeedbackService
						.findList(hqlInfo);
				for (int i = 0; i < kmMeetingMainFeedbacklist.size(); i++) {
					KmMeetingMainFeedback kmMeetingMainFeedback = (KmMeetingMainFeedback) kmMeetingMainFeedbacklist.get(i);
					kmMeetingMainFeedbackService.delete(kmMeetingMainFeedback);
				}
				
				KmMeetingMainFeedback kmMeetingMainFeedback = new KmMeetingMainFeedback();
				kmMeetingMainFeedback.setFdMeetingMain(kmMeetingMain);				
				kmMeetingMainFeedback.setFdOperateType("04");
				kmMeetingMainFeedback.setDocCreateTime(new Date());
				kmMeetingMainFeedback.setDocCreator(UserUtil.getUser());
				kmMeetingMainFeedbackService.add(kmMeetingMainFeedback);
			}
		} else {
			KmMeetingMainFeedback kmMeetingMainFeedback = new KmMeetingMainFeedback();
			kmMeetingMainFeedback.setFdMeetingMain(kmMeetingMain);
			kmMeetingMainFeedback.setFdOperateType("04");
			kmMeetingMainFeedback.setDocCreateTime(new Date());
			kmMeetingMainFeedback.setDocCreator(UserUtil.getUser());
			kmMeetingMainFeedbackService.update(kmMeetingMainFeedback);
		}
		
	}
	
	/**
	 * Clears the attendance and earlier change to-dos of every person before sending. One context
	 * then serves two sends: first to attendees, emcee, host and writer with flag 1, then with a
	 * new subject to the copy-to people with flag 2. The content set for the first send carries
	 * into the second.
	 */
	private void sendMeetingChangeNotify(KmMeetingMain kmMeetingMain)
			throws Exception {
		// 删除原来待办
		sysNotifyMainCoreService.getTodoProvider().clearTodoPersons(
				kmMeetingMain, "AttendMeetingKey", null, null);
		sysNotifyMainCoreService.getTodoProvider().clearTodoPersons(
				kmMeetingMain, "changeMeetingKey", null, null);
		
		NotifyContext notifyContext = sysNotifyMainCoreService
				.getContext("km-meeting:kmMeeting.meeting.change.notify");
		// The content is: change title, meeting subject, event phrase, hold date, a space, hold
		// time.
		String content = ResourceUtil.getString(
				"kmMeeting.meeting.change.message.title", "km-meeting", null)
				+ kmMeetingMain.getDocSubject()
				+ ResourceUtil.getString(
						"kmMeeting.meeting.change.message.event", "km-meeting", null)
				+ DateUtil.convertDateToString(kmMeetingMain.getFdHoldDate(), "date", null) + " "
				+ DateUtil.convertDateToString(kmMeetingMain.getFdHoldTime(), "time", null);
		notifyContext.setContent(content);
		
		notifyContext.setKey("changeMeetingKey");
		notifyContext.setFlag(1);
		notifyContext.setNotifyType(kmMeetingMain.getFdNotifyType());
		
		List targets = new ArrayList();
		targets.addAll(kmMeetingMain.getFdKmMeetingMainAttendPerson());
		if(kmMeetingMain.getFdEmcee()!=null){
			targets.add(kmMeetingMain.getFdEmcee());
		}
		if (kmMeetingMain.getFdHost() != null){
			targets.add(kmMeetingMain.getFdHost());
		}
		if (kmMeetingMain.getFdSummaryInputPerson() != null){
			targets.add(kmMeetingMain.getFdSummaryInputPerson());
		}
		
		notifyContext.setNotifyTarget(targets);

		HashMap map = new HashMap();
		map.put("km-meeting:kmMeetingMain.fdNotifyTitle", kmMeetingMain.getDocSubject());
		sysNotifyMainCoreService.send(kmMeetingMain, notifyContext, map);

		notifyContext.setSubject(ResourceUtil.getString("km-meeting:kmMeeting.meeting.change.notify.subject"));
		// The HashSet removes repeated copy-to entries before they become the second target list.
		Set target = new HashSet(kmMeetingMain
				.getFdKmMeetingMainCopyToPerson());
		notifyContext.setNotifyTarget(new ArrayList(target));
		notifyContext.setFlag(2);
		
		sysNotifyMainCoreService.send(kmMeetingMain, notifyContext, map);
	}
	
	
	/**
	 * For a change, the change feedback is recorded first; that call converts the form on its own.
	 * The form is then converted again and the meeting updated. Resource requests are created only
	 * when the oldDocStatus parameter starts with "1" and the new status starts with "2", for
	 * example "10" to "20". A missing oldDocStatus parameter throws NullPointerException.
	 */
	public void update(IExtendForm form, RequestContext requestContext)
			throws Exception {
		KmMeetingMainForm kmMeetingMainForm = (KmMeetingMainForm) form;
		String type = requestContext.getParameter("type");
		if("changeMeeting".equals(type)){
			updateChangeMeeting(kmMeetingMainForm,requestContext);
		}
		KmMeetingMain kmMeetingMain = (KmMeetingMain) convertFormToModel(form,
				null, requestContext);
		update(kmMeetingMain);
		if (requestContext.getRequest().getParameter("oldDocStatus").substring(0, 1).equals("1")
				&& kmMeetingMain.getDocStatus().substring(0, 1).equals("2")) {
			switchUserSaveResources(kmMeetingMain);
		}
		
	}

	/**
	 * Finds meetings with status '30' whose finish date plus finish time is below the current
	 * millisecond count and which have not been cleaned yet. For each, to-dos under nine keys are
	 * cleared for all persons, and fdCleanTodoFlag is set and saved so the next run skips the
	 * meeting. The context argument is not read.
	 */
	public void releaseExpiredMeeting(SysQuartzJobContext context)
			throws Exception {
		String whereBlock = " kmMeetingMain.hbmFinishDate+kmMeetingMain.hbmFinishTime < "
				+ System.currentTimeMillis()
				+ "and kmMeetingMain.fdCleanTodoFlag is null and kmMeetingMain.docStatus='30'";
		List list = findList(whereBlock, null);
		for (int i = 0; i < list.size(); i++) {
			KmMeetingMain kmMeetingMain = (KmMeetingMain) list.get(i);

			// 待办
			sysNotifyMainCoreService.getTodoProvider().clearTodoPersons(
					kmMeetingMain, "EmceeMeetingKey", null, null);
			sysNotifyMainCoreService.getTodoProvider().clearTodoPersons(
					kmMeetingMain, "HostMeetingKey", null, null);
			sysNotifyMainCoreService.getTodoProvider().clearTodoPersons(
					kmMeetingMain, "SummaryInputPersonKey", null, null);
			sysNotifyMainCoreService.getTodoProvider().clearTodoPersons(
					kmMeetingMain, "AttendMeetingKey", null, null);
			sysNotifyMainCoreService.getTodoProvider().clearTodoPersons(
					kmMeetingMain, "transmitKey", null, null);
			sysNotifyMainCoreService.getTodoProvider().clearTodoPersons(
					kmMeetingMain, "copyPersonKey", null, null);
			sysNotifyMainCoreService.getTodoProvider().clearTodoPersons(
					kmMeetingMain, "changeMeetingKey", null, null);
			sysNotifyMainCoreService.getTodoProvider().clearTodoPersons(
					kmMeetingMain, "hastenMeetingKey", null, null);
			sysNotifyMainCoreService.getTodoProvider().clearTodoPersons(
					kmMeetingMain, "copyMeetingKey", null, null);

			kmMeetingMain.setFdCleanTodoFlag(true);
			this.getBaseDao().update(kmMeetingMain);
		}
	}

	/**
	 * When any of emcee, summary writer or attendee list is set, the whole to-do under four keys
	 * is removed for this meeting. Hasten, transmit and copy keys are left untouched.
	 */
	private void delNotifyForCancelMeeting(KmMeetingMain kmMeetingMain) throws Exception{
	    
	    if(kmMeetingMain.getFdEmcee()!=null || kmMeetingMain.getFdSummaryInputPerson()!=null
	    || kmMeetingMain.getFdKmMeetingMainAttendPerson()!=null){
		sysNotifyMainCoreService.getTodoProvider().remove(
			kmMeetingMain, "EmceeMeetingKey");
		sysNotifyMainCoreService.getTodoProvider().remove(
			kmMeetingMain, "SummaryInputPersonKey");
		sysNotifyMainCoreService.getTodoProvider().remove(
			kmMeetingMain, "AttendMeetingKey");
		sysNotifyMainCoreService.getTodoProvider().remove(
			kmMeetingMain, "changeMeetingKey");
	    }
	    
	}

	/**
	 * After the superclass stores the meeting, a status starting with "2" creates the resource
	 * requests under the creator. A null docStatus throws NullPointerException after the meeting
	 * is already stored.
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		super.add(modelObj);
		KmMeetingMain kmMeetingMain = (KmMeetingMain) modelObj;
		if(kmMeetingMain.getDocStatus().substring(0, 1).equals("2")){
			switchUserSaveResources(kmMeetingMain);
		}
		return modelObj.getFdId();
	}
	
	
	/**
	 * Finds every resource request whose meeting id equals this meeting's fdId and deletes each
	 * through the resource service. Checked exceptions are wrapped in KmssRuntimeException because
	 * this method declares none and is called from onApplicationEvent.
	 */
	public void deleteMeetingresMain(KmMeetingMain kmMeetingMain){
	    //删除会议关联的资源申请
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" kmMeetingresMain.kmMeetingMain.fdId=:meetingId");
		hqlInfo.setParameter("meetingId", kmMeetingMain.getFdId());
		
		try{
			List<KmMeetingresMain> meetingresMainList = kmResourceMainService.findList(hqlInfo);
			for(KmMeetingresMain modelObj: meetingresMainList ){
				kmResourceMainService.delete(modelObj);
			}
		}
		catch(Exception e){
			logger.error(e);
			throw new KmssRuntimeException(e);
		}
		
	}

	/**
	 * Dependants go first: resource requests, then every calendar entry of the meeting, and only
	 * then the meeting itself.
	 */
	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		KmMeetingMain kmMeetingMain = (KmMeetingMain) modelObj;
		deleteMeetingresMain(kmMeetingMain);
		deleteCalendar(kmMeetingMain, "1");
		super.delete(kmMeetingMain);
	}
	
	/**
	 * Runs the expired-meeting cleanup with a null context, which releaseExpiredMeeting never
	 * reads.
	 */
	public void deleteExpiredTodo() throws Exception {
		releaseExpiredMeeting(null);
	}

	/**
	 * Back-fills fdHoldDateTime from fdHoldDate on every meeting where it is null. Each meeting is
	 * saved through the inherited model update, not the form-based update override.
	 */
	public void updateMeetingRecord() throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" kmMeetingMain.fdHoldDateTime is null");
		List<KmMeetingMain> kmMeetingMainList = this.getBaseDao().findList(hqlInfo);
		for (KmMeetingMain modelObj : kmMeetingMainList) {
			modelObj.setFdHoldDateTime(modelObj.getFdHoldDate());
			this.update(modelObj);
		}
	}
}
