/*
 * Registers ContactDetailViewModel with Hilt through two Dagger modules: BindsModule places it
 * into a ViewModel map keyed by its class name, and KeyModule contributes the same name to a
 * string set.
 */
package com.obrevia.app.ui.contacts;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ContactDetailViewModel_HiltModules {
  private ContactDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.obrevia.app.ui.contacts.ContactDetailViewModel")
    public abstract ViewModel binds(ContactDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Must stay identical to the @StringKey in BindsModule, or the set and map stop naming one
      // entry.
      return "com.obrevia.app.ui.contacts.ContactDetailViewModel";
    }
  }
}
