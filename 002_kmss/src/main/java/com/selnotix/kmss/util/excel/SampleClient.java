/*
 * Shows how to build a WorkBook model with locale, resource bundle, workbook-wide date and number
 * formats, typed columns and Object-array rows, then write it to a file through ExcelOutputImp.
 * The two samples differ in their titles: sampleMethod1 uses resource keys and sampleMethod2 uses
 * literal text. main runs only sampleMethod2.
 */
package com.selnotix.kmss.util.excel;

import com.selnotix.kmss.util.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SampleClient {

	private Logger logger=LoggerFactory.getLogger(this.getClass());
	
	public static void main(String[] args) throws Exception {
		SampleClient client=new SampleClient();
		// sampleMethod1 is not called from here.
		client.sampleMethod2();
		
		
	}
	
	/**
	 * 示例方法
	 * 1.指定地区
	 * 2.示时间格式化
	 * 3.数字格式化
	 * 4.国际化工具类实现
	 * 5.列标题是有标题名称
	 * @throws Exception
	 */
	private void sampleMethod1() throws Exception {
		// This sample sets sheet and column titles through resource keys instead of literal text.
		WorkBook workbook=new WorkBook();
		Locale chinaLocale = new Locale("zh", "ZH");
		workbook.setLocale(chinaLocale);
		
		String bundle="hr-salary";
		workbook.setBundle(bundle);
		
		KmssDateFormat dateFormat = new KmssDateFormat();
		dateFormat.setPatten(ResourceUtil.getString("date.format.date"));
		dateFormat.setLocale(chinaLocale);
		workbook.setDateFormat(dateFormat);
		
		KmssNumberFormat numberFormat = new KmssNumberFormat();
		NumberFormat nf = NumberFormat.getInstance();
		// The workbook-level number format keeps at most two fraction digits.
		nf.setMaximumFractionDigits(2);
		numberFormat.setNumberFormat(nf);
		workbook.setNumberFormat(numberFormat);
		
		Sheet sheet=new Sheet();
		//sheet名称定义
		// 设置sheet标题 国际化配置
		sheet.setTitleKey("title.key.sheet1");
		//定义列
		Column col1=new Column();
		col1.setTitleKey("title.key.column1");
		sheet.addColumn(col1);
		
		Column col2=new Column();
		col2.setTitleKey("title.key.column2");
		KmssDefaultNumberFormat kmssDefaultNumberFormat=new KmssDefaultNumberFormat();
		kmssDefaultNumberFormat.setFractionDigits(2);
		col2.setFormat(kmssDefaultNumberFormat);
		sheet.addColumn(col2);
		
		
		// This column gets its own date format with an English locale, replacing the workbook's
		// Chinese-locale date format for this column only.
		Column col3=new Column();
		col3.setTitleKey("title.key.column3");
		 dateFormat = new KmssDateFormat();
		dateFormat.setPatten(ResourceUtil.getString("date.format.date"));
		Locale enLocale= new Locale("en", "EN");
		dateFormat.setLocale(enLocale);
		col3.setFormat(dateFormat);
		sheet.addColumn(col3);
		
		
		Column col4=new Column();
		col4.setTitleKey("title.key.column4");
		// The fourth column renders its values through an enum format keyed by the name
		// "enumType".
		KmssEnumFormat enumFormat=new KmssEnumFormat();
		//假如枚举对象
		enumFormat.setEnumType("enumType");
		col4.setFormat(enumFormat);
		sheet.addColumn(col4);
		
		// Rows are supplied two ways: a list of rows through setContentList, then one more row
		// through addContent. Each row array follows the column order.
		List contentList=new ArrayList();
		Object row1[]={ "string1",new Integer(123),new Date(),new Byte((byte)1)};
		Object row2[]={ "string2",new Integer(456),new Date(),new Byte((byte)2)};
		Object row3[]={ "string3",new Integer(789),new Date(),new Byte((byte)1)};
		contentList.add(row1);
		contentList.add(row2);
		
		sheet.setContentList(contentList);
		sheet.addContent(row3);
		
		workbook.addSheet(sheet);
		
		
		File file=new File("e:/temp/test.xls");
		if(!file.exists()){
			file.createNewFile();
		}
		
		// The stream is closed in finally whether or not output throws.
		FileOutputStream outputStream=null;
		try{
			outputStream=new FileOutputStream(file);
			ExcelOutput output=new ExcelOutputImp();
			output.output(workbook, outputStream);
		}finally{
			if(outputStream!=null){
				outputStream.close();
			}
			
		}
		logger.info("end.");
	}
	
	/**
	 * 示例方法
	 * 1.单sheet
	 * 2.指定地区
	 * 3.示时间格式化
	 * 4.数字格式化
	 * 5.国际化工具类
	 * 6.列标题是字符串
	 * @throws Exception
	 */
	public void sampleMethod2() throws Exception {
		// This sample is the same as sampleMethod1 except that its titles are literal strings and
		// the fourth column has no format of its own.
		WorkBook workbook=new WorkBook();
		Locale chinaLocale = new Locale("zh", "ZH");
		workbook.setLocale(chinaLocale);
		
		String bundle="hr-salary";
		workbook.setBundle(bundle);
		
		KmssDateFormat dateFormat = new KmssDateFormat();
		dateFormat.setPatten(ResourceUtil.getString("date.format.date"));
		dateFormat.setLocale(chinaLocale);
		workbook.setDateFormat(dateFormat);
		
		KmssNumberFormat numberFormat = new KmssNumberFormat();
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		numberFormat.setNumberFormat(nf);
		workbook.setNumberFormat(numberFormat);
		
		Sheet sheet=new Sheet();
		//sheet名称定义
		//设置sheet标题
		String title="XX发放计划计算结果";
		// The sheet title is the literal text itself, not a resource key.
		sheet.setTitle(title);
		//定义列
		Column col1=new Column();
		col1.setTitle("姓名");
		
		sheet.addColumn(col1);
		
		Column col2=new Column();
		col2.setTitle("实发金额");
		KmssDefaultNumberFormat kmssDefaultNumberFormat=new KmssDefaultNumberFormat();
		kmssDefaultNumberFormat.setFractionDigits(2);
		col2.setFormat(kmssDefaultNumberFormat);
		sheet.addColumn(col2);
		
		
		Column col3=new Column();
		col3.setTitle("发放日期");
		 dateFormat = new KmssDateFormat();
		dateFormat.setPatten(ResourceUtil.getString("date.format.date"));
		Locale enLocale= new Locale("en", "EN");
		dateFormat.setLocale(enLocale);
		col3.setFormat(dateFormat);
		sheet.addColumn(col3);
		
		
		Column col4=new Column();
		col4.setTitle("导出项");
		// Unlike sampleMethod1, this column has no format, so its Byte values get no
		// column-specific formatting.
		sheet.addColumn(col4);
		
		List contentList=new ArrayList();
		Object row1[]={ "Tom",new Integer(123),new Date(),new Byte((byte)1)};
		Object row2[]={ "Jack",new Integer(456),new Date(),new Byte((byte)2)};
		Object row3[]={ "Henry",new Integer(789),new Date(),new Byte((byte)3)};
		contentList.add(row1);
		contentList.add(row2);
		
		sheet.setContentList(contentList);
		sheet.addContent(row3);
		
		workbook.addSheet(sheet);
		
		
		// Uses the same path as sampleMethod1, so each run replaces the previous file.
		File file=new File("e:/temp/test.xls");
		if(!file.exists()){
			file.createNewFile();
		}
		
		FileOutputStream outputStream=null;
		try{
			outputStream=new FileOutputStream(file);
			ExcelOutput output=new ExcelOutputImp();
			output.output(workbook, outputStream);
		}finally{
			if(outputStream!=null){
				outputStream.close();
			}
			
		}
		logger.info("end.");
	}
}
