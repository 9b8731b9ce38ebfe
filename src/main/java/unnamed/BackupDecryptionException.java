/*
 * Checked security exception for a backup that fails decryption, with a fixed message that the
 * passphrase is wrong or the backup file is damaged.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class BackupDecryptionException extends GeneralSecurityException {
    public BackupDecryptionException() {
        super("口令错误或备份文件已损坏");
    }
}
