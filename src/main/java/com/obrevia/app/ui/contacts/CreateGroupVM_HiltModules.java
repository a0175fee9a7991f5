/*
 * Registers CreateGroupVM with Hilt via two Dagger modules: BindsModule adds it to a ViewModel map
 * keyed by its class name, and KeyModule adds that name to a string set.
 */
package com.obrevia.app.ui.contacts;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class CreateGroupVM_HiltModules {
  private CreateGroupVM_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.obrevia.app.ui.contacts.CreateGroupVM")
    public abstract ViewModel binds(CreateGroupVM vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Must match the @StringKey in BindsModule so the set and map agree.
      return "com.obrevia.app.ui.contacts.CreateGroupVM";
    }
  }
}
