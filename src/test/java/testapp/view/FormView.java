/*
 * Renders the item form as a multipart POST to /save carrying a ticket, with sample fields whose
 * title, value and option text hold characters that need escaping, a link to /start and one label
 * line per item. After the page it registers validators for /save and /other, two NgValidator
 * instances, and one validator for each ValidatorTypes value except OPTION_VALIDATOR.
 */
package testapp.view;

import java.util.Arrays;
import java.util.List;

import fendevel.database.dto.Dto;
import fendevel.validator.ExecuteOption;
import fendevel.validator.ValidatorTypes;
import fendevel.web.view.AbstractView;
import testapp.dto.Item;

public class FormView extends AbstractView {
    private List<Dto> items;

    public void setItems(List<Dto> items) {
        this.items = items;
    }

    public void show() {
        write(HTML + HEAD + title("T&<") + HEAD_END + BODY);
        printMessage();
        write(form(POST, enctype(fileUploadEnctype), getRequestUrl("/save")));
        ticket();
        write(input(TEXT, name("name") + value("a\"b") + size("20") + maxlength("5")));
        write(select(name("s")) + option(Arrays.asList("1", "2"), Arrays.asList("x<y", "z")) + SELECT_END);
        write(font(color("red")) + "f" + fontEnd() + formEnd());
        write(encodeUrl(getRequestUrl("/start")));
        // items must be set before show; a null list throws NullPointerException, and each entry
        // is cast to Item.
        for (Dto item : items) {
            write(BR + ((Item) item).getLabel());
        }
        write(BODY_END + HTML_END);

        addValidator("名前", "name", ValidatorTypes.NECESSARY, "/save", null, ExecuteOption.ALWAYS);
        addValidator("価格", "price", ValidatorTypes.NUMERIC, "/save", null, ExecuteOption.ALWAYS);
        // The extra argument 3 is passed only here and in the loop below.
        addValidator("価格", "price", ValidatorTypes.MAX_LENGTH, "/save", null, 3, ExecuteOption.WHEN_ITEM_NORMAL);
        addValidator("コード", "code", ValidatorTypes.HALF_SIZE_ALPHABET, "/save", null, ExecuteOption.WHEN_STATUS_NORMAL);
        addValidator("他", "name", ValidatorTypes.NECESSARY, "/other", null, ExecuteOption.ALWAYS);
        addValidator(new NgValidator("custom"), ExecuteOption.ALWAYS);
        addValidator(new NgValidator("triggered"), "/save", "go", ExecuteOption.ALWAYS);
        // Each type other than OPTION_VALIDATOR is registered with its own name as both label and
        // parameter, under the trigger "types".
        for (ValidatorTypes type : ValidatorTypes.values()) {
            if (type != ValidatorTypes.OPTION_VALIDATOR) {
                addValidator(type.name(), type.name(), type, "/save", "types", 3, ExecuteOption.ALWAYS);
            }
        }
    }
}
