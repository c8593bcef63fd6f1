package c.b.b;

import com.android.launcher3.LauncherProvider;

/**
 * Stand-in for the settings app's backup provider: SQLite tables of backups and the launcher rows
 * copied into each, keyed by backup. Not in the manifest: tests and the start register it.
 */
public class BackupProvider extends LauncherProvider {
    public BackupProvider() {
        super("backup.db", "CREATE TABLE backups (_id INTEGER PRIMARY KEY, modified INTEGER)",
                "CREATE TABLE favorites (_id INTEGER, " + FAVORITES_COLUMNS + ", backupId INTEGER, PRIMARY KEY (backupId, _id))",
                "CREATE TABLE workspaces (_id INTEGER, modified INTEGER, backupId INTEGER, PRIMARY KEY (backupId, _id))");
    }
}
