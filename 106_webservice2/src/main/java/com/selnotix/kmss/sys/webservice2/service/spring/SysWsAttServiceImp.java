/*
 * Checks, stores and deletes the attachments that come with web service calls, always through the
 * injected attachment service. validateAttSize requires each form to have a key, a file name and
 * content, and keeps the content within the size set in the system configuration. save reads each
 * form's upload into bytes and adds it under the given record id and model name. deleteByIds loads
 * each attachment by id and removes the ones it finds. The validation and save methods both read
 * the upload through read.
 */
package com.selnotix.kmss.sys.webservice2.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.webservice2.forms.AttachmentForm;
import com.selnotix.kmss.sys.webservice2.interfaces.ISysWsAttService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Stores web service attachments through sysAttMainService (the service's dao works on
 * SysAttMain).
 */
public class SysWsAttServiceImp extends BaseServiceImp implements ISysWsAttService {

	/**
	 * Set only through setSysAttMainService; nothing here looks it up if it was never injected.
	 */
	private ISysAttMainCoreInnerService sysAttMainService;

	public void setSysAttMainService(ISysAttMainCoreInnerService sysAttMainService) {
		this.sysAttMainService = sysAttMainService;
	}

	/**
	 * Reads the whole upload into memory and closes the stream even when reading fails; a form
	 * with no file gives null.
	 */
	private static byte[] read(AttachmentForm form) throws Exception {
		if (form.getFdAttachment() == null) {
			return null;
		}
		InputStream in = form.getFdAttachment().getInputStream();
		try {
			return IOUtils.toByteArray(in);
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	@Override
	public void validateAttSize(List<AttachmentForm> attForms) throws Exception {
		if (attForms == null) {
			return;
		}
		String max = ResourceUtil.getKmssConfigString("sys.att.smallMaxSize");
		// The setting is in megabytes and may be fractional, e.g. "2" gives 2 * 1024 * 1024 =
		// 2097152 bytes and "0.5" gives 524288. An unset value gives -1, which turns the size
		// check off; a non-numeric value makes parseDouble throw.
		long maxBytes = StringUtil.isNull(max) ? -1 : (long) (Double.parseDouble(max) * 1024 * 1024);
		for (AttachmentForm form : attForms) {
			// The required-field check runs for every form, even when no size limit is set.
			if (StringUtil.isNull(form.getFdKey()) || StringUtil.isNull(form.getFdFileName())
					|| form.getFdAttachment() == null) {
				throw new IllegalArgumentException("attachment without key, name or content");
			}
			// A limit of zero or less skips reading the file at all.
			if (maxBytes > 0) {
				byte[] data = read(form);
				// The comparison is strict, so a file of exactly maxBytes passes.
				if (data != null && data.length > maxBytes) {
					throw new IllegalArgumentException(form.getFdFileName() + " is larger than " + max + "MB");
				}
			}
		}
	}

	@Override
	public void save(List<AttachmentForm> attForms, String modelId, String modelName) throws Exception {
		if (attForms == null) {
			return;
		}
		for (AttachmentForm form : attForms) {
			// Forms without a file are skipped silently; the key and name checks of
			// validateAttSize are not repeated here.
			byte[] data = read(form);
			if (data != null) {
				sysAttMainService.addAttachment(modelId, modelName, form.getFdKey(), data, form.getFdFileName(),
						"byte");
			}
		}
	}

	@Override
	public void deleteByIds(String[] ids) throws Exception {
		for (String id : ids) {
			// Ids with no matching attachment are skipped instead of failing the call.
			IBaseModel att = sysAttMainService.findByPrimaryKey(id, null, true);
			if (att != null) {
				sysAttMainService.delete(att);
			}
		}
	}
}
