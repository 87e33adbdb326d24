/*
 * Subclasses the support FileProvider with no changes, giving the app its own provider class for
 * content URIs.
 */
package com.belmedor.cash.carsystem.utils;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
