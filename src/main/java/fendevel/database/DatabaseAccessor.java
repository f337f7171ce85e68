/*
 * Wraps one JDBC connection taken from a JNDI DataSource with auto-commit off. It hands out logged
 * prepared statements and exposes commit, rollback and close for the whole unit of work.
 */
package fendevel.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class DatabaseAccessor
{
	private final Logger log = Logger.getLogger(getClass().getCanonicalName());
	private static DatabaseAccessor da = null;

	public static DatabaseAccessor getInstance(String dataSourceName)
			throws NamingException, SQLException
	{
		// Returns da when it is set; otherwise it builds a new accessor, which opens another
		// connection.
		return (da == null)? new DatabaseAccessor(dataSourceName) : da;
	}

	private Connection conn;
	/**
	 * dataSourceName is a JNDI name looked up in the initial context.
	 */
	private DatabaseAccessor(String dataSourceName)
			throws NamingException, SQLException
	{
		Context cont = new InitialContext();
		DataSource ds = (DataSource)cont.lookup(
				dataSourceName);
		conn = ds.getConnection();
		// With auto-commit off, statements run on this connection persist only after commit().
		conn.setAutoCommit(false);
	}

	public PreparedStatement createStatement(String sql) throws SQLException
	{
		log.info(new StringBuilder("sql=").append(sql).toString());
		return conn.prepareStatement(sql);
	}

	public void commit() throws SQLException
	{
		conn.commit();
	}

	public void rollback() throws SQLException
	{
		conn.rollback();
	}

	public void forceRollback()
	{
		// Any SQLException from the rollback is discarded, so this can run in cleanup paths
		// without throwing.
		try
		{
			conn.rollback();
		}
		catch (SQLException e)
		{
			// 何もしない
		}
	}

	public void close()
	{
		try
		{
			conn.close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

}
