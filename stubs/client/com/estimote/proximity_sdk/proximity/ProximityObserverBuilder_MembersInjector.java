// Stands in for dagger-compiler's output for ProximityObserverBuilder (generated code the tree lacks),
// in the style of the checked-in generated files.
package com.estimote.proximity_sdk.proximity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProximityObserverBuilder_MembersInjector implements MembersInjector<ProximityObserverBuilder> {
    private final Provider<ProximityObserver> proximityObserverProvider;

    public ProximityObserverBuilder_MembersInjector(Provider<ProximityObserver> proximityObserverProvider) {
        assert proximityObserverProvider != null;
        this.proximityObserverProvider = proximityObserverProvider;
    }

    public static MembersInjector<ProximityObserverBuilder> create(Provider<ProximityObserver> proximityObserverProvider) {
        return new ProximityObserverBuilder_MembersInjector(proximityObserverProvider);
    }

    @Override
    public void injectMembers(ProximityObserverBuilder instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.proximityObserver = this.proximityObserverProvider.get();
    }
}
