/*
 * Exposes TwoFactorViewModel_HiltModules.KeyModule.provide as a Factory of String. Because the
 * factory holds no state, one shared instance serves all callers.
 */
package com.obrevia.app.ui.auth;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TwoFactorViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static TwoFactorViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides rejects a null result from the Provides method, so a null key never
    // reaches the set.
    return Preconditions.checkNotNullFromProvides(TwoFactorViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The JVM initializes this holder once, on the first create() call, so every caller gets the
   * same object without locking.
   */
  private static final class InstanceHolder {
    private static final TwoFactorViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TwoFactorViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
