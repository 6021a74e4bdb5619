/*
 * Gson turns this into {"LoginKey":"<uuid>"}, the body that ApiLogin posts.
 */
package com.beltetor.liverestreport.models;

import java.util.UUID;

/**
 * QR login isteğinin gövdesi
 */
public class ApiLoginModel {
    public UUID LoginKey;
}
