/*
 * Opens a permission page for a list of permissions and reports the outcome through an
 * OnPermissionPageCallback. The static c builds a headless, retained fragment that carries the
 * list in its arguments and adds it to the activity. The first onResume starts the page with
 * request code 1025. onActivityResult then hands the list and this Runnable to c0_2.t, and run
 * delivers onGranted or onDenied before removing the fragment. The fields a, b and c carry state
 * between these callbacks.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : Fragment that starts the permission page and reports whether the permissions were granted
 */
public final class z_2 extends Fragment implements Runnable {

    /**
     * Arguments key under which the permission list is stored, and read back in onResume,
     * onActivityResult and run.
     */
    public static final String d = "request_permissions";

    /**
     * run clears this before it reports, so a callback hears at most one result.
     */
    @Nullable
    public OnPermissionPageCallback a;

    /** Whether to launch the permission page */
    public boolean b;
    /** Whether the permission page has already been started, prevents repeated starts */
    public boolean c;

    /** Starts the permission page for the given permissions */
    public static void c(@NonNull Activity activity, @NonNull List<String> permissions, @Nullable OnPermissionPageCallback callback) {
        z_2 fragment = new z_2();
        Bundle bundle = new Bundle();
        // Bundle stores only an ArrayList, so any other List is copied first; an ArrayList is
        // stored as it is.
        if (permissions instanceof ArrayList) {
            bundle.putStringArrayList(d, (ArrayList) permissions);

        } else {
            bundle.putStringArrayList(d, new ArrayList<>(permissions));
        }
        fragment.setArguments(bundle);
        // Retaining the instance keeps a, b and c across configuration changes, so c still blocks
        // a second start of the page after a rotation.
        fragment.setRetainInstance(true);
        // Marked to launch the permission request
        fragment.e(true);
        // Set authorization callback
        fragment.d(callback);
        fragment.a(activity);
    }

    /**
     * Adds this fragment to the activity
     */
    public void a(@NonNull Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        if (manager == null) {
            return;
        }
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state, instead of throwing.
        manager.beginTransaction().add(this, this.toString()).commitAllowingStateLoss();
    }

    /**
     * Removes this fragment from the activity
     */
    public void b(@NonNull Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        if (manager == null) {
            return;
        }
        manager.beginTransaction().remove(this).commitAllowingStateLoss();
    }

    /**
     * Set up authorized callbacks
     */
    public void d(@Nullable OnPermissionPageCallback callback) {
        this.a = callback;
    }

    /**
     * Set up the launch permission request
     */
    public void e(boolean request) {
        this.b = request;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results for any other request code are ignored.
        if (requestCode == 1025) {
            Activity activity = getActivity();
            Bundle bundle = getArguments();
            if (activity != null && bundle != null) {
                ArrayList<String> permissions = bundle.getStringArrayList(d);
                if (permissions != null && !permissions.isEmpty()) {
                    c0_2.t(permissions, this);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment without the launch flag has nothing to do, so it removes itself at once.
        if (!b) {
            b(getActivity());
            return;
        }
        // c is set before starting, so later resumes, including the one after returning from the
        // page, do not launch it again.
        if (!c) {
            c = true;
            Bundle bundle = getArguments();
            Activity activity = getActivity();
            if (bundle != null && activity != null) {

                ArrayList<String> permissions = bundle.getStringArrayList(d);
                StartActivityManager.j(this, c0_2.n(getActivity(), permissions), 1025);
            }
        }
    }

    @Override
    public void run() {
        if (!isAdded()) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Reading and clearing the callback first means a second run call finds null and only
        // removes the fragment.
        OnPermissionPageCallback callback = a;
        a = null;
        if (callback == null) {
            b(activity);
            return;
        }
        List<String> permissions = getArguments().getStringArrayList(d);
        if (permissions == null || permissions.isEmpty()) {
            return;
        }
        // The result counts as granted only when i.d returns as many entries as were requested;
        // for example, 3 requested and 2 returned reports onDenied.
        if (i.d(activity, permissions).size() == permissions.size()) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
        b(activity);
    }
}
