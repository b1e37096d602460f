/*
 * Fans each reported conversion result out to the registered ConvertObserver objects, one after
 * another on the calling thread.
 */
package com.selnotix.kmss.sys.filestore.convert.observer;

import com.selnotix.kmss.sys.filestore.scheduler.third.foxit.dto.FoxitObserverParameter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each conversion result reported by a remote converter to the registered observers.
 */
public class ConvertObservable {

	private final List<ConvertObserver> observers = new CopyOnWriteArrayList<ConvertObserver>();

	public void addObserver(ConvertObserver observer) {
		// Null observers, and observers already registered (by equals), are skipped.
		if (observer != null && !observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void handleConvertCallback(FoxitObserverParameter parameter) {
		// Copy-on-write iteration sees a snapshot, so an observer added meanwhile waits for the
		// next result.
		for (ConvertObserver observer : observers) {
			observer.update(parameter);
		}
	}
}
