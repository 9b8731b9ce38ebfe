package unnamed;

import android.content.DialogInterface;

/** The error dialog's confirm button: closes the dialog. */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
