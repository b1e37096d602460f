/*
 * Imports account-mapping rows from an uploaded spreadsheet, where each row can describe a user's
 * mapping to up to two external systems. adduploadfile reads every sheet from its third row on and
 * fills two TattEkpSys records per row through setPro, using columnFieldIndexMap to pick the
 * field. It keeps the records that pass isNotNull and then saves them one by one through the base
 * DAO.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.ftsearch.expand.model.TattEkpSys;
import com.selnotix.kmss.sys.ftsearch.expand.service.ITattEkpSysService;
import com.selnotix.kmss.util.StringUtil;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class TattEkpSysServiceImp extends BaseServiceImp implements
		ITattEkpSysService {
	public TattEkpSysServiceImp(){
		headerFieldIndexMap.put("EKPid","0");
		headerFieldIndexMap.put("EKP用户民","1");
		headerFieldIndexMap.put("对应用户系统","2");
		headerFieldIndexMap.put("对应系统用户id","3");
		headerFieldIndexMap.put("对应用户名","4");
		headerFieldIndexMap.put("用户类型","5");
	    // Columns 0-5 map to field indexes 0-5, and columns 6-9 reuse indexes 2-5, so the second
	    // system's columns land in the same fields of the second record.
	    columnFieldIndexMap.put("0",0);
		columnFieldIndexMap.put("1",1);
		columnFieldIndexMap.put("2",2);
		columnFieldIndexMap.put("3",3);
		columnFieldIndexMap.put("4",4);
		columnFieldIndexMap.put("5",5);
	    columnFieldIndexMap.put("6",2);
		columnFieldIndexMap.put("7",3);
		columnFieldIndexMap.put("8",4);
		columnFieldIndexMap.put("9",5);
	}
	/**
	 * Both maps are static, so every new instance writes the same entries into shared maps; the
	 * repeated puts leave their content unchanged.
	 */
	private static Map<String, String> headerFieldIndexMap = new HashMap<String, String>();
	private static Map<String, Integer> columnFieldIndexMap = new HashMap<String, Integer>();


	@Override
	public boolean adduploadfile(InputStream in) throws Exception{
		List list=new ArrayList();

		// WorkbookFactory picks the workbook format from the stream content.
		Workbook work=WorkbookFactory.create(in);
		int sheetNum=work.getNumberOfSheets();

		for(int i=0;i<sheetNum;i++)
		{
			Sheet sheet=work.getSheetAt(i);
			int rownum=sheet.getLastRowNum();

			// Rows 0 and 1 are skipped as headers, and rows that are absent come back null and are
			// passed over.
			for (int j=2;j<=rownum;j++ )
			{
				Row row=sheet.getRow(j);
				if(row != null)
				{
					int cellsNum=row.getLastCellNum();
					TattEkpSys sys= new TattEkpSys();
					TattEkpSys sys1= new TattEkpSys();
					for(int k=0;k<cellsNum;k++)
					{
						if (  row.getCell(k)!= null) {
							// Columns 0-1 (id and name) go into both records, 2-5 only into the
							// first, and 6-9 only into the second; cells past column 9 are
							// ignored.
							if (k>=0&&k<=1){
								setPro(sys, getValue(row.getCell(k)).toString(),columnFieldIndexMap.get( k+""));
									setPro(sys1, getValue(row.getCell(k)).toString(),columnFieldIndexMap.get( k+""));

							}else if (k>1&&k<=5){
								setPro(sys, getValue(row.getCell(k)).toString(),columnFieldIndexMap.get( k+""));

							}else if (k>5&&k<=9){
								setPro(sys1, getValue(row.getCell(k)).toString(),columnFieldIndexMap.get( k+""));
							}
						}
					}
					// A row whose columns 6-9 are blank fails the check for the second record, so
					// it yields only the first record.
					if(isNotNull(sys))
						list.add(sys);
					if (isNotNull(sys1))
						list.add(sys1);
				}
			}
		}
		// Records gathered are saved here, one by one.
		for (int i=0;i<list.size();i++){

			// Saving starts only after every sheet is parsed, so an exception while reading cells
			// ends the import before any insert.
			getBaseDao().add((TattEkpSys)list.get(i));
		}
		return true;
	}

	private static String getValue(Cell hssfCell) {
		// Numbers are written without an exponent or trailing zeros, so 12345.0 becomes "12345"
		// and 1.50 becomes "1.5"; any other cell type is read through getStringCellValue.
		if (hssfCell.getCellType()==Cell.CELL_TYPE_BOOLEAN) {
			return String. valueOf(hssfCell.getBooleanCellValue());
		} else if (hssfCell.getCellType()== Cell.CELL_TYPE_NUMERIC) {
			// Numeric cells come back as doubles; whole numbers are written without a decimal part.
			return BigDecimal.valueOf(hssfCell.getNumericCellValue()).stripTrailingZeros().toPlainString();
		}
		return String.valueOf((hssfCell.getStringCellValue()));
    }
	/**
	 * An index outside 0-5 leaves the record untouched.
	 */
	public void setPro(TattEkpSys sys,String value,int fieldIndex)
	{
			if(fieldIndex==0)
			{
				sys.setFdEkpId(value);
			}
			else if(fieldIndex==1)
			{
				sys.setFdEkpName(value);
			}

			else if(fieldIndex==2)
				sys.setFdSysName(value);
			else if(fieldIndex==3)
				sys.setFdUserId(value);
			else if(fieldIndex==4)
				sys.setFdUserName(value);
			else if(fieldIndex==5)
				sys.setFdTypeUser(value);
		}
	    /**
	     * The id, system name, user id and user type must all be non-empty by StringUtil.isNull;
	     * the two name fields are not checked.
	     */
	    public boolean isNotNull(TattEkpSys sys)
	    {
			   if (StringUtil.isNull(sys.getFdEkpId())) {
				   return false;
			   }
			if (StringUtil.isNull(sys.getFdSysName())) {
			return false;
			}
			if (StringUtil.isNull(sys.getFdUserId())) {
				return false;
			}
			if (StringUtil.isNull(sys.getFdTypeUser())) {
				return false;
			}
			return true;
		}
	}
