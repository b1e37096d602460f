/*
 * Hands out one Lotus Domino session per thread over DIIOP, kept in a ThreadLocal until
 * destroySession recycles it. The no-argument getSession uses the server, login and password read
 * once from the kmss configuration when the class loads. The three-argument form takes them from
 * the caller and replaces the held session when the server or login differs.
 */
package com.selnotix.kmss.util;

import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Lotus
 */
public class LotusUtil {
	private static final Log logger = LogFactory.getLog(LotusUtil.class);

	/**
	 * An empty value makes the no-argument getSession return null without touching the thread's
	 * session.
	 */
	private static String dominoDIIOPServer = ResourceUtil
			.getKmssConfigString("kmss.domino.diiopServer");

	private static String dominoLoginName = ResourceUtil
			.getKmssConfigString("kmss.domino.loginName");

	private static String dominoPassword = ResourceUtil
			.getKmssConfigString("kmss.domino.password");

	private static ThreadLocal session = new ThreadLocal();

	/**
	 * Server and login of the session held by the current thread.
	 */
	private static ThreadLocal sessionKey = new ThreadLocal();

	/**
	 * 创建Session
	 * 
	 * @return
	 * @throws NotesException
	 */
	public static Session getSession() throws NotesException {
		Session dominoSession = (Session) session.get();
		if (StringUtil.isNull(dominoDIIOPServer))
			return null;
		// Any session the thread already holds is returned as is, whichever server created it.
		if (dominoSession == null) {
			try {
				dominoSession = NotesFactory.createSession(dominoDIIOPServer,
						dominoLoginName, dominoPassword);
				if (logger.isDebugEnabled()) {
					logger.debug("成功创建Domino Session(" + dominoDIIOPServer
							+ ")");
				}
				session.set(dominoSession);
				// The key joins server and login with a bar, e.g. srv1|admin, and lets the
				// three-argument getSession tell whether the held session matches.
				sessionKey.set(dominoDIIOPServer + "|" + dominoLoginName);
			} catch (NotesException e) {
				logger
						.error("创建Domino Session(" + dominoDIIOPServer + ") 失败:"
								+ e.text, e);
				// Nothing is stored on failure, so the next call tries to connect again.
				throw e;
			}
		}
		return dominoSession;
	}

	/**
	 * 创建Session
	 * 
	 * @return
	 * @throws NotesException
	 */
	public static Session getSession(String serverName, String loginName,
			String password) throws NotesException {
		Session dominoSession = (Session) session.get();
		if (StringUtil.isNull(serverName))
			return null;
		// A session the thread already holds is reused only for the same server and login.
		String key = serverName + "|" + loginName;
		// On a mismatch the old session is recycled first, so the thread holds at most one
		// session.
		if (dominoSession != null && !key.equals(sessionKey.get())) {
			destroySession();
			dominoSession = null;
		}
		if (dominoSession == null) {
			try {
				dominoSession = NotesFactory.createSession(serverName,
						loginName, password);
				if (logger.isDebugEnabled()) {
					logger.debug("成功创建Domino Session(" + serverName
							+ ")");
				}
				session.set(dominoSession);
				sessionKey.set(key);
			} catch (NotesException e) {
				logger.error("创建Domino Session(" + serverName
						+ ") 失败:" + e.text, e);
				throw e;
			}
		}
		return dominoSession;
	}

	/**
	 * 注销Session
	 */
	public static void destroySession() {
		Session dominoSession = (Session) session.get();
		if (dominoSession != null) {
			try {
				// The slot is cleared before recycle, so even if recycle throws, the thread gets a
				// new session on its next getSession call. The exception is ignored.
				session.set(null);
				dominoSession.recycle();
				if (logger.isDebugEnabled()) {
					// The message names the configured server even when the session came from the
					// three-argument getSession.
					logger.debug("成功销毁Domino Session(" + dominoDIIOPServer
							+ ")");
				}
			} catch (NotesException e) {
			}
		}
	}
}
