/*
 * Wiki entry model built on the shared knowledge base document, joining the evaluation, read log,
 * introduce, notify, tag, workflow, relation and extended data contracts through its interfaces.
 * Versions are tracked by fdVersion, fdLastEdition, fdFirstId and fdParentId alongside the
 * inherited fields. The preview HTML goes through the inherited lazy field helpers, and the table
 * of contents is a list of KmsWikiCatelog passed to the form through a list converter.
 */
package com.selnotix.kmss.kms.wiki.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.ILastModifiedTimeModel;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeBaseDoc;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeWikiTemplate;
import com.selnotix.kmss.kms.wiki.forms.KmsWikiMainForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.evaluation.interfaces.ISysEvaluationCountModel;
import com.selnotix.kmss.sys.evaluation.interfaces.ISysEvaluationModel;
import com.selnotix.kmss.sys.evaluation.interfaces.ISysEvaluationNotesModel;
import com.selnotix.kmss.sys.introduce.interfaces.ISysIntroduceCountModel;
import com.selnotix.kmss.sys.introduce.interfaces.ISysIntroduceModel;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogAutoSaveModel;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainModel;
import com.selnotix.kmss.sys.tag.interfaces.ISysTagMainModel;
import com.selnotix.kmss.sys.tag.model.SysTagMain;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainModel;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * Wiki百科实体 支持通知、评论等标准
 */
public class KmsWikiMain extends KmsKnowledgeBaseDoc implements IAttachment, ISysEvaluationModel,
ISysReadLogAutoSaveModel,ISysIntroduceModel,ISysIntroduceCountModel,ISysNotifyModel,
ILastModifiedTimeModel,ISysTagMainModel,ISysWfMainModel,ISysRelationMainModel,IExtendDataModel, InterceptFieldEnabled, ISysEvaluationCountModel, ISysEvaluationNotesModel{
	
	private static final long serialVersionUID = 7752941814092555344L;
	
	/***
	 * 实现富文本支持
	 */
	private String fdContentType;

	public String getFdContentType() {
		return fdContentType;
	}

	public void setFdContentType(String fdContentType) {
		this.fdContentType = fdContentType;
	}
	
	/**
	 * 保存百科的预览HTML
	 */
	private String fdHtmlContent = null;

    public String getFdHtmlContent() {
        // Reads through readLazyField with the field name and the current value instead of
        // returning the field. The setter likewise stores whatever writeLazyField returns, so
        // assigning fdHtmlContent directly would bypass that inherited handling.
        return (String) readLazyField("fdHtmlContent", fdHtmlContent);
    }
	@Override
	public void setFdHtmlContent(String fdHtmlContent) {
		this.fdHtmlContent = (String) writeLazyField("fdHtmlContent",
				this.fdHtmlContent, fdHtmlContent);
	}
	
	/**
	 * 版本号
	 */
	protected Double fdVersion = new Double(1.0);

	/**
	 * A new instance starts at version 1.0. The field is a boxed Double, so setFdVersion(null) is
	 * accepted, and callers doing arithmetic on it must handle null.
	 */
	public Double getFdVersion() {
		return fdVersion;
	}

	public void setFdVersion(Double fdVersion) {
		this.fdVersion = fdVersion;
	}
	
	/**
	 * 增加百科历史版本号
	 */
	protected Integer fdLastEdition = new Integer(0);

	/**
	 * 第一版的 fdId
	 */
	protected String fdFirstId;

	/**
	 * Starts at 0 on a new instance. Being a boxed Integer, it can be set to null, unlike
	 * fdEditCount.
	 */
	public Integer getFdLastEdition() {
		return fdLastEdition;
	}
	
	public void setFdLastEdition(Integer fdLastEdition) {
		this.fdLastEdition = fdLastEdition;
	}

	public String getFdFirstId() {
		return fdFirstId;
	}

	public void setFdFirstId(String fdFirstId) {
		this.fdFirstId = fdFirstId;
	}

	
	
	/***
	 * 某一个百科条目拥有的历史版本
	 */
	private String fdParentId;

	public String getFdParentId() {
		return fdParentId;
	}

	public void setFdParentId(String fdParentId) {
		this.fdParentId = fdParentId;
	}
	
	
	/**
	 * 目录
	 */
	protected List<KmsWikiCatelog> fdCatelogList = new ArrayList<KmsWikiCatelog>();
	
	/**
	 * Returns the live list, not a copy, so changes made by callers alter this entry's table of
	 * contents. The list starts as an empty ArrayList and is null only if the setter is given
	 * null.
	 */
	@Override
	public List<KmsWikiCatelog> getFdCatelogList() {
		return fdCatelogList;
	}
	
	@Override
	public void setFdCatelogList(List<KmsWikiCatelog> fdCatelogList) {
		this.fdCatelogList = fdCatelogList;
	}
	
	private String fdReason = null;
	public String getFdReason() {
		return fdReason;
	}
	public void setFdReason(String fdReason) {
		this.fdReason = fdReason;
	}

	/**
	 * 推荐时间
	 */
	protected Date docRecommendTime;
	public Date getDocRecommendTime() {
		return docRecommendTime;
	}

	public void setDocRecommendTime(Date docRecommendTime) {
		this.docRecommendTime = docRecommendTime;
	}
	
	private static ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * Built on the first call into a static field shared by all instances. The parent's entries
	 * are copied first. Then fdCatelogList is mapped through a list-to-form-list converter keyed
	 * by the same name, instead of being copied as a plain property.
	 */
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdCatelogList", new ModelConvertor_ModelListToFormList("fdCatelogList"));
		}
		return toFormPropertyMap;
	}
	
	// 百科协编人名称
	protected String fdCoopEditorNames;
	
	@Override
	public Class getFormClass() {
		return KmsWikiMainForm.class;
	}

	public String getFdCoopEditorNames() {
		return fdCoopEditorNames;
	}

	public void setFdCoopEditorNames(String fdCoopEditorNames) {
		this.fdCoopEditorNames = fdCoopEditorNames;
	}
	
	/**
	 * 编辑次数
	 */
	protected int fdEditCount = 0;

	/**
	 * A primitive int starting at 0, so unlike the boxed version fields it is never null.
	 */
	public int getFdEditCount() {
		return fdEditCount;
	}

	public void setFdEditCount(int fdEditCount) {
		this.fdEditCount = fdEditCount;
	}
	
	/**
	 * 工作流属性
	 */
	private SysWfBusinessModel sysWfBusinessModel = new SysWfBusinessModel();

	/**
	 * Created with the instance and given no setter, so it is never null, and callers change
	 * workflow data by mutating the returned object.
	 */
	@Override
	public SysWfBusinessModel getSysWfBusinessModel() {
		return sysWfBusinessModel;
	}

	/**
	 * 标记属性
	 */
	private SysTagMain sysTagMain = null;
	
	/**
	 * 获得对应的tag标签属性
	 */
	@Override
	public SysTagMain getSysTagMain() {
		// Null until setSysTagMain is called, so callers must handle an entry with no tag record.
		return sysTagMain;
	}
	
	@Override
	public void setSysTagMain(SysTagMain sysTagMain) {
		this.sysTagMain = sysTagMain;
		
	}

	// 文档来源
	private String docSourceId = null;
	
	public String getDocSourceId() {
		return docSourceId;
	}

	public void setDocSourceId(String docSourceId) {
		this.docSourceId = docSourceId;
	}
	
	/**
	 * 使用模块模板创建的关联到模板中
	 */
	private KmsKnowledgeWikiTemplate fdTemplate;

	public KmsKnowledgeWikiTemplate getFdTemplate() {
		return fdTemplate;
	}

	public void setFdTemplate(KmsKnowledgeWikiTemplate fdTemplate) {
		this.fdTemplate = fdTemplate;
	}
}
