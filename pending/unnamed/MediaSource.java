/*
 * Source that adds a credentials collection and a channel descriptor.
 */
package unnamed;

public interface MediaSource extends BaseSource {
    BatchCollection getCredentials();

    AbstractDescriptor getChannel();
}
