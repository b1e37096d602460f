/*
 * Keeps the attachment records of documents and their content. Adding or updating a record that
 * carries a pending input stream goes through storeContent, which writes the stream to the file
 * store and points the record at the new file before the base service persists it; fresh content
 * can then be queued for conversion. Every addAttachment overload builds its record with
 * newAttachment and ends in one of the add methods, so uploader, upload time and queueing are
 * decided in one place. Reads take content from the pending stream, else the record's database
 * data, else the file store. Signed download urls carry an expiry and an HMAC over "expires:fdId";
 * the two validators share validAttachment and differ only in the HMAC key.
 */
package com.selnotix.kmss.sys.attachment.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.sys.attachment.io.DecryptionInputStream;
import com.selnotix.kmss.sys.attachment.io.IOUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttBase;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.model.SysAttRtfData;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.attachment.util.SysAttViewerUtil;
import com.selnotix.kmss.sys.filestore.model.SysAttFile;
import com.selnotix.kmss.sys.filestore.service.ISysAttUploadService;
import com.selnotix.kmss.util.FileMimeTypeUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SignUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Attachments of documents. Adding or updating an attachment that carries an input stream
 * stores the stream as a new file of the file store (sysAttUploadService) and points the
 * attachment at it; several attachments (copies) may share one file.
 */
public class SysAttMainCoreInnerServiceImp extends BaseCoreInnerServiceImp implements ISysAttMainCoreInnerService {

	/** Lifetime of a signed download url made by getRestDownloadUrl. */
	private static final Logger logger = LoggerFactory.getLogger(SysAttMainCoreInnerServiceImp.class);

	/**
	 * Thirty minutes in milliseconds: 30 * 60 * 1000 = 1,800,000.
	 */
	private static final long REST_URL_LIFETIME = 30 * 60 * 1000L;

	public static final String DOWNLOAD_URL = "/sys/attachment/sys_att_main/sysAttMain.do?method=download&fdId=";

	private ISysAttUploadService sysAttUploadService;

	public void setSysAttUploadService(ISysAttUploadService sysAttUploadService) {
		this.sysAttUploadService = sysAttUploadService;
	}

	protected ISysAttUploadService getSysAttUploadService() {
		// Falls back to a bean lookup when nothing was injected; the result is kept in the field,
		// so the lookup runs once.
		if (sysAttUploadService == null) {
			sysAttUploadService = (ISysAttUploadService) SpringBeanUtil.getBean("sysAttUploadService");
		}
		return sysAttUploadService;
	}

	/** Stores the model's pending input stream, if any, as a new file and points the model at it. */
	protected void storeContent(SysAttBase att) throws Exception {
		InputStream in = att.getInputStream();
		// No pending stream means the record keeps its current file, location and size untouched.
		if (in == null) {
			return;
		}
		String fileId = getSysAttUploadService().addFile(in, att.getFdFileName());
		// The stream is cleared once stored, so a later storeContent on the same model, such as an
		// update after an add, does not write a second file.
		att.setInputStream(null);
		SysAttFile file = getSysAttUploadService().getFileById(fileId);
		att.setFdFileId(fileId);
		// Switching the location to the file store and dropping fdData makes getInputStream read
		// from the file store instead of the database.
		att.setFdAttLocation(SysAttBase.ATTACHMENT_LOCATION_FILE);
		att.setFdData(null);
		// The stored file's size is used only when the caller gave none or a non-positive one:
		// fdSize 0 with a stored size of 2048 becomes 2048, while a caller's 1024 is kept.
		if (file != null && file.getFdFileSize() != null
				&& (att.getFdSize() == null || att.getFdSize().doubleValue() <= 0)) {
			att.setFdSize(file.getFdFileSize().doubleValue());
		}
		if (StringUtil.isNull(att.getFdContentType()) && StringUtil.isNotNull(att.getFdFileName())) {
			att.setFdContentType(FileMimeTypeUtil.getContentType(att.getFdFileName()));
		}
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// A SysAttMain goes through the three-argument add with its own queue flag and always
		// records the uploader; other SysAttBase types only get their content stored.
		if (modelObj instanceof SysAttMain) {
			SysAttMain att = (SysAttMain) modelObj;
			return add(att, att.isAddQueue(), true);
		}
		if (modelObj instanceof SysAttBase) {
			storeContent((SysAttBase) modelObj);
		}
		return super.add(modelObj);
	}

	@Override
	public String add(SysAttMain sysAttMain, boolean addQueue, boolean setUploader) throws Exception {
		// Taken before storeContent, which clears the stream; only content that arrived with this
		// call is queued.
		boolean newContent = sysAttMain.getInputStream() != null;
		storeContent(sysAttMain);
		// An uploader already set on the record is kept; without a current user none is recorded.
		if (setUploader && StringUtil.isNull(sysAttMain.getFdUploaderId()) && UserUtil.getUser() != null) {
			sysAttMain.setFdUploaderId(UserUtil.getUser().getFdId());
		}
		if (sysAttMain.getFdUploadTime() == null) {
			sysAttMain.setFdUploadTime(new Date());
		}
		String id = super.add(sysAttMain);
		// Queued after the record is persisted, so the queue sees a saved attachment with its id.
		if (addQueue && newContent) {
			SysAttViewerUtil.addQueue(sysAttMain);
		}
		return id;
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		if (modelObj instanceof SysAttBase) {
			// Same reason as in add: storeContent clears the stream, so the flag must be read
			// first.
			boolean newContent = ((SysAttBase) modelObj).getInputStream() != null;
			storeContent((SysAttBase) modelObj);
			super.update(modelObj);
			// On update, queueing depends on the record's own isAddQueue flag, and only for
			// SysAttMain with new content.
			if (newContent && modelObj instanceof SysAttMain && ((SysAttMain) modelObj).isAddQueue()) {
				SysAttViewerUtil.addQueue((SysAttMain) modelObj);
			}
			return;
		}
		super.update(modelObj);
	}

	@Override
	public void updateByUser(SysAttMain sysAttMain, String userId) throws Exception {
		// Uploader and upload time change only when new content arrives; a metadata-only update
		// keeps the earlier ones.
		if (sysAttMain.getInputStream() != null) {
			sysAttMain.setFdUploaderId(userId);
			sysAttMain.setFdUploadTime(new Date());
		}
		update(sysAttMain);
	}

	@Override
	public void update(List sysAttMains) throws Exception {
		// A null list does nothing; each element goes through update(IBaseModel), so each gets its
		// own content stored and queued.
		if (sysAttMains == null) {
			return;
		}
		for (Object att : sysAttMains) {
			update((IBaseModel) att);
		}
	}

	@Override
	public List findByModelKey(String modelName, String modelId, String key) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysAttMain.fdModelName = :fdModelName and sysAttMain.fdModelId = :fdModelId"
				+ " and sysAttMain.fdKey = :fdKey");
		hqlInfo.setParameter("fdModelName", modelName);
		hqlInfo.setParameter("fdModelId", modelId);
		hqlInfo.setParameter("fdKey", key);
		// Ties on fdOrder fall back to creation time, giving a stable upload order.
		hqlInfo.setOrderBy("sysAttMain.fdOrder asc, sysAttMain.docCreateTime asc");
		return findList(hqlInfo);
	}

	@Override
	public List findAttListByModel(String modelName, String modelId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysAttMain.fdModelName = :fdModelName and sysAttMain.fdModelId = :fdModelId");
		hqlInfo.setParameter("fdModelName", modelName);
		hqlInfo.setParameter("fdModelId", modelId);
		hqlInfo.setOrderBy("sysAttMain.fdOrder asc, sysAttMain.docCreateTime asc");
		return findList(hqlInfo);
	}

	@Override
	public Page findPage(HQLInfo hqlInfo, String modelName, String key) throws Exception {
		// The filter is appended to the caller's where block with " and ", so the passed HQLInfo
		// is changed and keeps the filter after the call.
		hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ",
				"sysAttMain.fdModelName = :fdModelName and sysAttMain.fdKey = :fdKey"));
		hqlInfo.setParameter("fdModelName", modelName);
		hqlInfo.setParameter("fdKey", key);
		return findPage(hqlInfo);
	}

	@Override
	public List findModelsByIds(String[] ids) throws Exception {
		// Null or empty ids return an empty list without a query.
		if (ids == null || ids.length == 0) {
			return new ArrayList();
		}
		return findByPrimaryKeys(ids);
	}

	@Override
	public SysAttMain clone(SysAttMain sysAttMain) throws Exception {
		// The copy gets a new id and creation time but keeps fdFileId, so both records share one
		// stored file; super.add skips storeContent, uploader and queueing.
		SysAttMain copy = (SysAttMain) sysAttMain.clone();
		copy.setFdId(IDGenerator.generateID());
		copy.setInputStream(null);
		copy.setDocCreateTime(new Date());
		super.add(copy);
		return copy;
	}

	private SysAttMain newAttachment(String modelName, String modelId, String key, String fileName,
			String attType) {
		SysAttMain att = new SysAttMain();
		att.setFdModelName(modelName);
		att.setFdModelId(modelId);
		att.setFdKey(key);
		att.setFdFileName(fileName);
		att.setFdContentType(FileMimeTypeUtil.getContentType(fileName));
		// An empty attType falls back to the byte attachment type.
		att.setFdAttType(StringUtil.isNull(attType) ? SysAttBase.ATTACHMENT_TYPE_BYTE : attType);
		att.setDocCreateTime(new Date());
		return att;
	}

	@Override
	public String addAttachment(IBaseModel model, String key, byte[] data, String fileName, String attType)
			throws Exception {
		// Queues the file, uses order 0 and records the uploader; the returned url is DOWNLOAD_URL
		// followed by the new id.
		SysAttMain att = addAttachment(model, key, data, fileName, attType, true, 0, true);
		return DOWNLOAD_URL + att.getFdId();
	}

	@Override
	public String addSingleAttachment(IBaseModel model, String key, byte[] data, String fileName, String attType)
			throws Exception {
		// Every earlier attachment under the key is deleted record by record before the new one is
		// added.
		for (Object old : findByModelKey(ModelUtil.getModelClassName(model), model.getFdId(), key)) {
			delete((IBaseModel) old);
		}
		return addAttachment(model, key, data, fileName, attType);
	}

	@Override
	public SysAttMain addAttachment(String modelId, String modelName, String key, byte[] data, String fileName,
			String attType) throws Exception {
		SysAttMain att = newAttachment(modelName, modelId, key, fileName, attType);
		att.setFdSize((double) data.length);
		att.setInputStream(new ByteArrayInputStream(data));
		add(att);
		return att;
	}

	@Override
	public SysAttMain addAttachment(IBaseModel model, String key, InputStream in, String fileName, String attType,
			Double fdSize, String sourcePath) throws Exception {
		SysAttMain att = newAttachment(ModelUtil.getModelClassName(model), model.getFdId(), key, fileName, attType);
		// A null or non-positive fdSize is replaced by the stored file's size in storeContent.
		att.setFdSize(fdSize);
		att.setInputStream(in);
		add(att);
		return att;
	}

	@Override
	public SysAttMain addAttachment(IBaseModel model, String key, byte[] data, String fileName, String attType,
			boolean addQueue, Integer fdOrder, boolean setUploader) throws Exception {
		SysAttMain att = newAttachment(ModelUtil.getModelClassName(model), model.getFdId(), key, fileName, attType);
		att.setFdSize((double) data.length);
		att.setFdOrder(fdOrder);
		att.setInputStream(new ByteArrayInputStream(data));
		// Calls the three-argument add directly, so the caller's queue and uploader flags apply
		// rather than the record's isAddQueue.
		add(att, addQueue, setUploader);
		return att;
	}

	@Override
	public SysAttMain addAttachment(IBaseModel model, String key, byte[] data, String fileName, String attType,
			boolean addQueue) throws Exception {
		return addAttachment(model, key, data, fileName, attType, addQueue, 0, true);
	}

	@Override
	public void delete(IBaseModel model, String key) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String where = "sysAttMain.fdModelName = :fdModelName and sysAttMain.fdModelId = :fdModelId";
		hqlInfo.setParameter("fdModelName", ModelUtil.getModelClassName(model));
		hqlInfo.setParameter("fdModelId", model.getFdId());
		// With an empty key the filter covers the whole document, so every attachment of it is
		// deleted.
		if (StringUtil.isNotNull(key)) {
			where += " and sysAttMain.fdKey = :fdKey";
			hqlInfo.setParameter("fdKey", key);
		}
		hqlInfo.setWhereBlock(where);
		for (Object att : findList(hqlInfo)) {
			delete((IBaseModel) att);
		}
	}

	@Override
	public SysAttMain addWpsOaassistOnlineFile(String templateId, String templateModelName, String templateKey,
			String key, String modelName, String modelId) throws Exception {
		List existing = findByModelKey(modelName, modelId, key);
		// An existing attachment wins; the first in upload order is returned unchanged.
		if (!existing.isEmpty()) {
			return (SysAttMain) existing.get(0);
		}
		List templates = findByModelKey(templateModelName, templateId, templateKey);
		if (!templates.isEmpty()) {
			// The template's first attachment is cloned, sharing its file, then moved to the
			// target document and key; super.update is enough since there is no stream to store.
			SysAttMain copy = clone((SysAttMain) templates.get(0));
			copy.setFdModelName(modelName);
			copy.setFdModelId(modelId);
			copy.setFdKey(key);
			super.update(copy);
			return copy;
		}
		// A blank Word document is built in memory and named after the key, e.g. key "mainOnline"
		// gives "mainOnline.docx".
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XWPFDocument doc = new XWPFDocument();
		doc.write(out);
		doc.close();
		SysAttMain att = newAttachment(modelName, modelId, key, key + ".docx", SysAttBase.ATTACHMENT_TYPE_OFFICE);
		att.setFdSize((double) out.size());
		att.setInputStream(new ByteArrayInputStream(out.toByteArray()));
		add(att);
		return att;
	}

	@Override
	public String addRtfData(SysAttRtfData sysAttRtfData, InputStream in) throws Exception {
		sysAttRtfData.setInputStream(in);
		// Content is stored first, then the record is saved straight through the Hibernate session
		// rather than the base add, with an id generated when missing.
		storeContent(sysAttRtfData);
		if (StringUtil.isNull(sysAttRtfData.getFdId())) {
			sysAttRtfData.setFdId(IDGenerator.generateID());
		}
		getBaseDao().getHibernateSession().save(sysAttRtfData);
		return sysAttRtfData.getFdId();
	}

	@Override
	public InputStream getInputStream(SysAttMain sysAttMain) throws Exception {
		// A pending stream that was never stored is returned as is.
		if (sysAttMain.getInputStream() != null) {
			return sysAttMain.getInputStream();
		}
		if (SysAttBase.ATTACHMENT_LOCATION_DB.equals(sysAttMain.getFdAttLocation())) {
			// Database content is read through DecryptionInputStream; a record without fdData
			// yields null.
			return sysAttMain.getFdData() == null ? null
					: new DecryptionInputStream(sysAttMain.getFdData().getBinaryStream());
		}
		return getSysAttUploadService().getFileData(sysAttMain.getFdFileId());
	}

	@Override
	public InputStream getInputStream(String attId) throws Exception {
		// An unknown id yields null rather than an exception.
		SysAttMain att = (SysAttMain) findByPrimaryKey(attId, null, true);
		return att == null ? null : getInputStream(att);
	}

	@Override
	public void findData(String attId, OutputStream out) throws Exception {
		InputStream in = getInputStream(attId);
		// Nothing is written when there is no content; the input is closed whatever the write
		// does, while out stays open for the caller.
		if (in == null) {
			return;
		}
		try {
			IOUtil.write(in, out);
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	@Override
	public SysAttFile getFile(String attId) throws Exception {
		SysAttMain att = (SysAttMain) findByPrimaryKey(attId, null, true);
		return att == null ? null : getSysAttUploadService().getFileById(att.getFdFileId());
	}

	@Override
	public IBaseDao getSysAttMainDao() {
		return getBaseDao();
	}

	@Override
	public String getRestDownloadUrl(String fdId) throws Exception {
		SysAttMain att = (SysAttMain) findByPrimaryKey(fdId, null, true);
		if (att == null) {
			return null;
		}
		// Example: at time 1,000,000 ms, expires is 2,800,000 and the signature is the HMAC of
		// "2800000:<fdId>" keyed by the file id; an unknown attachment yields null.
		String expires = String.valueOf(System.currentTimeMillis() + REST_URL_LIFETIME);
		return DOWNLOAD_URL + fdId + "&reqType=rest&Expires=" + expires + "&Signature="
				+ SignUtil.getHMAC(expires + ":" + fdId, att.getFdFileId());
	}

	@Override
	public String getRestDownloadUrl(String fdId, String module) throws Exception {
		// The module only appears in the debug log; the url is the same as without it.
		if (logger.isDebugEnabled()) {
			logger.debug("signed download url of {} for {}", fdId, module);
		}
		return getRestDownloadUrl(fdId);
	}

	@Override
	public boolean validateDownloadSignature(String expires, String fdId, String sign) throws Exception {
		SysAttMain att = validAttachment(expires, fdId, sign);
		// Keyed by the model id, so urls signed by getRestDownloadUrl, which are keyed by the file
		// id, do not pass here.
		return att != null && sign.equals(SignUtil.getHMAC(expires + ":" + fdId, att.getFdModelId()));
	}

	@Override
	public boolean validateDownloadSignatureRest(String expires, String fdId, String sign) throws Exception {
		SysAttMain att = validAttachment(expires, fdId, sign);
		// Matches getRestDownloadUrl: same message "expires:fdId" and same file-id key.
		return att != null && sign.equals(SignUtil.getHMAC(expires + ":" + fdId, att.getFdFileId()));
	}

	/** The attachment when the request is complete and not expired, else null. */
	private SysAttMain validAttachment(String expires, String fdId, String sign) throws Exception {
		// Any missing part, a non-numeric expires, or an expires earlier than now gives null; the
		// expiry checked is the claimed one, which the signature then binds.
		if (StringUtil.isNull(expires) || StringUtil.isNull(fdId) || StringUtil.isNull(sign)) {
			return null;
		}
		try {
			if (Long.parseLong(expires) < System.currentTimeMillis()) {
				return null;
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return (SysAttMain) findByPrimaryKey(fdId, null, true);
	}
}
