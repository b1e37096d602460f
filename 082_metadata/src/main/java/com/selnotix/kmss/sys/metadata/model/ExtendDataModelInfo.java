/*
 * Keeps a lazily decoded map of a model's extension fields and writes it back into the model's
 * serialized string. getModelData decodes the stored text once, then decrypts the map in place.
 * saveModelData encrypts the map, encodes it as JSON or XML according to a form switch, logs the
 * change when an operation-log context exists, and stores the result on the parent. Two flags stop
 * the map from being decrypted or encrypted twice in a row.
 */
package com.selnotix.kmss.sys.metadata.model;

import com.selnotix.kmss.sys.log.thread.SysLogOperThreadLocal;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.log.xml.model.LogConvertContext;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.util.ExtendDataEncrypt;
import com.selnotix.kmss.sys.xform.base.model.SysFormDefaultSwitch;
import com.selnotix.kmss.util.ObjectXML;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 扩展字段管理
 */
public class ExtendDataModelInfo {

	private IExtendDataModel parent = null;

	private boolean isDecrypt = false;

	private boolean isEncrypt = false;

	public ExtendDataModelInfo(IExtendDataModel parent) {
		this.parent = parent;
	}

	private Map<String, Object> modelData = null;

	public Map<String, Object> getModelData() throws Exception {
		if (modelData == null) {
			// A missing or empty string, or a decode result that is null or empty, gives a new
			// empty map.
			if (StringUtil.isNull(parent.getExtendDataXML())) {
				modelData = new HashMap<String, Object>();
			} else {
				Map<String, Object> m = (Map<String, Object>) ObjectXML
						.objectJsonDecoder(parent.getExtendDataXML());
				if (m != null && m.size() > 0) {
					modelData = m;
				} else {
					modelData = new HashMap<String, Object>();
				}
			}
		}
		// After a save, isDecrypt is false again, so the next read decrypts the map that the save
		// left encrypted.
		if (!isDecrypt) {
			ExtendDataEncrypt.decrypt(modelData, parent);
			isDecrypt = true;
			isEncrypt = false;
		}
		return modelData;
	}

	public void saveModelData() throws Exception {
		// Nothing was ever read, so the stored string is left as it is.
		if (modelData == null) {
			return;
		}
		String data = null;

		// 操作日志记录
		LogConvertContext context = SysLogOperThreadLocal.getConvertContext();

		if (!isEncrypt) {
			ExtendDataEncrypt.encrypt(modelData, parent);
			isDecrypt = false;
			isEncrypt = true;
		}
		SysFormDefaultSwitch formDefaultSwitch = new SysFormDefaultSwitch();
		String personJson = formDefaultSwitch
				.getIsFormDataPersistenceFormatJson();
		// Only the exact string "true" selects JSON; any other value, null included, writes XML.
		if ("true".equals(personJson)) {
			data = ObjectXML.objectJsonEncoder(modelData);
		} else {
			data = ObjectXML.objectXmlEncoder(modelData);
		}

		// An add context records the new string; an update context records both the old and the
		// new string.
		if (context != null) {
			if (context.isAdd()) {
				UserOperContentHelper
						.putAdd(parent,
								new String[] {}).putSimple(
								"extendDataXML", data);
			} else if (context.isUpdate()) {
				UserOperContentHelper
						.putUpdate(parent)
						.putSimple("extendDataXML", parent.getExtendDataXML(),
								data);
			}
		}
		// The in-memory map stays encrypted after this until getModelData is called again.
		parent.setExtendDataXML(data);
	}

}
