// Stand-in for the store licence client's obfuscator of cached responses. The policy stand-in
// caches nothing, so nothing is obfuscated.
package com.android.vending.licensing;

public class AESObfuscator
{
	public AESObfuscator(byte[] salt, String applicationId, String deviceId)
	{
	}
}
