/*
 * Keeps two static registries of session attribute names, exact keys and key prefixes, that other
 * code fills through the register methods. doSessionFixationAttributeProtection then strips every
 * matching attribute from a session, first the exact keys, then any attribute whose name starts
 * with a registered prefix. The sets are shared by all callers, so a registered key stays
 * registered for the life of the class.
 */
package com.selnotix.kmss.sys.authentication.session.listeners;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.web.authentication.session.SessionFixationProtectionEvent;

/**
 *
 * 防止会话固定攻击
 * 
 *
 */
public class GlobalSessionAttributesProtectionListener {
	
	private static Logger logger = LoggerFactory.getLogger(GlobalSessionAttributesProtectionListener.class);
	
	/**
	 * The set ignores duplicate registrations; removing a key the session does not hold does
	 * nothing.
	 */
	private static Set<String> accurateKeySet = new HashSet<String>(128);
	
	private static Set<String> keyPrefixSet = new HashSet<String>(128);
	
	public static void registerAccurateKey(String attrKey){
		
		accurateKeySet.add(attrKey);
	}
	
	public static void registerKeyPrefix(String keyPrefix){
		keyPrefixSet.add(keyPrefix);
	}
	
	@Deprecated
	private void onApplicationEvent(SessionFixationProtectionEvent event) {
	}
		
	public static void doSessionFixationAttributeProtection(HttpServletRequest request) {
		if (request != null) {
			// getSession() creates a session if the request has none, so a new empty session may
			// be passed on.
			HttpSession session = request.getSession();
			if (session != null) {
				doSessionFixationAttributeProtection(session);
			}
		}
	}
	
	public static void doSessionFixationAttributeProtection(HttpSession session) {
		boolean debugEnabled = logger.isDebugEnabled();
		// Lists all attribute names before removal, only when debug logging is on.
		if(debugEnabled){
			logger.debug("Start to remove attrs from "+session.getId());
			Enumeration<String> attributeNames = session.getAttributeNames();
			StringBuilder sb = new StringBuilder("[\r\n");
			while (attributeNames.hasMoreElements()) {
				String attr = attributeNames.nextElement();
				sb.append(attr).append("\r\n");
			}
			sb.append("]");
			logger.debug("AttributeNames"+sb.toString());
			sb=null;  
		}
		
		if(debugEnabled){
			logger.debug("Ready to remove "+accurateKeySet+" from "+session.getId());
		}
		for (String attr : accurateKeySet) {
			session.removeAttribute(attr);
			if(debugEnabled){
				logger.debug("remove attribute["+attr+"] from "+session.getId());
			}
		}
		
		if(debugEnabled){
			logger.debug("Ready to remove "+keyPrefixSet+" from "+session.getId());
		}
		Enumeration<String> attributeNames = session.getAttributeNames();
		while (attributeNames.hasMoreElements()) {
			String attr = attributeNames.nextElement();
			for (String prefix : keyPrefixSet) {
				// For example, prefix "abc." removes "abc.x"; the break stops checking further
				// prefixes once an attribute has been removed.
				if(attr.startsWith(prefix)){
					session.removeAttribute(attr);
					
					if(debugEnabled){
						logger.debug("remove attribute["+attr+"] from "+session.getId());
					}
					break;
				}
			}
		}
		
	}
}
