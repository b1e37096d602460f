/*
 * Rewrites a process message key into a key scoped to the main document's own model, and keeps the
 * original key when no such message exists.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.notify;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

public class MessageUtils {
	public static String wrapModelMessageKey(IBaseModel mainModel, String msgKey) {
		String modelName = ModelUtil.getModelClassName(mainModel);
		SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
		String modelKey = dict.getMessageKey();
		String[] processMsg = msgKey.split(":");
		String[] modelMsg = modelKey.split(":");
		String simpleName = modelName.substring(modelName.lastIndexOf('.') + 1);
		String modelNewKey = simpleName + "." + processMsg[0];
		// For msgKey "a:b" on model class "x.y.Doc", processMsg is ["a","b"] and modelNewKey
		// becomes "Doc.b". A key without a colon, "b", gives the same result, and parts after the
		// second are ignored.
		if (processMsg.length > 1) {
			modelNewKey = simpleName + "." + processMsg[1];

		}
		// 模块中没有定义对应的消息时沿用原key
		String message = ResourceUtil.getString(
				modelNewKey + ".subject", modelMsg[0]);
		if (StringUtil.isNull(message)) {
			return msgKey;
		}
		return modelMsg[0] + ":" + modelNewKey;
	}

}
