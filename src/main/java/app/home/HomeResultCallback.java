/*
 * Forwards an activity result to the observer held in a static field of HomeActivity, then clears
 * that field, so results that arrive while no observer is set are dropped.
 */
package app.home;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import br.com.mivivex.connecttef.adapters.presentation.home.HomeActivity;

/**
 * Passes the activity result to the pending observer of HomeActivity, once.
 */
public final class HomeResultCallback implements ActivityResultCallback<ActivityResult> {

    @Override
    public final void onActivityResult(ActivityResult result) {
        final var observer = HomeActivity.observer;

        if (observer != null) {
            observer.onChanged(result);
            HomeActivity.observer = null;
        }
    }
}
