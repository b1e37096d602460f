/*
 * Extracts the text of an .xlsx workbook by streaming each worksheet's XML through a SAX parser,
 * so the whole workbook is not built in memory. getContent copies the input stream to a temporary
 * file, passes it to processAllSheets, and deletes the file afterwards, even when parsing fails.
 * processAllSheets opens the package read-only and creates one parser and one SheetRowHandler that
 * are reused for every sheet. It resets the handler before each sheet and joins each sheet's
 * trimmed text with newlines.
 */
package com.selnotix.kmss.sys.ftsearch.index.excel;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.xssf.eventusermodel.ReadOnlySharedStringsTable;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.apache.poi.xssf.eventusermodel.XSSFSheetXMLHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;

import org.apache.commons.io.IOUtils;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * 大excel文件内容读取
 */
public class LargeExcelReaderUtil {

    /**
     * 获取excel信息
     * @param inputStream
     * @return
     */
    public static String getContent(InputStream inputStream) throws Exception{
        File f = null;
        String document = "";
        try {
            // The stream is first written to a temporary file because the package is opened here
            // from a File.
            f = File.createTempFile("sys_ftsearch", "tmp");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(f);
                // Copies the whole stream before parsing starts; the caller's input stream is not
                // closed here.
                IOUtils.copy(inputStream, out);
            } finally {
                if (out != null) {
                    IOUtils.closeQuietly(out);
                }
            }
            // Parsing starts only after the output stream is closed, so the temporary file holds
            // all of the copied bytes.
            document = processAllSheets(f);
        } finally {
            if (f != null) {
                f.delete();
            }
        }
        return document;
    }

    /**
     * 读取工作簿中的所有sheet
     * @param f
     * @throws Exception
     */
    public static String processAllSheets(File f) throws Exception {
        StringBuilder text = new StringBuilder();
        OPCPackage pkg = null;
        try {
            pkg = OPCPackage.open(f, PackageAccess.READ);
            XSSFReader r = new XSSFReader( pkg );
            // Cell values stored as indexes into the workbook's shared string table are resolved
            // through this table.
            ReadOnlySharedStringsTable strings = new ReadOnlySharedStringsTable(pkg);
            // Create a new XML parser
            XMLReader parser = XMLReaderFactory.createXMLReader("com.sun.org.apache.xerces.internal.parsers.SAXParser");
            // Sheet XML never needs a DOCTYPE; refuse it to block external entities
            parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            SheetRowHandler handler = new SheetRowHandler();
            // Passing false makes formula cells report their cached results instead of the formula
            // text.
            ContentHandler rowHandler = new XSSFSheetXMLHandler(null, strings, handler, false);
            parser.setContentHandler(rowHandler);
            Iterator<InputStream> sheets = r.getSheetsData();
            while(sheets.hasNext()) {
                InputStream sheet = null;
                try {
                    sheet = sheets.next();
                    // rowSb starts as null, so without this reset the first cell callback would
                    // throw. Resetting also keeps one sheet's text from carrying into the next.
                    handler.reset();
                    InputSource sheetSource = new InputSource(sheet);
                    parser.parse(sheetSource);
                    // Trimming removes the trailing tab and newline, so a sheet buffer of
                    // "a\tb\t\n" becomes "a\tb". An empty sheet still adds a blank line.
                    text.append(handler.getRowContent().trim()).append("\n");;
                } finally {
                    if (sheet != null) {
                        // Each sheet stream is closed before the iterator moves to the next sheet.
                        sheet.close();
                    }
                }
            }
            return text.toString();
        } finally {
            if (pkg != null) {
                pkg.close();
            }
        }
    }
    public static void main(String args[]) throws Exception  {
        Long time = System.currentTimeMillis();
        System.out.println(processAllSheets(new File("G:\\test\\sample.xlsx")));

        // Integer division reports whole seconds only, so 2500 ms prints as 2.
        Long endtime = System.currentTimeMillis();
        System.out.println("解析数据耗时"+(endtime-time)/1000+"秒");
    }
}
