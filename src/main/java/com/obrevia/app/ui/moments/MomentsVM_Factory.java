/*
 * Builds MomentsVM for Dagger from a single MomentRepository provider. Each get() asks the
 * provider for a repository and hands it to newInstance(), which calls the constructor directly.
 * create() only wraps the provider in a new factory.
 */
package com.obrevia.app.ui.moments;

import com.obrevia.app.data.repository.MomentRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MomentsVM_Factory implements Factory<MomentsVM> {
  private final Provider<MomentRepository> repoProvider;

  public MomentsVM_Factory(Provider<MomentRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public MomentsVM get() {
    return newInstance(repoProvider.get());
  }

  public static MomentsVM_Factory create(Provider<MomentRepository> repoProvider) {
    return new MomentsVM_Factory(repoProvider);
  }

  public static MomentsVM newInstance(MomentRepository repo) {
    return new MomentsVM(repo);
  }
}
