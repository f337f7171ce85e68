package fendevel.database.dto;

/**
 * Implemented by the application's DTOs. Each declared getter is a column unless it carries
 * NotForColumn; getters and setters use wrapper types such as Integer.
 */
public interface Dto
{
	/**
	 * A new empty DTO of the same class.
	 */
	public Dto newInstance();

	/**
	 * true when no property holds a value.
	 */
	public boolean isEmpty();
}
