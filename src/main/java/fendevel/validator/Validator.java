/*
 * Custom validation hook run against a servlet request, receiving and returning a Clipboard;
 * implementations must be serializable.
 */
package fendevel.validator;

import java.io.Serializable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import fendevel.util.Clipboard;

public interface Validator extends Serializable {
    Clipboard validate(HttpServletRequest req, Clipboard cb) throws ServletException;
}
