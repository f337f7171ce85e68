/*
 * Base class for servlet views that write HTML straight to the response writer. A caller runs
 * prepare. It sets the configured content type, keeps the request, response, ticket and writer in
 * fields, starts an empty validator list and then calls the subclass's show. show builds markup
 * with the string helpers, emits it through write, and may register validators with the
 * addValidator overloads. When show returns, prepare puts the collected list into the session.
 * Attribute values pass through escapeHtml and are double-quoted. The attr strings given to form,
 * input, select and font are appended as they are. Every helper reads fields that prepare sets, so
 * prepare must run first.
 */
package fendevel.web.view;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import fendevel.resource.ConfigDefinition;
import fendevel.util.Clipboard;
import fendevel.util.ConfigReader;
import fendevel.validator.ExecuteOption;
import fendevel.validator.Validator;
import fendevel.validator.ValidatorInfo;
import fendevel.validator.ValidatorTypes;
import fendevel.web.session.Request;
import fendevel.web.session.SessionTimeoutException;

public abstract class AbstractView implements View {
    /**
     * Fetched once, when the view instance is created.
     */
    private ConfigReader cr = ConfigReader.getInstance();

    /**
     * Echoed back to the browser as a hidden form field by ticket().
     */
    private String ticket;

    private HttpServletRequest req;
    private HttpServletResponse res;

    private PrintWriter pw;

    /**
     * Replaced on every prepare, filled during show, then stored in the session.
     */
    private List<ValidatorInfo> vaList;

    public void prepare(HttpServletRequest req, HttpServletResponse res, String ticket) throws IOException,
            SessionTimeoutException {

        // the content type is taken from the configuration
        res.setContentType(cr.getString(ConfigDefinition.CONTENT_TYPE));
        this.req = req;
        this.res = res;
        this.ticket = ticket;
        // The writer is taken after setContentType, because the servlet API applies a charset in
        // the content type only if it is set before getWriter.
        this.pw = res.getWriter();
        this.vaList = new ArrayList<ValidatorInfo>();

        // show runs before the session store, so every validator it adds ends up in the stored
        // list.
        this.show();

        try {
            // validators collected during show() are stored in the session
            req.getSession().setAttribute(Request.VALIDATOR.getValue(), this.vaList);

        } catch (NullPointerException e) {
            // Any NullPointerException from the session lookup or store is reported as a session
            // timeout, and the original exception is not attached.
            throw new SessionTimeoutException();
        }

    }

    public abstract void show();

    public String getRequestUrl(String servletUrl) {
        // Prefixes the context path, e.g. context "/app" and "/login" give "/app/login".
        return req.getContextPath() + servletUrl;
    }

    // Encodes the session id into the url when needed.
    public String encodeUrl(String url) {
        return res.encodeURL(url);
    }

    public void printMessage() {
        // With no clipboard in the request nothing is printed; otherwise the info message comes
        // before the error message, each written as given on its own line.
        Clipboard cb = (Clipboard) req.getAttribute(Request.CLIPBOARD.getValue());
        if (cb != null) {
            if (cb.isInfo()) {
                pw.println(cb.getInfoMessage());
            }
            if (cb.isError()) {
                pw.println(cb.getErrorMessage());
            }
        }
    }

    public void ticket() {
        // Writes one hidden input whose name is Request.TICKET's value, e.g. ticket "abc" gives
        // <input type="hidden" name="..." value="abc">.
        StringBuilder sb = new StringBuilder();
        sb.append(name(Request.TICKET.getValue()));
        sb.append(value(this.ticket));
        write(input(HIDDEN, sb.toString()));
    }

    /**
     * Call these from show: the list is created at the start of prepare and stored in the session
     * once show returns.
     */
    public void addValidator(String label, String name, ValidatorTypes type, String servletPath, String trigger, int optInt,
            ExecuteOption exec) {
        this.vaList.add(new ValidatorInfo(label, name, type, servletPath, trigger, optInt, exec));
    }

    public void addValidator(String label, String name, ValidatorTypes type, String servletPath, String trigger,
            ExecuteOption exec) {
        this.vaList.add(new ValidatorInfo(label, name, type, servletPath, trigger, exec));
    }

    public void addValidator(Validator validator, String servletPath, String trigger, ExecuteOption exec) {
        this.vaList.add(new ValidatorInfo(validator, servletPath, trigger, exec));
    }

    public void addValidator(Validator validator, ExecuteOption exec) {
        // servletPath and trigger are passed as null for this form.
        this.vaList.add(new ValidatorInfo(validator, null, null, exec));
    }

    public void write(String s) {
        // Output goes out without a trailing newline; callers add BR or their own line breaks.
        print(s);
    }

    public String title(String title) {
        StringBuilder sb = new StringBuilder();
        sb.append("<title>");
        sb.append(title);
        sb.append("</title>");
        return sb.toString();
    }

    public String form(String method, String action) {
        return form(method, null, action);
    }

    /**
     * attr goes raw between method and action, so it needs its own leading space, e.g. form(POST,
     * enctype(fileUploadEnctype), "/up") gives <form method="post" enctype="multipart/form-data"
     * action="/up">.
     */
    public String form(String method, String attr, String action) {
        StringBuilder sb = new StringBuilder();
        sb.append("<form method=");
        sb.append(sandDoubleQuote(method));

        if (attr != null) {
            sb.append(attr);
        }

        sb.append(" action=");
        sb.append(sandDoubleQuote(action));
        sb.append(">");

        return sb.toString();
    }

    public String formEnd() {
        return FORM_END;
    }

    /**
     * attr is usually a concatenation of helpers like name and value, each already starting with a
     * space.
     */
    public String input(String type, String attr) {
        StringBuilder sb = new StringBuilder();
        sb.append("<input type=");
        sb.append(sandDoubleQuote(type));

        if (attr != null) {
            sb.append(attr);
        }

        sb.append(">");
        return sb.toString();
    }

    public String select(String attr) {
        StringBuilder sb = new StringBuilder();
        sb.append("<select");
        // Unlike form and input there is no null check here, and StringBuilder appends a null attr
        // as the text null.
        sb.append(attr);
        sb.append(">");
        return sb.toString();
    }

    /**
     * Pairs values and labels by index, stopping at valueList's size, so labelList must be at
     * least as long. Values ["1","2"] and labels ["A&B","C"] give <option value="1">A&amp;B<option
     * value="2">C, with no closing option tags.
     */
    public String option(List<String> valueList, List<String> labelList) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < valueList.size(); i++) {
            sb.append("<option");
            sb.append(value(valueList.get(i)));
            sb.append(">");
            sb.append(escapeHtml(labelList.get(i)));
        }
        return sb.toString();
    }

    public String font(String attr) {
        StringBuilder sb = new StringBuilder();
        sb.append("<font");
        // attr is appended as in select, with no null check.
        sb.append(attr);
        sb.append(">");
        return sb.toString();
    }

    public String fontEnd() {
        return "</font>";
    }

    public String name(String name) {
        return attribute("name", name);
    }

    public String id(String id) {
        return attribute("id", id);
    }

    public String value(String value) {
        return attribute("value", value);
    }

    public String size(String size) {
        return attribute("size", size);
    }

    public String maxlength(String length) {
        return attribute("maxlength", length);
    }

    public String align(String align) {
        return attribute("align", align);
    }

    public String alt(String alt) {
        return attribute("alt", alt);
    }

    public String border(String border) {
        return attribute("border", border);
    }

    public String height(String height) {
        return attribute("height", height);
    }

    public String src(String src) {
        return attribute("src", src);
    }

    public String width(String width) {
        return attribute("width", width);
    }

    public String clas(String clas) {
        return attribute("class", clas);
    }

    public String cls(String cls) {
        // cls emits a style attribute; the class attribute comes from clas.
        return attribute("style", cls);
    }

    public String color(String color) {
        return attribute("color", color);
    }

    public String enctype(String enctype) {
        return attribute("enctype", enctype);
    }

    private void print(String s) {
        pw.print(s);
    }

    private String attribute(String name, String value) {
        // Builds " name=" plus the quoted, escaped value, e.g. ("size","10") gives  size="10". A
        // null value leaves just " size=".
        StringBuilder sb = new StringBuilder();
        sb.append(" " + name + "=");
        if (value != null) {
            sb.append(sandDoubleQuote(value));
        }
        return sb.toString();
    }

    /**
     * Escapes before quoting, so a quote inside the value is written as &quot;. For example, a"b
     * becomes "a&quot;b".
     */
    private String sandDoubleQuote(String s) {
        // When s is null, as from form or input given a null argument, concatenation yields the
        // quoted text "null".
        return "\"" + escapeHtml(s) + "\"";
    }

    /**
     * Replaces & < > " ' with entities, one character at a time. Existing entities are escaped
     * again, e.g. "&lt;" becomes "&amp;lt;". A null input returns null.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        // The builder starts at the input length and grows as entities lengthen it.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            case '\'':
                sb.append("&#39;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
