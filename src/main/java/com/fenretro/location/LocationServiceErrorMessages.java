/*
 * Maps a numeric location service error code to a localized, user-facing message taken from the
 * app's string resources. The single static method resolves the strings against the caller's
 * Context, so no state is kept between calls and nothing has to be set up first.
 */
package com.fenretro.location;

import android.content.Context;
import android.content.res.Resources;

import com.fenretro.R;

public class LocationServiceErrorMessages {

    /**
     * The private constructor stops instances from being created, so getErrorString is only
     * reachable statically.
     */
    private LocationServiceErrorMessages() {
    }

    /**
     * Returns the error string for a location service error code.
     */
    public static String getErrorString(Context context, int errorCode) {
        // The Resources come from the given context, so each message follows that context's
        // current locale.
        Resources mResources = context.getResources();
        // Define a string to contain the error message
        String errorString;
        // Decide which error message to display, based on the error code.
        switch (errorCode) {
            // Codes 1 through 11 each select their own resource; no case falls through, because
            // every branch ends in break.
            case 1:
                errorString = mResources.getString(R.string.connection_error_missing);
                break;
            case 2:
                errorString = mResources.getString(R.string.connection_error_outdated);
                break;
            case 3:
                errorString = mResources.getString(R.string.connection_error_disabled);
                break;
            case 4:
                errorString = mResources.getString(R.string.connection_error_sign_in_required);
                break;
            case 5:
                errorString = mResources.getString(R.string.connection_error_invalid_account);
                break;
            case 6:
                errorString = mResources.getString(R.string.connection_error_needs_resolution);
                break;
            case 7:
                errorString = mResources.getString(R.string.connection_error_network);
                break;
            case 8:
                errorString = mResources.getString(R.string.connection_error_internal);
                break;
            case 9:
                errorString = mResources.getString(R.string.connection_error_invalid);
                break;
            case 10:
                errorString = mResources.getString(R.string.connection_error_misconfigured);
                break;
            case 11:
                errorString = mResources.getString(R.string.connection_error_license_check_failed);
                break;
            // Any code outside 1 to 11, such as 0, a negative value or 12, gets the generic
            // unknown-error message, so the method never returns null for a known resource.
            default:
                errorString = mResources.getString(R.string.connection_error_unknown);
                break;
        }

        // Return the error message
        return errorString;
    }
}
