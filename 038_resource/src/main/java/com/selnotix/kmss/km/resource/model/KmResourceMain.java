/*
 * Holds one request to use a resource over a period: subject, proposer, department, the resource,
 * start and finish each split into a date and a time, reminder settings, reader and editor lists,
 * a workflow business model and attachment forms. The Hbm* accessors turn each date and time into
 * a Long through DateUtil and rebuild them from such numbers, passing null through in both
 * directions. Combined values such as the interval, the date-time strings and the ordering dates
 * are recomputed from the four date and time fields on each call. getToFormPropertyMap builds one
 * map, shared by all instances, that links model paths to KmResourceMainForm properties.
 */
package com.selnotix.kmss.km.resource.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.resource.forms.KmResourceMainForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzModel;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthModel;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainModel;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessModel;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KmResourceMain extends ExtendAuthModel implements
		ISysNotifyModel, ISysQuartzModel ,ISysWfMainModel{
	
	/**
	 * 发布时间
	 */
	protected Date docPublishTime;

	public Date getDocPublishTime() {
		return docPublishTime;
	}

	public void setDocPublishTime(Date docPublishTime) {
		this.docPublishTime = docPublishTime;
	}

	/**
	 * 主题
	 */
	protected String docSubject;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * 创建人联系电话
	 */
	protected String fdCreatorTelphone;

	public String getFdCreatorTelphone() {
		return fdCreatorTelphone;
	}

	public void setFdCreatorTelphone(String fdCreatorTelphone) {
		this.fdCreatorTelphone = fdCreatorTelphone;
	}

	/**
	 * 使用开始日期
	 */
	protected Date fdStartDate;

	public Date getFdStartDate() {
		return fdStartDate;
	}

	public void setFdStartDate(Date fdStartDate) {
		this.fdStartDate = fdStartDate;
	}

	/**
	 * 使用开始时间
	 */
	protected Date fdStartTime;

	/**
	 * Unlike getFdFinishTime, which returns its field as stored, each call here returns a new Date
	 * made by formatting and reparsing with the "time" type, so only the time-of-day part
	 * survives.
	 */
	public Date getFdStartTime() {
		//数据库转出时，会自动带入年、月、日信息，所以在此将数据库转出的时间转换成只有时分秒的信息
		String dateStr = DateUtil.convertDateToString(fdStartTime, "time", null);
		return DateUtil.convertStringToDate(dateStr, "time", null);
	}

	public void setFdStartTime(Date fdStartTime) {
		this.fdStartTime = fdStartTime;
	}

	/**
	 * 使用结束日期
	 */
	protected Date fdFinishDate;

	public Date getFdFinishDate() {
		return fdFinishDate;
	}

	public void setFdFinishDate(Date fdFinishDate) {
		this.fdFinishDate = fdFinishDate;
	}

	/**
	 * 使用结束时间
	 */
	protected Date fdFinishTime;

	public Date getFdFinishTime() {
		return fdFinishTime;
	}

	public void setFdFinishTime(Date fdFinishTime) {
		this.fdFinishTime = fdFinishTime;
	}

	/**
	 * 是否延续
	 */
	protected Boolean fdResourceContinue;

	public Boolean getFdResourceContinue() {
		return fdResourceContinue;
	}

	public void setFdResourceContinue(Boolean fdResourceContinue) {
		this.fdResourceContinue = fdResourceContinue;
	}

	/**
	 * 拒绝原因
	 */
	protected String fdRefuceReason;

	public String getFdRefuceReason() {
		return fdRefuceReason;
	}

	public void setFdRefuceReason(String fdRefuceReason) {
		this.fdRefuceReason = fdRefuceReason;
	}

	/**  
	 * 借用原因
	 */
	protected String fdBorrowReason;

	public String getFdBorrowReason() {
		return fdBorrowReason;
	}

	public void setFdBorrowReason(String fdBorrowReason) {
		this.fdBorrowReason = fdBorrowReason;
	}

	protected Date fdReturnTime;

	public Date getFdReturnTime() {
		return fdReturnTime;
	}

	public void setFdReturnTime(Date fdReturnTime) {
		this.fdReturnTime = fdReturnTime;
	}
	
	/**
	 * 超时机制是否生效
	 */
	protected String fdNotifyType;

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	protected Long fdBeforeFinishTimeRemind;

	public Long getFdBeforeFinishTimeRemind() {
		return fdBeforeFinishTimeRemind;
	}

	public void setFdBeforeFinishTimeRemind(Long fdBeforeFinishTimeRemind) {
		this.fdBeforeFinishTimeRemind = fdBeforeFinishTimeRemind;
	}

	protected Long fdRemindDistanceTime;

	public Long getFdRemindDistanceTime() {
		return fdRemindDistanceTime;
	}

	public void setFdRemindDistanceTime(Long fdRemindDistanceTime) {
		this.fdRemindDistanceTime = fdRemindDistanceTime;
	}

	protected Long fdRemindTimes;

	public Long getFdRemindTimes() {
		return fdRemindTimes;
	}

	public void setFdRemindTimes(Long fdRemindTimes) {
		this.fdRemindTimes = fdRemindTimes;
	}

	protected Long fdRemindTimeUnit;

	public Long getFdRemindTimeUnit() {
		return fdRemindTimeUnit;
	}

	public void setFdRemindTimeUnit(Long fdRemindTimeUnit) {
		this.fdRemindTimeUnit = fdRemindTimeUnit;
	}

	/**
	 * 申请人
	 */
	protected SysOrgElement fdProposer = null;

	/**
	 * 所属部门
	 */
	protected SysOrgElement docDept = null;

	/**
	 * 使用场所
	 */
	protected KmResourceInfo fdResourceInfo = null;

	public SysOrgElement getDocDept() {
		return docDept;
	}

	public void setDocDept(SysOrgElement docDept) {
		this.docDept = docDept;
	}
	protected List mainOReader = new ArrayList();

	
	public List getMainOReader() {
		return mainOReader;
	}

	public void setMainOReader(List mainOReader) {
		this.mainOReader = mainOReader;
	}
	/**
	 * 可编辑者或组织架构对象
	 */
	protected List fdMainOEditor = new ArrayList();

	public List getFdMainOEditor() {
		return this.fdMainOEditor;
	}

	public void setFdMainOEditor(List mainOEditor) {
		this.fdMainOEditor = mainOEditor;
	}
	/**
	 * 可编辑者组织架构范围
	 */
	protected List fdMainAEditor = new ArrayList();

	/**
	 * Returns the same list object as getFdMainAEditor; no separate field lies behind it.
	 */
	public List mainAEditor() {
		return this.fdMainAEditor;
	}

	public void setFdMainAEditor(List mainAEditor) {
		this.fdMainAEditor = mainAEditor;
	}
	/**
	 * 可阅读者组织架构范围
	 */
	protected List fdMainAReader = new ArrayList();

    /**
     * Static, so every instance shares it; the first getToFormPropertyMap call fills it.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;
    
    protected String fdStartDateTime;

    protected String fdFinishDateTime;

    public List getFdMainAReader() {
		return fdMainAReader;
	}

	public void setFdMainAReader(List mainAReader) {
		this.fdMainAReader = mainAReader;
	}

	public Class getFormClass() {
        return KmResourceMainForm.class;
    }

    /**
     * Builds the map on the first call and then returns that instance. The parent's entries are
     * copied only once, at that moment.
     */
    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
    	if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            // Parent entries are copied first so that the put calls below replace any parent
            // mapping that has the same key.
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
                    // Each related object's id and name paths go to separate form properties, for
                    // example docDept.fdId to docDeptId and docDept.fdName to docDeptName.
                    toFormPropertyMap.put("docCreator.fdId", "docCreatorIds");
                    toFormPropertyMap.put("docCreator.fdName", "docCreatorNames");
            		toFormPropertyMap.put("docDept.fdId", "docDeptId");
            		toFormPropertyMap.put("docDept.fdName", "docDeptName");
                    toFormPropertyMap.put("fdResourceInfo.fdId", "fdResourceIds");
            		toFormPropertyMap.put("fdResourceInfo.fdName", "fdResourceNames");
                    toFormPropertyMap.put("fdProposer.fdId", "fdProposerIds");
                    toFormPropertyMap.put("fdProposer.fdName", "fdProposerNames");
                    // The time fields get the "time" converter type and the date fields get
                    // "date", so each form property carries only the part of the value that its
                    // model field holds.
                    toFormPropertyMap.put("fdStartTime", new ModelConvertor_Common("fdStartTime").setDateTimeType("time"));
                    toFormPropertyMap.put("fdFinishTime", new ModelConvertor_Common("fdFinishTime").setDateTimeType("time"));
                    toFormPropertyMap.put("fdStartDate", new ModelConvertor_Common("fdStartDate").setDateTimeType("date"));
                    toFormPropertyMap.put("fdFinishDate", new ModelConvertor_Common("fdFinishDate").setDateTimeType("date"));
        }

        return toFormPropertyMap;
    }
  
	public SysOrgElement getFdProposer() {
		return fdProposer;
	}

	public void setFdProposer(SysOrgElement fdProposer) {
		this.fdProposer = fdProposer;
	}

	public List getFdMainAEditor() {
		return fdMainAEditor;
	}

	public KmResourceInfo getFdResourceInfo() {
		return fdResourceInfo;
	}

	public void setFdResourceInfo(KmResourceInfo kmResourceInfo) {
		this.fdResourceInfo = kmResourceInfo;
	}

	protected Date fdDrawDate;

	public Date getFdDrawDate() {
		return fdDrawDate;
	}

	public void setFdDrawDate(Date fdDrawDate) {
		this.fdDrawDate = fdDrawDate;
	}

	protected Long fdTimeInterval;

	/**
	 * Subtracts the start's DateUtil.getDateTimeNumber from the finish's, each built from one date
	 * plus one time; it reads fdStartTime directly rather than through getFdStartTime.
	 */
	public Long getFdTimeInterval() {
		if (fdStartDate != null && fdStartTime != null && fdFinishDate != null
				&& fdFinishTime != null) {
			return new Long(DateUtil.getDateTimeNumber(this.fdFinishDate,
					this.fdFinishTime)
					- DateUtil.getDateTimeNumber(this.fdStartDate,
							this.fdStartTime));
		}
		// If any of the four fields is missing the result is 0, the same as when the finish equals
		// the start.
		return new Long(0);
	}

	/**
	 * Discards its argument, because getFdTimeInterval recomputes the interval on every call.
	 */
	public void setFdTimeInterval(Long fdTimeInterval) {
	}

	/**
	 * Computed on each call from the date and time fields; the fdStartDateTime field is not read
	 * here.
	 */
	public String getFdStartDateTime() {
		return getDateTime(fdStartDate, fdStartTime);
	}

	public String getFdFinishDateTime() {
		return getDateTime(fdFinishDate, fdFinishTime);
	}

	/**
	 * Formats d1 with the "date" type and d2 with the "time" type and joins them with one space.
	 * The ordering getters parse this string with the "date.format.datetime" resource pattern, so
	 * that pattern must match this date, space, time layout.
	 */
	public String getDateTime(Date d1, Date d2) {
		String Str1 = DateUtil.convertDateToString(d1, "date",
				null);
		String Str2 = DateUtil.convertDateToString(d2, "time",
				null);
		return Str1 + " " + Str2;
	}

	/**
	 * Returns null for a null date, otherwise DateUtil.getDateNumber of it. setHbmFinishDate reads
	 * the number back as milliseconds through new Date(long), so the two conversions must agree.
	 */
	public Long getHbmFinishDate() {
		if (fdFinishDate == null)
			return null;
		return new Long(DateUtil.getDateNumber(fdFinishDate));
	}

	public void setHbmFinishDate(Long hbmFinishDate) {
		if (hbmFinishDate == null)
			fdFinishDate = null;
		else
			fdFinishDate = new Date(hbmFinishDate.longValue());
	}

	/**
	 * Times go through the DateUtil.getTimeNubmer and getTimeByNubmer pair rather than through
	 * milliseconds, and null maps to null both ways.
	 */
	public Long getHbmFinishTime() {
		if (fdFinishTime == null)
			return null;
		return new Long(DateUtil.getTimeNubmer(fdFinishTime));
	}

	public void setHbmFinishTime(Long hbmFinishTime) {
		if (hbmFinishTime == null)
			fdFinishTime = null;
		else
			fdFinishTime = DateUtil.getTimeByNubmer(hbmFinishTime);
	}

	public Long getHbmStartDate() {
		if (fdStartDate == null)
			return null;
		return new Long(DateUtil.getDateNumber(fdStartDate));
	}

	public void setHbmStartDate(Long hbmStartDate) {
		if (hbmStartDate == null)
			fdStartDate = null;
		else
			fdStartDate = new Date(hbmStartDate.longValue());
	}

	public Long getHbmStartTime() {
		if (fdStartTime == null)
			return null;
		return new Long(DateUtil.getTimeNubmer(fdStartTime));
	}

	public void setHbmStartTime(Long hbmStartTime) {
		if (hbmStartTime == null)
			fdStartTime = null;
		else
			fdStartTime = DateUtil.getTimeByNubmer(hbmStartTime);
	}

	protected Date fdOrderStartDateTime;

	protected Date fdOrderFinishDateTime;

	/**
	 * 根据开始时间排序
	 */

	public void setFdOrderStartDateTime(Date fdOrderStartDateTime) {
		// Ignores its argument and stores a value rebuilt from fdStartDate and fdStartTime.
		// getFdOrderStartDateTime also rebuilds the value instead of returning the field, so both
		// follow the current start fields.
		this.fdOrderStartDateTime = DateUtil.convertStringToDate(
				getDateTime(fdStartDate, fdStartTime),
				ResourceUtil.getString("date.format.datetime"));

	}

	public Date getFdOrderStartDateTime() {
		return DateUtil.convertStringToDate(
				getDateTime(fdStartDate, fdStartTime),
				ResourceUtil.getString("date.format.datetime"));
	}

	/**
	 * 根据借用结束时间排序
	 * 
	 * @return
	 */
	public Date getFdOrderFinishDateTime() {
		// Built the same way as the start ordering value, from fdFinishDate and fdFinishTime.
		return DateUtil.convertStringToDate(
				getDateTime(fdFinishDate, fdFinishTime),
				ResourceUtil.getString("date.format.datetime"));
	}

	public void setFdOrderFinishDateTime(Date fdOrderFinishDateTime) {
		// Like the start setter, this discards its argument and recomputes the value from the
		// finish date and time.
		this.fdOrderFinishDateTime = DateUtil
				.convertStringToDate(
						getDateTime(fdFinishDate, fdFinishTime),
						ResourceUtil.getString("date.format.datetime"));
	}

	/**
	 * Created for each instance, so getSysWfBusinessModel returns a non-null object unless a
	 * caller sets null.
	 */
	private SysWfBusinessModel sysWfBusinessModel = new SysWfBusinessModel();

	public SysWfBusinessModel getSysWfBusinessModel() {
		return this.sysWfBusinessModel;
	}

	public void setSysWfBusinessModel(SysWfBusinessModel sysWfBusinessModel) {
		this.sysWfBusinessModel = sysWfBusinessModel;
	}
	
	/**
	 * 设置无阅读权限者对象
	 */
	public Boolean getAuthReaderFlag() {
		// Returns false on every call, whatever the fields hold.
		return new Boolean(false);
	}

	/**
	 * Map created with AttachmentDetailsForm.class. It has no setter, so callers work on the map
	 * that getAttachmentForms returns.
	 */
	protected AutoHashMap attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);
	
	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}
}
