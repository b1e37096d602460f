/*
 * Turns a links element into LinkInfo entries registered with LinksHelp, one per child element.
 * Each entry shares the parent's type and order. For the setting-info type, the configured person
 * image plugin decides where registration stops.
 */
package com.selnotix.kmss.sys.person.xml;

import com.selnotix.kmss.sys.config.xml.ElementParser;
import com.selnotix.kmss.sys.person.interfaces.LinkInfo;
import com.selnotix.kmss.sys.person.service.plugin.LinksHelp;
import com.selnotix.kmss.util.MD5Util;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LinksElementParser implements ElementParser {

	public Serializable parse(Element element) {
		String type = element.getAttribute("type");
		String orderValue = element.getAttribute("order");
		// A missing or empty order attribute gives 100, and order="20" gives 20. A non-numeric
		// value makes Integer.parseInt throw and aborts the parse.
		int order = 100;
		if (orderValue != null && orderValue.length() != 0) {
			order = Integer.parseInt(orderValue);
		}
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				// This is break, not skip: reaching the photo link that clashes with the
				// configured plugin ends the loop, so that child and all later siblings go
				// unregistered. With kk5PersonImageBean that link is sys_zone_person_photo; with
				// no plugin or sysZonePersonImageBean it is kk5_person_photo_link.
				if("setting-info".equals(type)){
					String imagePlugin = ResourceUtil.getKmssConfigString("sys.person.image.plugin");
					if(!StringUtil.isNull(imagePlugin) && !"sysZonePersonImageBean".equals(imagePlugin)){
						if("kk5PersonImageBean".equals(imagePlugin)){ // 使用kk5PersonImageBean时
							if("sys_zone_person_photo".equals(((Element)node).getAttribute("id"))){
								break;	// 遇到个人照片链接即停止注册
							}
						}
					}else if("kk5_person_photo_link".equals(((Element)node).getAttribute("id"))){
						break; // 遇到KK个人照片链接即停止注册
					}
				}
				
				addLink((Element) node, type, order);
			}
		}

		return null;
	}

	/**
	 * Without an id attribute, the id is the digest of url plus msgKey, so children sharing both
	 * get the same id.
	 */
	private String getId(Element element) {
		String id = element.getAttribute("id");
		if (id == null || id.length() == 0) {
			id = MD5Util.getMD5String(element.getAttribute("url")
					+ element.getAttribute("msgKey"));
		}
		return id;
	}

	/**
	 * The type and order come from the parent element, and the other attributes are copied as
	 * read. DOM returns an empty string for any attribute that is absent.
	 */
	private void addLink(Element element, String type, int order) {
		LinkInfo linkInfo = new LinkInfo();
		linkInfo.setType(type);
		linkInfo.setOrder(order);
		linkInfo.setId(getId(element));
		linkInfo.setUrl(element.getAttribute("url"));
		linkInfo.setAuthUrl(element.getAttribute("authUrl"));
		linkInfo.setMsgKey(element.getAttribute("msgKey"));
		linkInfo.setIcon(element.getAttribute("icon"));
		linkInfo.setImg(element.getAttribute("img"));
		linkInfo.setTarget(element.getAttribute("target"));
		linkInfo.setShowType(element.getAttribute("showType"));
		LinksHelp.registerLink(linkInfo);
	}
}
