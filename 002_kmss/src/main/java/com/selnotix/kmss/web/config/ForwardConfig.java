package com.selnotix.kmss.web.config;

import java.io.Serializable;

/**
 * A named target of an action: the path to forward or redirect to. Once frozen it can no longer
 * be changed.
 */
public class ForwardConfig implements Serializable {

	private static final long serialVersionUID = 2714625880374L;

	protected boolean configured = false;

	protected String name = null;

	protected String path = null;

	protected boolean redirect = false;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		checkFrozen();
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		checkFrozen();
		this.path = path;
	}

	public boolean getRedirect() {
		return redirect;
	}

	public void setRedirect(boolean redirect) {
		checkFrozen();
		this.redirect = redirect;
	}

	public void freeze() {
		configured = true;
	}

	private void checkFrozen() {
		if (configured) {
			throw new IllegalStateException("Configuration is frozen");
		}
	}

	@Override
	public String toString() {
		return "ForwardConfig[name=" + name + ",path=" + path + ",redirect="
				+ redirect + "]";
	}
}
