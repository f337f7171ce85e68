/*
 * Holds one item's name and price. Wrapper types let null mean unset, so isEmpty is true only
 * while both are null, and newInstance returns such an empty Item.
 */
package example.dto;

import fendevel.database.dto.Dto;
import fendevel.database.dto.Table;

/**
 * One row of ITEM(NAME, PRICE).
 */
@Table("ITEM")
public class Item implements Dto
{
	private String name;
	private Integer price;

	public Dto newInstance()
	{
		return new Item();
	}

	public boolean isEmpty()
	{
		return name == null && price == null;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Integer getPrice()
	{
		return price;
	}

	public void setPrice(Integer price)
	{
		this.price = price;
	}
}
