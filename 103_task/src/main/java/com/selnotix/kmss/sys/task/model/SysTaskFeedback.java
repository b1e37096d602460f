/*
 * Feedback record for a task: progress, completion date and time, content, notify settings,
 * creator, client type, owning task and attachments. The completion time and date strings are
 * derived from fdCompleteDateTime when it is set; otherwise the stored strings are returned.
 * Notify types are held both as one concatenated string and as a four-slot array, and each
 * accessor rebuilds one from the other. docContent is read and written through the lazy-field
 * helpers. The form mapping is built once under the class lock and shared by all instances.
 */
package com.selnotix.kmss.sys.task.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelToForm;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.task.forms.SysTaskFeedbackForm;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.Date;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 任务反馈模型定义
 */
public class SysTaskFeedback extends BaseModel implements ISysNotifyModel,InterceptFieldEnabled,IAttachment {
	private static final long serialVersionUID = 1L;
	
	protected java.lang.String fdProgressAuto;
	/**
	 * 创建时间
	 */
	protected java.util.Date docCreateTime;

	/**
	 * 进度(数字形式)
	 */
	protected java.lang.String fdProgress;	
	/**
	 * 完成时间(时间)
	 */
	protected java.lang.String fdCompleteTime;
	/**
	 * 完成时间(日期)
	 */
	protected java.lang.String fdCompleteDate;
	/**
	 * 完成时间（日期时间）
	 */
	protected java.util.Date fdCompleteDateTime;
	/**
	 * 反馈内容
	 */
	protected java.lang.String docContent;
    /**
     * 反馈工作日志
     */
	protected java.lang.String shortContent;
	/**
	 * 通知类型
	 */
	protected java.lang.String fdNotifyType;
	public java.lang.String getFdProgressAuto() {
		return fdProgressAuto;
	}
	public void setFdProgressAuto(java.lang.String fdProgressAuto) {
		this.fdProgressAuto = fdProgressAuto;
	}
	/**
	 * Slot i holds the string of i+1 (for example slot 0 holds "1") or null. This array and
	 * fdNotifyType are kept in step by getFdNotifyTypeList and setFdNotifyTypeList.
	 */
	private String[] fdNotifyTypeList = new String[4];
	/**
	 * 通知方式
	 */
	protected java.lang.String fdNotifyWay;
	public java.lang.String getFdNotifyWay() {
		return fdNotifyWay;
	}
	public void setFdNotifyWay(java.lang.String fdNotifyWay) {
		this.fdNotifyWay = fdNotifyWay;
	}
	/**
	 * 所属任务
	 */
	protected com.selnotix.kmss.sys.task.model.SysTaskMain sysTaskMain = null;

	/**
	 * 创建人（预留元素）
	 */
	protected com.selnotix.kmss.sys.organization.model.SysOrgElement docCreator = null;	
	/**
	 * 客户端类型(移动端 PC端）
	 */
	protected java.lang.Integer clientType = null;
	
	public java.util.Date getDocCreateTime() {
		return this.docCreateTime;
	}

	public void setDocCreateTime(java.util.Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}
	
	public java.lang.String getFdProgress() {
		return this.fdProgress;
	}

	public void setFdProgress(java.lang.String fdProgress) {
		this.fdProgress = fdProgress;
	}	
	
	public java.lang.String getFdCompleteTime() {
		// When a completion datetime exists, the time string is recomputed as HH:mm (for example
		// 14:05) and overwrites the stored value.
		if(this.getFdCompleteDateTime()!=null)
			this.fdCompleteTime = DateUtil.convertDateToString(this.getFdCompleteDateTime(),"HH:mm");
		return this.fdCompleteTime;
	}

	public void setFdCompleteTime(java.lang.String fdCompleteTime) {
		this.fdCompleteTime = fdCompleteTime;
	}	
	
	public java.lang.String getFdCompleteDate() {
		// The date pattern comes from the resource key date.format.date. As with the time, a set
		// datetime overwrites any stored date string.
		if(this.getFdCompleteDateTime()!=null)
			this.fdCompleteDate = DateUtil.convertDateToString(this.getFdCompleteDateTime(),ResourceUtil.getString("date.format.date"));
		return this.fdCompleteDate;
	}

	public void setFdCompleteDate(java.lang.String fdCompleteDate) {
		this.fdCompleteDate = fdCompleteDate;
	}	
	
	public java.util.Date getFdCompleteDateTime() {
		return this.fdCompleteDateTime;
	}
	
	public java.lang.String getDocContent() {
		// Reading goes through readLazyField rather than returning the field directly, and the
		// setter stores whatever writeLazyField returns.
		return (java.lang.String)readLazyField("docContent",docContent);
	}

	public void setDocContent(java.lang.String docContent) {
		 this.docContent=(java.lang.String)writeLazyField("docContent",this.docContent,docContent);
	}	
	
	public java.lang.String getShortContent() {
		return shortContent;
	}

	public void setShortContent(java.lang.String shortContent) {
		this.shortContent = shortContent;
	}	
	
	public java.lang.String getFdNotifyType() {
		return this.fdNotifyType;
	}

	public void setFdNotifyType(java.lang.String fdNotifyType) {
		// A null argument means the string is rebuilt from the array. Non-null slots are joined in
		// order, so {"1",null,"3",null} gives "13", and an array of four nulls gives "".
		if(fdNotifyType==null){
			// 由通知类型列表拼接
			String[] notifyTypeList = this.fdNotifyTypeList;
			this.fdNotifyType = "";
 			for(int i=0;i<notifyTypeList.length;i++){
  					if(notifyTypeList[i]!=null){
 						this.fdNotifyType += notifyTypeList[i];
 				}
 			}
		}else{
			this.fdNotifyType = fdNotifyType;
		}
		
	}
	
	public com.selnotix.kmss.sys.task.model.SysTaskMain getSysTaskMain() {
		return this.sysTaskMain;
	}

	public void setSysTaskMain(com.selnotix.kmss.sys.task.model.SysTaskMain sysTaskMain) {
		this.sysTaskMain = sysTaskMain;
	}	
	
	@Override
	public Class getFormClass() {
		return SysTaskFeedbackForm.class;
	}
	
	public com.selnotix.kmss.sys.organization.model.SysOrgElement getDocCreator() {
			return this.docCreator;
	}
	
	public void setDocCreator(com.selnotix.kmss.sys.organization.model.SysOrgElement docCreator) {
			this.docCreator = docCreator;
	}
	/**
	 * 获取客户端类型
	 */
	public java.lang.Integer getClientType() {
		return clientType;
	}
	/**
	 * 设置客户端类型
	 */
	public void setClientType(java.lang.Integer clientType) {
		this.clientType = clientType;
	}
	
	public String[] getFdNotifyTypeList() {
		// Each digit 1 to 4 is found with contains, so order and separators in the string do not
		// matter. "31" and "1;3" both give {"1",null,"3",null}, and other digits are dropped. A
		// new array replaces the field on every call.
		java.lang.String notifyType = this.fdNotifyType;
		String[] temps = new String[4];
		if(notifyType!=null){
			if(notifyType.contains("1"))
				temps[0] = "1";
			if(notifyType.contains("2"))
				temps[1] = "2";
			if(notifyType.contains("3"))
				temps[2] = "3";
			if(notifyType.contains("4"))
				temps[3] = "4";
		}
		this.fdNotifyTypeList = temps;
		return this.fdNotifyTypeList;		
	}

	/**
	 * The array is stored as given, whatever its length or contents, and then the string is
	 * rebuilt from it. For example {"2","4"} makes fdNotifyType "24".
	 */
	public void setFdNotifyTypeList(String[] fdNotifyTypeList) {
		this.fdNotifyTypeList = fdNotifyTypeList;
		this.setFdNotifyType(null);
	}
	
	private static ModelToFormPropertyMap toFormPropertyMap=null;
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap(){
		// Building the map while holding the class lock means it is created only once, even when
		// threads make their first calls at the same time.
		synchronized(SysTaskFeedback.class){
		if(toFormPropertyMap==null){
			toFormPropertyMap=new ModelToFormPropertyMap();
			toFormPropertyMap.put("docCreator.fdId","docCreatorId"); 
			toFormPropertyMap.put("docCreator.fdName","docCreatorName");
			// The owning task is converted into a nested form under sysTaskMainForm. Its id and
			// subject are also copied into the flat form fields fdTaskId and fdTaskName.
			toFormPropertyMap.put("sysTaskMain",new ModelConvertor_ModelToForm("sysTaskMainForm"));	
			toFormPropertyMap.put("sysTaskMain.fdId","fdTaskId");
			toFormPropertyMap.put("sysTaskMain.docSubject","fdTaskName");
		}
		}
		return toFormPropertyMap;
	}
	public void setFdCompleteDateTime(java.util.Date fdCompleteDateTime) {
		this.fdCompleteDateTime = fdCompleteDateTime;
	}
	
	/**
	 * Each instance has its own AutoHashMap, built with AttachmentDetailsForm.class, and
	 * getAttachmentForms returns that same map.
	 */
	AutoHashMap autoHashMap = new AutoHashMap(
			AttachmentDetailsForm.class);
	@Override
	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}
}
