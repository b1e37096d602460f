package com.selnotix.kmss.elec.yqq.service.spring;

import com.selnotix.kmss.elec.device.client.ElecAdditionalInfo;
import com.selnotix.kmss.elec.device.client.ElecChannelContractSignInfo;
import com.selnotix.kmss.elec.device.client.ElecChannelResponseMessage;
import com.selnotix.kmss.elec.device.client.ElecContractInfo;
import com.selnotix.kmss.elec.device.service.IElecChannelContractService;
import com.selnotix.kmss.elec.device.vo.IElecChannelFileVO;
import com.selnotix.kmss.elec.device.vo.IElecChannelUrlVO;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * Stand-in for the e-signature channel "yqq" (its contract client), which is not here. A contract is sent over
 * plain HTTP to the signing host named by the setting -Delec.yqq.url (default http://127.0.0.1/yqq): POST /contracts
 * with the contract's number and name, its participants' phones and its files' ids; the host answers
 * {"code":...,"msg":...}, whose code is handed back ("0" when taken). Downloading files and asking for signing
 * links are refused.
 */
public class ElecYqqContractServiceImp implements IElecChannelContractService {

	static String base() {
		return System.getProperty("elec.yqq.url", "http://127.0.0.1/yqq");
	}

	static String enc(String value) {
		return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
	}

	@Override
	public ElecChannelResponseMessage<ElecContractInfo> uploadContract(ElecChannelContractSignInfo signInfo,
			ElecAdditionalInfo additionalInfo) throws Exception {
		StringBuilder form = new StringBuilder("contractNo=").append(enc(signInfo.getBasicInfo().getContractNo()))
				.append("&contractName=").append(enc(signInfo.getBasicInfo().getContractName()));
		for (ElecChannelContractSignInfo.ParticipantInfo participant : signInfo.getParticipantInfos()) {
			form.append("&phone=").append(enc(participant.getPhone()));
		}
		for (ElecChannelContractSignInfo.ContentInfo content : signInfo.getContentInfos()) {
			form.append("&fileId=").append(enc(content.getFileId()));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(base() + "/contracts").openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		int status = conn.getResponseCode();
		if (status >= 400) {
			return ElecChannelResponseMessage.fail(String.valueOf(status), "the signing host answered " + status);
		}
		JSONObject answer;
		try (InputStream in = conn.getInputStream()) {
			answer = JSONObject.fromObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		return new ElecChannelResponseMessage<ElecContractInfo>(answer.optString("code"), answer.optString("msg"), new ElecContractInfo(),
				!"0".equals(answer.optString("code")));
	}

	@Override
	public ElecChannelResponseMessage<List<IElecChannelFileVO>> downloadContractFile(String contractNo,
			ElecAdditionalInfo additionalInfo) throws Exception {
		return ElecChannelResponseMessage.fail("1003", "downloading from the yqq channel is not here");
	}

	@Override
	public ElecChannelResponseMessage<List<IElecChannelUrlVO>> querySignUrls(String contractNo,
			ElecAdditionalInfo additionalInfo) throws Exception {
		return ElecChannelResponseMessage.fail("1003", "signing links of the yqq channel are not here");
	}
}
