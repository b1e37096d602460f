/*
 * Form bean for a wiki document. To the knowledge base document form it adds HTML content,
 * version-chain ids, recommendation, template and content-type fields, a chapter list, tag and
 * workflow sub-forms, and main and auxiliary version numbers. reset restores defaults for most of
 * these before calling the parent reset. getToModelPropertyMap extends the parent's form-to-model
 * mapping once and keeps the result in a static field shared by all instances.
 */
package com.selnotix.kmss.kms.wiki.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.kms.knowledge.forms.KmsKnowledgeBaseDocForm;
import com.selnotix.kmss.kms.wiki.model.KmsWikiMain;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.evaluation.forms.EvaluationForm;
import com.selnotix.kmss.sys.evaluation.interfaces.ISysEvaluationForm;
import com.selnotix.kmss.sys.evaluation.interfaces.ISysEvaluationNotesForm;
import com.selnotix.kmss.sys.introduce.interfaces.ISysIntroduceForm;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataForm;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogForm;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainForm;
import com.selnotix.kmss.sys.tag.forms.SysTagMainForm;
import com.selnotix.kmss.sys.tag.interfaces.ISysTagMainForm;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainForm;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessForm;
import com.selnotix.kmss.util.AutoArrayList;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * FormBean 维基
 */
public class KmsWikiMainForm extends KmsKnowledgeBaseDocForm implements
        ISysEvaluationForm, ISysIntroduceForm, ISysReadLogForm,
        IAttachmentForm, ISysTagMainForm, ISysWfMainForm, ISysRelationMainForm,
        IExtendDataForm, ISysEvaluationNotesForm {

    /**
	 * wiki的详细内容
	 */
	private String fdHtmlContent = null;
	/**
	 * Html内容
	 * 
	 */
	public String getFdHtmlContent() {
		return fdHtmlContent;
	}
	/**
	 * Html内容
	 * 
	 */
	public void setFdHtmlContent(String fdHtmlContent) {
		// Holds the wiki body as HTML text; reset sets it back to null.
		this.fdHtmlContent = fdHtmlContent;
	}
    /**
     * 版本号
     */
    protected String fdVersion="1";
    /**
     * Starts as null here, but reset sets it to "0".
     */
    private String fdLastEdition;
    /**
     * 版本号
     */
    public String getFdVersion() {
        return fdVersion;
    }
    /**
     * 版本号
     */
    public void setFdVersion(String version) {
    	// Any string is accepted; no number check is made here.
    	this.fdVersion = version;
    }
    /**
     * 最新版时间
     */
    public String getFdLastEdition() {
	    return this.fdLastEdition;
    }
    /**
     * 最新版时间
     */
    public void setFdLastEdition(String FdLastEdition) {
    	// Like fdFirstId, this property is registered with addNoConvertProperty in the model
    	// mapping.
    	this.fdLastEdition = FdLastEdition;
    }
    /**
     * 初始版本ID
     */
    private String fdFirstId=null;
    /**
     * 初始版本ID
     */
    public String getFdFirstId() {
	    return this.fdFirstId;
    }
    /**
     * 初始版本ID
     */
    public void setFdFirstId(String FdFirstId) {
    	this.fdFirstId = FdFirstId;
    }
    /**
     * 上一个版本ID
     */
     private String fdParentId=null;
    /**
     * 上一个版本ID
     */
    public String getFdParentId() {
	    return this.fdParentId;
    }
    /**
     * 上一个版本ID
     */
    public void setFdParentId(String FdParentId) {
    	// reset clears this and fdFirstId to null.
    	this.fdParentId = FdParentId;
    }
    /**
     * 推荐原因
     */
     private String fdReason=null;
    /**
     * 推荐原因
     */
    public String getFdReason() {
	    return this.fdReason;
    }
    /**
     * 推荐原因
     */
    public void setFdReason(String FdReason) {
    	this.fdReason = FdReason;
    }
    /**
     * 推荐时间
     */
    protected String docRecommendTime;
    /**
     * 推荐时间
     */
    public String getDocRecommendTime() {
        return docRecommendTime;
    }
    /**
     * 推荐时间
     */
    public void setDocRecommendTime(String docRecommendTime) {
        this.docRecommendTime = docRecommendTime;
    }
	/**
	 * 章节
	 */
	protected List<KmsWikiCatelogForm> fdCatelogList = new AutoArrayList(KmsWikiCatelogForm.class);
	/**
	 * 属性 fdCatelogList
	 */
	public List<KmsWikiCatelogForm> getFdCatelogList() {
		return fdCatelogList;
	}
	/**
	 * 属性 fdCatelogList
	 */
	public void setFdCatelogList(List<KmsWikiCatelogForm> fdCatelogList) {
		// Puts the caller's list in place as given; reset later installs a fresh AutoArrayList of
		// KmsWikiCatelogForm.
		this.fdCatelogList = fdCatelogList;
	}
		
	/**
	 * 模板ID
	 */
	private String fdTemplateId=null;
	/**
	 * 模板名称
	 */
	private String fdTemplateName = null;
	/**
	 * 模板说明
	 */
	private String fdTemplateDescription=null;
	/**
	 * 内容格式
	 */
	private String fdContentType;
	

	/**
	 * 模板ID
	 */
	public String getFdTemplateId(){
		return this.fdTemplateId;
	}
	
	/**
	 * 模板名称
	 */
	public String getFdTemplateName(){
		return this.fdTemplateName;
	}
	/**
	 * 模板ID
	 */
	public void setFdTemplateId(String fdTemplateId){
		this.fdTemplateId = fdTemplateId;
	}
	
	/**
	 * 模板名称
	 */
	public void setFdTemplateName(String fdTemplateName){
		this.fdTemplateName = fdTemplateName;
	}
	/**
	 * 模板说明
	 */
	public String getFdTemplateDescription() {
		return fdTemplateDescription;
	}
	/**
	 * 模板说明
	 */
	public void setFdTemplateDescription(String fdTemplateDescription) {
		this.fdTemplateDescription = fdTemplateDescription;
	}
	/**
	 * 内容格式
	 */
	public String getFdContentType() {
		return fdContentType;
	}
	/**
	 * 内容格式
	 */
	public void setFdContentType(String fdContentType) {
		this.fdContentType = fdContentType;
	}
	
	/**
	 * Shared by every instance, and volatile so that a map assigned by one thread is fully visible
	 * to the others.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;
	
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Sets version back to "1" and last edition to "0". Replaces the chapter list, evaluation
		// form and workflow form with new objects, and clears both version numbers and the draft
		// id. fdReason, the template fields, fdOptionType and the tag form keep their values.
		fdContentType = null;
		this.fdHtmlContent = null;
		this.fdVersion="1";
		this.fdLastEdition = "0";
		this.fdFirstId=null;
		this.fdParentId=null;
		this.docRecommendTime=null;
		this.fdCatelogList = new AutoArrayList(KmsWikiCatelogForm.class);
		// evaluationForm is inherited; it is replaced with a new object rather than cleared.
		this.evaluationForm=new EvaluationForm();
		this.docMainVersion=null;
		this.docAuxiVersion=null;
		this.docSourceId=null;
		this.sysWfBusinessForm = new SysWfBusinessForm();		
		super.reset(mapping, request);
	}
	
	@Override
	public com.selnotix.kmss.common.convertor.FormToModelPropertyMap getToModelPropertyMap() {
		// The first call copies the parent's mapping, adds the chapter-list converter built with
		// "fdCatelogList" and "fdMain", and registers docCreateTime, docAlterTime, fdLastEdition
		// and fdFirstId with addNoConvertProperty. Later calls reuse the stored map.
		if (toModelPropertyMap == null) {
			// The local map is filled completely before it is assigned to the static field, so a
			// volatile read never sees a half-built map.
			FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("fdCatelogList", new FormConvertor_FormListToModelList("fdCatelogList","fdMain"));
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			toModelPropertyMap.addNoConvertProperty("docAlterTime");
			toModelPropertyMap.addNoConvertProperty("fdLastEdition");
			toModelPropertyMap.addNoConvertProperty("fdFirstId");
			KmsWikiMainForm.toModelPropertyMap = toModelPropertyMap;
		}
		// Refers to the static field, since the local variable is out of scope here.
		return toModelPropertyMap;
	}
	
	@Override
	public Class getModelClass() {
		return KmsWikiMain.class;
	}
	
	/**
	 * Tag sub-form created with the instance and not replaced by reset; the field has the same
	 * name as its type.
	 */
	SysTagMainForm SysTagMainForm  = new SysTagMainForm();
	
	public SysTagMainForm getSysTagMainForm(){
	  return SysTagMainForm;
	}
	   /** 
     * 类型
     */
	private String fdOptionType = null;
	/**
	 * 类型
	 */
	public String getFdOptionType() {
		return fdOptionType;
	}
	/**
	 * 类型
	 */
	public void setFdOptionType(String fdOptionType) {
		this.fdOptionType = fdOptionType;
	}
	
	 /**
	  * Workflow sub-form, replaced by a new SysWfBusinessForm on each reset.
	  */
	 private SysWfBusinessForm sysWfBusinessForm=new SysWfBusinessForm();
	 /**
	     * 正式版版本号
	     */
	    private Long docMainVersion;
	    /**
	     * 正式版标志位
	     */
	    private Long docAuxiVersion;
	    /**
	     *  SysWfBusinessForm
	     */
	    public SysWfBusinessForm getSysWfBusinessForm() {
	        return this.sysWfBusinessForm;
	    }
	    /**
	     * ,正式版版本号
	     */
	    public Long getDocMainVersion() {
	        return docMainVersion;
	    }
	    /**
	     * ,正式版版本号
	     */
	    public void setDocMainVersion(Long docMainVersion) {
	        this.docMainVersion = docMainVersion;
	    }
	    /**
	     *  正式版标志位
	     */
	    public Long getDocAuxiVersion() {
	        return docAuxiVersion;
	    }
	    /**
	     * ,正式版标志位
	     */
	    public void setDocAuxiVersion(Long docAuxiVersion) {
	        this.docAuxiVersion = docAuxiVersion;
	    }
	    /**
	     * ,草稿ID
	     */
	    private String docSourceId=null;
	   
	    /**
	     *  草稿ID
	     */
	    public String getDocSourceId() {
	        return docSourceId;
	    }
	    /**
	     * ,草稿ID
	     */
	    public void setDocSourceId(String docSourceId) {
	        // reset clears this to null, together with both version numbers.
	        this.docSourceId = docSourceId;
	    }
}
