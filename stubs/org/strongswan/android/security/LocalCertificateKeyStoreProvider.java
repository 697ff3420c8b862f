/*
 * The test only needs this name through Security.getProvider.
 */
package org.strongswan.android.security;

/** Stand-in for the VPN client's key store provider: offers no services. */
public class LocalCertificateKeyStoreProvider extends java.security.Provider {
    public LocalCertificateKeyStoreProvider() {
        super("LocalCertificateKeyStoreProvider", 1.0, "Stand-in");
    }
}
