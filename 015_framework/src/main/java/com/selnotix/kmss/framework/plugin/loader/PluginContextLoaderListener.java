/*
 * Runs environment checks when the web application starts, then creates the plugin context, and
 * closes it again on shutdown. contextInitialized calls check, which opens one Sigar instance,
 * prints the local IP and network card address, and runs the JVM, OS, CPU and memory checks. Every
 * problem is only logged, so startup goes on to PluginContextLoader.initPluginContext.
 * contextDestroyed closes the same loader, which is held in the contextLoader field.
 */
package com.selnotix.kmss.framework.plugin.loader;

import com.selnotix.kmss.framework.plugin.core.context.IPluginContextLoader;
import com.selnotix.kmss.framework.plugin.core.context.PluginContextLoader;
import com.selnotix.kmss.framework.util.Feature;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hyperic.sigar.NetInterfaceConfig;
import org.hyperic.sigar.OperatingSystem;
import org.hyperic.sigar.Sigar;

@Feature(type = 12)
public final class PluginContextLoaderListener implements ServletContextListener {

	private Log logger = LogFactory.getLog(PluginContextLoaderListener.class);

	/**
	 * Set only in contextInitialized and null until then, which contextDestroyed checks for.
	 */
	private IPluginContextLoader contextLoader;

	private void check() {
		try {
			Sigar sigar = new Sigar();
			try {
				// 网卡地址
				printHwadd(sigar);

				// An error in one check skips the checks after it, but it is only logged as a
				// warning.
				try {
					// JVM版本
					checkJVM();
					// OS位数
					checkOS(sigar);
					// CPU个数
					checkCpu(sigar);
					// 内存
					checkMem(sigar);
				} catch (Throwable e) {
					logger.warn("\u68c0\u67e5\u672c\u5730\u4fe1\u606f\u53d1\u751f\u9519\u8bef", e);
				}
			} finally {
				// Releases the Sigar instance whether or not the checks failed.
				sigar.close();
			}
		} catch (UnsatisfiedLinkError e) {
			logger.error("\u65e0\u6cd5\u83b7\u53d6\u672c\u5730\u4fe1\u606f");
		} catch (Throwable e) {
			logger.error("\u65e0\u6cd5\u83b7\u53d6\u672c\u5730\u4fe1\u606f", e);
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @Title: printHwadd
	 * 
	 * @Description: 输出网卡的物理地址
	 * 
	 * @param sigar
	 */
	private void printHwadd(Sigar sigar) {
		try {
			// A blank jgroups.bind_addr is treated as unset. When it is set, it filters only the
			// Sigar fallback below.
			String jip = System.getProperty("jgroups.bind_addr");
			if (jip != null) {
				jip = jip.trim();
				if (jip.length() == 0) {
					jip = null;
				}
			}
			List<String> ipList = new ArrayList<String>();
			List<String> hwaddrList = new ArrayList<String>();
			Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
			while (nets.hasMoreElements()) {
				NetworkInterface net = nets.nextElement();
				// First pass: each interface that is up and not loopback, taking its first IPv4
				// address.
				if ((!net.isLoopback()) && net.isUp()) {
					String ipAddr = null;
					Enumeration<InetAddress> addrs = net.getInetAddresses();
					while (addrs.hasMoreElements()) {
						InetAddress addr = addrs.nextElement();
						if ((addr instanceof Inet4Address)) {
							ipAddr = addr.getHostAddress();
							break;
						}
					}

					byte[] mac = net.getHardwareAddress();
					if ((mac == null) || (mac.length == 0)) {
						continue;
					}
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < mac.length; i++) {
						if (i != 0) {
							sb.append(":");
						}

						// Masking turns the signed byte into 0 to 255, and one-digit hex is
						// padded, so byte -1 gives ff and 10 gives 0a.
						int temp = 0xFF & mac[i];

						String str = Integer.toHexString(temp);
						if (str.length() == 1)
							sb.append("0" + str);
						else {
							sb.append(str);
						}
					}
					// Interfaces without an IPv4 address are left out, so both lists stay the same
					// length and in step.
					if (ipAddr != null) {
						hwaddrList.add(sb.toString().toLowerCase());
						ipList.add(ipAddr);
					}
				}
			}

			// The Sigar fallback runs only if the first pass found nothing. It skips entries with
			// no MAC or IP, an IP other than the bind address, a loopback or wildcard IP, or an
			// all-zero MAC.
			if (hwaddrList.isEmpty()) {
				String[] ifaces = sigar.getNetInterfaceList();
				for (String iface : ifaces) {
					NetInterfaceConfig cfg = sigar.getNetInterfaceConfig(iface);
					String ip = cfg.getAddress();

					String hwaddr = cfg.getHwaddr();
					if (hwaddr == null) {
						continue;
					}
					if ((ip == null) || ((jip != null) && (!jip.equals(ip)))) {
						continue;
					}
					if (("127.0.0.1".equals(ip)) || ("0.0.0.0".equals(ip))
							|| ("::".equals(ip))) {
						continue;
					}
					if ("00:00:00:00:00:00".equals(hwaddr)) {
						continue;
					}
					// Dash-separated MACs are rewritten with colons and lower-cased, so the
					// duplicate check below compares a single format.
					hwaddr = hwaddr.replace('-', ':').toLowerCase();
					if (!hwaddrList.contains(hwaddr)) {
						ipList.add(ip);
						hwaddrList.add(hwaddr);
					}
				}
			}
			// When no card is found, one of two warnings is logged, depending on whether a bind
			// address was set.
			if (hwaddrList.isEmpty()) {
				if (jip == null) {
					logger
							.warn("\u65e0\u6cd5\u83b7\u53d6\u7684\u7f51\u5361\u5730\u5740\uff0c\u53ef\u80fd\u4f1a\u5bfc\u81f4\u6b63\u5f0f\u7248\u7684license\u5931\u6548");
				} else {
					logger.warn("\u65e0\u6cd5\u83b7\u53d6IP\uff08" + jip
							+ "\uff09\u5bf9\u5e94\u7684\u7f51\u5361\uff0c\u53ef\u80fd\u4f1a\u5bfc\u81f4\u6b63\u5f0f\u7248\u7684license\u5931\u6548\uff0c"
							+ "\u8bf7\u68c0\u67e5jgroups.bind_addr\u53c2\u6570\u7684\u8bbe\u5b9a\u662f\u5426\u6b63\u786e");
				}
			} else {
				// Prints only the first IP and MAC pair to standard output; finding more than one
				// card adds a warning.
				System.out.println("\u672c\u5730\u7f51\u7edcIP\uff1a" + ipList.get(0)
						+ "\uff0c\u7f51\u5361\u7269\u7406\u5730\u5740\uff1a" + hwaddrList.get(0));
				if (hwaddrList.size() > 1)
					logger.warn("\u83b7\u53d6\u672c\u5730\u7f51\u5361\u5730\u5740\u65f6\uff0c\u51fa\u73b0\u591a\u4e2a\u7f51\u5361\uff0c\u53ef\u80fd\u4f1a\u5bfc\u81f4\u6b63\u5f0f\u7248\u7684license\u5931\u6548\uff0c"
									+ "\u5efa\u8bae\u901a\u8fc7JVM\u53c2\u6570\u201c-Djgroups.bind_addr=ip\u5730\u5740\u201d\uff0c\u7ed1\u5b9a\u672c\u673a\u5730\u5740");
			}
		} catch (Throwable e) {
			logger.error("\u83b7\u53d6\u7f51\u5361\u7269\u7406\u5730\u5740\u5931\u8d25\uff0c\u53ef\u80fd\u4f1a\u5bfc\u81f4\u6b63\u5f0f\u7248\u7684license\u5931\u6548", e);
		}
	}

	/**
	 * 检查JVM版本
	 */
	private void checkJVM() {
		String version = System.getProperty("java.specification.version");
		if (version == null) {
			return;
		}
		// This is a plain string comparison: 1.5 warns, while 1.8 and 11 do not, because the
		// character 1 sorts after the dot.
		if (version.compareTo("1.6") < 0) {
			logger.warn("\u5f53\u524d\u7684JVM\u7248\u672c\u53f7\u4e3a\uff1a" + version + "\uff0c\u8bf7\u4f7f\u75281.6\u6216\u4ee5\u4e0a\u7684\u7248\u672c");
		}
	}

	/**
	 * 检查OS位数
	 */
	private void checkOS(Sigar sigar) throws Exception {
		OperatingSystem OS = OperatingSystem.getInstance();
		// Warns when Sigar reports a 32-bit data model.
		if ("32".equals(OS.getDataModel())) {
			logger.warn("\u5f53\u524d\u64cd\u4f5c\u7cfb\u7edf\u6216JVM\u7684\u4f4d\u6570\u4e3a\uff1a32-Bit\uff0c\u5efa\u8bae\u4f7f\u752864-Bit");
		}
	}

	/**
	 * 检查Cpu
	 */
	private void checkCpu(Sigar sigar) throws Exception {
		int mcpu = sigar.getCpuInfoList().length;
		int jcpu = Runtime.getRuntime().availableProcessors();
		// Warns if either the CPU count Sigar lists or the number of processors the JVM may use is
		// below 4.
		if ((mcpu < 4) || (jcpu < 4)) {
			logger.warn("\u5f53\u524d\u673a\u5668CPU\u4e2a\u6570\u4e3a\uff1a" + mcpu + "\uff0cJVM\u53ef\u7528CPU\u4e2a\u6570\u4e3a\uff1a"
					+ jcpu + "\uff0c\u5efa\u8bae\u4e0d\u5c11\u4e8e4");
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @Title: checkMem
	 * 
	 * @Description: 检查最大内存
	 */
	private void checkMem(Sigar sigar) throws Exception {
		// 操作系统最大内存
		long mMem = sigar.getMem().getTotal() / 1024L / 1024L;
		// The total is in MiB and the threshold is 4000, so 8 GiB gives 8192 and no warning.
		if (mMem < 4000L) {
			logger.warn("\u5f53\u524d\u673a\u5668\u603b\u5185\u5b58\uff1a" + mMem + "M\uff0c\u5efa\u8bae\u4e0d\u5c0f\u4e8e4,096M");
		}

		// JVM可用最大内存
		long jMem = Runtime.getRuntime().maxMemory() / 1024L / 1024L;
		// maxMemory is the JVM heap limit, here converted to MiB; a warning is logged below 2000.
		if (jMem < 2000L)
			logger.warn("\u5f53\u524dJVM\u53ef\u4f7f\u7528\u6700\u5927\u5185\u5b58\uff1a" + jMem + "M\uff0c" + "\u5efa\u8bae\u4e0d\u5c0f\u4e8e2,048M");
	}

	@Override
	public void contextInitialized(ServletContextEvent event) {
		// check catches every Throwable, so a failed check never stops the plugin context from
		// being created.
		check();
		contextLoader = new PluginContextLoader();
		contextLoader.initPluginContext(event.getServletContext());
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		if (contextLoader != null) {
			contextLoader.closePluginContext(event.getServletContext());
		}
	}
}
