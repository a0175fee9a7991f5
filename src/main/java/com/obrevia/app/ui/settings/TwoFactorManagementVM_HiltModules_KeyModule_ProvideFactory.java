/*
 * Exposes the TwoFactorManagementVM key from KeyModule as a stateless Dagger Factory. One instance
 * is shared via a holder class, and get() goes through provide(), which rejects null.
 */
package com.obrevia.app.ui.settings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TwoFactorManagementVM_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static TwoFactorManagementVM_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(TwoFactorManagementVM_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    /**
     * The holder class is initialized on the first create() call, so this single instance is built
     * once and then reused.
     */
    private static final TwoFactorManagementVM_HiltModules_KeyModule_ProvideFactory INSTANCE = new TwoFactorManagementVM_HiltModules_KeyModule_ProvideFactory();
  }
}
