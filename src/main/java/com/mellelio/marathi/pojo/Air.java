package com.mellelio.marathi.pojo;

/**
 * The AIR station list response: {"payload": {"radiolist": [...]}}.
 */
public class Air {
    private Payload payload;

    public Payload getPayload() {
        return payload;
    }
}
