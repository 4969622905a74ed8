/*
 * Shows the entries stored in the savedQuestions table of SaveDataBase as a list and lets the user
 * reopen, re-comment or delete each one. onCreate reads every row once into the savedResults list
 * and then closes the database, and the inner adapter renders that list. The row buttons record
 * positionClicked before opening a DialogCustom. The dialog answers through dialogResult, which
 * reopens the database and finds the row by cursor position, so the list and a fresh unordered
 * query must keep the same row order. An empty table shows the noSave view instead, and tapping
 * that view closes the screen.
 */
package com.evdavik.iching;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdavik.iching.CustomViews.MyTextView;
import com.evdavik.iching.Localization.ActivityBase;
import com.evdavik.iching.Objects.Hexagram;
import com.evdavik.iching.Objects.SavedResult;
import com.evdavik.iching.Objects.Sphere;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ActivitySave extends ActivityBase implements DialogCustom.DialogResult {

    RecyclerView recycler;
    /**
     * Rows read in onCreate, in query order; in dialogResult a list index also serves as the
     * cursor position of the same row.
     */
    ArrayList<SavedResult> savedResults;
    /**
     * Opened and closed within onCreate; dialogResult opens its own local database instead of
     * reusing this one.
     */
    SQLiteDatabase database;
    /**
     * Index of the row whose comment or delete button was tapped last; -1 until such a tap, and
     * read by dialogResult when the dialog returns. It is kept across recreation, since a dialog
     * left open is restored and answers the new activity.
     */
    int positionClicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);

        positionClicked = savedInstanceState == null ? -1 : savedInstanceState.getInt("positionClicked");
        recycler = findViewById(R.id.recycler);

        savedResults = new ArrayList<>();

        SQLiteOpenHelper helper = new SaveDataBase(this);
        database = helper.getWritableDatabase();
        // No ORDER BY is given, and dialogResult repeats this same query, relying on getting the
        // rows back in the same order.
        Cursor cursor = database.query("savedQuestions", null,
                null, null, null, null, null);
        // moveToFirst is false for an empty table, which selects the noSave branch below.
        if (cursor.moveToFirst()){
            findViewById(R.id.noSave).setVisibility(View.GONE);
            recycler.setVisibility(View.VISIBLE);
            Calendar calendar = Calendar.getInstance();
            do {
                SavedResult savedResult = new SavedResult();
                // The date column holds epoch milliseconds; passing it through the shared Calendar
                // hands the same millisecond value to setDate.
                calendar.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("date")));
                savedResult.setDate(calendar.getTime().getTime());
                savedResult.setHexId(cursor.getInt(cursor.getColumnIndex("hexagram")));
                savedResult.setFirstTri(cursor.getInt(cursor.getColumnIndex("firstTri")));
                savedResult.setSecondTri(cursor.getInt(cursor.getColumnIndex("secondTri")));
                savedResult.setSphere(cursor.getInt(cursor.getColumnIndex("sphere")));
                savedResult.setComment(cursor.getString(cursor.getColumnIndex("comment")));
                savedResults.add(savedResult);
            } while (cursor.moveToNext());

            recycler.setLayoutManager(new LinearLayoutManager(this));
            recycler.setAdapter(new RecyclerViewAdapter());
        } else {
            findViewById(R.id.noSave).setVisibility(View.VISIBLE);
            findViewById(R.id.noSave).setOnClickListener(v -> finish());
            recycler.setVisibility(View.GONE);
        }
        // Every needed value is already copied into savedResults, so the cursor and database can
        // be closed before the list is shown.
        cursor.close();
        database.close();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("positionClicked", positionClicked);
    }

    @Override
    public void dialogResult(String comment) {
        SQLiteOpenHelper helper = new SaveDataBase(this);
        SQLiteDatabase database = helper.getWritableDatabase();
        // Queried before anything changes, so positionClicked still points at the tapped row even
        // though the delete path removes the list entry first.
        Cursor cursor = database.query("savedQuestions", null,
                null, null, null, null, null, null);
        // marker result meaning the clicked entry should be deleted
        if (comment.equals("!##!!##!##!")){
            savedResults.remove(positionClicked);
            recycler.getAdapter().notifyDataSetChanged();

            if (cursor.moveToPosition(positionClicked)){
                // The row is deleted by its id column, read from the cursor at the tapped
                // position, rather than by position.
                database.delete("savedQuestions",
                        "id = " + cursor.getInt(cursor.getColumnIndex("id")), null);
            }
        } else {
            if (cursor.moveToPosition(positionClicked)){
                ContentValues values = new ContentValues();
                values.put("comment", comment);
                // The new comment is written to the row with the id found at the tapped position,
                // using a bound argument.
                database.update("savedQuestions", values,
                        "id = ?", new String[]{
                                String.valueOf(cursor.getInt(cursor.getColumnIndex("id")))});
            }
            // The list entry is updated whether or not the cursor had a row there, and only that
            // one item is rebound.
            savedResults.get(positionClicked).setComment(comment);
            recycler.getAdapter().notifyItemChanged(positionClicked);
        }
        cursor.close();
        database.close();
    }

    /**
     * Converts the two-digit month of a dd-MM-yy date to a Roman numeral; parseInt accepts the
     * leading zero, so "03" gives "III". Values outside 1 to 12 give an empty string, and
     * non-digit text throws NumberFormatException.
     */
    private String getRomanNumerals(String month){
        switch (Integer.parseInt(month)){
            case 1:
                return "I";
            case 2:
                return "II";
            case 3:
                return "III";
            case 4:
                return "IV";
            case 5:
                return "V";
            case 6:
                return "VI";
            case 7:
                return "VII";
            case 8:
                return "VIII";
            case 9:
                return "IX";
            case 10:
                return "X";
            case 11:
                return "XI";
            case 12:
                return "XII";
        }
        return "";
    }

    /**
     * Renders savedResults directly, so it needs no data of its own and reflects removals once
     * notified.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder>{

        RecyclerViewAdapter(){}

        @NonNull
        @Override
        public RecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_recycler_save, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerViewAdapter.ViewHolder holder, int position) {

            // The date text is cut into "dd-" (chars 0-2), the month (chars 3-4) and "-yy" (chars
            // 5-7), and the month is replaced, so a month of "11" gives "dd-XI-yy".
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yy");
            String date = dateFormat.format(savedResults.get(position).getDate());
            String month = date.substring(3, 5);
            String fin = date.subSequence(0, 3) + getRomanNumerals(month) + date.subSequence(5, 8);
            holder.date.setText(fin);

            dateFormat = new SimpleDateFormat("HH:mm");
            holder.time.setText(dateFormat.format(savedResults.get(position).getDate()));

            holder.comment.setText(savedResults.get(position).getComment());

            // The title joins the sphere name and hexagram name taken from MyLab's lists, with the
            // stored sphere and hexId used as list indexes.
            String title = MyLab.get(ActivitySave.this).getSpheres().get(
                    savedResults.get(position).getSphere()).getName() + ": " +
                    MyLab.get(ActivitySave.this).getHexagrams().get(
                            savedResults.get(position).getHexId()).getName();
            holder.name.setText(title);

            // Odd positions get back_save and even ones text_back, which stripes the rows.
            if (position % 2 != 0)
                holder.itemView.setBackgroundColor(
                        getResources().getColor(R.color.back_save));
            else
                holder.itemView.setBackgroundColor(
                        getResources().getColor(R.color.text_back));

        }

        @Override
        public int getItemCount() {
            return savedResults.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder{

            private MyTextView name, date, time, comment;

            ViewHolder(View v){
                super(v);
                name = v.findViewById(R.id.sphere);
                comment = v.findViewById(R.id.comment);
                date = v.findViewById(R.id.date);
                time = v.findViewById(R.id.time);

                // Tapping the title, the comment or the ll container reopens the entry in
                // ActivityDivination with its sphere, hexagram and both trigram ids; the position
                // is read at tap time, so it stays right after rows above are deleted.
                View.OnClickListener listener = view -> {
                    Intent intent = new Intent(ActivitySave.this, ActivityDivination.class);
                    intent.putExtra("sphere", savedResults.get(
                            getBindingAdapterPosition()).getSphere());
                    intent.putExtra("hexagram", savedResults.get(
                            getBindingAdapterPosition()).getHexId());
                    intent.putExtra("firstTri", savedResults.get(
                            getBindingAdapterPosition()).getFirstTri());
                    intent.putExtra("secondTri", savedResults.get(
                            getBindingAdapterPosition()).getSecondTri());
                    startActivity(intent);
                };
                name.setOnClickListener(listener);
                comment.setOnClickListener(listener);
                v.findViewById(R.id.ll).setOnClickListener(listener);

                v.findViewById(R.id.writeComment).setOnClickListener(view -> {
                    // Stored before the dialog opens because dialogResult receives only the text,
                    // not the position.
                    positionClicked = getBindingAdapterPosition();
                    DialogCustom.newInstance(DialogCustom.SAVE_COMMENT,
                            savedResults.get(getBindingAdapterPosition()).getComment(),
                            positionClicked)
                            .show(getSupportFragmentManager(), "dialog");
                });

                v.findViewById(R.id.delete).setOnClickListener(view -> {
                    positionClicked = getBindingAdapterPosition();
                    // The DELETE dialog gets no position; its answer comes back to dialogResult as
                    // the delete marker.
                    DialogCustom.newInstance(DialogCustom.DELETE).show(getSupportFragmentManager(), "dialog");
                });


            }

        }

    }

}
