/*
 * Persistent model of an imissive document. It holds the document's numbering, grades, publish and
 * filing dates and reader lists, plus the attachment, workflow, relation, news, extend-data and
 * locker hooks its interfaces require. Most members are plain accessors, and the logic sits in the
 * derived values. The three *Str getters mirror the name of their linked grade or type, and the
 * two publish-date getters rebuild Chinese-form dates for zh locales. recalculateReaderField
 * merges several reader sources into authAppRecAllReaders. getToFormPropertyMap builds one static
 * model-to-form map, shared by all instances, that tells the converter how nested objects and
 * dates become KmImissiveMainForm fields.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.component.locker.interfaces.IComponentLockerVersionModel;
import com.selnotix.kmss.component.locker.model.ComponentLockerVersion;
import com.selnotix.kmss.km.imissive.forms.KmImissiveMainForm;
import com.selnotix.kmss.km.imissive.util.ImissiveUtil;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.circulation.interfaces.ISysCirculationModel;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.model.ExtendDataModelInfo;
import com.selnotix.kmss.sys.news.interfaces.ISysNewsPublishMainModel;
import com.selnotix.kmss.sys.news.model.SysNewsPublishMain;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzModel;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogAutoSaveModel;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainModel;
import com.selnotix.kmss.sys.relation.model.SysRelationMain;
import com.selnotix.kmss.sys.right.interfaces.TemporaryAuthMain;
import com.selnotix.kmss.sys.right.interfaces.TemporaryAuthModel;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainModel;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KmImissiveMain extends TemporaryAuthModel implements
		ISysRelationMainModel, IAttachment, ISysWfMainModel,
		ISysReadLogAutoSaveModel, ISysNotifyModel, ISysCirculationModel,
		ISysNewsPublishMainModel, IExtendDataModel, ISysQuartzModel,
		IComponentLockerVersionModel {

	private String convertShowFlag;

	public String getConvertShowFlag() {
		return convertShowFlag;
	}

	public void setConvertShowFlag(String convertShowFlag) {
		this.convertShowFlag = convertShowFlag;
	}

	private Boolean fdIsOffLine;

	public Boolean getFdIsOffLine() {
		return fdIsOffLine;
	}

	public void setFdIsOffLine(Boolean fdIsOffLine) {
		this.fdIsOffLine = fdIsOffLine;
	}

	protected String fdYearNo;

	protected Date fdNoCreateTime;

	public String getFdYearNo() {
		return fdYearNo;
	}

	public void setFdYearNo(String fdYearNo) {
		this.fdYearNo = fdYearNo;
	}

	public Date getFdNoCreateTime() {
		return fdNoCreateTime;
	}

	public void setFdNoCreateTime(Date fdNoCreateTime) {
		this.fdNoCreateTime = fdNoCreateTime;
	}

	/**
	 * This flag and most Boolean flags below start as false, so a flag that was never set reads
	 * false rather than null.
	 */
	private Boolean fdIsTopiced = Boolean.FALSE;

	public Boolean getFdIsTopiced() {
		return fdIsTopiced;
	}

	public void setFdIsTopiced(Boolean fdIsTopiced) {
		this.fdIsTopiced = fdIsTopiced;
	}

	private Boolean fdIsSupervised = Boolean.FALSE;

	public Boolean getFdIsSupervised() {
		// A null stored flag reads as false, so callers can unbox the result. The other Boolean
		// getters here return their field as is and can give null after a setter is passed null.
		if (fdIsSupervised == null) {
			return false;
		}
		return fdIsSupervised;
	}

	public void setFdIsSupervised(Boolean fdIsSupervised) {
		this.fdIsSupervised = fdIsSupervised;
	}

	private Boolean fdSuperviseFlag = Boolean.FALSE;

    public Boolean getFdSuperviseFlag() {
    	return fdSuperviseFlag;
    }

    public void setFdSuperviseFlag(Boolean fdSuperviseFlag) {
    	this.fdSuperviseFlag = fdSuperviseFlag;
    }
	
	private Boolean fdIsFromOut = Boolean.FALSE;
	
	public Boolean getFdIsFromOut() {
		return fdIsFromOut;
	}

	public void setFdIsFromOut(Boolean fdIsFromOut) {
		this.fdIsFromOut = fdIsFromOut;
	}

    protected String fdDocFlow;

    public String getFdDocFlow() {
        return fdDocFlow;
    }

    public void setFdDocFlow(String fdDocFlow) {
        this.fdDocFlow = fdDocFlow;
    }

    protected String fdNeedContent;

    protected String fdReserveOne;

    protected String fdReserveTwo;

    protected String fdReserveThree;

    protected String fdReserveFour;

    protected String fdReserveFive;

    protected Date fdDeadTime;

    public String getFdNeedContent() {
        return fdNeedContent;
    }

    public void setFdNeedContent(String fdNeedContent) {
        this.fdNeedContent = fdNeedContent;
    }

    public Date getFdDeadTime() {
        return fdDeadTime;
    }

    public void setFdDeadTime(Date fdDeadTime) {
        this.fdDeadTime = fdDeadTime;
    }

    public String getFdReserveOne() {
        return fdReserveOne;
    }

    public void setFdReserveOne(String fdReserveOne) {
        this.fdReserveOne = fdReserveOne;
    }

    public String getFdReserveTwo() {
        return fdReserveTwo;
    }

    public void setFdReserveTwo(String fdReserveTwo) {
        this.fdReserveTwo = fdReserveTwo;
    }

    public String getFdReserveThree() {
        return fdReserveThree;
    }

    public void setFdReserveThree(String fdReserveThree) {
        this.fdReserveThree = fdReserveThree;
    }

    public String getFdReserveFour() {
        return fdReserveFour;
    }

    public void setFdReserveFour(String fdReserveFour) {
        this.fdReserveFour = fdReserveFour;
    }

    public String getFdReserveFive() {
        return fdReserveFive;
    }

    public void setFdReserveFive(String fdReserveFive) {
        this.fdReserveFive = fdReserveFive;
    }

    
 // 老数据标识
    protected Boolean fdOldData = Boolean.FALSE;
    public Boolean getFdOldData() {
		return fdOldData;
	}

	public void setFdOldData(Boolean fdOldData) {
		this.fdOldData = fdOldData;
	}
	
    protected Boolean fdReadSendOpinion = Boolean.FALSE;

	public Boolean getFdReadSendOpinion() {
		return fdReadSendOpinion;
	}

	public void setFdReadSendOpinion(Boolean fdReadSendOpinion) {
		this.fdReadSendOpinion = fdReadSendOpinion;
	}

	protected String fdMainId;

	protected String docSubject;

	protected String fdTableHead;

	protected String fdNumberMainId;

	protected String fdDocNum;

	protected String fdNoRule;

	protected String fdFlowNo;

	protected String fdContent;

	public String getFdNumberMainId() {
		return fdNumberMainId;
	}

	public void setFdNumberMainId(String fdNumberMainId) {
		this.fdNumberMainId = fdNumberMainId;
	}
	
	public String getFdNoRule() {
		return fdNoRule;
	}

	public void setFdNoRule(String fdNoRule) {
		this.fdNoRule = fdNoRule;
	}

	/**
	 * The three linked lookups below start null. Each has a *Str twin that caches the linked
	 * object's name, or holds free text when no object is linked.
	 */
	protected KmImissiveSecretGrade fdSecretGrade = null;

	protected KmImissiveEmergencyGrade fdEmergencyGrade = null;

	protected KmImissiveType fdDocType = null;

    protected String fdSecretGradeStr = null;

    protected String fdEmergencyGradeStr = null;

    protected String fdDocTypeStr = null;


    /**
     * Whenever a grade is linked, each read refreshes the cached string from that grade's fdName,
     * so the linked object always wins over a stored string. With no grade, the last stored string
     * comes back, possibly null.
     */
    public String getFdSecretGradeStr() {
		if (fdSecretGrade != null) {
			fdSecretGradeStr = fdSecretGrade.getFdName();
		}
		return fdSecretGradeStr;
	}

	/**
	 * A null or empty value falls back to the linked grade's name: with a grade named "A" linked,
	 * setFdSecretGradeStr("") stores "A". A non-empty value is stored as is, though the getter
	 * replaces it for as long as a grade stays linked.
	 */
	public void setFdSecretGradeStr(String fdSecretGradeStr) {
		if (fdSecretGrade != null && StringUtil.isNull(fdSecretGradeStr)) {
			this.fdSecretGradeStr = fdSecretGrade.getFdName();
		} else {
			this.fdSecretGradeStr = fdSecretGradeStr;
		}
	}

	/**
	 * Same rule as getFdSecretGradeStr, driven by fdEmergencyGrade.
	 */
	public String getFdEmergencyGradeStr() {
		if (fdEmergencyGrade != null) {
			fdEmergencyGradeStr = fdEmergencyGrade.getFdName();
		}
		return fdEmergencyGradeStr;
	}

	/**
	 * Same fallback as setFdSecretGradeStr: a null or empty value takes the linked emergency
	 * grade's name when one is set.
	 */
	public void setFdEmergencyGradeStr(String fdEmergencyGradeStr) {
		if (fdEmergencyGrade != null && StringUtil.isNull(fdEmergencyGradeStr)) {
			this.fdEmergencyGradeStr = fdEmergencyGrade.getFdName();
		} else {
			this.fdEmergencyGradeStr = fdEmergencyGradeStr;
		}
	}

	/**
	 * Same rule as getFdSecretGradeStr, driven by fdDocType.
	 */
	public String getFdDocTypeStr() {
		if (fdDocType != null) {
			fdDocTypeStr = fdDocType.getFdName();
		}
		return fdDocTypeStr;
	}

	/**
	 * Same fallback as setFdSecretGradeStr: a null or empty value takes the linked type's name
	 * when one is set.
	 */
	public void setFdDocTypeStr(String fdDocTypeStr) {
		if (fdDocType != null && StringUtil.isNull(fdDocTypeStr)) {
			this.fdDocTypeStr = fdDocType.getFdName();
		} else {
			this.fdDocTypeStr = fdDocTypeStr;
		}
	}

	protected KmImissiveUnit fdSendtoUnit = null;

	protected Date docPublishTime;
	/**
	 * 签发日期的数字式大写
	 */
	private String docPublishTimeUpper = null;
	/**
	 * Cache for the numeric Chinese form of the publish date, refreshed by getDocPublishTimeNum.
	 */
	private String docPublishTimeNum = null;

	protected SysOrgElement docAlteror = null;

	protected Date docAlterTime;
	
	private Boolean fdIsFiling = Boolean.FALSE;

	private SysOrgElement fdFilinger;

	private Date fdFilingTime = null;

	public SysOrgElement getFdFilinger() {
		return fdFilinger;
	}

	public void setFdFilinger(SysOrgElement fdFilinger) {
		this.fdFilinger = fdFilinger;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	protected String fdModelName = null;

	protected String fdModelId = null;

	/**
	 * Readers listed directly. recalculateReaderField merges them into authAppRecAllReaders, and
	 * the form map turns them into id and name strings.
	 */
	protected List authAppRecReaders = new ArrayList();

	public List getAuthAppRecReaders() {
		return authAppRecReaders;
	}

	public void setAuthAppRecReaders(List authAppRecReaders) {
		this.authAppRecReaders = authAppRecReaders;
	}

	/**
	 * Union of the reader sources, added to in recalculateReaderField. It starts as an empty list,
	 * so the merges have a target unless a caller sets it to null.
	 */
	protected List authAppRecAllReaders = new ArrayList();

	/**
	 * Shared by all instances and assigned only after it is fully built. Being volatile makes that
	 * finished map visible to other threads.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	public List getAuthAppRecAllReaders() {
		return authAppRecAllReaders;
	}

	public void setAuthAppRecAllReaders(List authAppRecAllReaders) {
		this.authAppRecAllReaders = authAppRecAllReaders;
	}

	public String getFdMainId() {
		return fdMainId;
	}

	public void setFdMainId(String fdMainId) {
		this.fdMainId = fdMainId;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdTableHead() {
		return fdTableHead;
	}

	public void setFdTableHead(String fdTableHead) {
		this.fdTableHead = fdTableHead;
	}

	public String getFdDocNum() {
		return fdDocNum;
	}

	public void setFdDocNum(String fdDocNum) {
		this.fdDocNum = fdDocNum;
	}

	public String getFdFlowNo() {
		return fdFlowNo;
	}

	public void setFdFlowNo(String fdFlowNo) {
		this.fdFlowNo = fdFlowNo;
	}

	public String getFdContent() {
		return fdContent;
	}

	public void setFdContent(String fdContent) {
		this.fdContent = fdContent;
	}

	public KmImissiveSecretGrade getFdSecretGrade() {
		return fdSecretGrade;
	}

	public void setFdSecretGrade(KmImissiveSecretGrade fdSecretGrade) {
		this.fdSecretGrade = fdSecretGrade;
	}

	public KmImissiveEmergencyGrade getFdEmergencyGrade() {
		return fdEmergencyGrade;
	}

	public void setFdEmergencyGrade(
			KmImissiveEmergencyGrade fdEmergencyGrade) {
		this.fdEmergencyGrade = fdEmergencyGrade;
	}

	public KmImissiveUnit getFdSendtoUnit() {
		return fdSendtoUnit;
	}

	public void setFdSendtoUnit(KmImissiveUnit fdSendtoUnit) {
		this.fdSendtoUnit = fdSendtoUnit;
	}

	public KmImissiveType getFdDocType() {
		return fdDocType;
	}

	public void setFdDocType(KmImissiveType fdDocType) {
		this.fdDocType = fdDocType;
	}

	public Date getDocPublishTime() {
		return docPublishTime;
	}

	public void setDocPublishTime(Date docPublishTime) {
		this.docPublishTime = docPublishTime;
	}

	/**
	 * 签发日期的数字式大写
	 */
	public String getDocPublishTimeUpper() {
		// The Chinese form is rebuilt only when a publish time exists and the user's locale string
		// contains "zh", as "zh_CN" does. Otherwise, for example under "en_US", the last cached or
		// set value is returned unchanged, which may be null.
		String localStr = ResourceUtil.getLocaleStringByUser();
		if (docPublishTime != null && StringUtil.isNotNull(localStr)
				&& localStr.indexOf("zh") > -1) {
			// The date is first formatted with the "date" type and a null third argument, then
			// handed to ImissiveUtil.cnDate, and the result is cached in the field.
			String publishTimeUpper = DateUtil.convertDateToString(
					docPublishTime, "date", null);
			docPublishTimeUpper = ImissiveUtil.cnDate(publishTimeUpper);
		}
		return docPublishTimeUpper;
	}

	public void setDocPublishTimeUpper(String docPublishTimeUpper) {
		this.docPublishTimeUpper = docPublishTimeUpper;
	}

	public String getDocPublishTimeNum() {
		// Same locale and null checks as getDocPublishTimeUpper, but the formatted date goes to
		// ImissiveUtil.transferDateToChinese.
		String localStr = ResourceUtil.getLocaleStringByUser();
		if (docPublishTime != null && StringUtil.isNotNull(localStr)
				&& localStr.indexOf("zh") > -1) {
			String publishTimeNum = DateUtil.convertDateToString(
					docPublishTime, "date", null);
			docPublishTimeNum = ImissiveUtil
					.transferDateToChinese(publishTimeNum);
		}
		return docPublishTimeNum;
	}

	public void setDocPublishTimeNum(String docPublishTimeNum) {
		this.docPublishTimeNum = docPublishTimeNum;
	}

	public SysOrgElement getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgElement docAlteror) {
		this.docAlteror = docAlteror;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

    public Boolean getFdIsFiling() {
        return fdIsFiling;
    }

    public void setFdIsFiling(Boolean fdIsFiling) {
        this.fdIsFiling = fdIsFiling;
    }

    public Date getFdFilingTime() {
        return fdFilingTime;
    }

    public void setFdFilingTime(Date fdFilingTime) {
        this.fdFilingTime = fdFilingTime;
    }

    @Override
    public Class getFormClass() {
		return KmImissiveMainForm.class;
	}
	
	/**
	 * Runs the base recalculation, then adds to authAppRecAllReaders. Other readers and
	 * temporary-grant holders are added only while the first character of docStatus sorts below
	 * '3'; direct readers are added in any status. For example, status "20" takes all three
	 * sources and "30" takes only authAppRecReaders. docStatus must be non-empty whenever the
	 * first or third list is non-empty, since charAt(0) is then read.
	 */
	@Override
	protected void recalculateReaderField() {
		super.recalculateReaderField();
		List tmpList = getAuthOtherReaders();
		if (tmpList != null && !tmpList.isEmpty()
				&& getDocStatus().charAt(0) < '3'){
			ArrayUtil.concatTwoList(tmpList, authAppRecAllReaders);
        }
		// Direct readers are merged whatever the status. A null list is skipped, but an empty one
		// is still passed to concatTwoList.
		tmpList = getAuthAppRecReaders();
		if (tmpList != null){
			ArrayUtil.concatTwoList(tmpList, authAppRecAllReaders);
		}
	    // Each temporary grant adds its fdPerson once: the contains check keeps a person who is
	    // already listed from appearing twice.
	    tmpList = getAuthTemporary();
        if (tmpList != null && !tmpList.isEmpty()
		       && getDocStatus().charAt(0) < '3') {
                for (int i = 0; i < tmpList.size(); i++) {
                    TemporaryAuthMain tam = (TemporaryAuthMain) tmpList.get(i);
                    if (!authAppRecAllReaders.contains(tam
                            .getFdPerson())) {
                        authAppRecAllReaders.add(tam
                                .getFdPerson());
                    }
                }
           }
	    
	}

	/**
	 * The map is static, so it is built on first use and shared by every instance; no entry may depend on
	 * instance state.
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// If two threads arrive here at once, both build equal maps and the later assignment
		// replaces the earlier one.
		if (toFormPropertyMap == null) {
			// The local map shadows the static field, so the field only ever receives the finished
			// map.
			ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
			// Base-class mappings are copied in first and then extended with this model's entries.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Nested properties map to flat form fields: docAlteror.fdName is read from the linked
			// element and written to the form's docAlterorName.
			toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
			toFormPropertyMap.put("docAlteror.fdId", "docAlterorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap
					.put("fdSendtoUnit.fdName", "fdSendtoUnitName");
			toFormPropertyMap.put("fdSendtoUnit.fdId", "fdSendtoUnitId");
			toFormPropertyMap.put("fdEmergencyGrade.fdName",
					"fdEmergencyGradeName");
			toFormPropertyMap.put("fdEmergencyGrade.fdId",
					"fdEmergencyGradeId");
			toFormPropertyMap
					.put("fdSecretGrade.fdName", "fdSecretGradeName");
			toFormPropertyMap.put("fdSecretGrade.fdId", "fdSecretGradeId");
			toFormPropertyMap.put("fdDocType.fdName", "fdDocTypeName");
			toFormPropertyMap.put("fdDocType.fdId", "fdDocTypeId");
			// The "date" type drops the time of day, in the same way as the filing and deadline
			// dates further down.
			toFormPropertyMap.put("docPublishTime",
					new ModelConvertor_Common("docPublishTime")
							.setDateTimeType("date"));
			// Each reader contributes to two parallel strings: its fdId goes to
			// authAppRecReaderIds and its deptLevelNames to authAppRecReaderNames, with target and
			// source names paired by position.
			toFormPropertyMap
					.put("authAppRecReaders",
							new ModelConvertor_ModelListToString(
									"authAppRecReaderIds:authAppRecReaderNames",
									"fdId:deptLevelNames"));
			
			 // Only the filinger's name is mapped; no id entry is added for it.
			 toFormPropertyMap.put("fdFilinger.fdName", "fdFilingerName");
			  //需要过滤掉时分秒
		    toFormPropertyMap.put("fdFilingTime",
					new ModelConvertor_Common("fdFilingTime")
							.setDateTimeType("date"));
            //需要过滤掉时分秒
		    toFormPropertyMap.put("fdDeadTime",
                    new ModelConvertor_Common("fdDeadTime")
                            .setDateTimeType("date"));
			// Assigned last, once every entry is in place.
			KmImissiveMain.toFormPropertyMap = toFormPropertyMap;
		}
		return toFormPropertyMap;
	}

	/**
	 * Starts at zero rather than null, so a new document reports a read count of 0.
	 */
	protected Long docReadCount = new Long(0);

	public Long getDocReadCount() {
		return docReadCount;
	}

	public void setDocReadCount(Long docReadCount) {
		this.docReadCount = docReadCount;
	}

	/**
	 * No circulation separator is kept: this returns null and the setter discards its value.
	 */
	public String getCirculationSeparate() {
		return null;
	}

	public void setCirculationSeparate(String circulationSeparate) {
	}

	/**
	 * Backs both getReadLogSeparate and getReadLogSSeparate, which return the same value; only
	 * setReadLogSSeparate writes it.
	 */
	String readLogSSeparate = null;

	public String getReadLogSeparate() {
		return readLogSSeparate;
	}

	public void setReadLogSSeparate(String readLogSSeparate) {
		this.readLogSSeparate = readLogSSeparate;
	}

	private SysRelationMain sysRelationMain = null;

	public SysRelationMain getSysRelationMain() {
		return sysRelationMain;
	}

	public void setSysRelationMain(SysRelationMain sysRelationMain) {
		this.sysRelationMain = sysRelationMain;

	}

	String relationSeparate = null;

	public String getRelationSeparate() {
		return relationSeparate;
	}

	public void setRelationSeparate(String relationSeparate) {
		this.relationSeparate = relationSeparate;

	}

	public String getReadLogSSeparate() {
		return readLogSSeparate;
	}

	// ******************文档结束****************************************

    public Boolean getAuthReaderFlag(){
    	// Returns a new false on every call, whatever the reader lists hold.
    	return new Boolean(false);
    }

	// ****************************临时附件开始**********************************
	/* 临时附件临时数据定义 */
    @SuppressWarnings("rawtypes")
	protected AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

    /**
     * Returns the live map, built with AttachmentDetailsForm as its class, not a copy, so changes
     * made by callers land on this model.
     */
    @Override
    @SuppressWarnings("rawtypes")
	public AutoHashMap getAttachmentForms() {
        return autoHashMap;
    }

    // *******************临时附件结束
	// **************************************

	// **********************************工作流开始************************************************
    private SysWfBusinessModel sysWfBusinessModel = new SysWfBusinessModel();

    /**
     * The workflow holder is created along with the model and has no setter, so every caller gets
     * the same instance.
     */
    public SysWfBusinessModel getSysWfBusinessModel() {
        return sysWfBusinessModel;
    }

	// *************************************工作流结束*******************************

    // ***************************发布机制开始*********************************************
    private SysNewsPublishMain sysNewsPublishMain = null;

    public SysNewsPublishMain getSysNewsPublishMain() {
        return sysNewsPublishMain;
    }

    public void setSysNewsPublishMain(SysNewsPublishMain sysNewsPublishMain) {
        this.sysNewsPublishMain = sysNewsPublishMain;
    }

    // *****************************发布机制结束********************************************

    /**********************************先预留作者所在的部门权责人*************************************/
    public SysOrgElement getDocDept(){
        // The creator's parent element serves as the department. With no docCreator set, this call
        // throws a NullPointerException.
        SysOrgElement authorOrg = getDocCreator();
        return authorOrg.getFdParent();
    }

    /**********************************先预留作者所在的部门权责人*************************************/

	/**********************************扩充表单开始*************************************/
    private ExtendDataModelInfo extendDataModelInfo = new ExtendDataModelInfo(
            this);

    /**
     * Stored lazily: reads and writes go through readLazyField and writeLazyField in the
     * accessors, so code should use those rather than the field.
     */
    private String extendDataXML;

    private String extendFilePath;

    @Override
    public ExtendDataModelInfo getExtendDataModelInfo() {
        return extendDataModelInfo;
    }

    public String getExtendDataXML() {
        return (String) readLazyField("extendDataXML", extendDataXML);
    }

    public void setExtendDataXML(String extendDataXML) {
        this.extendDataXML = (String) writeLazyField("extendDataXML",
                this.extendDataXML, extendDataXML);
    }

    @Override
    public String getExtendFilePath() {
		return extendFilePath;
	}

	public void setExtendFilePath(String filePath) {
		this.extendFilePath = filePath;
	}

	/**********************************扩充表单结束*************************************/

	private Boolean fdUseForm = Boolean.FALSE;

	public Boolean getFdUseForm() {
		return fdUseForm;
	}

	public void setFdUseForm(Boolean fdUseForm) {
		this.fdUseForm = fdUseForm;
	}


	/**
	 * Names no temporary-auth main class and returns null.
	 */
	public String getTemporaryAuthTMainClass() {
		return null;
	}
	
	/********************************编辑锁定*********************************/
	private ComponentLockerVersion componentLockerVersion = null;

    public ComponentLockerVersion getComponentLockerVersion() {
        return componentLockerVersion;

    }

    /**
     * Holds the locker version handed in by the caller; it starts null until one is set.
     */
    public void setComponentLockerVersion(ComponentLockerVersion lockerVersion) {
        this.componentLockerVersion = lockerVersion;
    }

    /********************************编辑锁定结束*********************************/
}
