/*
 * Binds ChoseItem entries to chose_item_layout rows. The list is held by reference, so changes to
 * it appear only after the owner notifies the adapter. A tap on a row calls itemListener, and
 * nothing happens while it is null.
 */
package choselist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telveren.vpn.server.tool.R;
import com.telveren.vpn.server.tool.chose.ChoseActivity;

import java.util.ArrayList;

/**
 * Rows of the server picker: the flag for the item's type and its name. A tap goes to
 * {@link #itemListener}.
 */
public class ChoseAdapter extends RecyclerView.Adapter<ChoseAdapter.Holder> {

    public final ChoseActivity activity;

    public final ArrayList<ChoseItem> items;

    public ItemListener itemListener;

    public ChoseAdapter(ChoseActivity activity, ArrayList<ChoseItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, because RecyclerView attaches the rows itself.
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.chose_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ChoseItem item = items.get(position);
        holder.name.setText(item.name);
        // Any other type, such as 0, clears the flag; without this a recycled row would keep the
        // previous row's image.
        if (1 == item.type) {
            holder.flag.setImageResource(R.mipmap.chose_flag_us);
        } else if (2 == item.type) {
            holder.flag.setImageResource(R.mipmap.chose_flag_ca);
        } else {
            holder.flag.setImageDrawable(null);
        }
        // The listener is read at tap time, so setting it after binding still works; the item is
        // fixed at bind time.
        holder.itemView.setOnClickListener(v -> {
            if (itemListener != null) {
                itemListener.onItemClick(activity, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** One row of chose_item_layout. */
    public static class Holder extends RecyclerView.ViewHolder {

        public final ImageView flag;

        public final TextView name;

        public Holder(View view) {
            super(view);
            flag = view.findViewById(R.id.chose_item_flag);
            name = view.findViewById(R.id.chose_item_name);
        }
    }
}
