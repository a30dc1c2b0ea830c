/*
 * Provides low-level file helpers used by FileCache: ranged reads, whole-file writes, recursive
 * and filtered deletion, regex listing, and splitting a file size into fixed-size units. Each
 * method is static and independent of the others. None of them locks, so callers that need mutual
 * exclusion supply it, as FileCache does for reads and writes.
 */
package app.cache.store;

import android.graphics.Point;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

public final class FileUtils {

    /**
     * Read the requested file bytes.
     */
    public static byte[] readRange(File file, long startPosition, long endPosition, int chunkSize) throws IOException {
        RandomAccessFile randomAccessFile = null;
        try {
            long end = endPosition;
            // An inverted range, such as 0 to -1 for an empty file, reads no bytes.
            if (end < startPosition) {
                end = startPosition - 1;
            }

            randomAccessFile = new RandomAccessFile(file, "r");

            // length is the inclusive size of the range, so 0 to 99 gives 100 bytes. The range
            // must fit in an int.
            int length = (int) (end - startPosition + 1);
            byte[] fileBytes = new byte[length];
            Arrays.fill(fileBytes, (byte)0x00);

            int intLen = length;
            int bufSize = intLen;
            // A positive chunkSize caps each read call, while zero or a negative value reads the
            // whole range in one call. For example, 2500 bytes with a chunk size of 1000 are read
            // as 1000, 1000 and 500.
            if (chunkSize > 0) {
                bufSize = Math.min(intLen, chunkSize);
            }
            randomAccessFile.seek(startPosition);
            // read data into byte array, advancing by the requested size
            int total = 0;
            // The loop ends at end of file (-1) or when the requested byte count is used up.
            while (randomAccessFile.read(fileBytes, total, bufSize) != -1) {
                intLen -= bufSize;
                if (intLen <= 0) { break; }
                total += bufSize;
                bufSize = Math.min(intLen, bufSize);
            }
            return fileBytes;
        } finally {
            try {
                if (randomAccessFile != null) { randomAccessFile.close(); }
            } catch (IOException e) { }
        }
    }

    /**
     * Deletes children depth-first so each directory is empty before its own delete. The result is
     * false when the file does not exist and otherwise reflects only the top-level delete.
     */
    public static boolean deleteRecursively(File file) {
        if (file.exists()) {
            File[] files = file.listFiles();
            for (File node : files) {
                if (node.isDirectory()) {
                    deleteRecursively(node);
                } else {
                    node.delete();
                }
            }
            return file.delete();  // The directory is empty by now.
        } else {
            return false;
        }
    }

    public static void deleteIfExists(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    public static boolean existsFile(File file) {
        return (file != null && file.exists()) ? true : false;
    }

    public static void writeFileBytes(File file, byte[] contents) throws IOException {
        // create the file if it does not exist
        if (!file.exists()) {
            file.createNewFile();
        }

        FileOutputStream writer = null;
        try {
            writer = new FileOutputStream(file);
            // FileOutputStream opens without append, so contents replaces anything already in the
            // file.
            writer.write(contents);
            writer.flush();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) { }
        }
    }


    /**
     * Counts only plain files that were actually deleted. Subdirectories are left in place, and an
     * empty or unlistable path yields 0.
     */
    public static int deleteFiles(File path) {
        File[] files = path.listFiles();
        if (files == null || files.length == 0) {
            return 0;
        }

        int deleted = 0;
        for (File file : files) { if (file.isFile() && file.delete()) { ++deleted; } }
        return deleted;
    }

    public static int deleteFileArray(File[] arr) {
        if (arr == null || arr.length <= 0) { return 0; }
        int deleted = 0;
        for (File file : arr) { if (file.isFile() && file.delete()) { ++deleted; } }
        return deleted;
    }

    public static File[] listFilesMatching(File root, String regex) {
        // Returns null when root is missing or is not a directory.
        if (!root.exists() || !root.isDirectory()) { return null; }
        Pattern p = Pattern.compile(regex);
        return root.listFiles(new PatternFileFilter(p));
    }

    /**
     * Each Point holds x as the unit index and y as the unit's byte size. A 2500-byte file with
     * maxSize 1000 gives (0,1000), (1,1000) and (2,500), and an empty file gives no units.
     */
    public static ArrayList<Point> splitIntoUnits(File file, long maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("Invalid Unit Size(" + maxSize + ").");
        }

        ArrayList<Point> units = new ArrayList<Point>();
        long fileSize = file.length();
        long remainder = (fileSize % maxSize);
        int unitCnt = (int) (fileSize / maxSize);
        for (int i = 0; i < unitCnt; ++i) {
            units.add(new Point(i, (int)maxSize));
        }

        if (remainder != 0) {
            units.add(new Point(unitCnt, (int)remainder));
        }

        return units;
    }

}
