/*
 * Lets the user browse every hexagram in a ViewPager, with one FragmentPager per hexagram index,
 * and choose a sphere in a spinner. The page listener, the spinner listener and dialogResult each
 * set currentPosition and call setDescription, which fills the header and the description text. A
 * sphere flagged full shows a lock message when the full version is not owned, and the spinner
 * dims those spheres by the same rule. Tapping a page image, and a first onCreate, opens picker
 * dialog GALLERY_CHOOSE, whose chosen index comes back as a string in dialogResult; a recreated
 * activity keeps the picker that the fragment manager restores.
 */
package com.evdavik.iching;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evdavik.iching.CustomViews.MyTextView;
import com.evdavik.iching.Localization.ActivityBase;
import com.evdavik.iching.Objects.Hexagram;
import com.evdavik.iching.Objects.Sphere;

import java.util.ArrayList;

public class ActivityGallery extends ActivityBase implements FragmentPager.ImageClicked, DialogCustom.DialogResult {
    ArrayList<FragmentPager> fragmentPages;
    ArrayList<Sphere> spheres;
    ArrayList<Hexagram> hexagrams;
    MyFragmentPagerAdapter adapter;
    ViewPager pager;
    MyTextView description;
    Spinner spinner;
    int currentPosition;
    int size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        hexagrams = MyLab.get(this).getHexagrams();
        pager = findViewById(R.id.pager);
        fragmentPages = new ArrayList<>();
        // All fragments are built up front, so a pager position is the same as an index in the
        // hexagrams list.
        for (int i = 0; i < hexagrams.size(); i++) {
            fragmentPages.add(FragmentPager.newInstance(i));
        }
        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                setDescription();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // setDescription reads description, spinner and spheres, so these are set before
        // setCurrentItem and the spinner callback can call it.
        description = findViewById(R.id.description);
        spinner = findViewById(R.id.spinner);
        currentPosition = 0;
        populateSpinner();
        pager.setCurrentItem(currentPosition);
        if (savedInstanceState == null) imageClicked();
    }

    @Override
    public void imageClicked() {
        DialogCustom.newInstance(DialogCustom.GALLERY_CHOOSE).show(getSupportFragmentManager(), "dialog");
    }

    /**
     * spheres and size must be set before setAdapter, because the adapter's getCount and
     * getCustomView read them.
     */
    private void populateSpinner() {
        spheres = MyLab.get(this).getSpheres();
        size = spheres.size();
        spinner.setAdapter(new MySpinnerAdapter());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (currentPosition >= 0) {
                    setDescription();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Selects the first sphere; the selection callback then fills the description for the
        // current page.
        spinner.setSelection(0);
    }

    @Override
    public void dialogResult(String pos) {
        // pos is a decimal string, so text that is not a number makes parseInt throw
        // NumberFormatException.
        currentPosition = Integer.parseInt(pos);
        pager.setCurrentItem(currentPosition);
        setDescription();
    }


    /**
     * The spinner position is used directly as the sphere index, both for the lock check and for
     * getLongDesc.
     */
    private void setDescription() {
        String header = getString(R.string.hexagram) + " " + hexagrams.get(currentPosition).getName();
        ((MyTextView) findViewById(R.id.header)).setText(header);
        if (!MyLab.get(this).isFull() && spheres.get(spinner.getSelectedItemPosition()).isFull()) {
            description.setText(getString(R.string.needFullToShow));
        } else {
            description.setText(hexagrams.get(currentPosition).getLongDesc(spinner.getSelectedItemPosition()));
            // The listener is added only once, and only when the text is not locked; showResult
            // reads whatever text is shown at tap time.
            if (!description.hasOnClickListeners())
                description.setOnClickListener(v -> showResult());
        }
    }

    private void showResult() {
        DialogCustom.newInstance(DialogCustom.SHOW_RESULT, description.getText().toString(), spinner.getSelectedItemPosition()).show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Hands out the prebuilt fragments, so the page count equals the number of hexagrams.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentPages.get(position);
        }

        @Override
        public int getCount() {
            return fragmentPages.size();
        }
    }

    /**
     * The ArrayAdapter is created with no items, so getCount returns size and each row's text
     * comes from spheres rather than from the adapter's own list.
     */
    public class MySpinnerAdapter extends ArrayAdapter<String> {

        MySpinnerAdapter() {
            super(ActivityGallery.this, R.layout.item_spinner_choose);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * The closed spinner and its dropdown share this view. A passed-in view is reused, and
         * only a null view is inflated.
         */
        View getCustomView(int i, View view, ViewGroup parent) {
            if (view == null) {
                view = View.inflate(ActivityGallery.this, R.layout.item_spinner_choose, null);
            }
            ((MyTextView) view.findViewById(R.id.text)).setText(spheres.get(i).getName());
            if (!MyLab.get(ActivityGallery.this).isFull() && spheres.get(i).isFull()) {
                view.findViewById(R.id.text).setAlpha(0.4f);
            } else {
                // Alpha is reset explicitly because a reused view may still carry 0.4 from a
                // locked sphere.
                view.findViewById(R.id.text).setAlpha(1f);
            }
            return view;
        }

        @Override
        public int getCount() {
            return size;
        }
    }
}
