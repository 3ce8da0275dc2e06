/*
 * Stand-in for FloatingX's activity lifecycle listener, under the shortened name the app calls (ej.b_2): told of each
 * Activity the floating view is shown on when it resumes.
 */
package ej;

import android.app.Activity;

public interface b_2 {
    void onResumes(Activity activity);
}
