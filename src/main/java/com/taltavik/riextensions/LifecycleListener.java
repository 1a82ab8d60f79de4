package com.taltavik.riextensions;

/**
 * Told of the activity's lifecycle by ExtensionManager (its listeners list).
 */
public interface LifecycleListener {
    void onPause(Object activity);

    void onResume(Object activity);

    void onExit(Object activity);

    void onBackKey(Object activity);

    void onActivityResult(int requestCode, int resultCode, Object data);

    void onStart();

    void onStop();
}
