/*
 * A static WeakHashMap keyed by binding holds, per binding, a SparseArray from local field id to
 * its Registration, so an entry lasts only while the binding is reachable elsewhere. update
 * compares the new LiveData with the slot's current one, drops the old observer and registers the
 * new one. Each Registration observes forever and answers later changes by invalidating its
 * binding. All changes go through update, under the class lock.
 */
package com.norvinor.website.databinding;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.databinding.ViewDataBinding;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * What ViewDataBinding.updateLiveDataRegistration does in later data-binding versions (library
 * 1.3.1, on the class path, has no LiveData support): a binding observes the LiveData of one of its
 * local slots and rebinds when the value changes; binding another LiveData to the slot drops the
 * old one.
 */
final class LiveDataRegistry {

    private static final Map<ViewDataBinding, SparseArray<Registration>> REGISTRATIONS = new WeakHashMap<>();

    private LiveDataRegistry() {
    }

    /**
     * Returns true when the slot now observes a different LiveData than before.
     */
    static synchronized boolean update(ViewDataBinding binding, int localFieldId, @Nullable LiveData<?> liveData) {
        SparseArray<Registration> slots = REGISTRATIONS.get(binding);
        if (slots == null) {
            slots = new SparseArray<>();
            REGISTRATIONS.put(binding, slots);
        }
        Registration old = slots.get(localFieldId);
        // The same LiveData instance, compared by identity, is already in the slot: nothing
        // changes and false reports no change.
        if (old != null && old.liveData == liveData) {
            return false;
        }
        if (old != null) {
            old.unregister();
            slots.remove(localFieldId);
        }
        if (liveData == null) {
            // A null LiveData only clears the slot: true if something was removed, false if the
            // slot was already empty.
            return old != null;
        }
        // The slot is filled before register, so the registration is in place when observeForever
        // delivers the current value.
        Registration registration = new Registration(binding, liveData);
        slots.put(localFieldId, registration);
        registration.register();
        return true;
    }

    private static final class Registration implements Observer<Object> {
        private final WeakReference<ViewDataBinding> binding;
        @SuppressWarnings("unchecked")
        private final LiveData<Object> liveData;
        private boolean registering;

        @SuppressWarnings("unchecked")
        Registration(ViewDataBinding binding, LiveData<?> liveData) {
            this.binding = new WeakReference<>(binding);
            this.liveData = (LiveData<Object>) liveData;
        }

        void register() {
            // observeForever hands over the current value at once; the binding is being executed
            // with that value already, so that first call is not a change.
            registering = true;
            try {
                liveData.observeForever(this);
            } finally {
                registering = false;
            }
        }

        void unregister() {
            liveData.removeObserver(this);
        }

        @Override
        public void onChanged(@Nullable Object value) {
            if (registering) {
                return;
            }
            ViewDataBinding target = binding.get();
            // The binding has been collected: the observer removes itself, since observeForever
            // keeps it registered with no lifecycle to end it.
            if (target == null) {
                unregister();
                return;
            }
            // invalidateAll marks every binding expression dirty and schedules a rebind, rather
            // than updating a single field.
            target.invalidateAll();
        }
    }
}
