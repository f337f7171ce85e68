/*
 * Holds one ITEM row in nullable wrapper fields, so an unset column stays distinct from zero. The
 * picture is kept as a stream, with its byte count held separately in pictureLength and tied to it
 * by @StreamLength("picture"). newInstance returns a blank Item.
 */
package testapp.dto;

import java.io.InputStream;

import fendevel.database.dto.Dto;
import fendevel.database.dto.NotForColumn;
import fendevel.database.dto.StreamLength;
import fendevel.database.dto.Table;

/**
 * One row of ITEM(ITEM_NO INT, QUANTITY SMALLINT, PRICE BIGINT, NAME VARCHAR, PICTURE VARBINARY(1000), ACTIVE SMALLINT).
 */
@Table("ITEM")
public class Item implements Dto
{
	private Integer itemNo;
	private Short quantity;
	private Long price;
	private String name;
	private InputStream picture;
	/**
	 * Starts at 0 rather than null, and isEmpty does not look at it, so a fresh Item still counts
	 * as empty.
	 */
	private Integer pictureLength = 0;
	private Boolean active;

	public Dto newInstance()
	{
		return new Item();
	}

	public boolean isEmpty()
	{
		// True only when every column field is null; a row with just price 0 is not empty.
		return itemNo == null && quantity == null && price == null && name == null && picture == null && active == null;
	}

	/**
	 * Joins name and price, e.g. "a/100"; a null field prints as "null".
	 */
	@NotForColumn
	public String getLabel()
	{
		return name + "/" + price;
	}

	public Integer getItemNo() { return itemNo; }
	public void setItemNo(Integer itemNo) { this.itemNo = itemNo; }
	public Short getQuantity() { return quantity; }
	public void setQuantity(Short quantity) { this.quantity = quantity; }
	public Long getPrice() { return price; }
	public void setPrice(Long price) { this.price = price; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public InputStream getPicture() { return picture; }
	public void setPicture(InputStream picture) { this.picture = picture; }
	@StreamLength("picture")
	public Integer getPictureLength() { return pictureLength; }
	public void setPictureLength(Integer pictureLength) { this.pictureLength = pictureLength; }
	public Boolean getActive() { return active; }
	public void setActive(Boolean active) { this.active = active; }
}
