/*
 * Declares an empty class with no fields or methods.
 */
package com.melteza.android.oceanking.billing;

public class IAPBillingHelper {
}
