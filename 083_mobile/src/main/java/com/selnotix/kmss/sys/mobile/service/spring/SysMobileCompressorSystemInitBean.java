/*
 * Runs the compression of all mobile resources as a system initialization step and reports the
 * outcome as a localized message.
 */
package com.selnotix.kmss.sys.mobile.service.spring;

import com.selnotix.kmss.common.service.IKmssSystemInitBean;
import com.selnotix.kmss.sys.mobile.compressor.CompressService;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;

/**
 * 初始化压缩
 *
 */
public class SysMobileCompressorSystemInitBean implements IKmssSystemInitBean {

	@Override
	public KmssMessages initializeData() {
		try {
			// Blocks until compression finishes.
			CompressService.synchCompressAll();
		} catch (InterruptedException e) {
			// An interruption becomes an error message carrying the exception instead of being
			// thrown.
			return new KmssMessages().addError(new KmssMessage(
					"sys-mobile:mobile.compress.all.failure"), e);
		}
		return new KmssMessages().addMsg(new KmssMessage(
				"sys-mobile:mobile.compress.all.succeed"));
	}

	@Override
	public String initName() {
		// The display name of this initialization step.
		return "移动资源压缩";
	}
}
