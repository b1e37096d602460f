/*
 * Static entry point that SignJob.run calls to obtain its SignTool.
 */
package com.selnotix.kmss.plugin.sign;

public abstract class SignToolFactory {

	public static SignTool build() {
		return null;
	}
}
