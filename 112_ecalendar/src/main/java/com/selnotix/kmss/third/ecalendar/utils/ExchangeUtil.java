/*
 * Static helpers for the Exchange calendar integration: getters that each build a new
 * EcalendarConfig and read one setting, mapping of a configured version name to an
 * ExchangeVersion, time zone lookup, the bound-account record of the current user, and DES
 * encryption of stored values. getExchangeVersion() feeds the version getter into the
 * string-to-enum mapping, and decrypt relies on isMessyCode to tell ciphertext from plaintext. The
 * only shared mutable state is the static OFFSET_INT and defaultTimeZone fields.
 */
package com.selnotix.kmss.third.ecalendar.utils;

import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.third.ecalendar.EcalendarConfig;
import com.selnotix.kmss.third.ecalendar.model.EcalendarBindData;
import com.selnotix.kmss.third.ecalendar.service.IEcalendarBindDataService;
import com.selnotix.kmss.util.DESEncrypt;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import microsoft.exchange.webservices.data.ExchangeVersion;

public class ExchangeUtil {
	public static String getEXCHANGE_PASS_UPDATE() throws Exception{
		EcalendarConfig config=	new EcalendarConfig();
		return config.getValue("calendar.integrate.password.update");

	}
	public static String getEXCHANGE_AUTHSCHEME() throws Exception{
		EcalendarConfig config=	new EcalendarConfig();
		return config.getValue("calendar.integrate.ecalendar.authScheme");

	}
	public static String getEXCHANGE_STYLE() throws Exception{
		EcalendarConfig config=	new EcalendarConfig();
		return config.getValue("calendar.integrate.sso.style");

	}
	
	public static String getEXCHANGE_DOMAIN() throws Exception{
		EcalendarConfig config=	new EcalendarConfig();
		
		return config.getValue("calendar.integrate.ecalendar.domain");
	}
	public static String getEXCHANGE_WEBSERVICE_URL() throws Exception{
		EcalendarConfig config=	new EcalendarConfig();
		return config.getValue("calendar.integrate.ecalendar.webService.url");
	}
	public static String getEXCHANGE_VERSION() throws Exception{
		EcalendarConfig config=	new EcalendarConfig();
		return config.getValue("calendar.integrate.ecalendar.version");
	}
	public static String getEXCHANGE_EMAIL_DEFAULT() throws Exception{
		EcalendarConfig config=	new EcalendarConfig();
		return config.getValue("exchange.email.default");
	}

	public static String getEXCHANGE_PASSWORD() throws Exception{
		EcalendarConfig config=	new EcalendarConfig();
		return config.getValue("exchange.password.default");
	}
	public static String getEXCHANGE_MAIL() throws Exception{
		EcalendarConfig config=	new EcalendarConfig();
		return config.getValue("calendar.integrate.exchange.enabled");
	}
	/**
	 * 获取OFFSET
	 * @return
	 */
	public static String getOFFSET_STR() throws Exception{
		EcalendarConfig config=	new EcalendarConfig();
		return config.getValue("calendar.integrate.ecalendar.offset");
	}
	/**
	 * Holds the offset last parsed by getOFFSET_INT and stays 0 until that method has run.
	 */
	public static int OFFSET_INT=0;
	public static int getOFFSET_INT() throws Exception{
		
		String offset_str=getOFFSET_STR();
		int offset=0;
		if(StringUtil.isNotNull(offset_str)){
			// Trims before parsing, so " 8 " gives 8; a non-numeric value throws
			// NumberFormatException before OFFSET_INT is assigned, leaving it unchanged.
			offset=Integer.parseInt(offset_str.trim());
		}
		OFFSET_INT=offset;
		return offset;
	}
	
	/**
	 * 获得服务器版本
	 * @param version
	 * @return
	 */
	public static ExchangeVersion getExchangeVersion(String version){
		
		// Matching is exact and case-sensitive; a null or unrecognised name falls through to null,
		// so callers must handle a missing version.
		if("Exchange2007_SP1".equals(version))
			return ExchangeVersion.Exchange2007_SP1;
		else if("Exchange2010".equals(version))
			return ExchangeVersion.Exchange2010;
		else if("Exchange2010_SP1".equals(version))
			return ExchangeVersion.Exchange2010_SP1;
		else if("Exchange2010_SP2".equals(version))
			return ExchangeVersion.Exchange2010_SP2;
		else if("Exchange2013".equals(version))
			return ExchangeVersion.Exchange2013;
		else if("Exchange2016".equals(version))
			return ExchangeVersion.Exchange2016;
		return null;
		
	}
	
	public static ExchangeVersion getExchangeVersion() throws Exception{
		String EXCHANGE_VERSION =ExchangeUtil.getEXCHANGE_VERSION();
		// A blank setting returns null without consulting the mapping.
		if(StringUtil.isNotNull(EXCHANGE_VERSION)){
			return getExchangeVersion(EXCHANGE_VERSION);
		}
		return null;
	}
	
	/**
	 * Only read and written through the accessor pair below; getTimeZone does not consult it.
	 */
	static private TimeZone defaultTimeZone = TimeZone.getTimeZone("GMT+8:00");
	/**
	 * 服务未配置时区时, 系统默认使用的TimeZone
	 * @param mydefaultTimeZone
	 */
	public static void setDefaultTimeZone(TimeZone mydefaultTimeZone) {
		ExchangeUtil.defaultTimeZone = mydefaultTimeZone;
	}
	public static TimeZone getDefaultTimeZone() {
		
		return ExchangeUtil.defaultTimeZone;
	}

	public static TimeZone getTimeZone(){
		return getTimeZone("Asia/Shanghai");
	}
	
	public static TimeZone getTimeZone(String p_ID){
		TimeZone mytz;
		// Null or empty IDs fall back to Asia/Shanghai through the no-argument overload, while a
		// non-empty but unknown ID gets GMT from TimeZone.getTimeZone rather than an error.
		if(StringUtil.isNull(p_ID)){
			mytz = getTimeZone();
		}
		else{
			mytz = TimeZone.getTimeZone(p_ID);
		}
		return mytz;
	}
   
    public static EcalendarBindData getDataByUser(){
    	EcalendarBindData data=null;
    	// Any failure here, such as a missing bean or no current user, is printed and the method
    	// returns null instead of throwing.
    	try {
			SysOrgPerson owner = UserUtil.getUser();
	   		IEcalendarBindDataService service = (IEcalendarBindDataService) SpringBeanUtil.getBean("ecalendarBindDataService");		
			data=service.findByPerson(owner.getFdId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
    }

	public static boolean isMailBreakerEnable() throws Exception{
		
		
		return true;
	}
	
	public static boolean isCalendarBreakerEnable() throws Exception{
		
		return true;
	}
	
	public static String decrypt(String text) throws Exception {
		// Null or empty input is returned as it is, without creating a cipher.
		if(StringUtil.isNull(text)){
			return text;
		}	
		DESEncrypt des=new DESEncrypt("kmssPropertiesKey");
		 String result;
		 // A decryption failure is taken to mean the stored value was never encrypted, so the
		 // input is returned unchanged.
		 try {
			 result=des.decryptString(text);
		 } catch (Exception e) {
			 //无加密
			 return text;
		 }
		 // Decrypting plaintext can succeed yet yield unreadable characters; isMessyCode detects
		 // that case and the original text is kept.
		 if(isMessyCode(result)){
			 //无加密
			 return text;
		 }else{
			 return result;
		 }
	 }
	
	 public static String encrypt(String text) throws Exception {
		 if(StringUtil.isNull(text)){
				return text;
			}	
		 String key = "kmssPropertiesKey";
		
		 // Uses the same key as decrypt, so output from this method can be turned back by it.
		 DESEncrypt des=new DESEncrypt(key);
	  	 return des.encryptString(text);
	 }

	 public static void main2(String[] args) {
			String text="Yn123456789";
			
			try {
				String result = decrypt(text);
				if(isMessyCode(result)){
					System.out.println("21312");
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	 // 判断字符串中是否含有乱码字符(非字母数字、非可见ASCII、非中文)
	 private static boolean isMessyCode(String strName) {
	   		try {
	   			// Removes all whitespace first and then all Unicode punctuation, so neither can be
	   			// counted as garbled.
	   			Pattern p = Pattern.compile("\\s*|\t*|\r*|\n*");
	   			Matcher m = p.matcher(strName);
	   			String after = m.replaceAll("");
	   			String temp = after.replaceAll("\\p{P}", "");
	   			char[] ch = temp.trim().toCharArray();
	   			int length = (ch != null) ? ch.length : 0;
	   			for (int i = 0; i < length; i++) {
	   				char c = ch[i];
	   				boolean isMessyCode = !Character.isLetterOrDigit(c);
	   				// A character counts as garbled only if it is not a letter or digit in any
	   				// script, lies outside the printable ASCII range from space to tilde, and is
	   				// not in the common CJK range; for example U+FFFD returns true, while 'é'
	   				// passes as a letter.
	   				if (isMessyCode && (' ' > c || c > '~')) {
	   					String str = ch[i] + "";
	   					if (!str.matches("[\u4E00-\u9FA5]+")) {
	   						return true;
	   					}
	   				}
	   			}
	   		} catch (Exception e) {
	   			// A regex failure is printed and the string is treated as not garbled.
	   			e.printStackTrace();
	   		}
	   		return false;
	   	}

}
