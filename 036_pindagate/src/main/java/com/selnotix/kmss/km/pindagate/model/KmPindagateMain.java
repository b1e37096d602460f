/*
 * Holds one questionnaire record: its subject, question list, timing and notification settings,
 * publishing data, statistics counters and three person lists for participants, result readers and
 * result notifiers. Through the interfaces it implements, it also carries the workflow,
 * attachment, relation, read-log and circulation data those modules ask for. getToFormPropertyMap
 * builds, once for all instances, the mapping that flattens its references into
 * KmPindagateMainForm fields. recalculateReaderField rebuilds authAllReaders from the creator,
 * editor and reader lists, and adds the result notifiers and readers only when the document status
 * starts with a character of '3' or above.
 */
package com.selnotix.kmss.km.pindagate.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.pindagate.forms.KmPindagateMainForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.circulation.interfaces.ISysCirculationModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzModel;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogAutoSaveModel;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainModel;
import com.selnotix.kmss.sys.relation.model.SysRelationMain;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthModel;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainModel;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

@SuppressWarnings("unchecked")
public class KmPindagateMain extends BaseAuthModel  implements
		ISysWfMainModel,ISysQuartzModel,IAttachment,ISysRelationMainModel,ISysReadLogAutoSaveModel,ISysCirculationModel,InterceptFieldEnabled {

	/**
	 * 主题
	 */
	protected String docSubject;

	public String getDocSubject() {
		return docSubject;
	}

	/**
	 * 设置主题
	 */
	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * 问卷分类
	 */
	private String fdPindagateType ;

	public String getFdPindagateType() {
		return fdPindagateType;
	}

	public void setFdPindagateType(String fdPindagateType) {
		this.fdPindagateType = fdPindagateType;
	}

	/**
	 * 调查问卷具体问题条目
	 */
	protected List<KmPindagateQuestion> fdItems = new ArrayList<KmPindagateQuestion>();

	/**
	 * 是否保存模板
	 */
	protected Boolean fdTemplate;

	/**
	 * Returns the list itself, not a copy, so adding or removing questions through it changes this
	 * record directly.
	 */
	public List<KmPindagateQuestion> getFdItems() {
		return fdItems;
	}

	public void setFdItems(List<KmPindagateQuestion> fdItems) {
		this.fdItems = fdItems;
	}

	public Boolean getFdTemplate() {
		return fdTemplate;
	}

	public void setFdTemplate(Boolean fdTemplate) {
		this.fdTemplate = fdTemplate;
	}

	/**
	 * The template's fdId and fdName reach the form as fdTemplateId and fdTemplateName through
	 * getToFormPropertyMap.
	 */
	public KmPindagateTemplate getKmPindagateTemplate() {
		return kmPindagateTemplate;
	}

	public void setKmPindagateTemplate(KmPindagateTemplate kmPindagateTemplate) {
		this.kmPindagateTemplate = kmPindagateTemplate;
	}

	/**
	 * 参考模板
	 */
	protected KmPindagateTemplate kmPindagateTemplate = null;

	/**
	 * 是否启用分部统计
	 */
	protected Boolean fdIsDeptStatistic;

	/**
	 * 通知方式
	 */
	protected String fdNotifyType;

	public Boolean getFdIsDeptStatistic() {
		return fdIsDeptStatistic;
	}

	public void setFdIsDeptStatistic(Boolean fdIsDeptStatistic) {
		this.fdIsDeptStatistic = fdIsDeptStatistic;
	}

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	/**
	 * 发布人
	 */
	protected SysOrgElement docPublisher;

	/**
	 * 发布时间
	 */
	protected Date docPublishTime;

	/**
	 * The publisher's fdId and fdName are copied to docPublisherId and docPublisherName on the
	 * form by getToFormPropertyMap.
	 */
	public SysOrgElement getDocPublisher() {
		return docPublisher;
	}

	public void setDocPublisher(SysOrgElement docPublisher) {
		this.docPublisher = docPublisher;
	}

	public Date getDocPublishTime() {
		return docPublishTime;
	}

	public void setDocPublishTime(Date docPublishTime) {
		this.docPublishTime = docPublishTime;
	}

	/**
	 * 是否设日期有效
	 */
	protected Boolean fdSetValidate;

	public Boolean getFdSetValidate() {
		return fdSetValidate;
	}

	public void setFdSetValidate(Boolean fdSetValidate) {
		this.fdSetValidate = fdSetValidate;
	}

	/**
	 * 问卷说明
	 */
	protected String fdQuestionExplain;

	/**
	 * Goes through readLazyField with the property name and the current field value, so the base
	 * model decides what is returned; the setter likewise stores whatever writeLazyField hands
	 * back rather than the raw argument.
	 */
	public String getFdQuestionExplain() {
		return (String) readLazyField("fdQuestionExplain", fdQuestionExplain);
	}

	public void setFdQuestionExplain(String fdQuestionExplain) {
		this.fdQuestionExplain = (String) writeLazyField("fdQuestionExplain",
				this.fdQuestionExplain, fdQuestionExplain);
	}

	/**
	 * 延时调查
	 */
	protected Boolean fdDelayInvest;

	public Boolean getFdDelayInvest() {
		return fdDelayInvest;
	}

	public void setFdDelayInvest(Boolean fdDelayInvest) {
		this.fdDelayInvest = fdDelayInvest;
	}

	/**
	 * 调查开始与结束时间
	 */
	protected Date docStartTime;

	protected Date docFinishedTime;

	public Date getDocStartTime() {
		return docStartTime;
	}

	public void setDocStartTime(Date docStartTime) {
		this.docStartTime = docStartTime;
	}

	public Date getDocFinishedTime() {
		return docFinishedTime;
	}

	public void setDocFinishedTime(Date docFinishedTime) {
		this.docFinishedTime = docFinishedTime;
	}

	/**
	 * 调查通知提前开始天数
	 */
	protected Integer fdBeginNotifyPre;

	/**
	 * 调查通知时间单位
	 */
	protected Integer fdNotifyTimeUnit;

	/**
	 * 调查通知时间点
	 */
	protected Integer fdNotifyInterval;

	/**
	 * 调查通知频率
	 */
	protected Integer fdNotifyFrequency;

	public Integer getFdBeginNotifyPre() {
		return fdBeginNotifyPre;
	}

	public void setFdBeginNotifyPre(Integer fdBeginNotifyPre) {
		this.fdBeginNotifyPre = fdBeginNotifyPre;
	}

	public Integer getFdNotifyTimeUnit() {
		return fdNotifyTimeUnit;
	}

	public void setFdNotifyTimeUnit(Integer fdNotifyTimeUnit) {
		this.fdNotifyTimeUnit = fdNotifyTimeUnit;
	}

	public Integer getFdNotifyInterval() {
		return fdNotifyInterval;
	}

	public void setFdNotifyInterval(Integer fdNotifyInterval) {
		this.fdNotifyInterval = fdNotifyInterval;
	}

	public Integer getFdNotifyFrequency() {
		return fdNotifyFrequency;
	}

	public void setFdNotifyFrequency(Integer fdNotifyFrequency) {
		this.fdNotifyFrequency = fdNotifyFrequency;
	}

	/**
	 * 是否记录答题与未答题人员
	 */
	protected Boolean fdRecordPartic;

	public Boolean getFdRecordPartic() {
		return fdRecordPartic;
	}

	public void setFdRecordPartic(Boolean fdRecordPartic) {
		this.fdRecordPartic = fdRecordPartic;
	}

	/**
	 * 对已答题人员的展示选项
	 */
	protected Integer fdInvestigatedShow;

	/**
	 * 对未答题人员的展示选项
	 */
	protected Integer fdUninvestigateShow;

	public Integer getFdInvestigatedShow() {
		return fdInvestigatedShow;
	}

	public void setFdInvestigatedShow(Integer fdInvestigatedShow) {
		this.fdInvestigatedShow = fdInvestigatedShow;
	}

	public Integer getFdUninvestigateShow() {
		return fdUninvestigateShow;
	}

	public void setFdUninvestigateShow(Integer fdUninvestigateShow) {
		this.fdUninvestigateShow = fdUninvestigateShow;
	}

	/**
	 * 是否允许多次提交数据
	 */
	protected Boolean fdPersonMulti;

	public Boolean getFdPersonMulti() {
		return fdPersonMulti;
	}

	public void setFdPersonMulti(Boolean fdPersonMulti) {
		this.fdPersonMulti = fdPersonMulti;
	}

	/**
	 * 是否拒绝参与
	 */
	protected Boolean fdRejectPinda;

	public void setFdRejectPinda(Boolean fdRejectPinda) {
		this.fdRejectPinda = fdRejectPinda;
	}

	public Boolean getFdRejectPinda() {
		return fdRejectPinda;
	}
	
	/**
	 * 最后一次统计时间
	 */
	protected Date fdLastStatTime;
	
	public Date getFdLastStatTime() {
		return fdLastStatTime;
	}

	public void setFdLastStatTime(Date fdLastStatTime) {
		this.fdLastStatTime = fdLastStatTime;
	}
	
	/**
	 * 已统计包括已填写和未填写的数量
	 */
	protected Long fdLastStatNum;
	
	public Long getFdLastStatNum() {
		return fdLastStatNum;
	}

	public void setFdLastStatNum(Long fdLastStatNum) {
		this.fdLastStatNum = fdLastStatNum;
	}
	
	/**
	 * 是否正在导出
	 */
	protected Boolean fdIsExporting;

	public Boolean getFdIsExporting() {
		return fdIsExporting;
	}

	public void setFdIsExporting(Boolean fdIsExporting) {
		this.fdIsExporting = fdIsExporting;
	}

	/**
	 * 查看结果人员
	 */
	protected List indagateResultReaders = new ArrayList();

	/**
	 * 结果通知
	 */
	protected List indagateResultNotifiers = new ArrayList();

	/**
	 * 调查人员
	 */
	protected List indagateParticipants = new ArrayList();

	/**
	 * The three person lists start as empty ArrayLists, so a new record returns an empty list
	 * rather than null until a setter replaces it. The setters store the given list itself,
	 * including null.
	 */
	public List getIndagateResultReaders() {
		return indagateResultReaders;
	}

	public void setIndagateResultReaders(List indagateResultReaders) {
		this.indagateResultReaders = indagateResultReaders;
	}

	public List getIndagateResultNotifiers() {
		return indagateResultNotifiers;
	}

	public void setIndagateResultNotifiers(List indagateResultNotifiers) {
		this.indagateResultNotifiers = indagateResultNotifiers;
	}

	public List getIndagateParticipants() {
		return indagateParticipants;
	}

	public void setIndagateParticipants(List indagateParticipants) {
		this.indagateParticipants = indagateParticipants;
	}

	/**
	 * 参与人数
	 */
	protected Integer fdParticipantNum;

	public Integer getFdParticipantNum() {
		return fdParticipantNum;
	}

	public void setFdParticipantNum(Integer fdParticipantNum) {
		this.fdParticipantNum = fdParticipantNum;
	}

	/**
	 * Names the form class paired with this model; getToFormPropertyMap supplies the property
	 * mapping between them.
	 */
	public Class getFormClass() {
		return KmPindagateMainForm.class;
	}

	/**
	 * Shared by every instance. It is filled lazily in getToFormPropertyMap and is assigned here
	 * only after the map is complete.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * Builds the map in a local variable that shadows the static field and assigns the static
	 * field only at the end, so a thread reading the volatile field sees either null or a filled
	 * map. Two threads that arrive while the field is null may each build a map; the later
	 * assignment stays, and both maps hold the same entries.
	 */
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCreator.fdId","docCreatorId");
			toFormPropertyMap.put("docCreator.fdName","docCreatorName");

			toFormPropertyMap.put("docPublisher.fdId",
					"docPublisherId");
			toFormPropertyMap.put("docPublisher.fdName",
					"docPublisherName");

			toFormPropertyMap.put("kmPindagateTemplate.fdId",
					"fdTemplateId");
			toFormPropertyMap.put("kmPindagateTemplate.fdName",
					"fdTemplateName");

			// Each person list is passed to a converter with two target form field names and the
			// element properties fdId:fdName, given in the same colon-separated order.
			toFormPropertyMap.put("indagateResultReaders",
					new ModelConvertor_ModelListToString(
							"indagateResultReaderIds:indagateResultReaderNames",
							"fdId:fdName"));
			toFormPropertyMap.put("indagateResultNotifiers",
					new ModelConvertor_ModelListToString(
							"indagateResultNotifierIds:indagateResultNotifierNames",
							"fdId:fdName"));
			toFormPropertyMap.put("indagateParticipants",
					new ModelConvertor_ModelListToString(
							"indagateParticipantIds:indagateParticipantNames",
							"fdId:fdName"));

			// 问题实体
			toFormPropertyMap.put("fdItems", new ModelConvertor_ModelListToFormList("fdItems"));
			toFormPropertyMap.put("docPublishTime", new ModelConvertor_Common(
					"docPublishTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("authArea.fdId",
					"authAreaId");
			toFormPropertyMap.put("authArea.fdName",
					"authAreaName");
			// Qualified with the class name because the local variable of the same name hides the
			// static field inside this block.
			KmPindagateMain.toFormPropertyMap = toFormPropertyMap;
		}
		// Outside the if block, this name refers to the static field again.
		return toFormPropertyMap;
	}

	
	//工作流接口属性：开始
	private transient SysWfBusinessModel sysWfBusinessModel = new SysWfBusinessModel();
	/**
	 * The workflow business object is created per instance and declared transient, so it is left
	 * out when the model is serialized.
	 */
	public SysWfBusinessModel getSysWfBusinessModel() {
		return sysWfBusinessModel;
	}
	//工作流接口属性：结束
	
	//附件接口属性：开始
	AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);
	/**
	 * Returns the same AutoHashMap on every call; it was built with AttachmentDetailsForm.class
	 * when the instance was created.
	 */
	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}

	//附件接口属性:结束

	private SysRelationMain sysRelationMain = null;

	@Override
	public SysRelationMain getSysRelationMain() {
		return sysRelationMain;
	}

	@Override
	public void setSysRelationMain(SysRelationMain sysRelationMain) {
		this.sysRelationMain = sysRelationMain;
	}

	protected String relationSeparate = null;

	public String getRelationSeparate() {
		return relationSeparate;
	}

	public void setRelationSeparate(String relationSeparate) {
		this.relationSeparate = relationSeparate;
	}
	private Long docReadCount;
	@Override
	public Long getDocReadCount() {
		return docReadCount;
	}
	public void setDocReadCount(Long docReadCount) {
		this.docReadCount = docReadCount;
	}
	
	
	private String readLogSSeparate = null;
	public String getReadLogSeparate(){
		return readLogSSeparate;
	}
	public void setReadLogSSeparate(String readLogSSeparate){
		this.readLogSSeparate = readLogSSeparate;
	}
	
	//实现ISysCirculationModel接口的方法
	@Override
	public String getCirculationSeparate() {
		return null;
	}
	@Override
	public void setCirculationSeparate(String circulationSeparate) {
	
	}
	/**
	 * 设置重新计算了authReaderFlag后，重新计算可阅读者相关内容
	 */
	@Override
	protected void recalculateReaderField() {
        // ======重新计算可阅读者相关内容:开始=========
        if (authAllReaders == null) {
            // A missing list is created and an existing one is cleared in place, so each call
            // rebuilds the readers from scratch instead of adding to the previous result.
            authAllReaders = new ArrayList();
        } else {
            authAllReaders.clear();
        }
        
        // 文档创建者总可以阅读
        authAllReaders.add(getDocCreator());
		
		//其他可阅读者
		List tmpList2 = getAuthOtherReaders();
		// getAuthOtherReaders may be null, so it is merged only when present.
		if (tmpList2 != null) {
			ArrayUtil.concatTwoList(tmpList2,authAllReaders);
		}
		
		//可编辑者
		ArrayUtil.concatTwoList(authAllEditors,authAllReaders);
		if(!getAuthEditors().isEmpty()){
			ArrayUtil.concatTwoList(authEditors,authAllReaders);
		}
		

		
		// The status's first character is compared as a char. For example, "30" or "40" qualifies
		// ('3' >= '3', '4' >= '3') while "20" does not ('2' < '3'). A status that fails
		// StringUtil.isNotNull skips the whole block, which also keeps charAt(0) from running on
		// it.
		String tempStatus=getDocStatus();
		if (StringUtil.isNotNull(tempStatus)) {
			if(tempStatus.charAt(0)>='3'){
				//可阅读者
				if(!getAuthReaders().isEmpty()){
					ArrayUtil.concatTwoList(authReaders,authAllReaders);
				}
				
				//结果通知人
		 		List tmpList = new ArrayList();
				// Gathers the creator, the result notifiers and the result readers into one list,
				// then merges it into authAllReaders.
				tmpList.add(getDocCreator());
				tmpList.addAll(getIndagateResultNotifiers());
				//查看结果人
				tmpList.addAll(getIndagateResultReaders());
				if (!tmpList.isEmpty()) {
					ArrayUtil.concatTwoList(tmpList,authAllReaders);// 可阅读者
				}
			}
		}
        // ======重新计算可阅读者相关内容:结束=========
        
            
	}
	@Override
	public Boolean getAuthReaderFlag(){
		// Overwrites authReaderFlag with false on every call and returns it, so callers see false
		// whatever value was stored before.
		this.authReaderFlag=new Boolean(false);
		return authReaderFlag;
	}
	
}
