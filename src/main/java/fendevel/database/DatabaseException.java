/*
 * Checked exception for database failures; wrapping a cause prints its stack trace at
 * construction.
 */
package fendevel.database;

public class DatabaseException extends Exception
{
	private static final long serialVersionUID = 1339135271658065205L;
	
	public DatabaseException()
	{
		super();
	}
	
	public DatabaseException(Exception e)
	{
		super(e);
		e.printStackTrace();
	}
}
