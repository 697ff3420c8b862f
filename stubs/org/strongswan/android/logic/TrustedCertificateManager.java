/*
 * load does nothing here, unlike strongSwan, which loads certificates.
 */
package org.strongswan.android.logic;

/** Stand-in for the VPN client's trusted certificates: holds none. */
public class TrustedCertificateManager {
    public static TrustedCertificateManager getInstance() {
        return new TrustedCertificateManager();
    }

    public void load() {
    }
}
