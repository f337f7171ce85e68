/*
 * Declares the session check that AbstractAction calls with the session user's key on
 * ticket-checked requests.
 */
package fendevel.web.action;

import javax.servlet.http.HttpServletRequest;

import fendevel.database.DatabaseException;
import fendevel.system.SystemException;
import fendevel.web.session.SessionTimeoutException;

public interface Action {

	public boolean checkSession(String userKey, HttpServletRequest req) throws SystemException, DatabaseException, SessionTimeoutException;

}
