/*
 * Declares one call that saves an invoice from an uploaded file and returns JSON.
 */
package com.selnotix.kmss.fssc.common.interfaces;

import java.io.File;

import net.sf.json.JSONObject;

public interface IFsscCommonIqubicService {
	
	public JSONObject saveInvoiceByFile(File file, String fileName) throws  Exception;
	
}
