package com.evdavik.iching.Objects;

/*
 * One of the 64 hexagrams in King Wen order, with its picture and one long text per sphere.
 */
public class Hexagram {
    private int id;
    private String name;
    private int img;
    private String[] longDesc;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public String getLongDesc(int sphere) {
        return longDesc[sphere];
    }

    public void setLongDesc(String[] longDesc) {
        this.longDesc = longDesc;
    }
}
