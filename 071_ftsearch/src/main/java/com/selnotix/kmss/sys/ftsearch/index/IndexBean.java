/*
 * Mutable carrier for one document headed for the index: its model object, key, link, model name,
 * statuses, file metadata, a content stream, XML and extension strings, image and attachment ids,
 * and the question-and-answer strings. Every member is a plain field whose getter and setter store
 * and return the value with no checks or copies. Fields left unset read as null, or 0.0 for
 * fileSize.
 */
package com.selnotix.kmss.sys.ftsearch.index;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.ftsearch.config.LksField;

import java.io.InputStream;
import java.util.Date;
import java.util.List;

public class IndexBean {
	/**
	 * Holds the model by reference; the bean reads nothing from it.
	 */
	private BaseModel baseModel;
	private String docKey;
	private String linkStr;
	private String modelName;
	private String status;

	//指定分类字段名
	private LksField categoryField;
	// 文档标题字段fileName
	private String fileName;

	// mime类型
	private String mimeType;

	public String getAuthAreaFdId() {
		return authAreaFdId;
	}

	public void setAuthAreaFdId(String authAreaFdId) {
		this.authAreaFdId = authAreaFdId;
	}

	/**
	 * kmsAskPostListIDs and kmsAskPostList are separate strings; setting one leaves the other
	 * unchanged.
	 */
	public String getKmsAskPostListIDs() {
		return kmsAskPostListIDs;
	}

	public void setKmsAskPostListIDs(String kmsAskPostListIDs) {
		this.kmsAskPostListIDs = kmsAskPostListIDs;
	}

	public String getKmsAskPostList() {
		return kmsAskPostList;
	}

	public void setKmsAskPostList(String kmsAskPostList) {
		this.kmsAskPostList = kmsAskPostList;
	}

	//专属
	private String groupAthority;

	public String getGroupAthority() {
		return groupAthority;
	}

	//引入个人问答专用字段
	public void setGroupAthority(String groupAthority) {
		this.groupAthority = groupAthority;
	}

	public String getAnswerContent() {
		return answerContent;
	}

	public void setAnswerContent(String answerContent) {
		this.answerContent = answerContent;
	}

	//以下字段用于知识问答
	private String officeContent;
	private String answerContent;
	private String kmsAskPostListIDs;
	private String kmsAskPostList;//问题的所属版块集合
	public String getOfficeContent() {
		return officeContent;
	}

	public void setOfficeContent(String officeContent) {
		this.officeContent = officeContent;
	}

	public String getAttCreator() {
		return attCreator;
	}

	public void setAttCreator(String attCreator) {
		this.attCreator = attCreator;
	}

	public String getAttCreateTime() {
		return attCreateTime;
	}

	public void setAttCreateTime(String attCreateTime) {
		this.attCreateTime = attCreateTime;
	}

	/**
	 * docStatus is kept apart from status; nothing here keeps the two in step.
	 */
	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	public String getIndexType() {
		return indexType;
	}

	public void setIndexType(String indexType) {
		this.indexType = indexType;
	}

	private String attCreator;
	private String attCreateTime;
	private String docStatus;

	/**
	 * Returns the stream exactly as set. The bean never opens, reads or closes it, so closing
	 * stays with the code that supplies it.
	 */
	public InputStream getStreamToIndex() {
		return streamToIndex;
	}

	public void setStreamToIndex(InputStream streamToIndex) {
		this.streamToIndex = streamToIndex;
	}

	// 待索引的内容流
	private InputStream streamToIndex;
	/**
	 * A free string; no set of allowed values is checked.
	 */
	private String indexType;  //区别不同的索引类型

	/**
	 * fileNameField and fileName carry the same title comment but are distinct fields, and each
	 * accessor touches only its own.
	 */
	public String getFileNameField() {
		return fileNameField;
	}

	public void setFileNameField(String fileNameField) {
		this.fileNameField = fileNameField;
	}

	/**
	 * Returns an LksField object, not a name string like fileNameField.
	 */
	public LksField getCategoryField() {
		return categoryField;
	}

	public void setCategoryField(LksField categoryField) {
		this.categoryField = categoryField;
	}

	// 文档标题字段fileName
	private String fileNameField;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public BaseModel getBaseModel() {
		return baseModel;
	}

	public void setBaseModel(BaseModel baseModel) {
		this.baseModel = baseModel;
	}

	public String getDocKey() {
		return docKey;
	}

	public void setDocKey(String docKey) {
		this.docKey = docKey;
	}

	public String getLinkStr() {
		return linkStr;
	}

	public void setLinkStr(String linkStr) {
		this.linkStr = linkStr;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	private String filePath;
	/**
	 * propertyXml, extendDataXML and extendFacetProperty are stored as raw strings and never
	 * parsed here.
	 */
	private String propertyXml;

	private String extendDataXML;
	private String extendFacetProperty;

	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}

	public String getFilePath()
	{
		return filePath;
	}

	public void setPropertyXml(String propertyXml)
	{
		this.propertyXml = propertyXml;
	}

	public String getPropertyXml()
	{
		return this.propertyXml;
	}

	public String getExtendDataXML() {
		return extendDataXML;
	}

	public void setExtendDataXML(String extendDataXML) {
		this.extendDataXML = extendDataXML;
	}

	/**
	 * Defaults to 0.0, so an unset size reads the same as a zero size.
	 */
	private double fileSize;//文件大小
	public double getFileSize() {
		return fileSize;
	}

	public void setFileSize(double fileSize) {
		this.fileSize = fileSize;
	}
	private Date lastAlterTime;//文件的最后修改时间
	public Date getLastAlterTime() {
		return lastAlterTime;
	}

	/**
	 * Keeps the caller's Date object, so later changes to it show through the getter.
	 */
	public void setLastAlterTime(Date lastAlterTime) {
		this.lastAlterTime = lastAlterTime;
	}

	public String getExtendFacetProperty() {
		return extendFacetProperty;
	}

	public void setExtendFacetProperty(String extendFacetProperty) {
		this.extendFacetProperty = extendFacetProperty;
	}
	public List<String> getImgIds() {
		return imgIds;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list are seen through getImgIds.
	 */
	public void setImgIds(List<String> imgIds) {
		this.imgIds = imgIds;
	}

	private List<String> imgIds;
	/**
	 * attFdId and attFdKey are set independently; neither is derived from the other.
	 */
	private String attFdId;
	private String attFdKey;
	private String authAreaFdId;//知识问答的应用社区ID

	public String getAttFdId() {
		return attFdId;
	}

	public void setAttFdId(String attFdId) {
		this.attFdId = attFdId;
	}

	public String getAttFdKey() {
		return attFdKey;
	}

	public void setAttFdKey(String attFdKey) {
		this.attFdKey = attFdKey;
	}
}
