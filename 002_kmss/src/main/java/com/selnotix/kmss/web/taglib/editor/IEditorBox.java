package com.selnotix.kmss.web.taglib.editor;

/**
 * A tag around rich text editors that decides when their start script runs (e.g. only when its
 * panel is first shown).
 */
public interface IEditorBox {

	/**
	 * @param script
	 *            the script that starts an editor
	 * @return the HTML that runs it at the right time
	 */
	public String startEditor(String script);
}
