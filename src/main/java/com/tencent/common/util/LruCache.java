package com.tencent.common.util;

/**
 * 内存缓存，由 android.util.LruCache 实现。
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> {
	public LruCache(int maxSize) {
		super(maxSize);
	}
}
