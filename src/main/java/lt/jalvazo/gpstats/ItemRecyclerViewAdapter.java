/*
 * Binds a list of ListItem entries to number and content rows in a RecyclerView.
 * onCreateViewHolder inflates each row, and bindItem copies the item's number and content into the
 * cached views. A row click passes the bound item to the ItemFragment listener, if one was given.
 */
package lt.jalvazo.gpstats;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import content.ItemContent.ListItem;
import lt.jalvazo.f1results.R;

public class ItemRecyclerViewAdapter extends RecyclerView.Adapter<ItemRecyclerViewAdapter.ItemViewHolder> {

    /**
     * This raw list is expected to hold only ListItem entries, because bindItem casts each
     * element.
     */
    private final List items;
    private final ItemFragment.OnItemInteractionListener listener;

    public ItemRecyclerViewAdapter(List items, ItemFragment.OnItemInteractionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_item, parent, false);
        return new ItemViewHolder(view);
    }
    
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(final ItemViewHolder holder, int position) {
        // The holder keeps the bound item, so the click listener reports the item bound most
        // recently, even after the view is recycled.
        holder.item = (ListItem) items.get(position);
        holder.numberView.setText(((ListItem)items.get(position)).number);
        holder.contentView.setText(((ListItem)items.get(position)).content);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null; in that case clicks are ignored.
                if (null != listener) {
                    listener.onItemSelected(holder.item);
                }
            }
        });
    }

    /**
     * Looks up the two text views once per inflated row, so later binds only set their text.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView numberView;
        public final TextView contentView;
        public ListItem item;

        @Override
        public String toString() {
            return super.toString() + " '" + contentView.getText() + "'";
        }

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            numberView = itemView.findViewById(R.id.item_number);
            contentView = itemView.findViewById(R.id.content);
        }
    }
}
