package lt.jalvazo.gpstats;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import content.ItemContent;
import lt.jalvazo.f1results.R;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnItemInteractionListener}
 * interface.
 */
public class ItemFragment extends Fragment {

    /**
     * Argument key read in onCreate. A value of 1 or less gives a single-column list.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private int columnCount = 1;
    private OnItemInteractionListener listener;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ItemFragment() {
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must implement OnItemInteractionListener, otherwise onAttach throws a
        // RuntimeException.
        if (context instanceof OnItemInteractionListener) {
            listener = (OnItemInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A missing key reads as 0, which still selects the linear layout.
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only a RecyclerView root gets a layout manager and adapter. Any other root is returned
        // as inflated.
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                // For example, a columnCount of 3 gives a three-column grid.
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }
            recyclerView.setAdapter(new ItemRecyclerViewAdapter(ItemContent.ITEMS, listener));
        }
        return view;
    }



    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference taken in onAttach so the context is no longer held here.
        listener = null;
    }


    public interface OnItemInteractionListener {

        void onItemSelected(ItemContent.ListItem item);
    }
}
