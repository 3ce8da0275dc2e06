/*
 * Stand-in for Ariver's Permission (what a bridge extension requires of its caller); the extensions here ask none.
 */
package com.alibaba.ariver.kernel.api.security;

public interface Permission {
}
