/*
 * Wraps a file with its modification time, captured once at construction, so that a list of them
 * sorts newest first.
 */
package com.valberex.yourself.onlineimageeditor.helper;

import java.io.File;

/** A file, ordered by its last-modified time, newest first. */
public class Pair implements Comparable<Pair> {

    public File f;
    // Read once, so that the sort compares one value per file.
    private final long lastModified;

    public Pair(File file) {
        f = file;
        lastModified = file.lastModified();
    }

    @Override
    public int compareTo(Pair other) {
        // The arguments are swapped for descending order. For this at 2000 ms and other at 1000
        // ms, compare(1000, 2000) is negative, so this file sorts first. Long.compare avoids the
        // overflow that subtracting longs could cause.
        return Long.compare(other.lastModified, lastModified);
    }
}
