// Stand-in for React Native's ReactPackage; it extends the host's package type u, so packages go
// into the host's List<u>.
package com.facebook.react;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.t0.u;

import java.util.List;

public interface ReactPackage extends u {
  List<ViewManager> createViewManagers(ReactApplicationContext reactContext);
}
