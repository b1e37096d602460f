package com.selnotix.kmss.fssc.ledger.service;

import com.selnotix.kmss.fssc.base.imp.context.FsscBaseImportMessage;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerContract;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.web.upload.FormFile;

import java.util.List;
import java.util.Map;

/**
 * 合同条款扩展模板
 */
public interface IFsscLedgerContractClauseService extends IExtendDataService {

	/**
	 * 条款导入
	 * 
	 * @param file
	 * @param fileNameMap
	 * @param fdIsCover true:覆盖更新，false:不覆盖更新
	 * @return
	 * @throws Exception
	 */
	List<FsscBaseImportMessage> saveImport(FormFile file, Map<String,FsscLedgerContract> fileNameMap, boolean fdIsCover) throws Exception;
	
}
