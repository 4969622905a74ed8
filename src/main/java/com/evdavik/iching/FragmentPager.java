/*
 * Shows one hexagram image as a pager page, with its index taken from the arguments set by
 * newInstance. Taps on the image go to the host through ImageClicked. The callback is captured on
 * attach by casting the context or the activity, and cleared on detach.
 */
package com.evdavik.iching;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.evdavik.iching.Objects.Hexagram;

public class FragmentPager extends Fragment {

    int pageNumber;
    int currentSphere;
    static final String POSITION_NUMBER = "card_number";
    ImageView img;
    ImageClicked callback;

    interface ImageClicked{
        void imageClicked();
    }

    /**
     * page indexes MyLab's hexagram list in onCreateView, so it must lie within that list's
     * bounds.
     */
    static FragmentPager newInstance(int page) {
        FragmentPager pageFragment = new FragmentPager();
        Bundle arguments = new Bundle();
        arguments.putInt(POSITION_NUMBER, page);
        pageFragment.setArguments(arguments);
        return  pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_pager, null);

        img = view.findViewById(R.id.img);
        pageNumber = getArguments().getInt(POSITION_NUMBER);

        img.setImageResource(MyLab.get(getActivity()).getHexagrams().get(pageNumber).getImg());

        // Forwarding depends on onAttach having set callback, and the field is null again after
        // onDetach.
        img.setOnClickListener((view1)-> {
                callback.imageClicked();
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that does not implement ImageClicked leaves callback as it was instead of
        // failing the attach.
        try {
            callback = (ImageClicked) context;
        } catch (ClassCastException e) {

        }
    }

    /**
     * The older overload that takes the activity does the same cast.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (ImageClicked) activity;
        } catch (ClassCastException e) {

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }
}
