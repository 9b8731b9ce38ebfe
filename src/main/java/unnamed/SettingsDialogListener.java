/*
 * Click handler for SettingsActivity dialogs; the action field picks what a click does and the
 * which argument is ignored. Action 0 opens a second dialog with a text field whose confirmation
 * goes to ResetConfirmListener. Action 1 launches ClearBlacklistJob in the activity's coroutine
 * scope. Action 2 clears the pairing registry, and any other action rolls back the web content.
 * Results are shown through showMessage.
 */
package unnamed;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.garmevel.SettingsActivity;

public final class SettingsDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final SettingsActivity activity;

    public SettingsDialogListener(int action, SettingsActivity settingsActivity) {
        this.action = action;
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int action = this.action;
        SettingsActivity settingsActivity = this.activity;
        switch (action) {
            case 0: {
                int setupState = SettingsActivity.SETUP_STATE;
                EditText editText = new EditText(settingsActivity);
                editText.setHint("\u8f93\u5165 \u6062\u590d\u51fa\u5382 \u56db\u4e2a\u5b57\u786e\u8ba4");
                editText.setPadding(48, 24, 48, 0);
                // The text field and the activity are handed to ResetConfirmListener, which runs
                // on the positive button; the negative button has no listener and only closes the
                // dialog.
                new AlertDialog.Builder(settingsActivity).setTitle("\u6700\u540e\u786e\u8ba4").setView(editText).setNegativeButton("\u53d6\u6d88", null).setPositiveButton("\u6267\u884c", new ResetConfirmListener(editText, settingsActivity)).show();
                return;
            }
            case 1: {
                // The click returns at once, and the job runs in the activity's scope with the
                // default start mode.
                BuildersKt.launch(settingsActivity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> new ClearBlacklistJob(settingsActivity).run(cont));
                return;
            }
            case 2: {
                int setupState = SettingsActivity.SETUP_STATE;
                Object result;
                // The clear is captured as a result value: success gives Unit, and any throwable
                // becomes a Result.Failure whose message is shown.
                try {
                    BlacklistService blacklistService = (BlacklistService) settingsActivity.pairingService.getValue();
                    // Unpaired devices' tokens no longer pass the guard. If clear throws, the
                    // failure message is shown.
                    blacklistService.getRegistry().clear();
                    result = Unit.INSTANCE;
                } catch (Throwable th) {
                    result = ResultKt.createFailure(th);
                }
                if (!(result instanceof Result.Failure)) {
                    Unit unit = (Unit) result;
                    // onPairingsCleared and the success message run only when clear did not throw.
                    settingsActivity.onPairingsCleared();
                    settingsActivity.showMessage("\u5df2\u89e3\u9664\u5168\u90e8\u914d\u5bf9");
                }
                Throwable e = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
                if (e != null) {
                    settingsActivity.showMessage("\u89e3\u9664\u5931\u8d25\uff1a" + e.getMessage());
                    return;
                }
                return;
            }
            default: {
                int setupState = SettingsActivity.SETUP_STATE;
                Object result;
                Boolean bool = Boolean.FALSE;
                try {
                    // rollback's Boolean reports success, and a throw is treated as false.
                    result = settingsActivity.webUpdater.getValue().rollback();
                } catch (Throwable th) {
                    result = ResultKt.createFailure(th);
                }
                boolean booleanValue = (Boolean) (result instanceof Result.Failure ? bool : result);
                // onWebRolledBack runs whether or not the rollback succeeded; only the message
                // shown differs.
                settingsActivity.onWebRolledBack();
                settingsActivity.showMessage(booleanValue ? "\u5df2\u56de\u6eda\u5230\u5185\u7f6e Web" : "\u56de\u6eda\u5931\u8d25\uff0c\u8bf7\u67e5\u770b\u65e5\u5fd7");
                return;
            }
        }
    }
}
