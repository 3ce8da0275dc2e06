/*
 * Checks that JsonUtil.fromJsonMap turns each value of a JSON object into the given class, here
 * reading the nested certificate string.
 */
package com.mivitro.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Map;

public class JsonUtilTest {

    static class Cert {
        String certificate;
    }

    @Test
    public void objectMapValuesAreOfTheGivenClass() {
        Map<String, Cert> certs = JsonUtil.fromJsonMap("{\"a\":{\"certificate\":\"c1\"}}", Cert.class);
        assertEquals("c1", certs.get("a").certificate);
    }
}
