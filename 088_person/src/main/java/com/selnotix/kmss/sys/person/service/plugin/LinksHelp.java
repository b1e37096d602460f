/*
 * Holds a static registry of links grouped by type string, with each type's list kept sorted by
 * ascending order value. Links are added through registerLink, which skips one already present.
 * They are read back by type, by type plus show type, or by id across one type, several types or
 * all types. Every lookup by id uses the same server rule. A link matches on id alone when
 * LinkInfo is not multi-server. Otherwise it must have a null server or the server asked for.
 */
package com.selnotix.kmss.sys.person.service.plugin;

import com.selnotix.kmss.sys.person.interfaces.LinkInfo;
import com.selnotix.kmss.sys.person.interfaces.LinkType;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinksHelp {
	/**
	 * Sorts ascending by order: orders 3 and 1 give 2, so the link with order 1 comes first.
	 */
	private final static Comparator<LinkInfo> LINK_COMPARATOR = new Comparator<LinkInfo>() {
		@Override
		public int compare(LinkInfo link1, LinkInfo link2) {
			return link1.getOrder() - link2.getOrder();
		}

	};

	/**
	 * Returned as is by getAllLinks, so callers see and can change the live map.
	 */
	private final static Map<String, List<LinkInfo>> TYPE_LINKS = new HashMap<>();

	public static Map<String, List<LinkInfo>> getAllLinks() {
		return TYPE_LINKS;
	}

	/**
	 * Asking for an unknown type stores a new empty list under it, so even read-only lookups add
	 * keys; a null or empty type throws.
	 */
	private static List<LinkInfo> getTypeLinks(String type) {
		if (type == null || type.length() == 0) {
			throw new RuntimeException("link type is null");
		}
		List<LinkInfo> links = TYPE_LINKS.get(type);
		if (links == null) {
			links = new ArrayList<LinkInfo>();
			TYPE_LINKS.put(type, links);
		}
		return links;
	}

	public static LinkInfo findLinkByIdFormAll(String id, String server) {
		for (Map.Entry<String, List<LinkInfo>> entry : TYPE_LINKS.entrySet()) {
			for (LinkInfo link : entry.getValue()) {
				if (link.getId().equals(id)) {
					// In multi-server mode, a link with no server matches any server, and a link
					// with a server needs an exact match. The first match in map iteration order
					// is returned.
					if (LinkInfo.isMultiServer()) {// 多服务
						if (link.getServer() != null) {// 对应服务的连接
							if (server.equals(link.getServer())) {
								return link;
							}
						} else {
							return link;
						}
					} else {
						return link;
					}
				}
			}
		}
		return null;
	}

	public static LinkInfo findLinkById(String id, String server, String type) {
		for (LinkInfo link : getTypeLinks(type)) {
			if (link.getId().equals(id)) {
				if (LinkInfo.isMultiServer()) {// 多服务
					if (link.getServer() != null) {// 对应服务的连接
						if (server.equals(link.getServer())) {
							return link;
						}
					} else {
						return link;
					}
				} else {
					return link;
				}
			}
		}
		return null;
	}

	public static LinkInfo findLinkById(String id, String server,
			LinkType type) {
		return findLinkById(id, server, type.getType());
	}

	/**
	 * Types are tried in the given order and the first hit wins; with no types or no hit the
	 * result is null.
	 */
	public static LinkInfo findLinkByIdFromTypes(String id, String server,
			LinkType... types) {
		LinkInfo link = null;
		for (LinkType type : types) {
			link = findLinkById(id, server, type.getType());
			if (link != null) {
				break;
			}
		}
		return link;
	}

	public static void registerLink(LinkInfo link) {
		List<LinkInfo> links = getTypeLinks(link.getType());
		// The same id and server rule decides whether the link is already registered. If it is,
		// the new link is dropped, but the list is still re-sorted.
		LinkInfo existLink = findLinkById(link.getId(), link.getServer(),
				link.getType());
		if (existLink == null) {
			links.add(link);
		}
		Collections.sort(links, LINK_COMPARATOR);
	}

	public static List<LinkInfo> findByType(LinkType type) {
		return getTypeLinks(type.getType());
	}

	/**
	 * Returns a new list holding only links whose showType equals the given one; when the type has
	 * no links or showType is not set, the list is empty.
	 */
	public static List<LinkInfo> findByType(LinkType type, String showType) {
		List<LinkInfo> showList = getTypeLinks(type.getType());
		List<LinkInfo> rtnList = new ArrayList<LinkInfo>();
		if (!ArrayUtil.isEmpty(showList) && StringUtil.isNotNull(showType)) {
			for (LinkInfo info : showList) {
				if (info.getShowType().equals(showType)) {
					rtnList.add(info);
				}
			}
			return rtnList;
		}
		return rtnList;
	}

	public static List<LinkInfo> findByType(String type) {
		return getTypeLinks(type);
	}


	public static void reset() {
		TYPE_LINKS.clear();
	}

	public static boolean containsPathInType(LinkType type, String path) {
		return containsPathInType(type.getType(), path);
	}

	/**
	 * A path matches only when it equals a link's url exactly; an unknown type gets an empty list
	 * and returns false.
	 */
	public static boolean containsPathInType(String type, String path) {
		List<LinkInfo> links = findByType(type);
		for (LinkInfo link : links) {
			if (link.getUrl().equals(path)) {
				return true;
			}
		}
		return false;
	}

}
