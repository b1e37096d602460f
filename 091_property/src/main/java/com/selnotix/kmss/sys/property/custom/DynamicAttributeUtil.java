/*
 * Keeps each model's custom attribute configuration as a Java-serialized file in one directory and
 * caches the configurations in a lazily built map keyed by model name. Every read goes through
 * getConfigs, which scans the directory the first time or after the cache is cleared. writeObject
 * and reload change single entries. When the other-file key is not the local server key, writes
 * are also pushed to the file service, and updateFile pulls them back before clearing the cache.
 */
package com.selnotix.kmss.sys.property.custom;

import com.selnotix.kmss.sys.filestore.location.interfaces.ISysFileLocationProxyService;
import com.selnotix.kmss.sys.filestore.location.server.SysFileLocationServerService;
import com.selnotix.kmss.sys.filestore.location.util.SysFileLocationUtil;
import com.selnotix.kmss.util.ResourceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自定义属性配置的读写. 每个模型的配置序列化保存在 kmss.resource.path/customProp/模型名.dat,
 * 文件存储不在本服务器时同时写入该存储(启动时 SysDataDict 从那里取回 customProp 目录).
 */
public class DynamicAttributeUtil {

	private static final Logger logger = LoggerFactory.getLogger(DynamicAttributeUtil.class);

	public static final String RELATIVE_PATH = "customProp/";

	private static final String FILE_SUFFIX = ".dat";

	/**
	 * 自定义属性目录(也存放加入自定义属性后的hbm文件)
	 */
	public static final File attributeModelPath = new File(
			ResourceUtil.getKmssConfigString("kmss.resource.path") + "/" + RELATIVE_PATH);

	/**
	 * 模型名 -> 配置; 为 null 时下次读取重新从目录加载
	 */
	public static volatile Map<String, DynamicAttributeConfig> dynamicAttributeConfigs;

	/**
	 * Double-checked locking: the volatile field is read once, and the map is filled completely
	 * before being published, so other threads never see a half-loaded cache.
	 */
	private static Map<String, DynamicAttributeConfig> getConfigs() {
		Map<String, DynamicAttributeConfig> configs = dynamicAttributeConfigs;
		if (configs == null) {
			synchronized (DynamicAttributeUtil.class) {
				configs = dynamicAttributeConfigs;
				if (configs == null) {
					configs = new ConcurrentHashMap<String, DynamicAttributeConfig>();
					// listFiles returns null when the directory is missing or unreadable, which
					// leaves an empty cache.
					File[] files = attributeModelPath.listFiles();
					if (files != null) {
						for (File file : files) {
							if (file.isFile() && file.getName().endsWith(FILE_SUFFIX)) {
								DynamicAttributeConfig config = readObject(file);
								// The cache key comes from the stored model name, not the file
								// name. Files that fail to read or have no model name are skipped.
								if (config != null && config.getModelName() != null) {
									configs.put(config.getModelName(), config);
								}
							}
						}
					}
					dynamicAttributeConfigs = configs;
				}
			}
		}
		return configs;
	}

	private static File getFile(String modelName) {
		return new File(attributeModelPath, modelName + FILE_SUFFIX);
	}

	private static DynamicAttributeConfig readObject(File file) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			// A wrong object type throws ClassCastException, which is caught, logged and turned
			// into null like any read failure.
			return (DynamicAttributeConfig) in.readObject();
		} catch (Exception e) {
			logger.error("读取自定义属性配置失败：" + file, e);
			return null;
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * 取模型的自定义属性配置, 没有时返回 null
	 */
	public static DynamicAttributeConfig getDynamicAttributeConfig(String modelName) {
		if (modelName == null) {
			return null;
		}
		return getConfigs().get(modelName);
	}

	public static List<DynamicAttributeConfig> getDynamicAttributeConfigs() {
		return new ArrayList<DynamicAttributeConfig>(getConfigs().values());
	}

	/**
	 * 保存模型的配置到文件(及文件存储), 并更新缓存
	 */
	public static void writeObject(DynamicAttributeConfig config) throws Exception {
		// The model name must not be null, because the ConcurrentHashMap put at the end rejects
		// null keys.
		String modelName = config.getModelName();
		attributeModelPath.mkdirs();
		File file = getFile(modelName);
		ObjectOutputStream out = null;
		try {
			// Overwrites any existing file. If writing fails, the exception propagates before the
			// remote copy and the cache are touched.
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(config);
		} finally {
			IOUtils.closeQuietly(out);
		}
		// The copy goes to the file store only when storage is not on this server.
		if (!SysFileLocationServerService.KEY.equals(SysFileLocationUtil.getOtherFileKey())) {
			SysFileLocationUtil.getFileService().writeOFolder(attributeModelPath.getPath(),
					RELATIVE_PATH, file.getName(), null, null);
		}
		getConfigs().put(modelName, config);
	}

	/**
	 * 重新从文件读取模型的配置
	 */
	public static void reload(String modelName) {
		Map<String, DynamicAttributeConfig> configs = getConfigs();
		File file = getFile(modelName);
		// A missing or unreadable file removes the entry, so the cache follows what is on disk.
		DynamicAttributeConfig config = file.isFile() ? readObject(file) : null;
		if (config == null) {
			configs.remove(modelName);
		} else {
			configs.put(modelName, config);
		}
	}

	/**
	 * 重新生成本地的自定义属性文件: 文件存储不在本服务器时从存储取回, 然后清空缓存
	 */
	public static void updateFile() throws Exception {
		if (!SysFileLocationServerService.KEY.equals(SysFileLocationUtil.getOtherFileKey())) {
			ISysFileLocationProxyService service = SysFileLocationUtil.getFileService();
			List<String> serverFiles = service.listFileNames(RELATIVE_PATH);
			attributeModelPath.mkdirs();
			for (String f : serverFiles) {
				// Strips every occurrence of the prefix, e.g. "customProp/km.dat" becomes
				// "km.dat".
				String fileName = f.replace(RELATIVE_PATH, "");
				if (fileName.endsWith(FILE_SUFFIX)) {
					service.downloadFile(RELATIVE_PATH, fileName, RELATIVE_PATH);
				}
			}
		}
		// Clearing the cache makes the next read rescan the directory, including any downloaded
		// files.
		dynamicAttributeConfigs = null;
	}

	/**
	 * 属性名转字段名, 如 fdCustomName -> fd_custom_name
	 */
	public static String propertyToField(String property) {
		if (property == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(property.length() + 8);
		for (int i = 0; i < property.length(); i++) {
			char c = property.charAt(i);
			// An uppercase letter at index 0 gets no underscore: "Name" becomes "name". Runs of
			// capitals split per letter: "fdURL" becomes "fd_u_r_l".
			if (Character.isUpperCase(c)) {
				if (i > 0) {
					sb.append('_');
				}
				sb.append(Character.toLowerCase(c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
