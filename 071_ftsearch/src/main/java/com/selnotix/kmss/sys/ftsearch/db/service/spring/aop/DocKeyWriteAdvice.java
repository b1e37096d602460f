/*
 * Records Lucene doc keys after an intercepted method returns. The selected model gets a key of
 * its class name and id. If it also carries attachments, each stored attachment gets a key of
 * owner model name, owner model id and attachment id. Each key is wrapped in a SysLuceneDocKey and
 * passed to the doc key service's add.
 */
package com.selnotix.kmss.sys.ftsearch.db.service.spring.aop;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.ftsearch.db.model.SysLuceneDocKey;

import java.lang.reflect.Method;
import java.util.List;

import org.springframework.aop.AfterReturningAdvice;

public class DocKeyWriteAdvice extends AbstractDocKeyWriteInterceptor
		implements AfterReturningAdvice {

	public void afterReturning(Object returnValue, Method method,
			Object[] args, Object target) throws Throwable {
		// Methods with more than one argument are ignored; with zero arguments findObject throws
		// unless useReturnValue is set.
		if (args.length > 1) {
			return;
		}
		// The type check is on the object that findObject returns.
		Object value = findObject(returnValue, args);
		if (!(value instanceof BaseModel)) {
			return;
		}
		addBeanDocKey((BaseModel) value);
		if (value instanceof IAttachment) {
			addFileDocKey((BaseModel) value);
		}
	}

	private void addBeanDocKey(BaseModel model) throws Exception {
		// For example a model of class com.x.Doc with id 42 yields the key com.x.Doc_42.
		addDocKey(getModelName(model) + "_" + model.getFdId());
	}

	private void addDocKey(String docKey) throws Exception {
		SysLuceneDocKey luceneDocKey = new SysLuceneDocKey();
		luceneDocKey.setFdDocKey(docKey);
		getSysLuceneDocKeyService().add(luceneDocKey);
	}

	private void addFileDocKey(BaseModel model) throws Exception {
		// No attachment lookup happens when the attachment service was not injected, since only
		// the doc key service is required at startup.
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
		int index = modelName.indexOf("$$EnhancerByCGLIB$$");
		if (index >= 0) {
			modelName = modelName.substring(0, index);
		}
		return modelName;
	}
}
