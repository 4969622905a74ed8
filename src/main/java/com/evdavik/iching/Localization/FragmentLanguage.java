/*
 * The start screen's row of languages, one image each in LocaleManager's order. A tap hands the
 * language's index to the host through ChangeLanguage; getImg gives the image of the language in
 * use.
 */
package com.evdavik.iching.Localization;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evdavik.iching.R;

public class FragmentLanguage extends Fragment {

    private static final int[] IMAGES = {R.drawable.flag_en, R.drawable.flag_ru};
    ChangeLanguage callback;

    public interface ChangeLanguage {
        void changeLanguage(int i);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_language, container, false);
        for (int i = 0; i < rootView.getChildCount(); i++) {
            final int language = i;
            rootView.getChildAt(i).setOnClickListener(view -> callback.changeLanguage(language));
        }
        return rootView;
    }

    public void hide() {
        getView().setVisibility(View.GONE);
    }

    public void show() {
        getView().setVisibility(View.VISIBLE);
    }

    public int getImg() {
        return IMAGES[LocaleManager.getLanguage(requireContext())];
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callback = (ChangeLanguage) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }
}
