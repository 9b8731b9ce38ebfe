/*
 * Identifies a partial download file by id, name, directory and prefix, derives its hidden on-disk
 * path and measures its length.
 */
package unnamed;

import java.io.File;

public final class PartFile {

    public final String fileName;

    public final String directory;

    public final String prefix;

    public final long id;

    /**
     * volatile, so a value written on one thread is seen by readers on others; nothing in this
     * class updates it after construction.
     */
    public volatile long cachedLength;

    public PartFile(long id, String fileName, String directory, String prefix, long cachedLength) {
        directory.getClass();
        prefix.getClass();
        this.fileName = fileName;
        this.directory = directory;
        this.prefix = prefix;
        this.id = id;
        this.cachedLength = cachedLength;
    }

    // Hidden file ".<prefix>.<id>.<fileName>.ufipart" inside the directory
    public final File getPartFile() {
        String prefix = this.prefix;
        prefix.getClass();
        StringBuilder head = new StringBuilder(".");
        head.append(prefix);
        head.append('.');
        head.append(this.id);
        head.append('.');
        StringBuilder builder = new StringBuilder();
        builder.append(head);
        String name = this.fileName;
        // For example, prefix "dl", id 7 and fileName "a.mp4" give ".dl.7.a.mp4.ufipart"; a null
        // fileName becomes "null.ufipart".
        builder.append(name + ".ufipart");
        return new File(this.directory, builder.toString());
    }

    public final long getPartFileLength() {
        File file = getPartFile();
        // A missing path, or a path that is a directory, reads as length 0.
        if (file.isFile()) {
            return file.length();
        }
        return 0L;
    }
}
