/*
 * Writes log export rows to .xls files and packs them into a zip. createOneExcel builds a workbook
 * through writeExcel and saves it in the folder that SysLogExportFileUtil gives for fdId.
 * createZipExport then copies every file in that folder into the zip file for the same fdId and
 * deletes the files and the folder. The calls must come in that order, since the zip takes
 * whatever the folder holds at that moment. formatDate and getColumnEnumsLabel turn dates and
 * coded values into cell text for ExportExcelConverter.
 */
package com.selnotix.kmss.sys.log.util.export.util;

import com.selnotix.kmss.sys.log.service.spring.SysLogExportServiceImp;
import com.selnotix.kmss.sys.log.util.export.dto.ExcelHeaderBean;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.EnumerationTypeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
 * 日志导出Excel工具类
 * 
 */
public class ExportExcelUtil {
    /**
     * The logger is named after SysLogExportServiceImp, so errors from here are logged under that
     * class's category.
     */
    private static Log log = LogFactory.getLog(SysLogExportServiceImp.class);

    // 创建一个excel文件
    public static void createOneExcel(String fdId, String fileName,
            List<ExcelHeaderBean> excelHeader, List<String[]> dataList) throws Exception {
        // 文件存放路径
        String fullPath = new StringBuilder(
                String.valueOf(SysLogExportFileUtil.getExcelFileFolder(fdId))).append("/")
                        .append(fileName).append(".xls").toString();
        // The file is written to the export folder of fdId as fileName plus ".xls". Any existing
        // file with that name is overwritten. Failures are logged and thrown to the caller.
        Workbook wb = null;
        FileOutputStream fos = null;
        try {
            // 创建excel
            wb = writeExcel(dataList, excelHeader);
            // The folder from getExcelFileFolder must already exist: neither createNewFile nor
            // FileOutputStream creates it, and the resulting IOException is logged and rethrown
            // below.
            File file = new File(fullPath);
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            wb.write(fos);
        } catch (Exception e) {
            log.error(new StringBuilder("生成excel时发生异常：")
                    .append("fdId=").append(fdId)
                    .append(" fileName=").append(fileName).toString(), e);
            throw e;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 创建excel文件
    private static Workbook writeExcel(List<String[]> dataList,
            List<ExcelHeaderBean> excelHeader) throws Exception {
        // HSSFWorkbook writes the binary .xls format, which allows 65536 rows per sheet; with the
        // header in row 0, more than 65535 data rows makes createRow throw.
        Workbook workbook2003 = new HSSFWorkbook();
        Sheet sheet = workbook2003.createSheet();
        // With no headers, row 0 stays empty and data still starts at row 1.
        if (!ArrayUtil.isEmpty(excelHeader)) {
            // 创建行
            Row row = sheet.createRow(0);
            row.setHeightInPoints(25);
            // 创建标题样式
            CellStyle headerStyle = workbook2003.createCellStyle();
            // 创建字体设置为加粗
            Font headerFont = workbook2003.createFont();
            headerFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
            headerStyle.setFont(headerFont);
            for (int i = 0; i < excelHeader.size(); i++) {
                ExcelHeaderBean header = excelHeader.get(i);
                Cell cell = row.createCell(i);
                cell.setCellStyle(headerStyle);
                cell.setCellValue(header.getName());
                if (header.getWidth() > 0)
                    sheet.setColumnWidth(i, header.getWidth());
            }
        }
        // 设置内容
        for (int i = 0; i < dataList.size(); i++) {
            // Data rows are shifted down by one to sit under the header, so dataList.get(0)
            // becomes row 1.
            Row row = sheet.createRow(i + 1);
            String[] valueArr = dataList.get(i);
            // Cells follow the array's own length, not the header count, so a row longer than the
            // header runs into unlabeled columns; a null value gives a blank cell.
            for (int j = 0; j < valueArr.length; j++) {
                Cell cell = row.createCell(j);
                cell.setCellValue(valueArr[j]);
            }
        }
        return workbook2003;
    }

    // 导出zip文件,将Excel文件压缩
    public static void createZipExport(String fdId,
            String fileName) throws Exception {
        ZipOutputStream zipOut = null;
        FileInputStream fis = null;
        String zipFileName = SysLogExportFileUtil.getZipFilePath(fdId);
        try {
            File zipFile = new File(zipFileName);
            if (!zipFile.exists()) {
                zipFile.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(zipFile);
            // 获取excel文件存储路径
            String excelFold = SysLogExportFileUtil.getExcelFileFolder(fdId);
            File file = new File(excelFold);
            // If the folder does not exist, list() returns null and the loop below throws
            // NullPointerException, which is logged and rethrown.
            String[] flist = file.list();
            zipOut = new ZipOutputStream(out);
            zipOut.setEncoding("GBK");
            for (String excelName : flist) {
                File excel = new File(new StringBuilder(excelFold)
                        .append(File.separator).append(excelName).toString());
                fis = new FileInputStream(excel);
                // Each entry is named fileName, an underscore and the excel file name, so fileName
                // "log" and file "a.xls" give "log_a.xls".
                zipOut.putNextEntry(new ZipEntry(
                        new StringBuilder(String.valueOf(fileName)).append("_").append(excelName).toString()));
                IOUtils.copy(fis, zipOut);
                fis.close();
                // Cleared after closing so the finally block does not close this stream a second
                // time.
                fis = null;
            }
            // 删除excel文件夹和里面的文件
            for (String excelName : flist) {
                File excel = new File(new StringBuilder(excelFold)
                        .append(File.separator).append(excelName).toString());
                excel.delete();
            }
            file.delete();
        } catch (Exception e) {
            log.error(new StringBuilder("导出zip时发生异常：")
                    .append("fdId=").append(fdId)
                    .append(" fileName=").append(fileName).toString(), e);
            throw e;
        } finally {
            // Closing the zip stream finishes the archive and closes the file stream under it. An
            // error here is thrown to the caller, like errors in the try body, which are logged
            // first.
            if (zipOut != null) {
                zipOut.close();
            }
            if (fis != null) {
                fis.close();
            }
        }
    }

    // 日期按照特定格式导入excel中
    public static String formatDate(Date d) {
        if (d == null) {
            return "";
        }
        // A new formatter per call, since SimpleDateFormat is not thread-safe and must not be
        // shared between concurrent callers; the pattern gives 24-hour time with seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(d);
    }

    /**
     * 获取枚举的文本值
     * 
     * @param enumType
     *            枚举类型，形如XXX_enum_XXXX
     * @param value
     *            枚举值
     * @return 枚举文本，值为空或获取失败时返回空串
     */
    public static String getColumnEnumsLabel(String enumType, Object value) {
        if (value == null) {
            return "";
        }
        try {
            // The value is looked up by its String.valueOf text, so Integer 1 and the string "1"
            // find the same label.
            return EnumerationTypeUtil.getColumnEnumsLabel(enumType, String.valueOf(value));
        } catch (Exception e) {
            log.error("获取枚举时发生错误",e);
            return "";
        }
    }
}
