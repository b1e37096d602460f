/*
 * Static helpers around the attachment service, which each method looks up by the bean name
 * "sysAttMainService". They read an attachment as Base64, list a model's attachments with an
 * optional key filter, store an attachment form as a new attachment, and list the attachment keys
 * the data dictionary declares for a model. replaceAtts ties these together: it keeps only forms
 * whose key the model declares, deletes the existing attachments with those keys, then adds each
 * kept form through addAtt.
 */
package com.selnotix.kmss.elec.core.util;

import com.selnotix.kmss.elec.core.ExtendAttachmentForm;
import com.selnotix.kmss.sys.attachment.model.SysAttBase;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.attachment.util.ImageCompressUtils;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictAttachmentProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.FileMimeTypeUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AttachmentUtil {
	private static final Logger logger = LoggerFactory
			.getLogger(AttachmentUtil.class);

	/**
	 * Streams the attachment's bytes into an in-memory buffer and encodes them as Base64. On any
	 * exception it logs the error and returns null.
	 */
	public static String getFileInBase64(String attId) {
		ISysAttMainCoreInnerService sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil
				.getBean("sysAttMainService");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			sysAttMainService.findData(attId, bos);
			byte[] byteArray = bos.toByteArray();
			return DatatypeConverter
					.printBase64Binary(byteArray);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			IOUtils.closeQuietly(bos);
		}
		return null;
	}

	/**
	 * 获取指定模块下的指定fdKey的附件
	 * 
	 * @param fdModelId
	 * @param fdModelName
	 * @param fdKey
	 * @return
	 * @throws Exception
	 */
	public static List<SysAttMain> getAttOfModel(String fdModelId, String fdModelName,
			String fdKey) throws Exception {
		// 获取该模块下的所有附件
		// 遍历，筛选出指定fdKey的附件
		ISysAttMainCoreInnerService sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil
				.getBean("sysAttMainService");
		List<SysAttMain> atts = sysAttMainService.findAttListByModel(fdModelName,
				fdModelId);
		// A null or empty key, as StringUtil.isNull judges it, returns the service's list
		// unfiltered.
		if(StringUtil.isNull(fdKey)){
			return atts;
		}
		List<SysAttMain> rtn = new ArrayList<>();
		for(SysAttMain att:atts){
			if(!att.getFdKey().equals(fdKey)){
				continue;
			}
			rtn.add(att);
		}
		return rtn;
	}

	/**
	 * 添加模块文档附件
	 * 
	 * @param attForm
	 * @param modelId
	 * @param modelName
	 * @throws Exception
	 */
	public static void addAtt(ExtendAttachmentForm attForm, String modelId,
			String modelName) throws Exception {
		SysAttMain sysAttMain = new SysAttMain();
		String fdKey = attForm.getFdKey();
		InputStream fdData = attForm.getAttatchmentInputStream();
		try {
			// When the form has no input stream, nothing is stored.
			if (fdData != null) {
				// Copies matching properties from the form first. The model id, model name and key
				// are set after the copy, so they take their values from the arguments and the
				// form's own key rather than anything copied.
				BeanUtils.copyProperties(sysAttMain, attForm);
				sysAttMain.setDocCreateTime(new Date());
				sysAttMain.setFdModelId(modelId);
				sysAttMain.setFdModelName(modelName);
				sysAttMain.setFdKey(fdKey);
				// The size is taken from available() on the stream before it is read, not from a
				// byte count.
				sysAttMain.setFdSize(new Double(fdData.available()));
				String fileName = sysAttMain.getFdFileName();
				// Takes the text after the last dot, so "scan.final.png" gives "png". With no dot,
				// lastIndexOf returns -1 and the whole name is used.
				String exeName = fileName.substring(fileName.lastIndexOf(".")+1);
				if (ImageCompressUtils.isImageType(exeName)) {
                    sysAttMain.setFdAttType(SysAttBase.ATTACHMENT_TYPE_PIC);
                }
				String contentType = FileMimeTypeUtil
						.getContentType(fileName);
				sysAttMain.setFdContentType(contentType);
				sysAttMain.setInputStream(fdData);

				ISysAttMainCoreInnerService sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil
						.getBean("sysAttMainService");
				sysAttMainService.add(sysAttMain);
				if (logger.isDebugEnabled()) {
					logger.debug("save file:" + fileName + " for model {modelId:"
							+ modelId + ", modelName:" + modelName
							+ ", fdKey:" + fdKey + "} complete!");
				}
			}
		} finally {
			// The form's stream is closed whether or not the save succeeds.
			IOUtils.closeQuietly(fdData);
		}
	}

	/**
	 * Collects the names of the attachment properties that the data dictionary defines for this
	 * model. With none defined, it returns an empty list.
	 */
	static public List<String> getAvailableAttachmentFdKey(String modelName) {
		SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
		List<SysDictAttachmentProperty> attachmentPropertyList = dictModel
				.getAttachmentPropertyList();
		List<String> availableAttachmentFdKey = new ArrayList<String>();
		if (!CollectionUtils.isEmpty(attachmentPropertyList)) {
			for (SysDictAttachmentProperty attProp : attachmentPropertyList) {
				availableAttachmentFdKey.add(attProp.getName());
			}
			return availableAttachmentFdKey;
		}
		return availableAttachmentFdKey;
	}

	/**
	 * 替换模块附件
	 * 
	 * @param attachmentForms
	 * @param fdModelId
	 * @param fdModelName
	 * @throws Exception 
	 */
	public static void replaceAtts(List<ExtendAttachmentForm> attachmentForms,
			String fdModelId, String fdModelName) throws Exception {
		if (CollectionUtils.isEmpty(attachmentForms)) {
			return;
		}
		List<ExtendAttachmentForm> attachmentFormAdapter = new ArrayList<ExtendAttachmentForm>();
		for (ExtendAttachmentForm att : attachmentForms) {
			String fdKey = att.getFdKey();
			// The declared key list is looked up again for every form. A form whose key the model
			// does not declare is dropped and is neither deleted nor added.
			if (getAvailableAttachmentFdKey(fdModelName).contains(fdKey)) {
				attachmentFormAdapter.add(att);
			}
		}
		// 1.删除该模块下的附件
		ISysAttMainCoreInnerService sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil
				.getBean("sysAttMainService");
		// For every form with a declared key, deletes all existing attachments with the same key.
		// The list is queried again on each pass, so rows already deleted are not found again.
		for (ExtendAttachmentForm att : attachmentFormAdapter) {
			List<String> attIds = new ArrayList<String>();
			List atts = sysAttMainService.findAttListByModel(fdModelName, fdModelId);
			Iterator iter = atts.iterator();
			while (iter.hasNext()) {
				SysAttMain tmp = (SysAttMain) iter.next();
				if(!att.getFdKey().equals(tmp.getFdKey())){
					continue;
				}
				attIds.add(tmp.getFdId());
			}
			if(!attIds.isEmpty()) {
				String[] ids = attIds.toArray(new String[attIds.size()]);
				sysAttMainService.delete(ids);
			}
		}

		// 2.添加新的附件
		for (ExtendAttachmentForm att : attachmentFormAdapter) {
			addAtt(att, fdModelId, fdModelName);
		}
	}
}
