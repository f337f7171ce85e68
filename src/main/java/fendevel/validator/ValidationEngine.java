/*
 * Checks single input values and records each failure as a message in the Clipboard it was given,
 * then returns that same Clipboard so several checks can be chained on it. Each message comes from
 * a template read through the shared ConfigReader, with the field label and any limit or category
 * name filled in by StringUtil.replace. The character-class checks all delegate to type, which
 * passes only when the whole value matches its pattern. Because every such pattern ends in +, an
 * empty string fails them just as null does.
 */
package fendevel.validator;

import org.apache.commons.validator.GenericValidator;

import fendevel.resource.ConfigDefinition;
import fendevel.util.Clipboard;
import fendevel.util.ConfigReader;
import fendevel.util.StringUtil;

public class ValidationEngine {
    /**
     * Template source shared by all checks; a template is fetched only when a check fails.
     */
    private ConfigReader cr = ConfigReader.getInstance();

    public Clipboard nessesary(String label, String value, Clipboard cb) {
        // Blank covers whitespace-only input, so "  " is reported as missing just like null or "".
        if(GenericValidator.isBlankOrNull(value)){
            cb.addErrorMessage(
                    StringUtil.replace(cr.getString(ConfigDefinition.MESSAGE_NECESSARY),
                            label));
        }
        return cb;
    }

    public Clipboard maxLength(String label, String value, int max, Clipboard cb) {
        // Passes when the length is at most max; with max 5, "abcde" passes and "abcdef" adds the
        // message with the label and 5 filled in.
        if (!GenericValidator.maxLength(value, max)){
            cb.addErrorMessage(
                    StringUtil.replace(cr.getString(ConfigDefinition.MESSAGE_MAX_LENGTH),
                            label, String.valueOf(max)));
        }
        return cb;
    }

    public Clipboard minLength(String label, String value, int min, Clipboard cb) {
        // Passes when the length is at least min; the template receives the label and min.
        if (!GenericValidator.minLength(value, min)){
            cb.addErrorMessage(
                    StringUtil.replace(cr.getString(ConfigDefinition.MESSAGE_MIN_LENGTH),
                            label, String.valueOf(min)));
        }
        return cb;
    }

    public Clipboard type(String label, String value, String pattern, String category, Clipboard cb) {
        // String.matches anchors the pattern to the whole value, so "12a" fails a digits-only
        // pattern; null is rejected before matching.
        if (value == null || !value.matches(pattern)) {
            cb.addErrorMessage(
                    StringUtil.replace(cr.getString(ConfigDefinition.MESSAGE_ILLEGAL_TYPE), label, category));
        }
        return cb;
    }

    public Clipboard halfSize(String label, String value, Clipboard cb) {
        // Accepts printable ASCII from space to tilde plus the half-width katakana block, so "ｱ1"
        // passes.
        return type(label, value, "[ -~｡-ﾟ]+", "半角", cb);
    }

    public Clipboard fullSize(String label, String value, Clipboard cb) {
        // Negates the half-width class, so every other character passes, including ones such as a
        // tab that are not full-width letters.
        return type(label, value, "[^ -~｡-ﾟ]+", "全角", cb);
    }

    public Clipboard alphabet(String label, String value, Clipboard cb) {
        return type(label, value, "[A-Za-zＡ-Ｚａ-ｚ]+", "英字", cb);
    }

    public Clipboard numeric(String label, String value, Clipboard cb) {
        return type(label, value, "[0-9０-９]+", "数字", cb);
    }

    public Clipboard signedNumeric(String label, String value, Clipboard cb) {
        // Only one leading ASCII hyphen is allowed as a sign, so "-５" passes while "+5" and "5-"
        // fail.
        return type(label, value, "-?[0-9０-９]+", "符号付き数字", cb);
    }

    public Clipboard alphabetNumeric(String label, String value, Clipboard cb) {
        return type(label, value, "[0-9A-Za-z０-９Ａ-Ｚａ-ｚ]+", "英字または数字", cb);
    }

    public Clipboard halfSizeAlphabet(String label, String value, Clipboard cb) {
        return type(label, value, "[A-Za-z]+", "半角英字", cb);
    }

    public Clipboard halfSizeNumeric(String label, String value, Clipboard cb) {
        return type(label, value, "[0-9]+", "半角数字", cb);
    }

    public Clipboard halfSizeSignedNumeric(String label, String value, Clipboard cb) {
        return type(label, value, "-?[0-9]+", "符号付き半角数字", cb);
    }

    public Clipboard halfSizeMark(String label, String value, Clipboard cb) {
        return type(label, value, "[ -/:-@\\[-\\`\\{-\\~]+", "半角記号", cb);
    }

    public Clipboard halfSizeAlphabetNumeric(String label, String value, Clipboard cb) {
        return type(label, value, "[0-9A-Za-z]+", "半角英数字", cb);
    }

    public Clipboard halfSizeAlphabetMark(String label, String value, Clipboard cb) {
        return type(label, value, "[A-Za-z -/:-@\\[-\\`\\{-\\~]+", "半角英字または記号", cb);
    }

    public Clipboard halfSizeNumericMark(String label, String value, Clipboard cb) {
        return type(label, value, "[0-9 -/:-@\\[-\\`\\{-\\~]+", "半角数字または記号", cb);
    }

    public Clipboard halfSizeAlphabetNumericMark(String label, String value, Clipboard cb) {
        return type(label, value, "[0-9A-Za-z -/:-@\\[-\\`\\{-\\~]+", "半角英数字または記号", cb);
    }

    public Clipboard fullSizeAlphabet(String label, String value, Clipboard cb) {
        return type(label, value, "[Ａ-Ｚａ-ｚ]+", "全角英字", cb);
    }

    public Clipboard fullSizeNumeric(String label, String value, Clipboard cb) {
        return type(label, value, "[０-９]+", "全角数字", cb);
    }

    public Clipboard fullSizeAlphabetNumeric(String label, String value, Clipboard cb) {
        return type(label, value, "[０-９Ａ-Ｚａ-ｚ]+", "全角英数字", cb);
    }

    public Clipboard email(String label, String value, Clipboard cb) {
        if (value == null || !value.matches("[0-9A-Za-z\\-_\\.@]+") || !GenericValidator.isEmail(value)) {
            cb.addErrorMessage(
                    StringUtil.replace(cr.getString(ConfigDefinition.MESSAGE_ILLEGAL_FORMAT), label));
        }
        return cb;
    }
}
