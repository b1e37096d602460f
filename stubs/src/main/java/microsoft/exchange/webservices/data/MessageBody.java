/*
 * Stand-in for the Exchange Web Services Java API 1.x (flat package, not on Maven Central): only the
 * members this project calls. No EWS client is bundled: items are built and read locally, and every
 * call that needs the Exchange server fails as a connection failure would (see ExchangeService).
 */
package microsoft.exchange.webservices.data;

/**
 * The text of an item, as plain text or HTML.
 */
public class MessageBody {

	private BodyType bodyType = BodyType.HTML;
	private String text;

	public static MessageBody getMessageBodyFromText(String text) {
		MessageBody body = new MessageBody();
		body.setText(text);
		return body;
	}

	/** The text of the body, or null when there is none. */
	public static String getStringFromMessageBody(MessageBody body) {
		return body == null ? null : body.text;
	}

	public void setBodyType(BodyType bodyType) {
		this.bodyType = bodyType;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
