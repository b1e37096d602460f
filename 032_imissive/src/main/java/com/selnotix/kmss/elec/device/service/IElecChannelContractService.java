/*
 * Declares the contract operations each signing channel provides. Uploading a contract starts the
 * signing. Later calls use the contract number to fetch the signed files and each signer's signing
 * link. Every call also takes an ElecAdditionalInfo, wraps its result in
 * ElecChannelResponseMessage, and may throw any Exception.
 */
package com.selnotix.kmss.elec.device.service;

import com.selnotix.kmss.elec.device.client.ElecAdditionalInfo;
import com.selnotix.kmss.elec.device.client.ElecChannelContractSignInfo;
import com.selnotix.kmss.elec.device.client.ElecChannelResponseMessage;
import com.selnotix.kmss.elec.device.client.ElecContractInfo;
import com.selnotix.kmss.elec.device.vo.IElecChannelFileVO;
import com.selnotix.kmss.elec.device.vo.IElecChannelUrlVO;

import java.util.List;

/**
 * 签署渠道的合同服务：上传合同发起签署、下载签署后的文件、查询签署链接（按合同编号）。
 */
public interface IElecChannelContractService {

	ElecChannelResponseMessage<ElecContractInfo> uploadContract(
			ElecChannelContractSignInfo signInfo,
			ElecAdditionalInfo additionalInfo) throws Exception;

	ElecChannelResponseMessage<List<IElecChannelFileVO>> downloadContractFile(
			String contractNo, ElecAdditionalInfo additionalInfo)
			throws Exception;

	ElecChannelResponseMessage<List<IElecChannelUrlVO>> querySignUrls(
			String contractNo, ElecAdditionalInfo additionalInfo)
			throws Exception;
}
