/*
 * Stand-in for the unchecked exception of the same name in the helper package of a mime-type
 * library (de.sty.io.mimetype, not on Maven Central) that a few services throw: a plain
 * java.lang.RuntimeException.
 */
package de.sty.io.mimetype.helper;

public class RuntimeException extends java.lang.RuntimeException {

	private static final long serialVersionUID = 1L;

	public RuntimeException() {
	}

	public RuntimeException(Throwable cause) {
		super(cause);
	}
}
