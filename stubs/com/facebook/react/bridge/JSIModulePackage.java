// Stand-in for React Native's JSIModulePackage: a package of JavaScript-interface modules.
package com.facebook.react.bridge;

/**
 * Declares no getJSIModules, unlike React Native's interface.
 */
public interface JSIModulePackage {}
