/*
 * Binds each setting to a Tag that is built once in the constructor and returned by getTag; the
 * Tag's category tells which file holds the setting. Messages, ticket length, suffixes, encoding
 * and content type come from SYSTEM. The data source, the packages and fatal-url come from USER.
 */
package fendevel.resource;

/**
 * Every setting the library reads, with the XML tag that holds it.
 */
public enum ConfigDefinition {
	MESSAGE_NECESSARY("message-necessary", TagCategory.SYSTEM),
	MESSAGE_MAX_LENGTH("message-max-length", TagCategory.SYSTEM),
	MESSAGE_MIN_LENGTH("message-min-length", TagCategory.SYSTEM),
	MESSAGE_ILLEGAL_TYPE("message-illegal-type", TagCategory.SYSTEM),
	MESSAGE_ILLEGAL_FORMAT("message-illegal-format", TagCategory.SYSTEM),
	MESSAGE_ILLEGAL_OPERATION("message-illegal-operation", TagCategory.SYSTEM),
	MESSAGE_SESSION_TIMEOUT("message-session-timeout", TagCategory.SYSTEM),
	MESSAGE_SYSTEM("message-system", TagCategory.SYSTEM),
	/**
	 * The tests expect 32 here and tickets of 32 characters.
	 */
	TICKET_LENGTH("ticket-length", TagCategory.SYSTEM),
	SUFFIX_SERVICE("suffix-service", TagCategory.SYSTEM),
	SUFFIX_DAO("suffix-dao", TagCategory.SYSTEM),
	ENCODE("encode", TagCategory.SYSTEM),
	CONTENT_TYPE("content-type", TagCategory.SYSTEM),
	/** JNDI name of the DataSource */
	DATASOURCE("datasource", TagCategory.USER),
	PACKAGE_SERVICE("package-service", TagCategory.USER),
	PACKAGE_DAO("package-dao", TagCategory.USER),
	/**
	 * The test application sets this to /error.
	 */
	FATAL_URL("fatal-url", TagCategory.USER);

	private Tag tag;

	private ConfigDefinition(String name, TagCategory tagCategory) {
		this.tag = new Tag(name, tagCategory);
	}

	public Tag getTag() {
		return tag;
	}
}
