/*
 * A callback that supplies one page of rows, each row a list of strings, starting at a zero-based
 * offset.
 */
package com.selnotix.kmss.util.excel;

import java.util.List;

public interface WriteExcelDataDelegated {

	public List<List<String>> writeExcelData(Integer StartRow,
			Integer pageSize) throws Exception;
}
