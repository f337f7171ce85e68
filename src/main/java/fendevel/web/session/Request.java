package fendevel.web.session;

/**
 * Names of the request parameter and the session and request attributes the library uses.
 */
public enum Request {
	TICKET("ticket"),
	USER("user"),
	VALIDATOR("validator"),
	CLIPBOARD("clipboard");

	private String value;

	private Request(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}
}
