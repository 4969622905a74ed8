package com.evdavik.iching.Objects;

/*
 * An author contact from the contacts array: a name, an address and an icon resource.
 */
public class Contact {
    private String name;
    private String url;
    private int icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
