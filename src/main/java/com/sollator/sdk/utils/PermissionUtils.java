/*
 * Finds which of the asked permissions are missing and, if any are, attaches a headless
 * RequestFragment that asks for them. The fragment removes itself once the answer comes in, then
 * reports through the callback. A caller may get onPermissionGranted and onPermissionDenied for
 * the same request, in that order.
 */
package com.sollator.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checks runtime permissions and asks for the missing ones. The pages don't forward onRequestPermissionsResult, so
 * the request runs in a small fragment of its own that receives the answer.
 */
public class PermissionUtils {

    public interface PermissionRequestCallBack {
        /** All permissions were held before asking. */
        void onHasPermission();

        /** The user answered; allGranted is true when every asked permission is now held. */
        void onPermissionGranted(List<String> granted, boolean allGranted);

        /** Some permissions were refused; neverAskAgain when the system will no longer ask. */
        void onPermissionDenied(List<String> denied, boolean neverAskAgain);
    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The context must be a FragmentActivity, because the request fragment is attached through its
     * fragment manager. When nothing is missing, only onHasPermission runs.
     */
    public static void checkAndRequestMorePermissions(Context context, String[] permissions, PermissionRequestCallBack callBack) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (!checkPermission(context, p)) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            callBack.onHasPermission();
            return;
        }
        // The fields are set before commitNow, because commitNow runs the fragment's onCreate at
        // once and that starts the system request before this method returns.
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = missing.toArray(new String[0]);
        fragment.callBack = callBack;
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(fragment, "permission_request").commitNow();
    }

    public static class RequestFragment extends Fragment {
        String[] permissions;
        PermissionRequestCallBack callBack;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment the system recreates after the process was killed is built without these
            // fields, so it detaches itself instead of asking again.
            if (permissions == null) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // The request code is not checked when the answer comes in, because this fragment
            // makes only one request.
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean neverAsk = false;
            for (int i = 0; i < names.length; i++) {
                if (results[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(names[i]);
                } else {
                    denied.add(names[i]);
                    // Once refused, a false rationale means the user chose not to be asked again,
                    // so one such permission is enough to set the flag.
                    neverAsk |= !shouldShowRequestPermissionRationale(names[i]);
                }
            }
            // The fragment is detached before the callbacks run, so a callback that asks again
            // starts with a fresh fragment.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (!granted.isEmpty()) {
                // allGranted is true only when nothing was refused and every permission that was
                // asked is among the granted ones.
                callBack.onPermissionGranted(granted, denied.isEmpty() && granted.containsAll(Arrays.asList(permissions)));
            }
            if (!denied.isEmpty()) {
                callBack.onPermissionDenied(denied, neverAsk);
            }
        }
    }
}
