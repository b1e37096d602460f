package com.selnotix.kmss.third.ekp.java;

import com.selnotix.kmss.util.StringUtil;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.headers.Header;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.phase.Phase;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Out interceptor of the web service clients: adds a RequestSOAPHeader with the user and password
 * of the settings kmss.java.webservice.user / kmss.java.webservice.password, the header the
 * called system checks. Without a user no header is added.
 */
public class AddSoapHeader extends AbstractSoapInterceptor {

	public AddSoapHeader() {
		super(Phase.WRITE);
	}

	@Override
	public void handleMessage(SoapMessage message) throws Fault {
		try {
			EkpJavaConfig config = new EkpJavaConfig();
			String user = config.getValue("kmss.java.webservice.user");
			if (StringUtil.isNull(user)) {
				return;
			}
			String password = config.getValue("kmss.java.webservice.password");
			String ns = message.getExchange().getService().getName().getNamespaceURI();
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElementNS(ns, "RequestSOAPHeader");
			Element userEl = doc.createElementNS(ns, "user");
			userEl.setTextContent(user);
			root.appendChild(userEl);
			Element pwdEl = doc.createElementNS(ns, "password");
			pwdEl.setTextContent(password == null ? "" : password);
			root.appendChild(pwdEl);
			message.getHeaders().add(new Header(new QName(ns, "RequestSOAPHeader"), root));
		} catch (Exception e) {
			throw new Fault(e);
		}
	}
}
