// Stand-in for the Licence Verification Library's ServerManagedPolicy; the refusing checker stand-in
// never asks it.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
