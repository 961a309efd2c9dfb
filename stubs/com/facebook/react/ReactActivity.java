// Stand-in for React Native's ReactActivity: it passes its resume, pause, destroy, results and new
// intents to the host's context. getMainComponentName() names the main component; no JavaScript
// view is rendered.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ReactContext;

public abstract class ReactActivity extends Activity {

  protected String getMainComponentName() {
    return null;
  }

  private ReactContext reactContext() {
    return ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager()
        .getCurrentReactContext();
  }

  @Override
  protected void onResume() {
    super.onResume();
    reactContext().onHostResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    reactContext().onHostPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    reactContext().onHostDestroy();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    reactContext().onActivityResult(this, requestCode, resultCode, data);
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    reactContext().onNewIntent(intent);
  }
}
