package com.tortetor.zapflexi;

import android.app.Application;
import android.content.Context;

import com.facebook.e_2;
import com.facebook.react.bridge.JSIModulePackage;
import com.facebook.soloader.SoLoader;
import com.facebook.t0.g_2;
import com.facebook.t0.o_2;
import com.facebook.t0.q;
import com.facebook.t0.t;
import com.facebook.t0.u;
import com.swmansion.reanimated.ReanimatedJSIModulePackage;

import java.util.List;

public class MainApplication extends Application implements o_2 {

  /**
   * One value shared by the whole process, not per application object.
   */
  private static e_2 reactNativeHostInstance;

  protected static e_2 getReactNativeHostInstance() {
    return reactNativeHostInstance;
  }

  static {
    // Runs once when the class loads, so getReactNativeHostInstance() returns this value even
    // before onCreate.
    reactNativeHostInstance = e_2.a.a();
  }

  private final t reactNativeHost =
      new t(this) {
        @Override
        public boolean m() {
          return false;
        }

        @Override
        protected String f() {
          return "index";
        }

        @Override
        protected List<u> h() {
          List<u> packages = new g_2(this).c();
          // Appended after the list built by g_2, so AppPackage's modules always come last.
          packages.add(new AppPackage());
          return packages;
        }

        @Override
        protected String d() {
          return com.microsoft.codepush.react.a.i();
        }

        @Override
        protected JSIModulePackage e() {
          return new ReanimatedJSIModulePackage();
        }
      };

  @Override
  public t a() {
    return reactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Sets up native library loading before the host is touched on the next line.
    SoLoader.init(this, false);

    initializeFlipper(this, a().i());
  }

  private static void initializeFlipper(Context context, q reactInstanceManager) {

  }
}
