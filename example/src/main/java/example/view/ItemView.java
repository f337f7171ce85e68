/*
 * Writes the item page: a form that posts name and price to /item along with the ticket field,
 * followed by a list box of the saved items. It then registers the rules for /item. The rules
 * follow the fields: a required name of at most 20 characters, matching the input's maxlength, and
 * a required half-size numeric price of at most 9 characters.
 */
package example.view;

import java.util.ArrayList;
import java.util.List;

import example.dto.Item;
import fendevel.database.dto.Dto;
import fendevel.validator.ExecuteOption;
import fendevel.validator.ValidatorTypes;
import fendevel.web.view.AbstractView;

public class ItemView extends AbstractView {
    /**
     * Must be set before show, which iterates it directly.
     */
    private List<Dto> items;

    public void setItems(List<Dto> items) {
        this.items = items;
    }

    public void show() {
        write(HTML + HEAD + title("商品") + HEAD_END + BODY);
        printMessage();
        write(form(POST, encodeUrl(getRequestUrl("/item"))));
        ticket();
        write("名前" + input(TEXT, name("name") + size("20") + maxlength("20")) + BR);
        write("価格" + input(TEXT, name("price") + size("8")) + BR);
        write(input(SUBMIT, value("登録")) + formEnd());
        // option() escapes the labels, which hold what users typed
        List<String> values = new ArrayList<String>();
        List<String> labels = new ArrayList<String>();
        for (Dto dto : items) {
            Item item = (Item) dto;
            values.add(item.getName());
            // A name ペン with price 120 gives the label ペン 120円, while the option's value is the
            // bare name.
            labels.add(item.getName() + " " + item.getPrice() + "円");
        }
        write(select(name("items") + size("10")) + option(values, labels) + SELECT_END);
        write(BODY_END + HTML_END);

        addValidator("名前", "name", ValidatorTypes.NECESSARY, "/item", null, ExecuteOption.ALWAYS);
        addValidator("名前", "name", ValidatorTypes.MAX_LENGTH, "/item", null, 20, ExecuteOption.WHEN_ITEM_NORMAL);
        addValidator("価格", "price", ValidatorTypes.NECESSARY, "/item", null, ExecuteOption.ALWAYS);
        // With WHEN_ITEM_NORMAL, a price of abc fails here after NECESSARY passes, and the
        // 9-character rule below then skips the price.
        addValidator("価格", "price", ValidatorTypes.HALF_SIZE_NUMERIC, "/item", null, ExecuteOption.WHEN_ITEM_NORMAL);
        addValidator("価格", "price", ValidatorTypes.MAX_LENGTH, "/item", null, 9, ExecuteOption.WHEN_ITEM_NORMAL);
    }
}
