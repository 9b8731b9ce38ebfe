/*
 * Immutable value of three strings, network type, provider and PPP status, compared and hashed on
 * all three; toString prints them under the GoformNetworkInfo label.
 */
package unnamed;

public final class NetworkInfo {
    public final String networkType;
    public final String networkProvider;
    public final String pppStatus;

    public NetworkInfo(String networkType, String networkProvider, String pppStatus) {
        this.networkType = networkType;
        this.networkProvider = networkProvider;
        this.pppStatus = pppStatus;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NetworkInfo)) {
            return false;
        }
        NetworkInfo other = (NetworkInfo) obj;
        // All three fields must be non-null, because equals calls equals on them directly.
        if (!this.networkType.equals(other.networkType) || !this.networkProvider.equals(other.networkProvider) || !this.pppStatus.equals(other.pppStatus)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the usual 31 multiplier: (type·31 + provider)·31 + status, wrapping on int
        // overflow.
        return this.pppStatus.hashCode() + ((this.networkProvider.hashCode() + (this.networkType.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("GoformNetworkInfo(networkType=");
        sb.append(this.networkType).append(", networkProvider=").append(this.networkProvider).append(", pppStatus=");
        sb.append(this.pppStatus).append(")");
        return sb.toString();
    }
}
