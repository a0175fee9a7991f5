/*
 * Supplies DeviceManagementVM to Dagger from one AuthRepository provider. create() stores the
 * provider without resolving it, and get() resolves it for each new view model. newInstance()
 * builds the view model straight from a repository the caller supplies.
 */
package com.obrevia.app.ui.settings;

import com.obrevia.app.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceManagementVM_Factory implements Factory<DeviceManagementVM> {
  private final Provider<AuthRepository> repoProvider;

  public DeviceManagementVM_Factory(Provider<AuthRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public DeviceManagementVM get() {
    // No caching happens here, so calling get() twice yields two separate view model objects.
    return newInstance(repoProvider.get());
  }

  public static DeviceManagementVM_Factory create(Provider<AuthRepository> repoProvider) {
    return new DeviceManagementVM_Factory(repoProvider);
  }

  public static DeviceManagementVM newInstance(AuthRepository repo) {
    return new DeviceManagementVM(repo);
  }
}
