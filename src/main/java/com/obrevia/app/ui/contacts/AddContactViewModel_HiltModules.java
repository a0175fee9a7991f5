/*
 * Registers AddContactViewModel in two Dagger modules: BindsModule adds it to a ViewModel map
 * under its class name, and KeyModule adds that same name to a set of strings.
 */
package com.obrevia.app.ui.contacts;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class AddContactViewModel_HiltModules {
  private AddContactViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.obrevia.app.ui.contacts.AddContactViewModel")
    public abstract ViewModel binds(AddContactViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Kept equal to the @StringKey above so the set and the map name the same entry.
      return "com.obrevia.app.ui.contacts.AddContactViewModel";
    }
  }
}
