/*
 * Wraps KeyModule's class-name string in a Dagger Factory; create() returns a single shared
 * instance, and get() forwards to the static provide().
 */
package com.obrevia.app.ui.contacts;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContactDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ContactDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Rejects a null from the module method by throwing.
    return Preconditions.checkNotNullFromProvides(ContactDetailViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    /**
     * Made once, when create() first loads this holder class.
     */
    private static final ContactDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ContactDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
