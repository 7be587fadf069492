/* Stand-in for Play Core's install.InstallStateUpdatedListener (in-app update). */
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
