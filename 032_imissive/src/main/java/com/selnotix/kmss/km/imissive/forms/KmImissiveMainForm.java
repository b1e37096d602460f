/*
 * Carries a main document's values between the web layer and the KmImissiveMain model, mostly as
 * strings, with many references held as an id plus a display name. reset clears the per-request
 * fields and swaps in a fresh workflow sub-form. getToModelPropertyMap then says which id fields
 * become references to other model classes rather than plain copies. Alongside its own fields the
 * form owns sub-forms for circulation, relations, read logs, attachments, workflow, news
 * publishing, extension data and locking, and returns them through the interface getters. The
 * property map is built once and shared by all instances through a static field.
 */
package com.selnotix.kmss.km.imissive.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.component.locker.forms.ComponentLockerVersionForm;
import com.selnotix.kmss.component.locker.interfaces.IComponentLockerVersionForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveEmergencyGrade;
import com.selnotix.kmss.km.imissive.model.KmImissiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSecretGrade;
import com.selnotix.kmss.km.imissive.model.KmImissiveType;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.circulation.forms.CirculationForm;
import com.selnotix.kmss.sys.circulation.interfaces.ISysCirculationForm;
import com.selnotix.kmss.sys.metadata.forms.ExtendDataFormInfo;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataForm;
import com.selnotix.kmss.sys.news.forms.SysNewsPublishMainForm;
import com.selnotix.kmss.sys.news.interfaces.ISysNewsPublishMainForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.readlog.forms.ReadLogForm;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogForm;
import com.selnotix.kmss.sys.relation.forms.SysRelationMainForm;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainForm;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthForm;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainForm;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessForm;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Each implemented interface is met by a getter that returns a sub-form held in a field below,
 * while ExtendAuthForm supplies the base reset and property map that this class extends.
 */
public class KmImissiveMainForm extends ExtendAuthForm implements
		ISysRelationMainForm, ISysReadLogForm, IAttachmentForm,
		ISysWfMainForm, ISysCirculationForm,ISysNewsPublishMainForm,IExtendDataForm,IComponentLockerVersionForm {

	private String convertShowFlag;

    public String getConvertShowFlag() {
		return this.convertShowFlag;
	}

	public void setConvertShowFlag(String convertShowFlag) {
		this.convertShowFlag = convertShowFlag;
	}
	
	protected String fdYearNo;
	

	public String getFdYearNo() {
		return fdYearNo;
	}

	public void setFdYearNo(String fdYearNo) {
		this.fdYearNo = fdYearNo;
	}

	protected String fdIsOffLine = null;

	public String getFdIsOffLine() {
		return fdIsOffLine;
	}

	public void setFdIsOffLine(String fdIsOffLine) {
		this.fdIsOffLine = fdIsOffLine;
	}

	protected String fdIsTopiced = null;

	public String getFdIsTopiced() {
		return fdIsTopiced;
	}

	public void setFdIsTopiced(String fdIsTopiced) {
		this.fdIsTopiced = fdIsTopiced;
	}

	private String fdIsSupervised = null;

	public String getFdIsSupervised() {
		return fdIsSupervised;
	}

	public void setFdIsSupervised(String fdIsSupervised) {
		this.fdIsSupervised = fdIsSupervised;
	}
	
	private String fdSuperviseFlag = null;
	
	

	public String getFdSuperviseFlag() {
		return fdSuperviseFlag;
	}

	public void setFdSuperviseFlag(String fdSuperviseFlag) {
		this.fdSuperviseFlag = fdSuperviseFlag;
	}

	private String fdIsFromOut = null;

	public String getFdIsFromOut() {
		return fdIsFromOut;
	}

	public void setFdIsFromOut(String fdIsFromOut) {
		this.fdIsFromOut = fdIsFromOut;
	}

	protected String fdDocFlow = null;

	public String getFdDocFlow() {
		return fdDocFlow;
	}

	public void setFdDocFlow(String fdDocFlow) {
		this.fdDocFlow = fdDocFlow;
	}
	
	/**
	 * Five general-purpose string slots with no logic of their own; reset clears all five.
	 */
	private String fdReserveOne = null;
	private String fdReserveTwo = null;
	private String fdReserveThree = null;
	private String fdReserveFour = null;
	private String fdReserveFive = null;
	
	protected String fdDeadTime;

	public String getFdDeadTime() {
		return fdDeadTime;
	}

	public void setFdDeadTime(String fdDeadTime) {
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

	/**
	 * Held as a Boolean object rather than a string and starts at FALSE; reset restores FALSE
	 * rather than null, so after a reset getFdOldData returns FALSE.
	 */
	private Boolean fdOldData = Boolean.FALSE ;

	
	public Boolean getFdOldData() {
		return fdOldData;
	}

	public void setFdOldData(Boolean fdOldData) {
		this.fdOldData = fdOldData;
	}

	protected String fdReadSendOpinion;
	

	public String getFdReadSendOpinion() {
		return fdReadSendOpinion;
	}

	public void setFdReadSendOpinion(String fdReadSendOpinion) {
		this.fdReadSendOpinion = fdReadSendOpinion;
	}

	private String fdMainId = null;

	private String docSubject = null;
	/**
	 * Escaped copy of docSubject that getDocSubjectBak fills lazily; a value stored through
	 * setDocSubjectBak is returned as is and is not derived from docSubject.
	 */
	private String docSubjectBak = null;

	private String fdTableHead = null;

	private String fdDocNum = null;
	
	protected String fdNumberMainId;
	

	public String getFdNumberMainId() {
		return fdNumberMainId;
	}

	public void setFdNumberMainId(String fdNumberMainId) {
		this.fdNumberMainId = fdNumberMainId;
	}

	private String fdFlowNo = null;

	/**
	 * 收文编号规则
	 * 
	 */
	private String fdNoRule = null;

	public String getFdNoRule() {
		return fdNoRule;
	}

	public void setFdNoRule(String fdNoRule) {
		this.fdNoRule = fdNoRule;
	}

	/**
	 * Grades, document type and send-to unit are each held as an id plus a name; only the id field
	 * gets a converter in getToModelPropertyMap.
	 */
	private String fdEmergencyGradeId = null;

	private String fdEmergencyGradeName = null;

	private String fdSecretGradeId = null;

	private String fdSecretGradeName = null;

	private String fdDocTypeId = null;

	private String fdDocTypeName = null;
	
	/**
	 * String counterparts of the grade and type fields; reset does not clear them and this class
	 * registers no converter for them.
	 */
	protected String fdSecretGradeStr = null;
	protected String fdEmergencyGradeStr = null;
	protected String fdDocTypeStr = null;
	

	public String getFdSecretGradeStr() {
		return fdSecretGradeStr;
	}

	public void setFdSecretGradeStr(String fdSecretGradeStr) {
		this.fdSecretGradeStr = fdSecretGradeStr;
	}

	public String getFdEmergencyGradeStr() {
		return fdEmergencyGradeStr;
	}

	public void setFdEmergencyGradeStr(String fdEmergencyGradeStr) {
		this.fdEmergencyGradeStr = fdEmergencyGradeStr;
	}

	public String getFdDocTypeStr() {
		return fdDocTypeStr;
	}

	public void setFdDocTypeStr(String fdDocTypeStr) {
		this.fdDocTypeStr = fdDocTypeStr;
	}

	private String fdSendtoUnitId = null;

	private String fdSendtoUnitName = null;

	private String fdContent = null;

	private String docAlterorId = null;

	private String docAlterorName = null;

	private String docAlterTime = null;

	private String docCreatorId = null;
	
	private String docCreatorName = null;
	
	private String docCreateTime = null;
	
	/**
	 * Of the three publish-time fields, only docPublishTime gets a converter, which gives it the
	 * date-time type "date"; docPublishTimeUpper and docPublishTimeNum have none here.
	 */
	private String docPublishTime = null; 

	private String docPublishTimeUpper = null;
	
	private String docPublishTimeNum = null;

	// 机制和分类模块名称
	protected String fdModelName = null;

	// 机制和模块modelid
	protected String fdModelId = null;

	private String fdCategoryName = null;

	public String getFdCategoryName() {
		return fdCategoryName;
	}

	public void setFdCategoryName(String fdCategoryName) {
		this.fdCategoryName = fdCategoryName;
	}

	/**
	 * The ids field is mapped to the authAppRecReaders list, so it can name several SysOrgElement
	 * entries; the names field has no converter.
	 */
	protected String authAppRecReaderIds = null;

	protected String authAppRecReaderNames = null;

	public String getAuthAppRecReaderIds() {
		return authAppRecReaderIds;
	}

	public void setAuthAppRecReaderIds(String authAppRecReaderIds) {
		this.authAppRecReaderIds = authAppRecReaderIds;
	}

	public String getAuthAppRecReaderNames() {
		return authAppRecReaderNames;
	}

	public void setAuthAppRecReaderNames(String authAppRecReaderNames) {
		this.authAppRecReaderNames = authAppRecReaderNames;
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

	/**
	 * Shared by all instances; volatile, so a thread reading it sees either null or a fully filled
	 * map, never one still being built.
	 */
	static private volatile FormToModelPropertyMap toModelPropertyMap;

	/**
	 * Builds an escaped copy of docSubject on first use and caches it. For example, He said "it's"
	 * becomes He said &#034;it&#039;s&#034;. A backslash becomes %5C, and a newline or carriage
	 * return becomes &#010; or &#013;.
	 */
	public String getDocSubjectBak() {
		// The copy is computed only while docSubjectBak is empty by StringUtil.isNull and
		// docSubject is non-null; later changes to docSubject are not reflected until
		// docSubjectBak is cleared, for example by reset or setDocSubjectBak(null). With
		// docSubject null the current docSubjectBak is returned unchanged.
		if(StringUtil.isNull(docSubjectBak) && docSubject != null) {
			 // Quotes are replaced before the backslash, and replace is used for the backslash
			 // because replaceAll would read a lone backslash as an incomplete regex escape and
			 // throw PatternSyntaxException.
			 docSubjectBak = docSubject.replaceAll("'", "&#039;")
                     .replaceAll("\"", "&#034;")
                     .replace("\\", "%5C")
                     .replaceAll("\n", "&#010;")
                     .replaceAll("\r", "&#013;");
			return docSubjectBak;
		}
		return docSubjectBak;
	}

	public void setDocSubjectBak(String docSubjectBak) {
		this.docSubjectBak = docSubjectBak;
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

	public String getDocAlterorId() {
		return docAlterorId;
	}

	public void setDocAlterorId(String docAlterorId) {
		this.docAlterorId = docAlterorId;
	}

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public String getDocPublishTime() {
		return docPublishTime;
	}

	public void setDocPublishTime(String docPublishTime) {
		this.docPublishTime = docPublishTime;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getFdDocTypeId() {
		return fdDocTypeId;
	}

	public void setFdDocTypeId(String fdDocTypeId) {
		this.fdDocTypeId = fdDocTypeId;
	}

	public String getFdDocTypeName() {
		return fdDocTypeName;
	}

	public void setFdDocTypeName(String fdDocTypeName) {
		this.fdDocTypeName = fdDocTypeName;
	}

	public String getFdEmergencyGradeId() {
		return fdEmergencyGradeId;
	}

	public void setFdEmergencyGradeId(String fdEmergencyGradeId) {
		this.fdEmergencyGradeId = fdEmergencyGradeId;
	}

	public String getFdEmergencyGradeName() {
		return fdEmergencyGradeName;
	}

	public void setFdEmergencyGradeName(String fdEmergencyGradeName) {
		this.fdEmergencyGradeName = fdEmergencyGradeName;
	}

	public String getFdSecretGradeId() {
		return fdSecretGradeId;
	}

	public void setFdSecretGradeId(String fdSecretGradeId) {
		this.fdSecretGradeId = fdSecretGradeId;
	}

	public String getFdSecretGradeName() {
		return fdSecretGradeName;
	}

	public void setFdSecretGradeName(String fdSecretGradeName) {
		this.fdSecretGradeName = fdSecretGradeName;
	}

	public String getFdSendtoUnitId() {
		return fdSendtoUnitId;
	}

	public void setFdSendtoUnitId(String fdSendtoUnitId) {
		this.fdSendtoUnitId = fdSendtoUnitId;
	}

	public String getFdSendtoUnitName() {
		return fdSendtoUnitName;
	}

	public void setFdSendtoUnitName(String fdSendtoUnitName) {
		this.fdSendtoUnitName = fdSendtoUnitName;
	}

	public String getDocAlterorName() {
		return docAlterorName;
	}

	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	/**
	 * Returns the fixed string "2" whatever the form holds; no field backs it and there is no
	 * setter.
	 */
	public String getAuthReaderNoteFlag() {
		return "2";
	}

	
	public String getDocPublishTimeUpper() {
		return docPublishTimeUpper;
	}

	public void setDocPublishTimeUpper(String docPublishTimeUpper) {
		this.docPublishTimeUpper = docPublishTimeUpper;
	}
	
	

	public String getDocPublishTimeNum() {
		return docPublishTimeNum;
	}

	public void setDocPublishTimeNum(String docPublishTimeNum) {
		this.docPublishTimeNum = docPublishTimeNum;
	}


	/**
	 * Clears the fields assigned below, then calls super.reset last. Fields not assigned here,
	 * such as fdYearNo, fdIsOffLine, fdIsSupervised, fdSuperviseFlag, fdDeadTime, the three Str
	 * fields, fdCategoryName, docReadCount and fdUseForm, keep their earlier values. The
	 * circulation, relation, read-log, attachment, news, extension and locker sub-forms stay the
	 * same objects.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.convertShowFlag = null;
		this.fdIsFromOut = null;
		this.fdDocFlow = null;
		this.fdReserveOne = null;
		this.fdReserveTwo = null;
		this.fdReserveThree = null;
		this.fdReserveFour = null;
		this.fdReserveFive = null;
		this.fdOldData = Boolean.FALSE;
		this.fdReadSendOpinion = null;

		this.fdMainId = null;
		this.docSubject = null;
		this.docSubjectBak = null;
		this.fdTableHead = null;
		this.fdDocNum = null;
		this.fdNumberMainId = null;
		this.fdFlowNo = null;
		this.fdNoRule = null;
		this.fdContent = null;
		this.fdSecretGradeId = null;
		this.fdSecretGradeName = null;
		this.fdEmergencyGradeId = null;
		this.fdEmergencyGradeName = null;
		this.fdSendtoUnitId = null;
		this.fdSendtoUnitName = null;
		this.fdDocTypeId = null;
		this.fdDocTypeName = null;
		this.docAlterorId = null;
		this.docAlterorName = null;
		this.docAlterTime = null;
		this.docPublishTime = null;
		this.docCreatorId = null;
		this.docCreatorName = null;
		this.docCreateTime = null;
		this.fdModelId = null;
		this.fdModelName = null;
		this.docPublishTimeUpper = null;
		this.docPublishTimeNum = null;
		this.authAppRecReaderIds = null;
		this.authAppRecReaderNames = null;
		this.fdIsTopiced = null;
		// The workflow sub-form is the only sub-form replaced, so workflow values bound into the
		// old instance do not carry over.
		this.sysWfBusinessForm = new SysWfBusinessForm();
		// fdIsFiling becomes null here although its field starts as FALSE, so getFdIsFiling can
		// return null after a reset.
		this.fdIsFiling = null;
		this.fdFilingerName = null;
		this.fdFilingTime = null;
		
		super.reset(mapping, request);
	}

	/**
	 * Names the model class that this form is converted to and from.
	 */
	@Override
    public Class getModelClass() {
		return KmImissiveMain.class;
	}


	/**
	 * Builds the map on the first call and returns the shared one afterwards. Superclass entries
	 * are copied in first, so an entry put here under the same key replaces the inherited one. Two
	 * threads arriving together may each build a map and the last assignment wins; both hold the
	 * same entries.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			// A local of the same name is filled completely before it is published, so the static
			// field never points to a partial map; after this block the name again means the
			// static field.
			FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Each FormConvertor_IDToModel entry pairs the form field named by the key with the
			// model property and class passed in; docCreatorId targets docCreator as a
			// SysOrgPerson, while docAlterorId targets SysOrgElement.
			toModelPropertyMap.put("docCreatorId",
					new FormConvertor_IDToModel("docCreator",
							SysOrgPerson.class));
			toModelPropertyMap.put("docAlterorId",
					new FormConvertor_IDToModel("docAlteror",
							SysOrgElement.class));
			toModelPropertyMap.put(
					"fdSecretGradeId",
					new FormConvertor_IDToModel("fdSecretGrade",
							KmImissiveSecretGrade.class));
			toModelPropertyMap
					.put("fdEmergencyGradeId",
							new FormConvertor_IDToModel("fdEmergencyGrade",
									KmImissiveEmergencyGrade.class));
			toModelPropertyMap.put("fdDocTypeId",
					new FormConvertor_IDToModel("fdDocType",
							KmImissiveType.class));
			toModelPropertyMap
					.put("fdSendtoUnitId",
							new FormConvertor_IDToModel("fdSendtoUnit",
									KmImissiveUnit.class));
			toModelPropertyMap.put("docPublishTime",
					new FormConvertor_Common("docPublishTime")
							.setDateTimeType("date"));

			// Unlike the single-reference entries above, this one maps the ids field to a list
			// property of SysOrgElement entries.
			toModelPropertyMap.put("authAppRecReaderIds",
					new FormConvertor_IDsToModelList("authAppRecReaders",
							SysOrgElement.class));
			// Runs only after every put above, which the volatile field needs in order to publish
			// a complete map.
			KmImissiveMainForm.toModelPropertyMap = toModelPropertyMap;
		}

		return toModelPropertyMap;
	}

	/**
	 * Reachable both as a public field and through getCirculationForm; there is no setter and
	 * reset keeps the same instance.
	 */
	public CirculationForm circulationForm = new CirculationForm();

	@Override
	public CirculationForm getCirculationForm() {
		return circulationForm;
	}

	private SysRelationMainForm sysRelationMainForm = new SysRelationMainForm();

	@Override
	public SysRelationMainForm getSysRelationMainForm() {
		return sysRelationMainForm;
	}

	public void setSysRelationMainForm(
			SysRelationMainForm sysRelationMainForm) {
		this.sysRelationMainForm = sysRelationMainForm;
	}

	protected ReadLogForm readLogForm = new ReadLogForm();

	public ReadLogForm getReadLogForm() {
		return this.readLogForm;
	}

	public void setReadLogForm(ReadLogForm readLogForm) {
		this.readLogForm = readLogForm;
	}

	private String docReadCount = null;

	public String getDocReadCount() {
		return docReadCount;
	}

	public void setDocReadCount(String docReadCount) {
		this.docReadCount = docReadCount;
	}

	/**
	 * Created once per form with AttachmentDetailsForm.class as its constructor argument; there is
	 * no setter, so getAttachmentForms always returns this one map.
	 */
	private AutoHashMap autoHashMap = new AutoHashMap(
			AttachmentDetailsForm.class);

	@Override
	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}

	private SysWfBusinessForm sysWfBusinessForm = new SysWfBusinessForm();

	@Override
	public SysWfBusinessForm getSysWfBusinessForm() {
		return sysWfBusinessForm;
	}
	

	private Boolean fdIsFiling = Boolean.FALSE;
	
	private String fdFilingerName;
	private String fdFilingTime;
	
	
	
	
	public Boolean getFdIsFiling() {
		return fdIsFiling;
	}
	public void setFdIsFiling(Boolean fdIsFiling) {
		this.fdIsFiling = fdIsFiling;
	}
	public String getFdFilingerName() {
		return fdFilingerName;
	}
	public void setFdFilingerName(String fdFilingerName) {
		this.fdFilingerName = fdFilingerName;
	}
	public String getFdFilingTime() {
		return fdFilingTime;
	}
	public void setFdFilingTime(String fdFilingTime) {
		this.fdFilingTime = fdFilingTime;
	}
	
	/**
	 * The field has the same name as its type; in getSysNewsPublishMainForm the name refers to
	 * this field.
	 */
	SysNewsPublishMainForm SysNewsPublishMainForm = new SysNewsPublishMainForm();
	
	@Override
	public SysNewsPublishMainForm getSysNewsPublishMainForm() {
		return SysNewsPublishMainForm;
	}

	  //自定义属性
    private   ExtendDataFormInfo extendDataFormInfo=new ExtendDataFormInfo();

    private String fdUseForm;
    
    /**
     * Only a getter exists, so every caller receives the one ExtendDataFormInfo created with the
     * form, and reset keeps it.
     */
    public ExtendDataFormInfo getExtendDataFormInfo() {
        return extendDataFormInfo;
    }

    public String getFdUseForm() {
	  return fdUseForm;
	}

	public void setFdUseForm(String fdUseForm) {
	  this.fdUseForm = fdUseForm;
	}
	

	private ComponentLockerVersionForm componentLockerVersionForm = new ComponentLockerVersionForm();

    @Override
    public ComponentLockerVersionForm getComponentLockerVersionForm() {
        return this.componentLockerVersionForm;
    }

    /**
     * Replaces the sub-form returned for the locker interface; reset does not touch it.
     */
    public void setComponentLockerVersionForm(ComponentLockerVersionForm componentLockerVersionForm) {
        this.componentLockerVersionForm = componentLockerVersionForm;
    }
}
