package com.fennotro;

/**
 * The screen that a version check reports to (HomeActivity); VersionCheckTask shows its update
 * dialog on it.
 */
public interface UpdateCallback {
}
