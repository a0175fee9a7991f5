/*
 * Produces DraftsViewModel for Dagger from a SettingsApi provider. create() just wraps the
 * provider, get() reads it once for each call, and newInstance() runs the constructor with an API
 * the caller already has.
 */
package com.obrevia.app.ui.settings;

import com.obrevia.app.data.api.SettingsApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DraftsViewModel_Factory implements Factory<DraftsViewModel> {
  private final Provider<SettingsApi> apiProvider;

  public DraftsViewModel_Factory(Provider<SettingsApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public DraftsViewModel get() {
    // Each call resolves the provider again and returns a new DraftsViewModel.
    return newInstance(apiProvider.get());
  }

  public static DraftsViewModel_Factory create(Provider<SettingsApi> apiProvider) {
    return new DraftsViewModel_Factory(apiProvider);
  }

  public static DraftsViewModel newInstance(SettingsApi api) {
    return new DraftsViewModel(api);
  }
}
