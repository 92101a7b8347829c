// Stand-in for the store licence client's checker. There is no licence server here, so every
// check is refused: checkAccess always answers dontAllow().
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker
{
	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey)
	{
	}

	public void checkAccess(LicenseCheckerCallback callback)
	{
		// The refusal comes before checkAccess returns, while the library's checker usually
		// answers later, from the licensing service.
		callback.dontAllow();
	}

	public void onDestroy()
	{
	}
}
