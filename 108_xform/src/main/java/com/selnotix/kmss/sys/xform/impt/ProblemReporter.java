/*
 * Sends error messages as text in the HTTP response; each error call appends to the response
 * writer without flushing or closing it.
 */
package com.selnotix.kmss.sys.xform.impt;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

public class ProblemReporter {
	private HttpServletResponse response;

	public ProblemReporter(HttpServletResponse response) {
		this.response = response;
	}

	public void error(String msg) throws IOException {
		PrintWriter writer = this.response.getWriter();
		writer.write(msg);
	}
}
