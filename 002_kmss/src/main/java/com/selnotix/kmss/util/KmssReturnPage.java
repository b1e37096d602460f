package com.selnotix.kmss.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 操作结果页面：the messages, title and buttons that an action leaves for its success or failure
 * page, kept in the request attribute KMSS_RETURNPAGE by save.
 * 
 * <pre>
 * KmssReturnPage.getInstance(request).addMessages(messages).addButton(KmssReturnPage.BUTTON_CLOSE)
 * 		.save(request);
 * </pre>
 */
public class KmssReturnPage implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String REQUEST_KEY = "KMSS_RETURNPAGE";

	/**
	 * A button that closes the window.
	 */
	public static final int BUTTON_CLOSE = 0;

	/**
	 * A button that goes back to the page before.
	 */
	public static final int BUTTON_RETURN = 1;

	/**
	 * One button of the page: its message key and the url to open, or a script when isScript.
	 */
	public static class Button implements Serializable {
		private static final long serialVersionUID = 1L;

		private final String name;

		private final String url;

		private final boolean script;

		public Button(String name, String url, boolean script) {
			this.name = name;
			this.url = url;
			this.script = script;
		}

		public String getName() {
			return name;
		}

		public String getUrl() {
			return url;
		}

		public boolean isScript() {
			return script;
		}
	}

	private final KmssMessages messages = new KmssMessages();

	private final List<Button> buttons = new ArrayList<Button>();

	private KmssMessage title;

	private String operationKey;

	private final StringBuilder scriptCode = new StringBuilder();

	/**
	 * The page already saved in the request, or a new one.
	 */
	public static KmssReturnPage getInstance(HttpServletRequest request) {
		Object page = request.getAttribute(REQUEST_KEY);
		if (page instanceof KmssReturnPage) {
			return (KmssReturnPage) page;
		}
		return new KmssReturnPage();
	}

	public KmssReturnPage addMessages(KmssMessages msgs) {
		messages.concat(msgs);
		return this;
	}

	public KmssReturnPage addMsg(KmssMessage message) {
		messages.addMsg(message);
		return this;
	}

	/**
	 * BUTTON_CLOSE or BUTTON_RETURN.
	 */
	public KmssReturnPage addButton(int type) {
		if (type == BUTTON_RETURN) {
			buttons.add(new Button("button.back", "history.go(-1);", true));
		} else {
			buttons.add(new Button("button.close", "window.close();", true));
		}
		return this;
	}

	public KmssReturnPage addButton(String name, String url, boolean isScript) {
		buttons.add(new Button(name, url, isScript));
		return this;
	}

	public KmssReturnPage setTitle(KmssMessage title) {
		this.title = title;
		return this;
	}

	/**
	 * The message key of the operation, shown in the page's heading.
	 */
	public KmssReturnPage setOperationKey(String operationKey) {
		this.operationKey = operationKey;
		return this;
	}

	/**
	 * Script the page runs when it opens, e.g. "top.returnValue=true;".
	 */
	public KmssReturnPage addScriptCode(String script) {
		scriptCode.append(script);
		return this;
	}

	public String getScriptCode() {
		return scriptCode.toString();
	}

	public KmssReturnPage save(HttpServletRequest request) {
		request.setAttribute(REQUEST_KEY, this);
		return this;
	}

	public KmssMessages getMessages() {
		return messages;
	}

	public List<Button> getButtons() {
		return buttons;
	}

	public KmssMessage getTitle() {
		return title;
	}

	public String getOperationKey() {
		return operationKey;
	}
}
