/*
 * Stand-in for Fast Android Networking (com.androidnetworking, not served by any registry): a small
 * working replacement over OkHttp; request priorities.
 */
package com.androidnetworking.common;

/**
 * Only LOW exists here; the library also has MEDIUM, HIGH and IMMEDIATE.
 */
public enum Priority {
    LOW
}
