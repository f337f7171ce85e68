/*
 * Holds the settings of one validation rule: the servlet path and trigger it applies to, when it
 * runs, and either a built-in check type with its field label, name and integer option, or a
 * custom Validator. The constructors choose between these two forms; the custom form fixes the
 * type to OPTION_VALIDATOR and leaves label and name null and optInt 0. Instances are
 * serializable, so the held Validator must be too, which its interface requires.
 */
package fendevel.validator;

import java.io.Serializable;

public class ValidatorInfo implements Serializable {
    private static final long serialVersionUID = 7665551310087643297L;

    private String label;

    private String name;

    private ValidatorTypes type;

    private String servletPath;

    private String trigger;

    /**
     * Integer argument for the check; it is 0 when the constructor without it is used.
     */
    private int optInt;

    /**
     * Null for the built-in forms; only the custom-validator constructor or setValidator fills it.
     */
    private Validator validator;

    private ExecuteOption exec;

    public ValidatorInfo(String label, String name, ValidatorTypes type, String servletPath, String trigger, ExecuteOption exec) {
        this(label, name, type, servletPath, trigger, 0, exec);
    }

    public ValidatorInfo(String label, String name, ValidatorTypes type, String servletPath, String trigger, int optInt, ExecuteOption exec) {
        this.label=label;
        this.name=name;
        this.type=type;
        this.servletPath=servletPath;
        this.trigger=trigger;
        this.optInt=optInt;
        this.exec=exec;
    }

    /**
     * The setters can later change type without touching validator, so callers must keep the two
     * consistent.
     */
    public ValidatorInfo(Validator validator, String servletPath, String trigger, ExecuteOption exec) {
        this.type = ValidatorTypes.OPTION_VALIDATOR;
        this.validator=validator;
        this.servletPath=servletPath;
        this.trigger=trigger;
        this.exec=exec;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ValidatorTypes getType() {
        return type;
    }

    public void setType(ValidatorTypes type) {
        this.type = type;
    }

    public String getServletPath() {
        return servletPath;
    }

    public void setServletPath(String servletPath) {
        this.servletPath = servletPath;
    }

    public String getTrigger() {
        return trigger;
    }

    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }

    public int getOptInt() {
        return optInt;
    }

    public void setOptInt(int optInt) {
        this.optInt = optInt;
    }

    public Validator getValidator() {
        return validator;
    }

    public void setValidator(Validator validator) {
        this.validator = validator;
    }

    public ExecuteOption getExec() {
        return exec;
    }

    public void setExec(ExecuteOption exec) {
        this.exec = exec;
    }
}
