/*
 * Reads the official-document module settings from the KmImissiveConfig data map and turns stored
 * codes into the strings and flags that pages and services compare against. Each getter builds a
 * new KmImissiveConfig and reads one key. It falls back to a fixed default when the map is empty,
 * and most getters also do so when the code is unrecognised; this class keeps no copy of any value
 * between calls. The PDF and OFD parser codes drive a second layer: the checkExist*Atom methods
 * pick a per-vendor ImissiveUtil lookup, and the *ServiceName methods pick converter keys from the
 * same codes. The deadline methods load the first KmImissiveDeadLineConfig through the Spring
 * service and map the day gap between two dates to a configured color.
 */
package com.selnotix.kmss.km.imissive.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.imissive.model.KmImissiveConfig;
import com.selnotix.kmss.km.imissive.model.KmImissiveDeadLineConfig;
import com.selnotix.kmss.km.imissive.model.KmImissiveDeadLineConfigDetail;
import com.selnotix.kmss.km.imissive.service.IKmImissiveDeadLineConfigService;
import com.selnotix.kmss.sys.archives.config.SysArchivesConfig;
import com.selnotix.kmss.sys.archives.util.SysArchivesUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.filestore.scheduler.third.suwell.Suwell;
import com.selnotix.kmss.sys.filestore.util.SysFileStoreUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All members are static, so callers use the class without an instance; apart from the logger it
 * holds no state.
 */
public class KmImissiveConfigUtil{
    /**
     * Used only by checkExistPdfAtom, to log the Aspose convert switch and the final result.
     */
    private static final Logger logger = LoggerFactory.getLogger(KmImissiveConfigUtil.class);
	/**
	 * For these codes "1" means off and "2" means on, the reverse of the expand flags below;
	 * isShowImg, isShowImg4Content, isShowImg4Doc and isPriorityDoc compare against this pair.
	 */
	private final static String TYPE_OFF = "1";//关闭
	private final static String TYPE_ON = "2";//开启

	// 优先打开公文
	private final static String DISPLAY_TYPE_CONTENT = "1";
	/**
	 * displayOrder codes, which getDiplayOrder and getDiplayOrder4Approval turn into "content" or
	 * "baseinfo".
	 */
	private final static String DISPLAY_TYPE_BASEINFO = "2";

	// 加载方式
	private final static String LOADTYPE_ALLPAGE = "1";
	private final static String LOADTYPE_PAGING = "2";

	// 签报显示方式
	private final static String DISPLAYMODE_FLAT = "1";
	private final static String DISPLAYMODE_TAB = "2";
	private final static String DISPLAYMODE_SINGLETAB = "3";

	// 签报发文科室显示
	private final static String UNITDISPLAY_FULL = "1";
	private final static String UNITDISPLAY_SHORT = "2";

	// 是否展开公文内容
	private final static String EXPANDDOC_ON = "1";
	/**
	 * Here "1" is on and "2" is off; in the isExpand methods any other value, including a missing
	 * key, counts as on.
	 */
	private final static String EXPANDDOC_OFF = "2";

	// 是否展开基础信息
	private final static String EXPANDBASEINFO_ON = "1";
	private final static String EXPANDBASEINFO_OFF = "2";

	// 修订模式
	private final static String REVISION_SHOW = "1";
	/**
	 * revision codes read by isShowRevision; "2" hides, and every other value shows.
	 */
	private final static String REVISION_HIDE = "2";

	//阅读是否查看批阅按钮
	private final static String READOPINION_ON = "1";
	/**
	 * The opinion, attachment-auth and spread-auth getters return the stored string itself and use
	 * these "0" values only as defaults when nothing is stored.
	 */
	private final static String READOPINION_OFF = "0";
	//传阅是否查看批阅按钮
	private final static String DELIVEROPINION_ON = "1";
	private final static String DELIVEROPINION_OFF = "0";
	
	private final static String ATTAUTHFLAG_ON = "1";
	private final static String ATTAUTHFLAG_OFF = "0";
	//是否开启传阅权限
	private final static String SPREADAUTH_ON = "1";
	private final static String SPREADAUTH_OFF = "0";

	// 未用编号优先使用
	private final static boolean UNUSENUMFIRST_ON = true;
	/**
	 * getUnUseNumFirst returns these booleans, and only a stored "1" gives true.
	 */
	private final static boolean UNUSENUMFIRST_OFF = false;

	// 导航栏模式
	private final static String NAVMODE_HORIZONTAL = "1";
	private final static String NAVMODE_VERTICAL = "2";
	// 起草转换Pdf
	private final static String PDFFORMAT_ON = "1";
	/**
	 * "0" is also the default of getOdfFormat, getSendContent and getReceiveContent, while
	 * checkExistPdf and checkExistOdf compare their switch with PDFFORMAT_ON.
	 */
	private final static String PDFFORMAT_OFF = "0";
	
	//页面导航模式
	private final static String NAVIGATION_POLYMERIZATION="1";
	private final static String NAVIGATION_ORDINARY="2";
	//OFD解析方式
	public final static String OFD_WPS = "1";
	public final static String OFD_SUWELL = "2";
	public final static String OFD_WPSCENTER = "3";
	public final static String OFD_DIANJU = "4";
	public final static String OFD_FOXIT = "5";
	//PDF解析方式
	public final static String PDF_ASPOSE = "1";
	public final static String PDF_WPS = "2";
	public final static String PDF_WPSCENTER = "3";
	public final static String PDF_DIANJU = "4";
	public final static String PDF_FOXIT = "5";
	//版本选择
	public final static String EQB_VERSION_LOCAL = "1";
	public final static String EQB_VERSION_SAAS = "2";
	/**
	 * 获取OFD解析方式配置
	 * @Title getOfdTypeConfig
	 * @return
	 * @throws Exception
	 */
	public static String getOfdTypeConfig() throws Exception{
		// An empty map yields the WPS code. A non-empty map without the key yields null from
		// Map.get, and then checkExistOdfAtom returns false while getOfdFileServiceName keeps its
		// WPS default.
		KmImissiveConfig config = new KmImissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			String ofdFileFrom = (String) map.get("ofdFileFrom");
			return ofdFileFrom;
		}
		return OFD_WPS;
	}
	
	/**
	 * 获取PDF解析方式配置
	 * @Title getPdfTypeConfig
	 * @return
	 * @throws Exception
	 */
	public static String getPdfTypeConfig() throws Exception{
		// An empty map yields the Aspose code. A missing key yields null, so checkExistPdfAtom
		// returns false, getPdfFileServiceName keeps the Aspose key and getAttPdfServiceName
		// returns "".
		KmImissiveConfig config = new KmImissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			String pdfFileFrom = (String) map.get("pdfFileFrom");
			return pdfFileFrom;
		}
		return PDF_ASPOSE;
	}
	
	/**
	 * Returns the text "true" or "false"; only a stored "1" turns image mode off, so a missing key
	 * or any other value gives "true".
	 */
	public static String isShowImg() throws Exception {
		KmImissiveConfig config = new KmImissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			String showImgDoc = (String) map.get("showImgDoc");
			if (TYPE_OFF.equals(showImgDoc)) {
				return Boolean.FALSE.toString();
			}

			if (TYPE_ON.equals(showImgDoc)) {
				return Boolean.TRUE.toString();
			}
			return Boolean.TRUE.toString();

		}
		return Boolean.TRUE.toString();
	}
	//获取督办模板id
	public static String getDefSuperviseTemplateId() throws Exception {
		// Returns the stored id only when StringUtil.isNotNull accepts it; otherwise it returns an
		// empty string, never null.
		KmImissiveConfig config = new KmImissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			String fdSuperviseTemplateId = (String) map.get("fdSuperviseTemplateId");
			if(StringUtil.isNotNull(fdSuperviseTemplateId)){
				return fdSuperviseTemplateId;
			}
		}
		return "";
	}
	
	/**
	 * Content wins unless isPriorityDoc returns "false", which needs isPriorityDoc stored as "1".
	 * For example, displayOrder "2" with isPriorityDoc missing gives "true" from isPriorityDoc and
	 * so "content"; "baseinfo" comes back only for displayOrder "2" together with isPriorityDoc
	 * "1".
	 */
	public static String getDiplayOrder() throws Exception {
		KmImissiveConfig config = new KmImissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			String displayOrder = (String) map.get("displayOrder");
			// isPriorityDoc reads the config map a second time; the || skips that call when
			// displayOrder is already "1".
			if(DISPLAY_TYPE_CONTENT.equals(displayOrder) || "true".equals(isPriorityDoc())){
				return "content";
			}else if(DISPLAY_TYPE_BASEINFO.equals(displayOrder)){
				return "baseinfo";
			}else{
				return "content";
			}
			
		}
		return "content";
	}
	
	/**
	 * Same rule as getDiplayOrder but reads the displayOrder4Approval key, and isPriorityDoc still
	 * overrides it.
	 */
	public static String getDiplayOrder4Approval() throws Exception {
		KmImissiveConfig config = new KmImissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			String displayOrder = (String) map.get("displayOrder4Approval");
			if(DISPLAY_TYPE_CONTENT.equals(displayOrder) || "true".equals(isPriorityDoc())){
				return "content";
			}else if(DISPLAY_TYPE_BASEINFO.equals(displayOrder)){
				return "baseinfo";
			}else{
				return "content";
			}
			
		}
		return "content";
	}
		
	
	/**
	 * Returns "allpage" unless loadType is exactly "2", which gives "paging".
	 */
	public static String getLoadType() throws Exception {
		KmImissiveConfig config = new KmImissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			String loadType = (String) map.get("loadType");
			if(LOADTYPE_ALLPAGE.equals(loadType)){
				return "allpage";
			}else if (LOADTYPE_PAGING.equals(loadType)){
				return "paging";
			}else{
				return "allpage";
			}
		}
		return "allpage";
	}
	
	
	/**
	 * Returns "horizontal" unless navMode is exactly "2".
	 */
	public static String getNavMode() throws Exception {
		KmImissiveConfig config = new KmImissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			String navMode = (String) map.get("navMode");
			if(NAVMODE_HORIZONTAL.equals(navMode)){
				return "horizontal";
			}else if (NAVMODE_VERTICAL.equals(navMode)){
				return "vertical";
			}else{
				return "horizontal";
			}
		}
		return "horizontal";
	}
	
	
	/**
	 * Three codes map to "flat", "tab" and "singletab"; a missing or unknown code falls back to
	 * "flat".
	 */
	public static String getDisplayMode() throws Exception {
		KmImissiveConfig config = new KmImissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			String displayMode = (String) map.get("displayMode");
			if(DISPLAYMODE_FLAT.equals(displayMode)){
				return "flat";
			}else if (DISPLAYMODE_TAB.equals(displayMode)){
				return "tab";
			}else if (DISPLAYMODE_SINGLETAB.equals(displayMode)){
				return "singletab";
			}else{
				return "flat";
			}
		}
		return "flat";
	}
	
	/**
	 * 页面导航模式
	 * @return
	 * @throws Exception
	 */
	public static String getNavigationMode() throws Exception {
		// Returns "poly" unless navigation is "2", which gives "ordinary".
		KmImissiveConfig config = new KmImissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			String navigation = (String) map.get("navigation");
			if(NAVIGATION_POLYMERIZATION.equals(navigation)){
				return "poly";
			}else if (NAVIGATION_ORDINARY.equals(navigation)){
				return "ordinary";
			}else{
				return "poly";
			}
		}
		return "poly";
	}
	
	/**
	 * Reads unitDisplay into a variable named displayMode; "2" gives "short", and anything else
	 * gives "full".
	 */
	public static String getUnitDisplay() throws Exception {
		KmImissiveConfig config = new KmImissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			String displayMode = (String) map.get("unitDisplay");
			if(UNITDISPLAY_FULL.equals(displayMode)){
				return "full";
			}else if (UNITDISPLAY_SHORT.equals(displayMode)){
				return "short";
			}else{
				return "full";
			}
		}
		return "full";
	}
	
	/**
	 * The three isExpandContent methods differ only in key (expandDoc4Send, expandDoc4Receive,
	 * expandDoc4Sign); each returns "false" only for a stored "2".
	 */
	public static String isExpandContent4Send() throws Exception {
		KmImissiveConfig config = new KmImissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			String expandDoc4Send = (String) map.get("expandDoc4Send");
			if (EXPANDDOC_OFF.equals(expandDoc4Send)) {
				return Boolean.FALSE.toString();
			}

			if (EXPANDDOC_ON.equals(expandDoc4Send)) {
				return Boolean.TRUE.toString();
			}
			return Boolean.TRUE.toString();

		}
		return Boolean.TRUE.toString();
	}
	
	public static String isExpandContent4Receive() throws Exception {
		KmImissiveConfig config = new KmImissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			String expandDoc4Receive = (String) map.get("expandDoc4Receive");
			if (EXPANDDOC_OFF.equals(expandDoc4Receive)) {
				return Boolean.FALSE.toString();
			}

			if (EXPANDDOC_ON.equals(expandDoc4Receive)) {
				return Boolean.TRUE.toString();
			}
			return Boolean.TRUE.toString();

		}
		return Boolean.TRUE.toString();
	}
	
	public static String isExpandContent4Sign() throws Exception {
		KmImissiveConfig config = new KmImissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			String expandDoc4Sign = (String) map.get("expandDoc4Sign");
			if (EXPANDDOC_OFF.equals(expandDoc4Sign)) {
				return Boolean.FALSE.toString();
			}

			if (EXPANDDOC_ON.equals(expandDoc4Sign)) {
				return Boolean.TRUE.toString();
			}
			return Boolean.TRUE.toString();

		}
		return Boolean.TRUE.toString();
	}
	
	/**
	 * Same shape for the base-info keys; "false" only for a stored "2", and "true" for a missing
	 * key or empty map.
	 */
	public static String isExpandBaseInfo4Send() throws Exception {
		KmImissiveConfig config = new KmImissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			String expandBaseInfo4Send = (String) map.get("expandBaseInfo4Send");
			if (EXPANDBASEINFO_OFF.equals(expandBaseInfo4Send)) {
				return Boolean.FALSE.toString();
			}

			if (EXPANDBASEINFO_ON.equals(expandBaseInfo4Send)) {
				return Boolean.TRUE.toString();
			}
			return Boolean.TRUE.toString();

		}
		return Boolean.TRUE.toString();
	}
	
	public static String isExpandBaseInfo4Receive() throws Exception {
		KmImissiveConfig config = new KmImissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			String expandBaseInfo4Receive = (String) map.get("expandBaseInfo4Receive");
			if (EXPANDBASEINFO_OFF.equals(expandBaseInfo4Receive)) {
				return Boolean.FALSE.toString();
			}

			if (EXPANDBASEINFO_ON.equals(expandBaseInfo4Receive)) {
				return Boolean.TRUE.toString();
			}
			return Boolean.TRUE.toString();

		}
		return Boolean.TRUE.toString();
	}
	
	public static String isExpandBaseInfo4Sign() throws Exception {
		KmImissiveConfig config = new KmImissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			String expandBaseInfo4Sign = (String) map.get("expandBaseInfo4Sign");
			if (EXPANDBASEINFO_OFF.equals(expandBaseInfo4Sign)) {
				return Boolean.FALSE.toString();
			}

			if (EXPANDBASEINFO_ON.equals(expandBaseInfo4Sign)) {
				return Boolean.TRUE.toString();
			}
			return Boolean.TRUE.toString();

		}
		return Boolean.TRUE.toString();
	}

	/**
	 * Unlike isShowImg, this method and isShowImg4Doc default to "false": only a stored "2" gives
	 * "true", so a missing key keeps image mode off for this area.
	 */
	public static String isShowImg4Content() throws Exception {
		KmImissiveConfig config = new KmImissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			String showImg4Content = (String) map.get("showImg4Content");
			if (TYPE_OFF.equals(showImg4Content)) {
				return Boolean.FALSE.toString();
			}

			if (TYPE_ON.equals(showImg4Content)) {
				return Boolean.TRUE.toString();
			}
			return Boolean.FALSE.toString();

		}
		return Boolean.FALSE.toString();
	}
	
	/**
	 * Same rule as isShowImg4Content, using the showImg4Doc key.
	 */
	public static String isShowImg4Doc() throws Exception {
		KmImissiveConfig config = new KmImissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			String showImg4Doc = (String) map.get("showImg4Doc");
			if (TYPE_OFF.equals(showImg4Doc)) {
				return Boolean.FALSE.toString();
			}

			if (TYPE_ON.equals(showImg4Doc)) {
				return Boolean.TRUE.toString();
			}
			return Boolean.FALSE.toString();

		}
		return Boolean.FALSE.toString();
	}
	
	/**
	 * Reads the revision key; "false" only for "2", so revisions show by default.
	 */
	public static String isShowRevision() throws Exception {
		KmImissiveConfig config = new KmImissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			String showRevision = (String) map.get("revision");
			if (REVISION_HIDE.equals(showRevision)) {
				return Boolean.FALSE.toString();
			}

			if (REVISION_SHOW.equals(showRevision)) {
				return Boolean.TRUE.toString();
			}
			return Boolean.TRUE.toString();

		}
		return Boolean.TRUE.toString();
	}
	
	/**
	 * Returns the stored code unchanged when it is set, so values other than "0" and "1" pass
	 * through; returns "0" when the value is unset or the map is empty.
	 */
	public static String getReadOpinion() throws Exception {
		KmImissiveConfig config = new KmImissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			String readOpinion = (String) map.get("readOpinion");
			if(StringUtil.isNotNull(readOpinion)){
				return readOpinion;
			}
			return READOPINION_OFF;
		}
		return READOPINION_OFF;
	}
	
	/**
	 * Callers get null, not an empty string, when the key is missing or empty, or when the map is
	 * empty.
	 */
	public static String getAuthReaderWpsOaIds() throws Exception {
		KmImissiveConfig config = new KmImissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			String authReaderIds = (String) map.get("authReaderIds");
			if(StringUtil.isNotNull(authReaderIds)){
				return authReaderIds;
			}
		}
		return null;
	}
	
	/**
	 * Returns the pdfFormat switch text; checkExistPdf compares it with "1", and an unset value
	 * gives "0".
	 */
	public static String getPdfFormat() throws Exception {
		KmImissiveConfig config = new KmImissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			String pdfFormat = (String) map.get("pdfFormat");
			if(StringUtil.isNotNull(pdfFormat)){
				return pdfFormat;
			}
			return PDFFORMAT_OFF;
		}
		return PDFFORMAT_OFF;
	}
	/**
	 * OFD转换开关 0关闭 1开启
	 * @return
	 * @throws Exception
	 */
	public static String getOdfFormat() throws Exception {
		// Reads the ofdFormat key; checkExistOdf compares the result with "1", and an unset value
		// gives "0".
		KmImissiveConfig config = new KmImissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			String odfFormat = (String) map.get("ofdFormat");
			if(StringUtil.isNotNull(odfFormat)){
				return odfFormat;
			}
			return PDFFORMAT_OFF;
		}
		return PDFFORMAT_OFF;
	}
	
	/**
	 * deliverOpinion follows the same pattern as getReadOpinion: the stored text, or "0".
	 */
	public static String getDeliverOpinion() throws Exception {
		KmImissiveConfig config = new KmImissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			String deliverOpinion = (String) map.get("deliverOpinion");
			if(StringUtil.isNotNull(deliverOpinion)){
				return deliverOpinion;
			}
			return DELIVEROPINION_OFF;
		}
		return DELIVEROPINION_OFF;
	}
	
	/**
	 * attAuthFlag: the stored text when set, otherwise "0".
	 */
	public static String getAttAuthFlag() throws Exception {
		KmImissiveConfig config = new KmImissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			String attAuthFlag = (String) map.get("attAuthFlag");
			if(StringUtil.isNotNull(attAuthFlag)){
				return attAuthFlag;
			}
			return ATTAUTHFLAG_OFF;
		}
		return ATTAUTHFLAG_OFF;
	}
	
	/**
	 * 是否开启传阅权限
	 * @Title: getSpreadAuth   
	 * @return
	 * @throws Exception      
	 * @return: String
	 */
	public static String getSpreadAuth() throws Exception {
		// spreadAuth: the stored text when set, otherwise "0".
		KmImissiveConfig config = new KmImissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			String spreadAuth = (String) map.get("spreadAuth");
			if(StringUtil.isNotNull(spreadAuth)){
				return spreadAuth;
			}
			return SPREADAUTH_OFF;
		}
		return SPREADAUTH_OFF;
	}
	
	/**
	 * Matches the stored string exactly: "1" gives true, while "0", any other text, an empty value
	 * or a missing key all give false.
	 */
	public static boolean getUnUseNumFirst() throws Exception {
		KmImissiveConfig config = new KmImissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			String unUseNumFirst = (String) map.get("unUseNumFirst");
			if(StringUtil.isNotNull(unUseNumFirst)){
				if("0".equals(unUseNumFirst)){
					return UNUSENUMFIRST_OFF;
				}
				if("1".equals(unUseNumFirst)){
					return UNUSENUMFIRST_ON;
				}
				return UNUSENUMFIRST_OFF;
			}
			return UNUSENUMFIRST_OFF;
		}
		return UNUSENUMFIRST_OFF;
	}
	
	/**
	 * Replaces double quotes with &quot, single quotes with &acute and CRLF pairs with <br>; for
	 * example a"b followed by CRLF and c becomes a&quotb<br>c. replaceAll takes regex patterns,
	 * but these three contain no metacharacters; a lone \n is left alone, and input that
	 * StringUtil.isNotNull rejects comes back unchanged.
	 */
	public static String replace(String str){
		if (StringUtil.isNotNull(str)) {
			return str
					.replaceAll("\"", "&quot")
					.replaceAll("'", "&acute")
					.replaceAll("\r\n", "<br>");

		}
		return str;
	}
	
	// 公文流转时限配置
	private static KmImissiveDeadLineConfig getDeafLineCfg() throws Exception {
		// A "1=1" where block applies no filter, so whichever record findFirstOne returns is used;
		// getDeadLineColor and getDeadLineRefer treat a null result as having no configuration.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("1=1");
		return (KmImissiveDeadLineConfig) ((IKmImissiveDeadLineConfigService)SpringBeanUtil.getBean("kmImissiveDeadLineConfigService")).findFirstOne(hqlInfo);
	}
	// 时限颜色配置
	public static JSONObject getDeadLineColor(Date d1, Date d2) throws Exception {
		// color and day stay "" when no config exists; when either date is null the object is
		// returned with no keys at all.
		JSONObject json = new JSONObject();
		String color = "";
		String day = "";
		if(d1!=null&&d2!=null){
			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(d1);
			// Both calendars are cut to midnight so the gap counts calendar days; for example, d1
			// at 09:00 on day 10 and d2 at 23:00 on day 8 give exactly 2 days, not 1.
			cal1.set(Calendar.HOUR_OF_DAY, 0);
			cal1.set(Calendar.MINUTE, 0);
			cal1.set(Calendar.SECOND, 0);
			cal1.set(Calendar.MILLISECOND, 0);
			
			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(d2);
			cal2.set(Calendar.HOUR_OF_DAY, 0);
			cal2.set(Calendar.MINUTE, 0);
			cal2.set(Calendar.SECOND, 0);
			cal2.set(Calendar.MILLISECOND, 0);
			KmImissiveDeadLineConfig cfg = getDeafLineCfg();
			if(cfg!=null){
				String symbol = "";
			    // Positive when d1 is after d2; for example, d1 on day 10 and d2 on day 13 give
			    // difference -3, days 3 and symbol "minus".
			    long difference = (cal1.getTimeInMillis() - cal2.getTimeInMillis())/(24*60*60*1000);
			    long days = Math.abs(difference);
			    if(difference>=0){
			    	//正数
			    	symbol = "plus";
			    }else{
			    	//负数
			    	symbol = "minus";
			    }
			    
			    String exp="";
				// After a range match the loop continues, so a later range match overwrites the
				// color; a single-bound match sets the color and stops the loop at once.
				for(Object obj:cfg.getFdDetails()){
					KmImissiveDeadLineConfigDetail detail = (KmImissiveDeadLineConfigDetail) obj;
					if(StringUtil.isNotNull(detail.getFdDay())&&StringUtil.isNotNull(detail.getFdDay2())){
						// Both range bounds are exclusive: with fdDay "-5" and fdDay2 "0", a
						// difference of -3 matches but 0 and -5 do not. Day text that is not a
						// number makes parseInt throw NumberFormatException, which leaves the
						// method.
						if(difference>Integer.parseInt(detail.getFdDay())&&difference<Integer.parseInt(detail.getFdDay2())){
							color = detail.getFdColor();
						}
						
					}else{
						// Each test below fires only when its comparison holds and fdExpression
						// names that same relation (lt, gt, eq, ge, le). For example, fdDay "0"
						// with expression "le" and difference -3 passes lt without a match, fails
						// gt, eq and ge, then matches le.
						if(difference<Integer.parseInt(detail.getFdDay())){
							exp = "lt";
							if(exp.equals(detail.getFdExpression())){
								color = detail.getFdColor();
								break;
							}
						}
						if(difference>Integer.parseInt(detail.getFdDay())){
							exp = "gt";
							if(exp.equals(detail.getFdExpression())){
								color = detail.getFdColor();
								break;
							}
						}
						if(difference==Integer.parseInt(detail.getFdDay())){
							exp = "eq";
							if(exp.equals(detail.getFdExpression())){
								color = detail.getFdColor();
								break;
							}
						}
						if(difference>=Integer.parseInt(detail.getFdDay())){
							exp = "ge";
							if(exp.equals(detail.getFdExpression())){
								color = detail.getFdColor();
								break;
							}
						}
						if(difference<=Integer.parseInt(detail.getFdDay())){
							exp = "le";
							if(exp.equals(detail.getFdExpression())){
								color = detail.getFdColor();
								break;
							}
						}
					}
				}
				// day is filled only for a negative gap, meaning d1 is before d2, and holds the
				// positive count, so -3 gives "3"; zero and positive gaps leave it "".
				if("minus".equals(symbol)&&days>0){
					day = String.valueOf(days);
				} 
			}
			// On a fresh JSONObject, accumulate stores a single value, so color and day come out
			// as plain strings.
			json.accumulate("color", color);
			json.accumulate("day", day);
		}
		
		return json;
	}
	
	public static String getDeadLineRefer() throws Exception{
		// Falls back to "fdDeadTime" only when no config record exists; a record's own fdRefer is
		// returned as it is.
		KmImissiveDeadLineConfig cfg = getDeafLineCfg();
		String fdRefer = "fdDeadTime";
		if(cfg!=null){
			fdRefer = cfg.getFdRefer();
		}
		return fdRefer;
		
	}
	/**
	 * 是否存在pdf文件
	 * @Title: checkExistPdf   
	 * @param att
	 * @return: boolean
	 * @throws Exception
	 */
	public static boolean checkExistPdf(SysAttMain att) throws Exception{
		// The pdfFormat switch gates the lookup: unless the switch reads "1", the result is false
		// without looking at the file.
		Boolean existPdf = false;
		//是否开启pdf转换
		if(PDFFORMAT_ON.equals(getPdfFormat())){
			existPdf = checkExistPdfAtom(att);
		}
		return existPdf;
	}
	
	/**
	 * Does not apply the pdfFormat switch that checkExistPdf uses. fdAttMainId is read from
	 * request attributes, not parameters, so earlier request handling must set it; the attachment
	 * is then loaded by primary key through the sysAttMainService bean.
	 */
	public static boolean checkExistPdfReq(HttpServletRequest request) throws Exception{
		String fdAttMainId = (String)request.getAttribute("fdAttMainId");
		SysAttMain att = (SysAttMain) ((ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService")).findByPrimaryKey(fdAttMainId);
		return checkExistPdfAtom(att);
	}
	
	/**
	 * Dispatches on the PDF parser code, and an unknown or missing code leaves false. For Aspose
	 * the attachment-convert switch must also be on, and the && skips the view-path check when it
	 * is off.
	 */
	public static boolean checkExistPdfAtom(SysAttMain att) throws Exception{
		Boolean existPdf = false;
		String pdfType = KmImissiveConfigUtil.getPdfTypeConfig();
		if (PDF_ASPOSE.equals(pdfType)) {
			boolean isPdfConvertEnable = SysFileStoreUtil.isAttConvertEnable();
			logger.info("checkExistPdfAtom_____:"+isPdfConvertEnable);
			existPdf = isPdfConvertEnable && ImissiveUtil.checkExistPdfViewPath(att);
		} else if(PDF_WPS.equals(pdfType)){
			existPdf = ImissiveUtil.checkExistWpsPdfViewPath(att);
		} else if(PDF_WPSCENTER.equals(pdfType)){
			existPdf = ImissiveUtil.checkExistWpsCenterPdfViewPath(att);
		} else if(PDF_DIANJU.equals(pdfType)){
			existPdf = ImissiveUtil.checkExistDianjuPdfViewPath(att);
		} else if(PDF_FOXIT.equals(pdfType)){
			existPdf = ImissiveUtil.checkExistFoxitPdfViewPath(att);
		}
		logger.info("checkExistPdfAtom_____:"+existPdf);
		return existPdf;
	}
	
	/**
	 * 是否存在ofd文件
	 * @Title: checkExistOdf   
	 * @param att
	 * @return: boolean
	 * @throws Exception
	 */
	public static boolean checkExistOdf(SysAttMain att) throws Exception{
		// Same gate as checkExistPdf, driven by the ofdFormat key instead.
		boolean existOfd = false;
		//是否开启ofd转换
		if(PDFFORMAT_ON.equals(getOdfFormat())){
			existOfd = checkExistOdfAtom(att);
		}
		
		return existOfd;
	}
	/**
	 * OFD counterpart of checkExistPdfReq; it also skips the format switch and needs the
	 * fdAttMainId request attribute.
	 */
	public static boolean checkExistOdfReq(HttpServletRequest request) throws Exception{
		String fdAttMainId = (String)request.getAttribute("fdAttMainId");
		SysAttMain att = (SysAttMain) ((ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService")).findByPrimaryKey(fdAttMainId);
		return checkExistOdfAtom(att);
	}
	
	/**
	 * The Suwell code also requires Suwell.isOfdConvertEnable; the other vendors check their view
	 * path directly, and an unknown code gives false.
	 */
	public static boolean checkExistOdfAtom(SysAttMain att) throws Exception{
		boolean existOfd = false;
		String ofdType = KmImissiveConfigUtil.getOfdTypeConfig();
		if (OFD_SUWELL.equals(ofdType)) {
			boolean isOfdConvertEnable = Suwell.isOfdConvertEnable();
			existOfd = isOfdConvertEnable && ImissiveUtil.checkExistOfdViewPath(att);
		} else if (OFD_WPS.equals(ofdType)) {
			existOfd = ImissiveUtil.checkExistWpsOfdViewPath(att);
		} else if (OFD_WPSCENTER.equals(ofdType)) {
			existOfd = ImissiveUtil.checkExistWpsCenterOfdViewPath(att);
		} else if (OFD_DIANJU.equals(ofdType)) {
			existOfd = ImissiveUtil.checkExistDianJuOfdViewPath(att);
		} else if (OFD_FOXIT.equals(ofdType)) {
			existOfd = ImissiveUtil.checkExistFoxitOfdViewPath(att);
		}
		return existOfd;
	}
	/**
	 * Returns "false" only when isPriorityDoc is stored as "1"; getDiplayOrder and
	 * getDiplayOrder4Approval consult it, so by default it forces "content".
	 */
	public static String isPriorityDoc() throws Exception {
		KmImissiveConfig config = new KmImissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			String isPriorityDoc = (String) map.get("isPriorityDoc");
			if (TYPE_OFF.equals(isPriorityDoc)) {
				return Boolean.FALSE.toString();
			}
			if (TYPE_ON.equals(isPriorityDoc)) {
				return Boolean.TRUE.toString();
			}
			return Boolean.TRUE.toString();
		}
		return Boolean.TRUE.toString();
	}
	
	/**
	 * Picks the converter key for the OFD parser; an unknown or missing code keeps the WPS key,
	 * the same as an explicit WPS code.
	 */
	public static String getOfdFileServiceName() throws Exception {
		String convertFileName = "toOFD-WPS_ofd";
		String ofdType = KmImissiveConfigUtil.getOfdTypeConfig();
		if(OFD_WPS.equals(ofdType)){
			convertFileName = "toOFD-WPS_ofd";
		}else if(OFD_WPSCENTER.equals(ofdType)){
			convertFileName = "toOFD-WPSCenter_ofd";
		}else if(OFD_SUWELL.equals(ofdType)){
			convertFileName = "toOFD-Suwell_ofd";
		}else if(OFD_DIANJU.equals(ofdType)){
			convertFileName = "toOFD-Dianju_ofd";
		}else if(OFD_FOXIT.equals(ofdType)){
			convertFileName = "toOFD-Foxit_ofd";
		}
		return convertFileName;
	}
	
	/**
	 * Reads the PDF parser setting into a variable named ofdType; an unknown code keeps the Aspose
	 * key.
	 */
	public static String getPdfFileServiceName() throws Exception {
		String convertFileName = "toHTML-Aspose_pdf";
		String ofdType = KmImissiveConfigUtil.getPdfTypeConfig();
		if(PDF_ASPOSE.equals(ofdType)){
			convertFileName = "toHTML-Aspose_pdf";
		}else if(PDF_WPS.equals(ofdType)){
			convertFileName = "toPDF-WPS_pdf";
		}else if(PDF_WPSCENTER.equals(ofdType)){
			convertFileName = "toPDF-WPSCenter_pdf";
		}else if(PDF_DIANJU.equals(ofdType)){
			convertFileName = "toPDF-Dianju_pdf";
		}else if(PDF_FOXIT.equals(ofdType)){
			convertFileName = "toPDF-Foxit_pdf";
		}
		return convertFileName;
	}
	
	/**
	 * 预览模式下PDF生成Key
	 * @Title getAttPdfServiceName
	 * @return
	 * @throws Exception
	 */
	public static String getAttPdfServiceName() throws Exception {
		// Aspose and any unknown code yield an empty key; each other vendor gets its own short
		// key.
		String convertFileName = "";
		String pdfType = KmImissiveConfigUtil.getPdfTypeConfig();
		if(PDF_ASPOSE.equals(pdfType)){
			convertFileName = "";
		}else if(PDF_WPS.equals(pdfType)){
			convertFileName = "wps";
		}else if(PDF_WPSCENTER.equals(pdfType)){
			convertFileName = "wpsCenter";
		}else if(PDF_DIANJU.equals(pdfType)){
			convertFileName = "dianju";
		}else if(PDF_FOXIT.equals(pdfType)){
			convertFileName = "foxit";
		}
		return convertFileName;
	}
	
	/**
	 * 预览模式下OFD生成key
	 * @Title getAttOfdServiceName
	 * @return
	 * @throws Exception
	 */
	public static String getAttOfdServiceName() throws Exception {
		// Unlike the PDF variant, an unknown code here falls back to "wps" rather than "".
		String convertFileName = "wps";
		String ofdType = KmImissiveConfigUtil.getOfdTypeConfig();
		if(OFD_WPS.equals(ofdType)){
			convertFileName = "wps";
		}else if(OFD_WPSCENTER.equals(ofdType)){
			convertFileName = "wpsCenter";
		}else if(OFD_SUWELL.equals(ofdType)){
			convertFileName = "skofd";
		}else if(OFD_DIANJU.equals(ofdType)){
			convertFileName = "dianju";
		}else if(OFD_FOXIT.equals(ofdType)){
			convertFileName = "foxit";
		}
		return convertFileName;
	}
	
	/**
	 * 根据图片模式：获取正文显示后能否编辑
	 * 返回true:可编辑;false：不可编辑
	 * @Title checkCanEditByImgDoc
	 * @return
	 * @throws Exception
	 */
	public static boolean checkCanEditByImgDoc() throws Exception {
		// With ImissiveUtil.isJGEnabled false, editing is always allowed. Otherwise && binds
		// before ||, so the test is (global on and doc off) or global off; because both getters
		// return only "true" or "false", the result is false only when both are "true". For
		// example, showImgDoc missing and showImg4Doc "2" give false.
		String isShowImg = KmImissiveConfigUtil.isShowImg();
		String isShowImg4Doc = KmImissiveConfigUtil.isShowImg4Doc();
		boolean flag = false;
		if (ImissiveUtil.isJGEnabled()) {
			if ("true".equals(isShowImg) && "false".equals(isShowImg4Doc)
					|| "false".equals(isShowImg)) {
				flag = true;
			}
		} else {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 根据图片模式：获取正文显示后能否编辑
	 * 返回true:可编辑;false：不可编辑
	 * @Title checkCanEditByImgContent
	 * @return
	 * @throws Exception
	 */
	public static boolean checkCanEditByImgContent() throws Exception {
		// Same rule as checkCanEditByImgDoc, with isShowImg4Content as the second flag.
		String isShowImg = KmImissiveConfigUtil.isShowImg();
		String isShowImg4Content = KmImissiveConfigUtil.isShowImg4Content();
		boolean flag = false;
		if (ImissiveUtil.isJGEnabled()) {
			if ("true".equals(isShowImg) && "false".equals(isShowImg4Content)
					|| "false".equals(isShowImg)) {
				flag = true;
			}
		} else {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 根据图片模式：判断是否是秒开模式
	 * 返回true图片模式：秒开模式;false:非秒开模式
	 * @Title checkSpeedByImgContent
	 * @return
	 * @throws Exception
	 */
	public static boolean checkSpeedByImgContent() throws Exception {
		// True when both flags are "true" or the global flag is "false", and always true when JG
		// is disabled; the second clause calls isShowImg again instead of using the local value.
		String isShowImg = KmImissiveConfigUtil.isShowImg();
		String isShowImg4Content = KmImissiveConfigUtil.isShowImg4Content();
		boolean flag = false;
		if (ImissiveUtil.isJGEnabled()) {
			if ("true".equals(isShowImg) && "true".equals(isShowImg4Content)
					|| "false".equals(isShowImg())) {
				flag = true;
			}
		} else {
			flag = true;
		}
		return flag;
	}
	
	
	/**
	 * 获取签章数据选择配置
	 * @Title: getEqbSignatureChoice   
	 * @return: String
	 * @throws Exception
	 */
	public static String getEqbSignatureChoice() throws Exception {
		// Once the map has any entry, returns the raw stored value, which may be null; "1" is
		// returned only for an empty map.
		KmImissiveConfig config = new KmImissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			return (String) map.get("eqbSignatureChoice");
		}
		return EQB_VERSION_LOCAL;
	}
	
	/**
	 * 获取签章企业名称
	 * @Title: getEqbEnterpriseName   
	 * @return: String
	 * @throws Exception
	 */
	public static String getEqbEnterpriseName() throws Exception {
		// Returns the raw stored name, which is null when the key is missing from a non-empty map,
		// or "" when the map is empty.
		KmImissiveConfig config = new KmImissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			return (String) map.get("eqbEnterpriseName");
		}
		return "";
	}
	
	/**
	 * 获取签章企业Id
	 * @Title: getEqbEnterpriseId   
	 * @return: String
	 * @throws Exception
	 */
	public static String getEqbEnterpriseId() throws Exception {
		// Same pattern as getEqbEnterpriseName, for eqbEnterpriseId.
		KmImissiveConfig config = new KmImissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			return (String) map.get("eqbEnterpriseId");
		}
		return "";
	}
	
	/**
	 * 起草转换发文pdf
	 * @return
	 * @throws Exception
	 */
	public static String getSendContent() throws Exception {
		// Returns the stored sendContent code, or "0" when it is unset or the map is empty.
		KmImissiveConfig config = new KmImissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			String pdfFormat = (String) map.get("sendContent");
			if(StringUtil.isNotNull(pdfFormat)){
				return pdfFormat;
			}
			return PDFFORMAT_OFF;
		}
		return PDFFORMAT_OFF;
	}
	
	/**
	 * 起草转换收文pdf
	 * @return
	 * @throws Exception
	 */
	public static String getReceiveContent() throws Exception {
		// Returns the stored receiveContent code, or "0" when it is unset or the map is empty.
		KmImissiveConfig config = new KmImissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			String odfFormat = (String) map.get("receiveContent");
			if(StringUtil.isNotNull(odfFormat)){
				return odfFormat;
			}
			return PDFFORMAT_OFF;
		}
		return PDFFORMAT_OFF;
	}
	
	/**
	 * 判断电子档案是否启用
	 */
	public static Boolean getSysArchEnabled() throws Exception {
		// Both conditions must hold: the archives config text equals "true" and
		// SysArchivesUtil.isStartFile accepts "km/imissive"; the second call is skipped when the
		// first fails.
		if ("true".equals(SysArchivesConfig.newInstance().getSysArchEnabled())
				&& SysArchivesUtil.isStartFile("km/imissive")) {
			return true;
		}
		return false;
	}
}
