/*
 * Persistent model of a meeting agenda scheme: dates, place, host, three person lists, agenda
 * items, plus the workflow, attachment, extended-data and news links its interfaces require.
 * getToFormPropertyMap tells the shared conversion code how to copy this model into
 * KmImeetingSchemeForm, flattening nested objects and person lists into id and name strings.
 * recalculateFields widens the reader set with everyone involved in the meeting, but only once the
 * document status reaches '3' or higher. getDocDept falls back to the creator's parent element
 * when no department was set.
 */
package com.selnotix.kmss.km.imeeting.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.imeeting.forms.KmImeetingSchemeForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.circulation.interfaces.ISysCirculationModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.model.ExtendDataModelInfo;
import com.selnotix.kmss.sys.news.interfaces.ISysNewsPublishMainModel;
import com.selnotix.kmss.sys.news.model.SysNewsPublishMain;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthModel;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainModel;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 会议议程方案信息表单对象 Function：议程方案管理
 */
@SuppressWarnings("serial")
public class KmImeetingScheme extends ExtendAuthModel
		implements IAttachment, ISysWfMainModel, ISysNotifyModel,
		IExtendDataModel, InterceptFieldEnabled, ISysCirculationModel,ISysNewsPublishMainModel {

	/**
	 * 开始时间
	 */
	private java.util.Date fdBeginDate;
	/**
	 * 结束时间
	 */
	private java.util.Date fdEndDate;
	/**
	 * 编号
	 */
	private String docNumber;
	/**
	 * 地点
	 */
	private java.lang.String fdSchemePlace;
	/**
	 * 召集人
	 */
	private com.selnotix.kmss.sys.organization.model.SysOrgPerson fdHost;
	/**
	 * 必须参加人员
	 */
	private List<SysOrgPerson> requiredPersons = new ArrayList<SysOrgPerson>();

	/**
	 * 应邀列席人员
	 */
	private List<SysOrgPerson> invitationPersons = new ArrayList<SysOrgPerson>();

	/**
	 * 列席人员
	 */
	private List<SysOrgPerson> attendPersons = new ArrayList<SysOrgPerson>();
	/**
	 * 会议类型
	 */
	private java.lang.String fdType;
	/**
	 * 会务通知
	 */
	private java.lang.String workArrangement;

	/**
	 * 会议级别字段
	 */
	private java.lang.String fdStaffingLevel;

	public java.lang.String getFdStaffingLevel() {
		return fdStaffingLevel;
	}
	public void setFdStaffingLevel(java.lang.String fdStaffingLevel) {
		this.fdStaffingLevel = fdStaffingLevel;
	}

	/**
	 * Read and written through readLazyField and writeLazyField rather than directly, so the field
	 * can be loaded on demand; the string key passed there must match this field's name.
	 */
	protected String docXform;

	public java.lang.String getDocXform() {
		return (java.lang.String) readLazyField("docXform", docXform);
	}
	public void setDocXform(java.lang.String docXform) {
		this.docXform = (java.lang.String) writeLazyField("docXform",
				this.docXform, docXform);
	}

	protected Boolean docUseXform;
	public Boolean getDocUseXform() {
		return docUseXform;
	}

	public void setDocUseXform(Boolean docUseXform) {
		this.docUseXform = docUseXform;
	}

	/**
	 * Goes through the same lazy-field calls as docXform.
	 */
	protected String extendDataXML;
	public String getExtendDataXML() {
		return (String) readLazyField("extendDataXML", extendDataXML);
	}
	public void setExtendDataXML(String extendDataXML) {
		this.extendDataXML = (String) writeLazyField("extendDataXML",
				this.extendDataXML, extendDataXML);
	}
	protected String extendFilePath;
	public String getExtendFilePath() {
		return extendFilePath;
	}
	public void setExtendFilePath(String extendFilePath) {
		this.extendFilePath = extendFilePath;
	}


	/**
	 * 议程方案模板
	 */
	protected KmImeetingSchemeTemplate fdSchemeTemplate = null;


	public KmImeetingSchemeTemplate getFdSchemeTemplate() {
		return fdSchemeTemplate;
	}
	public void setFdSchemeTemplate(KmImeetingSchemeTemplate fdSchemeTemplate) {
		this.fdSchemeTemplate = fdSchemeTemplate;
	}
	/**
	 * Static, so the map is built once and then shared by every instance of this class.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built on first use. It starts from the parent's mappings so inherited properties still
		// convert, then adds or overrides this class's entries.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Converts the agenda list element by element into the form's kmImeetingAgendaForms
			// list.
			toFormPropertyMap.put("kmImeetingAgendas",
					new ModelConvertor_ModelListToFormList(
					"kmImeetingAgendaForms"));
			// Nested paths are flattened into single form fields, e.g. fdHost.fdId goes to form
			// property fdHost and fdHost.fdName to fdHostName.
			toFormPropertyMap.put("fdHost.fdId", "fdHost");
			toFormPropertyMap.put("fdHost.fdName", "fdHostName");
			toFormPropertyMap.put("docDept.fdId","docDeptId");
			toFormPropertyMap.put("docDept.deptLevelNames","docDeptName");
			toFormPropertyMap.put("fdSchemeTemplate.fdName", "fdSchemeTemplateName");
			toFormPropertyMap.put("fdSchemeTemplate.fdId", "fdSchemeTemplateId");
			// Each person list becomes string fields: the pattern pairs requiredPersonIds with
			// each person's fdId and requiredPersonNames with each person's fdName.
			toFormPropertyMap.put("requiredPersons",
					new ModelConvertor_ModelListToString("requiredPersonIds:requiredPersonNames",
							"fdId:fdName"));
			toFormPropertyMap.put("invitationPersons",
					new ModelConvertor_ModelListToString("invitationPersonIds:invitationPersonNames",
							"fdId:fdName"));
			toFormPropertyMap.put("attendPersons",
					new ModelConvertor_ModelListToString("attendPersonIds:attendPersonNames",
							"fdId:fdName"));
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");

			// These two are left out of the conversion to the form.
			toFormPropertyMap.addNoConvertProperty("extendDataXML");
			toFormPropertyMap.addNoConvertProperty("extendFilePath");

		}
		return toFormPropertyMap;
	}

	@Override
	public void recalculateFields() {
		// The parent's recalculation runs first, so the readers added below come on top of
		// whatever it sets.
		super.recalculateFields();
		String tempStatus = this.getDocStatus();
		// Returns early when the status is null or empty, or when its first character sorts below
		// '3'. A status of "20" stops here; "30" goes on to grant access.
		if (!StringUtil.isNotNull(tempStatus)
				|| tempStatus.charAt(0) < '3') {
			return;
		}

		// Collects every person tied to the meeting. Sources with a null value or an empty list
		// are skipped, and nothing here removes duplicates, so the same person may be added more
		// than once.
		List<SysOrgElement> tmpList = new ArrayList<SysOrgElement>();
		// 会议主持人阅读权限
		if (this.getFdHost() != null) {
			tmpList.add(this.getFdHost());
		}
		// 会议必须参加人员阅读权限
		if (this.getRequiredPersons() != null
				&& !this.getRequiredPersons().isEmpty()) {
			tmpList.addAll(this.getRequiredPersons());
		}
		// 会议应邀列席人员阅读权限
		if (this.getInvitationPersons() != null
				&& !this.getInvitationPersons().isEmpty()) {
			tmpList.addAll(this.getInvitationPersons());
		}
		// 会议列席人员阅读权限
		if (this.getAttendPersons() != null
				&& !this.getAttendPersons().isEmpty()) {
			tmpList.addAll(this.getAttendPersons());
		}
		// Besides the scheme-level people, each agenda adds its reporter and the meeting liaisons
		// of both its attending and its listening units.
		for (KmImeetingAgenda kmImeetingAgenda : this.getKmImeetingAgendas()) {
			// 会议议题汇报人阅读权限
			if (kmImeetingAgenda.getDocReporter() != null) {
				tmpList.add(kmImeetingAgenda.getDocReporter());
			}
			if (kmImeetingAgenda.getFdAttendUnit() != null
					&& !kmImeetingAgenda.getFdAttendUnit().isEmpty()) {
				List attendUnit = kmImeetingAgenda.getFdAttendUnit();
				for (int i = 0; i < attendUnit.size(); i++) {
					// Each unit entry is cast to KmImissiveUnit before its liaisons are read.
					KmImissiveUnit attendUnitItem = (KmImissiveUnit) attendUnit.get(i);
					// 相关部门联络人
					if (attendUnitItem.getFdMeetingLiaison() != null)
						tmpList.addAll(attendUnitItem.getFdMeetingLiaison());
				}
			}
			if (kmImeetingAgenda.getFdListenUnit() != null
					&& !kmImeetingAgenda.getFdListenUnit().isEmpty()) {
				List listenUnit = kmImeetingAgenda.getFdListenUnit();
				for (int i = 0; i < listenUnit.size(); i++) {
					KmImissiveUnit listenUnitItem = (KmImissiveUnit) listenUnit.get(i);
					// 相关部门联络人
					if (listenUnitItem.getFdMeetingLiaison() != null)
						tmpList.addAll(listenUnitItem.getFdMeetingLiaison());
				}
			}
		}
		// The collected people and the inherited authAllReaders list are passed to
		// ArrayUtil.concatTwoList.
		ArrayUtil.concatTwoList(tmpList, authAllReaders);
	}

	/**
	 * 文档编号
	 */
	public String getDocNumber() {
		return docNumber;
	}

	/**
	 * 文档编号
	 */
	public void setDocNumber(String docNumber) {
		this.docNumber = docNumber;
	}

	/**
	 * 结束时间
	 */
	public java.util.Date getFdEndDate() {
		return this.fdEndDate;
	}

	/**
	 * 结束时间
	 */
	public void setFdEndDate(java.util.Date fdEndDate) {
		this.fdEndDate = fdEndDate;
	}

	/**
	 * 开始时间
	 */
	public java.util.Date getFdBeginDate() {
		return this.fdBeginDate;
	}

	/**
	 * 开始时间
	 */
	public void setFdBeginDate(java.util.Date fdBeginDate) {
		this.fdBeginDate = fdBeginDate;
	}

	/**
	 * 地点
	 */
	public java.lang.String getFdSchemePlace() {
		return this.fdSchemePlace;
	}

	/**
	 * 地点
	 */
	public void setFdSchemePlace(java.lang.String fdSchemePlace) {
		this.fdSchemePlace = fdSchemePlace;
	}

	/**
	 * 召集人
	 */
	public com.selnotix.kmss.sys.organization.model.SysOrgPerson getFdHost() {
		return this.fdHost;
	}

	/**
	 * 召集人
	 */
	public void setFdHost(
			com.selnotix.kmss.sys.organization.model.SysOrgPerson fdHost) {
		this.fdHost = fdHost;
	}

	/**
	 * 必须参加人员
	 */
	public List<SysOrgPerson> getRequiredPersons() {
		return requiredPersons;
	}

	/**
	 * 必须参加人员
	 */
	public void setRequiredPersons(List<SysOrgPerson> requiredPersons) {
		this.requiredPersons = requiredPersons;
	}

	/**
	 * 应邀列席人员
	 */
	public List<SysOrgPerson> getInvitationPersons() {
		return invitationPersons;
	}

	/**
	 * 应邀列席人员
	 */
	public void setInvitationPersons(List<SysOrgPerson> invitationPersons) {
		this.invitationPersons = invitationPersons;
	}

	/**
	 * 列席人员
	 */
	public List<SysOrgPerson> getAttendPersons() {
		return attendPersons;
	}

	/**
	 * 列席人员
	 */
	public void setAttendPersons(List<SysOrgPerson> attendPersons) {
		this.attendPersons = attendPersons;
	}

	/**
	 * 会议类型id
	 */
	public java.lang.String getFdType() {
		return this.fdType;
	}

	/**
	 * 会议类型id
	 */
	public void setFdType(java.lang.String fdType) {
		this.fdType = fdType;
	}

	/**
	 * 会务通知
	 */
	public java.lang.String getWorkArrangement() {
		return workArrangement;
	}

	/**
	 * 会务通知
	 */
	public void setWorkArrangement(java.lang.String workArrangement) {
		this.workArrangement = workArrangement;
	}

	/**
	 * Tells the form conversion which form class matches this model.
	 */
	public Class<KmImeetingSchemeForm> getFormClass() {
		return KmImeetingSchemeForm.class;
	}

	/**
	 * 文档状态
	 */
	private String docStatus;
	/**
	 * 主题
	 */
	protected String docSubject;
	/**
	 * 创建时间
	 */
	private java.util.Date docCreateTime;

	/**
	 * 创建者
	 */
	private com.selnotix.kmss.sys.organization.model.SysOrgPerson docCreator;

	@Override
	public String getDocStatus() {
		return docStatus;
	}

	@Override
	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	/**
	 * 主题
	 */
	public String getDocSubject() {
		return docSubject;
	}

	/**
	 * 主题
	 */
	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * 创建时间
	 */
	@Override
	public java.util.Date getDocCreateTime() {
		return docCreateTime;
	}

	/**
	 * 创建时间
	 */
	@Override
	public void setDocCreateTime(java.util.Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * 创建者
	 */
	@Override
	public com.selnotix.kmss.sys.organization.model.SysOrgPerson getDocCreator() {
		return docCreator;
	}

	/**
	 * 创建者
	 */
	@Override
	public void setDocCreator(
			com.selnotix.kmss.sys.organization.model.SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	/**
	 * 发布时间
	 */
	private Date docPublishTime;

	public Date getDocPublishTime() {
		return docPublishTime;
	}

	public void setDocPublishTime(Date docPublishTime) {
		this.docPublishTime = docPublishTime;
	}

	/**
	 * 附件对应的多个form
	 */
	private AutoHashMap autoHashMap = new AutoHashMap(
			AttachmentDetailsForm.class);

	/**
	 * A single AutoHashMap per instance, created for AttachmentDetailsForm entries; the same map
	 * is returned on each call.
	 */
	@Override
	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}

	/**
	 * 工作流form
	 */
	private SysWfBusinessModel sysWfBusinessModel = new SysWfBusinessModel();

	/**
	 * Starts as an empty SysWfBusinessModel, so callers get a non-null value unless the setter
	 * replaces it with null.
	 */
	public SysWfBusinessModel getSysWfBusinessModel() {
		return sysWfBusinessModel;
	}

	public void setSysWfBusinessModel(SysWfBusinessModel sysWfBusinessModel) {
		this.sysWfBusinessModel = sysWfBusinessModel;
	}

	/**
	 * 扩展数据信息
	 */
	private ExtendDataModelInfo extendDataModelInfo = new ExtendDataModelInfo(
			this);

	/**
	 * Created with this scheme as its owner when the object is constructed.
	 */
	public ExtendDataModelInfo getExtendDataModelInfo() {
		return extendDataModelInfo;
	}

	/**
	 * 议程列表
	 */
	protected List<KmImeetingAgenda> kmImeetingAgendas = new ArrayList<KmImeetingAgenda>();



	public List<KmImeetingAgenda> getKmImeetingAgendas()
	{
		return kmImeetingAgendas;
	}

	public void setKmImeetingAgendas(List<KmImeetingAgenda> kmImeetingAgendas) {
		this.kmImeetingAgendas = kmImeetingAgendas;
	}
	/**
	 * 主文档ID
	 */
	private String fdMainId;

	public String getFdMainId() {
		return fdMainId;
	}

	public void setFdMainId(String fdMainId) {
		this.fdMainId = fdMainId;
	}

	/**
	 * Always returns false, whatever the state of the document.
	 */
	public Boolean getAuthReaderFlag() {
		return new Boolean(false);
	}
	/**
	 * Always returns null, and the setter below discards its argument, so this property is never
	 * stored.
	 */
	public String getCirculationSeparate() {
		return null;
	}

	public void setCirculationSeparate(String circulationSeparate) {
	}

	/**
	 * 关联的新闻对象
	 */
	private SysNewsPublishMain sysNewsPublishMain = null;


	/**
	 * 文档部门
	 */
	protected SysOrgElement docDept;

	/*
	 * 会议通知标记
	 */
    private String fdSchemeFlag;

	public String getFdSchemeFlag() {
		return fdSchemeFlag;
	}

	public void setFdSchemeFlag(String fdSchemeFlag) {
		this.fdSchemeFlag = fdSchemeFlag;
	}


	/**
	 * @return 关联的新闻对象
	 */
	public SysNewsPublishMain getSysNewsPublishMain() {
		return sysNewsPublishMain;
	}

	/**
	 * @param sysNewsPublishMain
	 *            关联的新闻对象
	 */
	public void setSysNewsPublishMain(SysNewsPublishMain sysNewsPublishMain) {
		this.sysNewsPublishMain = sysNewsPublishMain;
	}
	public void setDocDept(SysOrgElement docDept) {
		this.docDept = docDept;
	}
	/**
	 * When no department has been set, the creator's parent element is used and cached in docDept,
	 * so later calls return it directly. docCreator must be set by then, or dereferencing it
	 * fails. If the creator has no parent, the result stays null.
	 */
	public SysOrgElement getDocDept() {
		if (this.docDept == null) {
			if (this.docCreator.getFdParent() != null) {
				this.docDept = this.docCreator.getFdParent();
			}
		}
		return this.docDept;
	}
}
