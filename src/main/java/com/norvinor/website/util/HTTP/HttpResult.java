/*
 * Holds the typed payload of an HTTP request, fixed by the constructor. The constructor also reads
 * the Apache response's locale, status line and entity headers, checking each part for null first;
 * the IS_DEBUG flag is not consulted.
 */
package com.norvinor.website.util.HTTP;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;

import java.util.Locale;

/**
 * HTTP 请求的结果。
 */
public class HttpResult<T> {

  private final T data;

  /**
   * 构造一个 HttpResult 对象
   *
   * @param httpResponse HTTP 响应
   */
  public HttpResult(HttpResponse httpResponse, T data, boolean IS_DEBUG) {
    this.data = data;

    // A null response is allowed; the payload is still stored.
    if (null != httpResponse) {
      // 获取响应的区域设置
      Locale locale = httpResponse.getLocale();
      StatusLine httpResponseBase = httpResponse.getStatusLine();
      if (httpResponseBase != null) {
        int code = httpResponseBase.getStatusCode();
        ProtocolVersion protocolVersion = httpResponseBase.getProtocolVersion();
        String reason = httpResponseBase.getReasonPhrase();
      }
      HttpEntity entity = httpResponse.getEntity();
      if (entity != null) {
        long length = entity.getContentLength();
        Header headers = entity.getContentType();
        Header header = entity.getContentEncoding();
      }
    }
  }

}
