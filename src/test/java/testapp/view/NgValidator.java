package testapp.view;

import javax.servlet.http.HttpServletRequest;

import fendevel.util.Clipboard;
import fendevel.validator.Validator;

/**
 * Adds its message as an error when the parameter name is "ng", and as info when it is "info".
 */
public class NgValidator implements Validator {
    private static final long serialVersionUID = 1L;

    private String message;

    public NgValidator(String message) {
        this.message = message;
    }

    public Clipboard validate(HttpServletRequest req, Clipboard cb) {
        String name = String.valueOf(req.getParameter("name"));
        if (name.equals("ng")) {
            cb.addErrorMessage(message);
        } else if (name.equals("info")) {
            cb.addInfoMessage(message);
        }
        return cb;
    }
}
