/*
 * Manages ledger contracts. It builds a default new contract from the current user, looks up
 * contracts, currencies, people and org elements by code, and moves contract data to and from
 * Excel. Import reads the first sheet row by row into unsaved contracts and checks every row. Only
 * when no row fails does it pass the file and a code-keyed map of the contracts to the clause
 * service, add the contracts, and call the clause service a second time. The template and the
 * export use the same two-sheet layout, contracts first and clauses second.
 * getDataList(RequestContext) totals contract amounts per department for the last five calendar
 * years as chart data.
 */
package com.selnotix.kmss.fssc.ledger.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.fssc.base.imp.FsscBaseImportUtil;
import com.selnotix.kmss.fssc.base.imp.context.FsscBaseImportMessage;
import com.selnotix.kmss.fssc.base.model.FsscBaseCurrency;
import com.selnotix.kmss.fssc.base.model.FsscBaseSupplier;
import com.selnotix.kmss.fssc.base.service.IFsscBaseCurrencyService;
import com.selnotix.kmss.fssc.base.service.IFsscBaseSupplierService;
import com.selnotix.kmss.fssc.common.util.ExcelUtil;
import com.selnotix.kmss.fssc.common.util.FsscNumberUtil;
import com.selnotix.kmss.fssc.ledger.forms.FsscLedgerContractForm;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerContract;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerContractClause;
import com.selnotix.kmss.fssc.ledger.service.IFsscLedgerContractClauseService;
import com.selnotix.kmss.fssc.ledger.service.IFsscLedgerContractService;
import com.selnotix.kmss.fssc.ledger.util.FsscLedgerUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.util.NumberUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.upload.FormFile;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.hibernate.Query;

/**
 * The service role and the IXMLDataBean role share this class; getDataList(RequestContext) at the
 * end answers the IXMLDataBean side. Collaborating services arrive through the setters below,
 * except the notify service, which is fetched lazily on first use.
 */
public class FsscLedgerContractServiceImp extends ExtendDataServiceImp implements IFsscLedgerContractService, IXMLDataBean {
    /**
     * Used only during import, to turn the supplier code in column 5 into a supplier record.
     */
    private IFsscBaseSupplierService fsscBaseSupplierService;

    public IFsscBaseSupplierService getFsscBaseSupplierService() {
        return fsscBaseSupplierService;
    }

    public void setFsscBaseSupplierService(IFsscBaseSupplierService fsscBaseSupplierService) {
        this.fsscBaseSupplierService = fsscBaseSupplierService;
    }

    /**
     * Backs findCurrencyBySign, which import calls for the currency column.
     */
    private IFsscBaseCurrencyService fsscBaseCurrencyService;

    public IFsscBaseCurrencyService getFsscBaseCurrencyService() {
        return fsscBaseCurrencyService;
    }

    public void setFsscBaseCurrencyService(IFsscBaseCurrencyService fsscBaseCurrencyService) {
        this.fsscBaseCurrencyService = fsscBaseCurrencyService;
    }

    /**
     * saveImport hands this service the whole uploaded file, so clause rows are read there and not
     * in this class.
     */
    private IFsscLedgerContractClauseService fsscLedgerContractClauseService;

    public IFsscLedgerContractClauseService getFsscLedgerContractClauseService() {
        return fsscLedgerContractClauseService;
    }

    public void setFsscLedgerContractClauseService(IFsscLedgerContractClauseService fsscLedgerContractClauseService) {
        this.fsscLedgerContractClauseService = fsscLedgerContractClauseService;
    }
    /**
     * Read only by getPersonByCode; it has a setter but no getter, so it is referenced directly.
     */
    private ISysOrgPersonService sysOrgPersonService;

    public void setSysOrgPersonService(
            ISysOrgPersonService sysOrgPersonService) {
        this.sysOrgPersonService = sysOrgPersonService;
    }

    /**
     * Resolves the department numbers in the contract-department and execute-department columns.
     */
    private ISysOrgElementService sysOrgElementService;

    public ISysOrgElementService getSysOrgElementService() {
        return sysOrgElementService;
    }

    public void setSysOrgElementService(
            ISysOrgElementService sysOrgElementService) {
        this.sysOrgElementService = sysOrgElementService;
    }

    /**
     * Leaves the whole form-to-model conversion to ExtendDataServiceImp and returns the model that
     * the parent produced.
     */
    @Override
    public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model,
            ConvertorContext context) throws Exception {
        model = super.convertBizFormToModel(form, model, context);
        if (model instanceof FsscLedgerContract) {
            FsscLedgerContract fsscLedgerContract = (FsscLedgerContract) model;
        }
        return model;
    }

    /**
     * A new contract starts with the current user as agent and with that user's parent element as
     * both contract and execute department. Status is "1", ledger type is "2", and paid and paying
     * amounts are zero.
     */
    public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
        FsscLedgerContract fsscLedgerContract = new FsscLedgerContract();
        fsscLedgerContract.setFdAgent(UserUtil.getUser());
        fsscLedgerContract.setFdContractDept(UserUtil.getUser().getFdParent());
        fsscLedgerContract.setFdExecuteDept(UserUtil.getUser().getFdParent());
        fsscLedgerContract.setFdContractStatus(String.valueOf("1"));
        fsscLedgerContract.setFdLedgerType(String.valueOf("2"));
        fsscLedgerContract.setFdPayedAmount(Double.valueOf("0.00"));
        fsscLedgerContract.setFdPayingAmount(Double.valueOf("0.00"));
        // Runs after every default above has been set, so any value it writes from the request
        // replaces the matching default.
        FsscLedgerUtil.initModelFromRequest(fsscLedgerContract, requestContext);
        return fsscLedgerContract;
    }

    public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model, RequestContext requestContext) throws Exception {
        FsscLedgerContract fsscLedgerContract = (FsscLedgerContract) model;
    }

    /**
     * fdSupplier must not be null because its id is read before the query runs; the query matches
     * contracts of every status and type.
     */
    @Override
    public List<FsscLedgerContract> findByFdSupplier(FsscBaseSupplier fdSupplier) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("fsscLedgerContract.fdSupplier.fdId=:fdId");
        hqlInfo.setParameter("fdId", fdSupplier.getFdId());
        return findList(hqlInfo);
    }

    /**
     * fdCurrency must not be null because its id is read before the query runs; the query applies
     * no status filter.
     */
    @Override
    public List<FsscLedgerContract> findByFdCurrency(FsscBaseCurrency fdCurrency) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("fsscLedgerContract.fdCurrency.fdId=:fdId");
        hqlInfo.setParameter("fdId", fdCurrency.getFdId());
        return findList(hqlInfo);
    }
    private ISysNotifyMainCoreService sysNotifyMainCoreService;
    /**
     * Looked up from the bean container on the first call and cached in the field, so later calls
     * reuse the same instance.
     */
    public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
        if (sysNotifyMainCoreService == null) {
            sysNotifyMainCoreService = (ISysNotifyMainCoreService)SpringBeanUtil.getBean("sysNotifyMainCoreService");
        }
        return sysNotifyMainCoreService;
    }

    /**
     * 下载模板
     * @param response
     * @throws Exception
     */
    @Override
    public void downloadTemp(HttpServletResponse response) throws Exception {
        // The localized table name is encoded as GBK bytes and reread as ISO-8859-1, so the raw
        // GBK bytes go out unchanged in the Content-Disposition header.
        String filename = ResourceUtil.getString("table.fsscLedgerContract", "fssc-ledger");
        filename = new String(filename.getBytes("GBK"), "ISO-8859-1") + ".xls";
        OutputStream fOut = null;
        fOut = response.getOutputStream();// 得到输出流
        // The output stream is fetched before the reset. The reset clears any status and headers
        // set earlier, so only the type and disposition below are sent.
        response.reset();// 重置 response
        response.setContentType("application/vnd.ms-excel; charset=UTF-8");// 文件类型;
        response.addHeader("Content-Disposition", "attachment;filename=" + filename);// 文件名
        // HSSFWorkbook writes the binary .xls format, which matches the extension added to the
        // file name.
        Workbook workBook = new HSSFWorkbook();
        Sheet sheet;
        Row row;
        Cell cell;
        String sheetName = ResourceUtil.getString("table.fsscLedgerContract", "fssc-ledger");
        sheet = workBook.createSheet(sheetName);
        // Column titles come from one resource string split on semicolons, so the number of header
        // columns follows that string.
        String[] mainTitle = ResourceUtil.getString("fsscLedgerContract.main.import.title", "fssc-ledger").split(";");
        // 设置列宽
        for (int i = 0; i <= mainTitle.length; i++) {
            sheet.setColumnWidth((short) i, 4000);
        }
        CellStyle style = FsscBaseImportUtil.getTitleStyle(workBook);
        // 创建第一行
        row = sheet.createRow(0);
        // 创建单元格
        // 单元格为一个数字（即行号）
        cell = row.createCell(0);
        cell.setCellValue(ResourceUtil.getString("page.serial"));
        cell.setCellStyle(style);
        // Titles are shifted one column right of the serial column. getDataList(Sheet) reads
        // contract fields from cells 1 to 22, so title k in the resource labels the cell that
        // import reads as column k+1.
        for (int i = 0; i < mainTitle.length; i++) {
            // 创建单元格
            cell = row.createCell(i + 1);
            // 创建单元格为当前相对应的字符串
            cell.setCellValue(mainTitle[i]);
            cell.setCellStyle(style);
        }
        // The second sheet holds clause headers from column 0 with no serial column. The clause
        // service reads this layout from the same file during import.
        sheetName = ResourceUtil.getString("table.fsscLedgerContractClause", "fssc-ledger");
        sheet = workBook.createSheet(sheetName);
        row = sheet.createRow(0);
        String[] accountTitle = ResourceUtil.getString("fsscLedgerContractClause.import.title", "fssc-ledger").split(";");
        for (int i = 0; i <= accountTitle.length; i++) {
            sheet.setColumnWidth((short) i, 4000);
        }
        cell.setCellStyle(style);
        for (int i = 0; i < accountTitle.length; i++) {
            cell = row.createCell(i);
            cell.setCellValue(accountTitle[i]);
            cell.setCellStyle(style);
        }
        // The workbook is written straight to the response, and the stream is flushed and closed
        // here.
        workBook.write(fOut);
        fOut.flush();
        fOut.close();
    }

    @Override
    public List<FsscBaseImportMessage> saveImport(FsscLedgerContractForm importForm) throws Exception {
        List<FsscBaseImportMessage> messages = new ArrayList<FsscBaseImportMessage>();
        FormFile file = importForm.getFdFile();
        if (file.getFileSize() != 0L) {
            InputStream inputStream = file.getInputStream();
            Workbook wb;
            // The upload stream is closed even when WorkbookFactory cannot parse the file. The
            // parse exception still propagates to the caller.
            try {
                wb = WorkbookFactory.create(inputStream);
            } finally {
                inputStream.close();
            }
            // Contracts come only from the first sheet. The clause rows stay in the file that the
            // clause service reads later.
            Sheet sheet = wb.getSheetAt(0);
            List<FsscLedgerContract> dataList = getDataList(sheet, messages);
            // Entry 0 of dataList is sheet row index 1, which Excel shows as row 2. Blank rows
            // also advance the counter, so the numbers stay aligned. For example, the fourth entry
            // is reported as row 5.
            int rowNum = 2;
            Map<String, FsscLedgerContract> dataCache = new HashMap<String, FsscLedgerContract>();
            for (FsscLedgerContract fsscLedgerContract : dataList) {
                if(fsscLedgerContract == null){
                    rowNum++;
                    continue;
                }
                // Each contract is checked against the whole list so that codes repeated inside
                // the file are caught as well as codes already stored.
                FsscBaseImportMessage message = validateImport(fsscLedgerContract, dataList);
                if (message != null) {
                    // The row number replaces the %rowNum% placeholder in the localized text, and
                    // the result is appended to that row's own message.
                    message.addFailMsg(ResourceUtil.getString("message.import.fail.ledgerContract", "fssc-ledger").replace("%rowNum%", rowNum + ""));
                    messages.add(message);
                }
                rowNum++;
            }
            List<FsscBaseImportMessage> messageList = new ArrayList<FsscBaseImportMessage>();
            // messages also holds any date errors queued by getDataList(Sheet). A bad date in any
            // row therefore skips the clause checks as well as saving.
            if (messages.isEmpty()) {
                for (FsscLedgerContract fsscLedgerContract : dataList) {
                    if (fsscLedgerContract != null) {
                        // Contracts are keyed by contract code. Validation has already rejected
                        // duplicate codes, so no entry overwrites another here.
                        dataCache.put(fsscLedgerContract.getFdContractCode(),fsscLedgerContract);
                    }
                }
                // First clause call, with the flag set to true, made before any contract is added.
                // Only the messages from this call are collected.
                messageList = getFsscLedgerContractClauseService().saveImport(file, dataCache, true);
            }
            for (FsscBaseImportMessage message : messageList) {
                messages.add(message);
            }
            // Saving happens only when contract checks, date parsing and the first clause call all
            // produced no message. The contracts are added before the second clause call, which
            // receives the same file and map with the flag set to false.
            if (messages.isEmpty()) {
                for (FsscLedgerContract fsscLedgerContract : dataList) {
                    if(fsscLedgerContract != null){
                        this.add(fsscLedgerContract);
                    }
                }
                getFsscLedgerContractClauseService().saveImport(file, dataCache, false);
                return messages;
            } else {
                return messages;
            }
        } else {
            FsscBaseImportMessage message = new FsscBaseImportMessage();
            message.addFailMsg(ResourceUtil.getString("message.import.error.empty", "fssc-ledger"));
            messages.add(message);
            return messages;
        }
    }

    /**
     * Returns one entry per sheet row from index 1 to the last row. Blank rows become null, and
     * every other row becomes a new unsaved contract filled from cells 1 to 22. Codes are resolved
     * into supplier, currency, person and department records. Date parse failures go into one
     * shared message that is added to messages at most once.
     */
    private List<FsscLedgerContract> getDataList(Sheet sheet, List<FsscBaseImportMessage> messages) throws Exception {
        List<FsscLedgerContract> dataList = new ArrayList<FsscLedgerContract>();
        // A single message object is shared by all rows, so date errors from every row end up in
        // the same message.
        FsscBaseImportMessage message = new FsscBaseImportMessage();
        //判断金额是否是数字型
        boolean moneyFlag = false;
        // Never reset between rows. Once any date fails it stays true, and the contains check
        // below keeps the shared message from being added twice.
        boolean errorFlag = false;

        int n = sheet.getLastRowNum();
        // Index 0 is the header row. getLastRowNum is zero-based and inclusive, which is why the
        // loop uses <=.
        for (int i = 1; i <= n; i++) {
            Row row = sheet.getRow(i);
            boolean isBlankRow = ExcelUtil.isBlankRow(row);
            if (isBlankRow) {
                // A null placeholder, not a skip, keeps list positions matched to sheet rows for
                // the row numbers in saveImport.
                dataList.add(null);
                continue;
            }
            FsscLedgerContract fsscLedgerContract = new FsscLedgerContract();
            //台账合同编号
            Cell cell1 = row.getCell(1);
            String fdContractCode = ExcelUtil.getCellValue(cell1);
            if (StringUtil.isNotNull(fdContractCode)) {
                fsscLedgerContract.setFdContractCode(fdContractCode);
            }

            //合同名称
            Cell cell2 = row.getCell(2);
            String fdContractName = ExcelUtil.getCellValue(cell2);
            if (StringUtil.isNotNull(fdContractName)) {
                fsscLedgerContract.setFdContractName(fdContractName);
            }

            //ERP合同编码
            Cell cell3 = row.getCell(3);
            String fdErpNo = ExcelUtil.getCellValue(cell3);
            if (StringUtil.isNotNull(fdErpNo)) {
                fsscLedgerContract.setFdErpNo(fdErpNo);
            }

            //上级合同编码
            Cell cell4 = row.getCell(4);
            String fdParentContractNo = ExcelUtil.getCellValue(cell4);
            if (StringUtil.isNotNull(fdParentContractNo)) {
                fsscLedgerContract.setFdParentContractNo(fdParentContractNo);
            }

            //供应商
            Cell cell5 = row.getCell(5);
            String supplierCode = ExcelUtil.getCellValue(cell5);
            if (StringUtil.isNotNull(supplierCode)) {
                // An unknown supplier code leaves fdSupplier null, and validateImport then reports
                // the supplier as missing.
                FsscBaseSupplier fsscBaseSupplier = getFsscBaseSupplierService().findSupplierByCode(supplierCode, null);
                if (fsscBaseSupplier != null) {
                    fsscLedgerContract.setFdSupplier(fsscBaseSupplier);
                }
            }

            //签订日期
            Cell cell6 = row.getCell(6);
            String fdSignDate = ExcelUtil.getCellValue(cell6);
            if (StringUtil.isNotNull(fdSignDate)) {
                // validateDate returns null when the text does not parse and may record the reason
                // in the shared message. The flag makes sure that message is queued.
                Date date = FsscLedgerUtil.validateDate(fdSignDate, "fdSignDate", "import", message);
                if (date != null) {
                    fsscLedgerContract.setFdSignDate(date);
                } else {
                    errorFlag = true;
                }
            }

            //生效日期
            Cell cell7 = row.getCell(7);
            String fdEffectDate = ExcelUtil.getCellValue(cell7);
            if (StringUtil.isNotNull(fdEffectDate)) {
                Date date = FsscLedgerUtil.validateDate(fdEffectDate, "fdEffectDate", "import", message);
                if (date != null) {
                    fsscLedgerContract.setFdEffectDate(date);
                } else {
                    errorFlag = true;
                }
            }

            //合同类型
            Cell cell8 = row.getCell(8);
            String fdContractType = ExcelUtil.getCellValue(cell8);
            if (StringUtil.isNotNull(fdContractType)) {
                fsscLedgerContract.setFdContractType(fdContractType);

            }

            //合同状态
            Cell cell9 = row.getCell(9);
            String fdContractStatus = ExcelUtil.getCellValue(cell9);
            if (StringUtil.isNotNull(fdContractStatus)) {
                fsscLedgerContract.setFdContractStatus(fdContractStatus);
            }

            //币种
            Cell cell10 = row.getCell(10);
            String fdCurrency = ExcelUtil.getCellValue(cell10);
            if (StringUtil.isNotNull(fdCurrency)) {
                // Set even when no currency has this symbol, in which case it is null and
                // validateImport reports a missing currency.
                FsscBaseCurrency fsscBaseCurrency = findCurrencyBySign(fdCurrency);
                fsscLedgerContract.setFdCurrency(fsscBaseCurrency);
            }

            //经办人
            Cell cell11 = row.getCell(11);
            String fdAgentCode = ExcelUtil.getCellValue(cell11);
            if (StringUtil.isNotNull(fdAgentCode)) {
                // Only available persons match, so the code of a disabled person leaves fdAgent
                // null and fails validation.
                SysOrgPerson fdPerson = getPersonByCode(fdAgentCode);
                fsscLedgerContract.setFdAgent(fdPerson);
            }

            //合同归属部门
            Cell cell12 = row.getCell(12);
            String contractDeptCode = ExcelUtil.getCellValue(cell12);
            if (StringUtil.isNotNull(contractDeptCode)) {
                // Unlike the person lookup, no availability filter is applied; the first element
                // with the number is used.
                SysOrgElement fdContractDept = getElementByFdNo(contractDeptCode);
                fsscLedgerContract.setFdContractDept(fdContractDept);
            }

            //执行部门
            Cell cell13 = row.getCell(13);
            String executeDeptCode = ExcelUtil.getCellValue(cell13);
            if (StringUtil.isNotNull(executeDeptCode)) {
                SysOrgElement fdExecuteDept = getElementByFdNo(executeDeptCode);
                fsscLedgerContract.setFdExecuteDept(fdExecuteDept);
            }

            //合同金额
            Cell cell14 = row.getCell(14);
            String fdContractAmount = ExcelUtil.getCellValue(cell14);
            // A blank cell or the literal "0" leaves the amount null, while "0.00" passes and is
            // stored as 0.0. Text that validateDoubleType rejects is dropped without a message.
            // The same rule applies to the other five amount columns.
            if (StringUtil.isNotNull(fdContractAmount) && !fdContractAmount.equals("0")) {
                //验证金额是否是数字型
                moneyFlag = FsscLedgerUtil.validateDoubleType(fdContractAmount);
                if (moneyFlag == true) {
                    fsscLedgerContract.setFdContractAmount(Double.parseDouble(fdContractAmount));
                }
            }

            //履约保证金
            Cell cell15 = row.getCell(15);
            String fdPerforBond = ExcelUtil.getCellValue(cell15);
            if (StringUtil.isNotNull(fdPerforBond) && !fdPerforBond.equals("0")) {
                //验证金额是否是数字型
                moneyFlag = FsscLedgerUtil.validateDoubleType(fdPerforBond);
                if (moneyFlag == true) {
                    fsscLedgerContract.setFdPerforBond(Double.parseDouble(fdPerforBond));
                }

            }

            //单价
            Cell cell16 = row.getCell(16);
            String fdPrice = ExcelUtil.getCellValue(cell16);
            if (StringUtil.isNotNull(fdPrice) && !fdPrice.equals("0")) {
                //验证金额是否是数字型
                moneyFlag = FsscLedgerUtil.validateDoubleType(fdPrice);
                if (moneyFlag == true) {
                    fsscLedgerContract.setFdPrice(Double.parseDouble(fdPrice));
                }

            }

            //合同标的
            Cell cell17 = row.getCell(17);
            String fdContractSubject = ExcelUtil.getCellValue(cell17);
            if (StringUtil.isNotNull(fdContractSubject)) {
                fsscLedgerContract.setFdContractSubject(fdContractSubject);
            }

            //已付款金额
            Cell cell18 = row.getCell(18);
            String fdPayedAmount = ExcelUtil.getCellValue(cell18);
            if (StringUtil.isNotNull(fdPayedAmount) && !fdPayedAmount.equals("0")) {
                //验证金额是否是数字型
                moneyFlag = FsscLedgerUtil.validateDoubleType(fdPayedAmount);
                if (moneyFlag == true) {
                    // Column 18 fills fdInitPayedAmount. The export reads fdPayedAmount, which
                    // initBizModelSetting defaults to zero for forms.
                    fsscLedgerContract.setFdInitPayedAmount(Double.parseDouble(fdPayedAmount));
                }
            }

            //未付款金额
            Cell cell19 = row.getCell(19);
            String fdUnpayAmount = ExcelUtil.getCellValue(cell19);
            if (StringUtil.isNotNull(fdUnpayAmount) && !fdUnpayAmount.equals("0")) {
                //验证金额是否是数字型
                moneyFlag = FsscLedgerUtil.validateDoubleType(fdUnpayAmount);
                if (moneyFlag == true) {
                    fsscLedgerContract.setFdUnpayAmount(Double.parseDouble(fdUnpayAmount));
                }

            }

            //已执行金额
            Cell cell20 = row.getCell(20);
            String fdPayingAmount = ExcelUtil.getCellValue(cell20);
            if (StringUtil.isNotNull(fdPayingAmount) && !fdPayingAmount.equals("0") ){
                //验证金额是否是数字型
                moneyFlag = FsscLedgerUtil.validateDoubleType(fdPayingAmount);
                if (moneyFlag == true) {
                    // Column 20 fills fdInitPayingAmount, not fdPayingAmount.
                    fsscLedgerContract.setFdInitPayingAmount(Double.parseDouble(fdPayingAmount));
                }
            }

            //备注
            Cell cell21 = row.getCell(21);
            String fdReason = ExcelUtil.getCellValue(cell21);
            if (StringUtil.isNotNull(fdReason)) {
                fsscLedgerContract.setFdReason(fdReason);
            }

            //台账类型
            Cell cell22 = row.getCell(22);
            String fdLedgerType = ExcelUtil.getCellValue(cell22);
            if (StringUtil.isNotNull(fdLedgerType)) {
                // These contracts are not built by initBizModelSetting, so a blank ledger-type
                // cell leaves the field null and validateImport rejects the row.
                fsscLedgerContract.setFdLedgerType(fdLedgerType);
            }

            // contains compares against the one shared message, so it is queued at most once
            // however many rows have bad dates.
            if (errorFlag && !messages.contains(message)) {
                messages.add(message);
            }
            dataList.add(fsscLedgerContract);
        }

        return dataList;
    }

    /**
     * Runs every rule and gathers all failures into one message, so a row with several problems
     * reports them together. It returns null when the row passes.
     */
    private FsscBaseImportMessage validateImport(FsscLedgerContract fsscLedgerContract, List<FsscLedgerContract> dataList) throws Exception {
        FsscBaseImportMessage message = new FsscBaseImportMessage();
        boolean error = false;
        // 合同编号必填且不能重复(未删除)

        String fdContractCode1 = fsscLedgerContract.getFdContractCode();
        FsscLedgerContract fsscLedgerContract1 = null;
        // A code counts as a duplicate if a stored contract with status 1 to 3 has it, or if
        // another row of the file has it. When rows A and B both carry the same code, A finds B
        // and B finds A, so both rows fail.
        if (StringUtil.isNotNull(fdContractCode1)){
            fsscLedgerContract1 = findContractByCode(fdContractCode1);
            for (FsscLedgerContract other : dataList) {
                // Uses reference inequality so that the row never matches itself, while an equal
                // code on a different object still counts.
                if (other != null && other != fsscLedgerContract && fdContractCode1.equals(other.getFdContractCode())) {
                    fsscLedgerContract1 = other;
                }
            }
        }

        if (StringUtil.isNull(fdContractCode1) || fsscLedgerContract1 != null) {
            message.addMoreMsg(ResourceUtil.getString("message.import.error.fdContractCode", "fssc-ledger"));
            error = true;
        }

        // 合同名称必填
        if (StringUtil.isNull(fsscLedgerContract.getFdContractName())) {
            message.addMoreMsg(ResourceUtil.getString("message.import.error.fdContractName", "fssc-ledger"));
            error = true;
        }

        // 供应商必填
        FsscBaseSupplier fsscBaseSupplier = fsscLedgerContract.getFdSupplier();
        if (fsscBaseSupplier == null) {
            message.addMoreMsg(ResourceUtil.getString("message.import.error.fdSupplier", "fssc-ledger"));
            error = true;
        }

        //签订日期必填
        if (fsscLedgerContract.getFdSignDate() == null) {
            message.addMoreMsg(ResourceUtil.getString("message.import.error.fdSignDate.format", "fssc-ledger"));
            error = true;
        }

        //生效日期必填
        if (fsscLedgerContract.getFdEffectDate() == null) {
            message.addMoreMsg(ResourceUtil.getString("message.import.error.fdEffectDate.format", "fssc-ledger"));
            error = true;
        }

        //生效日期在合同签订日期之后
        if (fsscLedgerContract.getFdSignDate() != null && fsscLedgerContract.getFdEffectDate() != null && fsscLedgerContract.getFdSignDate().after(fsscLedgerContract.getFdEffectDate())) {
            message.addMoreMsg(ResourceUtil.getString("message.import.error.isBefore", "fssc-ledger"));
            error = true;
        }

        //合同类型必填(1或2)
        if (StringUtil.isNull(fsscLedgerContract.getFdContractType()) || !fsscLedgerContract.getFdContractType().matches("[12]")) {
            message.addMoreMsg(ResourceUtil.getString("message.import.error.fdContractType", "fssc-ledger"));
            error = true;
        }
        //合同类型为1时,合同金额必填
        if (StringUtil.isNotNull(fsscLedgerContract.getFdContractType()) && "1".equals(fsscLedgerContract.getFdContractType()) && fsscLedgerContract.getFdContractAmount() == null) {
            message.addMoreMsg(ResourceUtil.getString("message.import.error.fdContractAmount", "fssc-ledger"));
            error = true;
        }
        //合同类型为1时不能填单价
        if (StringUtil.isNotNull(fsscLedgerContract.getFdContractType()) && "1".equals(fsscLedgerContract.getFdContractType()) && fsscLedgerContract.getFdPrice() != null) {
            message.addMoreMsg(ResourceUtil.getString("message.import.error.no_price", "fssc-ledger"));
            error = true;
        }

        // 台账类型不能为空,台账类型为1和2
        if (StringUtil.isNull(fsscLedgerContract.getFdLedgerType()) || !fsscLedgerContract.getFdLedgerType().matches("[12]")) {
            message.addMoreMsg(ResourceUtil.getString("message.import.error.fdLedgerType", "fssc-ledger"));
            error = true;
        }

        //合同状态必填(1-4)
        if (fsscLedgerContract.getFdContractStatus() == null || !fsscLedgerContract.getFdContractStatus().matches("[1-4]")) {
            message.addMoreMsg(ResourceUtil.getString("message.import.error.fdContractStatus", "fssc-ledger"));
            error = true;
        }

        // 合同币种必填
        if (fsscLedgerContract.getFdCurrency() == null) {
            message.addMoreMsg(ResourceUtil.getString("message.import.error.fdCurrency", "fssc-ledger"));
            error = true;
        }

        //经办人必填
        if (fsscLedgerContract.getFdAgent() == null) {
            message.addMoreMsg(ResourceUtil.getString("message.import.error.fdAgent", "fssc-ledger"));
            error = true;
        }

        //合同归属部门必填
        if (fsscLedgerContract.getFdContractDept() == null) {
            message.addMoreMsg(ResourceUtil.getString("message.import.error.fdContractDept", "fssc-ledger"));
            error = true;
        }

        //执行部门必填
        if (fsscLedgerContract.getFdExecuteDept() == null) {
            message.addMoreMsg(ResourceUtil.getString("message.import.error.fdExecuteDept", "fssc-ledger"));
            error = true;
        }

        // A non-null return is what saveImport treats as a failed row.
        if (error) {
            return message;
        }
        return null;
    }

    /**
     * 导出合同台账数据
     */
    @Override
    public void exportLedgerContract(HttpServletResponse response) throws  Exception{
        // Loads every contract through the Hibernate session, with no filter and no ordering, so
        // the export row order is whatever the database returns.
        String hql = "select t from FsscLedgerContract t";
        Query query = getBaseDao().getHibernateSession().createQuery(hql);
        List<FsscLedgerContract> models = query.list();
        String filename = ResourceUtil.getString("table.fsscLedgerContract", "fssc-ledger");
        filename = new String(filename.getBytes("GBK"), "ISO-8859-1") + ".xls";
        OutputStream fOut = null;
         // 得到输出流
        fOut = response.getOutputStream();
        response.reset();// 重置 response
        response.setContentType("application/vnd.ms-excel; charset=UTF-8");// 文件类型;
        response.addHeader("Content-Disposition", "attachment;filename=" + filename);// 文件名
        Workbook workBook = new HSSFWorkbook();
        Sheet sheet;
        Row row;
        Cell cell;
        String sheetName;
        String[] mainTitle = ResourceUtil.getString("fsscLedgerContract.main.export.title", "fssc-ledger").split(";");

        // Order must match the semicolon-separated export titles, shifted one column right by the
        // serial column. A nested path whose intermediate object is null leaves its cell empty.
        String[] mainProperty = {"fdContractCode","fdContractName","fdErpNo","fdParentContractNo","fdSupplier.fdName",
                "fdSignDate","fdEffectDate","fdContractType","fdContractStatus","fdCurrency.fdName","fdAgent.fdName",
                "fdContractDept.fdName","fdExecuteDept.fdName","fdContractAmount","fdPerforBond","fdPrice","fdContractSubject",
                "fdPayedAmount","fdUnpayAmount","fdPayingAmount","fdReason","fdLedgerType"};
        String[] accountTitle = ResourceUtil.getString("fsscLedgerContractClause.export.title", "fssc-ledger").split(";");
        // docMain.fdContractName ties each clause row back to its contract by name, because the
        // clause sheet has no code column.
        String[] accountProperty = {"docMain.fdContractName","fdPaymentPeriod","fdClause","fdPaymentDate","fdPaymentRatio","fdPaymentAmount",
                "fdPaymentMoney","fdLeftMoney","fdPaymentMethod",};
        List<FsscLedgerContractClause> accountList = new ArrayList<FsscLedgerContractClause>();
        // Used only for its isScientific test, which decides which values are reformatted through
        // nf.
        FsscNumberUtil fsscNumberUtil = new FsscNumberUtil();
        // Locale-default format with at most two decimals and no grouping separators. With the
        // default HALF_EVEN rounding, 1234567.891 becomes "1234567.89" and 0.125 becomes "0.12".
        NumberFormat nf = NumberFormat.getInstance();  //数字格式化对象
        nf.setMaximumFractionDigits(2);    // 设置数字格式化对象输出的小数点后的位数
        nf.setGroupingUsed(false);
        sheetName = ResourceUtil.getString("table.fsscLedgerContract", "fssc-ledger");
        sheet = workBook.createSheet(sheetName);
        // Width covers the serial column plus one column per export title, hence the inclusive
        // bound.
        for (int i = 0; i <= mainTitle.length; i++) {
            sheet.setColumnWidth((short) i, 4000);
        }

        CellStyle title = FsscBaseImportUtil.getTitleStyle(workBook);
        CellStyle content = FsscBaseImportUtil.getNormalStyle(workBook);
        // 创建第一行
        row = sheet.createRow(0);
        // 单元格为一个数字（即行号）
        cell = row.createCell(0);
        cell.setCellValue(ResourceUtil.getString("page.serial"));
        cell.setCellStyle(title);
        for (int i = 0; i < mainTitle.length; i++) {
            cell = row.createCell(i + 1);
            // 创建单元格为当前相对应的字符串
            cell.setCellValue(mainTitle[i]);
            cell.setCellStyle(title);
        }
        //导出主文档信息
        int index =1;
        for (FsscLedgerContract ledgerContract:models) {
            row = sheet.createRow(index++);
            cell = row.createCell(0);
            cell.setCellValue(index-1);
            cell.setCellStyle(content);
            for (int i = 0; i < mainProperty.length; i++) {
                cell = row.createCell(i + 1);
                Object value;
                try {
                    // When an intermediate object such as fdSupplier is null, PropertyUtils throws
                    // NestedNullException; it is caught and the cell is left empty.
                    value = PropertyUtils.getProperty(ledgerContract, mainProperty[i]);
                } catch (NestedNullException e) {
                    value = null;
                }
                if (value != null) {
                    // Only values that isScientific flags are rewritten through nf. Everything
                    // else, including Date values, goes out through toString.
                    if(fsscNumberUtil.isScientific(value)){
                        value = nf.format(value);
                    }
                    // Every cell is written as text through string concatenation, so numbers are
                    // not numeric cells in the exported sheet.
                    cell.setCellValue(value + "");
                }
                cell.setCellStyle(content);
            }
            // Clause rows are gathered in the same order as their contracts, so the clause sheet
            // follows the contract sheet's order.
            accountList.addAll(ledgerContract.getFdDetailList());
        }
        sheetName = ResourceUtil.getString("table.fsscLedgerContractClause", "fssc-ledger");
        sheet = workBook.createSheet(sheetName);
        // 设置列宽
        for (int i = 0; i < accountTitle.length; i++) {
            sheet.setColumnWidth((short) i, 4000);
        }
        row = sheet.createRow(0);
        for (int i = 0; i < accountTitle.length; i++) {
            cell = row.createCell(i );
            cell.setCellValue(accountTitle[i]);
            cell.setCellStyle(title);
        }
        index = 1;
        for (FsscLedgerContractClause account:accountList){
            row = sheet.createRow(index++);
            for (int i = 0; i < accountProperty.length; i++) {
                cell = row.createCell(i );
                // Clause paths are read the same way as contract paths, and a null value leaves
                // the cell empty but still styled.
                Object value = PropertyUtils.getProperty(account, accountProperty[i]);
                if (value != null) {
                    if(fsscNumberUtil.isScientific(value)){
                        value = nf.format(value);
                    }
                    cell.setCellValue(value + "");
                }
                cell.setCellStyle(content);
            }
        }
        workBook.write(fOut);
        fOut.flush();
        fOut.close();
    }

    @Override
    public FsscBaseCurrency findCurrencyBySign(String fd_currency_name) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("fsscBaseCurrency.fdSymbol = :fdSymbol");
        hqlInfo.setParameter("fdSymbol", fd_currency_name);
        List<FsscBaseCurrency> fsscBaseCurrencyList = getFsscBaseCurrencyService().findList(hqlInfo);
        if (!fsscBaseCurrencyList.isEmpty()) {
            return fsscBaseCurrencyList.get(0);
        }
        return null;
    }

    @Override
    public SysOrgPerson getPersonByCode(String personCode) throws Exception{
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("sysOrgPerson.fdNo = :fdCode and sysOrgPerson.fdIsAvailable = :fdIsAvailable");
        hqlInfo.setParameter("fdCode", personCode);
        hqlInfo.setParameter("fdIsAvailable", true);
        List<SysOrgPerson> persons = sysOrgPersonService.findList(hqlInfo);
        if (persons.isEmpty()) {
            return null;
        } else {
            return persons.get(0);
        }
    }

    @Override
    public SysOrgElement getElementByFdNo(String fdNo) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("sysOrgElement.fdNo = :fdNo");
        hqlInfo.setParameter("fdNo", fdNo);
        List<SysOrgElement> elements = getSysOrgElementService().findList(hqlInfo);
        if (elements.isEmpty()) {
            return null;
        } else {
            return elements.get(0);
        }
    }

    @Override
    public FsscLedgerContract findContractByCode(String fdContractCode) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("fsscLedgerContract.fdContractCode = :fdContractCode and fsscLedgerContract.fdContractStatus between 1 and 3");
        hqlInfo.setParameter("fdContractCode", fdContractCode);
        List<FsscLedgerContract> contractList = findList(hqlInfo);
        if (!contractList.isEmpty()) {
            return contractList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Builds chart data for the IXMLDataBean caller. A single map in the returned list holds
     * per-department line series, pie data, legend names and the x-axis years.
     */
    public List getDataList(RequestContext requestInfo) throws Exception{
        List rtnList = new ArrayList();
        HQLInfo hqlInfo = new HQLInfo();
        Date fiveYearBegin;
        Date fiveYearEnd;
        Date fourYearBegin;
        Date fourYearEnd;
        Date threeYearBegin;
        Date threeYearEnd;
        Date twoYearBegin;
        Date twoYearEnd;
        Date oneYearBegin;
        Date oneYearEnd;
        JSONArray xAxis = new JSONArray();
        /*-计算起始和结束时间-*/
        Calendar cal = Calendar.getInstance();
        // Milliseconds are zeroed once and the six-argument set leaves them alone, so each start
        // is exactly midnight and each end is 23:59:59.000.
        cal.set(Calendar.MILLISECOND, 0);
        //今年的开始时间
        cal.set(cal.get(Calendar.YEAR), 0, 1, 0, 0, 0);
        fiveYearBegin = cal.getTime();
        //今年的结束时间
        cal.set(cal.get(Calendar.YEAR), 11, 31, 23, 59, 59);
        fiveYearEnd = cal.getTime();
        xAxis.add(Integer.toString(cal.get(Calendar.YEAR)));
        //去年的开始时间
        cal.add(Calendar.YEAR, -1);
        cal.set(cal.get(Calendar.YEAR), 0, 1, 0, 0, 0);
        fourYearBegin = cal.getTime();
        //去年的结束时间
        cal.set(cal.get(Calendar.YEAR), 11, 31, 23, 59, 59);
        fourYearEnd = cal.getTime();
        xAxis.add(Integer.toString(cal.get(Calendar.YEAR)));
        //前年
        cal.add(Calendar.YEAR, -1);
        cal.set(cal.get(Calendar.YEAR), 0, 1, 0, 0, 0);
        threeYearBegin = cal.getTime();
        //前年的结束时间
        cal.set(cal.get(Calendar.YEAR), 11, 31, 23, 59, 59);
        threeYearEnd = cal.getTime();
        xAxis.add(Integer.toString(cal.get(Calendar.YEAR)));

        //大前年
        cal.add(Calendar.YEAR, -1);
        cal.set(cal.get(Calendar.YEAR), 0, 1, 0, 0, 0);
        twoYearBegin = cal.getTime();

        //大前年的结束时间
        cal.set(cal.get(Calendar.YEAR), 11, 31, 23, 59, 59);
        twoYearEnd = cal.getTime();
        xAxis.add(Integer.toString(cal.get(Calendar.YEAR)));
        //四年前
        cal.add(Calendar.YEAR, -1);
        cal.set(cal.get(Calendar.YEAR), 0, 1, 0, 0, 0);
        oneYearBegin = cal.getTime();

        //四年前的结束时间
        cal.set(cal.get(Calendar.YEAR), 11, 31, 23, 59, 59);
        oneYearEnd = cal.getTime();
        xAxis.add(Integer.toString(cal.get(Calendar.YEAR)));
        // The years were added newest first, and reversing puts them oldest first to match the
        // data arrays built below.
        Collections.reverse(xAxis);

        /* HQL */
        hqlInfo.setWhereBlock(" fsscLedgerContract.fdLedgerType ='1' group by fsscLedgerContract.fdContractDept.fdId, fsscLedgerContract.fdContractDept.fdName");
        // Each CASE adds fdContractAmount only when the sign date falls inside that year's range,
        // so one grouped row carries all five yearly totals.
        hqlInfo.setSelectBlock(" new map(fsscLedgerContract.fdContractDept.fdId as fdId,fsscLedgerContract.fdContractDept.fdName as fdName,"
                +"SUM(case  when fsscLedgerContract.fdSignDate between :fiveYearBegin and :fiveYearEnd then fsscLedgerContract.fdContractAmount else 0 end) as fdFiveMoney,"

                +"SUM(case  when fsscLedgerContract.fdSignDate between :fourYearBegin and :fourYearEnd then fsscLedgerContract.fdContractAmount else 0 end) as fdFourMoney ,"

                +"SUM(case  when fsscLedgerContract.fdSignDate between :threeYearBegin and :threeYearEnd then fsscLedgerContract.fdContractAmount else 0 end) as fdThreeMoney ,"

                +"SUM(case  when fsscLedgerContract.fdSignDate between :twoYearBegin and :twoYearEnd then fsscLedgerContract.fdContractAmount else 0 end) as fdTwoMoney ,"

                +"SUM(case  when fsscLedgerContract.fdSignDate between :oneYearBegin and :oneYearEnd then fsscLedgerContract.fdContractAmount else 0 end) as fdOneMoney )");

        hqlInfo.setParameter("fiveYearBegin", fiveYearBegin);
        hqlInfo.setParameter("fiveYearEnd", fiveYearEnd);
        hqlInfo.setParameter("fourYearBegin", fourYearBegin);
        hqlInfo.setParameter("fourYearEnd", fourYearEnd);
        hqlInfo.setParameter("threeYearBegin", threeYearBegin);
        hqlInfo.setParameter("threeYearEnd", threeYearEnd);
        hqlInfo.setParameter("twoYearBegin", twoYearBegin);
        hqlInfo.setParameter("twoYearEnd", twoYearEnd);
        hqlInfo.setParameter("oneYearBegin", oneYearBegin);
        hqlInfo.setParameter("oneYearEnd", oneYearEnd);
        List<Map<String, Object>> fsscLedgerContracts = findList(hqlInfo);
        JSONArray legendData =new JSONArray();
        JSONArray deptSeriesData =new JSONArray();
        JSONArray deptPieData = new JSONArray();

        // Each department yields one line series and one pie slice. Series data runs from
        // fdOneMoney to fdFiveMoney, oldest to newest, matching xAxis.
        for (int i = 0; i < fsscLedgerContracts.size(); i++) {
            Map<String, Object> map = fsscLedgerContracts.get(i);
            legendData.add(map.get("fdName"));
            JSONObject json = new JSONObject();
            JSONObject jsonPie=new JSONObject();
            json.put("name",map.get("fdName"));
            jsonPie.put("name",map.get("fdName"));
            // The pie shows only the current year's total, rounded with the "####.##" pattern to
            // at most two decimals.
            jsonPie.put("value", NumberUtil.roundDecimal(map.get("fdFiveMoney"),"####.##"));
            JSONArray data =new JSONArray();
            data.add(NumberUtil.roundDecimal(map.get("fdOneMoney"),"####.##"));
            data.add(NumberUtil.roundDecimal(map.get("fdTwoMoney"),"####.##"));
            data.add(NumberUtil.roundDecimal(map.get("fdThreeMoney"),"####.##"));
            data.add(NumberUtil.roundDecimal(map.get("fdFourMoney"),"####.##"));
            data.add(NumberUtil.roundDecimal(map.get("fdFiveMoney"),"####.##"));
            json.put("type","line");
            json.put("stack","业绩");
            json.put("data",data);
            deptPieData.add(jsonPie);
            deptSeriesData.add(json);
        }
        // The keys keyValue, legendData, deptPieData and xAxis are the names the chart consumer
        // reads. With no departments, the arrays are empty but xAxis still lists five years.
        Map map=new HashMap();
        map.put("keyValue",deptSeriesData);
        map.put("legendData",legendData);
        map.put("deptPieData",deptPieData);
        map.put("xAxis",xAxis);
        rtnList.add(map);

        return rtnList;
    }
}
