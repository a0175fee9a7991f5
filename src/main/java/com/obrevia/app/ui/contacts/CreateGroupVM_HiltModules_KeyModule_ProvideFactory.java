/*
 * Offers KeyModule's class-name string as a Dagger Factory; create() returns one shared instance,
 * and get() delegates to the static provide().
 */
package com.obrevia.app.ui.contacts;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CreateGroupVM_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static CreateGroupVM_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws when the module method returns null.
    return Preconditions.checkNotNullFromProvides(CreateGroupVM_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    /**
     * Created on the first create() call that loads this holder.
     */
    private static final CreateGroupVM_HiltModules_KeyModule_ProvideFactory INSTANCE = new CreateGroupVM_HiltModules_KeyModule_ProvideFactory();
  }
}
