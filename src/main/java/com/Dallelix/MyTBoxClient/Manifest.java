/*
 * Declares a custom permission name string for the Baidu push info provider.
 */
package com.Dallelix.MyTBoxClient;

public final class Manifest {
	
public static final class permission {
public static final String MyTBoxClient="baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.Jerry.MyTBoxClient";
}
}
