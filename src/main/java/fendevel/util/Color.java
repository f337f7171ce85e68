package fendevel.util;

/**
 * Message colours; the name is the HTML colour name.
 */
public enum Color {
	RED("red"),
	BLUE("blue");

	private String name;

	private Color(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
}
