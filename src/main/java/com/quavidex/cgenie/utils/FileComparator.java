/*
 * Sorts directories before files and then orders by name without regard to case, so a directory
 * "b" comes before "A.txt", and "a.txt" comes before "B.txt"; only the sign of the ±1000 results
 * matters to sorting.
 */
package com.quavidex.cgenie.utils;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File> {
    @Override
    public int compare(File f1, File f2) {
        if (f1.isDirectory() && !f2.isDirectory()) {
            return (-1000);
        } else if (!f1.isDirectory() && f2.isDirectory()) {
            return (1000);
        } else {
            return (f1.getName().toLowerCase().compareTo(f2.getName()
                    .toLowerCase()));
        }
    }  
}
