/*
 * Plain holder that ActivitySave fills from one savedQuestions row. hexId is the 0-based King Wen
 * number from Psfs.HEXAGRAM. firstTri is the upper trigram id and secondTri the lower one, in
 * Psfs's bit coding. sphere indexes MyLab's spheres.
 */
package com.evdavik.iching.Objects;

/*
 * One row of the savedQuestions table as ActivitySave lists it; date is in epoch milliseconds.
 */
public class SavedResult {
    private long date;
    private int hexId;
    private int firstTri;
    private int secondTri;
    private int sphere;
    private String comment;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getHexId() {
        return hexId;
    }

    public void setHexId(int hexId) {
        this.hexId = hexId;
    }

    public int getFirstTri() {
        return firstTri;
    }

    public void setFirstTri(int firstTri) {
        this.firstTri = firstTri;
    }

    public int getSecondTri() {
        return secondTri;
    }

    public void setSecondTri(int secondTri) {
        this.secondTri = secondTri;
    }

    public int getSphere() {
        return sphere;
    }

    public void setSphere(int sphere) {
        this.sphere = sphere;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
