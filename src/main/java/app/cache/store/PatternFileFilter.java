/*
 * Accepts files whose whole name matches the stored regex, which FileUtils uses for pattern-based
 * listing.
 */
package app.cache.store;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

final class PatternFileFilter implements FileFilter {
    final Pattern pattern;

    PatternFileFilter(Pattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public boolean accept(File file) {
        return this.pattern.matcher(file.getName()).matches();
    }
}
