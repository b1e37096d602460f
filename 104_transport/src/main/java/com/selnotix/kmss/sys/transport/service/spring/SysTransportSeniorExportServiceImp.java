/*
 * Builds Excel downloads for a form's detail table: an export of stored rows and an empty import
 * template. The export reads its options from request parameters and picks rows in one of three
 * ways: by a list of IDs, by a start/end range, or by a count capped at 5000. It fetches those
 * rows from the details-table main service. Xform rows are maps, and their columns come from the
 * table's dictionary properties. Other rows are model objects, and their columns come from
 * reflection over the first object's declared fields. Both downloads add a sample sheet, loaded
 * from an xlsx file, as a second sheet, and are written to the response by ExcelOutputImp.
 */
package com.selnotix.kmss.sys.transport.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDictAttachmentProperty;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.transport.dao.ISysTransportExportDao;
import com.selnotix.kmss.sys.transport.service.ISysTransportSeniorExportService;
import com.selnotix.kmss.sys.xform.base.service.controls.seniorDetailsTable.spring.SysFormDetailsTableMainServiceImp;
import com.selnotix.kmss.sys.xform.util.LangUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.excel.Column;
import com.selnotix.kmss.util.excel.ExcelOutputImp;
import com.selnotix.kmss.util.excel.Sheet;
import com.selnotix.kmss.util.excel.WorkBook;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 高级导出实现类
 *
 */
public class SysTransportSeniorExportServiceImp extends SysTransportExportServiceImp implements ISysTransportSeniorExportService {

    /**
     * Used only to warn when a start/end range export is capped at 5000 rows.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Narrows the inherited base DAO to the export DAO type; a ClassCastException is thrown if the
     * base DAO is of another type.
     */
    private ISysTransportExportDao getDao() {
        return (ISysTransportExportDao) getBaseDao();
    }

    public SysFormDetailsTableMainServiceImp getSysFormDetailsTableMainService() {
        // Looks the bean up by name on every call and casts it to the concrete implementation
        // class, not an interface.
        return (SysFormDetailsTableMainServiceImp) SpringBeanUtil.getBean("sysFormDetailsTableMainServiceTarget");
    }

    @Override
    public void detailsTableExportData(HttpServletRequest request, HttpServletResponse response, Locale locale)
            throws Exception {
        // The locale argument is replaced by the logged-in user's locale, which sets the workbook
        // locale and picks multi-language labels; resource strings such as the tip still use the
        // request locale.
        locale = UserUtil.getKMSSUser().getLocale();
        // "field" is a JSON array of the selected columns; an empty array returns without writing
        // anything to the response.
        JSONArray fieldArray = JSONArray.fromObject(request.getParameter("field"));
        if(fieldArray.size() <= 0) return;
        WorkBook workbook = new WorkBook();
        Sheet sheet = new Sheet();
        String tip = ResourceUtil.getString("sys-transport:sysTransport.seniorExport.tip", request.getLocale());
        sheet.setTip(tip);
        sheet.setIfCreateSheetTipLine(true);
        workbook.setLocale(locale);
        List contentList = new ArrayList();
        String title = "";
        //明细表所属模型、表单及控件id
        String modelId= request.getParameter("modelId");
        String formId= request.getParameter("formId");
        String detailId= request.getParameter("detailId");
        //导出数量  选择当前数据
        String s_rowsize = request.getParameter("fdNum");
        //导出数量  选择开始结束数
        String s_rowsizeStart = request.getParameter("fdNumStart");
        String s_rowsizeEnd = request.getParameter("fdNumEnd");
        String fdColumns = request.getParameter("fdColumns");
        //导出指定数据ID组合
        String s_checkIdValues = request.getParameter("checkIdValues");
        //是否保留原有样式
        String fdKeepRtfStyle= request.getParameter("fdKeepRtfStyle");
        //导出方式：2.开始结束数 3.ID组合 其它.指定数量
        String fdExportType = request.getParameter("fdExportType");
        //明细表名称
        String modelName= request.getParameter("modelName");
        //明细表路径
        String filePath = request.getParameter("filePath");
        String [] arrIds = null;
        if(StringUtil.isNotNull(s_checkIdValues)){
            // IDs may be separated by ';' or '|', so "a;b|c" gives ["a", "b", "c"].
            arrIds = s_checkIdValues.split("[;\\|]");
        }
        Boolean isXform = false;
        // Only a case-insensitive "true" selects the xform path; a missing or other value uses
        // reflection over model objects.
        if(StringUtil.isNotNull(request.getParameter("isXform")) && "true".equalsIgnoreCase(request.getParameter("isXform"))){
            isXform = true;
        }
        List exportList = null;
        // Query criteria shared by all three fetch modes; the range and count modes add their own
        // keys below.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("modelId", modelId);
        map.put("formId", formId);
        map.put("controlId", detailId);
        if("3".equals(fdExportType)){ //根据ID组合导出
            exportList = this.getSysFormDetailsTableMainService().findListByIds(map, arrIds);
        }else if("2".equals(fdExportType)){ //根据开始结束数导出
            // The 1-based start becomes zero-based while the end stays as given. For example,
            // start 3 and end 10 give rowsizeStart 2, rowsizeEnd 10 and max 8; start 5 and end 5
            // give 4 and 5, one row; start 6 and end 5 throw. Non-numeric input throws
            // NumberFormatException.
            int rowsizeStart = Integer.parseInt(s_rowsizeStart) - 1;
            int rowsizeEnd = Integer.parseInt(s_rowsizeEnd);
            if(rowsizeEnd <= rowsizeStart){
                throw new Exception("导出数据的“开始数”不能大于“终止数”！");
            }
            int max = rowsizeEnd - rowsizeStart;
            // A range wider than 5000 rows is logged and cut to 5000 via maxSize; the start and
            // end are still passed unchanged.
            if(max > 5000){
                logger.warn("导出的数量大于5000，为了避免服务器宕机，强制限制导出数量为5000");
                max = 5000;
            }
            map.put("maxSize", max);
            map.put("rowSizeStart", rowsizeStart);
            map.put("rowSizeEnd", rowsizeEnd);
            List selectList = this.getSysFormDetailsTableMainService().findListByRow(map);
            if(selectList != null && selectList.size() > 0){
                // The result is cut from the zero-based start to its end, so the first
                // rowsizeStart entries are dropped; a non-empty list shorter than rowsizeStart
                // makes subList throw IndexOutOfBoundsException.
                exportList = selectList.subList(rowsizeStart, selectList.size());
            }else{
                exportList = selectList;
            }
        }else{ //导出指定数量的数据
            // Reached for any fdExportType other than "2" or "3", including null; the count is
            // capped at 5000 and a missing fdNum throws NumberFormatException.
            int rowsize = Integer.parseInt(s_rowsize);
            if(rowsize > 5000){
                rowsize = 5000;
            }
            map.put("maxSize", rowsize);
            exportList = this.getSysFormDetailsTableMainService().findAllList(map);
        }
        if(isXform){
            // The detail table's dictionary is resolved from filePath and the control id; its
            // property map gives labels, types and required flags by field name.
            SysDictExtendSubTableProperty xformDetailTable = SysTransportTableUtil.getXformDetailTableProperty(filePath, detailId);
            Map< String, SysDictExtendProperty> nameToProperty = (Map) xformDetailTable.getElementDictExtendModel().getPropertyMap();
            List<SysDictAttachmentProperty> attachInfo = xformDetailTable.getElementDictExtendModel().getAttachmentPropertyList();
            // titleList holds the selected field ids in request order and fieldMap maps each id to
            // its control type.
            List titleList = parseFieldToId(fieldArray);
            Map fieldMap = parseFieldToMap(fieldArray);
            // Attachment fields are removed from the selected fields, so they get neither a column
            // nor a value.
            for(int i = 0; i < attachInfo.size(); i++){
                SysDictAttachmentProperty dictAttachmentPropery = attachInfo.get(i);
                if(titleList.contains(dictAttachmentPropery.getName())){
                    titleList.remove(dictAttachmentPropery.getName());
                }
            }
            //这些控件导出时取其名称字段
            String[] expControls = new String[]{"costCenter","expenseItem","project","vehicle","currency","wbs","innerOrder","area"};
            // Each row is a map keyed by field id; one string is built per remaining field, in
            // titleList order, so cells line up with the columns built below.
            for(int i = 0; i < exportList.size(); i++) {
                Map<String, Object> dataMap = (HashMap)exportList.get(i);
                List fieldList = new ArrayList();
                for(int j = 0; j < titleList.size(); j++){
                    String fieldId = (String) titleList.get(j);
                    String val = "";
                    if(dataMap.containsKey(fieldId)){
                        String type = (String)fieldMap.get(fieldId);
                        Object value = dataMap.get(fieldId);
                        // Relation controls export the companion "<id>_text" value, and the listed
                        // controls export "<id>_name", instead of the stored raw value.
                        if(type.indexOf("xform_relation_") > -1){
                            value = dataMap.get(fieldId + "_text");
                        }
                        if(Arrays.asList(expControls).contains(type)){
                            value = dataMap.get(fieldId + "_name");
                        }
                        // Multi-value fields are formatted item by item and joined with ';', so
                        // ["a","b"] becomes "a;b"; an empty list leaves the cell empty.
                        if(value instanceof List){ //多值
                            List listValue = (List)value;
                            List<String> arrayList = new ArrayList<>();
                            for(int l = 0; l < listValue.size(); l++){
                                value = listValue.get(l);
                                String fieldValue = formatValue(fieldId, value, nameToProperty);
                                arrayList.add(fieldValue);
                            }
                            if(arrayList.size() > 0){
                                val = arrayList.stream().collect(Collectors.joining(";"));
                            }
                        } else{
                            val = formatValue(fieldId, value, nameToProperty);
                        }
                    }
                    // A field absent from the row map still adds an empty string, so later cells
                    // don't shift left.
                    fieldList.add(val);
                }

                contentList.add(fieldList);
            }

            // With multi-language enabled and a non-empty language map, headers and the sheet
            // title come from the label for the user's language; otherwise the dictionary label is
            // used.
            boolean isLangEnabled = SysLangUtil.isLangEnabled();
            Map langMap = new HashMap();
            if (isLangEnabled) {
                langMap = SysTransportTableUtil.getXformMultiLang(filePath);
            }
            // Columns are added in titleList order, the same order used for the row values above.
            for(int i = 0; i < titleList.size(); i++){
                String fieldName = (String) titleList.get(i);
                Column col = new Column();
                if(nameToProperty.containsKey(fieldName)) {
                    SysDictExtendProperty property = nameToProperty.get(fieldName);
                    String colTitle = "";
                    if(isLangEnabled && langMap != null && !langMap.isEmpty()) {
                        colTitle = LangUtil.getValueFromJSON(langMap, property.getName(), "label", locale.getLanguage());
                    } else {
                        colTitle = property.getLabel();
                    }
                    // Required fields get a red header.
                    if(property.isNotNull()) {
                        col.setRedFont(true);
                    }
                    col.setTitle(StringEscapeUtils.unescapeHtml(colTitle));
                    if (property instanceof SysDictExtendSimpleProperty) {
                        // The column type joins the property type and its scale, so Double with
                        // scale 2 gives "Double2"; a Double with a negative scale gets a null
                        // type.
                        col.setType(property.getType() + ((SysDictExtendSimpleProperty) property).getScale());
                        if ("Double".equals(property.getType())) {
                            if (((SysDictExtendSimpleProperty) property).getScale() < 0) {
                                col.setType(null);
                            }
                        }
                    } else {
                        col.setType(property.getType());
                    }
                } else{
                    // Selected fields without a dictionary property get a red placeholder header
                    // asking for manual input.
                    col.setTitle("特殊字段无法解析，请手动输入");
                    col.setRedFont(true);
                }
                sheet.addColumn(col);
            }
            if(isLangEnabled && langMap != null && !langMap.isEmpty()) {
                title = LangUtil.getValueFromJSON(langMap, xformDetailTable.getName(), "label", locale.getLanguage());
            } else{
                title = xformDetailTable.getLabel();
            }
            // The sheet title is the table label, then "_", then the localized export-data string;
            // it also becomes the download filename.
            title += "_"+ResourceUtil.getString("sys-transport:sysTransport.export.Exceldata", request.getLocale());
            sheet.setTitle(title);
        } else{
            // A null fetch result is treated as empty, which gives a sheet with no columns and no
            // rows.
            if(exportList == null){
                exportList = new ArrayList();
            }
            IBaseModel baseModel = exportList.isEmpty() ? null : (IBaseModel)exportList.get(0);
            // Columns come only from the first element's class and its declared fields, so
            // inherited fields are left out; every later row is read with these same fields.
            Field[] fields = baseModel == null ? new Field[0] : baseModel.getClass().getDeclaredFields();
            for (Field field : fields){
                // Needed so the private fields can be read with field.get below.
                field.setAccessible(true);
            }
            for(Field field: fields) {
                Column col = new Column();
                col.setTitle(field.getName());
                String clz = field.getType().toString();
                // Uses the text after the last dot, so "class java.lang.String" becomes "String";
                // a primitive such as "int" has no dot and stays "int".
                col.setType(clz.substring(clz.lastIndexOf(".")+1));
                sheet.addColumn(col);
            }

            Iterator iterator = exportList.iterator();
            while (iterator.hasNext()){
                IBaseModel ibModel = (IBaseModel)iterator.next();
                List fieldList=new ArrayList();
                for (Field field : fields){
                    // Raw field values go into the cells without formatting.
                    Object id = field.get(ibModel);
                    fieldList.add(id);
                }
                contentList.add(fieldList);
            }
            title = "test";
        }
        sheet.setContentList(contentList);
        // Sets the title for both paths; the xform path already set the same value.
        sheet.setTitle(title);
        workbook.addSheet(sheet);
        // The example sheet is always added after the data sheet.
        Sheet sampleSheet = this.getSampleSheet();
        workbook.addSheet(sampleSheet);
        workbook.setFilename(sheet.getTitle());

        ExcelOutputImp output = new ExcelOutputImp();
        output.output(workbook, request, response);
    }

    @Override
    public void deTableDownloadTemplate(HttpServletRequest request, HttpServletResponse response, Locale locale) throws Exception {
        WorkBook workbook = new WorkBook();
        workbook.setLocale(locale);
        Sheet sheet = detailTableGetTitle(request);
        String tip = ResourceUtil.getString("sys-transport:sysTransport.seniorExport.tip", request.getLocale());
        sheet.setTip(tip);
        sheet.setIfCreateSheetTipLine(true);
        // An empty content list leaves only the tip and header rows in the template.
        sheet.setContentList(new ArrayList());
        workbook.addSheet(sheet);
        Sheet sampleSheet = this.getSampleSheet();
        workbook.addSheet(sampleSheet);
        workbook.setFilename(sheet.getTitle());
        ExcelOutputImp output = new ExcelOutputImp();
        output.output(workbook, request, response);
    }

    /**
     * 默认格式示例
     *
     * @throws IOException
     */
    @SuppressWarnings("deprecation")
    @Override
    protected Sheet getSampleSheet() throws IOException {
        //操作Excel
        InputStream inputFile = null;
        // Copies the first sheet of the bundled sample workbook into an export Sheet. If the file
        // can't be read, only the titled sheet is returned, with no tip and no columns.
        Sheet sampleSheet = new Sheet();
        sampleSheet.setTitle(ResourceUtil.getString("sys-transport:sysTransport.exportTitle.sample"));
        org.apache.poi.ss.usermodel.Sheet sheet = null;
        org.apache.poi.ss.usermodel.Workbook wb = null;
        try {
            String sourceTemplateFilePath = ConfigLocationsUtil.getWebContentPath() + "/sys/xform/impt/help/detailTableExportSample.xlsx";
            File file = new File(sourceTemplateFilePath);
            inputFile = new FileInputStream(file);
            wb = WorkbookFactory.create(inputFile);
            sheet = wb.getSheetAt(0);
        } catch (Exception e) {
            if (inputFile != null) {
                inputFile.close();
                inputFile = null;
            }
            if (wb != null) {
                IOUtils.closeQuietly(wb);
            }
            e.printStackTrace();
        }finally {
            if (inputFile != null) {
                inputFile.close();
                inputFile = null;
            }
            if (wb != null) {
                IOUtils.closeQuietly(wb);
            }
        }
        // Reached when loading failed, so the sample sheet keeps only its title.
        if(sheet == null) {
            return sampleSheet;
        }
        String tip = ResourceUtil.getString("sys-transport:sysTransport.seniorExportDesc.desc");
        sampleSheet.setTip(tip);
        sampleSheet.setIfCreateSheetTipLine(true);
        List sampleList = new ArrayList();

        // Row 0 of the sample file gives the column headers; rows from 1 to getLastRowNum,
        // inclusive, become content rows.
        Row titleRow = sheet.getRow(0);
        for(int i=0;i<titleRow.getLastCellNum();i++) {
            Column col = new Column();
            col.setTitle(ImportUtil.getCellValue(titleRow.getCell(i)));
            sampleSheet.addColumn(col);
        }

        for(int i=1;i<=sheet.getLastRowNum();i++) {
            Row row = sheet.getRow(i);
            List subSampleList = new ArrayList();
            for(int j=0;j<row.getLastCellNum();j++) {
                Cell cell = row.getCell(j);
                String contentCell = "";
                // Date-formatted numeric cells are rendered by getExactlyDateValue; every other
                // cell, numeric or not, is read with ImportUtil.getCellValue.
                if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                    if (DateUtil.isCellDateFormatted(cell)) {
                        contentCell = getExactlyDateValue(cell);
                    } else {
                        contentCell = ImportUtil.getCellValue(cell);
                    }
                }else {
                    contentCell = ImportUtil.getCellValue(cell);
                }
                subSampleList.add(contentCell);
            }
            sampleList.add(subSampleList);
        }
        sampleSheet.setContentList(sampleList);

        return sampleSheet;
    }
}
