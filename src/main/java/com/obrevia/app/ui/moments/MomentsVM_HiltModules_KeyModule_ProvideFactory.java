/*
 * Exposes MomentsVM_HiltModules.KeyModule.provide() as a stateless Dagger Factory<String>.
 * create() returns the one shared instance from InstanceHolder, and both get() and the static
 * provide() return the null-checked class-name key.
 */
package com.obrevia.app.ui.moments;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MomentsVM_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static MomentsVM_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(MomentsVM_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final MomentsVM_HiltModules_KeyModule_ProvideFactory INSTANCE = new MomentsVM_HiltModules_KeyModule_ProvideFactory();
  }
}
