/*
 * Saves map templates through the base service. Before add or update persists, the template is
 * stamped with the current user and time. It is then passed to the util service, which rewrites
 * the image references in its stored content and detaches attachments that the content no longer
 * uses.
 */
package com.selnotix.kmss.kms.kmaps.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsTemplate;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsTemplateService;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class KmsKmapsTemplateServiceImp extends BaseServiceImp 
		implements IKmsKmapsTemplateService {
	
	private KmsKmapsUtilService kmsKmapsUtilService;
	
	@Override
	public String add(IExtendForm form, RequestContext requestContext)
			throws Exception {
		IBaseModel model = this.convertFormToModel(form, null, requestContext);
		// Only add checks for a failed form conversion, by throwing NoRecordException; update
		// casts and uses the model directly.
		if (model == null) {
			throw new NoRecordException();
		}
		KmsKmapsTemplate newModel = (KmsKmapsTemplate) model;
		// The creator and alteror are the same user, and the two timestamps come from separate
		// Date objects.
		newModel.setDocCreator(UserUtil.getUser());
		newModel.setDocCreateTime(new Date());
		newModel.setDocAlteror(UserUtil.getUser());
		newModel.setDocAlterTime(new Date());
		
		// An empty mode sends each image through the clone branch of the util service, and
		// docContent is replaced on the model. That is why this call must come before super.add,
		// or the rewritten content would not be saved.
		kmsKmapsUtilService.delData(newModel, "", null, requestContext);
		
		return super.add(model);
	}
	
	@Override
	public void update(IExtendForm form, RequestContext requestContext)
			throws Exception {
		IBaseModel model = this.convertFormToModel(form, null, requestContext);
		KmsKmapsTemplate newModel = (KmsKmapsTemplate) model;
		newModel.setDocAlteror(UserUtil.getUser());
		newModel.setDocAlterTime(new Date());
		
		// This does the same rewrite and detach as add. It runs before super.update so that the
		// re-encoded docContent is what gets stored.
		kmsKmapsUtilService.delData(newModel, "", null, requestContext);

		super.update(model);
	}

	public KmsKmapsUtilService getKmsKmapsUtilService() {
		return kmsKmapsUtilService;
	}

	public void setKmsKmapsUtilService(
			KmsKmapsUtilService kmsKmapsUtilService) {
		this.kmsKmapsUtilService = kmsKmapsUtilService;
	}
}
