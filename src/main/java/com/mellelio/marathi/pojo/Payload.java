/*
 * The "payload" object of the AIR response, which holds its station array.
 */
package com.mellelio.marathi.pojo;

import java.util.List;

public class Payload {
    private List<FMList> radiolist;

    public List<FMList> getRadiolist() {
        return radiolist;
    }
}
