/*
 * Exposes KeyModule's class-name string as a Factory. create() always returns one lazily built
 * instance, and get() delegates to provide().
 */
package com.obrevia.app.ui.groups;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GroupCheckinVM_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static GroupCheckinVM_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws a NullPointerException if KeyModule.provide() returns null, rather than passing null
    // on.
    return Preconditions.checkNotNullFromProvides(GroupCheckinVM_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final GroupCheckinVM_HiltModules_KeyModule_ProvideFactory INSTANCE = new GroupCheckinVM_HiltModules_KeyModule_ProvideFactory();
  }
}
