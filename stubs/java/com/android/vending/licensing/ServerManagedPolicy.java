// Stand-in for the store licence client's policy. The checker stand-in refuses every check, so
// there is no server response for it to keep.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy
{
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator)
	{
	}
}
