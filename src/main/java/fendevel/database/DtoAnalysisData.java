/*
 * Holds a DTO's table name and a map of column entries, and renders SQL fragments from them: a
 * comma-separated column list, a SET clause and a WHERE clause with one ? per chosen column. Each
 * renderer walks the map's values in iteration order and picks columns by ColumnOption. It then
 * leaves the number chosen in count, so getCount describes only the renderer called last.
 */
package fendevel.database;

import java.util.Collection;
import java.util.Map;

import fendevel.database.dao.ColumnOption;

public class DtoAnalysisData
{
	private String tableName;
	private Map<String, ColumnData> columnDataMap;
	/**
	 * Overwritten by each of the three renderers, so a later call on the same object replaces the
	 * earlier count.
	 */
	private int count;
	
	public String getTableName()
	{
		return tableName;
	}
	
	public void setTableName(String tableName)
	{
		this.tableName = tableName;
	}
	
	public Map<String, ColumnData> getColumnDataMap()
	{
		return columnDataMap;
	}
	
	public void setColumnDataMap(Map<String, ColumnData> columnDataMap)
	{
		this.columnDataMap = columnDataMap;
	}
	
	public int getColumnDataMapSize() {
		return columnDataMap.size();
	}
	
	/**
	 * カラム名(WHERE句を除いたSQL)を取得
	 * @param opt カラムオプション
	 * @return 例 "COLUMN20,COLUMN15,COL2,COLUMN1"
	 */
	public String getColumnNames(ColumnOption opt) {
		count = 0;
		StringBuilder sb = new StringBuilder();
		Collection<ColumnData> view = columnDataMap.values();
		for(ColumnData cd : view) {
			// Example: entries A=5 and B=null give "A" and count 1 under NOT_NULL, and "A,B" in
			// map order and count 2 under ALL. NO matches neither branch, giving "" and count 0.
			if(opt == ColumnOption.ALL ||
					(opt == ColumnOption.NOT_NULL && cd.getValue() != null)) {
				++count;
				if(sb.length() > 0) {
					sb.append(",");
				}
				sb.append(cd.getName());
			}
		}
		return sb.toString();
	}

	/**
	 * SET句を作成
	 * @param opt カラムオプション
	 * @return 例 "" , "SET COLUMN20=?,COLUMN15=?,COL2=?,COLUMN1=?"
	 */
	public String getSetStatement(ColumnOption opt) {
		count = 0;
		StringBuilder sb = new StringBuilder();
		Collection<ColumnData> view = columnDataMap.values();
		for(ColumnData cd : view) {
			if(opt == ColumnOption.ALL ||
					(opt == ColumnOption.NOT_NULL && cd.getValue() != null)) {
				++count;
				if(sb.length() == 0) {
					sb.append("SET ");
				} else {
					sb.append(",");
				}
				sb.append(cd.getName());
				sb.append("=?");
			}
		}
		return sb.toString();
	}

	/**
	 * WHERE句を作成
	 * @param opt カラムオプション
	 * @return 例 "" , "WHERE COLUMN20=? AND COLUMN15=? AND COL2=? AND COLUMN1=?"
	 */
	public String getWhereStatement(ColumnOption opt) {
		count = 0;
		StringBuilder sb = new StringBuilder();
		// NO returns before the loop, so count stays 0.
		if(opt.equals(ColumnOption.NO)) {
			return sb.toString();
		}
		Collection<ColumnData> view = columnDataMap.values();
		for(ColumnData cd : view) {
			if(opt == ColumnOption.ALL ||
					(opt == ColumnOption.NOT_NULL && cd.getValue() != null)) {
				++count;
				if(sb.length() == 0) {
					sb.append("WHERE ");
				} else {
					sb.append(" AND ");
				}
				sb.append(cd.getName());
				sb.append("=?");
			}
		}
		return sb.toString();
	}

	public int getCount()
	{
		return count;
	}
}
