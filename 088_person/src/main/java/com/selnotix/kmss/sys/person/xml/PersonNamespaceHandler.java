/*
 * Registers the links and category element parsers and clears their registries through beforeLoad.
 * It also shares person links across cluster groups. initializeData publishes this group's links
 * under the handler's class name through the IGroupConfigStorer. When the cluster becomes ready,
 * it pulls the published links of every non-local group. A GroupConfigChangeMessage reloads just
 * the group it names. Links taken from another group are tagged with that group's key, so they can
 * be replaced later without touching the local ones.
 */
package com.selnotix.kmss.sys.person.xml;

import com.selnotix.kmss.common.service.IKmssSystemInitBean;
import com.selnotix.kmss.sys.cluster.group.ClusterDiscoverImp;
import com.selnotix.kmss.sys.cluster.interfaces.ClusterDiscover;
import com.selnotix.kmss.sys.cluster.interfaces.Event_ClusterReady;
import com.selnotix.kmss.sys.cluster.interfaces.group.GroupConfigChangeMessage;
import com.selnotix.kmss.sys.cluster.interfaces.group.IGroupConfigStorer;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageQueue;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.UniqueMessageQueue;
import com.selnotix.kmss.sys.cluster.model.SysClusterGroup;
import com.selnotix.kmss.sys.config.xml.NamespaceHandlerSupport;
import com.selnotix.kmss.sys.person.interfaces.LinkInfo;
import com.selnotix.kmss.sys.person.service.plugin.FavoriteCategoryHelp;
import com.selnotix.kmss.sys.person.service.plugin.LinksHelp;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class PersonNamespaceHandler extends NamespaceHandlerSupport implements
		ApplicationListener, IKmssSystemInitBean,IMessageReceiver {

	/**
	 * This must be injected before initializeData or loadEextndServerLinks runs, since both call
	 * it without a null check.
	 */
	private IGroupConfigStorer groupConfigStorer;

	public IGroupConfigStorer getGroupConfigStorer() {
		return groupConfigStorer;
	}

	public void setGroupConfigStorer(IGroupConfigStorer groupConfigStorer) {
		this.groupConfigStorer = groupConfigStorer;
	}

	protected IMessageQueue messageQueue = new UniqueMessageQueue();

	public IMessageQueue getMessageQueue() {
		return this.messageQueue;
	}

	@Override
	public void init() {
		registerBeanDefinitionParser("links", new LinksElementParser());
		registerBeanDefinitionParser("category", new CategoryElementParser());
	}

	/**
	 * Empties both registries that the two parsers fill, so loading again does not stack duplicate
	 * entries.
	 */
	@Override
	public void beforeLoad() {
		LinksHelp.reset();
		FavoriteCategoryHelp.reset();
	}

	public void onApplicationEvent(ApplicationEvent event) {
		if (event instanceof Event_ClusterReady) {
			loadOtherGroupLinksInfo();
		}
	}

	@Override
	public void receiveMessage(IMessage message) throws Exception {
		// Other message types are ignored. A change message replaces only the named group's links.
		if (message instanceof GroupConfigChangeMessage) {
			GroupConfigChangeMessage info = (GroupConfigChangeMessage) message;
			loadEextndServerLinks(info.getGroupKey());
		}
	}

	/**
	 * Builds a JSON object that maps each link type to an array of serialized links. A link goes
	 * into the array only if it has no server or its server equals the current group key. Links
	 * pulled from other groups therefore go back out only when their key matches. Any failure,
	 * including in publishing, comes back as an error message rather than being thrown.
	 */
	@Override
	public KmssMessages initializeData() {

		try {

			JSONObject json = new JSONObject();
			Map<String, List<LinkInfo>> links = LinksHelp.getAllLinks();
			if (links != null) {
				Iterator<String> iter = links.keySet().iterator();
				while (iter.hasNext()) {
					JSONArray arrJson = new JSONArray();
					String type = iter.next().toString();
					List<LinkInfo> lks = links.get(type);
					for (int i = 0; i < lks.size(); i++) {
						LinkInfo info = lks.get(i);
						if (info.getServer() == null
								|| info.getServer().equals(LinkInfo.getCurrentServerGroupKey()))
							arrJson.add(JSONObject.fromObject(lks.get(i)));
					}
					// A type whose links all belong to other groups still appears, with an empty
					// array.
					json.put(type, arrJson);
				}

			}

			groupConfigStorer.publishGroupConfig(this.getClass().getName(),
					json);
		} catch (Exception e) {
			return new KmssMessages().addError(new KmssMessage(
					"sys-person:person.config.publish.failure"), e);
		}
		return new KmssMessages().addMsg(new KmssMessage(
				"sys-person:person.config.publish.succeed"));
	}

	@Override
	public String initName() {
		return ResourceUtil.getString("sys.person.config.init.name", "sys-person");
	}
	
	/**
	 * Groups are loaded one by one. An exception for one group is printed and skipped, so the
	 * remaining groups still load.
	 */
	private void loadOtherGroupLinksInfo() {
		List<SysClusterGroup> otherGroups = ClusterDiscoverImp
				.getInstance().getAllGroup();
		for (int i = 0; i < otherGroups.size(); i++) {
			SysClusterGroup group = otherGroups.get(i);
			if (!group.getFdLocal()) {
				String key = group.getFdKey();
				try {
					loadEextndServerLinks(key);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private String getServerUrl(String groupKey) {
		SysClusterGroup group = ClusterDiscover.getInstance().getGroup(
				groupKey);
		if (group != null) {
			String url = group.getFdUrl();
			if(url != null && url.endsWith("/")){
				return url.substring(0, url.length()-1);
			}
			return url;
		}
		return null;
	}

	/**
	 * First drops every registered link tagged with this server key, then re-registers whatever
	 * the group last published. A reload therefore replaces the group's earlier links instead of
	 * adding to them.
	 */
	private void loadEextndServerLinks(String server) throws Exception {
		Iterator<String> iter = LinksHelp.getAllLinks().keySet().iterator();
		while (iter.hasNext()) {
			String type = iter.next();
			List<LinkInfo> infos = LinksHelp.getAllLinks()
					.get(type);
			// Walking from the end keeps removals from shifting unread entries. In [A(s), B(s),
			// C(other)], C is kept, then B and A are removed, without skipping any.
			for (int i = infos.size() - 1; i >= 0; i--) {
				LinkInfo info = infos.get(i);
				if (info.getServer() != null && info.getServer().equals(server)) {
					infos.remove(info);
				}
			}
		}
		JSONObject json = groupConfigStorer.loadGroupConfig(
				this.getClass().getName(), server);
		// The removal above has already run, so a group that publishes nothing loses all the links
		// it had before.
		if (json == null || json.isEmpty()) {
			return;
		}
		Iterator<Object> keyIter = (Iterator<Object>) json.keySet().iterator();
		while (keyIter.hasNext()) {
			String key = keyIter.next().toString();
			JSONArray links = json.getJSONArray(key);
			for (int i = 0; i < links.size(); i++) {
				JSONObject jlink = links.getJSONObject(i);
				LinkInfo link = new LinkInfo();
				link.setType(jlink.getString("type"));
				link.setOrder(jlink.getInt("order"));
				link.setId(jlink.getString("id"));
				link.setUrl(jlink.getString("url"));
				link.setAuthUrl(jlink.getString("authUrl"));
				link.setMsgKey(jlink.getString("msgKey"));
				link.setIcon(jlink.getString("icon"));
				link.setTarget(jlink.getString("target"));
				link.setShowType(jlink.getString("showType"));
				// Tagging with the source group lets initializeData leave these links out and lets
				// the next reload find and remove them.
				link.setServer(server);
				LinksHelp.registerLink(link);
			}

		}
	}

}
