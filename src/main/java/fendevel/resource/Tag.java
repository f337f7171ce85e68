package fendevel.resource;

/**
 * The XML element of one setting and the file that holds it.
 */
public class Tag {
	private String name;
	private TagCategory tagCategory;

	public Tag(String name, TagCategory tagCategory) {
		this.name = name;
		this.tagCategory = tagCategory;
	}

	public String getName() {
		return name;
	}

	public TagCategory getTagCategory() {
		return tagCategory;
	}
}
