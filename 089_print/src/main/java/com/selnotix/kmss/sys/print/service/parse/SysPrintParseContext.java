/*
 * Carries one parse's shared state to SysPrintParseExecutor: the lexer over the template HTML, the
 * builder that collects the JSP, and the ordered controls. SysPrintJspGenerator uses the
 * three-argument constructor, which leaves model null.
 */
package com.selnotix.kmss.sys.print.service.parse;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.print.service.controls.ISysPrintControl;

import java.util.List;

import org.htmlparser.lexer.Lexer;

public class SysPrintParseContext {

	private IBaseModel model;

	private Lexer lexer;

	private StringBuilder jsp;

	private List<ISysPrintControl> controls;

	public IBaseModel getModel() {
		return model;
	}

	public Lexer getLexer() {
		return lexer;
	}

	public StringBuilder getJsp() {
		return jsp;
	}

	public List<ISysPrintControl> getControls() {
		return controls;
	}

	/**
	 * Leaves controls and model null, so getControls returns null for contexts built this way.
	 */
	public SysPrintParseContext(Lexer lexer, StringBuilder jsp) {
		this.lexer = lexer;
		this.jsp = jsp;
	}

	public SysPrintParseContext(Lexer lexer, StringBuilder jsp, List<ISysPrintControl> controls) {
		this.lexer = lexer;
		this.jsp = jsp;
		this.controls = controls;
	}

	public SysPrintParseContext(IBaseModel model, Lexer lexer, StringBuilder jsp, List<ISysPrintControl> controls) {
		this.model = model;
		this.lexer = lexer;
		this.jsp = jsp;
		this.controls = controls;
	}

}
