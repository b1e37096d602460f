/*
 * Signing service for SignJob: signInit prepares it from params, sign returns a file's signature
 * stream, and close releases it afterwards.
 */
package com.selnotix.kmss.plugin.sign;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import net.sf.json.JSONObject;

public interface SignTool {

	String signInit(Map<String, String> params);

	InputStream sign(File file);

	JSONObject license(Map<String, String> params);

	String registMachine(Map<String, String> params);

	String mkSignFile(Map<String, String> params);

	void close();

}
