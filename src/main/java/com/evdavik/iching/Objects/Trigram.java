package com.evdavik.iching.Objects;

/*
 * One of the eight trigrams; the id is the three-line code that ActivityDivination computes.
 */
public class Trigram {
    private int id;
    private String name;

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
}
