/*
 * Lists HTTP request methods; each constant stores its method name as an uppercase string.
 */
package com.selnotix.kmss.sys.log.util.http;

public class HttpUtil {
	public enum HttpOption {
		PUT("PUT"),POST("POST"),GET("GET"),HEAD("HEAD"),DELETE("DELETE");
		
		private String value;
		public String getValue(){
			return this.value;
		}
		
		private HttpOption(String value){
			this.value = value;
		}
	}
}
