// Stand-in for Google Play's in-app billing service, which is not rebuilt here. Utils only declares
// a field of this type, so it has no members.
package com.android.vending.billing;

public interface IInAppBillingService {
}
