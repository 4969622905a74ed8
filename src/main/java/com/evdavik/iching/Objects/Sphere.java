package com.evdavik.iching.Objects;

/*
 * A sphere of life that a reading is asked about; MyLab builds the six of them, and the full
 * flag marks the ones that need the full version.
 */
public class Sphere {
    private int id;
    private String name;
    private boolean full;
    private int img;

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

    public boolean isFull() {
        return full;
    }

    public void setFull(boolean full) {
        this.full = full;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }
}
