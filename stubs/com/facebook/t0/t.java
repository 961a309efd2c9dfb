// Stand-in for React Native's host (ReactNativeHost): m() developer support, f() the main module,
// h() the packages, d() the bundle file, e() the JSI package; i() gives the instance manager,
// created when it is first asked.
package com.facebook.t0;

import android.app.Application;

import com.facebook.react.bridge.JSIModulePackage;

import java.util.List;

public abstract class t {
  private final Application application;
  private q instanceManager;

  protected t(Application application) {
    this.application = application;
  }

  public abstract boolean m();

  protected abstract String f();

  protected abstract List<u> h();

  protected abstract String d();

  protected abstract JSIModulePackage e();

  public synchronized q i() {
    if (instanceManager == null) {
      instanceManager = new q(application, h());
    }
    return instanceManager;
  }
}
