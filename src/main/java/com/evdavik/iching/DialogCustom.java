/*
 * Builds every modal dialog of the app from one fragment class. A static factory stores an integer
 * type code in the arguments bundle, and can also store a text and a position. onCreateDialog
 * switches on that code and calls one private builder method. Each builder inflates its own layout
 * into an AlertDialog and wires click listeners that close the dialog, open a URL or report back.
 * Dialogs that report a result cast the host activity to DialogResult while they are built and
 * hand it a string; onDetach clears that reference. Lists of hexagrams, spheres, divinations and
 * contacts come from MyLab.get(...), and the text size is kept in the prefs SharedPreferences
 * file.
 */
package com.evdavik.iching;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdavik.iching.CustomViews.MyButton;
import com.evdavik.iching.CustomViews.MyTextView;
import com.evdavik.iching.Objects.Contact;
import com.evdavik.iching.Objects.Divination;
import com.evdavik.iching.Objects.Hexagram;
import com.evdavik.iching.Objects.Sphere;
import com.evdavik.iching.Support.TypeFaces;

public class DialogCustom extends DialogFragment {

    /**
     * Keys for the bundle and for SharedPreferences. POSITION, TEXT and TYPE are argument keys,
     * and PREFERENCES names the prefs file that holds SEEKBAR and SHOW_EXIT.
     */
    public static final String POSITION = "position";
    public static final String REKLAMA_CLICKED = "reklama";
    public static final String PREFERENCES = "prefs";
    public static final String SHOW_EXIT = "showExit";
    public static final String SEEKBAR = "seekbar";
    private static final String TYPE = "type";

    /**
     * Type codes passed to newInstance and matched in onCreateDialog. SAVE_COMMENT (2) is declared
     * further down, and all codes must stay distinct, because duplicate case labels in the switch
     * would not compile.
     */
    public static final int MORE_DIVINATIONS = 0;
    public static final int EXIT = 1;
    public static final int DELETE = 3;
    public static final int SHOW_RESULT = 4;
    public static final int ABOUT = 5;
    public static final int GALLERY_CHOOSE = 6;
    public static final int TEXT_PREFS = 7;
    public static final int AUTHOR = 8;
    public static final int REKLAMA = 9;
    private static final String TEXT = "str";
    public static final int NOVELTY = 10;

    /**
     * Host activity cast to the callback interface by galleryChoose, deleteDialog and
     * saveCommentDialog; the other builders leave it unset.
     */
    DialogResult dialogResult;
    public static final int SAVE_COMMENT = 2;

    /**
     * Creates a dialog with only a type code. Builders that read TEXT or POSITION then get the
     * defaults given at their get calls: empty text and position 0.
     */
    public static DialogCustom newInstance(int type) {

        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        DialogCustom fragment = new DialogCustom();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Variant for dialogs that need input. SHOW_RESULT shows s and SAVE_COMMENT prefills it, and
     * position picks the sphere heading in SHOW_RESULT.
     */
    public static DialogCustom newInstance(int type,String s, int position) {

        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        args.putInt(POSITION, position);
        args.putString(TEXT, s);
        DialogCustom fragment = new DialogCustom();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Implemented by the host activity to receive the one string a dialog produces: a hexagram
     * index as text, the typed comment, or a fixed marker from the delete dialog.
     */
    public interface DialogResult{
        void dialogResult(String result);
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // The type code stored by newInstance picks the builder; a code that matches no case falls
        // through to the base DialogFragment dialog below.
        switch (getArguments().getInt(TYPE)) {
            case EXIT:
                return exitDialog();
             case SAVE_COMMENT:
                 return saveCommentDialog();

            case DELETE:
                return deleteDialog();
            case SHOW_RESULT:
                return showResult();

            case ABOUT:
                return aboutDialog();

            case GALLERY_CHOOSE:
                return galleryChoose();

            case TEXT_PREFS:
                return textPrefs();

            case AUTHOR:
                return aboutAuthor();

            case REKLAMA:
                return reklamaDialog();

            case NOVELTY:
                return noveltyDialog();

            case MORE_DIVINATIONS:
                return moreDivinations();

        }


        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Shows the novelty layout with DialogStyle. An outside tap does not close it; the cancel view
     * closes it through dismissListener.
     */
    private Dialog noveltyDialog() {
        final Context context = requireActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        View view = getLayoutInflater().inflate(R.layout.dialog_novelty, null, false);
        builder.setView(view);

        Divination divination = MyLab.get(requireActivity()).getDivinations().get(1);

        View.OnClickListener listener = view1 ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(divination.getUrl(context))));

        view.findViewById(R.id.toGooglePlay).setOnClickListener(listener);
        view.findViewById(R.id.noveltyLL).setOnClickListener(listener);
        view.findViewById(R.id.cancel).setOnClickListener(dismissListener);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Tapping the text or the image closes the dialog. The info button opens the tokurs string
     * resource as a URL through ACTION_VIEW and leaves the dialog open.
     */
    private Dialog reklamaDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getLayoutInflater().inflate(R.layout.dialog_reklama, null, false);
        builder.setView(view);

        View.OnClickListener o = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(); 

            }
        };
        view.findViewById(R.id.text).setOnClickListener(o);
        view.findViewById(R.id.img).setOnClickListener(o);
        view.findViewById(R.id.infoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.tokurs)));
                getActivity().startActivity(intent);

            }
        });


        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Each social button opens a fixed index of MyLab's contact list, 0 to 4, so the list needs at
     * least five entries in that order for every button to resolve.
     */
    private Dialog aboutAuthor() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getLayoutInflater().inflate(R.layout.dialog_about_author, null, false);
        builder.setView(view);


        view.findViewById(R.id.txt).setOnClickListener(dismissListener);
        view.findViewById(R.id.img).setOnClickListener(dismissListener);

        RecyclerView contacts = view.findViewById(R.id.contacts);
        contacts.setLayoutManager(new LinearLayoutManager(getActivity()));
        contacts.setAdapter(new ContactsAdapter(getActivity()));

        view.findViewById(R.id.toVK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                goConact(MyLab.get(getActivity()).getContacts().get(0).getUrl());
            }
        });
        view.findViewById(R.id.toTelegram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goConact(MyLab.get(getActivity()).getContacts().get(1).getUrl());
            }
        });
        view.findViewById(R.id.toInsta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goConact(MyLab.get(getActivity()).getContacts().get(2).getUrl());
            }
        });
        view.findViewById(R.id.toSite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goConact(MyLab.get(getActivity()).getContacts().get(3).getUrl());
            }
        });

        // Hides the books button when the inflated txt text contains the letter л. A GONE view
        // gets no taps, so its listener below only acts when the button is shown.
        if (((TextView) view.findViewById(R.id.txt)).getText().toString().contains("л")) {
            view.findViewById(R.id.toBooks).setVisibility(View.GONE);
        }

        view.findViewById(R.id.toBooks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                goConact(MyLab.get(getActivity()).getContacts().get(4).getUrl());
            }
        });


        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Opens url with ACTION_VIEW through the host activity; the string is parsed exactly as given.
     */
    private void goConact(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        getActivity().startActivity(intent);
    }

    /**
     * Lets the user preview a text-size coefficient live. Each seek bar move is saved and pushed
     * to MyLab at once. Cancel restores the value read when the dialog opened, and Apply recreates
     * the activity so the new size is used throughout.
     */
    private Dialog textPrefs() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getLayoutInflater().inflate(R.layout.dialog_text_prefs, null, false);

        SharedPreferences prefs = getActivity().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        TextView msg = v.findViewById(R.id.msg);
        // The default progress of 3 shows as 100% in the label: (3 + 7) * 10.
        int savedProgress = prefs.getInt(SEEKBAR, 3);

        MyTextView header = v.findViewById(R.id.header);
        SeekBar seekBar = v.findViewById(R.id.seekBar);
        seekBar.setProgress(savedProgress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Written on every change rather than on confirm, which is why the leftButton
                // handler must write savedProgress back to undo it.
                prefs.edit().putInt(SEEKBAR, progress).apply();

                MyLab.get(getActivity()).setTextSizeCoef(progress);


                // Progress p shows as (p + 7) * 10 percent; for example p = 0 gives 70% and p = 5
                // gives 120%.
                msg.setText((progress + 7) * 10 + "%");
                // Scales the medium text dimension by p / 10 + 0.7, the same factor as the label,
                // then divides by scaledDensity, truncates and applies the result as dip. For
                // example, a 48 px dimen at scaledDensity 3 with p = 3 gives 48 * 1.0 / 3 = 16.
                int textSize = (int) (getResources().getDimension(R.dimen.mediumTextSize) * (((float) progress / 10 + 0.7f)) / getResources().getDisplayMetrics().scaledDensity);
                header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

                ((MyButton) v.findViewById(R.id.leftButton)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                ((MyButton) v.findViewById(R.id.rightButton)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The initial label is set here because setProgress ran before the listener was attached,
        // so no change callback fired for it.
        msg.setText((seekBar.getProgress() + 7) * 10 + "%");



        // Cancel puts both the stored preference and MyLab's coefficient back to the value
        // captured when the dialog was built.
        v.findViewById(R.id.leftButton).setOnClickListener((view)-> {

                prefs.edit().putInt(SEEKBAR, savedProgress).apply();
                MyLab.get(getActivity()).setTextSizeCoef(savedProgress);

                dismiss();
            });
        // Apply: the value is already saved, so recreating the activity rebuilds its views with
        // the new size.
        v.findViewById(R.id.rightButton).setOnClickListener((view)-> {
                getActivity().recreate();
                dismiss();
            });

        builder.setView(v);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Shows every hexagram from MyLab in a four-column grid. Tapping a cell reports its adapter
     * position as a decimal string through DialogResult and closes the dialog.
     */
    private Dialog galleryChoose() {

        try {
            dialogResult = (DialogResult) getActivity();
        } catch (ClassCastException e) {
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyleNull);
        View v = getLayoutInflater().inflate(R.layout.dialog_gallery_choose, null, false);
        builder.setView(v);

        RecyclerView recycler = v.findViewById(R.id.recycler);
        recycler.setAdapter(new MyAdapter());
        recycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * An inner, non-static adapter, so its holders can call dismiss and reach dialogResult of the
     * enclosing fragment. The item count and the content are read from MyLab on each call.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {


        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView img;
            private final TextView txt;

            ViewHolder(View itemView) {
                super(itemView);

                img = itemView.findViewById(R.id.img);
                txt = itemView.findViewById(R.id.txt);
                LinearLayout layout = itemView.findViewById(R.id.ll);

                View.OnClickListener l = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The binding position is read at click time, so the index matches the
                        // cell as it is currently bound; tapping the third cell sends "2".
                        dialogResult.dialogResult("" + getBindingAdapterPosition());
                        dismiss();
                    }
                };

                // All three views share one listener, so a tap anywhere in the cell gives the same
                // result.
                img.setOnClickListener(l);
                txt.setOnClickListener(l);
                layout.setOnClickListener(l);

            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_recycler_gallery, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.img.setImageResource(MyLab.get(getActivity()).getHexagrams().get(position).getImg());
            holder.txt.setText(MyLab.get(getActivity()).getHexagrams().get(position).getName());
        }

        @Override
        public int getItemCount() {
            return MyLab.get(getActivity()).getHexagrams().size();
        }
    }








    /**
     * A static about screen; tapping its text, its image or outside the dialog closes it.
     */
    private Dialog aboutDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyleNull);
        View v = getLayoutInflater().inflate(R.layout.dialog_about, null, false);
        builder.setView(v);

        v.findViewById(R.id.txt).setOnClickListener((view)-> {
                dismiss();
            });
        v.findViewById(R.id.img).setOnClickListener((view)-> {
                dismiss();
            });





        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * Shows the sphere name at POSITION (default 0) as the heading and the TEXT argument as the
     * body; taps on the body or the container close it.
     */
    private Dialog showResult() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyleNull);
        View v = getLayoutInflater().inflate(R.layout.dialog_result, null, false);
        builder.setView(v);

        ((MyTextView) v.findViewById(R.id.header)).setText(MyLab.get(getActivity()).getSpheres().get(getArguments().getInt(POSITION, 0)).getName());
        ((MyTextView) v.findViewById(R.id.txt)).setText(getArguments().getString(TEXT, ""));

        v.findViewById(R.id.txt).setOnClickListener((view)-> {
                dismiss();
            });
        v.findViewById(R.id.ll).setOnClickListener((view)-> {
                dismiss();
            });



        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Reuses the exit layout with the reklama view hidden, and relabels the buttons and the
     * message to confirm a deletion.
     */
    private Dialog deleteDialog() {
        try {
            dialogResult = (DialogResult) getActivity();
        } catch (ClassCastException e) {
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getLayoutInflater().inflate(R.layout.dialog_exit, null, false);
        builder.setView(v);

        v.findViewById(R.id.reklama).setVisibility(View.GONE);

        ((MyButton) v.findViewById(R.id.leftButton)).setText(getString(R.string.back));
        ((MyButton) v.findViewById(R.id.rightButton)).setText(getString(R.string.delete));
        ((MyTextView) v.findViewById(R.id.msg)).setText(getString(R.string.deleteQuestion));


        v.findViewById(R.id.rightButton).setOnClickListener((view)-> {

                // Confirmation is signalled by this fixed string rather than by a separate
                // callback, so the receiving activity must compare against exactly this value.
                dialogResult.dialogResult("!##!!##!##!");
                dismiss();

            });

        v.findViewById(R.id.leftButton).setOnClickListener((view)-> {


                dismiss();
            });// негативный ответ


        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * Edits a comment prefilled from TEXT and reports the result through DialogResult.
     */
    private Dialog saveCommentDialog() {
        try {
            dialogResult = (DialogResult) getActivity();
        } catch (ClassCastException e) {
        }

        Context context = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = getLayoutInflater().inflate(R.layout.dialog_save, null, false);
        builder.setView(v);

        EditText editText = v.findViewById(R.id.comment);
        editText.setTypeface(TypeFaces.get(context, 1));

        if (!getArguments().getString(TEXT, "").equals("")){
            editText.setText(getArguments().getString(TEXT, ""));
            // Selects the whole prefilled text so that typing replaces it.
            editText.setSelection(0, editText.length());
        }

        // An empty field is replaced with the noname string before it is sent, so the callback
        // gets that text instead of nothing.
        v.findViewById(R.id.rightButton).setOnClickListener((view)-> {
                //нажатие на сохранить

                if (editText.getText().toString().equals("")) editText.setText(getString(R.string.noname));

                dialogResult.dialogResult(editText.getText().toString());
                dismiss();
            });

        v.findViewById(R.id.leftButton).setOnClickListener((view)-> {


                dismiss();
            });// негативный ответ

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * Exit prompt that reuses dialog_exit with the author icon and the name of divination 0. The
     * right button opens ratingURL and stores SHOW_EXIT as true without closing the dialog; the
     * left button closes the dialog and finishes the activity.
     */
    private Dialog exitDialog() {

        Context context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = getLayoutInflater().inflate(R.layout.dialog_exit, null, false);
        builder.setView(view);
        ((ImageView) view.findViewById(R.id.img)).setImageResource(R.drawable.icon_author);
        ((MyTextView) view.findViewById(R.id.txt)).setText(MyLab.get(getActivity()).getDivinations().get(0).getName());

        view.findViewById(R.id.rightButton).setOnClickListener((v)-> {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.ratingURL)));
                getActivity().startActivity(intent);
                getActivity().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(SHOW_EXIT, true).apply();
            });

        view.findViewById(R.id.leftButton).setOnClickListener((v)-> {
                // Dismisses before finish so the dialog is gone before the activity closes.
                dismiss();
                getActivity().finish();
            });

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * Lists other divinations from MyLab through DivinationAdapter and shows this app's launcher
     * icon in the header. Tapping the header row opens MyLab's store URL.
     */
    private Dialog moreDivinations() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);
        View view = getLayoutInflater().inflate(R.layout.dialog_more_divination, null, false);
        builder.setView(view);

        RecyclerView recycler = view.findViewById(R.id.recyclerView);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        DivinationAdapter adapter = new DivinationAdapter(getActivity());
        recycler.setAdapter(adapter);

        ((ImageView) view.findViewById(R.id.img)).setImageDrawable(requireContext().getApplicationInfo().loadIcon(requireContext().getPackageManager()));

        view.findViewById(R.id.ll).setOnClickListener(clicked->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MyLab.get(requireActivity()).getStoreUrl()))));

        // After one second, marks the current catalog version as seen, but only if the fragment
        // still has a context and its dialog is still showing. A dialog closed within that second
        // is therefore not counted as seen.
        view.postDelayed(() -> {
            Context context = getContext();
            Dialog dialogInstance = getDialog();
            if (context != null && dialogInstance != null && dialogInstance.isShowing()){
                MoreDivinations.markCurrentVersionSeen(MoreDivinations.getCatalogPrefs(context));
            }
        }, 1000);

        final Dialog dialog = builder.create();
        // Missing icons start loading only once the dialog is shown. The completion refreshes the
        // whole list, and the isShowing check skips that refresh when the dialog has already gone.
        dialog.setOnShowListener(dialogInterface ->
                MyLab.get(requireContext()).getMoreDivinations().loadMissingIcons(() -> {
                    if (dialog.isShowing()){
                        adapter.notifyDataSetChanged();
                    }
                }));
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Shared listener for views whose only action is to close the dialog; as a field, one instance
     * serves several builders.
     */
    View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };



    /**
     * Drops the activity reference so the detached fragment no longer holds the callback.
     */
    @Override
    public void onDetach() {
        if (dialogResult != null){
            dialogResult = null;
        }


        super.onDetach();
    }
}
