/*
 * Holds one SSO request's state per thread: the caller's parameter map, request and response, a
 * scratch map, and the original and current authentication. initThreadLocal builds a context and
 * binds it to the calling thread, getInstance reads it back, and removeThreadLocal empties it and
 * unbinds it, so init and remove are meant to be paired on one thread. Authentications are created
 * through a per-context map keyed by username, so setting the same name again returns the same
 * object with the new credential added. isUserChanged compares the original and current
 * authentication to tell whether the user switched during the request.
 */
package com.selnotix.kmss.sys.authentication.ssoclient;

import com.selnotix.kmss.sys.authentication.TempMultiCredentialAuthentication;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class EKPSSOContext {

	static EKPSSOContext getInstance() {
		// Returns null on a thread where initThreadLocal has not run or removeThreadLocal already
		// ran.
		return instance.get();
	}

	static EKPSSOContext initThreadLocal(
			TempMultiCredentialAuthentication originAuthentication,
			Map parameter, HttpServletRequest request,
			HttpServletResponse response) {
		EKPSSOContext context = new EKPSSOContext(originAuthentication,
				parameter, request, response);
		instance.set(context);
		return context;
	};

	static void removeThreadLocal() { 
		EKPSSOContext ctx = instance.get();
		// Does nothing when no context is bound; otherwise every field is cleared before
		// unbinding.
		if(ctx != null) {
			ctx.parameter = null;
			ctx.request = null;
			ctx.response = null;
			
			ctx.tmpParameter = null;
			ctx.currentAuthentication = null;
			ctx.originAuthentication = null;
			
			ctx.authMap.clear();
			ctx.authMap = null;
			instance.remove();
		}
	};

	private static ThreadLocal<EKPSSOContext> instance = new ThreadLocal<EKPSSOContext>();
	private Map parameter;
	private HttpServletRequest request;
	private HttpServletResponse response;
	/**
	 * Scratch values live here, apart from parameter, which is the caller's own map and is written
	 * to by setParameter.
	 */
	private Map tmpParameter = new HashMap();
	/**
	 * Keyed by username; gives one authentication object per name within this context.
	 */
	private Map<String,TempMultiCredentialAuthentication> authMap = new HashMap<String, TempMultiCredentialAuthentication>();
	private TempMultiCredentialAuthentication currentAuthentication;
	private TempMultiCredentialAuthentication originAuthentication;

	protected EKPSSOContext(
			TempMultiCredentialAuthentication originAuthentication,
			Map parameter, HttpServletRequest request,
			HttpServletResponse response) {
		this.originAuthentication = originAuthentication;
		// Both start as the same object, so isUserChanged is false until a setter replaces one of
		// them.
		this.currentAuthentication = this.originAuthentication;
		this.parameter = parameter;
		this.request = request;
		this.response = response;
	}

	public Object getParameter(String key) {
		// Needs the non-null map passed to initThreadLocal.
		return parameter.get(key);
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public Object getTmpParameter(String key) {
		return tmpParameter.get(key);
	}

	public boolean isUserChanged() {
		if (originAuthentication != null) {
			// Example: origin built for "a", then setCurrentUsername("b", c) makes current a
			// different object for "b", so this returns true; both null returns false.
			return !originAuthentication.equals(currentAuthentication);
		} else if (currentAuthentication != null) {
			return !currentAuthentication.equals(originAuthentication);
		} else {
			return false;
		}
	}

	public void setParameter(String key, Object value) {
		parameter.put(key, value);
	}

	public void setTmpParameter(String key, Object value) {
		tmpParameter.put(key, value);
	}
	
	public TempMultiCredentialAuthentication getCurrentAuthentication() {
		return currentAuthentication;
	}

	public void setCurrentUsername(String username, Object credential) {
		// A null username sets current to null, which reads as a logout.
		currentAuthentication = getSetAuthentication(username,credential);
	}

	public String getCurrentUsername() {
		if (currentAuthentication == null) {
			return null;
		}
		return currentAuthentication.getName();
	}

	public TempMultiCredentialAuthentication getOriginAuthentication() {
		return originAuthentication;
	}

	public void setOriginUsername(String username, Object credential) {
		originAuthentication = getSetAuthentication(username, credential); 
	}
	
	private TempMultiCredentialAuthentication getSetAuthentication(String username,Object credential){
		TempMultiCredentialAuthentication auth = null;
		// A null username yields null and stores nothing; a known name reuses its object and adds
		// the credential, e.g. "a" with c1 then c2 gives one object holding both.
		if(username!=null){
			if(authMap.containsKey(username)){
				auth = TempMultiCredentialAuthentication.class.cast(authMap.get(username));
				auth.addCredential(credential);
			}else{
				auth = new TempMultiCredentialAuthentication(username,credential);
				authMap.put(username, auth);
			}
		}
		return auth;
	}

	public String getOriginUsername() {
		if (originAuthentication == null) {
			return null;
		}
		return originAuthentication.getName();
	}

}
