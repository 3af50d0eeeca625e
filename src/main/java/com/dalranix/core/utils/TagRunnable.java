package com.dalranix.core.utils;

/**
 * A Runnable that carries a tag for its run().
 */
public abstract class TagRunnable<T> implements Runnable {
	/**
	 * Null until setTag is called.
	 */
	private T tag;

	public void setTag(T tag) {
		this.tag = tag;
	}

	public T getTag() {
		return tag;
	}
}
