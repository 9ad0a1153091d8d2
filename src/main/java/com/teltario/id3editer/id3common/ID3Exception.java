/*
 * Checked exception that carries only a message, with no cause or extra fields.
 */
package com.teltario.id3editer.id3common;

public class ID3Exception extends Exception {

    public ID3Exception(String message) {
        super(message);
    }
}
