/*
 * A single static list shared by every reader in the process; each row carries two public String
 * fields.
 */
package content;

import java.util.ArrayList;
import java.util.List;

/**
 * The items ItemFragment lists (none are added by the app).
 */
public class ItemContent {

    public static final List<ListItem> ITEMS = new ArrayList<>();

    public static class ListItem {
        public String number;
        public String content;
    }
}
