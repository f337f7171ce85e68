/*
 * Runs AbstractDao's queries and writes against a real ITEM table through the testapp ItemDao.
 * Each test starts from an emptied table with a DatabaseAccessor set on the DAO. Afterwards it
 * rolls back whatever was not committed and closes the accessor. The helpers build Items with only
 * the key and name, or with every column, so the tests can show which properties reach the SQL
 * under each ColumnOption.
 */
package fendevel.database.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.eclipse.jetty.plus.jndi.Resource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import fendevel.database.DatabaseAccessor;
import fendevel.database.dto.Dto;
import testapp.TestSupport;
import testapp.dao.ItemDao;
import testapp.dto.Item;

public class AbstractDaoIT
{
	private DatabaseAccessor da;
	/**
	 * JUnit builds a new instance for each test, so dao is fresh and receives its accessor in
	 * open.
	 */
	private ItemDao dao = new ItemDao();

	@Before
	public void open() throws Exception
	{
		TestSupport.dataSource();
		TestSupport.execute("DELETE FROM ITEM");
		da = DatabaseAccessor.getInstance(TestSupport.DATASOURCE);
		dao.setDa(da);
	}

	@After
	public void close()
	{
		// forceRollback drops whatever the test left uncommitted before the accessor is closed.
		da.forceRollback();
		da.close();
	}

	/**
	 * The other properties stay null, so NOT_NULL inserts and condition DTOs leave those columns
	 * out.
	 */
	private static Item item(Integer no, String name)
	{
		Item item = new Item();
		item.setItemNo(no);
		item.setName(name);
		return item;
	}

	private static Item full(int no, String name, boolean active, byte[] picture)
	{
		Item item = item(no, name);
		item.setQuantity((short)(no * 10));
		// For no 2 this gives 20000000000, above the int maximum of 2147483647, so PRICE needs a
		// long column; quantity becomes 20.
		item.setPrice(no * 10000000000L);
		item.setActive(active);
		item.setPicture(new ByteArrayInputStream(picture));
		item.setPictureLength(picture.length);
		return item;
	}

	private int value(String sql) throws Exception
	{
		// Reads only the first column of the first row.
		ResultSet rs = dao.createStatement(sql).executeQuery();
		rs.next();
		return rs.getInt(1);
	}

	private static byte[] bytes(Item item) throws Exception
	{
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[256];
		// Copies the picture stream in 256-byte chunks until read returns 0 or -1.
		for(int n; (n = item.getPicture().read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	@Test
	public void readsRowsIntoNewDtos() throws Exception
	{
		// On an empty table select returns an empty Item rather than null, and selectListAll
		// returns an empty list.
		assertFalse(dao.selectTest(item(1, null)));
		assertTrue(((Item)dao.select(item(1, null))).isEmpty());
		assertTrue(dao.selectListAll(new Item()).isEmpty());
		dao.insert(full(1, "a", true, new byte[] {1, 2, 3}), ColumnOption.ALL);
		dao.insert(full(2, "b", false, new byte[] {4}), ColumnOption.ALL);

		// the WHERE holds the non-null properties only
		assertTrue(dao.selectTest(item(1, null)));
		// Both properties must match: item 2 is named b, so the next line, which asks for a, finds
		// nothing.
		assertTrue(dao.selectTestForUpdate(item(2, "b")));
		assertFalse(dao.selectTest(item(2, "a")));
		Item one = (Item)dao.select(item(1, null));
		assertEquals("a", one.getName());
		assertEquals(Short.valueOf((short)10), one.getQuantity());
		assertEquals(Long.valueOf(10000000000L), one.getPrice());
		assertEquals(Boolean.TRUE, one.getActive());
		assertArrayEquals(new byte[] {1, 2, 3}, bytes(one));
		// A condition on the name alone fills every column, ITEM_NO included.
		Item two = (Item)dao.selectForUpdate(item(null, "b"));
		assertEquals(Integer.valueOf(2), two.getItemNo());
		assertEquals(Boolean.FALSE, two.getActive());
		assertFalse(((Item)dao.selectAll(new Item())).isEmpty());
		assertFalse(((Item)dao.selectAllForUpdate(new Item())).isEmpty());
		assertEquals(1, dao.selectList(item(null, "a")).size());
		assertEquals(2, dao.selectListAll(new Item()).size());

		PreparedStatement ps = dao.createStatement("SELECT * FROM ITEM WHERE ITEM_NO >= ? ORDER BY ITEM_NO");
		ps.setInt(1, 1);
		ResultSet rs = ps.executeQuery();
		// getDto consumes the first row of the open result set and getDtoList takes the rest, so
		// one row is left for the list.
		assertEquals("a", ((Item)dao.getDto(new Item(), rs)).getName());
		List<Dto> rest = dao.getDtoList(new Item(), rs);
		assertEquals(1, rest.size());
		assertEquals("b", ((Item)rest.get(0)).getName());
		dao.closeStatement(rs, ps);
	}

	@Test
	public void selectsCloseTheirStatements() throws Exception
	{
		Connection conn = TestSupport.dataSource().getConnection();
		List<Statement> opened = new ArrayList<Statement>();
		// The Connection proxy forwards each call to the real connection and records every
		// Statement it returns. The DataSource proxy answers any call with that connection and is
		// bound under jdbc/tracked, where DatabaseAccessor looks it up.
		ClassLoader loader = getClass().getClassLoader();
		Connection tracked = (Connection)Proxy.newProxyInstance(loader, new Class<?>[] {Connection.class},
				(proxy, method, args) -> {
					Object result = method.invoke(conn, args);
					if(result instanceof Statement)
						opened.add((Statement)result);
					return result;
				});
		new Resource("jdbc/tracked", Proxy.newProxyInstance(loader, new Class<?>[] {DataSource.class},
				(proxy, method, args) -> tracked));
		dao.setDa(DatabaseAccessor.getInstance("jdbc/tracked"));
		dao.selectTest(item(1, null));
		dao.select(item(1, null));
		dao.selectListAll(new Item());
		// One statement per select, three in all, and each is already closed.
		assertEquals(3, opened.size());
		for(Statement statement : opened)
			assertTrue(statement.isClosed());
		conn.close();
	}

	@Test
	public void writesReturnTheRowsTouched() throws Exception
	{
		assertEquals(1, dao.insert(item(1, "a"), ColumnOption.NOT_NULL));
		assertEquals(1, dao.insert(full(2, "b", true, new byte[] {9}), ColumnOption.ALL));
		// Row 1 exists, so the first insertNotExists writes nothing; no row 3 exists, so the
		// second one inserts.
		assertEquals(0, dao.insertNotExists(item(3, "c"), ColumnOption.NOT_NULL, item(1, null)));
		assertEquals(1, dao.insertNotExists(item(3, "c"), ColumnOption.NOT_NULL, item(3, null)));

		// SET takes placeholders 1 and 2, the WHERE starts at 3
		Item data = item(null, "x");
		data.setPrice(5L);
		assertEquals(1, dao.update(data, item(2, null)));
		Item two = (Item)dao.select(item(2, null));
		assertEquals("x", two.getName());
		assertEquals(Long.valueOf(5), two.getPrice());
		// update leaves null properties out of SET, so quantity keeps the 20 set by full(2).
		assertEquals(Short.valueOf((short)20), two.getQuantity());
		// ALL writes the null properties too
		assertEquals(1, dao.updateAll(item(2, "y"), item(2, null)));
		assertNull(((Item)dao.select(item(2, null))).getQuantity());
		// without a condition DTO every row is updated
		assertEquals(3, dao.update(item(null, "z")));
		assertEquals(3, dao.selectList(item(null, "z")).size());
		// updateAll without a condition gives all three rows ITEM_NO 7 and name w, and nulls their
		// other columns.
		assertEquals(3, dao.updateAll(item(7, "w")));
		assertEquals(3, dao.selectList(item(7, "w")).size());

		// The first merge finds no row 4 and inserts d. The second finds the row and applies the
		// update DTO, setting the name to m. Both calls return 1.
		assertEquals(1, dao.merge(item(4, "d"), ColumnOption.NOT_NULL, item(null, "m"), item(4, null)));
		assertEquals(1, dao.merge(item(4, "d"), ColumnOption.NOT_NULL, item(null, "m"), item(4, null)));
		assertEquals("m", ((Item)dao.select(item(4, null))).getName());
		assertEquals(1, dao.merge(item(5, "e"), ColumnOption.NOT_NULL, item(null, "n")));
		// Without a condition the update reaches row 5 alone: row 4 keeps m and the three w rows
		// stay as they were.
		assertEquals(1, dao.merge(item(5, "e"), ColumnOption.NOT_NULL, item(null, "n")));
		assertEquals("n", ((Item)dao.select(item(5, null))).getName());
		assertEquals("m", ((Item)dao.select(item(4, null))).getName());
		assertEquals(3, dao.selectList(item(7, "w")).size());

		assertEquals(1, dao.insert(full(6, "f", false, new byte[] {1}), ColumnOption.ALL));
		assertEquals(1, dao.delete(full(6, "f", false, new byte[] {1}), ColumnOption.ALL));
		assertEquals(0, dao.delete(item(6, "f"), ColumnOption.ALL));
		// Once row 6 is gone, the three rows numbered 7 are deleted, leaving rows 4 and 5; NO then
		// deletes both, although no row 99 exists.
		assertEquals(3, dao.delete(item(7, null), ColumnOption.NOT_NULL));
		assertEquals(2, dao.delete(item(99, null), ColumnOption.NO));
	}

	@Test
	public void commitRollbackAndClose() throws Exception
	{
		dao.insert(item(1, "a"), ColumnOption.NOT_NULL);
		da.rollback();
		assertFalse(dao.selectTest(item(1, null)));
		dao.insert(item(2, "b"), ColumnOption.NOT_NULL);
		// TestSupport.count does not see row 2 before the commit.
		assertEquals(0, TestSupport.count("SELECT COUNT(*) FROM ITEM"));
		da.commit();
		dao.insert(item(3, "c"), ColumnOption.NOT_NULL);
		// forceRollback discards row 3, while the committed row 2 survives close.
		da.forceRollback();
		da.close();
		assertEquals(1, TestSupport.count("SELECT COUNT(*) FROM ITEM WHERE ITEM_NO = 2"));
		assertEquals(0, TestSupport.count("SELECT COUNT(*) FROM ITEM WHERE ITEM_NO = 3"));
	}

	@Test
	public void booleanAndStreamLengthMapping() throws Exception
	{
		dao.insert(full(1, "a", true, new byte[] {1, 2, 3, 4, 5}), ColumnOption.NOT_NULL);
		Item three = full(2, "b", false, new byte[] {1, 2, 3, 4, 5});
		// A length of 3 on a five-byte stream stores only the first three bytes. ACTIVE true and
		// false are read back as 1 and 0.
		three.setPictureLength(3);
		dao.insert(three, ColumnOption.NOT_NULL);
		assertEquals(1, value("SELECT ACTIVE FROM ITEM WHERE ITEM_NO = 1"));
		assertEquals(0, value("SELECT ACTIVE FROM ITEM WHERE ITEM_NO = 2"));
		assertArrayEquals(new byte[] {1, 2, 3}, bytes((Item)dao.select(item(2, null))));
	}

	@Test
	public void selectTestAllOnEmptyAndFilledTable() throws Exception
	{
		assertFalse(dao.selectTestAll(new Item()));
		dao.insert(item(1, "a"), ColumnOption.NOT_NULL);
		assertTrue(dao.selectTestAll(new Item()));
		assertTrue(dao.selectTestAllForUpdate(new Item()));
	}

	@Test
	public void insertAllWritesNullProperties() throws Exception
	{
		assertEquals(1, dao.insert(item(1, null), ColumnOption.ALL));
		Item read = (Item)dao.select(item(1, null));
		assertNull(read.getQuantity());
		assertNull(read.getPrice());
		// A null Active written by ALL reads back as FALSE, while the null numbers stay null.
		assertEquals(Boolean.FALSE, read.getActive());
	}
}
