/*
 * Maps each column kind the DAO supports to a canonical Java class name, matched against getter
 * return types and used to look up setters.
 */
package fendevel.database;

public enum DataTypes
{
	TYPES_INT("java.lang.Integer"),
	TYPES_SHORT("java.lang.Short"),
	TYPES_LONG("java.lang.Long"),
	TYPES_STRING("java.lang.String"),
	TYPES_BINARY("java.io.InputStream"),
	TYPES_BOOLEAN("java.lang.Boolean");
	
	private String name;
	
	DataTypes(String name)
	{
		this.name = name;
	}
	public String getName()
	{
		return name;
	}
}
