package com.selnotix.kmss.sys.ftsearch.index;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.ftsearch.config.LksConfig;
import com.selnotix.kmss.sys.ftsearch.config.LksField;
import com.selnotix.kmss.sys.ftsearch.lucene.AnalyzerFactory;
import com.selnotix.kmss.sys.ftsearch.lucene.LuceneActions;
import com.selnotix.kmss.util.StringUtil;

import java.io.InputStream;
import java.util.Collection;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.util.Version;

/**
 * One document to index: a model (BeanIndexer) or an attachment stream (the file indexers). The
 * caller sets the keys (docKey, linkStr, modelName ...) and the configuration (setUp); a subclass
 * extracts the text and fills the configured fields. index writes the document into a Lucene
 * index directory; the search engines read the same keys back.
 */
public abstract class Indexer {

	/** Name of the field that carries the document's category path. */
	protected String categoryFieldName = "category";

	private LksConfig lksConfig;

	private String docKey;

	private String linkStr;

	private String modelName;

	private String systemName;

	private String status;

	private String fileName;

	private String fileNameField;

	private String mimeType;

	private long fileSize;

	/** Size in MB above which an xlsx file is read as a stream. */
	private int bigExcelSize = 10;

	private String docToIndexPath;

	private InputStream streamToIndex;

	private Object objectToIndex;

	private BaseModel baseModel;

	private LksField categoryField;

	private String attCreator;

	private String attCreateTime;

	private String groupAuthority;

	private String answerContent;

	private String officeContent;

	private String propertyXml;

	private String extendDataXML;

	/** 1: a file, 2: a java object. */
	public abstract int getType();

	/** Whether the configuration holds the fields for this kind of document. */
	public abstract boolean isConfigured();

	public abstract Collection getConfigurationFields();

	/** The text of the document. */
	public abstract String getContent();

	/** The configured fields filled with this document's values. */
	public abstract Collection getPopulatedLksFields();

	public void setUp(LksConfig lksConfig) {
		this.lksConfig = lksConfig;
	}

	public LksConfig getLksConfig() {
		return lksConfig;
	}

	/**
	 * Adds the document to the index under indexDir and commits; the writer is opened and closed
	 * here.
	 */
	public void index(String indexDir) throws Exception {
		IndexWriter writer = getIndexWriter(indexDir, lksConfig);
		try {
			Document doc = LuceneActions.getSingletonInstance()
					.populateLuceneDoc(getPopulatedLksFields());
			setStoredFields(doc);
			writer.addDocument(doc);
			indexCommit(writer);
		} finally {
			writer.close();
		}
		LuceneActions.getSingletonInstance().releaseSearcher();
	}

	/**
	 * A writer on the index directory, creating the index when there is none yet.
	 */
	public IndexWriter getIndexWriter(String indexDir, LksConfig lc)
			throws Exception {
		IndexWriterConfig config = new IndexWriterConfig(Version.LUCENE_36,
				AnalyzerFactory.getAnalyzer(lc));
		config.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
		return new IndexWriter(LuceneActions.getSingletonInstance()
				.getDirectory(indexDir), config);
	}

	public void indexCommit(IndexWriter writer) throws Exception {
		writer.commit();
	}

	/**
	 * Merges the index down to one segment and commits it.
	 */
	public void indexOptimize(String indexDir, LksConfig lc, IndexWriter writer)
			throws Exception {
		writer.forceMerge(1);
		writer.commit();
	}

	/**
	 * Adds this document's keys as stored fields, under the names the searches use: keys stay
	 * whole, names and creators are also analyzed. A field the configured fields already gave is
	 * not added twice.
	 */
	public void setStoredFields(Document doc) {
		if (categoryField != null && categoryField.getName() != null) {
			addField(doc, categoryField.getName(), categoryField.getValue(),
					Field.Index.NOT_ANALYZED);
		}
		addField(doc, "filePath", docToIndexPath, Field.Index.NOT_ANALYZED);
		if (fileName != null) {
			addField(doc, StringUtil.isNotNull(fileNameField) ? fileNameField
					: "fileName", fileName, Field.Index.ANALYZED);
		}
		addField(doc, "modelName", modelName, Field.Index.NOT_ANALYZED);
		addField(doc, "systemName", systemName, Field.Index.NOT_ANALYZED);
		addField(doc, "mimeType", mimeType, Field.Index.NOT_ANALYZED);
		addField(doc, "docKey", docKey, Field.Index.NOT_ANALYZED);
		addField(doc, "linkStr", linkStr, Field.Index.NOT_ANALYZED);
		addField(doc, "status", status, Field.Index.NOT_ANALYZED);
		if (attCreator != null) {
			addField(doc, "creator", attCreator, Field.Index.NOT_ANALYZED);
			addField(doc, "creatorAnalyze", attCreator, Field.Index.ANALYZED);
		}
		if (attCreateTime != null) {
			// 20240102 like the bean dates, so the time sort and ranges compare as strings
			addField(doc, "createTime", attCreateTime.replaceAll("[-/ \\\\.:]", ""),
					Field.Index.NOT_ANALYZED);
		}
	}

	private static void addField(Document doc, String name, String value,
			Field.Index index) {
		if (value == null || doc.get(name) != null) {
			return;
		}
		doc.add(new Field(name, value, Field.Store.YES, index));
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

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileNameField() {
		return fileNameField;
	}

	public void setFileNameField(String fileNameField) {
		this.fileNameField = fileNameField;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getBigExcelSize() {
		return bigExcelSize;
	}

	public void setBigExcelSize(int bigExcelSize) {
		this.bigExcelSize = bigExcelSize;
	}

	public String getDocToIndexPath() {
		return docToIndexPath;
	}

	public void setDocToIndexPath(String docToIndexPath) {
		this.docToIndexPath = docToIndexPath;
	}

	public InputStream getStreamToIndex() {
		return streamToIndex;
	}

	public void setStreamToIndex(InputStream streamToIndex) {
		this.streamToIndex = streamToIndex;
	}

	public Object getObjectToIndex() {
		return objectToIndex;
	}

	public void setObjectToIndex(Object objectToIndex) {
		this.objectToIndex = objectToIndex;
	}

	public BaseModel getBaseModel() {
		return baseModel;
	}

	public void setBaseModel(BaseModel baseModel) {
		this.baseModel = baseModel;
	}

	public LksField getCategoryField() {
		return categoryField;
	}

	public void setCategoryField(LksField categoryField) {
		this.categoryField = categoryField;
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

	public String getGroupAuthority() {
		return groupAuthority;
	}

	public void setGroupAuthority(String groupAuthority) {
		this.groupAuthority = groupAuthority;
	}

	public String getAnswerContent() {
		return answerContent;
	}

	public void setAnswerContent(String answerContent) {
		this.answerContent = answerContent;
	}

	public String getOfficeContent() {
		return officeContent;
	}

	public void setOfficeContent(String officeContent) {
		this.officeContent = officeContent;
	}

	public String getPropertyXml() {
		return propertyXml;
	}

	public void setPropertyXml(String propertyXml) {
		this.propertyXml = propertyXml;
	}

	public String getExtendDataXML() {
		return extendDataXML;
	}

	public void setExtendDataXML(String extendDataXML) {
		this.extendDataXML = extendDataXML;
	}
}
