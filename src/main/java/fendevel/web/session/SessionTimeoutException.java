/*
 * Checked exception for a lost session; wrapping a cause also prints that cause's stack trace.
 */
package fendevel.web.session;

public class SessionTimeoutException extends Exception {
	private static final long serialVersionUID = 8866894620068166466L;

	public SessionTimeoutException() {
		super();
	}

	public SessionTimeoutException(Exception e) {
		super(e);
		e.printStackTrace();
	}
}
