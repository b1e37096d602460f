/*
 * Static helpers for the meeting module's topic pages. Two methods decide whether the current user
 * may view an agenda item, one of a meeting and one of a meeting scheme. One copies "i."-prefixed
 * request parameters onto a model through the data dictionary, and another narrows a topic query
 * to topics the user has approved or must approve. The rest read the addTopic extension point and
 * its attribute and attachment mappings, or decide button and component visibility. Service beans
 * are looked up lazily and cached in static fields, and the two default name lists are static and
 * shared by all callers.
 */
package com.selnotix.kmss.km.imeeting.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.km.imeeting.forms.KmImeetingAgendaForm;
import com.selnotix.kmss.km.imeeting.forms.KmImeetingMainFeedbackForm;
import com.selnotix.kmss.km.imeeting.forms.KmImeetingMainForm;
import com.selnotix.kmss.km.imeeting.forms.KmImeetingSchemeForm;
import com.selnotix.kmss.km.imeeting.forms.KmImeetingTopicForm;
import com.selnotix.kmss.km.imeeting.service.IKmImeetingMainFeedbackService;
import com.selnotix.kmss.km.imeeting.service.IKmImeetingTopicService;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.SysAttWpsCloudUtil;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.dict.SysDictModelProperty;
import com.selnotix.kmss.sys.config.dict.SysDictSimpleProperty;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.InternalLbpmProcessForm;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.ClassUtils;

public class KmImeetingTopicUtil {

	/**
	 * Extension point id and item name passed to Plugin.getExtensions to find the registered
	 * addTopic extensions.
	 */
	private static final String EXT_POINT = "com.selnotix.kmss.km.imeeting.addTopic";
	private static final String EXT_ITEM = "addTopic";
	/**
	 * Default extra field names for added topics, filled by getAddTopicAttribute and handed to
	 * callers as this same shared list.
	 */
	private static List<String> attributeList = new ArrayList<String>();
	/**
	 * Default attachment keys for added topics, filled by getAddTopicAttachment and handed to
	 * callers as this same shared list.
	 */
	private static List<String> attachmentList = new ArrayList<String>();

	/**
	 * Filled on the first call of getKmImeetingTopicService from the Spring context and reused
	 * afterwards.
	 */
	private static IKmImeetingTopicService kmImeetingTopicService;

	/**
	 * Filled on the first call of getFeedbackService and reused by the summary-page query in
	 * viewTopicEnable.
	 */
	private static IKmImeetingMainFeedbackService feedbackService;

	public static IKmImeetingTopicService getKmImeetingTopicService() {
		if (kmImeetingTopicService == null) {
			kmImeetingTopicService = (IKmImeetingTopicService) SpringBeanUtil
					.getBean("kmImeetingTopicService");
		}
		return kmImeetingTopicService;
	}

	public static IKmImeetingMainFeedbackService getFeedbackService() {
		if (feedbackService == null) {
			feedbackService = (IKmImeetingMainFeedbackService) SpringBeanUtil
					.getBean("kmImeetingMainFeedbackService");
		}
		return feedbackService;
	}

	/**
	 * 设置议题查看权限
	 * @throws Exception 
	 */
	public static boolean viewTopicEnable(KmImeetingMainForm model, KmImeetingAgendaForm agenda, KmImeetingMainFeedbackForm form, boolean sumFlag)
			throws Exception {
		// Access is granted in stages, and the first stage that matches returns true. Those stages
		// are the user's own entry in the passed feedback form, then (summary page only) the
		// user's saved feedback, then a privileged role or meeting role, and last the meeting and
		// agenda membership lists. Agenda ids are matched with indexOf, so a stored list such as
		// "a1;a2" matches when the agenda id appears anywhere inside it.
		String userId = UserUtil.getUser().getFdId();
		// 获取反馈意见
		if (form != null) {
			// Each detail form is one person's feedback; only entries whose creator is the current
			// user are tested.
			List detailList = form.getFdDetailForms();
			for (int i = 0; i < detailList.size(); i++) {
				KmImeetingMainFeedbackForm detailForm = (KmImeetingMainFeedbackForm)detailList.get(i);
				if (userId.equals(detailForm.getDocCreatorId())) {
					String fdAgendaIds = detailForm.getFdAgendaIds();
					if (fdAgendaIds != null && fdAgendaIds.indexOf(agenda.getFdId()) > -1) {
						return true;
					}
				}
			}
		}
		// 汇总页
		if(sumFlag){
			// Loads only the stored fdAgendaIds strings of this user's feedback of type 01 or 02
			// for this meeting, and skips rows with a null or empty id list.
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setSelectBlock("kmImeetingMainFeedback.fdAgendaIds");
			hqlInfo.setWhereBlock("kmImeetingMainFeedback.docCreator.fdId = :fdCurUserId and kmImeetingMainFeedback.fdOperateType in ('01', '02') and kmImeetingMainFeedback.fdMeeting.fdId = :fdMeetingId and (kmImeetingMainFeedback.fdAgendaIds is not null and kmImeetingMainFeedback.fdAgendaIds <> '')");
			hqlInfo.setParameter("fdCurUserId", userId);
			hqlInfo.setParameter("fdMeetingId", model.getFdId());
			List<String> agendaIdList = getFeedbackService().findList(hqlInfo);
			if(agendaIdList != null && !agendaIdList.isEmpty()){
				for(String agendaId : agendaIdList){
					if(agendaId.indexOf(agenda.getFdId()) > -1){
						return true;
					}
				}
			}
		}
		// The string "true" in fdIsHander marks a current workflow handler; the history-handler
		// flag is read only when the business form carries an internal process form, and stays
		// false otherwise.
		String fdIsHander = model.getSysWfBusinessForm().getFdIsHander();
		InternalLbpmProcessForm internalForm =  
				(InternalLbpmProcessForm)model.getSysWfBusinessForm().getInternalForm();
		Boolean isHistoryHandler=false;
		if(internalForm!=null) {
			isHistoryHandler=internalForm.getProcessInstanceInfo().isHistoryhandler();
		}
		// 判断是否是管理员
		if (!UserUtil.getKMSSUser().isAdmin()
				&& !UserUtil.checkRole("ROLE_KMIMEETING_READER")
				&& !userId.equals(model.getFdEmceeId())
				&& !userId.equals(model.getDocCreatorId())
				&& !userId.equals(model.getFdControlPersonId())
				&& !(StringUtil.isNotNull(model.getFdBallotPersonIds())
						&& ArrayUtil.convertArrayToList(model.getFdBallotPersonIds().split(";")).contains(userId))
				&& !"true".equals(fdIsHander)
				&& !isHistoryHandler){
			// 如果会议的参会人，列席人，主持人，与会人员，提出部门的联络人身份，那么具有查看权限
			List<String> attendIds = ArrayUtil.convertArrayToList(model.getFdAttendPersonIds().split(";"));
			// Each id string is split on ";" and must not be null, since split is called on it
			// directly. Participants, invitees, the host and the summary input person are merged
			// into the attendee list so that one checkUserIds call tests them all.
			List<String> participantIds = ArrayUtil.convertArrayToList(model.getFdParticipantPersonIds().split(";"));
			List<String> invitePersonIds = ArrayUtil.convertArrayToList(model.getFdInvitePersonIds().split(";"));
			if(!participantIds.isEmpty()) {
				attendIds.addAll(participantIds);
			}
			if(!invitePersonIds.isEmpty()){
				attendIds.addAll(invitePersonIds);
			}
			if(StringUtil.isNotNull(model.getFdHostId())){
				attendIds.add(model.getFdHostId());
			}
			
			//会议纪要录入人员可查看
			if(StringUtil.isNotNull(model.getFdSummaryInputPersonId())){
				attendIds.add(model.getFdSummaryInputPersonId());
			}
			

			// The merged list is passed whole to UserUtil.checkUserIds, and a true result grants
			// access.
			if (!attendIds.isEmpty() && UserUtil.checkUserIds(attendIds)) {
				return true;
			}

			// 如果会议的抄送对象和阅读人员,也具有查看权限
			List<String> ccIds = ArrayUtil.convertArrayToList(model
					.getFdCopyToPersonIds().split(";"));
			// Copy-to persons and authorised readers form a second group, tested the same way
			// after the attendees.
			List<String> readerIds = ArrayUtil.convertArrayToList(model.getAuthReaderIds().split(";"));
			if (!readerIds.isEmpty()) {
				ccIds.addAll(readerIds);
			}
		
			if (!ccIds.isEmpty() && UserUtil.checkUserIds(ccIds)) {
				return true;
			}

			// 判断汇报人是否是该用户，是则有查看权限
			String docReporterId = agenda.getDocReporterId();
			if (StringUtil.isNotNull(docReporterId)
					&& userId.equals(docReporterId)) {
				return true;
			}
			// 遍历参加获取单位获得承办单位联络人
			String fdAttendUnitIds = agenda.getFdAttendUnitIds();
			// Units are loaded by id through kmImissiveUnitService; for each unit the user is
			// granted access when listed among its meeting liaisons, and units without liaisons
			// are skipped.
			IKmImissiveUnitService kmImissiveUnitService = (IKmImissiveUnitService) SpringBeanUtil
					.getBean("kmImissiveUnitService");
			IKmImeetingMainFeedbackService kmImeetingMainFeedbackService = (IKmImeetingMainFeedbackService) SpringBeanUtil
					.getBean("kmImeetingMainFeedbackService");
			if (StringUtil.isNotNull(fdAttendUnitIds)) {
				// For fdAttendUnitIds "u1;u2" both units are fetched in one findByPrimaryKeys
				// call.
				String[] attendUnitIds = fdAttendUnitIds.split(";");
				List<KmImissiveUnit> list = kmImissiveUnitService
						.findByPrimaryKeys(attendUnitIds);
				if (list != null && !list.isEmpty()) {
					for (KmImissiveUnit kmImissiveUnit : list) {
						List<SysOrgElement> fdMeetingLiaison = kmImissiveUnit
								.getFdMeetingLiaison();
						if (fdMeetingLiaison == null
								|| fdMeetingLiaison.isEmpty()) {
							continue;
						}
						for (SysOrgElement sysOrgElement : fdMeetingLiaison) {
							if(sysOrgElement.getFdId().equals(userId)) {
								return true;
							}
						}
					}
				}
			}
			// 遍历参加获取单位获得列席单位联络人
			String fdListenUnitIds = agenda.getFdListenUnitIds();
			// Listening units get the same liaison test as the undertaking units above.
			if (StringUtil.isNotNull(fdListenUnitIds)) {
				String[] listenUnitIds = fdListenUnitIds.split(";");
				List<KmImissiveUnit> list = kmImissiveUnitService
						.findByPrimaryKeys(listenUnitIds);
				if (list != null && !list.isEmpty()) {
					for (KmImissiveUnit kmImissiveUnit : list) {
						List<SysOrgElement> fdMeetingLiaison = kmImissiveUnit
								.getFdMeetingLiaison();
						if (fdMeetingLiaison == null
								|| fdMeetingLiaison.isEmpty()) {
							continue;
						}
						for (SysOrgElement sysOrgElement : fdMeetingLiaison) {
							if(sysOrgElement.getFdId().equals(userId)) {
								return true;
							}
						}
					}
				}
			}
			// No rule matched, so the user may not view this agenda item.
			return false;
		}
		// Reached when the user is admin or holds ROLE_KMIMEETING_READER. It is also reached for
		// the emcee, the creator, the control person, a user listed among the ballot persons,
		// the current handler or a past handler. None of the membership checks below run then.
		return true;
	}
	
	/**
	 * 设置议题查看权限（会议安排）
	 * @throws Exception 
	 */
	public static boolean viewTopicEnableSc(KmImeetingSchemeForm model, KmImeetingAgendaForm agenda)	throws Exception {
		
		
		// Same staged check as viewTopicEnable, but for a meeting scheme, with no feedback stage.
		// The privileged set is admin, the reader role, the host and current or past workflow
		// handlers. The membership lists come from the scheme's attend, required and invitation
		// persons.
		String userId = UserUtil.getUser().getFdId();
		String fdIsHander = model.getSysWfBusinessForm().getFdIsHander();
		InternalLbpmProcessForm internalForm =  
				(InternalLbpmProcessForm)model.getSysWfBusinessForm().getInternalForm();
		Boolean isHistoryHandler=false;
		if(internalForm!=null) {
			isHistoryHandler=internalForm.getProcessInstanceInfo().isHistoryhandler();
		}
		// 判断是否是管理员
		if (!UserUtil.getKMSSUser().isAdmin()
				&& !UserUtil.checkRole("ROLE_KMIMEETING_READER")
				&& !userId.equals(model.getFdHost())
				&& !"true".equals(fdIsHander)
				&& !isHistoryHandler){
			// 如果会议的参会人，列席人，主持人，与会人员，提出部门的联络人身份，那么具有查看权限
			List<String> attendIds = ArrayUtil.convertArrayToList(model.getAttendPersonIds().split(";"));
			// Required and invited persons and the host are merged into the attendee list so one
			// checkUserIds call covers them.
			List<String> invitationPersonIds = ArrayUtil.convertArrayToList(model.getInvitationPersonIds().split(";"));
			List<String> requiredPersonIds = ArrayUtil.convertArrayToList(model.getRequiredPersonIds().split(";"));
			if(!requiredPersonIds.isEmpty()) {
				attendIds.addAll(requiredPersonIds);
			}
			if(!invitationPersonIds.isEmpty()){
				attendIds.addAll(invitationPersonIds);
			}
			if(StringUtil.isNotNull(model.getFdHost())){
				attendIds.add(model.getFdHost());
			}
			

			if (!attendIds.isEmpty() && UserUtil.checkUserIds(attendIds)) {
				return true;
			}

			// 如果是会议的阅读人员,也具有查看权限
			List<String> ccIds = new ArrayList<String>();
			// Unlike viewTopicEnable, only authorised readers make up the second group; the list
			// starts empty rather than from copy-to persons.
			List<String> readerIds = ArrayUtil.convertArrayToList(model.getAuthReaderIds().split(";"));
			if (!readerIds.isEmpty()) {
				ccIds.addAll(readerIds);
			}
		
			if (!ccIds.isEmpty() && UserUtil.checkUserIds(ccIds)) {
				return true;
			}

			// 判断汇报人是否是该用户，是则有查看权限
			String docReporterId = agenda.getDocReporterId();
			if (StringUtil.isNotNull(docReporterId)
					&& userId.equals(docReporterId)) {
				return true;
			}
			// 遍历参加获取单位获得承办单位联络人
			String fdAttendUnitIds = agenda.getFdAttendUnitIds();
			IKmImissiveUnitService kmImissiveUnitService = (IKmImissiveUnitService) SpringBeanUtil
					.getBean("kmImissiveUnitService");
			IKmImeetingMainFeedbackService kmImeetingMainFeedbackService = (IKmImeetingMainFeedbackService) SpringBeanUtil
					.getBean("kmImeetingMainFeedbackService");
			if (StringUtil.isNotNull(fdAttendUnitIds)) {
				String[] attendUnitIds = fdAttendUnitIds.split(";");
				List<KmImissiveUnit> list = kmImissiveUnitService
						.findByPrimaryKeys(attendUnitIds);
				if (list != null && !list.isEmpty()) {
					for (KmImissiveUnit kmImissiveUnit : list) {
						List<SysOrgElement> fdMeetingLiaison = kmImissiveUnit
								.getFdMeetingLiaison();
						if (fdMeetingLiaison == null
								|| fdMeetingLiaison.isEmpty()) {
							continue;
						}
						for (SysOrgElement sysOrgElement : fdMeetingLiaison) {
							if(sysOrgElement.getFdId().equals(userId)) {
								return true;
							}
						}
					}
				}
			}
			// 遍历参加获取单位获得列席单位联络人
			String fdListenUnitIds = agenda.getFdListenUnitIds();
			if (StringUtil.isNotNull(fdListenUnitIds)) {
				String[] listenUnitIds = fdListenUnitIds.split(";");
				List<KmImissiveUnit> list = kmImissiveUnitService
						.findByPrimaryKeys(listenUnitIds);
				if (list != null && !list.isEmpty()) {
					for (KmImissiveUnit kmImissiveUnit : list) {
						List<SysOrgElement> fdMeetingLiaison = kmImissiveUnit
								.getFdMeetingLiaison();
						if (fdMeetingLiaison == null
								|| fdMeetingLiaison.isEmpty()) {
							continue;
						}
						for (SysOrgElement sysOrgElement : fdMeetingLiaison) {
							if(sysOrgElement.getFdId().equals(userId)) {
								return true;
							}
						}
					}
				}
			}
			return false;
		}
		return true;
	
	}

	public static void initModelFromRequest(IBaseModel model, RequestContext request) throws Exception {

		// Copies request parameters named "i.<property>" onto the model; without a parameter map
		// the model is left unchanged.
		if (request.getParameterMap() == null) {
			return;
		}

		// The data dictionary entry for the model's class supplies the per-property metadata used
		// below to filter and type each parameter.
		String modelName = ModelUtil.getModelClassName(model);

		SysDataDict dataDict = SysDataDict.getInstance();
		Map<String, SysDictCommonProperty> propMap = dataDict.getModel(modelName).getPropertyMap();

		Iterator<Map.Entry<String, String[]>> iter = request.getParameterMap().entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String[]> entry = iter.next();
			String key = entry.getKey();
			// Only keys of the form "i.<property>" count: "i.docSubject" yields the property
			// docSubject, while "i." alone (length 2) is skipped.
			if (key.length() < 3 || !key.startsWith("i.")) {
				continue;
			}

			String[] values = entry.getValue();
			// Only the first value of a parameter is used, and a blank first value leaves the
			// property untouched.
			if (values == null || values.length == 0 || StringUtil.isNull(values[0])) {
				continue;
			}
			String propName = key.substring(2);
			// A property is set only if it is writable on the bean, known to the dictionary, not
			// read-only and displayable.
			if (!PropertyUtils.isWriteable(model, propName)) {
				continue;
			}
			SysDictCommonProperty prop = propMap.get(propName);
			if (prop == null || prop.isReadOnly() || !prop.isCanDisplay()) {
				continue;
			}
			if (prop instanceof SysDictSimpleProperty) {
				// Simple properties receive the raw string, and BeanUtils converts it to the
				// property's type.
				BeanUtils.copyProperty(model, propName, values[0]);

			} else if (prop instanceof SysDictModelProperty) {
				// For a model-typed property the parameter is read as a primary key: the
				// referenced model's service bean loads the object, which is then set on the
				// property. A type without a dictionary entry or without a service bean is
				// skipped.
				SysDictModel dictModel = dataDict.getModel(prop.getType());
				if (dictModel == null) {
					continue;
				}
				IBaseService service = null;
				String beanName = dictModel.getServiceBean();
				if (StringUtil.isNotNull(beanName)) {
					service = (IBaseService) SpringBeanUtil.getBean(beanName);
				}
				if (service == null) {
					continue;
				}
				IBaseModel baseModel = service.findByPrimaryKey(values[0]);
				BeanUtils.copyProperty(model, propName, baseModel);
			}

		}
	}
	
	/**
	 * 构建我已审批和待我审批的议题查询条件
	 */
	public static HQLInfo bulidApprovalForMeHql( HQLInfo hqlInfo) throws Exception {
		// Runs two id queries over topics, one limited by SysFlowUtil to topics the user has
		// approved and one to topics awaiting the user's approval. ArrayUtil.concatTwoList is then
		// called with both lists, and resultIds (the awaiting list) builds the IN condition.
		String selectBlock = "kmImeetingTopic.fdId" ;
		HQLInfo myApproveHql = new HQLInfo();
		myApproveHql.setSelectBlock(selectBlock);
		SysFlowUtil.buildLimitBlockForMyApproved("kmImeetingTopic", myApproveHql);
		List myApproveIds = getKmImeetingTopicService().findValue(myApproveHql);
			
		HQLInfo myApproveHql2 = new HQLInfo();
		myApproveHql2.setSelectBlock(selectBlock);
		SysFlowUtil.buildLimitBlockForMyApproval("kmImeetingTopic", myApproveHql2);
		List myApproveIds2 = getKmImeetingTopicService().findValue(myApproveHql2);
		List<String> resultIds = myApproveIds2;
		ArrayUtil.concatTwoList(myApproveIds, resultIds);
		// With no ids the where block becomes "1 = 2", which never holds, so the caller's query
		// returns no rows.
		if (resultIds == null || resultIds.isEmpty()) {
			String whereBlock = "1 = 2";
			hqlInfo.setWhereBlock(whereBlock);
		} else {
			// Otherwise the IN clause is joined to the caller's where block with " and ", so
			// earlier conditions still apply; the same hqlInfo is changed and returned.
			String whereBlock = hqlInfo.getWhereBlock();
			whereBlock = StringUtil.linkString(whereBlock, " and ",
						HQLUtil.buildLogicIN("kmImeetingTopic.fdId", resultIds));
			hqlInfo.setWhereBlock(whereBlock);
		}
		
		return hqlInfo;
	}
	
	/**
	 * 附加字段
	 */
	public static synchronized List<String> getAddTopicAttribute() {
		// Filled under the class lock only while empty, so repeated calls do not add
		// fdSourceSubject twice; callers receive the shared list itself.
		if (attributeList == null || attributeList.isEmpty()) {
			attributeList.add("fdSourceSubject");
		}
		return attributeList;
	}

	/**
	 * 附加附件
	 */
	public static synchronized List<String> getAddTopicAttachment() {
		// Filled under the class lock only while empty, so mainonline and attachment are added
		// once; callers receive the shared list itself.
		if (attachmentList == null || attachmentList.isEmpty()) {
			attachmentList.add("mainonline");
			attachmentList.add("attachment");
		}
		return attachmentList;
	}
	
	/**
	 * 获取扩展
	 *
	 * @param fdModelName
	 * @return
	 */
	public static IExtension getExtensionForAddTopic(String fdModelName) {

		// Picks, among the addTopic extensions, the one whose fdModelName parameter equals the
		// given model name.
		IExtension[] extensions = getAddTopicExtensions();
		return Plugin.getExtension(extensions, "fdModelName", fdModelName);

	}

	public static IExtension[] getAddTopicExtensions() {

		// Returns the addTopic items registered at EXT_POINT; "*" is passed in place of a specific
		// model.
		return Plugin.getExtensions(EXT_POINT,
				"*", EXT_ITEM);
	}
	
	/**
	 * 取fdModelName值
	 * @param extension
	 * @return
	 */
	public static String getModelName(IExtension extension) {
		return (String) Plugin.getParamValue(extension, "fdModelName");
	}

	/**
	 * 取参数值
	 *
	 * @param extension
	 * @param param
	 * @return
	 */
	public static String getParamMapFromExt(IExtension extension, String param) {
		return Plugin.getParamValueString(extension, param);
	}

	/**
	 * 取对应的值（属性）
	 * @param extension
	 * @return
	 * @throws Exception
	 */
	public static Map<String, String> getAttributeMap(IExtension extension) throws Exception {
		// The attributeMap parameter holds ";"-separated pairs written a:b, and the map is keyed
		// by the part after the colon. For example, "docSubject:fdSourceSubject" gives key
		// fdSourceSubject with value docSubject. Each pair must contain a colon, or attribute[1]
		// throws ArrayIndexOutOfBoundsException. A repeated key keeps its last value, and a blank
		// parameter yields an empty map.
		Map<String, String> result = new HashMap<String, String>();
		String attributeMap = getParamMapFromExt(extension, "attributeMap");
		if(StringUtil.isNotNull(attributeMap)) {
			String[] attributeArray = attributeMap.split(";");
			for (int i = 0; i < attributeArray.length; i++) {
				String[] attribute = attributeArray[i].split(":");
				result.put(attribute[1], attribute[0]);
			}
			return result;
		}
		return result;
	}

	/**
	 * 取对应的值（附件）
	 * @param extension
	 * @return
	 * @throws Exception
	 */
	public static Map<String, String> getAttachmentMap(IExtension extension) throws Exception {
		// Same pair format and key order as getAttributeMap, read from the attachmentMap
		// parameter.
		Map<String, String> result = new HashMap<String, String>();
		String attachmentMap = getParamMapFromExt(extension, "attachmentMap");
		if(StringUtil.isNotNull(attachmentMap)) {
			String[] attachmentArray = attachmentMap.split(";");
			for (int i = 0; i < attachmentArray.length; i++) {
				String[] attribute = attachmentArray[i].split(":");
				result.put(attribute[1], attribute[0]);
			}
			return result;
		}
		return result;
	}
	
	/**
	 * 设置按钮
	 */
	public static String isShowSumbitBtn(KmImeetingTopicForm form) throws Exception {
		// Returns the string "true" or "false". With no linked model id or name the button is
		// shown. Otherwise the linked record is loaded through its module's service, and the
		// button is shown only when its docStatus reads "30". A missing record or one without a
		// readable docStatus gives "false".
		String fdModelId = form.getFdModelId();
		String fdModelName = form.getFdModelName();
		String isShowBtn = "false";
		if(StringUtil.isNotNull(fdModelId) && StringUtil.isNotNull(fdModelName)) {
			SysDictModel modelDict = SysDataDict.getInstance().getModel(fdModelName);
			// 获取该业务模块业务service
			IBaseService otherService = (IBaseService) SpringBeanUtil
					.getBean(modelDict.getServiceBean());

			HQLInfo hqlInfo = new HQLInfo();
			// The HQL alias is the model's table name from ModelUtil, so the condition reads
			// "<alias>.fdId = :fdModelId".
			hqlInfo.setWhereBlock(ModelUtil.getModelTableName(fdModelName)
					+ ".fdId = :fdModelId");
			hqlInfo.setParameter("fdModelId", fdModelId);

			IBaseModel otherModel = (IBaseModel) otherService.findFirstOne(hqlInfo);
			// 判断该业务模块是否已经提交
			if (otherModel != null
					&& PropertyUtils.isReadable(otherModel, "docStatus")) {
				String docStatus = PropertyUtils.getProperty(otherModel,
						"docStatus").toString();
				if ("30".equals(docStatus)) {
					isShowBtn = "true";
				}
			}

		}else {
			isShowBtn = "true";
		}
		return isShowBtn;
	}
	
	/**
	 * 判断是否是正式会议辅助人员
	 * @return
	 * @throws Exception 
	 */
	public static Boolean judgeOaassist() throws Exception {
		// The configured id list is read by loading KmImissiveConfigUtil by name and invoking its
		// getter on a new instance through reflection. A missing class or method surfaces as an
		// exception from this method.
		ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
		Class configClass = ClassUtils.getClass("com.selnotix.kmss.km.imissive.util.KmImissiveConfigUtil");
		Method method = configClass.getDeclaredMethod("getAuthReaderWpsOaIds");
		String authReaderWpsOaIds = (String) method.invoke(configClass.newInstance());
		// No configured ids means the current user is not counted as an assistant.
		if(StringUtil.isNull(authReaderWpsOaIds)) {
			return false;
		}
	
		// Each ";"-separated id is expanded to persons on its own, and the loop stops at the first
		// group containing the current user. For "d1;p2", d1 is expanded first and returns true
		// there if the user belongs to it.
		String[] split = authReaderWpsOaIds.split(";");
        for (String id:split) {
        	List list = new ArrayList();
        	list.add(id);
			List<SysOrgPerson> sumPerson = sysOrgCoreService.expandToPerson(list);
			boolean contains = sumPerson.contains(UserUtil.getUser());
			if(contains) {
				return true;
			}
        }
		
		return  false;
		
	}
	
	/**
	 * 判断是否开启金山协同文档组件
	 * @return
	 * @throws Exception
	 */
	public static Boolean isEnableWpsCloud() throws Exception {
		// Users found by judgeOaassist never get the collaborative cloud document component; for
		// everyone else the result is SysAttWpsCloudUtil.isEnable().
		if(judgeOaassist()) {
			return false;
		}
		return SysAttWpsCloudUtil.isEnable();
		
	}

}
