/*
 * Application subclass whose onCreate adds nothing to the platform's own startup.
 */
package com.fenretec.feature.common;

import android.app.Application;

public final class ApplicationSingleton extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
  }
}
