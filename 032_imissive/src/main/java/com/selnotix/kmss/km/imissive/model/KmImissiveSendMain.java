/*
 * Persistent model for an outgoing document. It holds the recipient lists, the drafting and
 * printing details, the people who handle the document, and the fields used when a record is
 * deleted. getToFormPropertyMap builds a mapping from model properties to form fields once per
 * instance and then reuses it. recalculateReaderField runs the parent's reader calculation first,
 * then adds more readers and editors depending on the document status. The two print-date getters
 * compute localized text each time they are read, and isNeedIndex leaves deleted records out of
 * indexing.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.imissive.forms.KmImissiveSendMainForm;
import com.selnotix.kmss.km.imissive.util.ImissiveUtil;
import com.selnotix.kmss.sys.ftsearch.interfaces.INeedIndex;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberMainModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.print.interfaces.ISysPrintLogModel;
import com.selnotix.kmss.sys.print.model.SysPrintLog;
import com.selnotix.kmss.sys.recycle.model.ISysRecycleModel;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Most list fields here are raw List types, so calls such as add and addAll on them are unchecked;
 * the annotation silences those warnings for the whole class.
 */
@SuppressWarnings("unchecked")
public class KmImissiveSendMain extends KmImissiveMain
 implements InterceptFieldEnabled,
		ISysRecycleModel, INeedIndex,ISysNumberMainModel,ISysPrintLogModel {
    
    private String fdIdentification;

	public String getFdIdentification() {
		return fdIdentification;
	}

	public void setFdIdentification(String fdIdentification) {
		this.fdIdentification = fdIdentification;
	}
    
	/**
	 * Starts as false rather than null, so a new instance reads false until it is set; the setter
	 * still accepts null.
	 */
	protected Boolean fdIsAdvice = false;
	
	public Boolean getFdIsAdvice() {
		return fdIsAdvice;
	}
	public void setFdIsAdvice(Boolean fdIsAdvice) {
		this.fdIsAdvice = fdIsAdvice;
	}
	
	/**
	 * Starts as false, like fdIsAdvice; a caller that stores null through the setter gets null
	 * back.
	 */
	protected  Boolean fdIsPublic=false;
	public Boolean getFdIsPublic() {
        return fdIsPublic;
    }

    public void setFdIsPublic(Boolean fdIsPublic) {
        this.fdIsPublic = fdIsPublic;
    }
    
	/**
	 * Starts as null; getToFormPropertyMap reads fdTemplate.fdName and fdTemplate.fdId from it to
	 * fill fdTemplateName and fdTemplateId on the form.
	 */
	protected KmImissiveSendTemplate fdTemplate =null; 
	
	protected String fdDetailId;

	public KmImissiveSendTemplate getFdTemplate() {
		return fdTemplate;
	}

	public void setFdTemplate(KmImissiveSendTemplate fdTemplate) {
		this.fdTemplate = fdTemplate;
	}
	
	public String getFdDetailId() {
		return fdDetailId;
	}
	public void setFdDetailId(String fdDetailId) {
		this.fdDetailId = fdDetailId;
	}
	
	protected String fdMissiveType = null;

	public String getFdMissiveType() {
		return fdMissiveType;
	}

	public void setFdMissiveType(String fdMissiveType) {
		this.fdMissiveType = fdMissiveType;
	}
	
	/**
	 * Substitutes "1" whenever the inherited fdNeedContent is null or empty by StringUtil.isNull,
	 * so callers never get an empty value; the stored field itself is left unchanged.
	 */
	@Override
	public String getFdNeedContent() {
		if(StringUtil.isNull(this.fdNeedContent)){
			return "1";
		}
		return fdNeedContent;
	}

	/**
	 * fdAutoDeliver starts as "0", while fdIsJoint has no default and stays null until set.
	 */
	protected String fdAutoDeliver="0";
	protected String fdIsJoint;
	
	public String getFdAutoDeliver() {
		return fdAutoDeliver;
	}

	public void setFdAutoDeliver(String fdAutoDeliver) {
		this.fdAutoDeliver = fdAutoDeliver;
	}

	/**
	 * Converted for the form into fdOtherSendUnitIds and fdOtherSendUnitNames, in the same way as
	 * the recipient lists.
	 */
	protected List fdOtherSendUnits = new ArrayList();

	public String getFdIsJoint() {
		return fdIsJoint;
	}

	public void setFdIsJoint(String fdIsJoint) {
		this.fdIsJoint = fdIsJoint;
	}

	public List getFdOtherSendUnits() {
		return fdOtherSendUnits;
	}

	public void setFdOtherSendUnits(List fdOtherSendUnits) {
		this.fdOtherSendUnits = fdOtherSendUnits;
	}

    /**
     * The field initializers run after super() returns, so every list field on a new instance is
     * an empty ArrayList rather than null.
     */
    public KmImissiveSendMain() {
        super();
    }
    
    /**
     * 主送部门
     */
    protected  List fdMissiveMainto = new ArrayList();
    
    /**
     * 抄送部门
     */
    protected List fdMissiveCopyto = new ArrayList();
    
    /**
     * 报送部门
     */
    protected List fdMissiveReportto = new ArrayList();
    
    /**
     * 主送节点（个人）组
     */
    protected List fdMissiveMaintoGroup = new ArrayList();
    
    /**
     * 抄送节点（个人）组
     */
    protected List fdMissiveCopytoGroup = new ArrayList();
    
    /**
     * 报送节点（个人）组
     */
    protected List fdMissiveReporttoGroup = new ArrayList();
    
    /**
     * 主送节点（机构）组
     */
    protected List fdMaintoUnitGroup = new ArrayList();
    
    /**
     * 抄送节点（机构）组
     */
    protected List fdCopytoUnitGroup = new ArrayList();
    
    /**
     * 报送节点（机构）组
     */
    protected List fdReporttoUnitGroup = new ArrayList();
    
    /**
     * 主送（个人）
     */
    protected List fdMissiveMperson = new ArrayList();
    
    /**
     * 抄送（个人）
     */
    protected List fdMissiveCperson = new ArrayList();
    
    /**
     * 报送（个人）
     */
    protected List fdMissiveRperson = new ArrayList();
    
    /**
     * 会签单位
     */
    protected List<KmImissiveUnit> fdCounterSignDept = new ArrayList<KmImissiveUnit>();

    /**
     * 返回整改意见
     */
    protected List kmImissiveReturnOpinionList = new ArrayList();
    
    /**
     * 分发阅读人
     */
    protected List authDistributeReader = new ArrayList();
    
    /**
     * 转报阅读人
     */
    protected List authReportReader = new ArrayList();
    
    /**
     * 签发阅读人
     */
    protected List authSignReader = new ArrayList();
 
    /**
     * 打印份数
     */
    protected Integer fdPrintNum;
    
    /**
     * 打印页数
     */
    protected Integer fdPrintPageNum;
   
    /**
     * 拟稿人
     */
    protected SysOrgElement fdDrafter = null;
        
    /**
     * 拟稿日期
     */
    protected Date fdDraftTime;
    
  
    /**
     * 拟稿单位
     */
    protected KmImissiveUnit fdDraftUnit = null;
       
    /**
     * 拟稿部门
     */
    protected SysOrgElement fdDraftDept = null;
    
    /**
     * 文件版本
     */
    protected String fdVersion = null;
    
    /**
     * 密级 保密期限
     */
    protected String fdSecretYear = null;
    
    /**
     * 印发单位
     */
    protected KmImissiveUnit fdPrintUnit = null;
    
    /**
     * 印发日期
     */
	protected Date fdPrintTime = null;
	
	/**
	 * Has no default; getFdPrintTimeNum overwrites it whenever the print date is set and the
	 * user's locale is Chinese.
	 */
	private String fdPrintTimeNum = null;
	
	/**
	 * 印发日期大写
	 */
	private String fdPrintTimeUpper = null;
	
	/**
     * 紧急程度
     */
	protected String fdLevel = null;
    
	/**
	 * 核稿人
	 */
	protected SysOrgElement fdChecker = null;
	
	/**
	 * 签发人
	 */
	protected SysOrgElement fdSignature = null;
	
	/**
	 * 分发人
	 */
	protected SysOrgElement fdDistributer = null;
	
	/**
	 * 传阅时间
	 */
	protected Date fdDistributeTime;
	
	/**
	 * 转报人
	 */
	protected SysOrgElement fdReporter = null;
	
	/**
	 * 转报时间
	 */
	protected Date fdReportTime;
	
	public SysOrgElement getFdSignature() {
		return fdSignature;
	}

	public void setFdSignature(SysOrgElement fdSignature) {
		this.fdSignature = fdSignature;
	}

	public SysOrgElement getFdDistributer() {
		return fdDistributer;
	}

	public void setFdDistributer(SysOrgElement fdDistributer) {
		this.fdDistributer = fdDistributer;
	}

	public Date getFdDistributeTime() {
		return fdDistributeTime;
	}

	public void setFdDistributeTime(Date fdDistributeTime) {
		this.fdDistributeTime = fdDistributeTime;
	}

	public SysOrgElement getFdReporter() {
		return fdReporter;
	}

	public void setFdReporter(SysOrgElement fdReporter) {
		this.fdReporter = fdReporter;
	}

	public Date getFdReportTime() {
		return fdReportTime;
	}

	public void setFdReportTime(Date fdReportTime) {
		this.fdReportTime = fdReportTime;
	}

	/**
	 * 是否报送
	 */
	protected String fdReportStatus = null;
	    
    /**
     * Cache for getToFormPropertyMap; it is null until the first call builds it and is kept for
     * the life of the instance.
     */
    private ModelToFormPropertyMap toFormPropertyMap;
    
    /**
     * The list getters return the field itself, so a caller that adds to or removes from the
     * returned list changes this model directly.
     */
    public List getFdMissiveMainto() {
		return fdMissiveMainto;
	}

	public void setFdMissiveMainto(List fdMissiveMainto) {
		this.fdMissiveMainto = fdMissiveMainto;
	}

	public List getFdMissiveCopyto() {
		return fdMissiveCopyto;
	}

	public void setFdMissiveCopyto(List fdMissiveCopyto) {
		this.fdMissiveCopyto = fdMissiveCopyto;
	}

	public List getFdMissiveReportto() {
		return fdMissiveReportto;
	}

	public void setFdMissiveReportto(List fdMissiveReportto) {
		this.fdMissiveReportto = fdMissiveReportto;
	}

	public List getFdMissiveMaintoGroup() {
		return fdMissiveMaintoGroup;
	}

	public void setFdMissiveMaintoGroup(List fdMissiveMaintoGroup) {
		this.fdMissiveMaintoGroup = fdMissiveMaintoGroup;
	}

	public List getFdMissiveCopytoGroup() {
		return fdMissiveCopytoGroup;
	}

	public void setFdMissiveCopytoGroup(List fdMissiveCopytoGroup) {
		this.fdMissiveCopytoGroup = fdMissiveCopytoGroup;
	}

	public List getFdMissiveReporttoGroup() {
		return fdMissiveReporttoGroup;
	}

	public void setFdMissiveReporttoGroup(List fdMissiveReporttoGroup) {
		this.fdMissiveReporttoGroup = fdMissiveReporttoGroup;
	}

	public List getFdMaintoUnitGroup() {
		return fdMaintoUnitGroup;
	}

	public void setFdMaintoUnitGroup(List fdMaintoUnitGroup) {
		this.fdMaintoUnitGroup = fdMaintoUnitGroup;
	}

	public List getFdCopytoUnitGroup() {
		return fdCopytoUnitGroup;
	}

	public void setFdCopytoUnitGroup(List fdCopytoUnitGroup) {
		this.fdCopytoUnitGroup = fdCopytoUnitGroup;
	}

	public List getFdReporttoUnitGroup() {
		return fdReporttoUnitGroup;
	}

	public void setFdReporttoUnitGroup(List fdReporttoUnitGroup) {
		this.fdReporttoUnitGroup = fdReporttoUnitGroup;
	}

	public List getFdMissiveMperson() {
		return fdMissiveMperson;
	}

	public void setFdMissiveMperson(List fdMissiveMperson) {
		this.fdMissiveMperson = fdMissiveMperson;
	}

	public List getFdMissiveCperson() {
		return fdMissiveCperson;
	}

	public void setFdMissiveCperson(List fdMissiveCperson) {
		this.fdMissiveCperson = fdMissiveCperson;
	}

	public List getFdMissiveRperson() {
		return fdMissiveRperson;
	}

	public void setFdMissiveRperson(List fdMissiveRperson) {
		this.fdMissiveRperson = fdMissiveRperson;
	}

	/**
	 * The elements' fdNature values decide how getSignUnitCount, getSignOuterUnitCount and
	 * getSignInnerUnitCount count this list.
	 */
	public List<KmImissiveUnit> getFdCounterSignDept() {
		return fdCounterSignDept;
	}

	public void setFdCounterSignDept(List<KmImissiveUnit> fdCounterSignDept) {
		this.fdCounterSignDept = fdCounterSignDept;
	}

	public List getKmImissiveReturnOpinionList() {
		return kmImissiveReturnOpinionList;
	}

	public void setKmImissiveReturnOpinionList(List kmImissiveReturnOpinionList) {
		this.kmImissiveReturnOpinionList = kmImissiveReturnOpinionList;
	}

	/**
	 * Whatever this list holds is merged, without duplicates, into authAllReaders by
	 * recalculateReaderField.
	 */
	public List getAuthDistributeReader() {
		return authDistributeReader;
	}

	public void setAuthDistributeReader(List authDistributeReader) {
		this.authDistributeReader = authDistributeReader;
	}

	public List getAuthReportReader() {
		return authReportReader;
	}

	public void setAuthReportReader(List authReportReader) {
		this.authReportReader = authReportReader;
	}

	public List getAuthSignReader() {
		return authSignReader;
	}

	public void setAuthSignReader(List authSignReader) {
		this.authSignReader = authSignReader;
	}


	/**
	 * A boxed Integer that may be null when no print count has been recorded.
	 */
	public Integer getFdPrintNum() {
		return fdPrintNum;
	}

	public void setFdPrintNum(Integer fdPrintNum) {
		this.fdPrintNum = fdPrintNum;
	}
	
	

	public Integer getFdPrintPageNum() {
		return fdPrintPageNum;
	}

	public void setFdPrintPageNum(Integer fdPrintPageNum) {
		this.fdPrintPageNum = fdPrintPageNum;
	}

	public Date getFdDraftTime() {
		return fdDraftTime;
	}

	public void setFdDraftTime(Date fdDraftTime) {
		this.fdDraftTime = fdDraftTime;
	}

	public KmImissiveUnit getFdDraftUnit() {
		return fdDraftUnit;
	}

	public void setFdDraftUnit(KmImissiveUnit fdDraftUnit) {
		this.fdDraftUnit = fdDraftUnit;
	}

	public SysOrgElement getFdDraftDept() {
		return fdDraftDept;
	}

	public void setFdDraftDept(SysOrgElement fdDraftDept) {
		this.fdDraftDept = fdDraftDept;
	}


	public String getFdVersion() {
		return fdVersion;
	}

	public void setFdVersion(String fdVersion) {
		this.fdVersion = fdVersion;
	}

	public String getFdSecretYear() {
		return fdSecretYear;
	}

	public void setFdSecretYear(String fdSecretYear) {
		this.fdSecretYear = fdSecretYear;
	}


	public KmImissiveUnit getFdPrintUnit() {
		return fdPrintUnit;
	}

	public void setFdPrintUnit(KmImissiveUnit fdPrintUnit) {
		this.fdPrintUnit = fdPrintUnit;
	}

	public Date getFdPrintTime() {
		return fdPrintTime;
	}

	public void setFdPrintTime(Date fdPrintTime) {
		this.fdPrintTime = fdPrintTime;
	}
	
	/**
	 * Has a side effect: when fdPrintTime is set and the user's locale string contains "zh" (for
	 * example "zh_CN"), it formats the date with the "date" pattern, converts it with
	 * ImissiveUtil.cnDate and stores the result in fdPrintTimeUpper. In that case any value given
	 * through the setter is replaced on read. For any other locale, or when there is no print
	 * date, it returns the stored value, which may be null.
	 */
	public String getFdPrintTimeUpper() {
		//fdPrintTimeUpper国际化
		String localStr = ResourceUtil.getLocaleStringByUser();
		// fdPrintTime is checked for null first, so the date is never converted when no print date
		// exists.
		if(fdPrintTime != null && StringUtil.isNotNull(localStr) && localStr.indexOf("zh")>-1) {
			String printTimeUpper = DateUtil.convertDateToString(fdPrintTime, "date", null);
			fdPrintTimeUpper = ImissiveUtil.cnDate(printTimeUpper);
		}
		
		return fdPrintTimeUpper;
	}

	public void setFdPrintTimeUpper(String fdPrintTimeUpper) {
		this.fdPrintTimeUpper = fdPrintTimeUpper;
	}

	
	/**
	 * Works the same way as getFdPrintTimeUpper, but converts with
	 * ImissiveUtil.transferDateToChinese and stores the result in fdPrintTimeNum; it too replaces
	 * any value from the setter when the locale contains "zh".
	 */
	public String getFdPrintTimeNum() {
		String localStr = ResourceUtil.getLocaleStringByUser();
		if(fdPrintTime != null && StringUtil.isNotNull(localStr) && localStr.indexOf("zh")>-1) {
			String printTimeNum = DateUtil.convertDateToString(fdPrintTime, "date", null);
			fdPrintTimeNum = ImissiveUtil.transferDateToChinese(printTimeNum);
		}
		
		return fdPrintTimeNum;
	}

	public void setFdPrintTimeNum(String fdPrintTimeNum) {
		this.fdPrintTimeNum = fdPrintTimeNum;
	}

	public String getFdLevel() {
		return fdLevel;
	}

	public void setFdLevel(String fdLevel) {
		this.fdLevel = fdLevel;
	}
	
	public SysOrgElement getFdDrafter() {
		return fdDrafter;
	}

	public void setFdDrafter(SysOrgElement fdDrafter) {
		this.fdDrafter = fdDrafter;
	}
	
	public SysOrgElement getFdChecker() {
		return fdChecker;
	}

	public void setFdChecker(SysOrgElement fdChecker) {
		this.fdChecker = fdChecker;
	}

	/**
	 * Names the form class that getToFormPropertyMap fills.
	 */
	@Override
	public Class getFormClass() {
		return KmImissiveSendMainForm.class;
	}

	/**
	 * The first call copies every entry from the parent's map and then adds the entries of this
	 * class. Because they are added after putAll, an entry here replaces a parent entry with the
	 * same key. Later calls return the cached map without rebuilding it. A single referenced
	 * object maps to a pair of form fields, one for the name and one for the id.
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdTemplate.fdName", "fdTemplateName");
			toFormPropertyMap.put("fdTemplate.fdId", "fdTemplateId");
			toFormPropertyMap.put("fdSignature.fdName", "fdSignatureName");
			toFormPropertyMap.put("fdSignature.fdId", "fdSignatureId");
			toFormPropertyMap.put("fdDistributer.fdName", "fdDistributerName");
			toFormPropertyMap.put("fdDistributer.fdId", "fdDistributerId");
			toFormPropertyMap.put("fdReporter.fdName", "fdReporterName");
			toFormPropertyMap.put("fdReporter.fdId", "fdReporterId");
			toFormPropertyMap.put("fdDrafter.fdName", "fdDrafterName");
			toFormPropertyMap.put("fdDrafter.fdId", "fdDrafterId");
			toFormPropertyMap.put("fdDraftUnit.fdName", "fdDraftUnitName");
			toFormPropertyMap.put("fdDraftUnit.fdId", "fdDraftUnitId");
			// Unlike the other references, the department fills the form's name field from
			// deptLevelNames instead of fdName.
			toFormPropertyMap.put("fdDraftDept.deptLevelNames", "fdDraftDeptName");
			toFormPropertyMap.put("fdDraftDept.fdId", "fdDraftDeptId");
			toFormPropertyMap.put("fdPrintUnit.fdName", "fdPrintUnitName");
			toFormPropertyMap.put("fdPrintUnit.fdId", "fdPrintUnitId");
			toFormPropertyMap.put("fdChecker.fdName", "fdCheckerName");
			toFormPropertyMap.put("fdChecker.fdId", "fdCheckerId");
			// Each list converter fills two form properties from one model list. The first
			// argument names the target ids and names fields, separated by a colon, and the second
			// names the element properties read for each, fdId and fdName. For example, the
			// main-to list fills fdMissiveMaintoIds and fdMissiveMaintoNames.
			toFormPropertyMap.put("fdMissiveMainto", new ModelConvertor_ModelListToString("fdMissiveMaintoIds:fdMissiveMaintoNames","fdId:fdName"));
			toFormPropertyMap.put("fdOtherSendUnits", new ModelConvertor_ModelListToString("fdOtherSendUnitIds:fdOtherSendUnitNames","fdId:fdName"));
			toFormPropertyMap.put("fdMissiveCopyto", new ModelConvertor_ModelListToString("fdMissiveCopytoIds:fdMissiveCopytoNames","fdId:fdName"));
			toFormPropertyMap.put("fdMissiveReportto", new ModelConvertor_ModelListToString("fdMissiveReporttoIds:fdMissiveReporttoNames","fdId:fdName"));
			toFormPropertyMap.put("fdMissiveMaintoGroup", new ModelConvertor_ModelListToString("fdMissiveMaintoGroupIds:fdMissiveMaintoGroupNames","fdId:fdName"));
			toFormPropertyMap.put("fdMissiveCopytoGroup", new ModelConvertor_ModelListToString("fdMissiveCopytoGroupIds:fdMissiveCopytoGroupNames","fdId:fdName"));
			toFormPropertyMap.put("fdMissiveReporttoGroup", new ModelConvertor_ModelListToString("fdMissiveReporttoGroupIds:fdMissiveReporttoGroupNames","fdId:fdName"));
			toFormPropertyMap.put("fdMaintoUnitGroup", new ModelConvertor_ModelListToString("fdMaintoUnitGroupIds:fdMaintoUnitGroupNames","fdId:fdName"));
			toFormPropertyMap.put("fdCopytoUnitGroup", new ModelConvertor_ModelListToString("fdCopytoUnitGroupIds:fdCopytoUnitGroupNames","fdId:fdName"));
			toFormPropertyMap.put("fdReporttoUnitGroup", new ModelConvertor_ModelListToString("fdReporttoUnitGroupIds:fdReporttoUnitGroupNames","fdId:fdName"));
			toFormPropertyMap.put("fdMissiveMperson", new ModelConvertor_ModelListToString("fdMissiveMpersonIds:fdMissiveMpersonNames","fdId:fdName"));
			toFormPropertyMap.put("fdMissiveCperson", new ModelConvertor_ModelListToString("fdMissiveCpersonIds:fdMissiveCpersonNames","fdId:fdName"));
			toFormPropertyMap.put("fdMissiveRperson", new ModelConvertor_ModelListToString("fdMissiveRpersonIds:fdMissiveRpersonNames","fdId:fdName"));
			toFormPropertyMap.put("fdCounterSignDept", new ModelConvertor_ModelListToString("fdCounterSignDeptIds:fdCounterSignDeptNames","fdId:fdName"));
			// The dates pass through a converter set to the "date" type, so the form gets date
			// text for both the drafting date and the print date.
			toFormPropertyMap.put("fdDraftTime",new ModelConvertor_Common("fdDraftTime").setDateTimeType("date"));
			toFormPropertyMap.put("fdPrintTime",new ModelConvertor_Common("fdPrintTime").setDateTimeType("date"));
		}
		return toFormPropertyMap;
	}
		
	/**
	 * Calls the parent calculation first, so the reader and editor lists the parent builds are in
	 * place before this method appends to them. getDocStatus() must not be null here, because
	 * every branch calls equals on it.
	 */
	@Override
	protected void recalculateReaderField() {
		super.recalculateReaderField();
			//发文的办理人审批中收文单位的拟稿人可以阅读
    		if(!this.getDocStatus().equals("10")&&this.getFdSendtoUnit() != null && this.getFdSendtoUnit().getFdSecretary().size() > 0) {
    			ArrayUtil.concatTwoList( this.getFdSendtoUnit().getFdSecretary(),authAllReaders);
    		}
			//分发阅读人 也是阅读人
			if(this.getAuthDistributeReader().size()>0){
				for(int i=0;i<this.getAuthDistributeReader().size();i++){
					if(!authAllReaders.contains(this.getAuthDistributeReader().get(i))){
					  authAllReaders.add(this.getAuthDistributeReader().get(i));
					}
				}
			}
			//转报阅读人
			if(this.getAuthReportReader().size()>0){
				for(int i=0;i<this.getAuthReportReader().size();i++){
					if(!authAllReaders.contains(this.getAuthReportReader().get(i))){
					  authAllReaders.add(this.getAuthReportReader().get(i));
					}
				}
			}
			//签发人
			if(this.getAuthSignReader().size()>0){
				for(int i=0;i<this.getAuthSignReader().size();i++){
					if(!authAllReaders.contains(this.getAuthSignReader().get(i))){
					  authAllReaders.add(this.getAuthSignReader().get(i));
					}
				}
			}
		
			//无纸化指定阅读人
	        if (this.getDocStatus().equals("30")) {
	            this.authAllReaders.addAll(this.getFdMissiveMperson());
	            this.authAllReaders.addAll(this.getFdMissiveCperson());
	            this.authAllReaders.addAll(this.getFdMissiveRperson());
	        }
	        
	        //发布后收文单位的拟稿人可以编辑
	        if(this.getDocStatus().equals("30")&&this.getFdSendtoUnit() != null && this.getFdSendtoUnit().getFdSecretary().size() > 0) {
    			ArrayUtil.concatTwoList( this.getFdSendtoUnit().getFdSecretary(),authAllEditors);
    		}
			
	}
	
	public String getFdReportStatus() {
		return fdReportStatus;
	}

	public void setFdReportStatus(String fdReportStatus) {
		this.fdReportStatus = fdReportStatus;
	}

	/**
	 * Counts the countersigning units whose fdNature is 1 or 2. For natures [1, 2, 3] the result
	 * is 2. Each unit's fdNature must be non-null, or intValue throws.
	 */
	public int getSignUnitCount() {
    	int signinUnitCount =0;
    	for (KmImissiveUnit unit : this.getFdCounterSignDept()) {
			if(unit.getFdNature().intValue()==1 || unit.getFdNature().intValue()==2) {
				signinUnitCount++;
			}
		}
    	return signinUnitCount;
    }
	
	/**
	 * Counts only nature 2; for natures [1, 2, 3] the result is 1.
	 */
	public int getSignOuterUnitCount() {
    	int signinUnitCount =0;
    	for (KmImissiveUnit unit : this.getFdCounterSignDept()) {
			if(unit.getFdNature().intValue()==2) {
				signinUnitCount++;
			}
		}
    	return signinUnitCount;
    }
	
	/**
	 * Counts only nature 1; for natures [1, 2, 3] the result is 1. The inner and outer counts
	 * always add up to getSignUnitCount.
	 */
	public int getSignInnerUnitCount() {
    	int signinUnitCount =0;
    	for (KmImissiveUnit unit : this.getFdCounterSignDept()) {
			if(unit.getFdNature().intValue()==1) {
				signinUnitCount++;
			}
		}
    	return signinUnitCount;
    }

	/**
	 * Print log record, exposed through the print-log interface the class implements.
	 */
	private SysPrintLog sysPrintLog = null;

    public SysPrintLog getSysPrintLog() {
        return sysPrintLog;
    }

    public void setSysPrintLog(SysPrintLog sysPrintLog) {
        this.sysPrintLog = sysPrintLog;
    }

    /**
     * Deletion fields for the recycle-bin interface; the delete flag also decides whether the
     * record is indexed.
     */
    private Integer docDeleteFlag;

    private Date docDeleteTime;

    private SysOrgPerson docDeleteBy;
    
	public Integer getDocDeleteFlag() {
        return docDeleteFlag;
    }

    public void setDocDeleteFlag(Integer docDeleteFlag) {
        this.docDeleteFlag = docDeleteFlag;
    }

    public Date getDocDeleteTime() {
        return docDeleteTime;
    }

    public void setDocDeleteTime(Date docDeleteTime) {
        this.docDeleteTime = docDeleteTime;
    }

    public SysOrgPerson getDocDeleteBy() {
        return docDeleteBy;
    }

    public void setDocDeleteBy(SysOrgPerson docDeleteBy) {
        this.docDeleteBy = docDeleteBy;
    }

    /**
     * Returns true when the flag is null or 0, and false for any other value. For example, a flag
     * of 1 returns false, so a deleted record stays out of the index.
     */
    public boolean isNeedIndex() {
        if (docDeleteFlag != null && docDeleteFlag != 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns the class as a fully qualified name string, so renaming or moving that class would
     * not be caught by the compiler.
     */
    @Override
    public String getTemporaryAuthTMainClass() {
    	return "com.selnotix.kmss.km.imissive.model.KmImissiveTempAuthSendMain";
    }
    
    /**
     * Plain string field with no default, so it stays null until set.
     */
    private String fdIsChangePdf;
	public String getFdIsChangePdf() {
		return fdIsChangePdf;
	}
	public void setFdIsChangePdf(String fdIsChangePdf) {
		this.fdIsChangePdf = fdIsChangePdf;
	}
}
