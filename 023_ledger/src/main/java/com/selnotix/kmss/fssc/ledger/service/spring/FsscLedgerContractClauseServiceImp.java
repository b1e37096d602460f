/*
 * Imports contract payment clauses from the second sheet of an uploaded Excel workbook. saveImport
 * opens the workbook, getDataList turns each data row into a clause (or a null placeholder for a
 * blank row) and collects date-format errors, and validateImport then checks each clause for
 * required fields. Clauses are saved only when neither step raised a message, so one bad row
 * blocks the whole import and the messages are returned instead.
 */
package com.selnotix.kmss.fssc.ledger.service.spring;

import com.selnotix.kmss.fssc.base.imp.context.FsscBaseImportMessage;
import com.selnotix.kmss.fssc.common.util.ExcelUtil;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerContract;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerContractClause;
import com.selnotix.kmss.fssc.ledger.service.IFsscLedgerContractClauseService;
import com.selnotix.kmss.fssc.ledger.util.FsscLedgerUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.upload.FormFile;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class FsscLedgerContractClauseServiceImp extends ExtendDataServiceImp
		implements IFsscLedgerContractClauseService {

	@Override
	public List<FsscBaseImportMessage> saveImport(FormFile file,  Map<String, FsscLedgerContract> dataCache, boolean validateFlag)
			throws Exception {
		List<FsscBaseImportMessage> messages = new ArrayList<FsscBaseImportMessage>();
		// The stream is closed in finally once the workbook has been built, whether or not parsing
		// succeeds.
		InputStream in = file.getInputStream();
		Workbook wb;
		try {
			wb = WorkbookFactory.create(in);
		} finally {
			in.close();
		}
		// Index 1 is the second sheet; a last row index of 0 means the sheet holds at most a
		// header row, so nothing is imported.
		Sheet sheet = wb.getSheetAt(1);
		int row = sheet.getLastRowNum();
		if (row > 0) {
			List<FsscLedgerContractClause> dataList = getDataList(sheet,  dataCache,messages, validateFlag);
			// Starts at 2 because list element 0 comes from sheet row index 1, which is row 2 as
			// the user sees it. Blank rows keep their null slot so the count stays aligned, e.g.
			// the fourth element reports row 5.
			int rowNum = 2;
			for (FsscLedgerContractClause fsscLedgerContractClause : dataList) {
				if (fsscLedgerContractClause == null) {
					rowNum++;
					continue;
				}
				FsscBaseImportMessage message = validateImport(
						fsscLedgerContractClause, dataList);
				if (message != null) {
					message.addFailMsg(
							ResourceUtil.getString(
									"message.import.fail.ledgerContractClause",
									"fssc-ledger").replace("%rowNum%",
									rowNum + ""));
					messages.add(message);
				}
				rowNum++;
			}
			// The list also holds date errors added by getDataList, so any failure in parsing or
			// validation skips every add.
			if (messages.isEmpty()) {
				for (FsscLedgerContractClause fsscLedgerContractClause : dataList) {
					if(fsscLedgerContractClause !=null){
						this.add(fsscLedgerContractClause);
					}
				}
			} else {
				return messages;
			}
		}

		return messages;
	}

	private List<FsscLedgerContractClause> getDataList(Sheet sheet,
			Map<String,FsscLedgerContract> dataCache,
                                                       List<FsscBaseImportMessage> messages,
                                                       boolean validateFlag)
			throws Exception {
		List<FsscLedgerContractClause> dataList = new ArrayList<FsscLedgerContractClause>();
		FsscBaseImportMessage message = new FsscBaseImportMessage();
		boolean errorFlag = false;
		int n = sheet.getLastRowNum();
		// Starts at index 1, so row 0 is treated as a header and skipped.
		for (int i = 1; i <= n; i++) {
			Row row = sheet.getRow(i);
			boolean isBlankRow = ExcelUtil.isBlankRow(row);
			if (isBlankRow) {
				dataList.add(null);
			} else {
				FsscLedgerContractClause fsscLedgerContractClause = new FsscLedgerContractClause();
				Cell cell0 = row.getCell(0);
				String fdContractCode = ExcelUtil.getCellValue(cell0);
				// The contract is linked only when validateFlag is set and the code is a key in
				// dataCache; otherwise docMain stays null and validateImport reports the contract
				// as missing.
				if(StringUtil.isNotNull(fdContractCode) && validateFlag && dataCache.containsKey(fdContractCode)){
					fsscLedgerContractClause.setDocMain(dataCache.get(fdContractCode));
				}
				Cell cell1 = row.getCell(1);
				String fdPaymentPeriod = ExcelUtil.getCellValue(cell1);
				if(StringUtil.isNotNull(fdPaymentPeriod)){
					fsscLedgerContractClause.setFdPaymentPeriod(fdPaymentPeriod);
				}
				Cell cell2 = row.getCell(2);
				String fdClause = ExcelUtil.getCellValue(cell2);
				if(StringUtil.isNotNull(fdClause)){
					fsscLedgerContractClause.setFdClause(fdClause);
				}
				Cell cell3 = row.getCell(3);
				String fdPaymentDate = ExcelUtil.getCellValue(cell3);
				if(StringUtil.isNotNull(fdPaymentDate)){
					// A date that fails to parse has its error written into the shared message and
					// marks the row as failed.
					Date date = FsscLedgerUtil.validateDate(fdPaymentDate,
							"fdPaymentDate", "import", message);
					if (date != null) {
						fsscLedgerContractClause.setFdPaymentDate(date);
					} else {
						errorFlag = true;
					}
				}
				Cell cell4 = row.getCell(4);
				String fdPaymentRatio = ExcelUtil.getCellValue(cell4);
				if(StringUtil.isNotNull(fdPaymentRatio)){
					// Ratio and amount text that fails the numeric check is dropped without a
					// message; a missing amount is reported later by validateImport, a missing
					// ratio is not.
					boolean moneyFlag = FsscLedgerUtil.validateDoubleType(fdPaymentRatio);
					if(moneyFlag){
						fsscLedgerContractClause.setFdPaymentRatio(Double.parseDouble(fdPaymentRatio));
					}
				}
				Cell cell5 = row.getCell(5);
				String fdPaymentAmount = ExcelUtil.getCellValue(cell5);
				// The literal text "0" counts as no amount, leaving it null so validateImport
				// rejects the row.
				if(StringUtil.isNotNull(fdPaymentAmount) && !fdPaymentAmount.equals("0")){
					boolean moneyFlag = FsscLedgerUtil.validateDoubleType(fdPaymentAmount);
					if(moneyFlag){
						fsscLedgerContractClause.setFdPaymentAmount(Double.parseDouble(fdPaymentAmount));
					}
				}
				Cell cell6 = row.getCell(6);
				String fdLeftMoney = ExcelUtil.getCellValue(cell6);
				if(StringUtil.isNotNull(fdLeftMoney)){
					boolean moneyFlag1 = FsscLedgerUtil.validateDoubleType(fdLeftMoney);
					boolean moneyFlag2 = FsscLedgerUtil.validateDoubleType(fdPaymentAmount);
					if(moneyFlag1){
						fsscLedgerContractClause.setFdLeftMoney(Double.parseDouble(fdLeftMoney));
					}
					// Initial paid money is amount minus remaining, computed exactly in BigDecimal
					// from the cell text, e.g. amount 1000 and remaining 300 give 700.
					if(moneyFlag1 && moneyFlag2){
						BigDecimal b1 = new BigDecimal(fdPaymentAmount);
						BigDecimal b2 = new BigDecimal(fdLeftMoney);
						Double fdPaymentMoney =b1.subtract(b2).doubleValue();
						fsscLedgerContractClause.setFdInitPayedMoney(fdPaymentMoney);
					}
				}

				Cell cell7 = row.getCell(7);
				String fdPaymentMethod = ExcelUtil.getCellValue(cell7);
				if(StringUtil.isNotNull(fdPaymentMethod)){
					fsscLedgerContractClause.setFdPaymentMethod(fdPaymentMethod);
				}
				// A row with a date error hands over the filled message and starts a fresh one, so
				// each failed row gets its own entry.
				if(errorFlag){
					messages.add(message);
					message = new FsscBaseImportMessage();
					errorFlag = false;
				}
				dataList.add(fsscLedgerContractClause);
			}
		}
		return dataList;
	}

	/**
	 * Gathers every missing or inconsistent field of one clause into a single message and returns
	 * null when the clause passes. The contract, payment date, amount, remaining money and payment
	 * method are required.
	 */
	private FsscBaseImportMessage validateImport(
			FsscLedgerContractClause fsscLedgerContractClause,
			List<FsscLedgerContractClause> dataList) throws Exception {
		FsscBaseImportMessage message = new FsscBaseImportMessage();
		boolean error = false;
		FsscLedgerContract fdContract = fsscLedgerContractClause.getDocMain();
		if(fdContract == null){
			message.addMoreMsg(ResourceUtil.getString("message.import.error.fdContract",
					"fssc-ledger"));
			error = true;
		}

		if(fsscLedgerContractClause.getFdPaymentDate() == null){
			message.addMoreMsg(ResourceUtil.getString("message.import.error.fdPaymentDate.format",
					"fssc-ledger"));
			error = true;
		}
		if(fsscLedgerContractClause.getFdPaymentAmount() == null){
			message.addMoreMsg(ResourceUtil.getString("message.import.error.fdPaymentAmount",
					"fssc-ledger"));
			error = true;
		}
		if(fsscLedgerContractClause.getFdLeftMoney() == null){
			message.addMoreMsg(ResourceUtil.getString("message.import.error.fdLeftMoney",
					"fssc-ledger"));
			error = true;
		}
		// Remaining money may not exceed the payment amount, e.g. amount 500 with remaining 600
		// gives -100 and fails.
		if(fsscLedgerContractClause.getFdPaymentAmount()!=null && fsscLedgerContractClause.getFdLeftMoney() !=null &&
				FsscLedgerUtil.doubleSub(fsscLedgerContractClause.getFdPaymentAmount(),fsscLedgerContractClause.getFdLeftMoney())<0){
			message.addMoreMsg(ResourceUtil.getString("message.import.error.fdPaymentAmount.fdLeftMoney",
					"fssc-ledger"));
			error = true;
		}

		if(StringUtil.isNull(fsscLedgerContractClause.getFdPaymentMethod())){
			message.addMoreMsg(ResourceUtil.getString("message.import.error.fdPaymentMethod",
					"fssc-ledger"));
			error = true;
		}

		if (error) {
			return message;
		} else {
			return null;
		}
	}
}
