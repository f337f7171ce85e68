package fendevel.service;

import fendevel.database.DatabaseAccessor;

/**
 * A service is injected into an action by its setter name and receives the request's connection
 * here. It must also implement Action, so that its own DAO setters are injected.
 */
public interface Service {

	public void setDa(DatabaseAccessor da);

}
