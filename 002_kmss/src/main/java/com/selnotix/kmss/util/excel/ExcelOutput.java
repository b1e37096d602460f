package com.selnotix.kmss.util.excel;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * Excel  output接口
 */
public interface ExcelOutput {
	/**
	 * 输出数据到outputSteam
	 * @param workbook
	 * @param outputSteam 输出文件流
	 * @throws Exception
	 */
	void output(WorkBook workbook,OutputStream outputSteam)throws Exception;
	
	 /**
	 * 输出Excel到浏览器
	 * @param workbook
	 * @param servletReponse 
	 * @throws Exception
	 */
	void output(WorkBook workbook,HttpServletResponse servletReponse)throws Exception;
	
	/**
	 * 输出Excel到浏览器(列合并)
	 * @param workbook
	 * @param servletResponse
	 * @param merrgeLocation 合并单元格位置
	 * @param columnStyleMap 列样式
	 *  
	 * @throws Exception
	 */
	void outputByMerge(WorkBook workbook,HttpServletResponse servletResponse, List<List<Integer[]>> merrgeLocation,
		Map<String, List<CellStyleEnum>> columnStyleMap) throws Exception;
	
}
