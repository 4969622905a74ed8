/*
 * Process-wide holder of app data built from Android resources: spheres, contacts, trigrams and
 * hexagrams with one text per sphere, plus the divination catalogue from MoreDivinations and a
 * BillingHelper. get creates one shared instance with the first context passed and returns it
 * afterwards. createAll fills every list; the divination list is the very object MoreDivinations
 * refills, so later background updates show through. It also keeps a full-version flag and a text
 * size coefficient set by callers.
 */
package com.evdavik.iching;

import android.content.Context;
import android.content.res.Resources;

import com.evdavik.iching.Objects.Contact;
import com.evdavik.iching.Objects.Divination;
import com.evdavik.iching.Objects.Hexagram;
import com.evdavik.iching.Objects.Sphere;
import com.evdavik.iching.Objects.Trigram;

import java.util.ArrayList;

public class MyLab {

    //data lists
    private ArrayList<Divination> divinations;
    private ArrayList<Sphere> spheres;
    private ArrayList<Trigram> trigrams;
    private ArrayList<Hexagram> hexagrams;
    private ArrayList<Contact> contacts;
    private BillingHelper billingHelper;
    private MoreDivinations moreDivinations;

    //parameters
    private boolean isFull;
    private float textSizeCoef;
    private static final int NUMBER_OF_SPHERES = 6;

    //instances
    private static MyLab myLab;

    //get the MyLab
    public static MyLab get(Context context) {
        // The context from the first call is the one MoreDivinations keeps.
        if (myLab == null) myLab = new MyLab(context);
        return myLab;
    }

    //class constructor
    public MyLab(Context context) {
        createAll(context);
        // The saved text size applies from the start, not only once the text size dialog is used.
        setTextSizeCoef(context.getSharedPreferences(DialogCustom.PREFERENCES, Context.MODE_PRIVATE)
                .getInt(DialogCustom.SEEKBAR, 3));
    }

    public MoreDivinations getMoreDivinations() {
        return moreDivinations;
    }

    public String getStoreUrl() {
        return moreDivinations.getStoreUrl();
    }

    public void createAll(Context ctx) {
        divinations = new ArrayList<>();
        spheres = new ArrayList<>();
        trigrams = new ArrayList<>();
        hexagrams = new ArrayList<>();
        contacts = new ArrayList<>();
        Resources res = ctx.getResources();

        moreDivinations = new MoreDivinations(ctx);
        // Parses the current JSON again with the current locale on the calling thread.
        moreDivinations.reloadLocale();
        // Shares the list reference rather than copying it.
        divinations = moreDivinations.getDivinations();

        //create all spheres
        for (int i = 0; i < NUMBER_OF_SPHERES; i++) {
            Sphere sph = new Sphere();
            sph.setId(i);
            // Resources are looked up by name, sphere0 to sphere5 for both string and drawable; a
            // missing name gives id 0 and getString then throws.
            sph.setName(ctx.getString(res.getIdentifier("sphere" + i, "string", ctx.getPackageName())));
            // Only spheres 1, 4 and 5 are marked full.
            if (i == 1 || i == 4 || i == 5) sph.setFull(true);
            sph.setImg(res.getIdentifier("sphere" + i, "drawable", ctx.getPackageName()));
            spheres.add(sph);
        }
        //create all contacts
        String[] contactsBase = res.getStringArray(R.array.contacts);
        for (String s : contactsBase) {
            // Each entry has the form name!url!icon; fewer than three parts throws an
            // ArrayIndexOutOfBoundsException.
            String[] parts = s.split("!");
            Contact c = new Contact();
            c.setName(parts[0]);
            c.setUrl(parts[1]);
            c.setIcon(res.getIdentifier(parts[2], "drawable", ctx.getPackageName()));
            contacts.add(c);
        }

        //create all trigrams
        String[] trigramsBase = res.getStringArray(R.array.trigramNames);

        for (int i = 0; i < trigramsBase.length; i++) {
            Trigram t = new Trigram();
            t.setId(i);
            t.setName(trigramsBase[i]);
            trigrams.add(t);
        }
        //create all hexagrams
        String[] hexagramBase = res.getStringArray(R.array.hexagramNames);

        // resultsBase[j][i] is the text for sphere j and hexagram i, so each results array needs
        // at least as many entries as hexagramNames.
        String[][] resultsBase = new String[NUMBER_OF_SPHERES][];
        for (int i = 0; i < NUMBER_OF_SPHERES; i++)
            resultsBase[i] = res.getStringArray(res.getIdentifier("results" + i, "array", ctx.getPackageName()));
        for (int i = 0; i < hexagramBase.length; i++) {
            Hexagram h = new Hexagram();
            h.setName(hexagramBase[i]);
            h.setId(i);
            // Drawable names are 1-based: hexagram id 0 uses hex1.
            h.setImg(res.getIdentifier("hex" + (i + 1), "drawable", ctx.getPackageName()));
            String[] r = new String[NUMBER_OF_SPHERES];
            // Transposes the table so each hexagram gets its six sphere texts in sphere order.
            for (int j = 0; j < NUMBER_OF_SPHERES; j++) r[j] = resultsBase[j][i];
            h.setLongDesc(r);
            hexagrams.add(h);
        }

        // An existing helper is kept if createAll runs again.
        if (billingHelper == null) billingHelper = new BillingHelper(ctx);

    }

    public BillingHelper getBillingHelper() {
        return billingHelper;
    }

    public ArrayList<Trigram> getTrigrams() {
        return trigrams;
    }

    public Hexagram getHex(int num) {
        return hexagrams.get(num);
    }

    public ArrayList<Hexagram> getHexagrams() {
        return hexagrams;
    }

    public ArrayList<Divination> getDivinations() {
        return divinations;
    }

    public ArrayList<Sphere> getSpheres() {
        return spheres;
    }

    public ArrayList<Contact> getContacts() {
        return contacts;
    }

    public boolean isFull() {
        return isFull;
    }

    public void setFullVersion(boolean fullVersion) {
        isFull = fullVersion;
    }

    public float getTextSizeCoef() {
        return textSizeCoef;
    }

    public void setTextSizeCoef(float val) {
        // Maps val linearly: 0 gives 0.7, 3 gives 1.0, 10 gives 1.7.
        textSizeCoef = val / 10 + 0.7f;
    }
}
