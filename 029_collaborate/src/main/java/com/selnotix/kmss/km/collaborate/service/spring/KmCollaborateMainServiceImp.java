package com.selnotix.kmss.km.collaborate.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateMain;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateMainReply;
import com.selnotix.kmss.km.collaborate.model.KmCollaboratePartnerInfo;
import com.selnotix.kmss.km.collaborate.service.IKmCollaborateMainService;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberFlowService;
import com.selnotix.kmss.sys.number.util.NumberResourceUtil;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzCoreService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzModelContext;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.SQLQuery;

public class KmCollaborateMainServiceImp extends BaseServiceImp implements IKmCollaborateMainService, IXMLDataBean {

	protected ISysOrgCoreService sysOrgCoreService;

	/**
	 * Used only by setFdNumber to generate a flow number.
	 */
	private ISysNumberFlowService sysNumberFlowService;

	public void setSysNumberFlowService(
			ISysNumberFlowService sysNumberFlowService) {
		this.sysNumberFlowService = sysNumberFlowService;
	}

	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		return sysNotifyMainCoreService;
	}

	public void setSysNotifyMainCoreService(
			ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}

	public ISysOrgCoreService getSysOrgCoreService() {
		return sysOrgCoreService;
	}

	public void setSysOrgCoreService(
			ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	/**
	 * Saves the reminder job in schedulerJob and deletes it in kmCollaborateReminder and
	 * doConclude.
	 */
	private ISysQuartzCoreService sysQuartzCoreService;

	public void setSysQuartzCoreService(ISysQuartzCoreService sysQuartzCoreService) {
		this.sysQuartzCoreService = sysQuartzCoreService;
	}

	private ISysNotifyTodoService sysNotifyTodoService;

	public void setSysNotifyTodoService(
			ISysNotifyTodoService sysNotifyTodoService) {
		this.sysNotifyTodoService = sysNotifyTodoService;
	}

	/**
	 * Fills the placeholders of the notify message with the creator's name and the subject, so
	 * docCreator must be set first.
	 */
	private HashMap<String, String> getReplaceMap(KmCollaborateMain kmCollaborateMain) {
		HashMap<String, String> replaceMap = new HashMap<String, String>();
		replaceMap.put("user-name", kmCollaborateMain.getDocCreator().getFdName());
		replaceMap.put("km-collaborate:kmCollaborateMain.docSubject", kmCollaborateMain.getDocSubject());
		return replaceMap;
	}

	private void sendTodoFromResource(KmCollaborateMain kmCollaborateMain, List<SysOrgElement> list, int notifyType) throws Exception{
		String toDoKey = "kmCollaborateMainToDo";
		if (!kmCollaborateMain.getFdIsReply()) {
			toDoKey = "kmCollaborateMain";
		}
		sendTodoFromResource(kmCollaborateMain, list, notifyType, toDoKey);
	}

	@Override
	public void updateTransfer(String[] fdIds, String categoryId)
	        throws Exception {
	    // A bulk HQL update that runs straight in the database for each id in fdIds, so neither
	    // this service's update logic nor per-entity hooks run.
	    Query query = getBaseDao().getHibernateSession().createQuery(
	            "update KmCollaborateMain coll set coll.fdCategory.fdId=:categoryId where coll.fdId in(:ids)");
	    query.setParameter("categoryId", categoryId);
	    query.setParameterList("ids", fdIds);
	    query.executeUpdate();
	}
	
	private void sendTodoFromResource(KmCollaborateMain kmCollaborateMain, List<SysOrgElement> list, int notifyType, String toDoKey) throws Exception{
		String contextStr = "km-collaborate:kmCollaborateMain" + ".notify";
		if ("kmCollaborateMainToDo_Reminders".equals(toDoKey))
		contextStr += ".Reminders";
		NotifyContext notifyContext = sysNotifyMainCoreService.getContext(contextStr);
		notifyContext.setNotifyType(kmCollaborateMain.getFdNotifyType());
		notifyContext.setFlag(notifyType);
		notifyContext.setKey(toDoKey);
		List targets = list;
		notifyContext.setNotifyTarget(targets);
		sysNotifyMainCoreService.send(kmCollaborateMain, notifyContext, getReplaceMap(kmCollaborateMain));
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmCollaborateMain main = (KmCollaborateMain) modelObj;
		main.setDocCreator(UserUtil.getUser());
		main.setDocCreateTime(new Date());
		Calendar cal = Calendar.getInstance();
		// The reminder deadline is now plus fdRemindersDay days, so 10:00 with 2 days gives 10:00
		// two days later. fdRemindersDay is unboxed here, so it must be non-null.
		cal.add(Calendar.DATE, main.getFdRemindersDay());
		main.setFdRemidersTime(cal.getTime());
		// The "attachment" form must be present, and the flag is true only when its id string is
		// non-empty.
		AttachmentDetailsForm af = (AttachmentDetailsForm) (main
				.getAttachmentForms().get("attachment"));
		if (af.getAttachmentIds() != null && af.getAttachmentIds().length() > 0) {
			main.setFdHasAttachment(true);
		}else {
			main.setFdHasAttachment(false);
		}
		// The number is assigned before super.add so that it is stored with the first insert.
		setFdNumber(modelObj);
		String id = super.add(modelObj);
		if (main.getDocStatus().equals("30")) {
			addTodo(main);
			// A job is scheduled only with reminders on, a positive day count and replies
			// required, because the job targets partners who have not replied.
			if(main.getFdIsReminders() && main.getFdRemindersDay() > 0 && main.getFdIsReply()){
				schedulerJob(main);
			}
			addParticipantsToModel(main);
		}
		return id;
	}

	@Override
	public void addAttachment(String attachmentIds,String fdMainId)throws Exception{
		// 将附件关联到当前文档
		String[] ids = attachmentIds.split(";");
		// The attachment service is looked up by bean name at call time instead of being injected.
		ISysAttMainCoreInnerService sysAttMainService  = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
		for (int i = 0; i < ids.length; i++) {
			// Empty segments are skipped, so "a;;b" relinks only "a" and "b".
			if (ids[i] == null || ids[i].trim().length() == 0) {
				continue;
			}
			SysAttMain sysAttMain = (SysAttMain)sysAttMainService.findByPrimaryKey(ids[i]);
			// Refreshing with LockMode.UPGRADE rereads the row and holds a row lock, so two
			// requests relinking the same attachment are serialized.
			sysAttMainService.getSysAttMainDao().getHibernateSession().refresh(sysAttMain, LockMode.UPGRADE);
			sysAttMain.setFdModelId(fdMainId);
			sysAttMainService.update(sysAttMain);
		}	
	}
	
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		KmCollaborateMain main = (KmCollaborateMain) modelObj;
		AttachmentDetailsForm af = (AttachmentDetailsForm) (main
				.getAttachmentForms().get("attachment"));
		// The flag is recomputed on every update, so removing all attachments turns it back to
		// false.
		if (StringUtil.isNotNull(af.getAttachmentIds())) {
			main.setFdHasAttachment(true);
		}else {
			main.setFdHasAttachment(false);
		}
		super.update(modelObj);
	}

	@Override
	public void updateDraftPublish(KmCollaborateMain modelObj) throws Exception {
		// Saves the edited fields first, then numbers, notifies, schedules and propagates readers
		// as add does for status "30".
		update(modelObj);
		setFdNumber(modelObj);
		addTodo(modelObj);
		// Boolean.TRUE.equals and the null check keep a null reminder flag, day count or reply
		// flag from throwing, and treat it as "no job".
		if(Boolean.TRUE.equals(modelObj.getFdIsReminders()) && modelObj.getFdRemindersDay() != null
				&& modelObj.getFdRemindersDay() > 0 && Boolean.TRUE.equals(modelObj.getFdIsReply())){
			schedulerJob(modelObj);
		}
		addParticipantsToModel(modelObj);
	}

	/*
	 * 增加任务调度
	 */
	private void schedulerJob(KmCollaborateMain model) throws Exception {
		// The job calls kmCollaborateReminder on bean "kmCollaborateMainService" with the document
		// id as its parameter. The model passed to saveScheduler lets
		// sysQuartzCoreService.delete(model) find the job again.
		SysQuartzModelContext quartzContext = new SysQuartzModelContext();
		quartzContext.setQuartzCronExpression(getCronExpression(model));
		quartzContext.setQuartzJobMethod("kmCollaborateReminder");
		quartzContext.setQuartzJobService("kmCollaborateMainService");
		quartzContext.setQuartzKey("kmCollaborateMainQuartz");
		quartzContext.setQuartzParameter(model.getFdId().toString());
		quartzContext.setQuartzSubject(model.getDocSubject());
		sysQuartzCoreService.saveScheduler(quartzContext, model);
	}

	/*
	 * 获取时间
	 */
	private String getCronExpression(KmCollaborateMain model){
		StringBuffer cronExpression = new StringBuffer();
		Calendar startTime = Calendar.getInstance();
		startTime.setTime(model.getDocCreateTime());
		long beginTime = startTime.getTime().getTime();
		int frequency = model.getFdRemindersDay();
		long time = beginTime + ((24L * 60L * 60L * 1000L) * frequency);
		cronExpression .append(getCronExpression(time));
		return cronExpression .toString();
	}

	/**
	 * Builds a Quartz cron for one exact minute with seconds fixed at 0. MONTH is zero-based,
	 * hence the +1, and "?" leaves day-of-week open. For 14:05 on day 7 of month index 2 it gives
	 * "0 5 14 7 3 ? <year>", and the year field makes it fire once.
	 */
	private String getCronExpression(long time) {
		StringBuffer sb = new StringBuffer();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		sb.append("0 ");// 秒
		sb.append(calendar.get(Calendar.MINUTE) + " ");// 分钟
		sb.append(calendar.get(Calendar.HOUR_OF_DAY) + " ");// 小时
		sb.append(calendar.get(Calendar.DAY_OF_MONTH) + " ");// 天
		sb.append((calendar.get(Calendar.MONTH) + 1) + " ");// 月
		sb.append("? ");
		sb.append(calendar.get(Calendar.YEAR));// 年
		return sb.toString();
	}

	@Override
	public void kmCollaborateReminder(SysQuartzJobContext context)
			throws Exception {
		// The parameter is the document id stored by schedulerJob.
		KmCollaborateMain main = (KmCollaborateMain) findByPrimaryKey(context.getParameter());
		List<KmCollaboratePartnerInfo> personInfoslist= main.getPartnerInfos();
		for (KmCollaboratePartnerInfo o : personInfoslist) {
			if(!o.getFdIsReply() && !o.getFdPerson().equals(main.getDocCreator())){//将未表态且不是发起人的人员添加代办信息
				addTodo_Reminders(main,o.getFdPerson());
			}
		}
		// The job removes itself after sending, and doConclude also deletes it when the document
		// ends earlier.
		sysQuartzCoreService.delete(main);
	}

	@Override
	public void addTodo(KmCollaborateMain kmCollaborateMain, List<SysOrgElement> person) throws Exception {
		// The flag is 1 when replies are required and 2 otherwise, matching the key chosen in the
		// three-argument sendTodoFromResource.
		int toDoType = 1;
		if(!kmCollaborateMain.getFdIsReply()){
			toDoType = 2;
		}
		sendTodoFromResource(kmCollaborateMain, person,toDoType);
	}
	/**
	 * Sends one person a reminder with flag 2 under the reminder key, which also selects the
	 * ".Reminders" message.
	 */
	public void addTodo_Reminders(KmCollaborateMain kmCollaborateMain,SysOrgElement person) throws Exception {
		List<SysOrgElement> list = new ArrayList<SysOrgElement>();
		list.add(person);
		sendTodoFromResource(kmCollaborateMain, list,2,"kmCollaborateMainToDo_Reminders");
	}

	@Override
	public void addTodo(KmCollaborateMain kmCollaborateMain, SysOrgElement person) throws Exception {
		List<SysOrgElement> list = new ArrayList<SysOrgElement>();
		// A null person leaves the target list empty, and send is still called.
		if (person != null) {
			list.add(person);
		}
		addTodo(kmCollaborateMain,list);
	}

	@Override
	public void addTodo(KmCollaborateMain kmCollaborateMain) throws Exception {
		List<SysOrgElement> list = new ArrayList<SysOrgElement>();
		for (KmCollaboratePartnerInfo info : kmCollaborateMain.getPartnerInfos()) {
			list.add((SysOrgPerson) info.getFdPerson());
		}
		list.remove(UserUtil.getUser());
		addTodo(kmCollaborateMain, list);
	}

	/*
	 * (non-Javadoc)
	 * @see com.selnotix.kmss.km.collaborate.service.IKmCollaborateMainService#deleteTodo(com.selnotix.kmss.km.collaborate.model.KmCollaborateMain)
	 */
	@Override
	public void deleteTodo(KmCollaborateMain kmCollaborateMain) throws Exception {
		sysNotifyMainCoreService.getTodoProvider().remove(kmCollaborateMain, "kmCollaborateMainToDo");
		//删除未表态的代办事宜（无论已表态与否）
		sysNotifyMainCoreService.getTodoProvider().remove(kmCollaborateMain, "kmCollaborateMainToDo_Reminders");
		//删除已表态代办事宜
		sysNotifyMainCoreService.getTodoProvider().remove(kmCollaborateMain, "kmCollaborateMainReply");
		//删除阅知待办
		sysNotifyMainCoreService.getTodoProvider().remove(kmCollaborateMain, "kmCollaborateMain");

	}

	@Override
	public void deleteTodo(KmCollaborateMain kmCollaborateMain, SysOrgPerson person) throws Exception {
		// A null person is a no-op, and only the "kmCollaborateMainToDo" entry of that person is
		// removed.
		if (person == null){
			return;
		}
		sysNotifyMainCoreService.getTodoProvider().removePerson(kmCollaborateMain, "kmCollaborateMainToDo", person);
	}

	/**
	 * Runs only when the document has a source URL and a model name that Hibernate maps. It loads
	 * the source record by fdModelId and, if that record has a readable authOtherReaders, passes
	 * it with the participants to concatTwoList, writes the same list back and updates the record.
	 */
	private void addParticipantsToModel(KmCollaborateMain main)
			throws Exception {
		if (StringUtil.isNotNull(main.getFdSourceUrl())
				&& StringUtil.isNotNull(main.getFdModelName())
				&& isMappedEntity(main.getFdModelName())) {
			// The model name goes into the HQL text, which is why isMappedEntity is checked first.
			// Unmapped names skip the whole step.
			String hql = "from " + main.getFdModelName() + " where fdId = :fdId";
			Query query = this.getBaseDao().getHibernateSession()
					.createQuery(hql);
			query.setParameter("fdId", main.getFdModelId());
			List<?> results = query.list();
			if (!results.isEmpty()) {
				// Only the first matching record is used, and with no match nothing is changed.
				BaseModel model = (BaseModel) results.get(0);
				if (PropertyUtils.isReadable(model, "authOtherReaders")) {
					List authOtherReaders = (List) PropertyUtils.getProperty(
							model, "authOtherReaders");
					ArrayUtil.concatTwoList(main.getParticipant(),
							authOtherReaders);
					PropertyUtils.setProperty(model, "authOtherReaders",
							authOtherReaders);
					this.getBaseDao().update(model);
				}
			}
		}
	}

	/**
	 * The session factory returns null metadata for any name it does not map.
	 */
	private boolean isMappedEntity(String modelName) {
		return this.getBaseDao().getHibernateSession().getSessionFactory()
				.getClassMetadata(modelName) != null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.selnotix.kmss.km.collaborate.service.IKmCollaborateMainService#doConclude(java.lang.String)
	 */
	@Override
	public void doConclude(String fdId) throws Exception {
		KmCollaborateMain kmCollaborateMain = (KmCollaborateMain) findByPrimaryKey(fdId);
		kmCollaborateMain.setDocStatus("40");
		super.update(kmCollaborateMain);

		deleteTodo(kmCollaborateMain);
		sysQuartzCoreService.delete(kmCollaborateMain);
	}

	@Override
	public void updateAttachment(KmCollaborateMain main) {
		// A bulk HQL update that nulls the file path of every attachment of this document whose
		// location is 'db'.
		getBaseDao().getHibernateSession().createQuery("update SysAttMain m set m.fdFilePath=null where m.fdModelId=:modeId and m.fdAttLocation='db'").setParameter("modeId", main.getFdId()).executeUpdate();
	}

	/**
	 * Returns distinct creators of documents whose status is not 10, each as a node with text set
	 * to the name and value set to the id. Users without any of the four role aliases see only
	 * creators of documents where they are a partner, through the inner join on partnerInfos.
	 */
	public List<Map<String, String>> getDataList(RequestContext requestInfo)
			throws Exception {
		String parentId = requestInfo.getParameter("parentId");
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "";
		boolean hasPrintRole = ArrayUtil.isListIntersect(
				UserUtil.getKMSSUser().getUserAuthInfo().getAuthRoleAliases(),
				Arrays.asList(new String[]{
						"ROLE_KMCOLLABORATEMAIN_VIEW",
						"ROLE_KMCOLLABORATEMAIN_EDIT",
						"ROLE_KMCOLLABORATEMAIN_DELETE",
						"ROLE_KMCOLLABORATEMAIN_END" }));
		if (!hasPrintRole) {
			hqlInfo.setJoinBlock("inner join kmCollaborateMain.partnerInfos info");
			whereBlock = StringUtil.linkString(whereBlock, " and",
					" info.fdPerson=:person");
			hqlInfo.setParameter("person", UserUtil.getUser());
		}
		hqlInfo.setSelectBlock("DISTINCT kmCollaborateMain.docCreator.fdId,kmCollaborateMain.docCreator.fdName");
		whereBlock = StringUtil.linkString(whereBlock, " and",
				" kmCollaborateMain.docStatus <> 10");
		// Any non-empty parentId returns null, so only the top level has nodes.
		if(!StringUtil.isNull(parentId)){
			return null;
		}
		hqlInfo.setWhereBlock(whereBlock);
		List<?> result = findList(hqlInfo);
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		for (int i = 0; i < result.size(); i++) {
			Object[] obj = (Object[]) result.get(i);
			Map<String, String> node = new HashMap<String, String>();
			node.put("text", obj[1].toString());
			node.put("value", obj[0].toString());
			rtnList.add(node);
		}
		return rtnList;
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		String hql=" delete from KmCollaboratePartnerInfo kp where kp.fdCommunicationMain.fdId=:fdId";
		Query query = getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameter("fdId", modelObj.getFdId());
		query.executeUpdate();

		HQLInfo hqlInfo=new HQLInfo();
		hqlInfo.setModelName("com.selnotix.kmss.km.collaborate.model.KmCollaborateMainReply");
		hqlInfo.setWhereBlock("fdCommunicationMain.fdId=:fdId");
		hqlInfo.setParameter("fdId", modelObj.getFdId());
		List<KmCollaborateMainReply> kcMreplyList = getBaseDao().findList(hqlInfo);
		for (KmCollaborateMainReply kmCollaborateMainReply : kcMreplyList) {
			getBaseDao().delete(kmCollaborateMainReply);
		}
	    //删除参与人阅读记录
	    SQLQuery sqlQuery = getBaseDao().getHibernateSession().createSQLQuery("delete from km_collaborate_partner_reader where fd_doc_id=:docId");
	    sqlQuery.setParameter("docId", modelObj.getFdId());
	    sqlQuery.executeUpdate();
	    
		//把关联的Todo信息删除
		deleteTodo((KmCollaborateMain) modelObj);
		super.delete(modelObj);
	}

	@Override
	public String[] getParticipantIdsAndNames(String collaborateMainId)
			throws Exception {
		// Returns [ids, names], each joined with ';' in the same query order, so entry n of one
		// string matches entry n of the other.
		String[] resultArr = new String[2];
		String hql = "select info.fdPerson.fdId,info.fdPerson.fdName from com.selnotix.kmss.km.collaborate.model.KmCollaboratePartnerInfo info where info.fdCommunicationMain.fdId = :mainId";
		Query q = getBaseDao().getHibernateSession().createQuery(hql);
		q.setParameter("mainId", collaborateMainId);
		List results = q.list();
		Object[] result;
		StringBuffer ids = new StringBuffer();
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < results.size(); i++) {
			result = (Object[]) results.get(i);
			ids.append(result[0].toString() + ";");
			names.append(result[1].toString() + ";");
		}
		// The substring drops the trailing ';', e.g. "a;b;" becomes "a;b". With no participants
		// both strings are returned empty.
		resultArr[0] = ids.length() > 0 ? ids.toString().substring(0, ids.toString().length() - 1) : "";
		resultArr[1] = names.length() > 0 ? names.toString().substring(0,
				names.toString().length() - 1) : "";
		return resultArr;
	}

	// 设置编号
	private void setFdNumber(IBaseModel modelObj) throws Exception {
		KmCollaborateMain kmCollaborateMain = (KmCollaborateMain) modelObj;
		// A number is generated only when numbering is enabled for this model class and the status
		// is "30".
		if (NumberResourceUtil.isModuleNumberEnable(ModelUtil
				.getModelClassName(kmCollaborateMain))
				&& "30".equals(kmCollaborateMain.getDocStatus())) {
			String numberTips = ResourceUtil.getString(
					"kmCollaborateMain.no.per", "km-collaborate");
			// An existing number is kept unless it is empty or equals the localized
			// "kmCollaborateMain.no.per" tip, so publishing again does not renumber.
			if (StringUtil.isNull(kmCollaborateMain.getFdNumber())
					|| kmCollaborateMain.getFdNumber().equals(numberTips)) {
				kmCollaborateMain.setFdNumber(sysNumberFlowService
						.generateFlowNumber(modelObj));
			}
		}
	}
}
