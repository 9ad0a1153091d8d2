package com.teltario.service.cloudstorage.dataprovider.columns;

/**
 * Holder of the column interfaces
 * 
 */
public final class ColumnsHolder {

}
