/*
 * File filter whose accepted names depend on the kind code fixed at construction. Every kind first
 * requires a regular file and then tests the name; prefix and suffix checks are case-sensitive.
 */
package unnamed;

import kotlin.io.FilesKt;
import kotlin.text.StringsKt;
import com.garmevel.UfiAxisCoreApplication;

import java.io.File;
import java.io.FileFilter;

public final class AppFileFilter implements FileFilter {
    public final int kind;

    public AppFileFilter(int kind) {
        this.kind = kind;
    }

    @Override // java.io.FileFilter
    public final boolean accept(File file) {
        int kind = this.kind;
        boolean accepted = true;
        switch (kind) {
            // Kind 0, like any unknown kind, accepts only names such as "appmgr_install_1.apk".
            case 0:
                if (!file.isFile() || !StringsKt.startsWith(file.getName(), "appmgr_install", false) || !StringsKt.endsWith(file.getName(), ".apk", false)) {
                    return false;
                }
                break;
            case 1:
                // Either a ".tmp_" prefix or an ".installing" suffix is enough, so ".tmp_a.apk"
                // and "b.installing" both pass.
                if (!file.isFile() || (!StringsKt.startsWith(file.getName(), ".tmp_", false) && !StringsKt.endsWith(file.getName(), ".installing", false))) {
                    return false;
                }
                break;
            case 2:
                // The extension is compared ignoring case, so "a.TOKEN" passes kind 2 and "c.Toml"
                // passes kind 3.
                if (!file.isFile() || !FilesKt.getExtension(file).equalsIgnoreCase("token")) {
                    return false;
                }
                break;
            case 3:
                if (!file.isFile() || !FilesKt.getExtension(file).equalsIgnoreCase("toml")) {
                    return false;
                }
                break;
            case 4:
                // touches the application class so that it is initialised first
                int appInit = UfiAxisCoreApplication.initMarker;
                // Kind 4 accepts names like "crash_1.txt"; "Crash_1.txt" fails because the prefix
                // check is case-sensitive.
                if (!file.isFile() || !StringsKt.startsWith(file.getName(), "crash_", false) || !StringsKt.endsWith(file.getName(), ".txt", false)) {
                    return false;
                }
                break;
            case 5:
                // Kind 5 accepts any regular file ending in ".apk" or ".part".
                if (!file.isFile() || (!StringsKt.endsWith(file.getName(), ".apk", false) && !StringsKt.endsWith(file.getName(), ".part", false))) {
                    return false;
                }
                break;
            default:
                if (!file.isFile() || !StringsKt.startsWith(file.getName(), "appmgr_install", false) || !StringsKt.endsWith(file.getName(), ".apk", false)) {
                    return false;
                }
                break;
        }
        // accepted is never set to false, so reaching this line means every check for the kind
        // passed.
        return accepted;
    }
}
