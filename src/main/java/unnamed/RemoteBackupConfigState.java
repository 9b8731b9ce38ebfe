/*
 * Value pair of a source id and whether a passphrase is set, compared, hashed and printed by both
 * fields.
 */
package unnamed;

public final class RemoteBackupConfigState {
    public final String sourceId;
    public final boolean passphraseSet;

    /**
     * sourceId must be non-null for equals and hashCode, which call its methods.
     */
    public RemoteBackupConfigState(String sourceId, boolean passphraseSet) {
        this.sourceId = sourceId;
        this.passphraseSet = passphraseSet;
    }

    @Override
    public final boolean equals(Object object) {
        if (this != object) {
            if (!(object instanceof RemoteBackupConfigState)) {
                return false;
            }
            RemoteBackupConfigState remoteBackupConfigState = (RemoteBackupConfigState)object;
            if (!this.sourceId.equals(remoteBackupConfigState.sourceId)) {
                return false;
            }
            if (this.passphraseSet != remoteBackupConfigState.passphraseSet) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // For a sourceId hash h and passphraseSet true the result is h*31 + 1231, since
        // Boolean.hashCode(true) is 1231.
        return Boolean.hashCode(this.passphraseSet) + this.sourceId.hashCode() * 31;
    }

    @Override
    public final String toString() {
        return "RemoteBackupConfigState(sourceId=" + this.sourceId + ", passphraseSet=" + this.passphraseSet + ")";
    }
}
