/*
 * Models a document or folder node: a tree path, a type, a name, HTML content, tenant and module
 * identifiers, timing fields, and links to a category and two organization elements. The two HTML
 * content properties go through the lazy-field hooks, while every other property is read and
 * written directly on its field. getFormClass and getToFormPropertyMap tell the form conversion
 * layer which form type to use and how the three associations flatten into id and name form
 * fields. An error message, a read count and a comment count sit at the end as nullable extras.
 */
package com.selnotix.kmss.third.ywork.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.third.ywork.forms.YworkDocForm;

import java.util.Date;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 文件
 */
public class YworkDoc extends BaseModel implements InterceptFieldEnabled {

	/**
	 * 父节点(路径)
	 */
	protected String fdAllPath;

	/**
	 * 父节点类型(folder文件夹，file文件)
	 */
	protected String fdType;

	/**
	 * 文件名
	 */
	protected String fdName;

	/**
	 * 描述
	 */
	protected String fdRemark;

	/**
	 * 暂存的html格式内容(正文、网页)
	 */
	protected String fdContent;

	/**
	 * 原始的Html内容
	 */
	protected String fdFromContent;

	/**
	 * 租户ID
	 */
	protected String fdCompanyId;

	/**
	 * 模块唯一标识
	 */
	protected String fdModelId;

	/**
	 * 模块名称
	 */
	protected String fdModelName;

	/**
	 * 过期时间
	 */
	protected Date fdExpireTime;

	/**
	 * 附加信息，备用字段
	 */
	protected String fdExtra;

	/**
	 * 回调地址，备用字段
	 */
	protected String fdCallbackField;

	protected Date fdCreateTime;

	/**
	 * 最后修改时间
	 */
	protected Date fdUpdateTime;

	protected String fdBusinessId;

	protected String fdCodeUrl;

	/**
	 * 过期时间
	 * 
	 */
	protected Date fdCodeExpire;

	/**
	 * 外部项目创建时间
	 * 
	 */
	protected Date docCreateTime;

	/**
	 * 推荐分类
	 */
	protected YworkCategoryConfig fdCate;

	/**
	 * 创建人
	 */
	protected SysOrgElement fdCreate;

	/**
	 * 拥有者
	 */
	protected SysOrgElement fdShare;

	public String getFdAllPath() {
		return fdAllPath;
	}

	public void setFdAllPath(String fdAllPath) {
		this.fdAllPath = fdAllPath;
	}

	public String getFdType() {
		return fdType;
	}

	/**
	 * No check limits the value to folder or file; any string is stored as given.
	 */
	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdRemark() {
		return fdRemark;
	}

	public void setFdRemark(String fdRemark) {
		this.fdRemark = fdRemark;
	}

	/**
	 * Reads through readLazyField with the property name and the current field value, so an
	 * installed field interceptor can supply the stored content when it is first needed instead of
	 * whatever the field holds.
	 */
	public String getFdContent() {
		return (String) readLazyField("fdContent", this.fdContent);
	}

	/**
	 * Passes both the old and the new value to writeLazyField and stores what it returns, so the
	 * interceptor sees the change; assigning the field directly would bypass it.
	 */
	public void setFdContent(String fdContent) {
		this.fdContent = (String) writeLazyField("fdContent", this.fdContent,
				fdContent);
	}

	public String getFdFromContent() {
		return (String) readLazyField("fdFromContent", this.fdFromContent);
	}

	/**
	 * Uses the same write path as setFdContent, keyed by "fdFromContent", so the two content
	 * properties are tracked separately.
	 */
	public void setFdFromContent(String fdFromContent) {
		this.fdFromContent = (String) writeLazyField("fdFromContent",
				this.fdFromContent, fdFromContent);
	}

	public String getFdCompanyId() {
		return fdCompanyId;
	}

	public void setFdCompanyId(String fdCompanyId) {
		this.fdCompanyId = fdCompanyId;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public Date getFdExpireTime() {
		return fdExpireTime;
	}

	public void setFdExpireTime(Date fdExpireTime) {
		this.fdExpireTime = fdExpireTime;
	}

	public String getFdExtra() {
		return fdExtra;
	}

	public void setFdExtra(String fdExtra) {
		this.fdExtra = fdExtra;
	}

	public String getFdCallbackField() {
		return fdCallbackField;
	}

	public void setFdCallbackField(String fdCallbackField) {
		this.fdCallbackField = fdCallbackField;
	}

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public Date getFdUpdateTime() {
		return fdUpdateTime;
	}

	public void setFdUpdateTime(Date fdUpdateTime) {
		this.fdUpdateTime = fdUpdateTime;
	}

	public String getFdBusinessId() {
		return fdBusinessId;
	}

	public void setFdBusinessId(String fdBusinessId) {
		this.fdBusinessId = fdBusinessId;
	}

	public String getFdCodeUrl() {
		return fdCodeUrl;
	}

	public void setFdCodeUrl(String fdCodeUrl) {
		this.fdCodeUrl = fdCodeUrl;
	}

	public Date getFdCodeExpire() {
		return fdCodeExpire;
	}

	public void setFdCodeExpire(Date fdCodeExpire) {
		this.fdCodeExpire = fdCodeExpire;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public YworkCategoryConfig getFdCate() {
		return fdCate;
	}

	public void setFdCate(YworkCategoryConfig fdCate) {
		this.fdCate = fdCate;
	}

	public SysOrgElement getFdCreate() {
		return fdCreate;
	}

	public void setFdCreate(SysOrgElement fdCreate) {
		this.fdCreate = fdCreate;
	}

	public SysOrgElement getFdShare() {
		return fdShare;
	}

	public void setFdShare(SysOrgElement fdShare) {
		this.fdShare = fdShare;
	}

	/**
	 * Names YworkDocForm as the form class paired with this model.
	 */
	@Override
	public Class getFormClass() {
		return YworkDocForm.class;
	}

	/**
	 * Shared by all YworkDoc instances and built once, on the first getToFormPropertyMap call.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * On the first call, copies the base mappings and then adds the nested association paths, so a
	 * form gets flat fields. For example, fdCate.fdId is copied into fdCateId and fdShare.fdName
	 * into fdShareName. Later calls return the same map.
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdCate.fdId", "fdCateId");
			toFormPropertyMap.put("fdCate.fdName", "fdCateName");
			toFormPropertyMap.put("fdCreate.fdId", "fdCreateId");
			toFormPropertyMap.put("fdCreate.fdName", "fdCreateName");
			toFormPropertyMap.put("fdShare.fdId", "fdShareId");
			toFormPropertyMap.put("fdShare.fdName", "fdShareName");
		}
		return toFormPropertyMap;
	}

	/*
	 * 错误信息
	 */
	private String fdErrorMessage = null;

	public String getFdErrorMessage() {
		return fdErrorMessage;
	}

	public void setFdErrorMessage(String fdErrorMessage) {
		this.fdErrorMessage = fdErrorMessage;
	}

	/**
	 * These Long wrappers start as null, so an unset count stays distinguishable from a count of
	 * zero.
	 */
	private Long fdReadCount = null;

	private Long fdCommentCount = null;

	public Long getFdReadCount() {
		return fdReadCount;
	}

	public void setFdReadCount(Long fdReadCount) {
		this.fdReadCount = fdReadCount;
	}

	public Long getFdCommentCount() {
		return fdCommentCount;
	}

	public void setFdCommentCount(Long fdCommentCount) {
		this.fdCommentCount = fdCommentCount;
	}
}
