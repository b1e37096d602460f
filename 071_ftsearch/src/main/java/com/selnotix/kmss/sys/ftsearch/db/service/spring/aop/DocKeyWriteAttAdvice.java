/*
 * Before an intercepted single-argument method runs, records doc keys for attachments. An
 * IAttachment model gets one key per stored attachment found for its model name and id. A
 * SysAttMain gets one key built from its owner model name, owner model id and own id. Keys reach
 * the doc key service as SysLuceneDocKey objects.
 */
package com.selnotix.kmss.sys.ftsearch.db.service.spring.aop;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.ftsearch.db.model.SysLuceneDocKey;

import java.lang.reflect.Method;
import java.util.List;

import org.springframework.aop.MethodBeforeAdvice;

public class DocKeyWriteAttAdvice extends AbstractDocKeyWriteInterceptor
		implements MethodBeforeAdvice {

	public void before(Method method, Object[] args, Object returnValue)
			throws Throwable {
		if (args.length > 1) {
			return;
		}
		// The first argument must be a BaseModel even though the object examined afterwards comes
		// from findObject.
		if (!(args[0] instanceof BaseModel)) {
			return;
		}
		Object value = findObject(returnValue, args);
		if (value instanceof IAttachment) {
			addFileDocKey((BaseModel) value);
		} else if (value instanceof SysAttMain) {
			SysAttMain att = (SysAttMain) value;
			addDocKey(att.getFdModelName() + "_" + att.getFdModelId() + "_"
					+ att.getFdId());
		}
	}

	private void addDocKey(String docKey) throws Exception {
		SysLuceneDocKey luceneDocKey = new SysLuceneDocKey();
		luceneDocKey.setFdDocKey(docKey);
		getSysLuceneDocKeyService().add(luceneDocKey);
	}

	private void addFileDocKey(BaseModel model) throws Exception {
		if (getSysAttMainService() == null)
			return;
		String hsql = "fdModelName='" + getModelName(model) + "' and fdModelId='"
				+ model.getFdId() + "'";
		List attMainRecords = getSysAttMainService().findList(hsql, null);
		for (int i = 0; i < attMainRecords.size(); i++) {
			SysAttMain sysAttMain = (SysAttMain) attMainRecords.get(i);
			String docKey = sysAttMain.getFdModelName() + "_"
					+ sysAttMain.getFdModelId() + "_" + sysAttMain.getFdId();
			addDocKey(docKey);
		}
	}

	private String getModelName(BaseModel model) {
		String modelName = model.getClass().getName();
		// Proxy subclasses get the CGLIB suffix cut off, so com.x.Doc$$EnhancerByCGLIB$$ab12
		// becomes com.x.Doc and matches stored model names.
		int index = modelName.indexOf("$$EnhancerByCGLIB$$");
		if (index >= 0) {
			modelName = modelName.substring(0, index);
		}
		return modelName;
	}
}
