/*
 * Sets up one in-memory H2 database per JVM with the ITEM table, binds it in Jetty's JNDI under
 * DATASOURCE, and offers helpers that run a statement or read a single number from it. The helpers
 * execute and count both go through dataSource(), so whichever runs first creates the database.
 * application() lays out an application folder whose fendevel.xml names the same JNDI entry and
 * the testapp service and dao packages.
 */
package testapp;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.sql.DataSource;

import org.eclipse.jetty.plus.jndi.Resource;
import org.h2.jdbcx.JdbcDataSource;

/**
 * The H2 database bound in Jetty's JNDI, and an application folder holding the built fendevel.jar.
 */
public class TestSupport
{
	public static final String DATASOURCE = "jdbc/fendevel";
	private static JdbcDataSource ds;

	public static synchronized DataSource dataSource() throws Exception
	{
		if(ds == null) {
			ds = new JdbcDataSource();
			// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the last connection
			// closes; without it the ITEM table would vanish as soon as execute closes its
			// connection.
			ds.setURL("jdbc:h2:mem:fendevel;DB_CLOSE_DELAY=-1");
			// Constructing the Resource binds ds in Jetty's JNDI under DATASOURCE.
			new Resource(DATASOURCE, ds);
			// ds is already assigned here, so the nested dataSource() call inside execute returns
			// it instead of recursing, and the monitor is reentrant.
			execute("CREATE TABLE ITEM(ITEM_NO INT, QUANTITY SMALLINT, PRICE BIGINT, NAME VARCHAR(100)"
					+ ", PICTURE VARBINARY(1000), ACTIVE SMALLINT)");
		}
		return ds;
	}

	public static void execute(String sql) throws Exception
	{
		try(Connection conn = dataSource().getConnection()) {
			conn.createStatement().execute(sql);
		}
	}

	public static long count(String sql) throws Exception
	{
		try(Connection conn = dataSource().getConnection(); ResultSet rs = conn.createStatement().executeQuery(sql)) {
			// The query must return at least one row; only the first column of the first row is
			// read.
			rs.next();
			return rs.getLong(1);
		}
	}

	/**
	 * target/app/WEB-INF/lib/fendevel.jar and target/app/fendevel.xml, the way an application holds them.
	 */
	public static Path application() throws Exception
	{
		Path app = Paths.get("target", "app").toAbsolutePath();
		Files.createDirectories(app.resolve("WEB-INF/lib"));
		// target/fendevel.jar must already be built, and REPLACE_EXISTING lets repeated runs
		// overwrite the earlier copy.
		Files.copy(Paths.get("target", "fendevel.jar"), app.resolve("WEB-INF/lib/fendevel.jar"),
				StandardCopyOption.REPLACE_EXISTING);
		Files.write(app.resolve("fendevel.xml"), ("<fendevel><datasource>" + DATASOURCE + "</datasource>"
				+ "<package-service>testapp.service</package-service><package-dao>testapp.dao</package-dao>"
				+ "<fatal-url>/error</fatal-url></fendevel>").getBytes("UTF-8"));
		return app;
	}
}
