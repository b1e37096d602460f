/*
 * Chooses the handle for a log entry. The log-type rules cache must hold a rule for the entry's
 * model and operation. The model name is then offered to the five injected handles in a fixed
 * order, and the first handle that serves it is returned. It also runs the null-status backfill on
 * each handle.
 */
package com.selnotix.kmss.kms.log.handle;

import com.selnotix.kmss.kms.log.cache.KmsLogTypeRulesCache;
import com.selnotix.kmss.kms.log.model.KmsLogApp;
import com.selnotix.kmss.kms.log.model.KmsLogGenerateRule;
import com.selnotix.kmss.util.StringUtil;

public class KmsLogHandleFactory {

	private IKmsLogHandle kmsLogDocHandle = null;
	private IKmsLogHandle kmsLogCategoryHandle = null;
	private IKmsLogHandle kmsLogAskHandle = null;
	private IKmsLogHandle kmsLogAskPostHandle = null;
	private IKmsLogHandle kmsLogOtherHandle = null;

	public void setKmsLogDocHandle(IKmsLogHandle kmsLogDocHandle) {
		this.kmsLogDocHandle = kmsLogDocHandle;
	}

	public void setKmsLogCategoryHandle(IKmsLogHandle kmsLogCategoryHandle) {
		this.kmsLogCategoryHandle = kmsLogCategoryHandle;
	}

	public void setKmsLogOtherHandle(IKmsLogHandle kmsLogOtherHandle) {
		this.kmsLogOtherHandle = kmsLogOtherHandle;
	}

	public void setKmsLogAskHandle(IKmsLogHandle kmsLogAskHandle) {
		this.kmsLogAskHandle = kmsLogAskHandle;
	}

	public void setKmsLogAskPostHandle(IKmsLogHandle kmsLogAskPostHandle) {
		this.kmsLogAskPostHandle = kmsLogAskPostHandle;
	}

	public IKmsLogHandle getLogHandle(KmsLogApp kmsLogApp) {
		KmsLogGenerateRule rule = KmsLogTypeRulesCache
				.getLogTypeByModel(kmsLogApp.getModelName(), kmsLogApp.getFdOprateMethod());
		// Without a rule no handle is returned, even if some handle serves the model.
		if (rule == null) {
			return null;
		}
		return getLogHandleByModel(kmsLogApp.getModelName());

	}

	public IKmsLogHandle getLogHandleByModel(String modelName) {
		if (StringUtil.isNull(modelName)) {
			return null;
		}
		// Order decides ties: a model listed under several log types goes to the ask handle first,
		// then ask-post, category, document and other.
		if (kmsLogAskHandle.isContainsModelName(modelName)) {
			return kmsLogAskHandle;
		} else if (kmsLogAskPostHandle.isContainsModelName(modelName)) {
			return kmsLogAskPostHandle;
		} else if (kmsLogCategoryHandle.isContainsModelName(modelName)) {
			return kmsLogCategoryHandle;
		} else if (kmsLogDocHandle.isContainsModelName(modelName)) {
			return kmsLogDocHandle;
		} else if (kmsLogOtherHandle.isContainsModelName(modelName)) {
			return kmsLogOtherHandle;
		}
		return null;
	}

	public void updateDocNullStatus() throws Exception {
		// Each handle runs its own backfill, in the same order as the lookup above.
		kmsLogAskHandle.updateDocNullStatus();
		kmsLogAskPostHandle.updateDocNullStatus();
		kmsLogCategoryHandle.updateDocNullStatus();
		kmsLogDocHandle.updateDocNullStatus();
		kmsLogOtherHandle.updateDocNullStatus();
	}
}
