/*
 * Persistent model of one unit node in a tree. It holds the unit's descriptive fields, several
 * lists of org elements for liaison roles, two reader lists for the distribution and report
 * screens, and a parent link. Parent changes go through setFdParent, which checks for a cycle
 * before storing; getFdParent and getHbmParent read the same field. Some Boolean getters fill in a
 * default on first read and store it. getToFormPropertyMap builds one static map that flattens
 * referenced objects and lists into the form's id and name fields.
 */
package com.selnotix.kmss.sys.unit.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.unit.forms.KmImissiveUnitForm;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 文件管理主法人 单位 节点
 */
public class KmImissiveUnit extends BaseModel implements IBaseTreeModel {

	/**
	 * 单位名称
	 */
	protected String fdName;

	/**
	 * 单位性质
	 */
	protected Integer fdNature;

	/**
	 * 单位简称
	 */
	protected String fdShortName;

	/**
	 * 单位编号
	 */
	protected String fdCode;

	/**
	 * 统一社会信用代码
	 */
	protected String fdSocialCreditCode;

	/**
	 * 地址
	 */
	protected String fdAddress;

	/**
	 * 邮件地址
	 */
	protected String fdEmail;

	/**
	 * 附属机构
	 */
	protected String fdContent;

	/**
	 * 是否可用
	 */
	protected Boolean fdIsAvailable;
	/**
	 * 是否可退回修改
	 */
	protected Boolean fdCanReturn;

	/**
	 * 显示顺序
	 */
	protected Integer fdOrder;

	/**
	 * 创建时间
	 */
	protected Date docCreateTime;

	/**
	 * 单位类型
	 */
	protected KmImissiveUnitCategory fdCategory;

	/**
	 * 创建人
	 */
	protected SysOrgElement docCreator;

	/**
	 * 单位领导
	 */
	protected SysOrgElement fdUnitLeader;

	/**
	 * 单位内勤-旧
	 */
	private List<SysUnitSecretary> listSecretary = new ArrayList<SysUnitSecretary>();

	/**
	 * Returns the held list itself; it starts as an empty ArrayList, so it stays non-null unless
	 * the setter is given null.
	 */
	public List<SysUnitSecretary> getListSecretary() {
		return listSecretary;
	}

	public void setListSecretary(List<SysUnitSecretary> listSecretary) {
		this.listSecretary = listSecretary;
	}

	public SysOrgElement getFdUnitLeader() {
		return fdUnitLeader;
	}

	public void setFdUnitLeader(SysOrgElement fdUnitLeader) {
		this.fdUnitLeader = fdUnitLeader;
	}

	/**
	 * Each liaison getter returns its list field declared below; every one starts as an empty
	 * ArrayList.
	 */
	public List<SysOrgElement> getFdMeetingLiaison() {
		return fdMeetingLiaison;
	}

	public void setFdMeetingLiaison(List<SysOrgElement> fdMeetingLiaison) {
		this.fdMeetingLiaison = fdMeetingLiaison;
	}

	public List<SysOrgElement> getFdSuperViseLiaison() {
		return fdSuperViseLiaison;
	}

	public void setFdSuperViseLiaison(List<SysOrgElement> fdSuperViseLiaison) {
		this.fdSuperViseLiaison = fdSuperViseLiaison;
	}

	public List<SysOrgElement> getFdProposalLiaison() {
		return fdProposalLiaison;
	}

	public void setFdProposalLiaison(List<SysOrgElement> fdProposalLiaison) {
		this.fdProposalLiaison = fdProposalLiaison;
	}

	public List<SysOrgElement> getFdAdviseLiaison() {
		return fdAdviseLiaison;
	}

	public void setFdAdviseLiaison(List<SysOrgElement> fdAdviseLiaison) {
		this.fdAdviseLiaison = fdAdviseLiaison;
	}

	public List<SysOrgElement> getFdBrunchLeader() {
		return fdBrunchLeader;
	}

	public void setFdBrunchLeader(List<SysOrgElement> fdBrunchLeader) {
		this.fdBrunchLeader = fdBrunchLeader;
	}

	/**
	 * 联络员(新)：会议联络员
	 */
	protected List<SysOrgElement> fdMeetingLiaison = new ArrayList<SysOrgElement>();

	/**
	 * 联络员(新)：督察联络员
	 */
	protected List<SysOrgElement> fdSuperViseLiaison = new ArrayList<SysOrgElement>();

	/**
	 * 联络员(新)：提案联络员
	 */
	protected List<SysOrgElement> fdProposalLiaison = new ArrayList<SysOrgElement>();

	/**
	 * 联络员(新)：提议联络员
	 */
	protected List<SysOrgElement> fdAdviseLiaison = new ArrayList<SysOrgElement>();

	/**
	 * 联络员(新)：支部组织员
	 */
	protected List<SysOrgElement> fdBrunchLeader = new ArrayList<SysOrgElement>();

	/**
	 * 单位内勤
	 */
	protected List<SysOrgElement> fdSecretary = new ArrayList<SysOrgElement>();

	/**
	 * @return 单位内勤
	 */
	public List<SysOrgElement> getFdSecretary() {
		return fdSecretary;
	}

	/**
	 * @param fdSecretary
	 *            单位内勤
	 */
	public void setFdSecretary(List<SysOrgElement> fdSecretary) {
		this.fdSecretary = fdSecretary;
	}

	/**
	 * 分发界面的可阅读者
	 */
	protected List authReadersDistribute = new ArrayList();

	/**
	 * 呈报界面的可阅读者
	 */
	protected List authReadersReport = new ArrayList();

	/**
	 * Computed on first read and then cached: an empty distribution reader list gives true and a
	 * non-empty one gives false. For example, with no readers the flag becomes true and stays true
	 * even if readers are added later, until the flag is set again.
	 */
	public Boolean getAuthDistributeFlag() {
		if (authDistributeFlag == null) {
			if(ArrayUtil.isEmpty(getAuthReadersDistribute())){
				authDistributeFlag = new Boolean(true);
			}else{
				authDistributeFlag = new Boolean(false);
			}
		}
		return authDistributeFlag;
	}

	/**
	 * Same lazy rule as the distribution flag, but based on the report reader list.
	 */
	public Boolean getAuthReportFlag() {
		if (authReportFlag == null) {
			if(ArrayUtil.isEmpty(getAuthReadersReport())){
				authReportFlag = new Boolean(true);
			}else{
				authReportFlag = new Boolean(false);
			}
		}
		return authReportFlag;
	}

	/**
	 * Passing null makes the next getAuthDistributeFlag call recompute the flag from the current
	 * reader list.
	 */
	public void setAuthDistributeFlag(Boolean authDistributeFlag) {
		this.authDistributeFlag = authDistributeFlag;
	}

	public void setAuthReportFlag(Boolean authReportFlag) {
		this.authReportFlag = authReportFlag;
	}

	/**
	 * 分发界面的可阅读者标记
	 */
	protected Boolean authDistributeFlag;

	/**
	 * 呈报界面的可阅读者标记
	 */
	protected Boolean authReportFlag;

	/**
	 * Raw list; the form mapping reads fdId and deptLevelNames from each element.
	 */
	public List getAuthReadersDistribute() {
		return authReadersDistribute;
	}

	public void setAuthReadersDistribute(List authReadersDistribute) {
		this.authReadersDistribute = authReadersDistribute;
	}

	public List getAuthReadersReport() {
		return authReadersReport;
	}

	public void setAuthReadersReport(List authReadersReport) {
		this.authReadersReport = authReadersReport;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public Integer getFdNature() {
		return fdNature;
	}

	public void setFdNature(Integer fdNature) {
		this.fdNature = fdNature;
	}

	public String getFdShortName() {
		return fdShortName;
	}

	public void setFdShortName(String fdShortName) {
		this.fdShortName = fdShortName;
	}

	public String getFdCode() {
		return fdCode;
	}

	public void setFdCode(String fdCode) {
		this.fdCode = fdCode;
	}

	public String getFdSocialCreditCode() {
		return fdSocialCreditCode;
	}

	public void setFdSocialCreditCode(String fdSocialCreditCode) {
		this.fdSocialCreditCode = fdSocialCreditCode;
	}

	public String getFdAddress() {
		return fdAddress;
	}

	public void setFdAddress(String fdAddress) {
		this.fdAddress = fdAddress;
	}

	public String getFdEmail() {
		return fdEmail;
	}

	public void setFdEmail(String fdEmail) {
		this.fdEmail = fdEmail;
	}

	public String getFdContent() {
		return fdContent;
	}

	public void setFdContent(String fdContent) {
		this.fdContent = fdContent;
	}

	/**
	 * A null value is replaced by true and stored, so after the first read the field is never null
	 * unless set to null again.
	 */
	public Boolean getFdIsAvailable() {
		if (fdIsAvailable == null) {
			fdIsAvailable = new Boolean(true);
		}
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	/**
	 * Defaults to true on first read in the same way as fdIsAvailable.
	 */
	public Boolean getFdCanReturn() {
		if (fdCanReturn == null) {
			fdCanReturn = new Boolean(true);
		}
		return fdCanReturn;
	}

	public void setFdCanReturn(Boolean fdCanReturn) {
		this.fdCanReturn = fdCanReturn;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public KmImissiveUnitCategory getFdCategory() {
		return fdCategory;
	}

	public void setFdCategory(KmImissiveUnitCategory fdCategory) {
		this.fdCategory = fdCategory;
	}

	public SysOrgElement getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgElement docCreator) {
		this.docCreator = docCreator;
	}

	@Override
	public IBaseTreeModel getFdParent() {
		// Reads the same field that getHbmParent returns, so both accessors always agree.
		return this.getHbmParent();
	}

	/**
	 * Does nothing when the new parent equals the current one. Otherwise ModelUtil.checkTreeCycle
	 * is called with this node, the new parent and the property name, and the parent is stored
	 * only after that call returns.
	 */
	public void setFdParent(IBaseTreeModel fdParent) {
		if (!ObjectUtil.equals(this.getHbmParent(), fdParent)) {
			ModelUtil.checkTreeCycle(this, fdParent, "fdParent");
			setHbmParent(fdParent);
		}
	}

	/**
	 * 上级节点
	 */
	private IBaseTreeModel fdParent;

	public IBaseTreeModel getHbmParent() {
		return fdParent;
	}

	/**
	 * Writes the field directly with no cycle check; setFdParent calls it only after checking.
	 */
	public void setHbmParent(IBaseTreeModel fdParent) {
		this.fdParent = fdParent;
	}

	/**
	 * 全路径 ID
	 */
	protected String fdHierarchyId;

	/**
	 * Stored as given; nothing in this class derives it from fdParent.
	 */
	public String getFdHierarchyId() {
		return fdHierarchyId;
	}

	public void setFdHierarchyId(String fdHierarchyId) {
		this.fdHierarchyId = fdHierarchyId;
	}

	private String fdCenterCode;

	public String getFdCenterCode() {
		return fdCenterCode;
	}

	public void setFdCenterCode(String fdCenterCode) {
		this.fdCenterCode = fdCenterCode;
	}

	private String fdAbsoluteCode;

	public String getFdAbsoluteCode() {
		return fdAbsoluteCode;
	}

	public void setFdAbsoluteCode(String fdAbsoluteCode) {
		this.fdAbsoluteCode = fdAbsoluteCode;
	}

	private String fdCenterUnitId;

	public String getFdCenterUnitId() {
		return fdCenterUnitId;
	}

	public void setFdCenterUnitId(String fdCenterUnitId) {
		this.fdCenterUnitId = fdCenterUnitId;
	}

	/**
	 * 关联代词代号
	 */
	protected String fdPronounsCode;

	public String getFdPronounsCode() {
		return fdPronounsCode;
	}

	public void setFdPronounsCode(String fdPronounsCode) {
		this.fdPronounsCode = fdPronounsCode;
	}

	/**
	 * The form type that this model is converted into.
	 */
	public Class getFormClass() {
		return KmImissiveUnitForm.class;
	}

	/**
	 * Shared by all instances and filled once by getToFormPropertyMap.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built on first use; the parent's entries are copied in before the entries this class
		// adds.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// A dotted key reads a property of a referenced object into a flat form field, for
			// example fdParent.fdId into fdParentId.
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("fdParent.fdName", "fdParentName");
			toFormPropertyMap.put("fdParent.fdId", "fdParentId");
			toFormPropertyMap.put("fdUnitLeader.fdId", "fdUnitLeaderId");
			toFormPropertyMap.put("fdUnitLeader.fdName", "fdUnitLeaderName");
			toFormPropertyMap.put("fdCategory.fdId", "fdCategoryId");
			toFormPropertyMap.put("fdCategory.fdName", "fdCategoryName");

			// Turns the secretary list into two form strings. The colon-separated specs pair up by
			// position, so fdId values go to fdSecretaryIds and fdName values go to
			// fdSecretaryNames.
			toFormPropertyMap
					.put("fdSecretary",
							new ModelConvertor_ModelListToString(
									"fdSecretaryIds:fdSecretaryNames",
									"fdId:fdName"));
			
			//会议联络员
			toFormPropertyMap
					.put("fdMeetingLiaison",
							new ModelConvertor_ModelListToString(
									"fdMeetingLiaisonIds:fdMeetingLiaisonNames",
									"fdId:fdName"));
			
			//督察联络员
			toFormPropertyMap
					.put("fdSuperViseLiaison",
							new ModelConvertor_ModelListToString(
									"fdSuperViseLiaisonIds:fdSuperViseLiaisonNames",
									"fdId:fdName"));
			
			//提案联络员
			toFormPropertyMap
					.put("fdProposalLiaison",
							new ModelConvertor_ModelListToString(
									"fdProposalLiaisonIds:fdProposalLiaisonNames",
									"fdId:fdName"));
			
			//提议联络员
			toFormPropertyMap
					.put("fdAdviseLiaison",
							new ModelConvertor_ModelListToString(
									"fdAdviseLiaisonIds:fdAdviseLiaisonNames",
									"fdId:fdName"));
			
			//支部组织员
			toFormPropertyMap
					.put("fdBrunchLeader",
							new ModelConvertor_ModelListToString(
									"fdBrunchLeaderIds:fdBrunchLeaderNames",
									"fdId:fdName"));

			// Reader lists use deptLevelNames instead of fdName for the names string, so the
			// display text comes from a different property than the liaison lists use.
			toFormPropertyMap
					.put("authReadersDistribute",
							new ModelConvertor_ModelListToString(
									"authReaderIdsDistribute:authReaderNamesDistribute",
									"fdId:deptLevelNames"));
			toFormPropertyMap
					.put("authReadersReport",
							new ModelConvertor_ModelListToString(
									"authReaderIdsReport:authReaderNamesReport",
									"fdId:deptLevelNames"));
		}
		return toFormPropertyMap;
	}
}
