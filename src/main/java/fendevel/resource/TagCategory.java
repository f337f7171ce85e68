package fendevel.resource;

/**
 * Tells ConfigReader which file holds a setting.
 */
public enum TagCategory {
	/** fendevel.xml at the application's root */
	USER,
	/** config.xml inside fendevel.jar */
	SYSTEM
}
