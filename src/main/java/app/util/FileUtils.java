/*
 * Recursive helpers over a directory tree: deletion, total byte size, and a readable size built
 * from that total.
 */
package app.util;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public abstract class FileUtils {

    /**
     * Children go first because File.delete fails on a directory that is not empty.
     */
    public static void deleteRecursively(File dir) {
        File[] files = dir.listFiles();
        for (File f : files) {
            if (f.isDirectory()) {
                deleteRecursively(f);
            } else
                f.delete();
        }
        dir.delete();
    }

    /**
     * Only regular files add their length. Directories are walked into and add nothing themselves.
     */
    public static long folderSize(File dir) {
        long length = 0;
        for (File file : dir.listFiles()) {
            if (file.isDirectory())
                length += folderSize(file);
            else if (file.isFile())
                length += file.length();
        }
        return length;
    }

    public static String formatSize(File folder) {
        long dirSize = folderSize(folder);
        if (dirSize <= 0)
            return "0.0 B";
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        // digitGroups is the highest power of 1024 that does not exceed the size. For 1536 bytes
        // the log ratio is about 1.06, which truncates to 1, and 1536/1024 prints as "1.5 KB".
        int digitGroups = (int) (Math.log10(dirSize) / Math.log10(1024));
        NumberFormat format = new DecimalFormat("#,##0.#");
        return format.format(dirSize / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
}
