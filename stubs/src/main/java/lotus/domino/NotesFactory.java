/*
 * Stand-in for the Lotus Domino Java API (Notes.jar, not on Maven Central): only the members this
 * project calls. No Domino client is bundled, so no session can be opened.
 */
package lotus.domino;

public class NotesFactory {

	/**
	 * Opens a DIIOP session to the server. This build carries no Domino client, so the session is
	 * refused with the error a server that cannot be reached gives.
	 */
	public static Session createSession(String server, String user, String password) throws NotesException {
		throw new NotesException(4063, "Could not open Notes session on " + server
				+ ": no Domino client (Notes.jar) is part of this build");
	}
}
