/*
 * Checked exception carrying another Exception as its cause.
 */
package fendevel.system;

public class SystemException extends Exception {
	private static final long serialVersionUID = -3020472113560455927L;

	public SystemException(Exception e) {
		super(e);
	}
}
