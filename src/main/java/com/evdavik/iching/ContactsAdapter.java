/*
 * Shows the contacts held by MyLab as icon-and-name rows and opens the chosen one. A tap on the
 * icon is passed on to the name. The name's handler opens the contact's URL in a viewing app or,
 * when the address contains "gmail", starts an email to it through a chooser with the app name as
 * subject.
 */
package com.evdavik.iching;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evdavik.iching.Objects.Contact;
import com.evdavik.iching.Support.TypeFaces;

import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder> {

    private List<Contact> contacts;
    private Context ctx;

    public ContactsAdapter(Context context){
        ctx = context;
        // The list is taken once at construction; the adapter keeps no copy of its own.
        contacts = MyLab.get(ctx).getContacts();
    }

    @NonNull
    @Override
    public ContactsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_more_divs, parent, false);

        return new ContactsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactsAdapter.ViewHolder holder, int position) {
        holder.img.setImageResource(contacts.get(position).getIcon());
        holder.txt.setText(contacts.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView img;
        private TextView txt;

        ViewHolder(View v){
            super(v);
            img = v.findViewById(R.id.img);
            txt = v.findViewById(R.id.txt);

            // One listener serves both views; it tells them apart by the clicked view, so the icon
            // reuses the name's handling through performClick.
            View.OnClickListener listener = view -> {
                if (view == img)
                    txt.performClick();
                else {
                    // The position is read at click time, so the contact matches the row as
                    // currently bound.
                    String url = contacts.get(getAdapterPosition()).getUrl();
                    // Any address containing "gmail" is treated as an email address and sent as a
                    // mailto URI; every other value is opened with ACTION_VIEW as a URI.
                    if (!url.contains("gmail")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        ctx.startActivity(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", url, null));
                        intent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.app_name));
                        try {
                            ctx.startActivity(Intent.createChooser(intent, ctx.getString(R.string.sendEmail)));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(ctx, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            };
            txt.setOnClickListener(listener);
            img.setOnClickListener(listener);

            // Only the name text gets typeface 1 from TypeFaces.
            txt.setTypeface(TypeFaces.get(ctx, 1));
        }

    }

}
