/*
 * Builds TwoFactorManagementVM for Dagger from two providers, an AuthRepository and an AuthApi.
 * create() wraps both without resolving them. get() resolves them in constructor order, repository
 * first, and passes them to newInstance(), which can also be called directly with values already
 * in hand.
 */
package com.obrevia.app.ui.settings;

import com.obrevia.app.data.api.AuthApi;
import com.obrevia.app.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TwoFactorManagementVM_Factory implements Factory<TwoFactorManagementVM> {
  private final Provider<AuthRepository> repoProvider;

  private final Provider<AuthApi> authApiProvider;

  public TwoFactorManagementVM_Factory(Provider<AuthRepository> repoProvider,
      Provider<AuthApi> authApiProvider) {
    this.repoProvider = repoProvider;
    this.authApiProvider = authApiProvider;
  }

  @Override
  public TwoFactorManagementVM get() {
    // Each call resolves both providers again and builds a separate view model. Nothing here
    // caches or reuses earlier instances.
    return newInstance(repoProvider.get(), authApiProvider.get());
  }

  public static TwoFactorManagementVM_Factory create(Provider<AuthRepository> repoProvider,
      Provider<AuthApi> authApiProvider) {
    return new TwoFactorManagementVM_Factory(repoProvider, authApiProvider);
  }

  public static TwoFactorManagementVM newInstance(AuthRepository repo, AuthApi authApi) {
    return new TwoFactorManagementVM(repo, authApi);
  }
}
