/*
 * Carries a Request together with a post subject and ID, and renders all three as text with the
 * request serialized to XML.
 */
package com.selnotix.kmss.third.im.kk.provider;

import com.selnotix.kmss.third.im.kk.dto.Request;
import com.selnotix.kmss.third.im.kk.util.XmlHelper;

import java.beans.IntrospectionException;
import java.io.IOException;

import org.xml.sax.SAXException;

public class KkPostData {
	private Request req;
	private String postSubject;
	private String postID;
	
	public String getPostSubject() {
		return postSubject;
	}
	public void setPostSubject(String postSubject) {
		this.postSubject = postSubject;
	}
	public String getPostID() {
		return postID;
	}
	public void setPostID(String postID) {
		this.postID = postID;
	}
	
	/**
	 * The request is kept as given; its XML form is built only when toString runs, so later
	 * changes to req show up there.
	 */
	public KkPostData(Request req, String postSubject, String postID) {
		this.req = req;
		this.postSubject = postSubject;
		this.postID = postID;
	}
	/**
	 * Serializes req through XmlHelper.parseBeanToXml; on IOException, SAXException or
	 * IntrospectionException the stack trace is printed and null is returned instead of a string.
	 */
	@Override
	public String toString() {
		try {
			return "KkPostData [postContent=" + XmlHelper.parseBeanToXml(req) + ", postSubject=" + postSubject + ", postID=" + postID
					+ "]";
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IntrospectionException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * @param req the req to set
	 */
	public void setReq(Request req) {
		this.req = req;
	}
	/**
	 * @return the req
	 */
	public Request getReq() {
		return req;
	}
}
