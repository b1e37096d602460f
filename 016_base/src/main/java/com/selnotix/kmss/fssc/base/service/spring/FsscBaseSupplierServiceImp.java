/*
 * Maintains supplier records for companies: it stamps creator and alteror data when a supplier is
 * built or converted from a form, looks suppliers up by company or code, and moves them to and
 * from Excel. The template and the export write two sheets, suppliers and then bank accounts, in
 * the column layout that saveImport reads back. saveImport validates each non-null row of both
 * sheets into messages and writes to the database only when no message was produced. Saving goes
 * through cloneSupplier and cloneAccount, which copy dictionary properties onto either a stored
 * record matched through getSupplierCache or a new one. A supplier without a company is copied
 * once per available company from getCompanyCache.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.fssc.base.imp.FsscBaseImportUtil;
import com.selnotix.kmss.fssc.base.imp.context.FsscBaseImportMessage;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseSupplier;
import com.selnotix.kmss.fssc.base.model.FsscBaseSupplierAccount;
import com.selnotix.kmss.fssc.base.service.IFsscBaseSupplierService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.fssc.common.util.ExcelUtil;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.upload.FormFile;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletResponse;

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
 * 业务接口实现
 * 
 */
public class FsscBaseSupplierServiceImp extends FsscBaseBusinessServiceImp
        implements IFsscBaseSupplierService, IXMLDataBean {

    /**
     * Runs the inherited form-to-model conversion first, then stamps supplier models with the
     * current time and user as their last alteration, so every form save records who changed the
     * record last.
     */
    @Override
    public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model,
            ConvertorContext context) throws Exception {
        model = super.convertBizFormToModel(form, model, context);
        if (model instanceof FsscBaseSupplier) {
            FsscBaseSupplier fsscBaseSupplier = (FsscBaseSupplier) model;
            fsscBaseSupplier.setDocAlterTime(new Date());
            fsscBaseSupplier.setDocAlteror(UserUtil.getUser());
        }
        return model;
    }

    /**
     * Builds an unsaved supplier with defaults: the company named by the fdCompanyId request
     * parameter when a record is found, available set to true, and the current user and time as
     * both creator and alteror.
     */
    @Override
    public IBaseModel initBizModelSetting(RequestContext requestContext)
            throws Exception {
        FsscBaseSupplier fsscBaseSupplier = new FsscBaseSupplier();
        // 公司
        String fdCompanyId = requestContext.getParameter("fdCompanyId");
        if (StringUtil.isNotNull(fdCompanyId)) {
            FsscBaseCompany company = (FsscBaseCompany) this
                    .findByPrimaryKey(fdCompanyId, FsscBaseCompany.class, true);
            if (company != null) {
                fsscBaseSupplier.setFdCompany(company);
            }
        }
        fsscBaseSupplier.setFdIsAvailable(Boolean.valueOf("true"));

        fsscBaseSupplier.setDocCreateTime(new Date());
        fsscBaseSupplier.setDocAlterTime(new Date());
        fsscBaseSupplier.setDocCreator(UserUtil.getUser());
        fsscBaseSupplier.setDocAlteror(UserUtil.getUser());
        // Called after the defaults are set, so anything it writes from the request takes
        // precedence over them.
        FsscBaseUtil.initModelFromRequest(fsscBaseSupplier, requestContext);
        return fsscBaseSupplier;
    }

    public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
            RequestContext requestContext) throws Exception {
        FsscBaseSupplier fsscBaseSupplier = (FsscBaseSupplier) model;
    }

    /**
     * 查询所属公司
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<FsscBaseSupplier> findByFdCompany(FsscBaseCompany fdCompany)
            throws Exception {
        // The where block filters on company id alone, so fdCompany must not be null, because its
        // id is read directly for the parameter.
        HQLInfo hqlInfo = new HQLInfo();
        String where = "fsscBaseSupplier.fdCompany.fdId=:fdId";
        hqlInfo.setWhereBlock(where);
        hqlInfo.setParameter("fdId", fdCompany.getFdId());
        return (List<FsscBaseSupplier>) findList(hqlInfo);
    }

    /**
     * 导入模版下载
     */
    @Override
    public void downloadTemp(HttpServletResponse response) throws Exception {
        // 文件名
        String filename = ResourceUtil.getString("table.fsscBaseSupplier",
                "fssc-base");
        // Encodes the localized table name as GBK bytes and rewraps them as ISO-8859-1 characters,
        // so the raw GBK bytes pass unchanged through the Content-Disposition header; the .xls
        // suffix matches the HSSF workbook created below.
        filename = new String(filename.getBytes("GBK"), "ISO-8859-1") + ".xls";
        OutputStream out = response.getOutputStream();
        // Clears any status, headers and buffered content already on the response before the
        // download headers are added; the stream obtained above is written to at the end.
        response.reset();
        response.setContentType("application/vnd.ms-excel; charset=UTF-8");
        response.addHeader("Content-Disposition",
                "attachment;filename=" + filename);
        Workbook workBook = new HSSFWorkbook();
        Sheet sheet;
        // 主表
        String sheetName = ResourceUtil.getString("table.fsscBaseSupplier",
                "fssc-base");
        sheet = workBook.createSheet(sheetName);
        String[] mainTitle = ResourceUtil
                .getString("fsscBaseSupplier.main.export.title", "fssc-base")
                .split(";");
        // 设置列宽
        for (int i = 0; i <= mainTitle.length; i++) {
            // The loop runs to mainTitle.length inclusive because column 0 holds the serial number
            // and the titles occupy columns 1 to length; with 8 titles, 9 columns get width 4000,
            // measured in 1/256ths of a character.
            sheet.setColumnWidth((short) i, 4000);
        }
        CellStyle style = FsscBaseImportUtil.getTitleStyle(workBook);
        // Header row 0 holds a serial column, then one column per entry of the semicolon-separated
        // title resource; saveImport skips this row by starting at row 1.
        Row row = sheet.createRow(0);
        Cell cell = row.createCell(0);
        cell.setCellValue(ResourceUtil.getString("page.serial"));
        cell.setCellStyle(style);
        for (int i = 0; i < mainTitle.length; i++) {
            cell = row.createCell(i + 1);
            cell.setCellValue(mainTitle[i]);
            cell.setCellStyle(style);
        }

        // 银行账号
        sheetName = ResourceUtil.getString("table.fsscBaseSupplierAccount",
                "fssc-base");
        // The second sheet holds bank accounts. Its titles start at column 0 with no serial
        // column, which matches the account layout saveImport reads from sheet index 1.
        sheet = workBook.createSheet(sheetName);
        row = sheet.createRow(0);
        String[] accountTitle = ResourceUtil
                .getString("fsscBaseSupplier.account.export.title", "fssc-base")
                .split(";");
        // 列宽
        for (int i = 0; i <= accountTitle.length; i++) {
            sheet.setColumnWidth((short) i, 4000);
        }
        // 标题
        cell.setCellStyle(style);
        for (int i = 0; i < accountTitle.length; i++) {
            cell = row.createCell(i);
            cell.setCellValue(accountTitle[i]);
            cell.setCellStyle(style);
        }

        // Writes the workbook straight into the response stream and closes it; the template
        // carries header rows only, with no data.
        workBook.write(out);
        out.flush();
        out.close();
    }

    /**
     * 导入
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<FsscBaseImportMessage> saveImport(FormFile fdFile)
            throws Exception {
        // Collects one message per invalid row. An empty list at the end is both the success
        // signal and the condition for writing anything to the database.
        List<FsscBaseImportMessage> messages = new ArrayList<FsscBaseImportMessage>();// 返回日志信息
        // 先查询已经存在的供应商数据，是否存在
        Map<String, FsscBaseSupplier> dbCache = getSupplierCache(null);
        // 存放供应商Map等待保存
        Map<String, FsscBaseSupplier> dataCache = new HashMap<String, FsscBaseSupplier>();
        // 公司缓存
        KmssCache companyCache = getCompanyCache();
        // 解析EXCEL获取Row通过Row获取Cell对象，获取Cell对象的值
        InputStream in = fdFile.getInputStream();
        Workbook wb;
        try {
            // The upload stream is closed in finally even when parsing fails; WorkbookFactory
            // detects the format itself, so both .xls and .xlsx content can be read.
            wb = WorkbookFactory.create(in);
        } finally {
            in.close();
        }
        // Sheet 0 is the supplier sheet, laid out as the export writes it: 0 serial, 1 company
        // name, 2 company code, 3 name, 4 code, 5 to 10 the remaining properties.
        Sheet sheet = wb.getSheetAt(0);
        // 公共属性
        String[] mainProperty = { "fdCode", "fdName", "fdTaxNo", "fdSourceLink",
                "fdErpNo", "fdAddress", "fdPhoneNo", "fdType" };
        FsscBaseSupplier supplier;
        List<String> moreMessages;
        List<Object> valueList = new ArrayList<Object>();
        int len;
        String value, fdCode, fdCompanyCode;
        FsscBaseImportMessage message;
        Row row = null;
        // 整个excel格子的行数
        int j = sheet.getLastRowNum() + 1;
        // j is lastRowNum + 1, so rows 1 through the last are read and header row 0 is skipped;
        // rows that POI returns as null are ignored without a message.
        for (int i = 1; i < j; i++) {
            row = sheet.getRow(i);
            if (row != null) {
                message = new FsscBaseImportMessage();
                moreMessages = new ArrayList<String>();
                valueList = new ArrayList<Object>();
                // A fresh message, error list, value list and supplier are made for each row, so
                // no value carries over from the previous row.
                supplier = new FsscBaseSupplier();
                // 编号
                fdCode = ExcelUtil.getCellValue(row.getCell(4));
                // A missing code adds an error, but parsing continues, so one row can report
                // several missing fields together.
                if (StringUtil.isNull(fdCode)) {
                    moreMessages.add(ResourceUtil
                            .getString("message.validation.required",
                                    "fssc-base")
                            .replace("{0}",
                                    ResourceUtil.getString(
                                            "table.fsscBaseSupplier",
                                            "fssc-base")
                                            + ResourceUtil.getString(
                                                    "fsscBaseSupplier.fdCode",
                                                    "fssc-base")));
                }
                // Imported suppliers are always marked available, whatever the file holds.
                supplier.setFdIsAvailable(Boolean.TRUE);
                // 公司编号
                fdCompanyCode = ExcelUtil.getCellValue(row.getCell(2));
                if (StringUtil.isNotNull(fdCompanyCode)) {
                    // Resolves the company from the cache of available companies by code. If the
                    // lookup yields null, the save step treats the supplier like one with a blank
                    // company and copies it to every cached company.
                    supplier.setFdCompany(
                            (FsscBaseCompany) companyCache.get(fdCompanyCode));
                }
                // valueList is built in mainProperty order: index 0 is the code from column 4,
                // index 1 the name from column 3, and indices 2 to 7 come from columns 5 to 10.
                valueList.add(fdCode);
                // Runs exactly once, for column 3, the required supplier name.
                for (int m = 3; m < 4; m++) {
                    value = ExcelUtil.getCellValue(row.getCell(m));
                    if (StringUtil.isNull(value)) {
                        moreMessages.add(ResourceUtil
                                .getString("message.validation.required",
                                        "fssc-base")
                                .replace("{0}",
                                        ResourceUtil.getString(
                                                "table.fsscBaseSupplier",
                                                "fssc-base")
                                                + ResourceUtil.getString(
                                                        "fsscBaseSupplier.fdName",
                                                        "fssc-base")));
                    }
                    // The name is added even when blank, which keeps each valueList index aligned
                    // with its mainProperty entry.
                    valueList.add(value);
                }
                // 5-10 税号,来源链接,ERP系统编号，联系地址，联系电话，类型
                for (int m = 5; m < 11; m++) {
                    value = ExcelUtil.getCellValue(row.getCell(m));
                    // m - 3 maps columns to properties: column 5 gives mainProperty[2] fdTaxNo and
                    // column 10 gives mainProperty[7] fdType. Among these six, only fdType is
                    // required.
                    if ("fdType".equals(mainProperty[m - 3])
                            && StringUtil.isNull(value)) {
                        moreMessages.add(ResourceUtil
                                .getString("message.validation.required",
                                        "fssc-base")
                                .replace(
                                        "{0}",
                                        ResourceUtil.getString(
                                                "fsscBaseSupplier."
                                                        + mainProperty[m - 3],
                                                "fssc-base")));
                    }
                    valueList.add(value);
                }
                // 赋值
                len = valueList.size();
                // Copies the eight collected values onto the supplier by property name in order.
                // The row's supplier is then cached under code followed by company code, so "S01"
                // + "C01" gives "S01C01", and a later row with the same pair replaces an earlier
                // one.
                for (int n = 0; n < len; n++) {
                    PropertyUtils.setProperty(supplier, mainProperty[n],
                            valueList.get(n));
                }

                // 缓存供应商
                dataCache.put(fdCode + fdCompanyCode, supplier);
                // 验证
                if (!ArrayUtil.isEmpty(moreMessages)) {
                    // Message type 0 marks a failed row. The message names the sheet and the POI
                    // row index i, which counts the header as row 0, so the first data row reports
                    // 1.
                    message.setMessageType(0);
                    message.setMessage(ResourceUtil
                            .getString("table.fsscBaseSupplier", "fssc-base")
                            + "："
                            + ResourceUtil
                                    .getString("message.validation.rowNum",
                                            "fssc-base")
                                    .replace("{0}", String.valueOf(i)));
                    message.setMoreMessages(moreMessages);
                    messages.add(message);
                }
            }
        }
        // 子表
        sheet = wb.getSheetAt(1);
        // 公共属性
        String[] accountProperty = { "fdCode", "fdSupplierArea", "fdAccountName",
                "fdBankName", "fdBankNo", "fdBankAccount", "fdBankSwift",
                "fdReceiveCompany", "fdReceiveBankName", "fdReceiveBankAddress",
                "fdInfo" };
        // Sheet 1 holds accounts: column 0 is the supplier code and columns 1 to 10 are the
        // account fields. accountProperty begins with fdCode so that index m lines up with column
        // m; the loop below starts at 1.
        FsscBaseSupplierAccount account;
        valueList = new ArrayList<Object>();
        // 银行账户缓存
        Map<String, List<FsscBaseSupplierAccount>> accountMap = new HashMap<String, List<FsscBaseSupplierAccount>>();
        row = null;
        // 整个excel格子的行数
        j = sheet.getLastRowNum() + 1;
        for (int i = 1; i < j; i++) {
            row = sheet.getRow(i);
            if (row != null) {
                message = new FsscBaseImportMessage();
                moreMessages = new ArrayList<String>();
                account = new FsscBaseSupplierAccount();
                // 供应商编码
                fdCode = ExcelUtil.getCellValue(row.getCell(0));
                if (StringUtil.isNull(fdCode)) {
                    moreMessages.add(ResourceUtil
                            .getString("message.validation.required",
                                    "fssc-base")
                            .replace("{0}",
                                    ResourceUtil.getString(
                                            "table.fsscBaseSupplier",
                                            "fssc-base")
                                            + ResourceUtil.getString(
                                                    "fsscBaseSupplier.fdCode",
                                                    "fssc-base")));
                }
                // 取出供应商，赋值
                if (dataCache.get(fdCode) != null) {
                    // Links the account only when a dataCache key equals the bare code, although
                    // dataCache keys are code plus company code. The save step groups accounts by
                    // code in accountMap, and cloneSupplier sets docMain on every copied account.
                    account.setDocMain(dataCache.get(fdCode));
                }
                // 1-10 归属地,账户名称,银行名称,银行编码,银行账号,银行SWIFT,收款公司,开户银行,开户行地址,备注
                for (int m = 1; m <= 10; m++) {
                    // Each value is written to the account right after its checks, in column
                    // order. The order matters: the checks for columns 6 to 9 read fdSupplierArea,
                    // which column 1 has already set on this account.
                    value = ExcelUtil.getCellValue(row.getCell(m));
                    // Area, account name, bank name and bank account (columns 1, 2, 3 and 5) are
                    // required on every row.
                    if ("fdSupplierArea".equals(accountProperty[m])
                            || "fdAccountName".equals(accountProperty[m])
                            || "fdBankName".equals(accountProperty[m])
                            || "fdBankAccount".equals(accountProperty[m])) {
                        if (StringUtil.isNull(value)) {
                            moreMessages.add(ResourceUtil
                                    .getString(
                                            "message.validation.required",
                                            "fssc-base")
                                    .replace(
                                            "{0}",
                                            ResourceUtil.getString(
                                                    "fsscBaseSupplier."
                                                            + accountProperty[m],
                                                    "fssc-base")));
                        }
                    }
                    // 海外账户
                    if ("fdBankSwift".equals(accountProperty[m])
                            || "fdReceiveCompany".equals(accountProperty[m])
                            || "fdReceiveBankName".equals(accountProperty[m])
                            || "fdReceiveBankAddress"
                                    .equals(accountProperty[m])) {
                        // Swift code, receiving company, receiving bank and its address (columns 6
                        // to 9) are required only when the area holds "1". For example, area "1"
                        // with a blank Swift adds an error, while any other area lets it stay
                        // blank.
                        if (StringUtil.isNull(value)
                                && "1".equals(account.getFdSupplierArea())) {
                            moreMessages.add(ResourceUtil
                                    .getString(
                                            "message.validation.required",
                                            "fssc-base")
                                    .replace(
                                            "{0}",
                                            ResourceUtil.getString(
                                                    "fsscBaseSupplier."
                                                            + accountProperty[m],
                                                    "fssc-base")));
                        }
                    }
                    PropertyUtils.setProperty(account, accountProperty[m],
                            value);
                }
                // 缓存账户
                List<FsscBaseSupplierAccount> accountList = new ArrayList<FsscBaseSupplierAccount>();
                // Groups accounts by supplier code alone, so a code's accounts attach to that
                // supplier under every company it is saved for; rows keep their sheet order within
                // each list.
                if (accountMap.containsKey(fdCode)) {
                    accountList = accountMap.get(fdCode);
                }
                accountList.add(account);
                accountMap.put(fdCode, accountList);
                // 验证
                if (!ArrayUtil.isEmpty(moreMessages)) {
                    message.setMessageType(0);
                    message.setMessage(ResourceUtil.getString(
                            "table.fsscBaseSupplierAccount", "fssc-base") + "："
                            + ResourceUtil
                                    .getString("message.validation.rowNum",
                                            "fssc-base")
                                    .replace("{0}", String.valueOf(i)));
                    message.setMoreMessages(moreMessages);
                    messages.add(message);
                }
            }
        }
        // 验证都通过了 入库，根据编码+公司来取，如果为null，就全部赋值
        if (ArrayUtil.isEmpty(messages)) {
            // 赋值银行账户
            List<FsscBaseSupplierAccount> detailList;
            // This block runs only when no row of either sheet failed, so a single bad row
            // anywhere rejects the whole file.
            FsscBaseSupplier temp;
            // Each parsed supplier first gets its account list rebuilt from accountMap, then is
            // saved either for its own company or once per available company.
            for (String key : dataCache.keySet()) {
                supplier = dataCache.get(key);
                detailList = new ArrayList<FsscBaseSupplierAccount>();
                if (accountMap.containsKey(supplier.getFdCode())) {// 只考虑有变银行类账户
                    // A list that already has entries is cleared and reused, and an empty or
                    // missing one is replaced, so the account sheet replaces the supplier's
                    // accounts rather than adding to them.
                    detailList = supplier.getFdAccountList();
                    if (!ArrayUtil.isEmpty(detailList)) {// 清空剩余的银行账户存储
                        detailList.clear();
                    } else {
                        detailList = new ArrayList<FsscBaseSupplierAccount>();
                    }
                    // 防止空指针异常，多做一层判断
                    if (accountMap.containsKey(supplier.getFdCode())
                            && accountMap.get(supplier.getFdCode()) != null) {
                        detailList.addAll(accountMap.get(supplier.getFdCode()));
                    }
                    supplier.setFdAccountList(detailList);
                } else {
                    // 如果Excel的银行账户子表页是空，那么需要把供应商的银行账户表都清空。
                    if (!ArrayUtil.isEmpty(supplier.getFdAccountList())) {
                        supplier.getFdAccountList().clear();
                    }
                }
                // Creator and create time set here apply only to new records; existing ones
                // matched in dbCache keep their own.
                SysOrgPerson user = UserUtil.getUser();
                supplier.setDocCreator(user);
                supplier.setDocCreateTime(new Date());
                supplier.setDocAlteror(user);
                supplier.setDocAlterTime(new Date());

                // 直接保存成功入数据库
                if (supplier.getFdCompany() != null) {
                    temp = new FsscBaseSupplier();
                    // Looks up the stored supplier with the same code-plus-company key that
                    // getSupplierCache builds. A hit is updated in place by saveOrUpdate; a miss
                    // saves the new object.
                    if (dbCache.get(supplier.getFdCode()
                            + supplier.getFdCompany().getFdCode()) != null) {
                        temp = dbCache.get(supplier.getFdCode()
                                + supplier.getFdCompany().getFdCode());
                    }
                    // cloneSupplier copies every dictionary property except fdId onto temp, so a
                    // matched record keeps its id and is updated rather than duplicated.
                    temp = cloneSupplier(supplier, temp);
                    getBaseDao().getHibernateTemplate().saveOrUpdate(temp);
                } else {
                    // 把供应商复制到公司数量的数据，入库
                    for (String comCode : companyCache.getCacheKeys()) {
                        // Without a company, one record is made per cached company code. Companies
                        // C01 and C02 give keys S01C01 and S01C02, and each is matched or created
                        // on its own.
                        temp = new FsscBaseSupplier();
                        if (dbCache.get(
                                supplier.getFdCode() + comCode) != null) {
                            temp = dbCache
                                    .get(supplier.getFdCode() + comCode);
                        }
                        temp = cloneSupplier(supplier, temp);
                        // Set after cloning, because the company copied from the parsed supplier
                        // is null on this path.
                        temp.setFdCompany(
                                (FsscBaseCompany) companyCache.get(comCode));
                        getBaseDao().getHibernateTemplate().saveOrUpdate(temp);
                    }
                }
            }
        }
        // The caches are cleared only after all saves, since the per-company loop reads
        // companyCache up to the last supplier.
        dbCache.clear();
        dataCache.clear();
        companyCache.clear();
        return messages;
    }

    /**
     * 初始化供应商数据 Map{编号+公司=供应商}
     * 
     * @param fdCompanyId
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public Map<String, FsscBaseSupplier> getSupplierCache(String fdCompanyId)
            throws Exception {
        // Loads only available suppliers, optionally narrowed to one company id. Each is keyed by
        // supplier code followed by company code, so every loaded supplier must have a company or
        // reading its code fails.
        Map<String, FsscBaseSupplier> map = new ConcurrentHashMap<String, FsscBaseSupplier>();
        HQLInfo hqlInfo = new HQLInfo();
        String where = "fsscBaseSupplier.fdIsAvailable=:fdIsAvailable";
        hqlInfo.setParameter("fdIsAvailable", Boolean.valueOf(true));
        // 公司
        if (StringUtil.isNotNull(fdCompanyId)) {
            where = StringUtil.linkString(where, " and ",
                    "fsscBaseSupplier.fdCompany.fdId=:fdCompanyId");
            hqlInfo.setParameter("fdCompanyId", fdCompanyId);
        }
        hqlInfo.setWhereBlock(where);
        List<FsscBaseSupplier> dataList = (List<FsscBaseSupplier>) this
                .findList(hqlInfo);
        for (FsscBaseSupplier supplier : dataList) {
            map.put(supplier.getFdCode() + supplier.getFdCompany().getFdCode(),
                    supplier);
        }
        return map;
    }

    /**
     * 公司缓存
     * 
     * @throws Exception
     */
    public KmssCache getCompanyCache() throws Exception {
        // Loads every available company into a cache keyed by company code. saveImport uses it to
        // resolve the company column and to copy suppliers without a company, then clears it.
        KmssCache cache = new KmssCache(FsscBaseCompany.class);
        String hql = "select fsscBaseCompany from FsscBaseCompany fsscBaseCompany where fsscBaseCompany.fdIsAvailable=:fdIsAvailable";
        List<FsscBaseCompany> dataList = this.getBaseDao().getHibernateSession()
                .createQuery(hql).setParameter("fdIsAvailable", true).list();
        for (FsscBaseCompany company : dataList) {
            cache.put(company.getFdCode(), company);
        }
        return cache;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void exportSupplier(HttpServletResponse response, String fdCompanyId)
            throws Exception {
        // Exports available suppliers, optionally only one company's. The fdCompanyId clause and
        // its parameter binding are added under the same condition and must stay paired.
        String hql = "select t from FsscBaseSupplier t";
        // 是否启用
        hql += " where t.fdIsAvailable=:fdIsAvailable";
        // 公司
        if (StringUtil.isNotNull(fdCompanyId)) {
            hql += " and t.fdCompany.fdId=:fdCompanyId";
        }
        Query query = this.getBaseDao().getHibernateSession().createQuery(hql);
        query.setParameter("fdIsAvailable", true);
        if (StringUtil.isNotNull(fdCompanyId)) {
            query.setParameter("fdCompanyId", fdCompanyId);
        }
        List<FsscBaseSupplier> models = query.list();
        // 文件名
        String filename = ResourceUtil.getString("table.fsscBaseSupplier",
                "fssc-base");
        // Uses the same filename encoding and download headers as the template.
        filename = new String(filename.getBytes("GBK"), "ISO-8859-1") + ".xls";
        OutputStream out = response.getOutputStream();
        response.reset();
        response.setContentType("application/vnd.ms-excel; charset=UTF-8");
        response.addHeader("Content-Disposition",
                "attachment;filename=" + filename);
        Workbook workBook = new HSSFWorkbook();
        Sheet sheet;
        // 标题
        String[] mainTitle = ResourceUtil
                .getString("fsscBaseSupplier.main.export.title", "fssc-base")
                .split(";");
        // 属性
        String[] mainProperty = { "fdName", "fdCode", "fdTaxNo", "fdSourceLink",
                "fdErpNo", "fdAddress", "fdPhoneNo", "fdType" };
        // 银行账户标题
        String[] accountTitle = ResourceUtil.getString(
                "fsscBaseSupplier.account.export.title", "fssc-base")
                .split(";");
        // 属性
        String[] accountProperty = { "fdSupplierArea", "fdAccountName",
                "fdBankName", "fdBankNo", "fdBankAccount", "fdBankSwift",
                "fdReceiveCompany", "fdReceiveBankName", "fdReceiveBankAddress",
                "fdInfo" };
        // 全部账户
        List<FsscBaseSupplierAccount> accountList = new ArrayList<FsscBaseSupplierAccount>();
        // 主表 公共标题
        String sheetName = ResourceUtil.getString("table.fsscBaseSupplier",
                "fssc-base");
        sheet = workBook.createSheet(sheetName);
        // 列宽
        for (int i = 0; i <= mainTitle.length; i++) {
            sheet.setColumnWidth((short) i, 4000);
        }
        CellStyle title = FsscBaseImportUtil.getTitleStyle(workBook);
        CellStyle content = FsscBaseImportUtil.getNormalStyle(workBook);
        Row row = sheet.createRow(0);
        // 表头
        Cell cell = row.createCell(0);
        cell.setCellValue(ResourceUtil.getString("page.serial"));
        cell.setCellStyle(title);
        for (int i = 0; i < mainTitle.length; i++) {
            cell = row.createCell(i + 1);
            cell.setCellValue(mainTitle[i]);
            cell.setCellStyle(title);
        }
        // Data rows start at 1. index is post-incremented, so index - 1 is the serial: the first
        // supplier goes to row 1 with serial 1.
        int index = 1;
        // 赋值
        for (FsscBaseSupplier supplier : models) {
            row = sheet.createRow(index++);
            // 序号
            cell = row.createCell(0);
            cell.setCellValue(index - 1);
            cell.setCellStyle(content);
            // 公司
            cell = row.createCell(1);
            // Columns 1 and 2 hold the company name and code, blank when there is no company;
            // column 2 is the one saveImport reads as the company code.
            cell.setCellValue(
                    supplier.getFdCompany() != null
                            ? supplier.getFdCompany().getFdName()
                            : "");
            cell.setCellStyle(content);
            cell = row.createCell(2);
            cell.setCellValue(
                    supplier.getFdCompany() != null
                            ? supplier.getFdCompany().getFdCode()
                            : "");
            cell.setCellStyle(content);
            // 属性
            for (int i = 0; i < mainProperty.length; i++) {
                // Properties fill columns 3 to 10 in mainProperty order, name before code, which
                // are the positions saveImport reads the name (3) and code (4) from. Null values
                // leave the cell empty but styled.
                cell = row.createCell(i + 3);
                Object value = PropertyUtils.getProperty(supplier,
                        mainProperty[i]);
                if (value != null) {
                    cell.setCellValue(String.valueOf(value));
                }
                cell.setCellStyle(content);
            }
            // Accounts of all exported suppliers are gathered in supplier order for the second
            // sheet, so each supplier's account list must be non-null here.
            accountList.addAll(supplier.getFdAccountList());
        }
        // 子表
        sheetName = ResourceUtil.getString("table.fsscBaseSupplierAccount",
                "fssc-base");
        sheet = workBook.createSheet(sheetName);
        // 列宽
        for (int i = 0; i < accountTitle.length; i++) {
            // Unlike the template, only the title columns are sized, since this sheet has no
            // serial column.
            sheet.setColumnWidth((short) i, 4000);
        }
        row = sheet.createRow(0);
        // 标题
        for (int i = 0; i < accountTitle.length; i++) {
            cell = row.createCell(i);
            cell.setCellValue(accountTitle[i]);
            cell.setCellStyle(title);
        }
        index = 1;
        // 明细
        for (FsscBaseSupplierAccount account : accountList) {
            row = sheet.createRow(index++);
            // 供应商编号
            cell = row.createCell(0);
            // Column 0 carries the parent supplier's code, so that on re-import the accounts are
            // regrouped by this code.
            cell.setCellValue(account.getDocMain().getFdCode());
            cell.setCellStyle(content);
            // 属性
            for (int i = 0; i < accountProperty.length; i++) {
                // Account fields go to columns 1 to 10, the same columns as accountProperty
                // indices 1 to 10 on import.
                cell = row.createCell(i + 1);
                Object value = PropertyUtils.getProperty(account,
                        accountProperty[i]);
                if (value != null) {
                    cell.setCellValue(String.valueOf(value));
                }
                cell.setCellStyle(content);
            }
        }

        workBook.write(out);
        out.flush();
        out.close();
    }

    /**
     * 把fromSupplier保存到toSupplier
     * 
     * @param fromSupplier
     *            数据源
     * @param toSupplier
     *            待填充的数据源
     * @throws Exception
     */
    public FsscBaseSupplier cloneSupplier(FsscBaseSupplier fromSupplier,
            FsscBaseSupplier toSupplier) throws Exception {
        // Walks the data dictionary's property list for the supplier model, copying each property
        // from source to target with the skips and the account-list handling below, and returns
        // the filled target.
        String property;
        // 获取所有属性
        SysDataDict dataDict = SysDataDict.getInstance();
        Map<String, SysDictCommonProperty> dictMap = dataDict
                .getModel(FsscBaseSupplier.class.getName()).getPropertyMap();
        Set<Entry<String, SysDictCommonProperty>> dictSet = dictMap.entrySet();

        for (Entry<String, SysDictCommonProperty> entry : dictSet) {
            property = entry.getKey();
            // fdId is never copied, so a stored target keeps its identity.
            if ("fdId".equals(property)) {
                continue;
            }
            // A target that already has a creator or create time keeps it.
            if ("docCreator".equals(property)
                    && toSupplier.getDocCreator() != null) {
                continue;
            }
            if ("docCreateTime".equals(property)
                    && toSupplier.getDocCreateTime() != null) {
                continue;
            }
            // Account lists are never shared. Each source account is copied into a new account
            // whose docMain is the target, so the copies made for several companies own separate
            // account rows.
            if ("fdAccountList".equals(property)) {
                List<FsscBaseSupplierAccount> newDetailList = new ArrayList<FsscBaseSupplierAccount>();
                FsscBaseSupplierAccount newAccout, oldAccount;
                List<FsscBaseSupplierAccount> oldDetailList = fromSupplier
                        .getFdAccountList();
                if (oldDetailList != null) {
                    for (int i = 0; i < oldDetailList.size(); i++) {
                        oldAccount = oldDetailList.get(i);
                        newAccout = new FsscBaseSupplierAccount();
                        newAccout.setDocMain(toSupplier);
                        newDetailList.add(cloneAccount(oldAccount, newAccout));
                    }
                }
                // When the target already has a list, that same collection instance is cleared and
                // refilled rather than replaced; only a target with no list receives the new list
                // object.
                if (toSupplier.getFdAccountList() != null) {// 清空剩余的银行账户存储
                    if (ArrayUtil.isEmpty(toSupplier.getFdAccountList())) {
                        toSupplier.getFdAccountList()
                                .addAll(newDetailList);
                    } else {
                        toSupplier.getFdAccountList().clear();
                        toSupplier.getFdAccountList()
                                .addAll(newDetailList);
                    }
                } else {
                    toSupplier.setFdAccountList(newDetailList);
                }
                continue;
            }
            // Every other dictionary property is copied as the same value object, with no deep
            // copy.
            PropertyUtils.setProperty(toSupplier, property,
                    PropertyUtils.getProperty(fromSupplier, property));
        }
        return toSupplier;
    }

    /***
     * 复制银行账户
     * 
     * @param fromAccount
     *            源银行账户
     * @param toAccount
     *            目标银行账户
     * @throws Exception
     */
    public FsscBaseSupplierAccount cloneAccount(
            FsscBaseSupplierAccount fromAccount,
            FsscBaseSupplierAccount toAccount) throws Exception {
        // Copies every dictionary property of the account model except fdId and docMain, so the
        // target keeps the parent the caller set and gets no id from the source.
        String property;
        // 获取所有属性
        SysDataDict dataDict = SysDataDict.getInstance();
        Map<String, SysDictCommonProperty> dictMap = dataDict
                .getModel(FsscBaseSupplierAccount.class.getName())
                .getPropertyMap();
        Set<Entry<String, SysDictCommonProperty>> dictSet = dictMap.entrySet();

        for (Entry<String, SysDictCommonProperty> entry : dictSet) {
            property = entry.getKey();
            SysDictCommonProperty pro = dictMap.get(property);
            if ("fdId".equals(property)
                    || "docMain".equals(property)) {
                continue;
            }
            PropertyUtils.setProperty(toAccount, property,
                    PropertyUtils.getProperty(fromAccount, property));
        }
        return toAccount;
    }

    @Override
    public FsscBaseSupplier findSupplierByCode(String fdCode,
            String fdCompanyCode) throws Exception {
        // A blank code returns null without querying. The company code is optional; without it,
        // any available supplier with the code can match, and only the first result is returned,
        // so code S01 stored under C01 and C02 yields one of the two.
        if (StringUtil.isNull(fdCode)) {
            return null;
        }
        HQLInfo hql = new HQLInfo();
        StringBuffer whereBlock = new StringBuffer();
        whereBlock.append(
                "fsscBaseSupplier.fdCode = :fdCode and fsscBaseSupplier.fdIsAvailable=:fdIsAvailable");
        hql.setParameter("fdCode", fdCode);
        hql.setParameter("fdIsAvailable", Boolean.valueOf(true));
        if (StringUtil.isNotNull(fdCompanyCode)) {
            whereBlock.append(
                    " and fsscBaseSupplier.fdCompany.fdCode = :fdCompanyCode");
            hql.setParameter("fdCompanyCode", fdCompanyCode);
        }
        hql.setWhereBlock(whereBlock.toString());
        List<FsscBaseSupplier> resList = (List<FsscBaseSupplier>) this
                .findList(hql);
        if (!resList.isEmpty()) {
            return resList.get(0);
        }
        return null;
    }

    @Override
    public List getDataList(RequestContext requestInfo) throws Exception {
        // Serves the fdSupplierId request parameter as data: it returns at most one map keyed
        // fdTaxNo, and an empty list when the supplier is not found, not available, or has no tax
        // number.
        List rtnList = new ArrayList();
        String fdSupplierId = requestInfo.getParameter("fdSupplierId");
        HQLInfo hql = new HQLInfo();
        StringBuffer whereBlock = new StringBuffer();
        whereBlock.append(
                "fsscBaseSupplier.fdId = :fdSupplierId and fsscBaseSupplier.fdIsAvailable=:fdIsAvailable");
        hql.setParameter("fdSupplierId", fdSupplierId);
        hql.setParameter("fdIsAvailable", Boolean.valueOf(true));
        hql.setWhereBlock(whereBlock.toString());
        List<FsscBaseSupplier> resList = (List<FsscBaseSupplier>) this
                .findList(hql);
        if (!ArrayUtil.isEmpty(resList)
                && StringUtil.isNotNull(resList.get(0).getFdTaxNo())) {
            Map map = new HashMap();
            map.put("fdTaxNo", resList.get(0).getFdTaxNo());
            rtnList.add(map);
        }
        return rtnList;
    }
}
