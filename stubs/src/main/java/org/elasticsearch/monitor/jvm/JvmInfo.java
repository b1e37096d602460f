/*
 * Stand-in for one class of Elasticsearch 0.19.8 (the served library stays in use): its own JvmInfo
 * reads RuntimeMXBean.getBootClassPath, which Java 9 and later refuse, so neither a node nor a
 * transport client of that version starts on Java 17. This one gives the same members and leaves
 * the boot class path empty; it comes first on the class path (target/classes, WEB-INF/classes).
 */
package org.elasticsearch.monitor.jvm;

import java.io.IOException;
import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.RuntimeMXBean;
import java.util.HashMap;
import java.util.Map;

import org.elasticsearch.common.io.stream.StreamInput;
import org.elasticsearch.common.io.stream.StreamOutput;
import org.elasticsearch.common.io.stream.Streamable;
import org.elasticsearch.common.unit.ByteSizeValue;
import org.elasticsearch.common.xcontent.ToXContent;
import org.elasticsearch.common.xcontent.XContentBuilder;

/**
 * Reads the running JVM's process id, version, VM name and vendor, start time, heap and non-heap
 * sizes, input arguments, class path and system properties once, when the class loads, into the
 * single instance that jvmInfo returns. Every value has two accessors, with and without the get
 * prefix. toXContent writes only the identity fields and the memory sizes, under "jvm". writeTo
 * and readFrom carry every field and must keep the same order, with the memory block last. A
 * memory size the JVM reports as undefined (-1) is clamped to 0, so Mem's variable-length longs
 * are never negative.
 */
public class JvmInfo implements Streamable, Serializable, ToXContent {
	private static JvmInfo INSTANCE;
	static {
		RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
		MemoryMXBean memory = ManagementFactory.getMemoryMXBean();
		JvmInfo info = new JvmInfo();
		info.pid = ProcessHandle.current().pid();
		info.version = System.getProperty("java.version");
		info.vmName = runtime.getVmName();
		info.vmVersion = runtime.getVmVersion();
		info.vmVendor = runtime.getVmVendor();
		info.startTime = runtime.getStartTime();
		info.mem = new Mem();
		info.mem.heapInit = Math.max(0, memory.getHeapMemoryUsage().getInit());
		info.mem.heapMax = Math.max(0, memory.getHeapMemoryUsage().getMax());
		info.mem.nonHeapInit = Math.max(0, memory.getNonHeapMemoryUsage().getInit());
		info.mem.nonHeapMax = Math.max(0, memory.getNonHeapMemoryUsage().getMax());
		info.inputArguments = runtime.getInputArguments().toArray(new String[0]);
		info.bootClassPath = "";
		info.classPath = runtime.getClassPath();
		info.systemProperties = runtime.getSystemProperties();
		INSTANCE = info;
	}
	long pid = -1;
	String version = "";
	String vmName = "";
	String vmVersion = "";
	String vmVendor = "";
	long startTime = -1;
	Mem mem;
	String[] inputArguments;
	String bootClassPath;
	String classPath;
	Map<String, String> systemProperties;

	public static JvmInfo jvmInfo() { return INSTANCE; }
	private JvmInfo() {}
	public long pid() { return pid; }
	public long getPid() { return pid; }
	public String version() { return version; }
	public String getVersion() { return version; }
	public int versionAsInteger() {
		StringBuilder digits = new StringBuilder();
		for (char c : version.toCharArray()) {
			if (Character.isDigit(c)) digits.append(c);
			else if (c != '.') break;
			if (digits.length() == 3) break;
		}
		return digits.length() == 0 ? -1 : Integer.parseInt(digits.toString());
	}
	public int versionUpdatePack() {
		int at = version.lastIndexOf('_');
		if (at < 0) return -1;
		try { return Integer.parseInt(version.substring(at + 1)); } catch (NumberFormatException e) { return -1; }
	}
	public String vmName() { return vmName; }
	public String getVmName() { return vmName; }
	public String vmVersion() { return vmVersion; }
	public String getVmVersion() { return vmVersion; }
	public String vmVendor() { return vmVendor; }
	public String getVmVendor() { return vmVendor; }
	public long startTime() { return startTime; }
	public long getStartTime() { return startTime; }
	public Mem mem() { return mem; }
	public Mem getMem() { return mem; }
	public String[] inputArguments() { return inputArguments; }
	public String[] getInputArguments() { return inputArguments; }
	public String bootClassPath() { return bootClassPath; }
	public String getBootClassPath() { return bootClassPath; }
	public String classPath() { return classPath; }
	public String getClassPath() { return classPath; }
	public Map<String, String> systemProperties() { return systemProperties; }
	public Map<String, String> getSystemProperties() { return systemProperties; }

	public XContentBuilder toXContent(XContentBuilder builder, Params params) throws IOException {
		builder.startObject("jvm");
		builder.field("pid", pid);
		builder.field("version", version);
		builder.field("vm_name", vmName);
		builder.field("vm_version", vmVersion);
		builder.field("vm_vendor", vmVendor);
		builder.field("start_time", startTime);
		builder.startObject("mem");
		builder.field("heap_init", mem.heapInit().toString());
		builder.field("heap_init_in_bytes", mem.heapInit);
		builder.field("heap_max", mem.heapMax().toString());
		builder.field("heap_max_in_bytes", mem.heapMax);
		builder.field("non_heap_init", mem.nonHeapInit().toString());
		builder.field("non_heap_init_in_bytes", mem.nonHeapInit);
		builder.field("non_heap_max", mem.nonHeapMax().toString());
		builder.field("non_heap_max_in_bytes", mem.nonHeapMax);
		builder.endObject();
		builder.endObject();
		return builder;
	}

	public static JvmInfo readJvmInfo(StreamInput in) throws IOException {
		JvmInfo info = new JvmInfo();
		info.readFrom(in);
		return info;
	}

	public void readFrom(StreamInput in) throws IOException {
		pid = in.readLong();
		version = in.readUTF();
		vmName = in.readUTF();
		vmVersion = in.readUTF();
		vmVendor = in.readUTF();
		startTime = in.readLong();
		inputArguments = new String[in.readInt()];
		for (int i = 0; i < inputArguments.length; i++) inputArguments[i] = in.readUTF();
		bootClassPath = in.readUTF();
		classPath = in.readUTF();
		systemProperties = new HashMap<String, String>();
		int size = in.readInt();
		for (int i = 0; i < size; i++) systemProperties.put(in.readUTF(), in.readUTF());
		mem = new Mem();
		mem.readFrom(in);
	}

	public void writeTo(StreamOutput out) throws IOException {
		out.writeLong(pid);
		out.writeUTF(version);
		out.writeUTF(vmName);
		out.writeUTF(vmVersion);
		out.writeUTF(vmVendor);
		out.writeLong(startTime);
		out.writeInt(inputArguments.length);
		for (String argument : inputArguments) out.writeUTF(argument);
		out.writeUTF(bootClassPath);
		out.writeUTF(classPath);
		out.writeInt(systemProperties.size());
		for (Map.Entry<String, String> e : systemProperties.entrySet()) { out.writeUTF(e.getKey()); out.writeUTF(e.getValue()); }
		mem.writeTo(out);
	}

	public static class Mem implements Streamable, Serializable {
		long heapInit; long heapMax; long nonHeapInit; long nonHeapMax;
		Mem() {}
		public ByteSizeValue heapInit() { return new ByteSizeValue(heapInit); }
		public ByteSizeValue getHeapInit() { return heapInit(); }
		public ByteSizeValue heapMax() { return new ByteSizeValue(heapMax); }
		public ByteSizeValue getHeapMax() { return heapMax(); }
		public ByteSizeValue nonHeapInit() { return new ByteSizeValue(nonHeapInit); }
		public ByteSizeValue getNonHeapInit() { return nonHeapInit(); }
		public ByteSizeValue nonHeapMax() { return new ByteSizeValue(nonHeapMax); }
		public ByteSizeValue getNonHeapMax() { return nonHeapMax(); }
		public static Mem readMem(StreamInput in) throws IOException { Mem mem = new Mem(); mem.readFrom(in); return mem; }
		public void readFrom(StreamInput in) throws IOException {
			heapInit = in.readVLong(); heapMax = in.readVLong(); nonHeapInit = in.readVLong(); nonHeapMax = in.readVLong();
		}
		public void writeTo(StreamOutput out) throws IOException {
			out.writeVLong(heapInit); out.writeVLong(heapMax); out.writeVLong(nonHeapInit); out.writeVLong(nonHeapMax);
		}
	}
}
