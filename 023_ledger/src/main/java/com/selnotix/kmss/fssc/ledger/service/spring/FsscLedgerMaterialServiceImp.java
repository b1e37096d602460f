/*
 * Keeps the ledger of materials: it stamps new and edited models with times, finds ledger
 * materials by type or code, and moves them between the database and Excel sheets. The template
 * download writes a header row made of a serial column and the configured titles. saveImport reads
 * a filled sheet back, checks each row against material info, material types and people, and
 * collects one message for each failed row. Rows with the same code share one material model, and
 * each row adds one stock detail. Only when no row fails are the materials saved and then, through
 * addStock, their details added; export streams every stored material to the response.
 */
package com.selnotix.kmss.fssc.ledger.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.imp.FsscBaseImportUtil;
import com.selnotix.kmss.fssc.base.imp.context.FsscBaseImportMessage;
import com.selnotix.kmss.fssc.base.model.FsscBaseMaterialInfo;
import com.selnotix.kmss.fssc.base.model.FsscBaseMaterialType;
import com.selnotix.kmss.fssc.base.service.IFsscBaseMaterialInfoService;
import com.selnotix.kmss.fssc.base.service.IFsscBaseMaterialTypeService;
import com.selnotix.kmss.fssc.common.util.ExcelUtil;
import com.selnotix.kmss.fssc.common.util.FsscNumberUtil;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerMaterial;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerMaterialStock;
import com.selnotix.kmss.fssc.ledger.service.IFsscLedgerMaterialService;
import com.selnotix.kmss.fssc.ledger.service.IFsscLedgerMaterialStockService;
import com.selnotix.kmss.fssc.ledger.util.FsscLedgerUtil;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.upload.FormFile;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.hibernate.Query;

/**
 * Services for ledger materials, built on the extend-data service base, so list queries and the
 * DAO come from the superclass.
 */
public class FsscLedgerMaterialServiceImp extends ExtendDataServiceImp implements IFsscLedgerMaterialService {

    /**
     * Filled from the Spring context on the first call of getSysNotifyMainCoreService rather than
     * through a setter.
     */
    private ISysNotifyMainCoreService sysNotifyMainCoreService;

    /**
     * The four setters fill the service fields below; saveImport and addStock call these services
     * without null checks, so each must be set before an import.
     */
    public void setFsscBaseMaterialInfoService(IFsscBaseMaterialInfoService fsscBaseMaterialInfoService) {
        this.fsscBaseMaterialInfoService = fsscBaseMaterialInfoService;
    }

    public void setFsscBaseMaterialTypeService(IFsscBaseMaterialTypeService fsscBaseMaterialTypeService) {
        this.fsscBaseMaterialTypeService = fsscBaseMaterialTypeService;
    }

    public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
        this.sysOrgCoreService = sysOrgCoreService;
    }

    public void setFsscLedgerMaterialStockService(IFsscLedgerMaterialStockService fsscLedgerMaterialStockService) {
        this.fsscLedgerMaterialStockService = fsscLedgerMaterialStockService;
    }

    private IFsscBaseMaterialInfoService fsscBaseMaterialInfoService;

    private IFsscBaseMaterialTypeService fsscBaseMaterialTypeService;

    private ISysOrgCoreService sysOrgCoreService;

    private IFsscLedgerMaterialStockService fsscLedgerMaterialStockService;

    @Override
    public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext context) throws Exception {
		// The superclass copies the form fields first, and the alter time is set after it, so a
		// value taken from the form never survives.
		model = super.convertBizFormToModel(form, model, context);
        if (model instanceof FsscLedgerMaterial) {
            FsscLedgerMaterial fsscLedgerMaterial = (FsscLedgerMaterial) model;
			fsscLedgerMaterial.setDocAlterTime(new Date());
        }
        return model;
    }

    /**
     * Both times come from separate Date objects, so they can differ by a few milliseconds; the
     * request-based setup runs after them.
     */
    public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
        FsscLedgerMaterial fsscLedgerMaterial = new FsscLedgerMaterial();
        fsscLedgerMaterial.setDocCreateTime(new Date());
		fsscLedgerMaterial.setDocAlterTime(new Date());
        FsscLedgerUtil.initModelFromRequest(fsscLedgerMaterial, requestContext);
        return fsscLedgerMaterial;
    }

	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
										   RequestContext requestContext) throws Exception {
		// Only casts the model; a model of another type raises ClassCastException here, and
		// nothing else is set.
		FsscLedgerMaterial fsscLedgerMaterial = (FsscLedgerMaterial) model;
    }

    @Override
    public List<FsscLedgerMaterial> findByFdType(FsscBaseMaterialType fdType) throws Exception {
        // fdType must not be null, because its id is read for the parameter; the where block uses
        // the entity alias fsscLedgerMaterial.
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("fsscLedgerMaterial.fdType.fdId=:fdId");
        hqlInfo.setParameter("fdId", fdType.getFdId());
        return findList(hqlInfo);
    }

    public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		// The bean is looked up once and kept in the field; later calls return the stored
		// instance.
		if (sysNotifyMainCoreService == null) {
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil.getBean("sysNotifyMainCoreService");
		}
		return sysNotifyMainCoreService;
	}

    /**
     * 下载模板
     *
     * @param response
     * @throws Exception
     */
    @Override
    public void downloadTemp(HttpServletResponse response) throws Exception {
        String filename = ResourceUtil.getString("table.fsscLedgerMaterial","fssc-ledger");
        // The title's GBK bytes are carried as ISO-8859-1 characters, so the header holds the GBK
        // bytes of the name as they are.
        filename = new String(filename.getBytes("GBK"), "ISO-8859-1") + ".xls";
        ServletOutputStream outputStream = response.getOutputStream();
        response.reset();// 清空输出流
        // reset clears any headers and buffered data set earlier, so the content type and
        // disposition must come after it.
        response.setContentType("application/vnd.ms-excel; charset=UTF-8");
        response.addHeader("Content-Disposition", "attachment;filename=" + filename);
        Workbook workBook = new HSSFWorkbook();
        String sheetName = ResourceUtil.getString("table.fsscLedgerMaterial","fssc-ledger");
        // 标题列
        Sheet sheet = workBook.createSheet(sheetName);
        String[] mainTitle = ResourceUtil.getString("fsscLedgerMaterial.import.title",
                "fssc-ledger").split(";");
        // Width 4000 is in 1/256 of a character, about 15 characters; the loop runs to
        // mainTitle.length inclusive because the serial column shifts every title one column to
        // the right.
        for (int i = 0; i <= mainTitle.length; i++) {
            sheet.setColumnWidth((short) i, 4000);
        }
        // 设置标题
        CellStyle style = FsscBaseImportUtil.getTitleStyle(workBook);
        // 导入标题
        Row row = sheet.createRow(0);
        // Column 0 holds the serial label and the configured titles follow from column 1, so three
        // titles fill columns 1 to 3.
        Cell cell = row.createCell(0);
        cell.setCellValue(ResourceUtil.getString("page.serial"));
        cell.setCellStyle(style);
        for (int i = 0; i < mainTitle.length; i++) {
            cell = row.createCell(i + 1);
            cell.setCellValue(mainTitle[i]);
            cell.setCellStyle(style);
        }
        // The stream is closed here, so nothing more can be written to the response afterwards.
        workBook.write(outputStream);
        outputStream.flush();
        outputStream.close();

    }

    /**
     * 导入
     *
     * @param fdFile
     */
    @Override
    public List<FsscBaseImportMessage> saveImport(FormFile fdFile) throws Exception {
        // Holds one entry for each failed row; an empty list on return means the import was saved.
        List<FsscBaseImportMessage> messages = new ArrayList<FsscBaseImportMessage>();

        // Holds the final material for each code; its keys drive the save loop and the lookups in
        // addStock.
        KmssCache dataCache = new KmssCache(FsscLedgerMaterial.class);
        // key->物品编码，value->明细集合
        Map<String, List<FsscLedgerMaterialStock>> stockCache = new ConcurrentHashMap<String, List<FsscLedgerMaterialStock>>();
        InputStream in = fdFile.getInputStream();
        Workbook wb;
        try {
            // The factory reads both .xls and .xlsx files; the input stream is closed even if
            // parsing fails.
            wb = WorkbookFactory.create(in);
        } finally {
            in.close();
        }
        Sheet sheet = wb.getSheetAt(0);
        Row row = null;
        // key->物品编码，value->物品
        Map<String, FsscLedgerMaterial> materMap = new HashMap<String, FsscLedgerMaterial>();
        // getLastRowNum is zero-based, so adding one gives the loop bound; row 0 is the header and
        // is skipped, and missing rows give no message.
        int j = sheet.getLastRowNum() + 1;
        for (int i = 1; i < j; i++) {
            row = sheet.getRow(i);
            if (row == null) {
                continue;
            }
            FsscBaseImportMessage message = new FsscBaseImportMessage();
            List<String> moreMessages = new ArrayList<String>();
            // 必填项：物品编码、物品类别、单位、价格、库存
            String value;
            // 物品
            FsscLedgerMaterial material = null;
            // Column 2 holds the material code that keys the whole row.
            String fdCode = ExcelUtil.getCellValue(row.getCell(2));
            FsscBaseMaterialInfo info = null;
            if (StringUtil.isNotNull(fdCode)){
                if(materMap.containsKey(fdCode) && materMap.get(fdCode) != null) {
                    material = materMap.get(fdCode);
                } else {
                    // Only the first row of a code queries the database; a code with no ledger
                    // entry gets a new model with a create time.
                    material = getMaterialByCode(fdCode);
                    if (material == null) {
                        // 物品不存在时新建
                        material = new FsscLedgerMaterial();
                        material.setDocCreateTime(new Date());
                    }
                    material.setDocAlterTime(new Date());
                    materMap.put(fdCode, material);
                }
                // Material info is looked up again on every row, even for a repeated code. A null
                // result clears the link and adds a "not exist" error; a match copies its code,
                // inventory flag and status onto the material.
                info = fsscBaseMaterialInfoService.getMaterialInfoByCode(fdCode);
                material.setFdMaterial(info);
                if (info == null) {
                    moreMessages.add(ResourceUtil.getString("message.validation.exist",
                            "fssc-ledger").replace("{0}",
                            ResourceUtil.getString("fsscLedgerMaterial.fdCode",
                                    "fssc-ledger")));
                } else {
                    material.setFdIsInventory(info.getFdIsInventory());
                    material.setFdCode(info.getFdCode());
                    material.setFdStatus(info.getFdStatus());
                }
            }
            // A blank code is reported for the row at once; the row's other checks are skipped.
            if (StringUtil.isNull(fdCode)) {
                moreMessages.add(ResourceUtil.getString("message.validation.required",
                        "fssc-ledger").replace("{0}",
                        ResourceUtil.getString("fsscLedgerMaterial.fdCode", "fssc-ledger")));
                message.setMessageType(0);
                // The reported row number is the sheet's zero-based index, so the first data row
                // below the header is reported as 1.
                message.setMessage(ResourceUtil.getString(
                        "message.validation.rowNum", "fssc-ledger")
                        .replace("{0}", String.valueOf(i)));
                message.setMoreMessages(moreMessages);
                messages.add(message);
                continue;
            }

            // 物品类别
            String fdTypeCode = ExcelUtil.getCellValue(row.getCell(4));
            FsscBaseMaterialType fdType = null;
            if (StringUtil.isNotNull(fdTypeCode)) {
                // An unknown type code still sets the material's type to null and adds an error; a
                // blank code adds a required error and leaves the type as it was.
                fdType = fsscBaseMaterialTypeService.getMaterialTypeByCode(fdTypeCode);
                material.setFdType(fdType);
                if (fdType == null) {
                    moreMessages.add(ResourceUtil.getString("message.validation.exist",
                            "fssc-ledger").replace("{0}",
                            ResourceUtil.getString("fsscLedgerMaterial.fdType", "fssc-ledger")));
                }
            }
            if(StringUtil.isNull(fdTypeCode)){
                moreMessages.add(ResourceUtil.getString("message.validation.required",
                        "fssc-ledger").replace("{0}",
                        ResourceUtil.getString("fsscLedgerMaterial.fdType", "fssc-ledger")));
            }

            // 单位
            value = ExcelUtil.getCellValue(row.getCell(5));
            // The unit is set even when blank, overwriting any earlier value for the same code.
            material.setFdUnit(value);
            if(StringUtil.isNull(value)){
                moreMessages.add(ResourceUtil.getString("message.validation.required",
                        "fssc-ledger").replace("{0}",
                        ResourceUtil.getString("fsscLedgerMaterial.fdUnit", "fssc-ledger")));
            }

            // 型号
            FsscLedgerMaterialStock stock = new FsscLedgerMaterialStock();
            value = ExcelUtil.getCellValue(row.getCell(6));
            stock.setFdModel(value);

            // 价格
            value = ExcelUtil.getCellValue(row.getCell(7));
            if (StringUtil.isNull(value)) {
                moreMessages.add(ResourceUtil.getString("message.validation.required",
                        "fssc-ledger").replace("{0}",
                        ResourceUtil.getString("fsscLedgerMaterialStock.fdPrice", "fssc-ledger")));
            } else {
                // A non-numeric price throws NumberFormatException, which leaves the method before
                // anything is saved; a non-numeric stock below does the same.
                stock.setFdPrice(Double.parseDouble(value));
            }

            // 库存
            value = ExcelUtil.getCellValue(row.getCell(8));
            if(StringUtil.isNull(value)){
                moreMessages.add(ResourceUtil.getString("message.validation.required",
                        "fssc-ledger").replace("{0}",
                        ResourceUtil.getString("fsscLedgerMaterial.fdStock", "fssc-ledger")));
            }else{
                // The count sets both the material's stock and this detail's quantity; for code A
                // with rows of 5 and 3, the material ends at 3 while two details hold 5 and 3.
                material.setFdStock(Integer.parseInt(value));
                stock.setFdQuantity(material.getFdStock());
            }

            // 新增明细表
            List<FsscLedgerMaterialStock> stockList = null;
            // Reuses the list already in the map or starts a new one; putting it back matters only
            // for a new list.
            if (stockCache.containsKey(fdCode)){
                stockList = stockCache.get(fdCode);
            } else {
                stockList = new ArrayList<FsscLedgerMaterialStock>();
            }
            stockList.add(stock);
            stockCache.put(fdCode, stockList);

            // 采购专员
            value = ExcelUtil.getCellValue(row.getCell(9));
            SysOrgPerson person;
            if (StringUtil.isNotNull(value)) {
                // When no purchaser is found, the purchaser becomes null and the department and
                // phone keep their earlier values.
                person = (SysOrgPerson) sysOrgCoreService.findByNo(value,8);
                material.setFdPurchase(person);
                if (person != null) {
                    material.setFdPurchaseDept(person.getFdParent() != null ? person.getFdParent() : null);
                    material.setFdPhone(person.getFdMobileNo());
                }
            }
            // Rows with errors are stored here too, but these entries are saved only if no row in
            // the sheet failed.
            dataCache.put(fdCode, material);
            if (!ArrayUtil.isEmpty(moreMessages)) {
                message.setMessageType(0);
                message.setMessage(ResourceUtil.getString(
                        "message.validation.rowNum", "fssc-ledger")
                        .replace("{0}", String.valueOf(i)));
                message.setMoreMessages(moreMessages);
                messages.add(message);
            }
        }

        // All or nothing: a single failed row anywhere means no material and no detail is written.
        if (ArrayUtil.isEmpty(messages)) {
            for (String key : dataCache.getCacheKeys()) {
                FsscLedgerMaterial fsscLedgerMaterial = (FsscLedgerMaterial) dataCache
                        .get(key);
                // saveOrUpdate inserts new models and updates loaded ones in the current session;
                // this runs before addStock, so each detail can point to its material's id.
                getBaseDao().getHibernateSession().saveOrUpdate(fsscLedgerMaterial);
            }
            addStock(dataCache, stockCache);
        }
        // Both caches are cleared whether or not anything was saved.
        dataCache.clear();
        stockCache.clear();
        return messages;
    }

    public FsscLedgerMaterial getMaterialByCode(String fdCode) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("fsscLedgerMaterial.fdCode=:fdCode");
        hqlInfo.setParameter("fdCode", fdCode);
        List<FsscLedgerMaterial> resultList = findList(hqlInfo);
        // When several materials share a code, the first in query order is returned; no match
        // gives null.
        return ArrayUtil.isEmpty(resultList) ? null : resultList.get(0);
    }

    /*
    * 添加入库物品明细
    */
    public void addStock(KmssCache dataCache, Map<String, List<FsscLedgerMaterialStock>> stockCache) throws Exception {
        // Each entry pairs a code with its details, and the material is read from dataCache by the
        // same code, so both maps must hold the same keys.
        for (Map.Entry<String, List<FsscLedgerMaterialStock>> entry : stockCache.entrySet()) {
            String key =  entry.getKey();
            FsscLedgerMaterial material = (FsscLedgerMaterial) dataCache
                    .get(key);
            List<FsscLedgerMaterialStock> stockList = stockCache.get(key);
            for (FsscLedgerMaterialStock stock: stockList) {
                // The detail is tied to its material by the material's id and class name, and its
                // own id is copied into the stock id.
                stock.setFdStockId(stock.getFdId());
                stock.setFdModelId(material.getFdId());
                stock.setFdModelName(FsscLedgerMaterial.class.getName());
                stock.setFdWarehousingDate(new Date());
                stock.setFdUnit(material.getFdUnit());
                // Unit comes from the material; quantity is the detail's own row value and is
                // taken from the material only when unset.
                if (stock.getFdQuantity() == null) {
                    stock.setFdQuantity(material.getFdStock());
                }
                stock.setFdStockFlag("stock");
                stock.setFdType("1");
                // Money is computed from quantity and price by FsscNumberUtil.getMultiplication;
                // when called from saveImport every detail has both, since a blank one stops the
                // save.
                stock.setFdMoney(FsscNumberUtil.getMultiplication(stock.getFdQuantity(), stock.getFdPrice()));
                // Code, material info, user and department come from the material, so with a
                // repeated code every detail gets the values of that code's last row.
                stock.setFdCode(material.getFdCode());
                stock.setFdMaterial(material.getFdMaterial());
                stock.setFdUser(material.getFdPurchase());
                stock.setFdUserDept(material.getFdPurchaseDept());
                // Each detail is added on its own through the stock service.
                fsscLedgerMaterialStockService.add(stock);
            }
        }
    }

    /**
    *导出物品
    */
    @Override
    public void exportMaterial(HttpServletResponse response) throws Exception {
        // Every stored material is loaded with no filter or order, so the sheet lists all of them
        // in the order the database returns.
        String hql = "select t from FsscLedgerMaterial t";
        Query query = getBaseDao().getHibernateSession().createQuery(hql);
        List<FsscLedgerMaterial> models = query.list();

        String filename = ResourceUtil.getString("table.fsscLedgerMaterial", "fssc-ledger");
        filename = new String(filename.getBytes("GBK"), "ISO-8859-1") + ".xls";
        ServletOutputStream outputStream = response.getOutputStream();
        response.reset();// 清空输出流
        response.setContentType("application/vnd.ms-excel; charset=UTF-8");
        response.addHeader("Content-Disposition", "attachment;filename=" + filename);
        Workbook workBook = new HSSFWorkbook();
        String[] mainTitle = ResourceUtil.getString("fsscLedgerMaterial.export.title",
                "fssc-ledger").split(";");
        String sheetName = ResourceUtil.getString("table.fsscLedgerMaterial","fssc-ledger");
        Sheet sheet = workBook.createSheet(sheetName);

        for (int i = 0; i <= mainTitle.length; i++) {
            sheet.setColumnWidth((short) i, 4000);
        }
        // Titles and data rows take different styles from the same helper class.
        CellStyle title = FsscBaseImportUtil.getTitleStyle(workBook);
        CellStyle content = FsscBaseImportUtil.getNormalStyle(workBook);
        // 导入标题
        Row row = sheet.createRow(0);
        Cell cell = null;
        // Export titles start at column 0 with no serial column, unlike the template.
        for (int i = 0; i < mainTitle.length; i++) {
            cell = row.createCell(i);
            cell.setCellValue(mainTitle[i]);
            cell.setCellStyle(title);
        }
        // Data rows start directly below the header row.
        int index = 1;
        for (FsscLedgerMaterial material : models) {
            row = sheet.createRow(index++);
            cell = row.createCell(0);
            // Name and code come from the linked material info and stay blank without it; the next
            // column shows the type's code.
            cell.setCellValue(material.getFdMaterial() != null ? material.getFdMaterial().getFdName() : "");
            cell.setCellStyle(content);
            cell = row.createCell(1);
            cell.setCellValue(material.getFdMaterial() != null ? material.getFdMaterial().getFdCode() : "" );
            cell.setCellStyle(content);
            cell = row.createCell(2);
            cell.setCellValue(material.getFdType() != null ? material.getFdType().getFdCode() : "");
            cell.setCellStyle(content);
            cell = row.createCell(3);
            cell.setCellValue(material.getFdUnit());
            cell.setCellStyle(content);
            cell = row.createCell(4);
            // A material the stock service made for a demand row (or for no material info) has no
            // stock count or inventory flag: its cells stay empty and "0".
            if (material.getFdStock() != null) {
                cell.setCellValue(material.getFdStock());
            }
            cell.setCellStyle(content);
            cell = row.createCell(5);
            // Boolean.TRUE.equals treats a null flag as false, so the cell is "1" only for a flag
            // that is true.
            cell.setCellValue(Boolean.TRUE.equals(material.getFdIsInventory()) ? "1" : "0");
            cell.setCellStyle(content);
            cell = row.createCell(6);
            cell.setCellValue(material.getFdPurchase() != null ? material.getFdPurchase().getFdName() : "");
            cell.setCellStyle(content);
        }
        // The stream is closed after writing, so the response can take no further output.
        workBook.write(outputStream);
        outputStream.flush();
        outputStream.close();
    }
}
