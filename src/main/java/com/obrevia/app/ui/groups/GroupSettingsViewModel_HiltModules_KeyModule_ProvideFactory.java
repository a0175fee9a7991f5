/*
 * Provides KeyModule's class-name string through the Factory interface. create() returns one
 * instance built on first access, and get() delegates to provide().
 */
package com.obrevia.app.ui.groups;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GroupSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static GroupSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides turns a null from KeyModule.provide() into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(GroupSettingsViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final GroupSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GroupSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
