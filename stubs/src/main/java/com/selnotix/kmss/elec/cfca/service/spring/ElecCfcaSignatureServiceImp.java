package com.selnotix.kmss.elec.cfca.service.spring;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.elec.core.signature.IReqBody;
import com.selnotix.kmss.elec.core.signature.IRespBody;
import com.selnotix.kmss.elec.core.signature.ISignTask;
import com.selnotix.kmss.elec.core.signature.ISignTaskSigner;
import com.selnotix.kmss.elec.core.signature.ISignatureService;

import java.util.Map;

/**
 * Stand-in for the signature provider "CFCATS" (a CFCA local web-signing server and its client module),
 * which is not here. The documents hand it their signing request on the page it names (signUrl): the
 * stand-in's page, /elec/cfca/elecCfcaSign.jsp, shows that request as the form a signing server would
 * take. It signs nothing: every call that would reach the server refuses.
 */
public class ElecCfcaSignatureServiceImp implements ISignatureService {

	static final String NONE = "no CFCA signing server here (stand-in)";

	@Override
	public JSONObject getSignInfo() {
		JSONObject info = new JSONObject();
		info.put("signUrl", "/elec/cfca/elecCfcaSign.jsp");
		return info;
	}

	@Override
	public String getProviderName() {
		return "CFCATS";
	}

	@Override
	public String getProviderLabel() {
		return "CFCA";
	}

	@Override
	public boolean isProxy() {
		return false;
	}

	@Override
	public boolean canSetPosition() {
		return false;
	}

	@Override
	public boolean canControlReview() {
		return false;
	}

	@Override
	public String getNotifyType() {
		return null;
	}

	@Override
	public String setup(ISignTask signTask, String contactType, boolean enableMobileSigner) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public String view(ISignTask signTask) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public JSONObject sign(ISignTask signTask) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public JSONObject rescind(JSONObject params) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public IRespBody finish(ISignTask signTask) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public IRespBody getCurSigners(IReqBody task) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public String validateSignFile(String tempFile, String type) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public void startRelativeSign(ISignTask signTask, Map<String, ISignTaskSigner> signerMap) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}
}
