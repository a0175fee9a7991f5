/*
 * Creates CallHistoryVM instances for Dagger. On each get() it pulls a CallRepository from the
 * stored provider and passes it to the constructor via newInstance.
 */
package com.obrevia.app.ui.calls;

import com.obrevia.app.data.repository.CallRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CallHistoryVM_Factory implements Factory<CallHistoryVM> {
  private final Provider<CallRepository> repoProvider;

  public CallHistoryVM_Factory(Provider<CallRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public CallHistoryVM get() {
    // Builds a new CallHistoryVM on every call and keeps no reference to it.
    return newInstance(repoProvider.get());
  }

  public static CallHistoryVM_Factory create(Provider<CallRepository> repoProvider) {
    return new CallHistoryVM_Factory(repoProvider);
  }

  public static CallHistoryVM newInstance(CallRepository repo) {
    return new CallHistoryVM(repo);
  }
}
