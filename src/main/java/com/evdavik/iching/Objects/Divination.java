package com.evdavik.iching.Objects;

import android.content.Context;
import android.graphics.Bitmap;

/*
 * An entry of the "more divinations" catalogue that MoreDivinations parses: a localized name, an
 * icon that may still be missing, and its links in two stores.
 */
public class Divination {
    private String id;
    private String name;
    private Bitmap icon;
    private String googlePlayUrl;
    private String ruStoreUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setGooglePlayUrl(String googlePlayUrl) {
        this.googlePlayUrl = googlePlayUrl;
    }

    public void setRuStoreUrl(String ruStoreUrl) {
        this.ruStoreUrl = ruStoreUrl;
    }

    /**
     * The Russian localization opens the RuStore link when the entry has one, as ActivityBuy
     * offers RuStore there; every other case opens Google Play.
     */
    public String getUrl(Context ctx) {
        String lang = ctx.getResources().getConfiguration().getLocales().get(0).getLanguage();
        if (lang.equals("ru") && !ruStoreUrl.isEmpty()) return ruStoreUrl;
        return googlePlayUrl;
    }
}
