package org.strongswan.android.logic;

/** Stand-in for the VPN client's application class. */
public class StrongSwanApplication extends android.app.Application {
}
