/*
 * Pairs each accessor kind with its method-name prefix, read through getValue.
 */
package fendevel.system;

public enum MethodPrefix {
	GETTER("get"),
	SETTER("set");

	private String prefix;

	private MethodPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getValue() {
		return this.prefix;
	}
}
