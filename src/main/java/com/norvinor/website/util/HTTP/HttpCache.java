package com.norvinor.website.util.HTTP;

import android.text.TextUtils;

import com.norvinor.website.util.HTTP.Cache.LruCache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * HTTP 缓存
 *
 */
public class HttpCache {

  private final LruCache<String, String> cache;
  private static final ConcurrentHashMap<String, Boolean> cacheableMethods = new ConcurrentHashMap<String, Boolean>(10);
  /**
   * This is static, so every HttpCache constructor overwrites the timeout shared by all instances.
   */
  private static long timeoutMillis = 1 * 60 * 1000;

  static {
    // 默认只有 GET 请求可缓存
    cacheableMethods.put(HttpRequest.HttpMethod.GET.toString(), true);
  }

  public static long getTimeout() {
    return timeoutMillis;
  }

  /**
   * 如果给定 HTTP 方法的请求可以缓存，则返回 true。 <br>
   * 仅 GET 请求是可缓存的。<br>
   * 其他方法默认为不可缓存。<br>
   *
   * @param method HTTP 方法的名称，不区分大小写
   *
   * @return <code>true</code> 如果给定 HTTP 方法的请求是可缓存的，否则 <code>false</code>
   */
  public boolean isCacheable(String method) {
    if (TextUtils.isEmpty(method)) {
      return false;
    }

    // Lookup is case-insensitive because keys are stored in upper case; unknown methods count as
    // not cacheable.
    Boolean isCacheable = HttpCache.cacheableMethods.get(method.toUpperCase());
    return isCacheable != null ? isCacheable : false;
  }

  /**
   * 这个类的默认构造函数
   * 将使用容量 102400 和 1 分钟超时。
   */
  public HttpCache() {
    // A capacity of 102400 counts characters of cached strings, not entries or bytes.
    this(1024 * 100, 60 * 1000);
  }

  /**
   * 接收缓存容量和超时值的构造函数
   * @param capacity 缓存容量，按缓存字符串的总长度计
   * @param timeLiveMillis 缓存超时时间（毫秒）
   */
  private HttpCache(int capacity, long timeLiveMillis) {
    HttpCache.timeoutMillis = timeLiveMillis;

    this.cache = new LruCache<String, String>(capacity){
      @Override
      protected int sizeOf(String key, String value) {
        // Entry size is the string length, making capacity a total character budget.
        return value == null ? 0 : value.length();
      }
    };
  }

  /**
   * 在指定键下存入值
   *
   * @param cacheKey 缓存条目的键。
   * @param cacheResult 条目的数据值。
   * @param timeTolLiveMillis 缓存项有效的时间(在毫秒内)。
   */
  public void put(String cacheKey, String cacheResult, long timeTolLiveMillis) {
    // Null keys or values and non-positive lifetimes are silently ignored.
    if (cacheKey == null || cacheResult == null || timeTolLiveMillis < 1) {
      return;
    }

    // Expiry is stored as an absolute time in milliseconds.
    this.cache.put(cacheKey, cacheResult, System.currentTimeMillis() + timeTolLiveMillis);
  }

  /**
   * Get 从指定的键处获取一个条目
   *
   * @param cacheKey 缓存条目的键。
   *
   * @return 返回所请求条目的值，
   */
  public String get(String cacheKey) {
    return cacheKey != null ? this.cache.get(cacheKey) : null;
  }
}
