// Stand-in for CodePush: getJSBundleFile() gives the path of the JavaScript bundle, here the one in
// the assets.
package com.microsoft.codepush.react;

public class CodePush {
  public static String getJSBundleFile() {
    // Fixed in this stub; CodePush gives an installed update's bundle path instead.
    return "assets://index.android.bundle";
  }
}
