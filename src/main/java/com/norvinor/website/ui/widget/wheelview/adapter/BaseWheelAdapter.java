package com.norvinor.website.ui.widget.wheelview.adapter;

import android.database.DataSetObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * Abstract Wheel adapter provides common functionality for adapters.
 */
public abstract class BaseWheelAdapter implements WheelViewAdapter {
    
    /** Observers */
    private List<DataSetObserver> observers;

    /**
     * Registers an observer
     * @param observer the observer to register
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // The list is created on the first registration.
        if (observers == null) {
            observers = new LinkedList<DataSetObserver>();
        }
        // Duplicates are kept, so an observer added twice needs two unregister calls.
        observers.add(observer);
    }

    /**
     * Unregisters an observer
     * 
     * @param observer the observer to unregister
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Unregistering before any registration does nothing.
        if (observers != null) {
            observers.remove(observer);
        }
    }
}
