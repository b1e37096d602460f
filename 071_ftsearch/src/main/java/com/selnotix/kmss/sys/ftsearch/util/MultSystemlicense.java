/*
 * Reads the enterprise full-text search license flag, which is true only for the exact string
 * "true", and its numeric count.
 */
package com.selnotix.kmss.sys.ftsearch.util;

import com.selnotix.kmss.lic.SystemParameter;

public class MultSystemlicense {
	public static boolean getLicene(){
		boolean multSystemFlag = false;
		if ("true".equals(SystemParameter.get("license-ftsearch-enterprise"))) {
			multSystemFlag=true;
		} 
		return multSystemFlag;
	}
	public static int getLicenseNum(){
		String licenseNum = SystemParameter.get("license-ftsearch-enterprise-num");	
		try {
			return Integer.parseInt(licenseNum);
		}catch (Exception e) {
			return 0;
		}
	}

}
