/*
 * Runs one database write for the stored SmsBlockedLog on the connection it is given. kind chooses
 * the operation: 0 inserts the log and any other value updates it, both through static helpers on
 * the generated DAO.
 */
package unnamed;

import androidx.sqlite.SQLiteConnection;
import kotlin.jvm.functions.Function1;
import com.garmevel.core.database.SmsBlockedLog;
import com.garmevel.core.database.SmsBlockedLogDao_Impl;

public final class SmsBlockedLogCallable implements Function1 {
    public final SmsBlockedLog log;
    public final int kind;
    public final SmsBlockedLogDao_Impl dao;

    public SmsBlockedLogCallable(SmsBlockedLogDao_Impl smsBlockedLogDao_Impl, SmsBlockedLog smsBlockedLog, int i) {
        this.kind = i;
        this.dao = smsBlockedLogDao_Impl;
        this.log = smsBlockedLog;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        SmsBlockedLog smsBlockedLog = this.log;
        SmsBlockedLogDao_Impl smsBlockedLogDao_Impl = this.dao;
        // The argument is the SQLite connection passed in by the caller, and the helper's result
        // is returned as it is.
        SQLiteConnection _connection = (SQLiteConnection) obj;
        switch (i) {
            case 0:
                return SmsBlockedLogDao_Impl.queryInsert(smsBlockedLogDao_Impl, smsBlockedLog, _connection);
            default:
                return SmsBlockedLogDao_Impl.queryUpdate(smsBlockedLogDao_Impl, smsBlockedLog, _connection);
        }
    }
}
