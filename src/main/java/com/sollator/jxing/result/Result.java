/*
 * Package-private serializable class with no fields; its only constructor takes no arguments.
 */
package com.sollator.jxing.result;

import java.io.Serializable;

class Result implements Serializable {



    public Result() {
    }
}
