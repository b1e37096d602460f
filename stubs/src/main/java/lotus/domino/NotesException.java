/*
 * Stand-in for the Lotus Domino Java API (Notes.jar, not on Maven Central): only the members this
 * project calls. No Domino client is bundled, so no session can be opened.
 */
package lotus.domino;

public class NotesException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Error number of the Notes error; 4063 is "could not open the session". */
	public int id;

	/** Text of the Notes error. */
	public String text;

	public NotesException(int id, String text) {
		super(text);
		this.id = id;
		this.text = text;
	}
}
