/*
 * Binds one document-context log record as strings: the document id, subject, status, creation and
 * last-modified times, category id and name, author, department and creator, together with their
 * names. reset nulls each of these thirteen fields and then runs the superclass reset. For
 * conversion to KmsLogDocContext, the static converter map holds the superclass entries plus a
 * converter for fdCategoryId, built with fdCategory and KmsLogContextCategory. The map is created
 * on the first call only.
 */
package com.selnotix.kmss.kms.log.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.log.model.KmsLogContextCategory;
import com.selnotix.kmss.kms.log.model.KmsLogDocContext;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class KmsLogDocContextForm extends ExtendForm {

	/**
	 * Unlike the ask-context form, this form has only the document id, with no companion
	 * docModelName field.
	 */
	protected String docMainId = null;


	public String getDocMainId() {
		return docMainId;
	}


	public void setDocMainId(String docMainId) {
		this.docMainId = docMainId;
	}

	/**
	 * 标题
	 */
	protected String docSubject = null;

	public String getDocSubject(){
		return docSubject;
	}
	public void setDocSubject(String docSubject){
		this.docSubject=docSubject;
	}

	/**
	 * 当前状态
	 */
	protected String docStatus = null;

	public String getDocStatus(){
		return docStatus;
	}
	public void setDocStatus(String docStatus){
		this.docStatus=docStatus;
	}

	/**
	 * 创建时间
	 */
	protected String docCreateTime = null;

	public String getDocCreateTime(){
		return docCreateTime;
	}
	public void setDocCreateTime(String docCreateTime){
		this.docCreateTime=docCreateTime;
	}

	/**
	 * 最后修改时间
	 */
	protected String fdLastModifiedTime = null;

	public String getFdLastModifiedTime(){
		return fdLastModifiedTime;
	}
	public void setFdLastModifiedTime(String fdLastModifiedTime){
		this.fdLastModifiedTime=fdLastModifiedTime;
	}

	/**
	 * 知识分类
	 */
	protected String fdCategoryId = null;

	public String getFdCategoryId(){
		return fdCategoryId;
	}
	public void setFdCategoryId(String fdCategoryId){
		this.fdCategoryId=fdCategoryId;
	}

	/**
	 * 知识分类
	 */
	protected String fdCategoryName = null;

	public String getFdCategoryName(){
		return fdCategoryName;
	}
	public void setFdCategoryName(String fdCategoryName){
		this.fdCategoryName=fdCategoryName;
	}


	/**
	 * 作者
	 */
	protected String fdAuthor = null;

	public String getFdAuthor(){
		return fdAuthor;
	}
	public void setFdAuthor(String fdAuthor){
		this.fdAuthor=fdAuthor;
	}

	/**
	 * 作者名字
	 */
	protected String fdAuthorName = null;

	public String getFdAuthorName(){
		return fdAuthorName;
	}
	public void setFdAuthorName(String fdAuthorName){
		this.fdAuthorName=fdAuthorName;
	}

	/**
	 * 所属部门
	 */
	protected String fdDepart = null;

	public String getFdDepart(){
		return fdDepart;
	}
	public void setFdDepart(String fdDepart){
		this.fdDepart=fdDepart;
	}

	/**
	 * 所属部门名字
	 */
	protected String fdDepartName = null;

	public String getFdDepartName(){
		return fdDepartName;
	}
	public void setFdDepartName(String fdDepartName){
		this.fdDepartName=fdDepartName;
	}


	/**
	 * 创建人
	 */
	protected String fdCreator = null;

	public String getFdCreator(){
		return fdCreator;
	}
	public void setFdCreator(String fdCreator){
		this.fdCreator=fdCreator;
	}



	/**
	 * 创建人名字
	 */
	protected String fdCreatorName = null;


	public String getFdCreatorName(){
		return fdCreatorName;
	}
	public void setFdCreatorName(String fdCreatorName){
		this.fdCreatorName=fdCreatorName;
	}

	/**
	 * Clears all thirteen declared fields, including the author pair that the ask-context form
	 * lacks, then delegates to ExtendForm.reset. A new field must be added here as well.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		docMainId = null;
		docSubject = null;
		docStatus = null;
		docCreateTime = null;
		fdLastModifiedTime = null;
		fdCategoryId = null;
		fdCategoryName = null;
		fdAuthor = null;
		fdAuthorName = null;
		fdDepart = null;
		fdDepartName = null;
		fdCreator = null;
		fdCreatorName = null;
		super.reset(mapping, request);
	}

	/**
	 * A separate static cache for this class; it stays null until getToModelPropertyMap first
	 * runs.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;
	public Class getModelClass() {
		return KmsLogDocContext.class;
	}

	/**
	 * Built lazily: the first call copies the superclass entries and adds one converter, and every
	 * later call returns the same cached map.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if(toModelPropertyMap==null){
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The category is resolved by id to KmsLogContextCategory; fdCategoryName has no entry
			// of its own here.
			toModelPropertyMap.put("fdCategoryId",new FormConvertor_IDToModel("fdCategory", KmsLogContextCategory.class));
		}
		return toModelPropertyMap;
	}
}
