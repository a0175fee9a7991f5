/*
 * Registers ContactListViewModel in two Dagger modules: BindsModule puts it into a ViewModel map
 * under its class name, and KeyModule adds that same name to a string set.
 */
package com.obrevia.app.ui.contacts;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ContactListViewModel_HiltModules {
  private ContactListViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.obrevia.app.ui.contacts.ContactListViewModel")
    public abstract ViewModel binds(ContactListViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Kept equal to the @StringKey in BindsModule so both name the same entry.
      return "com.obrevia.app.ui.contacts.ContactListViewModel";
    }
  }
}
