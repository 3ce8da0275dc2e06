/* Stand-in for the campus virtual card SDK (com.newcapec.virtualcard): the token server's answer envelope. */
package com.newcapec.virtualcard.entity;

public class V8SResData extends ECardResData<String> {
}
