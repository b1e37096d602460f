/*
 * Document-type knowledge model: a knowledge base document with edition history, expiry, update
 * notices, a lock flag and workflow data. Its template is its category, so it has no template
 * field of its own. Version numbers start at main 1 and auxiliary 0, and its lists start empty. It
 * pairs with KmsMultidocKnowledgeForm and fulfils the edition and workflow model interfaces
 * through docOriginDoc, the version members and sysWfBusinessModel.
 */
package com.selnotix.kmss.kms.multidoc.model;

import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeBaseDoc;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory;
import com.selnotix.kmss.kms.multidoc.forms.KmsMultidocKnowledgeForm;
import com.selnotix.kmss.sys.edition.interfaces.ISysEditionMainModel;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainModel;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 文档知识
 */
@SuppressWarnings("serial")
public class KmsMultidocKnowledge extends KmsKnowledgeBaseDoc implements
		ISysEditionMainModel, ISysWfMainModel {

	/**
	 * 沉淀来源的主文档ID
	 */
	protected String subModelId;

	/**
	 * subModelId and subModelName identify the record this document was filed from; both stay null
	 * unless set.
	 */
	public String getSubModelId() {
		return subModelId;
	}

	public void setSubModelId(String subModelId) {
		this.subModelId = subModelId;
	}

	/**
	 * 沉淀来源的主文档模块
	 */
	protected String subModelName;

	public String getSubModelName() {
		return subModelName;
	}

	public void setSubModelName(String subModelName) {
		this.subModelName = subModelName;
	}

	/**
	 * 有效期（月），0 表示长期有效
	 */
	protected Long docExpire;

	/**
	 * docExpire counts months, with 0 meaning no limit as the field comment states; docExpireTime
	 * is held separately, and this class does not derive either from the other.
	 */
	public Long getDocExpire() {
		return docExpire;
	}

	public void setDocExpire(Long docExpire) {
		this.docExpire = docExpire;
	}

	/**
	 * 失效时间
	 */
	protected Date docExpireTime;

	public Date getDocExpireTime() {
		return docExpireTime;
	}

	public void setDocExpireTime(Date docExpireTime) {
		this.docExpireTime = docExpireTime;
	}

	/**
	 * 更新时是否通知
	 */
	protected String fdIsNotify;

	public String getFdIsNotify() {
		return fdIsNotify;
	}

	public void setFdIsNotify(String fdIsNotify) {
		this.fdIsNotify = fdIsNotify;
	}

	/**
	 * 更新通知方式
	 */
	protected String fdNotifyTypeForUpdate;

	public String getFdNotifyTypeForUpdate() {
		return fdNotifyTypeForUpdate;
	}

	public void setFdNotifyTypeForUpdate(String fdNotifyTypeForUpdate) {
		this.fdNotifyTypeForUpdate = fdNotifyTypeForUpdate;
	}

	/**
	 * 更新通知人员
	 */
	protected List fdNotifyPersons = new ArrayList();

	/**
	 * A raw List, so this class does not fix the element type of the notified persons.
	 */
	public List getFdNotifyPersons() {
		return fdNotifyPersons;
	}

	public void setFdNotifyPersons(List fdNotifyPersons) {
		this.fdNotifyPersons = fdNotifyPersons;
	}

	/**
	 * 是否锁定（版本）
	 */
	protected Boolean docIsLocked = Boolean.FALSE;

	/**
	 * A Boolean object starting at FALSE, so it is not null on a new instance, though the setter
	 * accepts null.
	 */
	public Boolean getDocIsLocked() {
		return docIsLocked;
	}

	public void setDocIsLocked(Boolean docIsLocked) {
		this.docIsLocked = docIsLocked;
	}

	/**
	 * 主版本号
	 */
	protected Long docMainVersion = Long.valueOf(1);

	/**
	 * A new document starts at main version 1 and auxiliary version 0.
	 */
	public Long getDocMainVersion() {
		return docMainVersion;
	}

	public void setDocMainVersion(Long docMainVersion) {
		this.docMainVersion = docMainVersion;
	}

	/**
	 * 辅版本号
	 */
	protected Long docAuxiVersion = Long.valueOf(0);

	public Long getDocAuxiVersion() {
		return docAuxiVersion;
	}

	public void setDocAuxiVersion(Long docAuxiVersion) {
		this.docAuxiVersion = docAuxiVersion;
	}

	/**
	 * 历史版本
	 */
	protected List docHistoryEditions = new ArrayList();

	/**
	 * A raw list of earlier editions, starting empty.
	 */
	public List getDocHistoryEditions() {
		return docHistoryEditions;
	}

	public void setDocHistoryEditions(List docHistoryEditions) {
		this.docHistoryEditions = docHistoryEditions;
	}

	/**
	 * 原始版本文档
	 */
	protected ISysEditionMainModel docOriginDoc;

	@Override
	public ISysEditionMainModel getDocOriginDoc() {
		return docOriginDoc;
	}

	@Override
	public void setDocOriginDoc(ISysEditionMainModel docOriginDoc) {
		this.docOriginDoc = docOriginDoc;
	}

	/**
	 * 文档的模板即其所属分类
	 */
	public KmsKnowledgeCategory getKmsMultidocTemplate() {
		// Returns the inherited docCategory, so changing the category also changes the template,
		// and the result is null when no category is set.
		return getDocCategory();
	}

	/**
	 * 流程（其表单的 sysWfBusinessForm）
	 */
	private SysWfBusinessModel sysWfBusinessModel = new SysWfBusinessModel();

	/**
	 * Created with the model and never replaced by this class, since the field has no setter.
	 */
	@Override
	public SysWfBusinessModel getSysWfBusinessModel() {
		return sysWfBusinessModel;
	}

	/**
	 * Pairs with KmsMultidocKnowledgeForm, whose getModelClass returns this class.
	 */
	@Override
	public Class getFormClass() {
		return KmsMultidocKnowledgeForm.class;
	}
}
