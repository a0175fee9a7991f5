package com.obrevia.app.ui.settings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Wraps KeyModule's BanAppealVM key as a Dagger Factory, with a single shared instance because it
 * holds no state. get() delegates to provide(), which adds a non-null check.
 */
public final class BanAppealVM_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static BanAppealVM_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(BanAppealVM_HiltModules.KeyModule.provide());
  }

  /**
   * Nested holder class: INSTANCE is created lazily on the first create() call, and class
   * initialization guarantees this happens once.
   */
  private static final class InstanceHolder {
    private static final BanAppealVM_HiltModules_KeyModule_ProvideFactory INSTANCE = new BanAppealVM_HiltModules_KeyModule_ProvideFactory();
  }
}
