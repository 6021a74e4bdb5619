/*
 * Gson fills Return from the JSON key of the same name, as in {"Return":true}.
 */
package com.beltetor.liverestreport.Api;

/**
 * Sunucunun cevabı
 */
public class ReturnObject<T> {
    public T Return;
}
