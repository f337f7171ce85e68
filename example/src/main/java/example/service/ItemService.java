/*
 * Writes and reads ITEM rows through its ItemDao and commits through the injected
 * DatabaseAccessor, so setDa and setItemDao must both run before add or list. add inserts every
 * column, null ones included, and then commits, so a failing insert never reaches the commit.
 */
package example.service;

import java.sql.SQLException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import example.dao.ItemDao;
import example.dto.Item;
import fendevel.database.DatabaseAccessor;
import fendevel.database.dao.ColumnOption;
import fendevel.database.dto.Dto;
import fendevel.service.Service;
import fendevel.system.SystemException;
import fendevel.web.action.Action;

/**
 * Injected into the actions by setItemService; its ItemDao is injected by setItemDao.
 */
public class ItemService implements Service, Action {
	private DatabaseAccessor da;
	private ItemDao itemDao;

	public void setDa(DatabaseAccessor da) {
		this.da = da;
	}

	public void setItemDao(ItemDao itemDao) {
		this.itemDao = itemDao;
	}

	public boolean checkSession(String userKey, HttpServletRequest req) {
		return userKey != null;
	}

	public void add(Item item) throws SQLException, SystemException {
		itemDao.insert(item, ColumnOption.ALL);
		da.commit();
	}

	public List<Dto> list() throws SQLException, SystemException {
		// An empty Item as the template returns every row, and an empty list when the table is
		// empty.
		return itemDao.selectListAll(new Item());
	}
}
