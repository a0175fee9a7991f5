/*
 * Creates QRCodeVM for Dagger from a single AuthRepository provider. Each get() draws one
 * repository and passes it to newInstance(), which calls the constructor, while create() only
 * stores the provider for later calls.
 */
package com.obrevia.app.ui.profile;

import com.obrevia.app.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class QRCodeVM_Factory implements Factory<QRCodeVM> {
  private final Provider<AuthRepository> repoProvider;

  public QRCodeVM_Factory(Provider<AuthRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public QRCodeVM get() {
    return newInstance(repoProvider.get());
  }

  public static QRCodeVM_Factory create(Provider<AuthRepository> repoProvider) {
    return new QRCodeVM_Factory(repoProvider);
  }

  public static QRCodeVM newInstance(AuthRepository repo) {
    return new QRCodeVM(repo);
  }
}
