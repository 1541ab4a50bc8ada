package com.valberix.base;

/**
 * Held by the product and search screens but not used: their pictures load through ImageManager2.
 */
public class RemoteImageHelper {
}
