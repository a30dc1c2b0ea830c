/*
 * Accepts only directories, so a listing returns subdirectories.
 */
package app.cache.store;

import java.io.File;
import java.io.FileFilter;

final class DirectoryFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        return file.isDirectory();
    }
}
