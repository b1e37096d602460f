/*
 * Stand-in for the Exchange Web Services Java API 1.x (flat package, not on Maven Central): only the
 * members this project calls. No EWS client is bundled: items are built and read locally, and every
 * call that needs the Exchange server fails as a connection failure would (see ExchangeService).
 */
package microsoft.exchange.webservices.data;

import java.util.Date;

/**
 * An item of a mailbox. The properties that only the server sets stay null until a load.
 */
public class Item {

	protected final ExchangeService service;
	protected ItemId id;
	private String subject;
	private MessageBody body;
	private Date dateTimeCreated;
	private Date lastModifiedTime;
	private Boolean isDraft;
	private FolderId parentFolderId;
	private final StringList categories = new StringList();

	protected Item(ExchangeService service) {
		this.service = service;
	}

	/** Loads all first-class properties from the server. */
	public void load() throws Exception {
		throw service.notConnected("GetItem " + id);
	}

	/** Loads the given properties from the server. */
	public void load(PropertySet properties) throws Exception {
		throw service.notConnected("GetItem " + id + " " + properties);
	}

	public ItemId getId() {
		return id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setBody(MessageBody body) {
		this.body = body;
	}

	public Date getDateTimeCreated() {
		return dateTimeCreated;
	}

	public Date getLastModifiedTime() {
		return lastModifiedTime;
	}

	public Boolean getIsDraft() {
		return isDraft;
	}

	public FolderId getParentFolderId() {
		return parentFolderId;
	}

	public StringList getCategories() {
		return categories;
	}
}
