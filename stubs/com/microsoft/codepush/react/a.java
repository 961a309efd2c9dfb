// Stand-in for CodePush: i() gives the path of the JavaScript bundle, here the one in the assets.
package com.microsoft.codepush.react;

public class a {
  public static String i() {
    return "assets://index.android.bundle";
  }
}
