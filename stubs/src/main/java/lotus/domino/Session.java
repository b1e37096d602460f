/*
 * Stand-in for the Lotus Domino Java API (Notes.jar, not on Maven Central): only the members this
 * project calls. No Domino client is bundled, so no session can be opened.
 */
package lotus.domino;

public interface Session {

	Database getDatabase(String server, String fileName) throws NotesException;

	void recycle() throws NotesException;
}
