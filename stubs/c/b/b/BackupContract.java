package c.b.b;

import android.net.Uri;

/**
 * Stand-in for the settings app's backup contract: the tables of its backup provider.
 */
public final class BackupContract {
    public static final String AUTHORITY = "com.doro.app.dorosettingslib.backup.provider";

    public static final class Backups {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/backups");
    }

    public static final class Favorites {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites");
    }

    public static final class Workspaces {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/workspaces");
    }
}
