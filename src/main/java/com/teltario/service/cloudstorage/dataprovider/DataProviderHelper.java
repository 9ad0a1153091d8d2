/*
 * Declares an empty final class that has no fields or methods.
 */
package com.teltario.service.cloudstorage.dataprovider;

public final class DataProviderHelper {

}
