/*
 * Lists the four storage modes a caller can pick from.
 */
package unnamed;

public enum StorageMode {
    POJO,
    MANAGED,
    UNMANAGED,
    AUTO
}
