/*
 * Certificate management on top of the extended data service. It finds a registered certification
 * service by id, lists the certificates of a main record through ElecCoreCertUtil and validates a
 * stored certificate. validate loads the record by primary key, compares the encrypted form of the
 * given password with the stored value and then checks the end time, throwing a plain Exception at
 * the first check that fails. The six methods that create, change or export certificates throw
 * UnsupportedOperationException.
 */
package com.selnotix.kmss.elec.core.certification.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.elec.core.ElecPlugin;
import com.selnotix.kmss.elec.core.certification.ICertification;
import com.selnotix.kmss.elec.core.certification.ICertificationManagementService;
import com.selnotix.kmss.elec.core.certification.ICertificationModel;
import com.selnotix.kmss.elec.core.certification.ICertificationService;
import com.selnotix.kmss.elec.core.certification.util.ElecCoreCertUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.profile.password.util.PasswordConfusionUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.List;

/**
 * Certificate management over the module's own certificates (ElecCaInfo), registered as the
 * "coreService" of the certification extension point. The provider work (applying, making, the
 * certificate files) belongs to the certification providers; nothing in this build calls it here.
 */
public class ElecCaInfoServiceImp extends ExtendDataServiceImp implements ICertificationManagementService {

	@Override
	public ICertificationService getCertificationService(String id) {
		// Scans in the order ElecPlugin returns the services, and the first service whose id
		// equals the argument wins. Services with a null id are skipped, and a null or unmatched
		// id returns null.
		for (ICertificationService service : ElecPlugin.getCertificationServices()) {
			if (service.getServiceId() != null && service.getServiceId().equals(id)) {
				return service;
			}
		}
		return null;
	}

	@Override
	public List<ICertificationModel> findByMainModel(String modelId, String modelName) throws Exception {
		// Passes the call to ElecCoreCertUtil without further filtering.
		return ElecCoreCertUtil.getCertListByModel(modelId, modelName);
	}

	/**
	 * True for an existing, unexpired certificate whose password matches; otherwise it throws.
	 */
	@Override
	public boolean validate(String fdId, String pwd) throws Exception {
		// An id that StringUtil.isNull accepts skips the lookup and ends in the does-not-exist
		// exception below.
		ICertificationModel cert = StringUtil.isNull(fdId) ? null : (ICertificationModel) findByPrimaryKey(fdId, null, true);
		if (cert == null) {
			throw new Exception("certificate " + fdId + " does not exist");
		}
		// Compares ciphertexts: the candidate is encrypted the same way as the stored value, which
		// is never decrypted here. A null pwd fails before any encryption is tried.
		if (pwd == null || !PasswordConfusionUtil.encrypt(pwd, "AES").equals(cert.getFdCertPassword())) {
			throw new Exception("wrong password of certificate " + fdId);
		}
		// Expiry is checked last, so an expired certificate with a wrong password reports the
		// password error. For example, an end time one second ago throws, and a null end time
		// passes.
		if (cert.getFdEndTime() != null && cert.getFdEndTime().before(new Date())) {
			throw new Exception("certificate " + fdId + " has expired");
		}
		return true;
	}

	@Override
	public String addCertification(ICertification certification, String operatorId, String operatorName) throws Exception {
		// This method and the five below always throw, so none of them can be completed through
		// this service.
		throw new UnsupportedOperationException("applying for certificates is the certification provider's work");
	}

	@Override
	public String updateCertification(ICertification certification) throws Exception {
		throw new UnsupportedOperationException("changing certificates is the certification provider's work");
	}

	@Override
	public void updateApplyFile(ICertification certification) throws Exception {
		throw new UnsupportedOperationException("apply files are the certification provider's work");
	}

	@Override
	public String addCertApplyInvitation(RequestContext requestContext, String operatorId, String operatorName) throws Exception {
		throw new UnsupportedOperationException("apply invitations are the certification provider's work");
	}

	@Override
	public String getCertFileBase64(String fdId) throws Exception {
		throw new UnsupportedOperationException("certificate files are the certification provider's work");
	}

	@Override
	public String getPfxFileBase64(String fdId) throws Exception {
		throw new UnsupportedOperationException("certificate files are the certification provider's work");
	}
}
