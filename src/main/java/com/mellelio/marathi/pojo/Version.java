package com.mellelio.marathi.pojo;

/**
 * The catalogue's version: {"version": N}.
 */
public class Version {
    private int version;

    public int getVersion() {
        return version;
    }
}
