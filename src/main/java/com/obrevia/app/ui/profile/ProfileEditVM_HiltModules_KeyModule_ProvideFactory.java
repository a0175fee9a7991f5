/*
 * Serves the ProfileEditVM key string as a Dagger Factory<String>. The factory holds no fields, so
 * create() hands out one shared instance from InstanceHolder. get() goes through the static
 * provide(), which null-checks KeyModule's result.
 */
package com.obrevia.app.ui.profile;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProfileEditVM_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ProfileEditVM_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(ProfileEditVM_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final ProfileEditVM_HiltModules_KeyModule_ProvideFactory INSTANCE = new ProfileEditVM_HiltModules_KeyModule_ProvideFactory();
  }
}
