/*
 * Stand-in for the Exchange Web Services Java API 1.x (flat package, not on Maven Central): only the
 * members this project calls. No EWS client is bundled: items are built and read locally, and every
 * call that needs the Exchange server fails as a connection failure would (see ExchangeService).
 */
package microsoft.exchange.webservices.data;

import java.net.ConnectException;
import java.net.URI;
import java.util.Collection;
import java.util.TimeZone;

/**
 * Connection settings of one mailbox on an Exchange server. Each call that needs the server fails
 * with a {@link ServiceRequestException} caused by a {@link ConnectException}, which is what
 * callers see when the server cannot be reached.
 */
public class ExchangeService {

	private final ExchangeVersion version;
	private final TimeZone timeZone;
	private ExchangeCredentials credentials;
	private URI url;
	private boolean traceEnabled;
	private int timeout = 100000;

	public ExchangeService() {
		this(ExchangeVersion.Exchange2010_SP2);
	}

	public ExchangeService(ExchangeVersion version) {
		this(version, TimeZone.getDefault());
	}

	public ExchangeService(ExchangeVersion version, TimeZone timeZone) {
		this.version = version;
		this.timeZone = timeZone;
	}

	public void setCredentials(ExchangeCredentials credentials) {
		this.credentials = credentials;
	}

	public void setUrl(URI url) {
		this.url = url;
	}

	public void setTraceEnabled(boolean traceEnabled) {
		this.traceEnabled = traceEnabled;
	}

	/** Milliseconds a request may take. */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getUserAgent() {
		return "ExchangeServicesClient (stand-in, " + version + ")";
	}

	public FindItemsResults<Item> findItems(WellKnownFolderName folder, SearchFilter filter, ItemView view)
			throws Exception {
		return findItems(new FolderId(folder), filter, view);
	}

	public FindItemsResults<Item> findItems(FolderId folder, SearchFilter filter, ItemView view) throws Exception {
		throw notConnected("FindItem in " + folder);
	}

	/** Time zones the server knows; unchecked failure, as callers declare no EWS exception here. */
	public Collection<TimeZoneDefinition> getServerTimeZones() {
		throw new IllegalStateException(notConnected("GetServerTimeZones"));
	}

	ServiceRequestException notConnected(String operation) {
		String target = url == null ? "(no URL set)" : url.toString();
		return new ServiceRequestException("The request failed: " + operation + " at " + target,
				new ConnectException("no Exchange Web Services client in this build"));
	}
}
