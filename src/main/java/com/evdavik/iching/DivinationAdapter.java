/*
 * Adapts MyLab's divination list to rows of an icon and a name for the more-divinations dialog.
 * Tapping a row's name opens that divination's URL with ACTION_VIEW, and tapping its icon forwards
 * the tap to the name.
 */
package com.evdavik.iching;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evdavik.iching.Objects.Divination;

import java.util.List;

public class DivinationAdapter extends RecyclerView.Adapter<DivinationAdapter.ViewHolder> {

    private final List<Divination> divinations;
    private final Context ctx;

    public DivinationAdapter(Context ctx) {

        this.ctx = ctx;
        // Fetched once here; binding, the item count and the click handler all index this same
        // reference.
        divinations = MyLab.get(ctx).getDivinations();

    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txt;
        private ImageView img;

        ViewHolder(View itemView) {
            super(itemView);

            img = itemView.findViewById(R.id.img);
            txt = itemView.findViewById(R.id.txt);

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Icon taps go through txt.performClick, which calls this listener again with
                    // v equal to txt, so both views open the URL by one path.
                    if (v == img) txt.performClick();
                    else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The position is read at click time as the row is laid out, which stays
                        // valid while a refresh waits for layout; getUrl takes the context to
                        // build the link.
                        intent.setData(Uri.parse(divinations.get(getLayoutPosition()).getUrl(ctx)));
                        ctx.startActivity(intent);

                    }
                }
            };

            txt.setOnClickListener(listener);
            img.setOnClickListener(listener);


        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_divination, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DivinationAdapter.ViewHolder holder, int position) {

        // Rows are bound again when the dialog's icon load finishes and calls
        // notifyDataSetChanged, which picks up bitmaps that were missing at the first bind.
        holder.img.setImageBitmap(divinations.get(position).getIcon());
        holder.txt.setText(divinations.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return divinations.size();
    }
}
