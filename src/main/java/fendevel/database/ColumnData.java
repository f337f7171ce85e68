package fendevel.database;

/**
 * One column of a DTO: capitalName is the getter name less "get", e.g. "HogeNo" for getHogeNo.
 */
public class ColumnData
{
	private String capitalName;
	private DataTypes type;
	private Object value;
	private int length;

	public String getCapitalName()
	{
		return capitalName;
	}

	public void setCapitalName(String capitalName)
	{
		this.capitalName = capitalName;
	}

	/**
	 * The column name: capitalName in upper case with "_" before each inner capital, e.g.
	 * "HogeNo" gives "HOGE_NO" and "Column20" gives "COLUMN20".
	 */
	public String getName()
	{
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < capitalName.length(); i++) {
			char c = capitalName.charAt(i);
			if(i > 0 && Character.isUpperCase(c)) {
				sb.append("_");
			}
			sb.append(Character.toUpperCase(c));
		}
		return sb.toString();
	}

	public DataTypes getType()
	{
		return type;
	}

	public void setType(DataTypes type)
	{
		this.type = type;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public int getLength()
	{
		return length;
	}

	public void setLength(int length)
	{
		this.length = length;
	}
}
