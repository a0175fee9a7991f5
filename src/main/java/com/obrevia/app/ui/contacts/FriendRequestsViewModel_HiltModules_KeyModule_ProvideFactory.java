/*
 * Exposes KeyModule's class-name string as a Dagger Factory; create() returns a single shared
 * instance, and get() forwards to the static provide().
 */
package com.obrevia.app.ui.contacts;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FriendRequestsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static FriendRequestsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws if the module method hands back null.
    return Preconditions.checkNotNullFromProvides(FriendRequestsViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    /**
     * Made once, when create() first loads this holder class.
     */
    private static final FriendRequestsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FriendRequestsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
