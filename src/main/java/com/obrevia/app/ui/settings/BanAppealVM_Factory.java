/*
 * Supplies BanAppealVM instances to Dagger from a single SettingsApi provider. create() stores the
 * provider without reading it, and get() asks it for a SettingsApi only at the moment a view model
 * is built. newInstance() skips the provider and calls the constructor with an API already in
 * hand.
 */
package com.obrevia.app.ui.settings;

import com.obrevia.app.data.api.SettingsApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BanAppealVM_Factory implements Factory<BanAppealVM> {
  private final Provider<SettingsApi> apiProvider;

  public BanAppealVM_Factory(Provider<SettingsApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public BanAppealVM get() {
    return newInstance(apiProvider.get());
  }

  public static BanAppealVM_Factory create(Provider<SettingsApi> apiProvider) {
    return new BanAppealVM_Factory(apiProvider);
  }

  public static BanAppealVM newInstance(SettingsApi api) {
    return new BanAppealVM(api);
  }
}
