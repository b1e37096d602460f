/*
 * Saves an invoice from an uploaded file and its name, and returns the result as JSON.
 */
package com.selnotix.kmss.fssc.common.interfaces;

import java.io.File;

import net.sf.json.JSONObject;

public interface IFsscCommonOcrService {
	
	public JSONObject saveInvoiceByFile(File uploadFile, String fileFileName) throws Exception;
	
}
