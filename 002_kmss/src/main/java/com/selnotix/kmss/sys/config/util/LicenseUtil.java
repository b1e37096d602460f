/*
 * Builds license warning messages and reads the server's network identity, using a static map of
 * license parameters. getExpireSubject combines a trial expiry date with a stop date from a stored
 * config row, which it reads through calculateNetReason and loadConfig, into one message for the
 * user. Scheduled-job notices and browser notices follow different schedules. The stored row is
 * read only when remote checking is on and the permit number is a positive integer.
 * getServerHwaddr separately finds the server's IP and MAC address and reports a mismatch or
 * failure under an error key.
 */
package com.selnotix.kmss.sys.config.util;

import com.selnotix.kmss.sys.appconfig.model.SysAppConfig;
import com.selnotix.kmss.sys.config.service.ISysDaemonService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LicenseUtil {

	/**
	 * 定时任务提示
	 */
	public static final int NOTIFY_SYS_JOB = 1;
	
	/**
	 * 普通用户浏览器提示
	 */
	public static final int NOTIFY_SYS_BROWSER = 2;

	/**
	 * Shared by all callers. set() swaps the whole map reference rather than copying entries, so
	 * until set() runs every lookup returns null.
	 */
	private static Map<String, String> parameters = new HashMap<String, String>();

	public static String get(String key) {
		return parameters.get(key);
	}

	public static void set(Map<String, String> parameters) {
		LicenseUtil.parameters = parameters;
	}

	/**
	 * Returns the most specific warning that is due, or null. Expiry combined with a stop reason
	 * comes before either alone, and a deployment-limit stop (reason2) comes before a network stop
	 * (reason3). type NOTIFY_SYS_BROWSER uses the browser schedule; any other value uses the job
	 * schedule.
	 */
	public static String getExpireSubject(int type) {
		long time = System.currentTimeMillis();
		String reason1 = null, reason2 = null, reason3 = null;

		String expire = LicenseUtil.get("license-expire");
		String licenseType = LicenseUtil.get("license-type");
		// Days past expiry, negative meaning days remaining. Official licenses keep the sentinel,
		// which falls in the silent range of both schedules; any other license type needs expire
		// in yyyy-MM-dd form.
		long jmud = -999999;
		if (!"Official".equals(licenseType)) {
			// Integer division truncates toward zero, so 6.5 days before expiry gives -6 and the
			// first partial day after expiry still gives 0.
			jmud = (time - DateUtil.convertStringToDate(expire, "yyyy-MM-dd")
					.getTime()) / (1000 * 3600 * 24);
		}

		if (type == NOTIFY_SYS_BROWSER) {
			if (jmud <= -7) { // 距到期7天及以上，不提示
				reason1 = null;
			} else { // 距到期不足7天或已过期，都要提示
				reason1 = expire;
			}
			// Slot 0 holds the deployment-limit stop date and slot 1 the unreachable-server stop
			// date; at most one is non-null.
			String[] jexpm = calculateNetReason(NOTIFY_SYS_BROWSER);
			reason2 = jexpm[0];
			reason3 = jexpm[1];
			if (StringUtil.isNotNull(reason1)) {
				if (StringUtil.isNotNull(reason2)) {
					return new StringBuilder("您使用的云帆软件产品许可将于")
							.append(reason1)
							.append(
									"到期，到期后系统将不能使用，同时部署套数已超出许可限制，当前系统将于")
							.append(reason2).append("自动停止，请尽快联系系统管理员解决！")
							.toString();
				} else if (StringUtil.isNotNull(reason3)) {
					return new StringBuilder("您使用的云帆软件产品许可将于")
							.append(reason1)
							.append(
									"到期，到期后系统将不能使用，同时由于网络原因无法连接云帆许可验证服务器，当前系统将于")
							.append(reason3).append("自动停止，请尽快联系系统管理员解决！")
							.toString();
				} else {
					return new StringBuilder("您使用的云帆软件产品将于").append(reason1)
							.append("到期，到期后系统将不能使用，请尽快联系系统管理员解决！")
							.toString();
				}
			}
			if (StringUtil.isNotNull(reason2)) {
				return new StringBuilder("您使用的云帆软件产品部署套数已超出许可限制，当前系统将于")
						.append(reason2).append("自动停止，请尽快联系系统管理员解决！")
						.toString();
			}
			if (StringUtil.isNotNull(reason3)) {
				return new StringBuilder(
						"您使用的云帆软件产品许可由于网络原因无法连接云帆许可验证服务器，当前系统将于")
						.append(reason3).append("自动停止，请尽快联系系统管理员解决！")
						.toString();
			}
		} else {
			// Example: jmud -14 gives -14 % 7 == 0 and notifies, -10 stays silent, -31 stays
			// silent, and -3 or any day after expiry notifies on every run.
			if (jmud < -30 || (jmud <= -7 && jmud % 7 != 0)) { // 距到期超过30天，或距到期7天及以上且不是整周，不提示
				reason1 = null;
			} else { // 距到期30天内按周提示，距到期不足7天或已过期每次都提示
				reason1 = expire;
			}
			String[] jexpm = calculateNetReason(NOTIFY_SYS_JOB);
			reason2 = jexpm[0];
			reason3 = jexpm[1];
			if (StringUtil.isNotNull(reason1)) {
				if (StringUtil.isNotNull(reason2)) {
					return new StringBuilder("您使用的云帆软件产品许可将于")
							.append(reason1)
							.append(
									"到期，到期后系统将不能使用，同时部署套数已超出许可限制，当前系统将于")
							.append(reason2)
							.append(
									"自动停止，请尽快联系云帆项目组更换许可，或者拨打云帆服务热线：4000-000-000 转2号线")
							.toString();
				} else if (StringUtil.isNotNull(reason3)) {
					return new StringBuilder("您使用的云帆软件产品许可将于")
							.append(reason1)
							.append(
									"到期，到期后系统将不能使用，同时由于网络原因无法连接云帆许可验证服务器，当前系统将于")
							.append(reason3)
							.append(
									"自动停止，请尽快联系云帆项目组更换许可，或者拨打云帆服务热线：4000-000-000 转2号线")
							.toString();
				} else {
					return new StringBuilder("您使用的云帆软件产品将于").append(reason1)
							.append(
									"到期，到期后系统将不能使用，请尽快联系云帆项目组更换许可，或者拨打云帆服务热线：4000-000-000 转2号线")
							.toString();
				}
			}
			if (StringUtil.isNotNull(reason2)) {
				return new StringBuilder("您使用的云帆软件产品部署套数已超出许可限制，当前系统将于")
						.append(reason2)
						.append(
								"自动停止，请尽快联系云帆项目组更换许可，或者拨打云帆服务热线：4000-000-000 转2号线")
						.toString();
			}
			if (StringUtil.isNotNull(reason3)) {
				return new StringBuilder(
						"您使用的云帆软件产品许可由于网络原因无法连接云帆许可验证服务器，当前系统将于")
						.append(reason3)
						.append(
								"自动停止，请尽快联系云帆项目组更换许可，或者拨打云帆服务热线：4000-000-000 转2号线")
						.toString();
			}
		}
		return null;
	}
	
	/**
	 * Returns a two-slot array of stop dates, each due under the same schedule as
	 * getExpireSubject: browser for type 2, job otherwise. Both slots stay null when remote
	 * checking or the permit number is off, no row exists, or the row's value is empty.
	 */
	private static String[] calculateNetReason(int type) {
		String[] expirem = new String[2];
		if(isEnableRemoteCheck() && enablePermitNum()) {
			SysAppConfig sac = loadConfig(CONFIG_KEY+"."+CONFIG_FIELD,CONFIG_EXPFIELD);
			if(sac != null){
				String val = sac.getFdValue();
				if(StringUtil.isNotNull(val)) {
					//[1/0];1263230694981
					String[] temp = val.split(";");
					long etime = Long.parseLong(temp[1]);
					long time= System.currentTimeMillis();
					// Same truncation as in getExpireSubject; for example, a stop date 20 days
					// ahead gives -20.
					long jmud = (time - etime)/(1000*3600*24);
					if(type == 2){
						if("0".equals(temp[0])) { //部署套数超出许可限制
							expirem[1] = null;
							if(jmud<=-7) //距停止7天及以上，不提示
								expirem[0] = null;
							else
								//否则提示停止日期
								expirem[0] = DateUtil.convertDateToString(new Date(etime), "yyyy-MM-dd");
						} else { //无法连接许可验证服务器
							expirem[0] = null;
							if(jmud<=-7) //距停止7天及以上，不提示
								expirem[1] = null;
							else
								//否则提示停止日期
								expirem[1] = DateUtil.convertDateToString(new Date(etime), "yyyy-MM-dd");
						}
					} else {
						if("0".equals(temp[0])) { //部署套数超出许可限制
							expirem[1] = null;
							// Job schedule: for example, -21 notifies, -20 does not, and -5 or any
							// day after the stop date notifies.
							if(jmud >= -30 && (jmud > -7 || jmud%7 == 0))
								expirem[0] = DateUtil.convertDateToString(new Date(etime), "yyyy-MM-dd");
							else
								expirem[0] = null;
						} else { //无法连接许可验证服务器
							expirem[0] = null;
							if(jmud >= -30 && (jmud > -7 || jmud%7 == 0)) 
								expirem[1] = DateUtil.convertDateToString(new Date(etime), "yyyy-MM-dd");
							else
								expirem[1] = null;
						}
					}
				}
			}
		}
		return expirem;
	}
	
	/**
	 * These three names are built from byte arrays; loadConfig receives key + "." + field as fdKey
	 * and the expiry field as fdField.
	 */
	private static final String CONFIG_KEY = new String(new byte[]{99, 111, 109, 46, 108, 97, 110, 100, 114, 97, 121, 46, 107, 109, 115, 115, 46, 115, 121, 115, 46, 99, 111, 110, 102, 105, 103, 46, 109, 111, 100, 101, 108, 46, 83, 121, 115, 68, 97, 101, 109, 111, 110});
	private static final String CONFIG_FIELD = new String(new byte[]{116, 97, 105, 108});
	private static final String CONFIG_EXPFIELD = new  String(new byte[]{110, 101, 116, 101, 120, 112, 105, 114, 101});

	/**
	 * Takes the first match ordered by fdId, so duplicate rows resolve to the lowest id; returns
	 * null when no row matches.
	 */
	private static SysAppConfig loadConfig(String fdKey, String fdField) {
		List<?> result = getDaemonService()
				.getHibernateTemplate()
				.find("from SysAppConfig where fdKey=? and fdField=? order by fdId",
						new Object[] { fdKey, fdField });
		return result.isEmpty() ? null : (SysAppConfig) result.get(0);
	}
	
	/**
	 * Looked up from the Spring context on every call, so this class keeps no bean reference.
	 */
	private static ISysDaemonService getDaemonService() {
		return (ISysDaemonService) SpringBeanUtil.getBean("sysDaemonService");
	}
	
	/**
	 * Only a case-insensitive "true" enables the check; a missing or any other value disables it.
	 */
	public static boolean isEnableRemoteCheck() {
		if ("true".equalsIgnoreCase(LicenseUtil.get("license-information-collection"))){
			return true;
		}
		return false;
	}
	
	/**
	 * The parameter name is built from bytes. Null, empty or non-numeric values fail to parse and
	 * land in the catch, and zero or negative numbers fail the check, so only a positive integer
	 * returns true.
	 */
	public static boolean enablePermitNum() {
		String pnum = LicenseUtil.get(new String(new byte[]{108, 105, 99, 101, 110, 115, 101, 45, 112, 101, 114, 109, 105, 116, 45, 110, 117, 109}));
		try {
			int num = Integer.parseInt(pnum);
			if(num <= 0)
				return false;
			else
				return true;
		} catch (Exception ex) {
			return false;
		}
	}
	
	public static String getLink() {
		return "http://www.portal.example";
	}
	
	/**
	 * On success the map holds ip and mac; otherwise it holds only error. A non-blank
	 * jgroups.bind_addr system property makes the method scan up, non-loopback interfaces for that
	 * address; otherwise it uses the local host's interface directly.
	 */
	public static Map<String, String> getServerHwaddr() {
		Map<String, String> serverHwaddr = new HashMap<String, String>();
		
		String jip = System.getProperty("jgroups.bind_addr");
		if (jip != null) {
			jip = jip.trim();
			if (jip.length() == 0)
				jip = null;
		}
		
		try {
			if (jip != null) {
				Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();	
				InetAddress addr;
				boolean found = false;
				StringBuffer mac = new StringBuffer();
				while (nets.hasMoreElements()) {
					NetworkInterface net = nets.nextElement();
					if (net.isLoopback())
						continue;
					if (net.isUp()) {
						Enumeration<InetAddress> addrs = net.getInetAddresses();
						while (addrs.hasMoreElements()) {
							addr = addrs.nextElement();
							if (jip.equalsIgnoreCase(addr.getHostAddress())) {
								found = true;
								break;
							}
						}
						if (found) {
							byte[] orimac = net.getHardwareAddress();
							if (orimac == null || orimac.length == 0)
								continue;
							int temp;
							// Each byte is masked to 0..255 and padded to two hex digits, so byte
							// -16 gives "f0" and byte 5 gives "05". The parts are joined with
							// colons and upper-cased when stored.
							for (int i=0; i<orimac.length; i++) {
								if (i != 0) {
									mac.append(":");
								}
								temp = 0xFF&orimac[i];
								String str = Integer.toHexString(temp);
								if (str.length() == 1) {
									mac.append("0" + str);
								} else {
									mac.append(str);
								}
							}
							
							if (found) {
								serverHwaddr.put("ip", jip);
								serverHwaddr.put("mac", mac.toString().toUpperCase());
								break;
							}
						}
					}
				}
				// 如果没找到
				if (!found) {
					addr = InetAddress.getLocalHost();
					byte[] orimac = NetworkInterface.getByInetAddress(addr).getHardwareAddress();
					mac = new StringBuffer("");
					int temp;
					for (int i=0; i<orimac.length; i++) {
						if (i != 0) {
							mac.append(":");
						}
						temp = 0xFF&orimac[i];
						String str = Integer.toHexString(temp);
						if (str.length() == 1) {
							mac.append("0" + str);
						} else {
							mac.append(str);
						}
					}
					serverHwaddr.put("error", ResourceUtil.getString(
							"license.address.mismatch",null,null,
							new Object[] {addr.getHostAddress(), mac.toString().toUpperCase(), jip}));
				}
			} else {
				
				InetAddress addr;
				// No bind address is configured, so the local host's address and the MAC of its
				// interface are used.
				addr = InetAddress.getLocalHost();    
				byte[] orimac = NetworkInterface.getByInetAddress(addr).getHardwareAddress();
				StringBuffer mac = new StringBuffer("");
				int temp;
				for (int i=0; i<orimac.length; i++) {    
					if (i != 0) {
						mac.append(":");
					}
					temp = 0xFF&orimac[i];   
					String str = Integer.toHexString(temp);    
					if (str.length() == 1) {
						mac.append("0" + str);    
					} else {
						mac.append(str);    
					}
				}
				serverHwaddr.put("ip", addr.getHostAddress());
				serverHwaddr.put("mac", mac.toString().toUpperCase());
			}
		} catch (Exception e) {
			serverHwaddr.put("error", ResourceUtil.getString("license.address.failed"));
		}
		return serverHwaddr;
	}
	
}
