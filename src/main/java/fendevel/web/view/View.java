/*
 * Contract for a servlet view, plus shared HTML constants. prepare receives the request, response
 * and ticket, and show produces the page. In AbstractView, prepare calls show itself, so callers
 * run prepare only. Some constants are whole tags, passed straight to write. Others are lowercase
 * values for the helpers' method, type and attribute arguments.
 */
package fendevel.web.view;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import fendevel.web.session.SessionTimeoutException;

public interface View {

    /**
     * Goes into enctype for a form that contains FILE inputs, e.g. form(POST,
     * enctype(fileUploadEnctype), action).
     */
    public static final String fileUploadEnctype = "multipart/form-data";

    public static final String HTML = "<html>";
    public static final String HTML_END = "</html>";

    public static final String HEAD = "<head>";
    public static final String HEAD_END = "</head>";

    public static final String BODY = "<body>";
    public static final String BODY_END = "</body>";

    public static final String BR = "<br>";
    public static final String FORM_END = "</form>";
    public static final String SELECT_END = "</select>";
    public static final String B = "<b>";
    public static final String B_END = "</b>";
    public static final String I = "<i>";
    public static final String I_END = "</i>";

    // for FORM METHOD
    public static final String POST = "post";
    public static final String GET = "get";

    // for INPUT TYPE
    public static final String TEXT = "text";
    public static final String PASSWORD = "password";
    public static final String FILE = "file";
    public static final String CHECKBOX = "checkbox";
    public static final String RADIO = "radio";
    public static final String SUBMIT = "submit";
    public static final String RESET = "reset";
    public static final String BUTTON = "button";
    public static final String HIDDEN = "hidden";
    public static final String IMAGE = "image";

    // for CHECKED
    public static final String CHECKED = "checked";

    // for ALIGN
    public static final String TOP = "top";
    public static final String TEXTTOP = "texttop";
    public static final String LEFT = "left";
    public static final String RIGHT = "right";
    public static final String CENTER = "center";
    public static final String MIDDLE = "middle";
    public static final String ABSMIDDLE = "absmiddle";
    public static final String BOTTOM = "bottom";
    public static final String BASELINE = "baseline";
    public static final String ABSBOTTOM = "absbottom";

    // for ISMAP
    public static final String ISMAP = "ismap";

    // for READ ONLY
    public static final String READONLY = "readonly";

    // for DISABLED
    public static final String DISABLED = "disabled";

    // for MULTIPLE
    public static final String MULTIPLE = "multiple";

    /**
     * In AbstractView this throws SessionTimeoutException when storing the validator list in the
     * session fails with a NullPointerException.
     */
    public void prepare(HttpServletRequest req, HttpServletResponse res, String ticket) throws IOException,
            SessionTimeoutException;

    /**
     * Writes the page body through the view's writer. AbstractView calls it from prepare once the
     * writer and validator list are ready.
     */
    public void show();

}
