/*
 * Orders File objects by name using case-sensitive, code-unit String comparison; if reading either
 * name throws, the pair compares as equal (0).
 */
package com.pelrenia.originalitytreasure.ui.other;

import java.io.File;
import java.util.Comparator;

class FileNameComparator implements Comparator<File> {
    final LoadFilesTask task;

    FileNameComparator(LoadFilesTask task){
        this.task = task;
    }

    @Override
    public int compare(File f1, File f2) {
        int result = 0;
        try {
            result = f1.getName().compareTo(f2.getName());
        } catch (Exception e) {
        }
        return result;
    }
}
