/*
 * Before a model with attachments is saved, records doc keys for the attachments that the
 * submitted forms mark as deleted, but only when the configured index type is time. getDeleteAtts
 * gathers the deleted ids from every attachment form and loads those attachments through the
 * attachment service. addDelAttKey then turns each attachment that has an owner model into a key
 * of owner model name, owner model id and attachment id, and passes it to the doc key service.
 */
package com.selnotix.kmss.sys.ftsearch.db.service.spring.aop;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.ftsearch.db.model.SysLuceneDocKey;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.aop.MethodBeforeAdvice;

/**
 * 保存时删除附件！！
 * 
 * 
 */
public class LuceneSaveAttAdvice extends AbstractDocKeyWriteInterceptor
		implements MethodBeforeAdvice {

	/**
	 * Set by the overriding setter below and read directly by getDeleteAtts; this setter does not
	 * assign the inherited field behind getSysAttMainService.
	 */
	private ISysAttMainCoreInnerService sysAttMainService;

	@Override
	public void setSysAttMainService(
			ISysAttMainCoreInnerService sysAttMainService) {
		this.sysAttMainService = sysAttMainService;
	}

	private String nodeNames = ResourceUtil.getKmssConfigString("index.all.node.name");

	/**
	 * Falls back to time when StringUtil.isNull flags the index.type config entry; the check in
	 * before compares case-insensitively, so TIME also matches.
	 */
	private String indexType = StringUtil.isNull(ResourceUtil.getKmssConfigString("index.type"))?"time":ResourceUtil.getKmssConfigString("index.type");

	public void before(Method method, Object[] args, Object returnValue)
			throws Throwable {
		if (args.length > 1) {
			return;
		}
		if (!(args[0] instanceof BaseModel)) {
			return;
		}
		Object value = findObject(returnValue, args);
		if (value instanceof IAttachment && indexType.equalsIgnoreCase("time")) {
			addDelAttKey(value);
		}
	}

	/**
	 * 建立删除附件的记录
	 * 
	 * @param model
	 * @throws Exception
	 */
	private void addDelAttKey(Object model) throws Exception {

		if (!(model instanceof IAttachment)) {
			return;
		}
		String modelName = getModelName((BaseModel) model);
		logger.debug("modelName:: "+modelName + ";modelId:: "+((BaseModel) model).getFdId());
		List atts = getDeleteAtts((IAttachment) model);

		long stimes = System.currentTimeMillis();
		for (int i = 0; i < atts.size(); i++) {
			SysAttMain sysAttMain = (SysAttMain) atts.get(i);
			// Attachments with no owner model name or owner id are skipped, because their key
			// would lack its owner part.
			if (StringUtil.isNull(sysAttMain.getFdModelName()) || sysAttMain.getFdModelId() == null) {
				continue;
			}
			String docKey = sysAttMain.getFdModelName() + "_"
					+ sysAttMain.getFdModelId() + "_" + sysAttMain.getFdId();
			addDocKey(docKey);
		}

	}

	/**
	 * 获取修改后删除的附件
	 * 
	 * @param att
	 * @return
	 */
	private List getDeleteAtts(IAttachment att) throws Exception {
		List keys = new ArrayList();
		Map attachmentForms = (Map) att.getAttachmentForms();
		Iterator iterator = attachmentForms.keySet().iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();

			if (key != null) {
				AttachmentDetailsForm form = (AttachmentDetailsForm) attachmentForms
						.get(key);
				logger.debug("deletedAttachmentIds::"+form.getDeletedAttachmentIds());
				if (form.getDeletedAttachmentIds() != null) {
					// For example a1;;b2 splits into a1, an empty piece and b2; only pieces that
					// StringUtil.isNull does not flag are collected.
					String[] fileIds = form.getDeletedAttachmentIds()
							.split(";");
					for (int i = 0; i < fileIds.length; i++) {
						if (!StringUtil.isNull(fileIds[i])) {
							keys.add(fileIds[i]);
						}
					}
				}
			}
		}
		// An empty list is returned without querying the service when no form lists deleted ids.
		if (keys.isEmpty()) {
			return keys;
		}
		return sysAttMainService
				.findModelsByIds((String[]) keys.toArray(new String[0]));
	}

	private void addDocKey(String docKey) throws Exception {
		SysLuceneDocKey luceneDocKey = new SysLuceneDocKey();
		luceneDocKey.setFdDocKey(docKey);
		getSysLuceneDocKeyService().add(luceneDocKey);
	}

	private String getModelName(BaseModel model) {
		String modelName = model.getClass().getName();
		int index = modelName.indexOf("$$EnhancerByCGLIB$$");
		if (index >= 0) {
			modelName = modelName.substring(0, index);
		}
		return modelName;
	}
}
