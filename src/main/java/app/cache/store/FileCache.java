/*
 * Maps a data key, an optional directory name and a file name to a path under rootDir/sos, and
 * reads, writes, checks or deletes the file there. Paths take the form
 * sos/metaName/dir/file.keyName, with the meta name, directory or extension dropped when empty.
 * Missing directories are created while a path is built, even for lookups and deletes. readBytes
 * and writeBytes share one static read-write lock, so within this process a write never overlaps a
 * read or another write. The other operations run without the lock.
 */
package app.cache.store;

import android.text.TextUtils;

import app.upload.SosDataKey;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class FileCache {
    /**
     * The lock is created non-fair, so waiting threads are not served in arrival order.
     */
    private static final ReadWriteLock rwLock = new ReentrantReadWriteLock(false);
    private static final Lock readLock = rwLock.readLock();
    private static final Lock writeLock = rwLock.writeLock();

    private static File getSosDir(File rootDir) {
        File sosDir = new File(rootDir, "sos");
        if (!sosDir.exists()) {
            sosDir.mkdirs();
        }

        return sosDir;
    }

    /**
     * Returns a path relative to rootDir, which callers join back onto rootDir. The directory name
     * is added only when the key has a meta name, so a key without one ignores dirName. For
     * example, meta name "meta" and directory "S1" give "sos/meta/S1".
     */
    private static String buildDirPath(File rootDir, SosDataKey sosDataKey, String dirName) {
        File sosDir = getSosDir(rootDir);
        StringBuffer sbPath = new StringBuffer();
        sbPath.append("sos");
        sbPath.append(File.separator);

        if (!TextUtils.isEmpty(sosDataKey.getMetaName())) {
            File metaNamePath = new File(sosDir, sosDataKey.getMetaName());
            if (!metaNamePath.exists()) {
                metaNamePath.mkdir();
            }
            sbPath.append(sosDataKey.getMetaName());

            if (!TextUtils.isEmpty(dirName)) {
                File serialPath = new File(metaNamePath, dirName);
                if (!serialPath.exists()) {
                    serialPath.mkdir();
                }
                sbPath.append(File.separator);
                sbPath.append(dirName);
            }
        }

        return sbPath.toString();
    }

    /**
     * For file "f" with key name "json" this yields rootDir/sos/meta/S1/f.json. An empty key name
     * leaves the file without an extension.
     */
    private static File buildFile(File rootDir, SosDataKey sosDataKey, String dirName, String fileName) {
        StringBuffer sbPath = new StringBuffer(buildDirPath(rootDir, sosDataKey, dirName));
        sbPath.append(File.separator);
        sbPath.append(fileName);
        if (!TextUtils.isEmpty(sosDataKey.getName())) {
            sbPath.append(".");
            sbPath.append(sosDataKey.getName());
        }

        return new File(rootDir, sbPath.toString());
    }

    public static byte[] readBytes(File rootDir, SosDataKey sosDataKey, String directory, String subject, int chunkMaxSize) throws IOException {
        readLock.lock();
        try {
            File sosFile = buildFile(rootDir, sosDataKey, directory, subject);
            // Reads the whole file as the range 0 to length-1, with chunkMaxSize used only as the
            // read step. An empty file gives the range 0 to -1 and an empty array.
            return FileUtils.readRange(sosFile, 0, sosFile.length() - 1, chunkMaxSize);
        } finally {
            readLock.unlock();
        }
    }

    public static void writeBytes(File rootDir, SosDataKey sosDataKey, String directory, String serialFile, byte[] data) throws IOException {
        writeLock.lock();
        try {
            File sosFile = buildFile(rootDir, sosDataKey, directory, serialFile);
            FileUtils.writeFileBytes(sosFile, data);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * The serial directory is looked up directly under sos, not under a meta name. The result is
     * true when the directory was absent or was fully removed.
     */
    public static boolean deleteSosEntry(File rootDir, String serialNumber) {
        File sosDir = getSosDir(rootDir);
        File deviceSerialDir = new File(sosDir, serialNumber);
        return (!deviceSerialDir.exists() || FileUtils.deleteRecursively(deviceSerialDir));
    }

    /**
     * Returns null instead of an empty list when there are no subdirectories or the directory
     * cannot be listed, so callers must check for null.
     */
    public static List<String> listDirectoryNames(File rootDir, SosDataKey sosDataKey) {
        File deviceSerialPath = new File(rootDir, buildDirPath(rootDir, sosDataKey, null));
        File[] files = deviceSerialPath.listFiles(new DirectoryFilter());
        if (files == null || files.length == 0) {
            return null;
        } else {
            List<String> directories = new ArrayList<>();
            for (File file : files) {
                directories.add(file.getName());
            }

            return directories;
        }
    }

    public static boolean exists(File rootDir, SosDataKey sosDataKey, String dirName, String fileName) {
        File sosFile = buildFile(rootDir, sosDataKey, dirName, fileName);
        return FileUtils.existsFile(sosFile);
    }

    public static void deleteFile(File rootDir, SosDataKey sosDataKey, String dirName, String fileName) {
        File sosFile = buildFile(rootDir, sosDataKey, dirName, fileName);
        FileUtils.deleteIfExists(sosFile);
    }

    // Deletes the plain files of the directory and returns how many were deleted.
    public static int deleteFilesIn(File rootDir, SosDataKey sosDataKey, String dirName) {
        File dir = new File(rootDir, buildDirPath(rootDir, sosDataKey, dirName));
        return FileUtils.deleteFiles(dir);
    }

    /**
     * The regex must match whole file names located directly in sos. The result is true only when
     * every matched entry was deleted, and a matching subdirectory counts as not deleted.
     */
    public static boolean deleteMatching(File rootDir, String pattern) {
        File sosDir = getSosDir(rootDir);
        File[] files = FileUtils.listFilesMatching(sosDir, pattern);
        int deleted = FileUtils.deleteFileArray(files);
        return files.length == deleted ? true : false;
    }

}
