package example.dao;

import fendevel.database.dao.AbstractDao;

/**
 * Everything ITEM needs comes from AbstractDao.
 */
public class ItemDao extends AbstractDao
{
}
