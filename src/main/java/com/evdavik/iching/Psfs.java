package com.evdavik.iching;

/*
 * Fixed tables of the divination.
 */
public class Psfs {
    /**
     * HEXAGRAM[first][second] is the 0-based King Wen number of the hexagram whose upper trigram
     * (sticks 1 to 3) has id first and whose lower trigram (sticks 4 to 6) has id second. A
     * trigram id has bit 0 for its top line, bit 1 for the middle and bit 2 for the bottom, a solid
     * line being 1: 0 earth, 1 mountain, 2 water, 3 wind, 4 thunder, 5 fire, 6 lake, 7 heaven.
     */
    public static final int[][] HEXAGRAM = {
            { 1, 14,  6, 45, 23, 35, 18, 10},
            {22, 51,  3, 17, 26, 21, 40, 25},
            { 7, 38, 28, 47,  2, 62, 59,  4},
            {19, 52, 58, 56, 41, 36, 60,  8},
            {15, 61, 39, 31, 50, 54, 53, 33},
            {34, 55, 63, 49, 20, 29, 37, 13},
            {44, 30, 46, 27, 16, 48, 57, 42},
            {11, 32,  5, 43, 24, 12,  9,  0}
    };
}
