/*
 * Models one introduction of a document: who introduced it, when, why, with what grade, to which
 * targets, and whether and when it was cancelled. It extends SysIntroduceAuthModel and joins the
 * workflow and attachment layers through a SysWfBusinessModel and an AutoHashMap of attachment
 * forms. Targets are stored as SysIntroduceGoal rows in hbmIntroduceGoalList, and
 * getIntroduceGoalList and getIntroduceGoalNames derive an element list and a name string from
 * those rows on each call. The creator is not stored but looked up from the introducer through the
 * person service bean.
 */
package com.selnotix.kmss.sys.introduce.model;

import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.introduce.forms.SysIntroduceMainForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainModel;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessModel;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * 推荐业务对象
 * 
 */
public class SysIntroduceMain extends SysIntroduceAuthModel implements ISysWfMainModel,IAttachment {
	
	/**
	 * Both times default to the moment the object is built, so a new record is stamped even if no
	 * setter runs.
	 */
	protected Date fdIntroduceTime = new Date();
	protected Date fdPublishTime = new Date();
	protected String fdIntroduceReason;
	protected SysOrgElement fdIntroducer = null;
	protected Long fdIntroduceGrade;
	
	/**
	 * These wrapper Booleans start as false, not null, so reading them before any setter gives
	 * false.
	 */
	private Boolean fdIntroduceToEssence = new Boolean(false);//是否直接推荐为精华
	private Boolean fdIntroduceToPerson = new Boolean(false);//是否推荐至个人门户
	private Boolean fdIntroduceToNews = new Boolean(false);//是否推荐为新闻
	
	/**
	 * The getter and setter both turn null into 0, so this field reads as 0 unless a non-null
	 * value is set.
	 */
	private Integer fdCancelFlag=0;//是否取消推荐
	private Date fdCancelTime;//取消推荐的时间
	private SysOrgPerson fdCancelBy;//取消推荐的操作人
	
	
	/**
	 * Neither notify setter touches the other field, so the Boolean and the string form can hold
	 * different values.
	 */
	private Boolean fdIsNotify = new Boolean(false);// 是否需要通知
	private String fdIsNotifyStr = "0";
	
	private String fdNotifyType=null;//消息提醒方式
	
	public String getFdIsNotifyStr() {
		return fdIsNotifyStr;
	}

	public void setFdIsNotifyStr(String fdIsNotifyStr) {
		this.fdIsNotifyStr = fdIsNotifyStr;
	}

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	public Boolean getFdIntroduceToNews() {
		return fdIntroduceToNews;
	}

	public void setFdIntroduceToNews(Boolean fdIntroduceToNews) {
		this.fdIntroduceToNews = fdIntroduceToNews;
	}

	private String docSubject=null;
	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}
	
	private String introduceGoalNames = null;
	
	private Boolean fdIsNewVersion=null;//是否最新版
	
	protected String fdLinkUrl;//外链链接URL

	public String getFdLinkUrl() {
		return fdLinkUrl;
	}

	public void setFdLinkUrl(String fdLinkUrl) {
		this.fdLinkUrl = fdLinkUrl;
	}

	public Boolean getFdIsNewVersion() {
		return fdIsNewVersion;
	}

	public Date getFdPublishTime() {
		return fdPublishTime;
	}

	public void setFdPublishTime(Date fdPublishTime) {
		this.fdPublishTime = fdPublishTime;
	}

	public void setFdIsNewVersion(Boolean fdIsNewVersion) {
		this.fdIsNewVersion = fdIsNewVersion;
	}

	public Boolean getFdIntroduceToEssence() {
		return fdIntroduceToEssence;
	}

	public void setFdIntroduceToEssence(Boolean fdIntroduceToEssence) {
		this.fdIntroduceToEssence = fdIntroduceToEssence;
	}

	public Boolean getFdIntroduceToPerson() {
		return fdIntroduceToPerson;
	}

	public void setFdIntroduceToPerson(Boolean fdIntroduceToPerson) {
		this.fdIntroduceToPerson = fdIntroduceToPerson;
	}

	public Boolean getFdIsNotify() {
		return fdIsNotify;
	}

	public void setFdIsNotify(Boolean fdIsNotify) {
		this.fdIsNotify = fdIsNotify;
	}

	/**
	 * 推荐时间
	 * @return
	 */
	public Date getFdIntroduceTime() {
		return fdIntroduceTime;
	}

	public void setFdIntroduceTime(Date fdIntroduceTime) {
		this.fdIntroduceTime = fdIntroduceTime;
	}

	public void setFdIntroduceReason(String fdIntroduceReason) {
		this.fdIntroduceReason = fdIntroduceReason;
	}

	/**
	 * 推荐理由
	 * @return
	 */
	public String getFdIntroduceReason() {
		return fdIntroduceReason;
	}

	/**
	 * Starts as an empty list, so goals can be added to a new record without a null check.
	 */
	protected List<SysIntroduceGoal> hbmIntroduceGoalList = new ArrayList<SysIntroduceGoal>();

	/**
	 * 对应的目标对象
	 * @return
	 */
	public List<SysOrgElement> getIntroduceGoalList() {
		// Builds a new list on each call, so changing the result does not change the stored goals.
		// An empty or null goal list gives an empty result, and null goal entries are skipped, but
		// a goal whose org element is null still adds a null.
		List<SysOrgElement> rtnVal = new ArrayList<SysOrgElement>();
		List<SysIntroduceGoal> sysIntroduceGoals=this.getHbmIntroduceGoalList();
		if(CollectionUtils.isEmpty(sysIntroduceGoals)) return rtnVal;
		for(SysIntroduceGoal goal: sysIntroduceGoals){
			if(goal==null) continue;
			SysOrgElement person=goal.getSysOrgElement();
			rtnVal.add(person);
		}
		return rtnVal;
	}

	public List<SysIntroduceGoal> getHbmIntroduceGoalList() {
		return hbmIntroduceGoalList;
	}

	public void setHbmIntroduceGoalList(List<SysIntroduceGoal> introduceGoalList) {
		this.hbmIntroduceGoalList = introduceGoalList;
	}

	@Override
	public Class getFormClass() {
		// Names SysIntroduceMainForm as the form class paired with this model.
		return SysIntroduceMainForm.class;
	}

	public SysOrgElement getFdIntroducer() {
		return fdIntroducer;
	}

	public void setFdIntroducer(SysOrgElement fdIntroducer) {
		this.fdIntroducer = fdIntroducer;
	}

	public Long getFdIntroduceGrade() {
		return fdIntroduceGrade;
	}

	public void setFdIntroduceGrade(Long fdIntroduceGrade) {
		this.fdIntroduceGrade = fdIntroduceGrade;
	}

	public String getIntroduceGoalNames() {
		StringBuffer introduceObjectName=new StringBuffer("");
		// Joins the goal names with ';' between them and none after the last: goals A, B and C
		// give "A;B;C", one goal gives its name alone, and no goals give an empty string.
		if (this.getHbmIntroduceGoalList().size() != 0) {
			for (int i = 0; i < this.getHbmIntroduceGoalList().size(); i++) {
				SysOrgElement introduceGoalName = this.getHbmIntroduceGoalList().get(i).getSysOrgElement();			
				int j=i+1;
				// j is the 1-based position of the goal and equals the size only for the last one,
				// so only that goal is appended without a separator.
				if (j != this.getHbmIntroduceGoalList().size()) {
					introduceObjectName.append(introduceGoalName.getFdName()+";");
				} else {
					introduceObjectName.append(introduceGoalName.getFdName());
				}
			}
		}
		return introduceObjectName.toString();
	}
	
	/**
	 * Created eagerly, so the getter returns a model even if the setter is never called.
	 */
	private SysWfBusinessModel sysWfBusinessModel = new SysWfBusinessModel();
	
	public void setSysWfBusinessModel(
			SysWfBusinessModel sysWfBusinessModel) {
		this.sysWfBusinessModel = sysWfBusinessModel;
	}

	public SysWfBusinessModel getSysWfBusinessModel() {
		return sysWfBusinessModel;
	}

	public Date getDocCreateTime(){
		// The creation time is the introduce time; setDocCreateTime ignores its argument, so this
		// value changes only through setFdIntroduceTime.
		return this.fdIntroduceTime;
	}
	
	public SysOrgPerson getDocCreator(){
		SysOrgPerson person=null;
		// Looks up the introducer's id with the sysOrgPersonService bean. Any exception, such as a
		// null introducer or a failed cast, is swallowed and null is returned.
		try {
			ISysOrgPersonService service=(ISysOrgPersonService)SpringBeanUtil.getBean("sysOrgPersonService");
			person=(SysOrgPerson) service.findByPrimaryKey(this.getFdIntroducer().getFdId());
		} catch (Exception e) {
		}
		return person;
	}
	
	/**
	 * Does nothing, because the creator is always derived from fdIntroducer.
	 */
	public void setDocCreator(SysOrgPerson creator){
		
	}
	
	/**
	 * Built with AttachmentDetailsForm.class and has no setter, so the same map instance lasts as
	 * long as this object.
	 */
	protected AutoHashMap attachmentForms = new AutoHashMap(
			AttachmentDetailsForm.class);
	

	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}

	public void setDocCreateTime(Date createTime) {
		
	}

	protected String fdIp;
	public String getFdIp() {
		return fdIp;
	}

	public void setFdIp(String fdIp) {
		this.fdIp = fdIp;
	}

	public Integer getFdCancelFlag() {
		
		return fdCancelFlag==null?0:fdCancelFlag;
	}

	public void setFdCancelFlag(Integer fdCancelFlag) {
		if(fdCancelFlag==null)
			fdCancelFlag=0;
		
		this.fdCancelFlag = fdCancelFlag;
	}

	public Date getFdCancelTime() {
		return fdCancelTime;
	}

	public void setFdCancelTime(Date fdCancelTime) {
		this.fdCancelTime = fdCancelTime;
	}

	public SysOrgPerson getFdCancelBy() {
		return fdCancelBy;
	}

	public void setFdCancelBy(SysOrgPerson fdCancelBy) {
		this.fdCancelBy = fdCancelBy;
	}

}
