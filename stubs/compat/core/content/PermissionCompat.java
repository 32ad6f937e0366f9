/*
 * Stand-in for an outside permission helper (not served by any registry): hands on to
 * androidx ContextCompat.
 */
package compat.core.content;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class PermissionCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
