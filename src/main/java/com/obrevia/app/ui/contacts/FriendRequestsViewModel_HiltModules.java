/*
 * Registers FriendRequestsViewModel in two Dagger modules: BindsModule places it into a ViewModel
 * map under its class name, and KeyModule contributes that same name to a string set.
 */
package com.obrevia.app.ui.contacts;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class FriendRequestsViewModel_HiltModules {
  private FriendRequestsViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.obrevia.app.ui.contacts.FriendRequestsViewModel")
    public abstract ViewModel binds(FriendRequestsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Kept identical to the @StringKey in BindsModule so both refer to one entry.
      return "com.obrevia.app.ui.contacts.FriendRequestsViewModel";
    }
  }
}
