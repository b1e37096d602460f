/*
 * Holds the request data for a KmsKmapsMain document and maps it into the model through
 * getToModelPropertyMap. That map inherits the base document mappings and adds id-to-model
 * converters for category, creator and author. Besides plain string fields, the form owns nested
 * sub-forms for relations, attachments, read log, circulation, evaluation, workflow,
 * introductions, extended data, tags and editions, each created with the form. reset clears the
 * main document fields, replaces the relation map and workflow form with fresh objects, and then
 * calls the parent reset.
 */
package com.selnotix.kmss.kms.kmaps.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsCategory;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsMain;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.bookmark.interfaces.ISysBookmarkForm;
import com.selnotix.kmss.sys.circulation.forms.CirculationForm;
import com.selnotix.kmss.sys.circulation.interfaces.ISysCirculationForm;
import com.selnotix.kmss.sys.doc.forms.SysDocBaseInfoForm;
import com.selnotix.kmss.sys.edition.forms.SysEditionMainForm;
import com.selnotix.kmss.sys.edition.interfaces.ISysEditionMainForm;
import com.selnotix.kmss.sys.evaluation.forms.EvaluationForm;
import com.selnotix.kmss.sys.evaluation.interfaces.ISysEvaluationCountForm;
import com.selnotix.kmss.sys.introduce.forms.IntroduceForm;
import com.selnotix.kmss.sys.introduce.interfaces.ISysIntroduceForm;
import com.selnotix.kmss.sys.metadata.forms.ExtendDataFormInfo;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.readlog.forms.ReadLogForm;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogForm;
import com.selnotix.kmss.sys.relation.forms.SysRelationMainForm;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainForm;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainFormForMany;
import com.selnotix.kmss.sys.tag.forms.SysTagMainForm;
import com.selnotix.kmss.sys.tag.interfaces.ISysTagMainForm;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainForm;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessForm;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsKmapsMainForm extends SysDocBaseInfoForm implements
		ISysRelationMainFormForMany, IAttachmentForm, ISysReadLogForm,
		ISysIntroduceForm, ISysCirculationForm, ISysEvaluationCountForm,
		ISysWfMainForm, IExtendDataForm, ISysTagMainForm,
		ISysEditionMainForm, ISysRelationMainForm, ISysBookmarkForm {
	protected String docContent;

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	protected String docAlterDate = null;

	/**
	 * Derives the date from docAlterTime, not from the docAlterDate field. A value
	 * StringUtil.isNull counts as empty gives null; otherwise the first ten characters are kept,
	 * so a 19-character time string yields characters 0 to 9. A non-empty value shorter than ten
	 * characters throws StringIndexOutOfBoundsException.
	 */
	public String getDocAlterDate() {
		if (StringUtil.isNull(docAlterTime)) {
			return null;
		}
		return docAlterTime.substring(0, 10);
	}

	private String docAlterorName = null;

	public String getDocAlterorName() {
		return docAlterorName;
	}

	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}

	private String fdDescription = null; // 摘要

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	private String outerAuthor;

	public String getOuterAuthor() {
		return outerAuthor;
	}

	public void setOuterAuthor(String outerAuthor) {
		this.outerAuthor = outerAuthor;
	}

	private String docCategoryId = null;
	private String docCategoryName = null;
	private String idList;

	public String getDocCategoryName() {
		return docCategoryName;
	}

	public void setDocCategoryName(String docCategoryName) {
		this.docCategoryName = docCategoryName;
	}

	public String getDocCategoryId() {
		return docCategoryId;
	}

	public void setDocCategoryId(String docCategoryId) {
		this.docCategoryId = docCategoryId;
	}

	public String getIdList() {
		return idList;
	}

	public void setIdList(String idList) {
		this.idList = idList;
	}

	/**
	 * getToModelPropertyMap maps docCreatorId to the model's docCreator as a SysOrgElement.
	 */
	protected String docCreatorId = null;

	/**
	 * 文档创建者
	 */
	public String getDocCreatorId() {
		return docCreatorId;
	}

	/**
	 * 文档创建者
	 */
	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	/**
	 * 文档拟稿人
	 */
	protected String docAuthorId = null;

	/**
	 * 文档拟稿人
	 */
	public String getDocAuthorId() {
		return docAuthorId;
	}

	/**
	 * 文档拟稿人
	 */
	public void setDocAuthorId(String docAuthorId) {
		this.docAuthorId = docAuthorId;
	}

	/**
	 * docAlterorId gets no converter in this class's map, and reset clears it.
	 */
	protected String docAlterorId = null;

	public String getDocAlterorId() {
		return docAlterorId;
	}

	public void setDocAlterorId(String docAlterorId) {
		this.docAlterorId = docAlterorId;
	}

	/**
	 * Fields this method does not assign, such as docAuthorId, outerAuthor, the count strings and
	 * the attachment map, keep their values unless super.reset clears them.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// 文档标题
		this.docSubject = null;
        //文档类别ID
		this.docCategoryId = null;
		//文档类别名称
		this.docCategoryName = null;
		// 文档内容
		this.docContent = null;
		// 文档最后修改人
		this.docAlterorId = null;
		// 文档创建时间
		this.docCreateTime = null;
		// 文档最后修改时间
		this.docAlterTime = null;
		// 文档创建者
		this.docCreatorId = null;
		this.fdDescription = null;
		this.docOriginDocId = null;
		// 关联信息
		this.sysRelationMainFormMap = new AutoHashMap(
				SysRelationMainForm.class);
		// The relation map and workflow form are replaced with new instances rather than emptied,
		// so references taken before reset no longer follow this form.
		this.sysWfBusinessForm = new SysWfBusinessForm();
		super.reset(mapping, request);
	}

	/**
	 * 返回表单对应的model.class
	 */
	public Class getModelClass() {
		// The converters registered in getToModelPropertyMap name properties of this model class.
		return KmsKmapsMain.class;
	}

	/**
	 * The field is static, so one map is shared by every KmsKmapsMainForm instance. It is
	 * volatile, so a map assigned by one thread is seen whole by the others.
	 */
	private static volatile com.selnotix.kmss.common.convertor.FormToModelPropertyMap toModelPropertyMap = null;

	@Override
	public com.selnotix.kmss.common.convertor.FormToModelPropertyMap getToModelPropertyMap() {
		// Lazy build: two threads that arrive while the field is still null may each build a map.
		// Both maps hold the same entries, and the last assignment wins.
		if (toModelPropertyMap == null) {
			com.selnotix.kmss.common.convertor.FormToModelPropertyMap map = new com.selnotix.kmss.common.convertor.FormToModelPropertyMap();
			// Starts from a copy of the parent's entries, so the base document mappings carry over
			// before the entries below are added.
			map.putAll(super.getToModelPropertyMap());
            map.addNoConvertProperty("docCreateTime");
			// 文档分类
            map.put("docCategoryId",new FormConvertor_IDToModel("docCategory", KmsKmapsCategory.class));
			// 文档创建者
            map.put("docCreatorId", new FormConvertor_IDToModel(
					"docCreator", SysOrgElement.class));

			// 文档拟稿人
            map.put("docAuthorId", new FormConvertor_IDToModel(
					"docAuthor", SysOrgElement.class));
			// The map is published only after every entry has been added, so a reader of the
			// volatile field never sees it half filled.
			toModelPropertyMap = map;

		}
		return toModelPropertyMap;
	}

	// ==========引入信息约定函数============
	// 关联信息
	private AutoHashMap sysRelationMainFormMap = new AutoHashMap(
			SysRelationMainForm.class);

	public AutoHashMap getSysRelationMainFormMap() {
		return sysRelationMainFormMap;
	}

	public void setSysRelationMainFormMap(
			AutoHashMap sysRelationMainFormMap) {
		this.sysRelationMainFormMap = sysRelationMainFormMap;
	}

	/**
	 * Unlike the relation map, this single relation form is created once and is not replaced by
	 * reset.
	 */
	private SysRelationMainForm sysRelationMainForm = new SysRelationMainForm();

	public SysRelationMainForm getSysRelationMainForm() {
		return sysRelationMainForm;
	}

	// 附件
	private AutoHashMap autoHashMap = new AutoHashMap(
			AttachmentDetailsForm.class);

	/**
	 * The attachment map keeps its entries across reset, because reset never touches this private
	 * field.
	 */
	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}

	/**
	 * The read log, circulation, evaluation and introduction sub-forms are created with the form
	 * and have getters only. reset never replaces them.
	 */
	private com.selnotix.kmss.sys.readlog.forms.ReadLogForm readLogForm = new com.selnotix.kmss.sys.readlog.forms.ReadLogForm();
	/**
	 * The count fields hold strings, and reset does not clear them.
	 */
	private String docReadCount;
	private String docIntrCount;
	private String shotCut;

	public com.selnotix.kmss.sys.readlog.forms.ReadLogForm getReadLogForm() {
		return readLogForm;
	}

	public String getDocReadCount() {
		return docReadCount;
	}

	public void setDocReadCount(String docReadCount) {
		this.docReadCount = docReadCount;
	}

	public String getDocIntrCount() {
		return docIntrCount;
	}

	public void setDocIntrCount(String docIntrCount) {
		this.docIntrCount = docIntrCount;
	}

	public String getShotCut() {
		return shotCut;
	}

	public void setShotCut(String shotCut) {
		this.shotCut = shotCut;
	}

	private com.selnotix.kmss.sys.circulation.forms.CirculationForm circulationForm = new com.selnotix.kmss.sys.circulation.forms.CirculationForm();

	public com.selnotix.kmss.sys.circulation.forms.CirculationForm getCirculationForm() {
		return circulationForm;
	}
	
	protected com.selnotix.kmss.sys.evaluation.forms.EvaluationForm evaluationForm = new com.selnotix.kmss.sys.evaluation.forms.EvaluationForm();
	private String docEvalCount;

	public com.selnotix.kmss.sys.evaluation.forms.EvaluationForm getEvaluationForm() {
		return evaluationForm;
	}

	public String getDocEvalCount() {
		return docEvalCount;
	}

	public void setDocEvalCount(String docEvalCount) {
		this.docEvalCount = docEvalCount;
	}

	// 是否为新数据
	protected Boolean fdIsNewData = false;

	/**
	 * fdIsNewData starts as false rather than null, and reset leaves it unchanged.
	 */
	public Boolean getFdIsNewData() {
		return this.fdIsNewData;
	}

	public void setFdIsNewData(Boolean fdIsNewData) {
		this.fdIsNewData = fdIsNewData;
	}
	
	

	/**
	 * reset swaps this for a new SysWfBusinessForm, so workflow data does not carry over between
	 * resets.
	 */
	private SysWfBusinessForm sysWfBusinessForm = new SysWfBusinessForm();

	public SysWfBusinessForm getSysWfBusinessForm() {
		return sysWfBusinessForm;
	}
	
	protected com.selnotix.kmss.sys.introduce.forms.IntroduceForm introduceForm = new com.selnotix.kmss.sys.introduce.forms.IntroduceForm();

    private String extendFilePath;

	public com.selnotix.kmss.sys.introduce.forms.IntroduceForm getIntroduceForm() {
		return introduceForm;
	}
	
    public String getExtendFilePath()
    {
        return this.extendFilePath;
    }


    public void setExtendFilePath(String extendFilePath)
    {
        this.extendFilePath = extendFilePath;
    }
    
	/**
	 * extendDataFormInfo and extendDataXML can both be replaced through setters, and reset clears
	 * neither.
	 */
	private ExtendDataFormInfo extendDataFormInfo = new ExtendDataFormInfo();

	private String extendDataXML;

	public ExtendDataFormInfo getExtendDataFormInfo() {
		return extendDataFormInfo;
	}

	public void setExtendDataFormInfo(ExtendDataFormInfo extendDataFormInfo) {
		this.extendDataFormInfo = extendDataFormInfo;
	}

	public String getExtendDataXML() {
		return extendDataXML;
	}

	public void setExtendDataXML(String extendDataXML) {
		this.extendDataXML = extendDataXML;
	}
	
	/**
	 * This package-private field has the same name as its type, SysTagMainForm. The getter returns
	 * the instance created with the form.
	 */
	SysTagMainForm SysTagMainForm = new SysTagMainForm();

	public SysTagMainForm getSysTagMainForm() {
		return SysTagMainForm;
	}

	/**
	 * Like the relation map and extendDataFormInfo, editionForm has a setter, so it can be swapped
	 * out whole.
	 */
	protected SysEditionMainForm editionForm = new SysEditionMainForm();


	public SysEditionMainForm getEditionForm() {
		return editionForm;
	}

	public void setEditionForm(SysEditionMainForm editionForm) {
		this.editionForm = editionForm;
	}
	
	/**
	 * reset clears docOriginDocId, but it has no converter in this class's map.
	 */
	protected String docOriginDocId = null;
	
	public String getDocOriginDocId() {
		return docOriginDocId;
	}

	public void setDocOriginDocId(String docOriginDocId) {
		this.docOriginDocId = docOriginDocId;
	}
	
	private String docMarkCount;

	public String getDocMarkCount() {
		return docMarkCount;
	}

	public void setDocMarkCount(String docMarkCount) {
		this.docMarkCount = docMarkCount;
	}
	
}
