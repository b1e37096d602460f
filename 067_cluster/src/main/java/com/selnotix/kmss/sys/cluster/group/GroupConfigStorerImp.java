/*
 * Keeps each subsystem's configuration as JSON files under
 * KMSS_RESOURCE_PATH/cluster_group_config/<groupKey>/<type> and copies them between subsystems.
 * publishGroupConfig writes the local group's config to disk, then posts the same UTF-8 body to
 * every other group's /resource/sys/cluster/config.do. onGroupConfigChange is the receiving side:
 * it writes an incoming body under the sender's key and broadcasts a change notice through
 * MessageCenter. loadGroupConfig reads any group's file back, and every path goes through
 * resolveChild first.
 */
package com.selnotix.kmss.sys.cluster.group;

import com.selnotix.kmss.sys.cluster.interfaces.ClusterDiscover;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.cluster.interfaces.group.GroupConfigChangeMessage;
import com.selnotix.kmss.sys.cluster.interfaces.group.IGroupConfigStorer;
import com.selnotix.kmss.sys.cluster.model.SysClusterGroup;
import com.selnotix.kmss.sys.cluster.util.HttpSecurity;
import com.selnotix.kmss.util.ResourceUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/********************************************************************************
 * 功能：IGroupConfigStorer 实现类
 * 功能：将本子系统配置存在本地磁盘，并将其同步到其他子系统
 *******************************************************************************/
public class GroupConfigStorerImp implements IGroupConfigStorer{
	
	private Log logger = LogFactory.getLog(getClass());
	private static final String BASEPATH = "/cluster_group_config";

	@Override
	public JSONObject loadGroupConfig(String type, String groupKey)
			throws Exception {
		File dir = resolveChild(new File(ResourceUtil.KMSS_RESOURCE_PATH+BASEPATH), groupKey);
		File file = resolveChild(dir, type);
		// A config that was never published or received reads as null rather than an error.
		if(!file.exists()) {
			return null;
		}
		JSONObject jsObj = null;
		FileInputStream in = null;
		ByteArrayOutputStream out = null;
		try {
			in = new FileInputStream(file);
			out = new ByteArrayOutputStream();
			IOUtils.copy(in, out);
			// Decoded as UTF-8 to match publishGroupConfig.
			jsObj = JSONObject.fromObject(new String(out.toByteArray(), "UTF-8"));
		} catch (Exception e) {
			logger.error("加载配置发生异常,方法(loadGroupConfig):"+e);
			throw new Exception(e);
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
		return jsObj;
	}
	
	private void storeGroupConfig(String type, String groupKey, byte[] content) throws Exception {
		File dir = resolveChild(new File(ResourceUtil.KMSS_RESOURCE_PATH+BASEPATH), groupKey);
		File file = resolveChild(dir, type);
		// The directory and file are created on the first store. Opening the FileOutputStream then
		// truncates any older content, so each store replaces the whole file.
		if(!dir.exists()) {
			dir.mkdirs();
		}
		if(!file.exists()) {
			file.createNewFile();
		}
		FileOutputStream out = null;
		ByteArrayInputStream in = null;
		try {
			out = new FileOutputStream(file);
			in = new ByteArrayInputStream(content);
			IOUtils.copy(in, out);
		} catch (Exception e) {
			logger.error("保存配置发生异常,方法(storeGroupConfig):"+e);
			throw new Exception(e);
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
	}

	/**
	 * Compares canonical paths, so ".." segments are resolved before the check. For parent
	 * /res/cluster_group_config, the name "g1" gives /res/cluster_group_config/g1 and passes,
	 * while "../x" resolves to /res/x, lacks the prefix and throws. Appending the separator keeps
	 * a sibling such as cluster_group_config2 from counting as inside. A null name becomes the
	 * file name "null".
	 */
	private File resolveChild(File parent, String name) throws IOException {
		File child = new File(parent, String.valueOf(name));
		String parentPath = parent.getCanonicalPath();
		String childPath = child.getCanonicalPath();
		String prefix = parentPath.endsWith(File.separator) ? parentPath : parentPath + File.separator;
		if(!childPath.equals(parentPath) && !childPath.startsWith(prefix)) {
			throw new IOException("配置路径不在配置目录内:" + name);
		}
		return child;
	}

	@Override
	public void publishGroupConfig(String type, net.sf.json.JSONObject content) throws Exception {
		String groupKey = ClusterDiscover.getInstance().getLocalGroupKey();
		// A null key means multi-system is off or no local group is set, so nothing is stored or
		// sent.
		if(groupKey == null) {
			return;
		}
		
		byte[] body = content.toString().getBytes("UTF-8");
		
		// The body is stored before it is sent, so the local copy is written even if a later peer
		// request throws.
		storeGroupConfig(type, groupKey, body);
		sendGroupMessage(type, groupKey, body);
	}
	
	
	private void sendGroupMessage(String type, String groupKey, byte[] content)
			throws Exception {
		List<SysClusterGroup> groups = ClusterDiscover.getInstance()
				.getAllGroup();
		Map<String, String> data = new HashMap<String, String>();

		data.put("method", "syncConfig");
		data.put("type", type);
		data.put("groupKey", groupKey);
		data.put("content", new String(content, "UTF-8"));

		for (SysClusterGroup group : groups) {
			// Skips the local group, which already holds the file; each peer receives method
			// syncConfig plus type, groupKey and the body decoded back to a string.
			if (group.getFdLocal()) {
				continue;
			}
			HttpSecurity
					.request(group.getFdUrl() + "/resource/sys/cluster/config.do", data,
							5000);
		}
	}

	public void onGroupConfigChange(String type, String groupKey, byte[] content) throws Exception {
		storeGroupConfig(type, groupKey, content);
		
		// The change notice carries only type and groupKey, not the content.
		GroupConfigChangeMessage message = new GroupConfigChangeMessage();
		message.setType(type);
		message.setGroupKey(groupKey);
		MessageCenter.getInstance().sendToAll(message);
	}
}
