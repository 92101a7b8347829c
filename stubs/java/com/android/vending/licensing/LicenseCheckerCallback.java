// Stand-in for the store licence client's callback (com.android.vending.licensing), which is not
// served as a package here.
package com.android.vending.licensing;

public interface LicenseCheckerCallback
{
	void allow();

	void dontAllow();

	enum ApplicationErrorCode
	{
		INVALID_PACKAGE_NAME,
		NON_MATCHING_UID,
		NOT_MARKET_MANAGED,
		CHECK_IN_PROGRESS,
		INVALID_PUBLIC_KEY,
		MISSING_PERMISSION
	}

	void applicationError(ApplicationErrorCode errorCode);
}
