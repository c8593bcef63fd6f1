package c.b.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for the settings app's backup library: turns its backup and restore broadcasts into
 * doBackup and doRestore, and hands the callback's code (3 done, 4 failed) back as the
 * broadcast's result code.
 */
public abstract class BackupReceiver extends BroadcastReceiver {
    public static final String ACTION_BACKUP = "com.doro.app.dorosettingslib.backup.BACKUP";
    public static final String ACTION_RESTORE = "com.doro.app.dorosettingslib.backup.RESTORE";
    public static final String EXTRA_TIMESTAMP = "com.doro.app.dorosettingslib.backup.TIMESTAMP";

    @Override
    public void onReceive(Context context, Intent intent) {
        long time = intent.getLongExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());
        Function1<Integer, Unit> callback = code -> {
            setResultCode(code);
            return Unit.INSTANCE;
        };
        if (ACTION_BACKUP.equals(intent.getAction())) {
            doBackup(context, time, callback);
        } else if (ACTION_RESTORE.equals(intent.getAction())) {
            doRestore(context, time, callback);
        }
    }

    public abstract void doBackup(Context context, long modified, Function1<? super Integer, Unit> callback);

    public abstract void doRestore(Context context, long lastBackup, Function1<? super Integer, Unit> callback);
}
