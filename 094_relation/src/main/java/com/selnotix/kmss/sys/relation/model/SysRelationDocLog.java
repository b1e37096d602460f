/*
 * Persistent record of one relation made between a main document and a related document. Each side
 * is stored as an id, a model name and a subject. The record also stores the opener, the main
 * document's creator and its creation time. Both documents are referenced by id and model-name
 * strings rather than object references, so one log type can point at documents of any module.
 */
package com.selnotix.kmss.sys.relation.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * 已建立关联的文档
 */
public class SysRelationDocLog extends BaseModel {

	private static final long serialVersionUID = 1L;
	/**
	 * Together with fdMainModelName this identifies the main document; nothing here checks that
	 * the two match.
	 */
	protected String fdMainId;
	protected String fdMainModelName;
	protected String fdMainSubject;
	/**
	 * With fdRelationDocModelName this identifies the related side; both are plain strings, so any
	 * module's document can appear here.
	 */
	protected String fdRelationDocId;
	protected String fdRelationDocModelName;
	protected String fdRelationSubject;
	/**
	 * The opener and creator are held as SysOrgElement object references, unlike the two document
	 * sides, which are held as id strings.
	 */
	protected SysOrgElement fdAuthOpener;
	protected SysOrgElement docCreator;
	protected Date docCreateTime;
	
	@Override
	public Class getFormClass() {
		return null;
	}

	/**
	 * 主文档id
	 * @return
	 */
	public String getFdMainId() {
		return fdMainId;
	}

	public void setFdMainId(String fdMainId) {
		this.fdMainId = fdMainId;
	}

	/**
	 * 主文档对应模块名
	 * @return
	 */
	public String getFdMainModelName() {
		return fdMainModelName;
	}

	public void setFdMainModelName(String fdMainModelName) {
		this.fdMainModelName = fdMainModelName;
	}

	/**
	 * 主文档名称
	 * @return
	 */
	public String getFdMainSubject() {
		return fdMainSubject;
	}

	public void setFdMainSubject(String fdMainSubject) {
		this.fdMainSubject = fdMainSubject;
	}

	/**
	 * 建立关联的文档id
	 * @return
	 */
	public String getFdRelationDocId() {
		return fdRelationDocId;
	}

	public void setFdRelationDocId(String fdRelationDocId) {
		this.fdRelationDocId = fdRelationDocId;
	}

	/**
	 * 建立关联的文档对应模块名
	 * @return
	 */
	public String getFdRelationDocModelName() {
		return fdRelationDocModelName;
	}

	public void setFdRelationDocModelName(String fdRelationDocModelName) {
		this.fdRelationDocModelName = fdRelationDocModelName;
	}

	/**
	 * 建立关联的文档名称
	 * @return
	 */
	public String getFdRelationSubject() {
		return fdRelationSubject;
	}

	public void setFdRelationSubject(String fdRelationSubject) {
		this.fdRelationSubject = fdRelationSubject;
	}

	/**
	 * 建立时的授权者
	 * @return
	 */
	public SysOrgElement getFdAuthOpener() {
		return fdAuthOpener;
	}

	public void setFdAuthOpener(SysOrgElement fdAuthOpener) {
		this.fdAuthOpener = fdAuthOpener;
	}

	/** 
	 * 主文档的创建者
	 * @return
	 */
	public SysOrgElement getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgElement docCreator) {
		this.docCreator = docCreator;
	}

	/**
	 * 主文档的创建时间
	 * @return
	 */
	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}
	
	
}
