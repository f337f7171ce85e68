/*
 * Builds an Item from the posted name and price, plus any uploaded file as the picture, stores it
 * through the inherited itemService and redisplays the form via StartAction.show with a "saved"
 * message. The session check throws for the user key "timeout" and rejects "bad". resume only adds
 * a "check" info message before the same redisplay.
 */
package testapp.action;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;

import fendevel.util.Clipboard;
import fendevel.web.action.CheckTicket;
import fendevel.web.session.SessionTimeoutException;
import testapp.dto.Item;

/**
 * Saves the posted item; the user keys "bad" and "timeout" fail the session check.
 */
@CheckTicket
public class SaveAction extends StartAction {
	private static final long serialVersionUID = 1L;

	public boolean checkSession(String userKey, HttpServletRequest req) throws SessionTimeoutException {
		if(userKey.equals("timeout"))
			throw new SessionTimeoutException();
		return !userKey.equals("bad");
	}

	public void execute(HttpServletRequest req, HttpServletResponse res, String ticket, Clipboard cb) throws ServletException, IOException {
		Item item = new Item();
		// When fileList is non-null the fields are read with getParameterMulti instead of
		// getParameter.
		item.setName(fileList == null ? req.getParameter("name") : getParameterMulti(req, "name"));
		// Long.valueOf throws NumberFormatException for a missing or non-numeric price such as
		// "12a".
		item.setPrice(Long.valueOf(fileList == null ? req.getParameter("price") : getParameterMulti(req, "price")));
		if(fileList != null) {
			// Every non-form part overwrites the picture, so with several files the last one wins.
			for(FileItem file : fileList) {
				if(!file.isFormField()) {
					item.setPicture(file.getInputStream());
					item.setPictureLength((int)file.getSize());
				}
			}
		}
		try {
			itemService.add(item);
		}catch(Exception e) {
			throw new ServletException(e);
		}
		// The message carries the posted name, e.g. "saved a" for the name "a".
		cb.addInfoMessage("saved " + item.getName());
		show(req, res, ticket, cb);
	}

	public void resume(HttpServletRequest req, HttpServletResponse res, String ticket, Clipboard cb) throws ServletException, IOException {
		cb.addInfoMessage("check");
		show(req, res, ticket, cb);
	}
}
