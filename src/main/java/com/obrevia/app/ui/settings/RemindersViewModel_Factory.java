/*
 * Supplies RemindersViewModel to Dagger from a single SettingsApi provider. create() keeps the
 * provider unread, and get() resolves it for every construction. newInstance() accepts an already
 * resolved API and calls the constructor directly.
 */
package com.obrevia.app.ui.settings;

import com.obrevia.app.data.api.SettingsApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RemindersViewModel_Factory implements Factory<RemindersViewModel> {
  private final Provider<SettingsApi> apiProvider;

  public RemindersViewModel_Factory(Provider<SettingsApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public RemindersViewModel get() {
    // Every call builds a new RemindersViewModel with whatever SettingsApi the provider returns at
    // that moment.
    return newInstance(apiProvider.get());
  }

  public static RemindersViewModel_Factory create(Provider<SettingsApi> apiProvider) {
    return new RemindersViewModel_Factory(apiProvider);
  }

  public static RemindersViewModel newInstance(SettingsApi api) {
    return new RemindersViewModel(api);
  }
}
