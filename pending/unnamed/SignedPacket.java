/*
 * Tracks one signed message exchange. The response path can keep a copy of the raw bytes, checks
 * the message MAC, and then marks the packet finished. complete, abort and fail set flags and then
 * wake every thread waiting on this object's monitor. An async response with status 259 wakes
 * waiters without setting finished, so waking alone does not mean completion. Packets chain
 * through next, and visit forwards the visitor down that chain.
 */
package unnamed;

import java.security.MessageDigest;

public abstract class SignedPacket extends PacketBase implements PacketLink {
    public boolean finished;
    public boolean aborted;
    public Long sequenceNumber;
    public boolean verificationFailed;
    public Exception error;
    public boolean signaturePending;

    @Override
    public final void clearFinished() {
        this.finished = false;
    }

    @Override
    public final void setSequenceNumber(Long value) {
        this.sequenceNumber = value;
    }

    @Override
    public final Long getSequenceNumber() {
        return this.sequenceNumber;
    }

    public SignedPacket(SmbHeader smbHeader) {
        this.signature = new byte[16];
        this.signer = null;
        this.header = smbHeader;
    }

    @Override
    public final void complete() {
        // With async set and status 259, waiters are only notified and finished stays false.
        if (this.async && this.status == 259) {
            synchronized (this) {
                notifyAll();
            }
            return;
        }
        // The flag is set before notifyAll, so a thread woken on this monitor sees it.
        this.finished = true;
        synchronized (this) {
            notifyAll();
        }
    }

    @Override
    public final void abort() {
        this.aborted = true;
        synchronized (this) {
            notifyAll();
        }
    }

    @Override
    public final boolean isAborted() {
        return this.aborted;
    }

    @Override
    public final boolean isFinished() {
        return this.finished;
    }

    @Override
    public final int getSize() {
        return this.size;
    }

    @Override
    public void visit(PacketVisitor packetVisitor) {
        PacketLink packetLink = (PacketLink) this.next;
        if (packetLink != null) {
            packetLink.visit(packetVisitor);
        }
    }

    @Override
    public final void handleData(byte[] buffer, int offset, int length) throws VerificationException {
        // The copy is taken before verifySignature, which zeroes the signature bytes inside
        // buffer, so the stored response keeps the bytes as received.
        if (this.recordResponse) {
            byte[] copy = new byte[length];
            System.arraycopy(buffer, offset, copy, 0, length);
            this.response = copy;
        }
        // On a failed check the exception propagates before complete runs, so finished is not set
        // and no waiter is notified here.
        if (!verifySignature(buffer, offset, length)) {
            throw new VerificationException("Signature verification failed for " + getClass().getName());
        }
        this.signaturePending = false;
        complete();
    }

    @Override
    public final Exception getError() {
        return this.error;
    }

    @Override
    public final void fail(Exception exc) {
        // A failure counts as both aborted and finished, and the cause is kept for getError.
        this.aborted = true;
        this.error = exc;
        this.finished = true;
        synchronized (this) {
            notifyAll();
        }
    }

    public final boolean verifySignature(byte[] buffer, int offset, int length) {
        MacSigner macSigner = this.signer;
        // The check is skipped and reports success when there is no signer, when the packet is
        // async, or when the header does not require signing and status is nonzero; a status of 0
        // is checked even without signingRequired.
        if ((macSigner == null || this.async) || !(this.header.signingRequired || this.status == 0)) {
            return true;
        }
        boolean verified = false;
        // Locking the signer keeps reset, update and doFinal on its shared Mac from interleaving
        // across packets.
        synchronized (macSigner) {
            macSigner.mac.reset();
            // The flags word is read at offset + 16; bit value 8 marks a signed message, and
            // without it verification fails and is logged.
            if ((TypeUtils2.readFlags(offset + 16, buffer) & 8) != 0) {
                byte[] expected = new byte[16];
                // The 16-byte signature sits at offset + 48 and is saved before it is overwritten.
                System.arraycopy(buffer, offset + 48, expected, 0, 16);
                // The signature field is zeroed before the MAC is computed over the message
                for (int i = 0; i < 16; i++) {
                    buffer[(offset + 48) + i] = 0;
                }
                // The MAC covers exactly length bytes from offset, including the zeroed signature
                // field.
                macSigner.mac.update(buffer, offset, length);
                byte[] digest = macSigner.mac.doFinal();
                byte[] actual = new byte[16];
                System.arraycopy(digest, 0, actual, 0, 16);
                // Only the first 16 bytes of the digest are compared with the received signature.
                verified = MessageDigest.isEqual(expected, actual);
            } else {
                MacSigner.LOGGER.error("The server did not sign a message we expected to be signed");
            }
        }
        boolean failed = !verified;
        // verificationFailed is written only on paths that reach the MAC check.
        this.verificationFailed = failed;
        return !failed;
    }

    @Override
    public final void reset() {
        super.reset();
        this.finished = false;
    }

    @Override
    public final int getStatus() {
        return this.status;
    }

    @Override
    public final PacketLink getNext() {
        return (PacketLink) this.next;
    }

    @Override
    public final boolean isVerificationFailed() {
        return this.verificationFailed;
    }
}
