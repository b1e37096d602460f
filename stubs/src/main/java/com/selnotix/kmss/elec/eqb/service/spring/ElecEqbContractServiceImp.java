/*
 * Contracts live only in this instance's map, keyed by contract number, so an upload must come
 * first and a repeated number replaces the earlier record. The two queries rebuild their links
 * from that record on each call, reading the base setting afresh.
 */
package com.selnotix.kmss.elec.eqb.service.spring;

import com.selnotix.kmss.elec.device.client.ElecAdditionalInfo;
import com.selnotix.kmss.elec.device.client.ElecChannelContractSignInfo;
import com.selnotix.kmss.elec.device.client.ElecChannelResponseMessage;
import com.selnotix.kmss.elec.device.client.ElecContractInfo;
import com.selnotix.kmss.elec.device.service.IElecChannelContractService;
import com.selnotix.kmss.elec.device.vo.IElecChannelFileVO;
import com.selnotix.kmss.elec.device.vo.IElecChannelUrlVO;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the e-signature channel "eqbSign" (its contract client and the signing host behind it),
 * which is not here. It keeps the contracts it is given in memory: a contract needs a file to sign, each
 * participant gets a signing link under the setting -Delec.eqb.url (default http://127.0.0.1/eqb), and
 * its files are offered under the same base. Nothing is signed and no call leaves this machine.
 */
public class ElecEqbContractServiceImp implements IElecChannelContractService {

	private final Map<String, ElecChannelContractSignInfo> contracts = new ConcurrentHashMap<String, ElecChannelContractSignInfo>();

	static String base() {
		return System.getProperty("elec.eqb.url", "http://127.0.0.1/eqb");
	}

	static String enc(String value) {
		return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
	}

	@Override
	public ElecChannelResponseMessage<ElecContractInfo> uploadContract(ElecChannelContractSignInfo signInfo,
			ElecAdditionalInfo additionalInfo) throws Exception {
		if (signInfo.getContentInfos().isEmpty()) {
			return ElecChannelResponseMessage.fail("1001", "no file to sign");
		}
		contracts.put(signInfo.getBasicInfo().getContractNo(), signInfo);
		return new ElecChannelResponseMessage<ElecContractInfo>("0", "ok", new ElecContractInfo(), false);
	}

	@Override
	public ElecChannelResponseMessage<List<IElecChannelFileVO>> downloadContractFile(String contractNo,
			ElecAdditionalInfo additionalInfo) throws Exception {
		ElecChannelContractSignInfo contract = contracts.get(contractNo);
		if (contract == null) {
			return ElecChannelResponseMessage.fail("1002", "unknown contract " + contractNo);
		}
		List<IElecChannelFileVO> files = new ArrayList<IElecChannelFileVO>();
		for (ElecChannelContractSignInfo.ContentInfo content : contract.getContentInfos()) {
			String url = base() + "/download?contractNo=" + enc(contractNo) + "&file=" + enc(content.getFileName());
			files.add(new IElecChannelFileVO() {
				@Override
				public String getFileName() {
					return content.getFileName();
				}

				@Override
				public String getDownLoadUrl() {
					return url;
				}
			});
		}
		return new ElecChannelResponseMessage<List<IElecChannelFileVO>>("0", "ok", files, false);
	}

	@Override
	public ElecChannelResponseMessage<List<IElecChannelUrlVO>> querySignUrls(String contractNo,
			ElecAdditionalInfo additionalInfo) throws Exception {
		// ConcurrentHashMap.get throws on a null key, so a null number gets the unknown-contract
		// answer instead.
		ElecChannelContractSignInfo contract = contractNo == null ? null : contracts.get(contractNo);
		if (contract == null) {
			return ElecChannelResponseMessage.fail("1002", "unknown contract " + contractNo);
		}
		List<IElecChannelUrlVO> urls = new ArrayList<IElecChannelUrlVO>();
		for (ElecChannelContractSignInfo.ParticipantInfo participant : contract.getParticipantInfos()) {
			String user = participant.getUserId() != null ? participant.getUserId() : participant.getPhone();
			String url = base() + "/sign?contractNo=" + enc(contractNo) + "&user=" + enc(user);
			urls.add(new IElecChannelUrlVO() {
				@Override
				public String getSignUserKey() {
					return user;
				}

				@Override
				public String getSignUrl() {
					return url;
				}
			});
		}
		return new ElecChannelResponseMessage<List<IElecChannelUrlVO>>("0", "ok", urls, false);
	}
}
