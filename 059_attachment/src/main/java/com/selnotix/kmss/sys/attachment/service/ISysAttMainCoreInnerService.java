package com.selnotix.kmss.sys.attachment.service;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseCoreInnerService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.model.SysAttRtfData;
import com.selnotix.kmss.sys.filestore.model.SysAttFile;
import com.sunbor.web.tag.Page;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Attachments of documents (bean "sysAttMainService"). An attachment belongs to a document by
 * model name, model id and key (the attachment field); its content is a file of the file store,
 * written when a model with an input stream is added or updated.
 */
public interface ISysAttMainCoreInnerService extends IBaseCoreInnerService {

	/** Attachments of the document under the key, in upload order. */
	public List findByModelKey(String modelName, String modelId, String key) throws Exception;

	/** All attachments of the document, in upload order. */
	public List findAttListByModel(String modelName, String modelId) throws Exception;

	/** A page of the attachments of the key on every document of the model class (hqlInfo: the page). */
	public Page findPage(HQLInfo hqlInfo, String modelName, String key) throws Exception;

	public List findModelsByIds(String[] ids) throws Exception;

	/**
	 * Adds the attachment; addQueue says whether its file goes to the conversion queue,
	 * setUploader whether the current user is recorded as its uploader.
	 */
	public String add(SysAttMain sysAttMain, boolean addQueue, boolean setUploader) throws Exception;

	/** Updates the attachment, storing its new content (if any) as uploaded by the given user. */
	public void updateByUser(SysAttMain sysAttMain, String userId) throws Exception;

	public void update(List sysAttMains) throws Exception;

	/** A copy of the attachment with a new id that shares its file. */
	public SysAttMain clone(SysAttMain sysAttMain) throws Exception;

	/** Stores the content as an attachment of the document and returns its download url. */
	public String addAttachment(IBaseModel model, String key, byte[] data, String fileName, String attType)
			throws Exception;

	/**
	 * Stores the content as the only attachment of the document under the key (earlier ones
	 * under the key are deleted) and returns its download url.
	 */
	public String addSingleAttachment(IBaseModel model, String key, byte[] data, String fileName, String attType)
			throws Exception;

	/** Stores the content as an attachment of the document given by id and model name. */
	public SysAttMain addAttachment(String modelId, String modelName, String key, byte[] data,
			String fileName, String attType) throws Exception;

	/** Stores the stream's content, read from the file at sourcePath (if known), as an attachment. */
	public SysAttMain addAttachment(IBaseModel model, String key, InputStream in, String fileName,
			String attType, Double fdSize, String sourcePath) throws Exception;

	public SysAttMain addAttachment(IBaseModel model, String key, byte[] data, String fileName,
			String attType, boolean addQueue, Integer fdOrder, boolean setUploader) throws Exception;

	public SysAttMain addAttachment(IBaseModel model, String key, byte[] data, String fileName,
			String attType, boolean addQueue) throws Exception;

	/** Deletes the document's attachments under the key, or all of them when the key is empty. */
	public void delete(IBaseModel model, String key) throws Exception;

	/**
	 * The attachment under key of the document (modelName, modelId) for online editing: the
	 * existing one, else a copy of the template's attachment under templateKey, else a new
	 * empty Word document.
	 */
	public SysAttMain addWpsOaassistOnlineFile(String templateId, String templateModelName, String templateKey,
			String key, String modelName, String modelId) throws Exception;

	/** Stores a picture of a rich text field and returns the record's id. */
	public String addRtfData(SysAttRtfData sysAttRtfData, InputStream in) throws Exception;

	/** The plain content of the attachment, or null when it has none. */
	public InputStream getInputStream(SysAttMain sysAttMain) throws Exception;

	/** The plain content of the attachment with the given id, or null. */
	public InputStream getInputStream(String attId) throws Exception;

	/** Writes the content of the attachment with the given id to the stream. */
	public void findData(String attId, OutputStream out) throws Exception;

	/** The stored file of the attachment with the given id, or null. */
	public SysAttFile getFile(String attId) throws Exception;

	public IBaseDao getSysAttMainDao();

	/** Download url of the attachment, signed and valid for a limited time. */
	public String getRestDownloadUrl(String fdId) throws Exception;

	/** As getRestDownloadUrl, for a download asked for by the named module (logged). */
	public String getRestDownloadUrl(String fdId, String module) throws Exception;

	/** Checks a signed download of the page's own links (key: the attachment's model id). */
	public boolean validateDownloadSignature(String expires, String fdId, String sign) throws Exception;

	/** Checks a signed download url made by getRestDownloadUrl (key: the attachment's file id). */
	public boolean validateDownloadSignatureRest(String expires, String fdId, String sign) throws Exception;
}
