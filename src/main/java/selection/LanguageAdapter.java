/*
 * RecyclerView adapter that binds each item's name into a row and tracks one selected item by
 * reference. A tap stores that row's item and redraws every row, which clears the old check and
 * sets the new one. Because the comparison is by identity, an equal but different item object does
 * not show as selected.
 */
package selection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tellania.vpn.litevpn.R;

/**
 * The language pickers' list. Tapping a row selects it, and the selected row shows checked. The
 * selection follows the item, so it survives a change of the shown items.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.Holder> {
    public Context context;
    public ArrayList<LanguageItem> items;
    /**
     * Null until the first tap, so every row starts unchecked.
     */
    public LanguageItem selectedItem;

    public LanguageAdapter(Context context, ArrayList<LanguageItem> items) {
        this.context = context;
        this.items = items;
    }

    public LanguageItem getSelectedItem() {
        return selectedItem;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.language_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final LanguageItem item = items.get(position);
        holder.name.setText(item.name);
        holder.check.setImageResource(item == selectedItem ? R.drawable.ic_icon_check : R.drawable.ic_icon_uncheck);
        // A fresh listener is set on each bind because holders are reused for other positions. It
        // captures the item, not the position, so it still points at the right language after the
        // list changes.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedItem = item;
                // Full refresh, because the position of the previously checked row is not tracked.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the name and check views once per inflated row, so binding does no further lookups.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView check;

        public Holder(View view) {
            super(view);
            name = view.findViewById(R.id.language_name);
            check = view.findViewById(R.id.language_check);
        }
    }
}
