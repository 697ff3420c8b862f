package org.strongswan.android.logic;

/** Stand-in for the VPN client's service: opens no tunnel. */
public class CharonVpnService extends android.net.VpnService {
}
