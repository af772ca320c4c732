package com.rendaro.netdoctor.util;

import android.util.LruCache;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Disk caches by directory: each keeps its directory's files, by name, within a size in bytes
 * and deletes the least recently used ones beyond it.
 */
public class LruCacheManager {

	/** The size of a cache opened with a size that is not positive. */
	private static final int DEFAULT_MAX_SIZE = 50 * 1024 * 1024;

	private static LruCacheManager instance;

	private final Map<String, LruCache<String, File>> caches = new HashMap<String, LruCache<String, File>>();

	public static synchronized LruCacheManager getInstance() {
		if (instance == null) {
			instance = new LruCacheManager();
		}
		return instance;
	}

	/**
	 * The cache of dir, opened on the first call: its files enter oldest first, so the oldest go
	 * when they exceed maxSize.
	 */
	public synchronized LruCache<String, File> getCache(String dir, int maxSize) {
		LruCache<String, File> cache = caches.get(dir);
		if (cache == null) {
			cache = new LruCache<String, File>(maxSize > 0 ? maxSize : DEFAULT_MAX_SIZE) {
				@Override
				protected int sizeOf(String key, File file) {
					return (int) Math.min(file.length(), Integer.MAX_VALUE);
				}

				@Override
				protected void entryRemoved(boolean evicted, String key, File oldFile, File newFile) {
					if (evicted) {
						oldFile.delete();
					}
				}
			};
			File[] files = new File(dir).listFiles();
			if (files != null) {
				Arrays.sort(files, new Comparator<File>() {
					@Override
					public int compare(File a, File b) {
						return Long.compare(a.lastModified(), b.lastModified());
					}
				});
				for (File file : files) {
					if (file.isFile()) {
						cache.put(file.getName(), file);
					}
				}
			}
			caches.put(dir, cache);
		}
		return cache;
	}
}
