/*
 * Keeps a Lucene full-text index in step with saved model objects. createIndex, updateIndex and
 * deleteIndex add or remove a document for the bean itself and, when the model is an IAttachment,
 * one document per attached file. updateIndexAtt does not index anything; it writes doc keys
 * through ISysLuceneDocKeyService instead. indexType decides which path runs: in "time" mode the
 * three direct methods return at once and only updateIndexAtt acts, and in any other mode it is
 * the reverse. Every entry is addressed by its docKey field, modelName_fdId for a bean and
 * modelName_modelId_attId for a file, so deletes and re-adds must build identical strings.
 */
package com.selnotix.kmss.sys.ftsearch.db.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.ftsearch.config.LksConfig;
import com.selnotix.kmss.sys.ftsearch.config.LksConfigBuilder;
import com.selnotix.kmss.sys.ftsearch.db.model.SysLuceneDocKey;
import com.selnotix.kmss.sys.ftsearch.db.service.ISysLuceneDocKeyService;
import com.selnotix.kmss.sys.ftsearch.db.service.IndexObject;
import com.selnotix.kmss.sys.ftsearch.db.service.PreparedBeanDB;
import com.selnotix.kmss.sys.ftsearch.index.Indexer;
import com.selnotix.kmss.sys.ftsearch.index.IndexerFactory;
import com.selnotix.kmss.sys.ftsearch.index.javaobject.BeanIndexer;
import com.selnotix.kmss.sys.ftsearch.lucene.LuceneActions;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 将建立索引的动作交由这个类执行
 * 
 */
public class IndexObjectRunner implements IndexObject {

	/**
	 * A semicolon-separated list of node names, read from config once per instance; addDocKey
	 * writes one doc-key row per name.
	 */
	private String nodeNames = ResourceUtil.getKmssConfigString("index.all.node.name");

	private static final Log logger = LogFactory.getLog(IndexTaskRunner.class);

	/**
	 * The index directory passed to every Indexer.index and LuceneActions.deleteDoc call, fixed
	 * when the object is built.
	 */
	private String indexDir = LksConfigBuilder.getLksIndexPath();
	/**
	 * A missing index.type falls back to "time". The public methods compare ignoring case, so
	 * "TIME" selects the same mode.
	 */
	private String indexType = StringUtil.isNull(ResourceUtil.getKmssConfigString("index.type")) ? "time" : ResourceUtil.getKmssConfigString("index.type");

	private ISysAttMainCoreInnerService sysAttMainService;

	private ISysLuceneDocKeyService sysLuceneDocKeyService;

	private PreparedBeanDB preparedBeanDB;

	public void setSysAttMainService(
			ISysAttMainCoreInnerService sysAttMainService) {
		this.sysAttMainService = sysAttMainService;
	}

	public ISysLuceneDocKeyService getSysLuceneDocKeyService() {
		return sysLuceneDocKeyService;
	}

	public void setSysLuceneDocKeyService(
			ISysLuceneDocKeyService sysLuceneDocKeyService) {
		this.sysLuceneDocKeyService = sysLuceneDocKeyService;
	}

	public void setPreparedBeanDB(PreparedBeanDB preparedBeanDB) {
		this.preparedBeanDB = preparedBeanDB;
	}

	@Override
	public void createIndex(final Object object) throws Exception {
		if (indexType.equalsIgnoreCase("time")) {
			return;
		}
		// The bean is indexed first, then its files; createIndexFile returns early for models that
		// are not IAttachment.
		createIndexBean(object);
		createIndexFile(object);
	}

	@Override
	public void updateIndex(final Object object) throws Exception {
		if (indexType.equalsIgnoreCase("time")) {
			return;
		}
		// The bean document is deleted by its docKey and then indexed again from the model's
		// current state. Files go through updateIndexFile's own delete-and-add passes.
		deleteIndexBean(object);
		createIndexBean(object);
		updateIndexFile(object);
	}

	/**
	 * In "time" mode this records the key of the changed attachment or model as SysLuceneDocKey
	 * rows. In any other mode, or when no doc-key service has been injected, it does nothing.
	 * Objects that are neither SysAttMain nor BaseModel are ignored.
	 */
	public void updateIndexAtt(final Object object) throws Exception {
		if (indexType.equalsIgnoreCase("time")) {
			if (sysLuceneDocKeyService != null) {
				String key = null;
				if (object instanceof SysAttMain) {
					SysAttMain att = (SysAttMain) object;
					// The attachment key is modelName_modelId_attId, for example "a.b.Doc_12_34",
					// matching the file docKey. String.valueOf turns a null model name into "null"
					// instead of throwing.
					key = new StringBuilder(String.valueOf(att.getFdModelName())).append("_").append(att
							.getFdModelId()).append("_").append(att.getFdId())
							.toString();
					addDocKey(key);
				} else if (object instanceof BaseModel) {
					// The model key is modelName_fdId, the same form createIndexBean writes.
					BaseModel baseModel = (BaseModel) object;
					String modelName = getModelName(baseModel);
					key = new StringBuilder(modelName).append("_").append(
							baseModel.getFdId()).toString();
					addDocKey(key);
				}
			}
		}
	}

	private void addDocKey(String key) throws Exception {
		// With index.all.node.name unset, this one-element default still makes the loop write a
		// single row.
		String[] nodeName = new String[] { "" };
		if (!StringUtil.isNull(nodeNames)) {
			// For example, "n1;n2" yields two rows with the same key, one per node name.
			nodeName = nodeNames.split(";");
		}
		for (int i = 0; i < nodeName.length; i++) {
			SysLuceneDocKey docKey = new SysLuceneDocKey();
			docKey.setFdNodeName(nodeName[i]);
			docKey.setFdDocKey(key);
			getSysLuceneDocKeyService().add(docKey);
		}
	}

	@Override
	public void deleteIndex(final Object object) throws Exception {
		if (indexType.equalsIgnoreCase("time")) {
			return;
		}
		deleteIndexBean(object);
		deleteIndexFile(object);
	}

	/**
	 * Indexes the model's own fields through a BeanIndexer under the key modelName_fdId, with a
	 * link from ModelUtil.getModelUrl. The object must be a BaseModel, or the cast throws
	 * ClassCastException.
	 */
	private void createIndexBean(final Object object) throws Exception {
		logger.debug("bean create index is starting............................");
		// The config is fetched from the LksConfigBuilder singleton on every call rather than held
		// in a field.
		LksConfig lc = LksConfigBuilder.getSingletonInstance().getLksConfig(
				LksConfigBuilder.getLksConfigPath());
		long time = System.currentTimeMillis();
		BaseModel model = (BaseModel) object;
		String modelName = getModelName(model);
		String docKey = new StringBuilder(modelName).append("_").append(
				model.getFdId()).toString();
		Indexer indexer = new BeanIndexer();
		indexer.setDocKey(docKey);
		indexer.setLinkStr(ModelUtil.getModelUrl(model, modelName));
		indexer.setModelName(modelName);
		indexer.setUp(lc);
		indexer.setObjectToIndex(model);
		indexer.setBaseModel(model);
		indexer.index(indexDir);
		logger.debug(new StringBuilder(modelName).append(
				".........create index completed............").toString());
		// Integer division by 1000 reports whole seconds, so a run under one second logs as 0 s.
		logger.debug(new StringBuilder("bean index costed ").append(
				(System.currentTimeMillis() - time) / 1000).append(" s")
				.toString());
	}

	/**
	 * Removes the document whose docKey field equals modelName_fdId, the key createIndexBean
	 * writes.
	 */
	private void deleteIndexBean(Object object) throws Exception {
		BaseModel model = (BaseModel) object;
		String modelName = getModelName(model);
		String docKey = new StringBuilder(modelName).append("_").append(
				model.getFdId()).toString();
		LuceneActions.getSingletonInstance().deleteDoc(indexDir, "docKey",
				docKey);
		logger.debug(new StringBuilder("delete index completed............")
				.append(docKey).toString());
	}

	/**
	 * Indexes each attachment id listed in the model's attachment forms as its own document keyed
	 * modelName_fdId_attId. The first cast requires a BaseModel even though non-attachment models
	 * then return.
	 */
	private void createIndexFile(final Object object) throws Exception {
		LksConfig lc = LksConfigBuilder.getSingletonInstance().getLksConfig(
				LksConfigBuilder.getLksConfigPath());
		BaseModel model = (BaseModel) object;
		if (!(model instanceof IAttachment))
			return;
		logger.debug("file create index is starting............................");
		String modelName = getModelName(model);
		logger.debug(new StringBuilder("modelName:: ").append(modelName)
				.append(";modelId:: ").append(model.getFdId()).toString());
		long time = System.currentTimeMillis();
		List atts = getAddAtts((IAttachment) model);
		logger.debug(new StringBuilder("create files size::").append(atts.size())
				.toString());
		for (int i = 0; i < atts.size(); ++i) {
			SysAttMain att = (SysAttMain) atts.get(i);
			String docKey = new StringBuilder(modelName).append("_").append(
					model.getFdId()).append("_").append(att.getFdId())
					.toString();
			logger.debug(new StringBuilder("start create indexing............")
					.append(docKey).toString());
			// IndexerFactory chooses an indexer from the attachment's stream and content type,
			// configured by lc. A null result means the type is not indexed, and the attachment is
			// logged and skipped.
			Indexer indexer = IndexerFactory.getIndexer(att.getInputStream(),
					att.getFdContentType(), lc);
			logger.debug(new StringBuilder("indexer::").append(indexer)
					.toString());
			if (indexer == null) {
				logger.debug(new StringBuilder("file type is ").append(
						att.getFdContentType()).append(" dont't be indexed!")
						.toString());
			} else {
				indexer.setDocKey(docKey);
				indexer.setLinkStr(ModelUtil.getModelUrl(model, modelName));
				indexer.setModelName(modelName);
				indexer.setFileName(att.getFdFileName());
				indexer.setMimeType(att.getFdContentType());
				indexer.index(indexDir);
				indexer.setBaseModel(model);
				logger.debug(new StringBuilder(docKey).append(
						".........create index completed............").toString());
			}
		}
		logger.debug(new StringBuilder("create files costed ").append(
				(System.currentTimeMillis() - time) / 1000).append(" s")
				.toString());
	}

	/**
	 * Works in two passes. First it drops entries for the attachment ids the forms list as
	 * deleted, keyed from each record's own model name and id, skipping records that lack either.
	 * Then, for each current attachment, it deletes any entry under modelName_fdId_attId and
	 * indexes it again.
	 */
	private void updateIndexFile(final Object object) throws Exception {
		LksConfig lc = LksConfigBuilder.getSingletonInstance().getLksConfig(
				LksConfigBuilder.getLksConfigPath());
		BaseModel model = (BaseModel) object;
		if (!(model instanceof IAttachment))
			return;
		logger.debug("file update index is starting............................");
		String modelName = getModelName(model);
		logger.debug(new StringBuilder("modelName:: ").append(modelName)
				.append(";modelId:: ").append(model.getFdId()).toString());
		List deleteAtts = getDeleteAtts((IAttachment) model);
		logger.debug(new StringBuilder("delete files count::").append(
				deleteAtts.size()).toString());
		// The timer starts here, so the logged cost covers both the delete pass and the re-index
		// pass.
		long time = System.currentTimeMillis();
		for (int i = 0; i < deleteAtts.size(); ++i) {
			SysAttMain att = (SysAttMain) deleteAtts.get(i);
			if (StringUtil.isNull(att.getFdModelName()))
				continue;
			if (att.getFdModelId() == null)
				continue;

			String docKey = new StringBuilder(att.getFdModelName()).append("_")
					.append(att.getFdModelId()).append("_").append(
							att.getFdId()).toString();
			logger.debug(new StringBuilder("deleting file index............")
					.append(docKey).toString());
			LuceneActions.getSingletonInstance()
					.deleteDoc(indexDir, "docKey", docKey);
		}

		List atts = getAddAtts((IAttachment) model);
		logger.debug(new StringBuilder("update files count::").append(
				atts.size()).toString());
		for (int i = 0; i < atts.size(); ++i) {
			SysAttMain att = (SysAttMain) atts.get(i);

			String docKey = new StringBuilder(modelName).append("_").append(
					model.getFdId()).append("_").append(att.getFdId())
					.toString();

			// Records lacking a model name or id skip the delete and are only indexed.
			if (!StringUtil.isNull(att.getFdModelName())
					&& att.getFdModelId() != null) {
				logger
						.debug(new StringBuilder("deleting file index............")
								.append(docKey).toString());
				LuceneActions.getSingletonInstance().deleteDoc(indexDir,
						"docKey", docKey);
			}
			logger.debug(new StringBuilder("restart create indexing............")
					.append(docKey).toString());
			Indexer indexer = IndexerFactory.getIndexer(att.getInputStream(),
					att.getFdContentType(), lc);
			logger.debug(new StringBuilder("indexer::").append(indexer)
					.toString());
			if (indexer == null) {
				logger.debug(new StringBuilder("file type is ").append(
						att.getFdContentType()).append(" dont't be indexed!")
						.toString());
			} else {
				indexer.setDocKey(docKey);
				indexer.setLinkStr(ModelUtil.getModelUrl(model, modelName));
				indexer.setModelName(modelName);
				indexer.setFileName(att.getFdFileName());
				indexer.setMimeType(att.getFdContentType());
				indexer.index(indexDir);
				logger.debug(new StringBuilder(docKey).append(
						".........create index completed............").toString());
			}
		}
		logger.debug(new StringBuilder("update files costed ").append(
				(System.currentTimeMillis() - time) / 1000).append(" s")
				.toString());
	}

	/**
	 * Gathers ids from every form's deletedAttachmentIds string, split on ';'. It skips null keys,
	 * null strings and empty pieces, so "a;;b" gives a and b. It then loads the matching
	 * SysAttMain records in one findModelsByIds call. With no ids it returns the empty list
	 * without calling the service.
	 */
	private List getDeleteAtts(IAttachment attachment) throws Exception {
		List deleteAttIds = new ArrayList();
		AttachmentDetailsForm attachmentForm;
		Map forms = attachment.getAttachmentForms();
		Iterator it = forms.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			if (key == null) {
				continue;
			}
			attachmentForm = (AttachmentDetailsForm) forms.get(key);
			logger.debug(new StringBuilder("deletedAttachmentIds::").append(
					attachmentForm.getDeletedAttachmentIds()).toString());
			if (attachmentForm.getDeletedAttachmentIds() == null)
				continue;
			String[] ids = attachmentForm.getDeletedAttachmentIds()
					.split(";");
			for (int i = 0; i < ids.length; ++i) {
				if (StringUtil.isNull(ids[i])) {
					continue;
				}
				deleteAttIds.add(ids[i]);
			}
		}
		if (deleteAttIds.isEmpty()) {
			return deleteAttIds;
		}
		return this.sysAttMainService.findModelsByIds((String[]) deleteAttIds
				.toArray(new String[0]));
	}

	/**
	 * Uses the same parsing as getDeleteAtts but over attachmentIds, giving the attachments
	 * currently on the model. An id listed in two forms is passed to findModelsByIds twice.
	 */
	private List getAddAtts(IAttachment attachment) throws Exception {
		List atts = new ArrayList();
		AttachmentDetailsForm attachmentForm;
		Map forms = attachment.getAttachmentForms();
		Iterator it = forms.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			if (key == null) {
				continue;
			}
			attachmentForm = (AttachmentDetailsForm) forms.get(key);
			logger.debug(new StringBuilder("attachmentIds::").append(
					attachmentForm.getAttachmentIds()).toString());
			if (attachmentForm.getAttachmentIds() == null)
				continue;
			String[] ids = attachmentForm.getAttachmentIds().split(";");
			for (int i = 0; i < ids.length; ++i) {
				if (StringUtil.isNull(ids[i])) {
					continue;
				}
				atts.add(ids[i]);
			}
		}
		if (atts.isEmpty()) {
			return atts;
		}
		return this.sysAttMainService.findModelsByIds((String[]) atts
				.toArray(new String[0]));
	}

	/**
	 * Unlike the update path, this finds attachments by querying stored SysAttMain rows with this
	 * model's name and id rather than reading the forms. Each stored attachment's file entry is
	 * therefore removed.
	 */
	private void deleteIndexFile(Object object) throws Exception {
		BaseModel model = (BaseModel) object;
		if (!(model instanceof IAttachment))
			return;
		logger.debug("delete files index is starting............................");
		HQLInfo hqlInfo = new HQLInfo();
		// The named parameters are bound below with the proxy-free model name and the model's id.
		hqlInfo.setWhereBlock("fdModelName=:fdModelName and fdModelId=:fdModelId");
		hqlInfo.setParameter("fdModelName", getModelName(model));
		hqlInfo.setParameter("fdModelId", model.getFdId());
		List attRecords = this.sysAttMainService.findList(hqlInfo);
		logger.debug(new StringBuilder("delete files count:: ").append(
				attRecords.size()).toString());
		for (int i = 0; i < attRecords.size(); ++i) {
			SysAttMain att = (SysAttMain) attRecords.get(i);
			String docKey = new StringBuilder(String.valueOf(att.getFdModelName())).append("_")
					.append(att.getFdModelId()).append("_").append(
							att.getFdId()).toString();
			logger.debug(new StringBuilder("docKey::").append(docKey).toString());
			LuceneActions.getSingletonInstance().deleteDoc(indexDir, "docKey",
					docKey);
		}
		logger.debug(new StringBuilder("delete files index completed............")
				.append(attRecords.size()).toString());
	}

	private String getModelName(BaseModel model) {
		String modelName = model.getClass().getName();
		// strip the CGLIB proxy suffix to get the real model class name
		int p = modelName.indexOf("$$EnhancerByCGLIB$$");

		// For example, "a.b.Doc$$EnhancerByCGLIB$$1f" becomes "a.b.Doc"; a name without the marker
		// is returned unchanged.
		if (p >= 0)
			modelName = modelName.substring(0, p);
		return modelName;
	}
}
