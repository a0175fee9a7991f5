/*
 * Assembles CallViewModel for Dagger from four dependencies: a call repository, the WebRTC and
 * WebSocket services, and PreferencesManager. The constructor only stores providers; get()
 * resolves each one and forwards the results to newInstance, the single caller of the ViewModel
 * constructor. Adding a dependency means changing the fields, the constructor, create and
 * newInstance together.
 */
package com.obrevia.app.ui.calls;

import com.obrevia.app.data.local.PreferencesManager;
import com.obrevia.app.data.repository.CallRepository;
import com.obrevia.app.service.WebRTCService;
import com.obrevia.app.service.WebSocketService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CallViewModel_Factory implements Factory<CallViewModel> {
  private final Provider<CallRepository> repoProvider;

  private final Provider<WebRTCService> rtcProvider;

  private final Provider<WebSocketService> wsServiceProvider;

  private final Provider<PreferencesManager> prefsProvider;

  public CallViewModel_Factory(Provider<CallRepository> repoProvider,
      Provider<WebRTCService> rtcProvider, Provider<WebSocketService> wsServiceProvider,
      Provider<PreferencesManager> prefsProvider) {
    this.repoProvider = repoProvider;
    this.rtcProvider = rtcProvider;
    this.wsServiceProvider = wsServiceProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public CallViewModel get() {
    // Providers are read left to right in argument order on every call, repository first and
    // preferences last. If any provider throws, no ViewModel is built.
    return newInstance(repoProvider.get(), rtcProvider.get(), wsServiceProvider.get(), prefsProvider.get());
  }

  public static CallViewModel_Factory create(Provider<CallRepository> repoProvider,
      Provider<WebRTCService> rtcProvider, Provider<WebSocketService> wsServiceProvider,
      Provider<PreferencesManager> prefsProvider) {
    return new CallViewModel_Factory(repoProvider, rtcProvider, wsServiceProvider, prefsProvider);
  }

  public static CallViewModel newInstance(CallRepository repo, WebRTCService rtc,
      WebSocketService wsService, PreferencesManager prefs) {
    return new CallViewModel(repo, rtc, wsService, prefs);
  }
}
