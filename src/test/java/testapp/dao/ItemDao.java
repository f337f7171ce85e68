/*
 * Declares no members; the insert and list calls ItemService makes come from AbstractDao.
 */
package testapp.dao;

import fendevel.database.dao.AbstractDao;

public class ItemDao extends AbstractDao
{
}
