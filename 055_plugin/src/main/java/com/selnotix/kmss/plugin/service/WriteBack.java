/*
 * Callback for writing messages, with or without a following line break.
 */
package com.selnotix.kmss.plugin.service;

public interface WriteBack {

	public void write(String msg, boolean newLine) throws Exception;

	public void write(String msg) throws Exception;
}
