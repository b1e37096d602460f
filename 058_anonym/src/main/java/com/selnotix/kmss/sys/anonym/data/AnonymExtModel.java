/*
 * Abstract base model for records that link a source document (model name, id, key) to a category
 * and an anonymous entry, with status, delete and image flags and three timestamps. It also holds
 * up to five attachment key fields, and getFileKeys turns the filled ones into a lookup map.
 * getAttachmentForms exposes one map per instance, built with AttachmentDetailsForm as its class,
 * for the IAttachment contract.
 */
package com.selnotix.kmss.sys.anonym.data;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.anonym.model.SysAnonymCate;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class AnonymExtModel extends BaseModel implements IAttachment {

    private SysAnonymCate sysAnonymCate;

    private String fdModelId;
	
	private String fdModelName;
	
	private String fdKey;
	
	private String fdAnonymId;
	
	/**
	 * The list query in CommonDataBean filters on this flag being true when the image formats are
	 * requested.
	 */
	private Boolean hasImage;
	
	/**
	 * The list query only returns records whose status is 1.
	 */
	private Integer fdStatus;
	
	/**
	 * The list query keeps records whose delete flag is 1 or null.
	 */
	private Integer fdDelete;

    private Date docCreateTime;

    private Date docAlterTime;

    private Date docPublishTime;

    public Integer getFdDelete() {
		return fdDelete;
	}

	public void setFdDelete(Integer fdDelete) {
		this.fdDelete = fdDelete;
	}

	public Integer getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(Integer fdStatus) {
		this.fdStatus = fdStatus;
	}

	public Boolean getHasImage() {
		return hasImage;
	}

	public void setHasImage(Boolean hasImage) {
		this.hasImage = hasImage;
	}

	public SysAnonymCate getSysAnonymCate() {
		return sysAnonymCate;
	}

	public void setSysAnonymCate(SysAnonymCate sysAnonymCate) {
		this.sysAnonymCate = sysAnonymCate;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdAnonymId() {
		return fdAnonymId;
	}

	public void setFdAnonymId(String fdAnonymId) {
		this.fdAnonymId = fdAnonymId;
	}

	public String getFdModelId() {
        return fdModelId;
    }

    public void setFdModelId(String fdModelId) {
        this.fdModelId = fdModelId;
    }

    public String getFdKey() {
        return fdKey;
    }

    public void setFdKey(String fdKey) {
        this.fdKey = fdKey;
    }
    
    /**
     * Package-visible and created once per instance; the getter returns this same object, so
     * changes made through it stay on the model.
     */
    AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

    public AutoHashMap getAttachmentForms() {
        return autoHashMap;
    }
    
    /**
	 * 附件字段
	 */
	private String fileContentKey;

	private String fileContentOnlineKey;

	private String fileDocKey;

	private String fileDocOnlineKey;

	private String filePicKey;

    /**
     * Keys the map by each attachment key value and maps it to the name of the field holding it.
     * Null or empty fields are skipped, so a model with none set yields an empty map. Puts run in
     * the order content, doc, pic, contentOnline, docOnline. If two fields hold the same value,
     * the later put wins: fileContentKey and fileDocKey both "att1" give {"att1"="fileDocKey"}.
     */
    public Map<String, String> getFileKeys() {
        Map<String, String> map = new HashMap<String, String>();
        if (StringUtil.isNotNull(this.fileContentKey)) {
            map.put(this.fileContentKey, "fileContentKey");
        }
        if (StringUtil.isNotNull(this.fileDocKey)) {
            map.put(this.fileDocKey, "fileDocKey");
        }
        if (StringUtil.isNotNull(this.filePicKey)) {
            map.put(this.filePicKey, "filePicKey");
        }
        if (StringUtil.isNotNull(this.fileContentOnlineKey)) {
            map.put(this.fileContentOnlineKey, "fileContentOnlineKey");
        }
        if (StringUtil.isNotNull(this.fileDocOnlineKey)) {
            map.put(this.fileDocOnlineKey, "fileDocOnlineKey");
        }
        return map;
    }

	/**
	 * @return 文件1（文件库）
	 */
	public String getFileContentKey() {
		return fileContentKey;
	}

	/**
	 * @param fileContentKey
	 *            文件1（文件库）
	 */
	public void setFileContentKey(String fileContentKey) {
		this.fileContentKey = fileContentKey;
	}

	/**
	 * @return 当前附件是否为文档附件
	 */
	public String getFileDocKey() {
		return fileDocKey;
	}

	/**
	 * @param fileDocKey
	 *            当前附件是否为文档附件
	 */
	public void setFileDocKey(String fileDocKey) {
		this.fileDocKey = fileDocKey;
	}

	/**
	 * @return 当前附件是否为图片
	 */
	public String getFilePicKey() {
		return filePicKey;
	}

	/**
	 * @param filePicKey
	 *            当前附件是否为图片
	 */
	public void setFilePicKey(String filePicKey) {
		this.filePicKey = filePicKey;
	}

	/**
	 * @return 文件2（在线编辑）
	 */
	public String getFileContentOnlineKey() {
		return fileContentOnlineKey;
	}

	/**
	 * @param fileContentOnlineKey
	 *            文件2（在线编辑）
	 */
	public void setFileContentOnlineKey(String fileContentOnlineKey) {
		this.fileContentOnlineKey = fileContentOnlineKey;
	}

	/**
	 * @return 当前附件是否为文档附件(在线编辑)
	 */
	public String getFileDocOnlineKey() {
		return fileDocOnlineKey;
	}

	/**
	 * @param fileDocOnlineKey
	 *            当前附件是否为文档附件(在线编辑)
	 */
	public void setFileDocOnlineKey(String fileDocOnlineKey) {
		this.fileDocOnlineKey = fileDocOnlineKey;
	}

	/**
	 * @return 文档创建时间
	 */
	public Date getDocCreateTime() {
		return docCreateTime;
	}

	/**
	 * @param docCreateTime
	 *            文档创建时间
	 */
	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * @return 文档修改时间
	 */
	public Date getDocAlterTime() {
		return docAlterTime;
	}

	/**
	 * @param docAlterTime
	 *            文档修改时间
	 */
	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	/**
	 * @return 发布时间
	 */
	public Date getDocPublishTime() {
		return docPublishTime;
	}

	/**
	 * @param docPublishTime
	 *            发布时间
	 */
	public void setDocPublishTime(Date docPublishTime) {
		this.docPublishTime = docPublishTime;
	}

}
