/*
 * Channel-side file operations: uploading files that await signature and requesting a pre-sign
 * position URL. Each returns an ICommonResp and may throw.
 */
package com.selnotix.kmss.elec.core.file.service;

import com.selnotix.kmss.elec.core.ICommonResp;
import com.selnotix.kmss.elec.core.file.vo.ElecFilePreSignUrlVO;
import com.selnotix.kmss.elec.core.file.vo.ElecSignFileVO;

import java.util.List;

public interface IElecChannelFileService {

	/**
	 * 上传待签名的文件
	 *
	 * @param signFiles 待签名的文件
	 */
	ICommonResp uploadSignFile(List<ElecSignFileVO> signFiles) throws Exception;

	ICommonResp getPreSignFilePosUrl(ElecFilePreSignUrlVO preSignUrlVO) throws Exception;
}
