/*
 * Represents a successful download response carrying a gid, with equality, hash and text form
 * based only on that gid.
 */
package unnamed;

public final class OkResult extends DownloadResponse {
    public final String gid;

    public OkResult(String gid) {
        super();
        this.gid = gid;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // A null gid makes this and hashCode throw NullPointerException.
        return (obj instanceof OkResult) && gid.equals(((OkResult) obj).gid);
    }

    @Override
    public final int hashCode() {
        return gid.hashCode();
    }

    @Override
    public final String toString() {
        return "Ok(gid=" + this.gid + ")";
    }
}
